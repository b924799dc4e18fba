/*
 * Exercises a prize's detail screen and its exchange, and the record screens that list, open and
 * delete exchanges, all against the test server. prizeById opens PrizesDetailActivity with a
 * prize_id extra and waits for either a toast or the visible content, so it serves found and
 * unknown prizes alike. records opens RecordActivity and waits until its loading text is gone.
 * Dialog text and clicks go through JifenTest's static helpers.
 */
package com.android.newsp.ui;

import static com.android.newsp.ui.JifenTest.clickDialog;
import static com.android.newsp.ui.JifenTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.JifenExchangeActivity;
import com.android.newsp.ui.activitys.PrizesDetailActivity;
import com.android.newsp.ui.activitys.RecordActivity;
import com.android.newsp.ui.activitys.RecordDetailActivity;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A prize's detail screen and exchange, and the exchange records with their detail. */
public class PrizeAndRecordTest extends NewspTestCase {

    private PrizesDetailActivity prizeById(String id) throws InterruptedException {
        PrizesDetailActivity activity = Robolectric.buildActivity(PrizesDetailActivity.class,
                new Intent(context, PrizesDetailActivity.class).putExtra("prize_id", id)).setup().get();
        // Either signal ends the wait: a toast for a failed lookup, or visible content for a
        // loaded prize. Callers then check which one happened.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return activity;
    }

    private RecordActivity records() throws InterruptedException {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.loading_tev).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void prizeFromTheListIsExchangedAfterConfirmationAndShared() throws Exception {
        // An account must be set before the exchange screen loads the score.
        AccountsData.setAccountUid(context, "13800000000");
        JifenExchangeActivity jifen = Robolectric.buildActivity(JifenExchangeActivity.class).setup().get();
        ListView list = jifen.findViewById(R.id.prize_listview);
        TextView score = jifen.findViewById(R.id.user_score_num);
        // The list and the score load separately, and a score other than "0" shows that the score
        // has arrived.
        waitFor(() -> list.getCount() > 1 && !score.getText().toString().equals("0"));
        int before = Integer.parseInt(score.getText().toString());
        // Position 2 is the 300-point prize; its detail screen is built from the intent that the
        // click started.
        list.performItemClick(null, 2, 2);
        PrizesDetailActivity activity = Robolectric.buildActivity(PrizesDetailActivity.class,
                shadowOf(jifen).getNextStartedActivity()).setup().get();
        assertEquals("[300积分兑换]\n电影票两张", text(activity, R.id.score_prize_name));
        assertEquals("使用300积分兑换", text(activity, R.id.exchange_but));

        // The first button only opens a dialog naming the prize, and cancelling it changes
        // nothing; the second button's confirmation dialog is kept so the wait can tell when a new
        // dialog replaces it.
        activity.findViewById(R.id.exchange_but).performClick();
        assertTrue(dialogText(R.id.content).contains("电影票两张"));
        clickDialog(R.id.cancel);
        activity.findViewById(R.id.exchange_but_2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickDialog(R.id.ok);
        // the list screen hears of the new score
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && score.getText().toString().equals(String.valueOf(before - 300)));
        // For example, a score of 1000 before must read 700 now, and the history score holds the
        // 300 spent.
        assertEquals(String.valueOf(before - 300), score.getText().toString());
        assertEquals("兑换成功", dialogText(R.id.title));
        assertEquals(300, AccountsData.getAccountHistoryScore(context));
        clickDialog(R.id.ok); // 分享礼品
        // The share intent is ACTION_SEND, and its text ends with the prize's id=11.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=11"));

        // Up sets RESULT_OK and finishes the screen.
        activity.findViewById(R.id.view_up).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void prizeByIdIsFetchedAndBackGoesHome() throws Exception {
        // Prize 15 is fetched by id, and the progress container is hidden once it shows.
        PrizesDetailActivity activity = prizeById("15");
        assertEquals(View.GONE, activity.findViewById(R.id.progressContainer).getVisibility());
        assertEquals("[500积分兑换]\n景区门票", text(activity, R.id.score_prize_name));
        assertEquals("节假日不可使用", text(activity, R.id.explain_tev));
        // Back from a screen opened by id also starts HomeActivity before finishing.
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownPrizeAndExchangeWhileLoggedOutAreRefused() throws Exception {
        // For the unknown id 99 the data error toast shows, the progress container stays visible
        // and the content stays gone.
        PrizesDetailActivity activity = prizeById("99");
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());

        // prizeById stops at any toast, so without this reset the old toast would end the next
        // wait at once.
        ShadowToast.reset();
        activity = prizeById("12");
        // With no account set, exchange shows the login toast and opens no dialog.
        activity.findViewById(R.id.exchange_but).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsListTheExchangesAndOpenTheirDetail() throws Exception {
        AccountsData.setAccountUid(context, "13800000000");
        RecordActivity activity = records();
        ListView list = activity.findViewById(R.id.record_listview);
        // The last row is the oldest record, whose detail intent carries id 1.
        int last = list.getCount() - 1; // the oldest record
        View row = list.getAdapter().getView(last, null, list);
        assertEquals("定制帆布袋", ((TextView) row.findViewById(R.id.item_record_title_tev)).getText().toString());
        assertEquals("兑奖码：NP00000001", ((TextView) row.findViewById(R.id.item_record_id_tev)).getText().toString());
        assertEquals("已结束", ((TextView) row.findViewById(R.id.item_record_type_tev)).getText().toString());

        list.performItemClick(row, last, last);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
        // The detail loads asynchronously and shows main_layout once it is filled.
        waitFor(() -> detail.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals("定制帆布袋", text(detail, R.id.record_detail_title_tev));
        assertEquals("已结束", text(detail, R.id.record_detail_status_tev));
        assertEquals("消费：150积分", text(detail, R.id.record_detail_jifen_tev));
    }

    @Test
    public void recordsAreDeletedOneAndAllAfterTheirDialogs() throws Exception {
        // A separate account, so this test's records are only the ones it creates.
        AccountsData.setAccountUid(context, "13912345678");
        // A captured local variable must be effectively final, so the AtomicInteger gives the
        // callbacks a counter they can change.
        AtomicInteger made = new AtomicInteger();
        // Prize 13 is exchanged twice through HttpUtils, and both answers must arrive before the
        // record screen opens with its two records.
        for (int i = 0; i < 2; i++) { // two free prizes
            HttpUtils.post("UserAction.ashx", RequestParamsHelper.requestExchange("13912345678", 13),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            made.incrementAndGet();
                        }
                    });
        }
        waitFor(() -> made.get() == 2);
        RecordActivity activity = records();
        ListView list = activity.findViewById(R.id.record_listview);
        assertEquals(2, list.getCount());

        // Row 0's delete button: cancel keeps the row, and only ok deletes it.
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.item_record_delete_but);
        delete.performClick();
        clickDialog(R.id.cancel);
        delete.performClick();
        clickDialog(R.id.ok);
        waitFor(() -> list.getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // gone on the server too
        ListView reloaded = records().findViewById(R.id.record_listview);
        // A fresh RecordActivity reloads from the server and lists one record.
        assertEquals(1, reloaded.getCount());

        // Clear first asks in a dialog with this text; ok empties the list.
        activity.findViewById(R.id.record_clear_but).performClick();
        assertEquals("     确定清空所有兑换记录吗？", dialogText(R.id.content));
        clickDialog(R.id.ok);
        waitFor(() -> list.getCount() == 0);
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        // Reopening with no records left gives the no-records toast.
        records();
        assertEquals("暂时没有兑换记录", ShadowToast.getTextOfLatestToast());
        // nothing left on the server to clear
        activity.findViewById(R.id.record_clear_but).performClick();
        // A second clear from the first screen gets the failure toast, since the server has
        // nothing left to clear.
        clickDialog(R.id.ok);
        waitFor(() -> "清空失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("清空失败", ShadowToast.getTextOfLatestToast());
    }
}
