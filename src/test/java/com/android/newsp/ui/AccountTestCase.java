/*
 * Shared base for account screen tests. Each test adds an observer to the AccountNotifier
 * singleton before it runs and removes it afterwards, collecting every broadcast value in heard.
 * The helpers type into and click views, wait for toasts, dialogs and the code the paper server
 * records for a number, and register chains them to take Register2Activity through a full
 * registration.
 */
package com.android.newsp.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.ui.activitys.Register2Activity;
import com.android.newsp.views.HandyDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import paperserver.PaperServer;

/** Screens of the account jobs: typing, clicking, and waiting for the server's replies. */
public abstract class AccountTestCase extends NewspTestCase {

    /** What the account observers heard during the test. */
    protected final List<Object> heard = new ArrayList<>();
    /**
     * Keeping one instance per test object lets deleteObserver remove exactly the observer that
     * listen added, so the singleton does not carry observers from one test into the next.
     */
    private final Observer observer = (o, arg) -> heard.add(arg);

    @Before
    public void listen() {
        AccountNotifier.getInstance().addObserver(observer);
    }

    @After
    public void stopListening() {
        AccountNotifier.getInstance().deleteObserver(observer);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks the
        // result.
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks and returns the next toast. */
    protected static String toastAfterClick(Activity a, int id) throws InterruptedException {
        // Clearing first keeps a toast from an earlier step from being taken as this click's.
        ShadowToast.reset();
        click(a, id);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a new two-button dialog and returns its text. */
    protected static Dialog waitForHandyDialog(Dialog before) throws InterruptedException {
        // Comparing with the dialog passed in skips one already on screen, and only a HandyDialog
        // counts.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HandyDialog && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    protected static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString().trim();
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The code the server sent, once step two has handled the reply that says so (its toast). */
    protected static String sentCode(Activity step2, String phone) throws InterruptedException {
        // Both conditions are required because the server can hold the code before step two has
        // handled the reply; typing the code earlier could race the activity.
        waitFor(() -> PaperServer.codeFor(phone) != null
                && step2.getString(R.string.register2_text_9).equals(ShadowToast.getTextOfLatestToast()));
        return PaperServer.codeFor(phone);
    }

    /** Registers the number on the server through step two with the code the server keeps. */
    protected void register(String phone, String pwd) throws InterruptedException {
        // The mobileNum and pwd extras are the inputs that step two is started with.
        Intent intent = new Intent(context, Register2Activity.class).putExtra("mobileNum", phone).putExtra("pwd", pwd);
        Register2Activity step2 = Robolectric.buildActivity(Register2Activity.class, intent).setup().get();
        type(step2, R.id.validate_number, sentCode(step2, phone));
        click(step2, R.id.register_ok);
        // Registration counts as done once step two finishes.
        waitFor(step2::isFinishing);
    }
}
