/*
 * A base activity for screens that use the R.id.toolbar layout. initToolbar must be called after
 * the content view is set and before setBackIcon or setToolbarTitle, because those use fields it
 * assigns. The more-icon methods additionally need initToolbarWithMore, which makes that icon
 * visible. Both the back icon and the back key end the activity.
 */
package com.zenneno.app;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenneno.app.common.ui.AuthenticatedActivity;

public class CrafterToolbarActivity extends AuthenticatedActivity {

    private Toolbar toolbar;
    private TextView title;
    private ImageButton backIcon;
    private ImageButton moreIcon;

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        // "Profile" is the default title; subclasses replace it through setToolbarTitle.
        title.setText("Profile");

        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initToolbarWithMore() {
        initToolbar();
        moreIcon = (ImageButton) toolbar.findViewById(R.id.ic_more);
        moreIcon.setVisibility(View.VISIBLE);
    }

    protected void setBackIcon(int id) {
        backIcon.setImageResource(id);
    }

    protected void setToolbarTitle(String text) {
        title.setText(text);
    }

    protected void setMoreClickedListener(View.OnClickListener moreIconClickListener) {
        moreIcon.setOnClickListener(moreIconClickListener);
    }

    protected void setMoreIcon(int id) {
        this.moreIcon.setImageResource(id);
    }

    /**
     * INVISIBLE keeps the icon's space in the toolbar, so the title does not shift.
     */
    protected void hideMoreIcon() {
        moreIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // finish() runs before the default back handling in super.
        finish();
        super.onBackPressed();
    }
}
