/*
 * Tests JifenExchangeActivity, the points exchange page, against the paper server's prize and
 * account data. open stores the account uid (null means logged out), builds the page and waits
 * until the prize list holds more than its header at position 0. prizeIds reads prize ids from
 * position 1 on, and exchange clicks a row's exchange button through a freshly built adapter view.
 * The dialog helpers read and click the dialog shown last, which the confirm and result steps of
 * an exchange replace in turn. The default order is 13, 11, 14, 12, 16, 15, so positions 2, 3 and
 * 4 are prizes 11, 14 and 12.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.model.Prize;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.ui.activitys.JifenExchangeActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.activitys.PrizesDetailActivity;
import com.android.newsp.ui.activitys.RecordActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Points exchange: the prize list, its sort orders, the score and exchanging a prize. */
public class JifenTest extends NewspTestCase {

    /** Clicks a button of the dialog shown last. */
    static void clickDialog(int button) {
        // Package-visible and static so other tests can use it; it acts on whichever dialog
        // Robolectric recorded last.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static String dialogText(int view) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(view)).getText().toString();
    }

    private JifenExchangeActivity open(String uid) throws InterruptedException {
        AccountsData.setAccountUid(context, uid);
        JifenExchangeActivity activity = Robolectric.buildActivity(JifenExchangeActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.prize_listview);
        // A count of 1 is the header alone, so more than 1 means at least one prize has arrived.
        waitFor(() -> list.getCount() > 1);
        return activity;
    }

    private static List<Integer> prizeIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            ids.add(((Prize) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /** Clicks the exchange button of the row at a list position (the header is position 0). */
    private static void exchange(ListView list, int position) {
        // getView builds a new row view for that position, and the click runs that prize's
        // exchange handling even though the row is not on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.exchange_prize_but).performClick();
    }

    @Test
    public void loggedInShowsScoreNoticeAndPrizesThatOpenTheirDetail() throws Exception {
        JifenExchangeActivity activity = open("13800000000");
        TextView score = activity.findViewById(R.id.user_score_num);
        // The score shows 0 until a later reply fills it in.
        waitFor(() -> !score.getText().toString().equals("0"));
        assertTrue(Integer.parseInt(score.getText().toString()) > 0);
        // The shown score and the score stored for the account must agree.
        assertEquals(score.getText().toString(), String.valueOf(AccountsData.getAccountScore(context)));
        assertEquals(View.GONE, activity.findViewById(R.id.user_score_not_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_not_login_view).getVisibility());
        // the notice still running, not the one that has ended
        waitFor(() -> activity.findViewById(R.id.user_prize_push_info).getVisibility() == View.VISIBLE);
        assertEquals("泉城文创礼盒即将上架，敬请期待！",
                ((TextView) activity.findViewById(R.id.user_prize_push_tev)).getText().toString());

        ListView list = activity.findViewById(R.id.prize_listview);
        // Position 2 is prize 11 in the default order; its detail screen is started with the prize
        // as a serializable extra.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrizesDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("电影票两张", ((Prize) intent.getSerializableExtra("prize")).getTitle());

        activity.findViewById(R.id.but_1).performClick();
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMultiPicturePrizeWithFewerThanThreePicturesIsListed() throws Exception {
        JsonObject prize = null;
        // served gives the server's own prize records, so editing one changes what the page
        // receives; the finally block puts the picture list back for later tests.
        for (JsonElement e : served("prizes")) {
            if (e.getAsJsonObject().get("ID").getAsInt() == 14) {
                prize = e.getAsJsonObject();
            }
        }
        String pictures = prize.get("OutImage").getAsString();
        // Keeps only the part before the first ∧, which leaves a single picture.
        prize.addProperty("OutImage", pictures.split("∧")[0]);
        try {
            ListView list = open("13800000000").findViewById(R.id.prize_listview);
            // Position 3 is prize 14; its row must still use the multi-picture layout with fewer
            // than three pictures.
            View row = list.getAdapter().getView(3, null, list);
            assertEquals("抽奖：智能手环", ((Prize) list.getItemAtPosition(3)).getTitle());
            assertEquals(View.VISIBLE, row.findViewById(R.id.more_pic_layout).getVisibility());
        } finally {
            prize.addProperty("OutImage", pictures);
        }
    }

    @Test
    public void aClosedPageNoLongerListensToAccountAndScore() throws Exception {
        ActivityController<JifenExchangeActivity> page = Robolectric.buildActivity(JifenExchangeActivity.class).setup();
        // Only the score notifier is checked before closing; after destroy, both notifiers must
        // have no observers left.
        assertEquals(1, ScoreNotifer.getInstance().countObservers());
        page.pause().stop().destroy();
        assertEquals(0, AccountNotifier.getInstance().countObservers());
        assertEquals(0, ScoreNotifer.getInstance().countObservers());
    }

    @Test
    public void popupSortsByNewestCountAndFree() throws Exception {
        JifenExchangeActivity activity = open("13800000000");
        ListView list = activity.findViewById(R.id.prize_listview);
        assertEquals(List.of(13, 11, 14, 12, 16, 15), prizeIds(list));
        // Each row is a popup button id followed by the prize ids it must list; the last row
        // returns to the default order.
        int[][] orders = { { R.id.order_2, 13, 12, 16, 14, 11, 15 }, { R.id.order_6, 13, 16 }, { R.id.order_1, 13, 11, 14, 12, 16, 15 } };
        for (int[] order : orders) {
            activity.findViewById(R.id.view_order).performClick();
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(order[0]).performClick();
            // A sort choice at once empties the list to its header and reloads, so the wait below
            // sees the new reply.
            assertEquals(1, list.getCount());
            waitFor(() -> list.getCount() > 1);
            List<Integer> expected = new ArrayList<>();
            for (int i = 1; i < order.length; i++) {
                expected.add(order[i]);
            }
            assertEquals(expected, prizeIds(list));
        }
    }

    @Test
    public void acceptedExchangeLowersScoreAndSharesTheGift() throws Exception {
        JifenExchangeActivity activity = open("13800000000");
        TextView score = activity.findViewById(R.id.user_score_num);
        waitFor(() -> !score.getText().toString().equals("0"));
        int before = Integer.parseInt(score.getText().toString());
        ListView list = activity.findViewById(R.id.prize_listview);
        // Position 4 is prize 12, which the share text names later.
        exchange(list, 4); // 定制帆布袋, 150 points
        assertTrue(dialogText(R.id.content).contains("定制帆布袋"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickDialog(R.id.ok);
        // Waiting for a new dialog and the lowered score together ensures that the result dialog
        // belongs to this exchange.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && score.getText().toString().equals(String.valueOf(before - 150)));
        assertEquals(String.valueOf(before - 150), score.getText().toString());
        assertEquals("兑换成功", dialogText(R.id.title));
        // The 150 points spent are recorded as the account's history score.
        assertEquals(150, AccountsData.getAccountHistoryScore(context));

        // In the success dialog, the cancel button is the share button.
        clickDialog(R.id.cancel); // 分享礼品
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=12"));
    }

    @Test
    public void exchangeWithoutEnoughPointsIsRefusedWithItsDialog() throws Exception {
        JifenExchangeActivity activity = open("13912345678");
        // This account has 60 points, under the 300 that the prize costs.
        exchange(activity.findViewById(R.id.prize_listview), 2); // 电影票两张, 300 points of 60
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickDialog(R.id.ok);
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("     积分不足，兑换失败", dialogText(R.id.content));
        // A refused exchange records no spent points.
        assertEquals(0, AccountsData.getAccountHistoryScore(context));
    }

    @Test
    public void loggedOutOffersLoginAndRefusesHistoryAndExchange() throws Exception {
        JifenExchangeActivity activity = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.user_score_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_score_not_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.uesr_invite_friend).getVisibility());

        activity.findViewById(R.id.but_1).performClick();
        // When logged out, the records button starts nothing and shows a toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        exchange(activity.findViewById(R.id.prize_listview), 2);
        assertNull(ShadowDialog.getLatestDialog());
        // Two toasts, one from the records button and one from the refused exchange, and no dialog
        // at all.
        assertEquals(2, ShadowToast.shownToastCount());

        activity.findViewById(R.id.user_not_login_view).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
