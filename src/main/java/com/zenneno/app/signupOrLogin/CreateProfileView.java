/*
 * Callbacks through which CreateProfilePresenter hands lookup maps and profile-creation success to
 * the screen.
 */
package com.zenneno.app.signupOrLogin;

import com.zenneno.app.BaseView;

import java.util.HashMap;

public interface CreateProfileView extends BaseView {
    public void onLanguagesReceived(HashMap<Integer, String> languagesMap);

    public void onProfessionsReceived(HashMap<Integer, String> professionsMap);

    public void onProfileCreatedSuccessfully();
}
