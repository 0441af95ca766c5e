/*
 * Base for background tasks that import contacts from a remote source. onPreExecute shows a
 * progress dialog that cannot be cancelled. doInBackground then runs queryContacts off the UI
 * thread, and onPostExecute passes its count to showResult. showResult switches the home screen's
 * fragment, reports failure and closes the dialog. Subclasses override queryContacts; the base
 * version returns null, which counts as an error.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.ixvoza.onm.activity.home.HomeActivity;

public abstract class ContactSourceTask extends AsyncTask<ContactParams, Void, Integer> {
    protected static final String TAG = "aip";

    protected Context context;
    private ProgressDialog progressDialog;
    private ContactSource.ContactSourceType sourceType;

    public ContactSourceTask(Context context, ContactSource.ContactSourceType sourceType) {
        this.context = context;
        this.sourceType = sourceType;
    }

    protected Integer queryContacts(ContactParams... params) {
        return null;
    }

    /**
     * Looks up localized text by key through CacheManager, with the resource id as the fallback.
     */
    public String resolveString(String key, int defaultId) {
        return CacheManager.getInstance().getText(key, defaultId);
    }

    /**
     * A positive count opens the preferences for this source type, and null or zero opens the
     * plain preferences. Null then shows the error toast, while zero or less shows the
     * empty-phonebook toast.
     */
    protected void showResult(Integer result) {
        boolean success = (result != null) && (result > 0);

        if (context != null && context instanceof HomeActivity) {
            PreferencesFragment fragment = (success) ? PreferencesFragment.newInstance(sourceType) : PreferencesFragment.create();
            ((HomeActivity) context).switchFragment(fragment);
            ((HomeActivity) context).setFragment(fragment);
        }

        String message = null;

        if (result == null) {
            message = resolveString("android.r2.1.preferences.contact.source.added.alert.error.title", R.string.ph_contact_source_added_alert_error_title);
            android.util.Log.e(TAG, message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else if (result <= 0) {
            message = resolveString("android.r2.incall.phonebook.empty", R.string.ph_in_call_phone_book_empty);
            android.util.Log.e(TAG, message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        // The dialog created in onPreExecute is closed on every path, after any toast.
        progressDialog.dismiss();
    }

    @Override
    protected Integer doInBackground(ContactParams... params) {
        return queryContacts(params);
    }

    @Override
    protected void onPostExecute(Integer count) {
        showResult(count);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        progressDialog.setMessage(resolveString("android.r2.1.preferences.contactssources.loading", R.string.ph_preferences_contacts_sources_loading));
        progressDialog.setIndeterminate(false);
        // Because it cannot be cancelled, the dialog stays up until showResult dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
