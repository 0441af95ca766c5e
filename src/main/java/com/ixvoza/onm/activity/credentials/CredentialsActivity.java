/*
 * Shows the credentials screen and recovers when it is rebuilt while the application state reads
 * 1. In that case onCreate shows no fragment and only sets restartRequested, and onResume, which
 * always runs after onCreate, then opens StartupActivity and finishes this activity. In any other
 * state a PIN request fragment is placed in the fragment container at once. Back presses finish
 * the activity instead of popping its last back stack entry.
 */
package com.ixvoza.onm.activity.credentials;

import android.os.Bundle;
import android.view.View;

import com.ixvoza.onm.R;
import com.ixvoza.onm.activity.AbstractActivity;
import com.ixvoza.onm.activity.startup.StartupActivity;

import unnamed.BaseFragment;
import unnamed.PinRequestFragment;
import unnamed.TraceLog;
import unnamed.ViewFactory;

public class CredentialsActivity extends AbstractActivity {

    private BaseFragment currentFragment;
    private boolean restartRequested;

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.activity.AbstractActivity#hideLoad()
     */
    @Override
    public void hideLoad() {
        hideLoadingView( R.id.circularProgressLayout );
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // With one entry left, the activity is finished rather than letting the default handler
        // pop that entry.
        if ( getSupportFragmentManager().getBackStackEntryCount() == 1 ) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.activity.AbstractActivity#onCreate(android.os. Bundle)
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_credentials );

        // Recover from possible kill state.
        int status = applicationState.get();
        // Every state value except 1 counts as a normal start.
        if ( status != 1 ) {
            restartRequested = false;

            // Switch to initial fragment.
            currentFragment = PinRequestFragment.newInstance();
            switchFragment( currentFragment );

        } else {
            // No fragment is attached in this branch, so the screen stays empty until onResume
            // leaves it.
            restartRequested = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.activity.AbstractActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        currentFragment = null;

        // The container is recycled before super.onDestroy, while the view hierarchy can still be
        // found.
        View view = findViewById( R.id.credentialsContainer );
        ViewFactory.recycleView( view );
        
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.activity.AbstractActivity#onLanguageChanged(unnamed.BaseFragment)
     */
    @Override
    public void onLanguageChanged( BaseFragment fragment ) {
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Recover from possible kill state.
        TraceLog.logDebug( "Activity", logTag, "onResume", "Restart:[" + restartRequested + "]" );
        if ( restartRequested ) {
            switchActivity( StartupActivity.class );
            // Finishing after the switch keeps the empty activity off the task, so back does not
            // return to it.
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.activity.AbstractActivity#showLoad()
     */
    @Override
    public void showLoad() {
        showLoadingView( R.id.circularProgressLayout );
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.activity.AbstractActivity#switchFragment(unnamed.BaseFragment)
     */
    @Override
    public void switchFragment( BaseFragment fragment ) {
        // Every fragment uses the same tag and container, so each switch replaces the one before.
        replaceFragment( fragment, "TAG_FRAGMENT", R.id.fragmentContainer );
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.activity.AbstractActivity#toggleMainMenu(unnamed.BaseFragment)
     */
    @Override
    public void toggleMainMenu( BaseFragment fragment ) {
    }
    
}
