/*
 * Dialog button handler that only records RESULT_CANCELED on the activation screen. It does not
 * call finish(), so the screen stays open.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.DialogInterface;

class ActivationCancelListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;
	
	ActivationCancelListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activationScreen.setResult(Activity.RESULT_CANCELED);
	}
}
