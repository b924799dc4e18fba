/*
 * Checks the user info, feedback and invite screens against the server replies these tests rely
 * on, reading views only after waitFor sees those replies arrive. Each test first puts the account
 * values in AccountsData, because the screens read the logged-in uid and the scores from there. It
 * then builds the activity with Robolectric and drives it with clicks and typed text. Started
 * screens are read with next(a), and toasts and dialogs come from Robolectric's shadows. The
 * feedback and invite tests also rely on earlier requests within the same test being remembered: a
 * second visit lists what the first one sent, and the sixth invite is refused.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.ui.activitys.FeedbackActivity;
import com.android.newsp.ui.activitys.InviteFriendActivity;
import com.android.newsp.ui.activitys.JifenExchangeActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.activitys.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 14: user info; job 16: feedback; job 23: invite a friend. */
public class UserTest extends AccountTestCase {

    @Test
    public void userInfoShowsStoredThenServerValuesAndSwitchesAccount() throws Exception {
        AccountsData.setAccountUid(context, "13800000000");
        // The stored score of -1 must be replaced by the server's value; the digits-only check
        // below fails if the minus sign remains.
        AccountsData.setAccountScore(context, -1);
        AccountsData.setAccountHistoryScore(context, 150);
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The uid is masked, keeping the first three and last four digits: 13800000000 is shown as
        // 138****0000 after the label text.
        assertEquals(context.getString(R.string.user_text_2) + "138****0000", text(a, R.id.user_account_id_tev));

        LinearLayout records = a.findViewById(R.id.user_invite_record_layout);
        // The invite records arrive from the server as two rows added to this layout, so the test
        // waits for both.
        waitFor(() -> records.getChildCount() == 2);
        assertEquals("13912345678", ((TextView) records.getChildAt(0).findViewById(R.id.phone_number)).getText().toString());
        assertEquals("2024-03-15 10:20", text(a, R.id.user_register_time));
        assertTrue(text(a, R.id.user_jifen_score_num).matches("\\d+"));
        assertTrue(text(a, R.id.user_star_num).matches("\\d+/10"));
        assertTrue(text(a, R.id.user_renren_num).matches("\\d+/5"));
        // Shows the number of invites, the number of friends who registered, and the points earned
        // from invites, all taken from the server's reply.
        assertEquals(List.of("2", "1", "50"), List.of(text(a, R.id.user_invite_num),
                text(a, R.id.user_register_num), text(a, R.id.user_invite_jifen)));

        click(a, R.id.user_what_exchange);
        assertEquals(JifenExchangeActivity.class.getName(), next(a).getComponent().getClassName());
        click(a, R.id.uesr_invite_friend);
        assertEquals(InviteFriendActivity.class.getName(), next(a).getComponent().getClassName());

        click(a, R.id.user_switch_account_but);
        // Confirming the switch clears the uid, zeroes both scores, sends a single false to heard,
        // opens the login screen and closes this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertNull(AccountsData.getAccountUid(context));
        assertEquals(0, AccountsData.getAccountScore(context));
        assertEquals(0, AccountsData.getAccountHistoryScore(context));
        assertEquals(List.of(false), heard);
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void userUnknownToTheServerKeepsTheStoredValues() throws Exception {
        AccountsData.setAccountUid(context, "13000000000");
        AccountsData.setAccountScore(context, 5);
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The toast shows when the server does not know the uid; the stored score of 5 then stays
        // and no invite rows are added.
        waitFor(() -> context.getString(R.string.user_text_3).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", text(a, R.id.user_jifen_score_num));
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.user_invite_record_layout)).getChildCount());
    }

    /** The feedback rows of a new feedback screen, once the server's list has arrived. */
    private ListAdapter feedbacks() throws InterruptedException {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        // Waits for more than one row, because the checks below begin at position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list.getAdapter();
    }

    private static String row(ListAdapter rows, int position, int id) {
        // Builds a fresh row view, with no view to reuse and no parent, and reads the text of one
        // TextView from it.
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsListedSentAndListedOnTheNextVisit() throws Exception {
        AccountsData.setAccountUid(context, "13912345678");
        ListAdapter rows = feedbacks();
        // Rows run newest first from position 1; the last row holds the oldest feedback, which was
        // rewarded, while row 1 has an empty score.
        int accepted = rows.getCount() - 1;
        assertEquals("希望夜间模式下字体能再大一点。", row(rows, accepted, R.id.content));
        assertEquals("已赠500积分，请查看积分详情", row(rows, accepted, R.id.score));
        assertEquals("", row(rows, 1, R.id.score));

        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(a, R.id.feedback_edit, "收藏夹能否按报纸分组？");
        // The toast confirms the submission; a new screen then lists the sent text at row 1 under
        // the logged-in uid.
        assertEquals(context.getString(R.string.toast_submited), toastAfterClick(a, R.id.feedback_but));
        rows = feedbacks();
        assertEquals("收藏夹能否按报纸分组？", row(rows, 1, R.id.content));
        assertEquals("13912345678", row(rows, 1, R.id.uid));
    }

    @Test
    public void feedbackNeedsALoginAndOneTo150Characters() throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(a, R.id.feedback_edit, "好");
        // Without a uid the login tip appears before the content is even looked at.
        assertEquals(context.getString(R.string.toast_login_tip), toastAfterClick(a, R.id.feedback_but));
        AccountsData.setAccountUid(context, "13912345678");
        // An empty text and one of 151 characters, one over the limit, are both refused, so
        // accepted lengths run from 1 to 150.
        for (String content : new String[] { "", "好".repeat(151) }) {
            type(a, R.id.feedback_edit, content);
            assertEquals(context.getString(R.string.toast_validate_tip), toastAfterClick(a, R.id.feedback_but));
        }
        // None of these refusals opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private InviteFriendActivity invite() {
        return Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
    }

    /**
     * Fills in both fields before every click, so a value from the previous call never carries
     * over.
     */
    private static String invite(InviteFriendActivity a, String phone, String name) throws InterruptedException {
        type(a, R.id.invite_phone, phone);
        type(a, R.id.invite_name, name);
        return toastAfterClick(a, R.id.invite_but);
    }

    @Test
    public void inviteOfANewNumberIsConfirmedAndCloses() throws Exception {
        AccountsData.setAccountUid(context, "13912345678");
        InviteFriendActivity a = invite();
        type(a, R.id.invite_phone, "13622220001");
        type(a, R.id.invite_name, "小张");
        click(a, R.id.invite_but);
        // Passing null waits for any dialog, because none was shown before this click.
        Dialog dialog = waitForHandyDialog(null);
        assertEquals(context.getString(R.string.dialog_invite_messege), content(dialog));
        // The screen stays open until the confirmation dialog's ok is pressed.
        assertFalse(a.isFinishing());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void inviteChecksAndRefusals() throws Exception {
        InviteFriendActivity a = invite();
        // The checks come in order: an empty number, a number that is too short (seven digits
        // here), then a name that is too long (six characters here).
        assertEquals(context.getString(R.string.toast_empty_phone_num), invite(a, "", ""));
        assertEquals(context.getString(R.string.toast_vilidte_phone_num), invite(a, "1362222", ""));
        assertEquals(context.getString(R.string.toast_validate_name), invite(a, "13622220002", "张三李四王五"));
        // Not logged in: the app is only shared.
        assertEquals(context.getString(R.string.toast_success_share), invite(a, "13622220002", ""));

        // From here on, the invites reach the server as a logged-in user's and draw the server's
        // refusals below.
        register("13711110005", "abc123");
        // The three refusals: the number is already registered, the number was already invited,
        // and the number is outside the served area.
        assertEquals(context.getString(R.string.toast_was_register), invite(a, "13800000000", ""));
        assertEquals(context.getString(R.string.toast_was_shared), invite(a, "13500001111", ""));
        assertEquals(context.getString(R.string.toast_no_area_user), invite(a, "12000000000", ""));
        for (int i = 0; i < 5; i++) {
            // Each accepted invite opens a dialog that is newer than the one recorded before the
            // click; it is dismissed so that the screen stays open.
            Dialog before = ShadowDialog.getLatestDialog();
            // Makes 13622230000 to 13622230004; the name field keeps the empty value set by the
            // last call.
            type(a, R.id.invite_phone, "1362223000" + i);
            click(a, R.id.invite_but);
            waitForHandyDialog(before).dismiss();
        }
        // After five accepted invites, the sixth number is refused with the no-more toast.
        assertEquals(context.getString(R.string.toast_no_more), invite(a, "13622230005", ""));
        // A refusal leaves the screen open.
        assertFalse(a.isFinishing());
    }
}
