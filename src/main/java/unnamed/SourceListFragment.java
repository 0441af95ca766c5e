/*
 * Lists the contact source types that can be added and starts the setup for the chosen one.
 * SourceOptionAdapter reports the choice through onOptionSelected; the form-based types open
 * ContactSourceFormFragment for that type, while GoogleContacts starts an OAuth authorization-code
 * request through AppAuth. HomeActivity hosts each next fragment and receives the authorization
 * response.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.widget.TouchRLContainer;

import java.util.ArrayList;
import java.util.List;

public class SourceListFragment extends CommandFragment implements SourceOptionAdapter.OptionListener {

    /**
     * Set only when the content layout is a TouchRLContainer; the add button, title and list are
     * wired only in that case.
     */
    private TouchRLContainer touchContainer;
    /**
     * Consumes every touch that reaches the root view, so it is not passed on.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SourceListFragment.this.controller.toggleMainMenu(SourceListFragment.this);
        }
    };

    public SourceListFragment() {
    }

    public static SourceListFragment create() {
        return new SourceListFragment();
    }

    private void addLdapSource() {
        showSetupFragment(ContactSource.ContactSourceType.LDAP);
    }

    private void addExchangeSource() {
        showSetupFragment(ContactSource.ContactSourceType.MicrosoftExchange);
    }

    /**
     * Builds an authorization-code request for the provider's auth and token endpoints, with no
     * registration endpoint; AppAuth runs the flow, and the response returns to HomeActivity
     * through the PendingIntent action below.
     */
    private void addGoogleSource() {
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth") /* auth endpoint */,
                Uri.parse("https://www.googleapis.com/oauth2/v4/token") /* token endpoint */,
                null
        );
        String clientId = getString(R.string.google_client_id);
        Uri redirectUri = Uri.parse("pt.vodafone.onm:/oauth2callback");
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                clientId,
                "code",
                redirectUri
        );
        AuthorizationRequest request = builder.setScope("https://www.google.com/m8/feeds/").build();
        AuthorizationService service = new AuthorizationService(getActivity());

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.setAction("pt.vodafone.onm.HANDLE_AUTHORIZATION_RESPONSE");
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for this intent,
        // replacing its extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        service.performAuthorizationRequest(request, pendingIntent);
    }

    private void showSetupFragment(ContactSource.ContactSourceType sourceType) {
        // The new fragment is passed to setFragment before switchFragment, the same order the add
        // button uses.
        ContactSourceFormFragment fragment = ContactSourceFormFragment.newInstance(sourceType);
        ((HomeActivity)getActivity()).setFragment(fragment);
        ((HomeActivity)getActivity()).switchFragment(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_source_list, container, false);
        rootView.setOnTouchListener(touchBlocker);
        ViewGroup settingsGroup = (ViewGroup) rootView.findViewById(R.id.content_layout);
        fitToScreenHeight(settingsGroup);
        if(settingsGroup instanceof TouchRLContainer) {
            touchContainer = (TouchRLContainer) settingsGroup;
            // The add button opens a fresh instance of this same list fragment.
            touchContainer.findViewById(R.id.add_source_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SourceListFragment fragment = SourceListFragment.create();
                    ((HomeActivity)getActivity()).setFragment(fragment);
                    ((HomeActivity)getActivity()).switchFragment(fragment);
                }
            });
            TextView titleLabel = (TextView) touchContainer.findViewById(R.id.title_label);
            titleLabel.setText(getLocalizedString("android.r2.1.preferences.add.contact.source.title", R.string.android_r2_1_preferences_add_contact_source_title));

            // The adapter shows the options in the order they are added here.
            List<ContactSource.ContactSourceType> sources = new ArrayList<>();
            sources.add(ContactSource.ContactSourceType.MicrosoftExchange);
            sources.add(ContactSource.ContactSourceType.GoogleContacts);
            sources.add(ContactSource.ContactSourceType.LDAP);

            RecyclerView recyclerView = (RecyclerView) touchContainer.findViewById(R.id.source_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new SourceOptionAdapter(sources, this));
        }
        View accountButton = rootView.findViewById(R.id.account_info_layout);
        accountButton.findViewById(R.id.settings_button).setOnClickListener(menuClickListener);
        return rootView;
    }

    @Override
    public void onOptionSelected(ContactSource.ContactSourceType sourceType) {
        // Source types not handled here are ignored.
        switch (sourceType) {
            case GoogleContacts:
                addGoogleSource();
                break;
            case LDAP:
                addLdapSource();
                break;
            case MicrosoftExchange:
                addExchangeSource();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        // Nothing happens when the layout was not a TouchRLContainer.
        if (touchContainer != null) {
            touchContainer.setIntercept(visibility);
        }
    }
}
