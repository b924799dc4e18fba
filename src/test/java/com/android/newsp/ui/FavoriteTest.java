/*
 * Covers FavoriteActivity and FavoriteDetailActivity over favourites that saveTwo writes straight
 * into the favourites table. Each test stores two news rows and builds the list screen. openDetail
 * clicks list position 1 and builds the detail screen from the intent the list started. The detail
 * screen splits saved content on the ∧ separator into text and inline image views, and shows the
 * item's picture list above them unless no-image mode is set.
 */
package com.android.newsp.ui;

import static com.android.newsp.ui.JournalNewsTest.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.DbFavorite;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.model.News;
import com.android.newsp.ui.activitys.FavoriteActivity;
import com.android.newsp.ui.activitys.FavoriteDetailActivity;
import com.android.newsp.ui.activitys.ImageShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the favourites the article reader saved, their list, clearing and detail. */
public class FavoriteTest extends NewspTestCase {

    /**
     * Base address of the fake paper server's images, shared by the saved rows and the assertions.
     */
    private static final String IMG = "http://paper-server.example:8002/android/img/";

    private void saveTwo() {
        // The first row's content holds text, an inline picture between ∧ marks, and more text;
        // its picture field lists two pictures split by a comma.
        DbFavorite.insert(context, new News(60065, "全民健身运动会游泳比赛收官", "T2A", IMG + "a.png", "B01版 文体",
                "2024-06-16 12:35", "比赛分两组。∧" + IMG + "b.png∧记者了解到。", "0", IMG + "c.png," + IMG + "d.png",
                "137", "济南新闻", "2"));
        // The second row has no pictures and no inline image.
        DbFavorite.insert(context, new News(80002, "观察：县域经济如何突围", "T1B", "", "A02版", "2024-06-12 08:00",
                "县域经济。", "0", "", "199", "精品特刊", "1"));
    }

    private ActivityController<FavoriteDetailActivity> openDetail(FavoriteActivity list) {
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(FavoriteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Built from the started intent and returned as a controller, so that callers can also
        // recreate the screen.
        return Robolectric.buildActivity(FavoriteDetailActivity.class, detail).setup();
    }

    @Test
    public void listsTheSavedFavouritesAndOpensOneWithItsTextAndImages() throws Exception {
        saveTwo();
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list).findViewById(android.R.id.list);
        // Two saved rows plus two rows that are not favourites; position 2 holds the second saved
        // row, so the first is at 1.
        assertEquals(2 + 2, list.getCount());
        TextView title = list.getAdapter().getView(2, null, list).findViewById(R.id.item_content_tev);
        assertEquals("观察：县域经济如何突围", title.getText().toString());

        ActivityController<FavoriteDetailActivity> shown = openDetail(activity);
        FavoriteDetailActivity detail = shown.get();
        assertEquals("全民健身运动会游泳比赛收官", ((TextView) detail.findViewById(R.id.article_title_tev)).getText().toString());
        assertEquals("济南新闻  2024-06-16 12:35", ((TextView) detail.findViewById(R.id.article_head_newsinfo_tev)).getText().toString());
        // Text, inline image, text; the saved pictures above them.
        ViewGroup content = detail.findViewById(R.id.item_article_content_layout);
        // Content of the form text∧picture∧text becomes three children: text, image, text.
        assertEquals(3, content.getChildCount());
        assertEquals("记者了解到。", ((TextView) content.getChildAt(2)).getText().toString());
        ViewGroup images = detail.findViewById(R.id.article_image_layout);
        // Two image views, one for each comma-separated entry of the picture field.
        assertEquals(2, images.getChildCount());
        // Clicking the inline image opens the viewer on that image's own address.
        content.getChildAt(1).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(IMG + "b.png", image.getStringExtra("picURL"));

        // re-created, as on a rotation, it shows the same item
        detail = shown.recreate().get();
        assertEquals("全民健身运动会游泳比赛收官", ((TextView) detail.findViewById(R.id.article_title_tev)).getText().toString());
    }

    @Test
    public void clearingAsksFirstAndNoImageModeHidesThePictures() throws Exception {
        saveTwo();
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list).findViewById(android.R.id.list);
        View clear = activity.findViewById(R.id.favorite_clear_but);
        clear.performClick();
        // Cancel must leave both rows stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(2, DbFavorite.query(context).size());

        PreferencesData.setOpenNoImageMode(context, true);
        // With no-image mode on, the detail screen hides the picture area even though the row has
        // pictures.
        assertEquals(View.GONE, openDetail(activity).get().findViewById(R.id.article_image_layout).getVisibility());

        clear.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After OK the rows are removed in the background, and the list keeps only its two
        // non-favourite rows; waitWithClock also advances the clock for the delayed refresh.
        waitWithClock(() -> list.getAdapter().getCount() == 2);
        assertEquals(0, DbFavorite.query(context).size());
    }
}
