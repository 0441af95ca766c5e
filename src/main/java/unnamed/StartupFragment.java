/*
 * Drives the app's startup screen. It asks for phone and storage permissions, prepares the install
 * identity, keys and networking, then either sends the user to sign in or loads session data
 * before opening the home screen. Network commands are tracked in pendingRequests by the id each
 * request method returns. Every reply callback removes its own id, acts on the result and calls
 * clearStaleRequests, which hides the loader once nothing remains. The path runs from onCreate and
 * onResume through requestPermissions, continueStartup, initAppConfig and proceedToSession, then a
 * login or session check that leads to three data requests. Error outcomes close the screen
 * through controller.finishIt.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvoza.onm.activity.credentials.CredentialsActivity;
import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.application.OneNetMobile;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class StartupFragment extends CommandFragment {
    /**
     * Keys are ids of commands still awaited, and the values are always Bundle.EMPTY, so the map
     * works as a concurrent set. A concurrent map lets clearStaleRequests and onCommandUpdatedID
     * remove entries while iterating its key set without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, Bundle> pendingRequests = new ConcurrentHashMap<>();
    /**
     * When true, the next onResume runs the permission request. onCreate sets it so the first
     * resume asks. The settings button sets it so that returning from system settings asks again.
     */
    private boolean permissionRequested;
    /**
     * Applies the user id from a login or update-later response. With no id, it clears the stored
     * user and wipes internal files, cache and stored hunt groups. With the same id as before, it
     * only clears the cached hunt groups, managers and secretaries. With a new id, it stores that
     * id and wipes local data as for a missing id. All three paths then queue the language, hunt
     * group and manager/secretary requests.
     */
    private void handleRedirectResult(KeyValueHolder response) {
        String currentUserId = null;
        KeyValue kv = response.getValue();
        // A response without a KeyValue leaves currentUserId null.
        if (kv != null) {
            currentUserId = kv.getValue();
        }
        ContactCallDatabase callLogManager = ContactCallDatabase.getInstance();
        CacheManager dataCache = CacheManager.getInstance();
        String existingUserId = dataCache.getUsername();
        Context context = OneNetMobile.getContext();

        if (StringUtil.isEmpty(currentUserId)) {
            // No user id: clear the stored user and local data
            dataCache.setUsername(null);
            InternalStorage.deleteInternalFiles(context);
            InternalStorage.deleteInternalCache(context);
            callLogManager.deleteHuntGroups();
        } else {
            // For a returning user, files and stored data are kept; only the cached lists are
            // dropped so the requests below refill them.
            if (StringUtil.isEqual(currentUserId, existingUserId)) {
                dataCache.setHuntGroups(null);
                dataCache.setManagers(null);
                dataCache.setSecretaries(null);
            } else {
                dataCache.setUsername(currentUserId);
                InternalStorage.deleteInternalFiles(context);
                InternalStorage.deleteInternalCache(context);
                callLogManager.deleteHuntGroups();
            }
        }

        String language = getThemeName();
        // Each request shows the loader before returning the command id that becomes a pending key.
        pendingRequests.put(setLanguage(language), Bundle.EMPTY);
        pendingRequests.put(fetchHuntGroups(), Bundle.EMPTY);
        pendingRequests.put(fetchManagerSecretary(), Bundle.EMPTY);
    }

    public static StartupFragment newInstance() {
        return new StartupFragment();
    }

    /**
     * Runs during startup before any session command. It ensures an install serial, and a newly
     * generated 36-character one first wipes storage and prefs. It then initialises SecretKeys
     * with the serial. Next it compares the stored encrypted control serial and version code with
     * current values, and any mismatch wipes data and prefs again. Finally it rewrites the values
     * so the next start can match, and sets up NetworkHelper.
     */
    private void initAppConfig() {
        Context context = getContext();
        ContactCallDatabase db = ContactCallDatabase.getInstance();
        db.getWritableDatabase();

        String installSn = PrefsHelper.loadPrefString(context, "INSTALL_SN", null);
        if (installSn == null) {
            db.deleteHuntGroups();
            resetInstallState(context);
            installSn = StringUtil.randomAlphanumeric(36);

        }
        SecretKeys.initKeys(context, installSn);

        // The old control value is read before the save on the next line, so the check below
        // compares the previous stored value with the one just written.
        String controlSn = PrefsHelper.loadPrefEncrypted(context, "CONTROL_SN", null);
        PrefsHelper.savePrefEncrypted(context, "CONTROL_SN", installSn);
        if (!StringUtil.isEqualNonNull(controlSn, PrefsHelper.loadPrefEncrypted(context, "CONTROL_SN", null)))   {
            db.deleteHuntGroups();
            resetInstallState(context);
        }

        // The version code is turned into decimal text, so 42 becomes "42". It is compared with
        // REVISION_APP, so an app update wipes local data and prefs.
        String versionCode = Integer.toString(DeviceUtil.getVersionCode(context, OneNetMobile.getContext().getPackageName()));
        if (! StringUtil.isEqualNonNull(versionCode, PrefsHelper.loadPrefEncrypted(context, "REVISION_APP", null))) {
            db.deleteHuntGroups();
            resetInstallState(context);
        }

        // These saves come after every check because resetInstallState clears prefs. A value
        // written earlier, like CONTROL_SN above, would be erased by a later reset.
        PrefsHelper.savePrefString(context, "INSTALL_SN", installSn);
        PrefsHelper.savePrefEncrypted (context, "CONTROL_SN", installSn);
        PrefsHelper.savePrefEncrypted (context, "REVISION_APP", versionCode);


        // A UUID is created only when none is stored, then passed to NetworkHelper.init.
        String uuId = PrefsHelper.loadPrefEncrypted(context, "INSTALL_UUID", null);
        if (uuId == null) {
            uuId = StringUtil.generateUuid();
            PrefsHelper.savePrefEncrypted(context, "INSTALL_UUID", uuId);
        }

        // Defaults to "-1" when no session is stored. The value is logged and copied into
        // Constants.unsetValue.
        String restSession = PrefsHelper.loadPrefEncrypted(context, "REST_SESSION", "-1");
        TraceLog.logDebug("Application", logTag, "init", restSession);

        String version = DeviceUtil.getVersionName(context, OneNetMobile.getContext().getPackageName());
        // Strips build tags: "RC" followed by one or two digits, and any character followed by
        // "lit" or "prod", since the dot is unescaped. For example, "3.2.1RC12" becomes "3.2.1"
        // and "4.0.prod" becomes "4.0".
        if (version != null)
            version  = version.replaceAll("RC[0-9]{1,2}|.lit|.prod", "");

        NetworkHelper.init(context, version != null ? version.trim() : null, uuId);
        Constants.unsetValue = restSession;
    }

    /**
     * Picks the sign-in path. With Constants.flagOne set, it logs in with stored credentials. If
     * hasSavedTime is false, it opens CredentialsActivity and finishes. Otherwise it checks the
     * existing session. Pending ids are cleared first, so only the new command's reply is acted
     * on.
     */
    private void proceedToSession() {
        if (Constants.flagOne) {
            pendingRequests.clear();
            pendingRequests.put(loginWithCredentials(), Bundle.EMPTY);
            return;
        }

        if (! hasSavedTime()) {
            FragmentActivity activity = getActivity();
            // Without an attached activity, nothing starts and the screen stays as it is.
            if (activity != null) {
                Intent credentialsIntent = new Intent(getContext(), CredentialsActivity.class);
                activity.startActivity(credentialsIntent);
                controller.finishIt();
            }
            return;
        }

        pendingRequests.clear();
        pendingRequests.put(fetchCheckSession(), Bundle.EMPTY);
    }

    /**
     * Removes ids that isValidCommand rejects, so replies that will not be handled do not keep the
     * loader visible. The loader is hidden only when the map ends up empty.
     */
    private void clearStaleRequests() {
        for (String requestId : pendingRequests.keySet()) {
            if (! isValidCommand(requestId)) {
                pendingRequests.remove(requestId);
            }
        }
        if (pendingRequests.isEmpty()) {
            controller.hideLoad();
        }
    }

    /**
     * Wipes internal cache, internal files and all preferences. Callers pair it with deleting the
     * stored hunt groups.
     */
    private void resetInstallState(Context context) {
        InternalStorage.deleteInternalCache(context);
        InternalStorage.deleteInternalFiles(context);
        PrefsHelper.clearPrefs(context);
    }

    /**
     * Requests phone state plus external storage read and write access. On grant, startup
     * continues. On denial, a dialog offers the app settings or quitting.
     */
    private void requestPermissions(final Context context) {
        PermissionManager.newRequest()
                .withPermissions(
                        new Permission[] {
                                Permission.READ_PHONE_STATE,
                                Permission.WRITE_EXTERNAL_STORAGE,
                                Permission.READ_EXTERNAL_STORAGE
                        })
                .withCallback(
                        new PermissionCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    continueStartup(context);
                                } else {
                                    String title = getString(R.string.startup_permission_title);
                                    String info = getString(R.string.startup_permission_message);
                                    String positive = getString(R.string.startup_permission_positive);
                                    String negative = getString(R.string.startup_permission_negative);
                                    showDialog(
                                            title,
                                            info,
                                            positive,
                                            negative,
                                            new ConfirmDialog.ButtonListener() {
                                                @Override
                                                public void onPositive() {
                                                    SettingsLauncher.openAppSettings(
                                                            context, OneNetMobile.getContext().getPackageName());
                                                    // Makes the next onResume, normally the one after
                                                    // returning from settings, ask for the permissions
                                                    // again.
                                                    permissionRequested = true;
                                                }

                                                @Override
                                                public void onNegative() {
                                                    controller.finishIt();
                                                }
                                            });
                                }
                            }
                        })
                .request(this);
    }

    /**
     * Config setup comes first, then the locale from getThemeName, then an optional overlay step
     * before the session path. When ASK_OVERLAY_PERMISSIONS is set, proceedToSession waits for the
     * overlay callback.
     */
    private void continueStartup(Context context) {
        initAppConfig();
        DeviceUtil.setLocale(context, getThemeName());

        boolean askOverlay = PrefsHelper.loadPrefBoolean(getContext(), "ASK_OVERLAY_PERMISSIONS", false);
        if (askOverlay) {
            ensureOverlayPermission(
                    new OverlayCallback() {
                        @Override
                        public void onComplete() {
                            proceedToSession();
                        }
                    });
        } else {
            proceedToSession();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_startup, container, false);
        View titleView = layout.findViewById(R.id.lockCaption);
        // The instanceof check also covers a null result, so a layout without a text caption is
        // left untouched.
        if ((titleView instanceof TextView)) {
            ((TextView) titleView).setText(getText(R.string.startup_caption));
        }
        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to PermissionManager so the callback given in requestPermissions
        // receives them.
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the first onResume start the permission request.
        permissionRequested = true;
    }

    @Override
    public void onGetAuthentication(String commandId, int status, KeyValueHolder response) {
        super.onGetAuthentication(commandId, status, response);
        if (pendingRequests.containsKey(commandId)) {
            pendingRequests.remove(commandId);
            if (!isFatalError(response)) {
                handleRedirectResult(response);
            }
        }
        clearStaleRequests();
    }

    @Override
    public void onCheckSessionID(String commandId, int status, EmptyItemHolder response) {
        super.onCheckSessionID(commandId, status, response);
        if (pendingRequests.containsKey(commandId)) {
            pendingRequests.remove(commandId);
            if (isFatalError(response)) {
                controller.switchActivity(CredentialsActivity.class);
                controller.finishIt();
            } else {
                CacheManager dataCache = CacheManager.getInstance();
                dataCache.setHuntGroups(null);
                dataCache.setManagers(null);
                dataCache.setSecretaries(null);

                String language = getThemeName();
                pendingRequests.put(setLanguage(language), Bundle.EMPTY);
                pendingRequests.put(fetchHuntGroups(), Bundle.EMPTY);
                pendingRequests.put(fetchManagerSecretary(), Bundle.EMPTY);
            }
        }
        clearStaleRequests();
    }

    @Override
    public void onGetHuntGroups(String commandId, int status, SectionListWrapper response) {
        super.onGetHuntGroups(commandId, status, response);
        if (pendingRequests.containsKey(commandId)) {
            pendingRequests.remove(commandId);
            if (response != null) {
                SectionList hGroup = response.getValue();
                if (hGroup != null) {
                    List<Section> list = hGroup.getSections();
                    CacheManager.getInstance().setHuntGroups(list);
                }
            }
            // HomeActivity opens only when this reply removed the last pending id. The language
            // and manager handlers make the same check, so the final reply among the three moves
            // on.
            if (pendingRequests.isEmpty()) {
                controller.switchActivity(HomeActivity.class);
                controller.finishIt();
            }
        }
        clearStaleRequests();
    }

    @Override
    public void onGetLanguages(String commandId, int status, TimestampedWrapper response) {
        super.onGetLanguages(commandId, status, response);
        if (pendingRequests.containsKey(commandId)) {
            pendingRequests.remove(commandId);
            if (response != null) {
                AttributesHolder info = response.getValue();
                // The dictionary is stored only when valid attributes are present. The token and
                // extras are passed to setDictionary.
                if (info != null && info.hasValidAttributes()) {
                    Attributes2 language = info.getAttributes();
                    String lang = language.getToken();
                    CacheManager.getInstance().setDictionary(lang, language.getExtras());
                }
            }
            if (pendingRequests.isEmpty()) {
                controller.switchActivity(HomeActivity.class);
                controller.finishIt();
            }
        }
        clearStaleRequests();
    }

    @Override
    public void onGetManagerSecretary(String commandId, int status, StaffWrapper response) {
        super.onGetManagerSecretary(commandId, status, response);
        if (pendingRequests.containsKey(commandId)) {
            pendingRequests.remove(commandId);
            if (response != null) {
                Staff sStage = response.getValue();
                if (sStage != null) {
                    // Both lists come from the same Staff object and replace the lists cleared
                    // before the request.
                    List<Person> managers = sStage.getManagers();
                    List<Person> secretaries = sStage.getSecretaries();
                    CacheManager dataCache = CacheManager.getInstance();
                    dataCache.setManagers(managers);
                    dataCache.setSecretaries(secretaries);
                }
            }
            if (pendingRequests.isEmpty()) {
                controller.switchActivity(HomeActivity.class);
                controller.finishIt();
            }
        }
        clearStaleRequests();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * Every request method shows the loader as a side effect; clearStaleRequests hides it when nothing
     * is pending.
     */
    @Override
    public String fetchCheckSession() {
        controller.showLoad();
        return super.fetchCheckSession();
    }

    @Override
    public String loginWithCredentials() {
        controller.showLoad();
        return super.loginWithCredentials();
    }

    @Override
    public String fetchHuntGroups() {
        controller.showLoad();
        return super.fetchHuntGroups();
    }

    @Override
    public String fetchManagerSecretary() {
        controller.showLoad();
        return super.fetchManagerSecretary();
    }

    @Override
    public String setLanguage(String language) {
        controller.showLoad();
        return super.setLanguage(language);
    }

    @Override
    protected void dispatchError(GenericItem<? extends ParcelableValue> value) {
        if (value != null) {
            // Listed types return after their own handler. Other types and a null value fall
            // through to showConnectionError.
            switch (value.getStatusCode()) {
                // Placing default first does not change matching. Unlisted codes break out to the
                // connection error below.
                default:
                    break;
                case 2:
                    showServiceError(null, value);
                    return;
                case 3:
                    showErrorByCode(null, value);
                    return;
                case 12:
                    showNotProvisioned(null, value);
                    return;
                case 16:
                case 29:
                    showGenericError(null, value);
                    return;
                case 18:
                    showUpdatePrompt(null, value);
                    return;
                case 19:
                    showDefaultError(null, value);
                    return;
            }
        }
        showConnectionError(null, value);
    }

    /**
     * This handler and the five error handlers below it all end startup through finishIt,
     * including the retry ones; no command is reissued here.
     */
    @Override
    protected void onUpdateRequired(GenericItem<? extends ParcelableValue> response) {
        controller.finishIt(); }

    @Override
    protected void onFatalErrorHandled(GenericItem<? extends ParcelableValue> response) {
        controller.finishIt();
    }

    @Override
    public void onDestroyView() {
        ViewFactory.recycleView(getView());
        super.onDestroyView();
    }

    @Override
    protected void onCodeErrorRetry(GenericItem<? extends ParcelableValue> response) {
        controller.finishIt();
    }

    @Override
    protected void onCodeErrorDismiss(GenericItem<? extends ParcelableValue> response) {
        controller.finishIt();
    }

    @Override
    protected void onServiceErrorRetry(GenericItem<? extends ParcelableValue> response) {
        controller.finishIt();
    }

    @Override
    protected void onServiceErrorDismiss(GenericItem<? extends ParcelableValue> response) {
        controller.finishIt();
    }

    @Override
    public void onCommandUpdatedID(String oldId, String newId) {
        super.onCommandUpdatedID(oldId, newId);
        for (String requestId : pendingRequests.keySet()) {
            if (StringUtil.isEqualNonNull(oldId, requestId)) {
                pendingRequests.remove(oldId);
                pendingRequests.put(newId, Bundle.EMPTY);
                break;
            }
        }
        clearStaleRequests();
    }

    @Override
    protected void openUpdateLinkAndFinish(GenericItem<? extends ParcelableValue> value) {
        ParcelableValue data = value.getValue();
        if ((data instanceof KeyValue)) {
            String link = ((KeyValue) data).getKey();
            if (link != null) {
                Uri url = Uri.parse(link);
                Intent previousIntent = new Intent("android.intent.action.VIEW");
                previousIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                previousIntent.setData(url);
                controller.switchActivity(previousIntent);
            }
        }
        controller.finishIt();
    }

    @Override
    protected void onUpdateLater(GenericItem<? extends ParcelableValue> response) {
        // Only a KeyValueHolder continues startup. Any other response closes the screen.
        if ((response instanceof KeyValueHolder)) {
            handleRedirectResult((KeyValueHolder) response);
        } else {
            controller.finishIt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionRequested) {
            // The flag is cleared before asking, so a later resume does not repeat the request
            // unless something sets it again.
            permissionRequested = false;
            requestPermissions(getContext());
        }
        // Also prunes invalid ids on every resume and hides the loader if none remain.
        clearStaleRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
