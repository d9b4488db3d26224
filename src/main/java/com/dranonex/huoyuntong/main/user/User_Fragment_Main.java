/*
 * Shows the signed-in user's profile tab. On each resume it reads the stored username and review
 * status from preferences, binds the rows to their screens, and posts to a user-info endpoint to
 * fill in the name, phone and avatar. Tapping the avatar opens a dialog to pick a gallery image or
 * take a camera photo. The result returns through onActivityResult, is scaled by Util.scal, and is
 * uploaded; the image path the server returns is then saved against the username by a second
 * request, and the avatar is redrawn. The fields file and headimg carry state between these steps,
 * and infoLoaded blocks the authentication row until the info request has succeeded.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.MyAssessActivity;
import com.dranonex.huoyuntong.main.MyBalanceActivity;
import com.dranonex.huoyuntong.main.MyFollowActivity;
import com.dranonex.huoyuntong.main.MyNewsActivity;
import com.dranonex.huoyuntong.main.SettingActivity;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户
 * 主界面
 */
public class User_Fragment_Main extends Fragment implements View.OnClickListener{
    private View view = null;

    //我的余额布局
    private LinearLayout ll_balance;
    //我的认证布局
    private LinearLayout ll_authentication;
    //我的评价布局
    private LinearLayout ll_assess;
    //我的关注布局
    private LinearLayout lay_follow;
    //系统设置布局
    private LinearLayout lay_setting;
    //我的消息
    private LinearLayout lay_news;
    //头像
    private ImageView user_headimg;

    /**
     * Username read from preferences in onResume; it is sent as the "username" parameter by both
     * details() and updateInfo().
     */
    private String user_phone;

    private LinearLayout user_info;
    /**
     * Avatar URL. It is first set from the info response and later replaced by the "msg" of an
     * upload response, which updateInfo() then saves and displays.
     */
    private String headimg;

    /**
     * Image to upload. It is set to the camera target before capture, replaced by the scaled copy
     * in onActivityResult, and read by uploadFile().
     */
    private File file;

    private TextView tv_is, tv_name;
    /*** 电话号码  ***/
    private TextView main_phone;


    /**
     * Review status read from preferences on each resume. It is compared with literal status
     * strings to choose the label text and whether the avatar can be tapped.
     */
    private String name,sh;

    /**
     * Set to true only after a successful info response; onClick ignores the authentication row
     * until then. Once set, it stays true for this fragment instance.
     */
    private boolean infoLoaded = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Activity加入活动集合
        MyApplication.setActivities.add(getActivity());
        view = inflater.inflate(R.layout.user_fragment_main, container, false);
        return view;
    }
    @Override
    public void onResume() {
        // Preferences are read again on every resume, so values saved by other screens appear when
        // the user returns to this tab.
        user_phone = PreferenceUtils.getString(getActivity(),"username");
        sh = PreferenceUtils.getString(getActivity(),"sh");
        // Views are looked up and listeners bound on every resume, before details() and the status
        // label below use them.
        initview(view);
        details();
        // For "未审核" the label keeps its layout text. "审核中" is shown as is, and any other value,
        // including an empty one, shows "已认证".
        if(!sh.equals("未审核")){
            if(sh.equals("审核中")){
                tv_is.setText("审核中");
            }else {
                tv_is.setText("已认证");
            }
        }
        // This must run after initview(), because setOnClickListener there makes the avatar
        // clickable again; an unreviewed user cannot change the avatar.
        if(sh.equals("未审核")){
            user_headimg.setClickable(false);
        }
        super.onResume();
    }

    /**
     * Binds every row and the avatar to this fragment's onClick, which dispatches on the view id.
     */
    private void initview(View v) {
        user_headimg = (ImageView) v.findViewById(R.id.user_headimg);
        user_headimg.setOnClickListener(this);
        tv_is = (TextView) v.findViewById(R.id.tv_is);//已经认证。审核中等
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        main_phone = (TextView) v.findViewById(R.id.main_phone);
        ll_authentication = (LinearLayout) v.findViewById(R.id.ll_authentication);
        ll_authentication.setOnClickListener(this);
        ll_assess = (LinearLayout) v.findViewById(R.id.ll_assess);
        ll_assess.setOnClickListener(this);
        lay_news = (LinearLayout) v.findViewById(R.id.lay_news);
        lay_news.setOnClickListener(this);
        lay_follow = (LinearLayout) v.findViewById(R.id.lay_follow);
        lay_follow.setOnClickListener(this);
        ll_balance = (LinearLayout) v.findViewById(R.id.ll_balance);
        ll_balance.setOnClickListener(this);
        lay_setting = (LinearLayout) v.findViewById(R.id.lay_setting);
        lay_setting.setOnClickListener(this);
        user_info = (LinearLayout) v.findViewById(R.id.user_info);
        user_info.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves all cases; each case sets only its target class before starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_balance://我的余额
                intent.setClass(getActivity(), MyBalanceActivity.class);
                startActivity(intent);
                break;

            case R.id.lay_news://我的消息
                intent.setClass(getActivity(), MyNewsActivity.class);
                startActivity(intent);
                break;

            case R.id.lay_follow://我的关注
                intent.setClass(getActivity(), MyFollowActivity.class);
                startActivity(intent);
                break;

            case R.id.lay_setting://设置
                intent.setClass(getActivity(), SettingActivity.class);
                // CLEAR_TOP reuses an existing settings screen in the task and finishes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.user_headimg://头像
                choosePic();
                break;

            case R.id.ll_authentication://我的认证
                // The authentication screen opens only after user info has loaded. The null check
                // covers a fragment that is no longer attached to its activity.
                if (infoLoaded) {
                    if (getActivity() != null) {
                        intent.setClass(getActivity(), User_AuthenticationActivity.class);
                        startActivity(intent);
                    }

                }

                break;

            case R.id.ll_assess://我的评价
                intent.setClass(getActivity(), MyAssessActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Posts the username. On errcode "0" it fills the name (with a default when empty), the phone
     * and the avatar, and sets infoLoaded; on "1" it shows a toast; any other code changes
     * nothing. The callbacks run after the request finishes, so they return early if the fragment
     * has lost its activity.
     */
    private void details() {
        String url = "http://api.example/GetUserinfo.aspx";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user_phone);
        HttpxUtils.post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (getActivity() == null) return;//页面已离开
                JSONObject result = JsonUtil.stringToJson(response.result);
                Log.e("用户信息: ", response.result);
                try {
                    if (result.getString("errcode").equals("0")) {

                        name = result.getString("name");
                        // An empty or null name falls back to a fixed default, so the label is
                        // never blank.
                        if (TextUtils.isEmpty(name)) {
                            name = "默认姓名";
                            tv_name.setText(name);
                        } else {
                            tv_name.setText(name);
                        }

                        main_phone.setText(user_phone);
                        headimg = result.getString("headimg");
                        // ImageLoader loads the URL asynchronously into the avatar view using the
                        // shared options from Util.
                        ImageLoader.getInstance().displayImage(headimg, user_headimg, Util.setOptions());
                        infoLoaded = true;
                    } else if (result.getString("errcode").equals("1")) {
                        Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }


            @Override
            public void onFailure(HttpException arg0, String msg) {
                if (getActivity() == null) return;//页面已离开
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Builds a three-button dialog. btn_take_photo starts a gallery pick with request code 0,
     * btn_pick_photo starts the camera with request code 1, and btn_cancel only dismisses the
     * dialog.
     */
    private void choosePic() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set on the window after show(), so it replaces the dialog's default
        // content.
        window.setContentView(R.layout.select_pic_layout);

        Button btn_take_photo = (Button) window.findViewById(R.id.btn_take_photo);
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 从图库选择图片
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream;
                // the type limits it to images.
                photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 0);
                dialog.dismiss();
            }
        });

        Button btn_pick_photo = (Button) window.findViewById(R.id.btn_pick_photo);
        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 判断存储卡是否可以用，可用进行存储
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    // Camera photos are saved in a fixed folder on external storage; mkdirs
                    // creates any missing parent folders.
                    String path = Environment.getExternalStorageDirectory() + "/gdmsaec/picture/";
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The current time in milliseconds names the file, so each capture gets a new
                    // file name.
                    file = new File(dir.getAbsolutePath(), String.valueOf(System.currentTimeMillis()) + ".jpg");

                    Intent intent = new Intent();
                    // EXTRA_OUTPUT makes the camera write the full image to this file.
                    // onActivityResult reads the path back from the file field because the camera
                    // result intent need not carry data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    //开启Acitivity的拍照
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), "存储卡不可用", Toast.LENGTH_LONG).show();
                }

            }
        });
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Request code 0 (gallery) is handled whenever data is non-null, without checking resultCode.
     * Code 1 (camera) needs RESULT_OK and a target file. Both paths scale the image and then
     * upload it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 4;
        //返回的是图库的requestCode等于0
        if (requestCode == 0) {
            if (data != null) {
                //从图库返回数据进行处理
                Uri uri = data.getData();
                // Util.getPath turns the returned content Uri into a file path that Util.scal can
                // read.
                String filepath = Util.getPath(getActivity(), uri);
                file = Util.scal(filepath);  //压缩保存返回的图片
                uploadFile();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && file != null) {
            //从相机返回进行出来
            file = Util.scal(file.getAbsolutePath());  //压缩保存返回的图片
            uploadFile();
        }
    }
    /**
     * Sends the file as the "fileName" body part with type jpg. On errcode "0", the returned msg
     * is kept in headimg and passed on to updateInfo().
     */
    private void uploadFile() {
        Toast.makeText(getActivity(), "头像上传中...", Toast.LENGTH_SHORT).show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("fileName", file);
        params.addBodyParameter("fileType", "jpg");

        String url = "http://api.example/ImageUpload.aspx";
        Log.e("file", file + "");
        HttpxUtils.post(url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    Log.e("Car_UserInfoActivity", "photo : " + response.result);
                    JSONObject result = JsonUtil.stringToJson(response.result);
                    // headimg is assigned before errcode is checked, so it holds msg whichever
                    // branch follows.
                    headimg = result.getString("msg");
                    Log.e("Car_UserInfoActivity", "用户头像 : " + headimg);
                    if (result.getString("errcode").equals("0")) {
                        Log.e("Car_UserInfoActivity", "返回路径：" + result.getString("msg"));
                        //保存信息
                        updateInfo();
                    } else if (result.getString("errcode").equals("1")) {
                        Log.e("Car_UserInfoActivity", "修改失败：" + result.getString("msg"));
                        Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String msg) {
                if (getActivity() == null) return;//页面已离开
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Links the uploaded image path to the username. On success it shows a toast and redraws the
     * avatar from headimg; on errcode "1" it shows the server message. A network failure is only
     * logged.
     */
    private void updateInfo() {
        String url = "http://api.example/UpdateHeadimg.aspx";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user_phone);
        params.addBodyParameter("headimg", headimg);
        HttpxUtils.post(url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (getActivity() == null) return;//页面已离开
                JSONObject result = JsonUtil.stringToJson(response.result);
                Log.e("Car_UserInfoActivity", "保存的车主t头像: " + response.result);
                try {
                    if (result.getString("errcode").equals("0")) {
                        Toast.makeText(getActivity(), "修改头像成功", Toast.LENGTH_SHORT).show();
                        ImageLoader.getInstance().displayImage(headimg,user_headimg,Util.setOptions());
                    } else if (result.getString("errcode").equals("1")) {
                        Log.e("Car_UserInfoActivity", "保存头像失败" + result.getString("msg"));
                        Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String msg) {
                Log.e("Car_UserInfoActivity", "保存信息失败" + msg);
            }
        });
    }

}
