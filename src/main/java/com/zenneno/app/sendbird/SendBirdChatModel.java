/*
 * Implements ChatModel with chat SDK group channels plus Volley requests to the app's backend.
 * Each instance caches one GroupChannel in mChannel. A constructor either supplies that channel or
 * starts an asynchronous connect-and-fetch, and getChannel reuses the cache or repeats the fetch
 * before calling back. Sending, loading history, marking as read and room lookup all work on that
 * cached channel, while the conversation list and channel media come from backend requests.
 * Incoming messages reach callers through a channel handler registered under the room id.
 */
package com.zenneno.app.sendbird;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ChatModel;
import com.zenneno.app.model.ChannelMedia;
import com.zenneno.app.model.ChatMessage;
import com.zenneno.app.model.Room;
import com.zenneno.app.sendbird.utils.UrlPreviewInfo;
import com.zenneno.app.sendbird.utils.WebUtils;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyUtility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.PreviousMessageListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBirdChatModel extends ChatModel {
    public static final String TAG = SendBirdChatModel.class.getCanonicalName();


    /**
     * This is null until a fetch succeeds or the GroupChannel constructor sets it, which is why
     * most methods go through getChannel first.
     */
    public GroupChannel mChannel;
    /**
     * getChannel fetches by this URL, and only the two-argument String constructor sets it.
     */
    public String channelUrl;



    // connects and fetches the channel only if it is not loaded yet
    private void getChannel(BaseViewModel.OnResponseReceivedListener listener) {
        // Each call made while mChannel is null starts its own connect and fetch, and whichever
        // result arrives last stays cached.
        if (mChannel == null) {
            SendBird.connect(FirebaseAuth.getInstance().getCurrentUser().getUid(), new SendBird.ConnectHandler() {
                @Override
                public void onConnected(User user, SendBirdException e) {
                    // The channel is requested inside the connect callback, so the fetch starts
                    // only after the connection attempt has finished.
                    GroupChannel.getChannel(channelUrl, new GroupChannel.GroupChannelGetHandler() {
                        @Override
                        public void onResult(GroupChannel mChannel, SendBirdException e) {
                            if (e == null) {
                                // Caching here lets later calls take the synchronous branch below
                                // without touching the network.
                                SendBirdChatModel.this.mChannel = mChannel;
                                listener.onResponseReceived(SendBirdChatModel.this.mChannel);
                            } else {
                                // The caller gets no error details, only null.
                                listener.onError(null);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
        else{
            // A cached channel is answered at once, on the calling thread.
            listener.onResponseReceived(mChannel);
        }

    }




    public SendBirdChatModel(Context context, String channelUrl) {
        this.setContext(context);

        this.channelUrl=channelUrl;
        // The constructor returns before this completes, so mChannel may still be null when the
        // first methods run. Failures here are only printed.
        SendBird.connect(FirebaseAuth.getInstance().getCurrentUser().getUid(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                GroupChannel.getChannel(channelUrl, new GroupChannel.GroupChannelGetHandler() {
                    @Override
                    public void onResult(GroupChannel mChannel, SendBirdException e) {
                        if (e == null) {
                            SendBirdChatModel.this.mChannel = mChannel;
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public SendBirdChatModel(Context context) {
        this.setContext(context);
        // This only connects; no channel is loaded, so mChannel stays null.
        SendBird.connect(FirebaseAuth.getInstance().getCurrentUser().getUid(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                Log.i(TAG, "connected to sendBird");

            }
        });
    }


    public SendBirdChatModel(Context context, GroupChannel channel) {
        this.setContext(context);
        // The given channel is used directly, and no connection is made here.
        this.mChannel = channel;
    }



    // loads a preview of the url first and sends it along as message data
    public void sendMessageWithUrl(final ChatMessage message, final BaseViewModel.OnResponseReceivedListener listener) {


        // The preview is built in the background from message.url, and the send happens in
        // onPostExecute once the preview is ready.
        new WebUtils.UrlPreviewAsyncTask() {
            @Override
            protected void onPostExecute(UrlPreviewInfo info) {
                BaseChannel.SendUserMessageHandler handler = new BaseChannel.SendUserMessageHandler() {
                    @Override
                    public void onSent(UserMessage sentMessage, SendBirdException e) {
                        if (e != null) {
                            Log.e(TAG,e.toString());
                            Toast.makeText(
                                    getContext(),
                                    "Send failed with error " + e.getCode() + ": " + e.getMessage(),
                                    Toast.LENGTH_SHORT
                            ).show();

                            // The failing message's id is passed so the caller can tell which
                            // local message did not go out.
                            listener.onError(message.id);
                            return;
                        }

                        // Success reports the caller's own message object, not the server's
                        // sentMessage.
                        listener.onResponseReceived(message);

                    }
                };
                try {
                    // The preview JSON goes out as the message's data with the custom type
                    // "url_preview".
                    String previewJson = info.toJsonString();
                    mChannel.sendUserMessage(message.text, previewJson, "url_preview", handler);
                } catch (Exception e) {
                    // If the preview cannot be turned into JSON, for instance when info is null
                    // and throws, the text is still sent without preview data.
                    mChannel.sendUserMessage(message.text, handler);
                }
            }
        }.execute(message.url);

    }



    @Override
    public void sendMessage(final ChatMessage message, final BaseViewModel.OnResponseReceivedListener listener) {
        // a channel still on its way is fetched first
        if (mChannel == null) {
            getChannel(new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object object) {
                    // getChannel only calls back here after storing mChannel, so this second pass
                    // skips the fetch and sends.
                    sendMessage(message, listener);
                }

                @Override
                public void onError(Object object) {
                    listener.onError(message.id);
                }
            });
            return;
        }

        List<String> urls = WebUtils.extractUrls(message.text);
        // Only the first URL is previewed: for "see a.com and b.com" the message gets url a.com,
        // overwriting any earlier value.
        if (urls.size() > 0) {
            message.url=urls.get(0);
            sendMessageWithUrl(message, listener);
            return;
        }

        // Messages without a URL are sent as plain text with no extra data.
        mChannel.sendUserMessage(message.text, new BaseChannel.SendUserMessageHandler() {
            @Override
            public void onSent(UserMessage sentMessage, SendBirdException e) {
                if (e != null) {
                    Log.e(TAG,e.toString());
                    Toast.makeText(
                            getContext(),
                            "Send failed with error " + e.getCode() + ": " + e.getMessage(),
                            Toast.LENGTH_SHORT
                    ).show();

                    e.printStackTrace();
                    // Errors are shown as a toast and reported with the message id, the same as in
                    // the URL path.
                    listener.onError(message.id);
                    return;
                }

                listener.onResponseReceived(message);

            }
        });

    }

    @Override
    public void registerChatListener(final String chatRoomId, final ChatListener listener) {
        // A receiver can use an any string unique value to identify event handler.
        SendBird.addChannelHandler(chatRoomId, new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                // The handler fires for messages from any channel, so only those whose URL equals
                // chatRoomId are passed on. The same string serves as both the handler id and the
                // channel URL.
                if (baseChannel.getUrl().equals(chatRoomId)) {

                    // This builds the message the same way SendBirdAdapter.translateChatMessage
                    // does.
                    ChatMessage data=new ChatMessage();

                    data.id=""+baseMessage.getMessageId();

                    data.text = "";
                    if (baseMessage instanceof UserMessage) {

                        data.text = ((UserMessage) baseMessage).getMessage();
                        data.name = ((UserMessage) baseMessage).getSender().getNickname();
                        data.userId = ((UserMessage) baseMessage).getSender().getUserId();
                    }
                    data.createdAt =baseMessage.getCreatedAt();

                    listener.onMessageReceived(data);
                }
            }
        });


    }

    @Override
    public void unRegisterChatListener(String chatRoomId) {
        // The handler is removed by the same id used in registerChatListener.
        SendBird.removeChannelHandler(chatRoomId);
    }

    @Override
    public void getConversations(final String jwt, String uid, final BaseViewModel.OnResponseReceivedListener listener) {








                // The endpoint is built from uid, and the backend returns the user's channel URLs.
                String url= VolleyUtility.prepareUrlSendbirdConversations(uid);

                // create a customErrorListener to handle errors
                final CustomErrorListener customErrorListener = new CustomErrorListener(getContext(),listener);
                Log.i(TAG,url);

                // create request to get the list of the user's channels from the server
                AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response is passed on as a single null result.
                        if (response == null) {

                            listener.onResponseReceived(null);
                            return;
                        }


                        try {

                            final ArrayList<Room> rooms = new ArrayList<>();


                            //parse the json array
                            JSONArray array = response.getJSONArray("channels");
                            // Each channel_url is fetched on its own, so the listener is called
                            // once per successfully fetched room, in completion order rather than
                            // array order. An empty array produces no callback.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = null;
                                object = array.getJSONObject(i);

                                GroupChannel.getChannel(object.getString("channel_url"), new GroupChannel.GroupChannelGetHandler() {
                                    @Override
                                    public void onResult(GroupChannel groupChannel, SendBirdException e) {
                                        // a channel that can't be fetched is left out
                                        if (e != null) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        // Metadata is only logged, and the room is built without
                                        // waiting for it.
                                        groupChannel.getAllMetaData(new BaseChannel.MetaDataHandler() {
                                            @Override
                                            public void onResult(Map<String, String> map, SendBirdException e) {
                                                Log.i(TAG, String.valueOf(map));
                                            }
                                        });
                                        Room room=SendBirdAdapter.translateChannel(groupChannel);
                                        rooms.add(room);
                                        listener.onResponseReceived(room);

                                    }
                                });
                            }



                        } catch (JSONException e) {
                            // A parse error is only printed: the listener is not told, and
                            // channels already requested still report their rooms.
                            e.printStackTrace();
                        }
                         Log.i(TAG,response.toString());
                    }
                }, new CustomErrorListener(getContext())) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // the app's backend knows the caller by its ID token; no chat server token
                        // ships with the app
                        Map<String, String> map = super.getHeaders();

                        return map;
                    }
                };
                // set the error listener with the volley request if needed to retry
                customErrorListener.setRequest(request);
                // add json request to queue
                VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
            }

    @Override
    public void getChatRoom(String chatRoomId, final BaseViewModel.OnResponseReceivedListener listener) {
        getChannel(new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object object) {
                // The room comes from the cached or freshly fetched channel.
                listener.onResponseReceived(SendBirdAdapter.translateChannel((GroupChannel) object));
            }

            @Override
            public void onError(Object object) {
                listener.onError(null);
            }
        });

    }

    @Override
    public void createGroupChannel(String targetUsers, BaseViewModel.OnResponseReceivedListener listener) {


    }

    @Override
    public void markAllMessagesAsRead() {
        getChannel(new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object object) {
                // If the fetch fails, the onError below drops it silently.
                mChannel.markAsRead();

            }

            @Override
            public void onError(Object object) {

            }
        });

    }

    @Override
    public void getMessages(String chatRoomId, final BaseViewModel.OnResponseReceivedListener listener) {
        getChannel(new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object object) {
                // This loads up to 200 earlier messages in one page.
                SendBirdChatModel.this.mChannel.createPreviousMessageListQuery().load(200, true, new PreviousMessageListQuery.MessageListQueryResult() {
                    @Override
                    public void onResult(List<BaseMessage> list, SendBirdException e) {


                        if(e!=null){
                            // A failed load reports null and no partial list.
                            listener.onError(null);
                            return;
                        }

                        // messages arrive newest first, so reverse them
                        final ArrayList<ChatMessage> messages=new ArrayList<>();
                        for(BaseMessage message: list){
                            // Inserting each message at the front reverses the order, so [m3, m2,
                            // m1] becomes [m1, m2, m3], oldest first.
                            messages.add(0,SendBirdAdapter.translateChatMessage(message));
                        }

                        listener.onResponseReceived(messages);
                    }
                });
            }

            @Override
            public void onError(Object object) {
                listener.onError(null);

            }
        });
    }

    @Override
    public void getChannelMedia(String channelUrl, final BaseViewModel.OnResponseReceivedListener listener) {


        // This error listener carries the caller's listener and, after setRequest, the request
        // itself.
        final CustomErrorListener errorListener= new CustomErrorListener(getContext(),listener);

        JSONObject object=new JSONObject();
        try {
            // If the put fails, the error is only printed and the body is sent without
            // channel_url.
            object.put("channel_url",channelUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG,BuildConfig.SERVER_URL + "api/channeldocs/");
        Log.i(TAG,object.toString());

        final AuthenticatedJSONRequest request=new AuthenticatedJSONRequest(Request.Method.POST, BuildConfig.SERVER_URL + "api/channeldocs/", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    listener.onResponseReceived(null);
                    return;
                }

                Log.i("TAG",response.toString());
                ChannelMedia channelMedia=null;
                try {
                    // Only the "files" object is mapped to ChannelMedia by Gson.
                    JSONObject object = response.getJSONObject("files");
                    Log.i(TAG,object.toString());
                    channelMedia= new Gson().fromJson(object.toString(),ChannelMedia.class);
                    Log.i(TAG,channelMedia.toString());

                    listener.onResponseReceived(channelMedia);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, such as a missing "files" key or a Gson error, reports
                    // null, the same as a null response.
                    listener.onResponseReceived(null);
                }

            }
        },errorListener);

        // This links the request to its error listener before it is queued.
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);


    }


}
