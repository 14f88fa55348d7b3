/*
 * Drives the original-content form through its views as a user would, then checks the list
 * ContentMethods.MATERIALS on the in-process backend. It also checks the visible text of the
 * statement page. Each upload test notes the list's size before tapping share and reads the entry
 * at that index afterwards, so materials left by earlier tests do not matter. The answer to share
 * arrives asynchronously, so the tests wait on the form finishing or on a toast's text before
 * asserting.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.ContentMethods;

/** Job 22: original content uploaded from its form; the statement page. */
@RunWith(RobolectricTestRunner.class)
public class OriginalShareTest extends AppHarness {

    @Test
    public void titleGreetingTextPhotoAndCategoryAreUploaded() throws Exception {
        Backend.User me = loggedIn();
        OriginalShareActivity form = Robolectric.buildActivity(OriginalShareActivity.class).setup().get();
        type(form, R.id.content_title, "我家的猫");
        type(form, R.id.content_message, "新年快乐");
        type(form, R.id.content_text, "它今天学会了开门");
        // The type picker's item panel must be open before a type can be tapped.
        form.findViewById(R.id.select_type).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.select_type_item).getVisibility());
        form.findViewById(R.id.joke_layout).performClick();
        // The tapped type's background changes to the pressed drawable; this joke item is the one
        // recorded as type "2" below.
        assertEquals(R.drawable.btn_select_pressed,
                shadowOf(((ImageView) form.findViewById(R.id.item_bg_2)).getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.selected_img).performClick();
        OccasionalCardTest.choosePhoto(form);
        assertTrue(((ImageView) form.findViewById(R.id.selected_img)).getDrawable() != null);

        // The index the upload is expected to append at.
        int count = ContentMethods.MATERIALS.size();
        form.findViewById(R.id.share_btn).performClick();
        // Success finishes the form; waiting on that means the upload has answered before the list
        // is read.
        waitFor(() -> form.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        ContentMethods.Material m = ContentMethods.MATERIALS.get(count);
        assertEquals(me.phone, m.user);
        assertEquals("我家的猫", m.title);
        assertEquals("新年快乐", m.greeting);
        assertEquals("它今天学会了开门", m.content);
        // The type goes up as a string code, not the item's label.
        assertEquals("2", m.type);
        // The picture field is a reference into the backend's store; a non-empty stored entry
        // shows the photo bytes themselves went up.
        assertTrue(Backend.get().stored(m.picture).length > 0);
    }

    @Test
    public void theServerAsksForWhatIsMissing() throws Exception {
        loggedIn();
        OriginalShareActivity form = Robolectric.buildActivity(OriginalShareActivity.class).setup().get();
        int count = ContentMethods.MATERIALS.size();
        form.findViewById(R.id.share_btn).performClick();
        // The first tap has no title, so the answer asks for one.
        waitFor(() -> "请输入标题".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.content_title, "空的");
        form.findViewById(R.id.selected_img).performClick();
        OccasionalCardTest.choosePhoto(form);
        // Deleting the chosen photo leaves only a title, so the next answer asks for text or a
        // picture.
        form.findViewById(R.id.orginal_delete).performClick();
        form.findViewById(R.id.share_btn).performClick();
        waitFor(() -> "请输入内容或添加图片".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.content_text, "有内容了");
        form.findViewById(R.id.share_btn).performClick();
        waitFor(() -> form.isFinishing());
        // Sent without a photo and without choosing a type, the material has no picture reference
        // and type "0".
        assertNull(ContentMethods.MATERIALS.get(count).picture);
        assertEquals("0", ContentMethods.MATERIALS.get(count).type);
    }

    @Test
    public void theStatementShowsUnderItsTitle() {
        StatementActivity a = Robolectric.buildActivity(StatementActivity.class).setup().get();
        List<String> texts = new ArrayList<String>();
        // Walking from the decor view takes in the action bar as well as the content.
        collect(a.getWindow().getDecorView(), texts);
        // the action bar's title and the page's own
        assertEquals(2, texts.stream().filter("免责声明"::equals).count());
    }

    /**
     * Depth-first walk that appends the text of every shown TextView; isShown is false for a view
     * that is hidden itself or sits under a hidden parent, so only text the user can see is
     * counted.
     */
    static void collect(View v, List<String> texts) {
        if (v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
