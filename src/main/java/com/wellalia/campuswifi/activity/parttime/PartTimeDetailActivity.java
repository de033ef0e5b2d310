package com.wellalia.campuswifi.activity.parttime;

import com.wellalia.campuswifi.activity.WebActivity;

/**
 * 兼职详情: the job tab server's page of the part-time job with the id extra.
 */
public class PartTimeDetailActivity extends WebActivity {

    @Override
    protected String pageTitle() {
        return "兼职详情";
    }

    @Override
    protected String pageUrl() {
        return "http://api.example:6116/api/partTime/detail/android?id=" + getIntent().getLongExtra("id", 0L);
    }
}
