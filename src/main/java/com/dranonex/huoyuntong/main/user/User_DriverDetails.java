/*
 * Shows one driver's name, quoted price, average rating and reviews for an order, and lets the
 * shipper dial that driver or confirm them for the order through a dialog. onCreate reads six
 * string extras from the launching Intent, sets the views and the confirm button's visibility,
 * then posts the driver's phone to a review endpoint whose response fills the avatar, star bar and
 * review list. Confirming runs showDialog, then confirmDriver, then sendmessage. On success it
 * sets the shared MTool value to "0x0100", which User_Fragment_HomePage.onResume checks to reload
 * its list, and closes this screen.
 */
package com.dranonex.huoyuntong.main.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.MyAssessBean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_myassess;
import com.dranonex.huoyuntong.util.CircleImageView;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is in MyApplication.setActivities from onCreate until onDestroy.
 */
public class User_DriverDetails extends Activity {

	private CircleImageView civ_pic;
	private ImageView iv_back;
	private TextView tv_name, tv_star_num, tv_price;
	private RatingBar rb_star;
	/**
	 * bt_comfirm is the confirm button on this screen; the dialog's own confirm button is kept in
	 * bt_confirm below.
	 */
	private Button bt_call, bt_comfirm;

	private ListView lv_assess;
	private List<MyAssessBean> mBean;
	private Adapter_list_myassess adapter;
	/**
	 * All six come from Intent extras; phone is used for dialing, as Duser when confirming, as the
	 * username for the review query and as the message recipient.
	 */
	private String orderid, name, phone, price, status, iszb;
	/**
	 * Re-bound on every showDialog call, so it always refers to the newest dialog's button;
	 * confirmDriver's callbacks re-enable it.
	 */
	private Button bt_confirm;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		this.setContentView(R.layout.user_driver_details_list);
		orderid = getIntent().getStringExtra("orderid");
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		price = getIntent().getStringExtra("price");
		status = getIntent().getStringExtra("status");
		iszb = getIntent().getStringExtra("iszb");
		// Views must be found before click listeners are attached, and before assess(), whose
		// callback writes into civ_pic, tv_star_num, rb_star and lv_assess.
		inintView();
		inintCLick();
		// 评价
		assess();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void inintView() {
		civ_pic = (CircleImageView) findViewById(R.id.civ_pic);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_star_num = (TextView) findViewById(R.id.tv_star_num);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		bt_call = (Button) findViewById(R.id.bt_call);
		bt_comfirm = (Button) findViewById(R.id.bt_comfirm);
		lv_assess = (ListView) findViewById(R.id.lv_assess);
		tv_name.setText(name);
		tv_price.setText(price);
		// The confirm button shows only when status is "已发布" and iszb is anything but "True";
		// every other status hides it. Both extras must be present, since equals is called on
		// them.
		if (status.equals("已发布")) {
			if (iszb.equals("True")) {
				bt_comfirm.setVisibility(View.INVISIBLE);
			} else {
				bt_comfirm.setVisibility(View.VISIBLE);
			}
		} else {
			bt_comfirm.setVisibility(View.INVISIBLE);
		}
	}

	private void inintCLick() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User_DriverDetails.this.finish();
			}
		});

		bt_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phone));
				startActivity(intent);
			}
		});

		bt_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(orderid, phone);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showDialog(final String orderid, final String phone) {
		try {
			LayoutInflater mLayoutInflater;
			View dialogView;
			mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = mLayoutInflater.inflate(
					R.layout.user_confirm_bid_dialog, null);
			final RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.rg);
			final RadioButton rb_call = (RadioButton) dialogView
					.findViewById(R.id.rb_call);
			// The change listener is attached below, so this initial check does not run its
			// switch.
			rb_call.setChecked(true);
			final RadioButton rb_write = (RadioButton) dialogView
					.findViewById(R.id.rb_write);

			final LinearLayout ll_phone = (LinearLayout) dialogView
					.findViewById(R.id.ll_phone);
			final RelativeLayout rl_details = (RelativeLayout) dialogView
					.findViewById(R.id.rl_details);
			final EditText et_send_name = (EditText) dialogView
					.findViewById(R.id.et_send_name);
			final EditText et_send_phone = (EditText) dialogView
					.findViewById(R.id.et_send_phone);
			final EditText et_send_address = (EditText) dialogView
					.findViewById(R.id.et_send_address);
			final EditText et_get_name = (EditText) dialogView
					.findViewById(R.id.et_get_name);
			final EditText et_get_phone = (EditText) dialogView
					.findViewById(R.id.et_get_phone);
			final EditText et_get_address = (EditText) dialogView
					.findViewById(R.id.et_get_address);
			final EditText et_note = (EditText) dialogView
					.findViewById(R.id.et_note);
			bt_confirm = (Button) dialogView.findViewById(R.id.bt_confirm);
			Button bt_call = (Button) dialogView.findViewById(R.id.bt_call);

			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// Each case swaps which radio button gets the white background and which the
					// blue one, and shows either the phone panel or the details form.
					switch (checkedId) {
					// 电话联系
					case R.id.rb_call:
						rb_call.setChecked(true);
						rb_call.setBackgroundColor(getResources().getColor(
								R.color.white));
						rb_write.setBackgroundColor(getResources().getColor(
								R.color.public_blue));
						ll_phone.setVisibility(View.VISIBLE);
						rl_details.setVisibility(View.GONE);
						break;
					// 填写装货信息
					case R.id.rb_write:
						rb_write.setChecked(true);
						rb_write.setBackgroundColor(getResources().getColor(
								R.color.white));
						rb_call.setBackgroundColor(getResources().getColor(
								R.color.public_blue));
						rl_details.setVisibility(View.VISIBLE);
						ll_phone.setVisibility(View.GONE);
						break;

					default:
						break;
					}
				}
			});

			// Kept in a field so confirmDriver's success callback can dismiss it.
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 设置dialog的视图
			dialog.setContentView(dialogView);
			dialog.show();

			bt_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拨打电话
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phone));
					startActivity(intent);
				}
			});

			// 点击确认
			bt_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Phone mode sends empty strings for all seven detail fields and ctype "电话联系".
					if (rb_call.isChecked()) {
						// Disabled until the request answers, so repeated taps do not send the
						// confirmation twice.
						bt_confirm.setClickable(false);
						confirmDriver(orderid, phone, "", "", "", "", "", "",
								"", "电话联系");
					} else {
						Log.e("et_send_name",
								et_send_name.getText().toString().trim()
										+ et_send_phone.getText().toString()
												.trim());
						// The six required fields are checked in order and only the first empty
						// one is reported, with no request sent; the note is optional. Example:
						// sender name filled but sender phone blank shows the sender-phone toast.
						if (TextUtils.isEmpty(et_send_name.getText().toString()
								.trim())) {
							Toast.makeText(User_DriverDetails.this, "请填写发货人姓名",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils
								.isEmpty(et_send_phone.getText().toString()
										.trim())) {
							Toast.makeText(User_DriverDetails.this, "请填写发货人联系电话",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils
								.isEmpty(et_send_address.getText().toString()
										.trim())) {
							Toast.makeText(User_DriverDetails.this, "请填写发货详细地址",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils
								.isEmpty(et_get_name.getText().toString()
										.trim())) {
							Toast.makeText(User_DriverDetails.this, "请填写收货人姓名",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils
								.isEmpty(et_get_phone.getText().toString()
										.trim())) {
							Toast.makeText(User_DriverDetails.this, "请填收货人联系电话",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils
								.isEmpty(et_get_address.getText().toString()
										.trim())) {
							Toast.makeText(User_DriverDetails.this, "请填写收货详细地址",
									Toast.LENGTH_SHORT).show();
						} else {
							// Same guard as in phone mode; confirmDriver's callbacks turn it back
							// on.
							bt_confirm.setClickable(false);
							confirmDriver(
									orderid,
									phone,
									et_send_name.getText()
											.toString()
											.trim(),
									et_send_phone.getText()
											.toString()
											.trim(),
									et_send_address.getText()
											.toString()
											.trim(),
									et_get_name.getText()
											.toString()
											.trim(),
									et_get_phone.getText()
											.toString()
											.trim(),
									et_get_address.getText()
											.toString()
											.trim(),
									et_note.getText().toString().trim(),
									"填写具体装货信息");
						}
					}
				}
			});

			// dialog宽度为屏幕宽度减50，高度自适应，居中显示
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mwidth = dm.widthPixels;
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Raw pixels, not dp: on a screen 1080 pixels wide lp.width becomes 1030.
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);

			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the confirmation: the c-fields are the sender, the d-fields the receiver, bz the note
	 * and ctype the chosen mode.
	 */
	private void confirmDriver(String orderid, String phone, String cname,
			String ctel, String ccaddress, String dname, String dtel,
			String ddaddress, String bz, String ctype) {
		String url = "http://api.example/EvaDriver.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderid);
		params.addBodyParameter("Duser", phone);
		params.addBodyParameter("cname", cname);
		params.addBodyParameter("ctel", ctel);
		params.addBodyParameter("ccaddress", ccaddress);
		params.addBodyParameter("dname", dname);
		params.addBodyParameter("dtel", dtel);
		params.addBodyParameter("ddaddress", ddaddress);
		params.addBodyParameter("bz", bz);
		params.addBodyParameter("ctype", ctype);
		Log.e("车主应标", orderid + phone + cname + ctel + ccaddress + dname
				+ dtel + ddaddress + bz + ctype);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("result", response.result);
				try {
					// errcode "0" notifies the driver, sets the reload value, dismisses the dialog
					// and finishes; "1" only shows a failure toast; any other code shows nothing.
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("Adapter_list_bid", msg + "确认成功");
						Toast.makeText(User_DriverDetails.this, "确认成功！",
								Toast.LENGTH_SHORT).show();
						// 发送消息
						sendmessage(phone);
						// Read by User_Fragment_HomePage.onResume, which reloads its list and then
						// resets this value to "0".
						MTool.setNumString("0x0100");
						dialog.dismiss();
						finish();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Adapter_list_bid", msg + "确认失败");
						Toast.makeText(User_DriverDetails.this, "确认失败",
								Toast.LENGTH_SHORT).show();
					}
					// Reached for any errcode, so the user can retry after a failed confirmation.
					bt_confirm.setClickable(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				bt_confirm.setClickable(true);
				Toast.makeText(User_DriverDetails.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Loads the driver's avatar, average score and review list by posting phone as username.
	 */
	private void assess() {
		String url = "http://api.example/GetPJ.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("User_DriverDetails", "我的评价: " + response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						Log.e("User_DriverDetails", "获取我的评价成功"
								+ result.getString("msg"));
						ImageLoader.getInstance().displayImage(
								result.getString("headimg"), civ_pic);
						// An empty AVG shows "暂无评价" and leaves the rating bar unset. Otherwise the
						// text is AVG rounded half-up to a whole number and the bar gets the raw
						// value: AVG "4.5" shows "5分" with 4.5 stars.
						if (TextUtils.isEmpty(result.getString("AVG"))) {
							tv_star_num.setText("暂无评价");
						} else {
							BigDecimal b = new BigDecimal(result
									.getString("AVG"));
							tv_star_num.setText(b.setScale(0,
									BigDecimal.ROUND_HALF_UP) + "分");
							rb_star.setRating(Float
									.valueOf(result.getString("AVG")));
						}
						JSONArray array = result.getJSONArray("list");
						// The list and adapter are rebuilt from scratch on each response.
						mBean = new ArrayList<MyAssessBean>();
						int length = array.length();
						// With zero reviews only a toast appears and lv_assess keeps no adapter.
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								JSONObject js = array.getJSONObject(i);
								MyAssessBean bean = JsonUtil.jsonToBean(js
										.toString(), MyAssessBean.class);
								mBean.add(bean);
							}
							adapter = new Adapter_list_myassess(User_DriverDetails.this,
									mBean);
							lv_assess.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(User_DriverDetails.this, "暂无评价",
									Toast.LENGTH_SHORT).show();
						}
					} else if (result.getString("errcode").equals("1")) {
						Log.e("User_DriverDetails:errcode", "获取我的评价失败"
								+ result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("User_DriverDetails:onFailure", "获取我的评价" + msg);
			}
		});
	}

	// 发送消息
	private void sendmessage(String username) {
		// Sends fixed content to the given username; the result is only logged and nothing on
		// screen depends on it.
		String url = "http://api.example/SendMessage.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", username);
		params.addBodyParameter("content", "已经确认应标");
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivitySendMessage", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("adapter_list_bid", msg + "确认竞价");
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("adapter_list_bid", msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("adapter_list_bid", msg);
			}
		});
	}

}
