/*
 * Drives DirectArticleActivity under Robolectric as a reader would when an article is opened
 * straight from its id: loading from the paper server, opening images, favouriting, settings,
 * sharing for points, and the failure and early-close paths. The open helper builds and sets up
 * the activity from an intent carrying article_id and keeps it in the activity field. The view,
 * click and key helpers then act on that field, so open must run first in each test. Server work
 * finishes off the main thread, so each test waits for a visible result before asserting.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.DbFavorite;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.ui.activitys.DirectArticleActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.ImageShowActivity;
import com.android.newsp.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paperserver.PaperServer;

/** Job 9: an article opened by its id, as a pushed notice or the welcome entry opens it. */
public class DirectArticleTest extends NewspTestCase {

    /**
     * Set by open and read by every other helper; each open replaces it.
     */
    private DirectArticleActivity activity;

    private void open(String articleId) {
        Intent intent = new Intent(context, DirectArticleActivity.class).putExtra("article_id", articleId);
        // setup takes the activity through create, start and resume, so the article request is
        // already under way when open returns.
        activity = Robolectric.buildActivity(DirectArticleActivity.class, intent).setup().get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void key(int code) {
        // Calls onKeyDown directly with a down event and skips the view tree, so only the
        // activity's own key handling runs.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void showsTheArticleFromTheServerAndGoesHomeOnBack() throws Exception {
        open("60024");
        // The title arrives with the reply, so once it matches, the article's other views can be
        // checked.
        waitFor(() -> "家电清洗需求旺 家政服务预约火爆".equals(view(R.id.article_title_tev).getText().toString()));
        assertEquals("A06版 民生", view(R.id.tab_name).getText().toString());
        assertTrue(view(R.id.article_content_tev).getText().toString().startsWith("入夏以来空调清洗"));
        ViewGroup calls = activity.findViewById(R.id.call_layout);
        // The first child of call_layout is the article's first call row, read through that row's
        // own text view.
        assertEquals("家电清洗预约", ((TextView) calls.getChildAt(0).findViewById(R.id.text)).getText().toString());

        ViewGroup images = activity.findViewById(R.id.article_image_layout);
        // Clicking the first picture must start the image viewer with that picture's address in
        // picURL.
        images.getChildAt(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://paper-server.example:8002/android/img/p137-60024-1.png", viewer.getStringExtra("picURL"));

        // The heart toggles: the first click stores the article id in the favourites table and the
        // second removes it.
        click(R.id.article_menu_btn_heart);
        assertTrue(DbFavorite.isExistsById(context, "60024"));
        click(R.id.article_menu_btn_heart);
        assertFalse(DbFavorite.isExistsById(context, "60024"));

        // Back on a directly opened article starts the home screen and finishes this one, instead
        // of only closing it.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsApplyToTheOpenArticle() throws Exception {
        open("60024");
        waitFor(() -> view(R.id.article_title_tev).length() > 0);
        // The first MENU press hides the bottom menu and the second shows it again, so its more
        // button can be clicked below.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, activity.findViewById(R.id.article_menu_layout).getVisibility());
        key(KeyEvent.KEYCODE_MENU);
        click(R.id.article_menu_btn_more);
        click(R.id.submore_fontsize_big_but);
        click(R.id.submore_night_mode_check);
        // The big size choice is stored as 2, and the open article's content then shows at 22 px;
        // night mode changes its text colour at once, without reopening.
        assertEquals(2, PreferencesData.getFontSize(context));
        assertTrue(PreferencesData.getIsNightMode(context));
        TextView content = view(R.id.article_content_tev);
        assertEquals(22f, content.getTextSize(), 0.1f);
        assertEquals(context.getResources().getColor(R.color.font_color_night_mode), content.getCurrentTextColor());
    }

    @Test
    public void sharesAndTheStarEarnPoints() throws Exception {
        // Cleared before the article opens so that the star button is shown; the field is static,
        // so the value stays for later tests.
        Constant.No_STAR = false;
        String uid = Reader.user("13655508803");
        AccountsData.setAccountUid(context, uid);
        open("60010");
        waitFor(() -> view(R.id.article_title_tev).length() > 0);
        // Read only after the article has loaded, so the share and the star are the only changes
        // measured against it.
        int before = Reader.score(uid);
        click(R.id.article_menu_btn_share);
        click(R.id.share_qq_weibo);
        assertEquals(context.getString(R.string.toast_success_share), ShadowToast.getTextOfLatestToast());
        View star = activity.findViewById(R.id.article_btn_jifen);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        // Once used, the star hides itself and a dialog holding see_jifen_but appears.
        waitFor(() -> star.getVisibility() == View.GONE
                && ShadowDialog.getLatestDialog().findViewById(R.id.see_jifen_but) != null);
        // The share and the star are worth 20 and 10 points, so the server's score must end 30
        // above the earlier value.
        waitFor(() -> Reader.score(uid) == before + 20 + 10);

        click(R.id.article_menu_btn_share);
        click(R.id.share_friend);
        // Sharing to friends starts an outside app's timeline screen by its class name; the shared
        // text ends with the article's type and id.
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertTrue(moments.getStringExtra(Intent.EXTRA_TEXT).endsWith("Type=-1&&id=60010"));
    }

    /** An article closed before the server answers, with the article or a failure, is left as it is. */
    @Test
    public void anArticleClosedBeforeItsReplyIsLeftAsItIs() throws Exception {
        // Runs twice: with down false the held request is answered with the article, with down
        // true it fails; either way the late reply must leave the closed activity alone.
        for (boolean down : new boolean[] { false, true }) {
            Intent intent = new Intent(context, DirectArticleActivity.class).putExtra("article_id", "60024");
            TextView title;
            // Holding the server's class lock keeps the reply back until the activity is destroyed
            // and the server state for this pass is set.
            synchronized (PaperServer.class) {
                ActivityController<DirectArticleActivity> left = Robolectric.buildActivity(DirectArticleActivity.class, intent).setup();
                // A visible progress bar shows that the request is in flight before the activity
                // is closed.
                waitFor(() -> left.get().findViewById(R.id.progressBar_Layout).getVisibility() == View.VISIBLE);
                // Kept so the title can still be checked after the lock is released and the reply
                // handled.
                title = left.get().findViewById(R.id.article_title_tev);
                left.pause().stop().destroy();
                PaperServer.setDown(down);
            }
            try {
                waitForReplies();
            } finally {
                // Reset in finally so a failed wait cannot leave the server down for the next pass
                // or test.
                PaperServer.setDown(false);
            }
            // An empty title shows that the late reply filled nothing in.
            assertEquals(0, title.length());
        }
    }

    @Test
    public void anUnknownIdSaysTheArticleFailed() throws Exception {
        // No article has id 1, so the request fails and a toast reports it.
        open("1");
        waitFor(() -> activity.getString(R.string.direct_article_exception)
                .equals(ShadowToast.getTextOfLatestToast()));
        // With no article loaded, the heart stores nothing.
        click(R.id.article_menu_btn_heart);
        assertFalse(DbFavorite.isExistsById(context, "1"));
    }
}
