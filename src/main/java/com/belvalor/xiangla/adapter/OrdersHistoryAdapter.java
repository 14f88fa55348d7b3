/*
 * Binds each OrderInfo to an order history row and wires that row's actions. Rows with status code
 * 1 show a payment bar. Its cancel button sends "orderCancel" through DialogTaskExcutor and
 * removes the order on success. Its pay button sends "purchasing", passes the returned order
 * message to MobileSecurePayer and shows a progress dialog. The payer reports back through
 * mHandler with what 1; the handler closes that dialog through closeProgress and parses the result
 * status to show a success or failure dialog. Other rows show the date bar and, except for codes 2
 * and 7, a link to LogisticsActivity.
 */
package com.belvalor.xiangla.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.BaseHelper;
import com.alipay.android.appDemo4.MobileSecurePayHelper;
import com.alipay.android.appDemo4.MobileSecurePayer;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.OrderIdRequest;
import com.belvalor.xiangla.api.beans.OrderInfo;
import com.belvalor.xiangla.api.beans.PurchasingResult;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.ui.LogisticsActivity;
import com.belvalor.xiangla.ui.OrderDetailActivity;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.RemoteImageView;

/**
 * Rows come from the inherited mList, and every view, request and dialog below is created against
 * the inherited mContext.
 */
public class OrdersHistoryAdapter extends ListAdapter<OrderInfo> {

    private Context context;

    public OrdersHistoryAdapter(Context context) {
        super(context);
        // Sets the inherited mContext again after super(context); the row listeners, API calls and
        // payment dialogs all read mContext.
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no recycled view, so the code below must reset
        // every visibility and text it depends on.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.my_order_item, null);
        }
        // The order object is captured rather than the position, so listeners still act on this
        // order after a cancel removes an earlier row and shifts positions.
        final OrderInfo item = mList.get(position);

        /* 查看订单详情 */
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderId = item.getOrderId();
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("seeOrderDetail", true);
                intent.putExtra("orderId", orderId);
                mContext.startActivity(intent);
            }
        });

        RemoteImageView thumbnailsIv = (RemoteImageView) convertView.findViewById(R.id.iv_pic);
        TextView nameTv = (TextView) convertView.findViewById(R.id.tv_title);
        LinearLayout orderDateLl = (LinearLayout) convertView.findViewById(R.id.order_date_ll);
        LinearLayout paymentLl = (LinearLayout) convertView.findViewById(R.id.payment_ll);
        TextView sumTv = (TextView) convertView.findViewById(R.id.tv_sum);
        TextView quantitiesTv = (TextView) convertView.findViewById(R.id.tv_num);
        TextView orderTimeTv = (TextView) convertView.findViewById(R.id.tv_time);
        TextView orderStateTv = (TextView) convertView.findViewById(R.id.tv_order_state);
        TextView orderCancelBtn = (TextView) convertView.findViewById(R.id.order_cancel);
        TextView paymentBtn = (TextView) convertView.findViewById(R.id.order_payment);

        thumbnailsIv.setImageUrl(item.getThumbnail());
        nameTv.setText(item.getSubject());
        sumTv.setText(item.getTotalFee());
        orderTimeTv.setText(item.getOrderDate());
        quantitiesTv.setText(item.getQuantities());
        orderStateTv.setText(item.getTransStatus());

        // Both bars are hidden first because a recycled row may still show the bar chosen for a
        // different order; exactly one of them is made visible below.
        paymentLl.setVisibility(View.GONE);
        orderDateLl.setVisibility(View.GONE);

        /* 订单状态 1: 待付款 */
        if (item.getTransStatusCode() == 1) {
            paymentLl.setVisibility(View.VISIBLE);
            // 取消订单
            orderCancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    OrderIdRequest request = new OrderIdRequest();
                    request.setOrderId(item.getOrderId());
                    request.setMethodName("orderCancel");

                    // The request runs through DialogTaskExcutor, which reports through these four
                    // callbacks; only doStuffWithResult acts, so errors and empty results leave
                    // the list unchanged.
                    DialogTaskExcutor.executeTask(mContext,
                                                  request,
                                                  new DialogTaskExcutor.TaskResultPicker() {
                                                      @Override
                                                      public void onPrepareExecute(ApiRequest request) {
                                                      }

                                                      @Override
                                                      public void doStuffWithResult(ApiRequest request,
                                                                                    ApiResponse result) {

                                                          ToastMaster.popToast(mContext, "取消订单成功");
                                                          // Removes the captured order object and redraws the
                                                          // list; rows below it move up one position.
                                                          mList.remove(item);
                                                          notifyDataSetChanged();
                                                          if (mList.size() == 0) {

                                                          }
                                                      }

                                                      @Override
                                                      public void doStuffWithResponseError(ApiRequest request,
                                                                                           String resultDesc) {
                                                      }

                                                      @Override
                                                      public void doStuffWithNoResult(ApiRequest request) {

                                                      }
                                                  });
                }
            });
            /* 订单付款 */
            paymentBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The pay flow is two steps: the server returns a prepared order message for
                    // this id, and that message is then passed to the secure payer.
                    OrderIdRequest request = new OrderIdRequest();
                    request.setOrderId(item.getOrderId());
                    request.setMethodName("purchasing");

                    DialogTaskExcutor.executeTask(mContext,
                                                  request,
                                                  new DialogTaskExcutor.TaskResultPicker() {
                                                      @SuppressWarnings("unchecked")
                                                      @Override
                                                      public void doStuffWithResult(ApiRequest request,
                                                                                    ApiResponse result) {
                                                          try {
                                                              // An unexpected response type or a null result makes
                                                              // this cast or the getResult call throw, which lands
                                                              // in the catch below and shows the
                                                              // remote_call_failed toast.
                                                              ResultResponse<PurchasingResult> response
                                                                      = (ResultResponse<PurchasingResult>) result;
                                                              String info = response.getResult().getOrdersMessage();
                                                              MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
                                                              // Payment starts only when detectMobile_sp reports
                                                              // the pay component present; otherwise this callback
                                                              // ends without any message.
                                                              boolean isMobile_spExist = mspHelper.detectMobile_sp();
                                                              if (isMobile_spExist) {
                                                                  MobileSecurePayer msp = new MobileSecurePayer();
                                                                  // The what value 1 passed here is the only case
                                                                  // mHandler handles, so the two must stay equal.
                                                                  boolean bRet = msp
                                                                          .pay(info, mHandler, 1, mContext);
                                                                  if (bRet) {
                                                                      // 显示等待对话框
                                                                      closeProgress();
                                                                      // The dialog is stored in mProgress so the handler
                                                                      // can dismiss it when the payment result arrives.
                                                                      mProgress =
                                                                              BaseHelper.showProgress(mContext,
                                                                                                      null,
                                                                                                      "正在支付",
                                                                                                      false,
                                                                                                      true);
                                                                  }
                                                              }
                                                          } catch (Exception ex) {
                                                              ex.printStackTrace();
                                                              // 进一步处理服务器异常。
                                                              Toast.makeText(mContext,
                                                                             R.string.remote_call_failed,
                                                                             Toast.LENGTH_SHORT)
                                                                      .show();
                                                          }
                                                      }

                                                      @Override
                                                      public void doStuffWithResponseError(ApiRequest request,
                                                                                           String resultDesc) {
                                                      }

                                                      @Override
                                                      public void onPrepareExecute(ApiRequest request) {
                                                      }

                                                      @Override
                                                      public void doStuffWithNoResult(ApiRequest request) {
                                                      }
                                                  });
                }
            });
        } else {
            // Orders that are not awaiting payment show the date bar instead.
            orderDateLl.setVisibility(View.VISIBLE);
            TextView logicTv = (TextView) convertView.findViewById(R.id.logistic_info_tv);
            // Codes 2 and 7 hide the logistics link with INVISIBLE, which keeps its space in the
            // layout; every other code shows it.
            if (item.getTransStatusCode() == 2 || item.getTransStatusCode() == 7) {
                logicTv.setVisibility(View.INVISIBLE);
            } else {
                logicTv.setVisibility(View.VISIBLE);
                // The link opens LogisticsActivity for this order's id.
                logicTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, LogisticsActivity.class);
                        intent.putExtra("orderId", item.getOrderId());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Progress dialog shown while a payment runs; null when none is open. It is set by the pay
     * callback and cleared by closeProgress.
     */
    private ProgressDialog mProgress = null;
    /*****************************************************************
     * mHandler 支付处理
     *****************************************************************/
    private Handler mHandler = new Handler() {
        // A Handler built with no arguments is bound to the looper of the thread that constructs
        // the adapter, so payment results are handled on that thread.
        @Override
        public void handleMessage(Message msg) {
            try {
                // A non-String obj throws here and is caught by the outer catch, which only prints
                // the trace.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        // The waiting dialog is closed before any result dialog appears, whether
                        // or not the status parses.
                        closeProgress();
                        // 状态码 9000 表示支付成功
                        try {
                            String memo = "resultStatus={";
                            // The status lies between "resultStatus={" and "};memo=". Example: for
                            // "resultStatus={9000};memo={}", the start is 0 + 14 = 14 and the end
                            // is 18, so the substring is "9000".
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += memo.length();
                            int imemoEnd = strRet.indexOf("};memo=");

                            String resultStatus = strRet.substring(imemoStart, imemoEnd);
                            // Only the exact string 9000 counts as success; any other status shows
                            // the failure dialog.
                            if (resultStatus.equals("9000")) {
                                BaseHelper.showDialog(OrdersHistoryAdapter.this.mContext,
                                                      "提示",
                                                      "支付成功。",
                                                      R.drawable.infoicon);
                            } else {
                                BaseHelper.showDialog(OrdersHistoryAdapter.this.mContext,
                                                      "提示",
                                                      "支付失败。",
                                                      R.drawable.infoicon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseHelper.showDialog(OrdersHistoryAdapter.this.mContext,
                                                  "提示",
                                                  "支付失败。",
                                                  R.drawable.infoicon);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Dismisses and forgets the current progress dialog; calling it with none open does nothing.
     * If dismiss throws, the exception is printed and mProgress keeps its value.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
