/*
 * Adds OkHttpClient.Builder options that install a hostname verifier and an SSL socket factory.
 * Both return the same builder, so they can be chained.
 */
package com.lanbelor.acropolis.mobile.extensions

import okhttp3.OkHttpClient
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * OkHttpClient.Builder Extensions
 *
 */
fun OkHttpClient.Builder.disableHostnameVerify(): OkHttpClient.Builder {
    hostnameVerifier(AcceptAllHostnameVerifier)
    return this
}

fun OkHttpClient.Builder.disableSslTrustCheck(): OkHttpClient.Builder {
    try {
        // Use the platform's default trust manager to validate certificate chains
        val trustManagerFactory: TrustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
        // first throws if there is no X509 manager, and the catch below rethrows that failure.
        val x509TrustManager: X509TrustManager =
            trustManagers.first { it is X509TrustManager } as X509TrustManager

        // Install the default trust manager
        val sslContext: SSLContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf<TrustManager>(x509TrustManager), SecureRandom())

        // Create an ssl socket factory with the default trust manager
        val sslSocketFactory: SSLSocketFactory = sslContext.socketFactory

        // OkHttp's two-argument overload takes the same trust manager that the socket factory was
        // built with.
        this.sslSocketFactory(sslSocketFactory, x509TrustManager)
    } catch (e: Exception) {
        // Any setup failure becomes an unchecked exception while the client is being built.
        throw RuntimeException(e)
    }
    return this
}
