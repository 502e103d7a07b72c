/*
 * Wraps one AdView inside its own RelativeLayout laid over the Unity activity, and reports the
 * ad's listener callbacks to Unity as JSON through AdmobAgent. View work is posted to the UI
 * thread with runOnUiThread, while isActive and the stored position change at once on the calling
 * thread. Each request takes its targeting from AdmobAgent.getInstance(), so an agent must exist
 * before a banner is activated. After each received ad, and after each failure while RetryOnFailed
 * is set, scheduleRefresh can queue the next request on a main-looper handler.
 */
package com.lanreza;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobBanner implements AdListener{

	private String bannerID;
	private String bannerName;
	private AdSize bannerSize;
	private AdView banner;
	private RelativeLayout layout;
	/**
	 * Off until SetAutoRefresh(true); while off, no follow-up request is scheduled.
	 */
	private boolean AutoRefresh;
	/**
	 * Set to true by the constructor, so failed loads also schedule a retry when auto refresh is
	 * on.
	 */
	private boolean RetryOnFailed;
	/**
	 * Seconds between refresh requests.
	 */
	private int RefreshRate;
	/**
	 * Left and top margins, in pixels, of the AdView inside its layout; reused each time the view
	 * is rebuilt.
	 */
	private int x;
	private int y;
	private boolean isActive;
	/**
	 * Bound to the main looper, so refresher runs on the UI thread, where makeNewRequest touches
	 * the AdView.
	 */
	private final Handler refreshHandler = new Handler(Looper.getMainLooper());
	private final Runnable refresher = new Runnable(){
		public void run(){
			makeNewRequest();
		}
	};
	public AdmobBanner(String name, String id, int x, int y, AdSize size, int refreshrate)
	{
		this.bannerID = id;
		this.bannerName = name;
		this.x = x;
		this.y = y;
		this.bannerSize = size;
		this.AutoRefresh = false;
		this.RetryOnFailed = true;
		this.RefreshRate = refreshrate;
		this.isActive = false;
		
		// The layout is created later on the UI thread; SetStatus queues its work behind this on
		// the same thread, so layout exists by the time it runs.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				layout = new RelativeLayout(UnityPlayer.currentActivity.getApplicationContext());
				UnityPlayer.currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		});
		
		

	}
	
	/**
	 * Activating an already active banner first destroys the old view, then builds a new AdView at
	 * the stored position and loads an ad.
	 */
	public void SetStatus(boolean active){
		if (active)
		{
			if (isActive)
				destroyBanner();
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run(){
					banner = new AdView(UnityPlayer.currentActivity, bannerSize, bannerID);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = x;
					lp.topMargin = y;
					banner.setAdListener(AdmobBanner.this);
					
					layout.addView(banner,lp);
					makeNewRequest();
				}
			});
			
		}
		else
		{
			destroyBanner();
		}
		// Set after destroyBanner, which needs the old value to decide whether there is a view to
		// tear down.
		this.isActive = active;
	}
	/**
	 * Builds an AdRequest from the agent's current gender, optional birthday and optional
	 * location, then loads it into the current AdView.
	 */
	private void makeNewRequest()
	{
		Log.i("AdmobAgent:AdmobBanner", "AdmobBanner: "+ bannerName + " making new request");
		AdRequest rq = new AdRequest();
		rq.setGender(AdmobAgent.getInstance().getGender());
		if (AdmobAgent.getInstance().isBirthdayAvailable())
		{
			rq.setBirthday(AdmobAgent.getInstance().getBirthday());
		}

		if (AdmobAgent.getInstance().isLocationAvailable())
		{
			if (AdmobAgent.getInstance().isLocationAsDescription())
			{
				// Location(String) takes a provider name, so the description is stored as that
				// name with zero coordinates.
				rq.setLocation(new Location(AdmobAgent.getInstance().getLocationDescription()));
			}
			else
			{
				LocationManager loc = (LocationManager)UnityPlayer.currentActivity.getSystemService(Context.LOCATION_SERVICE);
				// getLastKnownLocation returns null when no GPS fix has been recorded, and that
				// value is passed on to the request as is.
				Location location = loc.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				rq.setLocation(location);
				Log.v("AdmobAgent:AdmobBanner", "Location is now in admob request!");
			}
		}

		this.banner.loadAd(rq);
	}
	/**
	 * Enabling waits a full RefreshRate before the next request; disabling drops any request
	 * already queued.
	 */
	public void SetAutoRefresh(boolean enabled)
	{
		AutoRefresh = enabled;
		scheduleRefresh();
	}
	/**
	 * With auto refresh on, an active banner makes a new request RefreshRate seconds from now.
	 * Any request already waiting is dropped first.
	 */
	private void scheduleRefresh()
	{
		refreshHandler.removeCallbacks(refresher);
		if (AutoRefresh && isActive)
			refreshHandler.postDelayed(refresher, RefreshRate * 1000L);
	}
	/**
	 * The banner field is read on the UI thread. While no AdView exists, only the stored position
	 * changes.
	 */
	public void SetPosition(final int x ,final int y){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = x;
				lp.topMargin = y;
				// Only the left and top margins place the view; the other two are reset to zero.
				lp.bottomMargin = 0;
				lp.rightMargin = 0;
				if (banner != null)
					banner.setLayoutParams(lp);
			}
		});
	
		// Stored so a rebuilt AdView and onReceiveAd both use the latest position.
		this.x = x;
		this.y = y;
	}
	/**
	 * Width and height are zero until the view has been created and laid out, and after the
	 * banner has been destroyed.
	 */
	public int GetBannerWidth(){
		AdView view = this.banner;
		return view != null ? view.getWidth() : 0;
	}
	public int GetBannerHeight(){
		AdView view = this.banner;
		return view != null ? view.getHeight() : 0;
	}
	/**
	 * INVISIBLE keeps the view's space in the layout; a view rebuilt by SetStatus is not told
	 * about an earlier hide.
	 */
	public void SetVisible(final boolean visible)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				if (banner != null)
					banner.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
	public boolean isVisible()
	{
		AdView view = this.banner;
		// An inactive banner reports false whatever its view state.
		if (this.isActive && view != null)
			return view.getVisibility() == View.VISIBLE;
		return false;
	}
	public boolean isActive()
	{
		return this.isActive;
	}
	private void destroyBanner()
	{
		// Runs whether or not the banner is active, so deactivating always stops further auto
		// refresh.
		refreshHandler.removeCallbacks(refresher);
		if (this.isActive)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run(){
					// The view is detached from the layout before destroy, and the field is
					// cleared so later position and visibility calls skip it.
					layout.removeAllViews();
					banner.destroy();
					banner = null;
				}
			});
			
		}
	}
	@Override
	public void onReceiveAd(Ad ad) {
		Log.i("AdmobAgent:AdmobBanner", "Banner: "+ bannerName + " Receive Ad.");
		// Applies the stored position again once an ad has arrived.
		SetPosition(x,y);
		try{
			JSONObject data = new JSONObject();
			data.put("Event",AdmobAgent.AdmobBannerEvent.DidReceiveAd.getValue());
			data.put("Banner",this.bannerName);
			// The size is read at the moment the callback runs and sent with the event.
			data.put("BannerWidth",this.banner.getWidth());
			data.put("BannerHeight",this.banner.getHeight());
			AdmobAgent.getInstance().SendEvent(data.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Queues the next request only when auto refresh is on and the banner is active.
		scheduleRefresh();

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		Log.i("AdmobAgent:AdmobBanner", "Banner: "+ this.bannerName + " Failed To Receive Ad.");
		try{
			JSONObject data = new JSONObject();
			data.put("Event",AdmobAgent.AdmobBannerEvent.FaildReceiveAd.getValue());
			data.put("Banner",this.bannerName);
			// The error code's string form goes into "Error" in the message sent to Unity.
			data.put("Error",error.toString());
			AdmobAgent.getInstance().SendEvent(data.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (RetryOnFailed)
			scheduleRefresh();
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.i("AdmobAgent:AdmobBanner", "Banner: "+ this.bannerName + " Present Screen.");
		try{
			JSONObject data = new JSONObject();
			data.put("Event",AdmobAgent.AdmobBannerEvent.WillPresentScreen.getValue());
			data.put("Banner",this.bannerName);
			AdmobAgent.getInstance().SendEvent(data.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reported as DidDismissScreen (5); the WillDismissScreen code is not sent from this class.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		Log.i("AdmobAgent:AdmobBanner", "Banner: "+ this.bannerName + " Dismiss Screen.");
		try{
			JSONObject data = new JSONObject();
			data.put("Event",AdmobAgent.AdmobBannerEvent.DidDismissScreen.getValue());
			data.put("Banner",this.bannerName);
			AdmobAgent.getInstance().SendEvent(data.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.i("AdmobAgent:AdmobBanner", "Banner: "+ this.bannerName + " Leave Application.");
		try{
			JSONObject data = new JSONObject();
			data.put("Event",AdmobAgent.AdmobBannerEvent.WillLeaveApplication.getValue());
			data.put("Banner",this.bannerName);
			AdmobAgent.getInstance().SendEvent(data.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
