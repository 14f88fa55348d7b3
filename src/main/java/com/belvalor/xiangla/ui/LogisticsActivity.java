/*
 * Shows the delivery details of one order. onCreate sends a "viewLogistic" request with the
 * "orderId" intent extra, and the response fills four text views with delivery time, status,
 * carrier and tracking code. The copy button is shown only when a tracking code is present, and
 * onClick puts the shown code on the clipboard at most once per screen. A result code other than
 * 1000, a null result, or a response error each end in the same "no logistics info" toast.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.LogisticResult;
import com.belvalor.xiangla.api.beans.OrderIdRequest;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.util.ToastMaster;

@NavigationConfig(value = "物流信息")
public class LogisticsActivity extends NetworkActivity {
    
    // 发货时间
    private TextView deliveryTimeTv;
    // 配送状态
    private TextView deliveryStateTv;
    // 配送物流
    private TextView deliveryLogisticTv;
    // 运单号
    private TextView logisticCodeTv;
    
    private Button copyBtn;
    
    /**
     * Becomes true after the first copy that does not throw. Later clicks only toast that the code
     * was already copied and leave the clipboard alone.
     */
    private boolean copyd = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics_info);
        
        deliveryTimeTv = (TextView)findViewById(R.id.delivery_time_tv);
        deliveryStateTv = (TextView)findViewById(R.id.delivery_state_tv);
        deliveryLogisticTv = (TextView)findViewById(R.id.delivery_logistic_tv);
        logisticCodeTv = (TextView)findViewById(R.id.logistic_id_tv);
        
        String orderId = getIntent().getStringExtra("orderId");
        OrderIdRequest request = new OrderIdRequest();
        request.setOrderId(orderId);
        request.setMethodName("viewLogistic");
        asynRequest(request);
        
        copyBtn = (Button)findViewById(R.id.logistic_copy_btn);
        
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        super.doStuffWithResult(request, result);
        // Every result is cast to a ResultResponse of LogisticResult without checking the method
        // name, since viewLogistic is the only request sent here.
        ResultResponse<LogisticResult> response = (ResultResponse<LogisticResult>)result;
        // Only result code 1000 with a non-null result is shown as data; anything else shows the
        // toast instead.
        if (response.getResultCode() == 1000 && response.getResult() != null) {
            LogisticResult logisticResult = response.getResult();
            deliveryTimeTv.setText(logisticResult.getDeliveryTime());
            deliveryStateTv.setText(logisticResult.getTransStatus());
            deliveryLogisticTv.setText(logisticResult.getCompany());
            logisticCodeTv.setText(logisticResult.getLogisticCode());
            // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
            // code.
            if(!TextUtils.isEmpty(logisticResult.getLogisticCode())){
                copyBtn.setVisibility(View.VISIBLE);
            }else{
                copyBtn.setVisibility(View.INVISIBLE);
            }
        }
        else {
            ToastMaster.popToast(LogisticsActivity.this, "暂无物流信息");
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        // Any click routed here copies the logistic code shown in logisticCodeTv.
        String logisticCode = logisticCodeTv.getText().toString();
        try {
            if(!copyd){
                // The newer android.content.ClipboardManager is tried first. A
                // NoClassDefFoundError falls back to the older android.text.ClipboardManager, and
                // both get the service through CLIPBOARD_SERVICE.
                try{
                     android.content.ClipboardManager clip = (android.content.ClipboardManager)getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                     clip.setText(logisticCode);
                }catch(NoClassDefFoundError e){
                    android.text.ClipboardManager clip = (android.text.ClipboardManager)getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    clip.setText(logisticCode);
                }
                copyd = true;
                ToastMaster.popToast(this, "复制成功");
            }else{
                ToastMaster.popToast(this, "已成功复制");
            }
            
           
        }
        catch (Throwable e) {
            ToastMaster.popToast(this, "复制失败");
        }
    }
    
    @Override
    public void doStuffWithResponseError(ApiRequest request, String resultDesc) {
        super.doStuffWithResponseError(request, resultDesc);
        // A response error ends with the same toast as a missing result.
        ToastMaster.popToast(LogisticsActivity.this, "暂无物流信息");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
