/*
 * Dialog button handler whose only action is to finish the calculation screen, with no result code
 * set.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;

class CalculationFinishListener implements android.content.DialogInterface.OnClickListener {

	final CalculationScreen calculationScreen;

	CalculationFinishListener(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		calculationScreen.finish();
	}

}
