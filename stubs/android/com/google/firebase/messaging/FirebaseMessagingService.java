// Stand-in for Firebase Messaging's FirebaseMessagingService (the real one talks to Google's
// servers): a plain Service whose callbacks do nothing; the push host calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage remoteMessage) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
