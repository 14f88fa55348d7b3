/*
 * Drives the template flow end to end under Robolectric. The topics activity loads four topics
 * into its list and into the topics table. A tap on a row's right half fetches that topic's
 * templates into the templates database. A template preview first downloads its detailed picture,
 * and a second tap then starts EditCardActivity with the template as a parcelable extra. A second
 * test feeds the templates API result straight into TemplatesDatabase.update twice, and checks
 * that entries with disable set to 1 leave while a renamed entry keeps its elements.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.TemplateTopicsAdapter;
import com.belvalor.xiangla.api.MarketApi;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.api.beans.Templates;
import com.belvalor.xiangla.api.beans.TemplatesRequest;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.db.TemplatesDatabase;
import com.belvalor.xiangla.util.DownloadManager;
import com.belvalor.xiangla.widget.TemplateElementComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 8: template topics, a topic's templates, the chosen template in the card editor. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTopicsTest extends AppHarness {

    @Test
    public void aTopicOpensItsTemplatesAndATemplateTheEditor() {
        // setup() runs create, start and resume, so the list and its adapter exist before the
        // adapter is read.
        TemplateTopicsActivity topics = Robolectric.buildActivity(TemplateTopicsActivity.class).setup().get();
        ListView lv = (ListView) topics.findViewById(R.id.template_topics_lv);
        TemplateTopicsAdapter adapter = (TemplateTopicsAdapter) lv.getAdapter();
        // Topics arrive asynchronously, so the list size is polled before the database count is
        // checked.
        waitFor(() -> adapter.getList().size() == 4);
        assertEquals(4, DBUtil.getTopicsDataBase().query().size());
        // Row 0 carries two topics, one per half, read from its left and right text views.
        View row = adapter.getView(0, null, lv);
        assertEquals("生日祝福", ((TextView) row.findViewById(R.id.template_topic_item_left_tv)).getText().toString());
        assertEquals("节日问候", ((TextView) row.findViewById(R.id.template_topic_item_right_tv)).getText().toString());

        // Expanding the right topic fetches its templates into the template and element tables
        row.findViewById(R.id.template_topic_item_right_ll).performClick();
        // The right half of row 0 is topic "2". Polling until three templates are stored shows
        // that the click caused the fetch.
        waitFor(() -> DBUtil.getTemplatesDatabase().query("2").size() == 3);
        List<Template> stored = DBUtil.getTemplatesDatabase().query("2");
        // Elements come back with their template from query, so two elements show that the element
        // table was filled alongside the template table.
        assertEquals(2, stored.get(0).getElements().size());
        // Row 0 is built again from the adapter, so the pager's visibility shows the expansion
        // held by the adapter rather than by the clicked view.
        ViewPager pager = (ViewPager) adapter.getView(0, null, lv).findViewById(R.id.template_topic_item_right_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());

        // A template's first tap downloads its picture, the next opens the editor with it
        View template = ((ViewGroup) pager.getAdapter().instantiateItem(pager, 0)).getChildAt(1);
        View preview = template.findViewById(R.id.template_element_iv);
        String detailed = stored.get(1).getDetailedPicture();
        preview.performClick();
        // No activity has started yet, because the first tap only starts the download.
        assertNull(shadowOf(topics).getNextStartedActivity());
        // Shown meanwhile for another template, the item keeps that one's state as the download ends
        ((TemplateElementComponent) template).initFromTemplate(stored.get(2));
        // The download counts as ended only when the cache holds the picture under its URL and
        // DownloadManager has no downloader left for it. A cache entry alone could exist while the
        // download still runs.
        waitFor(() -> Session.getInstance().getImageCache().get(detailed) != null
                && !DownloadManager.hasDownLoader(detailed));
        // The download marker stays visible because the item now shows stored.get(2), whose
        // picture was never fetched.
        assertEquals(View.VISIBLE, template.findViewById(R.id.template_element_download_iv).getVisibility());
        ((TemplateElementComponent) template).initFromTemplate(stored.get(1));
        // Back on stored.get(1), whose picture is now cached, the same tap opens the editor
        // instead of downloading.
        preview.performClick();
        Intent edit = shadowOf(topics).getNextStartedActivity();
        assertEquals(EditCardActivity.class.getName(), edit.getComponent().getClassName());
        // The element text at index 1 checks that the element list survived parcelling under the
        // "template" key.
        Template chosen = edit.getParcelableExtra("template");
        assertEquals("202", chosen.getTemplateId());
        assertEquals("阖家幸福", chosen.getElements().get(1).getText());

        // Next time the topics come from the cache at once, and only changes are asked for
        TemplateTopicsActivity again = Robolectric.buildActivity(TemplateTopicsActivity.class).create().get();
        assertEquals(4, ((TemplateTopicsAdapter) ((ListView) again.findViewById(R.id.template_topics_lv))
                .getAdapter()).getList().size());
    }

    @Test
    public void retiredTemplatesLeaveTheTablesAndTheRestOfTheSync() throws Exception {
        // MarketApi is called directly to get a real template list for topic "2" without the UI.
        TemplatesRequest request = new TemplatesRequest();
        request.setMethodName("getTemplates");
        request.setTopicId("2");
        @SuppressWarnings("unchecked")
        List<Template> templates = ((ResultResponse<Templates>) MarketApi.execute(request)).getResult().getTemplates();
        TemplatesDatabase db = DBUtil.getTemplatesDatabase();
        db.update(templates);
        assertEquals(3, db.query("2").size());

        // A sync that retires two templates and renames the third
        templates.get(0).setDisable(1);
        templates.get(1).setDisable(1);
        templates.get(2).setTemplateName("万事顺意");
        db.update(templates);
        List<Template> left = db.query("2");
        // Only the renamed template remains, and it keeps both its elements, so a rename replaces
        // the row without dropping its element rows.
        assertEquals(1, left.size());
        assertEquals("万事顺意", left.get(0).getTemplateName());
        assertEquals(2, left.get(0).getElements().size());
    }
}
