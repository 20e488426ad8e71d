/*
 * Dialog button handler that simply finishes the calculation screen, leaving any result code
 * unset.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;

class CalculationExitListener implements android.content.DialogInterface.OnClickListener {

	final CalculationScreen calculationScreen;
	
	CalculationExitListener(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		calculationScreen.finish();		
	}

}
