package com.intel.inteltap.pre;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button handler that ends the profile screen with RESULT_FIRST_USER, on which the caller
 * closes too.
 */
class NEProfileCloseListener implements View.OnClickListener {

	final NEProfileScreen neProfileScreen;

	NEProfileCloseListener(NEProfileScreen neProfileScreen) {
		this.neProfileScreen = neProfileScreen;
	}

	@Override
	public void onClick(View v) 
	{
		// Must come before finish(), which hands the result over; RESULT_FIRST_USER (1) makes the
		// caller close.
		neProfileScreen.setResult(Activity.RESULT_FIRST_USER);
		neProfileScreen.finish();
	}
}
