/*
 * Registers a vehicle-owner account. The user first requests an SMS code for a phone number, can
 * pick or shoot a photo that is uploaded at once, then submits the form. On success the activity
 * logs in with the same credentials and opens Car_MainActivity. Fields carry data between the
 * steps: getCode stores the server's msg in mycode, which isCheckRegister compares with the typed
 * code, and uploadFile stores the returned image path in tv_car_photo, which register sends as
 * headimg. Every network call goes through HttpxUtils with xUtils callbacks, and each success
 * branch acts on errcode "0" or "1".
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Register_Bean;
import com.dranonex.huoyuntong.main.LoginActivity;
import com.dranonex.huoyuntong.main.OrderActivity;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.TimeCount;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.dranonex.huoyuntong.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Car_RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	/**
	 * A new instance is built on each valid getCode call and is started only when the server
	 * answers errcode "0".
	 */
	private TimeCount timeCount;// 计时器
	private ImageView register_car_photo;
	private EditText car_name, car_phone, car_code, car_pass, car_pass_again;
	private Button car_getcode, car_but,bt_car_login;
	private CheckBox car_check;
	/**
	 * Trimmed snapshots of the inputs, filled by getCode and isCheckRegister and read later by
	 * register and autologin; tv_car_photo is set by uploadFile or cleared by isCheckRegister.
	 */
	private String tv_car_name, tv_car_phone, tv_car_code, tv_car_pass,
			tv_car_pass_again,tv_car_photo;
	/**
	 * Holds the server's msg from the last SMS request whatever its errcode; isCheckRegister
	 * requires the typed code to equal it.
	 */
	private String mycode;
	private TextView tv_order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy so the shared set only holds live instances of this
		// screen.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_register);
		init();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	/**
	 * Binds the views and routes seven of them to onClick; the checkbox is included, but its state
	 * is only read in register.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_order = (TextView) findViewById(R.id.tv_order);
		car_check = (CheckBox) findViewById(R.id.car_check);
		register_car_photo = (ImageView) findViewById(R.id.register_car_photo);
		car_name = (EditText) findViewById(R.id.car_name);
		car_phone = (EditText) findViewById(R.id.car_phone);
		car_code = (EditText) findViewById(R.id.car_code);
		car_pass = (EditText) findViewById(R.id.car_pass);
		car_pass_again = (EditText) findViewById(R.id.car_pass_again);
		car_getcode = (Button) findViewById(R.id.car_getcode);
		car_but = (Button) findViewById(R.id.car_but);
		bt_car_login = (Button) findViewById(R.id.bt_car_login);
		back.setOnClickListener(this);
		car_but.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		car_check.setOnClickListener(this);
		car_getcode.setOnClickListener(this);
		bt_car_login.setOnClickListener(this);
		register_car_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checkbox id has no case, so its clicks fall to default and do nothing here.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register_car_photo:
			choosePhoto();
			break;
		//获取验证码
		case R.id.car_getcode:
			getCode();
			break;
		case R.id.tv_order:
			Intent intent = new Intent(this,OrderActivity.class);
			startActivity(intent);
			break;
		//注册
		case R.id.car_but:
			register();
			break;
		case R.id.bt_car_login:
			//去登录
	        Intent i = new Intent(Car_RegisterActivity.this,LoginActivity.class);
	        startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * The image to upload: set by the camera button before launching, so the request-1 result can
	 * find it, then replaced by Util.scal's output before uploadFile reads it.
	 */
	private File file;

	private void choosePhoto() {
		// The dialog is shown before its window gets the custom layout, and the buttons are looked
		// up in that window; the listeners below capture the local dialog to dismiss it.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_pic_layout);

		Button btn_take_photo = (Button) window
				.findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The btn_take_photo handler opens a picker for openable image content under
				// request code 0, which onActivityResult treats as a content pick.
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
				// The btn_pick_photo handler starts the camera under request code 1, and only when
				// external storage is mounted; otherwise it shows a toast and keeps the dialog
				// open.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(Car_RegisterActivity.this, "存储卡不可用", Toast.LENGTH_LONG)
							.show();
				} else {
					File dir = new File(Environment
							.getExternalStorageDirectory()
							+ "/gdmsaec/picture/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Naming by current milliseconds gives each capture a new name, and
					// EXTRA_OUTPUT makes the camera write there, so the result is read from file
					// rather than from the returned intent.
					file = new File(dir.getAbsolutePath(), System
							.currentTimeMillis() + ".jpg");
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					// 指定开启系统相机的Action
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);
					dialog.dismiss();
				}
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

	//获取手机验证码
	private void getCode() {
		tv_car_phone = car_phone.getText().toString().trim();
		if ((tv_car_phone.equals("") || tv_car_phone == null)) {
			Toast.makeText(this, "请输入注册手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// 检验手机号是否正确
		boolean ismob = ToolUtils.MobileMunVerify(tv_car_phone);
		if (!ismob) {
			Toast.makeText(this, "输入的手机号不正确,请重新输入", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 定时1分钟
			timeCount = new TimeCount(60000, 1000, car_getcode);
			// The button is greyed and disabled while the request runs; both callbacks restore it,
			// except when onSuccess throws before reaching the restore lines.
			car_getcode.setClickable(false);
			car_getcode.setBackgroundColor(getResources().getColor(
					R.color.grey));

			// 获取验证码后台接口
			Register_Bean sms_code = new Register_Bean();
			sms_code.setUsername(tv_car_phone);
			String sms_json = JsonUtil.beanToJson(sms_code);
			// Wraps the bean's JSON in brackets so the server gets a one-element JSON array
			// string.
			String sms_str = "[" + sms_json + "]";
			if (sms_str == null || sms_str.trim().length() <= 0) {
				return;
			} else {
				String sms_url = "http://api.freight.example/SmsSend.aspx"; // 请求URL
				RequestParams sms_params = new RequestParams();// 请求参数
				// The payload goes under the body parameter "date", even though the call is
				// HttpxUtils.get.
				sms_params.addBodyParameter("date", sms_str);
				// 获取验证码
				HttpxUtils.get(sms_url, sms_params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								try {
									JSONObject result = JsonUtil
											.stringToJson(response.result);
									// 返回的信息
									mycode = result.getString("msg");
									if (result.getString("errcode").equals("0")) {// 验证码返回成功
										timeCount.start();
										Toast.makeText(
												Car_RegisterActivity.this,
												"获取验证码成功", Toast.LENGTH_SHORT)
												.show();
									} else if (result.getString("errcode")
											.equals("1")) {// 验证码返回失败
										String msg = result.getString("msg");
										Log.e("Car_RegisterActivity",
												"验证码获取失败" + msg);
										Toast.makeText(
												Car_RegisterActivity.this, msg,
												Toast.LENGTH_SHORT).show();
									}
									car_getcode.setClickable(true);
									car_getcode.setBackgroundColor(getResources()
											.getColor(R.color.public_blue));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String msg) {
								Log.e("Car_RegisterActivity", "验证码获取失败"
										+ msg);
								ToolUtils.isNet(msg, Car_RegisterActivity.this);
								car_getcode.setClickable(true);
								car_getcode.setBackgroundColor(getResources()
										.getColor(R.color.public_blue));
							}
						});
			}
		}
	}

	// 注册按钮
	private void register() {
		// The checks run in order: agreement checkbox, then field validation, and only then the
		// network post.
		if (!car_check.isChecked()) {// 未同意用户协议
			Toast.makeText(this, "您尚未同意《用户协议》", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isCheckRegister()) {// 未通过验证
			return;
		}

		// 用户注册后台接口
		String url = "http://api.freight.example/DriverRegister.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", tv_car_phone); // 注册手机号
		params.addBodyParameter("password", tv_car_pass); // 密码
		params.addBodyParameter("name", tv_car_name); // 姓名
		// The role value sent here is the same one autologin later stores under "Atype".
		params.addBodyParameter("Atype", "车主");
		params.addBodyParameter("address", "");
		// Sends whatever uploadFile last stored, or the empty string set by isCheckRegister when
		// the photo view has no drawable.
		params.addBodyParameter("headimg", tv_car_photo);
		params.addBodyParameter("paycard", "");
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("Car_RegisterActivity", "车主注册 : " + response.result);
				// Parsing happens outside the try, so only the getString lookups are covered by
				// the JSONException handler.
				JSONObject result = JsonUtil.stringToJson(response.result);
				try {
					if (result.getString("errcode").equals("0")) {// 注册成功
						Toast.makeText(Car_RegisterActivity.this, "车主注册成功",
								Toast.LENGTH_SHORT).show();
						// 自动登录
						autologin();
					} else if (result.getString("errcode").equals("1")) {// 注册失败
						Toast.makeText(Car_RegisterActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						Log.e("Car_RegisterActivity",
								"注册失败" + result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_RegisterActivity", "注册失败" + msg);
				ToolUtils.isNet(msg, Car_RegisterActivity.this);
			}
		});
	}

	
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // 按1/4尺寸解码图片
	  BitmapFactory.Options opts = new BitmapFactory.Options();
	  opts.inSampleSize = 4;
	  // Request 0 checks only that data is non-null and ignores resultCode; request 1 needs
	  // RESULT_OK and a file set by the camera button.
	  if (requestCode == 0) {
	   if (data != null) {
	    Uri uri = data.getData();
	    String filepath = Util.getPath(this, uri);
	    Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
	    register_car_photo.setImageBitmap(bitmap);
	    // The scaled file from Util.scal replaces the reference, so uploadFile sends that file,
	    // not the picked original.
	    file = Util.scal(filepath);
	    uploadFile();
	   }
	  } else if (requestCode == 1 && resultCode == RESULT_OK && file != null) {
	   file = Util.scal(file.getAbsolutePath()); // 处理图片
	   Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	   register_car_photo.setImageBitmap(bitmap);
	   uploadFile();
	  }
	 }

	 //图片上传
	 private void uploadFile(){
		 // Reads the shared file field, so callers must set it first; both onActivityResult
		 // branches do so.
		 Toast.makeText(Car_RegisterActivity.this, "图片上传中...", Toast.LENGTH_SHORT).show();
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("fileName", file);
		 params.addBodyParameter("fileType", "jpg");
		 String url = "http://api.freight.example/ImageUpload.aspx";
		 
		 HttpxUtils.post(url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Log.e("Car_RegisterActivity", "photo : "+response.result);
					JSONObject result= JsonUtil.stringToJson(response.result);
					//获取服务器返回的路径
					tv_car_photo=result.getString("msg");
					Log.e("Car_RegisterActivity", "用户头像 : "+tv_car_photo);
					if (result.getString("errcode").equals("0")) {//上传成功
						Log.e("Car_RegisterActivity", "返回路径："+result.getString("msg"));
						Toast.makeText(Car_RegisterActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
					}else if (result.getString("errcode").equals("1")) {//上传失败
						Log.e("Car_RegisterActivity", "上传失败"+result.getString("msg"));
						Toast.makeText(Car_RegisterActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_RegisterActivity", "上传失败"+msg);
				ToolUtils.isNet(msg, Car_RegisterActivity.this);
			}
		});
	 }
	 
	//检验注册信息是否正确
	private boolean isCheckRegister() {
		// Re-reads every field, so register and autologin send the values current at submit time,
		// not those seen by getCode.
		tv_car_name = car_name.getText().toString().trim();
		tv_car_phone = car_phone.getText().toString().trim();
		tv_car_code = car_code.getText().toString().trim();
		tv_car_pass = car_pass.getText().toString().trim();
		tv_car_pass_again = car_pass_again.getText().toString().trim();
		
		//验证注册手机号
		if ((tv_car_phone.equals("") || tv_car_phone == null)) {
			Toast.makeText(this, "请输入注册手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if ((tv_car_code.equals("") || tv_car_code == null)) {// 验证码
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!tv_car_code.equals(mycode)) {// 验证验证码是否正确
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if ((tv_car_pass.equals("") || tv_car_pass == null)) {// 密码
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return false;
		} else if ((tv_car_pass_again.equals("") || tv_car_pass_again == null)) {
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!tv_car_pass_again.equals(tv_car_pass)) {// 两次输入密码一致
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}else if(register_car_photo.getDrawable()==null){
			tv_car_photo = "";
		}

		return true;
	}

	//注册成功后自动登录
	private void autologin() {
		// 登录后台接口
		String url = "http://api.freight.example/Login.aspx";
		RequestParams params = new RequestParams();
		// Logs in with the phone and password that register just sent.
		params.addBodyParameter("username", tv_car_phone);
		params.addBodyParameter("password", tv_car_pass);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_RegisterActivity:登录", "response.result");
				try {
					
					
					
					// 友盟自动更新相关设置
					UmengUpdateAgent.setUpdateOnlyWifi(false); // 在所有网络环境下都提示更新
					UmengUpdateAgent.update(Car_RegisterActivity.this);
					
					if (result.getString("errcode").equals("0")) {
						// 登陆成功
						Toast.makeText(Car_RegisterActivity.this, "登录成功",
								Toast.LENGTH_SHORT).show();
						
						String Atype="车主";
						// 设置别名 jpush
						JPushInterface.setAliasAndTags(
								getApplicationContext(), tv_car_phone,
								null, TagAliasCallback);
						
						// The JMessage login is nested so it runs only after registration reports
						// status 0; failures are only logged, and these callbacks can fire after
						// this activity has finished.
						JMessageClient.register(tv_car_phone, tv_car_pass, new BasicCallback() {
							@Override
							public void gotResult(int status, String desc) {
								if(status == 0){
									Log.e("JMessage", "注册成功");
									//注册成功 登录
									JMessageClient.login(tv_car_phone, tv_car_pass, new BasicCallback() {
										@Override
										public void gotResult(int status, String desc) {
											if(status == 0){
												Log.e("JMessage", "登录成功");
											}else{
												Log.e("JMessage", "登录失败"+status);
											}
										}
									});
								}else{
									Log.e("JMessage", "注册失败" + status);
								}
							}
						});
						
						// 设置别名 jpush
						JPushInterface.setAliasAndTags(
								getApplicationContext(), tv_car_phone,
								null, TagAliasCallback);
						
						// Stores the credentials, the response's "sh" value and the role in
						// preferences before leaving the screen.
						PreferenceUtils.setString(getApplicationContext(),
								"username", tv_car_phone);
						PreferenceUtils.setString(getApplicationContext(),
								"password", tv_car_pass);
						PreferenceUtils.setString(getApplicationContext(),
								"sh", result.getString("sh"));
						PreferenceUtils.setString(getApplicationContext(),
								"Atype",Atype);
						// 跳转到主页面
						
						Intent intent = new Intent();
						Log.e("Car_RegisterActivity", "进入车主页面");
						intent.setClass(Car_RegisterActivity.this,
								Car_MainActivity.class);
						// Passes the city from MTool.getCity to the owner main screen as the
						// "city" extra.
						intent.putExtra("city", MTool.getCity());
						startActivity(intent);
						// Finishing removes this screen from the back stack once the main screen
						// is started.
						finish();
					} else if (result.getString("errcode").equals("1")) {//自动登录失败
						Toast.makeText(Car_RegisterActivity.this, "自动登录失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("司机注册页面", "登录失败" + msg);
				ToolUtils.isNet(msg, Car_RegisterActivity.this);
			}
		});
	}

	// 别名回调
	private final static TagAliasCallback TagAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				break;
			case 6002:
				break;
			default:
			}
		}
	};
}
