/*
 * Shows the signed-in user's referral code and shares it as text. The share button starts disabled
 * and gets its click handler only once ProfileModel answers; on an error it stays disabled and a
 * toast is shown. Sharing sends a plain-text ACTION_SEND through a chooser and logs an invite
 * event.
 */
package com.zenneno.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.ViewModels.AnalyticsModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;

/**
 * Invites friends: fetches the user's referral code and shares it through the share sheet.
 */
public class InviteActivity extends CrafterToolbarActivity {

    private TextView referralCodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initToolbar();
        setToolbarTitle("Invite Friends");
        referralCodeText = (TextView) findViewById(R.id.referral_code_text);
        // Enabled only in onResponseReceived, when a code is known.
        findViewById(R.id.invite_share_button).setEnabled(false);

        // Needs a signed-in user here, since getUid is called on the current user directly.
        ProfileModel.getInstance(this).getReferralCode(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object data) {
                        // optString gives "" when the key is missing, so such a response still
                        // enables sharing, with an empty code.
                        final String code = ((JSONObject) data).optString("referralCode");
                        referralCodeText.setText(code);
                        findViewById(R.id.invite_share_button).setEnabled(true);
                        findViewById(R.id.invite_share_button).setOnClickListener(v -> share(code));
                    }

                    @Override
                    public void onError(Object error) {
                        Toast.makeText(InviteActivity.this, "Could not get your referral code", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void share(String code) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Join me on " + getString(R.string.app_name) + ". Use my referral code " + code + " when you sign up.");
        // The event is logged when the chooser opens, whether or not an app is then picked.
        startActivity(Intent.createChooser(send, "Invite via"));
        AnalyticsModel.getInstance(this).logInviteEvent("share");
    }
}
