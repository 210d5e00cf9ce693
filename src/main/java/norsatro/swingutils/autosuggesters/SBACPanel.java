/*
 * Builds a compound input from a suggester text field and a small arrow button, with the field
 * filling the centre of a BorderLayout and the button fixed at the east edge. The constructors
 * only choose how the field is created, and all of them end in the one that takes a ready field.
 * Clicking the arrow focuses the field and asks it to show its suggestions, so the button itself
 * never needs focus. Getters, setters, focus requests and listener registrations go to the field,
 * and setEnabled switches the panel, field and button together.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.Document;

/**
 * Panel holding an autosuggester text field and an arrow button that opens the full suggestion
 * list. Text, selection and popup settings are passed to the field; focus, key, mouse and input
 * method listeners are attached to the field, since the field is what receives those events.
 */
@SuppressWarnings("serial")
public class SBACPanel extends JPanel {

    /**
     * The wrapped field that every forwarding method reads; it is still null while JPanel's
     * constructor runs, which the listener overrides below test for.
     */
    protected SBAutoSuggesterJTextField sbTextField;

    protected JButton arrowButton;

    /**
     * A placeholder panel with an uninitialised field (no suggestions); callers replace it later.
     */
    public SBACPanel() {
        this(new SBAutoSuggesterJTextField());
    }

    public SBACPanel(String table, String column, String idName) {
        this(new SBAutoSuggesterJTextField(table, column, idName));
    }

    public SBACPanel(String table, String column, String idName, boolean showDeleteButton) {
        this(new SBAutoSuggesterJTextField(table, column, idName, showDeleteButton));
    }

    public SBACPanel(String table, String column, String idName, String whereClause) {
        // A where clause alone implies a non-distinct query.
        this(new SBAutoSuggesterJTextField(table, column, idName, false, whereClause));
    }

    public SBACPanel(String table, String column, String idName, String whereClause, boolean showDeleteButton) {
        this(new SBAutoSuggesterJTextField(table, column, idName, false, whereClause, showDeleteButton));
    }

    public SBACPanel(String table, String column, String idName, boolean isDistinct, String whereClause) {
        this(new SBAutoSuggesterJTextField(table, column, idName, isDistinct, whereClause));
    }

    /**
     * Every other constructor delegates here; the field arrives already built, so a subclass can
     * pass a specialised field.
     */
    public SBACPanel(SBAutoSuggesterJTextField field) {
        super(new BorderLayout());
        sbTextField = field;
        arrowButton = new BasicArrowButton(SwingConstants.SOUTH);
        // The button is not focusable, so a click on the arrow leaves keyboard focus in the field
        // instead of moving it to the button.
        arrowButton.setFocusable(false);
        arrowButton.setPreferredSize(new Dimension(16, 16));
        // the no-argument field has no popup, so it gets no arrow
        arrowButton.setVisible(field.getPopUp() != null);
        arrowButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A disabled or read-only field ignores the arrow; otherwise focus goes to the
                // field before its list is shown, so typing continues in the field.
                if (sbTextField.isEnabled() && sbTextField.isEditable()) {
                    sbTextField.requestFocus();
                    sbTextField.showSuggestions();
                }
            }
        });
        add(sbTextField, BorderLayout.CENTER);
        add(arrowButton, BorderLayout.EAST);
    }

    public SBAutoSuggesterJTextField getSbTextField() {
        return sbTextField;
    }

    public JButton getArrowButton() {
        return arrowButton;
    }

    public String getText() {
        return sbTextField.getText();
    }

    public void setText(String text) {
        sbTextField.setText(text);
    }

    public String getIdOfSelectedItem() {
        return sbTextField.getIdOfSelectedItem();
    }

    public boolean isDeleteButtonPressed() {
        return sbTextField.isDeleteButtonPressed();
    }

    public void setMaximumPopupSize(Dimension d) {
        sbTextField.setMaximumPopupSize(d);
    }

    public void setMinimumPopupSize(Dimension d) {
        sbTextField.setMinimumPopupSize(d);
    }

    public void setAlertIfNoMatch(boolean alertIfNoMatch) {
        sbTextField.setAlertIfNoMatch(alertIfNoMatch);
    }

    /**
     * This only works when the panel was built around a SBAutoSuggesterJTextFieldFacturaFurnizor;
     * any other field makes the cast throw ClassCastException.
     */
    public void setFurnizorId(int furnizorId) {
        ((SBAutoSuggesterJTextFieldFacturaFurnizor) sbTextField).setFurnizorId(furnizorId);
    }

    public Document getDocument() {
        return sbTextField.getDocument();
    }

    /**
     * Lets two panels share one text; call init() afterwards so the suggester listens to it.
     */
    public void setDocument(Document document) {
        sbTextField.setDocument(document);
    }

    public void init() {
        sbTextField.init();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The panel, the field and the arrow are switched together so the arrow never opens a list
        // for a disabled panel; the arrow's own handler also checks the field.
        super.setEnabled(enabled);
        sbTextField.setEnabled(enabled);
        arrowButton.setEnabled(enabled);
    }

    @Override
    public void requestFocus() {
        // Focus requests aimed at the panel land in the field, so focus traversal and callers that
        // focus the panel end up where typing happens.
        sbTextField.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return sbTextField.requestFocusInWindow();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setNextFocusableComponent(Component c) {
        sbTextField.setNextFocusableComponent(c);
    }

    // Swing may add its own listeners while the panel is built, before the field exists.

    @Override
    public void addFocusListener(FocusListener l) {
        // Once the field exists, listeners go to the field, so the events they receive have the
        // field, not the panel, as their source.
        if (sbTextField == null) {
            super.addFocusListener(l);
        } else {
            sbTextField.addFocusListener(l);
        }
    }

    @Override
    public void addKeyListener(KeyListener l) {
        if (sbTextField == null) {
            super.addKeyListener(l);
        } else {
            sbTextField.addKeyListener(l);
        }
    }

    @Override
    public void addMouseListener(MouseListener l) {
        if (sbTextField == null) {
            super.addMouseListener(l);
        } else {
            sbTextField.addMouseListener(l);
        }
    }

    @Override
    public void addInputMethodListener(InputMethodListener l) {
        if (sbTextField == null) {
            super.addInputMethodListener(l);
        } else {
            sbTextField.addInputMethodListener(l);
        }
    }
}
