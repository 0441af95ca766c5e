/*
 * Imports contacts from an Exchange server into the contact database. queryContacts builds an
 * ExchangeServiceClient with the user's credentials and server address, then lists the Contacts
 * folder. It stores each non-empty phone number under the MicrosoftExchange source and the
 * username. The contact count it returns decides the outcome that the base class shows.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.net.URI;

import microsoft.exchange.webservices.data.core.enumeration.property.PhoneNumberKey;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.item.Contact;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;

public class ExchangeContactsTask extends ContactSourceTask {
    protected static final String TAG = "ait";

    public ExchangeContactsTask(Context context) {
        super(context, ContactSource.ContactSourceType.MicrosoftExchange);
    }

    @Override
    protected Integer queryContacts(ContactParams... params) {
        ContactParams contactParams = params[0];

        try {
            ExchangeServiceClient service = new ExchangeServiceClient();
            WebCredentials credentials = new WebCredentials(contactParams.getUsername(), contactParams.getPassword());

            String url = contactParams.getUrl();

            if (!url.contains("http://") && !url.contains("https://")) {
                url = "https://" + contactParams.getUrl();
            }

            service.setCredentials(credentials);
            service.setUrl(new URI(url));

            int contacts = 0;
            // Fetches a single view of at most 100000 items.
            FindItemsResults<Item> findResults = service.findItems(WellKnownFolderName.Contacts, new ItemView(100000));
            Log.d(TAG, "Exchange contacts size: " + findResults.getTotalCount());

            for (Item item : findResults) {
                if (item instanceof Contact) {
                    // A contact is counted before its phones are read, so a contact with no
                    // numbers still adds one to the result.
                    contacts++;
                    Log.d(TAG, "Item is contact");

                    Contact contact = (Contact) item;
                    Log.d(TAG, "Contact name: " + contact.getDisplayName() + "; Phones:");

                    for (PhoneNumberKey key : PhoneNumberKey.values()) {
                        // The library gives null for a key the contact has no number for; skip it.
                        if (contact.getPhoneNumbers().getPhoneNumber(key) == null) continue;
                        // Removes brackets, dashes and spaces, so "(12) 34-56" becomes "123456".
                        String phone = contact.getPhoneNumbers().getPhoneNumber(key).replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                        Log.d(TAG, "  " + key.name() + ": " + phone);

                        if (!StringUtil.isEmpty(phone)) {
                            // Each number is written as its own entry, keyed by source name and
                            // username.
                            ContactCallDatabase.getInstance().setContact(ContactSource.ContactSourceType.MicrosoftExchange.name(), contactParams.getUsername(), contact.getDisplayName(), phone);
                        }
                    }
                }
            }

            return contacts;
        } catch (Exception e) {
            Log.e(TAG, "Exchange contacts error: " + e);
            return null;
        }
    }

    @Override
    protected Integer doInBackground(ContactParams... params) {
        return queryContacts(params);
    }
}
