/*
 * Stores values through SPman's static setters and reads them back: a login's fields, and a list
 * of login groups whose order must match in both whole-list and by-position reads.
 */
package com.teldevia.android.tools;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.teldevia.android.api.entity.LoginEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPmanTest {

    /** A real account is kept; the guest (default) account clears the stored login. */
    @Test
    public void storedLogin_keepsRealAccountsAndDropsTheGuest() {
        SPman.setLogin("0912345678", "MTIzNA==", 3, 4, "nick", "1");
        ContentValues login = SPman.getLogin();
        assertEquals("0912345678", login.getAsString("account"));
        assertEquals("MTIzNA==", login.getAsString("password"));
        assertEquals("1", login.getAsString("isqrcode"));

        // The guest login leaves empty strings, not null, for account and password.
        SPman.setLogin("guest", "0000", 0, 0, "", "0");
        assertEquals("", SPman.getLogin().getAsString("account"));
        assertEquals("", SPman.getLogin().getAsString("password"));
    }

    /** The drawer lists getLoginGroups() and opens getLoginGroupByPosition(i): both must agree. */
    @Test
    public void loginGroups_comeBackInStoredOrder() throws Exception {
        List<LoginEntity.Group> groups = new ArrayList<>();
        // Twelve groups give the two-digit positions 10 and 11 as well as single digits, and each
        // stored name must match its index.
        for (int i = 0; i < 12; i++) {
            LoginEntity.Group g = new LoginEntity.Group();
            g.name = "g" + i;
            g.channels = new ArrayList<>();
            groups.add(g);
        }
        SPman.setLoginGroups(groups);

        List<LoginEntity.Group> stored = SPman.getLoginGroups();
        assertEquals(12, stored.size());
        for (int i = 0; i < 12; i++) {
            assertEquals("g" + i, stored.get(i).name);
            // Each position 0 through 11 is read both ways and must give the same group.
            assertEquals("g" + i, SPman.getLoginGroupByPosition(i).name);
        }
    }
}
