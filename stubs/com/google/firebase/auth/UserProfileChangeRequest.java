// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): a change of name or photo.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {
    String displayName;
    Uri photoUri;
    boolean displayNameSet;
    boolean photoUriSet;

    public static class Builder {
        private final UserProfileChangeRequest request = new UserProfileChangeRequest();

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            request.displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            request.photoUri = photoUri;
            request.photoUriSet = true;
            return this;
        }

        /**
         * Returns the builder's own object, so later setter calls still change a request already
         * built; the library builds a new request instead.
         */
        public UserProfileChangeRequest build() {
            return request;
        }
    }
}
