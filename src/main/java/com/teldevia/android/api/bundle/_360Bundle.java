/*
 * BasicBundle subtype that carries only the action value 360video and no other fields.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class _360Bundle extends BasicBundle{
    public String action = "360video";
}
