/*
 * Shows one payment item built from the status, bzj, orderid and jj extras and hands the order id
 * and amount to PayService.pay. init turns status into a subject label, with status "1" adding the
 * jj amount when it is present. Pressing pay disables the button until the callback arrives:
 * success shows a toast, calls MTool.setNumString and finishes, while any other result reports the
 * payment unfinished and lets the user try again.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.MTool;

import hyt.pay.PayService;

/**
 * 支付页面：status "0" 接单保证金，"1" 竞价保证金（jj 竞价），"2" 发布保证金，"3" 运费尾款；bzj 金额；orderid 订单号
 */
public class PayActivity extends Activity implements View.OnClickListener {

	private TextView product_subject, product_price, tv_orderID, pay_state;
	private Button pay_but;
	private String status, bzj, orderid, jj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.pay_main);
		// Any extra may be null; "0".equals(status) handles that, so an unknown or missing status
		// leaves the subject text as the layout set it.
		status = getIntent().getStringExtra("status");
		bzj = getIntent().getStringExtra("bzj");
		orderid = getIntent().getStringExtra("orderid");
		jj = getIntent().getStringExtra("jj");
		init();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void init() {
		product_subject = (TextView) findViewById(R.id.product_subject);// 支付项目
		product_price = (TextView) findViewById(R.id.product_price);// 金额
		tv_orderID = (TextView) findViewById(R.id.tv_orderID);// 订单号
		pay_state = (TextView) findViewById(R.id.pay_state);// 支付结果
		pay_but = (Button) findViewById(R.id.pay_but);
		findViewById(R.id.back).setOnClickListener(this);
		pay_but.setOnClickListener(this);

		if ("0".equals(status)) {
			product_subject.setText("接单保证金");
		} else if ("1".equals(status)) {
			// A null or empty jj falls back to the plain label; otherwise the amount is embedded,
			// so jj "500" reads 竞价保证金（竞价500元）.
			if (jj != null && !"".equals(jj)) {
				product_subject.setText("竞价保证金（竞价" + jj + "元）");
			} else {
				product_subject.setText("竞价保证金");
			}
		} else if ("2".equals(status)) {
			product_subject.setText("发布保证金");
		} else if ("3".equals(status)) {
			product_subject.setText("运费尾款");
		}
		// String concatenation prints a missing bzj extra as "null元".
		product_price.setText(bzj + "元");
		tv_orderID.setText(orderid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay_but:
			// Disabling the button stops a second pay call while the first is still waiting for
			// its callback.
			pay_but.setClickable(false);
			pay_state.setText("正在支付...");
			PayService.pay(orderid, bzj, new PayService.Callback() {
				@Override
				public void onResult(boolean paid) {
					// Re-enabled before checking the result, so an unfinished payment can be
					// retried from the same screen.
					pay_but.setClickable(true);
					if (paid) {
						Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						pay_state.setText("支付成功");
						// The fixed "0120" value is passed to MTool only after a successful
						// payment, immediately before the screen closes.
						MTool.setNumString("0120");
						finish();
					} else {
						pay_state.setText("支付未完成");
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
