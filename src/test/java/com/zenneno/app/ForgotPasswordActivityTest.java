/*
 * Checks with Robolectric that the forgot-password screen shows its title and closes only once a
 * phone number is entered. A click on proceed with the field empty leaves the screen open, and the
 * same click after typing ten digits finishes it.
 */
package com.zenneno.app;

import android.widget.Button;
import android.widget.TextView;

import com.zenneno.app.common.ui.CrafterEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() {
        // startApp brings up the backend replacement and puts SoLoader in test mode before any
        // activity is built.
        TestSupport.startApp();
    }

    @Test
    public void proceedNeedsAPhoneNumber() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        assertEquals("Forgot Password", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Button proceed = activity.findViewById(R.id.proceed_button);

        // With the phone field still empty the click is refused, so the activity must not be
        // finishing.
        proceed.performClick();
        assertFalse(activity.isFinishing());

        CrafterEditText phone = activity.findViewById(R.id.phone_number_edit_text);
        phone.setText("9876543210");
        proceed.performClick();
        assertTrue(activity.isFinishing());
    }
}
