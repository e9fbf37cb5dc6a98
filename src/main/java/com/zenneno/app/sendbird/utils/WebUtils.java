/*
 * Holds two separate helpers. extractUrls finds links in text with Android's WEB_URL pattern.
 * getPreviewUrl downloads a page on an AsyncTask, reads its meta tags with regular expressions and
 * reports a UrlPreviewInfo, or an error, on the main thread. Only the first part of a page is
 * read, so tags that come later are not found.
 */
package com.zenneno.app.sendbird.utils;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links in text and reads a linked page's preview (its og: or plain title, description and
 * image).
 */
public class WebUtils {

    /**
     * 262144 bytes; the size is checked before each read, so the page can exceed this by less than
     * one 8192-byte buffer.
     */
    private static final int MAX_PAGE_BYTES = 256 * 1024;

    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        // Null text yields an empty list.
        Matcher matcher = Patterns.WEB_URL.matcher(text == null ? "" : text);
        while (matcher.find()) {
            String url = matcher.group();
            urls.add(url.startsWith("http") ? url : "http://" + url);
        }
        return urls;
    }

    /** Calls back on the main thread. */
    public static void getPreviewUrl(String url, final UrlPreviewInfo.Listener listener) {
        // onPostExecute runs on the main thread; a null result from doInBackground becomes
        // onError.
        new UrlPreviewAsyncTask() {
            @Override
            protected void onPostExecute(UrlPreviewInfo info) {
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onError();
                }
            }
        }.execute(url);
    }

    /** Reads the page of its one URL; null when the page can't be read. */
    public static class UrlPreviewAsyncTask extends AsyncTask<String, Void, UrlPreviewInfo> {

        @Override
        protected UrlPreviewInfo doInBackground(String... urls) {
            try {
                // Only the first URL is read; a non-HTTP URL fails the cast and ends up as null
                // through the catch.
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // Five-second connect and read timeouts bound how long a dead host can hold the
                // task.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // Stops at the end of the stream, when read returns -1, or once the cap is
                    // reached.
                    for (int n; page.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) > 0; ) {
                        page.write(buffer, 0, n);
                    }
                }
                // Decoded as UTF-8 whatever charset the page declares.
                String html = new String(page.toByteArray(), StandardCharsets.UTF_8);
                String title = meta(html, "og:title");
                // Falls back from og:title to the <title> text and then to the URL itself, so
                // title is never null.
                if (title == null) {
                    Matcher m = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(html);
                    title = m.find() ? m.group(1).trim() : urls[0];
                }
                String description = meta(html, "og:description");
                // fromHtml turns entities into text, for example "&amp;" into "&"; the description
                // falls back from og:description to the plain description meta, and the image
                // comes from og:image alone.
                return new UrlPreviewInfo(urls[0], Html.fromHtml(title).toString(),
                        description != null ? description : meta(html, "description"), meta(html, "og:image"));
            } catch (Exception e) {
                // Any failure, in network, parsing or the cast, maps to null and so to onError.
                return null;
            }
        }

        /**
         * Finds the first meta tag whose property or name attribute equals name, ignoring case;
         * Pattern.quote makes name match literally. For example, <meta property="og:title"
         * content="A &amp; B"> gives "A & B".
         */
        private static String meta(String html, String name) {
            Matcher tag = Pattern.compile("<meta[^>]+(?:property|name)=[\"']" + Pattern.quote(name) + "[\"'][^>]*>",
                    Pattern.CASE_INSENSITIVE).matcher(html);
            if (!tag.find()) {
                return null;
            }
            // The content attribute is searched in the whole tag text, so it may come before or
            // after the name; the value stops at its first quote character of either kind.
            Matcher content = Pattern.compile("content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag.group());
            return content.find() ? Html.fromHtml(content.group(1)).toString() : null;
        }
    }
}
