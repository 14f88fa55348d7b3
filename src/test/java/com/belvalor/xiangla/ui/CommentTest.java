/*
 * Checks the feedback and about screens reached from MainActivity. Each screen is built from the
 * intent its predecessor started, read from the shadow activity. Feedback text is validated on the
 * screen, then sent for the logged-in user and recorded in ToolMethods.FEEDBACK, and the about
 * screen's phone button starts a dial intent.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;
import backend.ToolMethods;

/** Job 32: feedback and the about screen's hotline. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppHarness {

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        // loggedIn supplies the user whose phone number the sent feedback must carry.
        Backend.User user = loggedIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.nav_bottom_right_iv).performClick();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText text = (EditText) comment.findViewById(R.id.et_comment);

        // The screen refuses empty and over-long text itself.
        text.setText("   ");
        comment.findViewById(R.id.btn_comment).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        // 151 characters is one over the limit of 150 that the toast names, and neither refusal
        // finishes the screen.
        text.setText("好".repeat(151));
        comment.findViewById(R.id.btn_comment).performClick();
        assertEquals("您输入的内容已经多余150个字！", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        // With its spaces this text is 1 + 12 + 137 + 1 = 151 characters, but 149 once trimmed. It
        // is accepted only because the length check runs on the trimmed text, and that trimmed
        // form is what gets kept.
        final String words = " 希望能多一些生日贺卡模板" + "。".repeat(137) + " ";
        text.setText(words);
        comment.findViewById(R.id.btn_comment).performClick();
        // The screen finishes once the send succeeds; waiting on that comes before reading the
        // toast and the last FEEDBACK entry.
        waitFor(() -> comment.isFinishing());
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        // FEEDBACK keeps sent feedback in order, so the last map belongs to this send.
        Map<String, Object> kept = ToolMethods.FEEDBACK.get(ToolMethods.FEEDBACK.size() - 1);
        assertEquals(words.trim(), kept.get("content"));
        assertEquals(user.phone, kept.get("phone"));
    }

    @Test
    public void aboutDialsTheHotline() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_page_about_btn).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.btn_about_phone).performClick();
        // The hotline opens the dialer with ACTION_DIAL and a tel: URI; it does not place the
        // call.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }
}
