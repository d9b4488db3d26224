/*
 * Builds and submits a freight release order from one form. Pickup and delivery regions arrive by
 * broadcast from an address picker, detailed addresses come back from a chooser screen, and times
 * come from a date-time dialog. Spinner listeners write vehicle type, car length, whole-load
 * choice, bid type, deadline and danger flag into shared string fields. Once both detailed
 * addresses are set, the start and then the end address are geocoded and a driving route is
 * planned to fill distance. The next button checks review status, validates the form, needs
 * distance above zero, then posts the order and opens the payment screen.
 */
package com.dranonex.huoyuntong.main.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.DateTimePickDialogUtil;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mrwujay.cascade.activity.Add_AddressActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 
 * 货物发布
 * 
 */
public class User_Release_Activity extends Activity implements View.OnClickListener,OnGetRoutePlanResultListener,OnGetGeoCoderResultListener {

	//出价方式
	private static final String[] strCJFS={"客户出价" ,"车主竞价"};

	//是否危险品
	private static final String[] strIsDangerNo={"否" ,"是"};
	/**
	 * Same two labels as strIsDangerNo but in reverse order, so a spinner using this array shows
	 * "是" first.
	 */
	private static final String[] strIsDangerYes={"是" ,"否"};
	//恒温车车长
	private static final String[] strh = {"9.6" ,"7.6","5.2"};
	//栏板、厢式车长
	private static final String[] strs = {"12.5" ,"9.6","6.8"};
	//飞翼车车长
	private static final String[] strdangers = {"16.5" ,"12.5","9.6","7.6","5.2"};
	//集装箱尺寸
	private static final String[] mstrs = {"40" ,"20"};
	//获取运输类型
	private final static String[] strtype ={"栏板","厢式","集装箱","飞翼车","恒温车"};
	//整车或配货
	private final static String[] strgoods = {"整车","配货"};
	//货物发布截止时间
	private final static String [] strTime={"18","6","12","24","30","36","42","48"};
	//出价方式
	private ArrayAdapter<String> adaptercjfs;
	//货物运输类型适配器
	private ArrayAdapter<String> adaptertype;
	//整车/配货适配器
	private ArrayAdapter<String> adaptergoods;
	//货物车长
	private ArrayAdapter<String> adapters;
	//货物是否危险品
	private ArrayAdapter<String> adapterIsDanger;
	/**
	 * Feeds sp_close_time; the chosen entry becomes jjtime, a number of hours, and its first entry
	 * "18" matches jjtime's default.
	 */
	private ArrayAdapter<String> adapterTime;


	
	/**
	 * Read only in isCheckRelease when the next button is pressed; typing alone changes no field
	 * except through the weight watcher.
	 */
	private EditText goods_name,goods_num,goods_weight,et_goods_size;//货物名称,货物件数,货物重量,货物体积
	private EditText startDateTime,endDateTime;//取货时间,到达时间
	/**
	 * start_addr and end_addr show the province, city and county text set by mBroadcastReceiver;
	 * tv_start_addr and tv_end_addr hold the detailed address that is geocoded and sent as
	 * caddress and daddress.
	 */
	private TextView start_addr,end_addr,tv_start_addr,tv_end_addr;// 取货地
	private Button release_next;//下一步
	private ImageView iv_back;//返回键

	/**
	 * Clicking it sets is_dangers to "1" or "0"; the vehicle-type listener checks it and locks it
	 * for 飞翼车 and 恒温车.
	 */
	private CheckBox cb_is_danger;//是否危险品
	
	
	private Spinner sp_cjfs;//获取出价方式
	private Spinner sp_goods_type;//整车或配货
	private Spinner sp_type;//货物运载类型
	/**
	 * Only one of these, or sp_lengthDangers, is visible at a time, chosen by the vehicle-type
	 * listener; each writes its own carsize field.
	 */
	private Spinner sp_length,sp_hlength,sp_length1;//货物车长
	private Spinner sp_lengthDangers;//飞翼车车长
	/**
	 * Deadline spinner; its selection sets jjtime and can clear both chosen times.
	 */
	private Spinner sp_close_time;
	
	/**
	 * Shown for container and for 栏板 and 厢式 types.
	 */
	private Spinner sp_isdangerNo;//货物是否危险品
	
	/**
	 * Shown instead of sp_isdangerNo for 飞翼车 and 恒温车.
	 */
	private Spinner sp_isdangerYes;//货物是否危险品
	
	/**
	 * Hidden for 栏板 and 厢式 and shown for the other three vehicle types.
	 */
	private LinearLayout ll_is_danger;
	/**
	 * Set to "尺" for containers and "米" for every other vehicle type.
	 */
	private TextView tv_m;//长度单位
	
	/**
	 * Hidden when 飞翼车 or 恒温车 is chosen.
	 */
	private TextView tv_down_blue;//下拉的箭头
	
	/**
	 * Seeded from MTool in onListener, replaced by the start-region broadcast, and joined as the
	 * geocoder city for the start address.
	 */
	private String cprovince , ccity, carea; // 始发省,市,区
	/**
	 * Stay null until an end-region broadcast arrives; tv_end_addr clicks are refused while
	 * dprovince is empty.
	 */
	private String dprovince, dcity, darea; // 目的地省,市,区
	/**
	 * Re-read from startDateTime in isCheckRelease, so the value sent is the text shown at submit
	 * time.
	 */
	private String ctime; // 出发时间
	private String dtime; // 到达时间
	private String caddress; // 始发地详细地址
	private String daddress; // 目的地详细地址
	/**
	 * Set only by the whole-load spinner listener.
	 */
	private String bzgg; // 货物是否整车
	/**
	 * Defaults to the first entry of strtype so the type checks work before the spinner fires its
	 * first selection.
	 */
	private String ystype = "栏板"; // 运输类型
	private String product; // 货物名称
	private String sl; // 货物数量
	private String zl; // 货物重量
	private String goodsize; // 货物体积
	/**
	 * Sent as "0" or "1"; the checkbox, the danger spinners and the vehicle-type listener all
	 * overwrite it, whichever runs last wins.
	 */
	private String is_dangers; // 是否危险品
	/**
	 * Kilometres with two decimals from onGetDrivingRouteResult; stays 0 until a route is found,
	 * which blocks submission.
	 */
	private double  distance; // 两地距离(公里)
	/**
	 * First route line of the last successful driving search.
	 */
	private DrivingRouteLine route;
	private BigDecimal bd;
	/**
	 * carsize is picked in isCheckRelease from one of the four per-type fields, each filled by its
	 * own length spinner.
	 */
	private String carsize ,carsize1 ,carsize2 ,carsize3 ,carsize4 ;// 车长
	/**
	 * Read from the order response and passed, rounded to whole numbers, to the payment screen.
	 */
	private String ckbj,bzj ;
	private String orderid;
	/**
	 * Defaults to the first entry of strCJFS; the bid spinner overwrites it.
	 */
	private String jjtype = "客户出价";//出价类型
	/**
	 * Hours until the release closes; passed to the date dialog and used in the deadline check.
	 */
	private String jjtime = "18";//抢单截止时间
	/**
	 * Formatted current time captured when the pickup field is clicked; the deadline listener
	 * measures from it.
	 */
	private String time;
	private String username;
	/**
	 * Review status read from preferences; only the exact value "False" blocks the next button.
	 */
	private String shString;
	/**
	 * Lets the deadline listener skip the selection callback that follows setting its adapter.
	 */
	private boolean isFirsttime=true;
	
	/**
	 * Created in inintSearch and destroyed in onDestroy; results come back to
	 * onGetDrivingRouteResult.
	 */
	private RoutePlanSearch mSearch = null; // 路线搜索模块
	/**
	 * Start and end points built from geocode results and fed to the driving search.
	 */
	private PlanNode enNode = null;  
	private PlanNode stNode = null;  
	/**
	 * Its results arrive in onGetGeoCodeResult.
	 */
	private GeoCoder mGeo;
	
	/**
	 * Broadcast action registered for address results; the extra "address" is compared with
	 * ACTION_NAME_START to tell start from end.
	 */
	private final String ACTION_NAME="address";
	private final String ACTION_NAME_START="start_address";
	private final String ACTION_NAME_END="end_address";
	
	/**
	 * Set false by the deadline listener when the pickup time is too close, which makes
	 * isCheckRelease refuse the form.
	 */
	private Boolean isOverTime = true;
	/**
	 * False means the next geocode result is the start point; true means it is the end point and
	 * triggers the route search.
	 */
	private boolean startLocated=false;
	
	/**
	 * Order matters: preferences are read and search objects created before inintView, because
	 * onListener and the spinner setup can reach code that uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Joins the application-wide activity set; onDestroy removes it again.
		MyApplication.setActivities.add(this);
		
		setContentView(R.layout.user_release_activity);
		
		// Username is sent with the order; "sh" is the review flag checked on submit.
		username = PreferenceUtils.getString(this, "username");
		shString = PreferenceUtils.getString(this, "sh");
		registerBoradcastReceiver();
		inintSearch();
		inintView();
	}


	
	/**
	 * 搜索框和监听器初始化
	 */
	private void inintSearch() {
		// The route listener is this activity, so driving results land in onGetDrivingRouteResult.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);	
		
		// Geocode results land in onGetGeoCodeResult, which chains start and end lookups.
		mGeo = GeoCoder.newInstance();
		mGeo.setOnGetGeoCodeResultListener(this); 
	}
	
	/**控件初始化
	 * 
	 */
	private void inintView() {
		
		// 是否危险品隐藏其他控件
		ll_is_danger  = (LinearLayout) findViewById(R.id.ll_is_danger);
		
		iv_back =(ImageView) findViewById(R.id.iv_back);
		
		tv_m = (TextView) findViewById(R.id.tv_m);
		start_addr = (TextView) findViewById(R.id.start_addr);
		tv_start_addr = (TextView) findViewById(R.id.tv_start_addr);
		tv_end_addr = (TextView) findViewById(R.id.tv_end_addr);
		tv_down_blue = (TextView) findViewById(R.id.tv_down_blue);
		end_addr = (TextView) findViewById(R.id.end_addr);
		
		cb_is_danger = (CheckBox) findViewById(R.id.cb_is_danger);
		
		startDateTime =(EditText) findViewById(R.id.start_time);
		endDateTime = (EditText) findViewById(R.id.end_time);
		goods_name = (EditText) findViewById(R.id.goods_name);
		goods_num = (EditText) findViewById(R.id.goods_num);
		goods_weight = (EditText) findViewById(R.id.goods_weight);
		et_goods_size = (EditText) findViewById(R.id.et_goods_size);
		
		sp_cjfs = (Spinner) findViewById(R.id.sp_cjfs);
		
		sp_isdangerNo = (Spinner) findViewById(R.id.sp_isdangerNo);
		
		sp_isdangerYes = (Spinner) findViewById(R.id.sp_isdangerYes);
		
		sp_length = (Spinner) findViewById(R.id.sp_length); 
		
		sp_hlength = (Spinner) findViewById(R.id.sp_hlength); 
		
		sp_length1 = (Spinner) findViewById(R.id.sp_length1); 
		
		sp_lengthDangers = (Spinner) findViewById(R.id.sp_lengthDangers); 
		
		sp_goods_type = (Spinner) findViewById(R.id.sp_goods_type); 
	
		sp_type = (Spinner) findViewById(R.id.sp_type); 

		sp_close_time = (Spinner) findViewById(R.id.sp_close_time);
		
		release_next = (Button) findViewById(R.id.release_next);
		
		// Runs after every view lookup because it attaches listeners to these views and sets their
		// adapters.
		onListener();
	}
	
	/**
	 * 监听器
	 */
	private void onListener() {
		
		// 目的地详细地址,地址选择器调用
		tv_start_addr.setOnClickListener(this);
		tv_end_addr.setOnClickListener(this);
		
		start_addr.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		end_addr.setOnClickListener(this);
		cb_is_danger.setOnClickListener(this);

		startDateTime.setOnClickListener(this);
		endDateTime.setOnClickListener(this);
		release_next.setOnClickListener(this);
	
		// 拿到上一页面拿到的省
		if(!TextUtils.isEmpty(MTool.getProvince())&&!MTool.getProvince().equals("0")){
		  // Prefills the start region only when MTool holds a non-empty province other than "0".
		  start_addr.setText(MTool.getProvince()+MTool.getCity()+MTool.getCountry());
		}
		
		// Copied whatever MTool returns, even when the label was not filled, so the start geocoder
		// city may be built from those values.
		cprovince=MTool.getProvince();
		ccity=MTool.getCity();
		carea=MTool.getCountry();
		
		
		// Reset before setAdapter, whose spinners then report their first selection and may change
		// it again.
		is_dangers = "0";
		setAdapter();
		
		// 重量只能输入两位小数
		goods_weight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				// Rewriting the text inside onTextChanged calls this watcher again; the rewritten
				// text passes both checks, so it stops there.
				if (text.contains(".")) {
					int index = text.indexOf(".");
					// Example: "12.345" has its dot at index 2; 2 + 3 = 5 is less than 6, so the
					// text is cut to "12.34".
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						goods_weight.setText(text);
						goods_weight.setSelection(text.length());
					}
					// Example: "1.2." passes the first check, since 1 + 3 is not below 4, but has
					// a second dot at index 3, so the last character is dropped, giving "1.2".
					if(text.indexOf(".") >= 0 && text.indexOf(".", text.indexOf(".")+1)>0){
						Toast.makeText(User_Release_Activity.this, "已经输入\".\"不能重复输入", Toast.LENGTH_SHORT).show();
						goods_weight.setText(text.substring(0,text.length()-1));
						goods_weight.setSelection(goods_weight.getText().toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		
		//是否危险品适配器
		adapterIsDanger=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strIsDangerNo);
		// Drop-down rows use a one-line layout while the closed spinner uses simple_spinner_item.
		adapterIsDanger.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_isdangerNo.setAdapter(adapterIsDanger);    
		// Both danger spinners share one listener class, which decides is_dangers from ystype.
		sp_isdangerNo.setOnItemSelectedListener(new SpinnerSelectedIsDangerListener());
		
		// The field now points at a new adapter; sp_isdangerNo keeps the one it was given.
		adapterIsDanger=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strIsDangerYes);
		adapterIsDanger.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_isdangerYes.setAdapter(adapterIsDanger);    
		sp_isdangerYes.setOnItemSelectedListener(new SpinnerSelectedIsDangerListener());
		
		//出价方式适配器
		adaptercjfs=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strCJFS);
		adaptercjfs.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_cjfs.setAdapter(adaptercjfs);    
		sp_cjfs.setOnItemSelectedListener(new SpinnerSelectedCJFSListener());  

		// 货源运载类型适配器
		adaptertype=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strtype);
		adaptertype.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_type.setAdapter(adaptertype);    
		// This listener toggles which length and danger spinners are visible and resets the danger
		// flag.
		sp_type.setOnItemSelectedListener(new SpinnerSelectedListeners());  
	
		// 整车/配货适配器
		adaptergoods=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strgoods);
		adaptergoods.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_goods_type.setAdapter(adaptergoods);    
		sp_goods_type.setOnItemSelectedListener(new SpinnerSelectedListenergoods());  
	
		// 货物车长适配器
		adapters=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
		adapters.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_length.setAdapter(adapters);    
		// The four length spinners each get a listener writing a different carsize field, matching
		// the arrays they show.
		sp_length.setOnItemSelectedListener(new SpinnerSelectedListener());  

		// Reusing the adapters field is harmless because each spinner keeps a reference to its own
		// adapter.
		adapters=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mstrs);
		adapters.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_length1.setAdapter(adapters);    
		sp_length1.setOnItemSelectedListener(new SpinnerSelectedLengthListener());  
		
		adapters=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strh);
		adapters.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_hlength.setAdapter(adapters);    
		sp_hlength.setOnItemSelectedListener(new SpinnerSelectedHLengthListener());  
		
		adapters=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strdangers);
		adapters.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_lengthDangers.setAdapter(adapters);    
		sp_lengthDangers.setOnItemSelectedListener(new SpinnerSelectedLengthDangerListener()); 
	
		adapterTime =new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strTime);
		adapterTime.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_close_time.setAdapter(adapterTime);    
		// This listener also re-checks the pickup time against the new deadline.
		sp_close_time.setOnItemSelectedListener(new SpinnerSelectedListenertime()); 

	}
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {
		
		// Shared by the start_addr, tv_start_addr and tv_end_addr cases; end_addr builds its own.
		Intent intent_start = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.cb_is_danger:
			if(cb_is_danger.isChecked()){
				is_dangers = "1";
			}else{
				is_dangers = "0";
			}
			break;
		
		// 构造跳到地址选择界面Intent
		case R.id.start_addr:
			intent_start.setClass(this, Add_AddressActivity.class);
			// The value "start_address" equals ACTION_NAME_START, which mBroadcastReceiver checks
			// to store the start region.
			intent_start.putExtra("address", "start_address");
			startActivity(intent_start);
			break;
		case R.id.end_addr:
			 Intent intent_end = new Intent();
			intent_end.setClass(this, Add_AddressActivity.class);
			intent_end.putExtra("address", "end_address");
			startActivity(intent_end);
			break;
			
		// 跳到地址输入界面
		case R.id.tv_start_addr:
			// Request code 1 is matched in onActivityResult to store and geocode the start detail;
			// city and area narrow the chooser.
			intent_start.setClass(this, User_ChooseAddressActivity.class);
			intent_start.putExtra("city", ccity);
			intent_start.putExtra("area", carea);
			startActivityForResult(intent_start, 1);
			break;	
		case R.id.tv_end_addr:
			// The end detail needs an end region first, because the chooser and the geocoder use
			// dcity, darea and dprovince.
			if(TextUtils.isEmpty(dprovince)){
				Toast.makeText(this, "请先选择收货城市", Toast.LENGTH_SHORT).show();
			}else{
				intent_start.setClass(this, User_ChooseAddressActivity.class);
				intent_start.putExtra("city",dcity );
				intent_start.putExtra("area", darea);
				startActivityForResult(intent_start, 2);
			}
			
			break;	
	
		case R.id.start_time: // 获取取货时间
			Date date = new Date();
			// Seconds are fixed to 00, so the dialog's lower bound is the current minute.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
			time = sdf.format(date); 

			DateTimePickDialogUtil dateTimePicKDialog_start = new DateTimePickDialogUtil(
					this, null);
			// Mode 0 with time as its base; jjtime is passed along with it.
			dateTimePicKDialog_start.dateTimePicKDialog(startDateTime, this,time,jjtime,0);

			// Read right after the dialog opens, so it may hold the old text; isCheckRelease reads
			// the field again before sending.
			ctime=startDateTime.getText().toString().trim();
			// A new pickup time clears the arrival time so it must be picked again from the new
			// base.
			endDateTime.setText("");
			break;
			
		case R.id.end_time: // 获取到达时间

			// Arrival needs a pickup time, which becomes the dialog's base with mode 2.
			if(TextUtils.isEmpty(startDateTime.getText().toString().trim())){
				Toast.makeText(this, "请选择取货时间", Toast.LENGTH_SHORT).show();

			}else{
				DateTimePickDialogUtil dateTimePicKDialog_end = new DateTimePickDialogUtil(
						this, null);
				dateTimePicKDialog_end.dateTimePicKDialog(endDateTime, this,startDateTime.getText().toString().trim(),jjtime,2);

			}
			ctime=startDateTime.getText().toString().trim();
			break;
			
		case R.id.release_next: //下一步
			
			// Order of gates: review status, then form checks, then a known route distance.
			if(shString.equals("False")){
				Toast.makeText(this, "审核通过后才能发布", Toast.LENGTH_SHORT).show();
			}else{
				if (isCheckRelease()) {
					//如果获取不到两地距离不让发布
					if(distance>0)	{
						// Disabled to stop repeated submissions; every path in Push's callbacks
						// turns it back on.
						release_next.setClickable(false);
						Push();
					}else{
						Toast.makeText(this, "请重新选择地址", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}

	}

	
	/**推送(发货)
	 * 
	 */
	private void Push() {
		// Orders are posted as form body fields to this endpoint.
		String uriString1 = "http://freight-api.example/order.aspx";
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("Username", username);
		params.addBodyParameter("product", product);
		params.addBodyParameter("sl", sl);
		params.addBodyParameter("zl", zl);

		params.addBodyParameter("bzgg", bzgg);
		params.addBodyParameter("ystype", ystype);
		// stime is always sent as this fixed string, unlike ctime and dtime, which come from the
		// form.
		params.addBodyParameter("stime", "1900-12-12 12:00:00");
		params.addBodyParameter("ctime", ctime);

		params.addBodyParameter("dtime", dtime);
		params.addBodyParameter("cprovince", cprovince);
		params.addBodyParameter("ccity", ccity);
		params.addBodyParameter("carea", carea);

		params.addBodyParameter("caddress", caddress);
		params.addBodyParameter("dprovince", dprovince);
		params.addBodyParameter("dcity", dcity);
		params.addBodyParameter("darea", darea);
		params.addBodyParameter("daddress", daddress);
		
		params.addBodyParameter("psize", goodsize);
		params.addBodyParameter("danger", is_dangers);
		params.addBodyParameter("csize", carsize);
		// Sent as the decimal string of distance, for example "12.35".
		params.addBodyParameter("distance", String.valueOf(distance));
		
		
		Log.e("order.aspx","cprovince"+cprovince+
				"ccity"+ccity+
				"carea"+carea+
				"caddress"+caddress+
				"dprovince"+dprovince+
				"dcity"+dcity+
				"darea"+darea+
				"daddress"+daddress+
				"is_dangers"+is_dangers);
		

		Log.e("order.aspx","username"+username+
				"product"+product+
				"sl"+sl+
				"zl"+zl+
				"bzgg"+bzgg+
				"ystype"+ystype+
				"ctime"+ctime+
				"dtime"+dtime+
				"goodsize"+goodsize+
				"carsize"+carsize+
				"distance"+String.valueOf(distance)+
				"stime"+"1900-12-12 12:00:00"
				);

		// Asynchronous; the callbacks run later and are the only place the button is re-enabled.
		HttpxUtils.post(
				uriString1,
				params,			
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							Log.e("User_Fragment_Release","发布 : "+responseInfo.result);

							JSONObject jsonObject=JsonUtil.stringToJson(responseInfo.result);
							// errcode "0" means success and carries orderid, ckbj and bzj; errcode
							// "1" carries errmsg; other codes only re-enable the button.
							if(jsonObject.getString("errcode").equals("0")){
								orderid=jsonObject.getString("orderid");
								ckbj=jsonObject.getString("ckbj");
								bzj=jsonObject.getString("bzj");
								//距离未知时不进入支付页面
								if(distance>0){
									Intent intent = new Intent();
									intent.setClass(User_Release_Activity.this, User_Release_PayActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("orderid", orderid);
									// Amounts are parsed as floats and rounded, so "12.6" is sent
									// as "13"; text that is not a number throws and is handled by
									// the catch below.
									intent.putExtra("ckbj", String.valueOf(Math.round(Float.parseFloat(ckbj))));
									intent.putExtra("bzj", String.valueOf(Math.round(Float.parseFloat(bzj))));
									intent.putExtra("jjtype", jjtype);
									intent.putExtra("jjtime", jjtime);
									startActivity(intent);
									// Resets the shared MTool flag that onResume checks.
									MTool.setNumString("0");
								}else{
									Toast.makeText(User_Release_Activity.this, "规划路线价格中...",Toast.LENGTH_SHORT).show();
								}
								
							}else if (jsonObject.getString("errcode").equals("1")) {
								String msg=jsonObject.getString("errmsg");
							
								Log.e("user_fragment_release",msg);
								Toast.makeText(User_Release_Activity.this,"发布失败",Toast.LENGTH_SHORT).show();
							}

							release_next.setClickable(true);
						} catch (Exception e) {
							e.printStackTrace();
							release_next.setClickable(true);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						release_next.setClickable(true);
						// Shows the library's failure message as given.
						Toast.makeText(User_Release_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 校验发布信息
	 */
	private boolean isCheckRelease() {
		
		// Stays false unless every check passes; each failing check shows one toast, and the first
		// one found ends the chain.
		boolean boo = false;

		// Form text is copied into the fields that Push sends, so validation must run before Push.
		product = goods_name.getText().toString().trim(); // 货物名称
		sl = goods_num.getText().toString().trim(); // 货物件数
		zl = goods_weight.getText().toString().trim(); // 货物重量
		
		caddress = tv_start_addr.getText().toString().trim();//取货起具体地址
		daddress = tv_end_addr.getText().toString().trim();//取货地终具体地址
		
	
		goodsize = et_goods_size.getText().toString().trim(); // 货物体积
		ctime=startDateTime.getText().toString().trim();//取货时间
		dtime=endDateTime.getText().toString().trim();//送货时间
	
		// Picks the length from the spinner that matches the vehicle type; 栏板 and 厢式 both use
		// carsize2. A carsize field stays null until its spinner reports a selection.
		if(ystype.equals("集装箱")){//集装箱
			carsize = carsize1;
			}else if(ystype.equals("飞翼车")){//飞翼车
				carsize = carsize3;
			}else if(ystype.equals("恒温车")){//恒温车
				carsize = carsize4;
			}else{
				carsize = carsize2;
			}

		if (TextUtils.isEmpty(start_addr.getText().toString())) {
			Toast.makeText(this, "请选择发货地址", Toast.LENGTH_SHORT).show();
		} else if(caddress.equals("")||caddress==null) {
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(end_addr.getText().toString())) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
		} else if(daddress.equals("")||daddress==null) {
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else if (daddress.equals("")||daddress==null) {
			Toast.makeText(this, "请输入收货的详细地址", Toast.LENGTH_SHORT).show();
		} else if (ctime.equals("")||ctime==null) {
			Toast.makeText(this, "请选择出发时间", Toast.LENGTH_SHORT).show();
		} else if (dtime.equals("")||dtime==null) {
			Toast.makeText(this, "请选择到达时间", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(jjtype)) {
			Toast.makeText(this, "请选择出价方式", Toast.LENGTH_SHORT).show();
		} else if (!isOverTime) {
			Toast.makeText(this, "请选重新选择截止时间", Toast.LENGTH_SHORT).show();
		} else if (product.equals("")||product==null) {
			Toast.makeText(this, "请输入货物名称", Toast.LENGTH_SHORT).show();
		} else {// 货物重量为非必填, 默认:1
			if (zl.equals("") || zl == null) {
				// Empty weight is sent as "1".
				zl = "1";
			} 
			boo = true;
		}

		return boo;
	}
	
	private void registerBoradcastReceiver() {  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction(ACTION_NAME);  
        // 注册广播      
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a dynamic receiver must declare its export state; RECEIVER_NOT_EXPORTED
            // stops broadcasts from other apps reaching it.
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }  

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		 // On failure distance keeps its previous value, so a distance from an earlier route can
		 // remain.
		 if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) 
		 { 
			 Toast.makeText(this, "抱歉，未能查询到结果", Toast.LENGTH_SHORT).show();
		    Log.e("result == null", "抱歉，未能查询到道路结果");
		    return;
		 } 
		 
		 // Ambiguous-address results give no route line, so distance is left as it was.
		 if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {    
			route = result.getRouteLines().get(0);
			// Example: 12345 metres rounds to 12345, divided by 1000 gives 12.345; HALF_UP to two
			// places gives 12.35, stored back in distance.
			distance = (double)Math.round(route.getDistance())/1000;
			bd = new BigDecimal(String.valueOf(distance));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); //四舍五入
			String s = String.valueOf(bd);
			distance = Double.parseDouble(s);
			Log.e("distance", bd+"公里");
			// Cutting the last three characters of "12.35" shows "12公里", the whole kilometres
			// only.
			Toast.makeText(this, s.subSequence(0, s.length()-3)+"公里", Toast.LENGTH_SHORT).show();
		 }
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {
		
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Two-step chain: the first success stores the start node and geocodes the end detail if
		// one exists; the next success builds the end node and runs the driving search.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {     
    	if(startLocated){
    		enNode = PlanNode.withLocation(new LatLng(result.getLocation().latitude,result.getLocation().longitude));
    		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    	}else{
    		startLocated=true;
    		stNode = PlanNode.withLocation(new LatLng(result.getLocation().latitude,result.getLocation().longitude));
    		// With no end detail yet, the chain pauses until onActivityResult geocodes one.
    		if(!TextUtils.isEmpty(tv_end_addr.getText().toString().trim())){
    			mGeo.geocode(new GeoCodeOption().city(dprovince+dcity+darea).address(tv_end_addr.getText().toString()));
    		}
    		
    	}
    	
    }

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 0) {
				// Cleared so the coming geocode result is taken as the new start point.
				startLocated=false;
				String sAddress = data.getStringExtra("address");
				tv_start_addr.setText(sAddress);
				// The region text joined with the detail narrows the lookup; its result restarts
				// the start-then-end chain.
				mGeo.geocode(new GeoCodeOption().city(cprovince+ccity+carea).address(sAddress));
			}
			break;
		case 2:
			if (resultCode == 0) {
				String dAddress = data.getStringExtra("address");
				tv_end_addr.setText(dAddress);
				// Its result is handled as the end point only once startLocated is true.
				mGeo.geocode(new GeoCodeOption().city(dprovince+dcity+darea).address(dAddress));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * MTool标记为"0120"时返回主界面
	 */
	@Override
	public void onResume() {

		// Checked on every resume, so a flag set by another screen while this one was stopped
		// takes effect when it returns.
		if(MTool.getNumString().equals("0120")){
			MTool.setNumString("0");
			Intent intent = new Intent(this,User_MainActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		super.onResume();
	}

	/**  
	 * BroadcastReceiver 监听地址选择结果，获取省市区信息  
	 *   
	 */  
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();  
			// A new region clears the matching detailed address so a detail from the old region is
			// not sent or geocoded with it.
			if (action.equals(ACTION_NAME)) {  
				if(intent.getStringExtra("address").equals(ACTION_NAME_START)){
					cprovince=intent.getStringExtra("province");
					ccity=intent.getStringExtra("city");
					carea=intent.getStringExtra("county");
					// Display text joins province, city and county without separators, the same
					// form used as the geocoder city.
					start_addr.setText(intent.getStringExtra("province")+intent.getStringExtra("city")+intent.getStringExtra("county"));
					tv_start_addr.setText("");
				}else{
					dprovince=intent.getStringExtra("province");
					dcity=intent.getStringExtra("city");
					darea=intent.getStringExtra("county");
					end_addr.setText(intent.getStringExtra("province")+intent.getStringExtra("city")+intent.getStringExtra("county"));
					tv_end_addr.setText("");
				}
				
				
			}   
		}     
	};  
	
	
	@Override
	public void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
		// Runs after super.onDestroy; the receiver is unregistered here as it was registered in
		// onCreate.
		mSearch.destroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	
	/**
	 * 
	 *  危险品
	 *
	 */
	private class SpinnerSelectedIsDangerListener implements AdapterView.OnItemSelectedListener{  
	        
	    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
	    		// Every listener restyles the selected row view as 12sp text in the
	    		// national_address colour.
	    		TextView tv=(TextView) arg1;    
	            tv.setTextSize(12.0f);    
	            tv.setTextColor(getResources().getColor(R.color.national_address));  
	            arg0.setVisibility(View.VISIBLE);
	            
            // 栏板 and 厢式 always send "0", containers follow the chosen label, and every other type
            // sends "1".
            if(ystype.equals("栏板")||ystype.equals("厢式")){
	            	is_dangers = "0";
	            }else if(ystype.equals("集装箱")){//集装箱
	            	// Reads strIsDangerNo by position, so position 1 means "是".
	            	if(strIsDangerNo[arg2].equals("是")){
	            		is_dangers = "1";
	            	}else{
	            		is_dangers = "0";
	            	}
	            }else{
	            	is_dangers = "1";
	            }
	    }  
	        
	    public void onNothingSelected(AdapterView<?> arg0) {  
	            
	    }  
	}  
	/** 
	 * 
	 *  车长
	 *
	 */
	private class SpinnerSelectedLengthListener implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			arg0.setVisibility(View.VISIBLE);
			
			// carsize1 is used in isCheckRelease only for containers.
			carsize1 = mstrs[arg2];
		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	}  
	
	/** 
	 * 
	 *  出价方式
	 *
	 */
	private class SpinnerSelectedCJFSListener implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			arg0.setVisibility(View.VISIBLE);
			// Passed to the payment screen after a successful order.
			jjtype = strCJFS[arg2];
		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	}  

	/**
	 * 
	 *  车长
	 *
	 */
	private class SpinnerSelectedHLengthListener implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			
			arg0.setVisibility(View.VISIBLE);
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			// carsize4 is used only when ystype is 恒温车.
			carsize4 =strh[arg2];
		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	} 
	/** 
	 * 
	 *  车长
	 *
	 */
	private class SpinnerSelectedLengthDangerListener implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			
			arg0.setVisibility(View.VISIBLE);
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			// carsize3 is used only when ystype is 飞翼车.
			carsize3 = strdangers[arg2];
		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	} 
	
	/**
	 * 
	 *  车长
	 *
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			
			arg0.setVisibility(View.VISIBLE);
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			// carsize2 covers 栏板, 厢式 and any type without its own length spinner.
			carsize2 = strs[arg2];
		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	} 
	
	/**
	 * 
	 *  货物类别
	 *
	 */
	private class SpinnerSelectedListenergoods implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			arg0.setVisibility(View.VISIBLE);
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			// Sent as bzgg; the field stays null until this listener runs.
			bzgg =strgoods[arg2];
		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	} 
	
	/**
	 * 
	 *  车辆类别
	 *
	 */
	private class SpinnerSelectedListeners implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			arg0.setVisibility(View.VISIBLE);
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			// ystype chooses the length spinner, the unit label and the danger defaults below, and
			// later which carsize is sent.
			ystype =strtype[arg2];
			
			// 根据运输类型切换车长与危险品选项
			cb_is_danger.setClickable(true);
			cb_is_danger.setChecked(false);
			is_dangers = "0";
			// Containers show the container-size spinner in 尺 and a danger spinner the user may
			// change.
			if(ystype.equals("集装箱")){
				sp_isdangerNo.setClickable(true);
				sp_isdangerYes.setClickable(false);
				sp_isdangerNo.setVisibility(View.VISIBLE);
				sp_isdangerYes.setVisibility(View.GONE);
				sp_length1.setVisibility(View.VISIBLE);
				sp_length.setVisibility(View.GONE);
				sp_lengthDangers.setVisibility(View.GONE);
				ll_is_danger.setVisibility(View.VISIBLE);
				sp_hlength.setVisibility(View.GONE);
				tv_m.setText("尺");
			}else if(ystype.equals("飞翼车")){
				tv_down_blue.setVisibility(View.GONE);
				sp_isdangerNo.setClickable(false);
				sp_isdangerYes.setClickable(false);
				sp_isdangerNo.setVisibility(View.GONE);
				sp_isdangerYes.setVisibility(View.VISIBLE);
				ll_is_danger.setVisibility(View.VISIBLE);
				sp_length.setVisibility(View.GONE);
				sp_length1.setVisibility(View.GONE);
				sp_lengthDangers.setVisibility(View.VISIBLE);
				sp_hlength.setVisibility(View.GONE);
				tv_m.setText("米");
				
				// 飞翼车 and 恒温车 force the danger flag on and lock the checkbox so it cannot be
				// turned off.
				cb_is_danger.setChecked(true);
				cb_is_danger.setClickable(false);
				is_dangers = "1";
			}else if(ystype.equals("恒温车")){
				tv_down_blue.setVisibility(View.GONE);
				sp_isdangerNo.setClickable(false);
				sp_isdangerYes.setClickable(false);
				sp_isdangerNo.setVisibility(View.GONE);
				sp_isdangerYes.setVisibility(View.VISIBLE);
				ll_is_danger.setVisibility(View.VISIBLE);
				sp_length.setVisibility(View.GONE);
				sp_length1.setVisibility(View.GONE);
				sp_lengthDangers.setVisibility(View.GONE);
				sp_hlength.setVisibility(View.VISIBLE);
				tv_m.setText("米");
				
				cb_is_danger.setChecked(true);
				cb_is_danger.setClickable(false);
				is_dangers = "1";
			}else{
				sp_isdangerNo.setClickable(false);
				sp_isdangerYes.setClickable(false);
				sp_isdangerNo.setVisibility(View.VISIBLE);
				sp_isdangerYes.setVisibility(View.GONE);
				ll_is_danger.setVisibility(View.GONE);
				sp_hlength.setVisibility(View.GONE);
				sp_lengthDangers.setVisibility(View.GONE);
				sp_length.setVisibility(View.VISIBLE);
				sp_length1.setVisibility(View.GONE);
				tv_m.setText("米");
			}
		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	} 
	
	/**
	 * 
	 * 货源截止时间
	 *
	 */
	private class SpinnerSelectedListenertime implements AdapterView.OnItemSelectedListener{  
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {  
			TextView tv=(TextView) arg1;    
			tv.setTextSize(12.0f);    
			arg0.setVisibility(View.VISIBLE);
			tv.setTextColor(getResources().getColor(R.color.national_address));  
			jjtime=strTime[arg2];

			// The first callback, fired after setAdapter, is skipped so the default deadline
			// cannot clear fields before any pickup time is chosen.
			if(isFirsttime){
				isFirsttime=false;
			}else{
				if(!TextUtils.isEmpty(startDateTime.getText().toString().trim())){
					// Measures minutes between the chosen pickup time and time, the moment the
					// pickup field was last clicked, and compares them with jjtime hours times 60.
					long minutes = DateTimePickDialogUtil.minutesBetween(DateTimePickDialogUtil.time(startDateTime.getText().toString().trim()), DateTimePickDialogUtil.time(time));
					// Example: jjtime "6" gives 360; a gap of 400 minutes passes, while 300 clears
					// both times and blocks submission until a later choice passes.
					if(minutes > Long.parseLong(jjtime)*60L){
						isOverTime=true;
					}else{
						isOverTime=false;
						startDateTime.setText("");
						endDateTime.setText("");
						Toast.makeText(User_Release_Activity.this, "超出取货截止时间!", Toast.LENGTH_SHORT).show();
					}
				}
			}


		}  
		
		public void onNothingSelected(AdapterView<?> arg0) {  
			
		}  
	} 
}
