/*
 * Moves image and content bytes between files, content URIs, memory and Base64 text, and extracts
 * a video id from a YouTube address. Images are decoded with BitmapFactory and re-encoded as JPEG,
 * so the output is a fresh JPEG rather than the original file bytes. URI content is streamed in
 * 1024-byte chunks into a file under the app's external files directory; getByteArrayFromUri also
 * keeps a copy in memory. The methods share no state.
 */
package com.zenneno.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtil {

    /**
     * Re-encodes the image as JPEG at quality 20 and returns those bytes. BitmapFactory.decodeFile
     * returns null for a missing or undecodable file, and calling compress on that null throws
     * NullPointerException.
     */
    public static byte[] compressGetByteArrayFromImageFile(String path) throws IOException {
        File file = new File(path);
        Bitmap bmp = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 20, bos);
        InputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int buffersize = 1024;
        byte[] buffer = new byte[buffersize];

        int len = 0;
        try {
            // Copies the compressed bytes a second time in 1024-byte chunks, so the result equals
            // bos.toByteArray().
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
                System.out.println("read " + len + " bytes,");
            }
        } catch (IOException e) {
            Log.d("error", "error");
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Reads the whole URI content into memory and into fileName under the app's external files
     * directory. Errors while opening or reading are printed and
     * swallowed, returning whatever was read, possibly an empty array. Only a failing close
     * propagates as IOException. getExternalFilesDir returns null when shared storage is
     * unavailable, which throws here.
     */
    public static byte[] getByteArrayFromUri(Uri uri, String fileName, Context context)
            throws IOException {

        context.getExternalFilesDir(null);

        File file = null;

        String path = context.getExternalFilesDir(null).toString();
        file = new File(path + "/" + fileName);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);

            // FileOutputStream truncates an existing file of the same name, so reusing a fileName
            // replaces the earlier copy.
            os = new FileOutputStream(file);

            byte[] tempBuffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-byte read.
            while ((read = is.read(tempBuffer)) > 0) {
                buffer.write(tempBuffer, 0, read);
                os.write(tempBuffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
        return buffer.toByteArray();
    }

    /**
     * Copies the URI content into fileName and returns that File even when opening or copying
     * failed, so the file may be partial, empty or absent. Only a failing close propagates as
     * IOException, and a null getExternalFilesDir throws as in getByteArrayFromUri.
     */
    public static File getFileFromUri(Uri uri, String fileName, Context context)
            throws IOException {

        File file = null;

        String path = context.getExternalFilesDir(null).toString();
        file = new File(path + "/" + fileName);

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);

            os = new FileOutputStream(file);

            byte[] tempBuffer = new byte[1024];
            int read;
            while ((read = is.read(tempBuffer)) > 0) {
                os.write(tempBuffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
        return file;
    }

    /**
     * Re-encodes at JPEG quality 100, then applies Base64.DEFAULT, which inserts line breaks into
     * the text. An undecodable path gives a null bitmap and a NullPointerException.
     */
    public static String convertToBase64(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();

        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        return encodedImage;
    }

    public static String extractYTId(String youTubeURl) {
        String videoID = null;

        String expression = "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$";
        CharSequence input = youTubeURl;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        // The greedy .* before the group makes the last marker in the address win when several
        // appear.
        if (matcher.matches()) {
            videoID = matcher.group(1);
        }
        Log.i("MediaAdapter", "video ID : " + videoID);
        return videoID;
    }

}
