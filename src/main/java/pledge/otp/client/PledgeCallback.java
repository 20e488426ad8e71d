/*
 * Results that PledgeReceiver passes back from the external OTP app.
 */
package pledge.otp.client;

import java.util.Vector;

public interface PledgeCallback
{
	void onOtpReceived(final String result);
    void onProfilesReceived(final Vector value);
    void onProfileDownloaded(String customerId);
}
