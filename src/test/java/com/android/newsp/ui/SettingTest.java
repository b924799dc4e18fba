/*
 * Checks the settings screen. The five checkboxes are stored and shown again by a new screen. The
 * article and about screens follow them: image layout, page-turn menu, night-mode box and
 * keep-screen-on flag. The cache size is shown and cleared only after OK, the version check
 * behaves differently with the server down and up, and the other entries open their screens. Each
 * test opens its own SettingActivity through open, so the stored preferences are what carries
 * state from one screen to the next.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.model.News;
import com.android.newsp.ui.activitys.AboutActivity;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.activitys.FeedbackActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.activitys.SettingActivity;
import com.android.newsp.ui.activitys.TougaoActivity;
import com.android.newsp.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import paperserver.PaperServer;

public class SettingTest extends NewspTestCase {

    /**
     * Every box starts unchecked: one click each turns all five settings on, as the next assertion
     * shows.
     */
    private static final int[] BOXES = { R.id.netmanager_checkbox_showimage,
            R.id.commonsetting_checkbox_notifiaction, R.id.commonsetting_checkbox_nightmode,
            R.id.commonsetting_checkbox_alwayslight, R.id.commonsetting_checkbox_turningpage };

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void write(File file, int bytes) throws Exception {
        // The folder may not exist yet, so it is created before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds only zero bytes. Just its size counts.
            out.write(new byte[bytes]);
        }
    }

    /** Job 15: each box stores its setting, shows it on return, and the reading screens follow it. */
    @Test
    public void checkboxesAreStoredShownOnReturnAndFollowed() throws Exception {
        SettingActivity settings = open();
        for (int id : BOXES) {
            settings.findViewById(id).performClick();
        }
        assertTrue(PreferencesData.getOpenNoImageMode(context) && PreferencesData.getIsPushNotification(context)
                && PreferencesData.getIsNightMode(context) && PreferencesData.getIsAlwaysLight(context)
                && PreferencesData.getIsPageTurning(context));
        // A new screen reads the stored settings, so its boxes show what the first screen saved.
        SettingActivity again = open();
        for (int id : BOXES) {
            assertTrue(((CheckBox) again.findViewById(id)).isChecked());
        }

        String picture = "http://paper-server.example:8002/android/img/p137-60000-1.png";
        // One stored news row lets the article screen show content without loading it from the
        // server.
        new DbNews(context).bulkInsert(Collections.singletonList(new News(60000, "标题", "T1A", picture, "A01版 要闻",
                "2024-06-10 07:00", "正文", "0", picture, "137", "济南新闻", "6")));
        Intent read = new Intent(context, ArticlesActivity.class).putExtra("paper_id", "137")
                .putExtra("type_id", "6").putExtra("id", 60000L);
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, read).setup().get();
        // The content layout loads asynchronously and may not be inflated yet, hence the null
        // check.
        waitFor(() -> articles.findViewById(R.id.article_content_layout) != null
                && articles.findViewById(R.id.article_content_layout).getVisibility() == View.VISIBLE);
        // No-image mode hides the image layout, page turning shows the left-right menu, night mode
        // checks the box, and always-light keeps the screen on.
        assertEquals(View.GONE, articles.findViewById(R.id.article_image_layout).getVisibility());
        assertEquals(View.VISIBLE, articles.findViewById(R.id.left_right_menu_layout).getVisibility());
        assertTrue(((CheckBox) articles.findViewById(R.id.submore_night_mode_check)).isChecked());
        assertTrue(keptOn(articles));

        // Unchecking always-light on the second settings screen is enough for the next screen
        // opened to leave the flag off.
        again.findViewById(R.id.commonsetting_checkbox_alwayslight).performClick();
        assertFalse(keptOn(Robolectric.buildActivity(AboutActivity.class).setup().get()));
    }

    private static boolean keptOn(Activity activity) {
        // The window flags are a bit set, so the keep-screen-on bit is masked out.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** The cache folder's size is shown; clearing asks first, and only its OK empties the cache. */
    @Test
    public void cacheSizeIsShownAndClearedAfterTheDialog() throws Exception {
        // 1536 bytes / 1024 = 1.5, shown as 1.50KB. Since the shown size is exactly that, the
        // 10-byte image-cache file is not part of the figure.
        write(new File(Constant.CACHEPATH, "cached"), 1536);
        File cached = ImageLoader.getInstance().getDiscCache().get("http://paper-server.example:8002/android/img/a.png");
        write(cached, 10);
        SettingActivity settings = open();
        TextView size = settings.findViewById(R.id.net_manager_cacche_size);
        waitFor(() -> size.getText().length() > 0);
        assertEquals("   (1.50KB)", size.getText().toString());

        settings.findViewById(R.id.net_manager_clean_cache).performClick();
        // Cancel must leave the cache alone. The second click opens a new dialog for the OK path.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        settings.findViewById(R.id.net_manager_clean_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("     " + settings.getString(R.string.setting_text_1),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The image file survives the cancel and the opening of the second dialog.
        assertTrue(cached.exists());
        dialog.findViewById(R.id.ok).performClick();
        // OK clears asynchronously: the label falls to (0), the image-cache file is gone and a
        // toast confirms.
        waitFor(() -> size.getText().toString().equals("   (0)"));
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.setting_text_3), ShadowToast.getTextOfLatestToast());
    }

    /** A tap on the version row asks the paper server: out of service it says so, else offers its newer version. */
    @Test
    public void manualUpdateCheckOffersTheNewerVersion() throws Exception {
        SettingActivity settings = open();
        // The version label ends in the app's version followed by a closing parenthesis.
        assertEquals(settings.getString(R.string.setting_check_version) + "1.0)",
                ((TextView) settings.findViewById(R.id.version_name_tev)).getText().toString());
        try {
            // setDown sits inside try, so the finally block restores the server even if the toast
            // never comes.
            PaperServer.setDown(true);
            settings.findViewById(R.id.common_setting_updateVersion).performClick();
            waitFor(() -> settings.getString(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PaperServer.setDown(false);
        }
        // A failed check shows a toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        settings.findViewById(R.id.common_setting_updateVersion).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.update_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // OK starts an ACTION_VIEW intent for the served apk.
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://paper-server.example:8002/android/newsp.apk", download.getDataString());
    }

    /** Login, feedback, about and tougao open their screens; the account entry opens the sharing service's user centre. */
    @Test
    public void entriesOpenTheirScreens() {
        SettingActivity settings = open();
        int[] ids = { R.id.user_manager_login_before, R.id.setting_feedback, R.id.setting_about, R.id.setting_tougao };
        Class<?>[] screens = { LoginActivity.class, FeedbackActivity.class, AboutActivity.class, TougaoActivity.class };
        // ids and screens are parallel arrays, so entry i must open screens[i].
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        settings.findViewById(R.id.setting_app_account).performClick();
        // The account entry only writes a log line under this tag. The first message names the
        // user centre.
        assertEquals("user centre of com.umeng.share", ShadowLog.getLogsForTag("UMSocialService").get(0).msg);
    }
}
