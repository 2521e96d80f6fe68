/*
 * Holds Video records inside Data wrappers and searches only the first wrapper. findVideoByName
 * matches by exact name; getVideos filters by auth, drops incomplete entries and orders the rest
 * by seq, highest first. getVideos rewrites the seq of every video it parses, in place, to a
 * non-positive number.
 */
package com.teldevia.android.api.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateza.obj.entity.BasicEntity;
import com.teldevia.Cons;
import com.teldevia.base.MLogKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class _360Entity extends BasicEntity{
    public List<Data> data;

   public  class Video {
       public int id;
       public String name;
       public String url;
       public String icon;
       public int islive;
       public int auth;
       public String seq;
   }



    /**
     * Returns null when data or the first wrapper's videos are missing or empty, or when no name
     * matches.
     */
    public Video findVideoByName(String name) {
        if (data == null || data.isEmpty())
            return null;
        if (data.get(0).videos == null)
            return null;
        List<Video> videos=data.get(0).videos;
        if (videos.isEmpty())
            return null;
        for (Video v :videos){
            if (v.name.equals(name))
                return v;
        }
        return null;
    }


    public static final int filetype = 100;

    /**
     * Auth 0 keeps only videos with auth 0; any other value lets auth 0, 3 and the given value
     * pass, so auth 2 keeps 0, 2 and 3 and drops 1.
     */
    public List<Video> getVideos(int auth) {
        MLogKt.logw("_360Entity","getVideos auth="+auth+" ------------------------------------------");
        // Missing data yields null, while videos that all fail the checks yield an empty list.
        if (data == null || data.isEmpty())
            return null;
        if (data.get(0).videos == null)
            return null;
        List<Video> videos=data.get(0).videos;
        if (videos.isEmpty())
            return null;
        // keyed by negated seq, compared as numbers, so that higher seq values come first
        TreeMap<String,Video> treeMap=new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
        for (Video video : videos) {
            if (video == null
                    || TextUtils.isEmpty(video.name)
                    || TextUtils.isEmpty(video.url)
                    || TextUtils.isEmpty(video.icon)
                    ||TextUtils.isEmpty(video.seq)
            )
                continue;
            String key = null;
            try {
                int seq = Integer.parseInt(video.seq);
                // Positive 10 becomes -10 and an incoming -10 stays -10, so the two share one key.
                if (seq > 0)
                    seq = seq * -1;
                video.seq = seq + "";
                key = video.seq;
            }catch (Exception e){
               continue;
            }

            // This check comes before the auth filter, so only an accepted video claims its seq,
            // and a later accepted one with the same seq is skipped.
            if (treeMap.containsKey(key))
                continue;
            if (auth!=0){
                if (video.auth==0)
                    treeMap.put(video.seq,video);
                else if (video.auth==3){
                    treeMap.put(video.seq,video);
                }else if (video.auth==auth)
                    treeMap.put(video.seq,video);
            } else {
                if (video.auth==0){
                    treeMap.put(video.seq,video);
                }
            }
        }

        // The list follows the key order of the TreeMap: seq 10, 2, 1, then 0.
        List<Video> videoList=new ArrayList<Video>(treeMap.values());

        if (Cons.isDebuggable) {
           Gson gson= new Gson();
            for (Video v:videoList)
                MLogKt.logd("_360Entity",gson.toJson(v));
        }

        return videoList;
    }

    public class Data {
        public List<Video> videos;
    }
}
