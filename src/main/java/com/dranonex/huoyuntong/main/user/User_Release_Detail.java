/*
 * Shows the details of one freight order the user has published and lets the user enlarge its
 * photos, open its bids or order details, or republish it. onCreate binds the views and then posts
 * the order id to the order-info endpoint. The response callback fills the text views with
 * labelled values and parses the img field into up to six URLs (s1–s6). The thumbnails and the
 * enlarged-image dialog both read those URLs. onClick relies on the fields that callback sets, so
 * taps made before the response arrives see null or layout-default values. Both back paths return
 * result code 80, and a successful republish closes the screen.
 */
package com.dranonex.huoyuntong.main.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心   我的发布  订单详情界面
 * */
public class User_Release_Detail extends Activity implements View.OnClickListener{
	/**
	 * Bound in initView and mostly filled by the order response; fond_stress, fond_order and
	 * go_release act as buttons handled in onClick.
	 */
	private TextView start_addr ,end_addr,get_goods_time,out_time,arrive_time,goods_name,goods_type,goods_num,goods_weight,cj_type,cj_price
	,goods_money,car_type,jz_time,pay_state,release_state,fb_time,fond_stress,fond_order,go_release;
	/**
	 * Texts as shown on screen; img keeps the raw "img" value from the response.
	 */
	private String tv_start_addr,tv_end_addr,tv_get_goods_time,tv_out_time,tv_arrive_time,tv_goods_name,tv_goods_type,tv_goods_num,tv_goods_weight
	,tv_cj_type, tv_cj_price, tv_goods_money,tv_car_type,tv_jz_time,tv_pay_state,tv_release_state,tv_fb_time,orderid,img;
	/**
	 * The six photo slots; these and iv_back all send their clicks to onClick.
	 */
	private ImageView iv_back,iv_pic1,iv_pic2,iv_pic3,iv_pic4,iv_pic5,iv_pic6;
	/**
	 * Image URLs for the six slots, parsed from img when it holds a comma-separated list. An empty
	 * string marks an unused slot, and all six stay null until such a response arrives.
	 */
	private String s1,s2,s3,s4,s5,s6;
	/**
	 * Shown when s4 holds a loadable URL and hidden when s4 is the literal "null"; in any other
	 * case it keeps the visibility the layout gives it.
	 */
	private LinearLayout ll2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so the shared set holds this screen only while it
		// is alive.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.user_release_detail);
		// initView must run first, because the response callback started by inintDate writes into
		// the views it binds.
		initView();
		inintDate();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		/**
		 *  后退
		 * */
		case R.id.iv_back:
			// Code 80 is returned here and in onBackPressed; the republish path finishes without
			// setting a result.
			setResult(80);
			finish();
			break;
			/**
			 *  图片展示
			 * */
		case R.id.iv_pic1:
			// s1 is set only when img contained a comma. Otherwise img is the single URL that was
			// shown in iv_pic1.
			if(img != null && img.contains(",")){
				showPopupWindow(s1);
			}else{
				showPopupWindow(img);
			}
			break;
			/**
			 *  图片展示
			 * */
		case R.id.iv_pic2:
			// Before a comma-separated img arrives, s2–s6 are null, so the dialog takes the
			// empty-URL branch of showPopupWindow.
			showPopupWindow(s2);
			break;
			/**
			 *  图片展示
			 * */
		case R.id.iv_pic3:
			showPopupWindow(s3);
			break;
			/**
			 *  图片展示
			 * */
		case R.id.iv_pic4:
			showPopupWindow(s4);
			break;
			/**
			 *  图片展示
			 * */
		case R.id.iv_pic5:
			showPopupWindow(s5);
			break;
			/**
			 *  图片展示
			 * */
		case R.id.iv_pic6:
			showPopupWindow(s6);
			break;
			/**
			 *  查看竞价信息
			 * */
		case R.id.fond_stress:
			// The extra key here is "orderId", while inintDate reads this screen's own id under
			// "orderid".
			Intent intent = new Intent(this,User_BidActivity.class);	
			intent.putExtra("orderId", orderid);
			startActivity(intent);
			break;
			/**
			 *  查看订单信息
			 * */
		case R.id.fond_order:
			Intent i = new Intent(this,User_OrderDetails.class);
			i.putExtra("orderId", orderid);
			// Strips the label prefix that inintDate adds, so only the bidding-method value is
			// passed on; before the response arrives the view still holds its layout text.
			i.putExtra("cjfs", cj_type.getText().toString().replace("出价方式:", ""));
			startActivity(i);
			break;
			/**
			 *  重新发布
			 * */
		case R.id.go_release:
			Release();
			break;

		default:
			break;
		}
	}
	private void initView() {
		start_addr = (TextView) findViewById(R.id.start_addr);
		end_addr = (TextView) findViewById(R.id.end_addr);
		get_goods_time = (TextView) findViewById(R.id.get_goods_time);
		out_time = (TextView) findViewById(R.id.out_time);
		arrive_time = (TextView) findViewById(R.id.arrive_time);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_type = (TextView) findViewById(R.id.goods_type);
		goods_num = (TextView) findViewById(R.id.goods_num);
		goods_weight = (TextView) findViewById(R.id.goods_weight);
		cj_type = (TextView) findViewById(R.id.cj_type);
		cj_price = (TextView) findViewById(R.id.cj_price);
		goods_money = (TextView) findViewById(R.id.goods_money);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		car_type = (TextView) findViewById(R.id.car_type);
		jz_time = (TextView) findViewById(R.id.jz_time);
		pay_state = (TextView) findViewById(R.id.pay_state);
		release_state = (TextView) findViewById(R.id.release_state);
		fb_time = (TextView) findViewById(R.id.fb_time);
		fond_stress = (TextView) findViewById(R.id.fond_stress);
		fond_stress.setOnClickListener(this);
		fond_order = (TextView) findViewById(R.id.fond_order);
		fond_order.setOnClickListener(this);
		go_release = (TextView) findViewById(R.id.go_release);
		go_release.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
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
		
	}

	private void inintDate() {
		Intent intent = getIntent();
		// Kept in a field because the bid, order-detail and republish actions reuse it.
		orderid =intent.getExtras().getString("orderid");
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid",orderid);
		HttpxUtils.post("http://api.freight.example/GetOrderInfo.aspx", params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// errcode is compared as a string: "0" means success and "1" means failure with a
				// msg. Any other value leaves the screen unchanged. A missing key or an unparsable
				// body ends in the catch at the bottom.
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("我的发布详情: ", arg0.result);
				try {
					if(result.getString("errcode").equals("0")){
						// Each value is stored with its label in a tv_ string and then displayed;
						// of these views, only cj_type's text is read back later, in onClick.
						tv_start_addr =  result.getString("caddress");
						start_addr.setText(tv_start_addr);
						tv_end_addr =  result.getString("daddress");
						end_addr.setText(tv_end_addr);
						tv_get_goods_time =  result.getString("stime");
						get_goods_time.setText(tv_get_goods_time);
						tv_out_time =  result.getString("ctime");
						out_time.setText(tv_out_time);
						tv_arrive_time =  result.getString("dtime");
						arrive_time.setText(tv_arrive_time);
						tv_goods_name =  "产品名称:"+result.getString("product");
						goods_name.setText(tv_goods_name);
						tv_goods_type =  "包装形式:"+result.getString("bzgg");
						goods_type.setText(tv_goods_type);
						tv_goods_weight = "重    量:"+result.getString("zl");
						// The unit 吨 is added only to the displayed text, not to tv_goods_weight.
						goods_weight.setText(tv_goods_weight+"吨");
						tv_cj_type =  "出价方式:"+result.getString("cjfs");
						cj_type.setText(tv_cj_type);
						tv_cj_price ="出价金额:"+ result.getString("jg");
						// Drops the last three characters, so jg "1500.00" becomes "出价金额:1500"
						// before "元" is appended. The five-character prefix keeps the end index
						// from going negative.
						tv_cj_price = tv_cj_price.substring(0, tv_cj_price.length()-3);
						cj_price.setText(tv_cj_price+"元");
						tv_goods_money =  result.getString("bzj");
						goods_money.setText(tv_goods_money);
						tv_car_type =  "车    型:"+result.getString("ystype");
						car_type.setText(tv_car_type);
						tv_jz_time =  "截止时间:"+result.getString("jjtime");
						jz_time.setText(tv_jz_time);
						tv_pay_state =  "状    态:"+result.getString("paystatus");
						pay_state.setText(tv_pay_state);
						tv_release_state =   "发布状态："+result.getString("status");
						release_state.setText(tv_release_state);
						tv_goods_num =  "数    量:"+result.getString("sl");
						// An empty sl is shown as a count of 1.
						if(TextUtils.isEmpty(result.getString("sl"))){
							goods_num.setText(tv_goods_num+"1");
						}else{
							goods_num.setText(tv_goods_num);
						}
						tv_fb_time =  result.getString("ttime");
						fb_time.setText(tv_fb_time);
						
						img = result.getString("img");
						// Only a comma switches to list parsing; a single URL goes to the else
						// branch and is shown in iv_pic1 as it is.
						if(img.contains(",")){
							String[] arr = img.split(",");
							// The digit strings only mark which slots exist and are overwritten
							// with real URLs below. With more than six entries no marker is set,
							// so s2–s6 become empty and only the first URL is used.
							if(arr.length != 0){
								if(arr.length == 1){
									s1 = "1";
									s2 = "";
									s3 = "";
									s4 = "";
									s5 = "";
									s6 = "";
								}else if(arr.length ==2){
									s1 = "1";
									s2 = "2";
									s3 = "";
									s4 = "";
									s5 = "";
									s6 = "";
								}else if(arr.length ==3){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "";
									s5 = "";
									s6 = "";
								}else if(arr.length ==4){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "4";
									s5 = "";
									s6 = "";
								}else if(arr.length ==5){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "4";
									s5 = "5";
									s6 = "";
								}else if(arr.length ==6){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "4";
									s5 = "5";
									s6 = "6";
								}
							}
							// For img "[a, b]" the split gives "[a" and " b]". s1 drops the first
							// character to give "a", and s2 strips "]" and trims to give "b". When
							// "[" is present, s1 is not trimmed.
							if(img.contains("[")){
								s1 = arr[0].substring(1);
							}else{
								s1 = arr[0].trim();
							}
							if(!TextUtils.isEmpty(s2)){
								s2 = arr[1].replace("]", "").trim();
							}else{
								s2 = "";
							}
							if(!TextUtils.isEmpty(s3)){
								s3 = arr[2].replace("]", "").trim();
							}else{
								s3 = "";
							}
							if(!TextUtils.isEmpty(s4)){
								s4 = arr[3].replace("]", "").trim();
							}else{
								s4 = "";
							}
							if(!TextUtils.isEmpty(s5)){
								s5 = arr[4].replace("]", "").trim();
							}else{
								s5 = "";
							}
							if(!TextUtils.isEmpty(s6)){
								// When "]" is present, the sixth entry loses its first and last
								// characters, so " f]" gives "f"; otherwise it is only trimmed.
								if(img.contains("]")){
									s6 = arr[5].substring(1, arr[5].length()-1);
								}else{
									s6 = arr[5].trim();
								}
							}else{
								s6 = "";
							}
							// An empty value or the literal "null" hides a slot. Unlike the other
							// slots, iv_pic1 is never set VISIBLE here and keeps its layout
							// visibility.
							if(!TextUtils.isEmpty(s1)){
								if(s1.equals("null")){
									iv_pic1.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(s1, iv_pic1, Util.setOptions());
									Log.e("s1", s1);
								}
							}else{
								iv_pic1.setVisibility(View.GONE);
							}
							if(!TextUtils.isEmpty(s2)){
								if(s2.equals("null")){
									iv_pic2.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(s2, iv_pic2, Util.setOptions());
									iv_pic2.setVisibility(View.VISIBLE);
								}
							}else{
								iv_pic2.setVisibility(View.GONE);
							}
							if(!TextUtils.isEmpty(s3)){
								if(s3.equals("null")){
									iv_pic3.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(s3, iv_pic3, Util.setOptions());
									iv_pic3.setVisibility(View.VISIBLE);
								}
							}else{
								iv_pic3.setVisibility(View.GONE);
							}
							if(!TextUtils.isEmpty(s4)){
								if(s4.equals("null")){
									iv_pic4.setVisibility(View.GONE);
									// The ll2 container is hidden together with the fourth photo.
									ll2.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(s4, iv_pic4, Util.setOptions());
									ll2.setVisibility(View.VISIBLE);
									iv_pic4.setVisibility(View.VISIBLE);
								}
							}else{
								iv_pic4.setVisibility(View.GONE);
							}
							if(!TextUtils.isEmpty(s5)){
								if(s5.equals("null")){
									iv_pic5.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(s5, iv_pic5, Util.setOptions());
									iv_pic5.setVisibility(View.VISIBLE);
								}
							}else{
								iv_pic5.setVisibility(View.GONE);
							}
							if(!TextUtils.isEmpty(s6)){
								if(s6.equals("null")){
									iv_pic6.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(s6, iv_pic6, Util.setOptions());
									iv_pic6.setVisibility(View.VISIBLE);
								}
							}else{
								iv_pic6.setVisibility(View.GONE);
							}
						}else{
							// The single image is loaded without Util.setOptions() and only into
							// iv_pic1; the other slots keep their layout visibility.
							Log.e("photo", img);
							ImageLoader.getInstance().displayImage(img, iv_pic1);
						}
					}else if(result.getString("errcode").equals("1")){
						// The server's msg goes only to the log; the user sees the generic failure
						// text.
						Log.e("User_Release_Detail", "获取信息失败"+result.getString("msg"));
						Toast.makeText(User_Release_Detail.this,"获取信息失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure the views keep their layout text and the fields stay null.
				Log.e("User_Release_Detail", "获取信息失败"+arg1);
				Toast.makeText(User_Release_Detail.this,"获取信息失败", Toast.LENGTH_SHORT).show();
				
			}
			
		});
		
	}
	/**
	 * 重新发布
	 * */
	private  void Release(){
		// Republishing sends only the order id fetched by inintDate.
		String url = "http://api.freight.example/order_rfb.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderid);
		HttpxUtils.post(url, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				try {
					if(result.getString("errcode").equals("0")){
						Toast.makeText(User_Release_Detail.this, "重新发布成功",Toast.LENGTH_SHORT).show();
						// Success closes the screen; errcode "1" shows the server's own msg
						// instead and the screen stays open.
						finish();
					}else if(result.getString("errcode").equals("1")){
						Toast.makeText(User_Release_Detail.this, result.getString("msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("User_Release_Detail", "重新发布失败"+arg1);
				Toast.makeText(User_Release_Detail.this, "重新发布失败",Toast.LENGTH_SHORT).show();
				
			}
			
		});
	}

	@SuppressLint("InflateParams")
	private void showPopupWindow(String url) {
		try{
			LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because the Dialog supplies the container, which is why
			// the lint warning is suppressed.
			View dialogView = factory.inflate(R.layout.dialog_image, null);
			ImageView iv_image = (ImageView) dialogView.findViewById(R.id.iv_image);
			// Null or empty URLs, such as unused slots or taps before the response, take the
			// second branch.
			if(!TextUtils.isEmpty(url)){
				ImageLoader.getInstance().displayImage(url, iv_image);
			}else{
				ImageLoader.getInstance().displayImage("",iv_image);
			}
			final Dialog dialog=new Dialog(this);
			// Must precede setContentView, because Android rejects window-feature requests after
			// content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  // 设置无标题
			dialog.setContentView(dialogView);
			dialog.show();
			// The size is applied after the first show: screen width minus 50 pixels (for example
			// 1080 gives 1030), content-wrapped height, centred; the dialog is then shown again.
			DisplayMetrics dm = new DisplayMetrics();  
				 getWindowManager().getDefaultDisplay().getMetrics(dm);  
				 int mwidth = dm.widthPixels;  
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = mwidth-50;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.gravity = Gravity.CENTER;
				dialog.getWindow().setAttributes(lp);
			// The back key cancels the dialog, and tapping the image dismisses it through the
			// listener below.
			dialog.setCancelable(true);
			dialog.show();
			iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// The result is set before super, because super.onBackPressed finishes the activity and a
		// result set after finishing would not reach the caller.
		setResult(80);
		super.onBackPressed();
	}
}
