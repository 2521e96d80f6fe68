/*
 * Response shape: a list of items, each holding start, end and token strings.
 */
package teldevia.com.play_module.hash;

import com.drateza.obj.entity.BasicEntity;

import java.util.List;

public class HashurlEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public String start;
        public String end;
        public String token;
    }
}
