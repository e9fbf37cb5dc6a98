/*
 * Shows a screen with one text field for a referral code, prefilled from the launching intent,
 * plus apply and cancel buttons and a toolbar whose back icon closes the screen. onCreate inflates
 * the layout first, then sets up the toolbar, then looks up the field and buttons, so every lookup
 * runs against the inflated view.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ReferralCodeEntryDialog extends AppCompatActivity implements View.OnClickListener{


    private EditText referralCodeEditText; 
    private Button applyButton;
    private Button cancelButton;
    private Toolbar toolbar;
    private TextView backIcon;
    
    /**
     * Extra name under which the launching intent passes a String code to prefill the field.
     */
    public static final String INTENT_KEY_REFERRAL_CODE = "referralCode";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code_entry_dialog);
        setupToolbar();
        referralCodeEditText = (EditText)findViewById(R.id.referral_code_edit_text);
        String referralCode = getIntent().getStringExtra(INTENT_KEY_REFERRAL_CODE);
        // With no extra, the field keeps whatever text the layout gives it.
        if(referralCode!=null){
            referralCodeEditText.setText(referralCode);
        }
        applyButton = (Button)findViewById(R.id.apply_button);
        cancelButton = (Button)findViewById(R.id.cancel_button);
        // Both buttons share this activity's own onClick.
        applyButton.setOnClickListener(ReferralCodeEntryDialog.this);
        cancelButton.setOnClickListener(ReferralCodeEntryDialog.this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.create_profile_toolbar);
        setSupportActionBar(toolbar);
        ((TextView)findViewById(R.id.title)).setText("Referral");
        backIcon = (TextView) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }
}
