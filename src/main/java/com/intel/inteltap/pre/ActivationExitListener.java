/*
 * Dialog button handler that ends the activation screen and hands RESULT_CANCELED back to the
 * activity waiting on its result.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.DialogInterface;

class ActivationExitListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;

	ActivationExitListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activationScreen.setResult(Activity.RESULT_CANCELED);
		activationScreen.finish();
	}

}
