/*
 * Shows a paged grid of store items for the label passed in the "ItemLabel" extra, and opens
 * ItemDetailActivity with the tapped item's id. setRootView fetches the managers, initData reads
 * the label and calls initGridView, and initWidget puts the same label in the header. The first
 * load, pull-to-refresh and load-more all call StoreManager.getItemList with the shared page
 * counter and hand each Result to getData. getData replaces the adapter's list for page 1, appends
 * for later pages, and shows the no-content view when there is nothing to show.
 */
package com.wellalia.campuswifi.activity.home.store;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

public class ItemLabelActivity extends BaseActivity {
	/**
	 * These views are injected by the BindView annotations from the layout set in setRootView.
	 */
	@BindView(id = R.id.grid_view) GridViewWithHeaderAndFooter mGridView;
	@BindView(id = R.id.test_grid_view_frame) PtrClassicFrameLayout ptrClassicFrameLayout;
	@BindView(id = R.id.headerViewDate) private HeaderViewDate headerViewDate;
	@BindView(id = R.id.no_content_relative) private RelativeLayout noContentRelative;
	/**
	 * Loads each cell's item picture in the adapter's getView.
	 */
	KJBitmap kjp = new KJBitmap();
	GridViewAdapter mAdapter;
	private List<Item> mData = new ArrayList<Item>();
	/**
	 * Runs the delayed refresh and load-more runnables; it is created with the activity, so those
	 * runnables and the page counter they change stay on that thread.
	 */
	Handler handler = new Handler();
	private StoreManager storeManager;
	String title;
	/**
	 * 1-based page number sent with every request: refresh resets it to 1 and load-more advances
	 * it. getData reads it to choose between replacing and appending.
	 */
	int page=1;
	List<Item> list;
	@Override
	public void setRootView() {
		userManager=ManagerFactory.getInstance().getUserManager();
		storeManager=ManagerFactory.getInstance().getStoreManager();
		setContentView(R.layout.activity_category);
	}

	@Override
	public void initData() {
		// The label is both the query sent with every item request and the header title set in
		// initWidget.
		title=getIntent().getStringExtra("ItemLabel");
		initGridView();
	}

	@Override
	public void initWidget() {
		headerViewDate.setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerViewDate.getHeaderMiddleText().setText(title);
	}

	/**
	 * 初始化GridView
	 */
	private void initGridView() {
		storeManager.getItemList(title,page,new HttpRequestListener() {
						@Override
						public void onResponse(Result result) {
							getData(result);
						}
					});
			mAdapter = new GridViewAdapter();
		    mGridView.setAdapter(mAdapter);
		// Pull-to-refresh waits 1000 ms, then resets page to 1 so that getData replaces the list
		// instead of appending to it.
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						page=1;
						storeManager.getItemList(title,page,new HttpRequestListener() {
							@Override
							public void onResponse(Result result) {
								getData(result);
							}
						});
					}
				}, 1000);
			}
		});
		//加载更多
		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page is advanced before the request is made; getData steps it back
						// if the request fails.
						page++;
						storeManager.getItemList(title,page,new HttpRequestListener() {
							@Override
							public void onResponse(Result result) {
								// The load-more footer is released before the result is examined,
								// so it is released on success and failure alike.
								ptrClassicFrameLayout.loadMoreComplete(true);
								getData(result);
							}
						});
					}
				}, 1000);

			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The lookup uses the adapter's current list, so after a refresh has replaced that
				// list the tapped position maps to the new data.
				Item item= mAdapter.getAdapterlist().get(position);
				Intent intent=new Intent(context,ItemDetailActivity.class);
				intent.putExtra("id",item.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * On success, a page-1 result always goes to refreshGridView, even when it is empty. A later
	 * page is appended only when it has items: page 2 with 10 items grows a 10-item list to 20.
	 */
	public void getData(Result result){
		if(result.isSuccess()) {
			// The result object is cast unchecked to a list of items.
			List<Item> dataList = (List<Item>) result.getObject();
			if(dataList.size()>0 || page==1) {
				if (page > 1) {
					mAdapter.getAdapterlist().addAll(dataList);
					mAdapter.notifyDataSetChanged();
					ptrClassicFrameLayout.refreshComplete();
				} else {
					refreshGridView(dataList);
					ptrClassicFrameLayout.refreshComplete();
				}
			}
		}else {
			// A failed later page keeps the grid and is asked for again by the next load-more; a
			// failed first page hides the grid behind the no-content view.
			if (page > 1) {
				page--;
			} else {
				noContentRelative.setVisibility(View.VISIBLE);
				ptrClassicFrameLayout.setVisibility(View.GONE);
			}
			// A reason of "302" sends the user to LoginActivity; any other reason is shown as a
			// long toast.
			if("302".equals(result.getReason()))
				showActivity(aty, LoginActivity.class);
			else
				Toast.makeText(context,result.getReason(),Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * An empty or null list shows the no-content view. Otherwise the grid is shown again, which
	 * also undoes the hiding done after a failed first page.
	 */
	private void refreshGridView(List<Item> dataList) {
		if(dataList==null||dataList.size()==0) {
			noContentRelative.setVisibility(View.VISIBLE);
			ptrClassicFrameLayout.setVisibility(View.GONE);
		}else {
			noContentRelative.setVisibility(View.GONE);
			ptrClassicFrameLayout.setVisibility(View.VISIBLE);
			// setList keeps the given list itself, so the addAll in getData appends into this same
			// list.
			mAdapter.setList(dataList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the item list shown in the grid and binds one item per cell through the view holder
	 * cached in each cell's tag.
	 */
	class GridViewAdapter extends BaseAdapter {
		List<Item> adapterlist=new ArrayList<Item>();
		/**
		 * Shared across getView calls; each call sets it before it is used.
		 */
		HoldView holdView = null;
		public GridViewAdapter (){}

		public void setList(List list){
			this.adapterlist=list;
		}
		public List<Item> getAdapterlist(){
			return adapterlist;
		}
		@Override
		public int getCount() {

			return adapterlist.size();
		}

		@Override
		public Object getItem(int p) {
			return adapterlist==null?null:adapterlist.get(p);
		}

		@Override
		public long getItemId(int p) {
			// The id is simply the position.
			return p;
		}

		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			// A new cell is inflated once and gets its holder in its tag; recycled cells reuse
			// that holder instead of repeating findViewById.
			if (convertView == null) {
				holdView=new HoldView();
				convertView = View.inflate(aty,R.layout.category_itme, null);
				holdView.title_tv=convertView.findViewById(R.id.title_tv);
				holdView.name_tv=convertView.findViewById(R.id.name_tv);
				holdView.number_tv=convertView.findViewById(R.id.number_tv);
				holdView.image=convertView.findViewById(R.id.image);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			// getItemPics is checked before an image is loaded; items with no pictures clear the
			// image a recycled cell may still hold.
			if(adapterlist.size()!=0) {
				Item item = adapterlist.get(p);
				if (item != null) {
					holdView.name_tv.setText(adapterlist.get(p).getName());
					// Concatenating with "" turns the numeric points into text.
					holdView.number_tv.setText(""+adapterlist.get(p).getPoints());
					if(adapterlist.get(p).getItemPics().size()!=0)
						kjp.display(holdView.image, adapterlist.get(p).getItemListPic());
					else
						holdView.image.setImageDrawable(null);
				}
			}
			return convertView;
		}

		class HoldView {
			ImageView image;
			//商品名称
			TextView  name_tv;
			//商品积分
			TextView  number_tv;
			TextView  title_tv;
		}

	}

}
