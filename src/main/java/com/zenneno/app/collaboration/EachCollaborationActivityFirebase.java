/*
 * Shows one collaboration project: its title, description, member avatars, private and group chat
 * rooms, and PDF documents, all kept live from Firebase Realtime Database. onCreate sets up the
 * views first, and getIntentData then loads the project by the id in the intent. When the project
 * arrives, that one callback starts the title bar, the expiry dialog, the room listeners, the
 * document listener and the member list. State is shared between the async callbacks through
 * fields (project, conversations, groupRoom, documentsList), so anything that reads project must
 * run after that load. Listeners are attached in getAllData, removed in onStop, and the tracked
 * ones are dropped in onDestroy; static helpers choose which screen opens a project from its
 * expiry and owner.
 */
package com.zenneno.app.collaboration;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.ChatActivity;
import com.zenneno.app.ChatEntryAdapter;
import com.zenneno.app.DocumentsCardListAdapter;
import com.zenneno.app.ProjectDocumentsActivity;
import com.zenneno.app.ProjectInfoActivity;
import com.zenneno.app.ProjectInfoEditableActivity;
import com.zenneno.app.R;
import com.zenneno.app.artistProfileFeature.ArtistChooserActivity;
import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.CrafterActivity;
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ChatRoomsModel;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.CustomValueEventListener;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.FirebaseStorageUtility;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.ProfileModel;
import com.zenneno.app.firebaseModels.ProjectFile;
import com.zenneno.app.firebaseModels.ProjectFilesModel;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.model.ChatMessage;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.model.Room;
import com.zenneno.app.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EachCollaborationActivityFirebase extends CrafterActivity implements View.OnClickListener {

    /**
     * Key under which this screen's Firebase listeners are registered with ProjectsModel and
     * FirebaseListenerTracker, so killThemAll(ACTIVITY_ID) can drop them together.
     */
    public static final String ACTIVITY_ID = EachCollaborationActivityFirebase.class.getName();
    public static final String INTENT_KEY_PROJECT = "projectMeta";
    /**
     * Intent keys: INTENT_KEY_DATA carries the project id that getIntentData reads, and
     * INTENT_KEY_PROJECT carries the projectMeta string sent to the documents screen.
     */
    public static final String INTENT_KEY_PROJECT_DATA = "ProjectDetails";
    public static final int SELECT_FILE = 2;
    public static final String INTENT_KEY_DATA = "projectId";
    public static final String TAG = EachCollaborationActivityFirebase.class.getName();
    /**
     * Static, so its value outlives this instance; it is set when the info screen reports the user
     * exited, and it suppresses the access toast when the project later loads as null.
     */
    public static boolean projectDeleted = false;
    private static final int READ_REQUEST_CODE = 42;
    private static final int PICKFILE_REQUEST_CODE = 100;
    private static final int ACTIVITY_CHOOSE_FILE = 101;
    LayoutInflater inflater;
    /**
     * Holds the project's days left once it loads; a value below zero means the project has
     * expired.
     */
    int expired = 1;
    Toolbar toolbar;
    TextView title, description, moreIcon, privateConversationPlusIcon, noPrivateConversationsText;
    private TextView docsIcon, imagesIcon, notesIcon, newDocUpload;
    ImageButton backIcon;
    ListViewCompat privateConv;
    PrivateConversationsAdapter privateConversationsAdapter;
    ListView groupConversationListView;
    CardView docsCard, notesCard, imagesCard, groupConversationsCard;
    RelativeLayout noPrivateConversationsLayout, noGroupConversationsLayout, noDocumentsLayout;
    ArrayList<Room> conversations;
    /**
     * Raw list of ChatMessage items; ChatEntryAdapter reads it directly, so clearing or adding
     * here must be followed by notifyDataSetChanged.
     */
    ArrayList groupChatItems = new ArrayList();  //  type ChatMessage
    ChatEntryAdapter groupChatAdapter;
    /**
     * The project's group room; it stays null until getChatRooms sees a room of type "group".
     * While it is null, tapping the group card creates the room instead of opening it.
     */
    Room groupRoom;
    /**
     * Both listeners are only built here, and getAllData attaches them once project is loaded;
     * they are non-null only after getChatRooms or getGroupConversation has run.
     */
    ChildEventListener privateConversationChildEventListener, groupChildListener;
    ArrayList<Profile> projectMembers;
    ArrayList<ProjectFile> documentsList;
    RecyclerView documentListView;
    DocumentsCardListAdapter documentsAdapter;
    LinearLayoutManager layoutManager;
    private LinearLayout memberAvatarLayout;
    ChildEventListener documentListListener;
    ProjectData project;
    /**
     * Maps a private room id to the profile of the other member in it; mapRoomAndProfile fills it
     * asynchronously.
     */
    HashMap<String, Profile> roomAndProfileMap = new HashMap<>();
    private HashMap<String, View> memberIconsMap;

    RecyclerView projectMembersRecyclerView;
    RecyclerView.Adapter projectMembersAdapter;

    private ArrayList<Profile> userArrayList = new ArrayList();


    /**
     * Chooses the screen for a project from two facts, whether it has expired and whether the
     * signed-in user owns it. For example, an expired project owned by someone else opens
     * ExpiredCollaborationActivityForMember, and a live project owned by the user opens
     * AdminCollaborationActivity. The current user must be signed in, because
     * getCurrentUser().getUid() is called directly.
     */
    public static Intent getCorrespondingIntent(Context context, ProjectMeta projectMeta) {
        Intent intent = null;
        if (projectMeta.isExpired()) {
            if (projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                Log.i(TAG, "To ExpiredCollaborationActivityForAdmin");
                intent = new Intent(context, ExpiredCollaborationActivityForAdmin.class);
            } else {
                intent = new Intent(context, ExpiredCollaborationActivityForMember.class);
            }
        } else {
            if (projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                Log.i(TAG, "To AdminCollaborationActivity");
                intent = new Intent(context, AdminCollaborationActivity.class);
            } else {
                intent = new Intent(context, EachCollaborationActivityFirebase.class);
            }
        }
        return intent;
    }

    /**
     * Async form of the same choice: it loads the project by id first and hands the chosen Intent
     * to the listener. If no project comes back, it passes null, so the caller must handle a null
     * intent.
     */
    public static void getCorrespondingIntent(final Context context, String id, final OnDataReceivedListener onDataReceivedListener) {

        ProjectsModel.getProject(ACTIVITY_ID, id, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                ProjectMeta projectMeta = (ProjectMeta) object;
                Intent intent = null;
                if (projectMeta != null) {
                    if (projectMeta.isExpired()) {
                        if (projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            Log.i(TAG, "To ExpiredCollaborationActivityForAdmin");
                            intent = new Intent(context, ExpiredCollaborationActivityForAdmin.class);
                        } else {
                            intent = new Intent(context, ExpiredCollaborationActivityForMember.class);
                        }
                    } else {
                        if (projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            Log.i(TAG, "To AdminCollaborationActivity");
                            intent = new Intent(context, AdminCollaborationActivity.class);
                        } else {
                            intent = new Intent(context, EachCollaborationActivityFirebase.class);
                        }
                    }
                    onDataReceivedListener.onDataReceived(intent);
                } else {
                    onDataReceivedListener.onDataReceived(null);
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters: the init methods bind views and create adapters that the async
        // callbacks started by getIntentData use, so they must run first.
        setContentView(R.layout.activity_each_collabration);
        // The shared layout keeps this screen's cards hidden for EachCollaborationActivity.
        findViewById(R.id.firebase_workspace).setVisibility(View.VISIBLE);
        initPrivateConversations();
        initDocumentLayout();
        initGroupConversations();
        initDocumentsCard();
        getIntentData();
        // Hides at once the progress dialog that getIntentData has just shown; it is shown again
        // only until the project callback hides it itself.
        ProgressDialog.hide(getContext());
    }

    /**
     * Reads the project id from the intent and loads the project. On success it starts every live
     * part of the screen; on a null result it closes the screen. Without an id in the intent
     * nothing loads, and the screen keeps its empty views.
     */
    public void getIntentData() {
        ProgressDialog.show(getContext());
        String projectId = getIntent().getStringExtra(INTENT_KEY_DATA);

        if (projectId != null) {
            ProjectsModel.getProject(ACTIVITY_ID, projectId, new OnDataReceivedListener() {
                @Override
                public void onDataReceived(Object object) {
                    project = (ProjectData) object;
                    if (project != null) {
                        initTitleBar();
                        // Days left can be negative; setExpiration uses this to decide whether to
                        // show the expiry dialog.
                        expired = project.projectMeta.getDaysLeftInt();
                        setExpiration(project);
                        // Rebuilds the room listener, and getAllData below attaches it and the
                        // group listener now that project.id exists; the onStart call made earlier
                        // found project still null and did nothing.
                        getChatRooms();
                        getDocumentsOneByOne();
                        getProjectMembersLive(project);
                        getAllData();
                    } else {
                        // A null project either means the user has no access or that it was
                        // removed from the info screen; the static flag tells the two apart so
                        // only the first gets the toast.
                        if (!projectDeleted) {
                            FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
                            Toast.makeText(getContext(), "You cannot access this projectMeta.", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                    ProgressDialog.hide(getContext());
                }
            });
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it whenever days left is
     * negative. For example, at -3 days the user taps Okay and stays on the screen; at -9 days,
     * which is past the seven-day window, Okay also closes the screen.
     */
    public void setExpiration(final ProjectData project) {
        final int daysLeft = project.projectMeta.getDaysLeftInt();
        if (daysLeft < 0) {
            expired = daysLeft;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle("Expired")
                    .setMessage(project.projectMeta.title + " is expired. ProjectMeta will be deleted in 7 days after expiration.")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (daysLeft < -7) {
                                finish();
                            }
                        }
                    });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Needs project to be loaded, because the title and description come from projectMeta; it is
     * called only from the load callback.
     */
    private void initTitleBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) findViewById(R.id.title);
        title.setText(project.projectMeta.title);
        TypefaceUtil.applyRobotoFont(title, this);
        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreIcon = (TextView) toolbar.findViewById(R.id.ic_more);
        // The more icon goes through this activity's onClick, which opens the bottom sheet.
        moreIcon.setOnClickListener(this);


        description = (TextView) findViewById(R.id.project_description);
        description.setText(project.projectMeta.description);
    }

    /**
     * UI for private conversations
     */

    private void initPrivateConversations() {
        noPrivateConversationsLayout = (RelativeLayout) findViewById(R.id.no_private_conversations_layout);
        noPrivateConversationsText = (TextView) findViewById(R.id.no_private_chat_text);
        privateConv = (ListViewCompat) findViewById(R.id.list_private_conversations);
        privateConversationPlusIcon = (TextView) findViewById(R.id.individual_chat_plus_icon);
        privateConversationPlusIcon.setVisibility(View.GONE);
        privateConversationPlusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivateConversationPlusButtonClicked();
            }
        });
        conversations = new ArrayList<>();
        privateConversationsAdapter = new PrivateConversationsAdapter(this, R.layout.list_item_private_conversation, conversations);
        privateConv.setAdapter(privateConversationsAdapter);
        privateConversationsAdapter.setOnItemSelected(new PrivateConversationsAdapter.OnItemSelected() {
            @Override
            public void onItemSelected(Object object) {
                Room room = (Room) object;
                // Tapping a room makes sure the other member is in it before opening the chat.
                checkUserInPrivateRoomAndStartActivity(room);
            }
        });
        privateConversationsAdapter.notifyDataSetChanged();
        // Only builds the listener; project is still null at this point, so nothing is attached
        // until getAllData runs after the load.
        getChatRooms();
    }

    /**
     * initialise file details
     */
    private void initDocumentLayout() {
        docsCard = (CardView) findViewById(R.id.documents_card);
        newDocUpload = (TextView) findViewById(R.id.new_add_document);
        docsCard.setOnClickListener(this);
        newDocUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddDocumentButtonClicked();
            }
        });
    }

    /**
     * Shared click handler for the more icon and the documents card; other views use their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ic_more:
                onMoreButtonClicked();
                break;
            case R.id.documents_card:
                intent = new Intent(this, ProjectDocumentsActivity.class);
                // The documents screen needs the project meta, so taps made before the project
                // loads are ignored.
                if (project != null) {
                    intent.putExtra(INTENT_KEY_PROJECT, project.projectMeta.toString());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Binds the group chat preview; the adapter wraps groupChatItems, which getGroupConversation
     * fills.
     */
    private void initGroupConversations() {
        groupConversationsCard = (CardView) findViewById(R.id.group_conversations_card);
        noGroupConversationsLayout = (RelativeLayout) findViewById(R.id.no_group_conversations_layout);
        groupConversationListView = (ListView) findViewById(R.id.group_chat_list_view);
        groupChatAdapter = new ChatEntryAdapter(this, groupChatItems);
        groupConversationListView.setAdapter(groupChatAdapter);
        groupConversationsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoGroupChat();
            }
        });
    }

    /**
     * launch corresponding group chat
     */

    private void gotoGroupChat() {
        if (groupRoom == null) {
            createGroupRoom(project);
        } else {
            ChatRoomsModel.addUserToRoom(groupRoom.id, FirebaseAuth.getInstance().getCurrentUser().getUid());
            startChatActivity(groupRoom);
        }
    }

    /**
     * The adapter is not set here; initDocumentList sets it when the first document arrives.
     */
    private void initDocumentsCard() {
        documentsList = new ArrayList<>();
        noDocumentsLayout = (RelativeLayout) findViewById(R.id.no_documents_layout);
        documentListView = (RecyclerView) findViewById(R.id.documents_list_view);


        layoutManager = new LinearLayoutManager(this);
        documentListView.setLayoutManager(layoutManager);
        documentListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.recyclerview_divider_item_decoration));
    }

    /**
     * Builds a new adapter over documentsList; it runs each time the list grows from zero to one
     * item.
     */
    private void initDocumentList() {
        documentsAdapter = new DocumentsCardListAdapter(documentsList, this);
        documentListView.setAdapter(documentsAdapter);
        documentListView.invalidate();
    }

    /**
     * INVISIBLE, not GONE, so both views keep their place in the card while one is hidden.
     */
    public void showEmptyListView(boolean b) {
        if (b) {
            documentListView.setVisibility(View.INVISIBLE);
            noDocumentsLayout.setVisibility(View.VISIBLE);
        } else {
            documentListView.setVisibility(View.VISIBLE);
            noDocumentsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps documentsList in step with the project's files through a child listener. The first
     * added file creates the adapter and hides the empty view; removal finds the file by its key
     * and shows the empty view once none are left. For example, with files A and B, removing B
     * leaves size 1 and the list stays; removing A next leaves 0 and shows the empty layout.
     */
    public void getDocumentsOneByOne() {
        documentListListener = new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                super.onChildAdded(dataSnapshot, s);
                ProjectFile projectFile = dataSnapshot.getValue(ProjectFile.class);
                documentsList.add(projectFile);
                // Size 1 means this is the first file, either since the load or since the list
                // last emptied, so the adapter is created and attached only now.
                if (documentsList.size() == 1) {
                    initDocumentList();
                    showEmptyListView(false);
                }
                documentsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                super.onChildRemoved(dataSnapshot);
                String id = dataSnapshot.getKey();
                // The loop breaks right after removing, so the foreach iterator is not advanced
                // after a change to the list; only the first file with a matching id is removed.
                for (ProjectFile file : documentsList) {
                    if (file.id.equals(id)) {
                        documentsList.remove(file);
                        break;
                    }
                }
                if (documentsList.size() == 0) {
                    showEmptyListView(true);
                }
                documentsAdapter.notifyDataSetChanged();
            }
        };
        // Cleared before registering, so files delivered by the new listener are not appended to
        // an earlier set.
        documentsList.clear();
        ProjectFilesModel.getProjectFilesOneByOne(project.id, documentListListener);
    }


    /**
     * The picker accepts any type; the PDF check is made on the result in onActivityResult.
     */
    private void openNewDocUpload() {


        Log.i("TAG", " inside request dallery doc upload");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");


        startActivityForResult(Intent.createChooser(intent, "Select file"), PICKFILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("TAG", "  " + requestCode + ",  " + resultCode + ", ");

        // PICKFILE_REQUEST_CODE and the project-info screen both use request code 100. The
        // branches are told apart by resultCode: RESULT_OK for a picked file, and
        // RESULT_CODE_USER_EXITED from the info screen.
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Log.i("TAG", "Uri: " + uri.toString());
            Log.i("TAG", "path: " + uri.getPath());

            data.getType();
            Log.i("TAG", "Pick completed: " + uri + " " + uri.getLastPathSegment().toString());

            ContentResolver cR = this.getContentResolver();
            String type = cR.getType(uri);

            Log.i("TAG", "Mime type" + type);
            // Only PDFs are uploaded; any other MIME type, including a null one, shows the toast.
            if ("application/pdf".equals(type)) {

                Uri fileUri = data.getData();
                // Reads the display name and byte size from the provider's OpenableColumns for the
                // picked uri; moveToFirst selects its single row.
                Cursor query = getContentResolver().query(fileUri, null, null, null, null);
                int index = query.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = query.getColumnIndex(OpenableColumns.SIZE);
                query.moveToFirst();
                String name = query.getString(index);
                String size = Long.toString(query.getLong(sizeIndex));

                Log.i("TAG", "filename: " + name);
                Log.i("TAG", "size: " + size);

                getExternalFilesDir(null);
                String localFolder = getExternalFilesDir(null).toString();
                // getName() strips any directory parts from the display name, so the destination
                // file stays directly inside the app's external files folder.
                File newFile = new File(localFolder, new File(name).getName());

                byte[] bytes;
                try {
                    // The upload is sent the bytes read from the uri together with the display
                    // name, the parsed size and the project id; any failure, in reading or in
                    // starting the upload, is only printed.
                    bytes = copyFileStream(newFile, uri, this);
                    new FirebaseStorageUtility().uploadDocument(this, bytes, name, Long.parseLong(size), project.projectMeta.id);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "The selected file is not PDF. Select a PDF file to upload", Toast.LENGTH_LONG).show();
            }
        }
        // ArtistChooserActivity returns the chosen person as Profile JSON under "profileData", and a
        // private room with that person is created.
        if (requestCode == ArtistChooserActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // Creates a private room with the chosen person and opens it once the room exists.
            Profile profileData = new Gson().fromJson(data.getStringExtra("profileData"), Profile.class);
            createPrivateRoom(profileData);
        }

        // RESULT_CODE_USER_EXITED from the info screen means the project was removed. The static flag is set
        // before finish, so a later null project load in getIntentData closes without the access
        // toast. Tracked listeners are dropped so none fire after the screen closes.
        if (requestCode == ProjectInfoActivity.REQUEST_CODE && resultCode == ProjectInfoActivity.RESULT_CODE_USER_EXITED) {
            projectDeleted = true;
            FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
            finish();
        }
    }


    /**
     * Reads the content at the uri into memory; the destination file is only opened, not written.
     */
    private byte[] copyFileStream(File dest, Uri uri, Context context) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            // Reads in 1 KB chunks, and the loop ends when read returns 0 or -1. An exception
            // inside the try is printed and rethrown, so no partial content reaches the caller.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            is.close();
            os.close();
        }
        return outputStream.toByteArray();
    }

    /**
     * Builds a private room with the signed-in user as creator and the chosen person as the second
     * user, named and pictured after that person. ChatRoomsModel.createPrivateRoom returns the
     * room to open, or null, in which case only the progress dialog is hidden.
     */
    public void createPrivateRoom(Profile profile) {
        Log.i("EachCollaboration", "onActivityResult - " + profile.toString());
        Room room = new Room();
        room.createdBy = FirebaseAuth.getInstance().getCurrentUser().getUid();
        room.name = profile.name;
        room.projectId = project.projectMeta.id;
        room.type = "private";
        room.addUserToRoom(room.createdBy);
        room.addUserToRoom(profile.id);
        room.roomAvatarThumb = profile.avatar;


        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ProgressDialog.show(getContext());
        ChatRoomsModel.createPrivateRoom(room, profile.id, uid, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (object != null) {
                    Room room = (Room) object;
                    startChatActivity(room);
                }
                ProgressDialog.hide(getContext());
            }
        });
    }

    /**
     * Creates the project's group room and opens its chat; a null result shows a retry toast. No
     * progress dialog is shown for this call.
     */
    public void createGroupRoom(ProjectData project) {
        ChatRoomsModel.createGroupRoom(project, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (object != null) {
                    Room room = (Room) object;
                    startChatActivity(room);
                } else {
                    Toast.makeText(getContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * If the other member still belongs to the project but is missing from the room's users, they
     * are added back and the chat opens only after that write succeeds; a failed write hides the
     * progress and shows a toast. In every other case the chat opens at once.
     */
    private void checkUserInPrivateRoomAndStartActivity(final Room room) {
        ProgressDialog.show(getContext());


        if (project.users.containsKey(room.getCounterPartUserId())) {
            //Add user to room if not present in the room.
            if (!room.users.containsKey(room.getCounterPartUserId())) {
                ChatRoomsModel.addUserToRoomV2(room.id, room.getCounterPartUserId()).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            startChatActivity(room);
                        } else {
                            ProgressDialog.hide(getContext());
                            Toast.makeText(getContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                startChatActivity(room);
            }
        } else {
            startChatActivity(room);
        }
    }

    /**
     * Also hides the progress dialog that the callers showed, so every path that opens a chat
     * clears it; only the room id is passed to ChatActivity.
     */
    private void startChatActivity(Room room) {
        ProgressDialog.hide(getContext());
        Intent intent = new Intent(this, ChatActivity.class);
        Log.i("StartChatActivity", room.toString());
        intent.putExtra("roomId", room.id);
        startActivity(intent);
    }

    private void createDummyContent() {
        documentsList = new ArrayList<>();
    }

    /**
     * Both layouts are passed to the sheet as options, but only the info option has a case here.
     * The owner gets the editable info screen and others get the read-only one; both are started
     * with ProjectInfoActivity.REQUEST_CODE, so their exit result reaches onActivityResult.
     */
    private void onMoreButtonClicked() {
        int optionList[] = new int[]{
                R.id.info_project_layout, R.id.delete_project_layout
        };
        BottomSheet bottomSheet = new BottomSheet(this, R.layout.each_collaboration_bottomsheet, optionList, new BottomSheet.OnMenuOptionSelected() {
            @Override
            public void onMenuOptionSelected(View menuItemView) {
                switch (menuItemView.getId()) {
                    case R.id.info_project_layout:
                        Intent intent;
                        if (project.projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            intent = new Intent(getContext(), ProjectInfoEditableActivity.class);
                        } else {
                            intent = new Intent(getContext(), ProjectInfoActivity.class);
                        }

                        intent.putExtra(INTENT_KEY_DATA, project.id);
                        startActivityForResult(intent, ProjectInfoActivity.REQUEST_CODE);
                        break;
                }
            }
        });
        bottomSheet.show();
    }

    /**
     * Builds the listener for the project's rooms node without attaching it. Each room key added
     * there gets its own value listener on the room record, which is registered with the tracker
     * so it is removed with the others. A group room is used only if none is known yet; a private
     * room is shown only if the signed-in user is one of its users.
     */
    private void getChatRooms() {
        Log.i("EachCollaboration", "getChatRooms(); ");
        privateConversationChildEventListener = new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();
                Log.i("EachCollaboration", "getChatRooms() - " + key);
                ChatRoomsModel.getDbReference().child(key);
                final DatabaseReference roomsReference = ChatRoomsModel.getDbReference().child(key);
                ValueEventListener valueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Room room = dataSnapshot.getValue(Room.class);
                        //Check for null- Sometimes dataSnapshot.getvalue(class) returns null?
                        if (room != null) {
                            Log.i("EachCollaboration", "getChatRooms() - " + dataSnapshot.getKey() + " dataSnapshot= " + dataSnapshot.getValue());
                            Log.i("EachCollaboration", room.toString());
                            if (room.type != null) {
                                if (room.type.equals("group")) {
                                    if (groupRoom == null) {
                                        getGroupConversation(room);
                                    }
                                } else if (room.type.equals("private") && room.users.containsKey(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                    mapRoomAndProfile(room);
                                    // First room: add it and switch from the empty view to the
                                    // list. Later rooms: any entry with the same id is removed
                                    // first and the new value is added at the end, so an updated
                                    // room replaces its old entry without appearing twice.
                                    if (conversations.size() == 0) {
                                        privateConversationsAdapter.add(room);
                                        privateConversationsAdapter.notifyDataSetChanged();
                                        noPrivateConversationsLayout.setVisibility(View.INVISIBLE);
                                        privateConv.setVisibility(View.VISIBLE);
                                    } else {
                                        Log.i("EachCollaboration", "Conversation > 0 ");
                                        Iterator<Room> roomIterator = conversations.iterator();
                                        while (roomIterator.hasNext()) {
                                            Room currentRoom = roomIterator.next();
                                            if (currentRoom.id.equals(room.id)) {
                                                Log.i("EachCollaboration", "Conversation --  matched -- " + currentRoom.id);
                                                roomIterator.remove();
                                            }
                                        }
                                        privateConversationsAdapter.add(room);
                                    }
                                    privateConversationsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                roomsReference.addValueEventListener(valueEventListener);
                FirebaseListenerTracker.addListenerToMap(ACTIVITY_ID, roomsReference, valueEventListener);

            }
        };
    }

    /**
     * room.users is copied first, so removing entries through the iterator leaves the room's own
     * map untouched. One profile lookup is made per user other than the signed-in one, so the room
     * shows the other member's avatar and profile.
     */
    private void mapRoomAndProfile(final Room room) {
        HashMap users = new HashMap<>();
        users.putAll(room.users);
        Iterator it = users.entrySet().iterator();
        // Each entry is removed from the copy as it is read, and the entry for the signed-in user
        // is skipped. A two-user room therefore makes exactly one profile lookup, for the other
        // member.
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue());
            it.remove();
            if (Profile.isItMe((String) pair.getKey())) {
                continue;
            }
            ProfileModel.get((String) pair.getKey(), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Profile profile = dataSnapshot.getValue(Profile.class);
                    // A missing profile leaves the room's avatar and the map unchanged.
                    if (profile == null) {
                        return;
                    }
                    room.roomAvatarThumb = profile.avatar;
                    roomAndProfileMap.put(room.id, profile);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Attaches the listeners again after a stop; on the first start project is usually still
     * loading, so this does nothing until the load callback calls getAllData.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAllData();
    }

    /**
     * Attaches the rooms listener under project.id and, when a group room is known, the group
     * message listener on that room's messages. Both are registered only if already built, and
     * nothing happens before project is loaded.
     */
    private void getAllData() {
        if (project != null) {
            if (privateConversationChildEventListener != null) {
                ProjectsModel.getDbReference().child(project.id).child("rooms").addChildEventListener(privateConversationChildEventListener);
            }
            if (groupChildListener != null) {
                FirebaseDatabase.getInstance().getReference("room-messages").child(groupRoom.id).addChildEventListener(groupChildListener);
            }
        }
    }

    /**
     * Removes the two listeners that getAllData attaches, and empties the group preview. Clearing
     * is needed because attaching a child listener again delivers the existing messages through
     * onChildAdded once more, which would otherwise duplicate them.
     */
    @Override
    public void onStop() {
        if (project != null) {
            if (privateConversationChildEventListener != null) {
                ProjectsModel.getDbReference().child(project.id).child("rooms").removeEventListener(privateConversationChildEventListener);
            }
            if (groupChildListener != null) {
                FirebaseDatabase.getInstance().getReference("room-messages").child(groupRoom.id).removeEventListener(groupChildListener);
            }
            groupChatItems.clear();
            groupChatAdapter.notifyDataSetChanged();
        }
        super.onStop();
    }

    /**
     * groupRoom is set in the same call that creates groupChildListener, so getAllData and onStop
     * have a room id whenever the listener is non-null. limitToLast(10) shows the newest 10
     * messages.
     */
    public void getGroupConversation(Room room) {
        // Each message added to the room is appended to the preview, and the first one switches
        // the card from its empty view to the list.
        groupChildListener = new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.i("TAG", dataSnapshot.getValue().toString());
                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                groupChatItems.add(chatMessage);
                groupChatAdapter.notifyDataSetChanged();
                noGroupConversationsLayout.setVisibility(View.INVISIBLE);
                groupConversationListView.setVisibility(View.VISIBLE);
            }
        };
        groupRoom = room;
        FirebaseDatabase.getInstance().getReference("room-messages").child(room.id).limitToLast(10).addChildEventListener(groupChildListener);
    }


    /**
     * Fills the horizontal member strip from a live listener on the project's members. Each added
     * uid is looked up once and added if not already listed; a removed uid is taken out with a
     * Profile holding only that id, which relies on Profile.equals matching members by that id.
     */
    private void getProjectMembersLive(final ProjectData projectData) {

        initiateProjectMembersIcons();
        ProjectsModel.getProjectMembersLive(ACTIVITY_ID, projectData, new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String uid = dataSnapshot.getKey();

                if (uid != null) {
                    ProfileModel.getOnce(uid, new CustomValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Profile profile = dataSnapshot.getValue(Profile.class);
                            if (profile != null) {
                                profile.id = dataSnapshot.getKey();
                                Log.i("SearchPeopleFragment", profile.toString());
                                if (!projectMembers.contains(profile)) {
                                    projectMembers.add(profile);
                                    projectMembersAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                String uid = dataSnapshot.getKey();
                if (uid != null) {
                    Profile profile = new Profile();
                    profile.id = uid;
                    projectMembers.remove(profile);
                    projectMembersAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Creates a new member list and adapter each time; any members shown earlier are replaced by
     * the empty list.
     */
    private void initiateProjectMembersIcons() {
        projectMembersRecyclerView  = (RecyclerView) findViewById(R.id.project_member_recycler_view);
        projectMembers = new ArrayList<>();
        projectMembersAdapter = new ProjectMemberAdapter(projectMembers);
        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(getApplicationContext(),  LinearLayoutManager.HORIZONTAL, false);
        projectMembersRecyclerView.setLayoutManager(linearLayoutManager);
        projectMembersRecyclerView.setAdapter(projectMembersAdapter);

    }

    /**
     * Keeps at most one avatar view per profile id, using memberIconsMap as the index; a profile
     * already present is only logged. A null avatar leaves the icon without an image.
     */
    private void addMemberIconToList(Profile profile){
        View existing  = memberIconsMap.get(profile.id);
        Log.i("EachCollabroation", " addMemberIconToList: MemberIconsMap : " + profile.id + " ----  " + memberIconsMap.toString() );

        if(existing == null){
            SimpleDraweeView profileIcon = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.single_drawee_image_view, memberAvatarLayout, false);
            memberIconsMap.put(profile.id, profileIcon);
            Log.i("EachCollabroation", " addMemberIconToList: existing null: ");
            if (profile.avatar != null) {
                profileIcon.setImageURI(Uri.parse(profile.avatar));
            }
            memberAvatarLayout.addView(profileIcon);
            memberAvatarLayout.invalidate();
        }else{
            Log.i("EachCollabroation", " addMemberIconToList: existing not null ");
        }
    }

    /**
     * Removes the avatar view for the uid from both the layout and the index map, so a later add
     * for the same uid inflates a fresh view.
     */
    private void removeMemberIconFromList(String uid){
        View view = memberIconsMap.get(uid);
        memberAvatarLayout.removeView(view);
        memberIconsMap.remove(uid);
        memberAvatarLayout.removeViewInLayout(view);
        memberAvatarLayout.invalidate();
        Log.i("EachCollabroation", " removeMemberIconFromList: " + uid);
    }

    /**
     * Rebuilds the avatar row from a full member list: it clears the row, then adds one icon per
     * profile not already in userArrayList. Because userArrayList is kept across calls, a profile
     * seen before gets no new icon.
     */
    private void getProjectMembersV2(ProjectData project) {
        initiateProjectMembersIcons();
        ProjectsModel.getProjectMembers(ACTIVITY_ID, project, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                ArrayList<Profile> list = (ArrayList<Profile>) object;
                if (list != null) {
                    memberAvatarLayout.removeAllViews();
                    memberAvatarLayout.invalidate();
                    memberAvatarLayout.removeAllViewsInLayout();
                    for (Profile profile : list) {
                        SimpleDraweeView profileIcon = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.single_drawee_image_view, memberAvatarLayout, false);
                        Log.i("EachCollabroation", " getProjectMembers: " + profile.toString());
                        if (!userArrayList.contains(profile)) {
                            userArrayList.add(profile);
                            if (profile.avatar != null) {
                                profileIcon.setImageURI(Uri.parse(profile.avatar));
                            }
                            memberAvatarLayout.addView(profileIcon);
                            memberAvatarLayout.invalidate();
                        }
                    }
                }
            }
        });
    }

    /**
     * Variant that receives one Profile per callback rather than a list; each new profile, checked
     * against userArrayList, gets an avatar icon appended to the row.
     */
    private void getProjectMembers(final ProjectData projectData) {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        memberAvatarLayout = (LinearLayout) findViewById(R.id.profile_icons_linear_layout);
        ProjectsModel.getProjectMembers(ACTIVITY_ID, projectData, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {

                if (object != null) {
                    SimpleDraweeView profileIcon = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.single_drawee_image_view, memberAvatarLayout, false);
                    Profile profile = (Profile) object;
                    Log.i("EachCollabroation", " getProjectMembers: " + profile.toString());
                    if (!userArrayList.contains(profile)) {
                        userArrayList.add(profile);
                        if (profile.avatar != null) {
                            profileIcon.setImageURI(Uri.parse(profile.avatar));
                        }
                        memberAvatarLayout.addView(profileIcon);
                        memberAvatarLayout.invalidate();
                    }
                }
            }
        });
    }


    /**
     * Drops every listener registered under ACTIVITY_ID, so no callback runs against a destroyed
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
    }

    /**
     * Protected so a subclass can replace it; here it only tells members that one-to-one chats are
     * started by the admin.
     */
    protected void onPrivateConversationPlusButtonClicked() {
        new AlertDialog.Builder(getContext()).setTitle("Access Denied.")
                .setMessage("One to one conversations can only be initiated by Admin")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }


    protected void onAddDocumentButtonClicked() {
        openNewDocUpload();
    }

    /**
     * Shows one avatar per profile in the shared list; the list is held by reference, so the
     * caller changes it and then calls notifyDataSetChanged.
     */
    public static class ProjectMemberAdapter extends RecyclerView.Adapter<ProjectMemberAdapter.ViewHolder> {

        ArrayList<Profile> profileList;

        public ProjectMemberAdapter(ArrayList<Profile> profiles) {
            profileList = profiles;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View ll = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_drawee_image_view, parent, false);
            ViewHolder vh = new ViewHolder(ll);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Log.i(TAG, "OnBindViewHolder : " + position);
            // A null avatar leaves the icon without a new image set.
            String imageUri = profileList.get(position).avatar;
            if (imageUri != null) {
                holder.icon.setImageURI(Uri.parse(imageUri));
            }
        }

        @Override
        public int getItemCount() {
            return profileList.size();
        }

        /**
         * Holds the avatar view found by R.id.profile_icon inside each inflated item.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {


            SimpleDraweeView icon;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = (SimpleDraweeView) itemView.findViewById(R.id.profile_icon);
            }
        }
    }


}
