/*
 * Connects a Unity game to the Swarm online service on Android. initBoards has to run first: it
 * stores the Unity activity and the listener object name that later calls rely on, and it
 * registers the login listener. After each login, the leaderboard and achievement lists are
 * fetched into two maps keyed by id, and SubmitScore and SubmitAchievement look entries up there.
 * Each result goes back to Unity as a JSON string whose "Event" number comes from
 * OnlineBoardsEvent, sent to the listener's "Droid_SwarmAgent_Event" method. Calls that open or
 * activate Swarm screens are posted to the activity's UI thread.
 */
package com.lanreza;

import android.app.Activity;
import android.util.Log;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmActiveUser;
import com.swarmconnect.SwarmLeaderboard;
import com.swarmconnect.delegates.SwarmLoginListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SwarmAgent {
	/**
	 * Unity receives the number passed to each constant, not its position, so getValue must be
	 * used and not ordinal(). For example, GotLeaderboards is declared fourth but is sent as 6.
	 */
	public enum OnlineBoardsEvent {
		LoggedIn(1),
		LoggedOut(2),
		LoginCanceled(3),
		
		GotLeaderboards(6),
		GotAchievements(8),
		
		SubmitScoreSuccess(4),
		SubmitScoreFailed(5),
		
		SubmitAchievementSuccess(9),
		SubmitAchievementFailed(10),
		
		CloudResult(7);
		
		int value;
		private OnlineBoardsEvent(int val) {
			value = val;
		}
		
		public int getValue() {
			return value;
		}
		
	}
	
    private Activity MyActivity;
    private String MyListenerName;
    /**
     * Keyed by Swarm leaderboard id. It is filled when a login fetches the list and also on demand
     * by SubmitScore for ids that are not yet cached.
     */
    private HashMap<Integer,SwarmLeaderboard> GameLeaderboards = new HashMap<Integer,SwarmLeaderboard>();
    private HashMap<Integer,SwarmAchievement> GameAchievements = new HashMap<Integer,SwarmAchievement>();
    
    
    /**
     * This is a precondition for the Set, Show and Submit methods, because MyActivity and
     * MyListenerName stay null until it runs. appid and secret are final because the Runnable
     * below captures them.
     */
    public void initBoards(String listener, final int appid,final String secret) {
    	MyActivity = UnityPlayer.currentActivity;
    	MyListenerName = listener;
    	    	
    	MyActivity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Log.i("Nemo","init Swarm: "+ MyActivity);
	    		Swarm.init(MyActivity, appid,secret, new SwarmLoginListener() {
	    			// Called when the user's login is starting.
	    			@Override
	    			public void loginStarted() {
	    				
	    			}

	    			// Called when the user's login is canceled.
	    			@Override
	    			public void loginCanceled() {
	    				try {
	    					JSONObject result = new JSONObject();
		                    result.put("Event",  OnlineBoardsEvent.LoginCanceled.getValue());
		                    UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
		                } catch (Exception e) {
		                    Log.e("Nemo","Error while sending callback to unity3d. loginCanceled");
		                }
	    			}

	    			// Called when the user has been successfully logged in.
	    			// Will be given the logged in user object.
	    			@Override
	    			public void userLoggedIn(SwarmActiveUser user) {
	    				//Create Hashtables :)
	    				GameLeaderboards = new HashMap<Integer,SwarmLeaderboard>();
	    				// Both maps are replaced on every login, so entries from an earlier
	    				// session are dropped. They stay empty until the asynchronous list
	    				// callbacks below fill them.
	    				GameAchievements = new HashMap<Integer,SwarmAchievement>();
	    				
	    				//Populate all the things :)
	    				//LEADERBOARDS
	    				SwarmLeaderboard.getLeaderboardsList(new SwarmLeaderboard.GotLeaderboardsListCB() {
	    				  public void gotList(List<SwarmLeaderboard> list) {
	    					  // A null list sends no event, so Unity never receives
	    					  // GotLeaderboards for this login.
	    					  if (list != null)
	    					  {
	    						  for (int i=0;i<list.size();i++)
	    						  {
	    							  Log.i("Nemo","Got leaderboard: " +list.get(i).name);
	    							  // A second leaderboard with the same id replaces the first.
	    							  GameLeaderboards.put(list.get(i).id, list.get(i));
	    						  }
	    						  
	    						  //Here we can send the fact that the leader boards were loaded :)
	    						  
	        	    				try {
	        	    					JSONObject result = new JSONObject();
	        	    					result.put("Event",OnlineBoardsEvent.GotLeaderboards.getValue());
	        		                    UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
	        		                } catch (Exception e) {
	        		                    Log.e("Nemo","Error while sending callback to unity3d. userLoggedIn");
	        		                }
	    					  }
	    				  }
	    				});
	    				
	    				//ACHIEVEMENTS
	    				SwarmAchievement.getAchievementsList(new SwarmAchievement.GotAchievementsListCB() {
	    				  public void gotList(List<SwarmAchievement> list) {
	    					  // As with leaderboards, a null list leaves the map empty and sends
	    					  // no GotAchievements event.
	    					  if (list != null)
	    					  {
	    						  for (int i=0;i<list.size();i++)
	    						  {
	    							  Log.i("Nemo","Got achievement: " +list.get(i).title);
	    							  GameAchievements.put(list.get(i).id,list.get(i));
	    						  } 
	        	    				try {
	        	    					JSONObject result = new JSONObject();
	        	    					result.put("Event",OnlineBoardsEvent.GotAchievements.getValue());
	        		                    UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
	        		                } catch (Exception e) {
	        		                    Log.e("Nemo","Error while sending callback to unity3d. userLoggedIn");
	        		                }
	    					  }
	    				  }
	    				});
	    				
	    				//Logged in successfully :)
	    				try {
	    					// LoggedIn is sent right after both list requests start, without
	    					// waiting for them. Unity can therefore receive it before either map
	    					// is filled.
	    					JSONObject result = new JSONObject();
	                        result.put("Event", OnlineBoardsEvent.LoggedIn.getValue());
	                        UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
	                    } catch (Exception e) {
	                        Log.e("Nemo","Error while sending callback to unity3d. userLoggedIn");
	                    }

	    			}

	    			// Called when the user has been logged out.
	    			@Override
	    			public void userLoggedOut() {
	    				try {
	    					JSONObject result = new JSONObject();
	                        result.put("Event",  OnlineBoardsEvent.LoggedOut.getValue());
	                        UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
	                    } catch (Exception e) {
	                        Log.e("Nemo","Error while sending callback to unity3d. userLoggedOut");
	                    }
	    			}
	    		});

            }
    	});
    }

	public void SetWindowActive() {
		Log.i("Nemo","Setting Swarm Active...");
		MyActivity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		// This reads UnityPlayer.currentActivity when it runs, not the stored MyActivity,
	    		// so it follows whichever activity Unity has current at that moment.
	    		Swarm.setActive(UnityPlayer.currentActivity);
            }
    	});
	}

	public void SetWindowInActive() {
		Log.i("Nemo","Setting Swarm In Active...");
		MyActivity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Swarm.setInactive(UnityPlayer.currentActivity);
            }
    	});
	}

	/**
	 * This is answered directly on the caller's thread, without going through runOnUiThread.
	 */
	public boolean isLoggedIn() {
		return Swarm.isLoggedIn();
	}

	public boolean isEnabled() {
		return Swarm.isEnabled();
	}

	public void ShowDashboard() {
		MyActivity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Swarm.showDashboard();
            }
    	});
	}

	public void ShowAchievements() {
		MyActivity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Swarm.showAchievements();
            }
    	});
	}

	public void ShowLeaderboards() {
		MyActivity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Swarm.showLeaderboards();
            }
    	});
	}

	/**
	 * There is no by-id fallback here, unlike SubmitScore. If the achievement list has not arrived
	 * yet, the id is not found, only an error is logged, and Unity gets no event.
	 */
	public void SubmitAchievement(int achid) {
		Log.v("Nemo","Submit Achievement: " +achid);
		
		if (GameAchievements.containsKey(achid))
		{
			Log.v("Nemo","Achievement FOUND!");
			final SwarmAchievement ac = GameAchievements.get(achid);
			
			trySubmittingAchievement(ac);
		}
		else
		{
			Log.v("Nemo","NOT FOUND!");
			Log.e("Nemo","Could not unlock achievement with id: " +achid);
		}
	}

	/**
	 * Example: SubmitScore(5, 100) with id 5 not cached calls getLeaderboardById(5). If that
	 * returns a leaderboard, it is cached under 5 and 100 is submitted. If it returns null,
	 * nothing is submitted and Unity hears nothing.
	 */
	public void SubmitScore(final int lbid, final int score) {
		Log.v("Nemo","Submit LeaderboardID: " +lbid);
		
		if (GameLeaderboards.containsKey(lbid))
		{
			Log.v("Nemo","FOUND!");
			final SwarmLeaderboard lb = GameLeaderboards.get(lbid);
			trySubmittingScore(lb,score);
		}
		else
		{
			Log.v("Nemo","NOT FOUND!");
			SwarmLeaderboard.getLeaderboardById(lbid, new SwarmLeaderboard.GotLeaderboardCB() {
			  public void gotLeaderboard(final SwarmLeaderboard leaderboard) {
			    if(leaderboard != null) {
			      // Add the leaderboard to the hash map.
			      GameLeaderboards.put(lbid, leaderboard);
			      trySubmittingScore(leaderboard,score);
			    }
			  }
			});
		}
	}

	private void trySubmittingAchievement(final SwarmAchievement ac) {
		// Try to unlock the achievement.
		ac.unlock(new  SwarmAchievement.AchievementUnlockedCB() {

			// The unlocked flag is not read, so the same success event with the achievement id is
			// sent whatever its value.
			public void achievementUnlocked(boolean unlocked) {
				try {
					JSONObject result = new JSONObject();
					result.put("ID", ac.id);
					result.put("Type", "Achievement");
					result.put("Event", OnlineBoardsEvent.SubmitAchievementSuccess.getValue());
		            UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
		        } catch (Exception e) {
		            Log.e("Nemo","Error while sending callback to unity3d. RequestCloudData");
		        }
				
			}
			
		});
	}

	private void trySubmittingScore(final SwarmLeaderboard lb,final int score) {
		// The rank given to the callback is not put into the JSON; Unity only gets the leaderboard
		// id and the success event.
		lb.submitScore(score, "", new SwarmLeaderboard.SubmitScoreCB() {
			public void scoreSubmitted(int rank) {
				try {
					JSONObject result = new JSONObject();
					result.put("ID", lb.id);
					result.put("Type", "Leaderboard");
					result.put("Event", OnlineBoardsEvent.SubmitScoreSuccess.getValue());
		            UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
		        } catch (Exception e) {
		            Log.e("Nemo","Error while sending callback to unity3d. RequestCloudData");
		        }
				
			}
		});
	}


	public void SubmitCloud(String key, String data) {
		// Stores data for the key on the logged-in user. There is no callback, so Unity gets no
		// confirmation, and before login nothing is stored.
		if (Swarm.user != null)
			Swarm.user.saveCloudData(key, data);
	}

	/**
	 * The caller's id is echoed back in the reply so Unity can match this response to the request
	 * that caused it.
	 */
	public void RequestCloudData(String key,final int id) {
		// Fetch the value stored under the given key from the user's cloud data. Before login there
		// is no user and Unity gets no answer.
		if (Swarm.user == null)
			return;
		// The reply comes asynchronously through the callback. Its "Response" field carries the
		// stored string for the key.
		Swarm.user.getCloudData(key, new SwarmActiveUser.GotCloudDataCB() {
		  public void gotData(String string) {
			  try {
					JSONObject result = new JSONObject();
					result.put("Response", string);
					result.put("Event", OnlineBoardsEvent.CloudResult.getValue());
					result.put("ID", id);
		            UnityPlayer.UnitySendMessage(MyListenerName,"Droid_SwarmAgent_Event", result.toString());
		        } catch (Exception e) {
		            Log.e("Nemo","Error while sending callback to unity3d. RequestCloudData");
		        }
		  }
		});		
	}
}
