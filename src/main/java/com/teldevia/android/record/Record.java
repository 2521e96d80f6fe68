/*
 * One entry in a RecordBundle2 upload: an action key, an item id, and either click times or
 * key/value data.
 */
package com.teldevia.android.record;

import java.util.List;

public class Record {

    public String actkey;
    public String itemid;
    public List<UnixTime> clickunix;
    public List<RecordActData> act_data;

}
