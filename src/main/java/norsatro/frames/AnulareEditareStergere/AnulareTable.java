/*
 * Declares row-indexed boolean queries that an implementing table answers: whether a given row may
 * be edited, deleted, cancelled, activated or suspended, and its current state.
 */
package norsatro.frames.AnulareEditareStergere;

public interface AnulareTable {
	public boolean isEditable(int row);
	public boolean isDeleteable(int row);
	public boolean isAnulat(int row);
	public boolean isCancelable(int row);
	public boolean isUnCancelable(int row);
	public boolean isActivated(int row);
	public boolean isActivatable(int row); 
	public boolean isSuspended(int row);
	public boolean isSuspendable(int row);		
}
