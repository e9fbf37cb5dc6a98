/*
 * Stores file metadata under "projectMeta-files", grouped by project id and keyed by file id. A
 * file record is written either in one step with a fresh push key, or in two: generateId reserves
 * a key and the five-argument insert later writes the record under it. Readers get the whole list
 * once or receive child events as they happen.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProjectFilesModel extends FirebaseModel{

    private static final String TAG = "ProjectFilesModel";

    public String insert(String projectId, String fileName, long fileSize) {
        ProjectFile projectFile = new ProjectFile();
        projectFile.name = fileName;
        projectFile.size = fileSize;

        // push() makes a unique, time-ordered key on the device without contacting the server, so
        // the key can be stored in the record and returned before the write completes.
        DatabaseReference dbRef = getDbReference().child(projectId).push();
        projectFile.id = dbRef.getKey();
        dbRef.setValue(projectFile);

        return dbRef.getKey();
    }

    /**
     * Only reserves a key; nothing is written until insert is called with it.
     */
    public String generateId(String projectId) {

        return getDbReference().child(projectId).push().getKey();
    }

    public void insert(String projectId, String fileId, String fileName, long fileSize, String fileUrl) {
        ProjectFile projectFile = new ProjectFile();
        projectFile.name = fileName;
        projectFile.size = fileSize;
        projectFile.url = fileUrl;
        projectFile.id = fileId;
        // Requires a signed-in user, since getCurrentUser() is dereferenced directly.
        projectFile.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        Log.i(TAG, projectFile.toString());

        // setValue replaces any record already stored under this fileId.
        getDbReference().child(projectId).child(fileId).setValue(projectFile);
    }

    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference("projectMeta-files");
    }

    public static void getProjectFiles(final String projectId, final OnDataReceivedListener listener) {
        getDbReference().child(projectId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                GenericTypeIndicator<HashMap<String, ProjectFile>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, ProjectFile>>() {};
                // Children are keyed by file id, and each is converted to a ProjectFile.
                HashMap<String, ProjectFile> projectFilesHashMap = dataSnapshot.getValue(genericTypeIndicator);

                ArrayList<ProjectFile> projectFiles = new ArrayList<>();

                // A project without files has no node, so the map is null
                if (projectFilesHashMap != null) {
                    Iterator iterator = projectFilesHashMap.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry pair = (Map.Entry)iterator.next();
                        System.out.println(pair.getKey() + " = " + pair.getValue());
                        // Removing entries empties only the local map; the database is untouched.
                        iterator.remove();

                        projectFiles.add((ProjectFile) pair.getValue());
                    }
                }

                // The listener always gets a list here, empty for a project with no files; null
                // means the read was cancelled.
                listener.onDataReceived(projectFiles);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
            }
        });
    }

    public static void getProjectFilesOneByOne(String projectId, ChildEventListener listener) {
        getDbReference().child(projectId).addChildEventListener(listener);
    }

    /**
     * Needs the same projectId and the same listener instance passed to getProjectFilesOneByOne,
     * or nothing is detached.
     */
    public static void removeListenerProjectFilesOneByOne(String projectId, ChildEventListener listener) {
        getDbReference().child(projectId).removeEventListener(listener);
    }

    public static void deleteDocument(String documentUrl, String documentId) {
        // The first argument is used as the project key under projectMeta-files, so this deletes
        // one file's metadata record.
        getDbReference().child(documentUrl).child(documentId).removeValue();
    }

}
