/*
 * Declares a PagingModel subclass whose loadRecords does no work, leaving records unchanged.
 */
package norsatro.frames.reports.pm;

public class PagingModelDocumentePlati extends PagingModel
{
	
	
	@Override
	public void loadRecords() {
	}
	
	

}
