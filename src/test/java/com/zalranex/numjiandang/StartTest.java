/*
 * Finds the activity the package manager names as the app's launcher, starts it and checks that it
 * is the home screen, with its nine numbered layouts shown and then its weather layout. It prints
 * every visible, non-empty text in the window's view tree. It then uses the right button to reach
 * the login entry and expects the login screen to follow.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.ActivityLogin;
import com.zalranex.numjiandang.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does and prints what the first screen shows (the README's Start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherOpensHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows whichever activity
        // the manifest marks as the launcher rather than naming one. If none were declared, launch
        // would be null and the next line would throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertTrue(home instanceof ActivityHome);
        // Ids LinearLayout1 through LinearLayout9 are looked up by name at run time, so a renamed
        // or missing id fails here rather than at compile time.
        for (int i = 1; i <= 9; i++) {
            assertTrue(home.findViewById(home.getResources().getIdentifier("LinearLayout" + i, "id", app.getPackageName())).isShown());
        }
        // The weather row is polled rather than asserted at once, since it is the only layout here
        // that the test waits for.
        waitFor(() -> home.findViewById(R.id.LinearLayoutWeather).isShown());
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        print(home.getWindow().getDecorView());

        click(home, R.id.right_button);
        assertTrue(home.findViewById(R.id.ButtonHomeLogin).isShown());
        assertEquals("登 录", text(home, R.id.ButtonHomeLogin));
        click(home, R.id.ButtonHomeloginout);
        next(home, ActivityLogin.class);
    }

    /**
     * Walks the tree depth first. A view that is not shown is skipped together with all of its
     * children, so only text a user could see is printed.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }
}
