/*
 * Hosts three tab fragments in one container and switches between them with hide and show rather
 * than replace, so each fragment keeps its view once added. The launch intent's chooseType extra
 * picks the first tab, onNewIntent switches tabs only when a new intent carries chooseType, and
 * tab button clicks arrive through BaseActivity's widgetClick. changeTab keeps current pointing at
 * the visible fragment and calls onChange only on a fragment that was added before.
 */
package com.wellalia.campuswifi.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.fragment.BaseFragment;
import com.wellalia.campuswifi.fragment.ExchangeHomeFragment;
import com.wellalia.campuswifi.fragment.JobFragment;
import com.wellalia.campuswifi.fragment.MallFragment;

import org.kymjs.kjframe.ui.BindView;

/**
 * The launcher: the job, mall and exchange tabs, one shown at a time. The chooseType extra
 * ("job", "mall" or "exchange") picks the tab.
 */
public class HomeActivity extends BaseActivity {
    @BindView(id = R.id.tab_job, click = true)
    private Button tabJob;
    @BindView(id = R.id.tab_mall, click = true)
    private Button tabMall;
    @BindView(id = R.id.tab_exchange, click = true)
    private Button tabExchange;

    /**
     * The three fragments are created once with the activity and reused on every switch, which is
     * what lets isAdded tell a first showing from a return.
     */
    private final JobFragment jobFragment = new JobFragment();
    private final MallFragment mallFragment = new MallFragment();
    private final ExchangeHomeFragment exchangeHomeFragment = new ExchangeHomeFragment();
    private BaseFragment current;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initWidget() {
        // A missing extra means the job tab; any value other than "mall" or "exchange" also ends
        // on the job tab through changeTab's default branch.
        String chooseType = getIntent().getStringExtra("chooseType");
        changeTab(chooseType == null ? "job" : chooseType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of the launch intent.
        setIntent(intent);
        String chooseType = intent.getStringExtra("chooseType");
        if (chooseType != null) {
            changeTab(chooseType);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tab_job:
                changeTab("job");
                break;
            case R.id.tab_mall:
                changeTab("mall");
                break;
            case R.id.tab_exchange:
                changeTab("exchange");
                break;
        }
    }

    private void changeTab(String chooseType) {
        BaseFragment fragment;
        switch (chooseType) {
            case "mall":
                fragment = mallFragment;
                break;
            case "exchange":
                fragment = exchangeHomeFragment;
                break;
            default:
                fragment = jobFragment;
        }
        // Read before the transaction, because after the commit the chosen fragment is always
        // added and the flag could no longer tell a first add from a return.
        boolean shownBefore = fragment.isAdded();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // On the first call current is null, so nothing is hidden; choosing the tab already shown
        // skips the hide and only shows it again.
        if (current != null && current != fragment) {
            transaction.hide(current);
        }
        if (shownBefore) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.home_content, fragment);
        }
        transaction.commit();
        // Runs the commit at once, so on a first add the fragment's onCreateView, with its
        // initData and initWidget, has finished before current is updated.
        getFragmentManager().executePendingTransactions();
        current = fragment;
        // A fragment added just now was set up by onCreateView, so onChange is only for returns:
        // job, then mall, then job calls onChange on the job fragment at the third switch only.
        if (shownBefore) {
            fragment.onChange();
        }
    }
}
