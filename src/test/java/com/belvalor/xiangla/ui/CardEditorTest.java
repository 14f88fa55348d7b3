/*
 * Tests the card preview screen for a preset picture card and for a template card. It checks the
 * picture from the cache or loaded later, the title and the message with its character counter,
 * and SMS sharing that uploads the card once and reuses the link. It also checks image shares from
 * the share dialog, and the send step that carries title, message, screenshot and template on to
 * the send screen. Backend, CardMethods and ShareMethods supply the server side the app talks to,
 * and their recorded lists are what the assertions read.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.ui.CardEditing.cache;
import static com.belvalor.xiangla.ui.CardEditing.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ItemInfo;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.widget.ShareDialogTest;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import backend.Backend;
import backend.CardMethods;
import backend.ShareMethods;

/** Job 15: the card preview: picture, title, message within its limit, SMS with a link, send. */
@RunWith(RobolectricTestRunner.class)
public class CardEditorTest extends AppHarness {

    @Test
    public void pictureTitleMessageSmsLinkThenSend() throws Exception {
        DeviceProvider.install();
        // A picture card as the card list opens it: its picture is in the cache.
        ItemInfo item = new ItemInfo();
        // The picture is stored on the test backend and cached first, as the card list would do.
        item.setTitle("中秋快乐");
        item.setPresetNote("月圆人团圆");
        item.setHDPicURL(backend().store(png(300, 400, Color.RED), "png"));
        cache(item.getHDPicURL());
        CardEditorActivity card = Robolectric.buildActivity(CardEditorActivity.class,
                new Intent().putExtra("cardItem", item)).setup().get();
        assertNotNull(((ImageView) card.findViewById(R.id.card_hd_img_iv)).getDrawable());
        EditText title = (EditText) card.findViewById(R.id.card_title_tv);
        EditText message = (EditText) card.findViewById(R.id.leave_message_et);
        assertEquals("中秋快乐", title.getText().toString());
        assertEquals("月圆人团圆", message.getText().toString().trim());
        // The limit is 70, and the five-character preset note leaves 65.
        assertEquals("还能输入65字", text(card, R.id.remaining_input_tv));

        // The message keeps its blank lead, and stops at 70 characters.
        message.setText("祝你");
        // Setting plain text brings back the ten-space lead. The counter then reads 68 = 70 − 2,
        // so the lead does not count.
        assertTrue(message.getText().toString().startsWith("          祝你"));
        assertEquals("还能输入68字", text(card, R.id.remaining_input_tv));
        StringBuilder longer = new StringBuilder(message.getText());
        for (int i = 0; i < 80; i++) {
            longer.append('好');
        }
        message.setText(longer);
        // With 80 more characters the text is cut at the limit and the counter stops at 0.
        assertEquals("还能输入0字", text(card, R.id.remaining_input_tv));
        message.setText("          但愿人长久");
        title.setText("中秋");

        // SMS: the card as shown is uploaded for a page, whose link goes to the contact.
        int shared = ShareMethods.SHARED.size();
        // SHARED's size before sharing marks where this upload's entry will be.
        Intent sms = CardEditing.smsToContact(card);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13812345678", sms.getData().toString());
        String[] upload = ShareMethods.SHARED.get(shared);
        // Entry 0 is "5", entry 1 names a stored non-empty file, and entry 2 is the page URL. The
        // SMS body ends with that URL, and the page's body contains entry 1.
        assertEquals("5", upload[0]);
        assertTrue(sms.getStringExtra("sms_body").endsWith(upload[2]));
        assertTrue(backend().stored(upload[1]).length > 0);
        InputStream page = new URL(upload[2]).openStream();
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains(upload[1]));
        page.close();
        // A second contact gets the same link without another upload.
        assertTrue(CardEditing.smsToContact(card).getStringExtra("sms_body").endsWith(upload[2]));
        // Two SMS shares, one upload.
        assertEquals(shared + 1, ShareMethods.SHARED.size());
        // A contact without a number: the SMS is addressed to no one, not to the contact before.
        DeviceProvider.CONTACTS.put("9", new String[] {"小张"});
        // Contact 9 has a name and no number; it is removed in finally so the shared contacts stay
        // as they were.
        try {
            card.findViewById(R.id.message_send_btn).performClick();
            DeviceProvider.pickContact(card, shadowOf(card).getNextStartedActivity(), "9");
            // The recipient is empty rather than the previous contact's number.
            assertEquals("smsto:", shadowOf(card).getNextStartedActivity().getData().toString());
        } finally {
            DeviceProvider.CONTACTS.remove("9");
        }

        // Send: the card's picture, title and message go on to the send screen.
        card.findViewById(R.id.card_send_btn).performClick();
        Intent send = shadowOf(card).getNextStartedActivity();
        assertEquals(SendCardActivity.class.getName(), send.getComponent().getClassName());
        // The send screen gets a screenshot file that already exists on disk.
        assertTrue(new File(send.getStringExtra(Constants.SCREENSHOT_PATH)).exists());
        assertEquals("中秋", send.getStringExtra("title"));
        // Trimmed because the message still carries its blank lead.
        assertEquals("但愿人长久", send.getStringExtra("content").trim());
    }

    @Test
    public void aPictureThatLoadsLaterIsSentAndSharedWithTheTypedTitleAndTemplate() throws Exception {
        Backend.User u = loggedIn();
        ItemInfo item = new ItemInfo();
        item.setHDPicURL(backend().store(png(300, 400, Color.RED), "png"));
        CardEditorActivity card = Robolectric.buildActivity(CardEditorActivity.class,
                new Intent().putExtra("cardItem", item)).setup().get();
        // The picture is not cached beforehand, so the test waits for the background load.
        waitFor(() -> ((ImageView) card.findViewById(R.id.card_hd_img_iv)).getDrawable() != null);
        card.findViewById(R.id.card_image_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_weixin).performClick();
        byte[] shared = ((WXImageObject) ShareDialogTest.lastWechat().message.mediaObject).imageData;
        // A width of 300 shows the full-size picture was shared, not a reduced copy.
        assertEquals(300, BitmapFactory.decodeByteArray(shared, 0, shared.length).getWidth());
        card.findViewById(R.id.card_image_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_sina).performClick();
        // The sina share writes the picture to a file and passes its path.
        assertTrue(new File(shadowOf(card).getNextStartedActivity().getStringExtra("pic_path")).exists());
        ((EditText) card.findViewById(R.id.card_title_tv)).setText("元旦");
        card.findViewById(R.id.card_send_btn).performClick();
        SendCardActivity send = SendCardTest.sendScreen(shadowOf(card).getNextStartedActivity());
        assertFalse(send.isFinishing());
        assertEquals("元旦", ((EditText) send.findViewById(R.id.et_title)).getText().toString());
        SendCardTest.leave(send);

        // A template card's preview hands its template on to the send.
        Template template = new Template();
        // The template card is built from a screenshot path and a Template, with no ItemInfo.
        template.setTemplateId("305");
        CardEditorActivity made = Robolectric.buildActivity(CardEditorActivity.class, new Intent()
                .putExtra(Constants.EXTRA_SCREENSHOT_PATH, SendCardTest.cardPicture()).putExtra("template", template)).setup().get();
        made.findViewById(R.id.card_send_btn).performClick();
        send = SendCardTest.sendScreen(shadowOf(made).getNextStartedActivity());
        SendCardTest.choose(send, chooser -> SendCardTest.typeContact(chooser, "小王", "13900001111"));
        SendCardTest.send(send, "元旦");
        // The first blessing of the logged-in user's first card carries template id "305".
        assertEquals("305", CardMethods.CARDS.get(u.phone).get(0).blessings.get(0).templateId);
    }
}
