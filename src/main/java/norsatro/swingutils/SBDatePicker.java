/*
 * Date picker set to the Romanian locale that marks no holidays, treats only Sunday as a weekend
 * day, and tints its selection, header and mouse-over backgrounds with the look-and-feel's
 * Table.oddRowColor.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.UIManager;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.michaelbaranov.microba.calendar.HolidayPolicy;
import com.michaelbaranov.microba.common.AbstractPolicy;

public class SBDatePicker extends DatePicker {

	public SBDatePicker(Date initialDate) {
		super(initialDate, Calendar.MONTH, new Locale ("ro", "", ""));
		this.setHolidayPolicy(new HolidayPol());
		Map<String,Object> ov = new HashMap<String,Object>();
		// When Table.oddRowColor is not defined, each of these three entries falls back to the
		// fixed light color 231,237,249.
		ov.put("calendar.grid.selection.background.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
		ov.put("calendar.header.background.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
		ov.put("calendar.grid.background.mouseover.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
		this.setColorOverrideMap(ov);
		this.setFocusLostBehavior(0);
	}
	
	private class HolidayPol extends AbstractPolicy implements HolidayPolicy {
		@Override
		public String getHollidayName(Object source, Calendar date) {	
			return null;	
		}

		@Override
		public boolean isHolliday(Object source, Calendar date) {
			return false;
		}

		@Override
		public boolean isWeekend(Object source, Calendar date) {
			// Saturday returns false here, so it is shown as a regular day.
			return (date.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY);
		}

	}

}
