/*
 * Plain holder for one chat message: sender id and nickname, text, a type string, and two int
 * flags for system and edited messages, all set only through the constructor.
 */
package com.teldevia.android.chat;

public class Msg_item {

    public String msg;
    public String userid;
    public String nickname;
    public String msgtype;
    public int issysmsg;
    public int iseditmsg;


    public Msg_item(String userid, String nickname, String msg, String msgtype, int issysmsg,int iseditmsg) {
        this.userid = userid;
        this.nickname = nickname;
        this.msg = msg;
        this.msgtype = msgtype;
        this.issysmsg = issysmsg;
        this.iseditmsg = iseditmsg;
    }
}
