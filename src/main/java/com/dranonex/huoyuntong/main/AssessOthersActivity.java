/*
 * Lets the user rate and review another user: it reads phone and other from the launching intent,
 * checks the review text and star rating on submit, then posts username, Puser, pf and ms to the
 * review endpoint through HttpxUtils. An errcode of "0" shows a toast and closes the screen, and
 * "1" is only logged. Any other code, a JSON error or a network failure leaves the screen open
 * with nothing shown to the user.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评价页面
 */
public class AssessOthersActivity extends Activity {

    private ImageView iv_back;
    private RatingBar rb_star;
    private EditText et_assess;
    private Button bt_assess;

    /**
     * Both come from intent extras and are null when the launcher did not supply them; they are
     * sent unchanged as username and Puser.
     */
    private String phone;
    private String other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_assess);
        phone = getIntent().getStringExtra("phone");
        other = getIntent().getStringExtra("other");

        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);//发表评论界面的返回按钮
        rb_star = (RatingBar) findViewById(R.id.rb_star);//评价星级
        et_assess = (EditText) findViewById(R.id.et_assess);//评论文本框
        bt_assess = (Button) findViewById(R.id.bt_assess);//提交评论按钮

        //发表评论界面的返回按钮
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //这是"发表评论"界面的提交按钮
        bt_assess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, so only the first failing rule is shown: empty text, then
                // fewer than 10 characters, then a zero rating.
                if (TextUtils.isEmpty(et_assess.getText().toString())) {
                    Toast.makeText(AssessOthersActivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
                } else if(et_assess.getText().toString().length() < 10) {
                    Toast.makeText(AssessOthersActivity.this, "请多输入不少于10字的评价", Toast.LENGTH_SHORT).show();
                } else if (rb_star.getRating() <= 0) {
                    Toast.makeText(AssessOthersActivity.this, "评分最低一星", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first character of the rating's text is sent: 3.5 becomes "3.5" and
                    // then "3", and 4.0 becomes "4", so half stars are dropped.
                    Assess(et_assess.getText().toString(), String.valueOf(rb_star.getRating()).substring(0, 1));
                }
            }
        });

    }

        //将评价提交到服务器
    private void Assess(String msg, final String star) {
        String url = "http://api.example/PJ.aspx";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", phone);
        params.addBodyParameter("Puser", other);
        params.addBodyParameter("pf", star);
        params.addBodyParameter("ms", msg);
        HttpxUtils.post(url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject joResult = JsonUtil.stringToJson(responseInfo.result);
                try {
                    // getString turns a numeric errcode into text, so both 0 and "0" in the
                    // response match here.
                    if (joResult.getString("errcode").equals("0") ) {
                        String msg = joResult.getString("msg");
                        Log.e("AssessActivity", "评价成功" + msg);
                        Toast.makeText(AssessOthersActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }else if(joResult.getString("errcode").equals("1")){
                        String msg = joResult.getString("msg");
                        Log.e("AssessActivity", "评价失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                // Network or HTTP failures are only logged, and the user gets no toast.
                Log.e("AssessActivity", arg1);
            }
        });
    }
}
