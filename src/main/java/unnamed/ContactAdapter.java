/*
 * Backs a sectioned contact list: with no filter text the contacts are grouped under one-letter
 * headers, and with filter text the matching contacts are shown flat without headers. displayed is
 * the single row model read by getCount, getItem, getItemViewType and getView, mixing CodedLabel
 * headers and SearchableNode contacts. applyFilter either rebuilds the sections at once or runs
 * the background Filter, whose publishResults applies results only for the latest text. The
 * ChangeListener is told after either path; setContacts replaces the source list without telling
 * it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    private ChangeListener listener;
    /**
     * Header rows and contact rows use different layouts, so the list recycles the two types
     * separately.
     */
    private final int viewTypeCount = 2;

    private final int headerType = 0;
    private final int itemType = 1;

    /**
     * Guards the filter's matches list between the background filtering pass and the publish step.
     */
    private final Object lock = new Object();

    /**
     * Copy-on-write lists, so an iteration sees a snapshot even if another thread replaces the
     * contents meanwhile.
     */
    private final List<SearchableNode> contacts = new CopyOnWriteArrayList<>();
    private final List<Object> displayed = new CopyOnWriteArrayList<>();
    /**
     * Records each header along with its row position in displayed.
     */
    private final List<CodedLabel> headers = new CopyOnWriteArrayList<>();

    // Text most recently passed to applyFilter; only results for this text are published.
    private String currentFilter;

    private final Filter filter = new Filter() {

        // Holds the result of the last filtering pass inside the Filter itself, since
        // performFiltering always returns null instead of passing results through FilterResults.
        private final List<Object> matches = new ArrayList<>();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            synchronized (lock) {
                if (null == constraint) return null;

                matches.clear();

                int count = contacts.size();

                for (int i = 0; i < count; i++) {
                    SearchableNode node = contacts.get(i);
                    // Whether a contact matches is decided entirely by the node's matchesQuery,
                    // given the raw constraint text.
                    if (node.matchesQuery(constraint.toString())) {
                        matches.add(node);
                    }
                }
            }

            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results for older text are dropped: after typing "ab" then "abc", the pass for "ab"
            // publishes nothing because currentFilter is already "abc".
            if (!TextUtils.equals(constraint, currentFilter)) return;
            synchronized (lock) {
                // Filtered rows have no section headers; displayed becomes exactly the matches, in
                // contact order.
                headers.clear();
                displayed.clear();
                displayed.addAll(matches);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onChanged();
                }
            }
        }
    };

    public ContactAdapter(Context context) {
        this.context = context;
        listener = null;
    }

    /**
     * The view is reused through its tagged holder; the avatar comes from the node's subtitle read
     * as an image URI.
     */
    private View getContactView(int position, SearchableNode node, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_contact_list, parent, false);
            ContactViewHolder holder = new ContactViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.image_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.text_contact);
            holder.dividerView = view.findViewById(R.id.divider_contact);
            view.setTag(holder);
        }

        String name = node.getTitle();

        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        holder.nameView.setText(name);

        Uri photoUri = parseUri(node.getSubtitle());

        // Stays true unless a bitmap loads; any exception while loading leads to the default
        // avatar.
        boolean fallback = true;
        if (photoUri != null) {
            try {
                Bitmap bitmap;
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photoUri);
                // The radius is half the shorter side, so a 120x80 bitmap gets radius 40.
                float radius = Math.min(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                drawable.setCornerRadius(radius);
                drawable.setAntiAlias(true);
                drawable.setDither(true);
                holder.avatarView.setImageDrawable(drawable);
                fallback = false;
            } catch (Exception e) {
            }
        }

        if (fallback) {
            holder.avatarView.setImageResource(R.drawable.ic_default_avatar);
        }

        // No divider before a section header or after the last row
        if (position < getCount() - 1 && getItemViewType(position + 1) != headerType) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Header rows only have a name view, so their holder keeps a null avatar and divider.
     */
    private View getHeaderView(int position, CodedLabel contact, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_header_list, parent, false);
            ContactViewHolder holder = new ContactViewHolder();
            holder.avatarView = null;
            holder.nameView = (TextView) view.findViewById(R.id.text_contact);
            holder.dividerView = null;
            view.setTag(holder);
        }

        String header = contact.getLabel();

        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        holder.nameView.setText(header);
        return view;
    }

    /**
     * The section is the title's first character upper-cased, NFD-normalized, and kept only if the
     * whole result is one letter A to Z; for example "émile" becomes "É", which NFD splits into
     * "E" plus a combining accent, two characters, so it goes under "#", as do null nodes and
     * empty titles.
     */
    private String sectionLetter(SearchableNode node) {
        String section = "#";

        if (node == null) {
            return section;
        }

        String name = node.getTitle();

        if (name == null || name.length() <= 0) {
            return section;
        }

        section = name.substring(0, 1).toUpperCase();
        section = Normalizer.normalize(section, Normalizer.Form.NFD);

        if (!section.matches("[A-Z]")) {
            section = "#";
        }

        return section;
    }

    /**
     * A new header starts whenever a contact's section differs from the previous contact's, so
     * contacts must arrive sorted for each letter to appear once; titles Ann, Bob, Al yield rows
     * [A, Ann, B, Bob, A, Al].
     */
    private void rebuildSections() {
        displayed.clear();
        headers.clear();

        int count = contacts != null ? contacts.size() : 0;

        if (count <= 0) {
            return;
        }

        SearchableNode node = contacts.get(0);

        // The header's position is its own row index in displayed, 0 for the first header.
        int pos = displayed.size();
        String sec = sectionLetter(node);
        CodedLabel header = new CodedLabel(pos, sec);
        headers.add(header);
        displayed.add(header);
        displayed.add(node);

        for (int i = 1; i < count; i++) {
            node = contacts.get(i);
            String lastSec = sec;
            sec = sectionLetter(node);

            if (!sec.equalsIgnoreCase(lastSec)) {
                pos = displayed.size();
                header = new CodedLabel(pos, sec);
                headers.add(header);
                displayed.add(header);
            }

            displayed.add(node);
        }
    }

    private Uri parseUri(String uri) {
        Uri result = null;

        try {
            result = Uri.parse(uri);
        } catch (Exception e) {
        }

        return result;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void applyFilter(String filterText) {
        // Stored before filtering so publishResults can tell whether its results are still
        // current; null or empty text restores the sectioned view synchronously.
        currentFilter = filterText;
        if (TextUtils.isEmpty(filterText)) {
            rebuildSections();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onChanged();
            }
        } else {
            filter.filter(filterText);
        }
    }

    public void setContacts(List<SearchableNode> nodes) {
        // Null input keeps the current contacts; otherwise all contacts are replaced and sections
        // rebuilt, which also drops any filtered view.
        if (nodes == null) return;

        contacts.clear();
        contacts.addAll(nodes);
        rebuildSections();
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only contact rows respond to taps; headers are disabled.
        return itemType == getItemViewType(position);
    }

    @Override
    public int getCount() {
        return displayed.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are clamped into range: -1 reads row 0 and any position past the end reads the
        // last row.
        int count = getCount();
        int finalPosition = count - 1;

        if (position < 0) {
            position = 0;
        }

        if (position > finalPosition) {
            position = finalPosition;
        }

        return displayed.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the rows change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof CodedLabel) {
            return headerType;
        }
        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object object = getItem(position);
        if (object instanceof CodedLabel) {
            return getHeaderView(position, (CodedLabel) object, view, parent);
        } else {
            return getContactView(position, (SearchableNode) object, view, parent);
        }
    }

    class ContactViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private View dividerView;

        private ContactViewHolder() {
        }
    }

    public interface ChangeListener {

        void onChanged();
    }
}
