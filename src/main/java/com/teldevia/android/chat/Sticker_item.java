/*
 * Holds one sticker picture URL for a grid cell.
 */
package com.teldevia.android.chat;

public class Sticker_item {
    public Sticker_item(String url){
        this.url = url;
    }

    /** sticker picture url */
    public String url;
}
