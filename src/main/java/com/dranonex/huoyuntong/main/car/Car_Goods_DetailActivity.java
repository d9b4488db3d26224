/*
 * Shows one freight order's details and lets the signed-in car owner answer it, either by
 * accepting the customer's price or by entering a bid amount. Each onResume binds the views and
 * then sends two independent POSTs. One request loads the order (addresses, goods, pricing mode
 * and up to six picture URLs) and fills the screen. The other loads the owner's cars and sets
 * length, carid and carsLoaded. The click handlers read that shared state: with no car the user is
 * sent to add one, with one car the bid goes out at once, and with several a car picker returns a
 * carid through onActivityResult. After any bid response that parses, the screen finishes.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Cars_Bean;
import com.dranonex.huoyuntong.main.MapActivity;
import com.dranonex.huoyuntong.main.PayActivity;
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
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单详情
 *
 */
public class Car_Goods_DetailActivity extends Activity implements
		OnClickListener {
	/**
	 * Views filled from the order response; look_map also works as the route button.
	 */
	private TextView start_addr, end_addr, out_time, stop_time, arrive_time,
			goods_name, goods_type, goods_num, goods_weight, car_type,cz_price, look_map;
	private ImageView back, iv_pic1, iv_pic2, iv_pic3, iv_pic4,iv_pic5,
			iv_pic6;
	/**
	 * Loading dialog for the order request, dismissed on errcode 0 or 1 and on HTTP failure.
	 */
	private Dialog dialog;
	/**
	 * Shared by the map, car picker and payment launches, so it holds whichever intent was built
	 * last.
	 */
	private Intent intent = null;
	private Button kh_but, cz_but;
	/**
	 * The stored "username" preference; its first 11 characters are sent as Username in both bid
	 * requests.
	 */
	private String phone;
	/**
	 * ll2 is hidden or shown together with the fourth picture; lay_cz and lay_kh are the two price
	 * rows, of which only one is shown per pricing mode.
	 */
	private LinearLayout ll2, lay_cz, lay_kh;
	private View view_kh, view_cz;
	/**
	 * Bid amount field, rebound each time dialog() inflates the bid layout; Bid2 reads it both
	 * before sending and again in its callback.
	 */
	EditText jj_price;
	/**
	 * Car count from the latest successful car list; it stays at its previous value (0 at first)
	 * until a response with errcode 0 arrives.
	 */
	int length;
	private List<Cars_Bean> beans;
	/**
	 * Picture URLs parsed from img, one per slot; an empty string means the slot has no picture.
	 */
	private String s1, s2, s3, s4,s5,s6, img;
	/**
	 * carid comes from the single car in the list or from the picker result; orderid comes from
	 * the launching intent's extras.
	 */
	private String carid, orderid, username, c_city,d_city;
	/**
	 * Becomes true after the first car list with errcode 0 and is never reset, so the click
	 * handlers can tell "no cars" apart from "not loaded yet".
	 */
	boolean carsLoaded = false;
	/**
	 * Verification status preference: kh_but is blocked only when it equals "False", while cz_but
	 * needs it to equal exactly "已审核".
	 */
	String sh;
	/**
	 * Extra from the launching intent, sent by sendmessage as the Username that receives the
	 * message.
	 */
	String mpeople;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout and the preferences are set up here; binding and loading happen in
		// onResume, so they run again whenever the screen comes back, for example after adding a
		// car.
		super.onCreate(savedInstanceState);
		// Registers in the application-wide activity set; onDestroy removes the same instance.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_goods_detail);		
		
		mpeople=getIntent().getStringExtra("mpeople");
		
		phone = PreferenceUtils.getString(getApplicationContext(), "username");
		sh = PreferenceUtils.getString(getApplicationContext(), "sh");
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	/**
	 * Finds every view and attaches this activity as the click listener; onResume calls it each
	 * time, which rebinds the same views.
	 */
	private void initView() {
		look_map = (TextView) findViewById(R.id.look_map);
		look_map.setOnClickListener(this);
		// setCompoundDrawables draws nothing without bounds, so the icon gets a 20 by 20 pixel box
		// first.
		Drawable drawable = getResources().getDrawable(R.drawable.map);
		drawable.setBounds(0, 0, 20, 20);//第一0是距左边距离，第二0是距上边距离，20分别是长宽
		look_map.setCompoundDrawables(drawable, null, null, null);//只放左边
		
		kh_but = (Button) findViewById(R.id.kh_but);
		kh_but.setOnClickListener(this);
		cz_but = (Button) findViewById(R.id.cz_but);
		cz_but.setOnClickListener(this);
		view_kh = (View) findViewById(R.id.view_kh);
		view_cz = (View) findViewById(R.id.view_cz);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		lay_cz = (LinearLayout) findViewById(R.id.lay_cz);
		lay_kh = (LinearLayout) findViewById(R.id.lay_kh);

		start_addr = (TextView) findViewById(R.id.start_addr);
		end_addr = (TextView) findViewById(R.id.end_addr);
		out_time = (TextView) findViewById(R.id.out_time);
		arrive_time = (TextView) findViewById(R.id.arrive_time);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_type = (TextView) findViewById(R.id.goods_type);
		goods_num = (TextView) findViewById(R.id.goods_num);
		goods_weight = (TextView) findViewById(R.id.goods_weight);
		car_type = (TextView) findViewById(R.id.car_type);
		cz_price = (TextView) findViewById(R.id.cz_price);
		kh_price = (TextView) findViewById(R.id.kh_price);
		car_size= (TextView) findViewById(R.id.car_size);
		stop_time = (TextView) findViewById(R.id.stop_time);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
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

	@Override
	public void onClick(View v) {
		// Routes every clickable view bound in initView to its action.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.look_map:
			// tv_start_addr stays null until the order response arrives, so a tap before then only
			// shows a toast.
			if(tv_start_addr == null){
				Toast.makeText(this, "无法启动", Toast.LENGTH_SHORT).show();
			}else{
					
					//检测是否有百度地图
					if (	isInstallByread("com.baidu.BaiduMap")) {
						// Builds a driving-route URI from the order's addresses and regions;
						// Intent.getIntent parses the string into a launchable intent.
						try {
							intent = Intent//根据统一资源标识符[URI]指定的地点展开安卓应用
									.getIntent("http://api.map.baidu.com/direction?" +
											"origin="+tv_start_addr+"" +
											"&destination="+tv_end_addr+"" +
											"&mode=driving" +
											"&origin_region="+c_city+
											"&destination_region="+d_city+
											"&output=html" +
											"&src=yourCompanyName|yourAppName");
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
						startActivity(intent);// 启动调用
						Log.e("GasStation", "百度地图客户端已经安装");
					} else {
						//调用自己的地图搜索
						Intent intent=new Intent(this,MapActivity.class);
						// Fallback for the in-app map: the keys startc/start and endd/end carry
						// the start and destination city and address.
						intent.putExtra("startc", c_city);
						intent.putExtra("start", tv_start_addr);
						intent.putExtra("endd",d_city);
						intent.putExtra("end",tv_end_addr);
						startActivity(intent);
						Log.e("GasStation", "没有安装百度地图客户端");
					}
			}
			break;
		
		case R.id.iv_pic1:
			// With a comma list, s1 holds the first parsed URL; otherwise img is the single URL
			// that was loaded into iv_pic1.
			if(img != null && img.contains(",")){
				showPopupWindow(s1);
			}else{
				showPopupWindow(img);
			}
			break;
		case R.id.iv_pic2:
			// s2 to s6 are empty when their slot had no URL, and showPopupWindow then displays an
			// empty image.
			showPopupWindow(s2);
			break;
		case R.id.iv_pic3:
			showPopupWindow(s3);
			break;
		case R.id.iv_pic4:
			showPopupWindow(s4);
			break;
		case R.id.iv_pic5:
			showPopupWindow(s5);
			break;
		case R.id.iv_pic6:
			showPopupWindow(s6);
			break;
		case R.id.kh_but:
			// Customer-price path. Example: with length 0 and carsLoaded false a "loading" toast
			// is shown; with length 0 after loading, the user is sent to add a car; with 1, Bid1
			// uses the carid from CarList; with 2 or more, the picker opens.
			if(sh.equals("False")){
				Toast.makeText(this, "请先进行认证", Toast.LENGTH_SHORT).show();
			}else{
				if (length < 1) {
					if (carsLoaded) {
						Toast.makeText(this, "请添加车辆", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(Car_Goods_DetailActivity.this,
								Car_AddCarActivity.class);
						startActivity(i);
					} else {
						Toast.makeText(this, "车辆加载中...", Toast.LENGTH_SHORT).show();
					}
				} else if (length == 1) {
					Bid1();// 车主普通应标
				} else {
					intent = new Intent(Car_Goods_DetailActivity.this,
							Car_MyCarActivity.class);
					intent.putExtra("choose", "choose");
					// Request code 256 tells onActivityResult to continue with Bid1 once a car is
					// chosen.
					startActivityForResult(intent, 256);
				}
				
			}
			
			break;
		case R.id.cz_but:
			// Owner-bid path: the same car-count branching as above, but it ends in the amount
			// dialog instead of a direct bid.
			if(sh.equals("已审核")){
				if (length < 1) {
					if (carsLoaded) {
						Toast.makeText(this, "请添加车辆", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(Car_Goods_DetailActivity.this,
								Car_AddCarActivity.class);
						startActivity(i);
					} else {
						Toast.makeText(this, "车辆加载中...", Toast.LENGTH_SHORT).show();
					}
				} else if (length == 1) {
					dialog();// 车主竞标
				} else {
					intent = new Intent(Car_Goods_DetailActivity.this,
							Car_MyCarActivity.class);
					intent.putExtra("choose", "choose");
					// Any request code other than 256 makes onActivityResult open the bid dialog,
					// so 257 ends up there.
					startActivityForResult(intent, 257);
				}
			}else{
				Toast.makeText(this, "请先进行认证", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Raw strings kept from the order response; the start and end addresses feed the map launch.
	 */
	private String tv_start_addr;
	private String tv_end_addr;
	private String tv_out_time;
	private String tv_arrive_time;
	private String tv_goods_name;
	private String tv_goods_type;
	private String tv_goods_num;
	private String tv_goods_weight;
	private String tv_car_type;
	private String tv_cz_price;
	private String tv_kh_price;
	private String tv_bzj_price;
	private TextView kh_price;
	private TextView car_size;
	/**
	 * Pricing mode from the order, which picks the visible price row and button.
	 */
	private String cjfs;

	/**
	 * Posts orderid and, on errcode 0, copies each response field into its view and parses the
	 * picture list.
	 */
	private void inintDate() {
		// Reads orderid from the launching intent's extras.
		orderid = getIntent().getExtras().getString("orderid");
		dialog = ToolUtils.createLoadingDialog(this, "正在加载数据...");
		dialog.show();
		String url = "http://api.freight-app.example/GetOrderInfo.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderid);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = JsonUtil
						.stringToJson(responseInfo.result);
				Log.e("Car_Goods_DetailActivity","我的订单详情: " + responseInfo.result);
				try {
					String errcode = jsonObject.getString("errcode");
					// errcode "0" fills the screen; "1" only logs msg and closes the loading
					// dialog.
					if (errcode.equals("0")) {
						c_city = jsonObject.getString("ccity");
						d_city =jsonObject.getString("dcity");
						tv_bzj_price = jsonObject.getString("bzj");
						tv_start_addr = jsonObject.getString("caddress");
						start_addr.setText(tv_start_addr);
						tv_end_addr = jsonObject.getString("daddress");
						end_addr.setText(tv_end_addr);
						tv_out_time = jsonObject.getString("ctime");
						out_time.setText(tv_out_time);
						tv_arrive_time = jsonObject.getString("dtime");
						stop_time.setText(jsonObject.getString("jjtime"));
						arrive_time.setText(tv_arrive_time);
						tv_goods_name = jsonObject.getString("product");
						goods_name.setText(tv_goods_name);
						tv_goods_type = jsonObject.getString("bzgg");
						goods_type.setText(tv_goods_type);
						tv_goods_num = jsonObject.getString("sl");
						// An empty quantity hides its view instead of showing a blank value.
						if(TextUtils.isEmpty(tv_goods_num)){
							goods_num.setVisibility(View.GONE);
						}else{
							goods_num.setVisibility(View.VISIBLE);
							goods_num.setText(tv_goods_num);
						}
						car_size.setText(jsonObject.getString("csize"));
						tv_goods_weight = jsonObject.getString("zl");
						goods_weight.setText(tv_goods_weight+"吨");
						tv_car_type = jsonObject.getString("ystype");
						car_type.setText(tv_car_type);
						cjfs = jsonObject.getString("cjfs");
						// "客户出价" shows the customer price row and kh_but; "车主竞价" shows the
						// lowest-bid row and cz_but. INVISIBLE keeps the hidden button's space,
						// while GONE collapses the rows.
						if(cjfs.equals("客户出价")){
							lay_cz.setVisibility(View.GONE);
							view_cz.setVisibility(View.GONE);
							cz_but.setVisibility(View.INVISIBLE);
							lay_kh.setVisibility(View.VISIBLE);
							view_kh.setVisibility(View.VISIBLE);
							kh_but.setVisibility(View.VISIBLE);
							tv_kh_price = jsonObject.getString("jg");
							// Drops the last three characters before adding the unit, e.g.
							// "1500.00" becomes "1500" and is shown as "1500元".
							tv_kh_price = tv_kh_price.substring(0,tv_kh_price.length() - 3);
							kh_price.setText(tv_kh_price+"元");
						}else if(cjfs.equals("车主竞价")){
							lay_cz.setVisibility(View.VISIBLE);
							view_cz.setVisibility(View.VISIBLE);
							cz_but.setVisibility(View.VISIBLE);
							lay_kh.setVisibility(View.GONE);
							view_kh.setVisibility(View.GONE);
							kh_but.setVisibility(View.INVISIBLE);
							tv_cz_price = jsonObject.getString("minje");
							// With no lowest bid yet, a placeholder text is shown instead of an
							// empty price.
							if(TextUtils.isEmpty(tv_cz_price)){
								cz_price.setText("暂无报价");
							}else{
								cz_price.setText(tv_cz_price);
							}
						}
						
						img = jsonObject.getString("img");
						// img is either one URL or a comma list that may be wrapped in brackets,
						// e.g. "[a.jpg, b.jpg]" splits into "[a.jpg" and " b.jpg]".
						if(img.contains(",")){
							String[] split = img.split(",");
							// First pass: for N pieces, s1 to sN get non-empty markers and the
							// rest become empty; the second pass below replaces each marker with
							// the real URL, so the markers only record which slots exist.
							if(split.length!=0){
								if(split.length==1){
									s1 = "1";
									s2 = "";
									s3 = "";
									s4 = "";
									s5 = "";
									s6 = "";
								}else if(split.length==2){
									s1 = "1";
									s2 = "2";
									s3 = "";
									s4 = "";
									s5 = "";
									s6 = "";
								}else if(split.length==3){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "";
									s5 = "";
									s6 = "";
								}else if(split.length==4){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "4";
									s5 = "";
									s6 = "";
								}else if(split.length==5){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "4";
									s5 = "5";
									s6 = "";
								}else if(split.length==6){
									s1 = "1";
									s2 = "2";
									s3 = "3";
									s4 = "4";
									s5 = "5";
									s6 = "6";
								}
							}
							
							if(img.contains("[")){
								// A bracketed list keeps the "[" on the first piece, so
								// substring(1) removes it: "[a.jpg" becomes "a.jpg".
								s1 = split[0].substring(1);
							}else{
								s1 = split[0].trim();
							}
							
							if(!TextUtils.isEmpty(s2)){
								// Removes a trailing "]" and spaces, so the last piece of a
								// bracketed list comes out clean: " b.jpg]" becomes "b.jpg".
								s2 = split[1].replace("]", "").trim();
							}else{
								s2 = "";
							}
							
							if(!TextUtils.isEmpty(s3)){
								s3 = split[2].replace("]", "").trim();
							}else{
								s3 = "";
							}
							
							if(!TextUtils.isEmpty(s4)){
								s4 = split[3].replace("]", "").trim();
							}else{
								s4 = "";
							}
							
							if(!TextUtils.isEmpty(s5)){
								s5 = split[4].replace("]", "").trim();
							}else{
								s5 = "";
							}
							
							if(!TextUtils.isEmpty(s6)){
								if(img.contains("]")){
									// For the sixth piece of a bracketed list, the first and last
									// characters are cut: " f.jpg]" becomes "f.jpg".
									s6 = split[5].substring(1,split[5].length()-1);
								}else{
									s6 = split[5].trim();
								}
							}else{
								s6 = "";
							}
							
							
							
							if(!TextUtils.isEmpty(s1)){
								// A list entry that is the literal text "null" hides its slot
								// instead of loading it.
								if(s1.equals("null")){
									iv_pic1.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(
									          s1, iv_pic1, Util.setOptions());
									Log.e("s1", s1);
								}
							}else{
								iv_pic1.setVisibility(View.GONE);
							}
							if(!TextUtils.isEmpty(s2)){
								if(s2.equals("null")){
									iv_pic2.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(
									          s2, iv_pic2, Util.setOptions());
									iv_pic2.setVisibility(View.VISIBLE);
								}
							}else{
								iv_pic2.setVisibility(View.GONE);
							}
							
							if(!TextUtils.isEmpty(s3)){
								if(s3.equals("null")){
									iv_pic3.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(
									          s3, iv_pic3, Util.setOptions());
									iv_pic3.setVisibility(View.VISIBLE);
								}
							}else{
								iv_pic3.setVisibility(View.GONE);
							}
							
							if(!TextUtils.isEmpty(s4)){
								if(s4.equals("null")){
									iv_pic4.setVisibility(View.GONE);
									// ll2 follows the fourth picture: it is hidden when s4 is
									// "null" and shown when s4 has a URL.
									ll2.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(
									          s4, iv_pic4, Util.setOptions());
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
									ImageLoader.getInstance().displayImage(
									          s5, iv_pic5, Util.setOptions());
									iv_pic5.setVisibility(View.VISIBLE);
								}
								
							}else{
								iv_pic5.setVisibility(View.GONE);
							}
							
							if(!TextUtils.isEmpty(s6)){
								if(s6.equals("null")){
									iv_pic6.setVisibility(View.GONE);
								}else{
									ImageLoader.getInstance().displayImage(
									          s6, iv_pic6, Util.setOptions());
									iv_pic6.setVisibility(View.VISIBLE);
								}
								
							}else{
								iv_pic6.setVisibility(View.GONE);
							}
						}else{
							
							// With no comma, img is loaded as-is into iv_pic1 and the other slots
							// keep their layout visibility.
							ImageLoader.getInstance().displayImage(
							          img, iv_pic1, Util.setOptions());
						}
						
						
						dialog.dismiss();
					} else if (errcode.equals("1")) {
						String msg = jsonObject.getString("msg");
						Log.e("Car_Goods_DetailActivity.this", msg + "获取详情失败");
						dialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On an HTTP failure the loading dialog is closed and no view changes.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Opens payment for the customer-price bid with status "0" and a fixed deposit of "200"; Bid2
	 * uses status "1" and also passes the bid amount.
	 */
	private void normalPay() {
		intent = new Intent();
		intent.setClass(Car_Goods_DetailActivity.this, PayActivity.class);
		intent.putExtra("status", "0");
		intent.putExtra("bzj", "200");
		intent.putExtra("orderid", orderid);
		startActivity(intent);
	}

	// 竞价时dialog
	private void dialog() {
		// Inflates the bid layout into a plain Dialog and binds jj_price to its amount field; the
		// deposit is always shown as 200.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout mLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.pay_dialog, null);// 这里写弹出窗口的xml
		final Dialog mDialog = new Dialog(this);
		mDialog.addContentView(mLayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		mDialog.show();
		jj_price = (EditText) mLayout.findViewById(R.id.jj_price);
		TextView bzj_price = (TextView) mLayout.findViewById(R.id.bzj_price);
		Button jj_but = (Button) mLayout.findViewById(R.id.jj_but);
		bzj_price.setText("200");

		jj_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds the watcher that writes "0" back into a cleared field; the check below
				// therefore treats both empty and "0" as missing.
				EditText();
				// The comparison is on the exact string, so "0" is rejected but "00" or "0.0" goes
				// through to Bid2.
				if (TextUtils.isEmpty(jj_price.getText().toString())
						|| "0".equals(jj_price.getText().toString())) {
					Toast.makeText(Car_Goods_DetailActivity.this, "请输入金额",
							Toast.LENGTH_SHORT).show();
				} else {
					Bid2();// 车主竞标
					// Dismissing after Bid2 leaves jj_price still readable by Bid2's callback,
					// which passes the amount to PayActivity.
					mDialog.dismiss();
				}
			}
		});
	}

	// 设置输入框不能为空
	public void EditText() {
		// EditText类有个TextWatcher接口的参数，所以要传一个实现了TextWatcher接口的类的对象进去
		TextWatcher mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText from afterTextChanged fires the watcher again, but the text is
				// then "0" and not empty, so the call does not repeat.
				if (TextUtils.isEmpty(jj_price.getText().toString())) {
					jj_price.setText("0");
				}
			}
		};
		// Each call adds one more watcher to the same field.
		jj_price.addTextChangedListener(mTextWatcher);
	}

	// 车主加载车辆
	public void CarList() {
		// Clears the previous list before the request; the response then replaces beans with a new
		// list.
		if (beans != null)
			beans.clear();
		String url = "http://api.freight-app.example/GetCarList.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);

		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = JsonUtil
						.stringToJson(responseInfo.result);
				Log.e("Car_Goods_DetailActivity我的车辆:", responseInfo.result);
				try {
					String errcode = jsonObject.getString("errcode");

					if (errcode.equals("0")) {
						String msg = jsonObject.getString("msg");
						Log.e("Car_Goods_DetailActivity", msg + "获取我的车辆成功");
						JSONArray jsonarray = jsonObject.getJSONArray("list");
						beans = new ArrayList<Cars_Bean>();
						// length holds the full array size even above 1, which sends onClick to
						// the picker; beans and carid are filled only when there is exactly one
						// car.
						length = jsonarray.length();
						if (length == 1) {
							// 讲json的数组解析成对象的数组
							for (int i = 0; i < length; i++) {
								Cars_Bean bean = JsonUtil.jsonToBean(jsonarray
										.getJSONObject(0).toString(),
										Cars_Bean.class);
								beans.add(bean);
								carid = bean.getTid();
							}
						} 
						// Set only on errcode 0, so after a failed load a zero count still shows
						// the "loading" toast.
						carsLoaded = true;
					} else if (errcode.equals("1")) {
						String msg = jsonObject.getString("msg");
						Log.e("Car_Goods_DetailActivity", msg + "加载车辆失败");
						Toast.makeText(Car_Goods_DetailActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("Car_Goods_DetailActivity", s + "加载车辆失败");
				Toast.makeText(Car_Goods_DetailActivity.this, s,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	/**
	 * 检测该包名所对应的应用是否存在
	 */
	private boolean isInstallByread(String packageName) {
		// Treats the package as installed when its data directory exists under /data/data, without
		// using the package manager.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Shows the given picture URL in a title-less dialog that is nearly as wide as the screen and
	 * closes on a tap on the image.
	 */
	private void showPopupWindow(String url) {
		try {
			// 利用layoutInflater获得View
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_image, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, iv_image);
			} else {
				ImageLoader.getInstance().displayImage("", iv_image);
			}
			
			
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.show();
			
			
			// 获取手机屏幕宽度
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mwidth = dm.widthPixels;
			// 设置Dialog的位置和大小
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Dialog width is the screen width minus 50 pixels, e.g. 1080 becomes 1030; the height
			// wraps the image.
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			// 设置点击空白处是否可以关闭Dialog
			dialog.setCancelable(true);
			dialog.show();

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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker answers with resultCode 256 and a Bundle "b" holding carid; its first and
		// last characters are stripped before use, e.g. a four-character value "x12x" gives "12".
		if(requestCode==256){
			if(resultCode==256){
				Bundle extras = data.getBundleExtra("b");
				String str = extras.getString("carid");
				carid = str.substring(1,str.length()-1);
				Log.e("货源详情应标", carid);
				Bid1();// 车主普通应标
			}
			
		}else{
			// Every request code except 256 continues with the bid amount dialog once a car is
			// chosen.
			if(resultCode==256){
				Bundle extras = data.getBundleExtra("b");
				String str = extras.getString("carid");
				carid = str.substring(1,str.length()-1);
				Log.e("货源详情竞价", carid);
				dialog();// 车主竞价
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts the content to the user named by mpeople and finishes the screen once the response
	 * parses.
	 */
	private void sendmessage(final String message) {
		String url = "http://api.freight-app.example/SendMessage.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", mpeople);
		params.addBodyParameter("content",message);
		Log.e("Car_Goods_DetailActivitysendmessage",
				mpeople+"车主竞价成功！");
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = JsonUtil
						.stringToJson(responseInfo.result);
				Log.e("Car_Goods_DetailActivitysendmessage",
						responseInfo.result);
				try {
					String errcode = jsonObject.getString("errcode");

					if (errcode.equals("0")) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(Car_Goods_DetailActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (errcode.equals("1")) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(Car_Goods_DetailActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					// Finishes on both errcodes, after the server's msg has been shown as a toast.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("PayDemoActivity", s + "车主普通应标失败");
				Toast.makeText(Car_Goods_DetailActivity.this, s,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	// 车主普通应标
	private void Bid1() {
		// Sends the first 11 characters of the stored username together with orderid and carid.
		username = phone.substring(0, 11);
		String url = "http://api.freight-app.example/driverbid.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", username);
		params.addBodyParameter("orderid", orderid);
		params.addBodyParameter("carid", carid);

		Log.e("Car_Goods_DetailActivity车主普通应标", "orderid" + orderid + "carid"
				+ carid + "username" + username);

		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = JsonUtil
						.stringToJson(responseInfo.result);
				Log.e("车主普通应标", responseInfo.result);
				try {
					String errcode = jsonObject.getString("errcode");

					if (errcode.equals("0")) {
						String msg = jsonObject.getString("msg");
						Log.e("PayDemoActivity", msg + "车主普通应标成功");
						// PayActivity is started before the finish() below, so the payment screen
						// stays open while this one closes.
						normalPay();// 车主普通应付款
					} else if (errcode.equals("1")) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(Car_Goods_DetailActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("PayDemoActivity", s + "车主普通应标失败");
				Toast.makeText(Car_Goods_DetailActivity.this, s,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	// 车主竞价应标
	private void Bid2() {
		// Same fields as Bid1 plus je, the amount typed in the bid dialog.
		username = phone.substring(0, 11);
		String url = "http://api.freight-app.example/driverbid2.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", username);
		params.addBodyParameter("orderid", orderid);
		params.addBodyParameter("carid", carid);
		params.addBodyParameter("je", jj_price.getText().toString());
		Log.e("Car_Goods_DetailActivity车主竞价应标", "orderid" + orderid + "carid"
				+ carid + "username" + username);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = JsonUtil
						.stringToJson(responseInfo.result);
				Log.e("车主竞价应标", responseInfo.result);
				try {
					String errcode = jsonObject.getString("errcode");
					if (errcode.equals("0")) {
						String msg = jsonObject.getString("msg");
						String ispay = jsonObject.getString("ispay");
						// If ispay is "True", the bid is followed only by a message to mpeople;
						// otherwise payment opens with status "1", the fixed deposit and the bid
						// amount.
						if(ispay.equals("True")){
							sendmessage("车主竞价成功！");
						}else{
							Intent intent = new Intent();
							intent.setClass(Car_Goods_DetailActivity.this,
									PayActivity.class);
							intent.putExtra("status", "1");
							intent.putExtra("bzj", "200");
							intent.putExtra("jj", jj_price.getText().toString());
							intent.putExtra("orderid", orderid);
							startActivity(intent);
						}
						Log.e("Car_Goods_DetailActivity", msg + "车主竞价应标成功");
					} else if (errcode.equals("1")) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(Car_Goods_DetailActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					// Finishes after either errcode, so a rejected bid closes the screen after its
					// msg toast.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("PayDemoActivity", s + "车主竞价应标失败");
				Toast.makeText(Car_Goods_DetailActivity.this, s,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initView must run before inintDate because the order callback writes into these views;
		// both requests run again on every resume, so the car count is refreshed after returning
		// from adding a car.
		initView();
		inintDate();
		CarList();

	}

}
