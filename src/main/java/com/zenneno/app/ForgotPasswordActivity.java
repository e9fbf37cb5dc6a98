/*
 * Asks for a phone number to recover a password, prefilling it from the "PhoneNumber" intent extra
 * when one is given. The back icon just closes the screen, while the proceed button calls
 * sendRequest and then closes only when the phone field validates.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenneno.app.common.ui.CrafterEditText;

public class ForgotPasswordActivity extends AppCompatActivity {

    TextView backIcon;
    TextView title;
    CrafterEditText phoneNumberEditText;
    Button proceedButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        title = (TextView) findViewById(R.id.title);
        title.setText("Forgot Password");
        backIcon = (TextView)findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        phoneNumberEditText = (CrafterEditText)findViewById(R.id.phone_number_edit_text);
        proceedButton = (Button)findViewById(R.id.proceed_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validation fails the screen stays open, so the user can correct the number.
                if(validate()){
                    sendRequest();
                    finish();
                }
            }
        });
        // The extra is optional; without it the field is left empty.
        String phoneNumber = getIntent().getStringExtra("PhoneNumber");
        if(phoneNumber != null){
            phoneNumberEditText.setText(phoneNumber);
        }

    }

    /**
     * Delegates entirely to the field's own validate method.
     */
    private boolean validate(){
        return phoneNumberEditText.validate();
    }

    private void sendRequest(){

    }
}
