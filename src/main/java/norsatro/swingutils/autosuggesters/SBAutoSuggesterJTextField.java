/*
 * Provides a text field that looks up rows of a database table as the user types and offers the
 * matches in a popup list beneath it. Each edit reaches ACDocumentListener, which calls
 * updateSuggestions and loadSuggestions; these run queryItems on a SwingWorker, and done() fills
 * suggestionList, sizes the popup between the minimum and maximum dimensions and shows it. Arrow
 * keys, Enter and mouse clicks move the list selection and call acceptSelection, which writes the
 * chosen row's plain text into the field and keeps the row in selectedItem for
 * getIdOfSelectedItem. When the delete button is enabled, a strip at the right edge of each row
 * marks that row deleted through deleteSelected. init builds the popup, list and key bindings and
 * must run before the other methods; every constructor except the no-argument one calls it.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Cursor;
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
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPanel;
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
import javax.swing.text.Document;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.User;

@SuppressWarnings({"serial", "PMD"})
public class SBAutoSuggesterJTextField extends JTextField {

    // Table name spliced into every query; some values select a special query shape in queryItems
    // and deleteSelected.
    protected String tableName;

    // Column whose text is listed and filtered with like; each result row is read back by this
    // label.
    protected String columnName;

    // Column read as each row's id; the distinct constructors replace it with the SQL literal ''
    // so distinct applies to the text column.
    protected String idColumn;

    protected JScrollPane scrollPane;

    protected JPopupMenu popupMenu;

    protected JList suggestionList;

    protected JPanel listPanel;

    protected InputMap inputMap;

    protected ActionMap actionMap;

    // Appended to every query as its SQL limit, so a list never holds more rows than this.
    protected int maxListSize = 2000;

    // Row the field currently stands for; acceptSelection, setSelectedItem and deleteSelected set
    // it, while focus gain and clearSelection empty it.
    protected IdAndName selectedItem;

    // Last array delivered by a finished worker; done() replaces it only when the worker was not
    // cancelled.
    Object[] listItems;

    // Worker of the most recent load; each new loadSuggestions cancels the previous one first.
    SwingWorker suggestionWorker;

    // Either empty or "distinct", placed right after select in the queries.
    String distinctPrefix = "";

    // Used only in the branch for facturi, proforme, avize and gestiuni; the includeDeleted
    // constructor empties it so deleted rows are listed there too.
    String deletedFilter = " and deleted!='y' ";

    // Lower bound for the popup size computed in done(); when there is no delete button, init
    // lowers the width to 200 on this same Dimension object.
    protected Dimension minimumPopupSize = new Dimension(220, 60);

    protected Dimension maximumPopupSize = new Dimension(300, 600);

    // Concatenated straight after the other conditions in every query, so a non-blank value has to
    // begin with a connective such as and to give valid SQL.
    protected String globalWhereClause = " ";

    // Told when a background query starts and when its results have been handled.
    SBLoadingListener loadingListener = null;

    // When true, queryItems beeps and recolors the field after a non-empty filter finds no rows,
    // and restores the theme colors after a later hit.
    boolean alertIfNoMatch = false;
        
    // Read by init to choose the list renderer and by the mouse listeners; changing it after init
    // affects only the listeners.
    protected boolean showDeleteButton = false;

    // True after a click inside a row's delete strip; other clicks and Enter reset it, so
    // isDeleteButtonPressed lets callers tell the two apart.
    protected boolean deleteButtonPressed = false;

    // Kept as a single instance so acceptSelection can detach it while replacing the text and
    // attach it again afterwards.
    protected ACDocumentListener documentListener = new ACDocumentListener();

    public SBAutoSuggesterJTextField() {
        super();
    }

    // Builds a field over the given table and column, reading ids from idName, without a delete
    // strip.
    public SBAutoSuggesterJTextField(String table, String column, String idName) {
        super();
        tableName = table;
        columnName = column;
        idColumn = idName;
        init();
    }

    public SBAutoSuggesterJTextField(String table, String column, String idName, boolean showDeleteButton) {
        super();
        tableName = table;
        columnName = column;
        idColumn = idName;
        this.showDeleteButton = showDeleteButton;
        init();
    }

    // With isDistinct false, idColumn stays unset and no id column is given.
    public SBAutoSuggesterJTextField(String table, String column, boolean isDistinct) {
        super();
        tableName = table;
        columnName = column;
        if (isDistinct) {
            distinctPrefix = "distinct";
            idColumn = "''";
        }
        init();
    }

    // The where clause is stored before init because init already runs a first query with it.
    public SBAutoSuggesterJTextField(String table, String column, String idName, boolean isDistinct, String whereClause) {
        tableName = table;
        columnName = column;
        idColumn = idName;
        setGlobalWhereClause(whereClause);
        if (isDistinct) {
            distinctPrefix = "distinct";
            idColumn = "''";
        }
        init();
    }

    public SBAutoSuggesterJTextField(String table, String column, String idName, boolean isDistinct, String whereClause, boolean showDeleteButton) {
        super();
        tableName = table;
        columnName = column;
        idColumn = idName;
        setGlobalWhereClause(whereClause);
        if (isDistinct) {
            distinctPrefix = "distinct";
            idColumn = "''";
        }
        this.showDeleteButton = showDeleteButton;
        init();
    }

    // includeDeleted only changes deletedFilter, so it matters only for the tables that use that
    // filter.
    public SBAutoSuggesterJTextField(String table, String column, String idName, boolean includeDeleted, boolean showDeleteButton) {
        super();
        tableName = table;
        columnName = column;
        idColumn = idName;
        if (includeDeleted) {
            deletedFilter = "";
        }
        this.showDeleteButton = showDeleteButton;
        init();
    }

    void setLoadingListener(SBLoadingListener l) {
        loadingListener = l;
    }

    /**
     * Initializes the component. It is called automatically from every
     * constructor except the one without arguments.
     */
    public void init() {
        // The popup takes no focus, so typed keys keep going to the text field while it is open.
        popupMenu = new JPopupMenu();
        popupMenu.setFocusable(false);

        if (showDeleteButton) {
            // The first load runs synchronously on the constructing thread with an empty filter,
            // so building the field queries up to maxListSize rows.
            suggestionList = new JList<>(queryItems(""));
            suggestionList.setCellRenderer(new IconListRenderer());
        } else {
            suggestionList = new JList(queryItems("")) {

                @Override
                public ListCellRenderer getCellRenderer() {

                    DefaultListCellRenderer lcr = (DefaultListCellRenderer) super.getCellRenderer();

                    return lcr;
                }
            };
            // Without a delete strip the rows need less room, so the minimum width drops from 220
            // to 200.
            minimumPopupSize.setSize(new Dimension(200, 60));
        }

        suggestionList.setUI(new FastListUI());
        suggestionList.setFont(UIManager.getFont("TextField.font"));
        suggestionList.setForeground(UIManager.getColor("TextField.foreground"));

        // The two listeners let the pointer move the selection and a click accept it.
        suggestionList.addMouseMotionListener(new JListMouseMotionListener());
        suggestionList.addMouseListener(new JListMouseAdapter());
        
        // The list stays unfocusable so arrow keys keep reaching the field's bindings below
        // instead of the list.
        suggestionList.setFocusable(false);

        scrollPane = new JScrollPane(suggestionList);
        scrollPane.setBorder(null);

        // Weights of 1 with BOTH fill let the scroll pane take the whole popup, whose preferred
        // size done() sets.
        popupMenu.setLayout(new GridBagLayout());
        popupMenu.add(scrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        setEditable(true);

        getDocument().addDocumentListener(documentListener);

        // Each key is mapped to an LAction whose name decides in actionPerformed what the key
        // does.
        inputMap = getInputMap();
        actionMap = getActionMap();

        String actionKey = "downaction";
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("down"));

        actionKey = "upaction";
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("up"));

        actionKey = "selectaction";
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("select"));

        actionKey = "escapeaction";
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        inputMap.put(stroke, actionKey);
        actionMap.put(actionKey, new LAction("escape"));

        addFocusListener(new FocusListener() {

            // Entering the field drops the previous choice, so getIdOfSelectedItem returns ""
            // until a row is accepted again.
            public void focusGained(FocusEvent e) {
                selectedItem = null;
            }

            public void focusLost(FocusEvent e) {
                // Temporary focus losses, such as switching windows, leave the popup open; only a
                // permanent loss hides it.
                if (!e.isTemporary()) {
                    hidePopup();
                }
            }
        });

    }

    // Factory for list rows; an override must still return an IdAndName, because deleteSelected,
    // setSelectedItem, acceptSelection and checkDeleteArea cast rows to that type.
    protected Object newItem(String id, String name, boolean deletable) {
        return new IdAndName(id, name, deletable);
    }

    /**
     * Compiles a list of paires filtered on the given substring.
     *
     * @param s the filter substring. Returns every Pair if it is
     * empty.
     */
    protected synchronized Object[] queryItems(String s) {

        ArrayList<Object> newListItems = new ArrayList<>();
        
        try {
            
          ResultSet rs;
          String whc = "";
          // Document text holds newlines as \0, so the filter is turned back into newlines before
          // it is matched against stored values.
          s = s.replace('\0', '\n');
                        
          if (!s.equals("")) {
            // The filter is wrapped as %s% and passed through Common.quoteSql before being spliced into
            // the SQL text, so an empty filter adds no condition and every row up to maxListSize
            // is listed.
            whc = " and " + columnName + " like " + Common.quoteSql("%" + s + "%");
          }
          // Only these four tables take deletedFilter, so the includeDeleted constructor affects
          // just them.
          if (tableName.equals("facturi") || tableName.equals("proforme") || tableName.equals("avize") || tableName.equals("gestiuni")) {                        
            rs = DBAccess.queryRows("select " + distinctPrefix + " " + idColumn + "," + columnName + " from " + tableName + " where 1=1 " + whc + deletedFilter + getGlobalWhereClause() + " limit " + maxListSize);            
          } else if (tableName.equals("incasari")) {
            // Lists receipts with no row in incasari_facturi, which the left join shows as a null
            // id; the text is serie followed by numar, aliased to columnName so the loop below can
            // read it.
            rs = DBAccess.queryRows("select " + distinctPrefix + " i.incasare_id as " + idColumn + ", i.serie || i.numar AS " + columnName + " FROM incasari AS i "
                    + " LEFT JOIN incasari_facturi ifa ON (i.incasare_id = ifa.incasare_id) "                                
                    + " WHERE 1=1 AND ifa.incasari_facturi_id ISNULL "
                    + whc + getGlobalWhereClause() + " limit " + maxListSize);
          } else if (tableName.equals("delegati")) {
            // delegati also fetches buletin and always hides deleted rows; the branch below
            // therefore serves intocmitori.
            rs = DBAccess.queryRows("select " + distinctPrefix + " " + idColumn + "," + columnName + ",buletin from " + tableName + " where 1=1 and deleted != 'y' " + whc + getGlobalWhereClause() + " limit " + maxListSize);
          } else if (tableName.equals("intocmitori") || tableName.equals("delegati")) {
            rs = DBAccess.queryRows("select " + distinctPrefix + " " + idColumn + "," + columnName + " from " + tableName + " where 1=1 and deleted != 'y' " + whc + getGlobalWhereClause() + " limit " + maxListSize);            
          } else if (tableName.equals("clienti") || tableName.equals("furnizori") || tableName.equals("angajati")) {                        
            // These tables also list deleted rows and fetch the deleted column, which the loop
            // turns into each row's deletable flag.
            rs = DBAccess.queryRows("select " + distinctPrefix + " " + idColumn + ", deleted," + columnName + " from " + tableName + " where 1=1 " + whc + getGlobalWhereClause() + " limit " + maxListSize);            
          } else if (tableName.equals("clienti+furnizori")) {
          
            // Merges both tables grouped by name and cif, so a party present in both appears once;
            // every row gets the constant id -1.
            rs = DBAccess.queryRows("SELECT -1 AS " + idColumn + ", vt.denumire AS " + columnName + ", vt.cif "                           
                            + "FROM ( "
                              + "SELECT client_id AS id, denumire AS denumire, cif AS cif "
                              + "FROM clienti WHERE 1=1 " + whc + getGlobalWhereClause() 
                              + "UNION ALL  "                            
                              + "SELECT furnizor_id AS id, denumire AS denumire, cif AS cif "
                              + "FROM furnizori WHERE 1=1 " + whc + getGlobalWhereClause()
                            + ") AS vt "
                            + "GROUP BY vt.denumire, vt.cif "
                            + "LIMIT " + maxListSize);
          } else {
            // For articole listed by denumire, deleted rows are hidden; other tables list every
            // row up to the limit.
            rs = DBAccess.queryRows("select " + distinctPrefix + " " +
              idColumn + "," + columnName + " from " + tableName +              
              " where 1=1 " + ((tableName.equals("articole") && columnName.equals("denumire")) ? "and deleted!='y' " : "") + whc + getGlobalWhereClause() +
              " limit " + maxListSize);
          }
          
          if (rs != null) {
            while (rs.next()) { 
              String found = rs.getString(columnName);

              // Rows with null or blank text are skipped, so the list can be shorter than the
              // result set.
              if (found == null || found.trim().equals("")) 
                continue;
              
              // The match position is found case-insensitively: for "Alfa SRL" and filter "fa", i
              // is 2 and the row becomes "<html>Al<b>fa</b> SRL</html>".
              int i = found.toLowerCase().indexOf(s.toLowerCase());

              if (i >= 0 && !s.equals("")) {
                found = "<html>" + found.substring(0, i) +
                  "<b>" + found.substring(i, i + s.length()) + "</b>" +
                  found.substring(i + s.length()) + "</html>";
              } else {
                // An empty filter, or text where the filter is not found, is only wrapped in html
                // without bold.
                found = "<html>" + found + "</html>";
              }            
              // the employee of the logged-in user can never be deleted
              if (tableName.equals("clienti") || tableName.equals("furnizori")) {
                // A row is deletable unless its deleted column is y, so rows that are already
                // deleted stay visible but cannot be deleted again.
                newListItems.add(newItem(rs.getString(idColumn), found, !rs.getString("deleted").equalsIgnoreCase("y")));              
              } else if (tableName.equals("angajati")) {
                // The id must parse as an integer; the employee's user is compared by name with
                // the logged-in user, and both must exist for the match.
                int idAngajat = Integer.parseInt(rs.getString(idColumn));
                User user = Angajat.getUser(idAngajat);
                User userLogat = Common.getLoggedUser();

                if (user != null && userLogat != null && user.getNume().equals(userLogat.getNume())) {
                  newListItems.add(newItem(rs.getString(idColumn), found, false));
                } else {
                  newListItems.add(newItem(rs.getString(idColumn), found, !rs.getString("deleted").equalsIgnoreCase("y")));
                }
              } else {
                // Rows of every other table are offered for deletion.
                newListItems.add(newItem(rs.getString(idColumn), found, true));
              }
            }
            rs.close();
          } else {
            System.err.println("rs null!");
          }

          // An empty filter with no rows leaves the colors unchanged; the theme's alert colors are
          // used when defined, else pink and black.
          if (newListItems.size() == 0 && alertIfNoMatch && s != null && !s.isEmpty()) {
            Toolkit.getDefaultToolkit().beep();
            setBackground(UIManager.getColor("TextField.alertColor") != null ? UIManager.getColor("TextField.alertColor") : Color.PINK);
            setForeground(UIManager.getColor("TextField.alertForegroundColor") != null ? UIManager.getColor("TextField.alertForegroundColor") : Color.BLACK);
          } else if (newListItems.size() > 0 && alertIfNoMatch) {            
            setBackground(UIManager.getColor("TextField.background"));
            setForeground(UIManager.getColor("TextField.foreground"));
          }

        } catch (SQLException e) {
          // On a database error the rows gathered so far are returned, so callers get a partial or
          // empty list instead of an exception.
          e.printStackTrace();
        }
        return newListItems.toArray();
    }

    public void deleteSelected() {
        // The row under the list selection also becomes the field's selected item before anything
        // is asked.
        selectedItem = (IdAndName) suggestionList.getSelectedValue();
        // The deletable flag is checked here only for clienti and angajati; those rows get a
        // warning and nothing is changed.
        if (!selectedItem.isDeletable() && tableName.equals("clienti")) {
            Messages.showWarning(null, "Clientul " + selectedItem.toString().replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "") + " a fost deja sters din Nomenclator, "
                    + "totusi pentru a putea efectua cautari\nale documentelor emise pentru acesta, el figureaza in continuare in aceasta lista.", "Atentie!");
            return;
        } else if (!selectedItem.isDeletable() && tableName.equals("angajati")) {
            Messages.showWarning(null, "Nu puteti sterge angajatul aferent userului logat sau angajatii deja stersi din nomenclator.", "Atentie!");
            return;
        }

        String txtMsj = "";

        // Picks the noun inserted into the confirmation question for the known tables; other
        // tables get none.
        if (tableName.equals("delegati")) {
            txtMsj = "delegatului ";
        } else if (tableName.equals("furnizori")) {
            txtMsj = "furnizorului ";
        } else if (tableName.equals("intocmitori")) {
            txtMsj = "intocmitorului ";
        } else if (tableName.equals("clienti")) {
            txtMsj = "clientului ";
        } else if (tableName.equals("articole")) {
            txtMsj = " produsului/serviciului ";
        } else if (tableName.equals("angajati")) {
            txtMsj = "angajatului ";
        } else {
            txtMsj = "";
        }

        // Markup, including anything between <font and font>, is stripped from the name shown; an
        // answer of 1 redraws the list unchanged, and any other answer deletes.
        if (Messages.askYesNo(null, "Doriti stergerea " + txtMsj + selectedItem.toString().replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "").replaceAll("<font(.*)font>", "")
                + "?", "Atentie!") == 1) {
            //ramine nemodificat
            showSuggestions();
        } else {
            // The employee row is marked deleted, and if a user is linked, a second question whose
            // answer 0 also marks that user deleted and removes its angajat_user link.
            if (tableName.equals("angajati")) {
                try {
                    DBAccess.fetchUidWithParams("UPDATE " + tableName + " SET deleted = 'y' WHERE " + idColumn + " = ?", new Object[]{selectedItem.getId()});
                    User user = Angajat.getUser(Integer.parseInt(selectedItem.getId()));
                    if (user != null) {
                        if (Messages.askYesNo(null, "Doriti sa stergeti si userul aferent acestui angajat?", "Atentie") == 0) {
                            try {
                                DBAccess.fetchUidWithParams("UPDATE users SET deleted=? WHERE user_id=?", new Object[]{'y', user.getId()});
                                DBAccess.fetchUidWithParams("DELETE FROM angajat_user WHERE user_id=?", new Object[]{user.getId()});
                                Messages.showSuccess(null, "Utilizatorul a fost sters!", "Atentie!");
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                                Messages.showError(null, "Utilizatorul nu a fost sters!", "Eroare!");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // A failure marking the employee is only printed, while failures in the user
                    // steps are also shown to the user.
                    ex.printStackTrace();
                }
            } else {
                try {
                    // The id is bound as a parameter, and the row is only flagged with deleted =
                    // 'y', not removed.
                    DBAccess.fetchUidWithParams("UPDATE " + tableName + " SET deleted = 'y' WHERE " + idColumn + " = ?", new Object[]{selectedItem.getId()});
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            queryItems("");
            // The list is reloaded from the field's current text so the row's new deleted state
            // shows.
            showSuggestions();
        }
    }

    /**
     * Selects the item under the cursor.
     */
    protected class JListMouseMotionListener extends MouseMotionAdapter {

        /**
         * Hovering selects the row under the pointer, so mouse and keyboard share one selection.
         */
        public void mouseMoved(MouseEvent e) {
            JList list = (JList) e.getComponent();
            if (showDeleteButton) {
                checkDeleteArea(e);
            }
            list.setSelectedIndex(list.locationToIndex(e.getPoint()));
        }
    }

    /**
     * Accepts the choosen item when the users clicks on an item.
     */
    protected class JListMouseAdapter extends MouseInputAdapter {

        /**
         * Single and double clicks both accept; a click in the delete strip first runs
         * deleteSelected, and acceptSelection then returns early if the popup is not visible.
         */
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 || e.getClickCount() == 1) {
                if (showDeleteButton) {
                    if (checkDeleteArea(e)) {
                        deleteButtonPressed = true;
                        deleteSelected();
                    } else {
                        deleteButtonPressed = false;
                    }
                } else {
                    deleteButtonPressed = false;
                }
                acceptSelection();
            }
        }
    }

    /**
     * Listens to the users writings in the textfield.
     */
    protected class ACDocumentListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
        }

        /**
         * Text set while the field lacks focus starts no query; an empty document hides the popup
         * and restores the background.
         */
        public void insertUpdate(DocumentEvent e) {
            if (e.getDocument().getLength() > 0) {
                if (hasFocus()) {
                    updateSuggestions(false);
                }
            } else {
                if (alertIfNoMatch) {
                    setBackground(UIManager.getColor("TextField.background"));
                }
                hidePopup();
            }
        }

        /**
         * Deleting the last character hides the popup; other deletions reload suggestions only
         * while the field has focus.
         */
        public void removeUpdate(DocumentEvent e) {
            if (e.getDocument().getLength() == 0) {
                hidePopup();
                if (alertIfNoMatch) {
                    setBackground(UIManager.getColor("TextField.background"));
                }
            } else {
                if (hasFocus()) {
                    updateSuggestions(false);
                }
            }
        }

    }

    /**
     * Calls <code>updateSuggestions(true)</code>.
     */
    public void showSuggestions() {
        updateSuggestions(true);
    }

    // Passes the raw document text, in which newlines are still \0, to loadSuggestions.
    public void updateSuggestions(final boolean forceShow) {
        try {
            String in = getDocument().getText(0, getDocument().getLength());
            loadSuggestions(in, forceShow);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    public void showSuggestionsFor(final String in) {
        loadSuggestions(in, true);
    }

    // Starts an asynchronous load for the given text; cancelling the previous worker keeps an
    // older, slower query from showing its results after the newer one.
    public void loadSuggestions(final String in, final boolean forceShow) {
        if (suggestionWorker != null) {
            suggestionWorker.cancel(true);
        }

        suggestionWorker = new SwingWorker<Object[], Void>() {

            @Override
            public Object[] doInBackground() throws Exception {
                return loadItems();
            }

            public Object[] loadItems() {
                // The cancelled flag is checked only once, before the query starts, and
                // onLoadStart is called from this background thread.
                if (!isCancelled()) {
                    if (loadingListener != null) {
                        loadingListener.onLoadStart();
                    }

                    return queryItems(in);
                } else {
                    return null;
                }
            }

            @Override
            public void done() {
                // Runs on the event thread after the query; a cancelled worker leaves listItems as
                // it was and takes the early return below.
                try {
                    if (!isCancelled()) {
                        listItems = get();
                    }
                } catch (InterruptedException ignore) {
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // An empty result hides the popup but still reports the end of loading, so a
                // listener's start and end calls stay paired.
                if (listItems == null || listItems.length == 0 || isCancelled()) {
                    hidePopup();
                    if (loadingListener != null) {
                        loadingListener.onLoadEnd();
                    }
                    return;
                }

                if (!(isCancelled() || getText().equals(""))) {                    
                    popupMenu.show(SBAutoSuggesterJTextField.this, 0, getHeight());
                    scrollPane.getHorizontalScrollBar().setValue(0);
                }                
                
                // The new rows replace the old ones and the first is selected, so Enter accepts
                // the top match.
                suggestionList.setListData(listItems);
                suggestionList.setSelectedIndex(0);
                
                popupMenu.setVisible(false);

                if (loadingListener != null) {
                    loadingListener.onLoadEnd();
                }

                // The list is not empty here, so row 0 has bounds; height is rows times row height
                // plus 10, e.g. 5 rows of 18 px give 100, and width is the preferred width plus
                // 30.
                Dimension pd = new Dimension((int)suggestionList.getPreferredSize().getWidth() + 30 , (suggestionList.getModel().getSize() * suggestionList.getCellBounds(0, 0).height + 10));                
                
                // Each side is clamped to the bounds: a width of 180 with a minimum of 200 becomes
                // 200, and 40 rows of 18 px (730) with a maximum of 600 become 600.
                pd.width = (minimumPopupSize.width <= pd.width && pd.width <= maximumPopupSize.width) ? pd.width : (pd.width < minimumPopupSize.width ? minimumPopupSize.width : maximumPopupSize.width);
                pd.height = (minimumPopupSize.height <= pd.height && pd.height <= maximumPopupSize.height) ? pd.height : (pd.height < minimumPopupSize.height ? minimumPopupSize.height : maximumPopupSize.height);

                popupMenu.setPreferredSize(pd);

                if (!isCancelled()) {
                    // The popup opens just below the field, and the horizontal scroll is reset so
                    // rows show from their start.
                    popupMenu.show(SBAutoSuggesterJTextField.this, 0, getHeight());
                    scrollPane.getHorizontalScrollBar().setValue(0);
                }
                
            }

        };

        suggestionWorker.execute();
    }

    /**
     * Hides the Popup.
     */
    public void hidePopup() {
        popupMenu.setVisible(false);
        popupMenu.setVisible(false);
        popupMenu.setVisible(false);
    }

    // Scans the list for a row whose text equals s, alone or wrapped in html; the last match wins,
    // and no match leaves selectedItem as it was.
    public void setSelectedItem(String s) {
        
        for (int i = 0; i < suggestionList.getModel().getSize(); i ++) {
            IdAndName in = (IdAndName)suggestionList.getModel().getElementAt(i);
          
            if (in.toString().equals("<html>" + s + "</html>") || in.toString().equals(s)) {
                selectedItem = in;
            }                        
        }                                        
    }

    /**
     * Accepts the selected item.
     */
    public void acceptSelection() {
        try {
            // Does nothing without a selected row or while the popup is hidden, so Enter in a
            // field with no open list is a no-op.
            if (suggestionList.getSelectedIndex() == -1 || !popupMenu.isVisible()) {
                return;
            }

            Document document = getDocument();
            // The listener is detached so replacing the text does not start another query and
            // reopen the popup.
            document.removeDocumentListener(documentListener);

            document.remove(0, getDocument().getLength());
            String text = suggestionList.getSelectedValue().toString().replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "");
            
            // newlines are kept as \0 in the field; getText() turns them back
            text = text.replace('\n', '\0');
            // The pattern is greedy, so everything from the first <font to the last font> is
            // removed.
            text = text.replaceAll("<font(.*)font>", "");
            text = text.trim();
            document.insertString(0, text, null);
            
            document.addDocumentListener(documentListener);

            // A load still running could otherwise reopen the popup after the choice.
            if (suggestionWorker != null) {
                suggestionWorker.cancel(true);
            }

            hidePopup();

            selectedItem = (IdAndName)suggestionList.getSelectedValue();
            
            // The caret goes to the start so a long name shows from its beginning; focus then
            // moves on to the next component.
            setCaretPosition(0);
            requestFocus();
            transferFocus();
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
    }

    public void clearSelection() {
        selectedItem = null;
    }

    /**
     * Returns the maximum size of the suggestion list (default=2000).
     */
    public int getMaxListSize() {
        // The limit applies per query, so changing it takes effect on the next load.
        return maxListSize;
    }

    /**
     * Sets the maximum size of the suggestion list.
     */
    public void setMaxListSize(int maxListSize) {
        this.maxListSize = maxListSize;
    }

    public JPopupMenu getPopUp() {
        return popupMenu;
    }

    /**
     * A class that provides functionality for pressing Down, Up (Navigating
     * between suggested items), Enter, and Escape.
     */
    protected class LAction extends AbstractAction {

        public LAction(String key) {
            super(key);
        }

        /**
         * The action's name, given in init, chooses the behavior.
         */
        public void actionPerformed(ActionEvent e) {
            if (getValue(Action.NAME).equals("down")) {
                // With the popup hidden, Down starts an asynchronous load of the current text
                // instead of moving the selection.
                if (!popupMenu.isVisible()) {
                    showSuggestions();
                } else {
                    // Moves one row down and stops at the last one: in a list of 3, index 2 stays
                    // 2.
                    suggestionList.setSelectedIndex((suggestionList.getSelectedIndex() < (suggestionList.getModel().getSize() - 1)) ? (suggestionList.getSelectedIndex() + 1) : (suggestionList.getModel().getSize() - 1));
                }
                scrollToSelected();

            }

            if (getValue(Action.NAME).equals("up")) {
                // Moves one row up and stops at 0, which also applies when nothing is selected.
                suggestionList.setSelectedIndex((suggestionList.getSelectedIndex() > 0) ? (suggestionList.getSelectedIndex() - 1) : (0));
                scrollToSelected();
            }

            if (getValue(Action.NAME).equals("select")) {
                // Clears the delete flag so callers see a keyboard acceptance.
                deleteButtonPressed = false;
                acceptSelection();
            }

            if (getValue(Action.NAME).equals("escape")) {
                hidePopup();
            }
        }
    }

    public String getIdOfSelectedItem() {
        // Returns "" when no row has been accepted or the choice was cleared.
        if (selectedItem != null) {
            return selectedItem.getId();
        } else {
            return "";
        }
    }

    /**
     * @return the minimumPopupSize
     */
    public Dimension getMinimumPopupSize() {
        return minimumPopupSize;
    }

    /**
     * @param minimumPopupSize the minimumPopupSize to set
     */
    public void setMinimumPopupSize(Dimension minimumPopupSize) {
        this.minimumPopupSize = minimumPopupSize;
    }

    /**
     * @return the maximumPopupSize
     */
    public Dimension getMaximumPopupSize() {
        return maximumPopupSize;
    }

    /**
     * @param maximumPopupSize the maximumPopupSize to set
     */
    public void setMaximumPopupSize(Dimension maximumPopupSize) {
        this.maximumPopupSize = maximumPopupSize;
    }

    public void scrollToSelected() {
        // Scrolls only when the selected row is less than one row height in view.
        Rectangle viewr = scrollPane.getViewport().getViewRect();

        // With no selection the cell bounds are null and nothing is scrolled.
        Rectangle listr = suggestionList.getCellBounds(suggestionList.getSelectedIndex(), suggestionList.getSelectedIndex());
                        
        if (viewr == null || listr == null) {
            return;
        }

        // computeIntersection writes its result into listr, so the cell bounds are fetched again
        // before they serve as the scroll target.
        Rectangle intr = SwingUtilities.computeIntersection((int) viewr.getX(), (int) viewr.getY(), (int) viewr.getWidth(), (int) viewr.getHeight(), listr);

        listr = suggestionList.getCellBounds(suggestionList.getSelectedIndex(), suggestionList.getSelectedIndex());

        if (intr.getHeight() < suggestionList.getCellBounds(0,0).height) {
            scrollPane.revalidate();
            // Puts the view 50 pixels above the selected row and 10 to the right of its x.
            scrollPane.getViewport().setViewPosition(new Point(listr.x + 10, listr.y - 50));
        }
    }

    public int countItems() {
        // Runs a full synchronous query on the caller's thread, so the count is capped at
        // maxListSize and leaves out blank rows.
        Object[] items = queryItems("");
        if (items != null) {
            return items.length;
        } else {
            return 0;
        }
    }

    public String getGlobalWhereClause() {
        return globalWhereClause;
    }

    public void setGlobalWhereClause(String globalWhereClause) {
        this.globalWhereClause = globalWhereClause;
    }

    public String getText() {
        // Turns the stored \0 characters back into newlines; updateSuggestions reads the document
        // directly, which is why queryItems converts them as well.
        return super.getText().replace('\0', '\n');
    }

    public boolean isWorking() {
        if (suggestionWorker == null) {
            return false;
        } else {
            // True only while the worker is in the STARTED state, so a pending or finished worker
            // reports false.
            return suggestionWorker.getState() == SwingWorker.StateValue.STARTED;
        }
    }

    public void cancelSuggestions() {

        // Only a worker in the STARTED state is cancelled.
        if (suggestionWorker != null && suggestionWorker.getState() == SwingWorker.StateValue.STARTED) {
            suggestionWorker.cancel(true);
        }
    }

    /**
     * @return the alertIfNoMatch
     */
    public boolean isAlertIfNoMatch() {
        return alertIfNoMatch;
    }

    /**
     * @param alertIfNoMatch the alertIfNoMatch to set
     */
    public void setAlertIfNoMatch(boolean alertIfNoMatch) {
        this.alertIfNoMatch = alertIfNoMatch;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }
    
    public boolean checkDeleteArea(MouseEvent e) {
        // The strip is the last 15 pixels of the list's width: with a width of 220, x must be
        // above 205.
        if (suggestionList.getSize().width - e.getPoint().x < 15) {
            // The strip answers true even for rows that cannot be deleted; the tooltip and cursor
            // show the difference, and deleteSelected handles the rest.
            if (!((IdAndName)suggestionList.getModel().getElementAt(suggestionList.getSelectedIndex())).isDeletable()) {
                suggestionList.setToolTipText("Nu puteti sterge inregistrarea");
                suggestionList.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));            
            } else {
                suggestionList.setToolTipText("Stergeti inregistrarea");
                suggestionList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));            
            }
            return true;
        } else {
            suggestionList.setToolTipText("");
            suggestionList.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return false;
        }                
    }

    public boolean isDeleteButtonPressed() {
        return deleteButtonPressed;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // suggestionList is null until init runs, for example with the no-argument constructor, so
        // it is named only once it exists: "city" gives "list_city".
        if(this.suggestionList != null) {
            this.suggestionList.setName("list_" + getName());
        }
    }

	public int getElementCount() {
		// Counts rows from the last completed load, not the rows in the database.
		return suggestionList.getModel().getSize();
	}

    // onLoadStart runs on the worker's background thread and onLoadEnd on the event thread, in
    // done().
    public interface SBLoadingListener {

        void onLoadStart();

        void onLoadEnd();
    }

}
