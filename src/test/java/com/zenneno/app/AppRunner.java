package com.zenneno.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenneno.app.RESTModels.ProfileModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.Profile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a test: starts the backend replacement, then the app under
 * Robolectric from its launcher with the real CrafterApplication; prints the texts the screen
 * shows and saves a screenshot of it to target/screenshots. With -Dzenneno.account=email:name the
 * account is signed in and given a profile first, so the launcher goes on to Home.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws IOException {
        String account = System.getProperty("zenneno.account", "");
        if (account.contains(":")) {
            FirebaseAuth.getInstance().signIn(account.split(":")[0], account.split(":")[1]);
        }
        Application app = TestSupport.startApp();
        if (account.contains(":")) {
            Profile profile = new Profile();
            profile.id = FirebaseAuth.getInstance().getCurrentUser().getUid();
            profile.name = account.split(":")[1];
            profile.email = account.split(":")[0];
            profile.avatar = "";
            boolean[] created = {false};
            new ProfileModel(app).createNewProfile(profile, new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object data) {
                    created[0] = true;
                }

                @Override
                public void onError(Object error) {
                    throw new AssertionError("the profile was not created");
                }
            });
            TestSupport.await(() -> created[0]);
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(intent);
        // follow the screen the launcher went on to, if any
        Intent[] next = new Intent[1];
        try {
            TestSupport.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            screen = show(next[0]);
        } catch (AssertionError stayed) {
            // the launcher screen stays
        }
        TestSupport.await(() -> true);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
