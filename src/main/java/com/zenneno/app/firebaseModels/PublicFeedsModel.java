package com.zenneno.app.firebaseModels;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class PublicFeedsModel extends FirebaseModel {
    public static final String PUBLIC_FEED_DB = "public-feed";

    public PublicFeedsModel() {
    }

    /**
     * Listens to the ten newest children of the feed node. Keep the returned listener for
     * stopGettingFeed.
     */
    public static ChildEventListener getFirst10FeedOneByOne(ChildEventListenerAdapter onDataReceivedListener) {
        return PublicFeedsModel.getDbReference().orderByKey().limitToLast(10).addChildEventListener(onDataReceivedListener);
    }

    public static ChildEventListener getNext10FeedOneByOne(String firstChildKey,ChildEventListenerAdapter onDataReceivedListener) {
        // Orders the feed by key and takes the ten up to and including firstChildKey. For keys a
        // to z and firstChildKey m, it returns d to m.
        return PublicFeedsModel.getDbReference().orderByKey().endAt(firstChildKey).limitToLast(10).addChildEventListener(onDataReceivedListener);
    }


    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference(PUBLIC_FEED_DB);
    }


    public static void stopGettingFeed(ChildEventListener valueEventListener) {
        getDbReference().removeEventListener(valueEventListener);
    }

}
