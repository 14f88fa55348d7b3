/*
 * Drives the card list screen against the test backend. Each test opens CardListActivity for a
 * function id, waits until the list's titles equal what ContentMethods.ITEMS holds for a subject,
 * and then acts on the list. The static helpers share the view lookups. list finds the
 * PullToRefreshListView, items unwraps its adapter to the card list, titles and serverItems reduce
 * both sides to titles, tapCard clicks a card once its thumbnail is cached, and pull fakes a drag
 * downward. Later tests follow a card into the photo editor, the card editor and sharing, and
 * check the DiskLruCache that keeps the pictures.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.ItemInfosAdapter;
import com.belvalor.xiangla.api.beans.ItemInfo;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.widget.FreePuzzleView;
import com.belvalor.xiangla.widget.PullToRefreshListView;
import com.belvalor.xiangla.widget.ShareDialogTest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.ContentMethods;

/** Job 17: picture cards, their subjects and items, pull to refresh, then the editor and preview. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest extends AppHarness {

    /**
     * Builds the start intent as the screen reads it: the id as an int under "fuctionType" and as
     * the string under "fuctinId", plus a title. Integer.parseInt throws on a non-numeric id, and
     * setup() runs the activity through create, start and resume before returning it.
     */
    static CardListActivity open(String function) {
        Intent intent = new Intent(XianglaApplication.getContext(), CardListActivity.class)
                .putExtra("fuctionType", Integer.parseInt(function)).putExtra("title", "卡片")
                .putExtra("fuctinId", function);
        return Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
    }

    /**
     * ListView wraps the ItemInfosAdapter in a HeaderViewListAdapter once headers or footers are
     * added, so the card list is reached by unwrapping. A null list, before anything has loaded,
     * becomes an empty one, so waitFor conditions can call size() or equals() without a null
     * check.
     */
    static List<ItemInfo> items(CardListActivity a) {
        List<ItemInfo> items = ((ItemInfosAdapter) ((HeaderViewListAdapter) list(a).getAdapter())
                .getWrappedAdapter()).getList();
        return items == null ? new ArrayList<ItemInfo>() : items;
    }

    static PullToRefreshListView list(CardListActivity a) {
        return (PullToRefreshListView) a.findViewById(R.id.card_items_lv);
    }

    /** The titles of the server's cards in a subject. */
    static List<String> serverItems(String subjectId) {
        List<String> titles = new ArrayList<String>();
        // Keeps the order of ContentMethods.ITEMS, so comparing with titles(a) also checks that
        // the screen lists the cards in the server's order.
        for (ContentMethods.Item i : ContentMethods.ITEMS) {
            if (i.subjectId.equals(subjectId)) {
                titles.add(i.title);
            }
        }
        return titles;
    }

    static List<String> titles(CardListActivity a) {
        List<String> titles = new ArrayList<String>();
        for (ItemInfo i : items(a)) {
            titles.add(i.getTitle());
        }
        return titles;
    }

    /** Taps the card at index once its thumbnail has loaded; answers the screen it starts. */
    static Intent tapCard(CardListActivity a, int index) {
        // Waits on the application image cache rather than on the list alone, so the tap only
        // happens once the card's thumbnail URL has been stored.
        waitFor(() -> XianglaApplication.getInstance().getImageCache()
                .isCached(items(a).get(index).getThumbPicURL()));
        PullToRefreshListView lv = list(a);
        // ListView positions count the header views first: with one header, card 0 is at position
        // 1.
        int position = lv.getHeaderViewsCount() + index;
        lv.performItemClick(null, position, lv.getAdapter().getItemId(position));
        // getNextStartedActivity takes the recorded intent off the queue, so it answers null if
        // the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    static void pull(View list) {
        // One down-move-up gesture at x 50, with every event sharing time t: down at y 10, moves
        // through 100, 400 and 700 to 1000, then up at 1000. The list therefore sees a 990-pixel
        // drag downward ending with the finger lifted.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void aSubjectsCardsOpenInThePreview() {
        CardListActivity a = open("1");
        // Waits until the list holds exactly subject 1's cards in server order; the header's
        // author text then names that subject.
        waitFor(() -> titles(a).equals(serverItems("1")));
        assertEquals("新年祝福", ((TextView) a.findViewById(R.id.card_author_tv)).getText().toString());
        // 5 subjects: the newest in the header, 3 of the 4 others (with dividers) and "view more"
        LinearLayout others = (LinearLayout) a.findViewById(R.id.previous_subjects_lv);
        assertEquals(5, others.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_more_btn).getVisibility());

        // A picture card opens CardEditorActivity. The editor is built from the very intent the
        // list started, so its title and message fields show only what the list put into that
        // intent.
        Intent preview = tapCard(a, 0);
        assertEquals(CardEditorActivity.class.getName(), preview.getComponent().getClassName());
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, preview).setup().get();
        assertEquals("新年祝福 1", ((EditText) editor.findViewById(R.id.card_title_tv)).getText().toString());
        assertTrue(((EditText) editor.findViewById(R.id.leave_message_et)).getText().toString()
                .contains("新年祝福卡片"));
    }

    @Test
    public void otherSubjectsInTheFooterAndPullToRefresh() {
        CardListActivity a = open("1");
        waitFor(() -> titles(a).equals(serverItems("1")));
        // After view more the footer grows from five to seven children and the button is hidden.
        a.findViewById(R.id.view_more_btn).performClick();
        LinearLayout others = (LinearLayout) a.findViewById(R.id.previous_subjects_lv);
        assertEquals(7, others.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.view_more_btn).getVisibility());

        // rows and dividers alternate: child 2 is the second of the others, "感谢有你"
        others.getChildAt(2).performClick();
        assertEquals("感谢有你", ((TextView) a.findViewById(R.id.card_author_tv)).getText().toString());
        waitFor(() -> titles(a).equals(serverItems("3")));

        // publish adds a card to subject 3 on the test backend, and only the pull fetches it. The
        // size check afterwards shows that the refreshed list matches the server's count, so no
        // card is listed twice.
        ContentMethods.publish("3", "刚刚发布", "小编", System.currentTimeMillis());
        pull(list(a));
        waitFor(() -> titles(a).contains("刚刚发布"));
        assertEquals(serverItems("3").size(), items(a).size());

        // a later visit shows the cached cards before anything comes back
        assertEquals(serverItems("1"), titles(open("1")));
    }

    @Test
    public void aRowShowsOnlyItsOwnCardsUploader() {
        CardListActivity a = open("1");
        waitFor(() -> items(a).size() > 1);
        PullToRefreshListView lv = list(a);
        ItemInfosAdapter adapter = (ItemInfosAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // With a null convertView the adapter inflates a fresh row. Passing that same row back for
        // position 1 makes it rebind a recycled view, and the empty expectation shows that the
        // uploader of position 0 does not stay behind.
        View row = adapter.getView(0, null, lv);
        assertEquals("想啦", text(row, R.id.uploade_by_tv));
        // A card without an uploader, bound in the recycled row
        items(a).get(1).setUserName("");
        assertEquals("", text(adapter.getView(1, row, lv), R.id.uploade_by_tv));
    }

    @Test
    public void aCardSharesItsPicture() {
        CardListActivity a = open("1");
        waitFor(() -> items(a).size() > 0 && XianglaApplication.getInstance().getImageCache()
                .isCached(items(a).get(0).getThumbPicURL()));
        PullToRefreshListView lv = list(a);
        // layOut gives the list real child views, so getChildAt can reach the first card's row
        // just after the headers.
        TextCardTest.layOut(lv);
        lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.item_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_weixin).performClick();
        SendMessageToWX.Req req = ShareDialogTest.lastWechat();
        // Decoding with inJustDecodeBounds reads only the image size. The test therefore compares
        // the width of the shared bytes with the width of the cached thumbnail, showing that the
        // picture is shared at that width.
        byte[] sent = ((WXImageObject) req.message.mediaObject).imageData;
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, size);
        assertEquals(XianglaApplication.getInstance().getImageCache().get(items(a).get(0).getThumbPicURL()).getWidth(),
                size.outWidth);
    }

    @Test
    public void aPhotoCardGoesThroughThePhotoEditor() {
        // Function 2 holds photo cards, and tapping one starts PhotoEditorActivity instead of the
        // card editor.
        CardListActivity a = open("2");
        waitFor(() -> items(a).size() > 0);
        Intent photo = tapCard(a, 0);
        assertEquals(PhotoEditorActivity.class.getName(), photo.getComponent().getClassName());

        // visible() attaches the window so the puzzle view is measured; its width is compared with
        // the saved screenshot below.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, photo).setup().visible().get();
        FreePuzzleView puzzle = (FreePuzzleView) editor.findViewById(R.id.photo_fv);
        // The card's own picture arrives as the first token; picking the first accessory effect
        // adds a second.
        waitFor(() -> puzzle.getTokenList().size() == 1);
        ((RadioButton) editor.findViewById(R.id.photo_tab_accessories_btn)).setChecked(true);
        ((LinearLayout) editor.findViewById(R.id.photo_effects_rg)).getChildAt(0).performClick();
        assertEquals(2, puzzle.getTokenList().size());
        OccasionalCardTest.clickActionItem(editor);

        // The action item hands on a screenshot path under EXTRA_SCREENSHOT_PATH. That file must
        // be non-empty and as wide as the puzzle view, and the card editor takes its title from
        // the tapped card.
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(CardEditorActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra(Constants.EXTRA_SCREENSHOT_PATH);
        assertTrue(new File(path).length() > 0);
        assertEquals(puzzle.getWidth(), EditPicTest.size(path)[0]);
        CardEditorActivity card = Robolectric.buildActivity(CardEditorActivity.class, preview).setup().get();
        assertEquals(items(a).get(0).getTitle(), ((EditText) card.findViewById(R.id.card_title_tv)).getText().toString());
    }

    /**
     * The disk cache of the card pictures counts a picture once however often it is looked up,
     * caches a key again after clear, and clears a folder not made yet.
     */
    @Test
    public void theDiskCacheCountsAPictureOnceAndCachesItAgainAfterClear() {
        Context c = XianglaApplication.getContext();
        // Clearing a folder that has never been made must not throw.
        DiskLruCache.clearCache(c, "not-made-yet");
        File dir = new File(c.getCacheDir(), "pictures");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The first open, at 1 MiB, only writes "a" so that its file length can be read. Reopening
        // the same folder with three times that length gives a cache that fits exactly three such
        // files.
        DiskLruCache cache = DiskLruCache.openCache(c, dir, 1 << 20);
        cache.put("a", picture);
        // the same folder, with room for three such pictures
        cache = DiskLruCache.openCache(c, dir, 3 * cache.getFileLength("a"));
        // With four lookups of one key, any lookup counted as a new entry would push past the
        // three-file limit and evict. Finding both a and b afterwards shows that lookups add
        // nothing.
        for (int i = 0; i < 4; i++) {
            assertTrue(cache.isCached("a"));
        }
        cache.put("b", picture);
        assertTrue(cache.isCached("a") && cache.isCached("b"));

        // After clear, put has to write "a" again rather than treat the key as still cached, and
        // get decodes it at its 40-pixel width.
        cache.clear();
        cache.put("a", picture);
        assertEquals(40, cache.get("a").getWidth());
    }

    @Test
    public void aFunctionWithoutCardsIsToldSo() {
        CardListActivity a = open("5");
        // Function 5 has no cards on the backend, so the screen reports it with a toast.
        waitFor(() -> "该功能暂无卡片".equals(ShadowToast.getTextOfLatestToast()));
        // with no subject there is nothing to refresh: the pulled header goes back to rest
        pull(list(a));
        // Position 0 of the wrapping adapter is the pull-to-refresh header, whose tip text is read
        // after the gesture.
        View header = ((HeaderViewListAdapter) list(a).getAdapter()).getView(0, null, list(a));
        assertEquals("下拉刷新", ((TextView) header.findViewById(R.id.pull_to_refresh_tips_tv)).getText().toString());
    }
}
