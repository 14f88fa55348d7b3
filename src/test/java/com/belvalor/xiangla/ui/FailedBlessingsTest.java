/*
 * Produces failed sends by using the send screen with no active network and accepting the offer to
 * save them. It then follows the saved requests from the blessing history to the failed list,
 * resends one and deletes the other. Saved requests come back from DBUtil's send-card database in
 * save order, and each keeps copies of its files named after its sign. The resend is checked
 * against the backend's cards for the logged-in user. The recording uploaded must be the request's
 * own mp3, even after another take has been encoded.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.SendCardRequest;
import com.belvalor.xiangla.db.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.Backend;
import backend.CardMethods;

/** Job 11: sends that failed are saved, listed from the blessing history, resent or deleted. */
@RunWith(RobolectricTestRunner.class)
public class FailedBlessingsTest extends AppHarness {

    /** Sends without a network and accepts the offer to keep the send for later. */
    private static void sendOfflineAndSave(String title, String name, String number) throws Exception {
        // Each call builds a new send screen with a card picture and a 440 take, and fills the
        // receiver by typing the contact.
        SendCardActivity send = SendCardTest.sendScreen(SendCardTest.cardPicture(), SendCardTest.voiceTake(440));
        SendCardTest.choose(send, chooser -> SendCardTest.typeContact(chooser, name, number));
        ConnectivityManager cm = (ConnectivityManager) XianglaApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is removed only around the send and put back right after, so the save
        // and later steps run online.
        shadowOf(cm).setActiveNetworkInfo(null);
        AlertDialog failed = SendCardTest.send(send, title);
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals("发送失败，是否把内容保存到发送记录，在网络流畅的时候重发？", SendCardTest.message(failed));
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the save started by the positive button finish before its
        // toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        SendCardTest.leave(send);
    }

    @Test
    public void savedSendsAreResentOrDeletedFromTheHistory() throws Exception {
        Backend.User u = loggedIn();
        sendOfflineAndSave("中秋快乐", "小李", "13911112222");
        sendOfflineAndSave("国庆快乐", "小赵", "13933334444");
        List<SendCardRequest> saved = DBUtil.getSendCardRequestDatabase().query();
        assertEquals(2, saved.size());
        // The files were copied aside for the resend
        File copy = saved.get(0).getFiles().get(0);
        // A copied file's name starts with the request's sign followed by an underscore.
        assertTrue(copy.exists() && copy.getName().startsWith(saved.get(0).getSign() + "_"));

        // Blessing history → its "failed" item → the saved sends
        BlessingHistoryActivity history = Robolectric.buildActivity(BlessingHistoryActivity.class).setup().get();
        TextView item = (TextView) history.findViewById(R.id.action_bar).findViewById(R.id.gd_action_bar_content_tv);
        assertEquals("赠送失败", item.getText().toString());
        item.performClick();
        Intent failedIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(FailedBlessingsHistory.class.getName(), failedIntent.getComponent().getClassName());
        // The controller is kept so the list screen can be taken from pause to resume after the
        // resend, which is when the list drops to one row.
        org.robolectric.android.controller.ActivityController<FailedBlessingsHistory> controller =
                Robolectric.buildActivity(FailedBlessingsHistory.class, failedIntent).setup();
        FailedBlessingsHistory failed = controller.get();
        ListView list = (ListView) failed.findViewById(R.id.failed_blessings_lv);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("中秋快乐", ((TextView) row.findViewById(R.id.failed_blessing_item_card_title_tv)).getText().toString());
        assertEquals(saved.get(0).getSendTime(),
                ((TextView) row.findViewById(R.id.failed_blessing_item_card_date_tv)).getText().toString());

        // Resend the first after another card's take was encoded: the send screen comes back filled
        // in and the send goes through with the card's own take
        XianglaApplication.getInstance().encodeMp3Asyn(SendCardTest.voiceTake(880));
        row.findViewById(R.id.failed_blessing_item_resend_tv).performClick();
        Intent resendIntent = shadowOf(failed).getNextStartedActivity();
        SendCardActivity resend = SendCardTest.sendScreen(resendIntent);
        assertEquals("小李", ((TextView) resend.findViewById(R.id.tv_receiver)).getText().toString());
        assertEquals("亲！上传成功喽！给TA一个短信提醒吧！", SendCardTest.message(SendCardTest.send(resend, "中秋快乐")));
        // The backend keeps cards per phone of the logged-in user; the first must be bound to the
        // typed number and carry the resent title.
        CardMethods.Card contact = CardMethods.CARDS.get(u.phone).get(0);
        assertEquals("13911112222", contact.bindingNumber);
        assertEquals("中秋快乐", contact.blessings.get(0).blessingName);
        // The request's own mp3 sits beside its second saved file, with .wav changed to .mp3.
        String ownMp3 = saved.get(0).getFiles().get(1).getPath().replace(".wav", ".mp3");
        assertArrayEquals(Files.readAllBytes(Paths.get(ownMp3)), backend().stored(contact.blessings.get(0).recordUrl));
        SendCardTest.leave(resend);
        controller.pause().stop().restart().start().resume();
        assertEquals(1, list.getAdapter().getCount());

        // Delete the other
        list.getAdapter().getView(0, null, list).findViewById(R.id.failed_blessing_item_delete_iv).performClick();
        // Deleting removes the row at once and also removes the request from the database.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DBUtil.getSendCardRequestDatabase().query().isEmpty());
    }
}
