/*
 * Shows the user's point balance and a grid of items from item zone "1", with buttons that lead to
 * two further point screens. setRootView fetches the StoreManager that every request here goes
 * through. initData then loads the balance and fills the grid straight from the first zone
 * response. Pulling the grid down asks for the same zone again and hands the result to getData,
 * which ends the refresh state and replaces the grid contents. onResume asks for the balance
 * again, so the number keeps up with points changed on the screens opened from here.
 */
package com.wellalia.campuswifi.activity.mine.point;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.home.store.ExchangeItemActivity;
import com.wellalia.campuswifi.activity.home.store.ItemDetailActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.activity.mission.MissionPointsInfoActivity;
import com.wellalia.campuswifi.adapter.ItemGridViewAdapter;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.model.ItemZone;
import com.wellalia.campuswifi.model.ItemZoneConfig;
import com.wellalia.campuswifi.model.MyPoint;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

/**
 * The activity is its own refresh-layout delegate and grid click listener; initWidget registers it
 * for both.
 */
public class ExchangeHomeActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    @BindView(click = true, id = R.id.username)
    private TextView username;
    @BindView(id = R.id.headerViewDate)
    private HeaderViewDate headerViewDate;
    @BindView(id = R.id.lv_gridview_data)
    private GridView mDataGv;
    @BindView(id = R.id.rl_gridview_refresh)
    private BGARefreshLayout mRefreshLayout;
    @BindView(click = true, id = R.id.points)
    private TextView points;
    @BindView(click = true, id = R.id.exchange_money)
    private LinearLayout exchange_money;
    @BindView(click = true, id = R.id.exchange_points)
    private LinearLayout exchange_points;

    KJBitmap kjp = new KJBitmap();
    ItemGridViewAdapter mAdapter;
    private StoreManager storeManager;
    /**
     * getData reads this counter to choose between replacing the grid contents (1) and appending
     * to them (above 1); it starts at 1.
     */
    private int page = 1;

    @Override
    public void setRootView() {
        // Every request in this class, for the balance and for the zone, goes through this one
        // StoreManager.
        storeManager = ManagerFactory.getInstance().getStoreManager();
        setContentView(R.layout.activity_exchange_home);
    }

    @Override
    public void initData() {
        initMyPoints();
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
        headerViewDate.getHeaderMiddleText().setText("喵兑换");
        // The name is read from the app-wide user once, at setup, and is not read again when the
        // screen resumes.
        username.setText(AppContext.getInstance().getAppUser().getUsername());
        mRefreshLayout.setDelegate(this);
        mDataGv.setOnItemClickListener(this);
        mDataGv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The adapter starts empty, and the zone response later fills it through setDatas.
        mAdapter = new ItemGridViewAdapter(aty);

        // Builds the pull-down header from the given image and color and hands it to the refresh
        // layout.
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(aty, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.button_bg);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        mDataGv.setAdapter(mAdapter);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.exchange_money:
                // A user whose token is the empty string is sent to LoginActivity instead. A null
                // token does not equal "", so it goes on to MissionPointsInfoActivity.
                if ("".equals(AppContext.getInstance().getAppUser().getToken())) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent intent = new Intent(aty, MissionPointsInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.exchange_points:
                // Unlike exchange_money, this button opens its screen without looking at the
                // token.
                startActivity(new Intent(aty, ExchangeItemActivity.class));
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Requests the same zone "1" as the first load. Because page is 1, getData ends the
        // spinner and replaces the grid even when the zone comes back with no configs.
        storeManager.getItemZone("1", new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                getData(result);
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines the layout's load-more, so the grid is reloaded only by pulling
        // down.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the adapter rows directly. The item inside that zone config
        // supplies the "id" extra for the detail screen.
        ItemZoneConfig itemZoneConfig = mAdapter.getItem(position);
        Intent intent = new Intent(context, ItemDetailActivity.class);
        intent.putExtra("id", itemZoneConfig.getItem().getId());
        startActivity(intent);
    }


    private void initGridView() {
        storeManager.getItemZone("1", new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                // A failed first load goes to getData's error branch, as a failed refresh does.
                if (!result.isSuccess()) {
                    getData(result);
                    return;
                }
                // The cast needs getItemZone to deliver an ItemZone as the result object, or it
                // throws ClassCastException. Its configs replace whatever the adapter held.
                ItemZone itemZone = (ItemZone) result.getObject();
                mAdapter.setDatas(itemZone.getItemZoneConfigs());
            }
        });
    }

    public void getData(Result result) {
        if (result.isSuccess()) {
            ItemZone itemZone = (ItemZone) result.getObject();
            // While page is 1 the zone is applied even when it is empty, so an empty refresh
            // clears the grid. For a later page, an empty response changes nothing.
            if (itemZone.getItemZoneConfigs().size() > 0 || page == 1) {
                if (page > 1) {
                    mRefreshLayout.endLoadingMore();
                    mAdapter.addMoreDatas(itemZone.getItemZoneConfigs());
                } else {
                    mRefreshLayout.endRefreshing();
                    mAdapter.setDatas(itemZone.getItemZoneConfigs());
                }
            }
        } else {
            // A failure ends both the load-more and the pull-to-refresh state.
            mRefreshLayout.endLoadingMore();
            mRefreshLayout.endRefreshing();
            // A reason of "302" opens LoginActivity without a toast. Any other reason is shown as
            // a long toast.
            if ("302".equals(result.getReason())) {
                showActivity(aty, LoginActivity.class);
            } else {
                Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back into view, so the balance is fetched again after
        // the user returns from another screen.
        initMyPoints();
    }

    private void initMyPoints() {
        storeManager.getMyPoints(new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                if (result.isSuccess()) {
                    MyPoint myPoint = (MyPoint) result.getObject();
                    points.setText(myPoint.getPoints() + "");
                } else if ("302".equals(result.getReason())) {
                    points.setText("0");
                }  else {
                    Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
