/*
 * Holds a profile plus id-to-name maps for languages and professions.
 */
package com.zenneno.app.model;

import java.util.HashMap;

public class AppModel {

    public Profile profile;


    public HashMap<Integer, String> languages;
    public HashMap<Integer, String> professions;


    public class Portfolio {

    }
}
