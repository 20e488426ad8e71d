package com.intel.inteltap.pre;

import android.app.Activity;
import android.view.View;

/**
 * Ends the profile screen with RESULT_FIRST_USER so the caller can tell a confirmation from a
 * plain close.
 */
class NEProfileConfirmListener implements View.OnClickListener {

	final NEProfileScreen neProfileScreen;

	NEProfileConfirmListener(NEProfileScreen neProfileScreen) {
		this.neProfileScreen = neProfileScreen;
	}

	@Override
	public void onClick(View v) 
	{
		neProfileScreen.setResult(Activity.RESULT_FIRST_USER);
		neProfileScreen.finish();
	}
}
