package com.lanreza;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The plugin's activity: Unity's player activity that hands its activity results on to the
 * FacebookAgent, so that a Facebook login completes.
 */
public class AgentActivity extends UnityPlayerActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No FacebookAgent may exist yet; then the result reaches only Unity's player activity.
		if (FacebookAgent.instance() != null)
			FacebookAgent.instance().AuthorizeCallback(requestCode, resultCode, data);
	}
}
