/*
 * Lists one project's SendBird group channels as Rooms in a ListView built in code. Each load
 * connects as the Firebase user, asks for a page of that user's group channels including empty
 * ones, keeps those whose custom type starts with the project id plus ":", and refreshes the
 * adapter, which shares the rooms list. It loads on every onResume and on each ROOM_UPDATED event.
 * The event listener is subscribed in onCreateView and unsubscribed in onDestroyView, so it lives
 * only as long as the view. Results that come back after the fragment is detached are dropped.
 */
package com.zenneno.app.sendbird.groupchannel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenneno.app.ChatActivity;
import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.R;
import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.collaboration.PrivateConversationsAdapter;
import com.zenneno.app.model.Room;
import com.zenneno.app.sendbird.SendBirdAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations of one project (the channels whose custom type starts with
 * "projectId:"), newest first. A tap opens the chat. It tells EachCollaborationActivity whether there
 * are any, and reloads when a chat updated a room (ROOM_UPDATED).
 */
public class GroupChannelListFragment extends Fragment {

    private static final String TAG = GroupChannelListFragment.class.getSimpleName();
    private static final String KEY_PROJECT_ID = "projectId";

    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced,
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<Room> rooms = new ArrayList<>();
    private PrivateConversationsAdapter adapter;
    /**
     * Kept in a field so unSubscribe gets the very instance that subscribe got.
     */
    private final EventBus.Listener roomUpdated = new EventBus.Listener() {
        @Override
        public void onEvent(int eventId, Object data) {
            // eventId and data are not read; any ROOM_UPDATED reloads the whole list.
            load();
        }
    };

    public static GroupChannelListFragment newInstance(String projectId) {
        GroupChannelListFragment fragment = new GroupChannelListFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so that load can read it again after the fragment is recreated.
        args.putString(KEY_PROJECT_ID, projectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new PrivateConversationsAdapter(getContext(), R.layout.list_item_private_conversation, rooms);
        adapter.setOnItemSelected(new PrivateConversationsAdapter.OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {
                // The chat is opened by room id only.
                startActivity(new Intent(getContext(), ChatActivity.class).putExtra("roomId", ((Room) item).id));
            }
        });
        list.setAdapter(adapter);
        // Paired with unSubscribe in onDestroyView; onCreateView can run again after the view is
        // destroyed, so the listener is added each time a view is built.
        EventBus.getInstance().subscribe(Event.Room.ROOM_UPDATED, roomUpdated);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in a chat meanwhile show up.
        load();
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unSubscribe(Event.Room.ROOM_UPDATED, roomUpdated);
        super.onDestroyView();
    }

    private void load() {
        // For example, a projectId of "p1" gives "p1:", which matches "p1:abc" but not "p10:abc";
        // the colon keeps one id from matching another that only starts with it.
        final String prefix = getArguments().getString(KEY_PROJECT_ID) + ":";
        SendBird.connect(FirebaseAuth.getInstance().getCurrentUser().getUid(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
                // Includes channels with no messages yet, so a new conversation is listed before
                // anything is sent.
                query.setIncludeEmpty(true);
                // One next call returns one page of results.
                query.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
                    @Override
                    public void onResult(List<GroupChannel> channels, SendBirdException e) {
                        // The callback can arrive after the fragment is detached, where the
                        // adapter and activity must not be touched; in that case e may be null and
                        // the log has no exception.
                        if (e != null || !isAdded()) {
                            Log.e(TAG, "conversations not loaded", e);
                            return;
                        }
                        rooms.clear();
                        for (GroupChannel channel : channels) {
                            if (channel.getCustomType().startsWith(prefix)) {
                                rooms.add(SendBirdAdapter.translateChannel(channel));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Passes true when at least one channel matched the project.
                        if (getActivity() instanceof EachCollaborationActivity) {
                            ((EachCollaborationActivity) getActivity()).setNoConversationsLayout(!rooms.isEmpty());
                        }
                    }
                });
            }
        });
    }
}
