/*
 * Lets a user file a complaint about the driver of an order, with a reason, a text description and
 * up to six images. Tapping an image slot records its number in position and opens a dialog. The
 * dialog either picks an image (request code 0) or captures one with the camera into a prepared
 * file (request code 1). onActivityResult shows a downsampled preview in that slot, compresses the
 * image through Util.scal and uploads it. The upload callback stores the returned path in the
 * matching picN field and reveals the next slot. On confirm, isRelease validates the form, then
 * complain builds the reason string and the image list and posts them with the order id and the
 * tuser extra.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class User_ComplainToDriver_Activity extends Activity implements OnClickListener {
	private ImageView iv_back;
	private CheckBox cb1, cb2, cb3;
	private ImageView iv_pic1, iv_pic2, iv_pic3, iv_pic4, iv_pic5, iv_pic6;
	private EditText et_details;
	private Button bt_confirm;
	/**
	 * Slot number 1 to 6 of the last tapped image; show and the upload callback both read it
	 * later, so the value used is the one current when the response arrives, not when the upload
	 * started.
	 */
	private int position;
	/**
	 * Image to upload; for camera capture it is created before the camera starts and must still be
	 * set when onActivityResult runs.
	 */
	private File file;
	/**
	 * Each picN stays null until its slot's upload returns errcode "0"; type is filled by reason
	 * just before submitting.
	 */
	private String pic1, pic2, pic3, pic4, pic5, pic6, type, tuser, orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registered in the application-wide activity set and removed again in onDestroy.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.user_complain);
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderId");
		tuser = intent.getStringExtra("tuser");
		inintView();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	/**
	 *	初始化控件
	 */
	private void inintView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		cb2 = (CheckBox) findViewById(R.id.cb2);
		cb3 = (CheckBox) findViewById(R.id.cb3);
		iv_pic1 = (ImageView) findViewById(R.id.iv_pic1);
		iv_pic1.setOnClickListener(this);
		iv_pic2 = (ImageView) findViewById(R.id.iv_pic2);
		iv_pic2.setOnClickListener(this);
		iv_pic3 = (ImageView) findViewById(R.id.iv_pic3);
		iv_pic3.setOnClickListener(this);
		iv_pic4 = (ImageView) findViewById(R.id.iv_pic4);
		iv_pic4.setOnClickListener(this);
		iv_pic5 = (ImageView) findViewById(R.id.iv_pic5);
		iv_pic5.setOnClickListener(this);
		iv_pic6 = (ImageView) findViewById(R.id.iv_pic6);
		iv_pic6.setOnClickListener(this);
		et_details = (EditText) findViewById(R.id.et_details);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Slot taps set position before opening the dialog because the result handling and upload
		// callback take their target slot from it.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_pic1:
			position = 1;
			up();
			break;
		case R.id.iv_pic2:
			position = 2;
			up();
			break;
		case R.id.iv_pic3:
			position = 3;
			up();
			break;
		case R.id.iv_pic4:
			position = 4;
			up();
			break;
		case R.id.iv_pic5:
			position = 5;
			up();
			break;
		case R.id.iv_pic6:
			position = 6;
			up();
			break;
		case R.id.bt_confirm:
			// complain runs only when every check in isRelease has passed.
			if (isRelease()) {
				complain();
			}
			break;
		default:
			break;
		}
	}

	private void complain() {
		// Called first so type matches the checkboxes at submit time; isRelease guarantees at
		// least one is checked, so one branch of reason always applies.
		reason();
		String[] strings = { pic1, pic2, pic3, pic4, pic5, pic6 };
		List<String> list = new ArrayList<String>(Arrays.asList(strings));
		// Example: pic1 "a.jpg", pic3 "c.jpg", others null gives [a.jpg, c.jpg]; toString yields
		// "[a.jpg, c.jpg]" and the substring strips the brackets to "a.jpg, c.jpg", comma plus
		// space between paths.
		list.removeAll(Collections.singleton(null));// 跳过未上传的图片
		String pic = list.toString().substring(1, list.toString().length() - 1);
		String url = "http://api.example/TS.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderid);
		params.addBodyParameter("tsuser", tuser);
		params.addBodyParameter("type", type);
		params.addBodyParameter("img", pic);
		params.addBodyParameter("ms", et_details.getText().toString().trim());
		Log.e("投诉页面", "orderid" + orderid + "tuser" + tuser + "type" + type + "ms"
				+ et_details.getText().toString().trim() + "img" + pic);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// errcode "0" shows success and closes the screen, "1" shows the server's msg, any
				// other code does nothing; JSON errors are caught and only printed.
				JSONObject jo = JsonUtil.stringToJson(responseInfo.result);
				Log.e("User_ComplainActivity", "投诉: " + responseInfo.result);
				try {
					if (jo.getString("errcode").equals("0")) {
						Log.e("User_MyNewsActivity", jo.getString("msg"));
						Toast.makeText(User_ComplainToDriver_Activity.this, "投诉成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if (jo.getString("errcode").equals("1")) {
						String msg = jo.getString("msg");
						Log.e("User_ComplainActivity", msg + "投诉失败");
						Toast.makeText(User_ComplainToDriver_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure is only logged; the user gets no message and stays on the form.
				Log.e("User_ComplainActivity", msg + "投诉失败");
			}
		});
	}

	/**
	 * 附件图片选择自定义窗口
	 */
	private void up() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_pic_layout);

		Button btn_take_photo = (Button) window.findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a content picker for any openable image; the result comes back under
				// request code 0 with the image URI in data.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		});

		Button btn_pick_photo = (Button) window.findViewById(R.id.btn_pick_photo);
		btn_pick_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capture needs external storage; if it is not mounted, only a toast is shown and
				// the dialog stays open.
				if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
					File folder = new File(Environment.getExternalStorageDirectory() + "/gdmsaec/picture/");
					if (!folder.exists()) {
						folder.mkdirs();
					}
					// Named by the current time in milliseconds; the camera writes the full image
					// to this file through EXTRA_OUTPUT, so the result intent carries no image.
					file = new File(folder.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);
					dialog.dismiss();
				} else {
					Toast.makeText(User_ComplainToDriver_Activity.this, "存储卡不可用", Toast.LENGTH_LONG).show();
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Options opts = new Options();
		// inSampleSize 4 decodes at a quarter of each dimension, so a 4000x3000 image previews as
		// 1000x750; this only affects the preview, not the upload.
		opts.inSampleSize = 4;// 缩小图片
		Bitmap bm;
		// The picker branch checks only that data is present, not resultCode; the camera branch
		// needs RESULT_OK and a prepared file.
		if (requestCode == 0) {
			if (data != null) {
				Uri selectes = data.getData();
				String path = Util.getPath(this, selectes);
				bm = BitmapFactory.decodeFile(path, opts);
				show(bm); // 显示到图片控件里面
				file = new File(path);
				// Replaces the file built from path with the file Util.scal returns, so the
				// compressed result is what gets uploaded.
				file = Util.scal(path);//压缩照片
				uploadFile();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK && file != null) {
			// The camera image is compressed first, and the preview is then decoded from the
			// compressed file.
			file = Util.scal(file.getAbsolutePath());
			bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			show(bm);// 显示到图片控件里面
			uploadFile();
		}
	}

	/**
	 * 上传附件图片
	 */
	private void uploadFile() {
		RequestParams params = new RequestParams();
		// Sends whatever file holds at call time, which is the file just set in onActivityResult.
		params.addBodyParameter("fileName", file);
		params.addBodyParameter("fileType", "jpg");
		String url = "http://api.example/ImageUpload.aspx";
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					System.out.println("photo : " + responseInfo.result);
					JSONObject jo = JsonUtil.stringToJson(responseInfo.result);
					// 根据position值给不同子图片地址赋值（字符串形式）
					if (!jo.getString("errcode").equals("0")) {
						// 上传失败时msg为错误信息，不作为图片地址
					} else if (position == 1) {
						pic1 = jo.getString("msg");
					} else if (position == 2) {
						pic2 = jo.getString("msg");
					} else if (position == 3) {
						pic3 = jo.getString("msg");
					} else if (position == 4) {
						pic4 = jo.getString("msg");
					} else if (position == 5) {
						pic5 = jo.getString("msg");
					} else if (position == 6) {
						pic6 = jo.getString("msg");
					}
					if (jo.getString("errcode").equals("0")) {
						Log.e("User_ComplainActivity附件图片", "返回路径：" + jo.getString("msg"));
						Toast.makeText(User_ComplainToDriver_Activity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
						// Reveals the next empty slot now that this one holds an image.
						isNull();//判断是否显示图片框
					} else if (jo.getString("errcode").equals("1")) {
						String msg = jo.getString("msg");
						Toast.makeText(User_ComplainToDriver_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(User_ComplainToDriver_Activity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 检查投诉信息是否填写完整
	 * 
	 * @return true为可以提交，false不可以
	 */
	private boolean isRelease() {
		// Checks run in order (at least one reason, non-empty details, at least one image) and the
		// first failure shows its toast; the image check looks at slot drawables, so a shown
		// preview counts even if its upload returned an error.
		boolean isOk = false;
		if (cb1.isChecked() || cb2.isChecked() || cb3.isChecked()) {
			if (TextUtils.isEmpty(et_details.getText().toString().trim())) {
				Toast.makeText(this, "请说明详细原因", Toast.LENGTH_SHORT).show();
			} else if (iv_pic1.getDrawable() == null && iv_pic2.getDrawable() == null && iv_pic3.getDrawable() == null
					&& iv_pic4.getDrawable() == null && iv_pic5.getDrawable() == null
					&& iv_pic6.getDrawable() == null) {
				Toast.makeText(this, "请至少一张货物附件", Toast.LENGTH_SHORT).show();
			} else {
				isOk = true;
			}
		} else {
			Toast.makeText(this, "请选择至少一个原因", Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}

	/**
	 * 显示图片
	 */
	private void show(Bitmap bitmap) {
		// A position outside 1 to 6 leaves every slot unchanged.
		if (position == 1) {
			iv_pic1.setImageBitmap(bitmap);
		} else if (position == 2) {
			iv_pic2.setImageBitmap(bitmap);
		} else if (position == 3) {
			iv_pic3.setImageBitmap(bitmap);
		} else if (position == 4) {
			iv_pic4.setImageBitmap(bitmap);
		} else if (position == 5) {
			iv_pic5.setImageBitmap(bitmap);
		} else if (position == 6) {
			iv_pic6.setImageBitmap(bitmap);
		}
	}

	/**
	 * 判断图片控件是否显示
	 */
	private void isNull() {
		// Each slot from 2 to 6 is visible only while the slot before it has a drawable; with
		// slots 1 and 2 filled, slots 2 and 3 show and 4 to 6 are gone. Slot 1's visibility is
		// never changed here.
		if (iv_pic1.getDrawable() != null) {
			iv_pic2.setVisibility(View.VISIBLE);
		} else {
			iv_pic2.setVisibility(View.GONE);
		}
		if (iv_pic2.getDrawable() != null) {
			iv_pic3.setVisibility(View.VISIBLE);
		} else {
			iv_pic3.setVisibility(View.GONE);
		}
		if (iv_pic3.getDrawable() != null) {
			iv_pic4.setVisibility(View.VISIBLE);
		} else {
			iv_pic4.setVisibility(View.GONE);
		}
		if (iv_pic4.getDrawable() != null) {
			iv_pic5.setVisibility(View.VISIBLE);
		} else {
			iv_pic5.setVisibility(View.GONE);
		}
		if (iv_pic5.getDrawable() != null) {
			iv_pic6.setVisibility(View.VISIBLE);
		} else {
			iv_pic6.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断投诉原因
	 */
	private void reason() {
		// Joins the labels of the checked boxes with commas in the order cb1, cb2, cb3; all seven
		// non-empty combinations are covered, and with none checked type keeps its previous value.
		if (cb1.isChecked() && !cb2.isChecked() && !cb3.isChecked()) {
			type = "货物损坏";
		} else if (cb1.isChecked() && cb2.isChecked() && !cb3.isChecked()) {
			type = "货物损坏,数量不符";
		} else if (cb1.isChecked() && !cb2.isChecked() && cb3.isChecked()) {
			type = "货物损坏,未按时到达";
		} else if (cb1.isChecked() && cb2.isChecked() && cb3.isChecked()) {
			type = "货物损坏,数量不符,未按时到达";
		} else if (cb2.isChecked() && !cb1.isChecked() && !cb3.isChecked()) {
			type = "数量不符";
		} else if (cb2.isChecked() && !cb1.isChecked() && cb3.isChecked()) {
			type = "数量不符,未按时到达";
		} else if (cb3.isChecked() && !cb1.isChecked() && !cb2.isChecked()) {
			type = "未按时到达";
		}
	}
}
