/*
 * Public type with a single constructor that takes two Strings, info_id and user_info.
 */
package com.teldevia.android.api.bundle;

public class Act_UpInfo {
    public Act_UpInfo(String info_id, String user_info) {
    }
}
