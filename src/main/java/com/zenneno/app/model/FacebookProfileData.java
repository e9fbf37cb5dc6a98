/*
 * Shape of Facebook profile JSON: field names match its keys, with the picture URL nested under
 * picture.data.
 */
package com.zenneno.app.model;

public class FacebookProfileData {

    public String name;
    public String email;
    public String profession;
    public String followers;

    public PictureData picture;
    public String gender;
    public String birthday;

    public class PictureData {
        public Data data;
        public class Data {
            String url;
            boolean is_silhouette;
        }
    }

}
