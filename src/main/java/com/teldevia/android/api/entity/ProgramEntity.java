/*
 * BasicEntity subtype whose data list holds program entries directly, each a name with start and
 * end time Strings.
 */
package com.teldevia.android.api.entity;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class ProgramEntity extends BasicEntity{
    public List<Data> data;

    public static class Data {
        public String etime;
        public String pname;
        public String stime;
    }
}
