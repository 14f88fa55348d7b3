/*
 * Tests the occasional card feature: one user sends a photo into the shared pool, another user
 * draws it and opens the share preview. The draw counts are checked, including that an empty pool
 * spends no draw. Send limits are enforced twice: first by the screen's own count in the
 * UserSession, then by the server's. The helpers open the send and draw screens, and the send
 * screen's action is triggered at once. The backend's POOL and DRAWN lists are read directly to
 * see what was sent and who drew what. Counters in the session are strings and take effect only
 * after commit.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.DigitalButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import backend.ContentMethods;
import uk.co.senab.photoview.PhotoView;

/** Job 21: occasional cards, sent into the pool from a photo and drawn by someone else. */
@RunWith(RobolectricTestRunner.class)
public class OccasionalCardTest extends AppHarness {

    /**
     * The session lives on the application singleton, so settings written here are read by every
     * screen built afterwards.
     */
    static UserSession user() {
        return XianglaApplication.getInstance().getUserSession();
    }

    /**
     * The text item in the action bar is each screen's main action: upload on the send screen,
     * share on the draw screen.
     */
    static void clickActionItem(Activity a) {
        a.findViewById(R.id.action_bar).findViewById(R.id.gd_action_bar_content_tv).performClick();
    }

    /** A photo from the album, through the photo editor, back to the screen that asked. */
    static void choosePhoto(BaseTemplateSopportActivity host) {
        // Choosing the album starts a request for a result. It is answered with a file URI for a
        // generated 240×320 picture, and the photo editor's request that follows is then answered
        // as edited.
        CardEditing.chooseInDialog("从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        File file = new File(picture("album.jpg", 240, 320, 0xffcc6699));
        shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        CardEditing.useAsEdited(host, shadowOf(host).getNextStartedActivityForResult());
    }

    static SendOccasionalCardActivity send(Intent intent) {
        SendOccasionalCardActivity send = Robolectric.buildActivity(SendOccasionalCardActivity.class, intent).setup().get();
        // The action is triggered at once, so the caller only waits for the upload to end or for a
        // toast.
        clickActionItem(send);
        return send;
    }

    /**
     * The remaining number of draws is passed to the draw screen as a string extra, as the home
     * screen does.
     */
    static TakeOccasionalCardActivity take(String left) {
        Intent intent = new Intent(XianglaApplication.getContext(), TakeOccasionalCardActivity.class)
                .putExtra("takeOccasionalTime", left);
        return Robolectric.buildActivity(TakeOccasionalCardActivity.class, intent).setup().get();
    }

    @Test
    public void aSentPhotoIsDrawnBySomeoneElseAndShared() throws Exception {
        Backend.User sender = loggedIn();
        OccasionalCardActivity home = Robolectric.buildActivity(OccasionalCardActivity.class).setup().get();
        DigitalButton sends = (DigitalButton) home.findViewById(R.id.send_card_btn);
        assertEquals(3, sends.getValue());
        // A fresh user starts with three sends and three draws.
        assertEquals(3, ((DigitalButton) home.findViewById(R.id.take_card_btn)).getValue());

        home.findViewById(R.id.send_card_btn).performClick();
        choosePhoto(home);
        Intent sendIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SendOccasionalCardActivity.class.getName(), sendIntent.getComponent().getClassName());
        // The pool size is taken before sending, so POOL.get(pool) is the card this send added.
        int pool = ContentMethods.POOL.size();
        SendOccasionalCardActivity send = send(sendIntent);
        // The screen finishes only after the upload has been answered.
        waitFor(() -> send.isFinishing());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals(pool + 1, ContentMethods.POOL.size());
        ContentMethods.Card card = ContentMethods.POOL.get(pool);
        assertEquals(sender.phone, card.owner);
        assertTrue(Backend.get().stored(card.picture).length > 0);
        // Returning to the home, even with a cancelled result, makes it refresh its send count
        // from 3 to 2.
        shadowOf(home).receiveResult(sendIntent, Activity.RESULT_CANCELED, null);
        assertEquals(2, sends.getValue());

        // A second login replaces the session with the user who will draw.
        Backend.User drawer = loggedIn();
        home.findViewById(R.id.take_card_btn).performClick();
        Intent takeIntent = shadowOf(home).getNextStartedActivity();
        assertEquals("3", takeIntent.getStringExtra("takeOccasionalTime"));
        TakeOccasionalCardActivity take = Robolectric.buildActivity(TakeOccasionalCardActivity.class, takeIntent).setup().get();
        // A DRAWN record holds the drawer, the card's owner and the picture address; the wait ends
        // when the newest record belongs to this drawer.
        waitFor(() -> ContentMethods.DRAWN.size() > 0
                && ContentMethods.DRAWN.get(ContentMethods.DRAWN.size() - 1)[0].equals(drawer.phone));
        String[] drawn = ContentMethods.DRAWN.get(ContentMethods.DRAWN.size() - 1);
        // A user never draws back a card of their own.
        assertNotEquals(drawer.phone, drawn[1]);
        PhotoView shown = (PhotoView) take.findViewById(R.id.accident_image);
        // The picture shown must be the drawn one, fully loaded and held in the image cache under
        // that address.
        waitFor(() -> drawn[2].equals(shown.getImageUrl()) && shown.getDrawable() != null
                && XianglaApplication.getInstance().getImageCache().isCached(drawn[2]));
        // One draw has been spent, taking the count from 3 to 2.
        assertEquals("2", user().getTakeCardTime());

        clickActionItem(take);
        Intent preview = shadowOf(take).getNextStartedActivity();
        assertEquals(CardEditorActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("3", preview.getStringExtra("fuctinId"));
        assertTrue(new File(preview.getStringExtra(Constants.EXTRA_SCREENSHOT_PATH)).length() > 0);
        Robolectric.buildActivity(CardEditorActivity.class, preview).setup();
    }

    @Test
    public void anEmptyPoolIsToldAndCostsNoDraw() throws Exception {
        loggedIn();
        // Ten draws are given, so the count can drop while the pool is emptied.
        TakeOccasionalCardActivity take = take("10");
        // draw whatever others left until the pool has nothing for this user
        while (!"暂时还没有偶遇卡，稍后再来抽吧".equals(ShadowToast.getTextOfLatestToast())) {
            int drawn = ContentMethods.DRAWN.size();
            waitFor(() -> ContentMethods.DRAWN.size() > drawn
                    || "暂时还没有偶遇卡，稍后再来抽吧".equals(ShadowToast.getTextOfLatestToast()));
            if (ContentMethods.DRAWN.size() > drawn) {
                take.findViewById(R.id.take_occasional_card_btn).performClick();
            }
        }
        // The count left once the pool is empty is the baseline for the check below.
        int left = Integer.parseInt(user().getTakeCardTime());
        take.findViewById(R.id.take_occasional_card_btn).performClick();
        // The old toast is cleared so that only the one from this click, which arrives later, can
        // satisfy the wait.
        ShadowToast.reset();
        waitFor(() -> "暂时还没有偶遇卡，稍后再来抽吧".equals(ShadowToast.getTextOfLatestToast()));
        // A draw from an empty pool leaves the count unchanged.
        assertEquals(left, Integer.parseInt(user().getTakeCardTime()));
    }

    @Test
    public void sendsAreCountedOnTheScreenAndByTheServer() throws Exception {
        // the screen's own count: none left today
        Robolectric.buildActivity(OccasionalCardActivity.class).setup();
        user().setSendCardTime("0");
        user().setTakeCardTime("0");
        user().commit();
        OccasionalCardActivity home = Robolectric.buildActivity(OccasionalCardActivity.class).setup().get();
        home.findViewById(R.id.send_card_btn).performClick();
        // The send is refused by the screen's own count, before any upload.
        assertEquals("发卡次数已用完，明天再来", ShadowToast.getTextOfLatestToast());
        // no draws left: sharing is offered once, for ten more
        home.findViewById(R.id.take_card_btn).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // With no draws left, a dialog offers sharing; accepting it opens the share preview for
        // function 3.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("3", shadowOf(home).getNextStartedActivity().getStringExtra("fuctinId"));
        // Setting the switch to "1" marks the offer as used, so the next tap only refuses.
        user().setOccasionalCardSwitch("1");
        user().commit();
        home.findViewById(R.id.take_card_btn).performClick();
        assertEquals("抽卡次数已用完，明天再来", ShadowToast.getTextOfLatestToast());

        // the server's count, and its login
        Intent intent = new Intent(XianglaApplication.getContext(), SendOccasionalCardActivity.class)
                .putExtra("sendCarBitmap", picture("mine.jpg", 60, 80, 0));
        // The local count is set high so the screen lets every send through and only the server
        // can refuse.
        user().setSendCardTime("9");
        user().commit();
        // Deleting the stored session id makes the server demand a login.
        Utils.delSharedPreferences(XianglaApplication.getContext(), "sessionId");
        send(intent);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        loggedIn();
        // Exactly the server's daily number of sends succeed, each finishing its screen.
        for (int i = 0; i < ContentMethods.SENDS_PER_DAY; i++) {
            SendOccasionalCardActivity send = send(intent);
            waitFor(() -> send.isFinishing());
        }
        // The count now follows what the server answered, not the 9 written above.
        assertEquals("6", user().getSendCardTime());
        send(intent);
        // One send past the limit is refused by the server, and the count stays at 6.
        waitFor(() -> "发卡次数已用完，明天再来".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", user().getSendCardTime());
    }
}
