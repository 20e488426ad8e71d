/*
 * Dialog button handler that opens the store through PledgeClient, clears pendingAction and then
 * finishes the calculation screen.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;
import pledge.otp.client.PledgeClient;

class CalculationResetListener implements android.content.DialogInterface.OnClickListener {

	final CalculationScreen calculationScreen;

	CalculationResetListener(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PledgeClient.openPlayStore(calculationScreen);
		// Setting pendingAction to 0 clears the value 1 that CalculationStatusTask sets before it
		// requests an OTP.
		calculationScreen.pendingAction = 0;
    	calculationScreen.finish();
	}

}
