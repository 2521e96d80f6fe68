/*
 * One sticker category entry: an id plus two icon URLs, where StickerRecycler shows mood_icon
 * normally and mood_icon_done for the selected category.
 */
package com.teldevia.android.chat;

public class Mood_maps_list {
    /*
        "mood_id": "12",
        "mood_icon": image url,
        "mood_icon_done": image url
     */

    public String mood_id;
    public String mood_icon;
    public String mood_icon_done;

    public Mood_maps_list(String mood_id, String mood_icon, String mood_icon_done){
        this.mood_id = mood_id;
        this.mood_icon = mood_icon;
        this.mood_icon_done = mood_icon_done;
    }
}
