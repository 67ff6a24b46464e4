/*
 * Supplies a HostnameVerifier that rejects a null hostname or a null session. Otherwise it returns
 * whatever the platform's default HttpsURLConnection verifier decides.
 */
package com.lanbelor.acropolis.mobile.extensions

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * HostnameVerifier that delegates to the platform's default hostname verifier
 *
 */
internal object AcceptAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (hostname == null || session == null) {
            return false
        }
        // The default verifier is looked up on every call, so a later change to the default takes
        // effect.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
