/*
 * Drives the login screen and checks what each outcome leaves behind: the stored account and
 * score, the list heard, toasts, started screens and whether the screen finishes. The login helper
 * builds a fresh, fully set-up LoginActivity and types both fields, so each test starts from its
 * own screen. The context, heard and the type, click, waitFor, toastAfterClick and next helpers
 * come from the superclass.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.activitys.ModifyPwd1Activity;
import com.android.newsp.ui.activitys.Register1Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 11: login. */
public class LoginTest extends AccountTestCase {

    /**
     * setup() takes the new LoginActivity through create, start and resume before the fields are
     * typed; login is not clicked, so callers can still change the fields.
     */
    private LoginActivity login(String account, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.account, account);
        type(a, R.id.password, pwd);
        return a;
    }

    @Test
    public void rightAccountIsStoredObserversHearTrueAndTheScreenCloses() throws Exception {
        LoginActivity a = login("13912345678", "654321");
        click(a, R.id.login);
        // The login answers asynchronously, so the checks wait until the screen finishes instead
        // of asserting right after the click.
        waitFor(a::isFinishing);
        assertEquals("13912345678", AccountsData.getAccountUid(context));
        // Only a positive score is required, so the test does not depend on the exact number
        // stored.
        assertTrue(AccountsData.getAccountScore(context) > 0);
        // heard must hold exactly one entry, true; a second entry or a false one fails the
        // equality.
        assertEquals(List.of(true), heard);
    }

    @Test
    public void eachLocalCheckHasItsToastAndSendsNothing() throws Exception {
        // Each row holds an account, a password and the expected toast: a blank-only account, ten
        // digits, then a five- and a seventeen-character password sharing one toast, so both
        // length bounds are checked.
        String[][] cases = {
                { "   ", "123456", context.getString(R.string.toast_can_not_empty) },
                { "1380000000", "123456", context.getString(R.string.toast_at_least_eleven) },
                { "13800000000", "12345", context.getString(R.string.toast_validate_password) },
                { "13800000000", "12345678901234567", context.getString(R.string.toast_validate_password) } };
        // One screen serves every row, and both fields are retyped before each click.
        LoginActivity a = login("", "");
        for (String[] c : cases) {
            type(a, R.id.account, c[0]);
            type(a, R.id.password, c[1]);
            // The account is the assertion message, so a failure names the row that broke.
            assertEquals(c[0], c[2], toastAfterClick(a, R.id.login));
        }
        // After all four refusals no dialog has been shown and the screen is still open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // With password 000000 the error toast appears, no account is stored, the screen stays
        // open and heard stays empty.
        LoginActivity a = login("13800000000", "000000");
        assertEquals(context.getString(R.string.toast_error_user), toastAfterClick(a, R.id.login));
        assertNull(AccountsData.getAccountUid(context));
        assertFalse(a.isFinishing());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void forgottenPasswordAndRegisterOpenTheirFirstSteps() {
        // Each link finishes the login screen, so a second fresh screen is built before the
        // register link is tried.
        LoginActivity a = login("", "");
        click(a, R.id.forget_pwd);
        assertEquals(ModifyPwd1Activity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        a = login("", "");
        click(a, R.id.register_ok);
        assertEquals(Register1Activity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
