/*
 * Stand-in for Firebase Installations' InstallationTokenResult (Firebase is a cloud service,
 * served only from Google's own repository, not here). Read by repository/DeviceTokenListener.java
 * through getToken().
 */
package com.google.firebase.installations;

public class InstallationTokenResult {
    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
