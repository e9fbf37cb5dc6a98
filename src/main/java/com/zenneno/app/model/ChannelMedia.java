/*
 * Media attached to a channel, grouped as files, images and links. Each class prints itself as
 * Gson JSON through toString, and File also formats byte counts for display.
 */
package com.zenneno.app.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ChannelMedia {

    public ArrayList<File> files;

    public ArrayList<Image> images;

    public ArrayList<Link> links;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class File {

        public String filename;
        public long size;
        public long createdAt;
        public String link;

        public File(String filename, long size, long createdAt, String link) {
            this.filename = filename;
            this.size = size;
            this.createdAt = createdAt;
            this.link = link;
        }

        /**
         * Picks the largest power of unit not above bytes, using logarithms. Example: 1536 with
         * isSI false gives unit 1024, exp 1, prefix Ki and 1.5 KiB; 1500 with isSI true gives 1.5
         * kB. Values below one unit print as raw bytes, such as 999 B. A long never pushes exp
         * past 6, so the prefix index stays in range.
         */
        public static String humanReadableByteCount(long bytes, boolean isSI) {
            int unit = isSI ? 1000 : 1024;
            if (bytes < unit) return bytes + " B";
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (isSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (isSI ? "" : "i");
            return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }

        /**
         * Same formula as the static version, applied to this file's size.
         */
        public String humanReadableByteCount(boolean isSI) {
            int unit = isSI ? 1000 : 1024;
            if (size < unit) return size + " B";
            int exp = (int) (Math.log(size) / Math.log(unit));
            String pre = (isSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (isSI ? "" : "i");
            return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Media - Image
     */

    public static class Image {

        public String url;

        public Image(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    public static class Link {

        public String url;
        public String title;
        public String description;
        public String imageUrl;

        public Link(String url, String title, String description, String imageUrl) {
            this.url = url;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

}
