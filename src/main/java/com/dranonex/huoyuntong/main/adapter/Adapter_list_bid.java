/*
 * Shows the bids on one order as rows of the user_bid_item layout and lets the user dial a bidder,
 * open that bidder's details, or confirm one bidder as the winner. Confirming opens a dialog built
 * by showDialog, and its confirm button calls confirmDriver, which posts the choice to
 * EvaDriver.aspx. When the reply's errcode is "0", confirmDriver calls sendmessage to notify the
 * driver, closes the dialog and asks the activity to reload through initData. The fields dialog
 * and bt_confirm hold the most recently opened dialog and its button, and the HTTP callbacks later
 * dismiss and re-enable them.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Bid_Bean;
import com.dranonex.huoyuntong.main.user.User_BidActivity;
import com.dranonex.huoyuntong.main.user.User_DriverDetails;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_list_bid extends BaseAdapter {

	private List<Bid_Bean> datas;
	private LayoutInflater inflater;
	/**
	 * Typed as User_BidActivity rather than Context because the adapter calls its initData and
	 * getWindowManager methods.
	 */
	private User_BidActivity mContext;
	/**
	 * Status of the order the bids belong to. getView compares it against a literal and the row
	 * click passes it to User_DriverDetails, so it must not be null.
	 */
	private String status;
	private Dialog dialog;
	private Button bt_confirm;
	/**
	 * Price label built most recently by getView. Each rendered row overwrites it, so a row's
	 * listener cannot read it later and expect that row's value.
	 */
	private String price;

	public Adapter_list_bid(User_BidActivity context, List<Bid_Bean> datas,
			String status) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.datas = datas;
		this.status = status;
	}

	@Override
	public int getCount() {
		return (0 == datas.size()) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHlder viewHlder = null;
		if (convertView == null) {
			viewHlder = new ViewHlder();
			convertView = inflater
					.inflate(R.layout.user_bid_item, parent, false);
			viewHlder.civ_pic = (ImageView) convertView
					.findViewById(R.id.civ_pic);
			viewHlder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHlder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHlder.tv_star_num = (TextView) convertView
					.findViewById(R.id.tv_star_num);
			viewHlder.bt_call = (Button) convertView.findViewById(R.id.bt_call);
			viewHlder.bt_comfirm = (Button) convertView
					.findViewById(R.id.bt_comfirm);
			viewHlder.rb_star = (RatingBar) convertView
					.findViewById(R.id.rb_star);
			viewHlder.ll_bid = (LinearLayout) convertView
					.findViewById(R.id.ll_bid);
			viewHlder.ll_name = (LinearLayout) convertView
					.findViewById(R.id.ll_name);
			viewHlder.bt_msg = (Button) convertView.findViewById(R.id.bt_msg);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		final Bid_Bean bean = datas.get(position);
		ImageLoader.getInstance().displayImage(bean.getHeadimg(),
				viewHlder.civ_pic, Util.setOptions());
		viewHlder.tv_name.setText(bean.getName());
		// The confirm button is shown only when the status equals this literal and the bid's iszb
		// value is not exactly "True" (the match is case-sensitive). The message button is hidden
		// in every branch, and both status and getIszb must be non-null.
		if (status.equals("已发布")) {
			if (bean.getIszb().equals("True")) {
				viewHlder.bt_msg.setVisibility(View.GONE);
				viewHlder.bt_comfirm.setVisibility(View.GONE);
			} else {
				viewHlder.bt_msg.setVisibility(View.GONE);
				viewHlder.bt_comfirm.setVisibility(View.VISIBLE);
			}
		} else {
			viewHlder.bt_msg.setVisibility(View.GONE);
			viewHlder.bt_comfirm.setVisibility(View.GONE);
		}

		// The label prefix depends on whether cjfs equals this literal. A null or empty je gives
		// the no-quote label instead of an amount, while je "350" gives the prefix followed by
		// ￥350.
		if (bean.getCjfs().equals("车主竞价")) {
			if (bean.getJe() != null && !"".equals(bean.getJe())) {
				viewHlder.tv_price.setText("目前最低：￥" + bean.getJe());
				price = "目前最低：￥" + bean.getJe();
			} else {
				viewHlder.tv_price.setText("目前最低：暂无报价");
				price = "目前最低：暂无报价";
			}
		} else {
			if (bean.getJe() != null && !"".equals(bean.getJe())) {
				viewHlder.tv_price.setText("客户出价：￥" + bean.getJe());
				price = "客户出价：￥" + bean.getJe();
			} else {
				viewHlder.tv_price.setText("客户出价：暂无报价");
				price = "客户出价：暂无报价";
			}
		}
		// keep this row's price for its click listener
		final String itemPrice = price;
		// pf must parse as a number. The rating bar gets its float value, and the label rounds it
		// half-up to a whole number, so "4.5" shows 5 and "4.4" shows 4; a non-numeric value
		// throws NumberFormatException.
		if (bean.getPf() != null && !"".equals(bean.getPf())) {
			viewHlder.rb_star.setRating(Float.valueOf(bean.getPf()));
			viewHlder.tv_star_num.setText(new BigDecimal(bean.getPf())
					.setScale(0, BigDecimal.ROUND_HALF_UP)
					+ "分");
		} else {
			viewHlder.rb_star.setRating(0);
			viewHlder.tv_star_num.setText("暂无评分");
		}
		// ACTION_DIAL only opens the dialer with the bidder's username filled in as the number; it
		// does not place the call.
		viewHlder.bt_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + bean.getUsername()));
				mContext.startActivity(intent);
			}
		});
		// Passes this row's order id and bidder username, which confirmDriver later posts as
		// orderid and Duser.
		viewHlder.bt_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(bean.getOrderid(), bean.getUsername());
			}
		});
		// Opens the bidder details screen with this row's data and the adapter's status, so that
		// screen gets the same inputs the row was drawn from.
		viewHlder.ll_bid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, User_DriverDetails.class);
				i.putExtra("orderid", bean.getOrderid());
				i.putExtra("name", bean.getName());
				i.putExtra("phone", bean.getUsername());
				i.putExtra("price", itemPrice);
				i.putExtra("status", status);
				i.putExtra("iszb", bean.getIszb());
				mContext.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Builds and shows the confirmation dialog for one bid, with call mode preselected. Switching
	 * the radio group swaps the phone panel for the delivery-details form. Any exception while
	 * building the dialog is caught and only printed, in which case the dialog does not appear.
	 */
	@SuppressLint("InflateParams")
	private void showDialog(final String orderid, final String phone) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(
					R.layout.user_confirm_bid_dialog, null);
			RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.rg);
			final RadioButton rb_call = (RadioButton) dialogView
					.findViewById(R.id.rb_call);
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
			// Stored in the field rather than a local so that confirmDriver's callbacks can
			// re-enable it when the request ends. Opening another dialog replaces it.
			bt_confirm = (Button) dialogView.findViewById(R.id.bt_confirm);
			Button bt_call = (Button) dialogView.findViewById(R.id.bt_call);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The checked tab gets a white background and the other tab gets the blue one,
					// and only the matching panel stays visible.
					switch (checkedId) {
					case R.id.rb_call:
						rb_call.setChecked(true);
						rb_call.setBackgroundColor(mContext.getResources()
								.getColor(R.color.white));
						rb_write.setBackgroundColor(mContext.getResources()
								.getColor(R.color.public_blue));
						ll_phone.setVisibility(View.VISIBLE);
						rl_details.setVisibility(View.GONE);
						break;
					case R.id.rb_write:
						rb_write.setChecked(true);
						rb_write.setBackgroundColor(mContext.getResources()
								.getColor(R.color.white));
						rb_call.setBackgroundColor(mContext.getResources()
								.getColor(R.color.public_blue));
						rl_details.setVisibility(View.VISIBLE);
						ll_phone.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			});
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();
			bt_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone));
					mContext.startActivity(intent);
				}
			});
			bt_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Call mode sends every detail field empty, with ctype "电话联系". Form mode
					// requires the six sender and receiver fields in order and stops at the first
					// empty one with a toast; the note may be left empty.
					if (rb_call.isChecked()) {
						// Disabled before the request so a second tap cannot submit twice;
						// confirmDriver's callbacks turn it back on.
						bt_confirm.setClickable(false);
						confirmDriver(orderid, phone, "", "", "", "", "", "",
								"", "电话联系");
					} else {
						Log.e("et_send_name",
								et_send_name.getText().toString().trim()
										+ et_send_phone.getText().toString()
												.trim());
						if (TextUtils.isEmpty(et_send_name.getText().toString()
								.trim())) {
							Toast.makeText(mContext, "请填写发货人姓名", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(et_send_phone.getText()
								.toString().trim())) {
							Toast.makeText(mContext, "请填写发货人联系电话", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(et_send_address.getText()
								.toString().trim())) {
							Toast.makeText(mContext, "请填写发货详细地址", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(et_get_name.getText()
								.toString().trim())) {
							Toast.makeText(mContext, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(et_get_phone.getText()
								.toString().trim())) {
							Toast.makeText(mContext, "请填收货人联系电话", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(et_get_address.getText()
								.toString().trim())) {
							Toast.makeText(mContext, "请填写收货详细地址", Toast.LENGTH_SHORT).show();
						} else {
							bt_confirm.setClickable(false);
							confirmDriver(orderid, phone, et_send_name
									.getText().toString().trim(),
									et_send_phone.getText().toString().trim(),
									et_send_address.getText().toString().trim(),
									et_get_name.getText().toString().trim(),
									et_get_phone.getText().toString().trim(),
									et_get_address.getText().toString().trim(),
									et_note.getText().toString().trim(),
									"填写具体装货信息");
						}
					}
				}
			});
			// The width is the screen width in pixels minus 50, so 1080 gives 1030. The dialog is
			// centred and its height fits the content, and these attributes are applied after the
			// first show.
			DisplayMetrics dm = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mwidth = dm.widthPixels;
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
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
	 * Posts the chosen bidder and the delivery details as form fields. cname through ddaddress
	 * hold the sender's and then the receiver's name, phone and address, and bz holds the note.
	 */
	private void confirmDriver(final String orderid, final String phone,
			String cname, String ctel, String ccaddress, String dname,
			String dtel, String ddaddress, String bz, String ctype) {
		String url = "http://api.freight.example/EvaDriver.aspx";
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
					// errcode "0" means success: a flag string is set through MTool, the driver is
					// notified, the dialog is closed and the list is reloaded. errcode "1" reloads
					// and shows a toast, any other code only re-enables the button, and a missing
					// errcode throws JSONException, which is caught.
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("Adapter_list_bid", msg + "确认成功");
						MTool.setNumString("0x0100");
						sendmessage(phone);
						dialog.dismiss();
						mContext.initData();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Adapter_list_bid", msg + "确认失败");
						mContext.initData();
						Toast.makeText(mContext, "确认失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either branch and after a caught JSONException, so the confirm button
				// is usable again whatever the reply.
				bt_confirm.setClickable(true);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				bt_confirm.setClickable(true);
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends a fixed notification text to the user named by name, which confirmDriver passes as the
	 * bidder's phone. The reply is only logged, and nothing is retried or shown to the user on
	 * failure.
	 */
	private void sendmessage(String name) {
		String url = "http://api.freight.example/SendMessage.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", name);
		params.addBodyParameter("content", "货主已经确认您中标！");
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivitySendMessage", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("adapter_list_bid", msg + "确认中标");
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("adapter_list_bid", msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.e("adapter_list_bid", msg);
			}
		});
	}

	/**
	 * Caches the row's views on its tag so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHlder {
		private ImageView civ_pic;
		private TextView tv_name;
		private TextView tv_price;
		private TextView tv_star_num;
		private Button bt_call;
		private Button bt_comfirm;
		private RatingBar rb_star;
		private LinearLayout ll_bid;
		private LinearLayout ll_name;
		private Button bt_msg;
	}
}
