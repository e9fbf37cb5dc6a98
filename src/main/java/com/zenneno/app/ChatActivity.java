/*
 * Shows one chat room's messages and lets the user post into it, taking the room id from the
 * launching intent. That id goes into the static ACTIVE_ROOM, which getChatModel reads when it
 * builds the chat model lazily. The model loads the room, returns the existing messages and
 * delivers new ones to chatListener. Each of these paths appends to chatItems, the list
 * ChatEntryAdapter draws, and sending or receiving also copies the last message and its time into
 * room and fires a room-updated event. onStart and onStop set and clear ACTIVE_ROOM, and
 * onNewIntent drops the old room's listener and model before repeating the setup for the new room.
 */
package com.zenneno.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ChatModel;
import com.zenneno.app.common.ui.CrafterActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ChatRoomsModel;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.PresenceModel;
import com.zenneno.app.firebaseModels.ProfileModel;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.firebaseModels.PushNotificationsHelper;
import com.zenneno.app.model.ChatMessage;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.Room;
import com.zenneno.app.util.CustomDateUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatActivity extends CrafterActivity {
    /**
     * Intent extra key whose string value is the room id that getIntentDataV2 reads.
     */
    public static final String INTENT_KEY_DATA = "roomId";
    public static final String TAG = ChatActivity.class.getName();

    Profile counterPartProfile;
    SimpleDraweeView artistImage;
    /**
     * Profiles keyed by profile id, filled by the callbacks that getUserProfiles starts.
     */
    private HashMap<String, Profile> profileMap;
    ListView chatListView;
    /**
     * The same list object is handed to the adapter, so every append here must be followed by
     * adapter.notifyDataSetChanged for the ListView to redraw.
     */
    ArrayList chatItems = new ArrayList();
    ChatEntryAdapter adapter;
    private ImageButton backIcon;
    private TextView chatTitle;
    private Toolbar toolbar;
    private Typeface crafterIconFont;
    private Typeface robotoBold;
    private ImageButton enterButton;
    private TextView enterMessage;
    private TextView projectName;
    private TextView onlineStatus;
    private ChildEventListener listener;
    /**
     * Static id of the room on screen; getChatModel and the message calls read it, and onStop and
     * onDestroy set it to null.
     */
    public static String ACTIVE_ROOM;
    Room room;
    String roomId;
    String roomType;
    /**
     * Holds the id of the most recently appended message; getNextMessages uses it as its startAt
     * key.
     */
    String oldestMsgId;
    ChatModel chatModel;
    ChatModel.ChatListener chatListener;
    public static final String ACTIVITY_ID = ChatActivity.class.getName();

    public ProjectData project;
    // days left on the project; negative once it has expired
    public int expired = 1;
    /**
     * Static flag that is true between onStart and onStop; showExpiredDialog shows nothing while
     * it is false.
     */
    private static boolean isVisible;

    int mVisibleThreshold = 5;
    int mCurrentPage = 0;
    int mPreviousTotal = 0;
    boolean mLoading = true;
    boolean mLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        CrafterApplication.syncFirebaseAuth();
        crafterIconFont = Typeface.createFromAsset(getAssets(), "fonts/crafter-icon-font.ttf");
        robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        enterButton = (ImageButton)findViewById(R.id.enter_button);
        enterMessage = (TextView)findViewById(R.id.enter_message);

        toolbar = (Toolbar) findViewById(R.id.chat_screen_toolbar);
        setSupportActionBar(toolbar);

        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        chatTitle = (TextView) toolbar.findViewById(R.id.chat_title);
        onlineStatus = (TextView) toolbar.findViewById(R.id.status);

        // Hides the soft keyboard for this window before closing the screen.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                finish();
            }
        });

        artistImage = (SimpleDraweeView) toolbar.findViewById(R.id.artist_image);
        // Uses the same view id as chatTitle, so both fields refer to one TextView.
        projectName = (TextView) toolbar.findViewById(R.id.chat_title);

        chatListView = (ListView) findViewById(R.id.chat_list_view);
        // The adapter wraps chatItems itself rather than a copy, which is why later code only
        // appends to the list and notifies.
        adapter = new ChatEntryAdapter(this, chatItems);
        chatListView.setAdapter(adapter);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // expired starts at 1, so sending is only blocked after a project lookup has
                // stored a negative day count, for example -2 two days after expiry.
                if(expired>=0) {
                    sendMessage();
                    // sendMessage reads the text before this line runs, so clearing the field does
                    // not change what is sent.
                    enterMessage.setText("");
                }

            }
        });

        // Order matters: getIntentDataV2 sets ACTIVE_ROOM and builds chatListener, and only then
        // can the model be created for that room and the listener registered on it.
        getIntentDataV2(getIntent() );
        getChatModel().registerChatListener(ACTIVE_ROOM, chatListener);
        getMessages();

    }

    /**
     * ACTIVE_ROOM is set before getRoomData because that call goes through getChatModel, which
     * builds the model for whatever ACTIVE_ROOM holds on first use.
     */
    public void getIntentDataV2(Intent intent){
       roomId = intent.getStringExtra(INTENT_KEY_DATA);
        ACTIVE_ROOM = roomId;
        getRoomData(roomId);
        initiateListener();
        PushNotificationsHelper.clearChatNotifications(roomId);
        ACTIVE_ROOM = roomId;


    }

    /**
     * Looks up ACTIVE_ROOM, which getIntentDataV2 has just set to the same id. The result arrives
     * asynchronously; until then, or if the lookup fails, room stays null.
     */
    public void getRoomData(String roomId){


        getChatModel().getChatRoom(ACTIVE_ROOM, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                room = (Room)response;
            }

            @Override
            public void onError(Object error) {
            }
        });

    }

    /**
     * Does nothing until room has been loaded; otherwise it updates the in-memory room and fires
     * ROOM_UPDATED carrying that room object.
     */
    public void updateRoom(String lastMsg, long lastUpdatedAtLong){
        Log.i(TAG, "updateRoom()");
        if(room == null){
            return;
        }

        room.lastMsg = lastMsg;
        room.lastUpdatedAtLong = lastUpdatedAtLong;

        EventBus.getInstance().fireEvent(Event.Room.ROOM_UPDATED, room);

    }

    /**
     * One-time read of the room record: when it exists, sets the title and runs the project
     * checks; the progress dialog is hidden either way, including when room is null.
     */
    public void getRoomDataOld(String roomId){
        ChatRoomsModel.getRoomDataOnce(roomId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                room = (Room)data;
                if(room!=null){
                    setChatTitle(room);
                    getProjectDataAndTakeAction(room);
                }

                ProgressDialog.hide(getContext());
            }
        });
    }

    /**
     * The project id is the part of the room id before the first colon, e.g. room id "p1:u2" gives
     * "p1"; an id with no colon is used whole.
     */
    private void getProjectDataAndTakeAction(final Room room){
        String projectId = room.id.split(":")[0];
        ProjectsModel.getProject(ACTIVITY_ID, projectId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {

                project = (ProjectData) data;
                if (project != null) {

                    // Stores days left, so a project that ended three days ago gives -3 and
                    // triggers the expiry dialog.
                    expired = project.projectMeta.getDaysLeftInt();
                    if (expired < 0) {
                        showExpiredDialog();
                    }
                    // In a private room, the other user must still be in the project's users map;
                    // if not, the input bar is disabled.
                    if (room.type.equals("private") && !project.users.containsKey(room.getCounterPartUserId())) {

                        showConversationDisabled();
                        enterMessage.setEnabled(false);
                        enterButton.setEnabled(false);
                    }

                } else {
                    // No project record means the room cannot be checked, so the screen closes.
                    finish();
                }
            }
        });
    }


    /**
     * Group rooms get a fixed title and no presence line; private rooms load the other user's
     * profile once and fill in name, presence and avatar. Any other type leaves the title
     * untouched.
     */
    public void setChatTitle(Room chatRoom) {
        if (chatRoom.type.equals("group")) {
            chatTitle.setText("Team Communication");
            onlineStatus.setVisibility(View.GONE);
        } else if (chatRoom.type.equals("private")) {
            ProfileModel.getOnce(chatRoom.getCounterPartUserId(), new OnDataReceivedListener() {
                @Override
                public void onDataReceived(Object data) {
                    counterPartProfile = (Profile) data;
                    chatTitle.setText(counterPartProfile.name);
                    setStatus(counterPartProfile.id);
                    artistImage.setVisibility(View.VISIBLE);
                    artistImage.setImageURI(Uri.parse(counterPartProfile.avatar));
                }
            });
        }
    }

    /**
     * Non-cancellable dialog; the input bar is disabled whether or not the screen later closes.
     */
    private void showConversationDisabled(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        AlertDialog alert = dialogBuilder.setTitle("Conversation disabled")
                .setMessage(getString(R.string.chatActivity_user_not_exists))
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // Closes the screen only when more than seven days past expiry: -8
                        // finishes, while -3 leaves the chat open for reading.
                        if(expired<-7){
                            finish();
                        }
                    }
                }).create();
        alert.show();

        enterMessage.setEnabled(false);
        enterButton.setEnabled(false);
    }

    /**
     * Takes the room as a JSON "room" extra parsed into Room with Gson and, for private rooms, the
     * other user as a JSON "counterPartUser" Profile. It then attaches the child listener to that
     * room's messages.
     */
    public void getIntentData(Intent intent){

        Log.i("ChatActivity", "getIntentData - " +getIntent().getStringExtra("room"));
        roomType = intent.getStringExtra("roomType");
        room = new Gson().fromJson(getIntent().getStringExtra("room"), Room.class);
        if(roomType.equals("private")){
            counterPartProfile = new Gson().fromJson(getIntent().getStringExtra("counterPartUser"), Profile.class);
            Picasso.with(getApplicationContext()).load(counterPartProfile.avatarThumb).into(artistImage);
            chatTitle.setText(counterPartProfile.name);
        }else {

            chatTitle.setText(room.name);
        }
        getDataFromFirebase(room.id);
    }

    /**
     * Child listener that appends each added message and records its id as oldestMsgId; messages
     * that deserialize to null are skipped.
     */
    public void initiateListenerOld(){
        listener =
                new ChildEventListenerAdapter() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                        Log.i("TAG", snapshot.getValue().toString());
                        ChatMessage chatEntry = snapshot.getValue(ChatMessage.class);
                        if(chatEntry != null){
                            chatItems.add(chatEntry);
                            Log.i(TAG, chatEntry.text);
                            adapter.notifyDataSetChanged();
                            oldestMsgId = chatEntry.id;
                        }

                    }
                };
    }


    /**
     * keepSynced keeps a local copy of the room's messages in step with the server. A child
     * listener receives every existing child first and then each new one.
     */
    public void getDataFromFirebase(String roomId){
        Query chatRef =  FirebaseDatabase.getInstance().getReference("room-messages").child(roomId);
        chatRef.keepSynced(true);
        chatRef.addChildEventListener(listener);

    }

    public void getNextMessages(Room room){
        // Fetches, in key order from oldestMsgId inclusive, at most the last ten messages; results
        // go through the same listener, so they are appended to the end of chatItems.
        Query chatRef =  FirebaseDatabase.getInstance().getReference("room-messages").child(room.id).orderByKey().startAt(oldestMsgId).limitToLast(10);
        chatRef.addChildEventListener(listener);
    }


    /**
     * push creates a new child key, which becomes the message id before the write. Empty text
     * sends nothing.
     */
    public void sendMessageOld(){
        final String text = enterMessage.getText().toString();
        if(!text.isEmpty()){
            DatabaseReference chatRef =  FirebaseDatabase.getInstance().getReference("room-messages").child(room.id).push();
            ChatMessage chat = new ChatMessage();
            chat.id = chatRef.getKey();
            chat.name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
            chat.text = text;
            chat.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            Log.i("ChatActivity:", chat.toString());
            chatRef.setValue(chat);

            updateRoom(chat.text);
        }

    }

    /**
     * Created on first use with ACTIVE_ROOM at that moment. A new intent drops it, so the next use
     * makes one for the new room.
     */
    public ChatModel getChatModel(){
        if(chatModel == null){
            chatModel = ChatModel.getSendBirdInstance(getContext(), ACTIVE_ROOM);
        }
        return chatModel;
    }

    /**
     * Appends the model's messages in the order returned and marks the room read; errors are
     * ignored and leave the list unchanged.
     */
    public void getMessages(){
        getChatModel().getMessages(ACTIVE_ROOM, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                ArrayList<ChatMessage> list = (ArrayList<ChatMessage>)response;
                chatItems.addAll(list);
                adapter.notifyDataSetChanged();
                // Guards against an empty result, where list.size()-1 would be -1 and get would
                // throw.
                if(!list.isEmpty()){
                    oldestMsgId = list.get(list.size()-1).id;
                }
                getChatModel().markAllMessagesAsRead();

            }

            @Override
            public void onError(Object error) {

            }
        });
    }
    /**
     * The message gets the signed-in user's display name and uid. It is appended only when the
     * model confirms, using the returned message so its id and createdAt are filled in.
     */
    public void sendMessage(){
        final String text = enterMessage.getText().toString();

        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.text = text;
        chatMessage.name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        chatMessage.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        if(!text.isEmpty()){
            getChatModel().sendMessage(
                    chatMessage,
             new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object response) {
                    Toast.makeText(getContext(),"Message Sent", Toast.LENGTH_SHORT).show();
                    ChatMessage message = (ChatMessage) response;
                    chatItems.add(message);
                    Log.i(TAG, message.text);
                    adapter.notifyDataSetChanged();
                    oldestMsgId = message.id;
                    updateRoom(message.text, message.createdAt);
                }

                @Override
                public void onError(Object error) {
                    Toast.makeText(getContext(),"Message sending failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds a new listener object on each call, so it has to run before registerChatListener.
     * Each incoming message is appended, marks the room read and updates the room's last message.
     */
    public void initiateListener(){
        chatListener = new ChatModel.ChatListener() {
            @Override
            public void onMessageReceived(ChatMessage message) {
                chatItems.add(message);
                Log.i(TAG, message.text);
                adapter.notifyDataSetChanged();
                oldestMsgId = message.id;
                getChatModel().markAllMessagesAsRead();
                updateRoom(message.text, message.createdAt);
            }

            @Override
            public void onMessageDeleted(String msgId) {

            }
        };
    }





    /**
     * ServerValue.TIMESTAMP is a placeholder that the database replaces with server time on write;
     * lastMsg and lastUpdated are written to the room's node separately.
     */
    public void updateRoom(String lastMsg){
        room.lastUpdated = ServerValue.TIMESTAMP;
        room.lastMsg = lastMsg;

        ChatRoomsModel.getDbReference().child(room.id).child("lastMsg").setValue(lastMsg);
        ChatRoomsModel.getDbReference().child(room.id).child("lastUpdated").setValue(ServerValue.TIMESTAMP);

    }



    /**
     * Starts one profile lookup per user id in room.users; each result is stored in profileMap
     * under the profile's own id.
     */
    public void getUserProfiles(){
        for(String userId :   Room.mapToArray(room.users)){

            ProfileModel.get(userId, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Profile profile = snapshot.getValue(Profile.class);
                    profileMap.put(profile.id, profile);
                }

                @Override
                public void onCancelled(DatabaseError e) {

                }
            });
        }
    }

    /**
     * Tagged with ACTIVITY_ID, the same key onDestroy passes to
     * FirebaseListenerTracker.killThemAll. A null status leaves the status line as it was; any
     * value other than 1 is passed to getRelativeTime as the last-seen time.
     */
    private void setStatus(String userId){
        PresenceModel.getStatus(userId, ACTIVITY_ID, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                Long lastSeen = (Long)data;
                if(lastSeen!=null){
                    onlineStatus.setVisibility(View.VISIBLE);
                    // a status of 1 means the user is currently online
                    if(lastSeen == 1){
                        onlineStatus.setText("online");
                    }else {
                        onlineStatus.setText("last seen "+ CustomDateUtil.getRelativeTime(lastSeen));
                    }
                }

            }
        });
    }

    /**
     * Set by a touch scroll and cleared once the end is reached, so one gesture triggers at most
     * one page load.
     */
    boolean userScrolled = false;

    /**
     * Loads the next page when a touch-started scroll reaches the last row, e.g. first visible 15
     * plus 5 visible equals 20 total.
     */
    private void implementScrollListener() {

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (userScrolled
                        && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    userScrolled = false;
                    Log.i("TAG", "listView scrolled");

                    getNextMessages(room);

                }
            }
        });
    }


    /**
     * Restores ACTIVE_ROOM, which onStop cleared, but only once room has loaded; it also clears
     * pending notifications for this room.
     */
    @Override
    public void onStart(){
        super.onStart();
        isVisible =true;
        if(room!=null){
            ACTIVE_ROOM = room.id;
            PushNotificationsHelper.clearChatNotifications(roomId);
        }

    }

    /**
     * With ACTIVE_ROOM null, no room counts as on screen while the activity is stopped.
     */
    @Override
    public void onStop(){
        super.onStop();
        isVisible = false;
        ACTIVE_ROOM = null;

    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The old room's listener, model and messages give way to the new room's.
        getChatModel().unRegisterChatListener(roomId);
        chatModel = null;
        chatItems.clear();
        adapter.notifyDataSetChanged();
        initiateListener();
        getIntentDataV2(intent);
        getChatModel().registerChatListener(ACTIVE_ROOM, chatListener);
        getMessages();
    }

    /**
     * killThemAll gets ACTIVITY_ID, the key the project and presence lookups were made with.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // onStop has already cleared ACTIVE_ROOM, so the screen's own room is unregistered.
        getChatModel().unRegisterChatListener(roomId);
        ACTIVE_ROOM = null;
        FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
    }


    /**
     * Builds the dialog only while the screen is visible; any exception while building or showing
     * it is printed, not thrown. The input bar is disabled only when the dialog is shown.
     */
    private void showExpiredDialog() {

        try {
            if (isVisible) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        getContext());

                AlertDialog alert = dialogBuilder.setTitle("Expired")
                        .setMessage(project.projectMeta.title + " is expired. You cannot send new messages now.")
                        .setCancelable(false)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                // Same rule as the membership dialog: only more than seven days
                                // past expiry closes the screen.
                                if(expired<-7){
                                    finish();
                                }
                            }
                        }).create();
                alert.show();

                enterMessage.setEnabled(false);
                enterButton.setEnabled(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
