/*
 * Hosts the settings screen: it shows the signed-in user's avatar and puts a profile settings
 * fragment in the fragment container. Tapping the avatar opens a bottom sheet with camera and
 * gallery choices. Each choice either asks for the permissions it lacks, and
 * onRequestPermissionsResult resumes the launch, or starts the capture or picker at once.
 * onActivityResult then shows the chosen image and uploads it through ProfileModel, broadcasting
 * PROFILE_AVATAR_UPDATED on success. The capture file in newFile is shared by the launch, the
 * result handler and saved instance state, so it survives the activity being recreated while the
 * camera app is open.
 */
package com.zenneno.app.settingsFeature;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.HomeViewPagerAdapter;
import com.zenneno.app.R;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.GooglePlacesAutoCompleteHandler;
import com.zenneno.app.firebaseModels.FirebaseStorageUtility;
import com.zenneno.app.model.Profile;
import com.zenneno.app.profiledata.CrafterSharedPreference;
import com.zenneno.app.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements three fragment listener interfaces. onLocationSelected and onFragmentInteraction have
 * empty bodies; location results instead reach the fragment through onActivityResult.
 */
public class SettingsActivity extends AuthenticatedActivity implements ProfileSettingsFragment.OnFragmentInteractionListener,
        AccountSettingsFragment.OnFragmentInteractionListener, NotificationsSettingsFragment.OnFragmentInteractionListener {

    /**
     * Read by encodeAndSaveToFirebase, which compresses it to PNG bytes, so it must be set before
     * that method runs.
     */
    public Bitmap imageBitmap;
    SimpleDraweeView profileImage;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ProfileSettingsFragment profileSettingsFragment;
    private ImageButton backIcon;
    private TextView title;
    private Typeface crafter20IconFont;
    public ViewPager viewPager;
    Profile profile;
    TextView editName;
    TextView nameTv;
    TextView editLocation;
    TextView locationTv;
    TextView editDescription;
    TextView descriptionTv;
    EditText edit_settings_location;
    EditText settings_name_edit;
    EditText edit_settings_description;
    /**
     * Permission request codes 3 and 4 differ from the activity request codes 1 and 2. This keeps
     * onRequestPermissionsResult and onActivityResult from mistaking one flow for the other.
     */
    private final int CAMERA_PERMISSION = 3;
    private final int GALLERY_PERMISSION = 4;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    /**
     * Static, so one flag serves every instance: it is true from the latest onCreate until the
     * next onDestroy of any instance.
     */
    public static boolean isShowing = false;


    /**
     * Rebuilt on each openBottomSheet call and null until the sheet first opens. After a recreate
     * it is null again, which is why the camera branch of onRequestPermissionsResult checks it.
     */
    private Dialog mBottomSheetDialog;
    /**
     * The capture target. It is created lazily by createOrGetFileinCache and reused for later
     * captures, so each new photo overwrites the last one. Its path is saved in
     * onSaveInstanceState so onActivityResult can still find it in a new instance.
     */
    File newFile = null;
    /**
     * Inside the anonymous click listeners `this` is the listener, so they use this alias for the
     * permission calls and the Dialog context.
     */
    private Activity activity = this;

    /**
     * Labels used by setupTabLayout and setupViewPager for the custom tab titles and adapter page
     * titles.
     */
    private String TAG_PROFILE_TAB = "Profile";
    private String TAG_ACCOUNT_TAB = "Account";
    private String TAG_NOTIFICATIONS_TAB = "Notifications";




    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The capture file outlives the screen while the camera app is in front.
        if (savedInstanceState != null && savedInstanceState.getString("newFile") != null) {
            newFile = new File(savedInstanceState.getString("newFile"));
        }
        // Set before the UI is built, so the flag is true even if a later step throws.
        isShowing = true;
        initializeUI();
        // initializeUI() must run first: it creates profileSettingsFragment, and adding a null
        // fragment to the transaction throws. A screen made again keeps the form it had.
        ProfileSettingsFragment restored = (ProfileSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored != null) {
            profileSettingsFragment = restored;
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,profileSettingsFragment).commit();
        }

    }

    /**
     * Builds the toolbar with its back button, which finishes the activity. It reads the "profile"
     * intent extra into a Profile whose avatar is shown and whose id later names the capture file.
     * The fragment, by contrast, is built from CrafterSharedPreference profile details, not from
     * the intent extra.
     */
    private void initializeUI() {

        toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        title = toolbar.findViewById(R.id.title);
        title.setText("Settings");

        backIcon = toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.finish();
            }
        });

        profileImage = findViewById(R.id.settings_profile_image);
        profile = Profile.newInstance(getIntent().getStringExtra("profile"));
        profileImage.setImageURI(profile.avatar);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBottomSheet();
            }
        });
        // Built again on every onCreate. When the fragment manager already holds a restored
        // instance, onCreate discards this one in favour of it.
        profileSettingsFragment = ProfileSettingsFragment.newInstance(CrafterSharedPreference.getProfileDetails());
    }

    @Override
    public void onLocationSelected() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inflates one custom_tab view per tab label, with a 14sp Roboto title each. It attaches the
     * profile view to tab 0 and the notifications view to tab 1; the account view is built but
     * never placed. getTabAt returns null for a missing index, and the catch prints the resulting
     * exception instead of failing.
     */
    private void setupTabLayout() {
        // Setup settings tabs
        RelativeLayout tabProfile = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTitle = (TextView) tabProfile.findViewById(R.id.tab_icon);
        tabTitle.setText(TAG_PROFILE_TAB);
        tabTitle.setTextSize(14);

        RelativeLayout tabAccount = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView accountTabTitle = (TextView) tabAccount.findViewById(R.id.tab_icon);
        accountTabTitle.setText(TAG_ACCOUNT_TAB);
        accountTabTitle.setTextSize(14);

        RelativeLayout tabNotification = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView notificationsTabTitle = (TextView) tabNotification.findViewById(R.id.tab_icon);
        notificationsTabTitle.setText(TAG_NOTIFICATIONS_TAB);
        notificationsTabTitle.setTextSize(14);

        // Setting custom fonts for the tabs
        TypefaceUtil.applyRobotoFont(tabTitle, SettingsActivity.this);
        TypefaceUtil.applyRobotoFont(accountTabTitle, this);
        TypefaceUtil.applyRobotoFont(notificationsTabTitle, this);

        try {
            tabLayout.getTabAt(0).setCustomView(tabProfile);
            tabLayout.getTabAt(1).setCustomView(tabNotification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the pager two pages: a profile fragment built from the "profile" intent extra, titled
     * with the Account label, and a notifications fragment. Page order must match the tab order
     * set in setupTabLayout.
     */
    private void setupViewPager(ViewPager viewPager) {
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(ProfileSettingsFragment.newInstance(getIntent().getStringExtra("profile")),TAG_ACCOUNT_TAB);
        adapter.addFrag(new NotificationsSettingsFragment(),TAG_NOTIFICATIONS_TAB);
        viewPager.setAdapter(adapter);


    }

    /**
     * Copies each edit field's text into its display TextView, then switches back to display mode.
     * The edit fields become INVISIBLE rather than GONE, so they still take up layout space.
     */
    public void save(View view) {
        locationTv.setText(edit_settings_location.getText());
        nameTv.setText(settings_name_edit.getText());
        descriptionTv.setText(edit_settings_description.getText());

        locationTv.setVisibility(View.VISIBLE);
        nameTv.setVisibility(View.VISIBLE);
        descriptionTv.setVisibility(View.VISIBLE);

        edit_settings_location.setVisibility(View.INVISIBLE);
        edit_settings_description.setVisibility(View.INVISIBLE);
        settings_name_edit.setVisibility(View.INVISIBLE);

        editDescription.setVisibility(View.VISIBLE);
        editLocation.setVisibility(View.VISIBLE);
        editName.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of save: it resets each edit field from the displayed text so unsaved edits are
     * dropped. It applies the same visibility changes and then closes the screen.
     */
    public void cancel(View view) {
        edit_settings_location.setText(locationTv.getText());
        settings_name_edit.setText(nameTv.getText());
        edit_settings_description.setText(descriptionTv.getText());

        locationTv.setVisibility(View.VISIBLE);
        nameTv.setVisibility(View.VISIBLE);
        descriptionTv.setVisibility(View.VISIBLE);

        edit_settings_location.setVisibility(View.INVISIBLE);
        edit_settings_description.setVisibility(View.INVISIBLE);
        settings_name_edit.setVisibility(View.INVISIBLE);

        editDescription.setVisibility(View.VISIBLE);
        editLocation.setVisibility(View.VISIBLE);
        editName.setVisibility(View.VISIBLE);
        SettingsActivity.this.finish();
    }

    /**
     * Creates a new cancelable dialog each call, full width and pinned to the bottom, holding the
     * camera and gallery rows. The rows' listeners are attached after show(), which is fine
     * because clicks are only handled on the main thread after this method returns.
     */
    public void openBottomSheet() {
        View view = getLayoutInflater().inflate(R.layout.profile_pic_bottomsheet, null);
        LinearLayout cameraLayout = (LinearLayout) view.findViewById(R.id.camera_layout);
        LinearLayout galleryLayout = (LinearLayout) view.findViewById(R.id.gallery_layout);


        mBottomSheetDialog = new Dialog(activity, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for exactly the permissions still missing, always under CAMERA_PERMISSION,
                // so that onRequestPermissionsResult resumes the camera. Example: camera granted
                // but storage denied fails the first two tests and requests storage alone.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
                } else {
                    // EXTRA_OUTPUT points the camera app at a FileProvider content URI for the
                    // cache file, so the full image is written there. The read-grant flag extends
                    // access to that URI.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getString(R.string.fileprovider_authority), createOrGetFileinCache()));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    // Dismissed only when the camera launches. While a permission prompt is up the
                    // sheet stays open, and onRequestPermissionsResult dismisses it after a grant.
                    mBottomSheetDialog.dismiss();
                }
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery path needs only the storage permission, and uses GALLERY_PERMISSION,
                // so the grant resumes the picker instead.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION);
                } else {
                    // Picks from the external images collection, limited to image types and shown
                    // through a chooser. The result arrives as a content URI in the returned
                    // intent's data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select file"), REQUEST_GALLERY);
                    mBottomSheetDialog.dismiss();
                }
            }
        });
    }


    /**
     * On the first call it creates an empty, uniquely named file in the external cache directory,
     * with profile.id as prefix and no suffix. Later calls return the same file. It returns null
     * if creation throws IOException. File.createTempFile throws IllegalArgumentException when the
     * prefix is shorter than three characters, and the catch does not cover that.
     */
    private File createOrGetFileinCache() {
        if (newFile == null) {
            try {
                newFile = File.createTempFile(
                        profile.id,  // prefix
                        "",         // suffix
                        getContext().getExternalCacheDir()
                );
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return newFile;
    }

    /**
     * Non-OK results, such as a cancelled capture or pick, fall through with no effect. For a
     * camera result the image is read from newFile; for a gallery result it is read from the
     * returned URI. Place results are forwarded to the fragment.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        Log.i("TAG", "  " + requestCode + ",  " + resultCode + ", ");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if(requestCode == REQUEST_CAMERA) {
                // Relies on newFile being set, either by the launch in this instance or by the
                // restore in onCreate after recreation. The upload receives the absolute file
                // path.
                profileImage.setImageURI(Uri.fromFile(newFile));
                uploadAvatarRESTV2(newFile.getAbsolutePath(), FirebaseAuth.getInstance().getCurrentUser().getUid());
            } else if (requestCode == REQUEST_GALLERY) {
                Uri selectedImage = data.getData();
                profileImage.setImageURI(selectedImage);
                String cacheDir = getExternalFilesDir(null).toString();
                try {
                    // Unlike the camera branch, this passes the content URI as a string, which
                    // uploadAvatarV2 must accept. Any exception thrown while starting the upload
                    // is printed, and the preview stays as set.
                    uploadAvatarRESTV2(selectedImage.toString(), FirebaseAuth.getInstance().getCurrentUser().getUid());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == GooglePlacesAutoCompleteHandler.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                // Location picker result, handed on to the profile settings
                if(profileSettingsFragment != null) {
                    profileSettingsFragment.onLocationSelected(requestCode, resultCode, data);
                }
            }



        }
    }

    /**
     * Opens the URI through the ContentResolver and reads it in 1024-byte chunks into an in-memory
     * buffer, whose bytes are returned. The loop ends when read returns 0 or -1. dest is opened
     * with a FileOutputStream, which creates or truncates it, and is then closed. An exception
     * during reading is printed, and the bytes read so far are still returned.
     */
    private byte[] copyFileStream(File dest, Uri uri, Context context) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }

        } catch (Exception ex ) {
            ex.printStackTrace();
        } finally {
            is.close();
            os.close();
        }
        return bos.toByteArray();
    }

    /**
     * image is either an absolute file path or a content URI string, depending on the caller. The
     * toast is shown before the upload starts, so it appears even if the upload later fails.
     */
    private void uploadAvatarRESTV2(String image, String uid) {
        Toast.makeText(getContext(), "Image is being uploaded. Check notifications area for upload status.",
                Toast.LENGTH_SHORT).show();
        // Runs asynchronously. On success it fires PROFILE_AVATAR_UPDATED with the response object
        // passed on unchanged, then shows a success toast. On error it shows only a failure toast.
        ProfileModel.getInstance(getContext()).uploadAvatarV2(image, uid,
                new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object data) {
                        EventBus.getInstance().fireEvent(Event.PROFILE_AVATAR_UPDATED, data);
                        Toast.makeText(getContext(), "Avatar uploaded successfully", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Object data) {
                        Toast.makeText(getContext(), "Uploading Avatar failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Compresses imageBitmap to PNG; PNG is lossless, so the quality of 100 has no effect. It
     * hands the bytes, the current user's uid and this activity to
     * FirebaseStorageUtility.uploadAvatar. It needs a non-null bitmap and a signed-in user.
     */
    private void encodeAndSaveToFirebase () {
        Log.i("CreateProfileActivity:", "encodeAndSaveToFirebase");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] data = bos.toByteArray();
        FirebaseStorageUtility firebaseStorageUtility = new FirebaseStorageUtility();
        firebaseStorageUtility.uploadAvatar(data, FirebaseAuth.getInstance().getCurrentUser().getUid(), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        if(requestCode == CAMERA_PERMISSION || requestCode == GALLERY_PERMISSION) {
            // Re-checks the live permission state rather than reading grantResults. A request may
            // have asked for only one of the two permissions, so grantResults alone can't show
            // that both are held; the gallery needs only storage. An empty grantResults means the
            // request was interrupted and is treated as a denial.
            if (grantResults.length > 0
                    && (requestCode == GALLERY_PERMISSION || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                // After a grant, each request code relaunches the same intent its bottom-sheet row
                // would have started, so the user need not tap again.
                if(requestCode ==  CAMERA_PERMISSION){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getString(R.string.fileprovider_authority), createOrGetFileinCache()));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    // The dialog can be null if the activity was recreated while the system
                    // permission prompt was showing.
                    if(mBottomSheetDialog != null) mBottomSheetDialog.dismiss();
                } else if (requestCode == GALLERY_PERMISSION) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select file"), REQUEST_GALLERY);
                    mBottomSheetDialog.dismiss();
                }
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please grant camera & write to external storage permission to capture profile picture", Toast.LENGTH_SHORT).show();
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please grant camera permission to capture profile picture", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Please grant write to external storage permission to capture profile picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the capture path under the same "newFile" key that onCreate reads back. When no
     * capture has been prepared, nothing is stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (newFile != null) {
            outState.putString("newFile", newFile.getAbsolutePath());
        }
    }

    /**
     * Also runs on a configuration change, after which the new instance's onCreate sets the flag
     * back to true.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
