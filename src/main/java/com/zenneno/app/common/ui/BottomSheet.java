/*
 * Full-width dialog pinned to the bottom of the window, using the MaterialDialogSheet style, that
 * inflates a given layout as a menu. When it is created, each view id it was given is made visible
 * and clickable. A click passes the clicked view to the OnMenuOptionSelected listener and then
 * cancels the sheet.
 */
package com.zenneno.app.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zenneno.app.R;

public class BottomSheet extends Dialog implements View.OnClickListener {

    public interface OnMenuOptionSelected{
        void onMenuOptionSelected(View view);
    }

    private Context context;
    private int layoutResource;
    private int[] itemLayoutResources;
    private OnMenuOptionSelected listener;

    /**
     * Private constructors leave the layout, item ids and listener unset, so only the public
     * constructor yields a sheet that onCreate can build.
     */
    private BottomSheet(@NonNull Context context) {
        super(context);
    }

    /**
     * itemLayoutResources are view ids inside layoutResource, and each one becomes a selectable
     * option.
     */
    public BottomSheet(@NonNull Context context, int layoutResource, int []itemLayoutResources, OnMenuOptionSelected listener) {
        super(context, R.style.MaterialDialogSheet);
        this.context = context;
        this.layoutResource = layoutResource;
        this.itemLayoutResources = itemLayoutResources;
        this.listener = listener;
    }

    private BottomSheet(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private BottomSheet(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResource);
        setCancelable(true);
        Log.i("TAG", "in bottom sheet new");
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The field is already typed as OnMenuOptionSelected, so this test fails only for a null
        // listener, which throws when the sheet is created.
        if(listener instanceof OnMenuOptionSelected) {

            for(int id : itemLayoutResources) {
                // Every id must exist in the inflated layout; otherwise findViewById returns null
                // and setVisibility throws.
                View item = findViewById(id);
                item.setVisibility(View.VISIBLE);
                item.setOnClickListener(this);
            }

        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnMenuOptionSelected");
        }
    }

    public View getView(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        Log.i("TAG", "on clicked ---- ");
        // The listener runs while the sheet is still showing, and the sheet is cancelled right
        // after.
        listener.onMenuOptionSelected(v);
        cancel();
    }
}
