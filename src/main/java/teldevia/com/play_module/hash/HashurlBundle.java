/*
 * Request payload whose action defaults to "hashurl" and carries a url.
 */
package teldevia.com.play_module.hash;

import com.drateza.obj.bundle.BasicBundle;

public class HashurlBundle extends BasicBundle {

    public String action = "hashurl";

    public String url;
}
