/*
 * Shows a payment screen for buying a data package. It has a grid of six fixed sizes whose tapped
 * cell is highlighted, a contact picker that fills the phone field, and a buy control that opens a
 * payment dialog at the bottom of the screen. The contact flow starts in widgetClick, goes through
 * the system picker to onActivityResult, then runs a background lookup through the address book
 * manager fetched in initData, and ends with the number written into phone_et on the main thread.
 */
package com.wellalia.campuswifi.activity.mine.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.manager.AddressBookManager;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.model.Contact;
import com.wellalia.campuswifi.ui.HeaderViewDate;
import com.wellalia.campuswifi.ui.PayDialog;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class TrafficActivity extends BaseActivity {
	@BindView(id = R.id.headerViewDate)
	private HeaderViewDate headerViewDate;
	@BindView(id = R.id.buy_tv, click = true)
	private EditText buy_tv;
	KJBitmap kjp = new KJBitmap();
	@BindView(id = R.id.phone_et, click = true)
	private EditText phone_et;
	@BindView(id = R.id.phone, click = true)
	private TextView phone;
	/**
	 * Request code for the contact picker; onActivityResult and FindContactTask both switch on it
	 * to route the picked contact into phone_et.
	 */
	private static final int CALL_BACK_LINEAL_CONTACT = 1;
	private AddressBookManager addressBookManager;

	/**
	 * Scratch reference shared by all grid cells: getView overwrites it on every call, so it only
	 * points at the holder of the cell being bound at that moment, while each cell keeps its own
	 * holder in its tag.
	 */
	HoldView holdView = null;
	private GridView gridview;

	@Override
	public void setRootView() {
		userManager = ManagerFactory.getInstance().getUserManager();
		setContentView(R.layout.activity_traffic);
	}

	@Override
	public void initData() {

		addressBookManager = ManagerFactory.getInstance()
				.getAddressBookManager();

	}

	@Override
	public void initWidget() {

		headerViewDate.setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrafficActivity.this.finish();
			}
		});
		headerViewDate.getHeaderMiddleText().setText("支付信息");

		gridview = findViewById(R.id.gridview);
		ArrayList<String> list = new ArrayList<>();
		list.add("50M");
		list.add("100M");
		list.add("200M");
		list.add("300M");
		list.add("500M");
		list.add("1G");
		// List order is grid order, so position 0 is "50M" and position 5 is "1G".
		initGridView(aty, list);

	}

	public void initGridView(Context context, ArrayList<String> list) {

		final LiuLiangAdapter liuLiangAdapter = new LiuLiangAdapter(context, list);
		gridview.setAdapter(liuLiangAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// selectIndex is the only selection state; notifyDataSetChanged makes every
				// visible cell rebind, which clears the old highlight and draws the new one, e.g.
				// tapping position 2 highlights "200M".
				liuLiangAdapter.selectIndex = position;
				liuLiangAdapter.notifyDataSetChanged();

			}
		});

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {

		case R.id.phone:// 电话号码

			// ACTION_PICK on the contacts URI opens the system picker; its answer returns to
			// onActivityResult under CALL_BACK_LINEAL_CONTACT.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, CALL_BACK_LINEAL_CONTACT);

			break;
		case R.id.buy_tv:

			final PayDialog payDialog = new PayDialog(context);
			Display d = getWindowManager().getDefaultDisplay();
			Window window_dialog = payDialog.getWindow();
			WindowManager.LayoutParams p = window_dialog.getAttributes();
			// Half the display height, full width, anchored to the bottom; on a display 1920
			// pixels tall p.height becomes 960.
			p.height = (int) (d.getHeight() * 0.5);
			p.width = d.getWidth();
			window_dialog.setGravity(Gravity.BOTTOM);
			window_dialog.setWindowAnimations(R.style.mystyle);
			window_dialog.setAttributes(p);
			payDialog.show();
			// With cancelable off, neither the back key nor an outside tap closes the dialog; only
			// the close view wired below dismisses it.
			payDialog.setCancelable(false);

			payDialog.getCloseTv().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							payDialog.dismiss();
						}
					});
			break;

		default:
			break;
		}

	}

	/**
	 * 获取联系人名字电话号码
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK reads the picked URI; cancelled picks and unknown request codes just go
		// to the superclass.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Uri contactData = data.getData();
			switch (requestCode) {
			case CALL_BACK_LINEAL_CONTACT:
				// The contact query runs in doInBackground, off the main thread; the type passed
				// here picks the branch in onPostExecute.
				new FindContactTask(CALL_BACK_LINEAL_CONTACT)
						.execute(contactData);
				
				super.onActivityResult(requestCode, resultCode, data);
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
	}

	/**
	 * Turns a picked contact URI into a Contact in the background, then fills the field chosen by
	 * type.
	 */
	class FindContactTask extends AsyncTask<Uri, Object, Contact> {
		int type;

		FindContactTask(int type) {
			this.type = type;
		}

		@Override
		protected Contact doInBackground(Uri... params) {
			return addressBookManager.findContactByDataUrl(context,
					params[0]);
		}

		@Override
		protected void onPostExecute(Contact contact) {
			super.onPostExecute(contact);
			// A null contact or an empty telephone leaves phone_et unchanged.
			if (contact != null) {
				switch (type) {
				case CALL_BACK_LINEAL_CONTACT:

					if (!StringUtils.isEmpty(contact.getName())) {

					}
					if (!StringUtils.isEmpty(contact.getTelephone())) {
						phone_et.setText(contact.getTelephone());

					}

					break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * Adapter over the size labels; selectIndex stays null until the first tap.
	 */
	class LiuLiangAdapter extends BaseAdapter {
		private Context context;
		private Integer selectIndex;
		private List<String> list;

		LiuLiangAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holdView = new HoldView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.liuliang_gridview_itme, null);
				holdView.liuliang_tv = convertView
						.findViewById(R.id.liuliang_tv);
				convertView.setTag(holdView);
			} else {
				// A recycled cell already carries its holder in the tag, so no lookup is repeated.
				holdView = (HoldView) convertView.getTag();
			}

			holdView.liuliang_tv.setText(list.get(position));

			// While selectIndex is null no colors are set and cells keep the layout's look; after
			// the first tap every bound cell gets either the highlight or the normal colors
			// explicitly, which also resets recycled cells that were highlighted before.
			if (selectIndex != null) {
				if (selectIndex.intValue() == position) {
					holdView.liuliang_tv.setTextColor(Color
							.parseColor("#FFFFFF"));
					holdView.liuliang_tv.setBackgroundColor(Color
							.parseColor("#FB8A01"));
				} else {
					holdView.liuliang_tv.setBackgroundColor(Color
							.parseColor("#F6F6F7"));
					holdView.liuliang_tv.setTextColor(Color
							.parseColor("#7C818F"));
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches the label view so findViewById runs once per inflated cell.
	 */
	class HoldView {
		TextView liuliang_tv;
	}
}
