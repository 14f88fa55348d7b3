/*
 * Covers turning goods into an order and paying for it. Buy now goes from the goods detail through
 * the quantity dialog and the address list to the order screen. Settling the cart opens the order
 * screen directly through settle() with an address and a settle type. The order screen creates the
 * order on the backend and shows its items and fees. The tests then check stock, cart and order
 * records in ShopMethods, and the payer's request log. The payer stays in its unpaid mode except
 * inside the last test, which switches it back in a finally block.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.android.appDemo4.MobileSecurePayer;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.GoodsItem;
import com.belvalor.xiangla.widget.InputQuantityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.ShopMethods;

/** Job 27: buy now or settle the cart, choose the address, the order's items and fees, pay (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest extends ShopHarness {

    /**
     * A settle type of 0 buys the single goods item passed in; 1 settles the whole cart and passes
     * no item.
     */
    static OrderDetailActivity settle(AddressResult address, int settleType, GoodsItem item) {
        Intent intent = new Intent().putExtra("addressResult", address).putExtra("settleType", settleType);
        if (item != null) {
            intent.putExtra("goodsItem", item);
        }
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    /**
     * Orders are kept per user, keyed by phone number, in placing order.
     */
    static List<ShopMethods.Order> orders(Backend.User u) {
        return ShopMethods.ORDERS.get(u.phone);
    }

    @Test
    public void buyNowChooseTheAddressAndPayUnpaid() throws Exception {
        Backend.User u = loggedIn();
        newAddress("王五");
        int storage = ShopMethods.goodsById("g2").storage;
        // The goods detail for g2 is opened through the cart tests' helper.
        GoodsDetailActivity detail = ShoppingCartTest.detail("g2");
        detail.findViewById(R.id.nav_bottom_middle_tv).performClick();
        InputQuantityDialog quantity = (InputQuantityDialog) ShadowDialog.getLatestDialog();
        assertTrue(quantity.isShowing());
        // One tap on the plus button raises the quantity to 2, the amount checked on the order
        // below.
        quantity.findViewById(R.id.add_iv).performClick();
        quantity.getConfirmBtn().performClick();
        Intent choose = shadowOf(detail).getNextStartedActivity();
        // Buy now hands settle type 0 on to the address list.
        assertEquals(0, choose.getIntExtra("settleType", -1));

        AddressManagementActivity manager = Robolectric.buildActivity(AddressManagementActivity.class, choose).setup().get();
        ListView lv = (ListView) manager.findViewById(R.id.lv_addressmanager);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // With one address, that address is already marked as chosen.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_address_checked).getVisibility());
        // Picking the address continues straight to the order screen.
        shadowOf(lv).performItemClick(0);
        Intent toOrder = shadowOf(manager).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toOrder.getComponent().getClassName());

        OrderDetailActivity order = MyOrdersTest.seeOrder(toOrder);
        assertEquals("王五", text(order, R.id.tv_order_name));
        assertEquals("广东省深圳市南山区科技园1号", text(order, R.id.tv_order_address));
        // 2 × 12.50 gives 25.00 for the goods.
        assertEquals("￥25.00", text(order, R.id.tv_total));
        assertEquals("￥10.00", text(order, R.id.tv_expense));
        // The goods total plus the 10.00 delivery fee: 25.00 + 10.00 = 35.00.
        assertEquals("￥35.00", text(order, R.id.tv_total_fee));
        assertEquals(1, ((ListView) order.findViewById(R.id.list_order)).getAdapter().getCount());
        ShopMethods.Order made = orders(u).get(0);
        assertEquals(text(order, R.id.order_id_tv), made.orderId);
        assertEquals(2, made.lines.get(0).quantity);
        // Creating the order already takes the two pieces out of stock, before any payment.
        assertEquals(storage - 2, ShopMethods.goodsById("g2").storage);

        order.findViewById(R.id.nav_bottom_middle_tv).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The payer records each payment request, and the latest one must carry this order's id.
        assertTrue(MobileSecurePayer.ORDERS.get(MobileSecurePayer.ORDERS.size() - 1).contains(made.orderId));
        // A failed payment leaves the order unpaid.
        assertEquals(ShopMethods.UNPAID, made.status);
    }

    @Test
    public void settleTheCartAndTheRulesOfSettling() throws Exception {
        Backend.User u = loggedIn();
        AddressResult address = newAddress("赵六");
        addToCart("g1", 2);
        addToCart("g3", 1);
        OrderDetailActivity order = settle(address, 1, null);
        waitFor(() -> !text(order, R.id.order_id_tv).isEmpty());
        // The cart held two g1 and one g3, which total 89.90; adding the 10.00 fee gives 99.90.
        assertEquals("￥89.90", text(order, R.id.tv_total));
        assertEquals("￥99.90", text(order, R.id.tv_total_fee));
        assertEquals(2, ((ListView) order.findViewById(R.id.list_order)).getAdapter().getCount());
        // Settling the cart empties it.
        assertTrue(ShopMethods.CARTS.get(u.phone).isEmpty());

        // an empty cart, too many, goods off the shelf, someone else's address: no order
        GoodsItem tooMany = item("g4", ShopMethods.goodsById("g4").storage + 1);
        GoodsItem offShelf = item("g5", 1);
        // Each row gives the address, the settle type, the item and the expected refusal toast.
        // The first row relies on the cart having just been emptied.
        Object[][] refused = {
                {address, 1, null, "购物车里还没有商品"},
                {address, 0, tooMany, "库存不足，定制相框仅剩" + ShopMethods.goodsById("g4").storage + "件"},
                {address, 0, offShelf, "商品已下架"}};
        for (Object[] r : refused) {
            OrderDetailActivity no = settle((AddressResult) r[0], (Integer) r[1], (GoodsItem) r[2]);
            waitFor(() -> r[3].equals(ShadowToast.getTextOfLatestToast()));
            // A refused order never gets an id, so the label stays empty.
            assertEquals("", text(no, R.id.order_id_tv));
        }
        // Logging in again switches to another user, so the earlier address no longer belongs to
        // the session.
        loggedIn();
        settle(address, 0, item("g1", 1));
        waitFor(() -> "收货地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The first user still has only the one order, so none of the refusals created an order.
        assertEquals(1, orders(u).size());
    }

    @Test
    public void aPaidAnswerOpensMyOrders() throws Exception {
        loggedIn();
        OrderDetailActivity order = settle(newAddress("钱七"), 0, item("g1", 1));
        waitFor(() -> !text(order, R.id.order_id_tv).isEmpty());
        // The payer answers paid only for this click; the finally block switches it back so that
        // later tests still see unpaid.
        MobileSecurePayer.answerPaidForTest(true);
        try {
            order.findViewById(R.id.nav_bottom_middle_tv).performClick();
            waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            MobileSecurePayer.answerPaidForTest(false);
        }
        // A successful payment moves on to the order list.
        assertEquals(MyOrdersActivity.class.getName(),
                shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }
}
