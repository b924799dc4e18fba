/*
 * Drives ArticlesActivity, the article reader, against the paper server. store fetches type 3 of
 * paper 137 and bulk-inserts it into DbNews, start launches the reader with paper, type and item
 * extras, and open waits until the shown ViewPager page has loaded its news. The tests press menu
 * buttons and send keys, then read back preferences, favourites, server scores, started intents
 * and toasts. Some hold the PaperServer class lock or capture AsyncTask runs so that the reader
 * closes before a reply or read completes. Constant.No_STAR is a static flag shared across tests,
 * so the tests that use it clear it.
 */
package com.android.newsp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.DbFavorite;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.datalist.Newses;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.activitys.ImageShowActivity;
import com.android.newsp.ui.activitys.InviteFriendActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.fragments.ArticleFragment;
import com.android.newsp.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import paperserver.PaperServer;

/**
 * Job 8: the article reader over the stored items of paper 137's type 3, newest first: 60064,
 * 60054 (star), 60044, 60034 (star), 60024 (free call); older ones come with "load more".
 */
public class ArticleReaderTest extends NewspTestCase {

    private ActivityController<ArticlesActivity> reader;
    private ArticlesActivity activity;
    private ViewPager pager;

    /** Stores the tab's list as the news tab does. */
    private void store() throws Exception {
        // The parsed reply goes into the database, which is where the reader takes its items from.
        new DbNews(context).bulkInsert(Newses.fromJson(Reader.post("GetPaper.ashx",
                "action=GetTypeNews&PaperID=137&TypeID=3&ID=&Type=1")));
    }

    /** Opens the reader on an item, as a click on it does. */
    private void start(long id) {
        Intent intent = new Intent(context, ArticlesActivity.class).putExtra("paper_id", "137")
                .putExtra("type_id", "3").putExtra("id", id);
        reader = Robolectric.buildActivity(ArticlesActivity.class, intent).setup();
        activity = reader.get();
        pager = activity.findViewById(R.id.article_viewpager);
    }

    /** Stores the tab's list the first time and opens the reader on an item, once its page shows it. */
    private void open(long id) throws Exception {
        // activity is null only before the first open of a test, so a second open reuses the
        // stored rows instead of inserting them twice.
        if (activity == null) {
            store();
        }
        start(id);
        // The page's fragment and its news both load asynchronously after setup, so neither is
        // there right away.
        waitFor(() -> page() != null && page().getNews() != null);
    }

    /** Closes the reader while its request for the shown page is held back, then lets the reply in. */
    private void leaveBeforeTheReply(Runnable request) throws Exception {
        // The latest dialog is remembered so that the wait below recognises only the progress
        // dialog this request opens.
        Dialog before = ShadowDialog.getLatestDialog();
        // The reply stays held back while this block holds the PaperServer class lock, so the
        // reader is destroyed strictly before it can arrive; waitForReplies then lets it through.
        synchronized (PaperServer.class) {
            request.run();
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            reader.pause().stop().destroy();
        }
        waitForReplies();
    }

    private ArticleFragment page() {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", so the
        // shown page is found by building that tag for the current item; it is null while no
        // adapter is set.
        return pager.getAdapter() == null ? null : (ArticleFragment) activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.article_viewpager + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem()));
    }

    private <T extends View> T inPage(int id) {
        return page().getView().findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void key(int code) {
        // Calling onKeyDown directly runs only the activity's own key handling.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void readsTheClickedItemAndLoadsMoreAtTheEnd() throws Exception {
        open(60044);
        // The items are newest first (60064, 60054, 60044, ...), so 60044 is at index 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("A06版 民生", text(activity.getWindow().getDecorView(), R.id.article_content_pagename));
        assertEquals("菜价平稳 夏季蔬菜大量上市", text(page().getView(), R.id.article_title_tev));
        ViewGroup body = inPage(R.id.item_article_content_layout);
        assertEquals(2, body.getChildCount());
        assertTrue(((TextView) body.getChildAt(1)).getText().toString().startsWith("记者了解到"));

        // The heart toggles the item: the first click stores it as a favourite and the second
        // removes it.
        click(R.id.article_menu_btn_heart);
        assertTrue(DbFavorite.isExistsById(context, "60044"));
        click(R.id.article_menu_btn_heart);
        assertFalse(DbFavorite.isExistsById(context, "60044"));

        // Index 4 is the last of the five stored items; reaching it loads two older ones, giving 7
        // pages, and index 6 is the oldest of these.
        pager.setCurrentItem(4);
        waitFor(() -> pager.getAdapter().getCount() == 7);
        pager.setCurrentItem(6);
        waitFor(() -> page() != null && page().getNews() != null);
        assertEquals("夏季用电高峰来临 供电部门提示错峰用电", text(page().getView(), R.id.article_title_tev));

        ((ViewGroup) inPage(R.id.article_image_layout)).getChildAt(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://paper-server.example:8002/android/img/p137-60004-1.png", viewer.getStringExtra("picURL"));
    }

    @Test
    public void fontNightModeAndHiddenMenuAreStoredAndApplied() throws Exception {
        open(60044);
        click(R.id.article_menu_btn_more);
        click(R.id.submore_fontsize_small_but);
        shadowOf(getMainLooper()).idle();
        click(R.id.submore_night_mode_check);
        // The small font is stored as 0 and drawn at 17 px below.
        assertEquals(0, PreferencesData.getFontSize(context));
        assertTrue(PreferencesData.getIsNightMode(context));
        // The page is built again after these settings change, so the test waits until its body
        // has both children before reading the first paragraph.
        waitFor(() -> page().getNews() != null
                && ((ViewGroup) inPage(R.id.item_article_content_layout)).getChildCount() == 2);
        TextView paragraph = (TextView) ((ViewGroup) inPage(R.id.item_article_content_layout)).getChildAt(0);
        assertEquals(17f, paragraph.getTextSize(), 0.1f);
        assertEquals(context.getResources().getColor(R.color.font_color_night_mode), paragraph.getCurrentTextColor());

        click(R.id.submore_hide_menu_check);
        assertTrue(PreferencesData.getIsHideMenu(context));
        View menu = activity.findViewById(R.id.article_menu_layout);
        // Hiding the menu removes it from the layout, and the menu key brings it back.
        assertEquals(View.GONE, menu.getVisibility());
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Back closes an open panel first, then leaves.
        click(R.id.article_menu_btn_share);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_menu_subshare).getVisibility());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // Leaving with back sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void pageButtonsShowWithThePageTurningSetting() throws Exception {
        open(60064);
        // Page turning is off by default, so the left and right buttons are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.left_right_menu_layout).getVisibility());

        PreferencesData.setIsPageTurning(context, true);
        open(60064);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_right_menu_layout).getVisibility());
        // 60064 is at index 0, so left gives the first-page toast and right moves to index 1.
        click(R.id.article_left_menu_pic);
        assertEquals(context.getString(R.string.toast_first_page), ShadowToast.getTextOfLatestToast());
        click(R.id.article_right_menu_pic);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void sharesEarnPointsAndWeChatGoesThroughItsApp() throws Exception {
        String uid = Reader.user("13655508801");
        AccountsData.setAccountUid(context, uid);
        open(60044);
        // The score is read from the server, and the rise of 20 is waited for because the report
        // of the share is sent asynchronously.
        int before = Reader.score(uid);
        click(R.id.article_menu_btn_share);
        click(R.id.share_sina_weibo);
        assertEquals(context.getString(R.string.toast_success_share), ShadowToast.getTextOfLatestToast());
        waitFor(() -> Reader.score(uid) == before + 20);

        click(R.id.article_menu_btn_share);
        // This share starts the chat app's own share activity with the article link, ending in its
        // id, in EXTRA_TEXT, and closes the share panel.
        click(R.id.share_weixin);
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wechat.getComponent().getClassName());
        assertTrue(wechat.getStringExtra(Intent.EXTRA_TEXT).endsWith("Type=-1&&id=60044"));
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_menu_subshare).getVisibility());
    }

    @Test
    public void pointsStarAsksToLogInThenScoresOrInvites() throws Exception {
        Constant.No_STAR = false;
        open(60054);
        View star = inPage(R.id.article_btn_jifen);
        assertEquals(View.VISIBLE, star.getVisibility());
        // While logged out, the OK of the star's dialog leads to LoginActivity.
        star.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String uid = Reader.user("13655508802");
        AccountsData.setAccountUid(context, uid);
        int before = Reader.score(uid);
        // Once logged in, the star earns 10 points, hides itself and shows the points dialog; the
        // item's stored stars then become "-1".
        star.performClick();
        waitFor(() -> star.getVisibility() == View.GONE
                && ShadowDialog.getLatestDialog().findViewById(R.id.see_jifen_but) != null);
        assertEquals(before + 10, Reader.score(uid));
        waitFor(() -> "-1".equals(new DbNews(context).query(60054).getStars()));

        // A number the server does not know earns nothing: the invite dialog instead.
        AccountsData.setAccountUid(context, "10000000000");
        // Index 3 holds 60034, the other starred item.
        pager.setCurrentItem(3);
        waitFor(() -> page() != null && page().getNews() != null);
        View star2 = inPage(R.id.article_btn_jifen);
        assertEquals(View.VISIBLE, star2.getVisibility());
        star2.performClick();
        // The refusal sets No_STAR, and the OK of its dialog opens InviteFriendActivity.
        waitFor(() -> Constant.No_STAR);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Constant.No_STAR = false;
    }

    /** A type with nothing stored yet shows no page; once its items are stored the reader opens on the asked one, and follows their changes. */
    @Test
    public void aTypeWithNothingStoredOpensOnceItsItemsAreAndFollowsTheirChanges() throws Exception {
        start(60044);
        // With nothing stored, the reader logs a cursor count of 0 and the pager has no pages.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> "cursor_count=0".equals(log.msg)));
        assertEquals(0, pager.getChildCount());
        // The rows are inserted while the reader stays open, and it picks them up and shows the
        // asked item at index 2 without a restart.
        store();
        waitFor(() -> page() != null && page().getNews() != null);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("A06版 民生", text(activity.getWindow().getDecorView(), R.id.article_content_pagename));

        // the item read is removed from the store (as a refresh of its list does): its place shows the next one
        context.getContentResolver().delete(DataProvider.NEWSES_CONTENT_URI, "id=?", new String[] { "60044" });
        // After the delete, five items become four and index 2 holds 60034.
        waitFor(() -> pager.getAdapter().getCount() == 4 && page() != null && page().getNews() != null);
        assertEquals("60034", String.valueOf(page().getNews().getId()));
    }

    /** Pages closed before their stored item is read are left as they are. */
    @Test
    public void pagesClosedBeforeTheirItemIsReadStayEmpty() throws Exception {
        store();
        List<Runnable> reads = new ArrayList<>();
        // The runnables are captured instead of run, so the pages' database reads wait until the
        // reader is destroyed; reset in finally puts the executor back even when a wait fails.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        try {
            start(60044);
            waitFor(() -> !reads.isEmpty());
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        TextView title = inPage(R.id.article_title_tev);
        reader.pause().stop().destroy();
        // Running the captured reads after destroy and then idling must leave the page's title
        // empty.
        reads.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        assertEquals("", title.getText().toString());
    }

    /** Points given after the reader was closed are still recorded, and the invite after a refusal stays unshown. */
    @Test
    public void pointsReplyAfterTheReaderClosedIsRecorded() throws Exception {
        Constant.No_STAR = false;
        String uid = Reader.user("13655508804");
        AccountsData.setAccountUid(context, uid);
        // For 60054 the account is known, so the late reply still marks the item "-1"; the number
        // is then switched to an unknown one, so the reply for 60034 is a refusal that must set
        // No_STAR, though no invite is shown.
        for (long id : new long[] { 60054, 60034 }) {
            open(id);
            View star = inPage(R.id.article_btn_jifen);
            leaveBeforeTheReply(star::performClick);
            if (id == 60054) {
                waitFor(() -> "-1".equals(new DbNews(context).query(60054).getStars()));
                AccountsData.setAccountUid(context, "10000000000");
            }
        }
        assertTrue(Constant.No_STAR);
        Constant.No_STAR = false;
    }

    /** A free call whose request fails after the reader was closed closes its progress dialog. */
    @Test
    public void freeCallFailingAfterTheReaderClosedEndsItsProgress() throws Exception {
        AccountsData.setAccountUid(context, "13700003333");
        open(60024);
        View call = ((ViewGroup) inPage(R.id.call_layout)).getChildAt(0).findViewById(R.id.call_button);
        // The server is down, so the request fails; finally brings it back up even when the test
        // fails.
        PaperServer.setDown(true);
        try {
            leaveBeforeTheReply(() -> {
                call.performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            });
        } finally {
            PaperServer.setDown(false);
        }
        // The progress dialog opened by the request must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void freeCallAsksANumberWhenLoggedOutAndTakesTheAccountsOtherwise() throws Exception {
        open(60024);
        ViewGroup calls = inPage(R.id.call_layout);
        // Item 60024 has a single free-call entry.
        assertEquals(1, calls.getChildCount());
        assertEquals("家电清洗预约", text(calls, R.id.text));
        View call = calls.getChildAt(0).findViewById(R.id.call_button);
        call.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.edit1);
        // A seven-digit number is rejected with a toast, and an eleven-digit one is submitted,
        // with the toast naming that number.
        phone.setText("1370000");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(context.getString(R.string.article_fragment_text_13), ShadowToast.getTextOfLatestToast());
        phone.setText("13700001111");
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> "已提交，泉城家政服务中心将尽快回电至13700001111".equals(ShadowToast.getTextOfLatestToast()));

        // With an account set, the dialog's OK submits the account's own number and needs no
        // typing.
        AccountsData.setAccountUid(context, "13700002222");
        call.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "已提交，泉城家政服务中心将尽快回电至13700002222".equals(ShadowToast.getTextOfLatestToast()));
    }
}
