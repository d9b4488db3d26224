/*
 * Drives a sign-up screen. The user requests an SMS code, enters a phone number and a password
 * twice, can attach a head photo and two more images, and must tick the agreement box before
 * submitting. Each picture comes from the gallery or the camera through onActivityResult, is
 * decoded for display and is uploaded at once; the server path that comes back is kept in a field
 * and sent later with the registration. The pics field links these steps: a click sets it, and
 * both the picture result and the upload response read it. Registration can pass only after
 * getCode has stored the server's code in mycode, and a successful registration chains into
 * autologin, which saves credentials and opens the main user screen.
 */
package com.dranonex.huoyuntong.main.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.dranonex.huoyuntong.R;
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

public class User_Fragment_RegisterUser extends Fragment implements
		View.OnClickListener {
	/**
	 * Input fields read by getCode and isCheckRegister; the trimmed text is copied into the
	 * matching m-prefixed strings, which register and autologin then send.
	 */
	private EditText register_user_pass, register_user_code,
			register_user_phone, register_user_pass_again;
	private TimeCount timeCount;
	private Button register_user_but, register_user_getcode, bt_add_a, bt_add_b,
			bt_click_a, bt_click_b;
	/**
	 * Downsampled bitmaps of the second and third pictures, kept only so bt_click_a and bt_click_b
	 * can show them again in showPopupWindow; they stay null until a picture is chosen for that
	 * slot.
	 */
	private Bitmap pic2, pic3;
	private Button bt_user_login;
	private RadioButton register_user, register_company;
	/**
	 * Sent unchanged as the Atype body parameter of every registration; no branch here changes it.
	 */
	private String Atype = "客户";
	/**
	 * register_type starts as the same value the register_user radio button sets, so a user who
	 * never taps either radio button registers with that type.
	 */
	private String mregister_user_code, mycode, mregister_user_phone,
			mregister_user_pass, mregister_user_pass_again, register_type = "个人";
	private ImageView register_user_photo;
	private TextView tv_order;
	/**
	 * Picture slot for the next image: 1 is the head photo shown in register_user_photo, 2 feeds
	 * pic2 and licenseimg1, 3 feeds pic3 and licenseimg2.
	 */
	private int pics = 1;
	/**
	 * Shared between the camera button, which creates the target file before the camera starts,
	 * and onActivityResult and uploadFile, which read it afterwards; it holds whatever Util.scal
	 * last returned.
	 */
	private File file;
	private CheckBox check;
	private View view = null;
	private String headimg = "", licenseimg1 = "", licenseimg2 = "";// 上传后返回的头像、身份证正反面路径

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and also passed to initview, which looks up every
		// widget and registers this fragment as their click listener.
		view = inflater.inflate(R.layout.user_register_user, container, false);
		initview(view);
		return view;
	}

	/**
	 * Every clickable widget is routed to this fragment's onClick, so a new button needs both a
	 * findViewById here and a case in onClick.
	 */
	private void initview(View view) {
		register_user_phone = (EditText) view
				.findViewById(R.id.register_user_phone);
		register_user_code = (EditText) view
				.findViewById(R.id.register_user_code);
		register_user_pass = (EditText) view
				.findViewById(R.id.register_user_pass);
		register_user_pass_again = (EditText) view
				.findViewById(R.id.register_user_pass_again);
		register_user_getcode = (Button) view
				.findViewById(R.id.register_user_getcode);
		register_user_but = (Button) view.findViewById(R.id.register_user_but);
		bt_user_login = (Button) view.findViewById(R.id.bt_user_login);
		register_user_photo = (ImageView) view
				.findViewById(R.id.register_user_photo);
		check = (CheckBox) view.findViewById(R.id.check);
		tv_order = (TextView) view.findViewById(R.id.tv_order);
		bt_add_a = (Button) view.findViewById(R.id.bt_add_a);
		bt_add_b = (Button) view.findViewById(R.id.bt_add_b);
		bt_click_a = (Button) view.findViewById(R.id.bt_click_a);
		bt_click_b = (Button) view.findViewById(R.id.bt_click_b);
		register_user = (RadioButton) view.findViewById(R.id.register_user);
		register_company = (RadioButton) view
				.findViewById(R.id.register_company);
		register_user.setOnClickListener(this);
		register_company.setOnClickListener(this);
		check.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		bt_add_a.setOnClickListener(this);
		bt_add_b.setOnClickListener(this);
		bt_click_a.setOnClickListener(this);
		bt_click_b.setOnClickListener(this);
		bt_user_login.setOnClickListener(this);
		register_user_but.setOnClickListener(this);
		register_user_photo.setOnClickListener(this);
		register_user_getcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// upPhoto only opens the chooser dialog and returns at once, so pics is set before any
		// picture can come back; onActivityResult and uploadFile read it later to pick the slot.
		case R.id.bt_add_a:
			upPhoto();
			pics = 2;
			break;
		case R.id.bt_click_a:
			// Shows pic2 in a dialog; before a second picture has been chosen, pic2 is null and
			// the dialog image stays empty.
			showPopupWindow(pic2);
			break;
		case R.id.bt_add_b:
			upPhoto();
			pics = 3;
			break;
		case R.id.bt_click_b:
			showPopupWindow(pic3);
			break;
		case R.id.tv_order:
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			startActivity(intent);
			break;
		// The two radio buttons swap background colours so the selected one looks white, and the
		// choice only sets register_type, which register sends.
		case R.id.register_user:
			register_user.setChecked(true);
			register_user.setBackgroundColor(getResources().getColor(
					R.color.white));
			register_company.setBackgroundColor(getResources().getColor(
					R.color.public_blue));
			register_type = "个人";
			break;
		case R.id.register_company:
			register_company.setBackgroundColor(getResources().getColor(
					R.color.white));
			register_user.setBackgroundColor(getResources().getColor(
					R.color.public_blue));
			register_company.setChecked(true);
			register_type = "公司";
			break;
		case R.id.register_user_photo:
			upPhoto();
			pics = 1;
			break;
		case R.id.register_user_getcode:
			getCode();
			break;
		case R.id.register_user_but:
			register();
			break;
		case R.id.bt_user_login:
			Intent i = new Intent(getActivity(), LoginActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// inSampleSize 4 decodes at a quarter of the width and height, so a 4000x3000 photo
		// becomes a 1000x750 bitmap and uses about one sixteenth of the memory.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		// Request code 0 comes from the gallery picker in upPhoto. resultCode is not checked here,
		// so only a null data Intent stops the branch.
		if (requestCode == 0) {
			if (data != null) {
				Uri uri = data.getData();
				// Util.getPath turns the content Uri into a file path; the bitmap is decoded from
				// that path before scaling, while the upload uses the File that Util.scal returns.
				String filepath = Util.getPath(getActivity(), uri);
				Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
				if (pics == 1) {
					register_user_photo.setImageBitmap(bitmap);
				} else if (pics == 2) {
					pic2 = bitmap;
				} else {
					pic3 = bitmap;
				}
				file = Util.scal(filepath);
				uploadFile();
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK && file != null) {
			// The camera path is replaced by the scaled file first, so the preview and the upload
			// both use the result of Util.scal.
			file = Util.scal(file.getAbsolutePath());
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					opts);
			if (pics == 1) {
				register_user_photo.setImageBitmap(bitmap);
			} else if (pics == 2) {
				pic2 = bitmap;
			} else {
				pic3 = bitmap;
			}
			uploadFile();
		}
	}

	/**
	 * A three-button chooser. The gallery and camera buttons start an activity for result with
	 * request codes 0 and 1, which onActivityResult tells apart, and every button dismisses the
	 * dialog.
	 */
	private void upPhoto() {

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_pic_layout);
		Button btn_take_photo = (Button) window
				.findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 从相册选择图片
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		});
		Button btn_pick_photo = (Button) window
				.findViewById(R.id.btn_pick_photo);
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The camera writes into external storage, so without mounted storage no target
				// file can be made and the camera is not started.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getActivity(), "存储卡不可用",
							Toast.LENGTH_LONG).show();
					return;
				}
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/gdmsaec/picture/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A millisecond-timestamp name gives each shot its own file; the File is stored in
				// the field before the camera starts because the camera result carries no path
				// back.
				file = new File(dir.getAbsolutePath(),
						System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// 指定开启系统相机的Action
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

	/**
	 * Order of gates: the agreement box first, then isCheckRegister, which also refreshes the
	 * phone and password fields that this request and autologin use.
	 */
	private void register() {
		if (check.isChecked()) {
			if (isCheckRegister()) {
				String url = "http://api.cargo.example/Register.aspx";// 注册地址
				RequestParams params = new RequestParams();
				params.addBodyParameter("Username", mregister_user_phone);
				params.addBodyParameter("password", mregister_user_pass);
				params.addBodyParameter("type", register_type);
				// Fields this screen does not collect are sent as empty strings. headimg and the
				// two licenseimg values stay empty unless the matching upload succeeded.
				params.addBodyParameter("name", "");
				params.addBodyParameter("Atype", Atype);
				params.addBodyParameter("headimg", headimg);
				params.addBodyParameter("img", "");
				params.addBodyParameter("address", "");
				params.addBodyParameter("company", "");
				params.addBodyParameter("paycard", "");
				params.addBodyParameter("licenseimg1", licenseimg1);
				params.addBodyParameter("licenseimg2", licenseimg2);

				HttpxUtils.post(url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							Log.e("User_Fragment_RegisterUSer", "注册 : "
									+ response.result);
							JSONObject result = JsonUtil
									.stringToJson(response.result);
							// errcode 0 registers the account and chains into autologin; errcode 1
							// shows the server's errmsg. Any other code does nothing visible, and
							// JSON errors are caught and printed.
							if (result.getString("errcode").equals("0")) {
								Toast.makeText(getActivity(), "注册成功",
										Toast.LENGTH_SHORT).show();
								autologin();
							} else if (result.getString("errcode").equals("1")) {
								Toast.makeText(getActivity(),
										result.getString("errmsg"),
										Toast.LENGTH_SHORT).show();
								Log.e("User_Fragment_RegisterUSer", "注册失败 : "
										+ result.getString("errmsg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("User_Fragment_RegisterUSer", "注册失败 : " + msg);
						ToolUtils.isNet(msg, getActivity());

					}
				});
			}
		} else {
			Toast.makeText(getActivity(), "您尚未同意《用户协议》",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the server to send an SMS code to the entered number. The button stays disabled and
	 * grey while the request is in flight, and both callbacks enable it again.
	 */
	private void getCode() {
		mregister_user_phone = register_user_phone.getText().toString().trim();
		if (mregister_user_phone.equals("") || mregister_user_phone == null) {
			Toast.makeText(getActivity(), "请输入注册手机号", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (ToolUtils.MobileMunVerify(mregister_user_phone)) {
				// The TimeCount gets 60000, 1000 and the button, but start runs only after the
				// server answers with errcode 0.
				timeCount = new TimeCount(60000, 1000, register_user_getcode);
				register_user_getcode.setClickable(false);
				register_user_getcode
						.setBackgroundColor(getResources().getColor(R.color.grey));
				Register_Bean sms_code = new Register_Bean();
				sms_code.setUsername(mregister_user_phone);
				String sms_json = JsonUtil.beanToJson(sms_code);
				// Wrapping the bean's JSON in brackets sends a one-element JSON array; a bean
				// serialized as {"Username":...} becomes [{"Username":...}] in the date parameter.
				String sms_str = "[" + sms_json + "]";
				if (sms_str != null && sms_str.trim().length() > 0) {
					String sms_url = "http://api.cargo.example/SmsSend.aspx";
					RequestParams sms_params = new RequestParams();
					sms_params.addBodyParameter("date", sms_str);
					HttpxUtils.get(sms_url, sms_params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> response) {
									JSONObject result;
									try {
										result = JsonUtil
												.stringToJson(response.result);

										if (result.getString("errcode").equals(
												"0")) {
											timeCount.start();
											// The server's msg is kept as the expected code, and
											// isCheckRegister compares the typed code against it
											// without another server call.
											mycode = result.getString("msg");
											Toast.makeText(getActivity(),
													"获取验证码成功",
													Toast.LENGTH_SHORT).show();
										} else if (result.getString("errcode")
												.equals("1")) {
											Log.e("User_Fragment_RegisterUser",
													"获取验证码失败"
															+ result.getString("msg"));
											Toast.makeText(getActivity(),
													"获取验证码失败",
													Toast.LENGTH_SHORT).show();
										}
										register_user_getcode.setClickable(true);
										register_user_getcode
												.setBackgroundColor(getResources()
														.getColor(
																R.color.public_blue));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException arg0,
										String msg) {
									Log.e("User_Fragment_RegisterUser", msg);
									ToolUtils.isNet(msg, getActivity());
									register_user_getcode.setClickable(true);
									register_user_getcode
											.setBackgroundColor(getResources()
													.getColor(
															R.color.public_blue));
								}
							});
				}
			} else {
				Toast.makeText(getActivity(), "输入的手机号不正确,请重新输入",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uploads the current file field as a jpg. The response is matched to a slot by reading pics
	 * when the reply arrives, not when the upload starts.
	 */
	private void uploadFile() {
		Toast.makeText(getActivity(), "图片上传中...", Toast.LENGTH_SHORT)
				.show();
		// 上传期间隐藏对应的查看按钮
		if (pics == 2) {
			bt_click_a.setVisibility(View.GONE);
		} else if (pics == 3) {
			bt_click_b.setVisibility(View.GONE);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("fileName", file);
		params.addBodyParameter("fileType", "jpg");

		String url = "http://api.cargo.example/ImageUpload.aspx";
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result;
				try {
					Log.e("User_Fragment_RegisterUSer", "photo : "
							+ response.result);
					result = JsonUtil.stringToJson(response.result);
					Log.e("User_Fragment_RegisterUSer",
							"用户头像 : " + result.getString("msg"));
					// On errcode 0, msg holds the stored path, which goes into headimg,
					// licenseimg1 or licenseimg2 by slot, and register later sends it.
					if (result.getString("errcode").equals("0")) {
						if (pics == 1) {
							headimg = result.getString("msg");
						} else if (pics == 2) {
							licenseimg1 = result.getString("msg");
							bt_click_a.setVisibility(View.VISIBLE);
						} else if (pics == 3) {
							licenseimg2 = result.getString("msg");
							bt_click_b.setVisibility(View.VISIBLE);
						}
						Log.e("User_Fragment_RegisterUSer",
								"返回路径：" + result.getString("msg"));
						// 上传图片成功.
						Toast.makeText(getActivity(), "上传图片成功",
								Toast.LENGTH_SHORT).show();
					} else if (result.getString("errcode").equals("1")) {
						Log.e("User_Fragment_RegisterUSer",
								"上传失败" + result.getString("msg"));
						Toast.makeText(getActivity(), "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("User_Fragment_RegisterUSer", "上传失败" + msg);
				ToolUtils.isNet(msg, getActivity());
			}
		});
	}

	/**
	 * Validates the form in a fixed order and shows a toast for only the first failed check. It
	 * returns true only when every check passes, and it copies the trimmed inputs into the
	 * m-prefixed fields as a side effect.
	 */
	private boolean isCheckRegister() {
		boolean iscontent = false;
		// 获取电话号码
		mregister_user_phone = register_user_phone.getText().toString().trim();
		// 获取验证码
		mregister_user_code = register_user_code.getText().toString().trim();
		// 获取密码
		mregister_user_pass = register_user_pass.getText().toString().trim();
		// 获取第二次密码
		mregister_user_pass_again = register_user_pass_again.getText()
				.toString().trim();

		if (mregister_user_phone.equals("") || mregister_user_phone == null) {
			Toast.makeText(getActivity(), "请输入注册手机号", Toast.LENGTH_SHORT)
					.show();
		} else if (mregister_user_code.equals("")
				|| mregister_user_code == null) {
			Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT)
					.show();
		} else if (!mregister_user_code.equals(mycode)) {
			Toast.makeText(getActivity(), "验证码不正确", Toast.LENGTH_SHORT)
					.show();
		} else if (mregister_user_pass.equals("") || mregister_user_pass == null) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (mregister_user_pass_again.equals("")
				|| mregister_user_pass_again == null) {
			Toast.makeText(getActivity(), "请再次输入密码", Toast.LENGTH_SHORT).show();
		} else if (!mregister_user_pass_again.equals(mregister_user_pass)) {
			Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			iscontent = true;
		}
		return iscontent;
	}

	/**
	 * 注册后自动登录并进主页面
	 */
	private void autologin() {
		// Reuses the phone and password that isCheckRegister stored, logging in with the
		// credentials just registered.
		String url = "http://api.cargo.example/Login.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", mregister_user_phone);
		params.addBodyParameter("password", mregister_user_pass);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("User_Fragment_RegisterUser:登录", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						Toast.makeText(getActivity(), "登录成功",
								Toast.LENGTH_SHORT).show();
						String Atype = "客户";
						// After login it starts an update check, sets the push alias to the phone
						// number and registers the same phone and password with JMessage. All
						// three are asynchronous, so saving and leaving the screen below do not
						// wait for them.
						UmengUpdateAgent.setUpdateOnlyWifi(false);
						UmengUpdateAgent.update(getActivity());

						JPushInterface.setAliasAndTags(getActivity()
								.getApplicationContext(), mregister_user_phone,
								null, TagAliasCallback);
						JMessageClient.register(mregister_user_phone,
								mregister_user_pass, new BasicCallback() {
									@Override
									public void gotResult(int status,
											String desc) {
										if (status == 0) {

											Log.e("JMessage", "注册成功");

											// The JMessage login is nested inside the register
											// callback, so it is attempted only when JMessage
											// registration reports status 0; otherwise only the
											// status is logged.
											JMessageClient
													.login(mregister_user_phone,
															mregister_user_pass,
															new BasicCallback() {
																@Override
																public void gotResult(
																		int status,
																		String desc) {
																	if (status == 0) {
																		Log.e("JMessage",
																				"登录成功");
																	} else {
																		Log.e("JMessage",
																				"登录失败"
																						+ status);
																	}
																}
															});

										} else {
											Log.e("JMessage", "注册失败" + status);
										}
									}
								});
						PreferenceUtils.setString(getActivity()
								.getApplicationContext(), "username",
								mregister_user_phone);
						PreferenceUtils.setString(getActivity()
								.getApplicationContext(), "password",
								mregister_user_pass);
						// sh comes from the login response and is stored next to the username,
						// password and Atype, so later screens can read all of them from
						// preferences.
						PreferenceUtils.setString(getActivity()
								.getApplicationContext(), "sh",
								result.getString("sh"));
						PreferenceUtils.setString(getActivity()
								.getApplicationContext(), "Atype", Atype);
						Intent intent = new Intent();
						Log.e("User_Fragment_RegisterUser", "进入货主页面");
						intent.setClass(getActivity(), User_MainActivity.class);
						// The main user screen receives the city from MTool.getCity, and finishing
						// the host activity takes the registration screen out of the back stack.
						intent.putExtra("city", MTool.getCity());
						startActivity(intent);
						getActivity().finish();
					} else if (result.getString("errcode").equals("1")) {
						Toast.makeText(getActivity(), "自动登录失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("货主注册页面", "登录失败" + msg);
				ToolUtils.isNet(msg, getActivity());

			}
		});

	}

	/******************** 极光推送 设置别名 **********************/
	private static final TagAliasCallback TagAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				break;

			default:
				break;
			}

		}

	};

	/**
	 * @功能描述 : 弹出对话框显示图片，点击图片关闭
	 * @param bitmap
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow(Bitmap bitmap) {
		// Any exception while building or showing the dialog is caught and printed, so a failure
		// here never leaves the registration screen.
		try {
			// 一个自定义的布局，作为显示的内容
			View contentView = ((LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_image, null);
			ImageView iv_image = (ImageView) contentView
					.findViewById(R.id.iv_image);
			iv_image.setImageBitmap(bitmap);
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(contentView);
			dialog.show();

			DisplayMetrics dm = new DisplayMetrics();

			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int mwidth = dm.widthPixels;

			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

			// The dialog is the screen width less 50 pixels, so a 1080-pixel-wide display gives a
			// 1030-pixel dialog, centered, with height fitted to the image.
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			// Besides the image tap below, setCancelable(true) lets the back key close the dialog.
			dialog.setCancelable(true);
			dialog.show();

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
