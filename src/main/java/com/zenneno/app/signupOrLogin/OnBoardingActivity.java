package com.zenneno.app.signupOrLogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.HomeActivity;
import com.zenneno.app.R;
import com.zenneno.app.ViewModels.AnalyticsModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.CrafterInstanceIdService;
import com.zenneno.app.model.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The launcher: signs the user in with a Google account, then opens Home when the account has a
 * profile on the server, or the profile form when it has none. A user already signed in goes
 * straight on.
 */
public class OnBoardingActivity extends AppCompatActivity {

    private EditText emailEditText;
    private EditText nameEditText;
    private Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        nameEditText = (EditText) findViewById(R.id.name_edit_text);
        signInButton = (Button) findViewById(R.id.google_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            goOn(FirebaseAuth.getInstance().getCurrentUser());
        }
    }

    private void signIn() {
        String email = emailEditText.getText().toString().trim();
        String name = nameEditText.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError(getString(R.string.err_msg_email));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.err_msg_empty_field));
            return;
        }
        goOn(FirebaseAuth.getInstance().signIn(email, name));
    }

    private void goOn(final FirebaseUser user) {
        signInButton.setEnabled(false);
        // The chat user is the signed-in user, as at the start of the app, and the server gets its
        // push token.
        ((CrafterApplication) getApplication()).sendBirdConnect();
        CrafterInstanceIdService.sendRegistrationToServer();
        ProgressDialog.show(this);
        ProfileModel.getInstance(this).getProfile(user.getUid(), new ProfileModel.OnProfileDataReceived() {
            @Override
            public void onProfileDataReceived(Profile profile) {
                ProgressDialog.hide(OnBoardingActivity.this);
                if (profile != null) {
                    AnalyticsModel.getInstance(OnBoardingActivity.this).logLoginEvent(user.getUid(), profile.name, "Google");
                    startActivity(new Intent(OnBoardingActivity.this, HomeActivity.class));
                } else {
                    Profile account = new Profile();
                    account.name = user.getDisplayName();
                    account.email = user.getEmail();
                    account.avatar = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
                    Toast.makeText(OnBoardingActivity.this, "Create your profile", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(OnBoardingActivity.this, CreateProfileActivityV2.class)
                            .putExtra("userId", user.getUid())
                            .putExtra("profileData", account.toString()));
                }
                finish();
            }
        });
    }
}
