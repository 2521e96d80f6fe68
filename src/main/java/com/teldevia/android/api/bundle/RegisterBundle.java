/*
 * BasicBundle subtype for fbreg holding profile fields as Strings: fb_id, name, nickname, mail,
 * phone, sex, birth year and device.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class RegisterBundle extends BasicBundle{
    public String action = "fbreg";
    public String birthyear;
    public String device;
    public String fb_id;
    public String mail;
    public String name;
    public String nickname;
    public String phone;
    public String sex;
}
