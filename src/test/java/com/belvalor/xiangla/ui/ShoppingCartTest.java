/*
 * Tests the cart end to end, from the goods detail's bottom menu through quantity changes and
 * removal to settling. Helpers open the detail and cart screens and wait until their loaded text
 * appears, because both load asynchronously. They read cart rows by building them from the list's
 * adapter. Server-side state is read straight from ShopMethods.CARTS under the user's phone, and
 * in one place it is changed there directly.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.CartItemRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.ShopMethods;

/** Job 25: add to the cart from the detail, change quantities and remove in the cart, settle. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest extends ShopHarness {

    static GoodsDetailActivity detail(String goodsId) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goodsId", goodsId)).setup().get();
        // The goods name is empty until the detail has loaded.
        waitFor(() -> !text(detail, R.id.goods_name_tv).isEmpty());
        return detail;
    }

    static void addFromMenu(GoodsDetailActivity detail) {
        // The add button sits in the bottom menu, which this button opens.
        detail.findViewById(R.id.nav_bottom_right_iv).performClick();
        detail.findViewById(R.id.add_to_shopping_cart_btn).performClick();
    }

    static ShoppingCartActivity cart() {
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The total stays empty until the cart has loaded.
        waitFor(() -> !text(cart, R.id.shopping_cart_total_tv).isEmpty());
        return cart;
    }

    /** A row of the cart list as the list shows it. */
    static View row(ShoppingCartActivity cart, int position) {
        ListView lv = (ListView) cart.findViewById(R.id.shopping_cart_lv);
        // A null convertView makes the adapter build a new row from its current data, so a row
        // must be fetched again after each change to see new values.
        return lv.getAdapter().getView(position, null, lv);
    }

    static List<ShopMethods.CartLine> serverCart(Backend.User u) {
        return ShopMethods.CARTS.get(u.phone);
    }

    @Test
    public void addFromTheDetailChangeQuantitiesRemoveAndSettle() throws Exception {
        Backend.User u = loggedIn();
        GoodsDetailActivity detail = detail("g2");
        addFromMenu(detail);
        waitFor(() -> "添加到购物车成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts makes the second wait need a new toast, not the first one's
        // identical text.
        ShadowToast.reset();
        addFromMenu(detail);
        waitFor(() -> "添加到购物车成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Two adds of the same goods merge into one line of quantity 2.
        assertEquals(2, serverCart(u).get(0).quantity);

        // the menu's settle button opens the cart once the menu has shrunk
        detail.findViewById(R.id.nav_bottom_right_iv).performClick();
        detail.findViewById(R.id.shopping_cart_settlement_btn).performClick();
        // A second of main-looper time lets the menu finish shrinking before the cart is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShoppingCartActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        ShoppingCartActivity cart = cart();
        // 2 pieces cost 25.00, so one costs 12.50; adding one makes 3 × 12.50 = 37.50.
        assertEquals("合计：￥25.00", text(cart, R.id.shopping_cart_total_tv));
        row(cart, 0).findViewById(R.id.shopping_cart_item_add).performClick();
        waitFor(() -> "合计：￥37.50".equals(text(cart, R.id.shopping_cart_total_tv)));
        View row = row(cart, 0);
        assertEquals("3", ((android.widget.TextView) row.findViewById(R.id.shopping_cart_item_quantity)).getText().toString());
        assertEquals("￥37.50", ((android.widget.TextView) row.findViewById(R.id.shopping_cart_item_sum)).getText().toString());
        row.findViewById(R.id.shopping_cart_item_delete).performClick();
        waitFor(() -> "合计：￥25.00".equals(text(cart, R.id.shopping_cart_total_tv)));
        // The minus button brought the server's line back to 2.
        assertEquals(2, serverCart(u).get(0).quantity);

        cart.findViewById(R.id.nav_bottom_middle_tv).performClick();
        Intent settle = shadowOf(cart).getNextStartedActivity();
        assertEquals(AddressManagementActivity.class.getName(), settle.getComponent().getClassName());
        // Settling from the cart opens address management to choose an address, with settle type
        // 1.
        assertEquals("checkAddress", settle.getStringExtra("addressFlag"));
        assertEquals(1, settle.getIntExtra("settleType", 0));

        row(cart, 0).findViewById(R.id.delete_cart_item_iv).performClick();
        // Removing a line asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cart.findViewById(R.id.shopping_cart_no_goods_tv).getVisibility() == View.VISIBLE);
        assertEquals("合计：￥0.00", text(cart, R.id.shopping_cart_total_tv));
        assertTrue(serverCart(u).isEmpty());
    }

    @Test
    public void stockShelfAndLoginLimitTheCart() throws Exception {
        ShoppingCartActivity anonymous = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Without a login the cart only toasts.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        Backend.User u = loggedIn();
        int storage = ShopMethods.goodsById("g4").storage;
        // Fills the line with the whole stock, so one more is refused.
        addToCart("g4", storage);
        ShoppingCartActivity cart = cart();
        row(cart, 0).findViewById(R.id.shopping_cart_item_add).performClick();
        // The refusal names the goods and the number left, and the quantity stays at the stock
        // level.
        waitFor(() -> ("库存不足，定制相框仅剩" + storage + "件").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(storage, serverCart(u).get(0).quantity);

        // Sets the line to 1 directly through the API, below what the cart screen lets the user
        // do.
        CartItemRequest toOne = new CartItemRequest();
        toOne.setMethodName("modifyCartQuantity");
        toOne.setCartItemId(serverCart(u).get(0).cartItemId);
        toOne.setQuantity(1);
        call(toOne);
        ShoppingCartActivity one = cart();
        ShadowToast.reset();
        row(one, 0).findViewById(R.id.shopping_cart_item_delete).performClick();
        // At quantity 1 the minus is refused on the screen itself, with no request to wait on.
        assertEquals("购买数量必须大于1", ShadowToast.getTextOfLatestToast());

        // g5 is off the shelf: the detail refuses to buy it and the server to put it in the cart
        GoodsDetailActivity offShelf = detail("g5");
        offShelf.findViewById(R.id.nav_bottom_middle_tv).performClick();
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        addFromMenu(offShelf);
        waitFor(() -> "添加到购物车失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, serverCart(u).size());

        // Empties the server-side cart directly.
        serverCart(u).clear();
        ShoppingCartActivity empty = cart();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.shopping_cart_no_goods_tv).getVisibility());
        empty.findViewById(R.id.nav_bottom_middle_tv).performClick();
        assertEquals("购物车里还没有商品", ShadowToast.getTextOfLatestToast());
        // An empty cart starts no settlement.
        assertEquals(null, shadowOf(empty).getNextStartedActivity());
    }
}
