/*
 * Exercises ImageShowActivity, which loads the picture named by the picURL extra, saves it as a
 * file under Constant.NEWSSAVEPICPATH on request, and closes on a tap. saved lists that directory.
 * The tests compare listings taken before and after the save button to find the new file.
 */
package com.android.newsp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.ui.activitys.ImageShowActivity;
import com.android.newsp.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: the image viewer. */
public class ImageShowTest extends NewspTestCase {

    private ImageShowActivity open(String url) {
        Intent intent = new Intent(context, ImageShowActivity.class).putExtra("picURL", url);
        return Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
    }

    private static List<File> saved() {
        File[] files = new File(Constant.NEWSSAVEPICPATH).listFiles();
        // A missing directory gives an empty list, so the first save is compared against nothing.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    @Test
    public void showsThePictureSavesItAndClosesOnATap() throws Exception {
        ImageShowActivity activity = open("http://paper-server.example:8002/android/img/p137-60024-1.png");
        ImageView image = activity.findViewById(R.id.show_touchimage);
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE
                && image.getDrawable() != null);
        // The fake server's picture is 160 px wide, so this shows the decoded bitmap is in the
        // view.
        assertEquals(160, image.getDrawable().getIntrinsicWidth());

        List<File> files = saved();
        activity.findViewById(R.id.down_pic).performClick();
        waitFor(() -> activity.getString(R.string.toast_save_success).equals(ShadowToast.getTextOfLatestToast()));
        List<File> added = saved();
        // Removing the earlier files leaves only what this save wrote, whatever earlier tests left
        // behind.
        added.removeAll(files);
        assertEquals(1, added.size());
        assertTrue(added.get(0).getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(added.get(0).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds JPEG data and not only a
        // matching name.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap; idling the looper for
        // one second lets any delayed tap handling run before the check.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesNothingWhileThereIsNoPicture() throws Exception {
        ImageShowActivity activity = open("http://paper-server.example:8002/android/missing.png");
        // The missing picture never loads, so the progress bar stays shown.
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
        List<File> files = saved();
        activity.findViewById(R.id.down_pic).performClick();
        shadowOf(getMainLooper()).idle();
        // No toast and an unchanged directory: the save button does nothing while there is no
        // picture.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(files, saved());
    }
}
