/*
 * Static information screen: it inflates about_activity, looks up its views, then attaches click
 * handlers. The back icon closes the screen, the about and version rows only show toasts, and the
 * service-phone row opens the dialer prefilled with the number shown in tv_number. initView must
 * run before initClick because the handlers are attached to the fields it assigns.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;

/**
 * "关于页面"
 */
public class AboutActivity extends Activity {
    private ImageView iv_back;
    private LinearLayout rl_about;
    private RelativeLayout rl_check;
    private LinearLayout ll_custom_phone;
    /**
     * Its displayed text is the only source of the dial number.
     */
    private TextView tv_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        initView();     //初始化View
        initClick();//点击事件初始化
    }

    private void initView() {
        // Each cast must match the view type declared in about_activity, or the lookup fails with
        // a ClassCastException at startup.
        iv_back = (ImageView) findViewById(R.id.iv_back);//关于页面的返回按钮
        tv_number = (TextView) findViewById(R.id.tv_number);//关于页面的客服电话号码
        rl_about = (LinearLayout) findViewById(R.id.rl_about);//关于好运道
        rl_check = (RelativeLayout) findViewById(R.id.rl_check);   //版本
        ll_custom_phone = (LinearLayout) findViewById(R.id.ll_custom_phone);//客服电话
    }

    private void initClick() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        rl_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(AboutActivity.this, "关于好运道", Toast.LENGTH_SHORT).show();

            }
        });
        //检查版本，只提示已经是最新版本
        rl_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(AboutActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
        });

        //打开拨号界面，拨打客服电话
        ll_custom_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; trim strips spaces at both ends, so the text " 12345 " becomes
                // tel:12345.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_number.getText().toString().trim()));
                startActivity(intent);
                Toast.makeText(AboutActivity.this, "客服电话", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
