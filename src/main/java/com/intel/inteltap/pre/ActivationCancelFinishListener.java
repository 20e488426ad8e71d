/*
 * Dialog button handler that records RESULT_CANCELED on the activation screen and then finishes
 * it.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.DialogInterface;

class ActivationCancelFinishListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;

	ActivationCancelFinishListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The result is set before finish() so that it is the code handed back to the activity
		// that started this screen.
		activationScreen.setResult(Activity.RESULT_CANCELED);
    	activationScreen.finish();
	}

}
