/*
 * Plain field holder for one activity: name, description, id, serial, type, end time, gift and web
 * url, with join flags as ints and its Act_Info items in a list.
 */
package com.teldevia.android.api.entity;

import java.util.List;

public class Act_Data {
    public String act_dec;
    public String act_endtime;
    public String act_gift;
    public int act_gift_day;
    public String act_id;
    public List<Act_Info> act_info;
    public int act_iscanjoin;
    public int act_isjoin;
    public String act_name;
    public String act_sn;
    public int act_type;
    public String act_web_url;
}
