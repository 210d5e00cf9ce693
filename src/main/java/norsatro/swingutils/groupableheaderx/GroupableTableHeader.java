package norsatro.swingutils.groupableheaderx;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.table.JTableHeader;

/**
 * The GroupableTableHeader uses a GroupableTableHeaderUI and
 * a column model which supports column groups.
 */
public class GroupableTableHeader extends JTableHeader{
	/**
	 * Header UI class name.
	 */
	private static final String HEADER_UI_CLASS_NAME = "GroupableTableHeaderUI";

    /**
     * @param cm 
     */
    public GroupableTableHeader(GroupableTableColumnModel cm)
	{
		this(cm, null);
	}
	
	/**
	 * @param cm 
	 * @param borderColor
	 */
	public GroupableTableHeader(GroupableTableColumnModel cm, Color borderColor)
	{
		// The model is handed to JTableHeader first so the UI installed below finds the grouped
		// column model already in place.
		super(cm);
		
		GroupableTableHeaderUI headerUI = new GroupableTableHeaderUI();
		// A null border color is passed through unchanged when the one-argument constructor is
		// used.
		headerUI.setBorder(borderColor);
		setUI(headerUI);
		
		// Reordering is turned off, presumably because dragging a column out of its group would
		// break the grouped header layout.
		setReorderingAllowed(false);
	}
	
	/**
	 * Applies the column model's margin to every column group.
	 */
	public void updateColumnMargins()
	{
		// Every group gets the same margin as the column model; call this again after the model's
		// margin changes.
		final int margin = getColumnModel().getColumnMargin();
                
		// The cast assumes the header's column model is still a GroupableTableColumnModel; any
		// other model throws ClassCastException.
		Iterator i = ((GroupableTableColumnModel)columnModel).columnGroupIterator();
                ColumnGroup cg;
                
		while(i.hasNext()) {
                        cg = (ColumnGroup)i.next();
			cg.setColumnMargin(margin);
		}
	}
}
