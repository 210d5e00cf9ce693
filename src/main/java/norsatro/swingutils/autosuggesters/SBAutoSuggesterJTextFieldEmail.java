/*
 * Turns a text field into a multi-address email entry with suggestions drawn from alias and email
 * columns. Each edit in the document, or a Down key press with the popup hidden, starts a
 * SwingWorker. The worker takes the text after the last ';' and runs queryItems in the background.
 * Its done method fills the list, sizes the popup between the minimum and maximum sizes and shows
 * it below the field. Arrow keys, mouse hover and clicks move through and accept rows.
 * acceptSelection replaces the text after the last ';' with "alias<email>;" and records the item,
 * whose id getIdOfSelectedItem returns.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;

import norsatro.Common;
import norsatro.db.DBAccess;

/**
 * JTextField cu auto-suggestii
 */
public class SBAutoSuggesterJTextFieldEmail extends JTextField {

    protected String tableName; //nume tabela in DB
    protected String aliasColumn; //numele coloanei cu alias-ul
    protected String emailColumn; //numele coloanei cu email-ul
    protected String idColumn; //numele coloanei id-ului 
    protected JScrollPane scrollPane;
    protected JPopupMenu popUp; //fereastra ce contine elementele cerute
    protected JList list; //contine elementuele cerute 
    protected InputMap inputMap;
    protected ActionMap actionMap;
    /**
     * Row cap appended as a limit clause to every query.
     */
    protected int maxListSize = 2000; // cati itemi de populat in lista
    /**
     * Set by acceptSelection or setSelectedItem and cleared on focus gain. getIdOfSelectedItem
     * reads it.
     */
    protected IdAliasEmail selectedItem;
    /**
     * Result of the last worker that finished without being cancelled. It keeps that value when a
     * later worker is cancelled.
     */
    Object[] listItems; //datasetul
    /**
     * Latest background search. Starting a new one cancels it first.
     */
    SwingWorker worker; //thread-ul pentru select
    /**
     * Either empty or "distinct", inserted right after select.
     */
    String selectModifier = "";
    String deletedFilter = " and deleted!='y' ";
    /**
     * Bounds that done clamps the computed popup width and height to.
     */
    protected Dimension minimumPopupSize = new Dimension(200, 60);
    protected Dimension maximumPopupSize = new Dimension(300, 600);
    /**
     * Appended right after the text filter and before the limit, so a non-blank value must start
     * with a space and " and ".
     */
    protected String globalWhereClause = " ";
    /**
     * May be null, and every call is guarded.
     */
    SBLoadingListener loadingListener = null;

    boolean alertIfNoMatch = false; //bg color red daca nu gaseste nimic in db

    public SBAutoSuggesterJTextFieldEmail() {
        super();
    }

    /**
     * Causes automatic searching based on the JTextField's content.
     *
     * @param table
     * @param columnAlias
     * @param columnEmail
     * @param idName
     */
    public SBAutoSuggesterJTextFieldEmail(String table, String columnAlias, String columnEmail, String idName) {

        super();

        this.tableName = table;
        this.aliasColumn = columnAlias;
        this.emailColumn = columnEmail;
        this.idColumn = idName;

        init();
    }

    /**
     * Causes automatic searching based on the JTextField's content.
     *
     * @param table
     * @param columnAlias
     * @param columnEmail
     * @param isDistinct
     */
    public SBAutoSuggesterJTextFieldEmail(String table, String columnAlias, String columnEmail, boolean isDistinct) {

        super();

        this.tableName = table;
        this.aliasColumn = columnAlias;
        this.emailColumn = columnEmail;
        // A quoted empty literal is selected in place of an id column, so no table id is read into
        // the items.
        this.idColumn = "''";

        // The distinct keyword applies to every selected column.
        if (isDistinct) {
            this.selectModifier = "distinct";
        }

        init();
    }

    /**
     * Autosuggester cu whereclause global
     *
     * @param table
     * @param columnAlias
     * @param columnEmail
     * @param idName
     * @param isDistinct
     * @param whereClause
     */
    public SBAutoSuggesterJTextFieldEmail(String table, String columnAlias, String columnEmail, String idName, boolean isDistinct, String whereClause) {

        super();

        this.tableName = table;
        this.aliasColumn = columnAlias;
        this.emailColumn = columnEmail;
        this.idColumn = idName;
        this.setGlobalWhereClause(whereClause);

        if (isDistinct) {
            this.selectModifier = "distinct";
            // DISTINCT compares every selected column, so the id column is swapped for the empty
            // literal and rows repeating the same alias and email collapse into one.
            this.idColumn = "''";
        }

        init();
    }

    /**
     * @param table
     * @param columnAlias
     * @param columnEmail
     * @param idName
     * @param includeDeleted
     */
    public SBAutoSuggesterJTextFieldEmail(String table, String columnAlias, String columnEmail, String idName, boolean includeDeleted) {

        super();
        this.tableName = table;
        this.aliasColumn = columnAlias;
        this.emailColumn = columnEmail;
        this.idColumn = idName;

        if (!includeDeleted) {
            this.deletedFilter = "";
        }
        init();
    }

    /**
     * Sets the loading listener. It will be notified of any loading events
     *
     * @param sBLoadingListener the loading listener to set
     */
    void setLoadingListener(SBLoadingListener sBLoadingListener) {

        this.loadingListener = sBLoadingListener;
    }

    public void init() {
        popUp = new JPopupMenu();
        // The popup and, below, the list are not focusable, so focus and the key bindings stay on
        // the text field.
        popUp.setFocusable(false);

        // Runs an unfiltered query synchronously during construction to fill the list at first.
        this.list = new JList(this.queryItems("")) {
            @Override
            public ListCellRenderer getCellRenderer() {
                DefaultListCellRenderer lcr = (DefaultListCellRenderer) super.getCellRenderer();
                return lcr;
            }
        };

        list.setUI(new FastListUI());

        list.setFont(UIManager.getFont("TextField.font"));
        list.setForeground(UIManager.getColor("TextField.foreground"));
        this.list.addMouseMotionListener(new JListMouseMotionListener());
        this.list.addMouseListener(new JListMouseAdapter());

        this.list.setFocusable(false);
        this.scrollPane = new JScrollPane(list);
        this.scrollPane.setBorder(null);

        this.popUp.setLayout(new GridBagLayout());
        this.popUp.add(this.scrollPane, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        this.setEditable(true);

        // The document listener starts searches on every insert or removal.
        this.getDocument().addDocumentListener(new ACDocumentListener());

        // getInputMap() is the map used while this field has focus, so the arrow, Enter and Escape
        // bindings below apply only then.
        this.inputMap = getInputMap();
        this.actionMap = getActionMap();

        String actionKey = "downaction";
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        this.inputMap.put(stroke, actionKey);
        this.actionMap.put(actionKey, new LAction("down"));

        actionKey = "upaction";
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        this.inputMap.put(stroke, actionKey);
        this.actionMap.put(actionKey, new LAction("up"));

        actionKey = "selectaction";
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        this.inputMap.put(stroke, actionKey);
        this.actionMap.put(actionKey, new LAction("select"));

        actionKey = "escapeaction";
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        this.inputMap.put(stroke, actionKey);
        this.actionMap.put(actionKey, new LAction("escape"));

        this.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // A fresh focus clears the last pick, so getIdOfSelectedItem returns "" until a
                // new row is accepted.
                selectedItem = null;
            }

            @Override
            public void focusLost(FocusEvent e) {
                hidePopup();
            }
        });
    }

    protected class IdAliasEmail {

        protected String itemId;
        protected String itemAlias;
        protected String itemEmail;

        public IdAliasEmail(String id, String alias, String email) {

            this.itemId = id;
            this.itemAlias = alias;
            this.itemEmail = email;
        }

        public String getId() {
            return itemId;
        }

        @Override
        public String toString() {
            return (this.itemAlias + "<" + this.itemEmail + ">");
        }
    }

    /**
     * Factory for list rows. setSelectedItem and acceptSelection cast the rows back to
     * IdAliasEmail.
     */
    protected Object createItem(String id, String alias, String email) {

        return new IdAliasEmail(id, alias, email);
    }

    /**
     * Cauta in tabela alias_email inregistrarile al caror alias sau email
     * contine textul dat.
     *
     * @param in
     * @return
     */
    protected synchronized Object[] queryItems(String in) {

        // The method is synchronized, so overlapping workers run their queries one after another
        // on this field.
        ArrayList<Object> newListItems = new ArrayList<Object>();

        try {
            String whc = "";
            in = in.replace('\0', '\n');

            // The same %text% pattern is tested on both columns, so a row matches when either the
            // alias or the email contains the input.
            if (!in.equals("")) {
                whc = " and (" + this.aliasColumn + " like " + Common.quoteSql("%" + in + "%") + " or " + this.emailColumn + " like " + Common.quoteSql("%" + in + "%") + ")";
            }
            ResultSet rs = null;

            // Only the alias_email table is queried. For any other table rs stays null, "rs null!"
            // is printed and an empty array is returned.
            if (this.tableName.equals("alias_email")) {
                rs = DBAccess.queryRows("select " + this.selectModifier + " " + this.idColumn + "," + this.aliasColumn + ", " + this.emailColumn + " from " + this.tableName + " where 1=1 " + whc + getGlobalWhereClause() + " limit " + this.maxListSize);
            }

            if (rs != null) {
                while (rs.next()) {
                    String alias = rs.getString(this.aliasColumn);
                    String email = rs.getString(this.emailColumn);

                    // Rows with neither alias nor email are skipped, so they never appear as blank
                    // entries.
                    if ((alias == null || alias.isEmpty()) && (email == null || email.isEmpty())) {
                        continue;
                    }

                    String found = alias;

                    if (found != null && !found.isEmpty()) {
                        found = found + " " + email + " ";
                    } else {
                        found = email;
                    }

                    int i = found.toLowerCase().indexOf(in.toLowerCase());

                    if (i >= 0 && !in.equals("")) {
                        found = "<html>"
                                + found.substring(0, i)
                                + "<b>"
                                + found.substring(i, i + in.length())
                                + "</b>"
                                + found.substring(i + in.length())
                                + "</html>";
                    } else {
                        found = "<html>" + found + "</html>";
                    }

                    // The item stores the raw alias and email and the id column value, read again
                    // by name from the row.
                    newListItems.add(createItem(rs.getString(this.idColumn), alias, email));
                }

                rs.close();
            } else {
                System.err.println("rs null!");
            }

            // Alerting needs non-empty input, so an empty search never turns the field red. Any
            // hit restores the normal colours.
            if (newListItems.isEmpty() && this.alertIfNoMatch && in != null && !in.isEmpty()) {
                Toolkit.getDefaultToolkit().beep();
                this.setBackground(UIManager.getColor("TextField.alertColor") != null ? UIManager.getColor("TextField.alertColor") : Color.PINK);
                this.setForeground(UIManager.getColor("TextField.alertForegroundColor") != null ? UIManager.getColor("TextField.alertForegroundColor") : Color.BLACK);
            } else if (newListItems.size() > 0 && this.alertIfNoMatch) {
                this.setBackground(UIManager.getColor("TextField.background"));
                this.setForeground(UIManager.getColor("TextField.foreground"));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return newListItems.toArray();
    }

    protected class JListMouseMotionListener extends MouseMotionAdapter {

        @Override
        public void mouseMoved(MouseEvent e) {

            JList list = (JList) e.getComponent();
            // Hovering selects the row under the pointer, so a following click or Enter accepts
            // that row.
            list.setSelectedIndex(list.locationToIndex(e.getPoint()));
        }
    }

    protected class JListMouseAdapter extends MouseInputAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // One or two clicks both accept. acceptSelection still needs a selected row and a
            // visible popup.
            if (e.getClickCount() == 2 || e.getClickCount() == 1) {

                acceptSelection();
            }
        }
    }

    /**
     * Listener pentru JTextField
     */
    protected class ACDocumentListener implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent e) {

        }

        @Override
        public void insertUpdate(DocumentEvent e) {

            // Only typing while focused triggers a search, so text set by code on an unfocused
            // field runs no query. Clearing the text hides the popup instead.
            if (e.getDocument().getLength() > 0) {
                if (hasFocus()) {
                    refreshSuggestions(false);
                }
            } else {
                if (alertIfNoMatch) {
                    setBackground(UIManager.getColor("TextField.background"));
                }

                hidePopup();
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {

            // Deleting down to empty hides the popup and resets only the background colour.
            // Otherwise a focused field searches again.
            if (e.getDocument().getLength() == 0) {
                hidePopup();

                if (alertIfNoMatch) {
                    setBackground(UIManager.getColor("TextField.background"));
                }
            } else if (hasFocus()) {
                refreshSuggestions(false);
            }
        }
    }

    public void showPopup() {
        // Reads the whole document and goes through the same background path as typing.
        refreshSuggestions(true);
    }

    /**
     * Fetch suggestions for all text present in the underlying text field.
     *
     * @see #fetchSuggestions(java.lang.String, boolean)
     */
    public void refreshSuggestions(boolean forceShow) {
        try {
            // Passes the entire text; fetchSuggestions narrows it to the part after the last ';'.
            String in = getDocument().getText(0, getDocument().getLength());
            fetchSuggestions(in, forceShow);

        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Can be called programmatically to pick suggestions based on the text
     * after the last ';' of the specified string.
     */
    public void suggest(String in) {
        // Runs the same asynchronous search on the given string rather than on the document text.
        fetchSuggestions(in, true);
    }

    public void fetchSuggestions(final String in, final boolean forceShow) {
        // cancel(true) may interrupt the running search, and a cancelled worker's done only hides
        // the popup.
        if (worker != null) {
            worker.cancel(true);
        }

        worker = new SwingWorker<Object[], Void>() {
            public Object[] computeSuggestions() {
                // Runs on the worker thread, so the database call does not block the event thread.
                if (!isCancelled()) {
                    if (loadingListener != null) {
                        loadingListener.onLoadStart();
                    }

                    // nu sugeram cand cursorul este in mijlocul textului
                    if (getCaretPosition() < getDocument().getLength() && getCaretPosition() > 0) {

                        // Returning null makes done hide the popup.
                        return null;
                    }

                    String rez = "";

                    rez = in.substring(in.lastIndexOf(";") + 1);

                    return queryItems(rez);
                } else {
                    return null;
                }
            }

            @Override
            public void done() {
                try {
                    if (!isCancelled()) {
                        // get() is read only when not cancelled, so a cancelled worker leaves the
                        // previous listItems in place.
                        listItems = get();
                    }
                } catch (java.lang.InterruptedException e) {
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // An empty or null result, or cancellation, hides the popup and still reports the
                // end of loading.
                if (listItems == null || listItems.length == 0 || isCancelled()) {
                    hidePopup();

                    if (loadingListener != null) {
                        loadingListener.onLoadEnd();
                    }
                    return;
                }

                if (!isCancelled() && !getText().equals("")) {
                    popUp.show(SBAutoSuggesterJTextFieldEmail.this, 0, getHeight());
                }

                // The first row is selected so that Enter right away accepts the top suggestion.
                // The popup is then hidden until it is resized.
                list.setListData(listItems);
                list.setSelectedIndex(0);
                popUp.setVisible(false);

                if (loadingListener != null) {
                    loadingListener.onLoadEnd();
                }

                // The width is the list's preferred width plus 30. The height is the row count
                // times the height of row 0 plus 10. Row 0 exists because an empty list returned
                // above.
                Dimension pd = new Dimension((int) list.getPreferredSize().getWidth() + 30,
                        list.getModel().getSize() * list.getCellBounds(0, 0).height + 10);

                // Each side is clamped. With the default bounds, 5 rows of 18 px give 100 and are
                // kept, 40 rows give 730 and are cut to 600, and a preferred width of 150 gives
                // 180, raised to 200.
                pd.width = (minimumPopupSize.width <= pd.width && pd.width <= maximumPopupSize.width
                        ? pd.width
                        : pd.width < minimumPopupSize.width ? minimumPopupSize.width : maximumPopupSize.width);
                pd.height = (minimumPopupSize.height <= pd.height && pd.height <= maximumPopupSize.height
                        ? pd.height
                        : pd.height < minimumPopupSize.height ? minimumPopupSize.height : maximumPopupSize.height);
                popUp.setPreferredSize(pd);

                // Shows the popup again, now with the new preferred size, under the field at its
                // full height.
                if (!isCancelled()) {
                    popUp.show(SBAutoSuggesterJTextFieldEmail.this, 0, getHeight());
                }

            }

            @Override
            public Object[] doInBackground() throws Exception {

                return computeSuggestions();
            }
        };
        worker.execute();
    }

    public void hidePopup() {

        popUp.setVisible(false);
        this.popUp.setVisible(false);
        this.popUp.setVisible(false);

    }

    /*
     * Sets the item with the name of the preselected string
     */
    public void setSelectedItem(String s) {

        // Matches the given text with or without the html wrapper against each row's
        // "alias<email>" form. The loop does not stop, so the last match wins, and no match leaves
        // selectedItem unchanged.
        for (int i = 0; i < this.list.getModel().getSize(); i++) {

            IdAliasEmail in = (IdAliasEmail) list.getModel().getElementAt(i);

            if (in.toString().equals("<html>" + s + "</html>") || in.toString().equals(s)) {

                this.selectedItem = in;
            }
        }

    }


    public void acceptSelection() {
        try {

            // Does nothing unless the popup is visible with a row selected, so Enter on a hidden
            // popup leaves the text as it is.
            if (this.list.getSelectedIndex() == -1 || !popUp.isVisible()) {
                return;
            }

            String allText = this.getDocument().getText(0, getDocument().getLength());

            // Any html and bold tags are stripped from the row text before it is inserted.
            String text = this.list.getSelectedValue().toString().replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "");

            text = text.replace('\n', '\0');
            text = text.replaceAll("<font(.*)font>", "");
            text = text.trim();
            // The ';' appended here starts the next address, so later typing searches only the new
            // segment.
            text = text + ";";

            // inlocuieste textul de dupa ultimul ';' cu elementul selectat
            int lastPos = allText.lastIndexOf(";");
            getDocument().remove(lastPos + 1, getDocument().getLength() - lastPos - 1);
            getDocument().insertString(lastPos + 1, text, null);

            // The insert above fires the document listener and starts a new search, which is
            // cancelled here so the popup does not reopen after a pick.
            if (worker != null) {
                worker.cancel(true);
            }
            hidePopup();
            // Read after hidePopup. Hiding leaves the list selection unchanged, so this is the row
            // just inserted.
            this.selectedItem = (IdAliasEmail) this.list.getSelectedValue();

        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
    }

    public int getMaxListSize() {
        return maxListSize;
    }

    public void setMaxListSize(int maxListSize) {
        this.maxListSize = maxListSize;
    }

    public JPopupMenu getPopUp() {
        return popUp;
    }

    protected class LAction extends AbstractAction {

        public LAction(String s) {
            super(s);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // "Name" is the key the AbstractAction constructor stores the given string under, so
            // each action below is told apart by the word it was built with.
            if (getValue("Name").equals("down")) {
                if (!popUp.isVisible()) {
                    // With the popup hidden, Down opens it asynchronously instead of moving the
                    // selection.
                    showPopup();
                } else {
                    // Moves down by one but stops at the last row.
                    list.setSelectedIndex(
                            list.getSelectedIndex() < list.getModel().getSize() - 1 ? list.getSelectedIndex() + 1 : list.getModel().getSize() - 1);
                }

                scrollToSelected();
            }

            if (getValue("Name").equals("up")) {
                // Moves up but never above row 0. From no selection (-1) it goes to row 0.
                list.setSelectedIndex(list.getSelectedIndex() > 0 ? list.getSelectedIndex() - 1 : 0);
                scrollToSelected();
            }

            if (getValue("Name").equals("select")) {
                acceptSelection();
            }

            if (getValue("Name").equals("escape")) {
                hidePopup();
            }
        }
    }

    /*
     * @return the id of the selected item, or an empty string
     */
    public String getIdOfSelectedItem() {
        if (this.selectedItem != null) {
            return this.selectedItem.getId();
        }
        return "";
    }

    public Dimension getMinimumPopupSize() {
        return minimumPopupSize;
    }

    public void setMinimumPopupSize(Dimension minimumPopupSize) {
        this.minimumPopupSize = minimumPopupSize;
    }

    public Dimension getMaximumPopupSize() {
        return maximumPopupSize;
    }

    public void setMaximumPopupSize(Dimension maximumPopupSize) {
        this.maximumPopupSize = maximumPopupSize;
    }

    public void scrollToSelected() {

        // Compares the visible area with the selected row's bounds to decide whether to scroll.
        Rectangle viewr = scrollPane.getViewport().getViewRect();
        Rectangle listr = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());

        // getCellBounds gives null when no row is selected, so nothing scrolls then.
        if (viewr == null || listr == null) {
            return;
        }

        Rectangle intr = SwingUtilities.computeIntersection((int) viewr.getX(), (int) viewr.getY(),
                (int) viewr.getWidth(), (int) viewr.getHeight(), listr);

        listr = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());

        // Scrolls only when less than one row's height of the selection is visible. The view then
        // moves to 50 px above the row.
        if (intr.getHeight() < list.getCellBounds(0, 0).height) {
            scrollPane.revalidate();
            scrollPane.getViewport().setViewPosition(new Point(listr.x + 10, listr.y - 50));
        }
    }

    /*
     * @return number of items matching an empty search
     */
    public int getItemCount() {
        // Runs the unfiltered query on the calling thread, with the same row limit and the same
        // colour side effect when alerting is on.
        Object[] items = queryItems("");
        if (items != null) {
            return items.length;
        }

        return 0;
    }

    public String getGlobalWhereClause() {
        return globalWhereClause;
    }

    public void setGlobalWhereClause(String globalWhereClause) {
        this.globalWhereClause = globalWhereClause;
    }

    @Override
    public String getText() {
        // Typed newlines are stored as '\0', since acceptSelection and queryItems swap the two
        // characters. Here they are turned back into '\n' for callers.
        return super.getText().replace('\0', '\n');
    }

    /**
     * Indicates if this <code>SBAutoSuggesterJTextFieldEmail</code> is working
     * on something.
     *
     * @return <code>true</code> if this
     * <code>SBAutoSuggesterJTextFieldEmail</code> is working on something,
     * <code>false</code> otherwise
     */
    public boolean isWorking() {
        if (worker == null) {
            return false;
        }

        // True only while the latest worker is STARTED. False before any search has run.
        return worker.getState() == SwingWorker.StateValue.STARTED;
    }

    /**
     * Stops any active searching.
     *
     * @see #isWorking()
     */
    public void cancelSearch() {
        // Only a started worker is cancelled. One still pending or already done is left alone.
        if (worker != null && worker.getState() == SwingWorker.StateValue.STARTED) {
            worker.cancel(true);
        }
    }

    public boolean isAlertIfNoMatch() {
        return alertIfNoMatch;
    }

    public void setAlertIfNoMatch(boolean alertIfNoMatch) {
        this.alertIfNoMatch = alertIfNoMatch;
    }

    /**
     * An interface which defines something which listens to <code>
     * SBAutoSuggesterJTextFieldEmail</code>'s loading events.
     */
    public interface SBLoadingListener {

        /**
         * Called when the loading process starts.
         */
        public void onLoadStart();

        /**
         * Called when the loading process finishes.
         */
        public void onLoadEnd();
    }
}
