/*
 * Keeps one lazily created manager that maps each Pages value to the Activity class that shows it.
 * startPage records the requested page in currentPage and builds an Intent for the mapped class
 * with the given bundle as extras. It can finish the caller and then starts the activity with a
 * slide transition. The setPage overloads pass an empty Bundle.
 */
package ru.welrovan.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.action.mobile.R;

import java.util.HashMap;
import java.util.Map;

import ru.welrovan.activity.HomeActivity;
import ru.welrovan.activity.InstallActivity;
import ru.welrovan.activity.SplashActivity;
import ru.welrovan.activity.StartActivity;

public class PagesManager {
    public static PagesManager instance;
    public Pages currentPage = Pages.INIT;
    public Map<Pages, Class<?>> map;

    public static PagesManager getInstance() {
        if (instance == null) {
            instance = new PagesManager();
        }

        return instance;
    }

    public PagesManager() {
        map = new HashMap<>();
        map.put(Pages.INIT, SplashActivity.class);
        map.put(Pages.START, StartActivity.class);
        map.put(Pages.HOME, HomeActivity.class);
        // UPDATE and DOWNLOAD open the same InstallActivity, so only currentPage records which of
        // the two was requested.
        map.put(Pages.UPDATE, InstallActivity.class);
        map.put(Pages.DOWNLOAD, InstallActivity.class);
    }

    public void setPage(Activity activity, Pages page) {
        startPage(activity, page, new Bundle(), false);
    }

    public void setPage(Activity activity, Pages page, boolean finishCaller) {
        startPage(activity, page, new Bundle(), finishCaller);
    }

    public void startPage(Activity activity, Pages page, Bundle bundle, boolean finishCaller) {
        // currentPage is updated before the lookup and launch.
        currentPage = page;
        Intent intent = new Intent(activity, map.get(page));
        intent.putExtras(bundle);

        // CLEAR_TOP also drops activities above an existing instance of the target.
        if (finishCaller) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The caller is finished before the new activity starts, so the user cannot go back to
            // it.
            activity.finish();
        }

        activity.startActivity(intent);
        // This must follow startActivity so the slide animations replace the default transition
        // for this launch.
        activity.overridePendingTransition(R.anim.slidein, R.anim.slideout);
    }

    public enum Pages {
        INIT,
        START,
        HOME,
        UPDATE,
        DOWNLOAD,
    }
}
