/*
 * Shows search results as rows whose name and number highlight the first match of the query, with
 * a placeholder icon and a strip of source icons. Tapping the icon hides the keyboard, checks the
 * entry's number against length limits and against the current username from CacheManager, and
 * then reports onResultSelected or onError to the SelectionListener. query, placeholderRes and
 * listener are set through setters and read at bind or click time, so a new query shows only in
 * rows bound after it is set. The source strip is filled after layout, once its width is known.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.onm.application.OneNetMobile;

import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private static final String TAG = "aig";

    /**
     * Held by reference; the adapter never changes it.
     */
    private List<ContactEntry2> items;

    private int placeholderRes;
    private String query;
    private SelectionListener listener;

    public SearchResultAdapter(List<ContactEntry2> items) {
        this.items = items;
    }

    /**
     * Marks only the first case-insensitive occurrence, comparing in Locale.US lower case; target
     * "Maria Lopez" with query "lo" gives start 6 and end 8, so "Lo" becomes bold and colored.
     */
    private void highlightMatch(TextView destination, String target) {
        if (target == null || StringUtil.isEmpty(query)) {
            destination.setText(target);
            return;
        }

        int start = target.toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
        int end = start + query.length();

        if (start == -1) {
            destination.setText(target);
        } else {
            Spannable spannable = new SpannableString(target);

            // A single empty state set matches every view state, so the fixed color applies
            // whatever state the text view is in.
            int[][] states = new int[][]{
                    new int[0]
            };
            int[] colors = new int[]{Color.parseColor("#FFA4438B")};

            ColorStateList colorList = new ColorStateList(states, colors);
            spannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, colorList, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            destination.setText(spannable);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createResultViewHolder(viewGroup, i);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void bindResult(final ResultViewHolder holder, int position) {
        final ContactEntry2 entry = items.get(position);

        // Hidden-number entries show a blank number line; the name is highlighted in both cases.
        if (!entry.isVisible()) {
            highlightMatch(holder.nameView, entry.getName());
            holder.numberView.setText("");
        } else {
            highlightMatch(holder.nameView, entry.getName());
            highlightMatch(holder.numberView, entry.getNormalizedNumber());
        }
        holder.iconView.setImageResource(placeholderRes);

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden through the application context's InputMethodManager
                // before the entry is checked.
                InputMethodManager imm = (InputMethodManager) OneNetMobile.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // A visible entry needs a number of 3 to 15 characters and is rejected if the
                // number, as is or after normalizePhoneNumberNoPlus, equals the current username.
                if (entry.isVisible() && null != entry.getNormalizedNumber() && entry.getNormalizedNumber().length() >= 3 &&
                        entry.getNormalizedNumber().length() <= 15) {
                    if (entry.getNormalizedNumber().equals(CacheManager.getInstance().getUsername()) ||
                            StringUtil.normalizePhoneNumberNoPlus(entry.getNormalizedNumber()).equals(CacheManager.getInstance().getUsername())) {
                        listener.onError("android.r2.1.error.invalid.number", R.string.error_invalid_number, "android.r2.1.error.current.msisdn", R.string.error_current_msisdn);
                        return;
                    }

                    listener.onResultSelected(entry);
                } else if (!entry.isVisible() && null != entry.getName() && entry.getName().length() >= 3) {
                    if (entry.getNormalizedNumber().length() > 15) {
                        listener.onError("android.r2.1.error.invalid.number", R.string.error_invalid_number, "android.r2.1.error.number.wrong.size", R.string.android_r2_1_error_number_wrong_size);
                    } else if (entry.getNormalizedNumber().equals(CacheManager.getInstance().getUsername()) ||
                            StringUtil.normalizePhoneNumberNoPlus(entry.getNormalizedNumber()).equals(CacheManager.getInstance().getUsername())) {
                        listener.onError("android.r2.1.error.invalid.number", R.string.error_invalid_number, "android.r2.1.error.current.msisdn", R.string.error_current_msisdn);
                    } else {
                        listener.onResultSelected(entry);
                    }
                } else {
                    listener.onError("android.r2.1.error.invalid.number", R.string.error_invalid_number, "android.r2.1.error.number.wrong.size", R.string.android_r2_1_error_number_wrong_size);
                }
            }
        });

        // The strip width is only known after layout; the listener removes itself on its first
        // call, so the strip is built once per bind.
        holder.sourcesLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Recycled rows may still hold icons from an earlier entry.
                holder.sourcesLayout.removeAllViews();
                // One icon slot is the source height dimension plus small spacing, and three slots
                // make the maximum strip width.
                int sourceWidth = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.search_source_height) + holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.space_small);
                int maxSourcesWidth = sourceWidth * 3;
                int sourcesWidth = holder.sourcesLayout.getWidth();
                Log.d(TAG, entry.getName() + ": SOURCES WIDTH: " + sourcesWidth);
                holder.sourcesLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (entry.getCategories() != null && entry.getCategories().size() > 0) {

                    // The minimum width is picked by category count: one, two, or three and more.
                    if (entry.getCategories().size() == 1) {
                        holder.sourcesLayout.setMinimumWidth(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.search_source_width_1));
                    } else if (entry.getCategories().size() == 2) {
                        holder.sourcesLayout.setMinimumWidth(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.search_source_width_2));
                    } else {
                        holder.sourcesLayout.setMinimumWidth(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.search_source_width_3));
                    }

                    int numSources = entry.getCategories().size();
                    boolean addEllipsis = false;

                    // Too many sources to fit: show two and an ellipsis icon
                    if (entry.getCategories().size() * sourceWidth > maxSourcesWidth && sourceWidth * entry.getCategories().size() > sourcesWidth) {
                        numSources = 2;
                        addEllipsis = true;
                    }

                    for (int i = 0; i < numSources; i++) {
                        ContactSource.ContactSourceType source = entry.getCategories().get(i);

                        // Icons are tagged by label key, so a category listed twice is drawn once.
                        if (holder.sourcesLayout.findViewWithTag(source.getLabelKey()) == null) {
                            ImageView iconView = (ImageView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_search_source, holder.sourcesLayout, false);
                            // The value of getAccentColor is used as the drawable resource for the
                            // icon.
                            iconView.setImageResource(source.getAccentColor());
                            iconView.setTag(source.getLabelKey());
                            holder.sourcesLayout.addView(iconView);
                        }
                    }

                    if (addEllipsis && holder.sourcesLayout.findViewWithTag("Ellipsis_Icon") == null) {
                        ImageView ellipsis = (ImageView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_search_source, holder.sourcesLayout, false);
                        ellipsis.setImageResource(R.drawable.cmn_ellipsis);
                        ellipsis.setTag("Ellipsis_Icon");
                        holder.sourcesLayout.addView(ellipsis);
                    }
                } else {
                    // With no categories the strip may shrink to nothing.
                    holder.sourcesLayout.setMinimumWidth(0);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ResultViewHolder holder = (ResultViewHolder) viewHolder;
        bindResult(holder, i);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public ResultViewHolder createResultViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_new_search_result, viewGroup, false);
        return new ResultViewHolder(view);
    }

    public void setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView numberView;
        private ImageView iconView;

        private LinearLayout sourcesLayout;

        public ResultViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_contact_source);
            nameView = (TextView) itemView.findViewById(R.id.text_result_name);
            numberView = (TextView) itemView.findViewById(R.id.text_result_number);
            sourcesLayout = (LinearLayout) itemView.findViewById(R.id.layout_result_sources);
        }
    }

    public interface SelectionListener {

        void onResultSelected(ContactEntry2 result);

        void onError(String code, int resourceId, String keyResource, int resource);
    }

}
