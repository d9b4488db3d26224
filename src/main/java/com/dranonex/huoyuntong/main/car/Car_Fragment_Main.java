/*
 * Shows the vehicle owner's profile page: on every resume it rebinds the views, posts the stored
 * username to fetch the owner's details, and sets the verification label from the stored "sh"
 * review state. The fetched values are kept in fields so the verification entry can pass them on
 * to Car_Authentication_Activity, and the detailsLoaded flag holds that hand-off back until a
 * fetch has succeeded. Tapping the avatar opens a picker dialog. The gallery or camera result
 * comes back through onActivityResult, is scaled by Util.scal and uploaded, and the server's image
 * path is then saved to the profile by a second request before the avatar is redrawn.
 */
package com.dranonex.huoyuntong.main.car;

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
 * @Description: 车主个人信息
 */
public class Car_Fragment_Main extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; onResume rebinds its children from it, so it must be set
     * before the first resume.
     */
    private View view;
    //头像
    private ImageView user_headImg;
    private TextView tv_name, tv_authentication, main_phone;
    private LinearLayout ll_balance, lay_car_equipment, lay_car_authentication;
    private LinearLayout lay_car, lay_evaluate, lay_news, lay_follow, lay_setting;
    /**
     * Profile values filled by details() on success and forwarded as extras to the verification
     * screen; headimg is also overwritten by a successful upload, and sh caches the stored review
     * state read in onResume.
     */
    private String name, headimg, user_phone, sex, bank, paycard, address, licenseImg1, licenseImg2, sh;
    /**
     * Becomes true only when details() gets errcode "0"; until then the verification entry starts
     * another fetch instead of opening the next screen with unset fields.
     */
    private boolean detailsLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MyApplication.setActivities.add(getActivity());
        view = inflater.inflate(R.layout.car_fragment_main, container, false);
        // The stored "username" value is sent as the account key by the profile fetch and the
        // avatar update, and is shown in main_phone.
        user_phone = PreferenceUtils.getString(getActivity(), "username");
        //用户名
        return view;
    }

    @Override
    public void onResume() {
        // Views are looked up and listeners attached again on each resume, before details(), whose
        // callback writes into tv_name, main_phone and user_headImg.
        initview(view);
        details();
        sh = PreferenceUtils.getString(getActivity(), "sh");
        // Example: a stored "审核中" is shown as is, any other value except "未审核" shows "已认证", and
        // for "未审核" the label is left unchanged.
        if (!sh.equals("未审核")) {
            if (sh.equals("审核中")) {
                tv_authentication.setText("审核中");
            } else {
                tv_authentication.setText("已认证");
            }
        }
        // initview has just attached a click listener, which makes the avatar clickable, so this
        // must run after it to disable the picker for an unreviewed owner.
        if (sh.equals("未审核")) {
            user_headImg.setClickable(false);
        }
        super.onResume();
    }

    /**
     * Binds each view this page uses and routes their taps to onClick; since it is called from
     * onResume rather than onCreateView, it repeats on each return to the page.
     */
    private void initview(View v) {
        user_headImg = (ImageView) v.findViewById(R.id.user_headImg);
        user_headImg.setOnClickListener(this);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_authentication = (TextView) v.findViewById(R.id.tv_authentication);
        main_phone = (TextView) v.findViewById(R.id.main_phone);
        //我的余额
        ll_balance = (LinearLayout) v.findViewById(R.id.ll_balance);
        ll_balance.setOnClickListener(this);
        //我的设备
        lay_car_equipment = (LinearLayout) v.findViewById(R.id.lay_car_equipment);
        lay_car_equipment.setOnClickListener(this);
        //车辆认证
        lay_car_authentication = (LinearLayout) v.findViewById(R.id.lay_car_authentication);
        lay_car_authentication.setOnClickListener(this);
        //我的车辆
        lay_car = (LinearLayout) v.findViewById(R.id.lay_car);
        lay_car.setOnClickListener(this);
        //我的评价
        lay_evaluate = (LinearLayout) v.findViewById(R.id.lay_evaluate);
        lay_evaluate.setOnClickListener(this);
        //系统消息
        lay_news = (LinearLayout) v.findViewById(R.id.lay_news);
        lay_news.setOnClickListener(this);
        //我的关注
        lay_follow = (LinearLayout) v.findViewById(R.id.lay_follow);
        lay_follow.setOnClickListener(this);
        //设置
        lay_setting = (LinearLayout) v.findViewById(R.id.lay_setting);
        lay_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per tap, but it only gets a target class in the branches that start
        // an activity; the avatar branch ignores it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.user_headImg://头像
                choosePic();
                break;
            case R.id.ll_balance://我的余额
                intent.setClass(getActivity(), MyBalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_car_equipment://我的设备
                intent.setClass(getActivity(), Car_MyEquipmentActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_car_authentication://车辆认证
                // The extras come from the last successful details() response; before that, a tap
                // only starts a new fetch, and the user must tap again once it has loaded.
                if (detailsLoaded) {
                    // getActivity() returns null once the fragment is detached, and the Intent
                    // needs a context to resolve its target.
                    if (getActivity() != null) {
                        intent.setClass(getActivity(), Car_Authentication_Activity.class);
                        intent.putExtra("username", user_phone);//手机号
                        intent.putExtra("name", name);//车主姓名
                        intent.putExtra("headimg", headimg);//车主头像
                        intent.putExtra("sex", sex);//车主性别
                        intent.putExtra("address", address);//车主地址
                        intent.putExtra("bank", bank);//车主银行
                        intent.putExtra("paycard", paycard);//车主银行卡号
                        // l1 and l2 carry the values of the response fields licenseimg1 and
                        // licenseimg2.
                        intent.putExtra("l1", licenseImg1);//头
                        intent.putExtra("l2", licenseImg2);//尾
                        startActivity(intent);
                    }
                } else {
                    details();
                }
                break;
            case R.id.lay_car://我的车辆
                intent.setClass(getActivity(), Car_MyCarActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_evaluate://我的评价
                intent.setClass(getActivity(), MyAssessActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_news://系统消息
                intent.setClass(getActivity(), MyNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_follow://我的关注
                intent.setClass(getActivity(), MyFollowActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_setting://设置
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * @Description: 获取车主信息
     */
    private void details() {
        // Posts the username. On errcode "0" it copies name, sex, headimg, both licence images,
        // bank, paycard and address into fields, fills the name and phone labels, loads the avatar
        // and sets detailsLoaded. Errcode "1" only toasts the server msg, and any other code
        // changes nothing.
        String url = "http://api.freight.example/GetDriverinfo.aspx";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user_phone);
        HttpxUtils.post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                JSONObject result = JsonUtil.stringToJson(response.result);
                Log.e("Car_Fragment_Main", "车主信息: " + result.optString("errcode"));
                try {
                    // getString throws JSONException for a missing key, which the catch below
                    // prints; a success reply lacking a field therefore stops the copying at that
                    // field and leaves detailsLoaded false.
                    if (result.getString("errcode").equals("0")) {
                        name = result.getString("name");
                        // TextUtils.isEmpty covers both null and "", so either one shows the
                        // placeholder name instead.
                        if (TextUtils.isEmpty(name)) {
                            name = "默认姓名";
                            tv_name.setText(name);
                        } else {
                            tv_name.setText(name);
                        }
                        main_phone.setText(user_phone);
                        sex = result.getString("sex");
                        headimg = result.getString("headimg");
                        licenseImg1 = result.getString("licenseimg1");
                        licenseImg2 = result.getString("licenseimg2");
                        bank = result.getString("bank");
                        paycard = result.getString("paycard");
                        address = result.getString("address");
                        ImageLoader.getInstance().displayImage(headimg, user_headImg, Util.setOptions());
                        detailsLoaded = true;
                    } else if (result.getString("errcode").equals("1")) {
                        Log.e("car_fragment_main", "获取车主信息失败" + result.getString("msg"));
                        Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("car_fragment_main", "获取车主信息失败" + msg);
                // The reply can arrive after the fragment is detached, when getActivity() is null
                // and no toast can be shown.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取车主信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 选择并设置图片.
     */
    private void choosePic() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // first shown and would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();

        window.setContentView(R.layout.select_pic_layout);
        // 从相册
        Button btn_take_photo = (Button) window
                .findViewById(R.id.btn_take_photo);
        // Despite its id, this button opens the gallery picker; request code 0 sends its result to
        // the gallery branch of onActivityResult.
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 获取并选中相册文件
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpg");
                startActivityForResult(intent, 0);

                dialog.dismiss();
            }
        });

        // 从相机
        Button btn_pick_photo = (Button) window
                .findViewById(R.id.btn_pick_photo);
        // Despite its id, this button launches the camera, with request code 1.
        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The photo is written to external storage, so without a mounted card it only
                // shows a toast and leaves the dialog open.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(getActivity(), "存储卡不可用",
                            Toast.LENGTH_LONG).show();
                } else {
                    // 拍摄照片输出路径
                    File dir = new File(Environment
                            .getExternalStorageDirectory()
                            + "/gdmsaec/picture/");
                    // 如果照片存放路径不存在，新建
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // 新建照片文件
                    file = new File(dir.getAbsolutePath(),
                            System.currentTimeMillis() + ".jpg");

                    // The target path was stored in the file field before launching, because
                    // onActivityResult reads the photo back from that field rather than from the
                    // returned Intent; the System.currentTimeMillis() name gives each capture its
                    // own file.
                    Intent intent = new Intent();
                    // 指定存储路径，这样就可以保存原图了
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1);

                    dialog.dismiss();
                }
            }
        });

        // 取消按钮
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Image being processed. It is set to the camera target before capture, then replaced by the
     * scaled copy from Util.scal, and uploadFile sends it as the upload body.
     */
    private File file;

    // 拍照和选择图片后回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 位图像素大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;

        // Gallery results (code 0) go ahead whenever an Intent comes back, without checking
        // resultCode. Camera results (code 1) need RESULT_OK and a prepared file, and other codes
        // are ignored.
        if (requestCode == 0) {// 选择图片
            if (data != null) {// 相册
                Uri uri = data.getData();
                // Util.getPath maps the returned Uri to a path string, and Util.scal turns that
                // path into the File that is uploaded.
                String filepath = Util.getPath(getActivity(), uri);
                file = Util.scal(filepath);
                uploadFile();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && file != null) {
            // The camera has already written to file, so its own path goes to Util.scal and the
            // File that comes back replaces it.
            file = Util.scal(file.getAbsolutePath());
            uploadFile();
        }

    }

    /**
     * 上传头像
     */
    private void uploadFile() {
        // This is the first of two chained requests. It posts the image with fileType "jpg", and
        // on errcode "0" it takes the server's msg as the new headimg path and calls updateInfo()
        // to save it. On errcode "1" it toasts a failure and keeps the old headimg.
        Toast.makeText(getActivity(), "头像上传中...", Toast.LENGTH_SHORT).show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("fileName", file);
        params.addBodyParameter("fileType", "jpg");
        String url = "http://api.freight.example/ImageUpload.aspx";
        HttpxUtils.post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    Log.e("Car_UserInfoActivity", "photo : " + response.result);
                    JSONObject result = JsonUtil.stringToJson(response.result);
                    // Logs the previous headimg, before the assignment below replaces it.
                    Log.e("Car_UserInfoActivity", "用户头像 : " + headimg);
                    if (result.getString("errcode").equals("0")) {
                        Log.e("Car_UserInfoActivity", "返回路径：" + result.getString("msg"));
                        headimg = result.getString("msg");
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
            public void onFailure(HttpException error, String msg) {
                // The callback can arrive after the fragment is detached, when getActivity() is
                // null and no toast can be shown.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateInfo() {
        // This is the second request. It posts the username and the uploaded headimg, and only on
        // errcode "0" does it load the new image into user_headImg, so the avatar changes after
        // the server has stored it.
        String url = "http://api.freight.example/UpdateHeadimg.aspx";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user_phone);
        params.addBodyParameter("headimg", headimg);
        HttpxUtils.post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Returns early once detached, as both the toasts and the image load need the
                // activity.
                if (getActivity() == null) return;
                JSONObject result = JsonUtil.stringToJson(response.result);
                Log.e("Car_UserInfoActivity", "保存的车主信息: " + response.result);
                try {
                    if (result.getString("errcode").equals("0")) {
                        Log.e("Car_UserInfoActivity", "保存信息成功" + result.getString("msg"));
                        Toast.makeText(getActivity(), "修改头像成功", Toast.LENGTH_SHORT).show();
                        ImageLoader.getInstance().displayImage(headimg, user_headImg, Util.setOptions());
                    } else if (result.getString("errcode").equals("1")) {
                        Log.e("Car_UserInfoActivity", "保存信息失败" + result.getString("msg"));
                        Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure is only logged; headimg already holds the new path until a
                // successful details() call replaces it.
                Log.e("Car_UserInfoActivity", "保存信息失败" + msg);
            }
        });
    }

}
