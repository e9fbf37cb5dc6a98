/*
 * Moves files between the app and Firebase Storage: avatar and share images, project documents
 * (upload, delete and download), and avatar thumbnail URLs. Most transfer methods start a storage
 * task and pass it to buildNotification. That method posts a notification and updates it through
 * the task's progress and completion listeners. On success, the caller records the result in a
 * database model: a download URL through ProfileModel, SharesModel or ProjectFilesModel, or a
 * removed record through ProjectFilesModel. The static globalId counter gives each transfer its
 * own notification id, so separate transfers show separate bars.
 */
package com.zenneno.app.firebaseModels;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.R;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.Share;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class FirebaseStorageUtility {
    private static final String TAG = "FirebaseStorageUtility";
    /**
     * These references are created again for each new instance, and the reference fields below
     * keep the last path that each kind of upload used.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReference();
    StorageReference imagesRef = storageRef.child("avatars");
    StorageReference avatarReference;
    StorageReference shareReference;
    StorageReference documentdReference;
    StorageReference spaceRef;
    /**
     * Shared by all instances and static methods. Each globalId++ passes the current value and
     * then increments it, so the first transfer gets id 1 and the next gets id 2.
     */
    private static int globalId = 1;
    /**
     * A top-level folder under the default storage root. uploadDocument builds paths from it
     * directly, and getDocumentsReference wraps it.
     */
    private static final String PROJECT_FILES_BUCKET = "project_files";
    private static final String SHARES_BUCKET = "shares";

    /**
     * Returns the task so the caller can attach its own listeners; no progress notification is
     * posted for it.
     */
    public UploadTask uploadAFile(byte[] data , StorageReference ref){
        UploadTask uploadTask = ref.putBytes(data);
        return uploadTask;

    }

    /**
     * The task returned by putFile is dropped, so the caller can't observe progress or failure.
     */
    public void uploadAFile( Uri fromFile,  StorageReference ref){
        ref.putFile(fromFile);

    }

    /**
     * Stores the avatar at avatars/<userId>, replacing any earlier file at that path. On success,
     * it writes the download URL into the profile and then calls syncFirebaseAuth.
     */
    public void uploadAvatar(byte[] mAvatarData, final String userId, Context context) {
        avatarReference = storageRef.child("avatars/" + userId);
        final UploadTask uploadTask = avatarReference.putBytes(mAvatarData);

        buildNotification(CrafterApplication.getContext() , uploadTask ,"uploading avatar",  globalId++);

        Toast.makeText(CrafterApplication.getContext().getApplicationContext() , "Upload started. Check your notification section" , Toast.LENGTH_SHORT).show();

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.i(TAG + ":", "uploadAvatar - on success");
                Uri downloadUrl = taskSnapshot.getDownloadUrl();

                Profile profile = new Profile();
                profile.avatar = downloadUrl.toString();
                ProfileModel.update(profile, userId);
                Toast.makeText(CrafterApplication.getContext().getApplicationContext() , "Upload Successful" , Toast.LENGTH_SHORT).show();
                CrafterApplication.syncFirebaseAuth();
            }
        });

    }

    public void uploadAvatar(String userId) {

        avatarReference = storageRef.child("avatars");

    }

    /**
     * Names the file after a new key from SharesModel.generateId. On success, it puts the download
     * URL in share.link, inserts the share and calls onCompleteListener. A failed upload only
     * shows the "Failed" notification and never calls the listener.
     */
    public void uploadContent( Context context ,byte[] avatarBytes,final Share share, final OnCompleteListener onCompleteListener) {

        final String shareId = SharesModel.generateId();
        shareReference = storageRef.child("shares/" + shareId);
        final UploadTask uploadTask = shareReference.putBytes(avatarBytes);
        buildNotification(context , uploadTask, "uploading image", globalId++);


        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                Log.i(TAG + ":", "uploadCOntent - on success");
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                share.link = downloadUrl.toString();
                SharesModel.insert(share);
                Toast.makeText(context, "Successfully published", Toast.LENGTH_SHORT).show();
                onCompleteListener.onComplete(uploadTask);

            }
        });

    }

    public static Task<Void> deleteShare(Share share){
        Toast.makeText(CrafterApplication.getContext() , "Deleting " + share.title , Toast.LENGTH_SHORT).show();



        return null;
    }


    /**
     * The same fileId names the object under project_files/ and is passed to insert together with
     * name, size and URL. deleteDocument and downloadDocument later find the object by
     * projectFile.id under that same folder.
     */
    public void uploadDocument(Context context, final byte[] data, final String name, final long size, final String projectId) {

        ProjectFilesModel projectFilesModel = new ProjectFilesModel();
        Toast.makeText(CrafterApplication.getContext() , "Uploading Document" , Toast.LENGTH_SHORT).show();
        final String fileId = projectFilesModel.generateId(projectId);
        documentdReference = FirebaseStorage.getInstance().getReference().child(PROJECT_FILES_BUCKET + "/" + fileId);
        final UploadTask uploadTask = documentdReference.putBytes(data);
        buildNotification(CrafterApplication.getContext(), uploadTask, "upload", globalId++);

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.i(TAG + ":", "uploadDocument - on success");
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                projectFilesModel.insert(projectId, fileId, name, size, downloadUrl.toString());
                Toast.makeText(CrafterApplication.getContext() , "Document uploaded" , Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * The storage object is deleted first, and the database record is removed only after that
     * succeeds, so a failed delete leaves the record in place.
     */
    public static void deleteDocument(Context context, final ProjectFile projectFile, final String projectId) {
        //delete from firebase storage
        Toast.makeText(context, "Deleting Document", Toast.LENGTH_SHORT).show();

        final Task<Void> task = getDocumentsReference().child(projectFile.id).delete();
        // A plain delete task is neither an UploadTask nor a FileDownloadTask, so its notification
        // shows only the start and end states, with no progress updates.
        buildNotification(context , task, "delete", globalId++);

        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                ProjectFilesModel.deleteDocument(projectId, projectFile.id);
                Toast.makeText(context, "Document deleted", Toast.LENGTH_SHORT).show();
            }
        });


    }


    public static void downloadDocument(Context context, final ProjectFile projectFile, final String projectId){

        Toast.makeText(context , "Downloading " + projectFile.name , Toast.LENGTH_SHORT).show();

        StorageReference reference = getDocumentsReference().child(projectFile.id);
        File baseDir = Environment.getExternalStorageDirectory();
        // The name is used for both the folder and the file. For example, report.pdf is saved as
        // <external storage>/report.pdf/report.pdf.
        File dir = new File(baseDir, projectFile.name);
        final File localFile = new File(dir,projectFile.name);
        // Both checks compare canonical paths, so a name containing ".." or separators that
        // resolves outside external storage, or outside its own folder, is refused before any
        // folder is created.
        if(!isInsideDirectory(baseDir, dir) || !isInsideDirectory(dir, localFile)){
            Log.e(TAG, "downloadDocument - invalid file name: " + projectFile.name);
            return;
        }
        // getFile writes into localFile, so its parent folder is created here first.
        if(!dir.exists()){
            dir.mkdirs();
        }
        Task<FileDownloadTask.TaskSnapshot> downloadTask = reference.getFile(localFile);
        buildNotification(context , downloadTask, "download", globalId++);

        downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                Log.e("firebase ",";local tem file created  created " +localFile.toString());

            }
        });

    }

    /**
     * Canonical paths resolve "." and ".." segments. The trailing separator stops /a/bc from
     * counting as inside /a/b. A file equal to the base fails too: /sdcard does not start with
     * "/sdcard/", so a name of "." is refused. An IOException is treated as outside.
     */
    private static boolean isInsideDirectory(File base, File file){
        try {
            String basePath = base.getCanonicalPath();
            if(!basePath.endsWith(File.separator)){
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a fresh reference to the project_files folder on every call.
     */
    private static StorageReference getDocumentsReference(){
        return FirebaseStorage.getInstance().getReference().child(PROJECT_FILES_BUCKET);
    }

    private static StorageReference getSharesReference(){
        return FirebaseStorage.getInstance().getReference().child(SHARES_BUCKET);
    }

    /**
     * Looks up avatars/thumb_<userId>.png and blocks until its URL arrives. A failed lookup or an
     * interrupted wait returns null.
     */
    public static Uri getAvatarThumbURL(String userId){
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference("avatars/thumb_" + userId + ".png");
        Task<Uri> task = storageRef.getDownloadUrl();
        try {
            // Waits for the URL, so call this off the main thread.
            return Tasks.await(task);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Posts "<msg> started" at 0% under id, then lets the task update that same notification.
     * Upload and download tasks report progress through onProgress. On completion, every task sets
     * the bar to full and the text to "<msg> Complete" or "<msg> Failed", and posts again under
     * id.
     */
    public static void buildNotification(final Context context, final Task task, final String msg, final int id) {
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Crafter")
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentText(msg + " started")
                .setProgress(100, 0, false);

        mBuilder.setAutoCancel(true);



        // The transfer icon depends on the task type, and any other task keeps the app's
        // notification icon.
        if(task instanceof UploadTask){

            mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
            ((UploadTask) task).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                    FirebaseStorageUtility.onProgress(taskSnapshot.getBytesTransferred(),taskSnapshot.getTotalByteCount(),mBuilder,mNotifyManager, msg,id);


                }
            });

        }

        if(task instanceof FileDownloadTask){

            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            ((FileDownloadTask) task).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    FirebaseStorageUtility.onProgress(taskSnapshot.getBytesTransferred(),taskSnapshot.getTotalByteCount(),mBuilder,mNotifyManager, msg,id);
                }
            });

        }
        // Runs on both success and failure, and switches upload and download icons to their "done"
        // versions before posting the final state.
        task.addOnCompleteListener(new OnCompleteListener<Object>() {
            @Override
            public void onComplete(@NonNull Task<Object> completedTask) {

                if(task instanceof UploadTask)
                {
                    mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);

                }
                if(task instanceof FileDownloadTask)
                {
                    mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

                }



                // The bar is set to full in both branches, so only the text shows whether the task
                // failed.
                if(completedTask.isSuccessful()){

                    mBuilder.setProgress(100,100,false);

                    mBuilder.setContentText(msg + " Complete");


                    mNotifyManager.notify(id, mBuilder.build());
                }
                else {
                    mBuilder.setProgress(100,100,false);

                    mBuilder.setContentText(msg + " Failed");


                    mNotifyManager.notify(id, mBuilder.build());
                }



            }
        });

        // This is the first post of the notification. Later updates reuse the same builder and id,
        // so each one replaces it.
        mNotifyManager.notify(id, mBuilder.build());
    }

    /**
     * Converts a byte count to a whole percentage. For example, 256 of 1024 bytes gives 25.0, and
     * the bar shows 25. The int cast truncates, so 99.9 shows as 99.
     */
    public static void onProgress( double bytesTransferred, double totalByteCount, NotificationCompat.Builder builder, NotificationManager mNotifyManager, String msg, int id){

        Log.i(TAG + ":", "calculation " + bytesTransferred + " / " + totalByteCount);
        double progress = bytesTransferred / totalByteCount * 100.0;
        Log.i(TAG + ":", msg + "is " + progress + "% done");

        builder.setProgress(100, (int) progress, false);
        mNotifyManager.notify(id, builder.build());

    }

    /**
     * Callback shape for passing a finished task's result back as an Object.
     */
    public interface onTaskCompletedListener{
        void onTaskCompleted(Object object);
    }


}
