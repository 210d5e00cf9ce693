/*
 * Renders a table cell as a padded label, turning the value into text by its type: two-decimal
 * numbers for Double, date or date-time formats for dates, a dash for a flagged SBDate, and
 * otherwise the value's text with newlines replaced by commas. Numbers align right and everything
 * else is centred. The text doubles as the tooltip, and unselected rows take alternating colours
 * from UIManager when they are set.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import norsatro.Common;

public class CellLabel extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Default text: null gives an empty cell, and multi-line values collapse onto one line, so
		// "a\nb" shows as "a,b".
		String _text=(value==null)?"":value.toString().replace("\n", ",");
		
		// The type branches below override the default text; SBDate and SBDateTime are kept out of
		// the plain Date branch so each gets its own format.
		if(value!=null && value.getClass() == Double.class)
			_text=Common.formatNumber(((Double)value).doubleValue(), 2);
		else if(value instanceof Date && !(value instanceof SBDateTime) && !(value instanceof SBDate))
			_text=Common.dateFormat.format(value);
		else if(value instanceof SBDateTime)
			_text= Common.dateTimeFormat.format(value);
		else if(value instanceof SBDate)
		{
			if(((SBDate)value).isLinie())
				_text="-";
			else
				_text=Common.dateFormat.format(value);
		}
		
		// Integer and BigDecimal keep their plain text but still align right like Double.
		if (value instanceof Double || value instanceof Integer
				|| value instanceof BigDecimal)
			setHorizontalAlignment(RIGHT);
		else
			setHorizontalAlignment(CENTER);
		
		setBorder(new EmptyBorder(0, 5, 0, 5));
		setText(_text);
		setToolTipText(_text);
		
		setFont(table.getFont());

		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			if(UIManager.get("Table.evenRowColor") instanceof Color &&
					UIManager.get("Table.evenRowColor") instanceof Color)
			{
				// Even rows (0, 2, 4...) take the even colour and odd rows the odd colour.
				Color rc=row%2==0?(Color)UIManager.get("Table.evenRowColor"):
					(Color)UIManager.get("Table.oddRowColor");;
				setBackground(rc);
			}
			else{
				setBackground(table.getBackground());
			}
			
		}
		return this;
	}

}
