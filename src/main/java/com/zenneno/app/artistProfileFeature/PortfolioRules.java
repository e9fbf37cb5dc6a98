/*
 * Maps a profession name to the share types ("image", "video", "audio") allowed in that artist's
 * portfolio, looked up through one static method.
 */
package com.zenneno.app.artistProfileFeature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PortfolioRules {
    private static final String TAG = PortfolioRules.class.getName();

    /**
     * Keys must match exactly, including case and spacing: "Actor" finds an entry but "actor" does
     * not.
     */
    private static final HashMap<String, List<String>> rulesMap = new HashMap<String, List<String>>() {{
        put("Actor", Arrays.asList("image", "video"));
        put("Actress", Arrays.asList("image", "video"));
        put("Art Director", Arrays.asList("audio"));
        put("Audiographer", Arrays.asList("audio"));
        put("Cinematographer", Arrays.asList("image", "video"));
        put("Choreographer", Arrays.asList("video"));
        put("Costume Designer", Arrays.asList("image"));
        put("Dancer", Arrays.asList("video"));
        put("Director", Arrays.asList("video"));
        put("Editor", Arrays.asList("video"));
        put("Instrumentalist", Arrays.asList("image", "video"));
        put("Lyricist", Arrays.asList("audio"));
        put("Model", Arrays.asList("image"));
        put("Movie Writer", Arrays.asList("video"));
        put("Music Director", Arrays.asList("audio"));
        put("Outdoor Lightmen", Arrays.asList("video"));
        put("Singer", Arrays.asList("audio"));
    }};

    /**
     * Returns null for a profession that is not a key, and for null. For "Actor" it returns
     * [image, video]; lists from Arrays.asList are fixed-size, so callers cannot add or remove
     * types.
     */
    public static List<String> getAllowedShareTypesForProfession(String profession){
        return rulesMap.get(profession);
    }
}
