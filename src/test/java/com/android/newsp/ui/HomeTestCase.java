package com.android.newsp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.fragments.SlidingMenuFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Base of the start, home, tabs and side menu tests: a home screen that is closed after each test. */
public abstract class HomeTestCase extends NewspTestCase {

    protected ActivityController<HomeActivity> home;

    /** The side menu's fragment is one static instance; each test starts from a new one. */
    @Before
    public void newSideMenu() {
        ReflectionHelpers.setStaticField(SlidingMenuFragment.class, "sFragment", null);
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        AccountNotifier.getInstance().deleteObservers();
        ScoreNotifer.getInstance().deleteObservers();
    }

    protected HomeActivity startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The class name of the next activity started, or null. */
    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
