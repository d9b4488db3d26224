/*
 * Shows a refreshable list of freight orders filtered by origin, destination, vehicle type and
 * size, under a banner gallery with one focus dot per image. The filters live in shared fields
 * that picker-dialog callbacks and the broadcast receiver overwrite. Each change then calls isNull
 * to clear unused location parts and set the labels, and initDate to post every filter and rebuild
 * the list adapter from the response. onCreateView registers the receiver before binding views,
 * and onDestroyView unregisters it, so each view lifetime has exactly one registration.
 */
package com.dranonex.huoyuntong.main.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Oredr_Bean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_orders;
import com.dranonex.huoyuntong.main.img.ImgAdapter;
import com.dranonex.huoyuntong.main.img.MyGallery;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.view.RefreshableView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mrwujay.cascade.activity.CityPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Car_Fragment_HomePage extends Fragment {

    private View view;
    private RefreshableView refreshableView;
    private TextView tv_address, tv_choose_start, tv_choose_end, tv_choose_car;
    private TextView tv_none;
    private ListView car_order_list;
    private Adapter_list_orders adapter;
    private LinearLayout ll_choose_start, ll_choose_end, ll_choose_car;
    /**
     * Origin filter parts. After isNull they are never null once the province is empty, and an
     * empty province is shown as nationwide (全国).
     */
    private String ccity, carea, cprovince;
    /**
     * Destination filter parts, normalized by isNull in the same way as the origin fields.
     */
    private String dcity, darea, dprovince;
    private List<Oredr_Bean> beans;
    private Oredr_Bean bean;
    private String phone;
    private MyGallery gallery = null;
    /**
     * Only ACTION_NAME and ACTION_NAME_CAR are registered as intent actions; ACTION_NAME_START and
     * ACTION_NAME_END are compared against the "address" extra to tell origin from destination.
     */
    private final String ACTION_NAME = "address";// 广播地址
    private final String ACTION_NAME_START = "start_address";
    private final String ACTION_NAME_END = "end_address";
    private final String ACTION_NAME_CAR = "car_type";// 广播地址
    /**
     * Holds one dot per banner image, in the same order as imgList, so a gallery index taken
     * modulo the image count picks its dot directly.
     */
    private  ArrayList<ImageView> portImg ;// 焦点标识集合
    /**
     * Vehicle type and length filters sent as "ystype" and "csize"; an empty value is labelled 不限
     * in tv_choose_car.
     */
    private String type = "";
    private String csize = "";
    private List<Integer> imgList;// 图片ID的集合
    /**
     * The length of this array sets both the banner size and the number of focus dots.
     */
    public final Integer[] mImageIds = {R.drawable.banner, R.drawable.banner, R.drawable.banner};
    /**
     * Index of the dot currently highlighted, so the next selection can switch it back to the
     * plain icon.
     */
    private int preSelImgIndex = 0;// 前一个索引，默认为0
    private LinearLayout ll_focus_indicator_container = null;// 盛放焦点标识的容器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: isNull writes into tv_choose_start and tv_choose_end, so initview
        // must run first. isNull also turns null location fields into "" before initDate posts
        // them.
        view = inflater.inflate(R.layout.car_homepage, container, false);
        MyApplication.setActivities.add(getActivity());
        phone = PreferenceUtils.getString(getActivity(), "username");
        registerBoradcastReceiver();
        initview(view);
        isNull();
        initDate();
        inintClick();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerBoradcastReceiver in onCreateView; skipping it would leave the
        // receiver attached to the activity after this view is gone.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initview(View view) {
        refreshableView = (RefreshableView) view
                .findViewById(R.id.refreshableView);
        ll_choose_start = (LinearLayout) view.findViewById(R.id.ll_choose_start);
        ll_choose_end = (LinearLayout) view.findViewById(R.id.ll_choose_end);
        ll_choose_car = (LinearLayout) view.findViewById(R.id.ll_choose_car);
        car_order_list = (ListView) view.findViewById(R.id.car_order_list);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_choose_start = (TextView) view.findViewById(R.id.tv_choose_start);
        tv_choose_end = (TextView) view.findViewById(R.id.tv_choose_end);
        tv_choose_car = (TextView) view.findViewById(R.id.tv_choose_car);
        tv_none = (TextView) view.findViewById(R.id.tv_none);
        tv_address.setText("货源列表");

        // Pull-to-refresh re-runs initDate with whatever filters are current; initDate calls
        // finishRefreshing to end the indicator.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                car_order_list.setFocusable(false);
                initDate();
            }
        }, 1);
        ll_focus_indicator_container = (LinearLayout) view.findViewById(R.id.ll_focus_indicator_container);
        imgList = new ArrayList<Integer>();
        // Replaces the new ArrayList with a fixed-size list view over mImageIds, which both the
        // adapter and the indicator builder read.
        imgList = Arrays.asList(mImageIds);


        // The indicators must exist before the gallery listener can fire, because the listener
        // indexes portImg.
        InitFocusIndicatorContainer();// 初始化焦点指示器
        gallery = (MyGallery) view.findViewById(R.id.gallery);
        gallery.setAdapter(new ImgAdapter(getActivity(),imgList));
        gallery.setFocusable(true);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int selIndex, long id) {
                // 取模得到实际图片索引
                selIndex %= imgList.size();
                // Turns the previous dot back to the plain icon before highlighting the new one,
                // so only one dot looks selected.
                portImg.get(preSelImgIndex).setImageResource(R.drawable.ic_focus);
                portImg.get(selIndex).setImageResource(R.drawable.ic_focus_select);
                // 覆盖选定记录
                preSelImgIndex = selIndex;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 初始化点击事件
     */
    private void inintClick() {
        ll_choose_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picker in mode 0 with all four current values. The callback keeps only
                // the origin pair, so the destination is left unchanged. It then normalizes the
                // pair and fetches the list again.
                new CityPickerDialog(getActivity(),
                        new CityPickerDialog.OnCityPikerListener() {
                            @Override
                            public void onCityPicker(String cdprovince, String cdcity,
                                                     String ddprovince, String ddcity) {

                                cprovince = cdprovince;
                                ccity = cdcity;
                                isNull();
                                Log.e("onCityPicker ", cprovince + "--" + ccity
                                        + "ddddddd" + dprovince + "--" + dcity);
                                initDate();
                            }
                        }, 0, cprovince, ccity, dprovince, dcity)
                        .show();
            }
        });

        ll_choose_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 1 picker: the callback copies only the destination pair, then normalizes it
                // and fetches the list again.
                new CityPickerDialog(getActivity(),
                        new CityPickerDialog.OnCityPikerListener() {
                            @Override
                            public void onCityPicker(String cdprovince,
                                                     String cdcity, String ddprovince,
                                                     String ddcity) {
                                dprovince = ddprovince;
                                dcity = ddcity;
                                isNull();
                                Log.e("onCityPicker ", cprovince + "--" + ccity
                                        + "ddddddd" + dprovince + "--" + dcity);
                                initDate();
                            }
                        }, 1, cprovince, ccity, dprovince, dcity)
                        .show();
            }
        });

        ll_choose_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The type screen does not return a result here. Its choice comes back as an
                // ACTION_NAME_CAR broadcast, which the receiver accepts only when the "car_type"
                // extra equals "car_type".
                Intent intent = new Intent();
                intent
                        .setClass(getActivity(), Car_ChoosetypeActivity.class);
                intent.putExtra("car_type", "car_type");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取主页货源信息
     */
    private void initDate() {
        // Posts every filter field as it stands, so callers change the fields first and call this
        // afterwards. The response arrives on the callback below, not as a return value.
        String url = "http://api.freight.example/GetorderList.aspx";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", phone);
        params.addBodyParameter("cprovince", cprovince);
        params.addBodyParameter("ccity", ccity);
        params.addBodyParameter("carea", carea);
        params.addBodyParameter("dprovince", dprovince);
        params.addBodyParameter("dcity", dcity);
        params.addBodyParameter("darea", darea);
        params.addBodyParameter("ystype", type);
        params.addBodyParameter("csize", csize);
        Log.e("GetorderList", cprovince + ccity + carea + "---" + dprovince
                + dcity + darea + "---" + type + csize);
        HttpxUtils.post(url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                JSONObject result = JsonUtil.stringToJson(response.result);
                Log.e("Car_Fragment_HomePage", response.result);
                try {
                    // errcode "0" means the list arrived, "1" shows the server's msg, and any
                    // other code shows a generic failure toast.
                    if (result.getString("errcode").equals("0")) {
                        Log.e("Car_Fragment_HomePage", "获取主页信息成功");
                        JSONArray array = result.getJSONArray("list");
                        int length = array.length();
                        // Builds a new list for each response, so earlier results are replaced
                        // rather than added to.
                        beans = new ArrayList<Oredr_Bean>();
                        for (int i = 0; i < length; i++) {
                            bean = JsonUtil.jsonToBean(array.getJSONObject(i)
                                    .toString(), Oredr_Bean.class);
                            beans.add(bean);
                        }

                        // An empty list hides the refreshable view and shows the tv_none
                        // placeholder instead.
                        if (length > 0) {
                            tv_none.setVisibility(View.GONE);
                            refreshableView.setVisibility(View.VISIBLE);
                        } else {
                            tv_none.setVisibility(View.VISIBLE);
                            refreshableView.setVisibility(View.GONE);
                        }
                        // The response can arrive after the fragment is detached; building the
                        // adapter needs a live activity, so that step is skipped then.
                        if (getActivity() != null) {
                            adapter = new Adapter_list_orders(getActivity(), beans);
                            car_order_list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        refreshableView.finishRefreshing();
                    } else if (result.getString("errcode").equals("1")) {
                        Toast.makeText(getActivity(), result.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                        Log.e("Car_Fragment_HomePage", result.getString("msg"));
                    } else {
                        Toast.makeText(getActivity(), "获取主页信息失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (java.lang.InstantiationException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Detached fragments return at once, so neither the refresh indicator nor the
                // toast is touched.
                if (getActivity() == null) return;
                refreshableView.finishRefreshing();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化焦点指示器容器 // portImg
     */
    private void InitFocusIndicatorContainer() {
        // Creates one 24×24-pixel ImageView per image, with its id equal to its index. All of them
        // start with the unselected icon until the gallery reports a selection.
        portImg  = new ArrayList<ImageView>();
        for (int i = 0; i < imgList.size(); i++) {
            ImageView localImageView = new ImageView(getActivity());
            localImageView.setId(i);// 为了容器的方便管理
            localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(24, 24);
            localImageView.setLayoutParams(localLayoutParams);
            localImageView.setPadding(5, 5, 5, 5);

            localImageView.setImageResource(R.drawable.ic_focus);
            portImg.add(localImageView);// 装填到集合,方便getSelectedItemPosition反映的条目位置进行提取，然后设置到指定位置
            ll_focus_indicator_container.addView(localImageView);
        }
    }

    /**
     * Sets each label and clears finer location parts by one rule for origin and one for
     * destination. An empty province clears everything and shows 全国. One of the four named
     * municipalities shows the province and clears city and area. Otherwise the city is shown, or
     * the province when the city is empty. For example, province 浙江省 with an empty city shows 浙江省
     * and stores city "".
     */
    private void isNull() {
        if (TextUtils.isEmpty(cprovince)) {
            cprovince = "";
            ccity = "";
            carea = "";
            tv_choose_start.setText("全国");
        } else if (cprovince.equals("北京市") || cprovince.equals("上海市")
                || cprovince.equals("重庆市") || cprovince.equals("天津市")) {
            tv_choose_start.setText(cprovince);
            ccity = "";
            carea = "";
        } else {
            if (TextUtils.isEmpty(ccity)) {
                ccity = "";
                carea = "";
                tv_choose_start.setText(cprovince);
            } else {
                tv_choose_start.setText(ccity);
            }


        }
        // Destination side of the same rule, using the d-prefixed fields and tv_choose_end.
        if (TextUtils.isEmpty(dprovince)) {
            dprovince = "";
            dcity = "";
            darea = "";
            tv_choose_end.setText("全国");
        } else if (dprovince.equals("北京市") || dprovince.equals("上海市")
                || dprovince.equals("重庆市") || dprovince.equals("天津市")) {
            tv_choose_end.setText(dprovince);
            dcity = "";
            darea = "";
        } else {
            if (TextUtils.isEmpty(dcity)) {
                dcity = "";
                darea = "";
                tv_choose_end.setText(dprovince);
            } else {
                tv_choose_end.setText(dcity);
            }

        }
    }

    /**
     * Registers two actions; the receiver's else branch treats any action other than ACTION_NAME
     * as a vehicle choice.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        myIntentFilter.addAction(ACTION_NAME_CAR);
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later a receiver registered at runtime must state whether it is
            // exported. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NAME)) {
                // The "address" extra picks which side to update; a value matching neither name
                // changes nothing and triggers no fetch.
                if (intent.getStringExtra("address").equals(ACTION_NAME_START)) {
                    cprovince = intent.getStringExtra("province");
                    ccity = intent.getStringExtra("city");
                    carea = intent.getStringExtra("county");
                    // The county read from the intent is overwritten with "" at once, so area
                    // never filters the request.
                    carea = "";
                    if (!cprovince.equals("北京市") && !cprovince.equals("上海市")
                            && !cprovince.equals("重庆市") && !cprovince.equals("天津市")) {
                        tv_choose_start.setText(ccity);
                    } else {
                        tv_choose_start.setText(cprovince);
                    }

                    // isNull rewrites the label just set, following its own rule; for a
                    // municipality it also clears ccity.
                    isNull();
                    initDate();
                } else if (intent.getStringExtra("address")
                        .equals(ACTION_NAME_END)) {
                    dprovince = intent.getStringExtra("province");
                    dcity = intent.getStringExtra("city");
                    darea = intent.getStringExtra("county");
                    darea = "";
                    if (!dprovince.equals("北京市") && !dprovince.equals("上海市")
                            && !dprovince.equals("重庆市")
                            && !dprovince.equals("天津市")) {
                        tv_choose_end.setText(dcity);
                    } else {
                        tv_choose_end.setText(dprovince);
                    }

                    isNull();
                    initDate();
                }
            } else {
                Log.e("ACTION_NAME_CAR", ACTION_NAME_CAR);
                // Reads "type" and "length" only when the "car_type" extra matches; other
                // broadcasts on this action are ignored apart from the log line.
                if (intent.getStringExtra("car_type").equals(ACTION_NAME_CAR)) {
                    type = intent.getStringExtra("type");
                    csize = intent.getStringExtra("length");

                    // The label is type or 不限, then a slash, then the length or 不限. Lengths "40"
                    // and "20" get the 尺 suffix and any other length gets 米. For example, an empty
                    // type with length "20" gives "不限/20尺", and with length "9.6" gives "不限/9.6米".
                    if (TextUtils.isEmpty(type)) {
                        if (TextUtils.isEmpty(csize)) {
                            tv_choose_car.setText("不限" + "/" + "不限");
                        } else if (csize.equals("40") || csize.equals("20")) {
                            tv_choose_car.setText("不限" + "/" + csize + "尺");
                        } else {
                            tv_choose_car.setText("不限" + "/" + csize + "米");
                        }
                    } else {
                        if (TextUtils.isEmpty(csize)) {
                            tv_choose_car.setText(type + "/" + "不限");
                        } else if (csize.equals("40") || csize.equals("20")) {
                            tv_choose_car.setText(type + "/" + csize + "尺");
                        } else {
                            tv_choose_car.setText(type + "/" + csize + "米");
                        }
                    }

                    // Fetches again with the new type and length, keeping the current origin and
                    // destination.
                    initDate();
                }
            }
        }
    };
}
