package com.intel.inteltap.pre;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button handler that ends the activation screen with RESULT_FIRST_USER; the caller closes on
 * any result but 2.
 */
class ActivationCancelClickListener implements View.OnClickListener {

	final ActivationScreen activationScreen;

	ActivationCancelClickListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(View v) 
	{
		// Set before finish(), which hands the result back; RESULT_FIRST_USER is 1, not the 2 that
		// lets the caller go on.
		activationScreen.setResult(Activity.RESULT_FIRST_USER);
    	activationScreen.finish();
	}
}
