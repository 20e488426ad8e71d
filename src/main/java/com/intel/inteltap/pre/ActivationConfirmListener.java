package com.intel.inteltap.pre;

import android.app.Activity;
import android.view.View;

/**
 * View click handler that ends the activation screen with RESULT_FIRST_USER so the caller can tell
 * confirmation apart from cancellation.
 */
class ActivationConfirmListener implements View.OnClickListener {

	final ActivationScreen activationScreen;

	ActivationConfirmListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(View v) 
	{
		activationScreen.setResult(Activity.RESULT_FIRST_USER);
    	activationScreen.finish();
	}
}
