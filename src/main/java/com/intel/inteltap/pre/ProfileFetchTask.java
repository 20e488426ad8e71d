/*
 * Runs NEProfileScreen.requestProfile on a background thread and maps the response to a code. The
 * codes are 0 when the server reports the key limit, 1 with a profile id and PIN, -1 for a
 * non-successful status, and -8 for any exception, including a null response. onPostExecute then
 * shows the matching dialog or, for 1, records the profile on the screen and starts its download.
 */
package com.intel.inteltap.pre;

import android.os.AsyncTask;

import org.json.JSONObject;

class ProfileFetchTask extends AsyncTask
{
	final NEProfileScreen screen;
	private String fetchedProfileId = "0";

	ProfileFetchTask(NEProfileScreen screenPointer)
	{
		screen = screenPointer;
	}	
	
	protected Integer fetchProfile (String... params)
	{
		Integer result = null;
		try
		{
			JSONObject json = screen.requestProfile();
			String status = json.getString("Status");
			if (status.equals("Successful"))
			{
				status = json.getString("ProfileID");
				if (status.equals("Cannot have more than 3 Pledge Keys"))	
				{
					result = 0;
				}
				else
				{
					fetchedProfileId = json.getString("ProfileID");
	   				screen.pin = json.getString("PIN"); 
					result = 1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception ex)
		{
			screen.progressDialog.cancel();
			result = -8;
		}
		return result;
	}
	
	protected void onProfileResult(Integer result)
	{
		screen.progressDialog.cancel();
		if (result == 0)
		{
			screen.showDialog(0);
		}
		else if (result == -1 || result == -8)
		{
			screen.showDialog(-1);
		}
		else if(result == 1)
		{
			screen.profileId = fetchedProfileId;
			// A returned profile id of "0" equals the screen's no-profile value, so it is treated
			// as an error.
			if (fetchedProfileId.equals("0"))
			{
				screen.showDialog(-1);
			}
			else
			{
				screen.profileState = 1;
				if (screen.pin.equals("0"))
				{
					screen.showActivationResult(false);
				}
				else
				{
					screen.showActivationResult(true);
				}
				screen.otpManager.downloadProfile(screen, fetchedProfileId);
			}
		}
	}
	
	protected Object doInBackground (Object[] params)
	{
		return fetchProfile((String[]) params);
	}

	protected void onPostExecute (Object result)
	{
		onProfileResult((Integer)result);
	}
}
