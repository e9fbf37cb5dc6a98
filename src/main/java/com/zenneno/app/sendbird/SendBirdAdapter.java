/*
 * Converts the chat SDK's group channels and messages into the app's Room and ChatMessage models.
 * translateChannel names the room after the member who is not the signed-in Firebase user and
 * lists every member. translateChatMessage copies the id, text, sender and creation time.
 */
package com.zenneno.app.sendbird;

import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.ChatMessage;
import com.zenneno.app.model.Room;
import com.google.firebase.auth.FirebaseAuth;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.android.UserMessage;

public class SendBirdAdapter {

    public static Room translateChannel(GroupChannel channel){
        // A null channel gives a null room, so callers must handle null.
        if(channel==null) return null;

        Room room=new Room();
        room.unreadCount= channel.getUnreadMessageCount();
        room.id=channel.getUrl();

        BaseMessage lastMessage=channel.getLastMessage();
        // Only a plain user message fills lastMsg and lastUpdatedAtLong; any other kind of last
        // message, or none, leaves both unset.
        if(lastMessage instanceof UserMessage){
            room.lastMsg=((UserMessage)lastMessage).getMessage();
            room.lastUpdatedAtLong = lastMessage.getCreatedAt();
        }

        // the room is named after the other member of the channel
        for(Member member:channel.getMembers()){
            // This needs a signed-in Firebase user. If several members differ from that user, the
            // last one in member order names the room.
            if(!member.getUserId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                room.name=member.getNickname();
                room.roomAvatarThumb=member.getProfileUrl();
            }
            // Every member is added, the current user included.
            room.addUserToRoom(member.getUserId());
        }
        return room;
    }


    public static ChatMessage translateChatMessage(BaseMessage message){
        ChatMessage chatMessage=new ChatMessage();
        // The numeric id becomes its decimal string, so 42 turns into "42".
        chatMessage.id="" + message.getMessageId();

        // Text starts empty so that non-user messages still carry non-null text; their name and
        // userId stay unset.
        chatMessage.text="";



        if(message instanceof UserMessage){
            UserMessage userMessage= (UserMessage)message;
            chatMessage.text=userMessage.getMessage();
            chatMessage.name=userMessage.getSender().getNickname();
            chatMessage.userId=userMessage.getSender().getUserId();
        }

        chatMessage.createdAt=message.getCreatedAt();
        return chatMessage;
    }

    public void connect(String userId, BaseViewModel.OnResponseReceivedListener listener){

    }

}
