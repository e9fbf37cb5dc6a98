package com.zenneno.app.model;

/**
 * Model class representing Language
 */

public class Language {

    /**
     * These fields are package-private, so only this package can reach them.
     */
    int id;
    String name;

}
