/*
 * Dialog button handler that ends the activation screen with RESULT_CANCELED, setting the result
 * before finish() so the caller receives it.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.DialogInterface;

class ActivationCloseListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;
	
	ActivationCloseListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activationScreen.setResult(Activity.RESULT_CANCELED);
		activationScreen.finish();
	}

}
