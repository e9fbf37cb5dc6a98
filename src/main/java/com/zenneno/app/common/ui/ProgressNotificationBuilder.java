/*
 * Holds a single private int id and declares no methods.
 */
package com.zenneno.app.common.ui;

public class ProgressNotificationBuilder {
    private int id;
}
