/*
 * Abstract languages model whose getInstance returns a new REST-backed implementation. Its
 * Listener receives the languages as a map from integer key to name.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

import java.util.HashMap;

public abstract class LanguagesModel extends BaseViewModel {


    public interface Listener {
        void onLanguagesReceived(HashMap<Integer, String> languages);
    }

    public static LanguagesModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.LanguagesModel(context);
    }
}
