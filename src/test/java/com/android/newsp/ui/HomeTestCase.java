/*
 * Base class for home-screen tests. startHome builds and resumes HomeActivity and keeps its
 * controller in home, and closeHome tears it down after every test so that no home screen carries
 * into the next test. started reports which activity a screen launched.
 */
package com.android.newsp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.newsp.NewspTestCase;
import com.android.newsp.ui.activitys.HomeActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Base of the start, home, tabs and side menu tests: a home screen that is closed after each test. */
public abstract class HomeTestCase extends NewspTestCase {

    protected ActivityController<HomeActivity> home;

    /** Closes the home screen started last, if it is still open. */
    @After
    public void closeHome() {
        if (home != null) {
            // Runs pause, stop and destroy in lifecycle order, then clears the field; a test that
            // never called startHome skips this.
            home.pause().stop().destroy();
            home = null;
        }
    }

    protected HomeActivity startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    /** The class name of the next activity started, or null. */
    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
