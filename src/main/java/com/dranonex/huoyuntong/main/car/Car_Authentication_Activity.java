/*
 * Collects a driver's identity and payout details, uploads a head photo and both sides of an ID
 * card, and submits them for review. Initial values come from Intent extras and the saved audit
 * status under "sh"; unless that status is 未审核, the form is locked and the submit control hidden.
 * An image goes through choosePic, then onActivityResult, then uploadFile, and the path the server
 * returns is stored in headimg, licenseImage1 or licenseImage2 according to the shared pics field.
 * Submitting needs a second valid press after isCheck asks for confirmation; it then renames the
 * user on the JMessage IM service and posts every field through updateInfo.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.PayPasswordActivity;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.dranonex.huoyuntong.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Car_Authentication_Activity extends Activity implements
		View.OnClickListener {
	private ImageView back;
	private ImageView user_info_photo;
	private EditText user_name;
	private EditText user_bank;
	private EditText user_bank_name;
	private TextView user_phone;
	private EditText user_address;
	private Button bt_add_a;
	private Button bt_add_b;
	private Button bt_click_b;
	private Button bt_click_a;
	private LinearLayout ll_password;
	private TextView tv_car_update;
	private Dialog dialog;

	private String name;
	private String address;
	private String bank;
	private String userphone;
	private File file;
	private String headimg;
	private String licenseImage1;
	private String licenseImage2;
	private String sex = "男";
	private String paycard;
	private String auditStatus;
	/**
	 * Set in onClick and read again in onActivityResult and in the upload callback, so it must
	 * still hold the right value when the server reply arrives.
	 */
	private int pics = 1; // 头像=1  身份证正面=2  身份证反面=3
	private RadioButton user_sex_nan;
	private RadioButton user_sex_nv;
	// 首次提交时先提示确认，再次提交才保存
	boolean isRight = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_info);
		// Read once here; initView uses it to decide whether the form can be edited.
		auditStatus = PreferenceUtils.getString(getApplicationContext(), "sh"); // 审核状态，如 未审核、审核中
		initView();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initView() {
		user_bank = (EditText) findViewById(R.id.user_bank);
		user_bank_name = (EditText) findViewById(R.id.user_bank_name);
		user_name = (EditText) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);

		userphone = PreferenceUtils.getString(getApplicationContext(), "username");
		user_phone.setText(userphone);

		user_sex_nan = (RadioButton) findViewById(R.id.user_sex_nan);
		user_sex_nan.setOnClickListener(this);
		user_sex_nv = (RadioButton) findViewById(R.id.user_sex_nv);
		user_sex_nv.setOnClickListener(this);

		user_address = (EditText) findViewById(R.id.user_address);

		tv_car_update = (TextView) findViewById(R.id.tv_car_update);
		tv_car_update.setOnClickListener(this);

		user_info_photo = (ImageView) findViewById(R.id.user_info_photo);
		user_info_photo.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		bt_add_a = (Button) findViewById(R.id.bt_add_a);
		bt_add_b = (Button) findViewById(R.id.bt_add_b);
		bt_click_a = (Button) findViewById(R.id.bt_click_a);
		bt_click_b = (Button) findViewById(R.id.bt_click_b);
		bt_add_a.setOnClickListener(this);
		bt_add_b.setOnClickListener(this);
		bt_click_a.setOnClickListener(this);
		bt_click_b.setOnClickListener(this);

		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_password.setOnClickListener(this);

		// The extras only prefill the form; isCheck reads name, bank and paycard back from the
		// views at submit time.
		paycard = getIntent().getStringExtra("paycard");
		user_bank.setText(paycard);
		name = getIntent().getStringExtra("name");
		user_name.setText(name);

		address = getIntent().getStringExtra("address");
		user_address.setText(address);

		bank = getIntent().getStringExtra("bank");
		user_bank_name.setText(bank);

		headimg = getIntent().getStringExtra("headimg");
		licenseImage1 = getIntent().getStringExtra("l1");
		licenseImage2 = getIntent().getStringExtra("l2");

		
		// A non-empty path from the extras means that side is already uploaded, so its view button
		// is shown; uploadFile reveals the same buttons after a new upload.
		if (!TextUtils.isEmpty(licenseImage1)) {
			bt_click_a.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(licenseImage2)) {
			bt_click_b.setVisibility(View.VISIBLE);
		}

		// An empty value defaults to 男. Any value other than 男 or 女 is kept as given, and this
		// code checks neither radio button for it.
		sex = getIntent().getStringExtra("sex");
		if (sex.equals("")) {
			sex = "男";
			user_sex_nan.setChecked(true);
		} else if (sex.equals("男")) {
			sex = "男";
			user_sex_nan.setChecked(true);
		} else if (sex.equals("女")) {
			sex = "女";
			user_sex_nv.setChecked(true);
		}
		
		// Any status other than 未审核 locks the photo, name, sex and bank inputs and hides the
		// submit and add-image buttons. The ID view buttons still work.
		if (auditStatus.equals("未审核")) {
			tv_car_update.setVisibility(View.VISIBLE);
		} else {
			user_info_photo.setClickable(false);
			user_name.setFocusable(false);
			user_sex_nan.setClickable(false);
			user_sex_nv.setClickable(false);
			user_bank_name.setFocusable(false);
			user_bank.setFocusable(false);
			
			tv_car_update.setVisibility(View.GONE);
			bt_add_a.setVisibility(View.GONE);
			bt_add_b.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add_a: // 身份证正面图片
			// choosePic only shows a dialog and does not wait, so pics is set before the user
			// picks anything and is ready when onActivityResult runs.
			choosePic();
			pics = 2;
			break;
		case R.id.bt_click_a:
			showPopupWindow(licenseImage1);
			break;
		case R.id.bt_add_b: // 身份证反面图片
			choosePic();
			pics = 3;
			break;
		case R.id.bt_click_b:
			showPopupWindow(licenseImage2);
			break;
		case R.id.back: // 返回
			onBackPressed();
			break;
		case R.id.user_info_photo: // 头像图片
			choosePic();
			pics = 1;
			break;
		case R.id.user_sex_nan: // 男
			// sex only changes when the clicked button ends up checked.
			if (user_sex_nan.isChecked()) {
				sex = "男";
			}
			break;
		case R.id.user_sex_nv: // 女
			if (user_sex_nv.isChecked()) {
				sex = "女";
			}
			break;
		case R.id.ll_password:
			Intent i = new Intent(Car_Authentication_Activity.this,
					PayPasswordActivity.class);
			startActivity(i);
			break;
		case R.id.tv_car_update:
			// isCheck returns true only on the confirming press. JUpdate and updateInfo then both
			// use the name that isCheck just trimmed from the field.
			if (isCheck()) {
				JUpdate();
				updateInfo();
			}
			break;
		default:
			break;
		}
	}

	private void JUpdate() {
		// 极光更新
		UserInfo myUserInfo = JMessageClient.getMyInfo();
		// Only the nickname field is updated. The result is only logged, where status 0 means
		// success, so a failure here does not block the profile submit that follows.
		myUserInfo.setNickname(name);
		JMessageClient.updateMyInfo(cn.jpush.im.android.api.model.UserInfo.Field.nickname, myUserInfo, new BasicCallback() {
			@Override
			public void gotResult(int status, String desc) {
				if (status == 0) {
					Log.e("Car_Authentication_Activity", "更新成功   "+status);
				}else {
					Log.e("Car_Authentication_Activity", "更新失败   "+status);
				}
			}
		});
	}

	/**
	 * Copies the trimmed name, account name and card number into the fields that updateInfo sends,
	 * then checks them and both ID paths in order, showing a toast only for the first missing
	 * item; headimg is not required. Example: an empty name shows 请填写姓名 and returns false. With
	 * everything filled, the first press sets isRight and returns false, and the next press
	 * returns true.
	 */
	private boolean isCheck() {
		name = user_name.getText().toString().trim();
		bank = user_bank_name.getText().toString().trim();
		paycard = user_bank.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(licenseImage1)) {
			Toast.makeText(this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(licenseImage2)) {
			Toast.makeText(this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bank)) {
			Toast.makeText(this, "请开户名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(paycard)) {
			Toast.makeText(this, "请银行账户", Toast.LENGTH_SHORT).show();
		} else {
			if (!isRight) {
				Toast.makeText(this, "请再次确认信息正确性！", Toast.LENGTH_SHORT).show();
				isRight = true;
			} else {
				return true;
			}
		}
		return false;
	}

	// 选择照片dialog
	private void choosePic() {
		// The custom layout is set on the window after show(), and the buttons are then looked up
		// in that window.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_pic_layout);

		Button btn_take_photo = (Button) window
				.findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Despite its id, this button opens a content picker for images under request code
				// 0, and its chosen Uri comes back in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpg");
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		});

		Button btn_pick_photo = (Button) window
				.findViewById(R.id.btn_pick_photo);
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The camera writes its photo to a file on external storage, so this path stops
				// when storage is not mounted.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(Car_Authentication_Activity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					return;
				}
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/gdmsaec/picture/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The timestamp gives each capture its own name. The File is kept in the field
				// because request 1 reads it back in onActivityResult instead of using returned
				// data.
				file = new File(dir.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent();
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);

				dialog.dismiss();
			}
		});

		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of 4 decodes at a quarter of each dimension, so a 4000×3000 photo
		// previews as 1000×750, which keeps the preview bitmap small.
		opts.inSampleSize = 4;
		// The picker result (0) is used whenever data comes back. The camera result (1) also needs
		// RESULT_OK and the file set in choosePic.
		if (requestCode == 0) {
			if (data != null) {
				Uri uri = data.getData();
				String filepath = Util.getPath(this, uri);
				bitmap = BitmapFactory.decodeFile(filepath, opts);
				// Only the head photo gets an on-screen preview; the ID images are viewed later
				// through their view buttons.
				if (pics == 1) {
					user_info_photo.setImageBitmap(bitmap);
				} else if (pics == 2) {
				} else {

				}
				// The file sent is the one Util.scal returns. uploadFile reads it from the field,
				// so the field must be set first.
				file = Util.scal(filepath);
				uploadFile();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK && file != null) {
			file = Util.scal(file.getAbsolutePath());
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

			if (pics == 1) {
				user_info_photo.setImageBitmap(bitmap);
			} else if (pics == 2) {
			} else {
			}
			uploadFile();
		}
	}

	// 图片上传
	private void uploadFile() {
		Toast.makeText(Car_Authentication_Activity.this, "图片上传中...", Toast.LENGTH_SHORT).show();
		RequestParams params = new RequestParams();
		// The image travels as the multipart part named fileName, with its type given separately.
		params.addBodyParameter("fileName", file);
		params.addBodyParameter("fileType", "jpg");
		String url = "https://api.freight.example/ImageUpload.aspx";

		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result;
				try {
					Log.e("Car_UserInfoActivity", "photo : " + response.result);
					result = JsonUtil.stringToJson(response.result);
					Log.e("Car_UserInfoActivity", "用户头像 : " + headimg);
					// On errcode 0, the path in msg goes to the ID slot for pics 2 or 3 and
					// reveals that side's view button; any other pics value stores it in headimg.
					// On errcode 1 the user sees a failure toast, and other codes are ignored.
					// Parse errors are only printed.
					if (result.getString("errcode").equals("0")) {
						Log.e("Car_UserInfoActivity",
								"返回路径：" + result.getString("msg"));
						Toast.makeText(Car_Authentication_Activity.this,
								"上传图片成功", Toast.LENGTH_SHORT).show();
						if (pics == 1) {
							headimg = result.getString("msg");
						} else if (pics == 2) {
							bt_click_a.setVisibility(View.VISIBLE);
							licenseImage1 = result.getString("msg");
						} else if (pics == 3) {
							bt_click_b.setVisibility(View.VISIBLE);
							licenseImage2 = result.getString("msg");
						} else {
							headimg = result.getString("msg");
						}
					} else if (result.getString("errcode").equals("1")) {
						Log.e("Car_UserInfoActivity",
								"上传失败：" + result.getString("msg"));
						Toast.makeText(Car_Authentication_Activity.this,
								"上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Toast.makeText(Car_Authentication_Activity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 更新个人信息
	private void updateInfo() {
		// Kept in a field so both callbacks can dismiss it.
		dialog = ToolUtils.createLoadingDialog(this, "正在加载我的信息...");
		dialog.show();

		String url = "https://api.freight.example/UpdateDriverInfo.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", userphone);
		params.addBodyParameter("name", name);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("headimg", headimg);
		params.addBodyParameter("licenseimg1", licenseImage1);
		params.addBodyParameter("licenseimg2", licenseImage2);
		// bank and address are read straight from the views, while name and paycard use the values
		// isCheck trimmed.
		params.addBodyParameter("bank", user_bank_name.getText().toString());
		params.addBodyParameter("paycard", paycard);
		params.addBodyParameter("address", user_address.getText().toString());

		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_UserInfoActivity", "保存的车主信息: " + response.result);
				try {
					// On success the status is saved as 审核中, so reopening this screen shows the
					// locked form, and then the activity finishes. On errcode 1 the server's
					// message is shown and the form stays open.
					if (result.getString("errcode").equals("0")) {
						PreferenceUtils.setString(
								getApplicationContext(), "sh", "审核中"); // 存储审核状态
						Log.e("Car_UserInfoActivity", "保存信息成功" + result.getString("msg"));
						finish();
					} else if (result.getString("errcode").equals("1")) {
						Log.e("Car_UserInfoActivity", "保存信息失败" + result.getString("msg"));
						Toast.makeText(Car_Authentication_Activity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both branches and after a JSON error, so the loading dialog closes in
				// every case where the success callback runs.
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				// A network failure only closes the loading dialog; no message is shown.
				dialog.dismiss();
			}
		});
	}

	// 查看原图
	private void showPopupWindow(String url) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			// 设置弹框布局
			final View dialogView = mLayoutInflater.inflate(
					R.layout.dialog_image, null);
			ImageView iv_image = (ImageView) dialogView
					.findViewById(R.id.iv_image);
			// An empty path is still passed to ImageLoader, as an empty string, rather than
			// skipped.
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, iv_image,
						Util.setOptions());
			} else {
				ImageLoader.getInstance().displayImage("", iv_image,
						Util.setOptions());
			}
			final Dialog dialog = new Dialog(Car_Authentication_Activity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();
			// The width comes from the screen metrics after the first show(). The dialog is 50 px
			// narrower than the display, so a 1080 px screen gives 1030 px, and show() is called
			// again after the attributes are set.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mwidth = dm.widthPixels;
			WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			dialog.setCancelable(true);
			dialog.show();
			// Tapping the image closes the preview, and setCancelable also lets back close it.
			iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
