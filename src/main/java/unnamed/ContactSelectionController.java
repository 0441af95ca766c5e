/*
 * Keeps the ContactItem rows for one CallRecord, along with visibility settings for the avatar,
 * name, badge and action elements and an enabled flag. The row list stays null until upsertItem
 * builds it from the record's remote parties or mergeItems adopts a given list. While it is null,
 * removeItem and updateStatus do nothing. Rows are matched by id with equals, so every stored row
 * needs a non-null id.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactSelectionController
{
    public enum Visibility
    {
        INACTIVE,
        SELECTED,
        NORMAL,
        GONE
    }

    private List<ContactItem> items;
    private CallRecord dataSource;
    private Visibility avatarVisibility;
    private Visibility nameVisibility;
    private Visibility badgeVisibility;
    private Visibility actionVisibility;
    private boolean enabled;

    public ContactSelectionController(CallRecord dataSource)
    {
        // Avatar, name and action default to NORMAL, and the controller starts enabled.
        this(dataSource, Visibility.NORMAL, Visibility.NORMAL, Visibility.NORMAL, true);
    }

    public ContactSelectionController(CallRecord dataSource, Visibility avatarVisibility, Visibility nameVisibility,
            Visibility actionVisibility, boolean enabled)
    {
        this.dataSource = dataSource;
        this.avatarVisibility = avatarVisibility;
        this.nameVisibility = nameVisibility;
        // The badge starts as GONE in every constructor, and only setBadgeVisibility changes that.
        this.badgeVisibility = Visibility.GONE;
        this.actionVisibility = actionVisibility;
        this.enabled = enabled;
    }

    /**
     * Builds one item per party. The id is the party's address, and the name comes from
     * ContactLookup.findContact, or is null when no contact matches. The status is always Active,
     * and selected copies the party's active flag. A null list gives null, and an empty list gives
     * an empty list.
     */
    public static List<ContactItem> createItems(Context context, List<RemoteParty> availableParties)
    {
        if (availableParties == null)
        {
            return null;
        }

        List<ContactItem> items = new ArrayList<>();
        for (int i = 0; i < availableParties.size(); i++)
        {
            RemoteParty availableParty = availableParties.get(i);

            ContactItem item = new ContactItem();
            item.setId(availableParty.getAddress());
            ContactEntry2 contactEntry2 = ContactLookup.findContact(context, availableParty.getAddress());
            item.setDisplayName((contactEntry2 == null) ? null : contactEntry2.getName());
            item.setStatus(ContactItem.ContactStatus.Active);
            item.setSelected(availableParty.getActive());
            items.add(item);
        }

        return items;
    }

    public CallRecord getDataSource()
    {
        return dataSource;
    }

    public void setAvatarVisibility(Visibility avatarVisibility)
    {
        this.avatarVisibility = avatarVisibility;
    }

    public void upsertItem(Context context, ContactItem item)
    {
        // The list is built on first use, so a non-null data source is needed at that point.
        if (items == null)
        {
            items = ContactSelectionController.createItems(context, dataSource.getRemoteParties());
        }

        boolean found = false;
        // The loop does not stop at the first match, so every row with the same id gets the new
        // status. Only the status is copied; the name and selection stay as they were.
        for (ContactItem contactItem : items)
        {
            if (contactItem.getId().equals(item.getId()))
            {
                found = true;
                contactItem.setStatus(item.getStatus());
            }
        }

        if (!found)
        {
            // An id that is not in the list is appended at the end, with every field of the given
            // item as it is.
            items.add(item);
        }
    }

    public void setDataSource(CallRecord dataSource)
    {
        this.dataSource = dataSource;
    }

    public void removeItem(String itemId)
    {
        if (this.items == null || this.items.isEmpty())
        {
            return;
        }

        // Removing through the iterator avoids ConcurrentModificationException while traversing.
        // Every row with a matching id is removed, not just the first.
        Iterator<ContactItem> iterator = this.items.iterator();
        while (iterator.hasNext())
        {
            ContactItem item = iterator.next();
            if (item.getId().equals(itemId))
            {
                iterator.remove();
            }
        }
    }

    /**
     * An unknown id leaves every row unchanged.
     */
    public void updateStatus(String id, ContactItem.ContactStatus status)
    {
        if (this.items == null)
        {
            return;
        }

        for (ContactItem item : this.items)
        {
            if (item.getId().equals(id))
            {
                item.setStatus(status);
            }
        }
    }

    /**
     * The current list is replaced outright unless some row is Connecting or Disconnected. In that
     * case, matching rows take the remote status, name and selection, and unmatched remote rows
     * are appended. Current rows missing from the remote list are kept. Example: current [A
     * Active, B Connecting] and remote [A Disconnected, C Active] give [A Disconnected, B
     * Connecting, C Active].
     */
    public void mergeItems(List<ContactItem> remoteItems)
    {
        if (this.items == null)
        {
            // The caller's list is adopted by reference rather than copied.
            this.items = remoteItems;
            return;
        }

        boolean containsStatus = false;
        for (ContactItem item : this.items)
        {
            if (item.getStatus() == ContactItem.ContactStatus.Connecting
                    || item.getStatus() == ContactItem.ContactStatus.Disconnected)
            {
                containsStatus = true;
            }
        }

        if (!containsStatus)
        {
            // With only Active rows present, the remote list wins completely, so rows it omits are
            // dropped.
            this.items = remoteItems;
            return;
        }

        for (ContactItem item : remoteItems)
        {
            boolean contained = false;
            for (ContactItem existingItem : this.items)
            {
                if (item.getId().equals(existingItem.getId()))
                {
                    contained = true;
                    existingItem.setStatus(item.getStatus());
                    existingItem.setDisplayName(item.getDisplayName());
                    existingItem.setSelected(item.isSelected());
                }
            }

            if (!contained)
            {
                this.items.add(item);
            }
        }
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Visibility getAvatarVisibility()
    {
        return this.avatarVisibility;
    }

    public void setNameVisibility(Visibility nameVisibility)
    {
        this.nameVisibility = nameVisibility;
    }

    public Visibility getNameVisibility()
    {
        return this.nameVisibility;
    }

    public void setBadgeVisibility(Visibility badgeVisibility)
    {
        this.badgeVisibility = badgeVisibility;
    }

    public Visibility getBadgeVisibility()
    {
        return this.badgeVisibility;
    }

    public void setActionVisibility(Visibility actionVisibility)
    {
        this.actionVisibility = actionVisibility;
    }

    public Visibility getActionVisibility()
    {
        return this.actionVisibility;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public List<ContactItem> getItems()
    {
        // Returns the live list, or null if it has not been built yet.
        return items;
    }
}
