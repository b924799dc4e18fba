/*
 * Walks through registration and password change one step at a time. Each step's activity is
 * started with the intent the previous step produced, as read back by next. stepOne fills the
 * three fields and presses OK. codeStep types the code the server sent, waits for the step to
 * finish and returns the next intent. The checks read the stored account uid, the heard list from
 * the test base, toasts, dialogs and the label texts. Each test uses its own phone number, so
 * registrations on the shared server do not collide.
 */
package com.android.newsp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.activitys.ModifyPwd1Activity;
import com.android.newsp.ui.activitys.ModifyPwd2Activity;
import com.android.newsp.ui.activitys.ModifyPwd3Activity;
import com.android.newsp.ui.activitys.Register1Activity;
import com.android.newsp.ui.activitys.Register2Activity;
import com.android.newsp.ui.activitys.Register3Activity;
import com.android.newsp.ui.activitys.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import paperserver.PaperServer;

/** Job 12: registration in three steps; job 13: password change in three steps. */
public class RegisterTest extends AccountTestCase {

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() runs the activity up to resumed, so its views can be typed into and clicked at
        // once.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Fills step one and returns the intent of step two, or null when a toast refused it. */
    private static Intent stepOne(Activity a, String phone, String pwd, String repeat) {
        type(a, R.id.phone_number, phone);
        type(a, R.id.phone_pwd, pwd);
        type(a, R.id.phone_pwd2, repeat);
        click(a, R.id.register_ok);
        return next(a);
    }

    private static Intent codeStep(Activity step2, String phone) throws InterruptedException {
        // sentCode supplies the code the server issued for this number to this screen.
        type(step2, R.id.validate_number, sentCode(step2, phone));
        click(step2, R.id.register_ok);
        // The code check is asynchronous. Finishing marks acceptance, and only then is the next
        // intent read.
        waitFor(step2::isFinishing);
        return next(step2);
    }

    @Test
    public void newNumberIsRegisteredWithTheServersCode() throws Exception {
        String phone = "13711110001";
        Register1Activity step1 = start(Register1Activity.class, null);
        Intent toStep2 = stepOne(step1, phone, "abc123", "abc123");
        // Valid input makes step one finish itself.
        assertTrue(step1.isFinishing());
        Register2Activity step2 = start(Register2Activity.class, toStep2);
        assertEquals("您的手机号码为：" + phone, text(step2, R.id.phone_number));

        Register3Activity step3 = start(Register3Activity.class, codeStep(step2, phone));
        assertEquals(phone, AccountsData.getAccountUid(context));
        // A finished registration leaves exactly one true in heard.
        assertEquals(List.of(true), heard);
        assertEquals(context.getString(R.string.register3_text_1) + "\t" + phone, text(step3, R.id.phone_number_info));
        click(step3, R.id.view_score);
        assertEquals(UserActivity.class.getName(), next(step3).getComponent().getClassName());

        // The server now knows the number: asking again shows the registered-user dialog, which closes step two.
        Register2Activity again = start(Register2Activity.class, toStep2);
        Dialog dialog = waitForHandyDialog(null);
        assertEquals(context.getString(R.string.register2_text_6), content(dialog));
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void stepOneChecksOfRegistrationAndPasswordChange() throws Exception {
        // Each row holds the phone, the password, its repeat and the expected toast: an empty
        // phone, a ten-digit phone, repeats that differ, and a password padded with spaces.
        String[][] cases = {
                { "", "abc123", "abc123", context.getString(R.string.register1_validate_1) },
                { "1371111000", "abc123", "abc123", context.getString(R.string.register1_validate_2) },
                { "13711110009", "abc123", "abc124", context.getString(R.string.register1_validate_3) },
                { "13711110009", "  abc  ", "  abc  ", context.getString(R.string.register1_validate_4) } };
        // Both step-one screens must reject the same input with the same messages.
        for (Class<? extends Activity> c : List.of(Register1Activity.class, ModifyPwd1Activity.class)) {
            Activity a = start(c, null);
            for (String[] k : cases) {
                type(a, R.id.phone_number, k[0]);
                type(a, R.id.phone_pwd, k[1]);
                type(a, R.id.phone_pwd2, k[2]);
                assertEquals(c.getSimpleName(), k[3], toastAfterClick(a, R.id.register_ok));
            }
            // None of the rows lets the screen move on.
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void codeStepChecksTheCodeAndResendsAfterTheCountdown() throws Exception {
        String phone = "13711110002";
        Register2Activity step2 = start(Register2Activity.class,
                new Intent().putExtra("mobileNum", phone).putExtra("pwd", "abc123"));
        String code = sentCode(step2, phone);
        type(step2, R.id.validate_number, "");
        // An empty code, a four-digit code and a wrong five-digit code each give their own toast.
        assertEquals(context.getString(R.string.register2_text_3), toastAfterClick(step2, R.id.register_ok));
        type(step2, R.id.validate_number, "1234");
        assertEquals(context.getString(R.string.register2_text_4), toastAfterClick(step2, R.id.register_ok));
        // Picks a five-digit code that cannot be the real one: 88888 if the sent code is 99999,
        // otherwise 99999.
        type(step2, R.id.validate_number, code.equals("99999") ? "88888" : "99999");
        assertEquals(context.getString(R.string.register2_text_11), toastAfterClick(step2, R.id.register_ok));

        // The label counts down; once it is over, a tap asks for a new code.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(context.getString(R.string.register2_text_1) + "59)", text(step2, R.id.get_validate_number_but));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(context.getString(R.string.register2_text_2), text(step2, R.id.get_validate_number_but));
        // A tap after the countdown asks for a new code, so the server's code for the number
        // changes.
        assertEquals(context.getString(R.string.register2_text_9), toastAfterClick(step2, R.id.get_validate_number_but));
        assertNotEquals(code, PaperServer.codeFor(phone));
        assertFalse(step2.isFinishing());
        // The code was never accepted, so nothing was heard.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void passwordChangeSetsTheNewPasswordOnTheServer() throws Exception {
        String phone = "13711110003";
        // register creates the account. Clearing the uid and heard makes the change flow start
        // logged out and count only its own notification.
        register(phone, "abc123");
        AccountsData.setAccountUid(context, null);
        heard.clear();

        ModifyPwd1Activity step1 = start(ModifyPwd1Activity.class, null);
        ModifyPwd2Activity step2 = start(ModifyPwd2Activity.class, stepOne(step1, phone, "xyz789", "xyz789"));
        ModifyPwd3Activity step3 = start(ModifyPwd3Activity.class, codeStep(step2, phone));
        assertEquals(phone, AccountsData.getAccountUid(context));
        assertEquals(List.of(true), heard);
        assertEquals(context.getString(R.string.modify_text_3), text(step3, R.id.congratulation_tev));
        assertEquals(context.getString(R.string.register3_text_1) + "\t" + phone, text(step3, R.id.phone_number_info));
        // After a password change, step three hides need_hide_layout.
        assertEquals(View.GONE, step3.findViewById(R.id.need_hide_layout).getVisibility());

        // The login screen finishes only when the server accepts the new password, which proves
        // the change reached it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, phone);
        type(login, R.id.password, "xyz789");
        click(login, R.id.login);
        waitFor(login::isFinishing);
    }

    @Test
    public void passwordChangeRefusesAnUnknownNumber() throws Exception {
        ModifyPwd2Activity step2 = start(ModifyPwd2Activity.class,
                new Intent().putExtra("mobileNum", "13711110004").putExtra("pwd", "xyz789"));
        // An unknown number gets the empty-user dialog instead of a code. Cancel closes step two.
        Dialog dialog = waitForHandyDialog(null);
        assertEquals(context.getString(R.string.modifypwd_empty_user), content(dialog));
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(step2.isFinishing());
    }
}
