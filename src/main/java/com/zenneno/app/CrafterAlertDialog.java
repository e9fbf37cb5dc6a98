/*
 * A dialog that cannot be cancelled and shows a title, a message and one positive button. The
 * setters only store these values in fields. They are applied to the views when onCreate runs,
 * which happens when the dialog is first shown, or when onCreateView inflates
 * dialog_crafter_alert. So the setters must run before either of those, because later calls do not
 * change what is already displayed.
 */
package com.zenneno.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CrafterAlertDialog extends AlertDialog {
    /**
     * Filled by the setters below and read by onCreate and onCreateView; a value that was never
     * set reaches the views as null.
     */
    String titleText, bodyMsg, nameOnButton;
    View.OnClickListener positiveListener;
    private TextView title, msgContent;
    private Button positiveButton;

    public CrafterAlertDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this off, the back key and a touch outside the dialog do not dismiss it, so the
        // dialog stays until something else dismisses it.
        setCancelable(false);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        positiveButton.setText(nameOnButton);
        positiveButton.setOnClickListener(positiveListener);
        // These calls go to the String overloads below, which write the same values back into the
        // fields they came from; they leave the views untouched.
        setTitle(titleText);
        setMessage(bodyMsg);
        setPositiveButton(nameOnButton, positiveListener);

    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    public void setMessage(String message) {
        this.bodyMsg = message;
    }

    public void setPositiveButton(String name, View.OnClickListener listener) {
        this.nameOnButton = name;
        this.positiveListener = listener;
    }

    /**
     * Fills the title, message and button from the fields, so it shows whatever the setters stored
     * before the call.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_crafter_alert, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks every toolbar menu click as handled, without doing anything
                // else.
                return true;
            }
        });

        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(titleText);
        msgContent = (TextView) v.findViewById(R.id.alert_msg);
        msgContent.setText(bodyMsg);
        positiveButton = (Button) v.findViewById(R.id.positiveButton);
        positiveButton.setText(nameOnButton);
        positiveButton.setOnClickListener(positiveListener);
        return v;
    }

}
