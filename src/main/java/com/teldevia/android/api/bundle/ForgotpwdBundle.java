/*
 * BasicBundle subtype for the forgotpwd action, carrying a mail value and a phone value.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class ForgotpwdBundle extends BasicBundle {
    public String action = "forgotpwd";
    public String mail;
    public String phone;
}
