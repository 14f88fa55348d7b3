/*
 * Shows the about screen and wires the phone row so that a tap opens the system dialer. The title
 * is set on the shared top bar, and the bottom navigation bar is hidden.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvalor.xiangla.activity.R;

public class AboutActivity extends NetworkActivity implements View.OnClickListener {

    private RelativeLayout btn_about_phone;
    private RelativeLayout btn_about_weibo;
    private RelativeLayout btn_about_map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        btn_about_phone = (RelativeLayout) findViewById(R.id.btn_about_phone);
        btn_about_phone.setOnClickListener(this);

        getTopNavigationBar().setLeftText("关于想啦");
        setBottomNavigationVisible(false);

    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_about_phone:
                // ACTION_DIAL only opens the dialer with this fixed number filled in, so no call
                // permission is needed and the user still has to press call.
                Uri uri = Uri.parse("tel:4000000000");
                Intent intent =new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
        }

    }
}
