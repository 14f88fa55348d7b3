/*
 * Binds shopping-cart items to list rows showing image, name, label, quantity, unit price, line
 * total and properties. Each row gets listeners that send quantity-change or delete requests
 * through DialogTaskExcutor. Each request's reply carries the whole updated cart. The adapter
 * replaces its list with that cart's items, passes the total price to the hosting
 * ShoppingCartActivity, and shows its empty view when no items remain. Server errors are shown as
 * toasts.
 */
package com.belvalor.xiangla.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CartItem;
import com.belvalor.xiangla.api.beans.CartItemRequest;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.ShoppingCart;
import com.belvalor.xiangla.ui.ShoppingCartActivity;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.GoodsPropsLayout;
import com.belvalor.xiangla.widget.RemoteImageView;

public class ShoppingCartAdapter extends ListAdapter<CartItem> {

	public ShoppingCartAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field and listener below is reset on each call; a
		// reused row never keeps the previous item's data or acts on it.
		View tView = convertView;
		if (tView == null) {
			tView = LayoutInflater.from(mContext).inflate(
					R.layout.shopping_cart_item, null);
		}
		CartItem tCartItem = mList.get(position);
		RemoteImageView tIvGoods = (RemoteImageView) tView
				.findViewById(R.id.shopping_cart_item_iv);
		TextView tTvName = (TextView) tView
				.findViewById(R.id.shopping_cart_item_name);
		TextView tTvLabel = (TextView) tView
				.findViewById(R.id.shopping_cart_item_label);
		ImageView tIvDelete = (ImageView) tView
				.findViewById(R.id.shopping_cart_item_delete);
		ImageView tIvAdd = (ImageView) tView
				.findViewById(R.id.shopping_cart_item_add);
		EditText tEtQuantity = (EditText) tView
				.findViewById(R.id.shopping_cart_item_quantity);
		// The quantity box is display only, so every change goes through the plus and minus icons
		// and becomes a server request.
		tEtQuantity.setEnabled(false);
		TextView tTvPrice = (TextView) tView
				.findViewById(R.id.shopping_cart_item_price);
		TextView tTvSum = (TextView) tView
				.findViewById(R.id.shopping_cart_item_sum);
		ImageView delete = (ImageView) tView
				.findViewById(R.id.delete_cart_item_iv);
		GoodsPropsLayout tGpl = (GoodsPropsLayout) tView
				.findViewById(R.id.shopping_cart_item_props);
		tIvGoods.setImageUrl(tCartItem.getThumbnail());
		tTvName.setText(tCartItem.getName());
		tTvLabel.setText(tCartItem.getLabel());
		tEtQuantity.setText(String.valueOf(tCartItem.getQuantity()));
		tTvPrice.setText("￥" + tCartItem.getTradedPrice());
		tTvSum.setText("￥" + tCartItem.getSum());
		// The remove icon and the plus/minus icons use the same listener class, which tells them
		// apart by view id in onClick; new listeners are built on each bind so they capture this
		// row's item.
		delete.setOnClickListener(new OnClickListenerForCartItem(tCartItem));
		tGpl.setGoodsProps(tCartItem.getProps());
		OnClickListenerForCartItem tQuantityListener = new OnClickListenerForCartItem(
				tCartItem);
		tIvDelete.setOnClickListener(tQuantityListener);
		tIvAdd.setOnClickListener(tQuantityListener);
		return tView;
	}

	/**
	 * Handles the three row icons and receives the server reply to the request it started; each
	 * reply carries the full updated cart.
	 */
	private class OnClickListenerForCartItem implements View.OnClickListener, DialogTaskExcutor.TaskResultPicker{

		private CartItem cartItem;
		private int expectQuantity;

		public OnClickListenerForCartItem(CartItem item) {
			this.cartItem = item;
			// quantity is a snapshot taken at bind time and is not changed after a request; a new
			// value only appears after the list is rebuilt from the server's cart and getView
			// makes a fresh listener.
			this.quantity = cartItem.getQuantity();
		}

		private int quantity;

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.shopping_cart_item_add){
				CartItemRequest tCartItemRequest = new CartItemRequest();
				System.out.println(cartItem.getCartItemId());
				tCartItemRequest.setCartItemId(cartItem.getCartItemId());
				tCartItemRequest.setMethodName("modifyCartQuantity");
				// Asks the server for one more than the bound quantity, e.g. 3 becomes 4.
				tCartItemRequest.setQuantity(this.expectQuantity = this.quantity + 1);
				DialogTaskExcutor.executeTask(mContext, tCartItemRequest,this);
			}else if(v.getId() == R.id.shopping_cart_item_delete){
				// Decrement only runs while more than one remains; at 1 a toast is shown and no
				// request is sent, so removing an item goes through the separate delete icon.
				if (quantity > 1) {
					CartItemRequest tCartItemRequest = new CartItemRequest();
					tCartItemRequest.setCartItemId(cartItem.getCartItemId());
					tCartItemRequest.setMethodName("modifyCartQuantity");
					tCartItemRequest.setQuantity(this.expectQuantity = this.quantity - 1);
					DialogTaskExcutor.executeTask(mContext, tCartItemRequest,this);
				} else {
					ToastMaster.popToast(mContext, "购买数量必须大于1");
				}	
			}else if(v.getId() == R.id.delete_cart_item_iv){
				// Deletion asks for confirmation first; the request is sent only from the positive
				// button, and the negative button just closes the dialog.
				AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
				tDialog.setTitle("删除提示");
				tDialog.setMessage("确认删除该商品？");
				tDialog.setPositiveButton(R.string.Ensure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CartItemRequest tCartItemRequest = new CartItemRequest();
								tCartItemRequest.setMethodName("deleteCartItems");
								// Deletion passes its id through addCartItemId, the list form of
								// the request, rather than the setCartItemId used for quantity
								// changes.
								tCartItemRequest.addCartItemId(cartItem.getCartItemId());
								DialogTaskExcutor.executeTask(mContext,
										tCartItemRequest, OnClickListenerForCartItem.this);
							}
						});
				tDialog.setNegativeButton(R.string.Cancel, null);
				tDialog.show();
			}
		}

		@Override
		public void doStuffWithResult(ApiRequest request, ApiResponse result) {
			// Quantity and delete requests both reply with the full cart, so one handler serves
			// both.
			ResultResponse<ShoppingCart> response = (ResultResponse<ShoppingCart>) result;
			ShoppingCart tShoppingCart = response.getResult();
			// A null item list keeps the current rows; otherwise setList replaces them.
			if (tShoppingCart.getCartItemList() != null) {
				setList(tShoppingCart.getCartItemList());
			}
			((ShoppingCartActivity) mContext).setTotalPrice(tShoppingCart.getTotalPrice());
			// When the refreshed list is null or empty, the activity switches to its empty-cart
			// view.
			if((mList == null || mList.size() == 0)&& mContext instanceof ShoppingCartActivity){
				((ShoppingCartActivity) mContext).showNoGoods();
			}
		}

		@Override
		public void onPrepareExecute(ApiRequest request) {
			
		}
		@Override
		public void doStuffWithNoResult(ApiRequest request) {
			
		}

		@Override
		public void doStuffWithResponseError(ApiRequest request,
				String resultDesc) {
			// Server-side failures are shown to the user as a toast carrying the server's
			// description.
			ToastMaster.popToast(mContext, resultDesc);
		}
		
	}
}
