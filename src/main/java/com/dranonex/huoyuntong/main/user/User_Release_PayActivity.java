/*
 * Collects a quoted price, a bidding mode and up to six photos for an existing cargo order, posts
 * them to the server to publish the order, and then hands off to the payment screen. onCreate
 * reads the deposit, reference price, order id, deadline and bidding mode from the launching
 * Intent, and initview binds the views. Tapping a photo frame stores its slot in position and
 * opens up(); the chosen image comes back through onActivityResult, which shows a preview and
 * calls uploadFile, and the returned server path is stored in pic1..pic6 by that same position.
 * The release button checks the price, joins the uploaded paths and posts the order.
 */
package com.dranonex.huoyuntong.main.user;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布货源+支付
 */
public class User_Release_PayActivity extends Activity implements View.OnClickListener {
	/**
	 * 出价方式
	 */
	private String jjtype = "客户出价";

	private Button uploud_but;// 发布货源

	private Button go_pay;// 去支付

	private RadioButton kehu_paice;

	private RadioButton chezhu_price;

	/**
	 * Holds the typed price; isRelease copies its trimmed text into pay_money.
	 */
	private EditText bj;
	
	private TextView ck_bj;
	
	private TextView bzj;
	
	private ImageView iv_pic1;
	private ImageView iv_pic2;
	private ImageView iv_pic3;
	private ImageView iv_pic4;
	private ImageView iv_pic5;
	private ImageView iv_pic6;
	private ImageView back;
	/**
	 * 获取当前点击的图片位置，1，2，3，4，5，6，
	 */
	private int position;

	/**
	 * Image to upload next: for the camera it is the target file chosen before capture, and in
	 * onActivityResult it is replaced by the File that Util.scal returns.
	 */
	private File file;

	private Button release_but;// 支付发布

	private String bzj_money;
	private String ckbj_money;
	//要发布的货源id
	private String orderid;

	/**
	 * Server paths returned by uploadFile; a slot stays null until its upload reports errcode "0",
	 * and null slots are dropped when the order is released.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;
	private String jjtime;
	private List<String> list;
	/**
	 * Set only by isRelease, which runs right before the release request reads it.
	 */
	private String pay_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the shared activity set here and removed again in onDestroy, so the set
		// only holds live instances.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.user_release_pay);
		/**
		 * 需要支付金额
		 */
		bzj_money=getIntent().getStringExtra("bzj");
		ckbj_money=getIntent().getStringExtra("ckbj");
		orderid=getIntent().getStringExtra("orderid");
		jjtime=getIntent().getStringExtra("jjtime");
		// Replaces the field's default; if the extra is missing this becomes null and initview
		// then checks the owner-bidding button.
		jjtype=getIntent().getStringExtra("jjtype");
		initview();

	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initview() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		kehu_paice = (RadioButton) findViewById(R.id.kehu_paice);
		kehu_paice.setOnClickListener(this);

		chezhu_price = (RadioButton) findViewById(R.id.chezhu_price);
		chezhu_price.setOnClickListener(this);
		
		//选中发布页传来的出价方式
		kehu_paice.setChecked("客户出价".equals(jjtype));
		// Exactly one radio button starts checked: customer price only for that exact string,
		// owner bidding for any other value.
		chezhu_price.setChecked(!"客户出价".equals(jjtype));

		uploud_but = (Button) findViewById(R.id.uploud_but);
		uploud_but.setOnClickListener(this);
		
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

		go_pay = (Button) findViewById(R.id.go_pay);
		go_pay.setOnClickListener(this);
		bj=(EditText) findViewById(R.id.bj);
		
		ck_bj=(TextView) findViewById(R.id.ck_bj);
		ck_bj.setText("( 参考报价:"+ckbj_money+"元/车)");
		
		bzj=(TextView) findViewById(R.id.bzj);
		bzj.setText(bzj_money);
		//去发布货源
		release_but=(Button) findViewById(R.id.release_but);
		release_but.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回上一级
			this.onBackPressed();

			break;
		case R.id.kehu_paice://出价方式
			jjtype="客户出价";
			break;
		case R.id.chezhu_price:
			jjtype="车主竞价";
			break;
		
		case R.id.iv_pic1://上传图片1
			position=1;
			
			up();
			
			break;
		case R.id.iv_pic2://上传图片2
			position=2;
			
			up();
			
			break;
		case R.id.iv_pic3://上传图片3
			position=3;
			
			up();
			
			break;
		case R.id.iv_pic4://上传图片4
			position=4;
			
			up();
			
			break;
		case R.id.iv_pic5://上传图片5
			position=5;
			
			up();
			
			break;
		case R.id.iv_pic6://上传图片6
			position=6;
			
			up();
			
			break;
		case R.id.release_but://货物发布
			
			if(isRelease())			
			{
				// Blocks repeated taps while the request is pending; both callbacks make the
				// button clickable again.
				release_but.setClickable(false);
				
				String[] pics= {pic1,pic2,pic3,pic4,pic5,pic6};
				// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
				// before removeAll can drop the empty slots.
				list=new ArrayList<String>(Arrays.asList(pics));
				list.removeAll(Collections.singleton(null));//跳过未上传的图片
				//去掉头和尾部的"["和"]"  返回的结果是 1,2,3
				String pic=list.toString().substring(1, list.toString().length()-1);	
				Log.e("pic", pic);
				String url ="http://api.example/order_fb.aspx";
				RequestParams params = new RequestParams();
				params.addBodyParameter("orderid", orderid);
				params.addBodyParameter("img", pic);
				params.addBodyParameter("jjtype", jjtype);
				params.addBodyParameter("jjtime", jjtime);
				params.addBodyParameter("bj", pay_money);
				params.addBodyParameter("paystatus", "0");
				Log.e("User_Release_PayActivity", "订单id:"+orderid+"货物附件:"
						+pic+"出价方式:"+jjtype+"截止时间:"+jjtime+"报价:"+pay_money);
				HttpxUtils.post(url, params, new RequestCallBack<String>(){
					
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject result=JsonUtil.stringToJson(response.result);
						try {
							if(result.getString("errcode").equals("0"))
							{
								Log.e("User_Release_PayActivity", "发布成功");
								Intent i=new Intent(User_Release_PayActivity.this,PayActivity.class);
								//发布并支付
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("status", "2");
								i.putExtra("bzj",bzj.getText().toString().trim() );
								//发布的订单号
								i.putExtra("orderid", orderid);
								startActivity(i);
								finish();
							}
							else if(result.getString("errcode").equals("1"))
							{
								Log.e("User_Release_PayActivity", "发布失败"+result.getString("msg"));
								Toast.makeText(User_Release_PayActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// Runs after either errcode branch, so any other errcode also just
							// re-enables the button.
							release_but.setClickable(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						release_but.setClickable(true);
						Log.e("User_Release_PayActivity", "发布失败"+msg);
						Toast.makeText(User_Release_PayActivity.this,"发布失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		default:break;
		}
	}
	
	/**
	 * 点击图片后弹出的上传图片dialog
	 */
	private void up() {
		// The dialog is shown first and its window content is then replaced with the custom
		// layout, so the buttons are looked up on that window rather than on the activity.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final Window window = dialog.getWindow();
		// 设置布局
		window.setContentView(R.layout.select_pic_layout);
		Button btn_take_photo = (Button) window
				.findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Despite its name, this button opens the image picker, using request code 0,
				// which onActivityResult treats as the gallery branch.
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
			public void onClick(View view) {
				// 拍照
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(User_Release_PayActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					return;
				}
				File file_dir = new File(Environment
						.getExternalStorageDirectory()
						+ "/gdmsaec/picture/");
				if (!file_dir.exists()) {
					file_dir.mkdirs();
				}
				// 原图
				file = new File(file_dir.getAbsolutePath(),
						System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent();
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 图片降低4倍显示，以免内存溢出
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height, a sixteenth of the pixels; for example, a
		// 4000x3000 photo becomes a 1000x750 preview bitmap.
		opts.inSampleSize = 4;
		Bitmap bitmap;
		if (requestCode == 0)// 从图库来的
		{
			// The gallery branch checks only that data is present, not resultCode.
			if (data != null) {
				Uri uri = data.getData(); // 获得图片的uri
				String filepath = Util.getPath(this, uri);
				// 根据压缩工具压缩
				bitmap = BitmapFactory.decodeFile(filepath, opts);
				show(bitmap);
				// The preview is decoded from the original path, while the upload uses the
				// compressed copy from Util.scal.
				file = Util.scal(filepath);
				// 上传
				 uploadFile();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK && file != null) {
			// 上传原图前先压缩
			file = Util.scal(file.getAbsolutePath());
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			show(bitmap);
			// 上传图片
			 uploadFile();
		}
	}

	/**
	 * Puts the preview into the frame chosen by position; a value outside 1..6 changes nothing.
	 */
	private void show(Bitmap bitmap) {
		if(position==1)
		{
			iv_pic1.setImageBitmap(bitmap);
		}else if(position==2)
		{
			iv_pic2.setImageBitmap(bitmap);
		}
		else if(position==3)
		{
			iv_pic3.setImageBitmap(bitmap);
		}else if(position==4)
		{
			iv_pic4.setImageBitmap(bitmap);
		}
		else if(position==5)
		{
			iv_pic5.setImageBitmap(bitmap);
		}else if(position==6)
		{
			iv_pic6.setImageBitmap(bitmap);
		}
	}
	/**
	 * 判断图片是否为空，如果为空 就隐藏下一张框
	 */
	private void isNull()
	{
		// Each frame after the first is visible only while the one before it holds an image.
		// Example: with images in frames 1 and 2, frames 2 and 3 are visible and frames 4 to 6 are
		// invisible.
		if(iv_pic1.getDrawable()!=null)
		{
			iv_pic2.setVisibility(View.VISIBLE);
		}else{
			iv_pic2.setVisibility(View.INVISIBLE);
		}
		if(iv_pic2.getDrawable()!=null)
		{
			iv_pic3.setVisibility(View.VISIBLE);
		}else{
			iv_pic3.setVisibility(View.INVISIBLE);
		}
		if(iv_pic3.getDrawable()!=null)
		{
			iv_pic4.setVisibility(View.VISIBLE);
			
		}else{
			iv_pic4.setVisibility(View.INVISIBLE);
		}if(iv_pic4.getDrawable()!=null)
		{
			iv_pic5.setVisibility(View.VISIBLE);
		}else{
			iv_pic5.setVisibility(View.INVISIBLE);
		}if(iv_pic5.getDrawable()!=null)
		{
			iv_pic6.setVisibility(View.VISIBLE);
		}else{
			iv_pic6.setVisibility(View.INVISIBLE);
		}
	}

	// 上传文件服务器
	private void uploadFile() {
		
		Toast.makeText(this, "图片上传中...", Toast.LENGTH_SHORT).show();
		RequestParams params = new RequestParams();
		// Sends the File currently held in the field, so up() and onActivityResult must set it
		// before this runs.
		params.addBodyParameter("fileName", this.file);
		params.addBodyParameter("fileType", "jpg");
		String url ="http://api.example/ImageUpload.aspx";
		HttpxUtils.post(url, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				try {
					JSONObject result=JsonUtil.stringToJson(response.result);
					// On a nonzero errcode the slot keeps its old value, because msg then holds an
					// error text.
					if(!result.getString("errcode").equals("0"))
					{
						//上传失败时msg为错误信息，不作为图片路径
					}
					//图片一
					else if(position==1)
					{
						pic1=result.getString("msg");
					}
					//图片2
					else if(position==2)
					{
						pic2=result.getString("msg");
					}
					//图片三
					else if(position==3)
					{
						pic3=result.getString("msg");
					}
					//图片四
					else if(position==4)
					{
						pic4=result.getString("msg");
					}
					//图片五
					else if(position==5)
					{
						pic5=result.getString("msg");
					}
					//图片六
					else if(position==6)
					{
						pic6=result.getString("msg");
					}
					if(result.getString("errcode").equals("0"))
					{
						Log.e("User_Release_PayActivity附件图片", "返回路径："+result.getString("msg"));
						Toast.makeText(User_Release_PayActivity.this, "上传图片成功",
								Toast.LENGTH_SHORT).show();
						// The frame layout is refreshed only after a successful upload, so a
						// failed upload shows its preview without revealing the next frame.
						isNull();
					}else if(result.getString("errcode").equals("1"))
					{
						String msg=result.getString("msg");
						//图片上传失败时候的处理逻辑
						Toast.makeText(User_Release_PayActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(User_Release_PayActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				Log.e("User_Release_PayActivity", "上传失败"+msg);
			}
		});
		
	}


	/**
	 * 判断是否能发布货源
	 * 
	 * @return
	 */
	private boolean isRelease() {
		boolean flag = false;
		//报价金额
		pay_money=bj.getText().toString().trim(); 
		// An empty or all-whitespace price blocks the release and shows a prompt; any other text
		// is accepted as is.
		if ("".equals(pay_money)||pay_money==null)// 如果报价为空
		{
			Toast.makeText(this, "请输入报价", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		// Checked before super.onResume on every return to this screen; when MTool.getNumString
		// gives "0120", the user is sent to User_MainActivity and this screen closes.
		if(MTool.getNumString().equals("0120"))
		{
			Intent intent=new Intent(User_Release_PayActivity.this,User_MainActivity.class);
			startActivity(intent);
			finish();
			
		}
		super.onResume();
	}
}
