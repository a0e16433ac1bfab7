package com.drasanex.subtraction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps the Play Games client of the activity: connects it on start, disconnects it on stop and
 * tells its listener how the sign-in went.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /**
     * Bit flag of the games client, the only client this app asks for.
     */
    public static final int CLIENT_GAMES = 1;

    private final Activity activity;
    private final int requestedClients;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        this.requestedClients = clientsToUse;
    }

    /**
     * Builds the client; must run before onStart.
     */
    public void setup(GameHelperListener listener) {
        this.listener = listener;
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .build();
    }

    public void onStart(Activity act) {
        connect();
    }

    public void onStop() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Results of screens that the helper did not start need nothing from it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public boolean isConnecting() {
        return apiClient != null && apiClient.isConnecting();
    }

    public void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            listener.onSignInSucceeded();
            return;
        }
        connect();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    private void connect() {
        if ((requestedClients & CLIENT_GAMES) != 0) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        listener.onSignInFailed();
    }
}
