/*
 * Role picker shown before registration. Tapping the car or user image highlights that image, dims
 * the other, and stores a role label in Atype. The next button then opens Car_RegisterActivity or
 * User_RegisterActivity based on that label, or shows a toast if no role was chosen. Back hands
 * off to onBackPressed.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.car.Car_RegisterActivity;
import com.dranonex.huoyuntong.main.user.User_RegisterActivity;

public class Select_UserActivity extends Activity implements View.OnClickListener{

	private ImageView back, car, user;
	private Button next_but;
	/**
	 * Null until a role image is tapped, then either "车主" or "客户"; these exact strings are what
	 * the next button compares against.
	 */
	private String Atype;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this); 
		// requestWindowFeature must run before setContentView, which is why it sits between
		// registration and layout inflation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_user);
		 init();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}
   private void init(){
	   back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		car = (ImageView) findViewById(R.id.car);
		car.setOnClickListener(this);
		user = (ImageView) findViewById(R.id.user);
		user.setOnClickListener(this);
		
		next_but = (Button) findViewById(R.id.next_but);
		next_but.setOnClickListener(this);
   }
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
		onBackPressed();
		break;
	case R.id.car:
		// Swapping both images keeps exactly one role shown as selected after each tap.
		car.setBackgroundResource(R.drawable.car_true);
		user.setBackgroundResource(R.drawable.user_false);
		Atype="车主";
		break;
	case R.id.user:
		user.setBackgroundResource(R.drawable.user_true);
		car.setBackgroundResource(R.drawable.car_false);
		Atype="客户";
		break;
	case R.id.next_but:
		Intent intent=new Intent();
		System.out.println("aaaa" + Atype);
		// With no role chosen, the screen stays open and only a prompt is shown.
		if(Atype==null){
			next_but.setEnabled(true);
			Toast.makeText(Select_UserActivity.this, "请选择角色", Toast.LENGTH_SHORT).show();
			
		}else if(Atype.equals("客户")){
			intent.setClass(Select_UserActivity.this,
					User_RegisterActivity.class);
					startActivity(intent);
		}else if(Atype.equals("车主")){
			intent.setClass(Select_UserActivity.this,
					Car_RegisterActivity.class);//car
					startActivity(intent);
		}

		break;
	default:
		break;
	}

}
   
}
