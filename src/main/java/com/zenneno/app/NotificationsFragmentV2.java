/*
 * Shows the signed-in user's private notification feed as a list, loaded over REST when the view
 * is created and on swipe-to-refresh, and keeps the rows in step through EventBus events. The feed
 * is held twice: notificationsDataset maps an id to its notification for lookup, and
 * notificationArrayList is the ordered list the adapter draws. Every handler that changes a row
 * updates both, then calls setNoNotificationsView and notifyDataSetChanged. Clicking a row routes
 * by its type string to another screen or a dialog, asks the server to mark it read or done, and
 * fires READ, DONE or UPDATED events that the subscribed listener turns back into row updates.
 * Events are subscribed in onCreateView and unsubscribed in onDestroy.
 */
package com.zenneno.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.PrivateFeedModel;
import com.zenneno.app.collaboration.EachCollaborationActivityRouter;
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.firebaseModels.PushNotificationsHelper;
import com.zenneno.app.firebaseModels.UserNotificationsModel;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.UserNotification;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NotificationsFragmentV2 extends Fragment {

    /**
     * The full class name is used as the log tag, though several log calls pass the short literal
     * name instead.
     */
    private static final String TAG = NotificationsFragmentV2.class.getName();

    /**
     * This is the database location the child listener would be attached to; onDestroy detaches
     * listener from it only when both fields are non-null.
     */
    DatabaseReference reference;

    /**
     * Built by createChildListener; its callbacks update the same two stores as the REST path.
     */
    ChildEventListenerAdapter listener;

    /* swipe to refresh variable */
    private SwipeRefreshLayout mSwipeRefresh;

    /* recycler view for notifications */
    private RecyclerView notificationsRecyclerView;
    private RecyclerView.LayoutManager notificationsLayoutManager;
    /**
     * Its row click handler is installed by initOnItemClickListenerREST from onCreateView.
     */
    private NotificationAdapter notificationsAdapter;

    /* data for notifications */
    private LinkedHashMap<String, UserNotification> notificationsDataset = new LinkedHashMap<>();
    /**
     * This list object is handed to the NotificationAdapter in onCreateView, and the feed code
     * clears and refills it in place before notifying the adapter, rather than assigning a new
     * list. After getFeedREST it holds the same objects as notificationsDataset, so a flag set
     * through either store shows in both.
     */
    private ArrayList<UserNotification> notificationArrayList = new ArrayList<>();

    /* thin bar to show no notifications */
    RelativeLayout noNotificationsLayout;


    /* recycler view for showing project Invites */
    private RecyclerView invitesRecycleView;
    /**
     * Created empty in initInvitesLayout; the accept and reject handlers remove items from it.
     */
    private ArrayList<CollaborationsAdapter.CollaborationItem> projectInvites;
    private CollaborationsAdapter invitesAdapter;


    /* event bus listener */
    EventBus.Listener privateFeedListener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments are not used here.
     */
    public NotificationsFragmentV2() {
    }

    /**
     * Builds the list with a linear layout and dividers and wires swipe-to-refresh. Then, in
     * order, it sets the click handler, shows the empty view for the still-empty list, subscribes
     * to feed events and starts the first fetch. setNoNotificationsView must run after
     * noNotificationsLayout and notificationsRecyclerView are found, or it would dereference null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("NotificationsFragmentV2", "onCreateView");
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_notifications, container, false);

        /* get recycler view from the XML File */
        notificationsRecyclerView = (RecyclerView) view.findViewById(R.id.notifications_recycler_view);

        /*
        * layoutManager used to position the items
        * */
        notificationsLayoutManager = new LinearLayoutManager(getActivity());
        notificationsRecyclerView.setLayoutManager(notificationsLayoutManager);

        /* add divider line between the cards */
        notificationsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.recyclerview_divider_item_decoration));

        /* specify the adapter */
        notificationsAdapter = new NotificationAdapter(notificationArrayList, getActivity());
        notificationsRecyclerView.setAdapter(notificationsAdapter);

        /* swipe to refresh implementation */
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout_notification_view);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner stays on until getFeedREST's callback turns it off, on success and
                // on error alike.
                mSwipeRefresh.setRefreshing(true);

                /*
                * Get data from the server
                * */
                getFeedREST();
            }
        });


        // get layouts and recycler views and their adapters
        noNotificationsLayout = (RelativeLayout) view.findViewById(R.id.no_notifications_layout);

        initOnItemClickListenerREST();
        setNoNotificationsView();
        subscribeEvents();
        getFeedREST();
        return view;
    }


    /**
     * Routes a clicked row by its type. project_invite opens the invite response page and marks
     * the row read. project_invite_response opens the project screen and marks it done. The three
     * leave, remove and delete types show the out-of-project dialog and mark it done. The first
     * two branches form an if/else chain and the third is a separate if, but the type strings all
     * differ, so at most one branch acts; any other type does nothing.
     */
    private void initOnItemClickListenerREST() {

        notificationsAdapter.setOnItemClickedListener(new CommonListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object item) {
                final UserNotification notification = (UserNotification) item;

                Log.i(TAG, "onClick()" + notification.toString());
                /* Open the Project Invite Response Page */
                /*
                * If notification is project invite open invite response page*/
                if (notification.type.equals("project_invite")) {
                    Intent intent = new Intent(getActivity(), ProjectInviteResponseActivity.class);
                    // Type 1 sends the project id as data, while initInvitesLayout sends type 2
                    // with the whole project serialized as JSON.
                    intent.putExtra("type", 1);
                    intent.putExtra("data", notification.projectId);
                    intent.putExtra("notificationId", notification.id);

                    // The notification is marked read on the server first. The READ event that
                    // updates the row fires only on success, and the activity opens without
                    // waiting for it. On error the row stays unread.
                    PrivateFeedModel.getInstance(getContext())
                            .read(notification.id, new BaseViewModel.OnResponseReceivedListener() {
                                @Override
                                public void onResponseReceived(Object data) {
                                    EventBus.getInstance().fireEvent(Event.PrivateFeed.READ, notification.id);
                                }

                                @Override
                                public void onError(Object errorData) {

                                }
                            });
                    startActivity(intent);

                } else if (notification.type.equals("project_invite_response")) {
                    /* if notification is invite response then show project details page */

                    Intent intent = new Intent(getContext(), EachCollaborationActivityRouter.class);
                    intent.putExtra("projectId", notification.projectId);
                    startActivity(intent);

                    // The row is marked done in the UI at once. On success, the UPDATED event replaces the
                    // row with the clicked object.
                    EventBus.getInstance().fireEvent(Event.PrivateFeed.DONE, notification.id);
                    PrivateFeedModel.getInstance(getContext())
                            .done(notification.id, new BaseViewModel.OnResponseReceivedListener() {
                                @Override
                                public void onResponseReceived(Object data) {
                                    EventBus.getInstance().fireEvent(Event.PrivateFeed.UPDATED, notification);
                                }

                                @Override
                                public void onError(Object errorData) {

                                }
                            });
                }

                /*
                * if notification is from project left types
                * */
                if (notification.type.equals("user_left_from_project")
                        || notification.type.equals("user_remove_from_project")
                        || notification.type.equals("project_deleted")) {

                    // For these types, DONE also fires inside showOutOfProjectDialog and again
                    // when its button is pressed, and done is sent there as well as below.
                    // setNotificationAsDone leaves the same state on every repeat.
                    EventBus.getInstance().fireEvent(Event.PrivateFeed.DONE, notification.id);

                    // These keys must match the ones showOutOfProjectDialog reads back: type,
                    // message and notificationId.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", notification.type);
                    bundle.putString("message", notification.message);
                    bundle.putString("notificationId", notification.id);
                    showOutOfProjectDialog(bundle, getContext());

                    PrivateFeedModel.getInstance(getContext())
                            .done(notification.id, new BaseViewModel.OnResponseReceivedListener() {
                                @Override
                                public void onResponseReceived(Object data) {
                                    EventBus.getInstance().fireEvent(Event.PrivateFeed.UPDATED, notification);
                                }

                                @Override
                                public void onError(Object errorData) {

                                }
                            });
                }
            }
        });
    }

    /**
     * Routes clicks the same way as initOnItemClickListenerREST, but marks state through the
     * static UserNotificationsModel calls and fires no EventBus events itself. For the leave types
     * it marks the row read here, while showOutOfProjectDialog still sends done and fires DONE.
     */
    private void initOnItemClickListener() {

        notificationsAdapter.setOnItemClickedListener(new CommonListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object item) {
                final UserNotification notification = (UserNotification) item;

                /* Open the Project Invite Response Page */
                /*
                * If notification is project invite open invite response page*/
                if (notification.type.equals("project_invite")) {
                    Intent intent = new Intent(getActivity(), ProjectInviteResponseActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("data", notification.projectId);
                    intent.putExtra("notificationId", notification.id);
                    UserNotificationsModel.setNotificationAsRead(notification.id);
                    startActivity(intent);

                } else if (notification.type.equals("project_invite_response")) {
                    /* if notification is invite response then show project details page */

                    Intent intent = new Intent(getContext(), EachCollaborationActivityRouter.class);
                    intent.putExtra("projectId", notification.projectId);
                    UserNotificationsModel.setNotificationAsDone(notification.id);
                    startActivity(intent);
                }

                /*
                * if notification is from project left types
                * */
                if (notification.type.equals("user_left_from_project")
                        || notification.type.equals("user_remove_from_project")
                        || notification.type.equals("project_deleted")) {

                    UserNotificationsModel.setNotificationAsRead(notification.id);

                    Bundle bundle = new Bundle();
                    bundle.putString("type", notification.type);
                    bundle.putString("message", notification.message);
                    bundle.putString("notificationId", notification.id);
                    showOutOfProjectDialog(bundle, getContext());
                }
            }
        });
    }



    /**
     * Shows the empty-state bar and hides the list when notificationArrayList is empty, and does
     * the reverse otherwise. It looks only at the notifications list, not at projectInvites.
     */
    private void setNoNotificationsView() {
        if (notificationArrayList.size() < 1) {
            noNotificationsLayout.setVisibility(View.VISIBLE);
            notificationsRecyclerView.setVisibility(View.GONE);
        } else {
            noNotificationsLayout.setVisibility(View.GONE);
            notificationsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void getNotifications() {
    }

    /**
     * Fetches the feed for the current Firebase user and replaces both stores with it in server
     * order. A null response leaves the old rows as they were, and either way the refresh spinner
     * is stopped. getCurrentUser returns null when nobody is signed in, so getUid needs a
     * signed-in user here.
     */
    private void getFeedREST() {

        PrivateFeedModel.getInstance(getContext())
                .getFeed(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                        new BaseViewModel.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(Object data) {
                                if(data != null){
                                    ArrayList<UserNotification> feed = (ArrayList<UserNotification>) data;
                                    // Both stores are emptied first so a refresh does not append
                                    // to the old rows. Duplicate ids are kept differently: for a
                                    // feed [a, b, a2] where a2 has a's id, the map ends as {a's id
                                    // → a2, b's id → b} while the list keeps three rows [a, b,
                                    // a2].
                                    notificationsDataset.clear();
                                    notificationArrayList.clear();

                                    for (UserNotification notification :feed) {
                                        notificationsDataset.put(notification.id, notification);
                                        notificationArrayList.add(notification);

                                        Log.i("NotificationsFragmentV2", "" + notificationsDataset.size());
                                    }
                                    // An empty feed empties the list and shows the empty view too.
                                    setNoNotificationsView();
                                    notificationsAdapter.notifyDataSetChanged();

                                }

                                // On the first load the spinner was never started, so there is
                                // nothing to turn off.
                                if (mSwipeRefresh.isRefreshing()) {
                                    mSwipeRefresh.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError(Object errorData) {
                                if (mSwipeRefresh.isRefreshing()) {
                                    mSwipeRefresh.setRefreshing(false);
                                }
                            }
                        });
    }

    /**
     * Builds, but does not attach, a realtime listener. Its add, remove and change callbacks each
     * parse the snapshot into a UserNotification, ignore null values, and then update both stores
     * and redraw.
     */
    private void createChildListener() {
        Log.i("NotificationsFragmentV2", "create child listener");

        listener = new ChildEventListenerAdapter() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                super.onChildAdded(dataSnapshot, s);


                Log.i("NotificationsFragmentV2", dataSnapshot.getValue() + "");
                UserNotification notification = dataSnapshot.getValue(UserNotification.class);
                if (notification != null) {

                    // Firebase passes the previous sibling's key in s, or null for the first
                    // child.
                    notificationsDataset.put(s, notification);
                    // Inserting at index 0 puts the latest-added row on top: children added as a,
                    // b, c give the list [c, b, a].
                    notificationArrayList.add(0, notification);

                    setNoNotificationsView();
                    notificationsAdapter.notifyDataSetChanged();

                    Log.i("NotificationsFragmentV2", "" + notificationsDataset.size());
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                super.onChildRemoved(dataSnapshot);
                UserNotification deletedNotification = dataSnapshot.getValue(UserNotification.class);
                if (deletedNotification != null) {
                    // The map entry is removed by the deleted notification's own id.
                    notificationsDataset.remove(deletedNotification.id);

                    for (UserNotification notification : notificationArrayList) {
                        if (notification.id.equals(deletedNotification.id)) {
                            notificationArrayList.remove(notification);
                        }
                    }
                    setNoNotificationsView();
                    notificationsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                super.onChildChanged(dataSnapshot, s);

                UserNotification changedNotification = dataSnapshot.getValue(UserNotification.class);
                // onNotificationUpdated ignores a null result, which getValue returns for an empty
                // snapshot.
                onNotificationUpdated(changedNotification);
            }
        };
    }

    /**
     * Replaces a notification by id in both stores. put adds the id to the map if it is absent,
     * but the list changes only where a row with that id already exists, so an unknown id adds a
     * map entry and no row. Every matching row is replaced, so duplicate ids all take the new
     * object.
     */
    private void onNotificationUpdated(UserNotification changedNotification) {
        if (changedNotification != null) {

            notificationsDataset.put(changedNotification.id, changedNotification);

            // The index is kept by hand because the enhanced for loop has none. set replaces an
            // element without changing the size, so the iteration is not disturbed.
            int index = 0;
            for (UserNotification notification : notificationArrayList) {
                if (notification.id != null && notification.id.equals(changedNotification.id)) {
                    notificationArrayList.set(index, changedNotification);
                }
                index++;
            }

            setNoNotificationsView();
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips isRead in place on the stored objects and redraws. A null id is ignored, and an
     * unknown id changes nothing but still refreshes the views.
     */
    private void setNotificationAsRead(String notificationId) {
        if (notificationId != null) {
            if (notificationsDataset.get(notificationId) != null) {
                notificationsDataset.get(notificationId).isRead = true;
            }
            int index = 0;
            for (UserNotification notification : notificationArrayList) {
                if (notification.id != null && notification.id.equals(notificationId)) {
                    notificationArrayList.get(index).isRead = true;
                }
                index++;
            }
            setNoNotificationsView();
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Done always implies read, so both flags are set together. Repeated calls leave the same
     * state, which makes duplicate DONE events harmless.
     */
    private void setNotificationAsDone(String notificationId) {
        if (notificationId != null) {
            if (notificationsDataset.get(notificationId) != null) {
                notificationsDataset.get(notificationId).isRead = true;
                notificationsDataset.get(notificationId).done = true;
            }
            int index = 0;
            for (UserNotification notification : notificationArrayList) {
                if (notification.id != null && notification.id.equals(notificationId)) {
                    notificationArrayList.get(index).isRead = true;
                    notificationArrayList.get(index).done = true;
                }
                index++;
            }
            setNoNotificationsView();
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only builds the child listener; nothing here attaches it to reference.
     */
    private void getDummyNotifications() {

        createChildListener();


    }


    /**
     * Sets up the invites list over a fresh empty projectInvites. A row click opens the response
     * page with type 2 and the project as JSON. Accept and reject send the answer through
     * ProjectsModel and drop the item locally at once, without waiting for any result. The given
     * view must contain project_invites_recycler_view.
     */
    private void initInvitesLayout(View view) {

        invitesRecycleView = (RecyclerView) view.findViewById(R.id.project_invites_recycler_view);
        projectInvites = new ArrayList<>();

        RecyclerView.LayoutManager invitesLayoutManager = new LinearLayoutManager(getActivity());
        invitesRecycleView.setLayoutManager(invitesLayoutManager);

        /* specify the adapter */
        invitesAdapter = new CollaborationsAdapter(projectInvites, getContext());
        invitesRecycleView.setAdapter(invitesAdapter);
        invitesRecycleView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.recyclerview_divider_item_decoration));

        invitesAdapter.setOnItemClickedListener(new CollaborationsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object item) {
                Log.i("TAG", "onInviteItemClicked");

                CollaborationsAdapter.CollaborationItem collaborationItem = (CollaborationsAdapter.CollaborationItem) item;

                /* Open the Project Invite Response Page */
                Intent intent = new Intent(getActivity(), ProjectInviteResponseActivity.class);
                intent.putExtra("type", 2);
                // Gson turns projectData into a JSON string because the intent carries it as a
                // plain extra.
                intent.putExtra("data", new Gson().toJson(collaborationItem.projectData));
                startActivity(intent);
            }

            @Override
            public void onAcceptButtonClicked(Object item) {
                Log.i("TAG", "onInviteAcceptButtonClicked");

                final CollaborationsAdapter.CollaborationItem collaborationItem = (CollaborationsAdapter.CollaborationItem) item;

                /* accept the current invite */
                ProjectsModel.respondToInvite(
                        FirebaseAuth.getInstance().getCurrentUser().getUid(),
                        collaborationItem.projectData.id,
                        true);

                // respondToInvite takes no callback here, so the row is removed whether or not the
                // server accepts the answer.
                projectInvites.remove(item);
                invitesAdapter.notifyDataSetChanged();

                setNoNotificationsView();
            }

            @Override
            public void onRejectButtonClicked(Object item) {
                Log.i("TAG", "onInviteRejectButtonClicked");

                final CollaborationsAdapter.CollaborationItem collaborationItem = (CollaborationsAdapter.CollaborationItem) item;

                /* reject the current invite */
                ProjectsModel.respondToInvite(FirebaseAuth.getInstance().getCurrentUser().getUid(), collaborationItem.projectData.id, false);

                projectInvites.remove(item);
                invitesAdapter.notifyDataSetChanged();

                setNoNotificationsView();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            if (reference != null) {
            }
        }
    }

    /**
     * Unsubscribing stops EventBus from calling into this fragment after it is destroyed. The
     * database listener is removed only if both it and reference were set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unSubscribeEvents();
        if (listener != null) {
            if (reference != null) {
                Log.i("NotificationsFragmentV2", "removing listener");
                reference.removeEventListener(listener);
            }
        }
    }


    /**
     * Marks the notification done through the RESTModels PrivateFeedModel, a different class from
     * the imported one named by its full package, with a dummy listener so the result is ignored.
     * It then fires DONE before checking the type, so any type is marked done. Only the three
     * leave, remove and delete types show the dialog and clear the system notification. It is
     * static so callers outside this fragment can use it with their own Context, which must be
     * able to show a dialog.
     */
    public static void showOutOfProjectDialog(Bundle bundle, final Context context) {
        String type = bundle.getString("type");
        String message = bundle.getString("message");
        final String notificationId = bundle.getString("notificationId");

        // set the notification as done.

        com.zenneno.app.RESTModels.PrivateFeedModel.getInstance(CrafterApplication.getContext())
                .done(notificationId, BaseViewModel.getDummyResponseReceivedListener());

        // mark the notification as done in the ui
        EventBus.getInstance().fireEvent(Event.PrivateFeed.DONE, notificationId);

        Log.i("showOutOfProjectDialog", bundle.toString());

        if (type != null) {
            if (type.equals("user_left_from_project")
                    || type.equals("user_remove_from_project")
                    || type.equals("project_deleted")) {


                // The dialog is cancelable, so dismissing it with back skips the button's DONE,
                // but DONE has already fired above.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // set the notification as done here
                                EventBus.getInstance().fireEvent(Event.PrivateFeed.DONE, notificationId);
                            }
                        }).create();
                alertDialog.show();

                // The system notification is cleared by id only when an id was given.
                if (notificationId != null) {
                    PushNotificationsHelper.clearOtherNotification(notificationId);
                }
            }
        }
    }

    /**
     * Maps project_deleted to a Project.DELETED event carrying the notification id; other types
     * fire nothing. type must be non-null, since equals is called on it.
     */
    public static void generateEvents(String type, String notificationId) {
        if (type.equals("project_deleted")) {
            EventBus.getInstance()
                    .fireEvent(Event.Project.DELETED,
                            notificationId);
        }
    }

    /**
     * One listener serves all three events. Its payload type depends on the event: UPDATED carries
     * a UserNotification, while READ and DONE carry a String id. Null payloads are ignored, and
     * the casts assume the senders keep these payload types.
     */
    public void subscribeEvents(){
        privateFeedListener = new EventBus.Listener() {
            @Override
            public void onEvent(int event, Object msg) {
                if (msg != null) {
                    if (event == Event.PrivateFeed.UPDATED) {
                        onNotificationUpdated((UserNotification) msg);
                    } else if (event == Event.PrivateFeed.READ) {
                        Log.i(TAG, "EventBus: on:" + "PrivateFeed.READ");

                        // set a notification as read
                        setNotificationAsRead((String) msg);

                    } else if (event == Event.PrivateFeed.DONE) {
                        Log.i(TAG, "EventBus: on:" + "PrivateFeed.DONE");

                        // set a notification as done
                        setNotificationAsDone((String) msg);

                    }
                }
            }
        };

        EventBus.getInstance().subscribe(Event.PrivateFeed.UPDATED, privateFeedListener);
        EventBus.getInstance().subscribe(Event.PrivateFeed.READ, privateFeedListener);
        EventBus.getInstance().subscribe(Event.PrivateFeed.DONE, privateFeedListener);

    }

    /**
     * The null check covers the case where subscribeEvents never ran, for example when the view
     * was never created.
     */
    public void unSubscribeEvents(){
        if(privateFeedListener != null){
            EventBus.getInstance().unSubscribe(Event.PrivateFeed.UPDATED, privateFeedListener);
            EventBus.getInstance().unSubscribe(Event.PrivateFeed.READ, privateFeedListener);
            EventBus.getInstance().unSubscribe(Event.PrivateFeed.DONE, privateFeedListener);
        }
    }


}
