/*
 * Checks the feedback and about-us screens, each opened from the menu of the profile page that
 * MeJobsTest.personal() builds. setUp signs in as version 3 and keeps the menu ListView; open
 * clicks a row, takes the intent the application recorded and builds that activity. The policy
 * page is reached with open(-1, ...), because the about screen's own click has already started it.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Feedback and about us, opened from the profile page's menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {

    /**
     * Set in setUp before each test and shared by both tests through open.
     */
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.loggedIn(3);
        menu = MeJobsTest.personal().get().findViewById(R.id.me_list_view);
    }

    /** The counter follows the text; empty text does nothing; a submit thanks and leaves. */
    @Test
    public void feedback() {
        FeedbackActivity feedback = open(3, FeedbackActivity.class);
        EditText advice = feedback.findViewById(R.id.edit_advice);
        TextView count = feedback.findViewById(R.id.text_number);
        feedback.findViewById(R.id.button_submit).performClick();
        // Submitting empty text must show no MessageDialog; checking the type still works when no
        // dialog exists at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);

        advice.setText("Lovely scent");
        // "Lovely scent" is 12 characters long, so the counter reads 12 followed by '/'.
        assertEquals("12/", count.getText().toString());
        feedback.findViewById(R.id.button_submit).performClick();
        MessageDialog thanks = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you for your feedback!", thanks.textView.getText().toString());
        // The thanks dialog is showing, but the screen stays open until the dialog is confirmed.
        assertFalse(feedback.isFinishing());
        thanks.findViewById(R.id.button_confirm).performClick();
        assertTrue(feedback.isFinishing());
    }

    /** The app's version is shown and the policy row opens the English policy page. */
    @Test
    public void aboutUs() {
        AboutUsActivity about = open(2, AboutUsActivity.class);
        View version = about.findViewById(R.id.view_update);
        assertEquals(about.getString(R.string.version3), ((TextView) version.findViewById(R.id.text_title)).getText().toString());
        assertEquals("4.8.22", ((TextView) version.findViewById(R.id.text_view)).getText().toString());
        about.findViewById(R.id.view_policy).performClick();
        // Row -1 skips the menu click, since the policy screen was already started by the click
        // above.
        PolicyActivity policy = open(-1, PolicyActivity.class);
        WebView page = policy.findViewById(R.id.web_view);
        assertEquals("https://web.policy.example/app/privacy_en.html", shadowOf(page).getLastLoadedUrl());
    }

    /** Clicks the menu row (unless -1), then opens the screen that was started. */
    private <T extends Activity> T open(int row, Class<T> type) {
        if (row >= 0) {
            // The row view is passed as null; the position and the id both equal the row index.
            menu.performItemClick(null, row, row);
        }
        // The application-level queue records starts from any activity, so the caller needs no
        // reference to the screen that started one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
