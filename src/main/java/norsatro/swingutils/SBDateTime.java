package norsatro.swingutils;

import java.util.Date;

/**
 * Date that can instead mark a separator line; isLinie is visible only inside this package.
 */
public class SBDateTime extends Date{
	
	//boolean which indicates if the Datetime is actually a line
	boolean linie = false;
	
	
	//Constructor used for converting traditional Date to SBDateTime.
	public SBDateTime(Date date){
		this.setTime(date.getTime());
	}
	
	//Constructor (mainly used for storing a Line between two SBDateTimes) (with setLinie:=TRUE);
	public SBDateTime(boolean setLinie){
		// Only the flag is set; the time is the moment of construction.
		this.linie = setLinie;
		
	}
	boolean isLinie(){
		return this.linie;
		
	}
}
