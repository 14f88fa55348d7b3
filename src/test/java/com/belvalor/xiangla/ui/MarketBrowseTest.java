/*
 * Browses the shop on a logged-in ShopHarness and checks every step against the backend's
 * ShopMethods data. The tests cover the home screen with its recommendations and two-column
 * waterfall, a goods detail reached from it, the rebinding of a recycled list row, the
 * once-per-user praise rule, and the home menu's navigation. Screens load asynchronously, so each
 * check first polls with waitFor until the data shows up. The praise test depends on call order:
 * the home is paused and stopped before the detail opens, then restarted so that it reloads.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.GoodsListAdapter;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.widget.GoodsPropsLayout;
import com.belvalor.xiangla.widget.IndicatableViewPager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.ShopMethods;

/** Job 24: the shop's home (recommendations, waterfall) → goods detail with pictures, props and praise. */
@RunWith(RobolectricTestRunner.class)
public class MarketBrowseTest extends ShopHarness {

    @Test
    public void browseTheGoodsAndPraiseOne() throws Exception {
        loggedIn();
        ActivityController<MarketHomeActivity> homeScreen = Robolectric.buildActivity(MarketHomeActivity.class).setup();
        MarketHomeActivity home = homeScreen.get();
        ViewGroup left = (ViewGroup) home.findViewById(R.id.water_fall_item_1);
        ViewGroup right = (ViewGroup) home.findViewById(R.id.water_fall_item_2);
        // Only the left column is polled; once it is filled, the sum of both columns must equal
        // the whole goods list, so every goods lands in exactly one column.
        waitFor(() -> left.getChildCount() > 0);
        assertEquals(ShopMethods.GOODS.size(), left.getChildCount() + right.getChildCount());
        // g1 and g2 are the recommended goods
        assertEquals(2, ((IndicatableViewPager) home.findViewById(R.id.recomends_viewpager)).getAdapter().getCount());
        // The first card in the right column is the one opened below, and its intent must carry
        // g2.
        assertEquals("生日音乐贺卡", ((TextView) right.getChildAt(0).findViewById(R.id.water_item_goods_name_tv)).getText());

        right.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("g2", intent.getStringExtra("goodsId"));
        // Pausing and stopping the home mimics leaving it for the detail, so the restart at the
        // end of the test runs the home's reload.
        homeScreen.pause().stop();
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        waitFor(() -> "生日音乐贺卡".equals(text(detail, R.id.goods_name_tv)));
        assertEquals("零售价：￥:12.50", text(detail, R.id.goods_general_price_tv));
        assertEquals("VIP价：￥:10.00", text(detail, R.id.goods_vip_price_tv));
        // The expected storage is read from the backend, not hard-coded, so other tests that
        // change the stock do not break this one.
        assertEquals(String.valueOf(ShopMethods.goodsById("g2").storage), text(detail, R.id.goods_storage_tv));
        assertEquals(2, ((IndicatableViewPager) detail.findViewById(R.id.goods_detail_thumbnails_viewpager)).getAdapter().getCount());
        assertEquals(2, ((GoodsPropsLayout) detail.findViewById(R.id.goods_props_layout)).getChildCount());

        // The count is read before the click, so the check is relative: 5 praises before means 6
        // after.
        int praises = ShopMethods.goodsById("g2").praises;
        assertEquals(String.valueOf(praises), text(detail, R.id.goods_praise_tv));
        detail.findViewById(R.id.goods_praise_tv).performClick();
        // The label changes only after the server answers, so the test waits instead of asserting
        // at once.
        waitFor(() -> String.valueOf(praises + 1).equals(text(detail, R.id.goods_praise_tv)));
        // The backend's own count must rise too, not just the label.
        assertEquals(praises + 1, ShopMethods.goodsById("g2").praises);
        assertEquals("赞美商品成功!", ShadowToast.getTextOfLatestToast());

        // back on the home, the waterfall counts the praise too
        detail.onBackPressed();
        // The same controller is restarted and resumed, so the right column's existing views must
        // show the new count. That only happens if the home reloads its goods on restart.
        homeScreen.restart().resume();
        assertEquals(String.valueOf(praises + 1),
                ((TextView) right.getChildAt(0).findViewById(R.id.water_item_goods_love_tv)).getText().toString());
    }

    @Test
    public void aGoodsRowShowsOnlyItsOwnProps() throws Exception {
        loggedIn();
        MarketHomeActivity home = Robolectric.buildActivity(MarketHomeActivity.class).setup().get();
        // The adapter is used directly; the home supplies only the context and the parent list
        // that the rows are inflated against.
        GoodsListAdapter adapter = new GoodsListAdapter(home);
        List<GoodsInfo> goods = new ArrayList<GoodsInfo>();
        // The first goods has a props map with one entry; the second has no props field at all, so
        // its props stay unset after Gson parsing.
        goods.add(new Gson().fromJson("{\"name\":\"相框\",\"props\":{\"尺寸\":\"7寸\"}}", GoodsInfo.class));
        goods.add(new Gson().fromJson("{\"name\":\"福字\"}", GoodsInfo.class));
        adapter.setList(goods);
        ViewGroup list = (ViewGroup) home.findViewById(R.id.market_home_goods_lv);
        View row = adapter.getView(0, null, list);
        GoodsPropsLayout props = (GoodsPropsLayout) row.findViewById(R.id.goods_item_props);
        assertEquals(1, props.getChildCount());
        // The goods without props, bound in the recycled row
        adapter.getView(1, row, list);
        assertEquals(0, props.getChildCount());
    }

    @Test
    public void praiseCountsOncePerUserAndTheMenuOpensTheShopScreens() throws Exception {
        loggedIn();
        Intent g3 = new Intent().putExtra("goodsId", "g3");
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, g3).setup().get();
        // The detail loads asynchronously; an empty label means the goods has not arrived yet.
        waitFor(() -> !text(detail, R.id.goods_praise_tv).isEmpty());
        int praises = ShopMethods.goodsById("g3").praises;
        detail.findViewById(R.id.goods_praise_tv).performClick();
        // This wait polls the backend count, not the label, so the praise is stored before the
        // screen is closed.
        waitFor(() -> praises + 1 == ShopMethods.goodsById("g3").praises);
        detail.onBackPressed();
        // A fresh detail starts with no memory of the first click, so the refusal below must come
        // from the server's record of who praised.
        GoodsDetailActivity again = Robolectric.buildActivity(GoodsDetailActivity.class, g3).setup().get();
        waitFor(() -> String.valueOf(praises + 1).equals(text(again, R.id.goods_praise_tv)));
        again.findViewById(R.id.goods_praise_tv).performClick();
        waitFor(() -> "您已经赞过这件商品了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused click leaves the backend count exactly one above the start.
        assertEquals(praises + 1, ShopMethods.goodsById("g3").praises);

        MarketHomeActivity home = Robolectric.buildActivity(MarketHomeActivity.class).setup().get();
        // Each row pairs a menu entry's view id with the screen that entry must start.
        Object[][] entries = {
                {R.id.market_home_menu_my_address, AddressManagementActivity.class},
                {R.id.market_home_menu_my_orders, MyOrdersActivity.class},
                {R.id.market_home_shopping_cart, ShoppingCartActivity.class}};
        for (Object[] entry : entries) {
            // The menu is opened again before every entry, and it must be visible before its item
            // is clicked.
            home.findViewById(R.id.nav_bottom_right_iv).performClick();
            assertTrue(home.findViewById(R.id.market_home_menu).getVisibility() == View.VISIBLE);
            home.findViewById((Integer) entry[0]).performClick();
            // The screen start is delayed, so the looper is advanced a second of fake time before
            // the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(((Class<?>) entry[1]).getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
