/*
 * Requests OTPs, profile lists and profile downloads from an external app through intents. Before
 * each request, registerReceiver installs a one-shot PledgeReceiver whose filter action is
 * responseScheme, the same value sent in the "responsescheme" extra. The receiver unregisters
 * itself on its first broadcast and calls the listener. close releases a receiver that is still
 * waiting.
 */
package pledge.otp.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

public class PledgeClient
{
	/**
	 * At most one receiver is registered at a time; the field is null when none is waiting.
	 */
	private  BroadcastReceiver receiver;
	private String appName;
	private String responseScheme = "";
    /**
     * Package-private so PledgeReceiver can notify it. When it is null, replies are dropped.
     */
    PledgeCallback listener;
	
	public PledgeClient(String appName, String responseScheme, PledgeCallback listener)
	{
		this.appName = appName;
		this.responseScheme = responseScheme;
        this.listener = listener;
	}

	/**
	 * Returns true when some installed activity handles the download-profile action.
	 */
	public static boolean isServiceAvailable(final Context context)
    {
    	Intent intent = new Intent();
    	intent.setAction("se.nordicedge.pledgeotp.pledgeapi.downloadprofile");
    	
    	if(intent.resolveActivity(context.getPackageManager()) == null)
    		return false;
    	return true;
    }
    
    public static void openPlayStore(final Context context)
    {
    	final Intent merchantIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=se.nordicedge.pledgeotp"));
        context.startActivity(merchantIntent);
    }
    
    private void registerReceiver(final Context context)
    {
    	// Dropping any earlier receiver first means a new request replaces one still waiting and
    	// never registers a second receiver.
    	unregisterReceiver(context);
    	
    	final IntentFilter filter = new IntentFilter(responseScheme);
    	receiver = new PledgeReceiver(this);
    	context.registerReceiver(receiver, filter);
    }
    
    final void unregisterReceiver(final Context context)
    {
    	if(receiver != null)
    	{
    		context.unregisterReceiver(receiver);
    		receiver = null;
    	}
    }
    
    public void close(final Context context)
    {
    	unregisterReceiver(context);
    }
    
    public void requestOtp(final Context context, final PledgeProfile profile)
    {
    	try
    	{
    		registerReceiver(context);
    		
	    	final Intent intent = new Intent();
	    	intent.setAction("se.nordicedge.pledgeotp.pledgeapi.getotp");
	    	intent.putExtra("responsescheme",responseScheme);
	    	intent.putExtra("customerid", profile.customerId);
            intent.putExtra("appname", appName);
	    	context.startActivity(intent);
    	}
    	catch(final Exception ex)
    	{
	    	// When the request cannot be started, for example because no activity matches or the
	    	// profile is null, no reply can come back, so the receiver is removed.
	    	unregisterReceiver(context);
    	}
    }

    public void downloadProfile(final Context context, final String profile)
    {
    	try
    	{
    		registerReceiver(context);
    		
	    	final Intent intent = new Intent();
	    	intent.setAction("se.nordicedge.pledgeotp.pledgeapi.downloadprofile");
            intent.putExtra("appname", appName);
            intent.putExtra("responsescheme",responseScheme);

	    	intent.putExtra("profileid", profile);
	    	context.startActivity(intent);
    	}
    	catch(final Exception ex)
    	{
	    	unregisterReceiver(context);
    	}
    }

    public void requestProfiles(final Context context)
    {
    	try
    	{
    		registerReceiver(context);
    		
	    	final Intent intent = new Intent();
	    	intent.setAction("se.nordicedge.pledgeotp.pledgeapi.getprofiles");
	    	// Targets a service in a fixed package instead of an activity.
	    	intent.setPackage("se.nordicedge.pledgeotp");
	    	intent.putExtra("responsescheme",responseScheme);
	    	context.startService(intent);
    	}
    	catch(final Exception ex)
    	{
	    	unregisterReceiver(context);
    	}
    }

}
