/*
 * Holds string literals and two small integer limits that other code uses as keys, field names,
 * event names and request codes. They are grouped into static nested holder classes by area:
 * profile, project, shares, feeds, chat and its notifications, request codes and analytics events.
 * None of it has behaviour. Every member is a public static final compile-time constant, so Java
 * inlines its value into callers and a change needs them recompiled. Several values repeat across
 * groups, so two differently named constants can yield the same string.
 */
package com.zenneno.app.util;

public class Constant {
    /**
     * Shared key placed outside every nested group; it is referenced as Constant.KEY_CREATED_AT.
     */
    public static final String KEY_CREATED_AT = "createdAt";

    public static class Profile {
        /**
         * This key is "Type" with a capital, while Shares.KEY_TYPE is "type" and
         * SearchEvent.KEY_TYPE is "TYPE"; string comparison is case-sensitive, so these are three
         * distinct keys.
         */
        public static final String KEY_TYPE = "Type";
        public static final String KEY_USER_ID = "userId";
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_AVATAR = "avatar";
        public static final String KEY_LOCATION = "location";
        public static final String KEY_PROFESSIONS = "professions";
        public static final String KEY_LANGUAGES = "languages";
        public static final String KEY_REVIEW = "review";
        public static final String KEY_RATING = "rating";
        public static final String KEY_HEIGHT = "height";
        public static final String KEY_BIRTHDAY = "birthday";
        public static final String KEY_ABOUT_YOU = "aboutYou";
        public static final String KEY_PROFESSION = "profession";
        public static final String KEY_CREDIT = "credit";
        /**
         * The literal is spelled "referalCode", unlike the constant name. Renaming the constant
         * changes nothing at runtime, but editing the string changes the key itself.
         */
        public static final String KEY_REFERRAL_CODE = "referalCode";
        public static final String KEY_EMAIL = "email";
        public static final String KEY_PROJECT_COUNT = "projectCount";


        public static final String KEY_FOLLOWERS = "followers";
        /**
         * Snake_case, unlike camelCase neighbours such as "projectCount"; the exact casing is part
         * of the key.
         */
        public static final String KEY_FOLLOWERS_COUNT = "followers_count";
        public static final String KEY_FOLLOWING = "following";
        public static final String KEY_FOLLOW_BY = "follow_by";
        public static final String KEY_FOLLOW_ON = "follow_on";

        public static final String KEY_PROFILES_MAP = "profiles";

        public static final String KEY_ACTION_FOLLOW = "action";

        public static final String KEY_FCM_DEVICE_ID = "device_id";
        public static final String KEY_FCM_TOKEN = "token";


        /**
         * Follow actions are the strings "0" and "1", not numbers, so an int 0 or 1 never equals
         * them.
         */
        public static final String VALUE_ACTION_FOLLOW = "0";
        public static final String VALUE_ACTION_UNFOLLOW = "1";

        /**
         * A single boolean tells the two lists apart: true for followers, false for following.
         */
        public static final boolean IND_FOLLOWERS_LIST = true;
        public static final boolean IND_FOLLOWING_LIST = false;

        /**
         * Same value as Project.PROJECT_COUNT_LIMIT, but the two are separate constants, so
         * changing one leaves the other at 5.
         */
        public static final int PROJECT_COUNT_LIMIT = 5;
    }

    public static class Project {
        public static final String KEY_PROJECT = "project";
        public static final String KEY_TITLE = "title";
        public static final String KEY_DESCRIPTION = "description";
        /**
         * Same literal as Profile.KEY_LOCATION; title and description likewise match the Shares
         * keys.
         */
        public static final String KEY_LOCATION = "location";
        public static final String KEY_FROM_DATE = "fromDate";
        public static final String KEY_TO_DATE = "toDate";
        public static final String KEY_PROJECTS = "projects";
        public static final String KEY_OWNER = "owner";
        public static final String KEY_INVITED_USERS = "invitedUsers";
        public static final String KEY_MEMBERS = "members";
        public static final String KEY_INVITED_BY = "invitedBy";
        public static final String KEY_PROJECT_ID = "projectId";

        public static final String KEY_INVITE_RESPONSE = "response";
        public static final String KEY_INVITEE = "invitee";

        public static final String KEY_INVITE_RESPONSE_ACCEPT = "accept";
        public static final String KEY_INVITE_RESPONSE_REJECT = "reject";

        /**
         * Same literal "token" as Profile.KEY_FCM_TOKEN.
         */
        public static final String TOKEN = "token";

        /**
         * Snake_case like the META keys below, while the other project keys are camelCase.
         */
        public static final String KEY_MEMBER_COUNT = "member_count";

        public static final String KEY_META_PROJECT_NAME = "project_name";
        public static final String KEY_META_PROJECT_ID = "project_id";
        public static final String KEY_META_PROJECT_OWNER = "project_owner";

        public static final int PROJECT_COUNT_LIMIT = 5;
    }

    public static class Shares {
        public static final String KEY_SHARES = "shares";
        public static final String KEY_TITLE = "title";
        public static final String KEY_DESCRIPTION = "description";
        public static final String KEY_TYPE = "type";
        public static final String KEY_LINK = "link";
        public static final String KEY_IMAGE = "image";

        public static final String KEY_REPORT_COMMENT = "comment";
        public static final String KEY_REPORTED_BY = "reportedBy";


    }

    public static class PrivateFeed {
        /**
         * Same literal "feeds" as SocialFeed.KEY_SOCIAL_FEED, so both names give an identical
         * string.
         */
        public static final String KEY_PRIVATE_FEEDS = "feeds";
        public static final String KEY_ID = "privateFeedId";
    }

    public static class PublicFeed {
        public static final String KEY_TRENDING_FEED = "trending";
        public static final String KEY_ID = "trendingId";
    }

    public static class Flavor {
        public static final String ORGANISATION = "organisations";
    }

    public static class SocialFeed {
        public static final String KEY_SOCIAL_FEED = "feeds";
    }

    public static class Chat {
        public static final String KEY_CHANNEL_URL = "channel_url";


        public static final String KEY_FILES = "files";
    }

    public static class SendBird {
        public static final String SUFFIX_CHANNEL_TEAM = ":group";
        public static final String SUFFIX_CHANNEL_MULTIUSER = ":multi";
    }

    /**
     * KEY_CHANNEL_URL matches Chat.KEY_CHANNEL_URL, and the sender, name and profile_url values
     * are repeated in RequestCode; KEY_SENDER_NAME is just "name".
     */
    public static class SendBirdNotification {
        public static final String KEY_SENDBIRD = "sendbird";

        public static final String KEY_SENDER = "sender";
        public static final String KEY_MESSAGE = "message";
        public static final String KEY_CHANNEL = "channel";
        public static final String KEY_CHANNEL_URL = "channel_url";

        public static final String KEY_SENDER_NAME = "name";
        public static final String KEY_PROFILE_URL = "profile_url";
    }

    public static class RequestCode {
        public static final String GET_PROJECTS = "getProjects";
        public static final String GET_TRENDING_DATA = "getTrendingData";
        public static final String GET_PRIVATE_FEED = "getPrivateFeed";
        /**
         * Unlike the other request codes, this value has no "get" prefix.
         */
        public static final String GET_SOCIAL_FEED = "socialFeed";

        /**
         * Identical values to the three SendBirdNotification sender keys.
         */
        public static final String KEY_SENDER = "sender";
        public static final String KEY_SENDER_NAME = "name";
        public static final String KEY_PROFILE_URL = "profile_url";
    }

    public static class Analytics {
        public static final String KEY_PROFILE_VIEW = "ProfileView";
        /**
         * "City" here is capitalised, while SignUpOrLoginEvent.KEY_CITY is "city".
         */
        public static final String KEY_CITY = "City";

        /**
         * These are inner, non-static classes, but Java allows static final compile-time String
         * constants in them, so the fields are read through the class name without an Analytics
         * instance.
         */
        public class PortfolioUploadEvent {
            public static final String KEY_PORTFOLIO_UPLOAD = "PortfolioContentUpload";
            public static final String KEY_PORTFOLIO_USER_ID = "user_id";
            public static final String KEY_PORTFOLIO_USER_NAME = "username";
        }

        public class PortfolioViewEvent {
            public static final String KEY_PORTFOLIO_CONTENT_VIEW = "PortfolioContentView";
            public static final String KEY_PORTFOLIO_CONTENT_SHARED_BY = "SharedBy";
            public static final String KEY_PORTFOLIO_CONTENT_ID = "id";
            public static final String KEY_PORTFOLIO_CONTENT_NAME = "name";
        }

        public class InviteEvent {
            public static final String KEY_EVENT_INVITE = "invite";
            public static final String KEY_INVITE_VIA = "invitedVia";
            public static final String KEY_INVITE_VIA_CRAFTER = "Crafter";
        }

        public class SearchEvent {
            public static final String KEY_SEARCH_PROFESSIONS_EVENT = "search_professions";
            public static final String KEY_SEARCH_QUERY_EVENT = "search_query";
            /**
             * KEY_PROFESSION and KEY_QUERY are both "query", so either name yields the same key.
             */
            public static final String KEY_PROFESSION = "query";
            public static final String KEY_QUERY = "query";
            public static final String KEY_TYPE = "TYPE";
        }

        public class ProfileViewEvent {
            public static final String KEY_PROFILE_VIEW = "profile_view";
            public static final String KEY_USER_ID = "userId";
            public static final String KEY_USER_NAME = "name";
        }

        public class SignUpOrLoginEvent {
            /**
             * Event names are lowercase, while KEY_TYPE_GOOGLE below is "Google".
             */
            public static final String KEY_EVENT_LOGIN = "login";
            public static final String KEY_EVENT_SIGNUP = "signup";

            public static final String KEY_TYPE = "type";
            public static final String KEY_TYPE_GOOGLE = "Google";

            public static final String KEY_CITY = "city";

            public static final String KEY_USER_ID = "userId";
            public static final String KEY_USER_NAME = "name";
        }

    }
}
