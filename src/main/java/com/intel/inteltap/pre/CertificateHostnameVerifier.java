/*
 * Accepts a TLS host only if the platform's default hostname check passes and the first
 * certificate in the peer chain has an issuer DN containing the expected CA name and a subject DN
 * containing the expected API host name. Both checks are substring matches, and any exception,
 * such as an unverified peer, yields false.
 */
package com.intel.inteltap.pre;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class CertificateHostnameVerifier implements HostnameVerifier
{	
	final NEProfileScreen screen;

	CertificateHostnameVerifier (NEProfileScreen screenPointer)
	{
		screen = screenPointer;
	}
	
	public boolean verify (String hostname, SSLSession sslSocketSession)
	{
		boolean valid = false;
		try
		{
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSocketSession))
			{
				return false;
			}
			String name = sslSocketSession.getPeerCertificateChain()[0].getIssuerDN().getName();
			if (name.contains("CN=Example External Basic Issuing CA 3A,O=Example Corporation,C=US"))
			{
				name = sslSocketSession.getPeerCertificateChain()[0].getSubjectDN().getName();
				if (name.contains("CN=tap-api.example"))
				{
					valid = true;
				}
			}
		}
		catch (Exception ex)
		{
				
		}
		return valid;
	}
}
