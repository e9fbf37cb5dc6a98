/*
 * An input field that applies the app's regular font and checks its own text when it loses focus.
 * Errors go to the enclosing TextInputLayout when that is its accessibility parent, or to the
 * field itself otherwise. The check to run is chosen by the string in inputType. The XML
 * constructors read that string from the android:inputType attribute, and setInputType or
 * setInputConstraint can replace it with one of the public constants. validateAll holds the full
 * set of checks, including the length constraints whose limit is kept in length. validate is a
 * second route that hands the empty and email checks to CommonUiUtil.
 */
package com.zenneno.app.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.zenneno.app.R;

public class CrafterEditText extends TextInputEditText implements View.OnFocusChangeListener{

    private static final String TAG = CrafterEditText.class.getSimpleName();

    private static final String EMPTY_STRING = "";

    private static final String INPUT_TYPE = "inputType";
    private static final String XMLNS_ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String INPUT_TYPE_EMAIL = "0x21";

    public static final String INPUT_TYPE_YOUTUBE_URL = "YOUTUBE_URL";
    private static final String YOUTUBE_URL_REG_EXP = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";

    public static final String INPUT_TYPE_SOUND_CLOUD_URL = "SOUNDCLOUD_URL";
    private static final String SOUNDCLOUD_URL_REG_EXP = "^(http(s)?:\\/\\/)?((w){3}.)?soundcloud\\.com?\\/.+";

    public static final String INPUT_TYPE_HEIGHT = "HEIGHT";

    public static final String INPUT_CONSTRAINT_MAX_LENGTH = "MAX_LENGTH";
    public static final String INPUT_CONSTRAINT_EXACT_LENGTH = "EXACT_LENGTH";

    /**
     * Last result of validate(); validateAll does not update it.
     */
    boolean isValid=false;
    /**
     * Limit used by the MAX_LENGTH and EXACT_LENGTH checks; only setInputConstraint changes it
     * from 100.
     */
    private int length=100;
    String inputType;

    /**
     * Inclusive bounds for the HEIGHT check; isInRange accepts them in either order.
     */
    private int HEIGHT_MIN = 130;
    private int HEIGHT_MAX = 200;

    /**
     * Reads no attributes, so inputType stays null until a setter assigns it, and only the empty
     * check applies.
     */
    public CrafterEditText(Context context) {
        super(context);
        init();
    }

    public CrafterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputType = attrs.getAttributeValue(XMLNS_ANDROID, INPUT_TYPE);
        init();
    }

    public CrafterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inputType = attrs.getAttributeValue(XMLNS_ANDROID, INPUT_TYPE);
        init();
    }

    /** The typed height in whole centimetres, or -1, which is out of range, when it isn't one. */
    private int parsedHeight() {
        // Example: ' 175 ' trims to 175, while '175.5' or empty text throws and yields -1.
        try {
            return Integer.parseInt(getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void init(){
        // The view listens to its own focus changes; setNotRequiredField removes this listener.
        setOnFocusChangeListener(this);
        Typeface crafterTypeface = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.app_font_regular));
        this.setTypeface(crafterTypeface);
        // The floating label gets the same font when the accessibility parent is a
        // TextInputLayout.
        if(this.getParentForAccessibility() instanceof TextInputLayout){
            TextInputLayout parent = (TextInputLayout) this.getParentForAccessibility();
            parent.setTypeface(crafterTypeface);
        }
    }

    /**
     * Removing the listener stops validation on focus loss. validate() and validateAll() still work
     * when called directly.
     */
    public void setNotRequiredField(){
        setOnFocusChangeListener(null);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks run only when focus leaves, and they use validateAll rather than validate.
        if (!hasFocus) {
            validateAll();
        }
    }

    public boolean validate(){
        if(this.getParentForAccessibility() instanceof TextInputLayout){
            TextInputLayout parent = (TextInputLayout) this.getParentForAccessibility();
            // For the email, URL and height types, the later type check sets the result; for any
            // other type, the outcome of this empty check stands.
            isValid = CommonUiUtil.testIfEmptyAndSetError(this, parent, getContext());
            if(INPUT_TYPE_EMAIL.equals(inputType)){
                isValid = CommonUiUtil.validateEmail(this, parent, getContext());
            }else if(INPUT_TYPE_SOUND_CLOUD_URL.equals(inputType)){
                if(!getText().toString().matches(SOUNDCLOUD_URL_REG_EXP)){
                    parent.setError("Invalid SoundCloud URL");
                    isValid = false;
                }else{
                    isValid = true;
                    parent.setError(EMPTY_STRING);
                }
            }else if(INPUT_TYPE_YOUTUBE_URL.equals(inputType)){
                if(!getText().toString().matches(YOUTUBE_URL_REG_EXP)){
                    parent.setError(getContext().getString(R.string.input_type_youtube_url_invalid_msg));
                    isValid = false;
                }else{
                    isValid = true;
                    parent.setError(EMPTY_STRING);
                }
            }else if(INPUT_TYPE_HEIGHT.equals(inputType)){
                // Example: '175' passes, '129' and '201' fail, and non-numeric text fails through
                // the -1 from parsedHeight.
                if(!isInRange(HEIGHT_MIN, HEIGHT_MAX, parsedHeight())){
                    Log.i("TAG", "not in range.");
                    parent.setError("Height must be between 130 to 200 cms");
                    isValid = false;
                }else{
                    Log.i("TAG", "It's in range.");
                    isValid = true;
                    parent.setError(EMPTY_STRING);
                }
            }
        }else{
            // Without a TextInputLayout parent, only the empty check runs, whatever the type.
            isValid = CommonUiUtil.testIfEmptyAndSetError(this, getContext());
        }
        return isValid;
    }

    public boolean validateAll(){
        String content = this.getText().toString();
        // Whitespace-only text counts as empty and fails before any type check.
        if(content.trim().isEmpty()){
            this.setCustomError(getContext().getString(R.string.err_msg_empty_field));
            return false;
        }

        // An inputType that matches none of the branches passes once the text is non-empty.
        if(this.inputType != null){
            if(inputType.equals(INPUT_TYPE_EMAIL)){
                if(!isValidEmail(content)){
                    this.setCustomError(getContext().getString(R.string.err_msg_email));
                    return false;
                }
            }else if(inputType.equals(INPUT_TYPE_SOUND_CLOUD_URL)){
                if(!getText().toString().matches(SOUNDCLOUD_URL_REG_EXP)){
                    this.setCustomError("Invalid SoundCloud URL");
                    return false;
                }
            }else if(inputType.equals(INPUT_TYPE_YOUTUBE_URL)){
                if(!getText().toString().matches(YOUTUBE_URL_REG_EXP)){
                    this.setCustomError("Invalid YouTube URL");
                    return false;
                }
            }else if(inputType.equals(INPUT_TYPE_HEIGHT)){
                if(!isInRange(HEIGHT_MIN, HEIGHT_MAX, parsedHeight())){
                    Log.i("TAG", "not in range.");
                    this.setCustomError("Height must be between 130 to 200 cms");
                    return false;
                }
            } else if(inputType.equals(INPUT_CONSTRAINT_MAX_LENGTH)){
                // Length counts the characters of the untrimmed text; with length 100, a
                // 101-character text fails.
                if(getText().toString().length()>(this.length)){
                    Log.i("TAG", "Characters exceeded max length.");
                    this.setCustomError("Characters exceeded max length.");
                    return false;
                }
            } else if(inputType.equals(INPUT_CONSTRAINT_EXACT_LENGTH)){
                // Example: after setInputConstraint(EXACT_LENGTH, 10), 'abc' shows 'This field
                // should have 10 characters'.
                if(getText().toString().length()!=(this.length)){
                    Log.i("TAG", "Characters exceeded max length.");
                    this.setCustomError("This field should have "+this.length+" characters");
                    return false;
                }
            }
        }else{
            Log.i(TAG, "Use inputType to enable other validation features.");
        }

        // Null clears the error left by an earlier failed check.
        this.setCustomError(null);
        return true;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    /**
     * The type is always replaced, but length changes only for the two length constraints; for any
     * other type, constraintLength is ignored and the earlier length is kept.
     */
    public void setInputConstraint(String inputType, int constraintLength){
        this.inputType = inputType;
        if(inputType.equals(INPUT_CONSTRAINT_MAX_LENGTH) || inputType.equals(INPUT_CONSTRAINT_EXACT_LENGTH)){
            this.length = constraintLength;
        }
    }

    /**
     * With a TextInputLayout parent, a null message becomes an empty error; otherwise the message
     * goes to the field's own setError, where null clears it.
     */
    private void setCustomError(String errorMessage){
        Log.i(TAG, "setCustomError - "+errorMessage);
        if(this.getParentForAccessibility() instanceof TextInputLayout){
            TextInputLayout parent = (TextInputLayout) this.getParentForAccessibility();
            if(errorMessage != null){
                parent.setError(errorMessage);
            }else{
                parent.setError(EMPTY_STRING);
            }
        }else{
            this.setError(errorMessage);
        }
    }

    /**
     * Inclusive on both ends and indifferent to argument order: isInRange(130, 200, 200) and
     * isInRange(200, 130, 150) are both true.
     */
    private boolean isInRange(int start, int end, int n) {
        return end > start ? n >= start && n <= end : n >= end && n <= start;
    }
}
