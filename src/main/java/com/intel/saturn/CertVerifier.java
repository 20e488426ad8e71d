/*
 * Hostname check for SaturnClient's HTTPS connections. The platform's default hostname check must
 * pass first. Then the first peer certificate's issuer and subject names must contain the client's
 * issuerName and subjectName.
 */
package com.intel.saturn;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class CertVerifier implements HostnameVerifier {
    final SaturnClient client;

    CertVerifier(final SaturnClient client) {
        this.client = client;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean value = false;
        try {
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                return false;
            }
            // Matching is substring containment on the DN strings. Any exception, such as a null
            // issuerName or an empty chain, leaves value false and rejects the connection.
            if (session.getPeerCertificateChain()[0].getIssuerDN().getName().contains(client.issuerName) == true) {
                if (session.getPeerCertificateChain()[0].getSubjectDN().getName().contains(client.subjectName) == true)
                    value = true;
            }
        } catch (Exception ex) {
        }
        return value;
    }
}
