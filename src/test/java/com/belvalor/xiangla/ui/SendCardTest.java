/*
 * Tests sending a card from the send screen, from the editor's output files to the receiver, the
 * upload, the result dialog and the SMS. Helpers write the editor's outputs (a PNG and a WAV take)
 * and open the send screen on them. Another helper runs the receiver chooser and hands its result
 * back the way startActivityForResult would, and another sends and waits for the answering dialog.
 * Checks then read CardMethods.CARDS on the backend, keyed by the user's phone. A screen that has
 * sent must be left with back before the next one, and sendScreen clears the static isSent flag in
 * case it was not.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.MarketApi;
import com.belvalor.xiangla.api.beans.CardRequest;
import com.belvalor.xiangla.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;
import backend.CardMethods;

/** Job 10: send a card — receiver, upload of picture and voice, the blessing, the SMS with its link. */
@RunWith(RobolectricTestRunner.class)
public class SendCardTest extends AppHarness {

    /** The card picture the editor leaves behind. */
    static String cardPicture() throws Exception {
        // The nanoTime suffix gives each call a new file, so one test's cards never share a
        // picture file.
        return picture("card" + System.nanoTime() + ".png", 240, 360, Color.rgb(200, 80, 80));
    }

    /** A voice take as the recorder leaves it: a 16 kHz mono 16-bit WAV, half a second of a tone of hz. */
    static String voiceTake(int hz) throws Exception {
        // 44 header bytes plus 16000 data bytes: 8000 samples of 2 bytes, which at 16000 samples a
        // second is half a second.
        ByteBuffer b = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size 36 + 16000, fmt chunk size 16, format 1 (PCM), 1
        // channel, 16000 Hz, byte rate 32000 = 16000 × 1 channel × 2 bytes, block align 2, 16 bits
        // per sample, then a data chunk of 16000 bytes.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 16000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(16000);
        // Each sample is a sine of amplitude 8000 at hz; at 440 Hz one period spans 16000 / 440,
        // about 36 samples.
        for (int i = 0; i < 8000; i++) {
            b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * hz / 16000)));
        }
        // Written under the application's cache directory and answered as a path, the same form
        // the screen gets in its "record_path" extra.
        File f = new File(XianglaApplication.getContext().getCacheDir(), "take" + System.nanoTime() + ".wav");
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    /** A send screen for the editor's picture and take; the last send screen was left (isSent reset). */
    static SendCardActivity sendScreen(String picture, String take) {
        // A null take puts a null "record_path" extra, the case of a card with no voice.
        return sendScreen(new Intent(XianglaApplication.getContext(), SendCardActivity.class)
                .putExtra(Constants.SCREENSHOT_PATH, picture).putExtra("record_path", take));
    }

    /**
     * The send screen the intent opens. The flag isSent is static: a card sent earlier in this
     * process leaves it set until that screen is left with back or home, so it is reset here.
     */
    static SendCardActivity sendScreen(Intent intent) {
        // Must run before setup, so the new screen is created with the flag clear.
        SendCardActivity.isSent = false;
        return Robolectric.buildActivity(SendCardActivity.class, intent).setup().get();
    }

    /** The request that binds a stock card {number, password} under a name to a phone number. */
    static CardRequest addCard(String[] card, String name, String number) {
        // card[0] is the card's number and card[1] its password; the method name selects the
        // backend handler.
        CardRequest bind = new CardRequest();
        bind.setMethodName("addCard");
        bind.setCardId(card[0]);
        bind.setCardPassword(card[1]);
        bind.setCardName(name);
        bind.setBindingNumber(number);
        return bind;
    }

    /** Opens the receiver screen from the send screen, lets pick run on it, hands its answer back. */
    static ChooseRecevierActivity choose(SendCardActivity send, java.util.function.Consumer<ChooseRecevierActivity> pick) {
        // The chooser is built from the very intent the send screen started, so it sees that
        // intent's extras.
        send.findViewById(R.id.btn_receiver).performClick();
        Intent intent = shadowOf(send).getNextStartedActivity();
        ChooseRecevierActivity chooser = Robolectric.buildActivity(ChooseRecevierActivity.class, intent).setup().get();
        pick.accept(chooser);
        // pick must end by finishing the chooser; otherwise there is no result to hand back.
        assertTrue(chooser.isFinishing());
        // Handing the result back with the started intent lets the send screen's result handler
        // receive the request code it started the chooser with.
        shadowOf(send).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return chooser;
    }

    /** A name and number typed into the add-a-contact dialog. */
    static void typeContact(ChooseRecevierActivity chooser, String name, String number) {
        chooser.findViewById(R.id.btn_add_contact).performClick();
        // The add button's dialog is the newest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_contactname)).setText(name);
        ((EditText) d.findViewById(R.id.et_contacttel)).setText(number);
        // Confirming is expected to answer with the contact and finish the chooser, which choose
        // asserts.
        d.findViewById(R.id.btn_queding).performClick();
    }

    /** Sends with a title and waits for the answer: the success or the failure dialog. */
    static AlertDialog send(SendCardActivity send, String title) {
        ((EditText) send.findViewById(R.id.et_title)).setText(title);
        // The wait needs a dialog other than this one; otherwise a success dialog still held from
        // an earlier send would end it at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        send.findViewById(R.id.btn_send).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Back: the screen closes and the next card starts unsent. */
    static void leave(SendCardActivity send) {
        // Called on the activity's handler directly, not dispatched through the window.
        send.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(send.isFinishing());
    }

    static String message(AlertDialog d) {
        // The standard message view of an AlertDialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static byte[] get(String url) throws Exception {
        // Fetches the page the backend serves at the blessing's URL.
        InputStream in = new URL(url).openStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void sendWithPictureAndVoiceToATypedContactThenToThemAgain() throws Exception {
        Backend.User u = loggedIn();
        String picture = cardPicture();
        SendCardActivity send = sendScreen(picture, voiceTake(440));
        choose(send, chooser -> typeContact(chooser, "小张", "13912345678"));
        assertEquals("小张", ((TextView) send.findViewById(R.id.tv_receiver)).getText().toString());

        AlertDialog done = send(send, "生日快乐");
        assertEquals("亲！上传成功喽！给TA一个短信提醒吧！", message(done));
        // The first card under the user's phone is the one the send created for the typed contact;
        // "2" is the type it gets.
        CardMethods.Card contact = CardMethods.CARDS.get(u.phone).get(0);
        assertEquals("2", contact.cardType);
        assertEquals("13912345678", contact.bindingNumber);
        CardMethods.Blessing blessing = contact.blessings.get(0);
        assertEquals("生日快乐", blessing.blessingName);
        // The stored preview equals the picture file byte for byte, so it was uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), backend().stored(blessing.previewPicture));
        // The WAV take ends up stored under a URL ending in .mp3.
        assertTrue(blessing.recordUrl.endsWith(".mp3") && backend().stored(blessing.recordUrl).length > 0);
        String page = new String(get(blessing.blessingUrl), StandardCharsets.UTF_8);
        // The blessing page embeds both stored references.
        assertTrue(page.contains(blessing.previewPicture) && page.contains(blessing.recordUrl));

        // The SMS to the receiver carries the blessing's link
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the button start the SMS activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(blessing.blessingUrl));
        // Sent: the send button now opens the blessing history
        send.findViewById(R.id.btn_send).performClick();
        assertEquals(BlessingHistoryActivity.class.getName(),
                shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        // Leaving clears isSent, so the next send screen starts unsent.
        leave(send);

        // Next time they are among the contacts sent to, even after a card bound later moved the
        // card list's watermark
        Thread.sleep(1100);
        String[] card = UserCenterCardManagerTest.freeCard();
        // 1000 is the success result code, the same one ShopHarness.call requires.
        assertEquals(1000, MarketApi.execute(addCard(card, "给爸爸的卡", "13800138000")).getResultCode());
        UserCenterCardManagerActivity manager =
                Robolectric.buildActivity(UserCenterCardManagerActivity.class).setup().get();
        // Opening the card manager loads the card list; the test waits until it shows the newly
        // bound card.
        waitFor(() -> ((ListView) manager.findViewById(R.id.lv_xianglaka)).getAdapter().getCount() == 1);

        SendCardActivity again = sendScreen(cardPicture(), null);
        choose(again, chooser -> {
            ListView contacts = (ListView) chooser.findViewById(R.id.lv_contacts);
            // The only contact listed is the one sent to earlier.
            waitFor(() -> contacts.getAdapter().getCount() == 1);
            contacts.performItemClick(null, 0, 0);
        });
        // An empty title still sends.
        assertEquals("亲！上传成功喽！给TA一个短信提醒吧！", message(send(again, "")));
        // The same contact gains a second blessing rather than a new card being made.
        assertEquals(2, contact.blessings.size());
        // The newest blessing is first; it has no voice take, so its record URL is empty.
        assertEquals("", contact.blessings.get(0).recordUrl);
        leave(again);

        // And to the card bound: a card picked from my cards
        SendCardActivity toCard = sendScreen(cardPicture(), null);
        // The first entry of the chooser's card list is the card bound above.
        choose(toCard, chooser -> ((ListView) chooser.findViewById(R.id.lv_xianglacard)).performItemClick(null, 0, 0));
        send(toCard, "想你了");
        List<CardMethods.Card> cards = CardMethods.CARDS.get(u.phone);
        // The bound card follows the contact in the user's card list.
        assertEquals(card[0], cards.get(1).cardId);
        assertEquals("想你了", cards.get(1).blessings.get(0).blessingName);
        leave(toCard);
    }

    @Test
    public void aContactFromThePhoneBook() throws Exception {
        Backend.User u = loggedIn();
        DeviceProvider.install();
        SendCardActivity send = sendScreen(cardPicture(), null);
        choose(send, chooser -> {
            chooser.findViewById(R.id.btn_choose_contact).performClick();
            Intent pick = shadowOf(chooser).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            DeviceProvider.pickContact(chooser, pick, "7");
        });
        // The name picked from the phone book shows as the receiver.
        assertEquals("老王", ((TextView) send.findViewById(R.id.tv_receiver)).getText().toString());
        send(send, "你好");
        // The picked contact's number becomes the new card's binding number.
        assertEquals("13966668888", CardMethods.CARDS.get(u.phone).get(0).bindingNumber);
        leave(send);
    }

    @Test
    public void aReceiverIsNeededAndAnUnboundCardFailsTheSend() throws Exception {
        Backend.User u = loggedIn();
        SendCardActivity send = sendScreen(cardPicture(), null);
        // Without a receiver the send is refused at once, with no request to wait on.
        send.findViewById(R.id.btn_send).performClick();
        assertEquals("请选择接收人~", ShadowToast.getTextOfLatestToast());

        String[] card = UserCenterCardManagerTest.freeCard();
        MarketApi.execute(addCard(card, "给奶奶的卡", "13800138000"));
        choose(send, chooser -> {
            ListView cards = (ListView) chooser.findViewById(R.id.lv_xianglacard);
            // The card must be listed before it is unbound, so the entry tapped still names it.
            waitFor(() -> cards.getAdapter().getCount() == 1);
            // Unbound elsewhere while the card is chosen
            CardRequest unbind = new CardRequest();
            unbind.setMethodName("deleteNumber");
            unbind.setCardId(card[0]);
            // A Consumer cannot throw checked exceptions, so a failing call is rethrown as an
            // AssertionError.
            try {
                MarketApi.execute(unbind);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            cards.performItemClick(null, 0, 0);
        });
        // Sending to the unbound card ends in the failure dialog, which offers to keep the content
        // for resending.
        assertEquals("发送失败，是否把内容保存到发送记录，在网络流畅的时候重发？", message(send(send, "奶奶好")));
        // The failed send left no blessing on the card.
        assertTrue(CardMethods.CARDS.get(u.phone).get(0).blessings.isEmpty());
    }
}
