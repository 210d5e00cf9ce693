/*
 * Supplies a text field whose popup lists up to 30 rows of documente_achizitii that match the
 * typed text. Each row is LEFT JOINed with legaturi_nir_documente_achizitii_plati so that linked
 * and unlinked documents can be told apart. init builds the popup, list, key bindings and focus
 * handling, and fills the list once through queryItems(""). setFurnizorId and setShowStornoFirst
 * change the WHERE and ORDER BY of the next query, so they act on searches made after they are
 * called. acceptSelection writes the chosen row's serie_numar into the field and passes focus on.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import norsatro.Common;
import norsatro.db.DBAccess;

public class SBAutoSuggesterJTextFieldFacturaFurnizor extends SBAutoSuggesterJTextField {

    private String query = "";
    /**
     * -1 means no furnizor is set. Any other value gives that furnizor's rows ordine 1, so they
     * sort ahead of the others, and together with showStornoFirst it also limits the rows to that
     * furnizor.
     */
    private int furnizorId = -1;
    /**
     * When true and a furnizor is set, tipDoc sorts descending instead of ascending and only that
     * furnizor's rows are returned; with no furnizor it changes nothing.
     */
    private boolean showStornoFirst = false;

    /**
     * Sets the inherited showDeleteButton and alertIfNoMatch before init, whose first query runs
     * with empty input.
     */
    public SBAutoSuggesterJTextFieldFacturaFurnizor(String query, boolean showDeleteButton) {
        super();

        this.query = query;
        this.showDeleteButton = showDeleteButton;

        this.setAlertIfNoMatch(true);
        init();
    }

    public SBAutoSuggesterJTextFieldFacturaFurnizor() {
        super();
        this.setAlertIfNoMatch(true);
        init();
    }

    @Override
    public void init() {
        // initialize popup
        popupMenu = new JPopupMenu();
        // Neither the popup nor the list takes focus, so keystrokes stay in the text field, where
        // the bindings below handle navigation.
        popupMenu.setFocusable(false);

        // initialize list
        suggestionList = new JList<>(queryItems(""));
        suggestionList.setCellRenderer(new LineListRenderer(false));
        suggestionList.setUI(new FastListUI());
        suggestionList.setFont(UIManager.getFont("TextField.font"));
        suggestionList.setForeground(UIManager.getColor("TextField.foreground"));
        suggestionList
                .addMouseMotionListener(new JListMouseMotionListener());
        suggestionList.addMouseListener(new JListMouseAdapter());
        suggestionList.setFocusable(false);

        // initialize scrollpane
        scrollPane = new JScrollPane(suggestionList);
        scrollPane.setBorder(null);

        // popUpMenu
        popupMenu.setLayout(new GridBagLayout());
        popupMenu.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // set editable
        setEditable(true);

        // add DocumentListener
        getDocument().addDocumentListener(documentListener);

        // add Key bindings
        inputMap = getInputMap();
        actionMap = getActionMap();

        // getInputMap() with no argument is the WHEN_FOCUSED map, so these four keys reach their
        // LAction only while the field itself has focus.
        String actionKey = "downaction"; //$NON-NLS-1$
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("down")); //$NON-NLS-1$

        actionKey = "upaction"; //$NON-NLS-1$
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("up")); //$NON-NLS-1$

        actionKey = "selectaction"; //$NON-NLS-1$
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("select")); //$NON-NLS-1$

        actionKey = "escapeaction"; //$NON-NLS-1$
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("escape")); //$NON-NLS-1$

        this.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // clear selection
                selectedItem = null;
            }

            // hide PopUp if autosuggester
            // is not focused anymore
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus losses, such as switching windows, keep the popup open; only a
                // permanent loss hides it.
                if (!e.isTemporary()) {
                    hidePopup();
                }
            }

        });
    }


    public void setFurnizorId(int furnizor_id) {
       this.furnizorId = furnizor_id;
    }

    @Override
    protected synchronized Object[] queryItems(String in) {

        ArrayList<Object> newListItems = new ArrayList<>();

        try {
            String whc = " WHERE 1=1 ";

            in = in.replace((char) 0, '\n');

            // Empty input adds no condition, so the first 30 rows in the chosen order come back;
            // otherwise the text is matched as a substring of furnizor_denumire, serie_numar or
            // data.
            if (!in.equals("")) {
                whc += " AND (furnizor_denumire LIKE " + Common.quoteSql("%" + in + "%") +
                        " OR serie_numar LIKE " + Common.quoteSql("%" + in + "%") +
                        " OR data LIKE " + Common.quoteSql("%" + in + "%") + ")";
            }

            // legat is 'n' when no link row exists, so ascending legat puts unlinked documents
            // first. ordine desc puts the set furnizor first, and data desc puts later dates first
            // among ties. With showStornoFirst and a furnizor, rows are also filtered to that
            // furnizor and led by tipDoc descending.
            ResultSet rs = DBAccess.queryRows("SELECT dp.document_achizitie_id AS id, " +
                    "dp.furnizor_denumire AS furnizor, dp.serie_numar AS doc, " +
                    "dp.data AS data, " +
                    "(case when furnizor_id = " + furnizorId + " then 1 else 0 end) AS ordine, " +
                    "dp.tip_document AS tipDoc, " +
                    "(case when leg.document_achizitie_id isnull then 'n' else 'y' end) AS legat " +
                    "FROM documente_achizitii dp " +
                    "LEFT JOIN legaturi_nir_documente_achizitii_plati leg ON (dp.document_achizitie_id = leg.document_achizitie_id) " + whc +
                    (showStornoFirst ? (furnizorId != -1 ? (" AND furnizor_id = " + furnizorId + " ORDER BY tipDoc desc, ordine desc, legat asc, data desc") : ("ORDER BY legat asc, ordine desc, data desc")) :
                            (furnizorId != -1 ? "ORDER BY tipDoc asc, ordine desc, legat asc, data desc" : "ORDER BY legat asc, ordine desc, data desc")) + " LIMIT 30");

            if (rs != null) {
                while (rs.next()) {
                    // serie_numar is kept raw for acceptSelection; the displayed label is built
                    // separately below.
                    String serieNr = rs.getString("doc");
                    String found = "";

                    try {
                        // The label is furnizor, a line break, data reparsed from the ISO format
                        // into Common.dateFormat, then serie_numar. A data value that fails to
                        // parse empties the label, so the row is skipped.
                        found = rs.getString("furnizor") + "<br>" + Common.dateFormat.format(Common.isoDateFormat.parse(
                                rs.getString("data"))) + " - " + rs.getString("doc");
                    } catch (ParseException ex) {
                        found = "";
                    }

                    if (found == null || found.trim().equals("")) {
                        continue;
                    }

                    // Only the first case-insensitive match is bolded. For example, the label
                    // "Alpha<br>x - F12" with input "f1" gives i = 13 and "<html>Alpha<br>x -
                    // <b>F1</b>2</html>".
                    int i = found.toLowerCase().indexOf(in.toLowerCase());

                    if (i >= 0 && !in.equals("")) {
                        // bold found word(s)
                        found = "<html>" + found.substring(0, i) + "<b>"
                                + found.substring(i, i + in.length()) + "</b>"
                                + found.substring(i + in.length()) + "</html>";
                    } else {
                        found = "<html>" + found + "</html>";
                    }

                    // The item carries the id as a string, the HTML label, deletable true and
                    // serie_numar.
                    newListItems.add(createListItem(rs.getString("id"), found, true, serieNr));
                }
                rs.close();
            } else {
                System.err.println("rs null!");
            }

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
            // On an SQL failure, the items gathered so far are returned, possibly none.
            e.printStackTrace();
        }
        return newListItems.toArray();
    }

    @Override
    public void acceptSelection() {
        try {
            // Nothing happens unless a row is selected in a visible popup.
            if (suggestionList.getSelectedIndex() == -1 || !popupMenu.isVisible()) {
                return;
            }

            Document document = getDocument();
            // The listener is detached while the text is replaced, so the removal and the insert
            // do not start a new search; it is reattached right after.
            document.removeDocumentListener(documentListener);

            // clear complete content of document
            document.remove(0, getDocument().getLength());

            // insert selected String at offset 0
            selectedItem = (IdAndName) suggestionList.getSelectedValue();
            // The field receives serie_numar, not the displayed label. Tags are stripped from it,
            // and newlines become char 0, the form that queryItems turns back.
            String text = selectedItem.getSerieNrFactura().replace("<html>", "")
                    .replace("</html>", "").replace("<b>", "")
                    .replace("</b>", "").replace("<br>", "");

            text = text.replace('\n', (char) 0);
            // The pattern is greedy, so everything from the first "<font" to the last "font>" is
            // removed.
            text = text.replaceAll("<font(.*)font>", "");
            text = text.trim();

            document.insertString(0, text, null);

            document.addDocumentListener(documentListener);

            // cancel swingworker
            if (suggestionWorker != null) {
                // A search worker still running is cancelled, with interruption, once a pick is
                // made.
                suggestionWorker.cancel(true);
            }

            hidePopup();

            // The caret at 0 shows the start of a value longer than the field.
            setCaretPosition(0);

            // Focus is first pulled here and then passed to the next component in traversal order.
            requestFocus();
            transferFocus();
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
    }

    /**
     * Wraps a row as an IdAndName that also carries serie_numar, which acceptSelection reads back.
     */
    private Object createListItem(String id, String name, boolean deletable, String serieNr) {
        IdAndName ob = new IdAndName(id, name, deletable);
        ob.setSerieNrFactura(serieNr);

        return ob;
    }

    public void setShowStornoFirst(boolean showStornoFirst) {
        this.showStornoFirst = showStornoFirst;
    }
}
