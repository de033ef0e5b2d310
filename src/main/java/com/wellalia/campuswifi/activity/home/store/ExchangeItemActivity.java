/*
 * Lists store items in a pull-to-refresh grid, filtered by a category label chosen from eight
 * buttons, and opens the detail screen for a tapped item. Each load asks the store manager for one
 * page of items for the current label. initGridView and refreshGridView start at page 1, and
 * load-more raises page before asking. Refresh and load-more responses go through getData, which
 * reads the shared page field to choose between replacing and appending and to pick which loading
 * state to end. Failures end that state, then either open the login screen or show the server's
 * reason.
 */
package com.wellalia.campuswifi.activity.home.store;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.baidu.mobstat.StatService;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

/**
 * 兑换商品
 */
public class ExchangeItemActivity extends BaseActivity implements  BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    @BindView(id = R.id.headerViewDate)
    private HeaderViewDate headerViewDate;

    @BindView(id = R.id.rl_gridview_refresh)
    private BGARefreshLayout mRefreshLayout;
    @BindView(id = R.id.lv_gridview_data)
    private GridView mDataGv;
    ItemGridViewAdapter mAdapter;

    private StoreManager storeManager;
    KJBitmap kjp = new KJBitmap();
    /**
     * Number of the page last requested. getData reads it when the response arrives, so it must
     * still equal the page that was asked for.
     */
    private int page = 1;
    /**
     * Stays null until a category button is clicked, so the first load from initData requests
     * items with no label.
     */
    private String label;

    @BindView(id = R.id.dianzi, click = true)
    private LinearLayout dianzi;
    @BindView(id = R.id.wenju, click = true)
    private LinearLayout wenju;
    @BindView(id = R.id.riyong, click = true)
    private LinearLayout riyong;
    @BindView(id = R.id.jiaju, click = true)
    private LinearLayout jiaju;
    @BindView(id = R.id.piaowu, click = true)
    private LinearLayout piaowu;
    @BindView(id = R.id.miaoliuliang, click = true)
    private LinearLayout miaoliuliang;
    @BindView(id = R.id.youhuiquan, click = true)
    private LinearLayout youhuiquan;
    @BindView(id = R.id.qita, click = true)
    private LinearLayout qita;

    @Override
    public void setRootView() {
        storeManager = ManagerFactory.getInstance().getStoreManager();
        setContentView(R.layout.activity_store_exchange);
    }

    @Override
    public void initData() {
        initGridView();
    }

    @Override
    public void initWidget() {
        headerViewDate.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headerViewDate.getHeaderMiddleText().setText("兑换商品");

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

        mAdapter = new ItemGridViewAdapter(aty);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(aty, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.button_bg);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        mDataGv.setAdapter(mAdapter);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Each category sets label and reloads from page 1, replacing whatever category was shown
        // before.
        switch (v.getId()) {
            case R.id.dianzi:
                label = "电子类";
                initGridView();
                break;
            case R.id.wenju:
                label = "文具类";
                initGridView();
                break;
            case R.id.riyong:
                label = "日用类";
                initGridView();
                break;
            case R.id.jiaju:
                label = "家居类";
                initGridView();
                break;
            case R.id.piaowu:
                label = "票务类";
                initGridView();
                break;
            case R.id.miaoliuliang:
                label = "喵流量";
                initGridView();
                break;
            case R.id.youhuiquan:
                label = "优惠券";
                initGridView();
                break;
            case R.id.qita:
                label = "其他";
                initGridView();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout
    ) {
        refreshGridView();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raised before the request. For example, with pages 1 and 2 shown, this asks for page 3
        // and getData appends its items.
        page++;
        storeManager.getItemList(label, page, new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                getData(result);
            }
        });

        // Returning true tells the refresh layout that a load is running, so it keeps its
        // loading-more state until getData calls endLoadingMore.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Item item = mAdapter.getItem(position);
        Intent intent = new Intent(context, ItemDetailActivity.class);
        // ItemDetailActivity reads the item under this same "id" key.
        intent.putExtra("id", item.getId());
        startActivity(intent);
    }

    private void initGridView() {
        page = 1;
        storeManager.getItemList(label, page, new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                // Failures go through getData so the login redirect or toast still happens. Since
                // page is 1 here, getData ends the refresh state.
                if (!result.isSuccess()) {
                    getData(result);
                    return;
                }
                List<Item> items = (List<Item>) result.getObject();
                // Success replaces the grid directly without ending a refresh state, because a
                // pull gesture does not start this path.
                mAdapter.setDatas(items);
            }
        });
    }

    private void refreshGridView() {
        page = 1;
        storeManager.getItemList(label, page, new HttpRequestListener() {
            @Override
            public void onResponse(Result result) {
                getData(result);
            }
        });
    }

    public void getData(Result result) {
        if (result.isSuccess()) {
            List<Item> items = (List<Item>) result.getObject();
            // An empty page leaves the grid unchanged and only ends the running refresh or
            // load-more.
            if (items.size() > 0) {
                if (page > 1) {
                    mRefreshLayout.endLoadingMore();
                    mAdapter.addMoreDatas(items);
                } else {
                    mRefreshLayout.endRefreshing();
                    mAdapter.setDatas(items);
                }
            } else {
                if (page > 1) {
                    mRefreshLayout.endLoadingMore();
                } else {
                    mRefreshLayout.endRefreshing();
                }
            }
        } else {
            // A failed page is asked for again by the next load-more.
            if (page > 1) {
                page--;
                mRefreshLayout.endLoadingMore();
            } else {
                mRefreshLayout.endRefreshing();
            }
            // A reason of "302" opens the login screen in place of a toast.
            if ("302".equals(result.getReason())) {
                showActivity(aty, LoginActivity.class);
            } else {
                Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause, so the statistics service can
        // time visits to this screen.
        StatService.onPageStart(context, "兑换商品");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(context, "兑换商品");
    }

    class ItemGridViewAdapter extends BGAAdapterViewAdapter<Item> {

        KJBitmap kjp = new KJBitmap();

        public ItemGridViewAdapter(Context context) {

            super(context, R.layout.category_itme);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        }

        @Override
        public void fillData(BGAViewHolderHelper viewHolderHelper, int position, Item model) {
            // Concatenating with "" turns the numeric points into text for the label.
            viewHolderHelper.setText(R.id.name_tv, model.getName()).setText(R.id.number_tv, model.getPoints() + "");

            ImageView imageView = viewHolderHelper.getView(R.id.image);
            // Clearing the drawable when an item has no pictures stops a recycled cell from still
            // showing the previous item's image.
            if (model.getItemPics().size() != 0) {
                kjp.display(imageView, model.getItemListPic());
            } else {
                imageView.setImageDrawable(null);
            }
        }

    }

}
