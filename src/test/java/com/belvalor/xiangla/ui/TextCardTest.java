/*
 * Exercises the text card screen through its views. open builds TextCardActivity from an intent
 * carrying the function type, id, title and introduction. The static helpers unwrap the list's
 * TextInfoAdapter, lay the list out so its rows exist as children, and find the backend's copy of
 * an item in ContentMethods.TEXT_ITEMS. The tests page the list with the white button, vote and
 * favourite rows, share and open pictures, switch lists through the title menu, and pull to
 * refresh. Each time they check both the adapter's items and the backend's counters. layOut is
 * also used by UserCenterCardManagerTest.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.TextInfoAdapter;
import com.belvalor.xiangla.api.beans.Blessing;
import com.belvalor.xiangla.api.beans.GetTextItemInfo;
import com.belvalor.xiangla.widget.IndicatableViewPager;
import com.belvalor.xiangla.widget.MenuDialog;
import com.belvalor.xiangla.widget.ShareDialog;
import com.belvalor.xiangla.widget.ShareDialogTest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.ContentMethods;

/** Job 18: text cards, their three lists, votes, favourites, share and pictures. */
@RunWith(RobolectricTestRunner.class)
public class TextCardTest extends AppHarness {

    static TextCardActivity open() {
        Intent intent = new Intent(XianglaApplication.getContext(), TextCardActivity.class)
                .putExtra("fuctionType", 9).putExtra("title", "文字卡").putExtra("fuctinId", "9")
                .putExtra("introduce", "每天笑一笑");
        // setup() runs create, start and resume, so the list and its adapter exist when the tests
        // read them.
        return Robolectric.buildActivity(TextCardActivity.class, intent).setup().get();
    }

    static ListView list(TextCardActivity a) {
        return (ListView) a.findViewById(R.id.card_items_lv);
    }

    static List<GetTextItemInfo> items(TextCardActivity a) {
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter, and the
        // TextInfoAdapter inside it holds the items.
        return ((TextInfoAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter()).getList();
    }

    /** Lays the list out on a 480 x 4000 screen, so that its rows are there as on screen. */
    static void layOut(ListView lv) {
        // EXACTLY specs fix the list at 480 by 4000 pixels, which is tall enough that the rows the
        // tests touch become children.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
    }

    /** The row of the item at index, as laid out on screen. */
    static View row(TextCardActivity a, int index) {
        ListView lv = list(a);
        layOut(lv);
        // The child index is header count plus item index minus first visible position. For
        // example, with one header and the list at the top, item 2 is child 3.
        return lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
    }

    static ContentMethods.TextItem server(String id) {
        // This is a linear search by id. It returns null when the server list has no such item,
        // and any later field read on that result would throw a NullPointerException.
        for (ContentMethods.TextItem t : ContentMethods.TEXT_ITEMS) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void pagesVotesFavouritesShareAndPictures() {
        TextCardActivity a = open();
        // The first page holds 20 items. One press of the button loads the rest, so the size then
        // equals the whole backend list.
        waitFor(() -> items(a).size() == 20);
        Button more = (Button) a.findViewById(R.id.white_button_btn);
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
        waitFor(() -> items(a).size() == ContentMethods.TEXT_ITEMS.size());
        assertEquals("加载完成", more.getText().toString());

        GetTextItemInfo first = items(a).get(0);
        ContentMethods.TextItem onServer = server(first.getID());
        // raise is copied before the click because onServer is the backend's live object, and the
        // vote increments it in place.
        int raise = onServer.raise;
        row(a, 0).findViewById(R.id.star_num).performClick();
        // The backend count is awaited first and the row text second. row(a, 0) is fetched again
        // on each poll because the list may rebuild its children.
        waitFor(() -> onServer.raise == raise + 1);
        waitFor(() -> ((TextView) row(a, 0).findViewById(R.id.star_num)).getText().toString()
                .equals(String.valueOf(raise + 1)));
        // A second vote is refused with a toast, and the backend count stays at raise + 1.
        row(a, 0).findViewById(R.id.star_num).performClick();
        assertEquals("你今天已经赞过了!", ShadowToast.getTextOfLatestToast());
        assertEquals(raise + 1, onServer.raise);

        // a favourite shows in the favourites list the action bar opens
        row(a, 1).findViewById(R.id.favorite).performClick();
        // OccasionalCardTest.clickActionItem taps the action bar item. The activity that tap
        // started is then built to read the favourites list.
        OccasionalCardTest.clickActionItem(a);
        Intent favourites = shadowOf(a).getNextStartedActivity();
        TextCardActivity fav = Robolectric.buildActivity(TextCardActivity.class, favourites).setup().get();
        // The favourites list holds only the item favourited above, item 1.
        assertEquals(1, items(fav).size());
        assertEquals(items(a).get(1).getID(), items(fav).get(0).getID());

        // share the row's page; the first item has a picture, which opens in the picture viewer
        row(a, 0).findViewById(R.id.btn_share_text).performClick();
        // The share dialog appears asynchronously, so both its type and isShowing are polled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_weixin).performClick();
        // ShareDialogTest.lastWechat supplies the last WeChat request. Its page URL and
        // description must come from the first item.
        SendMessageToWX.Req req = ShareDialogTest.lastWechat();
        assertEquals(first.getWebURL(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(first.getContent(), req.message.description);

        // A tap on the row's first picture starts the viewer with one page, and the item's HD URL
        // is the first "detailedImages" entry.
        row(a, 0).findViewById(R.id.pic1_content).performClick();
        Intent pictures = shadowOf(a).getNextStartedActivity();
        ViewPicturesActivity viewer = Robolectric.buildActivity(ViewPicturesActivity.class, pictures).setup().get();
        assertEquals(1, ((IndicatableViewPager) viewer.findViewById(R.id.view_pictures_viewpager)).getAdapter().getCount());
        assertEquals(first.getHDPicURL(), pictures.getStringArrayListExtra("detailedImages").get(0));
    }

    @Test
    public void thePictureViewerPlaysEachPagesOwnRecordingUntilItCloses() {
        String voice = Backend.BASE + "files/voice.mp3";
        // BlessingHistoryTest.players collects the shadow players made for this URL. Each play
        // adds one, so the list size counts the plays started.
        List<ShadowMediaPlayer> players = BlessingHistoryTest.players(voice);
        Blessing spoken = new Blessing();
        spoken.setPreviewPicture(Backend.BASE + "files/spoken.jpg");
        spoken.setRecordUrl(voice);
        // There are two preview pictures but only one blessing, whose preview matches picture 0,
        // so page 1 has no recording.
        Intent intent = new Intent(XianglaApplication.getContext(), ViewPicturesActivity.class)
                .putStringArrayListExtra("previewImages", new ArrayList<String>(
                        Arrays.asList(spoken.getPreviewPicture(), Backend.BASE + "files/silent.jpg")))
                .putParcelableArrayListExtra("blessing", new ArrayList<Blessing>(Arrays.asList(spoken)));
        ActivityController<ViewPicturesActivity> viewer = Robolectric.buildActivity(ViewPicturesActivity.class, intent).setup();
        ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.view_pictures_viewpager);
        View play = viewer.get().findViewById(R.id.progress_view);
        // the start page's recording plays
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // a page no blessing matches has nothing to play
        pager.setCurrentItem(1);
        // On page 1 the control is invisible, and a click on it starts no player, so the list
        // still holds one.
        assertEquals(View.INVISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(1, players.size());
        // closing the viewer stops the recording
        pager.setCurrentItem(0);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        viewer.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void theMenuSwitchesToLookAroundAndTheBestOfThePast() {
        TextCardActivity a = open();
        waitFor(() -> items(a).size() == 20);
        TextView title = (TextView) a.findViewById(R.id.gd_action_bar_title);
        // Each tap on the title opens MenuDialog, and its second entry switches to the other list
        // and retitles the bar, as the two switches below show.
        assertEquals("今日更新", title.getText().toString());
        title.performClick();
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.getMenu2().performClick(); // 历史精华
        assertEquals("历史精华", title.getText().toString());
        // The switched list is recognised by items of type 2. On the server, every item in it has
        // more raises than treads.
        waitFor(() -> !items(a).isEmpty() && items(a).get(0).getType() == 2);
        for (GetTextItemInfo i : items(a)) {
            ContentMethods.TextItem t = server(i.getID());
            assertTrue(t.raise > t.tread);
        }
        title.performClick();
        menu.getMenu2().performClick(); // 顺便看看
        assertEquals("顺便看看", title.getText().toString());
        // Switching back restores a list of 20 items of type 1.
        waitFor(() -> items(a).size() == 20 && items(a).get(0).getType() == 1);
    }

    @Test
    public void aFavouriteStaysWhenAnotherListHoldsIt() {
        TextCardActivity a = open();
        waitFor(() -> items(a).size() == 20);
        String id = items(a).get(2).getID();
        // The item at index 2 is favourited in the first list. The test then checks that the
        // history list also holds it, and that the favourites list still starts with it.
        row(a, 2).findViewById(R.id.favorite).performClick();
        a.findViewById(R.id.gd_action_bar_title).performClick();
        ((MenuDialog) ShadowDialog.getLatestDialog()).getMenu2().performClick(); // 历史精华
        waitFor(() -> !items(a).isEmpty() && items(a).get(0).getType() == 2);
        // This confirms the item sits in both lists, which is the case under test.
        assertTrue(items(a).stream().anyMatch(i -> i.getID().equals(id)));
        OccasionalCardTest.clickActionItem(a);
        Intent favourites = shadowOf(a).getNextStartedActivity();
        TextCardActivity fav = Robolectric.buildActivity(TextCardActivity.class, favourites).setup().get();
        assertEquals(id, items(fav).get(0).getID());
    }

    @Test
    public void pullToRefreshAfterPagingListsACardPublishedSince() {
        TextCardActivity a = open();
        waitFor(() -> items(a).size() == 20);
        a.findViewById(R.id.white_button_btn).performClick();
        waitFor(() -> items(a).size() == ContentMethods.TEXT_ITEMS.size());
        // After paging has loaded everything, a new backend item dated one minute ahead is added.
        // A pull must still list it.
        ContentMethods.TextItem t = new ContentMethods.TextItem();
        t.id = "new";
        t.content = "新段子";
        t.releseDate = Backend.date(System.currentTimeMillis() + 60000);
        ContentMethods.TEXT_ITEMS.add(t);
        // TEXT_ITEMS is static, so the finally block removes the added item even if the wait
        // fails, keeping other tests' counts intact.
        try {
            CardListTest.pull(list(a));
            waitFor(() -> items(a).stream().anyMatch(i -> i.getID().equals("new")));
        } finally {
            ContentMethods.TEXT_ITEMS.remove(t);
        }
    }

}
