/*
 * Name and customerId of one profile; requestOtp sends the customerId.
 */
package pledge.otp.client;

public class PledgeProfile
{
	public String name;
	public String customerId;
}
