package norsatro.swingutils.autosuggesters;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.db.DBAccess;

/**
 * Suggests employees (each with the gestiune that holds the inventory objects given to them),
 * gestiuni, or both, depending on the mode.
 */
@SuppressWarnings("serial")
public class SBAutoSuggesterJTextFieldAngajati extends SBAutoSuggesterJTextField {

    public static final int MODE_ANGAJATI = 0;

    public static final int MODE_GESTIUNI = 1;

    public static final int MODE_TOATE = 2;

    public static final int DEFAULT_MODE = MODE_ANGAJATI;

    /**
     * Both queries return the same columns in the same order, so UNION ALL can join them. tip
     * records which table a row came from.
     */
    private static final String QUERY_ANGAJATI = "SELECT angajat_id AS id, nume AS denumire, ifnull(gestiune_id, 0) AS gestiune_id, 'a' AS tip "
            + "FROM angajati WHERE deleted != 'y' AND nume LIKE ? ";

    /**
     * Gestiuni of type 4 are the employees' own gestiuni, offered through the employees.
     */
    private static final String QUERY_GESTIUNI = "SELECT gestiune_id AS id, denumire, gestiune_id, 'g' AS tip "
            + "FROM gestiuni WHERE deleted != 'y' AND tip != 4 AND denumire LIKE ? ";

    private int mode;

    public SBAutoSuggesterJTextFieldAngajati(int mode) {
        super();
        this.mode = mode;
        init();
    }

    /**
     * Takes effect on the next query. The list already shown is not refreshed.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected synchronized Object[] queryItems(String in) {
        ArrayList<Object> items = new ArrayList<>();
        in = in.replace('\0', '\n');
        String like = "%" + in + "%";
        String query;
        Object[] params;
        if (mode == MODE_GESTIUNI) {
            query = QUERY_GESTIUNI;
            params = new Object[]{like};
        } else if (mode == MODE_TOATE) {
            // params follow the placeholders in order, gestiuni first and then angajati.
            query = QUERY_GESTIUNI + " UNION ALL " + QUERY_ANGAJATI;
            params = new Object[]{like, like};
        } else {
            query = QUERY_ANGAJATI;
            params = new Object[]{like};
        }
        try {
            // tip DESC lists gestiuni ('g') before employees ('a'), with names sorted
            // case-insensitively within each group.
            ResultSet rs = DBAccess.queryRowsWithParams(query + " ORDER BY tip DESC, denumire COLLATE NOCASE LIMIT " + maxListSize, params);
            while (rs != null && rs.next()) {
                String found = rs.getString("denumire");
                if (found == null || found.trim().isEmpty()) {
                    continue;
                }
                int i = found.toLowerCase().indexOf(in.toLowerCase());
                // An empty search matches every row, and nothing is bolded then.
                if (i >= 0 && !in.isEmpty()) {
                    found = found.substring(0, i) + "<b>" + found.substring(i, i + in.length()) + "</b>" + found.substring(i + in.length());
                }
                // An employee without a gestiune gets gestiune_id 0, through the ifnull in
                // QUERY_ANGAJATI.
                items.add(new Item(rs.getString("id"), "<html>" + found + "</html>", rs.getString("tip").charAt(0), rs.getInt("gestiune_id")));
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
     * Selects the entry with this name and puts the name in the field.
     */
    @Override
    public void setSelectedItem(String s) {
        // find runs a database query. An unknown name leaves nothing selected.
        selectedItem = find(s);
        // The listener is detached so writing the name does not start a new search.
        getDocument().removeDocumentListener(documentListener);
        setText(s);
        getDocument().addDocumentListener(documentListener);
    }

    /**
     * The accepted entry or, when none was accepted (focus resets it), the entry named as the
     * text in the field.
     */
    private Item getItem() {
        if (selectedItem != null) {
            return (Item) selectedItem;
        }
        return find(getText().trim());
    }

    private Item find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Item found = null;
        // Keeps the last entry whose plain name equals name, ignoring case. In MODE_TOATE, an
        // employee with the same name as a gestiune wins, because employees come last.
        for (Object o : queryItems(name)) {
            if (((Item) o).getPlainName().equalsIgnoreCase(name)) {
                found = (Item) o;
            }
        }
        return found;
    }

    /**
     * 'a' for an employee, 'g' for a gestiune, ' ' when nothing is selected.
     */
    public char getTipSelectedItem() {
        Item item = getItem();
        return item == null ? ' ' : item.tip;
    }

    /**
     * The gestiune chosen, or the gestiune of the employee chosen; -1 when nothing is selected.
     */
    public int getGestiuneIdOfSelectedItem() {
        Item item = getItem();
        return item == null ? -1 : item.gestiuneId;
    }

    public int getAngajatIdOfSelectedItem() {
        Item item = getItem();
        // Only tip 'a' rows carry an angajat_id in the id column.
        return item != null && item.tip == 'a' ? Integer.parseInt(item.getId()) : -1;
    }

    /**
     * A suggestion that also records its source table and gestiune. It is never deletable.
     */
    private static class Item extends IdAndName {

        final char tip;

        final int gestiuneId;

        Item(String id, String name, char tip, int gestiuneId) {
            super(id, name, false);
            this.tip = tip;
            this.gestiuneId = gestiuneId;
        }

        String getPlainName() {
            // Removes the markup queryItems adds, so the name can be compared with typed text.
            return getName().replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "");
        }
    }
}
