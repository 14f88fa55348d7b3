/*
 * Home screen that shows either a sign-in panel or the signed-in user's photo and nickname, and
 * launches the app's other screens. onCreate wires every button to onClick, and onResume rebuilds
 * the panel from SharedPreferences each time the screen returns. The first resume after sign-in
 * sends a "userCenter" request; doStuffWithResult stores the profile it gets back and sets
 * "firstlogin" to "no", so later resumes use the stored values. A back press arms a 3-second
 * window in which a second back press closes the activity.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.UserCenterResult;
import com.belvalor.xiangla.util.CalendarUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.UserPhoto;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页显示activity
 *
 */
public class MainActivity extends NetworkActivity  implements  View.OnClickListener {
    private LinearLayout mNavigationView;

    public TextView mTitle;
    
    private UserPhoto userIv;

    private TextView registerTv;

    private Button yaoyiyaoBtn;

    private Button scancodeBtn;

    private Button sendblessBtn;

    private Button giftBtn;

    private Button blesshistoryBtn;

    private Button settingBtn;

    private Button commentBtn;

    private Button dateBtn;

    private Button aboutBtn;

    private TextView nicknameTv;
    
    private LinearLayout homePageUnloginLl;
    
    private LinearLayout homePageLoginLl;

    private UserCenterResult usercenter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        initView();
    }

    /**
     * 初始化相应view信息
     */
    private void initView() {
        getActivitiesStack().push(this);
        // Starts as an empty bean; only a non-null "userCenter" result in doStuffWithResult
        // replaces it.
        usercenter = new UserCenterResult();
        userIv = (UserPhoto) this.findViewById(R.id.home_page_user_iv);

        registerTv = (TextView) this.findViewById(R.id.home_page_register_tv);

        yaoyiyaoBtn = (Button) this.findViewById(R.id.home_page_yaoyiyao_btn);

        scancodeBtn = (Button) this.findViewById(R.id.home_page_scan_code_btn);
        sendblessBtn = (Button) this.findViewById(R.id.home_page_send_bless_btn);
        giftBtn = (Button) this.findViewById(R.id.home_page_gift_btn);
        blesshistoryBtn = (Button) this
                .findViewById(R.id.home_page_bless_history_btn);
        settingBtn = (Button) this.findViewById(R.id.home_page_setting_btn);
        commentBtn = (Button) this.findViewById(R.id.home_page_comment_btn);
        //未登录时显示注册、登录界面
        homePageUnloginLl = (LinearLayout) findViewById(R.id.home_page_unlogin);
        //登录后显示用户基本信息界面
        homePageLoginLl = (LinearLayout) findViewById(R.id.home_page_login);
        //用户昵称
        nicknameTv = (TextView) findViewById(R.id.home_page_nickname_tv);
        //头像点击
        userIv.setOnClickListener(this);
        //摇一摇
        yaoyiyaoBtn.setOnClickListener(this);
        //扫一扫
        scancodeBtn.setOnClickListener(this); 
        //送祝福
        sendblessBtn.setOnClickListener(this);
        //选礼品
        giftBtn.setOnClickListener(this);
        //祝福历史
        blesshistoryBtn.setOnClickListener(this);
        //设置
        settingBtn.setOnClickListener(this);
        //意见
        commentBtn.setOnClickListener(this);
        
        // onClick matches this view by its id, home_page_register_tv, and opens registration.
        registerTv.setOnClickListener(this);
        // onClick opens settings and comment for the nav_bottom_left_iv and nav_bottom_right_iv
        // ids, which go with these two icons.
        getBottomNavigationBar().setLeftIcon(R.drawable.setting_selector);
        getBottomNavigationBar().setRightIcon(R.drawable.comment_selector);
        this.getTopNavigationBar().setOnChildsClickListener(this);
        // getWeek derives the weekday from the short date string, and the top bar's left text
        // shows both, separated by one space.
        String date = CalendarUtils.getStringDateShort();
        String week = CalendarUtils.getWeek(date);
        this.getTopNavigationBar().setLeftText(date+" "+week);
        
        // Runs once per creation, in initView, not on every resume.
        XianglaApplication.getInstance().getSession().checkForUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty or missing "username" means nobody is signed in; onClick makes the same test
        // for the photo.
        if(Utils.getSharedPreferences(MainActivity.this, "username", "").equals("")){
            homePageUnloginLl.setVisibility(View.VISIBLE);
            homePageLoginLl.setVisibility(View.GONE);
            userIv.setImageResource(R.drawable.iv_user_default);
        }else{
            homePageUnloginLl.setVisibility(View.GONE);
            homePageLoginLl.setVisibility(View.VISIBLE);
            
            // Uses the photo URL and nickname last written to preferences, for example by
            // doStuffWithResult, so no request is needed to draw the panel.
            userIv.setImageUrl(Utils.getSharedPreferences(MainActivity.this, "photourl", ""));
            nicknameTv.setText(Utils.getSharedPreferences(MainActivity.this, "nickname", ""));
            
            // A missing flag counts as "yes", so a user with no stored flag is fetched. The flag
            // turns "no" only after a non-null profile arrives.
            if(Utils.getSharedPreferences(MainActivity.this, "firstlogin", "yes").equals("yes")){
                ApiRequest request = new ApiRequest();
                request.setMethodName("userCenter");
                // The request is queued (true) so that onRestart or doReLoading sends it again
                // while it is unanswered, and no dialog is shown (false). Because the queue
                // rejects a request that is already pending, a second resume before the reply does
                // not send it twice.
                asynRequest(request, true, false);
            }
        }
        
        
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        // The base class first takes the request out of the pending queue and hides the loading
        // frame once the queue is empty.
        super.doStuffWithResult(request, result);
        
        if("userCenter".equals(request.getMethodName())){
            // The cast assumes every "userCenter" reply is a ResultResponse carrying a
            // UserCenterResult.
            ResultResponse<UserCenterResult> response = (ResultResponse<UserCenterResult>)result;
            
            // Replaces the empty placeholder from initView. A reply without a result leaves the
            // cached panel as it is, and firstlogin stays "yes" so the next resume asks again.
            usercenter = response.getResult();
            if(usercenter == null){
                return;
            }
            
            String nickName = usercenter.getNickname();
            String vipName = usercenter.getVipName();
            String vipType = usercenter.getVipType();
            String vipLevel = usercenter.getVipLevel();
            String expiryDate = usercenter.getExpiryDate();
            String remainingTime = usercenter.getRemainingTime();
            String account = usercenter.getAccount();
            String gender = usercenter.getGender();
            String birthday = usercenter.getBirthday();
            String photoUrl = usercenter.getAvatar();
            String proviceId = usercenter.getProvinceId();
            String cityId = usercenter.getCityId();
            String districtId = usercenter.getDistrictId();
            String state = usercenter.getState();
            
            userIv.setImageUrl(photoUrl);
            userIv.setPersistent(true);
            nicknameTv.setText(nickName);
            
            // Each profile field is saved under its own key; "photourl" and "nickname" are the
            // keys onResume reads back.
            Utils.sharedPreferences(MainActivity.this, "nickname", nickName);
            Utils.sharedPreferences(MainActivity.this, "vipName", vipName);
            Utils.sharedPreferences(MainActivity.this, "vipType", vipType);
            Utils.sharedPreferences(MainActivity.this, "vipLevel", vipLevel);
            Utils.sharedPreferences(MainActivity.this, "expiryDate", expiryDate);
            Utils.sharedPreferences(MainActivity.this, "remainingTime", remainingTime);
            Utils.sharedPreferences(MainActivity.this, "account", account);
            Utils.sharedPreferences(MainActivity.this, "gender", gender);
            Utils.sharedPreferences(MainActivity.this, "birthday", birthday);
            Utils.sharedPreferences(MainActivity.this, "photourl", photoUrl);
            Utils.sharedPreferences(MainActivity.this, "provinceId", proviceId);
            Utils.sharedPreferences(MainActivity.this, "cityId", cityId);
            Utils.sharedPreferences(MainActivity.this, "districtId", districtId);
            Utils.sharedPreferences(MainActivity.this, "state", state);
            // Written last and only on this path, so a reply without a result triggers another
            // fetch on the next resume.
            Utils.sharedPreferences(MainActivity.this, "firstlogin", "no");
        }
        
    }

    /**
     * 实现所点击view
     */
    public void onClick(View v) {
    	if (v.getId() == R.id.home_page_register_tv) {// 点击注册登录
    	    Intent intentRegister = new Intent(MainActivity.this, UserCenterRegisterActivity.class);
    		startActivity(intentRegister);
    	}else if(v.getId() == R.id.home_page_date_btn){
    	    Intent intentCalendar = new Intent(MainActivity.this, CalendarActivity.class);
            startActivity(intentCalendar);
    	}else if(v.getId() == R.id.home_page_about_btn){
            Intent intentAbout = new Intent(MainActivity.this, AboutActivity.class);
            startActivity(intentAbout);
        }else if(v.getId() == R.id.home_page_user_iv){//点击登录或用户中心
            // A signed-out user goes to login; a signed-in user goes to the user centre, with the
            // "alreadylogin" extra set to "yes".
            if(Utils.getSharedPreferences(MainActivity.this, "username", "").equals("")){
                Intent intentLogin = new Intent(MainActivity.this, UserCenterLoginActivity.class);
                startActivity(intentLogin);
            }else{
                Intent intentUserCenter = new Intent(MainActivity.this, UserCenterMainActivity.class);
                intentUserCenter.putExtra("alreadylogin", "yes");
                startActivity(intentUserCenter);
            }
        }else if(v.getId() == R.id.home_page_yaoyiyao_btn){//摇一摇
    		// The shake screen opens only while external storage reports MEDIA_MOUNTED; otherwise
    		// a toast asks for an SD card.
    		if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                ToastMaster.popToast(this, "请插入SD卡");
            } else {
            	Intent intent = new Intent(this, BucketListActivity.class);
                startActivity(intent);
            }
    	}else if(v.getId() == R.id.home_page_scan_code_btn){//扫一扫
    	    Intent intentScancode = new Intent(MainActivity.this,CaptureActivity.class);
    	    startActivity(intentScancode);
        } else if (v.getId() == R.id.home_page_send_bless_btn) {// 送祝福
            Intent topicsIntent = new Intent(MainActivity.this,
                    TemplateTopicsActivity.class);
            startActivity(topicsIntent);
        } else if (v.getId() == R.id.home_page_gift_btn) {// 选礼品
            Intent intentGift = new Intent(MainActivity.this,
                    MarketHomeActivity.class);
            startActivity(intentGift);
        } else if (v.getId() == R.id.home_page_bless_history_btn) {// 祝福历史
            Intent intentBlessHistory = new Intent(MainActivity.this,
                    BlessingHistoryActivity.class);
            startActivity(intentBlessHistory);
        } else if (v.getId() == R.id.nav_bottom_left_iv) {// 设置
            Intent intentSetting = new Intent(MainActivity.this,
                    SettingActivity.class);
            startActivity(intentSetting);
        } else if (v.getId() == R.id.nav_bottom_right_iv) {// 意见
            Intent intentComment = new Intent(MainActivity.this,
                    CommentActivity.class);
            startActivity(intentComment);
        }
    }

    /**
     * Set by a back press and cleared 3000 ms later by a timer task; while it is true, another
     * back press finishes the activity.
     */
    private boolean isWaitingExit = false;
    /**
     * 捕捉按键消息，当点击back退出时触发所调用方法
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 takes only the first event of a press, so holding the key does not
        // count as a second press. Example: a press at 0 s arms the flag, a press at 2 s finishes,
        // and a press at 4 s only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(isWaitingExit) {
                this.finish();
            }
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            isWaitingExit = true;
            // Each counted press starts its own Timer, and its task resets the flag on that
            // timer's thread, not the UI thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    isWaitingExit = false;
                }
            }, 3000);
        }
        // Back is reported as handled; other keys go to the system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


}
