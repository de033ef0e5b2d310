/*
 * Payment success screen that offers two exits: the exchange order list or the home screen. The
 * header back button, the home text and the hardware back key all start HomeActivity with
 * CLEAR_TOP and SINGLE_TOP and then finish. This removes the activities stacked above home,
 * including the order detail screen, so back does not return to the payment flow.
 */
package com.wellalia.campuswifi.activity.home.store;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.HomeActivity;
import com.wellalia.campuswifi.activity.mine.point.MyExchangeActivity;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

/**
 * 支付成功页面
 */
public class OrderSuccessActivity extends BaseActivity {

	@BindView(id = R.id.header_view_date)
	private HeaderViewDate headerViewDate;
	@BindView(id = R.id.look_order_tv, click = true)
	private TextView look_order_tv;

	@BindView(id = R.id.back_homepager_tv, click = true)
	private TextView back_homepager_tv;

	KJBitmap kjp = new KJBitmap();

	@Override
	public void setRootView() {

		// userManager is not declared in this file; it is assigned here before the layout is set.
		userManager = ManagerFactory.getInstance().getUserManager();
		setContentView(R.layout.activity_pay_info);

	}

	@Override
	public void initWidget() {
		headerViewDate.setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		headerViewDate.getHeaderMiddleText().setText("支付信息");

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.look_order_tv:
			// This screen is not finished here, so pressing back from the order list returns to
			// it.
			startActivity(new Intent(context, MyExchangeActivity.class));
			break;
		case R.id.back_homepager_tv:
			Intent intent = new Intent(context, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 返回键回到首页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A repeat count of zero acts only on the first key-down, so holding back does not
			// start home again and again.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent(this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
