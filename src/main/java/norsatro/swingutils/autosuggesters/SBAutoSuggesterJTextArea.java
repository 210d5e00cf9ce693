/*
 * Offers texts stored earlier in a database column as completions for a multi-line area. Every
 * insert or removal in the document starts a background SwingWorker that runs the LIKE query,
 * then, back on the event thread, fills a popup list placed under the caret line. The key listener
 * acts only while the popup is visible, so ordinary editing keys pass through otherwise. Accepting
 * an entry strips the list markup and writes the plain text back with the document listener
 * detached, so the replacement does not reopen the list.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import norsatro.db.DBAccess;

/**
 * Multi-line text area that suggests texts stored earlier in a column (e.g. the mentions of
 * earlier documents): while the user types, the stored values containing the whole text are
 * listed under the caret; Up/Down/Enter/Escape drive the list while it is open, and accepting a
 * value replaces the text.
 */
@SuppressWarnings("serial")
public class SBAutoSuggesterJTextArea extends JTextArea {

    private static final int MAX_LIST_SIZE = 2000;

    private final String query;

    private final JPopupMenu popupMenu = new JPopupMenu();

    private final JList suggestionList = new JList();

    /**
     * The most recent query, kept so a new keystroke can cancel one that is still running.
     */
    private SwingWorker<Object[], Void> suggestionWorker;

    /**
     * Kept in a field so acceptSelection can detach and reattach this exact instance.
     */
    private final DocumentListener documentListener = new DocumentListener() {

        public void insertUpdate(DocumentEvent e) {
            updateSuggestions();
        }

        public void removeUpdate(DocumentEvent e) {
            updateSuggestions();
        }

        public void changedUpdate(DocumentEvent e) {
        }
    };

    public SBAutoSuggesterJTextArea(String table, String column, String idName, boolean isDistinct, boolean showDeleteButton) {
        this(table, column, idName, isDistinct, showDeleteButton, "");
    }

    /**
     * @param isDistinct list each text once, without ids
     * @param showDeleteButton kept for the field constructors' shape; stored texts belong to their
     *            documents, so an area offers no deletion and callers pass false
     * @param whereClause extra SQL condition starting with AND
     */
    public SBAutoSuggesterJTextArea(String table, String column, String idName, boolean isDistinct, boolean showDeleteButton, String whereClause) {
        super();
        // Built once per area, with only the typed text bound as a parameter. With isDistinct
        // every row gets an empty id, so duplicate texts collapse into one entry.
        query = "SELECT " + (isDistinct ? "DISTINCT '' AS id" : idName + " AS id") + ", " + column + " AS val FROM " + table
                + " WHERE " + column + " LIKE ? AND length(trim(" + column + ")) > 0 " + whereClause + " LIMIT " + MAX_LIST_SIZE;

        // The popup and list stay unfocusable so the caret and keystrokes remain in the area while
        // the list is open.
        popupMenu.setFocusable(false);
        suggestionList.setFocusable(false);
        suggestionList.setUI(new FastListUI());
        suggestionList.setFont(UIManager.getFont("TextField.font"));
        JScrollPane scrollPane = new JScrollPane(suggestionList);
        scrollPane.setBorder(null);
        popupMenu.add(scrollPane);

        suggestionList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                acceptSelection();
            }
        });
        getDocument().addDocumentListener(documentListener);
        addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // A temporary loss of focus keeps the list; only a permanent move of focus closes
                // it.
                if (!e.isTemporary()) {
                    popupMenu.setVisible(false);
                }
            }
        });
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (!popupMenu.isVisible()) {
                    return;
                }
                // Down stops at the last entry and Up at the first; for example, with 3 entries
                // and entry 2 selected, Down keeps 2.
                int index = suggestionList.getSelectedIndex();
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DOWN:
                        index = Math.min(index + 1, suggestionList.getModel().getSize() - 1);
                        break;
                    case KeyEvent.VK_UP:
                        index = Math.max(index - 1, 0);
                        break;
                    // Enter accepts the entry instead of inserting a line break, because the event
                    // is consumed below.
                    case KeyEvent.VK_ENTER:
                        acceptSelection();
                        break;
                    case KeyEvent.VK_ESCAPE:
                        popupMenu.setVisible(false);
                        break;
                    // Other keys are not consumed, so they edit the text and the document listener
                    // queries again.
                    default:
                        return;
                }
                e.consume();
                suggestionList.setSelectedIndex(index);
                suggestionList.ensureIndexIsVisible(index);
            }
        });
    }

    private Object[] queryItems(String in) {
        ArrayList<Object> items = new ArrayList<>();
        try {
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{"%" + in + "%"});
            while (rs != null && rs.next()) {
                String found = rs.getString("val");
                // The first case-insensitive occurrence is set in bold: typing 'ab' turns 'XaBy'
                // into 'X<b>aB</b>y'.
                int i = found.toLowerCase().indexOf(in.toLowerCase());
                if (i >= 0) {
                    found = found.substring(0, i) + "<b>" + found.substring(i, i + in.length()) + "</b>" + found.substring(i + in.length());
                }
                // Line breaks become <br> so multi-line texts show on several list lines;
                // acceptSelection reverses this.
                items.add(new IdAndName(rs.getString("id"), "<html>" + found.replace("\n", "<br>") + "</html>", false));
            }
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items.toArray();
    }

    /**
     * Queries the stored texts containing the current text in the background and shows them under
     * the caret; an empty text or no match hides the list.
     */
    private void updateSuggestions() {
        // Cancels a query that is still running so only results for the latest text are shown.
        if (suggestionWorker != null) {
            suggestionWorker.cancel(true);
        }
        final String in = getText();
        // Text set while the area lacks focus, or text made only of spaces, closes the list
        // without querying.
        if (!hasFocus() || in.trim().isEmpty()) {
            popupMenu.setVisible(false);
            return;
        }
        suggestionWorker = new SwingWorker<Object[], Void>() {

            @Override
            protected Object[] doInBackground() {
                return queryItems(in);
            }

            @Override
            protected void done() {
                Object[] items;
                try {
                    // A cancelled worker, an empty result or focus lost during the query each
                    // close the list; get is called only when the worker was not cancelled.
                    if (isCancelled() || (items = get()).length == 0 || !hasFocus()) {
                        popupMenu.setVisible(false);
                        return;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    return;
                }
                suggestionList.setListData(items);
                suggestionList.setSelectedIndex(0);
                // The popup is at least 200 pixels wide and at most 300 high; a 150-wide area with
                // a list 80 high gives a 200 by 90 popup.
                popupMenu.setPopupSize(Math.max(getWidth(), 200), Math.min(suggestionList.getPreferredSize().height + 10, 300));
                try {
                    // The popup opens just below the line holding the caret; if that position
                    // cannot be mapped, it falls back to the area's bottom edge.
                    Rectangle caret = modelToView(getCaretPosition());
                    popupMenu.show(SBAutoSuggesterJTextArea.this, 0, caret.y + caret.height);
                } catch (BadLocationException e) {
                    popupMenu.show(SBAutoSuggesterJTextArea.this, 0, getHeight());
                }
            }
        };
        suggestionWorker.execute();
    }

    /**
     * Replaces the text with the selected stored text, without querying again.
     */
    private void acceptSelection() {
        Object selected = suggestionList.getSelectedValue();
        popupMenu.setVisible(false);
        if (selected == null) {
            return;
        }
        // Undoes the markup added in queryItems to recover the stored text.
        String text = selected.toString().replace("<br>", "\n").replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "");
        // Detached so that setText, which fires removal and insertion events, does not start a new
        // query.
        getDocument().removeDocumentListener(documentListener);
        setText(text);
        getDocument().addDocumentListener(documentListener);
    }
}
