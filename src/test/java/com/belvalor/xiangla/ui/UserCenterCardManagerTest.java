/*
 * Tests the card manager against the backend's card tables. CardMethods.STOCK maps card numbers to
 * passwords, BOUND maps a bound number to a user's phone, and CARDS lists each user's cards.
 * freeCard picks a stock card not yet bound, addCard fills and confirms an add-card screen started
 * for a result, and rowName reads a row's card name from the adapter. The first test binds, edits
 * and deletes a card and checks the list, the local table and the backend after each step. The
 * second test runs four refusals through one add screen.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.CardItem;
import com.belvalor.xiangla.db.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.CardMethods;

/** Job 7: my cards — bind a card from the stock, edit it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterCardManagerTest extends AppHarness {

    /** A stock card nobody has bound: {number, password}. */
    static String[] freeCard() {
        // Takes the first number in the stock's iteration order that BOUND lacks. If every card is
        // bound, it fails the test with AssertionError instead of returning null.
        for (Map.Entry<String, String> e : CardMethods.STOCK.entrySet()) {
            if (!CardMethods.BOUND.containsKey(e.getKey())) {
                return new String[] {e.getKey(), e.getValue()};
            }
        }
        throw new AssertionError("no free card");
    }

    /** Fills the add-card screen the manager opened and confirms; answers its finished screen. */
    static UserCenterAddCardActivity addCard(ShadowActivity.IntentForResult start, String[] card, String name,
            String number) {
        // The screen is built from the intent the manager started for a result. When card is null,
        // the number and password fields are left untouched, as in editing.
        UserCenterAddCardActivity add = Robolectric.buildActivity(UserCenterAddCardActivity.class, start.intent)
                .setup().get();
        if (card != null) {
            type(add, R.id.et_addcard_cardnum, card[0]);
            type(add, R.id.et_addcard_cardpassword, card[1]);
        }
        type(add, R.id.et_addcard_cardname, name);
        type(add, R.id.et_addcard_tel, number);
        add.findViewById(R.id.btn_addcard_confirm).performClick();
        return add;
    }

    static String rowName(ListView list, int row) {
        // Passing a null convertView builds a fresh row, so the name reflects the adapter's
        // current data.
        return text(list.getAdapter().getView(row, null, list), R.id.tv_cardname);
    }

    @Test
    public void bindEditAndDeleteACard() throws Exception {
        Backend.User u = loggedIn();
        String[] card = freeCard();
        UserCenterCardManagerActivity manager =
                Robolectric.buildActivity(UserCenterCardManagerActivity.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.lv_xianglaka);
        // The wait for an empty unfinished queue makes the zero count mean no cards, rather than
        // cards not yet loaded.
        waitFor(() -> manager.getUnFinishedQueue().isEmpty());
        assertEquals(0, list.getAdapter().getCount());

        // Bind: number and password typed, name and number from the phone book
        manager.findViewById(R.id.btn_add_xianglacard).performClick();
        ShadowActivity.IntentForResult start = shadowOf(manager).getNextStartedActivityForResult();
        UserCenterAddCardActivity add = Robolectric.buildActivity(UserCenterAddCardActivity.class, start.intent)
                .setup().get();
        type(add, R.id.et_addcard_cardnum, card[0]);
        type(add, R.id.et_addcard_cardpassword, card[1]);
        // The contact pick answers the picker with contact "7", which fills the name and phone
        // number the test then expects on the card.
        DeviceProvider.install();
        add.findViewById(R.id.iv_addcard_contacts).performClick();
        DeviceProvider.pickContact(add, shadowOf(add).getNextStartedActivity(), "7");
        add.findViewById(R.id.btn_addcard_confirm).performClick();
        waitFor(() -> add.isFinishing());
        assertEquals("添加卡号成功！", ShadowToast.getTextOfLatestToast());
        // The add screen's result code and intent are handed to the manager by hand, as for a
        // result delivered from another activity.
        shadowOf(manager).receiveResult(start.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("给老王的卡", rowName(list, 0));
        // The bound phone number reaches the backend card, BOUND records the user's phone, and the
        // local table under "1" holds one card.
        assertEquals("13966668888", CardMethods.CARDS.get(u.phone).get(0).bindingNumber);
        assertEquals(u.phone, CardMethods.BOUND.get(card[0]));
        assertEquals(1, DBUtil.getXianglaCardDataBase().query("1").size());

        // Edit: the row opens the same screen with the card; number and password are locked
        list.performItemClick(null, 0, 0);
        start = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(card[0], ((CardItem) start.intent.getSerializableExtra("cardItem")).getCardId());
        UserCenterAddCardActivity edit = addCard(start, null, "给老妈的卡", "13800138001");
        // In edit mode the number field is disabled, and only the name and phone number change.
        assertFalse(edit.findViewById(R.id.et_addcard_cardnum).isEnabled());
        waitFor(() -> edit.isFinishing());
        shadowOf(manager).receiveResult(start.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "给老妈的卡".equals(rowName(list, 0)));
        assertEquals("13800138001", DBUtil.getXianglaCardDataBase().query("1").get(0).getBindingNumber());

        // Delete: a long press on the row asks (and opens no edit behind it), confirm
        TextCardTest.layOut(list);
        shadowOf(manager).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        // The long press is simulated as a down, then the looper advanced past the tap and
        // long-press timeouts plus 100 ms, then an up. The null check below requires that this up
        // does not also count as a click that opens the editor.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
                TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(manager).getNextStartedActivityForResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Deleting clears the local row and the BOUND entry, but the backend card stays in CARDS
        // with disable "1".
        assertTrue(DBUtil.getXianglaCardDataBase().query("1").isEmpty());
        assertNull(CardMethods.BOUND.get(card[0]));
        assertEquals("1", CardMethods.CARDS.get(u.phone).get(0).disable);
    }

    @Test
    public void theStockDecidesWhatCanBeBound() throws Exception {
        // This card is bound under the first login, so after the second login it counts as taken
        // by another user.
        String[] taken = freeCard();
        loggedIn();
        UserCenterCardManagerActivity other =
                Robolectric.buildActivity(UserCenterCardManagerActivity.class).setup().get();
        other.findViewById(R.id.btn_add_xianglacard).performClick();
        UserCenterAddCardActivity first = addCard(shadowOf(other).getNextStartedActivityForResult(), taken, "卡",
                "13800138000");
        waitFor(() -> first.isFinishing());

        loggedIn();
        UserCenterCardManagerActivity manager =
                Robolectric.buildActivity(UserCenterCardManagerActivity.class).setup().get();
        manager.findViewById(R.id.btn_add_xianglacard).performClick();
        ShadowActivity.IntentForResult start = shadowOf(manager).getNextStartedActivityForResult();
        // freeCard runs after that bind, so it returns a different card from taken.
        String[] free = freeCard();
        // Each case is {number and password, phone number, expected toast}. The cases are an
        // unknown number, a right number with a wrong password, the card bound above, and an empty
        // number.
        Object[][] cases = {
                {new String[] {"6699999999", "000000"}, "13800138000", "卡号不存在"},
                {new String[] {free[0], "x" + free[1]}, "13800138000", "卡号或密码错误"},
                {taken, "13800138000", "该卡已被其他用户绑定"},
                {new String[] {"", free[1]}, "13800138000", "请完整填写您的信息~"}};
        // One add screen intent is reused for every case, and the screen must stay open after each
        // refusal.
        for (Object[] c : cases) {
            UserCenterAddCardActivity add = addCard(start, (String[]) c[0], "卡", (String) c[1]);
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(add.isFinishing());
        }
    }
}
