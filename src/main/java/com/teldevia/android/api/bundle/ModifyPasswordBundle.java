/*
 * BasicBundle subtype for the changepwd action, pairing an account with a password value.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class ModifyPasswordBundle extends BasicBundle {
    public String account;
    public String action = "changepwd";
    public String password;
}
