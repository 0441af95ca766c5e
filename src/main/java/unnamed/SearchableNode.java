/*
 * Holds a titled node with its own copied list of PhoneEntry children and decides whether a query
 * matches it. setChildren fills that list, and matchesQuery tests the title and then asks the
 * children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that matches a search string by its title or by any of its children.
 */
public class SearchableNode {

	private String identifier;
	private String title;
	private String subtitle;
	private final List<PhoneEntry> children = new ArrayList<PhoneEntry>();
	private String category;

	public SearchableNode(String identifier, String title, String subtitle, String category) {
		this.identifier = identifier;
		this.title = title;
		this.subtitle = subtitle;
		this.category = category;
		this.children.clear();
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	/**
	 * Copies the elements; a null argument leaves the current children unchanged.
	 */
	public void setChildren(List<PhoneEntry> children) {
		if (children != null) {
			this.children.clear();
			this.children.addAll(children);
		}
	}

	/**
	 * Case-insensitive substring test on the title, ORed with each non-null child's result; every
	 * child is asked, even after a hit. A null title or query gives false without asking the
	 * children. For example, title "Main Office" with query "office" gives true.
	 */
	public boolean matchesQuery(String query) {
		boolean result = false;
		if (this.title != null && query != null) {
			// toLowerCase with no arguments uses the default locale.
			result = this.title.toLowerCase().contains(query.toLowerCase());
			for (int i = 0, l = this.children.size(); i < l; i++) {
				PhoneEntry child = this.children.get(i);
				if (child != null) {
					result |= child.matchesQuery(query);
				}
			}
		}
		return result;
	}
}
