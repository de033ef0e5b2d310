package com.wellalia.campuswifi.activity.mission;

import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.activity.WebActivity;

/**
 * 赚喵币: the server's page of ways to earn points, for the logged-in user.
 */
public class MissionPointsInfoActivity extends WebActivity {

    @Override
    protected String pageTitle() {
        return "赚喵币";
    }

    @Override
    protected String pageUrl() {
        return "http://api-server.example:6116/api/points/info/" + AppContext.getInstance().getAppUser().getToken() + "/android";
    }
}
