/*
 * Shows the participants of a conference call as swipeable rows, keeping its own list of the
 * controller's items so that disconnected participants can stay on screen after the controller
 * drops them. bindParticipant fills each row from the participant's status and from the data
 * source's last operation error, and wires the retry and remove buttons to the
 * ParticipantActionListener together with the data source's call id. updateConference merges a
 * fresh controller snapshot into that list, markBusy flags one participant, and removeParticipant
 * deletes entries outright. Each of these ends by notifying the RecyclerView so that rows are
 * bound again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConferenceAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter and separate from the controller's list, so entries kept or removed
     * here leave the controller's own list unchanged.
     */
    private List<ContactItem> participants;

    /**
     * Read at bind and click time for action visibility and for the data source holding the call
     * id, last operation error and response metadata; updateConference does not replace this
     * reference.
     */
    private ContactSelectionController conference;

    private ParticipantActionListener listener;

    /**
     * The controller's items are copied once here; later changes reach the adapter only through
     * updateConference, markBusy and removeParticipant.
     */
    public ConferenceAdapter(ParticipantActionListener listener, ContactSelectionController conference) {
        this.conference = conference;

        participants = new ArrayList<>();
        participants.addAll(conference.getItems());

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createParticipantViewHolder(viewGroup, i);
    }

    /**
     * Resolves the text for key through CacheManager, passing the string resource along with it.
     */
    protected String translate(String key, int stringRes) {
        return CacheManager.getInstance().getText(key, stringRes);
    }

    public void bindParticipant(ParticipantViewHolder holder, int position) {
        final ContactItem item = participants.get(position);
        // Rows are recycled, so the swipe is closed and the arrow reset to its closed 90-degree
        // rotation before the new participant's data is applied.
        holder.swipeLayout.close();
        holder.expandIcon.setRotation(90);
        holder.actionTitleView.setText(translate("android.r2.1.ongoingcalls.conference.remove.participant.button.title", R.string.ongoingcalls_conference_remove_participant_button_title));
        holder.retryButton.setText(translate("android.r2.1.ongoingcalls.conference.retry", R.string.ongoingcalls_conference_retry));
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry(item.getId(), conference.getDataSource().getCallId());
            }
        });

        // Retry is first shown only when the last failed operation was "addParticipant" (case
        // ignored) and its response metadata names this participant; the status switch below can
        // still override this choice.
        if (conference.getDataSource().getOperationError() != null &&
                conference.getDataSource().getOperationError().getOperationType().equalsIgnoreCase("addParticipant") &&
                conference.getDataSource().getResponseMetadata() != null &&
                conference.getDataSource().getResponseMetadata().getParticipantId().equals(item.getId())) {
            holder.retryButton.setVisibility(View.VISIBLE);
        } else {
            holder.retryButton.setVisibility(View.GONE);
        }

        if (StringUtil.isEmpty(item.getDisplayName())) {
            holder.nameView.setText(item.getId());
        } else {
            holder.nameView.setText(item.getDisplayName());
        }

        // The status text comes from the status's own key and resource id; the switch may append
        // to it or replace it.
        String status = translate(item.getStatus().getStateKey(), item.getStatus().getResourceId());

        switch (item.getStatus()) {
            // A connecting row is dimmed to half opacity, gets the dots suffix, and never offers
            // retry.
            case Connecting:
                holder.statusView.setAlpha(0.5f);
                holder.nameView.setAlpha(0.5f);
                status += holder.itemView.getContext().getString(R.string.ongoingcalls_conference_connecting_dots);
                holder.retryButton.setVisibility(View.GONE);
                holder.statusView.setText(status);
                break;
            // A disconnected row always offers retry, whatever the operation-type check above
            // decided.
            case Disconnected:
                holder.statusView.setAlpha(1f);
                holder.nameView.setAlpha(1f);
                holder.retryButton.setVisibility(View.VISIBLE);
                // The failed operation's own error text replaces the status for its target
                if (conference.getDataSource().getOperationError() != null &&
                        conference.getDataSource().getResponseMetadata() != null &&
                        item.getId().equals(conference.getDataSource().getResponseMetadata().getParticipantId())) {
                    holder.statusView.setText(translate(conference.getDataSource().getOperationError().getStringKey(),
                            OperationError.lookupResourceId(conference.getDataSource().getOperationError().getStringKey())));
                } else {
                    holder.statusView.setText(status);
                }
                break;
            // Every other status restores full opacity and hides retry.
            default:
                holder.statusView.setAlpha(1f);
                holder.nameView.setAlpha(1f);
                holder.retryButton.setVisibility(View.GONE);
                holder.statusView.setText(status);
                break;
        }

        // Swiping to reveal remove is always allowed for a disconnected participant; otherwise
        // only when actions have NORMAL visibility, the row was not flagged by markBusy, and the
        // participant is not connecting.
        if ((conference.getActionVisibility() == ContactSelectionController.Visibility.NORMAL &&
                !item.isSelected() &&
                item.getStatus() != ContactItem.ContactStatus.Connecting) ||
                item.getStatus() == ContactItem.ContactStatus.Disconnected) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.swipeLayout.setEnabled(true);
            holder.swipeLayout.setSwipeEnabled(true);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // The remove button is the view uncovered by dragging from the right edge.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.removeButton);

            // Keeps the arrow in step with the swipe: 270 degrees while opening or open, 90 while
            // closing or closed.
            holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    holder.expandIcon.setRotation(270);
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int x, int y) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    holder.expandIcon.setRotation(270);
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                    holder.expandIcon.setRotation(90);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    holder.expandIcon.setRotation(90);
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item's status at click time, which can differ from bind time
                    // because updateConference changes statuses in place.
                    listener.onRemove(item.getId(), conference.getDataSource().getCallId(), item.getStatus());
                }
            });
        } else {
            // Rows not eligible for actions hide the arrow and ignore swipes.
            holder.expandIcon.setVisibility(View.GONE);
            holder.swipeLayout.setEnabled(false);
            holder.swipeLayout.setSwipeEnabled(false);
        }
    }

    /**
     * Matches entries by participant id; the local order is kept and participants new to the
     * adapter are appended at the end.
     */
    public void updateConference(ContactSelectionController conference) {
        List<ContactItem> newItems = conference.getItems();

        Iterator<ContactItem> it = participants.iterator();

        // Drop participants that are gone, except disconnected ones
        while (it.hasNext()) {
            ContactItem next = it.next();
            boolean found = false;

            // Every new item is checked, with no early exit; found only records whether any id
            // matched.
            for (ContactItem item : newItems) {
                if (next.getId().equals(item.getId())) {
                    found = true;
                }
            }

            // Example: local [a Connected, b Disconnected, c Connected] and new [a] leaves [a, b],
            // because only c is dropped.
            if (!found && next.getStatus() != ContactItem.ContactStatus.Disconnected) {
                it.remove();
            }
        }

        for (ContactItem item : newItems) {
            boolean found = false;
            // Each local entry with a matching id takes the new status, so an id present twice
            // locally is updated twice.
            for (int i = 0; i < participants.size(); i++) {
                ContactItem same = participants.get(i);
                if (same.getId().equals(item.getId())) {
                    same.setStatus(item.getStatus());
                    notifyDataSetChanged();
                    found = true;
                }
            }

            if (!found) {
                participants.add(item);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ParticipantViewHolder holder = (ParticipantViewHolder) viewHolder;
        bindParticipant(holder, position);
    }

    /**
     * Flags the first participant with this id, which makes bindParticipant disable its swipe
     * unless it is disconnected; only that position is redrawn, and an unknown id changes nothing.
     */
    public void markBusy(String participant) {
        if (participants == null || participants.isEmpty()) {
            return;
        }

        for (int i = 0; i < participants.size(); i++) {
            ContactItem item = participants.get(i);
            if (item.getId().equals(participant)) {
                item.setSelected(true);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Removes every entry with this id, including disconnected ones that updateConference would
     * keep, then redraws the whole list.
     */
    public void removeParticipant(String participant) {
        if (participants == null || participants.isEmpty()) {
            return;
        }

        Iterator<ContactItem> it = participants.iterator();

        while (it.hasNext()) {
            ContactItem next = it.next();
            if (next.getId().equals(participant)) {
                it.remove();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * viewType is ignored; every row uses the same participant layout.
     */
    public ParticipantViewHolder createParticipantViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_conference_participant, parent, false);
        return new ParticipantViewHolder(view);
    }

    public class ParticipantViewHolder extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;

        public View extraView;
        public View removeButton;

        private TextView nameView;

        private TextView actionTitleView;

        private TextView statusView;
        private ImageView expandIcon;
        private Button retryButton;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            nameView = (TextView) itemView.findViewById(R.id.participant_name);
            statusView = (TextView) itemView.findViewById(R.id.participant_status);
            expandIcon = (ImageView) itemView.findViewById(R.id.expand_icon);
            actionTitleView = (TextView) itemView.findViewById(R.id.remove_button_txt);
            retryButton = (Button) itemView.findViewById(R.id.retry_button);
            removeButton = itemView.findViewById(R.id.removeButton);
            extraView = itemView.findViewById(R.id.extraView);
        }
    }

    /**
     * Both callbacks receive the participant id and the data source's call id.
     */
    public interface ParticipantActionListener {

        void onRetry(String participant, String conference);

        void onRemove(String participant, String conference, ContactItem.ContactStatus status);
    }
}
