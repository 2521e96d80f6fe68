/*
 * Ad record that adds channel and link fields to the base id and image.
 */
package com.sky.twgpub.ad_player;

public class Adver extends AdverIndex {
    public String chid;
    public int url_type;
    public String url;
    public String fburl;
}
