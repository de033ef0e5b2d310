/*
 * Shows the user's point balance and a paged history of point changes, with pull-to-refresh and
 * with further pages loaded at the end of the list. initData asks for the balance and for the
 * first history page. refreshData and the scroll listener share the page counter with getData,
 * which replaces the rows for page 1 and appends them for later pages. An empty or failed first
 * page is swapped for a no-content view. A "302" failure reason opens the login screen, both for
 * the balance and for the list. Two buttons lead to the home screen and to the exchange order
 * list.
 */
package com.wellalia.campuswifi.activity.mine.point;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.HomeActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.model.MyPoint;
import com.wellalia.campuswifi.model.PageListResponse;
import com.wellalia.campuswifi.model.PointsChangeLog;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;
import com.wellalia.campuswifi.ui.RefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

public class MyPointsActivity extends BaseActivity {

    @BindView(id = R.id.header_view_date)
    private HeaderViewDate headerViewDate;
    @BindView(id = R.id.refreshable_view)
    private RefreshableView refreshableView;
    @BindView(id = R.id.listview)
    private ListView listView;
    @BindView(id = R.id.no_content_relative)
    private RelativeLayout noContentRelative;
    @BindView(id = R.id.my_point_tv)
    private TextView my_point_tv;
    @BindView(click = true, id = R.id.mall)
    private LinearLayout mall;
    @BindView(click = true, id = R.id.exchange)
    private LinearLayout exchange;

    KJBitmap kjp = new KJBitmap();

    private PointAdapter pointAdapter;
    private StoreManager storeManager;
    /**
     * Last history page asked for. refreshData sets it to 1, the scroll listener raises it before
     * each next page, and getData lowers it when that page fails.
     */
    private int page;

    /**
     * Holds the latest successful page response; getData reads its rows right after storing it.
     */
    PageListResponse<PointsChangeLog> pointsChangeLogs = null;

    @Override
    public void setRootView() {
        userManager = ManagerFactory.getInstance().getUserManager();
        storeManager = ManagerFactory.getInstance().getStoreManager();
        setContentView(R.layout.activity_my_integral);
    }

    @Override
    public void initData() {
        pointAdapter = new PointAdapter(aty);
        listView.setAdapter(pointAdapter);
        initMyPoints();
        initListView();
    }

    @Override
    public void initWidget() {
        headerViewDate.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerViewDate.getHeaderMiddleText().setText("我的喵币");
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        }, 20);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of a full list is reached
                if (isBottom()) {
                    // Only a list that holds every page so far in full (10 rows each) asks for
                    // more, so repeated onScroll calls at the bottom send no second request.
                    if (totalItemCount >= page * 10) {
                        // Example: page 1 returns 10 rows, so 10 >= 10, page becomes 2 and page 2
                        // is requested. After 10 more rows, 20 >= 20 asks for page 3. If page 2
                        // had held only 3 rows, 13 < 20 would stop the paging.
                        page++;
                        storeManager.getPointsLogs(page, new HttpRequestListener() {
                            @Override
                            public void onResponse(Result result) {
                                getData(result);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.mall:
                // Opens HomeActivity with a chooseType extra of "job", then closes this screen, so
                // Back does not return here.
                Intent intent = new Intent(aty, HomeActivity.class);
                intent.putExtra("chooseType", "job");
                startActivity(intent);
                finish();
                break;
            case R.id.exchange:
                startActivity(new Intent(aty, MyExchangeActivity.class));
                break;
        }
    }

    private void initMyPoints() {
        storeManager.getMyPoints(new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                if (result.isSuccess()) {
                    MyPoint myPoint = (MyPoint)result.getObject();
                    my_point_tv.setText(myPoint.getPoints() + "");
                } else if("302".equals(result.getReason())) {
                    showActivity(aty, LoginActivity.class);
                }  else {
                    Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initListView() {
        refreshData();
    }

    private void refreshData() {
        page = 1;
        storeManager.getPointsLogs(page, new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                getData(result);
            }
        });
    }

    public void getData(Result result) {
        if (result.isSuccess()) {
            // The cast needs getPointsLogs to deliver a PageListResponse, or it throws
            // ClassCastException. The row type is not checked until getView reads the rows.
            pointsChangeLogs = (PageListResponse<PointsChangeLog>)result.getObject();
            List<PointsChangeLog> dataList = pointsChangeLogs.getRows();
            // Page 1 is always applied, even when empty, so that it can switch to the no-content
            // view. An empty later page is ignored and page stays raised, which stops further
            // loading until a refresh.
            if (dataList.size() > 0 || page == 1) {
                if (page > 1) {
                    // Appends to the list the adapter holds. After setList, that is the very rows
                    // list of the first page's response, and it grows in place.
                    pointAdapter.getAdapterlist().addAll(dataList);
                    pointAdapter.notifyDataSetChanged();
                    refreshableView.finishRefreshing();
                } else {
                    refreshListView(dataList);
                    refreshableView.finishRefreshing();
                }
            }
        } else {
            refreshableView.finishRefreshing();
            // A failed later page keeps the list and is asked for again by the next scroll; a
            // failed first page replaces the list with the no-content view.
            if (page > 1) {
                page--;
            } else {
                noContentRelative.setVisibility(View.VISIBLE);
                refreshableView.setVisibility(View.GONE);
            }
            if("302".equals(result.getReason())) {
                showActivity(aty, LoginActivity.class);
            }  else {
                Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void refreshListView(List<PointsChangeLog> dataList) {
        // Only first pages reach this method. A null or empty one hides the list, and a non-empty
        // one shows the list again and hands it to the adapter.
        if (dataList == null || dataList.size() == 0) {
            noContentRelative.setVisibility(View.VISIBLE);
            refreshableView.setVisibility(View.GONE);
        } else {
            noContentRelative.setVisibility(View.GONE);
            refreshableView.setVisibility(View.VISIBLE);
            pointAdapter.setList(dataList);
            pointAdapter.notifyDataSetChanged();
        }
    }

    private boolean isBottom() {
        boolean bottom;
        // The bottom is reached when the last visible row is the adapter's last row. The page*10
        // check in onScroll keeps this from sending repeated requests.
        if (listView != null && listView.getAdapter() != null && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
            bottom = true;
        } else {
            bottom = false;
        }
        return bottom;
    }


    public class PointAdapter extends BaseAdapter {
        List<PointsChangeLog> adapterlist = new ArrayList<PointsChangeLog>();

        public PointAdapter(Context aty) {
        }

        /**
         * Keeps the given list itself rather than a copy, and takes a raw List, so the element
         * type is not checked here.
         */
        public void setList(List list) {
            this.adapterlist = list;
        }

        public List<PointsChangeLog> getAdapterlist() {
            return adapterlist;
        }

        @Override
        public int getCount() {
            return adapterlist.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterlist == null ? null : adapterlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final HoldView holdView;
            // A recycled row reuses the HoldView stored in its tag, so the three views are looked
            // up only when the row view is created.
            if (convertView == null) {
                holdView = new HoldView();
                convertView = View.inflate(aty, R.layout.my_integral_item_view, null);
                holdView.title_tv = convertView.findViewById(R.id.title_tv);
                holdView.date_tv = convertView.findViewById(R.id.date_tv);
                holdView.jia_jian_tv = convertView.findViewById(R.id.jia_jian_tv);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            // The title and the date are built by string concatenation, so a null value prints as
            // the text null.
            holdView.title_tv.setText(adapterlist.get(position).getChangeResult() + "");
            holdView.date_tv.setText(adapterlist.get(position).getChangeTime() + "");
            // Positive amounts get a leading "+", while zero and negative amounts print as they
            // are: 5 shows "+5", -3 shows "-3" and 0 shows "0".
            if(adapterlist.get(position).getChangeAmount().intValue() > 0) {
                holdView.jia_jian_tv.setText("+" + adapterlist.get(position).getChangeAmount());
            }else{
                holdView.jia_jian_tv.setText(adapterlist.get(position).getChangeAmount() + "");

            }
            return convertView;
        }

        class HoldView {
            TextView title_tv;
            TextView date_tv;
            TextView jia_jian_tv;
        }
    }
}
