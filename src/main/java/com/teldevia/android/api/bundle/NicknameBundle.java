/*
 * BasicBundle subtype for changenick whose only constructor needs both account and nickname, so it
 * has no no-argument form.
 */
package com.teldevia.android.api.bundle;

import com.drateza.obj.bundle.BasicBundle;

public class NicknameBundle extends BasicBundle{
    public String action = "changenick";
    public String account;
    public String nickname;

    public NicknameBundle(String account, String nickname) {
        this.account = account;
        this.nickname = nickname;
    }
}
