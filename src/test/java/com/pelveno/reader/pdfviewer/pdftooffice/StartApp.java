/*
 * Prints a text snapshot of the app's first screen: the conversion server's address, the launcher
 * activity's class name, then every visible non-empty text view found by walking the window's
 * views.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the replacement server, points the app at it, opens the
 * launcher activity from the manifest under Robolectric and prints what its screen shows.
 */
@RunWith(TestSupport.Runner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.useServer();
        System.out.println("Conversion server: " + System.getProperty("pdftooffice.server"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the package manager's launch intent, so the run follows
        // whatever the manifest declares.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree. Text views, buttons and edit fields
        // included, print their text and are not descended into.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
