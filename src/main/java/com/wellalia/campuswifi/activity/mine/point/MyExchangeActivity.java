/*
 * Lists the user's exchange orders page by page, with pull-to-refresh and with further pages
 * loaded when the list is scrolled to its end; the code counts ten rows per page. refreshData
 * resets the page counter to 1 and asks for the first page. The scroll listener raises the counter
 * and asks for the next page. Both responses go through getData, which uses the same counter to
 * either replace the rows or append to them. An empty or failed first page swaps the list for a
 * no-content view. Each row shows an order's item snapshot and state, and a tap opens the order's
 * detail screen.
 */
package com.wellalia.campuswifi.activity.mine.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.home.store.ItemOrderDetailInfoActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.ItemOrder;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;
import com.wellalia.campuswifi.ui.RefreshableView;
import com.wellalia.campuswifi.utils.ListAdapter;
import com.wellalia.campuswifi.utils.StringUtils;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

public class MyExchangeActivity extends BaseActivity {

    @BindView(id = R.id.header_view_date)
    private HeaderViewDate headerViewDate;
    @BindView(id = R.id.refreshable_view)
    private RefreshableView refreshableView;
    @BindView(id = R.id.listview)
    private ListView listView;
    @BindView(id = R.id.no_content_relative)
    private RelativeLayout noContentRelative;

    KJBitmap kjp = new KJBitmap();

    private ExchangeAdapter exchangeAdapter;
    private StoreManager storeManager;
    /**
     * Number of the last page asked for. refreshData sets it to 1, the scroll listener raises it
     * before each next-page request, and getData lowers it again when that request fails.
     */
    private int page;

    @Override
    public void setRootView() {
        storeManager = ManagerFactory.getInstance().getStoreManager();
        setContentView(R.layout.activity_my_exchange);
    }

    @Override
    public void initData() {
        // The adapter is attached before the first request is sent, so getData always has an
        // adapter to fill.
        exchangeAdapter = new ExchangeAdapter();
        listView.setAdapter(exchangeAdapter);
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
        headerViewDate.getHeaderMiddleText().setText("我的兑换");
        // A pull-down runs refreshData, which starts again from page 1 and replaces the list
        // instead of appending to it.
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
                    // more, so a short page is taken as the last, and the repeated onScroll calls
                    // while a page is on its way send no second request.
                    if (totalItemCount >= page * 10) {
                        // Worked example: page 1 returned 10 rows, so 10 >= 1*10 and page becomes
                        // 2 before the request goes out. Until page 2 arrives, 10 < 2*10, so
                        // further scrolling sends nothing. If page 2 brings 4 rows, 14 < 20 and
                        // paging stops.
                        page++;
                        storeManager.orderList(page, new HttpRequestListener() {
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
        }
    }

    private void initListView() {
        refreshData();
    }

    private void refreshData() {
        // Resetting the counter before the request makes getData treat the response as a first
        // page and replace the rows.
        page = 1;
        storeManager.orderList(page, new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                getData(result);
            }
        });
    }

    public void getData(Result result) {
        if (result.isSuccess()) {
            // The cast to List is checked, but the element type is not. Rows that are not
            // ItemOrder fail only when getView reads them.
            List<ItemOrder> dataList = (List<ItemOrder>) result.getObject();
            // An empty later page is ignored, yet page stays raised. totalItemCount then stays
            // below page*10, so no more pages are asked for until a refresh.
            if (dataList.size() > 0 || page == 1) {
                if (page > 1) {
                    // Later pages are added in place to the list the adapter already holds. Only
                    // first pages go through refreshListView.
                    exchangeAdapter.getList().addAll(dataList);
                    exchangeAdapter.notifyDataSetChanged();
                    refreshableView.finishRefreshing();
                } else {
                    refreshListView(dataList);
                    refreshableView.finishRefreshing();
                }
            }
        } else {
            refreshableView.finishRefreshing();
            // A failed later page keeps the list and is asked for again by the next scroll; a
            // failed first page hides the list and shows the empty view.
            if (page > 1) {
                page--;
            } else {
                noContentRelative.setVisibility(View.VISIBLE);
                refreshableView.setVisibility(View.GONE);
            }
            // A "302" reason opens LoginActivity. Any other failure reason is shown as a long
            // toast.
            if("302".equals(result.getReason())) {
                showActivity(aty, LoginActivity.class);
            }  else {
                Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void refreshListView(List<ItemOrder> dataList) {
        // A null or empty first page hides the list and shows the no-content view. A non-empty one
        // reverses both, so later data brings the list back.
        if (dataList == null || dataList.size() == 0) {
            noContentRelative.setVisibility(View.VISIBLE);
            refreshableView.setVisibility(View.GONE);
        } else {
            noContentRelative.setVisibility(View.GONE);
            refreshableView.setVisibility(View.VISIBLE);
            exchangeAdapter.setList(dataList);
            exchangeAdapter.notifyDataSetChanged();
        }
    }

    private boolean isBottom() {
        boolean bottom;
        // True only when the last visible row is the adapter's last row. onScroll keeps firing
        // while that holds, which is why the caller also checks totalItemCount.
        if (listView != null && listView.getAdapter() != null && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
            bottom = true;
        } else {
            bottom = false;
        }
        return bottom;
    }

    public class ExchangeAdapter extends ListAdapter<ItemOrder> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // convertView is null only for a brand-new row. A recycled row carries its HoldView in
            // the tag, so the findViewById lookups run once per row view.
            if (convertView == null) {
                holdView = new HoldView();
                convertView = View.inflate(aty, R.layout.my_exchange_itme, null);
                holdView.list_iv = convertView.findViewById(R.id.list_iv);
                holdView.name_tv = convertView.findViewById(R.id.name_tv);
                holdView.exchange_number_tv = convertView.findViewById(R.id.exchange_number_tv);
                holdView.redeemCode_line = convertView.findViewById(R.id.redeemCode_line);
                holdView.exchange_date_tv = convertView.findViewById(R.id.exchange_date_tv);
                holdView.jifen_tv = convertView.findViewById(R.id.jifen_tv);
                holdView.money_tv = convertView.findViewById(R.id.money_tv);
                holdView.state_tv = convertView.findViewById(R.id.state_tv);
                holdView.order_no = convertView.findViewById(R.id.order_no);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            final ItemOrder order = getList().get(position);
            // Name, picture, points and price are read from the item held in the order's snapshot.
            final Item item = order.getItemSnapshot().getItemSnapShot();

            holdView.order_no.setText("订单编号：" +  order.getSerialNumber());
            kjp.display(holdView.list_iv, item.getItemListPic());

            holdView.name_tv.setText(item.getName());
            // A blank redeem code hides its line with INVISIBLE, which keeps the row's space. In a
            // recycled row the old code text stays, but it is not shown.
            if (StringUtils.isNotBlank(order.getRedeemCode())) {
                holdView.redeemCode_line.setVisibility(View.VISIBLE);
                holdView.exchange_number_tv.setText(order.getRedeemCode());
            } else {
                holdView.redeemCode_line.setVisibility(View.INVISIBLE);
            }
            holdView.jifen_tv.setText(item.getPoints() + "");
            holdView.money_tv.setText(item.getPrice() + "");
            // Switching on a String: a null state throws NullPointerException, and any state not
            // listed gets the unknown-state label.
            switch (order.getState()) {
                case "UnPay":
                    holdView.state_tv.setText("未支付");
                    break;
                case "Paid":
                    // A Paid order whose price is exactly 0 gets the exchanged label. Any other
                    // Paid order gets the paid label.
                    if (order.getPrice().doubleValue() == 0) {
                        holdView.state_tv.setText("已兑换");
                    } else {
                        holdView.state_tv.setText("已支付");
                    }
                    break;
                case "Shipped":
                    holdView.state_tv.setText("已发货");
                    break;
                case "Closed":
                    holdView.state_tv.setText("订单取消");
                    break;
                case "Completed":
                    holdView.state_tv.setText("已完成");
                    break;
                default:
                    holdView.state_tv.setText("未知状态");
            }
            holdView.exchange_date_tv.setText(order.getOrderTime());
            // The listener is set on every bind, not only when the view is created, so a recycled
            // row opens the order it now shows. The whole order travels as the Serializable extra
            // "itemOrder".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(aty, ItemOrderDetailInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("itemOrder", order);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class HoldView{
            ImageView list_iv;
            TextView order_no;
            TextView name_tv;
            TextView exchange_number_tv;
            LinearLayout redeemCode_line;
            TextView exchange_date_tv;
            TextView jifen_tv;
            TextView money_tv;
            TextView state_tv;
        }
    }

}
