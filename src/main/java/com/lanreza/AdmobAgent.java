/*
 * Keeps the ad targeting settings (gender, birthday, location) and a name-keyed table of banners
 * that Unity drives through plain method calls. The constructor registers the object as the static
 * instance, and every banner reads that instance's settings each time it builds a request, so
 * settings changed later apply from the next request on. Banner events come back through SendEvent
 * to the Unity object named in initAdmob, so initAdmob has to run before the first ad event.
 */
package com.lanreza;

import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/*
Admob Agent is java sdk to communicate with C# wrapper.
Banners on Admob
*/



public class AdmobAgent {

	/**
	 * Banners keyed by the name Unity passes in; a name holds at most one banner at a time.
	 */
	private Hashtable<String,AdmobBanner> banners;
	/**
	 * Name of the Unity GameObject that receives banner events; null until initAdmob.
	 */
	private String mListener;
	private boolean gotLocation;
	private boolean gotBirthday;

	/**
	 * Chooses between the device's last GPS fix and locationDesc; only read when gotLocation is
	 * true.
	 */
	private boolean useGPSLocation;
	private String locationDesc;
	private String userBirthday;
	private AdRequest.Gender userGender;
	/**
	 * The most recently constructed agent; getInstance returns null until the constructor has run
	 * once.
	 */
	private static AdmobAgent _refrence;
	public static enum AdmobBannerSize
	{
		Banner(1),
		MediumRectangle(2),
		FullBanner(3),
		Leaderboard(4),
		Skyscraper(5),
		SmartLandscape(6),
		SmartPortrait(7);

		private int value;
		private AdmobBannerSize(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return value;
		}                 

		/**
		 * Maps the integer sent from Unity to a size; any value outside 1..7, such as 0 or 9,
		 * falls back to Banner.
		 */
		public static AdmobBannerSize getAdmobBannerSize(int param) {
			AdmobBannerSize size;
			switch(param){
			case 1://BANNER
				size = Banner;
				break;
			case 2://IAB_MRECT
				size = MediumRectangle;
				break;
			case 3://IAB_BANNER
				size = FullBanner;
				break;
			case 4://IAB_LEADERBOARD
				size = Leaderboard;
				break;
			case 5://IAB_WIDE_SKYSCRAPER
				size = Skyscraper;
				break;
			case 6://SMART_BANNER
				size = SmartLandscape;
				break;
			case 7://SMART_BANNER
				size = SmartPortrait;
				break;
			default:
				size = Banner;
			}

			return size;
		}
		/**
		 * SmartLandscape and SmartPortrait both give SMART_BANNER, so orientation makes no
		 * difference to the ad size requested.
		 */
		public AdSize getAdmobSize(){
			AdSize size;
			switch(this){
			case Banner://BANNER
				size = AdSize.BANNER;
				break;
			case MediumRectangle://IAB_MRECT
				size = AdSize.IAB_MRECT;
				break;
			case FullBanner://IAB_BANNER
				size = AdSize.IAB_BANNER;
				break;
			case Leaderboard://IAB_LEADERBOARD
				size = AdSize.IAB_LEADERBOARD;
				break;
			case Skyscraper://IAB_WIDE_SKYSCRAPER
				size = AdSize.IAB_WIDE_SKYSCRAPER;
				break;
			case SmartLandscape://SMART_BANNER
			case SmartPortrait://SMART_BANNER
				size = AdSize.SMART_BANNER;
				break;
			default:
				size = AdSize.BANNER;
			}
			return size;
		}
	}


	/**
	 * The numbers sent to Unity in the "Event" field of each banner event's JSON.
	 */
	public static enum AdmobBannerEvent
	{
		FaildReceiveAd(1),
		DidReceiveAd(2),
		WillPresentScreen(3),
		WillDismissScreen(4),
		DidDismissScreen(5),
		WillLeaveApplication(6);


		private int value;
		private AdmobBannerEvent(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return value;
		}                 
	}
	
	public static AdmobAgent getInstance()
	{
		return _refrence;
	}
	public AdmobAgent()
	{
		// Each new agent replaces the static instance, so banners always read the latest agent's
		// targeting.
		_refrence = this;
		banners = new Hashtable<String, AdmobBanner>();
		userGender = AdRequest.Gender.UNKNOWN;

	}
	
	public AdRequest.Gender getGender()
	{
		return userGender;
	}
	
	public boolean isBirthdayAvailable()
	{
		return gotBirthday;
	}
	public boolean isLocationAvailable()
	{
		return gotLocation;
	}
	public boolean isLocationAsDescription()
	{
		return ! useGPSLocation;
	}
	/**
	 * Parses the stored text on each call; "12/15/1980" gives 15 December 1980 at midnight, local
	 * time.
	 */
	public Date getBirthday()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date bdate = null;
		try {
			bdate = sdf.parse(userBirthday);
		} catch (ParseException e) {
			Log.e("Nemo", "Could not parse user birthday: " + userBirthday);
			Log.e("Nemo", "Parse Exc: " + e.getMessage());
			// With the deprecated Date(year-1900, month, day) constructor, day 0 rolls back to 31
			// December 1899.
			bdate = new Date(0,0,0);
		}
		
		return bdate;
	}
	public String getLocationDescription()
	{
		return locationDesc;
	}
	public void initAdmob(String listenername)
	{
		Log.i("Nemo", "Admob Agent inited.");
		this.mListener = listenername;
	}
	//Set birthday like: 12/15/1980
	public void SetBirthday(String birthday)
	{
		this.gotBirthday = true;
		this.userBirthday = birthday;
	}
	public void SetGender(int gender)
	{

		// Codes from Unity: 10 is male, 20 is female, and anything else, such as 0 or 30, is
		// unknown.
		if (gender == 10)
			userGender = AdRequest.Gender.MALE;
		else if (gender == 20)
			userGender = AdRequest.Gender.FEMALE;
		else 
			userGender = AdRequest.Gender.UNKNOWN;
	}

	/**
	 * A description location turns GPS off: the last of SetLocation and SetLocationWithGPS wins.
	 */
	public void SetLocation(String desc)
	{
		this.gotLocation = true;
		this.useGPSLocation = false;
		this.locationDesc = desc;
	}
	/**
	 * locationDesc is kept but ignored until SetLocation is called again.
	 */
	public void SetLocationWithGPS()
	{
		this.gotLocation = true;
		this.useGPSLocation = true;
	}
	/**
	 * A banner that reuses an existing name replaces the old entry in the table, and the old
	 * banner's AdView is destroyed.
	 */
	public void CreateBanner(String name, String id, int x, int y, int size, int refreshrate)
	{
		AdmobBannerSize bsize = AdmobBannerSize.getAdmobBannerSize(size);
		AdmobBanner bnr = new AdmobBanner(name, id, x, y, bsize.getAdmobSize(), refreshrate);
		//add it to the banner name table
		AdmobBanner old = this.banners.put(name,bnr);
		// SetStatus(false) tears down the replaced banner's view only if it was active.
		if (old != null)
			old.SetStatus(false);
		Log.i("Nemo", "Banner: "+ name + " created..."); 
	}
	/**
	 * SetStatus(true) on an active banner destroys its AdView, builds a new one and requests a
	 * fresh ad; inactive banners are skipped.
	 */
	public void RefreshAllActiveBanners()
	{
		Iterator<AdmobBanner> ir = this.banners.values().iterator();
		while (ir.hasNext())
		{
			AdmobBanner bnr = ir.next();
			if (bnr.isActive())
				bnr.SetStatus(true);
		}
	}

	/**
	 * getBanner logs and returns null for an unknown name, so the name must come from an earlier
	 * CreateBanner.
	 */
	public void SetBannerStatus(String name, boolean enable)
	{
		AdmobBanner bnr = getBanner(name);
		bnr.SetStatus(enable);
	}
	public void SetBannerVisible(String name, boolean visible)
	{
		AdmobBanner bnr = getBanner(name);
		bnr.SetVisible(visible);
	}
	public void SetBannerAutoRefresh(String name, boolean auto)
	{
		AdmobBanner bnr = getBanner(name);
		bnr.SetAutoRefresh(auto);
	}
	public void SetBannerPosition(String name, int x, int y)
	{
		AdmobBanner bnr = getBanner(name);
		bnr.SetPosition(x,y);
	}
	/**
	 * Uses findBanner directly, so an unknown name is not logged here.
	 */
	public boolean isBannerActive(String name)
	{
		AdmobBanner bnr = findBanner(name);
		return bnr.isActive();
	}
	public boolean isBannerVisible(String name)
	{
		AdmobBanner bnr = findBanner(name);
		return bnr.isVisible();
	}
	public int getBannerWidth(String name){
		AdmobBanner bnr = getBanner(name);
		return bnr.GetBannerWidth();
	}
	public int getBannerHeight(String name){
		AdmobBanner bnr = getBanner(name);
		return bnr.GetBannerHeight();
	}
	public AdmobBanner getBanner(String name){

		AdmobBanner bnr = findBanner(name);
		if (bnr == null)
		{
			Log.e("Nemo", "Banner with name: "+ name + " not found!");
			return null;
		}
		return bnr;

	}
	private AdmobBanner findBanner(String name){
		return this.banners.get(name);
	}
	/**
	 * Passes the JSON text unchanged to the Unity method Droid_AdmobBannerEvent on the listener
	 * object.
	 */
	public void SendEvent(String json_params){
		UnityPlayer.UnitySendMessage(mListener, "Droid_AdmobBannerEvent", json_params);
	}
}
