/*
 * Covers the static pages, what an opened push notification starts, and the OAuth binding screen.
 * opened() sends the notification-opened broadcast, runs the main looper so the receiver handles
 * it, and returns the activity started from the application with FLAG_ACTIVITY_NEW_TASK, which
 * Android requires outside an activity. authorize() reads the URL the binding screen loaded into
 * its WebView, requests it without following redirects and returns the redirect location.
 * redirect() hands that location to the screen's WebViewClient.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.ui.activitys.AboutActivity;
import com.android.newsp.ui.activitys.DirectArticleActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.OauthActivity;
import com.android.newsp.ui.activitys.PrizesDetailActivity;
import com.android.newsp.ui.activitys.TougaoActivity;
import com.android.newsp.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class PushOauthAndPagesTest extends NewspTestCase {

    /** Job 24: each static page shows its title in the red title bar and closes with the up button. */
    @Test
    public void staticPagesShowTheirTitleAndCloseWithUp() {
        // Both pages share the title bar and the up button; only the expected title string
        // differs.
        for (Class<? extends Activity> page : List.of(TougaoActivity.class, AboutActivity.class)) {
            Activity activity = Robolectric.buildActivity(page).setup().get();
            String title = ((TextView) activity.findViewById(R.id.tev_title)).getText().toString();
            assertEquals(activity.getString(page == AboutActivity.class ? R.string.about_title : R.string.actionbar_tougao), title);
            // the red bar of every screen, with 返回 beside the up arrow
            assertEquals(0xffc8332b, ((ColorDrawable) activity.findViewById(R.id.title_bar).getBackground()).getColor());
            assertEquals(activity.getString(R.string.actionbar_back),
                    ((TextView) ((ViewGroup) activity.findViewById(R.id.view_up)).getChildAt(1)).getText().toString());
            activity.findViewById(R.id.view_up).performClick();
            assertTrue(activity.isFinishing());
        }
        // The version line is the about_version format filled with "1.0".
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_version, "1.0"),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    /** Sends the broadcast of an opened notification with the extra JSON and gives the screen it starts. */
    private Intent opened(String extras) {
        // The broadcast carries the opened action, the package name as category and the JSON in
        // EXTRA_EXTRA.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        context.sendBroadcast(push);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is started outside any activity, so its intent is read from the application's
        // shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    /** Job 25: an award opens its prize, an article its article, anything else the home screen. */
    @Test
    public void openedNotificationLeadsToPrizeArticleOrHome() {
        // award opens the prize by id, article opens DirectArticleActivity with article_id, and
        // any other type or an empty string leads to HomeActivity.
        Intent prize = opened("{\"type\":\"award\",\"id\":\"3\"}");
        assertEquals(PrizesDetailActivity.class.getName(), prize.getComponent().getClassName());
        assertEquals("3", prize.getStringExtra("prize_id"));
        Intent article = opened("{\"type\":\"article\",\"id\":\"60000\"}");
        assertEquals(DirectArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("60000", article.getStringExtra("article_id"));
        assertEquals(HomeActivity.class.getName(), opened("{\"type\":\"notice\"}").getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), opened("").getComponent().getClassName());
    }

    /** Opens the binding screen and follows its authorize URL as the browser would, up to the redirect. */
    private static String authorize(OauthActivity oauth) throws Exception {
        String url = shadowOf((WebView) oauth.findViewById(R.id.mywebview)).getLastLoadedUrl();
        assertTrue(url.startsWith(OauthActivity.URL_OAUTH2_ACCESS_AUTHORIZE + "?"));
        assertTrue(url.contains("client_id=" + Constant.CONSUMER_KEY));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static void redirect(OauthActivity oauth, String url) {
        WebView web = oauth.findViewById(R.id.mywebview);
        // Calls shouldOverrideUrlLoading on the screen's WebViewClient with the URL, as the
        // WebView would when the page redirects there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Job 26: the code of the redirect is exchanged for a token, which is stored; the screen closes with OK. */
    @Test
    public void bindingStoresTheTokenOfTheRedirectsCode() throws Exception {
        OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class).setup().get();
        redirect(oauth, authorize(oauth));
        waitFor(oauth::isFinishing);
        // The stored token is 32 characters long.
        assertEquals(32, PreferencesData.getAccessToken(context).length());
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
        assertEquals(oauth.getString(R.string.toast_bind_success), ShadowToast.getTextOfLatestToast());
    }

    /** A code the token endpoint refuses (here one used before) shows the failure toast and closes, cancelled. */
    @Test
    public void refusedCodeShowsItsToastAndCloses() throws Exception {
        OauthActivity first = Robolectric.buildActivity(OauthActivity.class).setup().get();
        // The code is used once for a successful binding, then handed again to a new screen.
        String used = authorize(first);
        redirect(first, used);
        waitFor(first::isFinishing);
        String token = PreferencesData.getAccessToken(context);

        OauthActivity again = Robolectric.buildActivity(OauthActivity.class).setup().get();
        redirect(again, used);
        waitFor(again::isFinishing);
        // The refused code ends with the check-net toast and RESULT_CANCELED, and the first
        // binding's token is left unchanged.
        assertEquals(again.getString(R.string.toast_check_net), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(token, PreferencesData.getAccessToken(context));
    }
}
