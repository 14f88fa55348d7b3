/*
 * Shows a picture file full screen and, when the done item is tapped, uploads it as an accidental
 * card, limited by a send count held in the user session. uploadOccasionalCard reads the count,
 * and doStuffWithResult lowers it after a success code and then closes the screen.
 */
package com.belvalor.xiangla.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.belvalor.xiangla.ui.NavigationConfig;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.UploadAccidentalRequest;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.ActionBarItem;

import uk.co.senab.photoview.PhotoView;

@NavigationConfig("预览")
public class SendOccasionalCardActivity extends NetworkActivity {

    private PhotoView sendImg;
    private String path;
    private UserSession user;
    private int sendCardTime;
    private Bitmap sendCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_occasional_card);
        addNormalActionBarItem("完成");
        // The image path comes from the "sendCarBitmap" extra.
        path = getIntent().getStringExtra("sendCarBitmap");
        // Decoded at screen size; the upload sends this picture, Base64 like the other uploads.
        sendCard = ImageUtils.decodeFile(path,getScreenWidth(),getScreenHeight());
        sendImg = (PhotoView) findViewById(R.id.send_accident_image);
        sendImg.setImageBitmap(sendCard);
        user = XianglaApplication.getInstance().getUserSession();
    }

    @Override
    public void onActionBarItemClick(ActionBarItem item, int position) {
        super.onActionBarItemClick(item, position);
        switch (item.getItemId()) {
            case R.id.action_bar_right:
                uploadOccasionalCard();
                break;
            default:
                break;
        }
    }

    public void uploadOccasionalCard() {
        // The session stores the count as a string, so a non-numeric value makes parseInt throw.
        // At zero only a toast is shown and nothing is sent.
        sendCardTime = Integer.parseInt(user.getSendCardTime());
        if (sendCardTime == 0) {
        	ToastMaster.popToast(getApplicationContext(), "发卡次数已用完，明天再来");
		}else{
	        UploadAccidentalRequest request = new UploadAccidentalRequest();
	        request.setUploadPic(Utils.getViewsBase64ImageStr(sendCard));
	        request.setMethodName("uploadAccidentalCard");
	        asynRequest(request);
		}
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        super.doStuffWithResult(request, result);
        if ("uploadAccidentalCard".equals(request.getMethodName())) {
        	
        	// Codes 1000 and 1001 count as sent: the count read by the last upload drops by one,
        	// for example from 3 to 2, and is committed. Any result for this method closes the
        	// screen.
        	if (result.getResultCode() == 1000 || result.getResultCode() == 1001) {
        		ToastMaster.popToast(getApplicationContext(), result.getResultDesc());
        		user.setSendCardTime(String.valueOf(--sendCardTime));
        		user.commit();
			}	
        	finish();
        }

    }
}
