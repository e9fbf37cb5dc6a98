/*
 * Contract for models that write themselves to JSON and load from it.
 */
package com.zenneno.app.model;

public interface JsonParsable {

    public String toJsonString();

    public void parseJson(String json);

}
