/*
 * Lists the shopping cart. onStart requests "shoppingCart", and doStuffWithResult fills the
 * adapter and the total, then shows either the list or the empty notice. The adapter also listens
 * to the list's scrolling, and after its own row edits it calls back into setTotalPrice and
 * showNoGoods. The bottom bar's middle button starts settling, which is refused while the adapter
 * holds no rows.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.ShoppingCartAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CartItem;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.ShoppingCart;
import com.belvalor.xiangla.util.ToastMaster;

import java.util.List;

/**
 * 购物车
 * <p>
 * Shows the cart the server returns for "shoppingCart". Each row changes its quantity or is deleted
 * through ShoppingCartAdapter, which hands the returned cart's total back through setTotalPrice and
 * reports an emptied cart through showNoGoods. Settling chooses an address and goes on to the
 * order screen for the whole cart (any settleType other than 0).
 */
@NavigationConfig("购物车")
public class ShoppingCartActivity extends NetworkActivity {

	/** Settles the whole cart; 0 would be a single item passed as "goodsItem". */
	private static final int SETTLE_TYPE_CART = 1;

	private ListView cartLv;
	private TextView totalPriceTv;
	private TextView noGoodsTv;
	private ShoppingCartAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);

		cartLv = (ListView) findViewById(R.id.shopping_cart_lv);
		totalPriceTv = (TextView) findViewById(R.id.shopping_cart_total_tv);
		noGoodsTv = (TextView) findViewById(R.id.shopping_cart_no_goods_tv);

		// The adapter gets this activity so its row edits can report the new total and an emptied
		// cart back here.
		adapter = new ShoppingCartAdapter(this);
		cartLv.setAdapter(adapter);
		cartLv.setOnScrollListener(adapter);

		getBottomNavigationBar().setTitle("去结算");
	}

	/**
	 * The cart reloads on every start, so an order made from it shows up on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ApiRequest request = new ApiRequest();
		request.setMethodName("shoppingCart");
		asynRequest(request);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		if ("shoppingCart".equals(request.getMethodName())) {
			// The reply to "shoppingCart" is taken to be a ResultResponse carrying a ShoppingCart;
			// this generic cast is the unchecked one the annotation silences.
			ShoppingCart cart = ((ResultResponse<ShoppingCart>) result).getResult();
			List<CartItem> items = cart.getCartItemList();
			adapter.setList(items);
			// The total is shown even for an empty cart, so a price from an earlier load does not
			// linger.
			setTotalPrice(cart.getTotalPrice());
			// A null item list and an empty one both count as no goods.
			if (items == null || items.size() == 0) {
				showNoGoods();
			} else {
				// Both views are set explicitly because an earlier load or a deletion through the
				// adapter may have left the notice showing.
				noGoodsTv.setVisibility(View.GONE);
				cartLv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the cart's total, e.g. "合计：￥25.00".
	 */
	public void setTotalPrice(String totalPrice) {
		totalPriceTv.setText("合计：￥" + totalPrice);
	}

	/**
	 * The cart is empty: the list gives way to a notice.
	 */
	public void showNoGoods() {
		cartLv.setVisibility(View.GONE);
		noGoodsTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.nav_bottom_middle_tv) {
			// The adapter's row count stands for the cart size, so an empty cart only shows a
			// toast and never opens the address screen.
			if (adapter.getCount() == 0) {
				ToastMaster.popToast(this, "购物车里还没有商品");
			} else {
				// The address screen in choose mode passes these extras on to OrderDetailActivity.
				Intent intent = new Intent(this, AddressManagementActivity.class);
				intent.putExtra("addressFlag", "checkAddress");
				intent.putExtra("settleType", SETTLE_TYPE_CART);
				startActivity(intent);
			}
		}
	}
}
