/*
 * Static form helpers that check EditText input and show or clear error text on the field or on
 * its TextInputLayout, returning whether the input passed. The date helpers open a
 * DatePickerDialog on today's date and write the chosen day back into an EditText as zero-padded
 * year-month-day text. The fullest showDate overload also applies optional min and max dates and
 * passes the choice on to a caller listener.
 */
package com.zenneno.app.common.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zenneno.app.R;

import java.util.Calendar;

public class CommonUiUtil {

    /**
     * Accepts http or https links on soundcloud.com or snd.sc followed by a slash and any path.
     */
    private static final String SOUNDCLOUD_URL_REG_EXP = "^https?:\\/\\/(soundcloud\\.com|snd\\.sc)\\/(.*)$";
    /**
     * Scheme and a three-w prefix are optional; since the dots in "(w){3}." and ".be" are
     * unescaped, both youtube.com/... and youtu.be/... match, as long as a slash and at least one
     * more character follow.
     */
    private static final String YOUTUBE_URL_REG_EXP = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";

    /**
     * Whitespace-only input counts as empty; on success the error is cleared with an empty string
     * rather than null.
     */
    public static boolean testIfEmptyAndSetError(EditText textInput, TextInputLayout textLayout, Context context) {
        if (textInput.getText().toString().trim().isEmpty()) {
            textLayout.setError(context.getString(R.string.err_msg_empty_field));
            return false;
        } else {
            textLayout.setError("");
            return true;
        }
    }

    /**
     * Puts the error on the EditText itself, and null removes it.
     */
    public static boolean testIfEmptyAndSetError(EditText textInput, Context context) {
        if (textInput.getText().toString().trim().isEmpty()) {
            textInput.setError(context.getString(R.string.err_msg_empty_field));
            return false;
        } else {
            textInput.setError(null);
            return true;
        }
    }

    /**
     * Empty input is accepted, so the code is optional; otherwise the untrimmed length must equal
     * length, so with length 6 "ABC123" passes and "ABC12" fails.
     */
    public static boolean validateReferralCode(EditText inputField, TextInputLayout inputLayout, Context context, int length) {
        if (inputField.getText().toString().trim().isEmpty()) {
            inputLayout.setError("");
            return true;
        } else {
            if(inputField.getText().toString().length() != length) {
                inputLayout.setError("This field should have "+length + " characters");
                return false;
            } else {
                inputLayout.setError("");
                return true;
            }
        }
    }

    /**
     * Two stages: empty input gets the empty-field message first, and only non-empty text is
     * checked against the address pattern.
     */
    public static boolean validateEmail(EditText inputField, TextInputLayout inputLayout, Context context) {
        String email = inputField.getText().toString().trim();

        if (email.isEmpty()) {
            inputLayout.setError(context.getString(R.string.err_msg_empty_field));
            return false;
        } else {
            if(!isValidEmail(email)){
                inputLayout.setError(context.getString(R.string.err_msg_email));
                return false;
            } else {
                inputLayout.setError("");
                return true;
            }
        }
    }

    private static boolean isValidEmail (String email) {
        // Uses Android's built-in e-mail address pattern, which must match the whole trimmed
        // string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Instance method, unlike the rest, so it needs a CommonUiUtil object; the text is not
     * trimmed, so a leading space makes the URL invalid.
     */
    public boolean validateYoutubeURL(EditText inputField, TextInputLayout inputLayout, Context context) {
        String urlString = inputField.getText().toString();
        if (!urlString.matches(YOUTUBE_URL_REG_EXP)) {
            inputLayout.setError("Invalid YouTube URL");
            return false;
        } else {
            inputLayout.setError("");
            return true;
        }
    }

    /**
     * The shorter overloads pass null for the parts they omit, which the five-argument version
     * treats as "no limit" or "no listener".
     */
    public static void showDate(final Context context, final EditText dateInput){
        showDate(context, dateInput, null, null, null);
    }

    public static void showDate(final Context context, final EditText dateInput, Calendar min, Calendar max){
        showDate(context, dateInput, min, max, null);
    }

    public static void showDate(final Context context, final EditText dateInput, DatePickerDialog.OnDateSetListener listener){
        showDate(context, dateInput, null, null, listener);
    }

    /**
     * The picker starts on today; for example, a picked month index of 2 and day 5 are written as
     * "<year>-03-05".
     */
    public static void showDate(final Context context, final EditText dateInput, Calendar min, Calendar max, final DatePickerDialog.OnDateSetListener customListener){
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so they are shifted to 1–12 for display.
                month++;
                // A quotient of zero means a single digit, which gets a leading "0".
                String printDate = dayOfMonth / 10 == 0 ? "0" + dayOfMonth : "" + dayOfMonth;
                String printMonth = month / 10 == 0 ? "0" + month : "" + month;
                dateInput.setText(year + "-" + printMonth + "-" + printDate);
                Log.i ("TAG" , dateInput.getText().toString());

                if(customListener != null) {
                    // pass on the zero-based month the picker reported
                    customListener.onDateSet(view, year, month - 1, dayOfMonth);
                }
            }
        }, year, month, day);
        // Limits are applied only when given; a null min or max leaves that side of the picker
        // open.
        if(min != null)
            datePickerDialog.getDatePicker().setMinDate(min.getTimeInMillis());

        if (max != null)
            datePickerDialog.getDatePicker().setMaxDate(max.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * Opens the picker on today and writes the same padded year-month-day text as the
     * five-argument overload, with no date limits applied to the dialog and no extra listener.
     */
    public static void showDate(final Context context, final EditText dateInput, int minYear, int maxYear){

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar calendarMaxYear = Calendar.getInstance();
        calendarMaxYear.set(1800, month, day);

        Calendar calendarMinyear = Calendar.getInstance();
        calendarMinyear.set(1700, month, day);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                month++;
                String printDate = dayOfMonth / 10 == 0 ? "0" + dayOfMonth : "" + dayOfMonth;
                String printMonth = month / 10 == 0 ? "0" + month : "" + month;
                dateInput.setText(year + "-" + printMonth + "-" + printDate);
                Log.i ("TAG" , dateInput.getText().toString());
            }
        }, year, month, day);

        datePickerDialog.show();
    }
}
