/*
 * Draws a table cell holding edit, delete and client icon buttons, and turns clicks on them into
 * table callbacks. The renderer panel paints the buttons for each row and picks a tooltip from the
 * mouse position. The editor panel, given a preview button here, receives the real clicks. The
 * constructor installs the object as both renderer and editor of its column.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class ButtonColumnVizualizareDateClientiFurnizori extends EditDeleteButtonCell {

    JButton clientButton;
    JButton previewButton;
    /**
     * Tooltip shared by the rendered client button and the editor preview button; both are
     * reapplied on each render call.
     */
    String clientTooltip = "Vezi date client";

    public ButtonColumnVizualizareDateClientiFurnizori(SBJTable table, int column) {
        super(table, column);

        clientButton = new JButton(new ImageIcon("./images/buttons/client.png"));
        clientButton.setFocusPainted(false);
        clientButton.setPreferredSize(new Dimension(20, 17));
        clientButton.setToolTipText(clientTooltip);
        clientButton.setOpaque(false);
        clientButton.setBorder(null);
        clientButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        clientButton.setContentAreaFilled(false);

        // Rendered cells are only painted images, so the table asks this panel for the tooltip
        // with the mouse point already in panel coordinates; the point is tested against each
        // child's bounds in turn, and an empty string comes back when it falls between buttons.
        buttonPanel = new JPanel() {
            @Override
            public String getToolTipText(MouseEvent e) {
                if (editButton.getBounds().contains(e.getPoint())) {
                    return editButton.getToolTipText();
                } else if (deleteButton.getBounds().contains(e.getPoint())) {
                    return deleteButton.getToolTipText();
                } else if (clientButton.getBounds().contains(e.getPoint())) {
                    return clientButton.getToolTipText();
                }
                return "";
            }
        };
        buttonPanel.setLayout(new GridBagLayout());
        // The gridx values, not the add order, set the layout: edit at 0, delete at 1 and client
        // at 2, left to right.
        buttonPanel.add(clientButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        buttonPanel.add(editButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
        buttonPanel.add(deleteButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        previewButton = new JButton(new ImageIcon("./images/buttons/client.png"));
        previewButton.addActionListener(this);
        previewButton.setFocusPainted(false);
        previewButton.setPreferredSize(new Dimension(20, 17));
        previewButton.setOpaque(false);
        previewButton.setBorder(null);
        previewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        previewButton.setContentAreaFilled(false);

        // Placed with the same constraints as the rendered client button, so the editing cell
        // lines up with the painted one.
        editorPanel.add(previewButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        editButton.setToolTipText(editTip);
        deleteButton.setToolTipText(deleteTip);
        clientButton.setToolTipText(clientTooltip);
        editorEditButton.setToolTipText(editTip);
        editorDeleteButton.setToolTipText(deleteTip);
        previewButton.setToolTipText(clientTooltip);

        if (isSelected) {
            buttonPanel.setForeground(table.getSelectionForeground());
            buttonPanel.setBackground(table.getSelectionBackground());
        } else {
            if (UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.oddRowColor") instanceof Color) {
                // Striping follows the view row index: row 4 gets Table.evenRowColor and row 3
                // gets Table.oddRowColor; both keys must hold colors, or the table's plain colors
                // are used instead.
                Color rc = (row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor"));
                buttonPanel.setForeground(rc);
                buttonPanel.setBackground(rc);
            } else {
                buttonPanel.setForeground(table.getForeground());
                buttonPanel.setBackground(table.getBackground());
            }
        }
        return buttonPanel;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Editing stops before any callback runs, so the table is out of edit mode by then.
        fireEditingStopped();

        // Source identity picks the callback: edit calls onAfterLoad, delete calls onRowChanged
        // and preview calls onRefresh; the buttons are distinct objects, so at most one branch
        // runs per click.
        if (e.getSource().equals(editorEditButton)) {
            table.onAfterLoad();
        }

        if (e.getSource().equals(editorDeleteButton)) {
            table.onRowChanged();
        }

        if (e.getSource().equals(previewButton)) {
            table.onRefresh();
        }

    }

    public JButton getPreviewButton() {
        return previewButton;
    }
}
