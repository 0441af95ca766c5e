/*
 * Provides a base for fragments that logs each lifecycle callback, requires the host context to be
 * a FragmentController, and manages one confirm dialog under the tag "TAG_DIALOG". Dialog requests
 * flow from showDialog to showDialogFragment. While the fragment is not resumed, the dialog is
 * parked in the dialog field, and onResume shows it once resumed is set. hideDialog dismisses
 * whatever the fragment manager holds under that tag, so a new dialog replaces the old one.
 * Helpers also size a view to the screen and ask for the overlay permission.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.security.InvalidParameterException;

public abstract class BaseFragment extends Fragment {

    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than
     * BaseFragment.
     */
    protected final String logTag;
    /**
     * Dialog waiting for onResume. It is set only while not resumed, and cleared when shown, when
     * showing fails, or when a tagged dialog is dismissed.
     */
    protected DialogFragment dialog;
    /**
     * Host activity, cast in onAttach. It is null before attach and after onDestroy.
     */
    protected FragmentController controller;
    /**
     * True between onResume and onPause. showDialogFragment reads it to choose between showing a
     * dialog now and parking it.
     */
    protected volatile boolean resumed = false;
    protected volatile boolean dismissed = false;
    /**
     * Default listener for the one-button showDialog: either button only dismisses the dialog.
     */
    private ConfirmDialog.ButtonListener dialogCallback = new ConfirmDialog.ButtonListener() {

        @Override
        public void onPositive() {
            dismissDialog();
        }

        @Override
        public void onNegative() {
            dismissDialog();
        }
    };

    public BaseFragment() {
        logTag = getClass().getSimpleName();
    }

    public abstract void onVisibilityChanged(boolean isVisible);

    /**
     * getIdentifier returns 0 when the platform has no such dimen, so the height falls back to 0.
     */
    protected int getStatusBarHeight() {
        int result = 0;
        Resources res = getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;

    }

    protected void ensureOverlayPermission() {

        ensureOverlayPermission(null);

    }

    /**
     * The callback may be null and runs in every branch. It runs at once when no dialog is needed:
     * before Marshmallow, or when overlays are already allowed. Otherwise it runs after the user
     * taps a button. On the positive path it runs right after the settings screen is launched, not
     * after the user returns, so it cannot assume the permission was granted. Both buttons store
     * false under ASK_OVERLAY_PERMISSIONS.
     */
    protected void ensureOverlayPermission(final OverlayCallback callback) {

        if (DeviceUtil.isMarshmallowOrAbove()) {
            if (!Settings.canDrawOverlays(getContext())) {
                showDialog(getString(R.string.dialog_title_permission), getString(R.string.dialog_msg_auto_refresh),
                        getString(R.string.dialog_pos_button_ok), getString(R.string.dialog_neg_button_cancel),
                        new ConfirmDialog.ButtonListener() {
                            @Override
                            public void onPositive() {

                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getContext().getPackageName()));

                                startActivityForResult(intent, 1234);

                                PrefsHelper.savePrefBoolean(getContext(), "ASK_OVERLAY_PERMISSIONS", false);

                                if (callback != null) {
                                    callback.onComplete();
                                }

                            }

                            @Override
                            public void onNegative() {

                                PrefsHelper.savePrefBoolean(getContext(), "ASK_OVERLAY_PERMISSIONS", false);

                                if (callback != null) {
                                    callback.onComplete();
                                }

                            }
                        });

            } else {

                if (callback != null) {

                    callback.onComplete();

                }

            }

        } else {

            if (callback != null) {

                callback.onComplete();

            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.logDebug("Fragment", logTag, "onCreateView", null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected String getThemeName() {

        return CacheManager.getInstance().getCountryCode();

    }

    public String getLocalizedString(String language, int id) {
        return CacheManager.getInstance().getText(language, id);
    }

    /**
     * Returns the application context instead of the activity, so every getContext call here and
     * in subclasses gets an unthemed context. It is null once the fragment has no activity.
     */
    @Override
    public Context getContext() {
        Activity activity = getActivity();

        return activity != null ? activity.getApplicationContext() : null;
    }

    @Override
    public void onAttach(Context context) {
        TraceLog.logDebug("Fragment", logTag, "onAttach", null);
        super.onAttach(context);
        // A host that does not implement FragmentController makes attaching fail with
        // InvalidParameterException.
        if (context instanceof FragmentController) {
            controller = (FragmentController) context;
        } else {
            throw new InvalidParameterException("Invalid controller attached");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceLog.logDebug("Fragment", logTag, "onCreate", null);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    public void showDialog(String title, String message, String positive) {
        showDialog(title, message, positive, null, dialogCallback);
    }

    /**
     * Any current dialog is dismissed first. The ConfirmDialog is made non-cancelable, so only its
     * buttons, and thus the listener, close it. Without a fragment manager (not attached), the
     * request is silently dropped. The local dialog hides the field of the same name.
     */
    public void showDialog(String title, String message, String positive, String negative,
                           ConfirmDialog.ButtonListener listener) {
        dismissDialog();
        FragmentManager fragManager = getFragmentManager();
        if (fragManager != null) {
            DialogFragment dialog = ConfirmDialog.newInstance(
                    title, message, positive, negative, listener);
            dialog.setCancelable(false);
            showDialogFragment(dialog);
        }
    }

    /**
     * Shows the dialog right away while resumed, otherwise only keeps it in {@link #dialog}.
     */
    protected void showDialogFragment(DialogFragment dialog) {
        // hideDialog runs first so that the tagged dialog is replaced, not stacked. If show
        // throws, the error is logged and the dialog is lost. The finally block clears the field
        // either way, so a failed dialog is not retried on the next onResume.
        hideDialog();
        FragmentManager fragManager = getFragmentManager();
        if (fragManager != null && dialog != null) {
            if (resumed) {
                try {
                    dialog.show(fragManager, "TAG_DIALOG");
                } catch (Exception e) {
                    TraceLog.logError(logTag, "Fragment", "showDialog", e);
                } finally {
                    this.dialog = null;
                }
            } else {
                this.dialog = dialog;
            }
        }
    }

    protected void dismissDialog() {
        hideDialog();
    }

    /**
     * The lookup goes by tag instead of the field, so it also finds a dialog that is on screen but
     * not referenced by this fragment. The field is cleared only when such a dialog exists. A
     * parked dialog with nothing on screen survives.
     */
    public void hideDialog() {

        FragmentManager fragManager = getFragmentManager();
        if (fragManager != null) {
            Fragment fragment = fragManager.findFragmentByTag("TAG_DIALOG");
            if (fragment instanceof DialogFragment) {
                try {
                    DialogFragment dialog = (DialogFragment) fragment;
                    dialog.dismiss();
                } catch (Exception e) {
                    TraceLog.logError(logTag, "Fragment", "hideDialog", e);
                } finally {
                    this.dialog = null;
                }
            }
        }
    }

    protected void fitToScreenHeight(View v) {
        if (v != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            int statusBarHeight = getStatusBarHeight();
            int actionBarHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 56, metrics);

            int minHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 430, metrics);
            // Screen height without status bar and action bar, but never below the minimum
            int calculatedHeight = screenHeight - statusBarHeight - actionBarHeight;

            // Example at density 2 with a 48 px status bar. For an 800 px screen: 800 − 48 − 112 =
            // 640, which is below the 860 px minimum, so 860 is used. For a 1280 px screen: 1120
            // is used.
            v.setMinimumHeight(calculatedHeight > minHeight ? calculatedHeight : minHeight);
            v.requestLayout();
            v.invalidate();
        }
    }

    /**
     * True only when StringUtil.toLong on Constants.unsetValue gives something above −1, the
     * fallback passed in.
     */
    protected boolean hasSavedTime() {
        return StringUtil.toLong(Constants.unsetValue, -1L) > -1L;
    }

    protected Bitmap loadBitmap(int resId) {

        return CacheManager.getInstance().loadBitmap(resId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TraceLog.logDebug("Fragment", logTag, "onDetach", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        TraceLog.logDebug("Fragment", logTag, "onSaveInstanceState", null);

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        TraceLog.logDebug("Fragment", logTag, "onStart", null);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        TraceLog.logDebug("Fragment", logTag, "onStop", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TraceLog.logDebug("Fragment", logTag, "onDestroyView", null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TraceLog.logDebug("Fragment", logTag, "onConfigurationChanged", null);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {

        TraceLog.logDebug("Fragment", logTag, "onResume", null);

        super.onResume();
        // Set after super.onResume, so a dialog parked while paused is shown only once the
        // fragment is fully resumed. Passing it through showDialogFragment also clears the field.
        this.resumed = true;
        if (dialog != null) {
            showDialogFragment(dialog);
        }

    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so dialogs requested from here on are parked instead of
        // shown while instance state may be saved.
        this.resumed = false;
        super.onPause();
        TraceLog.logDebug("Fragment", logTag, "onPause", null);
    }

    @Override
    public void onDestroy() {
        // The tagged dialog is dismissed before super.onDestroy, while the fragment manager is
        // still reachable.
        this.controller = null;
        hideDialog();
        super.onDestroy();
        TraceLog.logDebug("Fragment", logTag, "onDestroy", null);
    }
}
