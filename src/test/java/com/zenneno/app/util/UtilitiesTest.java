/*
 * Robolectric tests call shared helpers directly, without building screens. They cover EventBus
 * delivery when a listener leaves during dispatch, CustomDateUtil parsing, TypefaceUtil fonts,
 * CommonUiUtil link checks, MiscUtil copying picked content into a file, and how the Profile and
 * User models compare, default their fields and survive a Firebase write and read. setUp starts
 * the app only to give the tests a context and a running Firebase.
 */
package com.zenneno.app.util;

import android.app.Application;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.common.ui.CommonUiUtil;
import com.zenneno.app.firebaseModels.CustomValueEventListener;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The shared rules the screens rest on: events, dates, fonts, links, files and the models. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class UtilitiesTest {

    private Application app;

    @Before
    public void setUp() {
        app = startApp();
    }

    @Test
    public void aListenerMayLeaveTheBusFromItsOwnCallback() {
        List<Object> heard = new ArrayList<>();
        EventBus.Listener once = new EventBus.Listener() {
            @Override
            public void onEvent(int eventId, Object data) {
                heard.add(data);
                // Unsubscribing inside the callback happens during the first fire; the second
                // listener must still hear "a" on that fire, and on "b" only the second listener
                // is left, so the list comes out as a, second a, second b.
                EventBus.getInstance().unSubscribe(900, this);
            }
        };
        EventBus.getInstance().subscribe(900, once);
        EventBus.getInstance().subscribe(900, (eventId, data) -> heard.add("second " + data));
        EventBus.getInstance().fireEvent(900, "a");
        EventBus.getInstance().fireEvent(900, "b");
        assertEquals(java.util.Arrays.asList("a", "second a", "second b"), heard);
    }

    @Test
    public void datesAndTimesReadAsWritten() {
        Calendar march = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so only the given fields count toward the
        // expected time.
        march.clear();
        march.set(2026, Calendar.MARCH, 5, 14, 30);
        // Both sides use the default time zone: the Calendar from getInstance and the parsed text.
        assertEquals(march.getTimeInMillis(), CustomDateUtil.getDateInMillis("2026-03-05 14:30"));
        long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        // A time two hours back must not be reported as just now.
        assertNotEquals("just now", CustomDateUtil.getRelativeTime(twoHoursAgo));
    }

    @Test
    public void eachFontIsItsOwn() {
        TextView regular = new TextView(app), bold = new TextView(app), v5 = new TextView(app), v6 = new TextView(app),
                old = new TextView(app);
        TypefaceUtil.applyRobotoFont(regular, app);
        TypefaceUtil.applyRobotoFontBold(bold);
        TypefaceUtil.applyIconFontV5(v5, app);
        TypefaceUtil.applyIconFontV6(v6, app);
        TypefaceUtil.applyOldIconFont(old, app);
        // assertNotSame compares object identity, so each helper must set a Typeface object of its
        // own.
        assertNotSame(regular.getTypeface(), bold.getTypeface());
        assertNotSame(v5.getTypeface(), v6.getTypeface());
        assertNotSame(v6.getTypeface(), old.getTypeface());
    }

    @Test
    public void aYouTubeLinkIsAccepted() {
        // TextInputLayout has to be inflated with the app theme, so both views are made with a
        // themed context.
        android.content.Context themed = new android.view.ContextThemeWrapper(app, com.zenneno.app.R.style.AppTheme);
        EditText link = new EditText(themed);
        link.setText("https://www.youtube.com/watch?v=abc123");
        assertTrue(new CommonUiUtil().validateYoutubeURL(link, new TextInputLayout(themed), app));
    }

    @Test
    public void pickedContentIsKeptInItsFile() throws Exception {
        Uri picked = Uri.parse("content://documents/script.pdf");
        byte[] content = {'%', 'P', 'D', 'F', 1, 2, 3};
        // The shadow resolver serves these bytes when the URI is opened.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        assertArrayEquals(content, MiscUtil.getByteArrayFromUri(picked, "script.pdf", app));
        // The name passed in becomes the file name under the external files directory, and the
        // file holds the same bytes.
        assertArrayEquals(content, Files.readAllBytes(new File(app.getExternalFilesDir(null), "script.pdf").toPath()));
    }

    @Test
    public void modelsKeepTheirDataAndIdentity() {
        Profile first = new Profile(), same = new Profile();
        first.id = "p1";
        same.id = "p1";
        HashSet<Profile> profiles = new HashSet<>();
        profiles.add(first);
        // Profiles with the same id match in a HashSet, so equals and hashCode must both go by id.
        assertTrue(profiles.contains(same));
        assertFalse(first.equals("p1"));
        Profile unsaved = new Profile();
        // A profile without an id must still equal itself.
        assertEquals(unsaved, unsaved);

        // a stored creation time stays, and a new one can be set over the server placeholder
        first.createdAt = new HashMap<>();
        first.createdAt.put("date", "1500");
        assertEquals("1500", first.getCreatedAt().get("date"));
        unsaved.getCreatedAt();
        // getCreatedAt runs first, and the value set afterwards must be the one read back.
        unsaved.setCreatedAt(1600);
        assertEquals(1600, unsaved.getCreatedAtLong());
        String followers = first.toStringMapV2().get("followers");
        // A new profile's map reports zero followers as the string 0.
        assertEquals("0", followers);

        // writing a user keeps its projects
        User user = new User("ravi@example.com");
        user.projects = new HashMap<>();
        user.projects.put("project1", true);
        FirebaseDatabase.getInstance().getReference("util-test").setValue(user);
        // The write must leave the user's projects in the Java object.
        assertTrue(user.projects.containsKey("project1"));
        List<User> read = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("util-test").addListenerForSingleValueEvent(new CustomValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                read.add(snapshot.getValue(User.class));
            }
        });
        // Waits for the single read, then checks that the projects survived the round trip.
        await(() -> !read.isEmpty());
        assertTrue(read.get(0).projects.containsKey("project1"));
    }
}
