/*
 * OK handler for the dialog shown when the profile key limit is reached; it simply closes
 * NEProfileScreen.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;

class ProfileMissingListener implements android.content.DialogInterface.OnClickListener
{
	final NEProfileScreen screen;

	ProfileMissingListener(NEProfileScreen screenPointer)
	{
		screen = screenPointer;
	}
	
	public void onClick (DialogInterface dialog, int which)
	{
		screen.finish();
	}
}
