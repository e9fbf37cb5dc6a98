package com.zenneno.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenneno.app.signupOrLogin.CreateProfileActivityV2;

/**
 * OTP entry screen. The submit button goes straight to CreateProfileActivityV2 and does not read
 * otpEditText.
 */
public class OtpActivity extends AppCompatActivity {

    TextView crafterLogoTv;
    EditText otpEditText;

    private Typeface pythagoras;
    private Typeface robotoMedium;
    private Typeface robotoRegular;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // The three fonts below are loaded from assets. createFromAsset throws when a file is
        // missing, so these paths must match the assets folder.
        Log.i("TAG", "Otp activity");

        // get the typeface from assets
        pythagoras = Typeface.createFromAsset(getAssets(), "fonts/pythagoras.ttf");
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");


        // get reference from xml
        crafterLogoTv = (TextView) findViewById(R.id.crafter_logo_text);
        crafterLogoTv.setTypeface(pythagoras);

        // get reference from xml
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setTypeface(robotoMedium);

        // click listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This activity is not finished, so Back returns to it from the profile screen.
                Intent intent = new Intent(OtpActivity.this, CreateProfileActivityV2.class);
                startActivity(intent);
            }
        });

        // get reference from xml and set the typeface
        otpEditText = (EditText)findViewById(R.id.otp_edit_text);

        otpEditText.setTypeface(robotoRegular);


    }
}
