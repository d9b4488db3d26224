/*
 * Shows one freight order to the car-owner account and moves it through loading, delivery, an
 * optional price difference, settlement and payment. Each onResume opens a loading dialog and
 * calls Detail. Detail posts the order id and account, fills the views and the shared fields
 * (Duser, status, money, isAtt, addresses), and picks which buttons show from the status text.
 * Button handlers read those fields, so they rely on a Detail response having arrived first.
 * Server calls go through HttpxUtils.post with callbacks that branch on errcode "0" or "1".
 * Delivery runs the confirm dialog, then ConfirmArrive, then otherMoney or confirmBill, and
 * confirmBill ends by messaging the other party and reloading Detail.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.AssessOthersActivity;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.util.CircleImageView;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.dranonex.huoyuntong.view.RefreshableScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are written by the intent in onCreate, by Detail's callback and by the check-box
 * listeners, and are read later by click handlers and other request callbacks.
 */
public class Car_OrderDetailsActivity extends Activity {

	private ImageView iv_back;
	private Button bt_details, bt_confirm_arrived,bt_confirm_money, bt_yes, bt_follow,bt_assess, bt_pay;
	private CircleImageView civ_pic;
	private RatingBar rb_star;
	private TextView tv_type, tv_num, tv_name, tv_phone, tv_star_num,
			tv_status, tv_goods, tv_nums, tv_weight, tv_start, tv_all_money,
			tv_all_real_money, tv_complain, end_start;
	private EditText et_othermoney, et_note;
	private RefreshableScrollView refreshableView;// 下拉刷新
	/**
	 * orderId, car, phone and username are set in onCreate. The rest are copied from the last
	 * successful Detail response: Duser from usertel, isAtt from IsAtt, status from status, and
	 * money from price with its last three characters dropped. The s* and g* fields are the
	 * sender's and receiver's name, phone and address, passed on by bt_details. All of these stay
	 * null until Detail succeeds.
	 */
	private String orderId, phone, username, isAtt, Duser, sname, sphone, saddress,
			gname, gphone, gaddress, note, money, car,status;
	/**
	 * je comes from the launching intent, and only whether it is empty matters, because that picks
	 * the status extra sent to PayActivity. type is flipped by cb_add and sent to AddPay.
	 */
	private String type = "0",je;// 1 增 0 减
    private CheckBox cb_yes,cb_add;
    private LinearLayout ll_check;
    private RelativeLayout rl_yes;
	/**
	 * A new dialog is created in each onResume and dismissed in Detail's callback, on both the
	 * parsed-response path and the failure path.
	 */
	private Dialog dialog;// 加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_details);

		// The launcher supplies orderID, je and car as string extras, and any of them may be null.
		// car only decides whether bt_details can show.
		orderId = getIntent().getStringExtra("orderID");
		je = getIntent().getStringExtra("je");
		car = getIntent().getStringExtra("car");
		
		phone = PreferenceUtils.getString(Car_OrderDetailsActivity.this,
				"username");
		// username keeps the first 11 characters of the stored account, so the stored value must
		// be at least 11 characters long. Most requests send username; ConfirmArrive alone sends
		// the full phone string.
		username = phone.substring(0, 11);
		// Views must be bound before inintClick attaches listeners to them.
		inintView();
		inintClick();
	}

	@Override
	protected void onResume() {
		// This runs on every return to the screen, so the order reloads after PayActivity,
		// AssessOthersActivity or the address screen closes. The dialog is shown before the
		// request so that Detail's callback can dismiss it.
		dialog = ToolUtils.createLoadingDialog(this, "正在加载信息...");
		dialog.show();
		Detail();
		super.onResume();
	}

	private void inintView() {
		refreshableView = (RefreshableScrollView) findViewById(R.id.refreshableView);
		
		tv_type = (TextView) findViewById(R.id.tv_type);
		// tv_type, tv_num and tv_complain are hidden once here, and nothing else in this class
		// shows them again.
		tv_type.setVisibility(View.GONE);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_num.setVisibility(View.GONE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		tv_star_num = (TextView) findViewById(R.id.tv_star_num);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_goods = (TextView) findViewById(R.id.tv_goods);
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_start = (TextView) findViewById(R.id.tv_start);
		end_start = (TextView) findViewById(R.id.end_start);
	
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_all_real_money = (TextView) findViewById(R.id.tv_all_real_money);
		tv_complain = (TextView) findViewById(R.id.tv_complain);
		tv_complain.setVisibility(View.GONE);

		bt_follow = (Button) findViewById(R.id.bt_follow);
		bt_assess = (Button) findViewById(R.id.bt_assess);
		bt_yes = (Button) findViewById(R.id.bt_yes);
		bt_confirm_arrived = (Button) findViewById(R.id.bt_confirm_arrived);
		bt_confirm_money = (Button) findViewById(R.id.bt_confirm_money);
		bt_details = (Button) findViewById(R.id.bt_details);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		// The button is relabelled to confirm loading; its click calls confirm(), which starts
		// transport.
		bt_confirm_money.setText("确认装货");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		civ_pic = (CircleImageView) findViewById(R.id.civ_pic);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		et_note = (EditText) findViewById(R.id.et_note);
		et_othermoney = (EditText) findViewById(R.id.et_othermoney);
		cb_yes = (CheckBox) findViewById(R.id.cb_yes);
		cb_add = (CheckBox) findViewById(R.id.cb_add);
		ll_check = (LinearLayout) findViewById(R.id.ll_check);
		rl_yes = (RelativeLayout) findViewById(R.id.rl_yes);
	}

	private void inintClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Car_OrderDetailsActivity.this.finish();
			}
		});

		tv_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the dial prompt for the other party's number, taken from the last Detail
				// response.
				dialog(Duser);
			}
		});
		
		// cb_add sets the sign of the price difference. Checked sets type to "1" and the num_down
		// image; unchecked sets "0" and num_add. The value is read later by bt_yes's amount check
		// and by otherMoney.
		cb_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			        @Override
			        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			                if (arg1) {
			                		type = "1";
							    cb_add.setBackgroundResource(R.drawable.num_down);
							    Log.e("User_OtherMoneyActivity",type);
			                } else {
			                		type = "0";
							    cb_add.setBackgroundResource(R.drawable.num_add);
							    Log.e("User_OtherMoneyActivity",type);
			                }
			        }
		});
		
		// cb_yes switches between two ways to finish delivery. Checked hides the plain confirm
		// button and shows rl_yes with the amount field, the note field and bt_yes; unchecked
		// restores the button. ConfirmArrive reads the same check state to decide whether to post
		// the difference first.
		cb_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			        @Override
			        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			                if (arg1) {//选中
			                	bt_confirm_arrived.setVisibility(View.GONE);
							    rl_yes.setVisibility(View.VISIBLE);
							    cb_yes.setBackgroundResource(R.drawable.checked_yes);
			                } else {//未选中
							    cb_yes.setBackgroundResource(R.drawable.checked_no);
							    bt_confirm_arrived.setVisibility(View.VISIBLE);
							    rl_yes.setVisibility(View.GONE);
			                }
			        }
		});
		
		bt_confirm_arrived.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog();
			}
		});

		bt_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in this order: amount present, note present, then, for an increase
				// only, the amount may not exceed the order price. Example: money "1500" with type
				// "1" and amount "2000" gives the toast, while amount "300" passes.
				if (TextUtils.isEmpty(et_othermoney.getText().toString().trim())) {
					Toast.makeText(Car_OrderDetailsActivity.this, "请填写金额", Toast.LENGTH_SHORT).show();
				}else
				if(TextUtils.isEmpty(et_note.getText().toString().trim())){
					Toast.makeText(Car_OrderDetailsActivity.this, "请填写备注", Toast.LENGTH_SHORT).show();
				}else  			    
			      if (type.equals("1")) {
					    // money is set by Detail, so this comparison needs a completed Detail
					    // response, and both strings must be whole numbers for parseInt.
					    if (Integer.parseInt(money) < Integer.parseInt(et_othermoney.getText().toString())) {
					    	Toast.makeText(Car_OrderDetailsActivity.this, "差价不能大于订单金额", Toast.LENGTH_SHORT).show();
					    }else{
							 	// bt_yes is greyed out and made unclickable before the confirm
							 	// dialog so it cannot be pressed twice. It is enabled again by the
							 	// dialog's cancel button, by ConfirmArrive's network failure, or
							 	// when otherMoney gets an answer.
							 	bt_yes.setClickable(false);
							 	bt_yes.setBackgroundColor(getResources().getColor(R.color.grey));
							 	dialog();
					    }
					} else {
						// A decrease skips the comparison with the order price.
						bt_yes.setClickable(false);
						bt_yes.setBackgroundColor(getResources().getColor(R.color.grey));
						dialog();
					}
			}
		});
		
		bt_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IsFollow();
			}
		});

		bt_assess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The evaluation screen receives this account's full phone string and the other
				// party's number.
				Intent intent = new Intent(Car_OrderDetailsActivity.this,
						AssessOthersActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("other", Duser);
				startActivity(intent);
			}
		});
		
		bt_confirm_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirm();
			}
		});

		bt_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the sender and receiver details. Detail only makes bt_details visible when
				// car was supplied and the response had a sender name.
				Intent i = new Intent(Car_OrderDetailsActivity.this,
						Car_AddressDetailsActivity.class);
				i.putExtra("sname", sname);
				i.putExtra("sphone", sphone);
				i.putExtra("saddress", saddress);
				i.putExtra("gname", gname);
				i.putExtra("gphone", gphone);
				i.putExtra("gaddress", gaddress);
				i.putExtra("note", note);
				startActivity(i);
			}
		});

		bt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the status extra differs between the branches: "1" when the intent carried
				// a non-empty je, otherwise "0". bzj is the fixed string "200", and orderid is the
				// current order.
				if(je!=null && !"".equals(je)){
					Intent intent = new Intent();
					intent.setClass(Car_OrderDetailsActivity.this, PayActivity.class);
					intent.putExtra("status", "1");
					intent.putExtra("bzj", "200");
					intent.putExtra("orderid", orderId);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(Car_OrderDetailsActivity.this, PayActivity.class);
					intent.putExtra("status", "0");
					intent.putExtra("bzj", "200");
					intent.putExtra("orderid", orderId);
					startActivity(intent);
				}
			
			}
		});
		
		// Pull-down refresh reruns Detail, whose callback calls finishRefreshing on the errcode
		// "0" branch and on network failure.
		refreshableView.setOnRefreshListener(new RefreshableScrollView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Detail();
			}

		}, 6);

	}

	/**
	 * Confirmation shared by bt_confirm_arrived and bt_yes. Only the positive button sends
	 * ConfirmArrive; the negative button restores bt_yes so that a cancelled submission can be
	 * retried.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确认已经送达?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// ConfirmArrive's callback reads cb_yes to decide whether the difference is posted
				// before the bill is confirmed.
				ConfirmArrive();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				bt_yes.setClickable(true);
				bt_yes.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selected));
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * isAtt holds the IsAtt text from the last Detail response; before that it is null and the
	 * click does nothing. The text "False" means follow, and any other value means cancel.
	 */
	private void IsFollow() {
		if (isAtt == null) {
			return;
		}
		if (isAtt.equals("False")) {
			AttFollow();
		} else {
			CancelFollow();
		}
	}

	/**
	 * Follows the other party. On errcode "0" it reruns Detail so that isAtt and the button label
	 * update. errcode "1" shows the server's message, while other codes and network failures are
	 * only logged.
	 */
	private void AttFollow() {
		String url = "http://api.cargo.example/AttDriver.aspx";

		RequestParams params = new RequestParams();
		   /**
			* 标题：
			* 关注
			* 参数：
			* username 用户手机号
			* Duser 司机手机号
			*/
		params.addBodyParameter("username", username);
		params.addBodyParameter("Duser", Duser);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "关注成功" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, "关注成功", Toast.LENGTH_SHORT)
								.show();
						Detail();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "关注失败" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_OrderDetailsActivity", msg);
			}
		});
	}

	/**
	 * Same flow as AttFollow, but against the cancel endpoint, with the same refresh on success.
	 */
	private void CancelFollow() {
		String url = "http://api.cargo.example/CancelAttDriver.aspx";

		RequestParams params = new RequestParams();
		   /**
			* 标题：
			* 取消关注
			* 参数：
			* username 用户手机号
			* Duser 司机手机号
			*/
		params.addBodyParameter("username", username);
		params.addBodyParameter("Duser", Duser);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "取消关注成功" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, "取消关注成功", Toast.LENGTH_SHORT)
								.show();
						Detail();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "取消关注失败" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_OrderDetailsActivity", msg);
			}
		});
	}

	/**
	 * Called from bt_confirm_money, which Detail shows only for status 已成交. On success it messages
	 * the other party, reloads the order so the status and buttons change, and calls
	 * MTool.setNumString with a fixed code. Any exception in the handler, including a missing key,
	 * is only printed.
	 */
	private void confirm() {
		String url = "http://api.cargo.example/StartTransport.aspx";
		RequestParams params = new RequestParams();
		   /**
			* 标题：
			* 开始运输（车主确认装货）
			* 参数：
			* username 车主账号
			* orderid  订单号
			*/
		params.addBodyParameter("username", username);
		params.addBodyParameter("orderid", orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivity车主确认开始运输", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "确认成功" + msg);
						sendmessage("车主已取货并开始运输！");
						Detail();
						MTool.setNumString("0x0100");
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "确认失败" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, "确认失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_Fragment_OrderList:onFailure", msg);
			}
		});

	}

	/**
	 * Marks the order delivered, sending the full stored phone string as username. On errcode "0",
	 * a checked cb_yes first sends the price difference through otherMoney, whose success then
	 * confirms the bill; otherwise the bill is confirmed at once. Both paths call
	 * MTool.setNumString with the same code that confirm uses.
	 */
	private void ConfirmArrive() {
		String url = "http://api.cargo.example/ConfirmArrive.aspx";
		RequestParams params = new RequestParams();
		   /**
			* 标题：
			* 确认收货
			* 参数：
			* username 用户账号
			* orderid 订单号
			*/
		
		params.addBodyParameter("username", phone);
		params.addBodyParameter("orderid", orderId);

		Log.e("User_OrderDetails", phone + "  orderId  " + orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "确认收货" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, "收货完成", Toast.LENGTH_SHORT).show();
						if(cb_yes.isChecked()){
							otherMoney();
							MTool.setNumString("0x0100");
						}else{
							confirmBill();
							MTool.setNumString("0x0100");
						}
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "收货失败" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				// After a network failure, bt_yes is enabled again so the user can retry the
				// submission.
				Log.e("User_OrderDetails", msg);
				bt_yes.setClickable(true);
				bt_yes.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selected));
			}
		});
	}
	
	/**
	 * Posts the difference: the sign from type, plus the amount and note text as typed, without
	 * trimming. On errcode "0" it hides the input row, confirms the bill and reloads the
	 * settlement amounts. bt_yes is enabled again after either errcode branch and after a network
	 * failure.
	 */
	private void otherMoney() {
		String url = "http://api.cargo.example/AddPay.aspx";
		RequestParams params = new RequestParams();
		   /**
			* 标题：
			* 车主添加差价
			* 参数：
			* orderid 订单号
			* type 1:为增加 0：为减少
			* je 金额
			* bz 备注
			*/
		params.addBodyParameter("orderid", orderId);
		params.addBodyParameter("type", type);
		params.addBodyParameter("je", et_othermoney.getText().toString());
		params.addBodyParameter("bz", et_note.getText().toString());
		Log.e("Car_OrderDetailsActivity",orderId+"type"+type+"je"+et_othermoney.getText().toString()+et_note.getText().toString().trim());
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivity", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						Log.e("Car_OrderDetailsActivity", "提交成功"+result.getString("msg")); 			   
						rl_yes.setVisibility(View.GONE);
						confirmBill();
						BillDetail();
						
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "提交失败" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
					bt_yes.setClickable(true);
					bt_yes.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selected));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_OrderDetailsActivity", "提交失败" + msg);
				Toast.makeText(Car_OrderDetailsActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				bt_yes.setClickable(true);
				bt_yes.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selected));
			}
		});
	}
	
	/**
	 * Last step of delivery. On success it tells the other party that the owner confirmed arrival
	 * and reloads Detail, which then shows the new status and buttons.
	 */
	private void confirmBill() {
		String url = "http://api.cargo.example/ConfirmBill.aspx";
		RequestParams params = new RequestParams();
		   /**
			* 标题：
			* 确认结算单
			* 参数：
			* orderid 订单号
			*/
		params.addBodyParameter("orderid", orderId);
		Log.e("ConfirmBill.aspx",orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivity", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						Toast.makeText(Car_OrderDetailsActivity.this, "确认账单成功", Toast.LENGTH_SHORT).show(); 	
						sendmessage("车主已经确认送达!");
						Detail();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "确认账单失败" + msg);
						Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_OrderDetailsActivity", "确认账单失败" + msg);
				Toast.makeText(Car_OrderDetailsActivity.this, "确认账单失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts msg as a notification to Duser, the usertel from the last Detail response. A success
	 * is only logged; only a network failure is shown to the user.
	 */
	private void sendmessage(String msg) {
		String url = "http://api.cargo.example/SendMessage.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", Duser);
		params.addBodyParameter("content", msg);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivitySendMessage", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", msg+"确认运输");
					} else {
						result.getString("errcode").equals("1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the order and rebuilds the screen. Every action button's visibility is recomputed here
	 * from status, so a successful action followed by this reload is what moves the screen to its
	 * next step.
	 */
	private void Detail() {
		String url = "http://api.cargo.example/GetTbinfobyDriver.aspx";
		RequestParams params = new RequestParams();
		/**
		* 标题：
		* 获取运单信息(车主用)
		* 参数：
		* orderid 运单号
	     * username 车主账号
		*/
		params.addBodyParameter("orderid", orderId);
		params.addBodyParameter("username", username);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivityGetTbinfobyDriver",
						response.result);

				try {
					if (result.getString("errcode").equals("0")) {
						ImageLoader
								.getInstance()
								.displayImage(
										result.getString("headimg"),
										civ_pic);
						String Name = result.getString("name");
						Duser = result.getString("usertel");
						status = result.getString("status");// 订单状态
						tv_status.setText(status);
						String goods = result.getString("product");// 货品
						tv_goods.setText("产品名称：" + goods);
						// 发货人
						sname = result.getString("fb_cname");
						sphone = result.getString("fb_ctel");
						saddress = result.getString("fb_ccaddress");
						// 收货人
						gname = result.getString("fb_dname");
						gphone = result.getString("fb_dtel");
						gaddress = result.getString("fb_ddaddress");

						// 备注
						note = result.getString("fb_bz");
						// bt_details shows only when the intent carried car and the response has a
						// non-empty sender name.
						if(TextUtils.isEmpty(car)){
							bt_details.setVisibility(View.GONE);
						}else{
							if(TextUtils.isEmpty(sname)){
								bt_details.setVisibility(View.GONE);
							}else{
								bt_details.setVisibility(View.VISIBLE);
							}
						}
						
						// An empty sl or zl is shown as 1; the fallback is used for display only.
						if(   TextUtils.isEmpty(result.getString("sl"))){
							
							tv_nums.setText("数量：1");
						}else{
							tv_nums.setText("数量："+result.getString("sl"));
						}
						if(  TextUtils.isEmpty(result.getString("zl"))){
							tv_weight.setText("重量：" + 1 + "吨");
						}else{
							String weight = result.getString("zl");// 重量
							tv_weight.setText("重量：" + weight + "吨");
						}
						String start = result.getString("ccity");
						tv_start.setText(start);
						String end = result.getString("dcity");
						end_start.setText(end);
						// isAtt and money are the shared state that IsFollow and bt_yes read
						// later.
						isAtt = result.getString("IsAtt");
						money = result.getString("price");
						//去掉最后3位
						money = money.subSequence(0, money.length()-3)+"";
						tv_all_money.setText("订单金额：" + money + "元");
						if(TextUtils.isEmpty(Name)){
							tv_name.setText("默认姓名");
						}else{
							tv_name.setText(Name);
						}

						// For 已发布 the amount and the phone are hidden. The masked text keeps the
						// first length-8 characters and everything from index 7 on, so an 11-digit
						// "12345678901" becomes "123****8901".
						if(status.equals("已发布")){
							Drawable LeftDrawable = getResources()
									.getDrawable(R.drawable.end);
							LeftDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(LeftDrawable, null,
									null, null);
							tv_status.setVisibility(View.VISIBLE);						
							tv_all_money.setVisibility(View.GONE);						
							tv_phone.setText(Duser.subSequence(0, Duser.length()-8)+"****"+Duser.subSequence(7, Duser.length()));
							tv_phone.setVisibility(View.GONE);
						}else{
							tv_phone.setText(Duser);
							tv_all_money.setVisibility(View.VISIBLE);
						}						
						// ispay "False" shows the pay button, and any other value hides it.
						if (result.getString("ispay").equals("False")) {
							bt_pay.setVisibility(View.VISIBLE);
						} else {
							bt_pay.setVisibility(View.GONE);
						}
						// Only 已成交 shows the load-confirm button.
						if (status.equals("已成交")) {
							bt_confirm_money.setVisibility(View.VISIBLE);
							Drawable LeftDrawable = getResources()
									.getDrawable(R.drawable.end);
							LeftDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(LeftDrawable, null,
									null, null);
							tv_status.setVisibility(View.VISIBLE);
						} else {
							bt_confirm_money.setVisibility(View.GONE);
						}
						// Only 运输中 shows the delivery controls; every other status hides them.
						if (status.equals("运输中")) {
							Drawable LeftDrawable = getResources()
									.getDrawable(R.drawable.landing);
							LeftDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(LeftDrawable, null,
									null, null);
							tv_status.setVisibility(View.VISIBLE);
							ll_check.setVisibility(View.VISIBLE);	
							bt_confirm_arrived.setVisibility(View.VISIBLE);
						} else {
							bt_confirm_arrived.setVisibility(View.GONE);
							ll_check.setVisibility(View.GONE);
						}
						// For 等待付款 and 交易完成 the settlement is fetched so the actual amount can be
						// compared with the order price. bt_assess is hidden for every other
						// status, left as it was for 等待付款, and shown for 交易完成.
						if (status.equals("等待付款")) {
							Drawable LeftDrawable = getResources()
									.getDrawable(R.drawable.my_balance);
							LeftDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(LeftDrawable, null,
									null, null);
							tv_status.setVisibility(View.VISIBLE);							
								BillDetail();
						} else {
						bt_assess.setVisibility(View.GONE);																				
						}
						if (status.equals("交易完成")) {
							Drawable LeftDrawable = getResources()
									.getDrawable(R.drawable.finished);
							LeftDrawable.setBounds(0, 0, 30, 30);
							tv_status.setCompoundDrawables(LeftDrawable, null,
									null, null);
							tv_status.setVisibility(View.VISIBLE);
							BillDetail();
							bt_assess.setVisibility(View.VISIBLE);
						}
						
						// The label follows the IsAtt text: only "True" shows the cancel label,
						// while IsFollow treats only "False" as not followed.
						if (isAtt.equals("True")) {
							bt_follow.setText("取消关注");
						} else {
							bt_follow.setText("关注");
						}
						if(TextUtils.isEmpty(result.getString("pf"))){
							tv_star_num.setText("暂无评分");
						}else{
						// Example: pf "4.5" shows "5分" under half-up rounding and sets the stars
						// to 4.5. An empty pf leaves the stars as they were.
						tv_star_num.setText(new BigDecimal(result.getString("pf")).setScale(0, BigDecimal.ROUND_HALF_UP)+"分");//四舍五入
						rb_star.setRating(Float.valueOf(result
							.getString("pf")));
						}
						// finishRefreshing runs only on this success branch and in onFailure.
						refreshableView.finishRefreshing();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						// Only this exact message closes the screen; other errcode "1" messages
						// are just logged.
						if(msg.equals("找不到货源信息")){
							Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
							Car_OrderDetailsActivity.this.finish();
						}
						Log.e("Car_OrderDetailsActivity", "获取详情失败" + msg);
					}
					// Dismissed for any parsed response, whatever its errcode.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_OrderDetailsActivity", msg);
				Toast.makeText(Car_OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				refreshableView.finishRefreshing();
			}
		});
	}
	
	
	/**
	 * Fetches the settlement and compares its total with money to decide whether the actual-amount
	 * line shows. It also sets rl_yes's visibility.
	 */
	private void BillDetail() {
		String url = "http://api.cargo.example/GetBill.aspx";
		RequestParams params = new RequestParams();
		   /**
			* 标题：
			* 获取结算单信息
			* 参数：
			* orderid 运单号
			*/
		params.addBodyParameter("orderid", orderId);
		Log.e("GetBill.aspx",orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("Car_OrderDetailsActivity", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						String orderMoney = result.getString("je");
						String otherMoney = result.getString("ew");
						// Example: je "1500.00" and ew "200" sum to 1700.0f. Its string "1700.0"
						// loses its last two characters to give "1700", which differs from money
						// "1500", so the line shows. With ew "0" the result equals money and the
						// line stays hidden.
						Float f = Float.valueOf(orderMoney)
								+ Float.valueOf(otherMoney);
						String newOrderMoney = f + "";
						newOrderMoney = newOrderMoney.subSequence(0, newOrderMoney.length()-2)+"";
						if (newOrderMoney.equals(money)) {
							tv_all_real_money.setVisibility(View.GONE);
						} else {
							tv_all_real_money.setVisibility(View.VISIBLE);
						}
						// rl_yes follows cb_yes only while status is 运输中; for any other status it
						// is hidden.
						if(status.equals("运输中")){							
							if(cb_yes.isChecked()){
								rl_yes.setVisibility(View.VISIBLE);
							}else{					
								rl_yes.setVisibility(View.GONE);
							}
						}else{
							rl_yes.setVisibility(View.GONE);
						}
						tv_all_real_money.setText("实际订单金额：" + newOrderMoney + "元");
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_OrderDetailsActivity", "获取详情失败" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_OrderDetailsActivity", msg);
			}
		});
	}
	

	/**
	 * Dial prompt for tv_phone. The message shows the parameter, but the dialer Uri is built from
	 * the Duser field; the only caller passes Duser, so the two match. ACTION_DIAL opens the
	 * dialer with the number filled in and does not place the call.
	 */
	private void dialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否拨打" + phone);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//确定按钮响应事件
				Intent i = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + Duser));
				startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//取消按钮响应事件
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
}
