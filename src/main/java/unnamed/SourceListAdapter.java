/*
 * Lists contact sources, one row each with the translated source-type title, the source's name and
 * a type icon, and hands a source to the SourceListener when its row's arrow is tapped.
 * createSourceViewHolder inflates rows and bindSource fills them; the list is held by reference,
 * so edits to it show once the RecyclerView is told to rebind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SourceListAdapter extends RecyclerView.Adapter {

    private List<ContactSource> items;

    private SourceListener listener;

    public SourceListAdapter(List<ContactSource> items, SourceListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSourceViewHolder(viewGroup, i);
    }

    /**
     * Resolves the text for key through CacheManager, passing the string resource along with it.
     */
    protected String translate(String key, int stringRes) {
        return CacheManager.getInstance().getText(key, stringRes);
    }

    public void bindSource(SourceViewHolder holder, int position) {
        final ContactSource source = items.get(position);
        holder.titleView.setText(translate(source.getSourceType().getLabelKey(), source.getSourceType().getTitleRes()));
        holder.subtitleView.setText(source.getName());
        // The value of getSecondaryColor is used as the drawable resource for the icon.
        holder.iconView.setImageResource(source.getSourceType().getSecondaryColor());
        // Only the arrow reacts to taps, and the listener given to the constructor is called
        // directly.
        holder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSourceSelected(source);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SourceViewHolder holder = (SourceViewHolder) viewHolder;
        bindSource(holder, i);
    }

    public SourceViewHolder createSourceViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_sending_source, viewGroup, false);
        return new SourceViewHolder(view);
    }

    /**
     * Views for one source row, looked up once by id when the row is created.
     */
    public class SourceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;

        private ImageView iconView;
        private ImageView arrowView;

        public SourceViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.ico);
            titleView = (TextView) itemView.findViewById(R.id.line1);
            subtitleView = (TextView) itemView.findViewById(R.id.line2);
            arrowView = (ImageView) itemView.findViewById(R.id.send);
        }
    }

    public interface SourceListener {

        void onSourceSelected(ContactSource entry);
    }
}
