package com.intel.inteltap.pre;

import android.view.View;

/**
 * Start button handler that closes the profile screen, keeping the result that the profile
 * download set, so the caller goes on to the trust level query.
 */
class NEProfileStartListener implements View.OnClickListener {

	final NEProfileScreen neProfileScreen;
	
	NEProfileStartListener(NEProfileScreen neProfileScreen) {
		this.neProfileScreen = neProfileScreen;
	}

	@Override
	public void onClick(View v) 
	{
		// There is no setResult here, so the result that the profile download stored earlier is
		// the one delivered.
		neProfileScreen.finish();
	}
}
