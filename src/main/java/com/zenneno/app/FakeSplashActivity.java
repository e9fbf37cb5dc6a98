/*
 * Shows a branded splash, calls PresenceModel.setStatus(true), then forwards the notification
 * extras it was started with to NotificationActionRouter. The router builds a PendingIntent for
 * the target screen. The splash finishes only after sending it; if the PendingIntent has been
 * cancelled, the error is printed and the splash stays open.
 */
package com.zenneno.app;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.zenneno.app.firebaseModels.PresenceModel;
import com.zenneno.app.util.TypefaceUtil;

public class FakeSplashActivity extends AppCompatActivity {
    TextView logoTextview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PresenceModel.setStatus(true);
        setContentView(R.layout.activity_fake_splash_screen);
        logoTextview = (TextView)findViewById(R.id.crafter_logo_text);
        TypefaceUtil.applyPythagorasFont(logoTextview, this);
        Log.i("FakeSplashActivity:", "opening");
        routeNotification();
    }

    private void routeNotification(){
        PendingIntent router = null;
        try {
            router = NotificationActionRouter.buildRoutePendingIntentV2(getIntent().getExtras());
            router.send();
            finish();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

}
