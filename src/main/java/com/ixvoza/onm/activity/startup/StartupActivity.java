package com.ixvoza.onm.activity.startup;

import android.os.Bundle;

import com.ixvoza.onm.R;
import com.ixvoza.onm.activity.AbstractActivity;

import unnamed.BaseFragment;
import unnamed.StartupFragment;

/**
 * The launcher. It marks that startup ran in this process and hosts StartupFragment, which
 * initialises the app and goes on to the credentials or the home screen.
 */
public class StartupActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationState.set(0);
        setContentView(R.layout.activity_credentials);

        if (savedInstanceState == null) {
            switchFragment(StartupFragment.newInstance());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void showLoad() {
        showLoadingView(R.id.circularProgressLayout);
    }

    @Override
    public void hideLoad() {
        hideLoadingView(R.id.circularProgressLayout);
    }

    @Override
    public void switchFragment(BaseFragment fragment) {
        replaceFragment(fragment, "TAG_FRAGMENT", R.id.fragmentContainer);
    }

    @Override
    public void toggleMainMenu(BaseFragment fragment) {
    }

    @Override
    public void onLanguageChanged(BaseFragment fragment) {
    }
}
