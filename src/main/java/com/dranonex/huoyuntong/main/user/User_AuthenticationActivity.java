/*
 * Collects a user's identity and payout details for account verification and submits them to the
 * freight server. onCreate reads the saved username and review status, builds the form, and calls
 * details() to fill it from the server; that response also sets type, which the save path needs
 * before it will submit. Each image slot is filled in three steps: a tap sets pics, choosePic
 * starts a gallery or camera activity, and onActivityResult hands the file to uploadFile, which
 * stores the returned server path in the slot pics names. Saving runs isCheck, then JUpdate for
 * the chat nickname, then updateInfo, which marks the account as under review and closes the
 * screen.
 */
package com.dranonex.huoyuntong.main.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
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
import android.view.View.OnClickListener;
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
 * 完善个人信息(用户认证)
 */
public class User_AuthenticationActivity extends Activity implements
		OnClickListener {
	private ImageView back;
	private TextView company_keep;// 保存
	/**
	 * Opens PayPasswordActivity when tapped; this row works whatever the review status is.
	 */
	private LinearLayout ll_password;// 设置支付密码

	private TextView tv_amount_name,tv_company_person;
	private TextView company_phone;// 账号
	private ImageView company_info_photo;// 头像
	private EditText company_username;// 姓名
	private EditText company_name;// 公司名称
	private RadioButton company_sex_nan;// 性别：男

	private RadioButton company_sex_nv;

	private EditText user_bank_name;// 银行名称

	private EditText user_bank;// 银行卡号

	private File file;// 文件对象
	private Button bt_add;
	private Button bt_add_a;
	private Button bt_add_b;

	private Button bt_click;// 营业执照
	private Button bt_look_a;// 身份证
	private Button bt_look_b;

	private String sex = "男";
	/**
	 * Read when an upload response arrives, not when the picker opens, so a response is stored in
	 * whichever slot was tapped last.
	 */
	private int pics = 1;// 点击图片1表示营业执照,2表示身份证A，3表示身份证B,4表示公司头像
	/**
	 * Despite the comment, these hold the path string returned in the server's msg field, either
	 * from uploadFile or from details(), not a local file path.
	 */
	private String pics1;// 图片1.路径
	private String pics2;// 图片2.
	private String pics3;
	private String phone;
	/**
	 * Server path of the head image; it is only set by details() or by an upload while pics is 4.
	 */
	private String headimg;
	/**
	 * Null until details() succeeds; the save branch in onClick checks this before isCheck and
	 * updateInfo call type.equals.
	 */
	private String type;// 个人或公司
	private String name;// 姓名
	private String name_company;// 公司名称
	private String paycard;// 银行卡号
	private LinearLayout ll_company_photo,ll_company_name;//公司营业执照，公司名称
	/**
	 * Only the exact value "未审核" keeps the form editable; updateInfo writes "审核中" after a
	 * successful submit.
	 */
	private String sh;//审核状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in a shared application set and removed again in onDestroy, so the set holds
		// this screen only while it is alive.
		MyApplication.setActivities.add(this);
		phone = PreferenceUtils.getString(getApplicationContext(), "username");
		sh = PreferenceUtils.getString(getApplicationContext(), "sh");//拿到审核状态
		setContentView(R.layout.user_companyinfo);
		initView();
		// The form appears first with blank fields; details() fills it when its asynchronous
		// response arrives.
		details();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_company_person = (TextView) findViewById(R.id.tv_company_person);//货主姓名或负责人姓名
		tv_amount_name = (TextView) findViewById(R.id.tv_amount_name);//个人账户或公司账户
		company_phone = (TextView) findViewById(R.id.company_phone);
		company_phone.setText(phone);

		company_info_photo = (ImageView) findViewById(R.id.company_info_photo);
		company_info_photo.setOnClickListener(this);
		company_username = (EditText) findViewById(R.id.company_username);
		company_name = (EditText) findViewById(R.id.company_name);
		user_bank_name = (EditText) findViewById(R.id.user_bank_name);
		user_bank = (EditText) findViewById(R.id.user_bank);
		company_sex_nan = (RadioButton) findViewById(R.id.company_sex_nan);
		company_sex_nan.setOnClickListener(this);
		company_sex_nv = (RadioButton) findViewById(R.id.company_sex_nv);
		company_sex_nv.setOnClickListener(this);
		company_keep = (TextView) findViewById(R.id.company_keep);
		company_keep.setOnClickListener(this);

		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnClickListener(this);
		bt_add_a = (Button) findViewById(R.id.bt_add_a);
		bt_add_a.setOnClickListener(this);
		bt_add_b = (Button) findViewById(R.id.bt_add_b);
		bt_add_b.setOnClickListener(this);

		bt_click = (Button) findViewById(R.id.bt_click);
		bt_click.setOnClickListener(this);
		bt_look_a = (Button) findViewById(R.id.bt_look_a);
		bt_look_a.setOnClickListener(this);
		bt_look_b = (Button) findViewById(R.id.bt_look_b);
		bt_look_b.setOnClickListener(this);
		
		ll_password=(LinearLayout) findViewById(R.id.ll_password);
		ll_password.setOnClickListener(this);
		
		ll_company_photo=(LinearLayout) findViewById(R.id.ll_company_photo);//公司营业执照
		ll_company_name=(LinearLayout) findViewById(R.id.ll_company_name);//公司名称
		
		// When the status is anything other than unreviewed, the save button is hidden and the
		// text, sex and head-image inputs are locked, so the user can only look at the data. The
		// upload and view buttons stay clickable.
		if(sh.equals("未审核")){
			company_keep.setVisibility(View.VISIBLE);
		}else{
			company_keep.setVisibility(View.GONE);
			company_info_photo.setClickable(false);
			company_name.setFocusable(false);
			company_username.setFocusable(false);
			user_bank_name.setFocusable(false);
			user_bank.setFocusable(false);
			company_sex_nan.setClickable(false);
			company_sex_nv.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// choosePic only shows a dialog and returns, so pics is always set before the picker
		// result and upload response can arrive.
		case R.id.bt_add_a:
			choosePic();
			pics = 2;
			break;
		case R.id.bt_add_b:
			choosePic();
			pics = 3;
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.ll_password://设置支付密码
			Intent i=new Intent(this,PayPasswordActivity.class);
			startActivity(i);
			break;	
		case R.id.company_info_photo:
			choosePic();
			pics = 4;
			break;
		// Radio taps only update the sex field that updateInfo sends; details() may also overwrite
		// it from the server.
		case R.id.company_sex_nan:
			if (company_sex_nan.isChecked()) {
				sex = "男";
			}
			break;
		case R.id.company_sex_nv:
			if (company_sex_nv.isChecked()) {
				sex = "女";
			}
			break;
		case R.id.bt_add:// 添加图片
			choosePic();
			pics = 1;
			break;
		case R.id.bt_click:// 查看营业执照
			// The view buttons check their slot first, so an empty path shows a toast instead of
			// an empty dialog.
			if (TextUtils.isEmpty(pics1)) {
				Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
			} else {
				showPopupWindow(pics1);
			}
			break;
		case R.id.bt_look_a:// 查看身份证
			if (TextUtils.isEmpty(pics2)) {
				Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
			} else {
				showPopupWindow(pics2);
			}
			break;
		case R.id.bt_look_b:// 查看身份证
			if (TextUtils.isEmpty(pics3)) {
				Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
			} else {
				showPopupWindow(pics3);
			}
			break;
		case R.id.company_keep:// 保存信息，用户信息未取到时(type为空)不提交
			// Several taps may be needed: isCheck returns false on the first fully valid tap and
			// asks the user to confirm, so the nickname sync and submit happen only on the next
			// tap.
			if(type != null && isCheck()){
				 JUpdate();
					updateInfo();
			}
			break;
		}
	}
	//同步极光IM昵称
	private void JUpdate(){
		
		// Sends the name that isCheck just read from the form to the chat service as the user's
		// nickname. The result is only logged, and updateInfo runs right after this without
		// waiting for it.
		UserInfo myUserInfo = JMessageClient.getMyInfo();
		myUserInfo.setNickname(name);
		JMessageClient.updateMyInfo(UserInfo.Field.nickname, myUserInfo, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                	Log.e("User_CompanyInfoActivity", "更新成功   "+responseCode);
                } else {
                	Log.e("User_CompanyInfoActivity", "更新失败   "+responseCode);
                }
            }
        });
	}
	/**
	 * Becomes true on the first tap that passes every field check and is never reset, so after
	 * that any valid tap submits straight away.
	 */
	private boolean isRight=false;
	/**
	 * Reads the trimmed name into the name field and checks the required inputs in order, showing
	 * a toast for the first one that is missing. A personal account clears the licence path and
	 * company name. A company account must have both. Every type needs both ID-card paths and
	 * non-empty bank name and card-number fields. Example: a company user with all fields filled
	 * gets "please confirm" and false on the first tap, then true on the second.
	 */
	private boolean isCheck() {
		boolean check = false;
		name = company_username.getText().toString().trim();//得到姓名
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else {
			//如果是个人，就需要清空营业执照和公司名称
			if(type.equals("个人")){
				pics1="";
				name_company="";
			}else{
				name_company = company_name.getText().toString().trim();//得到公司名称
				if(TextUtils.isEmpty(name_company)){
					Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
					return check;
				}
				if(TextUtils.isEmpty(pics1)){
					Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
					return check;
				}
			}
			 if (TextUtils.isEmpty(pics2)) {
				Toast.makeText(this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pics3)) {
				Toast.makeText(this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(user_bank_name.getText().toString())) {
				Toast.makeText(this, "请填写开户名称", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(user_bank.getText().toString())) {
				Toast.makeText(this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
			} else if(!isRight){//弹出二次确认提示
				Toast.makeText(this, "请再次确认信息正确性！", Toast.LENGTH_SHORT).show();
				isRight=true;
			}else{
				check = true;
			}
		}
		return check;
	}

	/**
	 * 选择图片
	 */
	private void choosePic() {
		// The dialog is built per call; each button dismisses it once it has acted.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_pic_layout);
		Button btn_take_photo = (Button) window
				.findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button with the take-photo id actually opens the document picker for any
				// image (request 0).
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		});
		Button btn_pick_photo = (Button) window
				.findViewById(R.id.btn_pick_photo);
		btn_pick_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pick-photo button starts the camera instead (request 1). This needs mounted
				// external storage, because the camera writes to a file under the gdmsaec/picture
				// folder.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(User_AuthenticationActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
				} else {
					File dir = new File(Environment
							.getExternalStorageDirectory()
							+ "/gdmsaec/picture/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file is named by the current time in milliseconds and kept in the file
					// field, so onActivityResult can find the photo the camera wrote there.
					file = new File(dir.getAbsolutePath(), System
							.currentTimeMillis() + ".jpg");
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);
					dialog.dismiss();
				}
			}
		});
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 更新信息
	 */
	private void updateInfo() {
		// This repeats isCheck's per-type handling, so a personal account always sends an empty
		// licence and company name.
		if(type.equals("个人")){
			pics1="";
			name_company="";
		}else{
			name_company = company_name.getText().toString().trim();//得到公司名称
		}
		String url = "http://api.freight.example/UpdateUserInfo.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		params.addBodyParameter("name", name);
		params.addBodyParameter("company", name_company);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("type", type);
		params.addBodyParameter("address", "");
		params.addBodyParameter("headimg", headimg);
		params.addBodyParameter("img", pics1);//营业执照
		params.addBodyParameter("licenseimg1", pics2);//身份证正面
		params.addBodyParameter("licenseimg2", pics3);//身份证反面
		params.addBodyParameter("bank", user_bank_name.getText().toString());//银行卡开户信息
		params.addBodyParameter("paycard", user_bank.getText().toString());//银行卡号
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("User_CompanyInfoActivity", "公司信息: " + arg0.result);
				try {
					// errcode "0" means success: the status saved in preferences becomes "审核中",
					// which makes this form read-only the next time it opens. The caller then gets
					// RESULT_OK and the screen closes. With errcode "1" the server msg is shown,
					// and any other code does nothing.
					if (result.getString("errcode").equals("0")) {
						PreferenceUtils.setString(
								getApplicationContext(),
								"sh",
								"审核中");
						setResult(RESULT_OK);
						Toast.makeText(User_AuthenticationActivity.this, "提交认证成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (result.getString("errcode").equals("1")) {
						Toast.makeText(User_AuthenticationActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(User_AuthenticationActivity.this, arg1,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		// Request 0 is the document picker: it does not check resultCode, only that data is
		// present. The chosen URI is turned into a path, passed through Util.scal, and that file
		// is uploaded.
		if (requestCode == 0) {
			if (data != null) {
				Uri uri = data.getData();
				String filepath = Util.getPath(this, uri);
				file = Util.scal(filepath);
				uploadFile();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK && file != null) {
			file = Util.scal(file.getAbsolutePath());
			uploadFile();
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadFile() {
		Toast.makeText(this, "图片上传中...", Toast.LENGTH_SHORT).show();
		RequestParams params = new RequestParams();
		// Sends the file field, which onActivityResult has just replaced with the Util.scal
		// result, marked as jpg.
		params.addBodyParameter("fileName", file);
		params.addBodyParameter("fileType", "jpg");
		String url = "http://api.freight.example/ImageUpload.aspx";
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					Log.e("User_CompanyInfoActivity", "photo : " + arg0.result);
					JSONObject result = JsonUtil.stringToJson(arg0.result);
					// On a non-zero errcode no slot changes, because msg then holds an error text
					// and not a path.
					if (!result.getString("errcode").equals("0")) {
						// 上传失败时msg为错误信息，不作为图片路径
					} else if (pics == 1) {
						bt_click.setVisibility(View.VISIBLE);
						pics1 = result.getString("msg");
					} else if (pics == 2) {
						bt_look_a.setVisibility(View.VISIBLE);
						pics2 = result.getString("msg");
					} else if (pics == 3) {
						bt_look_b.setVisibility(View.VISIBLE);
						pics3 = result.getString("msg");
					} else {
						headimg = result.getString("msg");
					}
					Log.e("User_CompanyInfoActivity", "公司头像 : " + headimg);
					if (result.getString("errcode").equals("0")) {
						Log.e("User_CompanyInfoActivity",
								"返回路径："+ result.getString("msg"));
						Toast.makeText(User_AuthenticationActivity.this,
								"上传图片成功", Toast.LENGTH_SHORT).show();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Toast.makeText(User_AuthenticationActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(User_AuthenticationActivity.this, arg1,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 查看图片
	 * 
	 * @param url
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow(String url) {
		try {
			View dialogView = ((LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_image, null);
			ImageView iv_image = (ImageView) dialogView
					.findViewById(R.id.iv_image);
			// Both branches hand the string to the image loader with the same options; view clicks
			// only reach here with a non-empty url.
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, iv_image,
						Util.setOptions());
			} else {
				ImageLoader.getInstance().displayImage("", iv_image,
						Util.setOptions());
			}
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The dialog is as wide as the screen minus 50 pixels, for example 1030 on a
			// 1080-pixel-wide display, with its height wrapping the image.
			int mwidth = dm.widthPixels;
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			dialog.setCancelable(true);
			dialog.show();
			
			// A tap on the image closes the dialog; setCancelable(true) also lets back or an
			// outside tap close it.
			iv_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户认证信息
	 */
	private void details() {
		// Fetches the saved verification data for the logged-in username and fills both the form
		// and the fields that updateInfo later submits.
		String url = "http://api.freight.example/GetUserinfo.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("客户信息: ", arg0.result);
				try {
					// Only errcode "0" fills anything; until then type stays null and save does
					// nothing.
					if (result.getString("errcode").equals("0")) {
						headimg = result.getString("headimg");//得到公司头像
							pics1 = result.getString("img");//得到营业执照
							paycard = result.getString("paycard");//得到银行卡号
							pics2 = result.getString("licenseimg1");//身份证正面
							pics3 = result.getString("licenseimg2");//身份证反面
							type = result.getString("type");//得到用户类型
							name = result.getString("name");//得到姓名
							name_company = result.getString("company");// 得到公司名称
							sex = result.getString("sex");
						// For each image slot that already has a server path, the add button is
						// hidden and the view button is shown.
						if (!TextUtils.isEmpty(pics1)) {
							bt_add.setVisibility(View.GONE);
							bt_click.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(pics2)) {
							bt_add_a.setVisibility(View.GONE);
							bt_look_a.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(pics3)) {
							bt_add_b.setVisibility(View.GONE);
							bt_look_b.setVisibility(View.VISIBLE);
						}
						company_username.setText(name);
						company_name.setText(name_company);// 公司名称
						user_bank.setText(paycard);
						// The bank name goes straight into its field, while the card number is
						// also kept in paycard.
						user_bank_name.setText(result.getString("bank"));
						// Only the exact type "公司" shows the licence and company-name rows; every
						// other value, including "个人", is laid out as a personal account.
						if(type.equals("公司")){//如果是公司用户，显示完整信息，如果是个人用户，只显示用户姓名
							tv_amount_name.setText("公司账户");//账户名称
							tv_company_person.setText("负责人姓名:");//负责人姓名：
							ll_company_photo.setVisibility(View.VISIBLE);
							ll_company_name.setVisibility(View.VISIBLE);
							company_name.setVisibility(View.VISIBLE);
						}else{
							tv_amount_name.setText("个人账户");
							tv_company_person.setText("货主姓名:");
							ll_company_photo.setVisibility(View.GONE);
							ll_company_name.setVisibility(View.GONE);
							company_name.setVisibility(View.GONE);
						}
						// An empty sex defaults to "男" and checks that radio. A value other than
						// empty, "男" or "女" leaves both radios as they were and is sent back
						// unchanged by updateInfo unless the user taps a radio.
						if (sex.equals("")) {
							sex = "男";
							company_sex_nan.setChecked(true);
						} else if (sex.equals("男")) {
							sex = "男";
							company_sex_nan.setChecked(true);
						} else if (sex.equals("女")) {
							sex = "女";
							company_sex_nv.setChecked(true);
						}
					} else if (result.getString("errcode").equals("1")) {
						Toast.makeText(User_AuthenticationActivity.this, "获取信息失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(User_AuthenticationActivity.this, arg1,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
