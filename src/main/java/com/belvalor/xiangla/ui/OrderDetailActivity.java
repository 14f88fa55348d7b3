/*
 * Shows an order and drives its payment, either as a confirmation built from a settlement or as a
 * view of an existing order looked up by id. onCreate picks one of the two requests from the
 * intent extras, and replies come back through doStuffWithResult, dispatched on the request's
 * method name, which fill the views and set orderId. The bottom middle button then either opens
 * the logistics screen, when viewLogistic is set, or sends a "purchasing" request. The order
 * string in that reply is handed to the secure-pay service, whose outcome arrives on mHandler as
 * message 1. orderId and viewLogistic are the state that links reply handling to clicks.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.BaseHelper;
import com.alipay.android.appDemo4.MobileSecurePayHelper;
import com.alipay.android.appDemo4.MobileSecurePayer;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.SettlementAdapter;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CartItem;
import com.belvalor.xiangla.api.beans.GoodsItem;
import com.belvalor.xiangla.api.beans.OrderIdRequest;
import com.belvalor.xiangla.api.beans.OrderInfo;
import com.belvalor.xiangla.api.beans.OrderItem;
import com.belvalor.xiangla.api.beans.PurchasingRequest;
import com.belvalor.xiangla.api.beans.PurchasingResult;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SettlementRequest;
import com.belvalor.xiangla.api.beans.SettlementResult;
import com.belvalor.xiangla.util.ToastMaster;

import java.util.ArrayList;
import java.util.List;

@NavigationConfig("订单确认")
public class OrderDetailActivity extends NetworkActivity {

    /**
     * Tag for the payment-result logging in mHandler.
     */
    protected static final String TAG = "Order_payment";

    private SettlementAdapter settlementAdapter;

    private TextView receiverTv;
    private TextView receiverPhoneNumTv;
    private TextView addressTv;
    private TextView deliveryFeeTv;
    private TextView totalPriceTv;
    private TextView totalFeeTv;
    private TextView orderIdTv;

    private ListView orderLv;

    /**
     * The "paying" dialog; closeProgress dismisses and nulls it, so a new one is only shown after
     * the old one is gone.
     */
    private ProgressDialog mProgress = null;

    /**
     * Comes from the intent in detail mode, or from the settlement reply in confirm mode; onClick
     * only sends "purchasing" while it is non-empty.
     */
    private String orderId;
    private AddressResult address;
    /**
     * Set only by an order-details reply whose status is not 1, 2 or 7, and it switches the bottom
     * button from paying to viewing logistics.
     */
    private boolean viewLogistic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm);

        receiverTv = (TextView) findViewById(R.id.tv_order_name);
        receiverPhoneNumTv = (TextView) findViewById(R.id.tv_order_tel);
        addressTv = (TextView) findViewById(R.id.tv_order_address);
        deliveryFeeTv = (TextView) findViewById(R.id.tv_expense);
        totalPriceTv = (TextView) findViewById(R.id.tv_total);
        totalFeeTv = (TextView) findViewById(R.id.tv_total_fee);
        orderLv = (ListView) findViewById(R.id.list_order);
        orderIdTv = (TextView) findViewById(R.id.order_id_tv);

        settlementAdapter = new SettlementAdapter(this);
        orderLv.setAdapter(settlementAdapter);
        getBottomNavigationBar().getMiddleText().setText("付款");

        // True means an existing order is viewed by id; false means a new settlement for the
        // address in the extras.
        boolean seeOrderDetail = getIntent().getBooleanExtra("seeOrderDetail", false);
        if (seeOrderDetail) {
            OrderIdRequest request = new OrderIdRequest();
            // In detail mode this intent value is the id later passed to the logistics screen,
            // because the details reply only fills the text view.
            orderId = getIntent().getStringExtra("orderId");
            request.setOrderId(orderId);
            request.setMethodName("orderDetails");
            asynRequest(request);
            getTopNavigationBar().setTitle("订单详情");
        } else {
            // The confirm path needs "addressResult"; it is read without a null check a few lines
            // below.
            address = getIntent().getParcelableExtra("addressResult");
            SettlementRequest request = new SettlementRequest();
            request.setMethodName("settleAccounts");
            // Only the confirm path shows the pay button at once; detail mode decides visibility
            // after the reply.
            getBottomNavigationBar().getMiddleText().setVisibility(View.VISIBLE);
            // Type 0 buys the single "goodsItem" extra by goods id and quantity; for any other
            // value only the address id and the type are sent.
            int settleType = getIntent().getIntExtra("settleType", 0);
            if (settleType == 0) {
                GoodsItem goodsItem = getIntent().getParcelableExtra("goodsItem");
                request.setGoodsId(goodsItem.getGoodsId());
                request.setQuantity(goodsItem.getQuantity());
            }
            receiverTv.setText(address.getReceiver());
            receiverPhoneNumTv.setText(address.getReceiverPhoneNumber());
            // A first view of the address from the extras; the settlement reply replaces it with
            // its own delivery address.
            addressTv.setText(address.getState() + address.getLocality());

            request.setAddressId(address.getAddressId());
            request.setSettleType(settleType);
            asynRequest(request);
        }
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        // The base class sees every reply before it is dispatched on the originating request's
        // method name and cast to the matching result type.
        super.doStuffWithResult(request, result);
        if ("settleAccounts".equals(request.getMethodName())) {
            ResultResponse<SettlementResult> response = (ResultResponse<SettlementResult>)result;
            SettlementResult settlementResult = response.getResult();
            System.out.println(settlementResult);
            if (settlementResult != null) {
                addressTv.setText(settlementResult.getDeliveryAddress());
                deliveryFeeTv.setText("￥" + settlementResult.getTransExpenses());
                totalFeeTv.setText("￥" + settlementResult.getTotalFee());
                totalPriceTv.setText("￥" + settlementResult.getTotalPrice());
                List<OrderItem> orderItemList = settlementResult.getOrderItemList();
                settlementAdapter.setList(orderItemList);
                receiverTv.setText(settlementResult.getReceiver());
                receiverPhoneNumTv.setText(settlementResult.getReceiverPhoneNumber());
                // This settlement id is the order that a later pay click buys.
                orderId = settlementResult.getOrderId();
                orderIdTv.setText(orderId);
            }
        } else if ("purchasing".equals(request.getMethodName())) {
            try {
                ResultResponse<PurchasingResult> response = (ResultResponse<PurchasingResult>) result;
                // The order message is passed unchanged to the pay service as its order string.
                String info = response.getResult().getOrdersMessage();

                // start pay for this order.

                // 构造PayHelper对象
                MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(OrderDetailActivity.this);

                // 检测安全支付服务是否安装
                boolean isMobile_spExist = mspHelper.detectMobile_sp();
                // Without the pay service there is nothing to call, so the order stays unpaid.
                if (!isMobile_spExist)
                    return;

                MobileSecurePayer msp = new MobileSecurePayer();
                // The 1 passed here is the message code that case 1 in mHandler handles.
                boolean bRet = msp.pay(info, mHandler, 1, OrderDetailActivity.this);
                if (bRet) {
                    // show the progress bar to indicate that we have started
                    // paying.
                    closeProgress();
                    // The earlier dialog is closed first so only one progress dialog is open.
                    mProgress = BaseHelper.showProgress(OrderDetailActivity.this, null, "正在支付", false, true);

                }
            } catch (Exception ex) {
                // A null result, a failed cast or a pay-service error all end here with the
                // remote-call-failed toast.
                ex.printStackTrace();
                Toast.makeText(OrderDetailActivity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
            }
        } else if ("orderDetails".equals(request.getMethodName())) {
            ResultResponse<OrderInfo> response = (ResultResponse<OrderInfo>) result;
            OrderInfo orderInfo = response.getResult();
            // As with the settlement reply, a null result leaves the screen as it is.
            if (orderInfo == null) {
                return;
            }
            receiverTv.setText(orderInfo.getReceiver());
            receiverPhoneNumTv.setText(orderInfo.getReceiverPhoneNumber());
            addressTv.setText(orderInfo.getState() + orderInfo.getLocality());
            deliveryFeeTv.setText("￥" + orderInfo.getTransExpenses());
            totalPriceTv.setText("￥" + orderInfo.getTotalPrice());
            totalFeeTv.setText("￥" + orderInfo.getTotalFee());
            orderIdTv.setText(orderInfo.getOrderId());
            List<OrderItem> orderItemList = orderInfo.getOrderItemList();
            settlementAdapter.setList(orderItemList);
            // Status 2 or 7 hides the bottom bar; status 1 keeps the "付款" label set in onCreate;
            // any other status, for example 3, relabels the button to logistics and sets
            // viewLogistic.
            if (orderInfo.getTransStatusCode() == 2 || orderInfo.getTransStatusCode() == 7) {
                setBottomNavigationVisible(false);
            } else {
                getBottomNavigationBar().getMiddleText().setVisibility(View.VISIBLE);
                if (orderInfo.getTransStatusCode() != 1) {
                    getBottomNavigationBar().getMiddleText().setText("查看物流");
                    viewLogistic = true;
                }
            }
        }
    }

    /**
     * Copies only goods id and quantity from each cart item, in order; null input gives null, and
     * an empty list gives an empty list.
     */
    public List<GoodsItem> cartItems2GoodsItems(List<CartItem> cartItemList) {
        List<GoodsItem> goodsItemList = null;
        if (cartItemList == null) {
            return null;
        }
        goodsItemList = new ArrayList<GoodsItem>();
        for (int i = 0; i < cartItemList.size(); i++) {
            GoodsItem goodsItem = new GoodsItem();
            goodsItem.setGoodsId(cartItemList.get(i).getGoodsId());
            goodsItem.setQuantity(cartItemList.get(i).getQuantity());
            goodsItemList.add(goodsItem);
        }
        return goodsItemList;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Other clicks go only to the base class.
        if (v.getId() == R.id.nav_bottom_middle_tv) {
            if (viewLogistic) {
                Intent intent = new Intent(this, LogisticsActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            } else if (!TextUtils.isEmpty(orderId)) {
                PurchasingRequest request = new PurchasingRequest();
                request.setMethodName("purchasing");
                request.setOrderId(orderId);
                asynRequest(request);
            }
        }
    }

    /**
     * 关闭ProgressDialog.
     */
    void closeProgress() {
        // Any exception from dismissing is logged and swallowed, so callers can close the dialog
        // unconditionally.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 此为支付成功或失败后会接受到通知的handler。
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the activity, with msg.obj expected to be the pay result
        // string; any other type throws and falls to the outer catch.
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                Log.e(TAG, strRet);
                switch (msg.what) {
                    case 1: {
                        closeProgress();
                        BaseHelper.log(TAG, strRet);

                        //解析支付返回的结果
                        try {
                            // The status sits between "resultStatus={" and "};memo="; for
                            // "resultStatus={9000};memo={}" the start is 0 + 14 = 14, the end is
                            // 18, and substring(14, 18) gives "9000".
                            String tradeStatus = "resultStatus={";
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = strRet.indexOf("};memo=");
                            // If either marker is missing, indexOf returns -1 and substring
                            // throws, which the inner catch turns into the failure dialog.
                            tradeStatus = strRet.substring(imemoStart, imemoEnd);
                            //支付结果信息解析在{}符号
                            if (tradeStatus.equals("9000")) {
                                ToastMaster.popToast(OrderDetailActivity.this, "支付成功");
                                Intent intent = new Intent(OrderDetailActivity.this, MyOrdersActivity.class);
                                startActivity(intent);

                            } else {
                                BaseHelper.showDialog(OrderDetailActivity.this, "提示", "支付失败。", R.drawable.infoicon);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseHelper.showDialog(OrderDetailActivity.this, "提示", "支付失败。", R.drawable.infoicon);

                        }

                    }
                    break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


}
