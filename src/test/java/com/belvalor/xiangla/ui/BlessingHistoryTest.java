/*
 * Checks the blessing-history screen against the card backend: one row per contact sent to, each
 * row's thumbnails and More button, the card's web page, and the viewer that plays and deletes
 * blessings. sendToContact() sends the way the send screen does, so the history has data. row()
 * binds an adapter row afresh, viewer() opens the activity the last click started, and
 * deleteShown() deletes through the viewer's menu and returns the toast that follows. The viewer's
 * result is handed back to the history by hand, and the history then updates its rows. Stored
 * cards are read from CardMethods.CARDS by the user's phone and compared with the screens.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.RecordsAdapter;
import com.belvalor.xiangla.api.MarketApi;
import com.belvalor.xiangla.api.beans.Blessing;
import com.belvalor.xiangla.api.beans.CardBlessingHistory;
import com.belvalor.xiangla.api.beans.CardBlessingRequest;
import com.belvalor.xiangla.api.beans.SendCardRequest;
import com.belvalor.xiangla.util.NetworkUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.CardMethods;

/** Job 12: blessing history — cards sent to, their blessings (view, delete) and their page. */
@RunWith(RobolectricTestRunner.class)
public class BlessingHistoryTest extends AppHarness {

    /** A send as SendCardActivity makes it: the picture's upload, then uploadBlessing. */
    private static void sendToContact(String title, String name, String number) throws Exception {
        List<File> files = Collections.singletonList(new File(SendCardTest.cardPicture()));
        // The upload answers with a JSON object of URLs for picture, audio and video, which the
        // request then carries.
        JSONObject urls = new JSONObject(NetworkUtils.upload(Backend.BASE + "apiupload2", files));
        SendCardRequest request = new SendCardRequest();
        request.setMethodName("uploadBlessing");
        // No cardId is given; the card is named by the contact's name and number. Repeated sends
        // to one contact therefore land on one card, as the two history rows show.
        request.setCardId("");
        request.setCardType("2");
        request.setCardName(name);
        request.setBindingNumber(number);
        request.setBlessingName(title);
        request.setBlessingPicture(urls.getString("blessingPicture"));
        request.setBlessingAudio(urls.getString("blessingAudio"));
        request.setBlessingVideo(urls.getString("blessingVideo"));
        assertEquals(1000, MarketApi.execute(request).getResultCode());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so each call reflects the
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static ViewBlessingsActivity viewer(Activity from) {
        // Taking the next started activity removes it from the shadow's queue, so each call
        // consumes one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ViewBlessingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ViewBlessingsActivity.class, intent).setup().get();
    }

    /** The viewer's menu: delete the blessing shown. */
    private static String deleteShown(ViewBlessingsActivity viewer) {
        // Counting toasts first lets the wait end on a new toast even when its text matches an
        // earlier one, as with two 删除成功 in a row.
        int toasts = ShadowToast.shownToastCount();
        viewer.findViewById(R.id.more_iv).performClick();
        CardEditing.chooseInDialog("删除");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cardsSentToWithTheirBlessingsAndPages() throws Exception {
        Backend.User u = loggedIn();
        // One blessing to 小周 and three to 妈妈, then a fourth to 妈妈 from the send screen, give two
        // cards, 妈妈's holding four blessings.
        sendToContact("早安", "小周", "13955556666");
        for (String title : new String[] {"午安", "晚安", "晚上好"}) {
            sendToContact(title, "妈妈", "13977778888");
        }
        // A send from the send screen comes next in the history
        SendCardActivity send = SendCardTest.sendScreen(SendCardTest.cardPicture(), null);
        SendCardTest.choose(send, chooser -> SendCardTest.typeContact(chooser, "妈妈", "13977778888"));
        SendCardTest.send(send, "想你");
        SendCardTest.leave(send);

        BlessingHistoryActivity history = Robolectric.buildActivity(BlessingHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.blessing_history_lv);
        // Two rows, one per card, with 妈妈's more recent card first.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View mum = row(list, 0);
        assertEquals("妈妈", ((TextView) mum.findViewById(R.id.records_item_card_name)).getText().toString());
        assertEquals("13977778888", ((TextView) mum.findViewById(R.id.records_item_phone_number)).getText().toString());
        assertEquals("刚刚", ((TextView) mum.findViewById(R.id.records_item_screen3_tv)).getText().toString());
        // More shows for 妈妈's four blessings and stays hidden for 小周's one. 小周's row shows only
        // the first of its three thumbnail places.
        assertEquals(View.VISIBLE, mum.findViewById(R.id.records_item_more_iv).getVisibility());
        View zhou = row(list, 1);
        assertEquals(View.VISIBLE, zhou.findViewById(R.id.records_item_screen1_iv).getVisibility());
        assertEquals(View.INVISIBLE, zhou.findViewById(R.id.records_item_screen2_iv).getVisibility());
        assertEquals(View.INVISIBLE, zhou.findViewById(R.id.records_item_more_iv).getVisibility());

        // The card's page lists its blessings
        mum.findViewById(R.id.records_item_to_web_iv).performClick();
        Intent web = shadowOf(history).getNextStartedActivity();
        // Index 1 of the user's stored cards is 妈妈's, because 小周's card was made first; the screen
        // lists them in the opposite order.
        CardMethods.Card card = CardMethods.CARDS.get(u.phone).get(1);
        assertEquals(card.cardUrl, web.getStringExtra("cardUrl"));
        HistoryWebview page = Robolectric.buildActivity(HistoryWebview.class, web).setup().get();
        assertEquals(card.cardUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The page itself is fetched to check that it holds the latest text, the earliest text and
        // the preview picture of the blessing at index 2.
        String html = new String(SendCardTest.get(card.cardUrl), StandardCharsets.UTF_8);
        assertTrue(html.contains("想你") && html.contains("午安") && html.contains(card.blessings.get(2).previewPicture));

        // "More" fetches all of the card's blessings and opens the fourth; delete it
        mum.findViewById(R.id.records_item_more_iv).performClick();
        // More fetches the blessings before it starts the viewer, so the test waits for that
        // start.
        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        ViewBlessingsActivity viewer = viewer(history);
        // 4/4 means the viewer opens on the last of the four blessings.
        assertEquals("4/4", ((TextView) viewer.findViewById(R.id.nav_right_tv)).getText().toString());
        // The stored blessing at index 3 is the one shown; the check below confirms by id that it
        // is the one deleted.
        String oldest = card.blessings.get(3).blessingId;
        assertEquals("删除成功", deleteShown(viewer));
        assertEquals(3, card.blessings.size());
        assertFalse(card.blessings.stream().anyMatch(g -> g.blessingId.equals(oldest)));
        // The viewer stays open after a deletion that leaves blessings, and recounts them.
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.nav_right_tv)).getText().toString());
        viewer.onBackPressed();
        // The viewer's result code and intent are delivered to the history here by hand. The
        // history then refreshes, and 妈妈's row, now down to three blessings, hides More.
        shadowOf(history).receiveResult(new Intent(history, ViewBlessingsActivity.class),
                shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitFor(() -> row(list, 0).findViewById(R.id.records_item_more_iv).getVisibility() == View.INVISIBLE);

        // A card with fewer than three opens at once; deleting its only blessing drops it
        row(list, 1).findViewById(R.id.records_item_screen1_iv).performClick();
        // 小周's single thumbnail opens the viewer at once, with no fetch to wait for.
        ViewBlessingsActivity only = viewer(history);
        assertEquals("删除成功", deleteShown(only));
        // Deleting the last blessing finishes the viewer, unlike the deletion above.
        assertTrue(only.isFinishing());
        shadowOf(history).receiveResult(new Intent(history, ViewBlessingsActivity.class),
                shadowOf(only).getResultCode(), shadowOf(only).getResultIntent());
        // The returned result makes the history drop 小周's card and leave 妈妈's row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("妈妈", ((TextView) row(list, 0).findViewById(R.id.records_item_card_name)).getText().toString());
    }

    /** The players made from now on; the recording at the URL lasts 3 s. */
    static List<ShadowMediaPlayer> players(String recording) {
        // Robolectric's shadow player needs media info registered for a source before it accepts
        // it; 3000 ms is the recording's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every player created from now on is collected in creation order, so index 0 is the first
        // one the viewer makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    @Test
    public void aBlessingsRecordingStopsWhenTheViewerCloses() {
        String voice = Backend.BASE + "files/voice.mp3";
        List<ShadowMediaPlayer> players = players(voice);
        Blessing spoken = new Blessing();
        spoken.setPreviewPicture(Backend.BASE + "files/card.jpg");
        spoken.setRecordUrl(voice);
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(spoken.getPreviewPicture()));
        Intent intent = new Intent(XianglaApplication.getContext(), ViewBlessingsActivity.class)
                .putExtra("index", 0).putExtra("cardId", "1").putExtra("cardName", "小周")
                .putStringArrayListExtra("previewImages", pictures).putStringArrayListExtra("detailedImages", pictures)
                .putParcelableArrayListExtra("blessing", new ArrayList<Blessing>(Arrays.asList(spoken)));
        ActivityController<ViewBlessingsActivity> viewer = Robolectric.buildActivity(ViewBlessingsActivity.class, intent).setup();
        // Clicking the progress view starts playback of the shown blessing's recording.
        viewer.get().findViewById(R.id.progress_view).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Taking the viewer down to destroy must release its player, which the shadow reports as
        // END.
        viewer.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aRowShowsOnlyItsOwnCardsBlessingsNewestFirst() throws Exception {
        loggedIn();
        sendToContact("早安", "小周", "13955556666");
        BlessingHistoryActivity history = Robolectric.buildActivity(BlessingHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.blessing_history_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A card that comes without its blessing list, bound in the row that showed 小周's
        RecordsAdapter adapter = (RecordsAdapter) list.getAdapter();
        // The added card is parsed from JSON that lacks a blessing list and has a total of 0, the
        // way a reply without that field would be.
        adapter.getList().add(new Gson().fromJson("{\"cardName\":\"老王\",\"total\":0}", CardBlessingHistory.class));
        // Passing 小周's bound row as convertView makes the adapter reuse it. The thumbnail and its
        // label must then be hidden, not left showing 小周's.
        View recycled = adapter.getView(1, row(list, 0), list);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.records_item_screen1_iv).getVisibility());
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.records_item_screen1_tv).getVisibility());

        // Newest first, a blessing without a time last; two of the same time are equal
        List<Blessing> blessings = new ArrayList<Blessing>();
        // Index 1 has an empty time, and index 3 repeats index 0's time.
        for (String time : new String[] {"2024-01-01 08:00:00", "", "2024-02-01 08:00:00", "2024-01-01 08:00:00"}) {
            blessings.add(new Blessing());
            blessings.get(blessings.size() - 1).setCreatedTime(time);
        }
        // Equal times compare as 0, and Collections.sort is stable, so such blessings keep their
        // relative order.
        assertEquals(0, blessings.get(0).compareTo(blessings.get(3)));
        List<Blessing> sorted = new ArrayList<Blessing>(blessings.subList(0, 3));
        Collections.sort(sorted);
        // The sorted order is the later time, the earlier time, then the blessing without a time.
        assertEquals(Arrays.asList(blessings.get(2), blessings.get(0), blessings.get(1)), sorted);
    }

    @Test
    public void someoneElsesBlessingsCanNotBeReadOrDeleted() throws Exception {
        Backend.User owner = loggedIn();
        sendToContact("早安", "小周", "13955556666");
        // The card and its single blessing are taken from the owner's store before the next login
        // switches user.
        CardMethods.Card card = CardMethods.CARDS.get(owner.phone).get(0);
        CardMethods.Blessing blessing = card.blessings.get(0);
        loggedIn();
        CardBlessingRequest read = new CardBlessingRequest();
        read.setMethodName("getCardRecords");
        read.setCardId(card.cardId);
        // Asking for another user's card by id is refused as though the card did not exist.
        assertEquals("卡片不存在", MarketApi.execute(read).getResultDesc());

        // The viewer as RecordsAdapter opens it, on the other user's card
        Blessing shown = new Blessing();
        // Only the id and preview picture are copied from the stored blessing into the one the
        // viewer receives.
        shown.setBlessingId(blessing.blessingId);
        shown.setPreviewPicture(blessing.previewPicture);
        Intent intent = new Intent(XianglaApplication.getContext(), ViewBlessingsActivity.class)
                .putExtra("index", 0).putExtra("cardId", card.cardId).putExtra("cardName", "小周")
                .putStringArrayListExtra("previewImages", new ArrayList<String>(Arrays.asList(blessing.previewPicture)))
                .putStringArrayListExtra("detailedImages", new ArrayList<String>(Arrays.asList(blessing.detailedPicture)))
                .putParcelableArrayListExtra("blessing", new ArrayList<Blessing>(Arrays.asList(shown)));
        ViewBlessingsActivity viewer = Robolectric.buildActivity(ViewBlessingsActivity.class, intent).setup().get();
        // The server refuses the deletion, so the viewer shows 删除失败 and the owner's card keeps its
        // blessing.
        assertEquals("删除失败", deleteShown(viewer));
        assertEquals(1, card.blessings.size());
    }
}
