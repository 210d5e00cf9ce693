/*
 * Suggests distinct non-empty gestionar values from tranzactii that contain the typed text. Each
 * value is split on "~##~" into a name and an optional cnp, which is shown in parentheses.
 * queryItems builds Gestionar items, with one empty item when nothing matches. acceptSelection
 * writes only the plain name into the field and records the pick, which getSelectedItem returns as
 * a Gestionar.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import norsatro.db.DBAccess;

/**
 * Autosuggester pentru persoanele gestionare
 */
public class SBAutoSuggesterJTextFieldGestionar extends SBAutoSuggesterJTextField {

    /**
     * Raw SQL appended after the LIKE condition, so it must be empty or start with a connector
     * such as AND. It is assigned after init, so any query made during init sees the empty
     * default.
     */
    String extraWhere = "";

    public SBAutoSuggesterJTextFieldGestionar(String extraWhere) {
        super();
        init();
        this.extraWhere = extraWhere;
    }

    @Override
    protected synchronized Object[] queryItems(String in) {

        ArrayList<Object> newListItems = new ArrayList<>();

        try {
            in = in.replace((char) 0, '\n');

            // The text is bound as a parameter and wrapped in % for a substring match, so empty
            // input matches every non-empty value.
            String query = "SELECT DISTINCT gestionar FROM tranzactii WHERE length(gestionar) > 0 AND gestionar LIKE ? " + extraWhere;
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{"%" + in + "%"});

            String found;
            while (rs.next()) {
                // "Name~##~123" gives a name and a cnp, and a value without the separator gives
                // only a name. More than two parts keep the first as the name with no cnp, and a
                // value made only of separators splits to nothing and is skipped.
                String[] el = rs.getString("gestionar").split("~##~");

                if (el.length == 0) {
                    continue;
                }

                found = el[0];

                int i = found.toLowerCase().indexOf(in.toLowerCase());

                if (i >= 0 && !in.equals("")) {
                    // bold found word(s)
                    if (i > 0 && found.substring(i - 1, i + in.length()).startsWith("<")) {
                        continue;
                    }

                    // Only the first case-insensitive match is wrapped in <b>, keeping the stored
                    // casing.
                    found = found.substring(0, i) + "<b>" + found.substring(i, i + in.length()) + "</b>"
                            + found.substring(i + in.length());
                }

                String cnp = "";
                if (el.length == 2) {
                    cnp = el[1];
                }

                newListItems.add(new Gestionar(found, cnp));
            }
            rs.close();

            // change textfield bgcolor in case nothing found based on alertIfNoMatch
            if (newListItems.size() == 0 && alertIfNoMatch && in != null && !in.isEmpty()) {
                Toolkit.getDefaultToolkit().beep();
                this.setBackground(UIManager
                        .getColor("TextField.alertColor") != null ? UIManager
                        .getColor("TextField.alertColor") : Color.PINK);
                this.setForeground(UIManager
                        .getColor("TextField.alertForegroundColor") != null ? UIManager
                        .getColor("TextField.alertForegroundColor") : Color.BLACK);
            } else if (newListItems.size() > 0 && alertIfNoMatch) {
                this.setBackground(UIManager
                        .getColor("TextField.background"));
                this.setForeground(UIManager
                        .getColor("TextField.foreground"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A single empty Gestionar is returned instead of an empty array, so the list always holds
        // at least one item.
        if (newListItems.size() == 0) {
            // return an "empty item"
            newListItems.add(new Gestionar("", ""));
        }

        return newListItems.toArray();
    }

    @Override
    public void acceptSelection() {
        try {
            if (suggestionList.getSelectedIndex() == -1 || !popupMenu.isVisible()) {
                return;
            }

            Document document = getDocument();
            document.removeDocumentListener(documentListener);

            // clear complete content of document
            document.remove(0, getDocument().getLength());

            // insert selected String at offset 0

            IdAndName selObj = (IdAndName) suggestionList.getSelectedValue();
            // Only the name, stripped of tags, goes into the field; the cnp that toString shows in
            // the list does not.
            String text = selObj.getName().toString().replace("<html>", "")
                    .replace("</html>", "").replace("<b>", "")
                    .replace("</b>", "");

            // Newlines are stored as char 0, and the greedy pattern removes everything from the
            // first "<font" to the last "font>".
            text = text.replace('\n', (char) 0);
            text = text.replaceAll("<font(.*)font>", "");
            text = text.trim();

            document.insertString(0, text, null);

            document.addDocumentListener(documentListener);

            // cancel swingworker
            if (suggestionWorker != null) {
                suggestionWorker.cancel(true);
            }

            hidePopup();

            // The pick is recorded after the popup is hidden; getSelectedItem returns it.
            selectedItem = (IdAndName) suggestionList.getSelectedValue();

            setCaretPosition(0);

            requestFocus();
            transferFocus();

        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
    }

    /**
     * The cast relies on the list holding only Gestionar items, as queryItems builds them.
     */
    public Gestionar getSelectedItem() {
        return (Gestionar) selectedItem;
    }

    /**
     * Inner list item with an empty id that is not deletable; it keeps the cnp part of the value
     * separately from the name.
     */
    public class Gestionar extends IdAndName {

        String cnp;

        public Gestionar(String name, String cnp) {
            super("", name, false);
            this.cnp = cnp;
        }

        public String getCnp() {
            return cnp;
        }

        public void setCnp(String cnp) {
            this.cnp = cnp;
        }

        @Override
        public String toString() {
            // cnp must be non-null here; queryItems always passes a string, empty when the value
            // had no cnp.
            if (cnp.isEmpty()) {
                return "<html>" + this.getName() + "</html>";
            } else {
                return "<html>" + this.getName() + " (" + this.getCnp() + ")" + "</html>";
            }
        }
    }
}
