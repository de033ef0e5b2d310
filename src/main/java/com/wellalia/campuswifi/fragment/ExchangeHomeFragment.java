/*
 * Shows the store exchange home. A header switches between a login prompt and the user's name with
 * point balance, two buttons lead to other exchange screens, and a pull-to-refresh list of item
 * zone configs opens item detail on tap. Points are fetched through storeManager.getMyPoints in
 * initData, onResume and onChange. The list is loaded in initData and on each pull to refresh,
 * both through getItemZone with page "1". Responses go to getData, which ends the refresh
 * animation and fills mAdapter, or reports the error. Load-more is refused, so only that first
 * page is ever shown.
 */
package com.wellalia.campuswifi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.baidu.mobstat.StatService;
import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.R;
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
import com.wellalia.campuswifi.utils.StringUtils;

import org.kymjs.kjframe.ui.BindView;

public class ExchangeHomeFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {

    @BindView(id = R.id.rl_gridview_refresh)
    private BGARefreshLayout mRefreshLayout;
    @BindView(id = R.id.lv_listview_data)
    private ListView mListView;
    @BindView(click = true, id = R.id.exchange_money)
    private LinearLayout exchange_money;
    @BindView(click = true, id = R.id.exchange_points)
    private LinearLayout exchange_points;
    @BindView(click = true, id = R.id.points)
    private TextView points;
    @BindView(click = true, id = R.id.username)
    private TextView username;
    @BindView(click = true, id = R.id.unlogin_line)
    private LinearLayout unlogin_line;
    @BindView(id = R.id.login_line)
    private LinearLayout login_line;

    ItemGridViewAdapter mAdapter;

    private StoreManager storeManager;

    /**
     * Nothing in this class assigns page after its initializer, so it stays 1 and getData always
     * takes the first-page branch.
     */
    private int page = 1;

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(homeActivity, R.layout.fragment_exchange_home,
                null);
        // Fetched while the view is created, since initData and the refresh callback all call
        // through it.
        storeManager = ManagerFactory.getInstance().getStoreManager();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        initMyPoints();
        initGridView();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Makes this fragment receive the layout's refresh and load-more callbacks.
        mRefreshLayout.setDelegate(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mAdapter = new ItemGridViewAdapter(getActivity());

        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setOriginalImage(R.mipmap.bga_refresh_moooc);
        refreshViewHolder.setUltimateColor(R.color.button_bg);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        mListView.setAdapter(mAdapter);
    }

    /**
     * Shared handler for item zone responses: on success it ends the matching animation and
     * replaces or appends data; on failure it stops both animations before reporting.
     */
    public void getData(Result result) {
        // 请求数据，在返回数据中重新setData
        if (result.isSuccess()) {
            ItemZone itemZone = (ItemZone) result.getObject();
            // An empty later page would be ignored, but page 1 is applied even when empty so a
            // refresh can clear the list.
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
            mRefreshLayout.endLoadingMore();
            mRefreshLayout.endRefreshing();
            // Reason "302" is treated as a lost login and opens the login screen; any other reason
            // is shown as a long toast.
            if ("302".equals(result.getReason())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the stats service times each visit to this page.
        StatService.onPageStart(getActivity(), "兑换中心");

        // Reloading points on every resume keeps the balance current after exchanges made on other
        // screens.
        initMyPoints();
    }

    @Override
    public void onChange() {
        super.onChange();
        initMyPoints();
    }


    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.exchange_money:
                // Without a token the user is sent to log in before reaching the points info
                // screen.
                if ("".equals(AppContext.getInstance().getAppUser().getToken())) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), MissionPointsInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.exchange_points: {
                Intent intent = new Intent(getActivity(), ExchangeItemActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.unlogin_line:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    private void initMyPoints() {
        // A non-blank token means logged in: show the name and fetch points; otherwise only the
        // login prompt is visible.
        if (StringUtils.isNotBlank(AppContext.getInstance().getAppUser().getToken())) {
            unlogin_line.setVisibility(View.GONE);
            login_line.setVisibility(View.VISIBLE);
            username.setText(AppContext.getInstance().getAppUser().getUsername());
            storeManager.getMyPoints(new HttpRequestListener() {
                @Override
                public void onResponse(Result result) {
                    if (result.isSuccess()) {

                        MyPoint myPoint = (MyPoint) result.getObject();
                        // Appending "" turns the value into text before it is displayed.
                        points.setText(myPoint.getPoints() + "");

                    } else {
                        if ("302".equals(result.getReason())) {
                            // Here "302" only zeroes the displayed balance instead of opening
                            // login.
                            points.setText("0");
                        } else {
                            Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            unlogin_line.setVisibility(View.VISIBLE);
            login_line.setVisibility(View.GONE);
        }

    }

    private void initGridView() {

        // First load: failures go through getData for the same error handling, while success sets
        // data directly because no refresh animation is running.
        storeManager.getItemZone("1", new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                if (!result.isSuccess()) {
                    getData(result);
                    return;
                }
                ItemZone itemZone = (ItemZone) result.getObject();
                mAdapter.setDatas(itemZone.getItemZoneConfigs());
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull to refresh always requests page "1"; getData then ends the refresh animation.
        storeManager.getItemZone("1", new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                getData(result);
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false keeps the layout out of its load-more state, so no further page is
        // requested.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The detail screen receives the item's id under the "id" extra.
        ItemZoneConfig itemZoneConfig = mAdapter.getItem(position);
        Intent intent = new Intent(context, ItemDetailActivity.class);
        intent.putExtra("id", itemZoneConfig.getItem().getId());
        startActivity(intent);
    }

    /**
     * 页面结束时调用（在此添加统计代码）
     */
    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume.
        StatService.onPageEnd(getActivity(), "兑换中心");
    }
}
