package com.ixvoza.onm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BaseFragment;
import unnamed.CacheManager;
import unnamed.FragmentController;
import unnamed.TraceLog;

/**
 * Base of the app's activities: hosts one fragment container and answers the fragments'
 * FragmentController calls.
 */
public abstract class AbstractActivity extends FragmentActivity implements FragmentController {

    /**
     * 1 until StartupActivity has run in this process; the other activities send the user back
     * to it when they find 1 (the process was restored without passing through startup).
     */
    protected static final AtomicInteger applicationState = new AtomicInteger(1);

    protected final String logTag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.logDebug("Activity", logTag, "onCreate", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TraceLog.logDebug("Activity", logTag, "onDestroy", null);
    }

    @Override
    public abstract void showLoad();

    @Override
    public abstract void hideLoad();

    @Override
    public abstract void switchFragment(BaseFragment fragment);

    @Override
    public abstract void toggleMainMenu(BaseFragment fragment);

    @Override
    public abstract void onLanguageChanged(BaseFragment fragment);

    @Override
    public void switchActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    @Override
    public void switchActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TraceLog.logError("Activity", logTag, "switchActivity", e);
        }
    }

    @Override
    public void finishIt() {
        finish();
    }

    /**
     * Every fragment goes on the back stack, so onBackPressed can finish when one entry is left.
     */
    protected void replaceFragment(BaseFragment fragment, String tag, int containerId) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    protected void showLoadingView(int id) {
        showItem(id);
    }

    protected void hideLoadingView(int id) {
        hideItem(id);
    }

    protected void showItem(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideItem(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    /**
     * The server dictionary's text for the key, or the string resource when it has none.
     */
    public String localize(String key, int resId) {
        return CacheManager.getInstance().getText(key, resId);
    }
}
