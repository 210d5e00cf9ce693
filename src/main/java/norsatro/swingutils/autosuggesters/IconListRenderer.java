package norsatro.swingutils.autosuggesters;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renders a suggestion with a delete icon at the right edge, shown for deletable entries. The icon
 * sits in the strip that SBAutoSuggesterJTextField.checkDeleteArea treats as the delete button.
 */
@SuppressWarnings("serial")
public class IconListRenderer extends JPanel implements ListCellRenderer {

    protected JLabel textLabel = new JLabel();

    /**
     * The relative path resolves against the working directory. A missing file leaves the label
     * empty.
     */
    protected JLabel iconLabel = new JLabel(new ImageIcon("./images/buttons/delete.gif"));

    protected boolean showIcon = true;

    public IconListRenderer() {
        super(new BorderLayout());
        add(textLabel, BorderLayout.CENTER);
        add(iconLabel, BorderLayout.EAST);
    }

    /**
     * One panel is reused for every row, so each value that varies by row is set on every call.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        textLabel.setText(value == null ? "" : value.toString());
        textLabel.setFont(list.getFont());
        textLabel.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        // The icon is shown only for IdAndName entries marked deletable. When hidden, BorderLayout
        // gives it no width and the text takes the whole row.
        iconLabel.setVisible(showIcon && value instanceof IdAndName && ((IdAndName) value).isDeletable());
        return this;
    }
}
