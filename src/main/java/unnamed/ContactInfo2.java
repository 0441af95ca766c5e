/*
 * Declares only getters for one contact-like record: display fields, indexed rows and columns with
 * names, values, labels and photo URIs, and a position within a total count. The subtitle, row
 * count and favorite flag may throw ContactDataException.
 */
package unnamed;

public interface ContactInfo2
{
	String getSubtitle() throws ContactDataException;	
	int getRowCount() throws ContactDataException;
	RowInfo getRow( int row );
	String getDisplayName();
	
	String getPhone();
	String getCategory();
	String getEmail();
	String getAddress();
	String getNote();
	boolean isFavorite() throws ContactDataException;
	String getRegion();
	String getSource();
	
	int getPosition();
	int getTotalCount();
	
	String getValueAt( int index );
	String getNameAt( int index );
	boolean isNullAt(int index);
	boolean hasData();
	int getColumnCount();
	String getTitle();
	Extras getSummary();
	
	Object getProperty( String name );
	String getLabel( int index );
	String getPhotoUri( int index );
	Meta getMeta();
}
