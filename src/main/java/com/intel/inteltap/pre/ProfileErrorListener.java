/*
 * OK handler for the profile error dialog; it closes NEProfileScreen without setting a result of
 * its own.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;

class ProfileErrorListener implements android.content.DialogInterface.OnClickListener
{
	final NEProfileScreen screen;

	ProfileErrorListener(NEProfileScreen screenPointer)
	{
		screen = screenPointer;
	}
	
	public void onClick (DialogInterface dialog, int which)
	{
		screen.finish();
	}
}
