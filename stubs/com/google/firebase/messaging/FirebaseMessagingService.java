// Stand-in for Firebase Cloud Messaging (not served here): the service a push is handed to. The
// delivery itself is the host's part: a run or a test creates the service and hands it a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
