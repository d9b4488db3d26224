// Replacement for the cascade picker's province data (com.mrwujay.cascade): the provinces, their cities and their
// districts, in file order, read from the app's assets/province_data.json.
package com.mrwujay.cascade.activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

class ProvinceData {

	private final Map<String, Map<String, List<String>>> provinces = new LinkedHashMap<String, Map<String, List<String>>>();

	ProvinceData(Context context) {
		try {
			InputStream in = context.getAssets().open("province_data.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject province = array.getJSONObject(i);
				Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
				JSONArray cityArray = province.getJSONArray("city");
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject city = cityArray.getJSONObject(j);
					List<String> areas = new ArrayList<String>();
					JSONArray areaArray = city.getJSONArray("area");
					for (int k = 0; k < areaArray.length(); k++) {
						areas.add(areaArray.getString(k));
					}
					cities.put(city.getString("name"), areas);
				}
				provinces.put(province.getString("name"), cities);
			}
		} catch (Exception e) {
			throw new RuntimeException("province_data.json", e);
		}
	}

	List<String> provinces() {
		return new ArrayList<String>(provinces.keySet());
	}

	List<String> cities(String province) {
		return new ArrayList<String>(provinces.get(province).keySet());
	}

	List<String> districts(String province, String city) {
		return provinces.get(province).get(city);
	}
}
