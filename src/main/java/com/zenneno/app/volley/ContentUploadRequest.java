package com.zenneno.app.volley;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenneno.app.BuildConfig;
import com.zenneno.app.model.Share;
import com.google.firebase.auth.FirebaseAuth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes one portfolio item of the signed-in user: an image picked on the device (its content
 * URI is read and sent as the file part "image"), or a video or audio link. The listener gets the
 * Share the server made, or null when it failed.
 */
public class ContentUploadRequest {

    private static final String TAG = "ContentUploadRequest";

    public interface OnContentUploadedListener {
        void onContentUploaded(Share share);
    }

    private String type;
    private String title;
    private String link;
    private String description;

    public void setContent(String type, String title, String link, String description) {
        this.type = type;
        this.title = title;
        this.link = link;
        this.description = description;
    }

    public void send(Context context, final OnContentUploadedListener listener) {
        final byte[] image;
        try {
            image = Share.TYPE_IMAGE.equals(type) ? read(context, Uri.parse(link)) : null;
        } catch (IOException e) {
            Log.e(TAG, "could not read " + link, e);
            listener.onContentUploaded(null);
            return;
        }
        String url = BuildConfig.SERVER_URL + "app/profile/portfolio/add/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/";
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                listener.onContentUploaded(Share.newInstance(new String(response.data, StandardCharsets.UTF_8)));
            }
        }, new CustomErrorListener(context) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listener.onContentUploaded(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AuthHeaders.get();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("title", title);
                params.put("description", description);
                if (image == null) {
                    params.put("link", link);
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> data = new HashMap<>();
                if (image != null) {
                    data.put("image", new DataPart("image", image, "image/*"));
                }
                return data;
            }
        };
        VolleyUtility.getInstanceRequestQueue(context).add(request);
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("nothing at " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
