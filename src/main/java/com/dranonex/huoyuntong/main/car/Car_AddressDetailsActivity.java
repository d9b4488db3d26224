/*
 * Shows a read-only summary of a sender, a receiver and a note that arrive as Intent extras.
 * onCreate copies the seven string extras into fields, then inintView binds each one to its
 * TextView once, so the fields must be filled before inintView runs and later changes to them are
 * not shown. The activity adds itself to the shared MyApplication.setActivities collection on
 * create and removes itself on destroy. The back image just finishes the screen.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;

public class Car_AddressDetailsActivity extends Activity{
	private ImageView iv_back;
	private String sname;
	private String sphone;
	private String saddress;
	private String gname;
	private String gphone;
	private String gaddress;
	private String note;
	private TextView tv1_send_name;
	private TextView tv1_send_phone;
	private TextView tv1_send_address;
	private TextView tv1_get_name;
	private TextView tv1_get_phone;
	private TextView tv1_get_address;
	private TextView tv1_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_address_detailsactivity);
		MyApplication.setActivities.add(this);
		// A missing extra comes back as null, and setText renders null as empty text, so absent
		// values show as blank fields rather than failing.
		sname = getIntent().getStringExtra("sname");
		sphone = getIntent().getStringExtra("sphone");
		saddress = getIntent().getStringExtra("saddress");
		gname = getIntent().getStringExtra("gname");
		gphone = getIntent().getStringExtra("gphone");
		gaddress = getIntent().getStringExtra("gaddress");
		note = getIntent().getStringExtra("note");
		// Runs after setContentView, so the views exist, and after the extras are read, so the
		// fields are filled when they are copied into the views.
		inintView();
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so the shared collection stops holding this finished
		// activity.
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void inintView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv1_send_name = (TextView) findViewById(R.id.tv1_send_name);
		tv1_send_phone = (TextView) findViewById(R.id.tv1_send_phone);
		tv1_send_address = (TextView) findViewById(R.id.tv1_send_address);
		tv1_get_name = (TextView) findViewById(R.id.tv1_get_name);
		tv1_get_phone = (TextView) findViewById(R.id.tv1_get_phone);
		tv1_get_address = (TextView) findViewById(R.id.tv1_get_address);
		tv1_note = (TextView) findViewById(R.id.tv1_note);
		
		tv1_send_name.setText(sname);
		tv1_send_phone.setText(sphone);
		tv1_send_address.setText(saddress);
		tv1_get_name.setText(gname);
		tv1_get_phone.setText(gphone);
		tv1_get_address.setText(gaddress);
		tv1_note.setText(note);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Car_AddressDetailsActivity.this.finish();
			}
		});
		
	}
}
