package com.intel.inteltap.pre;

import android.view.View;

/**
 * Button handler that closes the profile screen without setting a result.
 */
class NEProfileCancelListener implements View.OnClickListener {

	final NEProfileScreen neProfileScreen;
	
	NEProfileCancelListener(NEProfileScreen neProfileScreen) {
		this.neProfileScreen = neProfileScreen;
	}

	@Override
	public void onClick(View v) 
	{
		neProfileScreen.finish();
	}
}
