/*
 * Walks the first-run screen. Its privacy text holds a clickable Privacy Policy span that opens
 * the policy screen. Get Started is refused with a toast until the checkbox is ticked; once
 * ticked, it stores the terms flag, starts HomeActivity and finishes. A second launch in the same
 * test reads the stored flag and goes home at once. The test uses the plain Robolectric runner,
 * without the conversion server.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.pdftooffice.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.PrivacyPolicyActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.StartUpActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Test
    public void firstRunNeedsTheTickThenLaterLaunchesGoStraightHome() {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        TextView privacy = activity.findViewById(R.id.privacy_tv);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the first span is checked, and its range must cover exactly the words Privacy
        // Policy.
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnGetStarted).performClick();
        assertEquals("Accept first privacy policy !!!", ShadowToast.getTextOfLatestToast());
        // Without the tick the activity must stay open.
        assertFalse(activity.isFinishing());

        activity.<android.widget.CheckBox>findViewById(R.id.checkbox).setChecked(true);
        activity.findViewById(R.id.btnGetStarted).performClick();
        assertTrue(activity.getSharedPreferences(Constants.APP_NAME, 0).getBoolean(Constants.TERMS, false));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Shared preferences persist between activities within one test, so this fresh launch
        // reads TERMS as true and forwards without any click.
        StartUpActivity again = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
