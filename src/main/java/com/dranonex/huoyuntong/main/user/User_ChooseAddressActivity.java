/*
 * Lets the user search for an address within a given city and area and hands the chosen text back
 * to the caller as the "address" result extra. Each text change starts a Baidu POI city search;
 * its callback stores POI names and addresses and then requests keyword suggestions, and the
 * suggestion callback puts the suggestions ahead of the POIs in the lists shown in the ListView.
 * Picking a row returns its text, while the back icon and the back key return an empty address,
 * all under result code 0.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class User_ChooseAddressActivity extends Activity implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	private EditText et_address;
	private SuggestionSearch mSuggestionSearch = null;
	private PoiSearch mPoiSearch = null;
	private ListView lv;
	private Adapter_list_Address adapter_list_Address;
	private ImageView iv_back;
	/**
	 * POI searches use city and area joined as one region string, while suggestion requests use
	 * city alone.
	 */
	private String city;
	private String area;
	/**
	 * Suggestion keys of the latest reply; lists holds the city + district + key text at the same
	 * index.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * listAll and listsAll are the paired rows given to the adapter: suggestions first, then POI
	 * names in listAll and POI addresses in listsAll, at matching indexes.
	 */
	private List<String> listAll = new ArrayList<String>();
	private List<String> lists = new ArrayList<String>();
	private List<String> listsAll = new ArrayList<String>();

	/**
	 * Names and addresses from the latest POI reply, matched by index.
	 */
	private List<String> listPoi = new ArrayList<String>();
	private List<String> listPois = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.choose_address_activity);

		city = getIntent().getStringExtra("city");
		area = getIntent().getStringExtra("area");
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		// 注册建议搜索事件监听
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		lv = (ListView) findViewById(R.id.lv_address);
		et_address = (EditText) findViewById(R.id.et_address);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_address.setFocusableInTouchMode(true);
		et_address.requestFocus();
		// The keyboard request runs once, 500 ms after onCreate, on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ShowKeyboard(et_address);
			}
		}, 500);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked row's text becomes the "address" extra under result code 0, the same
				// code the cancel paths use.
				Intent i = new Intent(User_ChooseAddressActivity.this,
						User_Release_Activity.class);
				i.putExtra("address",
						adapter_list_Address.getItem(position).toString());
				setResult(0, i);
				finish();
				HideKeyboard(et_address);
			}
		});
		et_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// 当输入地址时，进行poi和建议搜索
				if (cs.length() >= 0) {
					// The length test holds for any text, so a search starts on every change, even
					// when the field is emptied.
					if (adapter_list_Address != null) {
						adapter_list_Address.notifyDataSetChanged();
					}
					mPoiSearch
							.searchInCity(new PoiCitySearchOption()
									.city(city + area)
									.keyword(et_address.getText().toString())
									.pageNum(0));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (adapter_list_Address != null) {
					adapter_list_Address.notifyDataSetChanged();
				}
				// In beforeTextChanged the field still holds the old text, so this search uses the
				// pre-edit keyword; with the other two callbacks, one keystroke starts three
				// searches.
				mPoiSearch
						.searchInCity(new PoiCitySearchOption()
								.city(city + area)
								.keyword(et_address.getText().toString())
								.pageNum(0));
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (adapter_list_Address != null) {
					adapter_list_Address.notifyDataSetChanged();
				}
				mPoiSearch
						.searchInCity(new PoiCitySearchOption()
								.city(city + area)
								.keyword(et_address.getText().toString())
								.pageNum(0));
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(User_ChooseAddressActivity.this,
						User_Release_Activity.class);
				i.putExtra("address", "");
				setResult(0, i);
				finish();
				HideKeyboard(et_address);
			}
		});
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {

		// Old POI data is dropped first, so the POI lists hold only this reply and stay empty when
		// the result or its POI list is null.
		clearPoiList();
		// The suggestion request is issued before the loop below fills the POI lists;
		// onGetSuggestionResult later appends those lists after the suggestions.
		mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
				.keyword(et_address.getText().toString()).city(city));

			if (result != null) {

				if (result.getAllPoi() != null) {

					for (PoiInfo p : result.getAllPoi()) {
						Log.e("POiSearchResult", p.address + "   name   "
								+ p.name);
						listPoi.add(p.name);
						listPois.add(p.address);

					}

				}
			}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		clearMSearchLisr();
		// With no suggestions, setAdapter shows the POI names and addresses alone.
		if (result == null || result.getAllSuggestions() == null) {

			if (listPoi != null) {

				setAdapter();
			} else {
				Toast.makeText(User_ChooseAddressActivity.this, "未检索到当前地址",
						Toast.LENGTH_SHORT).show();
			}
		}else{
			for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
				Log.e("info.ccity", "info.city" + info.city
						+ "info.district" + info.district + "info.key"
						+ info.key);
				list.add(info.key);
				lists.add((info.city) + info.district + info.key);
			}
			listAll.addAll(list);
			listsAll.addAll(lists);
			setAdapter();
		}
	}

	private void setAdapter() {
		// Appends the POIs after whatever suggestions listAll and listsAll already hold; the
		// suggestion callback clears both first. Example: 2 suggestions plus 3 POIs give 5 rows,
		// with suggestions at positions 0-1 and POIs at 2-4.
		listAll.addAll(listPoi);
		listsAll.addAll(listPois);
		// A new adapter is built on every suggestion reply and replaces the previous one on the
		// ListView.
		adapter_list_Address = new Adapter_list_Address(
				User_ChooseAddressActivity.this, listAll, listsAll);
		lv.setAdapter(adapter_list_Address);
		adapter_list_Address.notifyDataSetChanged();

		Log.e("list.Length()", "" + listAll.size() + "listsAll.size"
				+ listsAll.size());
	}
	private void clearPoiList(){
		if (listPoi != null) {
			listPoi.clear();
		}
		if (listPois != null) {
			listPois.clear();
		}
	}
	/**
	 * Called at the start of each suggestion reply so that rows from an earlier keyword do not
	 * pile up.
	 */
	private void  clearMSearchLisr(){

		if (list != null) {
			list.clear();
		}
		if (lists != null) {
			lists.clear();
		}
		if (listAll != null) {
			listAll.clear();
		}
		if (listsAll != null) {
			listsAll.clear();
		}

	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(User_ChooseAddressActivity.this,
				User_Release_Activity.class);
		i.putExtra("address", "");
		setResult(0, i);
		finish();
		HideKeyboard(et_address);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	private static void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which HideKeyboard does
		// on the pick, back icon and back key paths.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	private static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
}
