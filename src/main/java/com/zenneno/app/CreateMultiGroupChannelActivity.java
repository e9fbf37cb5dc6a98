/*
 * Opens a group chat with a fixed list of profiles passed in as JSON, reusing an existing channel
 * when one matches. onCreate decodes the "profiles" and "project" extras, shows the profiles in a
 * list fragment, and wires the toolbar's send icon to createGroup. createGroup collects member ids
 * and calls createGroupChannel. That method queries the user's channels with exactly those
 * members, compares each channel's data string with one built from project, current user and
 * member ids, then enters the match or creates a new channel. Tapping a listed profile instead
 * returns it to the caller, and a picker path fills the image fields from camera or gallery.
 */
package com.zenneno.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.CrafterEditText;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.SendBirdException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CreateMultiGroupChannelActivity extends CrafterToolbarActivity {
    /**
     * Group members decoded from the "profiles" extra; createGroup turns each entry's id into a
     * channel member id.
     */
    ArrayList<Profile> profiles;
    PeopleFragmentWithData artistFragment;
    ProjectData project;
    CrafterEditText groupName;
    SimpleDraweeView groupImage;
    private final int CAMERA_PERMISSION = 3;
    private final int GALLERY_PERMISSION = 3;
    /**
     * Set in onActivityResult, either from the camera thumbnail or by decoding the gallery file at
     * picturePath.
     */
    public Bitmap imageBitmap;
    private File pictureFile;

    /**
     * Holds the request code of the most recent activity result, including cancelled ones;
     * onCreate resets it to 0.
     */
    private int lastRequestCode;
    private Activity activity = this;
    /**
     * View id of the bottom sheet option tapped last, recorded before any permission request.
     */
    private int selectedOption;
    /**
     * Absolute path of the saved camera image, or the MediaStore DATA value for a gallery pick.
     */
    private String picturePath;
    private Dialog mBottomSheetDialog;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastRequestCode = 0;
        setContentView(R.layout.activity_create_multi_group_channel);
        initToolbarWithMore();
        setMoreIcon(R.drawable.ic_send_white);
        // The raw JSON is kept so the fragment receives the same list that is decoded into
        // profiles below.
        String jsonArtist = getIntent().getStringExtra("profiles");
        // The TypeToken carries the generic ArrayList<Profile> type, which Gson needs to build
        // Profile elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<Profile>>(){}.getType();
        profiles = new Gson().fromJson(getIntent().getStringExtra("profiles"), listType);
        project = ProjectData.newInstance(getIntent().getStringExtra("project"));
        artistFragment = PeopleFragmentWithData.newInstance(jsonArtist);
        // Clicks in the fragment's list go to artistSelected, which ends this screen with the
        // clicked profile.
        artistFragment.delegateClickListener(new CommonListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object item) {
                artistSelected(item);
            }
        });
        setFields();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, artistFragment).commit();
        setMoreClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
    }

    private void setFields(){
        groupName = (CrafterEditText)findViewById(R.id.full_name_edit_text);
        groupImage = (SimpleDraweeView)findViewById(R.id.group_image_icon);
        groupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The cast requires the fragment's items to be Profile objects; the caller gets the profile's
     * toString form under "profileData" with RESULT_OK.
     */
    private void artistSelected(Object item) {
        Profile profile = (Profile)item;
        Intent data = new Intent();
        data.putExtra("profileData", profile.toString());
        setResult(RESULT_OK, data);
        finish();
    }

     private void createGroup() {
         // The dialog is hidden in enterGroupChannel, once a channel is found or created, or when
         // either fails.
         ProgressDialog.show(getContext());
         // The name is used as typed, with no check here, so it may be empty.
         String name = groupName.getText().toString();
         ArrayList<String> userIds = new ArrayList<>();
         for(Profile profile:profiles){
             userIds.add(profile.id);
         }

         // createGroupChannel accepts this flag, but its create call passes a literal false, so
         // reuse of channels rests on the customData match.
         createGroupChannel(name, userIds, true);
    }

    /**
     * Creates a group channel and enters the group channel.
     * If there is a group channel with the same userIds, entering that group channel.
     *
     * @param userIds
     */
    private void createGroupChannel(final String name, List<String> userIds, final boolean isDistinct) {
           // customType tags the channel with its project; for project id "p1" it is "p1:multi".
           final String customType =  project.id +":multi";
        // customData joins the project id, the signed-in user's uid and every member id in list
        // order, then ":multi". For project "p1", uid "u0" and members "a","b" it is
        // "p1:u0:a:b:multi", so the same members in another order give a different string and are
        // not matched below.
        String data = project.id +":"+ FirebaseAuth.getInstance().getCurrentUser().getUid();
        for(String id : userIds){
            data+=  ":" +id;
        }
        final String customData = data + ":multi";

        Log.i(TAG, "CustomType : "+ customType);

        // Search a group channel with creation of query.
        GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
        // Only channels whose members are exactly these ids are returned, and only the first page
        // from next() is examined.
        query.setUserIdsExactFilter(userIds);
        query.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
            @Override
            public void onResult(List<GroupChannel> list, SendBirdException e) {
                // On a query error the method tells the user and returns without entering or
                // creating a channel.
                if (e != null) {
                    ProgressDialog.hide(getContext());
                    Toast.makeText(getContext(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Among those channels, the first whose data equals customData is entered; later
                // matches are ignored.
                String channelUrlToEnter=null;
                // Search a group channel with customData
                for(GroupChannel channel : list){
                    Log.i(TAG, "channel -- CustomType : "+ channel.getData());

                    if(channel.getData().equals(customData)){
                        channelUrlToEnter = channel.getUrl();
                        break;
                    }
                }

                if(channelUrlToEnter!=null){ // Enter the group channel
                    Toast.makeText(getContext(), "Channel with these users already exists.",  Toast.LENGTH_SHORT).show();
                    enterGroupChannel(channelUrlToEnter);
                }else{ // Create a group channel

                    // Creates a non-distinct channel named from the text field with no cover URL,
                    // storing customData and customType so a later lookup can find it.
                    GroupChannel.createChannelWithUserIds(userIds, false, name, null, customData, customType, new GroupChannel.GroupChannelCreateHandler() {
                        @Override
                        public void onResult(GroupChannel groupChannel, SendBirdException e) {
                            // A create error is handled like a query error: the dialog is hidden,
                            // a toast is shown and nothing is entered.
                            if (e != null) {
                                ProgressDialog.hide(getContext());
                                Toast.makeText(getContext(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String channelUrlToEnter = groupChannel.getUrl();
                            Log.i(TAG, "channel.getData  -----     "+ groupChannel.getData());
                            Log.i(TAG, "channel.getData  -----     "+ groupChannel.getCustomType());
                            enterGroupChannel(channelUrlToEnter);
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the progress dialog shown by createGroup and opens ChatActivity with the channel URL
     * under "roomId". It then finishes, so Back from the chat skips this screen.
     */
    void enterGroupChannel(String channelUrl){

        ProgressDialog.hide(getContext());
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("roomId", channelUrl);
        startActivity(intent);
        ProgressDialog.hide(getContext());
        finish();
    }

    /**
     * Dismisses the held bottom sheet dialog if any, then launches the camera for REQUEST_CAMERA
     * or a gallery chooser for REQUEST_GALLERY by option view id; other ids do nothing.
     */
    private void showPicker(int selectedOption) {
        Log.i("CreateProfile", "showProfile : "+ selectedOption);
        if(mBottomSheetDialog!=null) mBottomSheetDialog.dismiss();
        switch (selectedOption) {
            case R.id.camera_layout:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
            case R.id.gallery_layout:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select file"),REQUEST_GALLERY);
                break;
        }
    }

    /**
     * Shows camera and gallery options. A tap requests whichever of CAMERA and
     * WRITE_EXTERNAL_STORAGE is missing, both at once when neither is granted. Only when both are
     * already granted does it call showPicker; after a request, this method does not open the
     * picker.
     */
    public void openProfilePicBottomSheet() {
        int[] ids = new int[]{R.id.camera_layout, R.id.gallery_layout};
        BottomSheet bottomSheet = new BottomSheet(
                this, R.layout.profile_pic_bottomsheet, ids,
                new BottomSheet.OnMenuOptionSelected() {
                    @Override
                    public void onMenuOptionSelected(View v) {
                        selectedOption = v.getId();
                        if ((ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                && (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    CAMERA_PERMISSION);
                        } else {
                            if (ContextCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                                        CAMERA_PERMISSION);
                            } else {
                                if (ContextCompat.checkSelfPermission(getContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // Permission is not granted
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            GALLERY_PERMISSION);
                                } else {
                                    showPicker(v.getId());
                                }
                            }
                        }
                    }
                });
        bottomSheet.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TAG", "  " + requestCode + ",  " + resultCode + ", ");
        lastRequestCode = requestCode;
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers leave the image fields unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera intent was started without an output URI, so the result carries only
                // a small thumbnail bitmap in the "data" extra.
                imageBitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The stream holds PNG bytes, and PNG ignores the quality value of 100; these
                // bytes are written unchanged to the file below.
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                groupImage.setVisibility(View.VISIBLE);
                File storageDir = Environment.getExternalStorageDirectory();
                // The name is the current time in milliseconds, such as 1500000000000.jpeg, in the
                // external storage root, so each capture gets a new file.
                File photo = new File(storageDir, System.currentTimeMillis() +".jpeg");

                // Any write failure is printed and swallowed, leaving picturePath and pictureFile
                // at their earlier values.
                try {
                    photo.createNewFile();
                    FileOutputStream out = new FileOutputStream(photo);
                    out.write(stream.toByteArray());
                    out.flush();
                    out.close();
                    Log.e("", "" + photo);
                    picturePath = photo.getAbsolutePath();
                    pictureFile = photo;
                    groupImage.setImageURI(Uri.fromFile(photo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestCode == REQUEST_GALLERY){
                // Resolves the content URI to a file path by reading the MediaStore DATA column of
                // the first row. The bitmap is decoded from that path, while the view is loaded
                // from the URI itself.
                Uri selectedImageURI = data.getData();
                String[]  filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageURI, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();
                imageBitmap = BitmapFactory.decodeFile(picturePath);
                groupImage.setImageURI(selectedImageURI);
                groupImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns this activity so permission requests made inside the anonymous listener have an
     * Activity to target.
     */
    private Activity getActivity() {
        return this;
    }

}
