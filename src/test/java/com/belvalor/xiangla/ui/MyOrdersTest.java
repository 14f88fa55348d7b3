/*
 * Exercises the order list and order detail screens against orders placed directly in the
 * ShopMethods backend. The first test cancels an order, fails a payment, then walks one order
 * through unpaid, paid and shipped. It rebuilds the detail and logistics screens after each
 * backend change, because a screen reads its order only when created. The second test checks that
 * the list loads ten orders per page and fetches the rest from its footer. seeOrder is shared with
 * the payment tests.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.OrderInfo;
import com.belvalor.xiangla.widget.PageableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.ShopMethods;

/** Job 28: my orders, paged; cancel, pay, the order's detail and its logistics. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends ShopHarness {

    /**
     * Opening the detail starts an asynchronous load, and a non-empty order id label means the
     * order has arrived.
     */
    static OrderDetailActivity seeOrder(Intent intent) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> !text(detail, R.id.order_id_tv).isEmpty());
        return detail;
    }

    @Test
    public void listCancelPayAndFollowAnOrder() throws Exception {
        Backend.User u = loggedIn();
        String addressId = newAddress("孙八").getAddressId();
        // The first order is g1 ×1 and the second is g2 ×3; the list shows the newest first.
        String first = order("g1", 1, addressId);
        String second = order("g2", 3, addressId);
        int storage = ShopMethods.goodsById("g2").storage;

        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        ListView lv = (ListView) orders.findViewById(R.id.lv_myorder);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Row 0 is the second order: 3 × 12.50 = 37.50, plus the 10.00 delivery fee, gives 47.50.
        View newest = lv.getAdapter().getView(0, null, lv);
        assertEquals("生日音乐贺卡", text(newest, R.id.tv_title));
        assertEquals("47.50", text(newest, R.id.tv_sum));
        assertEquals("3", text(newest, R.id.tv_num));
        assertEquals("待付款", text(newest, R.id.tv_order_state));

        // Cancelling removes the row and returns the three pieces to the g2 stock.
        newest.findViewById(R.id.order_cancel).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(storage + 3, ShopMethods.goodsById("g2").storage);

        // A fresh row is bound because the adapter now holds only the first order.
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.order_payment).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The payer answers unpaid unless a test switches it with answerPaidForTest, so payment
        // ends in this failure dialog.
        assertEquals("支付失败。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        row.performClick();
        Intent see = shadowOf(orders).getNextStartedActivity();
        // Clicking the row opens the detail for that row's order id.
        assertEquals(first, see.getStringExtra("orderId"));
        OrderDetailActivity detail = seeOrder(see);
        assertEquals("￥35.00", text(detail, R.id.tv_total_fee));
        // An unpaid order offers payment in the bottom bar.
        assertEquals("付款", text(detail, R.id.nav_bottom_middle_tv));

        // paid but not shipped yet: the logistics screen says there is nothing to show
        ShopMethods.markPaid(first);
        // The same intent is reused; the new screen reads the order again and now sees it as paid.
        OrderDetailActivity paid = seeOrder(see);
        assertEquals("查看物流", text(paid, R.id.nav_bottom_middle_tv));
        paid.findViewById(R.id.nav_bottom_middle_tv).performClick();
        Intent logistics = shadowOf(paid).getNextStartedActivity();
        // This screen is not kept, because only its toast for a not-yet-shipped order is checked.
        Robolectric.buildActivity(LogisticsActivity.class, logistics).setup();
        waitFor(() -> "暂无物流信息".equals(ShadowToast.getTextOfLatestToast()));

        ShopMethods.ship(first, "顺丰速运", "SF1234567890");
        LogisticsActivity shipped = Robolectric.buildActivity(LogisticsActivity.class, logistics).setup().get();
        // After shipping, a new logistics screen loads the carrier and tracking number.
        waitFor(() -> "SF1234567890".equals(text(shipped, R.id.logistic_id_tv)));
        assertEquals("顺丰速运", text(shipped, R.id.delivery_logistic_tv));
        assertEquals("已发货", text(shipped, R.id.delivery_state_tv));
        shipped.findViewById(R.id.logistic_copy_btn).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("SF1234567890", ((ClipboardManager) shipped.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // A second copy of the same number gets a different toast from the first.
        shipped.findViewById(R.id.logistic_copy_btn).performClick();
        assertEquals("已成功复制", ShadowToast.getTextOfLatestToast());

        // a cancelled order has no actions
        OrderDetailActivity cancelled = seeOrder(new Intent().putExtra("seeOrderDetail", true).putExtra("orderId", second));
        assertEquals(View.GONE, cancelled.findViewById(R.id.bottom_navigation_ll).getVisibility());
        // The backend keeps orders in placing order, so index 1 is the second order, while the
        // screen lists them newest first.
        assertEquals(ShopMethods.CANCELLED, ShopMethods.ORDERS.get(u.phone).get(1).status);
    }

    @Test
    public void ordersComeInPages() throws Exception {
        loggedIn();
        Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        // With no orders the list shows nothing and a toast says so.
        waitFor(() -> "暂无订单信息".equals(ShadowToast.getTextOfLatestToast()));

        String addressId = newAddress("周九").getAddressId();
        String last = null;
        // Twelve orders is more than the ten that come back in the first page.
        for (int i = 0; i < 12; i++) {
            last = order("g2", 1, addressId);
        }
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        PageableListView lv = (PageableListView) orders.findViewById(R.id.lv_myorder);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        // The first item of the first page is the order placed last.
        assertEquals(last, ((OrderInfo) lv.getAdapter().getItem(0)).getOrderId());
        ((View) ReflectionHelpers.getField(lv, "bottomView")).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 12);
    }
}
