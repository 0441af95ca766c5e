/*
 * Turns a failed command's status code into one matching dialog and falls back to the
 * connection-error dialog when no code matches or no item is given. Four PIN-related codes get
 * their own alert. Each of those alerts has a listener whose two callbacks dismiss the dialog and
 * then pass the same error item to a retry or cancel hook. The hooks do nothing here, so a
 * subclass overrides the ones it needs. Both credential outcomes end the screen through the
 * controller.
 */
package unnamed;

public abstract class PinDialogScreen extends CommandFragment {

    @Override
    protected void dispatchError(GenericItem<? extends ParcelableValue> error) {
        // A null item skips the switch entirely and reaches the fallback below, which then
        // receives null as its item.
        if(error != null) {
            int type = error.getStatusCode();
            // Every matched case returns, so at most one dialog is shown per call; for example,
            // code 24 opens the PIN-mismatch alert, while code 5 hits default, breaks out and gets
            // the connection error.
            switch(type) {
                case 2: {
                    showServiceError(null, error);
                    return;
                }
                case 3: {
                    showErrorByCode(null, error);
                    return;
                }
                case 12: {
                    showNotProvisioned(null, error);
                    return;
                }
                // Codes 15, 16 and 29 share the generic error dialog with no distinction between
                // them.
                case 15:
                case 16:
                case 29:
                    showGenericError(null, error);
                    return;
                case 18: {
                    showUpdatePrompt(null, error);
                    return;
                }
                case 19:
                    showDefaultError(null, error);
                    return;
                case 23: {
                    showSmsNotSentDialog(null, error);
                    return;
                }
                case 24: {
                    showPinMismatchDialog(null, error);
                    return;
                }
                case 25: {
                    showPinExpiredDialog(null, error);
                    return;
                }
                case 26: {
                    showPinInfoDialog(null, error);
                    return;
                }
                default:
                    break;
            }
        }
        // Unhandled types and missing items fall back to the connection error
        showConnectionError(null, error);
    }

    /**
     * The anonymous listener captures the error item, so the hook later receives the same item
     * that triggered the alert. Dismissing before calling the hook means any dialog the hook opens
     * is not closed along with this one.
     */
    protected void showSmsNotSentDialog(String title, final GenericItem<? extends ParcelableValue> error) {
        ConfirmDialog.ButtonListener dialogListener = new ConfirmDialog.ButtonListener() {
            @Override
            public void onPositive() {
                dismissDialog();
                onSmsNotSentRetry(error);
            }

            @Override
            public void onNegative() {
                dismissDialog();
                onSmsNotSentCancel(error);
            }
        };
        // The message and the button label are looked up by key, with a resource id passed
        // alongside each key; only one button label is supplied to showAlert.
        String message = getLocalizedString("android.r2.alert.error.sms.notsent", R.string.android_r2_alert_error_sms_notsent);
        String ok = getLocalizedString("android.r2.ok", R.string.android_r2_ok);
        showAlert(message, ok, null, dialogListener);
    }

    /**
     * Same pattern as the SMS alert, but the callbacks go to the PIN-mismatch hooks and the text
     * comes from the mismatch key.
     */
    protected void showPinMismatchDialog(String title, final GenericItem<? extends ParcelableValue> error) {
        ConfirmDialog.ButtonListener dialogListener = new ConfirmDialog.ButtonListener() {
            @Override
            public void onPositive() {
                dismissDialog();
                onPinMismatchRetry(error);
            }

            @Override
            public void onNegative() {
                dismissDialog();
                onPinMismatchCancel(error);
            }
        };
        String message = getLocalizedString("android.r2.alert.error.pin.mismatch", R.string.android_r2_alert_error_pin_mismatch);
        String ok = getLocalizedString("android.r2.ok", R.string.android_r2_ok);
        showAlert(message, ok, null, dialogListener);
    }

    /**
     * Same pattern, routed to the PIN-expired hooks.
     */
    protected void showPinExpiredDialog(String title, final GenericItem<? extends ParcelableValue> error) {
        ConfirmDialog.ButtonListener dialogListener = new ConfirmDialog.ButtonListener() {
            @Override
            public void onPositive() {
                dismissDialog();
                onPinExpiredRetry(error);
            }

            @Override
            public void onNegative() {
                dismissDialog();
                onPinExpiredCancel(error);
            }
        };
        String message = getLocalizedString("android.r2.alert.error.pin.expired", R.string.android_r2_alert_error_pin_expired);
        String ok = getLocalizedString("android.r2.ok", R.string.android_r2_ok);
        showAlert(message, ok, null, dialogListener);
    }

    /**
     * Same pattern, routed to the PIN-info hooks and using the get-info message key.
     */
    protected void showPinInfoDialog(String title, final GenericItem<? extends ParcelableValue> error) {
        ConfirmDialog.ButtonListener dialogListener = new ConfirmDialog.ButtonListener() {
            @Override
            public void onPositive() {
                dismissDialog();
                onPinInfoRetry(error);
            }

            @Override
            public void onNegative() {
                dismissDialog();
                onPinInfoCancel(error);
            }
        };
        String message = getLocalizedString("android.r2.alert.error.pin.getinfo", R.string.android_r2_alert_error_pin_getinfo);
        String ok = getLocalizedString("android.r2.ok", R.string.android_r2_ok);
        showAlert(message, ok, null, dialogListener);
    }

    /**
     * Retrying credentials ends this screen instead of showing the form again, so any retry must
     * be started by whatever is shown next.
     */
    @Override
    protected void onCredentialsRetry(GenericItem<? extends ParcelableValue> error) {
        controller.finishIt();
    }

    @Override
    protected void openCredentialsAndFinish(GenericItem<? extends ParcelableValue> error) {
        controller.finishIt();
    }

    /**
     * Empty default hooks follow, two per alert: one for the positive callback and one for the
     * negative. A subclass that does not override a pair gets a dialog that only closes.
     */
    protected void onSmsNotSentRetry(GenericItem<? extends ParcelableValue> error) {

    }

    protected void onSmsNotSentCancel(GenericItem<? extends ParcelableValue> error) {

    }

    protected void onPinMismatchRetry(GenericItem<? extends ParcelableValue> error) {

    }

    protected void onPinMismatchCancel(GenericItem<? extends ParcelableValue> error) {

    }

    protected void onPinExpiredRetry(GenericItem<? extends ParcelableValue> error) {

    }

    protected void onPinExpiredCancel(GenericItem<? extends ParcelableValue> error) {

    }

    protected void onPinInfoRetry(GenericItem<? extends ParcelableValue> error) {

    }

    protected void onPinInfoCancel(GenericItem<? extends ParcelableValue> error) {

    }
}
