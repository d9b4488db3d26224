/*
 * Lists the user's vehicles from Cars_Bean entries inside Car_MyCarActivity and runs per-car
 * actions against two remote services. With choose set, rows show only a checkbox and the ticked
 * car ids collect in list1 for the activity to read. Otherwise each row offers delete and position
 * buttons and opens Car_AddCarActivity when tapped. Both buttons first look up the car's device
 * with GetTboxInfo, which stores tboxid and mobile in shared fields, and isJump tells the reply
 * whether to open the map. Delete then asks for confirmation, unbinds the device with the stored
 * values and, only if that succeeds, deletes the car and asks the activity to reload its list.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.BindCar_Bean;
import com.dranonex.huoyuntong.bean.Cars_Bean;
import com.dranonex.huoyuntong.main.car.Car_AddCarActivity;
import com.dranonex.huoyuntong.main.car.Car_BindEquipment;
import com.dranonex.huoyuntong.main.car.Car_MyCarActivity;
import com.dranonex.huoyuntong.main.user.User_MapActivity;
import com.dranonex.huoyuntong.util.DESUtils;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_list_mycars extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Typed as the activity rather than a plain Context so delete can call its CarList method
	 * after a server reply.
	 */
	private Car_MyCarActivity mContext;
	private List<Cars_Bean> datas;
	/**
	 * Only checked against null: any non-null value puts the list in selection mode.
	 */
	private String choose;
	/**
	 * list1 holds selected car ids for the caller; list2 holds comma-prefixed ids and is merged
	 * into list1 after each checkbox change.
	 */
	private List<String> list1 = new ArrayList<>(), list2 = new ArrayList<>();
	/**
	 * Filled by the GetTboxInfo reply and read later by UNBindUserHyd when a delete is confirmed.
	 */
	private String mobile, tboxid;
	JSONObject jsonObject;
	/**
	 * Set by the click that started GetTboxInfo: true opens the map for the found device, false
	 * only records tboxid and mobile for unbinding.
	 */
	private boolean isJump = true;

	public Adapter_list_mycars(Car_MyCarActivity context,
			List<Cars_Bean> datas, String choose) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.datas = datas;
		this.choose = choose;
	}

	/**
	 * Returns the live list, so the caller also sees later checkbox changes.
	 */
	public List<String> getList1() {
		return list1;
	}

	public void setList1(List<String> list1) {
		this.list1 = list1;
	}

	@Override
	public int getCount() {
		return datas.size() == 0 ? 0 : datas.size();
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
		ViewHlder viewHlder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_cars_list, parent,
					false);
			viewHlder = new ViewHlder();
			viewHlder.tvCar_drivename = (TextView) convertView
					.findViewById(R.id.car_drivename);
			viewHlder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			viewHlder.tvCar_driveid = (TextView) convertView
					.findViewById(R.id.car_drivenid);
			viewHlder.tvCar_cartype = (TextView) convertView
					.findViewById(R.id.car_cartype);
			viewHlder.tvCar_cartid = (TextView) convertView
					.findViewById(R.id.car_carid);
			viewHlder.car_add = (Button) convertView.findViewById(R.id.car_add);
			viewHlder.car_position = (Button) convertView
					.findViewById(R.id.car_position);
			viewHlder.car_delete = (Button) convertView
					.findViewById(R.id.car_delete);
			viewHlder.cb_check = (CheckBox) convertView
					.findViewById(R.id.cb_check);

			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		final Cars_Bean bean = datas.get(position);
		viewHlder.tvCar_drivename.setText(bean.getDriver());
		viewHlder.tvCar_driveid.setText(bean.getXsz());
		viewHlder.tvCar_driveid.setVisibility(View.GONE);

		viewHlder.tvCar_cartype.setText(bean.getCartype());
		viewHlder.tvCar_cartid.setText(bean.getCph());
		// Selection mode shows the checkbox and hides every action button; normal mode shows
		// delete and position, and the add button stays hidden in both modes.
		if (choose != null) {
			viewHlder.cb_check.setVisibility(View.VISIBLE);
			viewHlder.car_delete.setVisibility(View.GONE);
			viewHlder.car_add.setVisibility(View.GONE);
			viewHlder.car_position.setVisibility(View.GONE);
			viewHlder.ll.setClickable(false);
		} else {
			viewHlder.cb_check.setVisibility(View.GONE);
			viewHlder.car_delete.setVisibility(View.VISIBLE);
			viewHlder.car_add.setVisibility(View.GONE);
			viewHlder.car_position.setVisibility(View.VISIBLE);
			viewHlder.ll.setClickable(true);
		}
		viewHlder.car_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fields are cleared first so an unbind uses only the device found for this
				// car; the lookup replies asynchronously while the dialog is open, and
				// UNBindUserHyd reads whatever the reply has stored by the time the user confirms.
				isJump = false;
				mobile = tboxid = null;// 只解绑这辆车查到的设备
				GetTboxInfo(bean.getCph());
				dialog(bean.getTid());
			}
		});
		viewHlder.car_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, Car_BindEquipment.class);
				i.putExtra("carnum", bean.getCph());
				mContext.startActivity(i);
			}
		});
		viewHlder.car_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With isJump true, the lookup reply opens a map screen for each device it
				// returns.
				isJump = true;
				Toast.makeText(mContext, "位置", Toast.LENGTH_SHORT).show();
				GetTboxInfo(bean.getCph());
			}
		});

		// 多选
		viewHlder.cb_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// arg0.length() is the length of the checkbox's own text: with more than
						// one character the id is kept as ",id" in list2, otherwise as a plain id
						// in list1; unchecking removes one matching entry.
						if (arg0.length() > 1) {
							if (arg1) {
								list2.add("," + bean.getTid());
							} else if (list2.contains("," + bean.getTid())) {
								list2.remove("," + bean.getTid());
							}
						} else {
							if (arg1) {
								list1.add(bean.getTid());
							} else if (list1.contains(bean.getTid())) {
								list1.remove(bean.getTid());
							}
						}
						// After logging, every entry of list2 is appended to list1 on each change,
						// and list2 itself is not cleared.
						Log.e("选择车辆", list1.toString());

						// 将list2的所有值添加到list1中
						list1.addAll(list2);
					}
				});
		viewHlder.ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the edit screen with the car's type under "change" and its id under
				// "carId".
				Intent m = new Intent();
				m.setClass(mContext, Car_AddCarActivity.class);
				m.putExtra("change", bean.getCartype());
				m.putExtra("carId", bean.getTid());
				mContext.startActivity(m);
			}
		});

		return convertView;
	}

	/**
	 * The positive button starts the unbind, which leads to deletion only on success; the negative
	 * button just closes the dialog.
	 */
	private void dialog(final String carid) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("删除车辆的同时设备会解绑！");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UNBindUserHyd(carid);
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

	/*
	 * 删除绑定：userid 为用户手机号，tboxid 为设备ID，解绑成功后删除车辆
	 */
	private void UNBindUserHyd(final String carid) {
		// The request body is a one-element JSON array holding the mobile and tboxid left by the
		// last lookup.
		BindCar_Bean beans = new BindCar_Bean();
		beans.setUserid(mobile);
		beans.setTboxid(tboxid);

		String inString = JsonUtil.beanToJson(beans);
		String str = "[" + inString + "]";
		String url = "http://device.example/api/UnBindUserHyd.aspx";
		Log.e("UNBindUserHyd", str);
		RequestParams params = new RequestParams();
		try {

			// The JSON goes through DESUtils.encrypt, the bytes are read back as UTF-8 and
			// URL-encoded into the "data" field; if encryption throws, str still holds the plain
			// JSON and that is sent.
			byte[] result = DESUtils.encrypt(str);
			str = new String(result, "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		params.addBodyParameter("data", str);

		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("UNBindUserHyd.result", response.result);
				try {

					// Only errcode "0" goes on to delete the car; any other code shows the
					// server's errmsg and keeps the car.
					if (result.getString("errcode").equals("0")) {
						String msg = result.getString("errmsg");

						Log.e("Car_BindEquipment", "UNBindUserHyd成功" + msg);
						delete(carid);
					} else {
						String msg = result.getString("errmsg");

						Log.e("Car_BindEquipment", "UNBindUserHyd失败" + msg);
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {

				// A network failure is only logged: the car is neither unbound nor deleted.
				Log.e("Car_BindEquipment", "onFailure" + msg);

			}
		});
	}

	private void delete(String carid) {
		// The username saved in preferences identifies the owner in the delete request.
		String phone = PreferenceUtils.getString(mContext, "username");
		String url = "http://api.example/deletecar.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("Username", phone);
		params.addBodyParameter("carid", carid);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				try {
					// Both "0" and "1" refresh the list through the activity after their toast;
					// any other code shows nothing.
					if (result.getString("errcode").equals("0")) {
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
								.show();
						mContext.CarList();
					} else if (result.getString("errcode").equals("1")) {
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT)
								.show();
						mContext.CarList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * 根据车牌号查询设备号
	 * 
	 */
	private void GetTboxInfo(final String num) {

		// Builds [{"cph": num}] so exactly one plate is queried.
		JSONArray jsonArray = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("cph", num);
			jsonArray.put(obj);
		} catch (Exception e) {
		}
		String url = "http://device.example/api/GetTboxInfo.aspx";
		Log.e("GetTboxInfo", jsonArray.toString());
		RequestParams params = new RequestParams();
		// Starts as null, so a failed encryption sends a null data field.
		String str = null;
		try {

			byte[] result = DESUtils.encrypt(jsonArray.toString());
			str = new String(result, "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		params.addBodyParameter("data", str);

		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("GetTboxInfo.result", response.result);
				try {
					// Each entry overwrites tboxid and mobile, so the last device in the reply is
					// the one an unbind uses; an empty array leaves both fields as they were,
					// which is null after a delete click.
					JSONArray jsonArray = new JSONArray(response.result);
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = (JSONObject) jsonArray.get(i);
						tboxid = jsonObject.getString("tboxid");
						mobile = jsonObject.getString("mobile");
						if (isJump) {
							Intent ii = new Intent(mContext,
									User_MapActivity.class);
							ii.putExtra("tboxid", tboxid);
							ii.putExtra("cph", num);
							mContext.startActivity(ii);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String msg) {

				Log.e("GetTboxInfo", "onFailure" + msg);

			}
		});
	}

	private static class ViewHlder {
		private TextView tvCar_drivename;
		private TextView tvCar_driveid;
		private TextView tvCar_cartype;
		private TextView tvCar_cartid;
		private Button car_add, car_position, car_delete;
		private CheckBox cb_check;
		private LinearLayout ll;
	}
}
