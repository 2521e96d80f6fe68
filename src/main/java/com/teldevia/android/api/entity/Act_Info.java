/*
 * Plain holder for one info item of an activity: its id, title and description.
 */
package com.teldevia.android.api.entity;

public class Act_Info {
    public String info_dec;
    public String info_id;
    public String info_title;
}
