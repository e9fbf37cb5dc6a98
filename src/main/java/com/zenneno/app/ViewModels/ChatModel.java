/*
 * Abstract chat model for conversations, channels, messages and media, whose factories only ever
 * build SendBirdChatModel. Each static factory returns a new instance bound to a GroupChannel
 * object, a channel URL, or no channel, and getInstance(Context) is the channel-less one. One-off
 * results come back through OnResponseReceivedListener. Live arrivals and deletions go to a
 * ChatListener registered under a channel URL and removed with that same URL.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

import com.zenneno.app.model.ChatMessage;
import com.zenneno.app.sendbird.SendBirdChatModel;
import com.sendbird.android.GroupChannel;

public abstract class ChatModel extends BaseViewModel {

    /**
     * Callbacks for live channel events: a new message arrives as a ChatMessage, and a deletion
     * gives only the message id.
     */
    public interface ChatListener{
        void onMessageReceived(ChatMessage message);
        void onMessageDeleted(String msgId);

    }

    public static ChatModel getSendBirdInstance(Context context, GroupChannel channel){
        return new SendBirdChatModel(context, channel);
    }
    public static ChatModel getSendBirdInstance(Context context, String channelUrl) {
        return new SendBirdChatModel(context, channelUrl);
    }

    public static ChatModel getSendBirdInstance(Context context) {
        return new SendBirdChatModel(context);
    }

    /**
     * Same as getSendBirdInstance(context), so the model it returns is not tied to any channel.
     */
    public static ChatModel getInstance(Context context) {
        return getSendBirdInstance(context);
    }

    public abstract void getConversations(String jwt, String userId, OnResponseReceivedListener listener);
    public abstract void getChatRoom(String channelUrl, OnResponseReceivedListener listener);

    public abstract void createGroupChannel(String targetUsers, OnResponseReceivedListener listener);
    public ChatModel getInstance(){
        return null;
    }

    public abstract void getMessages(String channelUrl, OnResponseReceivedListener listener);
    public abstract void sendMessage(ChatMessage message, OnResponseReceivedListener listener);

    public abstract void markAllMessagesAsRead();

    /**
     * The listener is registered and removed under the channel URL.
     */
    public abstract void registerChatListener(String channelUrl, ChatListener chatListener);
    /**
     * Use the same URL passed to registerChatListener, because listeners are keyed by channel URL.
     */
    public abstract void unRegisterChatListener(String channelUrl);
    public abstract void getChannelMedia(String channelUrl, OnResponseReceivedListener listener);
}
