/*
 * One-shot receiver for PledgeClient's reply broadcasts. It unregisters itself on the first
 * broadcast, then dispatches on the "command" extra to the matching callback. Unknown commands are
 * ignored.
 */
package pledge.otp.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

class PledgeReceiver extends BroadcastReceiver
{
	final PledgeClient client;
	
	 PledgeReceiver(final PledgeClient client)
	{
		 super();
		 this.client = client;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Unregistering first means each request delivers at most one broadcast, even one with an
		// unknown command.
		client.unregisterReceiver(context);
		
		final String command = intent.getStringExtra("command");
		
		if("getprofiles".equals(command))
		{
			final String profiles[] = intent.getStringArrayExtra("name");	
			final String customerIds[] = intent.getStringArrayExtra("customerid");
			
			final Vector profileList = new Vector();
			
			// Pairs names with customer ids up to the shorter array. If either array is missing,
			// the list is empty, but onProfilesReceived still runs.
			for (int i=0; profiles != null && customerIds != null && i < profiles.length && i < customerIds.length; i++)
			{
				PledgeProfile profile = new PledgeProfile();
				profile.name = profiles[i];
				profile.customerId = customerIds[i];
				profileList.addElement(profile);
			}
			
			if(client.listener != null)
				client.listener.onProfilesReceived(profileList);
		}
		else if("getotp".equals(command))
		{
			String otp = intent.getStringExtra("otp"); 
			// A missing otp or customerid extra is dropped without a callback.
			if(client.listener != null && otp != null)
				client.listener.onOtpReceived(otp);
		}
		else if("downloadprofile".equals(command))
		{
			String result = intent.getStringExtra("customerid"); 
			if(client.listener != null && result != null)
				client.listener.onProfileDownloaded(result);
		}
	}
}
