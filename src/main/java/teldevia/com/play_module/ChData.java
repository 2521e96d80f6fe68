/*
 * Serializable record of one channel, carrying its urls, stream types, lock flags, play sequence
 * and item kind.
 */
package teldevia.com.play_module;

import com.drateza.obj.entity.PlaySeq;

import java.io.Serializable;
import java.util.List;

public class ChData implements Serializable {
    public boolean areaLock;
    public boolean free;
    public boolean T;
    public boolean isLock;
    public String name;
    public String id;
    public String currentUrl;
    /**
     * Starts as an empty string, while the other strings start as null.
     */
    public String realPlayStreamType = "";
    public String streamType;
    public List<String> urlList;
    public PlaySeq playSeq;
    public ItemType itemType;

}
