package norsatro.swingutils;

import java.util.Date;

/**
 * Date that can instead mark a separator line between dates.
 */
public class SBDate extends Date{

	// boolean which indicates if the date is actually a line
	private boolean linie = false;
	
	//Constructor used for converting traditional Date to SBDate.
	public SBDate(Date date){
		this.setTime(date.getTime());
	}
	
	//Constructor (mainly used for storing a Line between two SBDates) (with setLinie:=TRUE);
	public SBDate(boolean setLinie){
		// Only the flag is set; the time is the moment of construction.
		this.linie = setLinie;
	}
	
	public boolean isLinie(){
		return this.linie;
	}
	
}
