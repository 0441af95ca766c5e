/*
 * Routes failed responses, carried in a GenericItem, to one of several error dialogs, and lets
 * subclasses react to the user's choice through overridable hooks. handleSpecialError or
 * dispatchError sorts the item by status code. The show methods then build a localized message key
 * and a ConfirmDialog.ButtonListener, and showAlert opens the dialog with a shared error title.
 * Each listener dismisses the dialog before it calls its hook, and many of those hooks are empty
 * here. The link, credentials and not-provisioned hooks finish the screen through controller, and
 * the update prompt reads and sets an ignore-update flag on the application singleton.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.ixvoza.onm.activity.credentials.CredentialsActivity;
import com.ixvoza.onm.application.OneNetMobile;

public abstract class ErrorHandlingActivity extends BaseFragment {

	/**
	 * Picks the message by connectivity: with a connection it uses the generic error, without one
	 * the no-network error. screenKey is not used here. The positive button leads to
	 * onUpdateRequired and the negative one to onFatalErrorHandled.
	 */
	protected void showConnectionError(String screenKey, GenericItem<? extends ParcelableValue> data) {

    	String key = "";
    	int defaultRId = 0;

    	if (NetworkHelper.isConnectionAvailable(getActivity())) {
    		key = "android.r2.alert.error.generic";
    		defaultRId = R.string.alert_error_generic;
    	} else {
    		key = "android.r2.alert.error.no_network";
    		defaultRId = R.string.alert_error_no_network;
    	}

		// Held in a final local so the anonymous listener below can capture it; the other show
		// methods do the same.
		final GenericItem<? extends ParcelableValue> dialogData = data;
		 
		final ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
			@Override
			public void onPositive() {
				dismissDialog();
				onUpdateRequired(dialogData);
			}
			@Override
			public void onNegative() {
				dismissDialog();
				onFatalErrorHandled(dialogData);
			}
		};

		showAlert(getLocalizedString(key, defaultRId), 
				getLocalizedString("android.r2.ok", R.string.r2_ok), 
				null, 
				listener);
	}

	/**
	 * Every dialog in this class goes through here, so all of them share the localized error
	 * title; most callers pass null for cancelString.
	 */
	protected void showAlert(String message, String okString, String cancelString, ConfirmDialog.ButtonListener listener) {
        showDialog(
        		getLocalizedString("android.r2.alert.error", R.string.alert_error), 
        		message, 
        		okString, 
        		cancelString, 
        		listener);
    }

	/**
	 * Fatal is checked first, so code 18 or 19 with a negative session id goes through
	 * dispatchError, which still sends those codes to the update or redirect dialog. Returns true
	 * when a dialog or update handling was started, false when the caller should go on normally.
	 */
	protected boolean handleSpecialError(GenericItem<? extends ParcelableValue> data) {
		boolean err = false;

		if (isFatalError(data)) {
			dispatchError(data);
			err = true;
		} else if (isUpdateRequired(data)) {
			showUpdatePrompt(null, data);
			err = true;
		} else if (isNotProvisionedError(data)) {
			showDefaultError(null, data);
			err = true;
		}

		return err;
	}

	protected void showServiceError(String screenKey, GenericItem<? extends ParcelableValue> data) {

    	// Key example: status message "timeout" gives android.r2.alert.error.timeout, and with
    	// screenKey "login" it gives android.r2.alert.error.login.timeout. The fallback resource
    	// is looked up by service first, then by policy, and stays 0 if neither matches.
    	String key = "android.r2.alert.error." + data.getStatusMessage();
    	int defaultRId = 0;

    	if (screenKey != null)
    		key = "android.r2.alert.error." + screenKey + "." + data.getStatusMessage();

    	if (defaultRId == 0)
    		defaultRId = ServiceUtil.getServiceResId(data.getStatusMessage());
    	
    	if (defaultRId == 0)
    		defaultRId = ServiceUtil.getPolicyResId(data.getStatusMessage());

		final GenericItem<? extends ParcelableValue> dialogData = data;
		 
		final ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
			@Override
			public void onPositive() {
				dismissDialog();
				onCodeErrorRetry(dialogData);
			}
			@Override
			public void onNegative() {
				dismissDialog();
				onCodeErrorDismiss(dialogData);
			}
		};

		showAlert(getLocalizedString(key, defaultRId), 
				getLocalizedString("android.r2.ok", R.string.r2_ok), 
				null, 
				listener);
	}

	/**
	 * A null item or a null value counts as fatal. Worked cases: code 18 with session id -5 is
	 * fatal, code 18 with session id 7 is not, and code 2 is fatal whatever the session id.
	 */
	protected boolean isFatalError(GenericItem<? extends ParcelableValue> data) {

		if (data == null)
			return true;

		long type = data.getSessionId();
		if (data.getValue() == null)
			return true;

		// Types 0, 18 and 19 are only fatal when the id is negative
		switch (data.getStatusCode()) {
		case 0:
		case 18:
		case 19:
			return type < 0;
			
		default:
			return true;
		}
	}

	/**
	 * Uses the same key scheme as showServiceError but tries the policy resource before the
	 * service one, and its buttons go to the service retry and dismiss hooks.
	 */
	protected void showErrorByCode(String screenKey, GenericItem<? extends ParcelableValue> data) {

		String key = "android.r2.alert.error." + data.getStatusMessage();
    	int defaultRId = 0;
    	
    	if (screenKey != null)
    		key = "android.r2.alert.error." + screenKey + "." + data.getStatusMessage();

    	if (defaultRId == 0)
    		defaultRId = ServiceUtil.getPolicyResId(data.getStatusMessage());

    	if (defaultRId == 0) 
    		defaultRId = ServiceUtil.getServiceResId(data.getStatusMessage());
    	
		final GenericItem<? extends ParcelableValue> dialogData = data;
		 
		final ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
			@Override
			public void onPositive() {
				dismissDialog();
				onServiceErrorRetry(dialogData);
			}
			@Override
			public void onNegative() {
				dismissDialog();
				onServiceErrorDismiss(dialogData);
			}
		};

		showAlert(getLocalizedString(key, defaultRId), 
				getLocalizedString("android.r2.ok", R.string.r2_ok), 
				null, 
				listener);
	}

	/**
	 * True only for a non-null item with a non-null value and status code 18; unlike isFatalError,
	 * null input returns false.
	 */
	protected boolean isUpdateRequired(GenericItem<? extends ParcelableValue> data) {
		if (data == null)
			return false;
		
		if (data.getValue() == null)
			return false;
		
		switch (data.getStatusCode()) {
		case 18:
			return true;
			
		default:
			return false;
		}
	}

	protected void showNotProvisioned(String screenKey, GenericItem<? extends ParcelableValue> data) {

		final GenericItem<? extends ParcelableValue> dialogData = data;
		 
		final ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
			@Override
			public void onPositive() {
				dismissDialog();
				onNotProvisionedOk(dialogData);
			}
			@Override
			public void onNegative() {
				dismissDialog();
				onNotProvisionedCancel(dialogData);
			}
		};

		showAlert(getLocalizedString("android.r2.alert.error.not_provisioned", R.string.alert_error_not_provisioned), 
				getLocalizedString("android.r2.ok", R.string.r2_ok), 
				null, 
				listener);
	}

	/**
	 * Same checks as isUpdateRequired, but it matches status code 19.
	 */
	protected boolean isNotProvisionedError(GenericItem<? extends ParcelableValue> data) {
		if (data == null)
			return false;
		
		if (data.getValue() == null)
			return false;
		
		switch (data.getStatusCode()) {
		case 19:
			return true;
			
		default:
			return false;
		}
	}

	/**
	 * Both buttons end in openCredentialsAndFinish; the negative one gets there through
	 * onCredentialsRetry.
	 */
	protected void showGenericError(String screenKey, GenericItem<? extends ParcelableValue> data) {
		final GenericItem<? extends ParcelableValue> dialogData = data;
		 
		final ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
			@Override
			public void onPositive() {
				dismissDialog();
				openCredentialsAndFinish(dialogData);
			}
			@Override
			public void onNegative() {
				dismissDialog();
				onCredentialsRetry(dialogData);
			}
		};

		showAlert(getLocalizedString("", R.string.alert_error_credentials), 
				getLocalizedString("android.r2.ok", R.string.r2_ok), 
				null, 
				listener);
	}

    /**
     * Maps codes to dialogs: 2 service error, 3 error by code, 12 not provisioned, 15, 16 and 29
     * credentials, 18 update prompt, 19 redirect. A null item or any other code falls through to
     * the connection error. screenKey is always null here, so the key-building methods use their
     * unscoped keys.
     */
    protected void dispatchError(GenericItem<? extends ParcelableValue> data) {
		final String screenKey = null;
    	
    	if (data != null) {
	    	switch (data.getStatusCode()) {
			case 2:
				showServiceError(screenKey, data);
				return;
				
			case 3:
				showErrorByCode(screenKey, data);
				return;
					
			case 12:
				showNotProvisioned(screenKey, data);
				return;
					
			case 15:
			case 16:
			case 29:
				showGenericError(screenKey, data);
				return;
					
			case 18:
				showUpdatePrompt(screenKey, data);
				return;
					
			case 19:
				showDefaultError(screenKey, data);
				return;
					
			default:
	    		break;
	    	}
    	}
    	
		showConnectionError(screenKey, data);
	}

	/**
	 * Empty hook, run by the connection error dialog's positive button.
	 */
	protected void onUpdateRequired(GenericItem<? extends ParcelableValue> data) {
		
	}

	/**
	 * If the ignore-update flag is already set, no dialog appears and onUpdateLater runs at once.
	 * Otherwise the prompt shows update and later buttons, and the flag is set straight after, so
	 * the next call takes the first branch.
	 */
	protected void showUpdatePrompt(String screenKey, GenericItem<? extends ParcelableValue> data) {

		OneNetMobile app = OneNetMobile.getInstance();
		
		if (app.ignoreUpdate()) {
			dismissDialog();
			onUpdateLater(data);
		} else {
			String key = "android.r2.alert.error." + data.getStatusMessage();
			
			final GenericItem<? extends ParcelableValue> dialogData = data;
			 
			final ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
				@Override
				public void onPositive() {
					dismissDialog();
					openUpdateLinkAndFinish(dialogData);
				}
				@Override
				public void onNegative() {
					dismissDialog();
					onUpdateLater(dialogData);
				}
			};
	
			showAlert(getLocalizedString(key, R.string.alert_error_update), 
					getLocalizedString("android.r2.update", R.string.r2_update), 
					getLocalizedString("android.r2.later", R.string.r2_later), 
					listener);
			
			app.setIgnoreUpdate(true);
		}
	}

	/**
	 * Empty hook, run by the connection error dialog's negative button.
	 */
	protected void onFatalErrorHandled(GenericItem<? extends ParcelableValue> data) {
		
	}

	/**
	 * Reached for code 19; both buttons end in openLinkAndFinish, the negative one through
	 * onOpenLinkCancel.
	 */
	protected void showDefaultError(String screenKey, GenericItem<? extends ParcelableValue> data) {
		
		String key = "android.r2.alert.error." + data.getStatusMessage();
    	
		final GenericItem<? extends ParcelableValue> dialogData = data;
		 
		final ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
			@Override
			public void onPositive() {
				dismissDialog();
				openLinkAndFinish(dialogData);
			}
			@Override
			public void onNegative() {
				dismissDialog();
				onOpenLinkCancel(dialogData);
			}
		};

		showAlert(getLocalizedString(key, R.string.alert_error_redirect), 
				getLocalizedString("android.r2.ok", R.string.r2_ok), 
				null, 
				listener);
	}

	/**
	 * Empty hooks for the buttons of the showServiceError dialog.
	 */
	protected void onCodeErrorRetry(GenericItem<? extends ParcelableValue> data) {
		
	}

	protected void onCodeErrorDismiss(GenericItem<? extends ParcelableValue> data) {
		
	}

	/**
	 * Empty hooks for the buttons of the showErrorByCode dialog.
	 */
	protected void onServiceErrorRetry(GenericItem<? extends ParcelableValue> data) {
		
	}

	protected void onServiceErrorDismiss(GenericItem<? extends ParcelableValue> data) {
		
	}

	/**
	 * Both not-provisioned choices close the screen the same way.
	 */
	protected void onNotProvisionedOk(GenericItem<? extends ParcelableValue> data) {
		controller.finishIt();
	}

	protected void onNotProvisionedCancel(GenericItem<? extends ParcelableValue> data) {
		controller.finishIt();
	}

	/**
	 * The credentials activity opens only when Wi-Fi is available; the screen finishes either way.
	 */
	protected void openCredentialsAndFinish(GenericItem<? extends ParcelableValue> data) {
    	if (NetworkHelper.isWifiAvailable(getContext()))
    		controller.switchActivity(CredentialsActivity.class);

    	controller.finishIt();
	}

	protected void onCredentialsRetry(GenericItem<? extends ParcelableValue> data) {
    	openCredentialsAndFinish(data);
	}

	/**
	 * The link is the key of a KeyValue value. Any other value type, or a null key, skips the view
	 * intent, but the screen still finishes. The link opens with ACTION_VIEW in a new task.
	 */
	protected void openUpdateLinkAndFinish(GenericItem<? extends ParcelableValue> data) {

		Object value = data.getValue();
		if (value instanceof KeyValue) {
			String link = ((KeyValue) value).getKey();
			if (link != null) {
				Uri uri = Uri.parse(link);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				controller.switchActivity(intent);
			}
		}

		controller.finishIt();
	}

	/**
	 * Empty hook, run when the update is put off or the prompt was skipped.
	 */
	protected void onUpdateLater(GenericItem<? extends ParcelableValue> data) {
		
	}
	
	/**
	 * Same link handling as openUpdateLinkAndFinish, used by the redirect dialog.
	 */
	protected void openLinkAndFinish(GenericItem<? extends ParcelableValue> data) {

		Object value = data.getValue();
		if (value instanceof KeyValue) {
			String link = ((KeyValue) value).getKey();
			if (link != null) {
				Uri uri = Uri.parse(link);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				controller.switchActivity(intent);
			}
		}

		controller.finishIt();
	}

	protected void onOpenLinkCancel(GenericItem<? extends ParcelableValue> data) {
		openLinkAndFinish(data);
	}
}
