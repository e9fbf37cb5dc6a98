package com.zenneno.app.common.ui;

import android.app.Activity;
import android.content.Intent;

import placepicker.PlacePickerActivity;

/**
 * Opens the place picker from an activity for request code 102, so that the result reaches that
 * activity's onActivityResult, and reads the picked place back from the result. It keeps no state:
 * callers make a new one on each click.
 */
public class GooglePlacesAutoCompleteHandler {

    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 102;

    public void openAutocompleteActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PlacePickerActivity.class), PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    /** The place's full text, or null when nothing was picked. */
    public String getResultString(int requestCode, int resultCode, Intent data, Activity activity) {
        return picked(requestCode, resultCode, data) ? data.getStringExtra(PlacePickerActivity.EXTRA_ADDRESS) : null;
    }

    /** The place's name alone, or null when nothing was picked. */
    public String getOnlyPlace(int requestCode, int resultCode, Intent data, Activity activity) {
        return picked(requestCode, resultCode, data) ? data.getStringExtra(PlacePickerActivity.EXTRA_NAME) : null;
    }

    private static boolean picked(int requestCode, int resultCode, Intent data) {
        return requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }
}
