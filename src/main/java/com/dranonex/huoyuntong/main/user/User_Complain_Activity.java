/*
 * Lets a user file an appeal for one order: it fetches and lists the order's appeal records, lets
 * the user attach up to six images, and posts the text and image paths to the server. onCreate
 * takes the order id from the launching intent and the user name from preferences, then reason()
 * loads the list. Tapping an image slot stores its number in position and opens a chooser. The
 * chosen or captured image is shown in that slot and uploaded, and the returned path goes into the
 * matching pic field. complain() later joins every non-null pic field into one string for the
 * submit request.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Complain_bean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_mycomplain;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.ToolUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申诉界面
 */
public class User_Complain_Activity extends Activity implements View.OnClickListener{

	/**
	 * 后退
	 */
	private ImageView iv_back;
	/**
	 * 拨打电话
	 */
	private TextView tv_call;
	/**
	 * 申诉理由
	 */
	private EditText et_msg;
	/**
	 * 申诉原因列表
	 */
	private ListView lv_reason;
	/**
	 * 提交申诉
	 */
	private Button bt_confirm;
	/**
	 * 订单号
	 */
	private String orderId;
	/**
	 * 申诉原因解析
	 */
	private ArrayList<Complain_bean> cBean;
	/**
	 * 用户手机号码
	 */
	private String phone;
	/**
	 * Built anew each time reason() receives a non-empty list; it stays null otherwise.
	 */
	private Adapter_list_mycomplain adapter;
	/**
	 * Loading dialog shown while reason() waits for the server; up() uses its own local dialog of
	 * the same name.
	 */
	private Dialog dialog;
	/**
	 * Six image slots. isNull() chains their visibility, so each slot shows once the one before it
	 * holds an image.
	 */
	private ImageView iv_pic1;
	private ImageView iv_pic2;
	private ImageView iv_pic3;
	private ImageView iv_pic4;
	private ImageView iv_pic5;
	private ImageView iv_pic6;
	/**
	 * Image file being handled: first the camera's target file, then whatever Util.scal returns
	 * for it. uploadFile() sends this field.
	 */
	private File file;
	/**
	 * Slot number, 1 to 6, of the last tapped image. show() reads it at once; the upload callback
	 * reads it only when the response arrives.
	 */
	private int position;
	/**
	 * Server paths returned by the image upload, one per slot. Each stays null until that slot's
	 * upload succeeds, and complain() skips nulls.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;
	/**
	 * Rebuilt on each submit from the non-null pic fields.
	 */
	private List<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_complain_activity);
		// Must be read before reason(), which sends this id; a missing extra leaves it null.
		orderId=getIntent().getStringExtra("orderid");
		// Sent as the username parameter when the appeal is submitted.
		phone=PreferenceUtils.getString(getApplicationContext(), "username");
		initview();
		// Runs after initview() so that its callback can fill lv_reason.
		reason(orderId);
	}

	/**
	 * 实例化控件
	 */
	private void initview() {
		// Binds the views and routes back, call, submit and all six image slots to onClick().
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_call=(TextView) findViewById(R.id.tv_call);
		tv_call.setOnClickListener(this);
		et_msg=(EditText) findViewById(R.id.et_msg);
		lv_reason=(ListView) findViewById(R.id.lv_reason);
		bt_confirm=(Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		
		iv_pic1=(ImageView) findViewById(R.id.iv_pic1);
		iv_pic1.setOnClickListener(this);
	
		iv_pic2=(ImageView) findViewById(R.id.iv_pic2);
		iv_pic2.setOnClickListener(this);
	
		iv_pic3=(ImageView) findViewById(R.id.iv_pic3);
		iv_pic3.setOnClickListener(this);
	
		iv_pic4=(ImageView) findViewById(R.id.iv_pic4);
		iv_pic4.setOnClickListener(this);
	
		iv_pic5=(ImageView) findViewById(R.id.iv_pic5);
		iv_pic5.setOnClickListener(this);
	
		iv_pic6=(ImageView) findViewById(R.id.iv_pic6);
		iv_pic6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each image slot sets position before up(), so the later result and upload handling know
		// which slot to fill.
		switch (v.getId()) {
		//后退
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
		//提交申诉
		case R.id.bt_confirm:
			complain();
			break;
		//拨打电话
		case R.id.tv_call:
			// Only shows a toast; no call is placed.
			Toast.makeText(User_Complain_Activity.this, "拨打电话", Toast.LENGTH_SHORT).show();
			break;	
		default:
			break;
		}
		
	}

	/**
	 * 进行申诉，相应内容提交给服务器
	 */
	private void complain() {
		// The array order fixes the order of paths in the request, slot 1 first.
		String pics[] = new String[] { pic1, pic2, pic3, pic4, pic5, pic6 };
		list = new ArrayList<String>(Arrays.asList(pics));
		list.removeAll(Collections.singleton(null));// 跳过未上传的图片

		// List.toString gives "[a, b]", and dropping the first and last characters leaves a
		// comma-and-space list. Example: pic1 "x.jpg" and pic3 "y.jpg" give "x.jpg, y.jpg"; with
		// no uploads, "[]" becomes an empty string.
		String pic = list.toString().substring(1, list.toString().length() - 1);
		Log.e("pic", pic);
		String url = "http://api.example/Appeal.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		params.addBodyParameter("username", phone);
		params.addBodyParameter("content", et_msg.getText().toString().trim());
		params.addBodyParameter("imgurl", pic);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				try {
					// errcode "0" closes the screen, "1" keeps it open and shows the server's msg,
					// and any other code does nothing.
					if (result.getString("errcode").equals("0")){ 
						Log.e("User_Complain_Activity", "申诉成功");
						finish();
						Toast.makeText(User_Complain_Activity.this, "申诉成功", Toast.LENGTH_SHORT).show();
					}else if (result.getString("errcode").equals("1")){
						Log.e("User_Complain_Activity", "申诉失败"+result.getString("msg"));
						Toast.makeText(User_Complain_Activity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				// Network or HTTP failure; the screen stays open, so the user can submit again.
				Log.e("User_Complain_Activity", "发布失败"+arg1);
				Toast.makeText(User_Complain_Activity.this, "发布失败",Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}

	/**
	 * 从服务器获取申诉原因
	 * @param orderId
	 */
	private void reason(String orderId) {
		// The dialog covers the screen until the list request answers.
		dialog = ToolUtils.createLoadingDialog(this, "正在加载数据...");
		dialog.show();
		String url = "http://api.example/AppealList.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("User_Complain_Activity:onFailure", "获取原因失败"+arg1);
				Toast.makeText(User_Complain_Activity.this, arg1, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("User_Complain_Activity", "reason: "+arg0.result);
				
				try {
					if (result.getString("errcode").equals("0")) {
						JSONArray array = result.getJSONArray("list");
						cBean = new ArrayList<Complain_bean>();
						int length = array.length();
						// An empty list shows a hint instead, and lv_reason gets no adapter.
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								// Each array element is converted to a Complain_bean through its
								// JSON text.
								Complain_bean bean = JsonUtil.jsonToBean(
										array.getJSONObject(i).toString(),
										Complain_bean.class);
								cBean.add(bean);
							}
							adapter = new Adapter_list_mycomplain(User_Complain_Activity.this, cBean);
							lv_reason.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else {
							Toast.makeText(User_Complain_Activity.this, "您还未进行申诉", Toast.LENGTH_SHORT).show();
						}
						
					}else if (result.getString("errcode").equals("1")){
						String msg = result.getString("msg");
						Toast.makeText(User_Complain_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
					// Dismissed for either errcode once the response has parsed.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/** 获取图片 */

	private void up() {
		// The dialog is shown before setContentView is called on its window, and that layout
		// supplies the three buttons.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// *** 主要就是在这里实现这种效果的.
		window.setContentView(R.layout.select_pic_layout);
		Button btn_take_photo = (Button) window
				.findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// btn_take_photo opens a content picker for any image type; its result arrives
				// with request code 0.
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
			public void onClick(View v) {
				// btn_pick_photo needs mounted external storage because the camera writes into a
				// file there.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(User_Complain_Activity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					return;
				}
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/gdmsaec/picture/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The name is the current time in milliseconds, so each capture gets a new file.
				// The field keeps it for onActivityResult.
				file = new File(dir.getAbsolutePath(), System
						.currentTimeMillis() + ".jpg");
				Intent intent = new Intent();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 1 marks a camera result.
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height, one sixteenth of the pixels. This is for
		// the preview only; the upload sends the file itself.
		opts.inSampleSize = 4;
		if (requestCode == 0) {
			// For the picker, only a null intent is checked, not resultCode.
			if (data != null) {
				Uri uri = data.getData();

				// Util.getPath turns the content Uri into a file path. The preview is decoded from
				// that path, and the file field is set to what Util.scal returns for it.
				String filepath = Util.getPath(this, uri);
				Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
				file = new File(filepath);
				file = Util.scal(filepath);
				show(bitmap);
				uploadFile();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK && file != null) {
			file = Util.scal(file.getAbsolutePath());
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					opts);
			show(bitmap);
			uploadFile();
		}

	}

	/**
	 * Posts the current file field. On success it stores the returned msg as the path for the slot
	 * in position, then calls isNull() to reveal the next slot.
	 */
	private void uploadFile() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("fileName", file);
		params.addBodyParameter("fileType", "jpg");
		String url = "http://api.example/ImageUpload.aspx";
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					System.out.println("photo : " + response.result);
					JSONObject result = JsonUtil.stringToJson(response.result);

					if (result.getString("errcode").equals("0")) {
						// position is read when the response arrives, so a slot tapped in the
						// meantime receives this path.
						if (position == 1) {
							pic1 = result.getString("msg");
						} else if (position == 2) {
							pic2 = result.getString("msg");
						} else if (position == 3) {
							pic3 = result.getString("msg");
						} else if (position == 4) {
							pic4 = result.getString("msg");
						} else if (position == 5) {
							pic5 = result.getString("msg");
						} else if (position == 6) {
							pic6 = result.getString("msg");
						}
						Log.e("User_ComplainActivity附件图片","返回路径："+result.getString("msg"));
						Toast.makeText(User_Complain_Activity.this, "上传图片成功",Toast.LENGTH_SHORT).show();
						isNull();
						
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Toast.makeText(User_Complain_Activity.this, msg,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(User_Complain_Activity.this,msg, Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	/**
	 * Shows the bitmap in the slot given by position; a value outside 1 to 6 leaves every slot
	 * unchanged.
	 */
	private void show(Bitmap bitmap) {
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
	 * Called after each successful upload: slot n+1 becomes visible only if slot n holds an image.
	 * INVISIBLE keeps the slot's space in the layout. Example: images in slots 1 and 2 make slots
	 * 2 and 3 visible and slots 4 to 6 invisible.
	 */
	private void isNull() {
		if (iv_pic1.getDrawable() != null) {
			iv_pic2.setVisibility(android.view.View.VISIBLE);
		} else {
			iv_pic2.setVisibility(android.view.View.INVISIBLE);
		}

		if (iv_pic2.getDrawable() != null) {
			iv_pic3.setVisibility(android.view.View.VISIBLE);
		} else {
			iv_pic3.setVisibility(android.view.View.INVISIBLE);
		}
		if (iv_pic3.getDrawable() != null) {
			iv_pic4.setVisibility(android.view.View.VISIBLE);
		} else {
			iv_pic4.setVisibility(android.view.View.INVISIBLE);
		}
		if (iv_pic4.getDrawable() != null) {
			iv_pic5.setVisibility(android.view.View.VISIBLE);
		} else {
			iv_pic5.setVisibility(android.view.View.INVISIBLE);
		}
		if (iv_pic5.getDrawable() != null) {
			iv_pic6.setVisibility(android.view.View.VISIBLE);
		} else {
			iv_pic6.setVisibility(android.view.View.INVISIBLE);
		}
	}
}
