/*
 * Base ad fields: an id and the image URL that AdPlayer loads.
 */
package com.sky.twgpub.ad_player;

public class AdverIndex {
    public String id;
    public String img;
}
