/*
 * Lists source types as options, each row showing an icon and a translated label; tapping anywhere
 * on a row passes its type to the OptionListener. createOptionViewHolder inflates rows and
 * bindOption fills them from the list given to the constructor, held by reference.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SourceOptionAdapter extends RecyclerView.Adapter {

    private List<ContactSource.ContactSourceType> options;

    private OptionListener listener;

    public SourceOptionAdapter(List<ContactSource.ContactSourceType> options, OptionListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createOptionViewHolder(viewGroup, i);
    }

    /**
     * Resolves the text for key through CacheManager, passing the string resource along with it.
     */
    protected String translate(String key, int stringRes) {
        return CacheManager.getInstance().getText(key, stringRes);
    }

    public void bindOption(OptionViewHolder holder, int position) {
        final ContactSource.ContactSourceType option = options.get(position);
        // The value of getPrimaryColor is used as the drawable resource, where SourceListAdapter
        // uses the secondary one.
        holder.iconView.setImageResource(option.getPrimaryColor());
        holder.labelView.setText(translate(option.getLabelKey(), option.getTitleRes()));
        // The whole row is the tap target, so any tap on it selects the option.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(option);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OptionViewHolder holder = (OptionViewHolder) viewHolder;
        bindOption(holder, i);
    }

    public OptionViewHolder createOptionViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_sending_option, viewGroup, false);
        return new OptionViewHolder(view);
    }

    /**
     * Views for one option row, looked up once by id when the row is created.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView labelView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ico);
            labelView = (TextView) itemView.findViewById(R.id.line1);
        }
    }

    public interface OptionListener {

        void onOptionSelected(ContactSource.ContactSourceType option);
    }

}
