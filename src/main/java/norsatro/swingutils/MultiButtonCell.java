/*
 * Draws a table column whose cells each hold a row or stack of buttons, and reports which button
 * was clicked. One instance serves as both renderer and editor. For rendering it returns
 * renderPanel, a panel of render buttons that are only painted. When the user clicks a cell, the
 * table starts editing and gets editPanel, whose edit buttons are live and send their clicks to
 * actionPerformed. actionPerformed ends editing and passes the button's index in editButtons, and
 * the table's selected row, to the SBJTable through fireButtonPushed or fireButtonPushedAt.
 * isButtonEnabled is asked for every button on each render and edit call, and can be overridden to
 * disable buttons per row.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import norsatro.frames.reports.JDialogRaportAvize;
import norsatro.frames.reports.JDialogRaportChitante;
import norsatro.frames.reports.JDialogRaportGeneral;
import norsatro.frames.reports.JDialogRaportNIR;
import norsatro.frames.reports.JDialogRaportProforme;

public class MultiButtonCell extends AbstractCellEditor
    implements ActionListener, TableCellEditor, TableCellRenderer
{
  /**
   * Set by the constructor and replaced on each render call when the JTable passed in is an
   * SBJTable. actionPerformed sends button events to whichever table is stored here.
   */
  protected SBJTable table;
  protected JPanel renderPanel;
  protected JPanel editPanel;
  /**
   * Row of the most recent render or edit request, written by both getTable...Component methods.
   */
  int currentRow;
  /**
   * There are two lists because a Swing component can have only one parent, so one button cannot
   * sit in both renderPanel and editPanel. Position i in editButtons is the index reported when
   * that button is clicked.
   */
  protected final ArrayList<JButton> renderButtons;
  protected final ArrayList<JButton> editButtons;
  /**
   * Alignment codes for the constructors. With any other value both panels are left empty.
   */
  public static final int ALIGN_VERTICAL = 1;
  public static final int ALIGN_HORIZONTAL = 2;
  int defaultAlignment = ALIGN_VERTICAL;

  /**
   * Builds both panels but does not attach itself to a column. The bogus flag only keeps this
   * signature apart from the public five-argument constructor.
   */
  private MultiButtonCell(SBJTable table, final ArrayList<JButton> renderButtons,
                          ArrayList<JButton> editButtons, int alignment, boolean bogus
      )
  {
    this.table = table;

    this.renderButtons = renderButtons;
    this.editButtons = editButtons;
    //Unique panel for all the buttons in a table cell
    renderPanel = new JPanel(){
      @Override
      public String getToolTipText(MouseEvent e) {
        for(int i=0; i<renderButtons.size(); i++) {
          JButton jButton = renderButtons.get(i);

          if(jButton.getBounds().contains(e.getPoint())) {
            return jButton.getToolTipText();
          }
        }

        return "";
      }
    };
    // A GridBagLayout with no weights keeps each button at its preferred size.
    renderPanel.setLayout(new GridBagLayout());
    if (alignment == ALIGN_HORIZONTAL)
    {
      // Horizontal layout places button i in column i, with 2px left and 1px right padding,
      // centred in the cell.
      for (int i = 0; i < renderButtons.size(); i++)
      {
        JButton rb = renderButtons.get(i);
        renderPanel.add(rb, new GridBagConstraints(i, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
      }
    }
    else if (alignment == ALIGN_VERTICAL)
    {
      // Vertical layout places button i in row i, pinned to the top-left corner with 1px padding.
      for (int i = 0; i < renderButtons.size(); i++)
      {
        JButton rb = renderButtons.get(i);
        renderPanel.add(rb, new GridBagConstraints(0, i, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
      }

    }


    renderPanel.setPreferredSize(new Dimension(60, 17));

    //Unique panel for all the buttons in a table cell (editing)
    editPanel = new JPanel();
    editPanel.setLayout(new GridBagLayout());

    if (alignment == ALIGN_HORIZONTAL)
    {
      for (int i = 0; i < editButtons.size(); i++)
      {
        JButton rb = editButtons.get(i);
        // Only edit buttons get this listener. Render buttons are only painted and never receive
        // clicks.
        rb.addActionListener(this);
        editPanel.add(rb, new GridBagConstraints(i, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
      }
    }
    else if (alignment == ALIGN_VERTICAL)
    {
      for (int i = 0; i < editButtons.size(); i++)
      {
        JButton rb = editButtons.get(i);
        rb.addActionListener(this);
        editPanel.add(rb, new GridBagConstraints(0, i, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
      }
    }
  }

  /**
   * Same as the five-argument constructor, using horizontal alignment.
   */
  public MultiButtonCell(SBJTable table, ArrayList<JButton> renderButtons,
                         ArrayList<JButton> editButtons, int column
      )
  {
    this(table, renderButtons, editButtons, column, ALIGN_HORIZONTAL);
  }

  public MultiButtonCell(SBJTable table, ArrayList<JButton> renderButtons,
                         ArrayList<JButton> editButtons, int column, int alignment
      )
  {
    // Builds the panels, then sets this instance as both renderer and editor of the column at that
    // index in the table's column model.
    this(table, renderButtons, editButtons, alignment, true);

    TableColumnModel columnModel = table.getColumnModel();
    columnModel.getColumn(column).setCellRenderer(this);
    columnModel.getColumn(column).setCellEditor(this);
  }

  /**
   * Rendering
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column)
  {
    // Background choice: selection colours for selected rows. Otherwise the look-and-feel's even
    // and odd row colours are used when both are Colors, so row 3 gets Table.oddRowColor. Failing
    // that, the table's own colours are used.
    currentRow = row;
    if (table instanceof SBJTable)
    {
      this.table = (SBJTable) table;
    }

    if (isSelected) {
      renderPanel.setForeground(table.getSelectionForeground());
      renderPanel.setBackground(table.getSelectionBackground());
    }
    else {
      if(UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.oddRowColor") instanceof Color)
      {
        Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
        renderPanel.setForeground(rc);
        renderPanel.setBackground(rc);
      } else {
        renderPanel.setForeground(table.getForeground());
        renderPanel.setBackground(table.getBackground());
      }

    }

    // The index passed is the button's position found by indexOf. If the same button appears twice
    // in the list, both positions are checked with the first index.
    for(JButton rb : renderButtons) {
      if(isButtonEnabled(row, renderButtons.indexOf(rb))) {
        rb.setEnabled(true);
      } else {
        rb.setEnabled(false);
      }
    }
    // Relayout after the enabled changes, before the table paints the panel.
    renderPanel.revalidate();
    return renderPanel;
  }

  /**
   * Editing
   */
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column
      )
  {
    // The editor is shown only for the clicked cell, so it always takes the selection colours.
    currentRow = row;
    editPanel.setForeground(table.getSelectionForeground());
    editPanel.setBackground(table.getSelectionBackground());

    for(JButton eb : editButtons) {
      if(isButtonEnabled(row, editButtons.indexOf(eb))) {
        eb.setEnabled(true);
      } else {
        eb.setEnabled(false);
      }
    }
    return editPanel;
  }

  @Override
  public Object getCellEditorValue()
  {
    // JTable writes this value back with setValueAt when editing stops, so the model receives an
    // empty string for this column.
    return "";
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Ends editing first, so the table removes editPanel and shows the renderer again before the
    // table's button handlers run.
    fireEditingStopped(); //Make the renderer reappear.
    if(!(e.getSource() instanceof JButton)) {
      return;
    }
    // The row reported is the table's selected row, not currentRow. The button index is its
    // position in editButtons.
    JButton button = (JButton) e.getSource();
    // Bounds are relative to editPanel, so (x, y) is the button's bottom-left corner. A button at
    // (27, 0) with height 17 gives (27, 17).
    Rectangle bounds = button.getBounds();
    int x = bounds.x;
    int y = bounds.y + (int) bounds.getHeight();

    // report tables also receive the position just below the pushed button
    if(table instanceof JDialogRaportNIR.RaportNirTable || table instanceof JDialogRaportGeneral.RaportGeneralTable || table instanceof JDialogRaportAvize.RaportAvizeTable || table instanceof JDialogRaportProforme.RaportProformeTable || table instanceof JDialogRaportChitante.RaportIncasariTable)
     table.fireButtonPushedAt(editButtons.indexOf(e.getSource()), table.getSelectedRow(), x, y);
   else  table.fireButtonPushed(editButtons.indexOf(e.getSource()),
        table.getSelectedRow());
    e.setSource(null);

    fireEditingStopped(); //Make the renderer reappear.
    if(!(e.getSource() instanceof JButton)) {
      return;
    }
  }

  /**
   * Returns true for every row and index. A subclass can override it to disable particular buttons
   * on particular rows. The result is checked on every render and edit call.
   */
  public boolean isButtonEnabled(int row, int index) {
    return true;
  }
}
