/*
 * Stores Share objects as push-keyed children of the shares node in the Firebase Realtime Database
 * and queries them by their userId field. Static methods write, delete and generate keys, and
 * offer three ways to read a profile's shares: a one-time read delivered as a list, a live
 * listener that delivers each Share as it is added, and a variant that attaches a listener the
 * caller supplies.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;

import com.zenneno.app.model.Share;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class SharesModel extends FirebaseModel {

	private static final String DB_PROFILE = "shares";
	private static final String TAG = SharesModel.class.getSimpleName();
	public Share share;
	
	public SharesModel(Share share) {
		super();
		mDatabase = getDbReference();
		this.share = share;
	}
	
	/**
	 * Stores share under a new push key without waiting for the write; the key is not returned, so
	 * a caller that needs it can get one first from generateId.
	 */
	public static void insert(Share share) {
		DatabaseReference push = getDbReference().push();
		push.setValue(share);
		Log.i("TAG","SharesModel: insert - "+share.toString());
	}
	
	public static DatabaseReference getDbReference() {
		return FirebaseDatabase.getInstance().getReference(DB_PROFILE);
	}
	/**
	 * push().getKey() creates a unique key on the client without writing anything.
	 */
	public static String generateId () {
		return getDbReference().push().getKey();
	}
	public static void delete(String shareId) {
		Log.i(TAG,"deleting share"+shareId);
		// removeValue is not awaited; an id with no node is simply a no-op delete.
		getDbReference().child(shareId).removeValue();
	}
	public static void getProfileShares(String projectId, String profileId, final OnDataReceivedListener listener) {
		// A share names its user but no project, so the shares are those of profileId.
		getDbReference().orderByChild("userId").equalTo(profileId).addListenerForSingleValueEvent(

			new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {

					GenericTypeIndicator<HashMap<String, Share>> type;
					type = new GenericTypeIndicator<HashMap<String, Share>>() {};

					// The callback receives the profile's shares as a list. A cancelled read
					// produces no callback.
					listener.onDataReceived(Share.getSharesAsArrayList(dataSnapshot.getValue(type)));
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {

				}
			}
		);
	}
	/**
	 * Fires once for every existing share of profileId and again for each one added later. The
	 * listener is returned so the caller can detach it with removeEventListener.
	 */
	public static ChildEventListener getProfileShares(final String profileId, final OnDataReceivedListener listener) {
		ChildEventListener childEventListener = getDbReference().orderByChild("userId").equalTo(profileId).addChildEventListener(

				new ChildEventListenerAdapter() {
					@Override
					public void onChildAdded(DataSnapshot dataSnapshot, String s) {

						GenericTypeIndicator<HashMap<String, Boolean>> type;
						type = new GenericTypeIndicator<HashMap<String, Boolean>>() {
						};
						Share share = dataSnapshot.getValue(Share.class);
						listener.onDataReceived(share);
					}
				});
		return childEventListener;
	}
	public static void getProfileSharesV2(String profileId,ChildEventListener listener){
		// The caller keeps its own listener reference and detaches it when done.
		getDbReference().orderByChild("userId").equalTo(profileId).addChildEventListener(listener);
	}

	public static Task deleteV2(Share share) {
		return null;
	}

	public static Task update(Share share) {
		return null;
	}

}
