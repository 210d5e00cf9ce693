/*
 * Keeps a JTextArea's background in step with its editable flag, using the look and feel's
 * TextField.background when editable and TextField.inactiveBackground when not; it acts only once
 * registered as a property change listener on the text area.
 */
package norsatro.swingutils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class EditablePropertyChangeListener implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent evt) {
        if (!"editable".equals(evt.getPropertyName())) {
            return;
        }

        // Events from other component types are ignored.
        if (evt.getSource() instanceof JTextArea) {
            JTextArea ta = (JTextArea)evt.getSource();
            if (evt.getNewValue().equals(Boolean.TRUE)) {
                ta.setBackground(UIManager.getColor("TextField.background"));
            } else {
                ta.setBackground(UIManager.getColor("TextField.inactiveBackground"));
            }
        }
    }
}
