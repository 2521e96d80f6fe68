/*
 * Any index other than the two main indexes in Cons counts as a sub slot; the overload checks a
 * container's index.
 */
package com.drateza.mucore;

public class MTool {

    public static boolean isSubContainer(int index){
        boolean sub = true;
        if(index == Cons.MAIN_VIDEO_INDEX || index == Cons.MAIN_VIDEO_360_INDEX){
            sub = false;
        }
        return sub;
    }

    public static boolean isSubContainer(VideoContainerInterface container){
        return isSubContainer(container.getIndex());
    }
}
