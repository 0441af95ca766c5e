/*
 * Imports Google contacts with an access token and reports the outcome on the home screen. Unlike
 * the ContactParams-based tasks, it takes the token string directly. fetchContacts reads the
 * contacts feed in the background and builds a display name for each entry. It writes every phone
 * number to the contact database under the GoogleContacts source and the feed id. onPostExecute
 * then shows a confirmation dialog and reloads the contact sources, or shows a toast on failure,
 * and closes the progress dialog opened in onPreExecute.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.data.extensions.PhoneNumber;
import com.ixvoza.onm.activity.home.HomeActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GoogleContactsTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "aiv";

    private Context context;
    private ProgressDialog progressDialog;

    public GoogleContactsTask(Context context) {
        this.context = context;
    }

    protected Integer fetchContacts(String... tokens) {
        Log.d(TAG, "doInBackground");

        // A null token array returns null before any network call.
        if (tokens == null || tokens[0].isEmpty()) {
            return null;
        }

        String accessToken = tokens[0];

        ContactsService myService = new ContactsService("");
        // Sends the token as a Bearer header and requests protocol version 3.0. The max-results
        // parameter asks for up to 100000 entries in one feed.
        myService.setHeader("Authorization", "Bearer " + accessToken);
        myService.setHeader("GData-Version", "3.0");
        ContactFeed resultFeed;

        try {
            resultFeed = myService.getFeed(new URL("https://www.google.com/m8/feeds/contacts/default/full?max-results=100000"), ContactFeed.class);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }

        if (resultFeed == null) {
            return null;
        }

        List<ContactEntry> contactEntries = resultFeed.getEntries();
        Log.d(TAG, "Google Contacts self: " + resultFeed.getId());

        if (contactEntries != null && contactEntries.size() > 0) {
            List<ContactInfo> contacts = new ArrayList<>();

            for (ContactEntry contactEntry : contactEntries) {
                // An entry without a name keeps the empty string.
                String name = "";

                if (contactEntry.hasName()) {
                    Name gName = contactEntry.getName();

                    // A full name wins. Otherwise the given name is used, with its yomi reading
                    // added in parentheses, and then the family name and its reading are appended
                    // directly after it. For example, given name Ann with yomi an gives "Ann
                    // (an)".
                    if (gName.hasFullName()) {
                        name = gName.getFullName().getValue();
                    } else if (gName.hasGivenName()) {
                        name = gName.getGivenName().getValue();
                        if (gName.getGivenName().hasYomi()) {
                            name += " (" + gName.getGivenName().getYomi() + ")";
                        }

                        if (gName.hasFamilyName()) {
                            name += gName.getFamilyName().getValue();
                            if (gName.getFamilyName().hasYomi()) {
                                name += " (" + gName.getFamilyName().getYomi() + ")";
                            }
                        }
                    }
                }

                List<PhoneNumber> phoneNumbers = contactEntry.getPhoneNumbers();

                if (phoneNumbers != null) {
                    for (int i = 0; i < phoneNumbers.size(); i++) {
                        // The stored number has brackets, dashes and spaces removed. The contacts
                        // list keeps the raw number and only feeds the size log.
                        ContactCallDatabase.getInstance().setContact(ContactSource.ContactSourceType.GoogleContacts.name(),
                                resultFeed.getId(), name, phoneNumbers.get(i).getPhoneNumber().replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
                        contacts.add(new ContactInfo(name, phoneNumbers.get(i).getPhoneNumber()));
                    }
                }
            }

            Log.d(TAG, "Google Contacts size: " + contacts.size());
            // Returns the number of feed entries, not the number of phones stored, so an entry
            // with no phones still counts. An empty or missing entry list returns null.
            return contactEntries.size();
        }

        return null;
    }

    public String resolveString(String key, int defaultId) {
        return CacheManager.getInstance().getText(key, defaultId);
    }

    @Override
    protected Integer doInBackground(String... tokens) {
        return fetchContacts(tokens);
    }

    @Override
    protected void onPostExecute(Integer count) {
        // Only a positive count is treated as success; null shows the error toast.
        if (count != null && count > 0) {
            if (context != null && context instanceof HomeActivity) {
                // Shows the confirmation on whichever fragment the home activity currently holds.
                // Both the title and the message are formatted with the Google Contacts source
                // name.
                BaseFragment fragment = ((HomeActivity) context).getFragment();
                fragment.showDialog(String.format(resolveString("android.r2.1.preferences.contact.source.added.alert.title2", R.string.ph_contact_source_added_alert_title2),
                                resolveString("android.r2.1.preferences.contactssources.source.googlecontacts",  R.string.ph_preferences_source_google_contacts)),
                                String.format(resolveString("android.r2.1.preferences.contact.source.added.alert.message2", R.string.ph_contact_source_added_alert_message2),
                                        resolveString("android.r2.1.preferences.contactssources.source.googlecontacts",  R.string.ph_preferences_source_google_contacts)),
                                fragment.getLocalizedString("android.r2.ok", R.string.ph_ok));

                // Only a preferences fragment reloads its list of sources.
                if (fragment instanceof PreferencesFragment) {
                    ((PreferencesFragment) fragment).reloadContactSources();
                }
            }
        } else {
            String message = resolveString("android.r2.1.preferences.contact.source.added.alert.error.title",  R.string.ph_contact_source_added_alert_error_title);
            android.util.Log.e(TAG, message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        // The dialog is closed on both branches.
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        progressDialog.setMessage(resolveString("android.r2.1.preferences.contactssources.loading", R.string.ph_preferences_contacts_sources_loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
