/*
 * Dialog button handler that reports RESULT_CANCELED and finishes the activation screen, so the
 * caller sees the same code it gets for a cancel.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.DialogInterface;

class ActivationOkListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;
	
	ActivationOkListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activationScreen.setResult(Activity.RESULT_CANCELED);
		activationScreen.finish();
	}

}
