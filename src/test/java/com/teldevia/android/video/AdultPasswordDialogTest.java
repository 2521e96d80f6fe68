/*
 * Shows an AdultPasswordDialog in a Robolectric activity after storing a login, then types a wrong
 * and then the correct password. It checks the pass and failed callbacks, the pwdAgain flag and
 * whether the dialog is still showing.
 */
package com.teldevia.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.teldevia.android.R;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.SettingsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdultPasswordDialogTest {

    /** The login's password (stored Base64-encoded when it is digits only) opens locked channels once. */
    @Test
    public void loginPassword_passesAndStopsAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KBaseActivityKt.setRunning(true);
        SettingsKt.setPwdAgain(true);
        SPman.setLogin("0912345678", "MTIzNA==", 0, 0, "", "1");
        final List<String> events = new ArrayList<>();
        AdultPasswordDialog dialog = new AdultPasswordDialog(activity) {
            @Override
            public void pass() {
                events.add("pass");
            }

            @Override
            public void failed() {
                events.add("failed");
            }
        };
        dialog.show();
        EditText password = dialog.findViewById(R.id.etPassword);

        password.setText("9999");
        dialog.findViewById(R.id.btnOk).performClick();
        // A wrong code leaves pwdAgain on; the second try reuses the same EditText.
        assertTrue(SettingsKt.getPwdAgain());

        password.setText("1234");
        dialog.findViewById(R.id.btnOk).performClick();
        // Each click called exactly one callback, failed then pass. The correct code also clears
        // pwdAgain, so locked channels stop asking, and dismisses the dialog.
        assertEquals(Arrays.asList("failed", "pass"), events);
        assertFalse(SettingsKt.getPwdAgain());
        assertFalse(dialog.isShowing());
    }
}
