package com.zenneno.app.sendbird.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

public class FileUtils {

    /**
     * Downloads the file in the background into the public Downloads folder. The name comes from
     * the server, so only its last path part is used.
     */
    public static void downloadFile(Context context, String url, String fileName) {
        String name = new java.io.File(fileName).getName();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(context, "Downloading " + name, Toast.LENGTH_SHORT).show();
    }
}
