/*
 * Shows one freight order to the shipper who placed it, using the order id and deal mode passed in
 * the launching intent. Each resume and each pull-to-refresh calls Detail, which posts the order
 * id, fills the driver, goods, route and price views, and uses the status to decide which buttons
 * show. For some statuses it also fetches the vehicle's tracking box id through
 * ReadCurrentLocation and the bill through BillDetail. BillDetail works out the balance and sets
 * `which`, and the payment dialog reads `which` to choose between confirming the amount on the
 * server and opening the payment screen. Fields such as Driver, status, cph, isAtt and tboxid are
 * filled only by these responses, so any handler that reads them depends on a detail load having
 * finished first.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.AssessOthersActivity;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.util.CircleImageView;
import com.dranonex.huoyuntong.util.DESUtils;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.view.RefreshableScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in MyApplication.setActivities from onCreate until onDestroy, so the application-wide
 * set holds it exactly for its lifetime.
 */
public class User_OrderDetails extends Activity {
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_type;
	private TextView tv_num;
	private TextView tv_weight;
	private TextView tv_all_money;
	private TextView tv_all_real_money;
	private TextView tv_complain;
	private TextView tv_driver_note;
	private LinearLayout ll_driver_note;
	private TextView tv_status;
	private TextView tv_star_num;
	private TextView tv_goods;
	private TextView tv_nums;
	private Button bt_order_money;
	private Button bt_assess;
	
	private Button bt_complain;
	private Button bt_follow;
	private Button bt_position;
	private Button bt_confirm_money;
	private Button bt_extended_receipt;
	private ImageView iv_back;
	/**
	 * Order id from the launching intent, sent with every order-scoped request on this screen.
	 */
	private String orderId;
	/**
	 * The order "price" from the detail response with trailing zeros stripped, e.g. "150.00"
	 * becomes "150"; BillDetail compares it with the bill total to decide whether the real-amount
	 * line is shown.
	 */
	private String ordermoneey;
	private CircleImageView civ_pic;
     /**
      * Set by BillDetail and -1 until then; its sign picks refund text, empty text or amount-due
      * text, and through that the value of `which`.
      */
     private float balanceMoney = -1;
     /**
      * Bill extra amount plus bill order amount, -1 until BillDetail succeeds.
      */
     private float totalMoney = -1 ;
     /**
      * Suffix appended to the real order amount line while the order waits for payment.
      */
     private  String money;
     private TextView tv_start;
     private TextView end_start;
     /**
      * Plate text from the detail response; its first seven characters are used as the plate for
      * the tracking lookup and the map, so the code relies on it holding at least seven
      * characters.
      */
     private String cph;
     private RatingBar rb_star;
     /**
      * The "ew" value from the bill, the amount added on top of the bill's "je".
      */
     private String otherMoney; 
     private RefreshableScrollView refreshableView;
     private String   phone;
     /**
      * The "yjg" value from the detail response, with trailing zeros stripped when non-empty; in
      * the 车主竞价 mode it is the shown order amount and what the balance is measured against.
      */
     private String payMoney;
     /**
      * Balance rounded to two places with trailing zeros stripped; it is shown in the amount text
      * and passed to PayActivity as "bzj".
      */
     private String moneyString;
     /**
      * 1 when the balance is zero or negative, 2 when positive; it stays 0 before BillDetail
      * succeeds, and then neither branch of the confirm dialog runs.
      */
     private int which;
     /**
      * Status text from the detail response, matched against fixed status strings to choose the
      * visible controls and the position button's target.
      */
     private   String status;
     /**
      * Driver's phone number ("usertel"); used as the number to dial, the account to follow or
      * complain about, and the recipient of the arrival message.
      */
     private String Driver;
     /**
      * "IsAtt" from the detail response, where "True" means the driver is followed; it stays null
      * until the first successful load, which IsFollow checks.
      */
     private   String isAtt;
     /**
      * Holds the last element parsed from the tracking response.
      */
     JSONObject jsonObject;
     /**
      * Tracking box id from the last element of the tracking response; it stays null until a
      * response with at least one element arrives, and the position handler checks for that.
      */
     private String tboxid;
     /**
      * Start and end times ("fristime", "lasttime") from the detail response, passed to the trail
      * screen.
      */
     private String startTime;
     private String endTime;
     /**
      * Deal mode from the launching intent; "车主竞价" makes the amounts use payMoney instead of the
      * order price, so the intent is expected to carry it.
      */
     private String cjfs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.user_order_details);
		orderId = getIntent().getStringExtra("orderId");
		cjfs = getIntent().getStringExtra("cjfs");
		// The logged-in user's name from preferences, sent as "username" in follow, arrival and
		// rating requests.
		phone = PreferenceUtils.getString(this, "username");
		// Views must be looked up before inintClick attaches listeners to them; data is not loaded
		// here, because onResume runs Detail right after.
		inintView();
		inintClick();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void inintView() {
		refreshableView = (RefreshableScrollView) findViewById(R.id.refreshableView);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_star_num = (TextView) findViewById(R.id.tv_star_num);
		tv_status = (TextView) findViewById(R.id.tv_status);

		tv_goods = (TextView) findViewById(R.id.tv_goods);
		tv_nums = (TextView) findViewById(R.id.tv_nums);

		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_weight = (TextView) findViewById(R.id.tv_weight);

		tv_start = (TextView) findViewById(R.id.tv_start);
		end_start = (TextView) findViewById(R.id.end_start);
		
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_all_real_money = (TextView) findViewById(R.id.tv_all_real_money);
		
		tv_complain = (TextView) findViewById(R.id.tv_complain);
		tv_driver_note = (TextView) findViewById(R.id.tv_driver_note);
		
		bt_follow = (Button) findViewById(R.id.bt_follow);
		bt_complain = (Button) findViewById(R.id.bt_complain);
		bt_extended_receipt = (Button) findViewById(R.id.bt_extended_receipt);
		bt_assess = (Button) findViewById(R.id.bt_assess);
		bt_confirm_money = (Button) findViewById(R.id.bt_confirm_money);
		bt_order_money = (Button) findViewById(R.id.bt_order_money);
		bt_position = (Button) findViewById(R.id.bt_position);

		ll_driver_note = (LinearLayout) findViewById(R.id.ll_driver_note);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		civ_pic = (CircleImageView) findViewById(R.id.civ_pic);

		rb_star = (RatingBar) findViewById(R.id.rb_star);
	}

	private void inintClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the underlined phone asks before dialling; Driver is null until a detail load
		// has succeeded.
		tv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog(Driver);
			}
		});
		bt_complain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(User_OrderDetails.this,User_Complain_Activity.class);
				i.putExtra("orderid", orderId);
				startActivity(i);
				
			}
		});
		bt_extended_receipt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only shows a notice; no request is sent for this button.
				Toast.makeText(User_OrderDetails.this, "此处为延长收货", Toast.LENGTH_SHORT).show();
			}
		});
		bt_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IsFollow();
			}
		});
		bt_assess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current user and the driver's phone to the rating screen.
				Intent intent = new Intent(User_OrderDetails.this,AssessOthersActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("other", Driver);
				startActivity(intent);
			}
		});
		tv_complain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the order and the driver's phone under the keys orderId and tuser.
				Intent i = new Intent(User_OrderDetails.this,User_ComplainToDriver_Activity.class);
				i.putExtra("orderId", orderId);
				i.putExtra("tuser", Driver);
				startActivity(i);
			}
		});
		//位置
		bt_position.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled only while the target is chosen; startActivity returns at once, so the
				// button is enabled again at the end of this same handler.
				bt_position.setClickable(false);
				// For a completed deal Detail relabels this button 行车轨迹, and it opens the trail
				// with the box id and time range. For any other status it opens the live map, but
				// only after ReadCurrentLocation has stored a box id.
				if(status.equals("交易完成")){
					//交易完成显示行车轨迹
					Intent i = new Intent(User_OrderDetails.this,User_TrailActivity.class);
					i.putExtra("tboxid",tboxid);
					i.putExtra("startTime",startTime);
					i.putExtra("endTime",endTime);
					startActivity(i);
				}else{
					//已成交其他状态显示地图
					if(tboxid!=null){
						// Same seven-character plate prefix that Detail sends to the tracking
						// lookup.
						String number = cph.substring(0,7);
						Log.e("number", number);
						Intent i = new Intent(User_OrderDetails.this,User_MapActivity.class);
						i.putExtra("tboxid",tboxid);
						i.putExtra("cph",number);
						startActivity(i);
					}else{
						Toast.makeText(User_OrderDetails.this, "暂无车辆位置！ ", Toast.LENGTH_SHORT).show();
					}
				}
				
				bt_position.setClickable(true);
			
			}
		});
		bt_confirm_money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfirmArrive();
			}
		});
		bt_order_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Greyed and disabled so the payment dialog cannot be stacked; the dialog's
				// cancel, its PayActivity branch, or confirmMoney's response restores it.
				bt_order_money.setClickable(false);
				bt_order_money.setBackgroundColor(getResources().getColor(R.color.grey));
				dialog();
			}
		});
		refreshableView.setOnRefreshListener(new RefreshableScrollView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				// Detail ends the refresh animation only when the response has errcode 0.
				Detail();
			}
		}, 5);
	}


	/**
	 * Toggles the follow state using the last loaded isAtt, and keeps the button disabled until
	 * the request's callback enables it again.
	 */
	private void IsFollow() {
		if (isAtt == null) {// 详情未取到时不知道是否已关注
			return;
		}
		bt_follow.setClickable(false);

		if(isAtt.equals("True")){
			CancelFollow();
		}else{
			AttFollow();
		}
	}

	//关注
	private void AttFollow() {
		// Posts the user and the driver; on errcode 0 it reloads details, so isAtt and the button
		// text flip to the new state.
		String url = "http://api.freight.example/AttDriver.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		params.addBodyParameter("Duser", Driver);
		Log.e("AttFollow()",phone + "phone" + Driver);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Enabled again before parsing, so the button stays usable even when the body is
				// not the expected JSON.
				bt_follow.setClickable(true);
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "关注成功" + msg);
						Toast.makeText(User_OrderDetails.this, "关注成功", Toast.LENGTH_SHORT).show();
						Detail();
					}else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "关注失败" + msg);
						Toast.makeText(User_OrderDetails.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("User_OrderDetails",arg1);
				bt_follow.setClickable(true);
			}
		});
	}

	//取消关注
	private void CancelFollow() {
		// Mirrors AttFollow against the cancel endpoint; success reloads details, which relabels
		// the button 关注.
		String url = "http://api.freight.example/CancelAttDriver.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		params.addBodyParameter("Duser", Driver);
		Log.e("CancelFollow()",phone + "phone" + Driver);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// As in AttFollow, enabled again before parsing.
				bt_follow.setClickable(true);
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "取消关注成功" + msg);
						Toast.makeText(User_OrderDetails.this, "取消关注成功", Toast.LENGTH_SHORT).show();
						Detail();
					}else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "取消关注失败" + msg);
						Toast.makeText(User_OrderDetails.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				bt_follow.setClickable(true);
				Log.e("User_OrderDetails",arg1);
			}
		});
	}
	
	/**
	 * Confirms delivery for this order. On errcode 0 it shows the rating button at once, messages
	 * the driver, and reloads details so the new status drives the layout.
	 */
	private void ConfirmArrive() {
		String url = "http://api.freight.example/ConfirmArrive.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		params.addBodyParameter("orderid", orderId);
		Log.e("User_OrderDetails", phone + "  orderId  " + orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "确认收货" + msg);
						Toast.makeText(User_OrderDetails.this, "收货完成", Toast.LENGTH_SHORT).show();
						bt_assess.setVisibility(View.VISIBLE);
						sendmessage();//通知司机货主已确认收货
						Detail();
					}else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "收货失败" + msg);
						Toast.makeText(User_OrderDetails.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("User_OrderDetails",arg1);
			}
		});
	}
	
	/**
	 * Sends a fixed text to the driver's account; a successful reply is only logged, any parse
	 * error is only printed, and a transport failure shows its message.
	 */
	private void sendmessage(){
		String url = "http://api.freight.example/SendMessage.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", Driver);
		params.addBodyParameter("content", "货主确认收货！");
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("User_OrderDetailsSendMessage", arg0.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", msg + "确认收货");
					}else if (result.getString("errcode").equals("1")) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(User_OrderDetails.this, arg1, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onResume() {
		// Runs on the first start and on every return, e.g. from PayActivity or a complaint
		// screen, so the status shown is current.
		Detail();
		super.onResume();
	}
	/**
	 * Loads the order details and derives the whole layout from them; statuses are checked in
	 * separate ifs, so one response can pass through several blocks below.
	 */
	private void Detail() {
		String url = "http://api.freight.example/GetTbinfobyUser.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("User_OrderDetails", arg0.result);
				try {
					// The follow button is shown as soon as any reply arrives, even one with
					// errcode 1.
					bt_follow.setVisibility(View.VISIBLE);
					if (result.getString("errcode").equals("0")) {
						ImageLoader.getInstance().displayImage(result.getString("headimg"), civ_pic);
						tv_name.setText(result.getString("name"));
						Driver = result.getString("usertel");
						tv_phone.setText(Driver);
						// Underlines the number; tapping it opens the call dialog.
						tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						cph = result.getString("cph");
						startTime = result.getString("fristime");
						endTime = result.getString("lasttime");
						// An empty score shows 暂无评分; otherwise the rating bar takes the raw value
						// and the text rounds it half up to a whole number, e.g. "4.5" shows as
						// "5分".
						if (TextUtils.isEmpty(result.getString("pf"))) {
							tv_star_num.setText("暂无评分");
						} else {
							rb_star.setRating(Float.valueOf(result.getString("pf")));
							tv_star_num.setText((new BigDecimal(result.getString("pf")).setScale(
									0, BigDecimal.ROUND_HALF_UP))
									+ "分");
						}
						status = result.getString("status");
						tv_status.setText(status);
						tv_num.setText("车牌：" + cph);
						tv_goods.setText("产品名称：" + result.getString("product"));
						// An empty quantity or weight is shown as 1.
						if (TextUtils.isEmpty(result.getString("sl"))) {
							tv_nums.setText("数量：1");
						} else {
							tv_nums.setText("数量：" + result.getString("sl"));
						}
						if (TextUtils.isEmpty(result.getString("zl"))) {
							tv_weight.setText("重量：1吨");
						} else {
							tv_weight.setText("重量：" + result.getString("zl") + "吨");
						}
						tv_type.setText("车型："
								+ result.getString("ystype"));
						tv_start.setText(result.getString("ccity"));
						end_start.setText(result.getString("dcity"));
						isAtt = result.getString("IsAtt");
						if(isAtt.equals("True")){
							bt_follow.setText("取消关注");
						}else{
							bt_follow.setText("关注");
						}
						payMoney = result.getString("yjg");
						if(!TextUtils.isEmpty(payMoney)){
							// Stripped for display, e.g. "200.50" becomes "200.5".
							payMoney = new BigDecimal(payMoney).stripTrailingZeros().toPlainString();
						}
						ordermoneey = result.getString("price");
						ordermoneey = new BigDecimal(ordermoneey).stripTrailingZeros().toPlainString();
						// The bidding mode shows the "yjg" amount; every other mode shows the
						// order price.
						if(cjfs.equals("车主竞价")){
							tv_all_money.setText("订单金额："+payMoney+"元");
						}else{
							tv_all_money.setText("订单金额："+ordermoneey+"元");
						}
						
						if (status.equals("已成交")) {
							// Each of these four statuses asks for the vehicle's box id, so the
							// position button has a target by the time it is used.
							ReadCurrentLocation(cph.substring(0, 7));
							tv_status.setVisibility(View.GONE);
							Drawable rightDrawable = getResources()
									.getDrawable(R.drawable.landing);
							// setCompoundDrawables draws using the drawable's own bounds, so they
							// must be set, here to 30 by 30 pixels.
							rightDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(
									rightDrawable, null, null,
									null);
							tv_status.setVisibility(View.VISIBLE);
							bt_position.setVisibility(View.VISIBLE);
						}
						if (status.equals("运输中")) {
							ReadCurrentLocation(cph.substring(0, 7));
							Drawable rightDrawable = getResources()
									.getDrawable(R.drawable.landing);
							rightDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(
									rightDrawable, null, null,
									null);
							tv_status.setVisibility(View.VISIBLE);
							bt_position.setVisibility(View.VISIBLE);
						}
						if (status.equals("等待付款")) {
							ReadCurrentLocation(cph.substring(0, 7));
							Drawable rightDrawable = getResources()
									.getDrawable(R.drawable.my_balance);
							rightDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(
									rightDrawable, null, null,
									null);
							tv_status.setVisibility(View.VISIBLE);
							bt_position.setVisibility(View.VISIBLE);
							//账单详情
							BillDetail();
						}else{
							// Both else branches hide the complaint button, so for 等待付款 the one at
							// the 交易完成 check still hides it, and BillDetail's reply shows it
							// again.
							bt_complain.setVisibility(View.GONE);
						}
						if (status.equals("交易完成")) {
							ReadCurrentLocation(cph.substring(0, 7));
							bt_position.setVisibility(View.VISIBLE);
							// A completed deal turns the position button into the trail button.
							bt_position.setText("行车轨迹");
							Drawable rightDrawable = getResources()
									.getDrawable(R.drawable.finished);
							rightDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(
									rightDrawable, null, null,
									null);
							tv_status.setVisibility(View.VISIBLE);
							BillDetail();
							tv_complain.setVisibility(View.VISIBLE);
							bt_assess.setVisibility(View.VISIBLE);
						}else{
							bt_complain.setVisibility(View.GONE);
						}
						// Reached only on errcode 0, so a failed reload leaves the pull-to-refresh
						// header open.
						refreshableView.finishRefreshing();
					}else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "获取详情失败" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("User_OrderDetails",arg1);
			}
		});
	}

	/**
	 * Fetches the bill, works out the total and the balance, sets `which` and the button label,
	 * and shows the amount line and payment controls only while the order waits for payment.
	 */
	private void BillDetail() {
		String url = "http://api.freight.example/GetBill.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		Log.e("GetBill.aspx", orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("User_BillDetail", arg0.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String noteString = result.getString("bz");
						tv_driver_note.setText(noteString) ;	
						String orderMoney = result.getString("je");
						otherMoney = result.getString("ew");
						// Example with je "100" and ew "20": balanceMoney is 20 and totalMoney is
						// 120.
						balanceMoney = Float.valueOf(otherMoney);
						totalMoney = Float.valueOf(otherMoney) + Float.valueOf(orderMoney);
						// The float goes through BigDecimal, is rounded to two places, and has
						// trailing zeros stripped, so 120.0 shows as "120".
						String realMoney = new BigDecimal(totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
						if(cjfs.equals("车主竞价")){
							if(!TextUtils.isEmpty(payMoney)){
								if(Float.valueOf(payMoney)>Float.valueOf(orderMoney)){
									balanceMoney = totalMoney-balanceMoney;
								}
								// In bidding mode the balance ends as the total minus the bid
								// amount, e.g. 120 - 90 gives 30.
								balanceMoney  = totalMoney-Float.valueOf(payMoney);
								Log.e("a",""+balanceMoney);
								// Provisional text; it is replaced below in every case where the
								// amount line displays it.
								money = balanceMoney+"0";
								moneyString = new BigDecimal(balanceMoney).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
							}
						}else{
							// In other modes the balance is the extra amount alone, e.g. 20, which
							// gives which 2.
							money = balanceMoney+"0";
							moneyString = new BigDecimal(balanceMoney).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
						}
						if (balanceMoney < 0) {
							// substring(1) drops the minus sign, e.g. "-15" gives "(退还金额15元)".
							money =  "(退还金额"+moneyString.substring(1, moneyString.length())+"元)";
							which = 1;
						} else if(balanceMoney == 0){
							money =  "";
							which = 1;
						}else {
							// The amount-due text is built only while the order waits for payment,
							// the only case that displays it.
							if(status.equals("等待付款")){
								money =  "(还需支付"+moneyString+"元)";
							}
							which = 2;
						}

						if(status.equals("等待付款")){
							//等待付款货主可以操作金额
							if(TextUtils.isEmpty(noteString)){
								// The driver's note row appears only when the bill carries a note.
								ll_driver_note.setVisibility(View.GONE);
							}else{
								ll_driver_note.setVisibility(View.VISIBLE);
							}
							tv_all_real_money.setText("实际订单金额：" + realMoney +"元"+money);
							bt_order_money.setVisibility(View.VISIBLE);
							bt_complain.setVisibility(View.VISIBLE);
						}else{
							tv_all_real_money.setText("实际订单金额：" + realMoney + "元");
							bt_order_money.setVisibility(View.GONE);
							bt_complain.setVisibility(View.GONE);
						}
						// In bidding mode the real-amount line always shows; otherwise it hides
						// when it matches the stripped price, e.g. price "120.00" becomes "120"
						// and equals realMoney "120".
						if(cjfs.equals("车主竞价")){
							tv_all_real_money.setVisibility(View.VISIBLE);
						}else{
							if(realMoney.equals(ordermoneey)){
								tv_all_real_money.setVisibility(View.GONE);
							}else{
								tv_all_real_money.setVisibility(View.VISIBLE);
							}
						}
						// The label matches what the confirm dialog will do for this value of
						// `which`.
						if(which == 1){
							bt_order_money.setText("确认收货及金额");
						}else if(which == 2){
							bt_order_money.setText("确认支付");
						}
					}else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", "获取详情失败" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("User_OrderDetails",arg1);
			}
		});
	}

	/**
	 * Used when the balance is zero or negative; it confirms the amount on the server, and on
	 * errcode 0 it reloads details.
	 */
	private void confirmMoney() {
		String url =  "http://api.freight.example/PayHK.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject result = JsonUtil.stringToJson(arg0.result);
				Log.e("账单详情", arg0.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("User_OrderDetails", msg + "确认金额");
						MTool.setNumString("0x0100");
						Detail();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Toast.makeText(User_OrderDetails.this, msg, Toast.LENGTH_SHORT).show();
					}
					// Restored after an errcode 0 or 1 reply; a parse error skips this step.
					bt_order_money.setClickable(true);
					bt_order_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_color_orange_full));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(User_OrderDetails.this, arg1, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The message shows the argument, but the dial intent uses the Driver field; the only caller
	 * passes Driver, so both match.
	 */
	private void dialog(String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否拨打" + phone);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ Driver));
				startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Builds [{"cph": num}], encrypts it with DESUtils, turns the bytes into a UTF-8 string,
	 * URL-encodes that, and posts it as "data". The reply is read as a JSON array.
	 */
	private void ReadCurrentLocation(String num) {
			   
		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("cph", num);
			jsonArray.put(object);
		} catch (Exception e) {
		}
		
		String url = "http://tbox.freight.example/api/GetTboxInfo.aspx";
		
		Log.e("GetTboxInfo",jsonArray.toString());
		
		RequestParams params = new RequestParams();
		String encodedData= null;
		try {
			encodedData = new String(DESUtils.encrypt(jsonArray.toString()),
					"UTF-8");
			encodedData = URLEncoder.encode(encodedData,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("data", encodedData);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("GetTboxInfo.result",arg0.result);
				try {
					// The loop keeps the box id of the last element; an empty array leaves tboxid
					// as it was.
					JSONArray jsonArray =new JSONArray(arg0.result);
					for(int i=0;i<jsonArray.length();i++){
						jsonObject = (JSONObject) jsonArray.get(i);
					    tboxid = jsonObject.getString("tboxid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			   
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("GetTboxInfo", "onFailure" + arg1);
			}
		});
	}
	
	/**
	 * Confirms the payment action that BillDetail chose through `which`.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确认支付金额");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// For which 1 the button stays disabled until confirmMoney's reply restores it.
				if(which==1){
					confirmMoney();
				}else if(which==2){
					Log.e("货主确认", "货主确认");
					// Opens the payment screen with status "3", the rounded balance and the order
					// id, then restores the button at once.
					Intent intent = new Intent(User_OrderDetails.this,PayActivity.class);
					intent.putExtra("status", "3");
					intent.putExtra("bzj", moneyString);
					intent.putExtra("orderid", orderId);
					startActivity(intent);
					bt_order_money.setClickable(true);
					bt_order_money.setBackgroundResource(R.drawable.button_color_orange_full);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling restores the button that the click handler greyed out.
				dialog.dismiss();
				bt_order_money.setClickable(true);
				bt_order_money.setBackgroundResource(R.drawable.button_color_orange_full);
			}
		});
		builder.create().show();
	}

}
