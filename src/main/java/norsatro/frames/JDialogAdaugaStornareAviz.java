/*
 * Builds a modal Swing dialog in which the user searches issued avize (delivery notes) by client,
 * dates, series, number, currency and language, checks one row, and gets back the lines to
 * stornate as negated Articol objects. AvizeTableModel.getData runs one SQLite query that sums,
 * per aviz, what was already stornated by position and what was already invoiced, and keeps only
 * avize with something left. A checked row goes through CheckBoxTextFieldCell, whose listener and
 * the model's setValueAt keep a single row checked and copy its client into the search fields.
 * onStorneaza then reloads that aviz's articles, trims each by what was already stornated, fills
 * lista_articole, sets confirmat and disposes. The caller reads the result through the getters
 * once the dialog closes.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Client;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.groupableheaderx.ColumnGroup;
import norsatro.swingutils.groupableheaderx.GroupableTableColumnModel;
import norsatro.swingutils.groupableheaderx.GroupableTableHeader;

/**
 * Column positions differ between VAT payers and non-payers, so row values are always reached
 * through the coloana* fields rather than fixed numbers. The one exception is the explicit indices
 * in onStorneaza, which only match the row layouts built in getData.
 */
public class JDialogAdaugaStornareAviz extends javax.swing.JDialog
{

    public String getDenumireClient() {
        return denumire_client;
    }

    public void setDenumireClient(String denumire_client) {
        this.denumire_client = denumire_client;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getSimbol() {
        return simbol;
    }

    public void setSimbol(String simbol) {
        this.simbol = simbol;
    }

    public String getCod_limba() {
        return cod_limba;
    }

    public void setCod_limba(String cod_limba) {
        this.cod_limba = cod_limba;
    }

    /**
     * Holds the result after a confirmed storno: one negated, quantity-reduced Articol per line
     * still open on the chosen aviz. It starts empty in both constructors and is only filled by
     * onStorneaza.
     */
    public ArrayList<Articol> getLista_articole() {
        return lista_articole;
    }

    public void setLista_articole(ArrayList<Articol> lista_articole) {
        this.lista_articole = lista_articole;
    }
    /**
     * Set to true by CheckBoxTextFieldCell.getCellEditorValue when the typed amount is rejected.
     * onStorneaza clears it, stops editing and checks it, so a bad value stops the storno before
     * anything is built.
     */
    boolean invalidValue = false;
    AvizeTable avizeTable;
    AvizeTableModel avizeTableModel;
    /**
     * Decimal places used for rounding values and VAT. onStorneaza overwrites it with the
     * client_precizie of the chosen row.
     */
    int precizie;
    private String denumire_client;
    private String cif;
    private String simbol;
    private String cod_limba;
    private ArrayList<Articol> lista_articole;
    SBDatePicker dateFrom;
    SBDatePicker dateTo;
    /**
     * Read once when the dialog is created. When true, the amount shown next to the checkbox
     * cannot be edited, because getData passes editable = tip_factura 'n' && !stornoPePozitii.
     */
    boolean stornoPePozitii = Common.isStornoPePozitii();
    /**
     * The client currently selected in the search panel. It is changed by setClient, so a checked
     * row, a typed client and a cleared selection all pass through the same place.
     */
    private Client client = null;
    //Clientul primit la deschiderea dialogului
    private Client clientInitial = null;
    //Returneaza daca se modifica clientul initial pentru storno
    boolean clientNou = false;
    /**
     * confirmClientChange sets this to true when the user answers no to replacing the initial
     * client. It is exposed through isCancelat.
     */
    boolean cancelat = false;
    /**
     * True only after the user agreed in confirmClientChange to drop the initial client for the
     * client of the selected aviz. Every other path through that method resets it to false.
     */
    boolean schimbareClientInitial = false;
    //Daca se confirma stornarea , adica user-ul iese printr-un click pe butonul confirma
    boolean confirmat = false;
    //Identificatorul avizului pe car eil stornez
    String avizSelectat = "";
    /**
     * Series plus number of the checked row, for example "AV" + "123" gives "AV123". It is only
     * set when a client was already selected at the moment of checking.
     */
    String identificatorAviz = "";
    /**
     * Column whose value caps the amount accepted in the checkbox text field. Column 4 holds the
     * aviz value in both table layouts.
     */
    int coloanaValoareMaxima = 4;
    /**
     * Defaults for the VAT-payer layout. initializeData, called by both constructors, replaces
     * them according to Common.getPlatitorTva().
     */
    int coloanaSelectie = 7;
    int coloanaEditare = 8;
    int coloanaAvizId = 10;
    int coloanaTvaId = 11;
    int coloanaCif = 15;
    int coloanaAdresa = 16;
    //Daca nu s-a selectat nici un aviz de sotrnat
    boolean deselectat = false;
    /**
     * The first load, made from the constructor, is capped at limitRezultate rows; getData clears
     * this flag, so every later filter runs without a LIMIT.
     */
    boolean primaIncarcare = true;
    /**
     * Row cap for the first load. When the kept row count reaches it, labelMesaj tells the user
     * that only the first results are shown.
     */
    int limitRezultate = 100;

    /**
     * Prefills the client from the caller. setClientInfo resolves the name, CIF and address to a
     * Client, and that client is stored as clientInitial so confirmClientChange can later warn
     * when the user picks an aviz of another client.
     */
    public JDialogAdaugaStornareAviz(java.awt.Dialog parent, boolean modal, String _denumire_client, String _cif, String _simbol, String _cod_limba, int precizie, String adresa)
    {
        super(parent, modal);
        setResizable(false);
        // Integer division sizes the dialog. A 1920x1080 screen gives 1536x864 (80%). An exact
        // 1024x768 screen gets 98% width, 1003x614, so the wide table fits.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024 && dim.height == 768)
        {
            this.setPreferredSize(new Dimension(98 * dim.width / 100, dim.height * 8 / 10));
        }
        else
        {
            this.setPreferredSize(new Dimension(8 * dim.width / 10, dim.height * 8 / 10));
        }
        this.setResizable(true);

        // The components must exist before the table is added to panelRezultate and before
        // initializeData fills the date pickers and combos.
        initComponents();
        avizeTable = new AvizeTable(panelRezultate);
        panelRezultate.add(avizeTable);
        // When the named facility is allowed, the language and currency filters are hidden. They
        // keep their values, and getData still filters on them.
        if(Versiuni.isAllowed(Facilitate.FACTURI_EXTERNE)){
            labelLimba.setVisible(false);
            comboLimba.setVisible(false);
        }
        if(Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)){
            labelMoneda.setVisible(false);
            comboMoneda.setVisible(false);
        }
        // Simbol and cod_limba must be set before initializeData, which preselects the combo items
        // matching them.
        setCif(_cif);
        setSimbol(_simbol);
        setCod_limba(_cod_limba);
        this.precizie = precizie;
        setClientInfo(true, _denumire_client, _cif, adresa);
        // Taken right after setClientInfo, so clientInitial is whatever Client.findClientOrInvoice
        // returned, possibly null. In that case confirmClientChange never asks anything.
        clientInitial = this.getClient();
        lista_articole = new ArrayList<Articol>();
        // Runs the first, limited query. The table and the "no results" panel are already in their
        // final state when the constructor returns.
        initializeData();

        // The form built by initComponents is wrapped in a scroll pane. On small screens the whole
        // dialog scrolls, 30 pixels per wheel step, instead of cutting off the results.
        JPanel main = (JPanel) (this.getContentPane());
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        this.avizeTable.setName("tableRezultate");
        this.setLocationRelativeTo(parent);
    }

    /**
     * Same as the other constructor, but no client is preset. clientInitial stays null, so a
     * storno for any client goes through without the change prompt.
     */
    public JDialogAdaugaStornareAviz(java.awt.Dialog parent, boolean modal, String _simbol, String _cod_limba, int precizie)
    {
        super(parent, modal);
        setResizable(false);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024 && dim.height == 768)
        {
            this.setPreferredSize(new Dimension(98 * dim.width / 100, dim.height * 8 / 10));
        }
        else
        {
            this.setPreferredSize(new Dimension(8 * dim.width / 10, dim.height * 8 / 10));
        }
        this.setResizable(true);
        initComponents();
        avizeTable = new AvizeTable(panelRezultate);
        panelRezultate.add(avizeTable);
        avizeTable.setName("tableRezultate");
        if(Versiuni.isAllowed(Facilitate.FACTURI_EXTERNE)){
            labelLimba.setVisible(false);
            comboLimba.setVisible(false);
        }
        if(Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)){
            labelMoneda.setVisible(false);
            comboMoneda.setVisible(false);
        }
        setSimbol(_simbol);
        setCod_limba(_cod_limba);
        this.precizie = precizie;
        lista_articole = new ArrayList<Articol>();
        initializeData();

        JPanel main = (JPanel) (this.getContentPane());
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        this.avizeTable.setName("tableRezultate");
        this.setLocationRelativeTo(parent);
    }

    /**
     * Fills filters and data, in this order: date range, series, currency, language, table model
     * and first load, then the column indices. getData reads the combos and date pickers, so the
     * filters must be set before refreshData.
     */
    private void initializeData()
    {
        // The start date is the first day of the month of the activity date for "AV". For example
        // an activity date of the 17th of a month gives the 1st of that month; the end date is
        // today.
        Date ds = Common.getActivityDate("AV");
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(ds);
        gc.set(GregorianCalendar.DATE, 1);
        dateFrom = new SBDatePicker(gc.getTime());
        dateTo = new SBDatePicker(new Date());
        panelDataDe.add(dateFrom);
        panelDataPana.add(dateTo);
        // Series of type 'a' are shifted one place to the right so that index 0 can hold a "Toate"
        // entry. getData only adds a series condition when the selected index is above 0.
        Serie[] serii = Common.getSeries('a');
        Serie[] listaSerii = new Serie[serii.length + 1];
        Serie toateSerie = new Serie("", "Toate", -1, "");
        for (int i = serii.length; i >= 1; i--)
        {
            listaSerii[i] = serii[i - 1];
        }
        listaSerii[0] = toateSerie;
        comboSerie.setModel(new javax.swing.DefaultComboBoxModel(listaSerii));
        // adaugam monedele appei in combo box
        Moneda[] monede = Common.getMonede();
        // Each matching currency is selected in turn, so the last match wins. If none matches, the
        // combo keeps its default selection and simbol is then read back from that selection.
        comboMoneda.setModel(new javax.swing.DefaultComboBoxModel(monede));
        for (int i = 0; i < comboMoneda.getItemCount(); i++)
        {
            if (((Moneda) comboMoneda.getItemAt(i)).getSimbol().equals(this.getSimbol()))
            {
                comboMoneda.setSelectedItem((Moneda) comboMoneda.getItemAt(i));
            }
        }
        // adaugam limbile appei in combo box
        Limba[] limbi = Common.getLimbi();
        comboLimba.setModel(new javax.swing.DefaultComboBoxModel(limbi));
        for (int i = 0; i < comboLimba.getItemCount(); i++)
        {
            if (((Limba) comboLimba.getItemAt(i)).getCodLimba().equals(this.getCod_limba()))
            {
                comboLimba.setSelectedItem((Limba) comboLimba.getItemAt(i));
            }
        }
        // simbol and cod_limba are reread from the combos, so they always hold an item that really
        // exists, even if the caller passed an empty or unknown code.
        setSimbol(((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol());
        setCod_limba(((Limba) comboLimba.getItemAt(comboLimba.getSelectedIndex())).getCodLimba());
        // The model's constructor picks the column set from the VAT status. refreshData then calls
        // getData and, for VAT payers, builds the grouped headers.
        avizeTableModel = new AvizeTableModel();
        avizeTable.setModel(avizeTableModel);
        avizeTableModel.refreshData();
        avizeTable.updateColumnWidths();
        showResults(avizeTable.getRowCount() > 0);
        sbClient.getSbTextField().setName("tfDenumireClient");
        try
        {
            // The second Storneaza button, above the table, is only shown for 25 or more rows,
            // where the button below would be out of view.
            butonStorneazaJos.setVisible(avizeTableModel.getRowCount() >= 25);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        // The indices follow the row arrays built in getData. For VAT payers: 6 is the checkbox
        // cell, 7 the editable VAT, 9 aviz_id, 10 cota_TVA, 14 CIF, 15 address. Without VAT: 5
        // checkbox, 6 aviz_id, 7 cota_TVA, 9 CIF, 10 address.
        if (Common.getPlatitorTva() == 'y')
        {
            coloanaSelectie = 6;
            coloanaEditare = 7;
            coloanaAvizId = 9;
            coloanaTvaId = 10;
            coloanaCif = 14;
            coloanaAdresa = 15;
        }
        else
        {
            coloanaSelectie = 5;
            coloanaAvizId = 6;
            coloanaTvaId = 7;
            coloanaCif = 9;
            coloanaAdresa = 10;
        }
    }

    /**
     * Results table with a two-level grouped header. Reordering is disabled because every lookup
     * relies on fixed column positions.
     */
    private class AvizeTable extends SBJTable
    {

        /**
         * The header is added to the panel by hand as well as set on the table, because the table
         * sits in a BoxLayout panel rather than in a scroll pane's header slot.
         */
        public AvizeTable(JPanel panel)
        {
            this.setRowSelectionAllowed(true);
            this.setColumnSelectionAllowed(false);
            GroupableTableColumnModel columnModel = new GroupableTableColumnModel();
            setColumnModel(columnModel);
            GroupableTableHeader tableHeader = new GroupableTableHeader(columnModel, Color.LIGHT_GRAY);
            SortButtonRenderer renderer = new SortButtonRenderer();
            renderer.setBorder(new LineBorder(Color.BLACK));
            tableHeader.setDefaultRenderer(renderer);
            tableHeader.setPreferredSize(new Dimension(10, 60));
            tableHeader.setMinimumSize(new Dimension(10, 60));
            tableHeader.setReorderingAllowed(false);
            panel.add(tableHeader);
            setTableHeader(tableHeader);
        }

        /**
         * A new renderer is built on every call. Column 0 wraps long client names over several
         * lines, and the checkbox column draws a checkbox plus the remaining amount. For VAT
         * payers, the editable VAT column is recoloured for checked rows.
         */
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            TableCellRenderer renderer;
            if (column == 0)
            {
                renderer = new MultiLineCellRenderer(this);
            }
            else if (Common.getPlatitorTva() == 'y')
            {
                if (column == coloanaSelectie)
                {
                    renderer = new CheckBoxTextFieldCell(row, column);
                }
                else if (column == coloanaEditare)
                {
                    renderer = new ColoredCellLabel();
                }
                else
                {
                    renderer = new CellLabel();

                }
            }
            else
            {
                if (column == coloanaSelectie)
                {
                    renderer = new CheckBoxTextFieldCell(row, column);
                }
                else
                {
                    renderer = new CellLabel();

                }
            }
            return renderer;
        }

        /**
         * The checkbox column gets a fresh CheckBoxTextFieldCell bound to the row. For VAT payers,
         * the VAT column is edited as a BigDecimal through SBDefaultCellEditor; every other column
         * falls back to the default editor.
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column)
        {
            if (Common.getPlatitorTva() == 'y')
            {
                if (column == coloanaSelectie)
                {
                    return new CheckBoxTextFieldCell(row, column);
                }
                else if (column == coloanaEditare)
                {
                    return new SBDefaultCellEditor(new JTextField());
                }
                else
                {
                    return super.getCellEditor(row, column);
                }
            }
            else
            {
                if (column == coloanaSelectie)
                {
                    return new CheckBoxTextFieldCell(row, column);
                }
                else
                {
                    return super.getCellEditor(row, column);
                }
            }
        }
    }

    /**
     * Rows hold more values than there are column names. The extra ones, such as ids, rate,
     * maxima, precision, CIF and address, are only read by index through getValueAt.
     */
    public class AvizeTableModel extends SBAbstractTableModel
    {

        /**
         * For VAT payers, columns 4 and 5 show the aviz values and columns 6 to 8 the amounts left
         * to stornate. refreshData groups them under two header captions.
         */
        public AvizeTableModel()
        {
            if (Common.getPlatitorTva() == 'y')
            {
                columnNames = new String[]
                        {
                                "Client", "Serie", "Numar", "Data", "Valoare fara TVA", "TVA", "Valoare fara TVA", "TVA", "Total"
                        };
                preferredColumnWidths = new int[]
                        {
                                140, 60, 60, 70, 70, 80, 100, 70, 80
                        };
            }
            else
            {
                columnNames = new String[]
                        {
                                "Client", "Serie", "Numar", "Data", "Valoare", "Valoare de stornat"
                        };
                preferredColumnWidths = new int[]
                        {
                                150, 70, 70, 80, 75, 100
                        };
            }
        }

        /**
         * Only the checkbox column is always editable. For VAT payers, the VAT column is editable
         * only when the StorneazaCellValue of that row was built editable.
         */
        @Override
        public boolean isCellEditable(int row, int col)
        {
            if (Common.getPlatitorTva() == 'y')
            {
                if (col == coloanaSelectie)
                {
                    return true;
                }
                else if (col == coloanaEditare)
                {
                    return ((StorneazaCellValue) this.getValueAt(row, coloanaSelectie)).isEditable();
                }
            }
            else
            {
                if (col == coloanaSelectie)
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Keeps at most one checked row. When not deselecting, every row's checkbox value is first
         * cleared, then the value for this row is toggled. The editor hands back the same object
         * the loop just cleared, so false becomes true and only this row stays checked.
         */
        @Override
        public void setValueAt(Object value, int row, int col)
        {
            if (col == coloanaSelectie)
            {
                /**
                 * Se selecteaza rand pe rand. In textul avizului se va situa pe randul avizului selectat. Se determina daca
                 * a mai fost checked altcineva. Daca a mai fost se proceseaza mesajul.
                 * Pana cand nu se apasa un alt buton de selectie. In cazul acesta se va sterge randul de selectie
                 */
                for (int i = 0; i < this.getRowCount(); i++)
                {
                    // deselectat is set by the checkbox listener when the user unchecks. In that
                    // case nothing is cleared or toggled, and the unchecked value is stored as it
                    // is.
                    if (!deselectat)
                    {
                        ((StorneazaCellValue) this.getValueAt(i, coloanaSelectie)).setChecked(false);
                    }
                }
            }
            data.get(row)[col] = value;
            if (!deselectat && col == coloanaSelectie)
            {
                ((StorneazaCellValue) this.getValueAt(row, coloanaSelectie)).setChecked(!((StorneazaCellValue) value).isChecked());
            }
            fireTableCellUpdated(row, col);
            // For VAT payers, the VAT cell of the chosen row is opened for editing after the
            // current event finishes. Calling editCellAt directly would run while the checkbox
            // editor is still being stopped.
            if (col == coloanaSelectie)
            {
                if (Common.getPlatitorTva() == 'y')
                {
                    final int selectedRow = row;
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            avizeTable.editCellAt(selectedRow, coloanaEditare);
                        }
                    });
                    fireTableDataChanged();
                }
            }
        }

        /**
         * Builds the rows from one query and then filters again in Java. The SQL HAVING keeps
         * avize whose value differs from the negated sum of invoiced and stornated amounts; the
         * loop then drops those where nothing, value or value with VAT, is left.
         */
        @Override
        public ArrayList<Object[]> getData()
        {
            ArrayList<Object[]> results = new ArrayList<Object[]>();

            String dataInceput;
            String dataSfarsit;
            try
            {
                dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
                dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
            }
            catch (Exception e)
            {
                dataInceput = "";
                dataSfarsit = "";
            }

            // Every filter becomes a LIKE pattern. Empty fields give "%%", which matches any
            // non-null value.
            String denClient = "%" + sbClient.getText() + "%";
            // The CIF filter is lowercased and loses every "ro", so "RO123 " becomes "%123%". This
            // matches the stored CIF whether or not it carries the country prefix.
            String cifClient = "%" + tfCif.getText().toLowerCase().replace("ro", "").trim() + "%";
            String codClient = "%" + tfCodClient.getText() + "%";

            String moneda = "%" + getSimbol() + "%";
            String codLimba = "%" + getCod_limba() + "%";

            String numarFact = "%" + tfNumar.getText() + "%";

            String wSerie = "";
            // The series id is an int from the combo item, so it is concatenated into the SQL.
            // Every other filter goes through a placeholder.
            if (comboSerie.getSelectedIndex() > 0)
            {
                int serie_id = ((Serie) comboSerie.getItemAt(comboSerie.getSelectedIndex())).getSerieId();
                wSerie += " AND a.serie_id = " + serie_id + " ";
            }

            //daca exista numarul facturii , nu se tine cont de data
            if (!!!tfNumar.getText().equals(""))
            {
                // When a number is typed, the start date is replaced by a fixed timestamp, so the
                // number search reaches past the selected period, as the comment above says. The
                // end date is still applied.
                dataInceput = Common.isoDateFormat.format(new Date(Long.parseLong("1199180300390")));
            }
            // The LIMIT is only added on the first call. Afterwards primaIncarcare stays false, so
            // every later filter shows all matches.
            String wLimit = "";
            if (primaIncarcare)
            {
                primaIncarcare = false;
                wLimit = "LIMIT " + limitRezultate;
            }

            // Three subqueries are joined with UNION ALL and summed per aviz. The first lists
            // every candidate aviz with zeros. The second sums storno lines pointing at it,
            // counting only non-cancelled storno avize whose transaction is missing or has status
            // 'v'. The third sums invoiced lines times -1. TOTAL yields 0.0 when nothing matches,
            // so all four sums are numbers even for avize without stornos or invoices. Avize
            // linked in avize_nir are excluded in all three parts.
            String query = "SELECT vt.aviz_id, "
                    + "a.client_denumire AS client_denumire, "
                    + "a.serie AS serie, "
                    + "a.numar AS numar, "
                    + "tan.tranzactie_id AS nirTransfer, "
                    + "strftime('%d/%m/%Y', a.data_emiterii) as data, "
                    + "a.moneda AS moneda, "
                    + "a.valoare_TVA AS valoare_TVA, "
                    + "a.valoare AS valoare, "
                    + "a.valoare_totala AS valoare_totala, "
                    + "a.cota_TVA AS cota_TVA, "
                    + "a.aviz_id AS aviz_id, "
                    + "a.tip_factura AS tip_factura, "
                    + "a.client_precizie AS client_precizie, "
                    + "a.client_cif AS client_cif, "
                    + "a.client_adresa AS client_adresa, "
                    + "TOTAL(vt.valoare_facturata) AS valoare_facturata_h, "
                    + "TOTAL(vt.tva_facturat_valoric) AS tva_facturat_valoric_h, "
                    + "TOTAL(vt.valoare_stornata_pozitii) AS valoare_stornata_pozitii_h, "
                    + "TOTAL(vt.tva_stornat_pozitii) AS tva_stornat_pozitii_h "
                    + "FROM ( "
                    + "SELECT a.aviz_id AS aviz_id, "
                    + "0 AS valoare_facturata, "
                    + "0 AS tva_facturat_valoric, "
                    + "0 AS valoare_stornata_pozitii, "
                    + "0 AS tva_stornat_pozitii "
                    + "FROM avize AS a "
                    + "LEFT JOIN avize_nir AS an ON(an.aviz_id = a.aviz_id) "
                    + "LEFT JOIN tranzactii t ON (a.serie_id = t.serie_id AND a.numar = t.nr_doc AND date(a.data_emiterii) = date(t.data)) "
                    + "WHERE a.anulata = 'n' "
                    + "AND (t.status ISNULL OR t.status = 'v') "
                    + "AND a.tip_factura = 'n' "
                    + "AND an.id IS NULL "
                    + "AND a.client_denumire LIKE ? "
                    + "AND a.client_cif LIKE ? "
                    + "AND a.cod_client LIKE ? "
                    + "AND a.moneda LIKE ? "
                    + "AND a.cod_limba LIKE ? "
                    + "AND a.numar LIKE ? "
                    + wSerie
                    + "AND a.data_emiterii BETWEEN date(?) AND date(?) "
                    + "GROUP BY a.aviz_id " //end select 1
                    + "UNION ALL " //union select 1 & select 2

                    + "SELECT a.aviz_id, "
                    + "0 AS valoare_facturata, "
                    + "0 AS tva_facturat_valoric, "
                    + "TOTAL(aa.valoare) AS valoare_stornata_pozitii, "
                    + "TOTAL(aa.tva) AS tva_stornat_pozitii "
                    + "FROM avize AS a  "
                    + "INNER JOIN avize_articole AS aa ON(aa.storno_pt_aviz_id = a.aviz_id) "
                    + "INNER JOIN avize AS a_storno ON(aa.aviz_id = a_storno.aviz_id)  "
                    + "LEFT JOIN avize_nir AS an ON(an.aviz_id = a.aviz_id) "
                    + "LEFT JOIN "
                    + "(SELECT status, serie_id, nr_doc "
                    + "FROM tranzactii "
                    + "WHERE tip_doc = 'AV' AND date(data) BETWEEN date(?) AND date(?) "
                    + "GROUP BY serie_id, nr_doc, tip_doc"
                    + ") AS tr "
                    + "ON (tr.serie_id = a_storno.serie_id AND tr.nr_doc = a_storno.numar) "
                    + "WHERE a_storno.anulata = 'n'  "
                    + "AND a.anulata = 'n'  "
                    + "AND (tr.status isnull OR tr.status = 'v') "
                    + "AND a.tip_factura = 'n' "
                    + "AND an.id IS NULL "
                    + "AND a.client_denumire LIKE ? "
                    + "AND a.client_cif LIKE ? "
                    + "AND a.cod_client LIKE ? "
                    + "AND a.moneda LIKE ? "
                    + "AND a.cod_limba LIKE ? "
                    + "AND a.numar LIKE ? "
                    + wSerie
                    + "AND a.data_emiterii BETWEEN date(?) AND date(?) "
                    + "GROUP BY a.aviz_id "//end select 2
                    + "UNION ALL "//union select 2 & select 3

                    + "SELECT a.aviz_id, "
                    + "TOTAL(fa.valoare * -1) AS valoare_facturata, "
                    + "TOTAL(fa.tva * -1) AS tva_facturat_valoric, "
                    + "0 AS valoare_stornata_pozitii, "
                    + "0 AS tva_stornat_pozitii  "
                    + "FROM avize AS a  "
                    + "LEFT JOIN "
                    + "(SELECT status, serie_id, nr_doc "
                    + "FROM tranzactii "
                    + "WHERE tip_doc = 'AV' AND date(data) BETWEEN date(?) AND date(?) "
                    + "GROUP BY serie_id, nr_doc, tip_doc"
                    + ") AS trz "
                    + "ON (trz.serie_id = a.serie_id AND trz.nr_doc = a.numar) "
                    + "INNER JOIN avize_articole AS aa ON(aa.aviz_id = a.aviz_id) "
                    + "INNER JOIN avize_facturate AS af ON(af.aviz_id=a.aviz_id) "
                    + "INNER JOIN facturi_articole AS fa ON(fa.factura_id=af.factura_id AND fa.articol_id = aa.articol_id) "
                    + "INNER JOIN facturi AS f ON(f.factura_id=fa.factura_id) "
                    + "LEFT JOIN avize_nir AS an ON(an.aviz_id = a.aviz_id) "
                    + "WHERE a.anulata = 'n'  "
                    + "AND a.tip_factura = 'n' "
                    + "AND (trz.status isnull OR trz.status = 'v') "
                    + "AND f.anulata = 'n' "
                    + "AND an.id IS NULL "
                    + "AND a.client_denumire LIKE ? "
                    + "AND a.client_cif LIKE ? "
                    + "AND a.cod_client LIKE ? "
                    + "AND a.moneda LIKE ? "
                    + "AND a.cod_limba LIKE ? "
                    + "AND a.numar LIKE ? "
                    + wSerie
                    + "AND a.data_emiterii BETWEEN date(?) AND date(?) "
                    + "GROUP BY a.aviz_id " //end select 3
                    + ") AS vt "
                    + "INNER JOIN avize AS a ON(a.aviz_id = vt.aviz_id) "
                    + "LEFT JOIN transfer_aviz_nir AS tan ON (a.aviz_id = tan.aviz_id) "
                    + "WHERE vt.aviz_id IS NOT NULL "
                    + "group by vt.aviz_id "
                    + "HAVING valoare <> (valoare_stornata_pozitii_h+valoare_facturata_h)*-1 "
                    + "ORDER BY vt.aviz_id DESC "
                    + wLimit;

            boolean fromTransfer = false;
            BigDecimal valFacturata;
            BigDecimal valStornataPozitii;
            BigDecimal valoare;

            BigDecimal valStornata;
            BigDecimal valoare_tva;

            BigDecimal tvaMaxim;
            BigDecimal tvaFacturatValoric;

            BigDecimal tvaStornatPozitii;
            BigDecimal tvaStornat;

            BigDecimal valMaximaStorno;

            Object[] row;

            int count = 0;
            try
            {
                // The 28 parameters follow the placeholders in order. The first part takes six
                // LIKE patterns and two dates. The second and third parts each take two dates for
                // their transaction subquery, then six LIKE patterns and two dates. Any change to
                // the query must keep this order.
                Object[] params = new Object[]
                        {
                                denClient, cifClient, codClient, moneda, codLimba, numarFact, dataInceput, dataSfarsit,
                                dataInceput, dataSfarsit, denClient, cifClient, codClient, moneda, codLimba, numarFact, dataInceput, dataSfarsit,
                                dataInceput, dataSfarsit, denClient, cifClient, codClient, moneda, codLimba, numarFact, dataInceput, dataSfarsit
                        };
                ResultSet rs = DBAccess.queryRowsWithParams(query, params);
                while (rs.next())
                {
                    // Invoiced and stornated sums come back as negative numbers. For example, a
                    // value of 100 with -30 invoiced and -20 stornated gives -(-50) = 50, and 100
                    // > 50 keeps the row.
                    valoare = rs.getBigDecimal("valoare");

                    valFacturata = rs.getBigDecimal("valoare_facturata_h");

                    valStornataPozitii = rs.getBigDecimal("valoare_stornata_pozitii_h");

                    if (valoare.compareTo(valFacturata.add(valStornataPozitii).negate()) <= 0)
                    {
                        continue;
                    }
                    // A non-zero invoiced sum marks the aviz as partly invoiced. The editor then
                    // shows a warning when an amount is confirmed.
                    boolean facturatPartial = false;
                    if (valFacturata.compareTo(BigDecimal.ZERO) != 0)
                    {
                        facturatPartial = true;
                    }

                    // An aviz linked in transfer_aviz_nir is flagged. The checkbox listener
                    // refuses to keep such a row checked.
                    fromTransfer = false;
                    if(rs.getInt("nirTransfer") > 0){
                        fromTransfer = true;
                    }

                    // Already-consumed value, negative. With the numbers above, valStornata = -50,
                    // so the amount left is 100 + (-50) = 50.
                    valStornata = valFacturata.add(valStornataPozitii);

                    valoare_tva = BigDecimal.valueOf(rs.getDouble("valoare_TVA"));

                    tvaFacturatValoric = rs.getBigDecimal("tva_facturat_valoric_h");

                    tvaStornatPozitii = rs.getBigDecimal("tva_stornat_pozitii_h");

                    tvaStornat = tvaFacturatValoric.add(tvaStornatPozitii);

                    // Second check including VAT. A row is skipped when value plus VAT is already
                    // covered by the stornated value plus stornated VAT. For example, 100 + 19
                    // against -(-100 - 19) = 119 is skipped.
                    if (valoare.add(valoare_tva).compareTo(valStornata.add(tvaStornat).negate()) <= 0)
                    {
                        continue;
                    }

                    if (Common.getPlatitorTva() == 'y')
                    {
                        // tvaMaxim is the VAT still open, for example 19 + (-5) = 14. It is stored
                        // at index 11, and onStorneaza reads it as the ceiling for the typed VAT.
                        tvaMaxim = BigDecimal.valueOf(rs.getDouble("valoare_TVA")).add(tvaStornat);

                        valMaximaStorno = BigDecimal.valueOf(rs.getDouble("valoare")).add(valStornata);

                        // VAT layout, indices 0 to 15. Index 6 holds the remaining value without
                        // VAT, index 7 the remaining VAT, and index 8 the remaining total, meaning
                        // the total plus both consumed sums. Index 12 repeats the remaining value.
                        row = new Object[]
                                {
                                        rs.getString("client_denumire"), rs.getString("serie"), rs.getString("numar"), rs.getString("data"), BigDecimal.valueOf(rs.getDouble("valoare")),
                                        BigDecimal.valueOf(rs.getDouble("valoare_TVA")),
                                        new StorneazaCellValue(false, BigDecimal.valueOf(rs.getDouble("valoare")).add(valStornata), rs.getString("tip_factura").equals("n") && !stornoPePozitii, facturatPartial,fromTransfer),
                                        BigDecimal.valueOf(rs.getDouble("valoare_TVA")).add(tvaStornat),
                                        BigDecimal.valueOf(rs.getDouble("valoare_totala")).add(valStornata.add(tvaStornat)), rs.getInt("aviz_id"),
                                        rs.getInt("cota_TVA"), tvaMaxim, valMaximaStorno, rs.getInt("client_precizie"),rs.getString("client_cif"),rs.getString("client_adresa")
                                };
                    }
                    else
                    {
                        // Non-VAT layout, indices 0 to 10. Here the checkbox cell carries the
                        // remaining total, not the net value. The rate is stored as a BigDecimal,
                        // and the precision sits at index 8.
                        row = new Object[]
                                {
                                        rs.getString("client_denumire"), rs.getString("serie"), rs.getString("numar"), rs.getString("data"), BigDecimal.valueOf(rs.getDouble("valoare")),
                                        new StorneazaCellValue(false, BigDecimal.valueOf(rs.getDouble("valoare_totala")).add(valStornata), rs.getString("tip_factura").equals("n") && !stornoPePozitii, facturatPartial,fromTransfer), rs.getInt("aviz_id"),
                                        BigDecimal.valueOf(rs.getDouble("cota_TVA")), rs.getInt("client_precizie"),rs.getString("client_cif"),rs.getString("client_adresa")
                                };
                    }
                    // count includes only rows that passed both Java checks. It can stay below the
                    // LIMIT even when the query returned a full page.
                    results.add(row);
                    count++;
                }
                rs.close();
            }
            catch (SQLException sqlexc)
            {
                sqlexc.printStackTrace();
            }
            // The note is cleared before every load, so it only stays after a limited first load
            // that reached limitRezultate kept rows.
            labelMesaj.setText("");
            if(!wLimit.isEmpty() && count >= limitRezultate){
                labelMesaj.setText("* Sunt afisate primele "+limitRezultate+" rezultate");
            }
            return results;
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            return data.get(row)[col];
        }

        /**
         * Despite its name, this reports whether the row's checkbox is checked. Rows whose
         * selection cell is not a StorneazaCellValue count as unchecked. Both branches do the same
         * thing, each with the coloanaSelectie of the current layout.
         */
        public boolean isRowEditable(int row)
        {
            if (Common.getPlatitorTva() == 'y')
            {
                if (!(data.get(row)[coloanaSelectie] instanceof StorneazaCellValue))
                {
                    return false;
                }
                return ((StorneazaCellValue) data.get(row)[coloanaSelectie]).isChecked();
            }
            else
            {
                if (!(data.get(row)[coloanaSelectie] instanceof StorneazaCellValue))
                {
                    return false;
                }
                return ((StorneazaCellValue) data.get(row)[coloanaSelectie]).isChecked();
            }
        }

        /**
         * Column groups have to be rebuilt after every reload. Non-payers get a single-row,
         * 30-pixel header with no groups; VAT payers get a 60-pixel header with the two groups.
         */
        @Override
        public void refreshData()
        {
            super.refreshData();
            if (Common.getPlatitorTva() == 'n')
            {
                SortButtonRenderer renderer = (SortButtonRenderer) avizeTable.getTableHeader().getDefaultRenderer();
                renderer.setPreferredSize(new Dimension(10, 30));
                renderer.setMinimumSize(new Dimension(10, 30));
                return;
            }
            GroupableTableColumnModel gh = (GroupableTableColumnModel) avizeTable.getColumnModel();
            gh.clearColumnGroups();
            SortButtonRenderer renderer = (SortButtonRenderer) avizeTable.getTableHeader().getDefaultRenderer();
            renderer.setPreferredSize(new Dimension(10, 60));
            renderer.setMinimumSize(new Dimension(10, 60));

            // Groups are made by column position, columns 4 and 5 then 6 to 8, so they only fit
            // the nine-column VAT layout.
            ColumnGroup g_doc = new ColumnGroup("Valori Aviz");
            g_doc.add(gh.getColumn(4));
            g_doc.add(gh.getColumn(5));

            ColumnGroup g_inc = new ColumnGroup("Valori de stornat");
            g_inc.add(gh.getColumn(6));
            g_inc.add(gh.getColumn(7));
            g_inc.add(gh.getColumn(8));

            gh.addColumnGroup(g_doc);
            gh.addColumnGroup(g_inc);

        }
    }

    /**
     * With flag true, the name is put into the suggester and the Client is looked up from CIF,
     * name and address. With flag false, the client is taken from each checked row in turn, the
     * last one winning. If no row is checked, the client fields are cleared.
     */
    private void setClientInfo(boolean flag, String den_cli, String cif_cli, String adresa)
    {
        if (flag)
        {
            sbClient.setText(den_cli);
            sbClient.getSbTextField().setSelectedItem(sbClient.getText());
            setClient(Client.findClientOrInvoice(cif_cli, den_cli,adresa));
        }
        else
        {
            int countSel = 0;
            for (int i = 0; i < avizeTable.getRowCount(); i++)
            {
                if (avizeTableModel.isRowEditable(i))
                {
                    setClientInfo(true, (String) avizeTableModel.getValueAt(i, 0), (String) avizeTableModel.getValueAt(i, coloanaCif), (String) avizeTableModel.getValueAt(i, coloanaAdresa));
                    countSel++;
                }
            }
            if (countSel == 0)
            {
                sbClient.setText("");
                sbClient.getSbTextField().clearSelection();
                setClient(null);
            }
        }
    }

    /**
     * Every change of client goes through here, so the CIF and client code fields always show the
     * selected client. With null they are cleared.
     */
    public void setClient(Client cli)
    {
        client = cli;
        if (cli != null)
        {
            setDenumireClient(cli.getDenumire());
            tfCif.setText(cli.getCif());
            tfCodClient.setText(cli.getCod_client());
        }
        else
        {
            setDenumireClient("");
            tfCif.setText("");
            tfCodClient.setText("");
        }
    }

    public Client getClient()
    {
        return client;
    }

    // Verificam daca mai exista o stornare in lucru si atentionam utilizatorul
    private boolean confirmClientChange()
    {
        // No prompt is shown without an initial client, or when the new one is null or has the
        // same id. Declining the prompt marks the dialog cancelled. Every path except an accepted
        // change returns false and leaves schimbareClientInitial false.
        if (clientInitial != null)
        {
            if (getClient() != null && clientInitial.getClient_id() != getClient().getClient_id())
            {
                // askYesNo returning 0 is taken as yes. The message shows the initial client, the
                // selected aviz (series + number) and the new client.
                if (Messages.askYesNo(JDialogAdaugaStornareAviz.this, "Ati ales deja sa stornati un aviz pentru clientul " + clientInitial.getDenumire() + ".\nDoriti sa renuntati la acest aviz si sa stornati avizul " + avizSelectat + " pentru clientul " + client.getDenumire() + " ?", "Atentie") == 0)
                {
                    clientNou = true;
                    cancelat = false;
                    schimbareClientInitial = true;
                    return true;
                }
                else
                {
                    cancelat = true;
                    clientNou = true;
                }
            }
            else
            {
                clientNou = false;
            }
        }
        schimbareClientInitial = false;
        return false;
    }

    /*
     * Returmeaza daca se inlocuieste clientul
     */
    public boolean getSchimbareClientInitial()
    {
        // Only meaningful after onStorneaza, the single caller of confirmClientChange.
        return schimbareClientInitial;
    }

    public int getPrecizie()
    {
        return precizie;
    }

    public void setPrecizie(int preci)
    {
        this.precizie = preci;
    }

    /**
     * True whenever confirmClientChange found a different client, whether or not the user accepted
     * the change.
     */
    public boolean isClientNou()
    {
        return clientNou;
    }

    /**
     * Set only when the user refused to replace the initial client. onStorneaza still goes on and
     * confirms.
     */
    public boolean isCancelat()
    {
        return cancelat;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // Lays out the form: search filters on top, Filtreaza/Iesire buttons, results with the two
        // Storneaza buttons, and a "no results" panel. showResults later shows either the results
        // or the "no results" panel.
        panelCautare = new javax.swing.JPanel();
        panelClient = new javax.swing.JPanel();
        labelCodClient = new javax.swing.JLabel();
        labelCif = new javax.swing.JLabel();
        tfCif = new javax.swing.JTextField();
        labelClient = new javax.swing.JLabel();
        tfCodClient = new javax.swing.JTextField();
        // The client field is an autosuggest over table clienti, showing denumire and keyed by
        // client_id. onClientFocusLost reads that id back.
        sbClient = new SBACPanel("clienti", "denumire", "client_id");
        panelDate = new javax.swing.JPanel();
        panelDataDe = new javax.swing.JPanel();
        labelDeLaData = new javax.swing.JLabel();
        labelPanaLaData = new javax.swing.JLabel();
        panelDataPana = new javax.swing.JPanel();
        labelMoneda = new javax.swing.JLabel();
        comboMoneda = new javax.swing.JComboBox();
        panelSerie = new javax.swing.JPanel();
        labelSerie = new javax.swing.JLabel();
        comboSerie = new javax.swing.JComboBox();
        labelNumar = new javax.swing.JLabel();
        tfNumar = new javax.swing.JTextField();
        labelLimba = new javax.swing.JLabel();
        comboLimba = new javax.swing.JComboBox();
        panelButoane = new javax.swing.JPanel();
        butonFiltreaza = new javax.swing.JButton();
        butonIesire = new javax.swing.JButton();
        panelStornare = new javax.swing.JPanel();
        butonStorneaza = new javax.swing.JButton();
        panelRezultate = new javax.swing.JPanel();
        butonStorneazaJos = new javax.swing.JButton();
        labelMesaj = new javax.swing.JLabel();
        panelFaraRezultate = new norsatro.swingutils.JPanelNoResults();

        // Closing the window only disposes it. confirmat stays false, so the caller treats it like
        // Iesire.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alegeti avizul de stornat");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        panelCautare.setBorder(javax.swing.BorderFactory.createTitledBorder("Cautati avizele de stornat"));
        panelCautare.setLayout(new java.awt.GridBagLayout());

        panelClient.setLayout(new java.awt.GridBagLayout());

        labelCodClient.setText("Cod client");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelClient.add(labelCodClient, gridBagConstraints);

        labelCif.setText("CIF");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelClient.add(labelCif, gridBagConstraints);

        tfCif.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        tfCif.setName("tfCIF");
        tfCif.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelClient.add(tfCif, gridBagConstraints);

        labelClient.setText("Client");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelClient.add(labelClient, gridBagConstraints);

        tfCodClient.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        tfCodClient.setName("tfCodClient");
        tfCodClient.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelClient.add(tfCodClient, gridBagConstraints);

        sbClient.setName("sbClient");
        sbClient.setPreferredSize(new java.awt.Dimension(150, 20));
        // Leaving the client field resolves the typed text to a client and fills CIF and code
        // before the next filter.
        sbClient.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                onClientFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelClient.add(sbClient, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        panelCautare.add(panelClient, gridBagConstraints);

        panelDate.setLayout(new java.awt.GridBagLayout());

        panelDataDe.setMinimumSize(new java.awt.Dimension(80, 20));
        panelDataDe.setPreferredSize(new java.awt.Dimension(150, 20));
        panelDataDe.setLayout(new javax.swing.BoxLayout(panelDataDe, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDate.add(panelDataDe, gridBagConstraints);

        labelDeLaData.setText("De la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelDate.add(labelDeLaData, gridBagConstraints);

        labelPanaLaData.setText("Pana la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelDate.add(labelPanaLaData, gridBagConstraints);

        panelDataPana.setMinimumSize(new java.awt.Dimension(80, 20));
        panelDataPana.setPreferredSize(new java.awt.Dimension(150, 20));
        panelDataPana.setLayout(new javax.swing.BoxLayout(panelDataPana, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDate.add(panelDataPana, gridBagConstraints);

        labelMoneda.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelDate.add(labelMoneda, gridBagConstraints);

        comboMoneda.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDate.add(comboMoneda, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        panelCautare.add(panelDate, gridBagConstraints);

        panelSerie.setLayout(new java.awt.GridBagLayout());

        labelSerie.setText("Seria");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelSerie.add(labelSerie, gridBagConstraints);

        comboSerie.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelSerie.add(comboSerie, gridBagConstraints);

        labelNumar.setText("Numar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelSerie.add(labelNumar, gridBagConstraints);

        tfNumar.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelSerie.add(tfNumar, gridBagConstraints);

        labelLimba.setText("Limba");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        panelSerie.add(labelLimba, gridBagConstraints);

        comboLimba.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelSerie.add(comboLimba, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        panelCautare.add(panelSerie, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(panelCautare, gridBagConstraints);

        // The Filtreaza button reloads the table with the current filters. The Iesire button
        // closes without a result.
        panelButoane.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 21, 5));

        butonFiltreaza.setText("Filtreaza");
        butonFiltreaza.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif"));
        butonFiltreaza.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onFiltreaza(evt);
            }
        });

        panelButoane.add(butonFiltreaza);

        butonIesire.setText("Iesire");
        butonIesire.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        butonIesire.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onIesire(evt);
            }
        });

        panelButoane.add(butonIesire);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        getContentPane().add(panelButoane, gridBagConstraints);

        panelStornare.setBorder(javax.swing.BorderFactory.createTitledBorder("Selectati avizele de stornat"));
        panelStornare.setLayout(new java.awt.GridBagLayout());

        butonStorneaza.setText("Storneaza");
        butonStorneaza.setName("bStorneaza");
        butonStorneaza.setIcon(new javax.swing.ImageIcon("./images/buttons/documents.gif"));
        butonStorneaza.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onStorneaza(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelStornare.add(butonStorneaza, gridBagConstraints);

        // panelRezultate stacks the grouped header, added in the AvizeTable constructor, above the
        // table itself.
        panelRezultate.setLayout(new javax.swing.BoxLayout(panelRezultate, javax.swing.BoxLayout.Y_AXIS));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelStornare.add(panelRezultate, gridBagConstraints);

        butonStorneazaJos.setText("Storneaza");
        butonStorneazaJos.setName("bStorneaza");
        butonStorneazaJos.setIcon(new javax.swing.ImageIcon("./images/buttons/documents.gif"));
        // The button above the table runs the same handler as the one below. initializeData and
        // onFiltreaza show it only for long result lists.
        butonStorneazaJos.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onStorneazaJos(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        panelStornare.add(butonStorneazaJos, gridBagConstraints);

        // labelMesaj shows the red "first N results" note set by getData.
        labelMesaj.setForeground(new java.awt.Color(255, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 5);
        panelStornare.add(labelMesaj, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(panelStornare, gridBagConstraints);

        // Shown instead of panelStornare when a load returns no rows.
        panelFaraRezultate.setLabel("Nu exista nici o factura care sa corespunda criteriilor de cautare!");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(panelFaraRezultate, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

    /**
     * Commits the open editor first, so the typed amount is validated by getCellEditorValue. Then
     * it builds the storno lines of every checked row, drops discount lines left without their
     * products, marks the dialog confirmed and closes it.
     */
    private void onStorneaza(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onStorneaza
    {//GEN-HEADEREND:event_onStorneaza
        invalidValue = false;
        // Stopping the editor triggers getCellEditorValue and then setValueAt. A rejected amount
        // sets invalidValue and ends the action here.
        if (avizeTable.getCellEditor() != null)
        {
            avizeTable.getCellEditor().stopCellEditing();
        }
        if (invalidValue)
        {
            return;
        }
        // In stock mode a storno may cover only one document. With two checked rows the user gets
        // an error and the dialog stays open.
        if (Common.isStocMode())
        {
            int countSel = 0;
            for (int i = 0; i < avizeTable.getRowCount(); i++)
            {
                if (avizeTableModel.isRowEditable(i))
                {
                    countSel++;
                }
            }
            if (countSel > 1)
            {
                Messages.showError(this, "Trebuie sa selectati doar un document!", "Eroare");
                return;
            }
        }
        // The flags set here are read by the caller through the getters. The return value is not
        // used, and the storno goes on in both cases.
        confirmClientChange();
        // se parcurg avizele
        ArrayList<Articol> listaIdArtStornate = new ArrayList<Articol>();
        // The loop looks at every row, but only checked rows produce lines. In the VAT branch the
        // row indices 7, 11 and 13 are the remaining VAT, tvaMaxim and precision of the VAT
        // layout.
        for (int i = 0; i < avizeTable.getRowCount(); i++)
        {
            if (Common.getPlatitorTva() == 'y')
            {
                if (avizeTableModel.isRowEditable(i))
                {
                    // Currency and language are read from the combos at confirm time, so lines
                    // carry the currently selected codes even if the filter was not rerun.
                    setSimbol(((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol());
                    setCod_limba(((Limba) comboLimba.getItemAt(comboLimba.getSelectedIndex())).getCodLimba());
                    BigDecimal valoare_tva_stornat = (BigDecimal) avizeTable.getModel().getValueAt(i, 7);
                    int tva_id = (Integer) avizeTable.getModel().getValueAt(i, coloanaTvaId);
                    BigDecimal cota_tva = Common.getProcentCota(tva_id);
                    setPrecizie((Integer) avizeTable.getModel().getValueAt(i, 13));
                    // A null VAT cell aborts with a message asking the user to fill in the
                    // stornated VAT.
                    if (valoare_tva_stornat == null)
                    {
                        Messages.showError(this, "Deoarece avizul pe care doriti sa il stornati a fost emis cu mai multe cote TREBUIE sa completati Dvs. valoarea TVA-ului stornat!", "Eroare");
                        return;
                    }
                    BigDecimal valoare_tva_stornat_maxim = (BigDecimal) avizeTable.getModel().getValueAt(i, 11);
                    if (valoare_tva_stornat_maxim.compareTo(valoare_tva_stornat) < 0 && cota_tva.compareTo(BigDecimal.ZERO) < 0)
                    {
                        Messages.showError(this, "Nu puteti storna mai mult TVA decat a fost facturat.", "Eroare");
                        return;
                    }
                    // The aviz is refused when the configuration in force for it was not a VAT
                    // payer one. That check uses the aviz id with document type 'z'.
                    Integer avizId = (Integer) avizeTable.getModel().getValueAt(i, coloanaAvizId);
                    if (!Common.getEraPlatitor(Common.getConfiguratieIdForDocument(avizId, 'z')))
                    {
                        Messages.showError(this, "Nu puteti storna un aviz emis ca neplatitor de TVA.", "Eroare");
                        return;
                    }
                    // All lines of the aviz are loaded again from avize_articole. The storno is
                    // built from stored lines, not from the amount typed in the table.
                    String query = "select * from avize_articole where aviz_id=?";
                    ArrayList<Articol> articole = Articol.queryAvizArticole(query, new Object[]
                            {
                                    avizId
                            });
                    for (Articol articol : articole)
                    {
                        BigDecimal val = BigDecimal.ZERO;
                        BigDecimal val_tva = BigDecimal.ZERO;
                        // Values, VAT and quantity are negated, and each line points back to the
                        // stornated aviz and to its original aviz line. factura_id 0 leaves the
                        // line unattached to any invoice.
                        articol.setValoare(articol.getValoare().negate());
                        BigDecimal valTvaFact = articol.getValoareTva();
                        articol.setValoareTva(articol.getValoareTva().negate());
                        articol.setTip_pozitie("storno_articol_aviz");
                        articol.setCantitate(articol.getCantitate().negate());
                        articol.setStorno_pt_factura_id(avizId);
                        articol.setFaStornataId(articol.getAvizArticolId());
                        articol.setFactura_id(0);
                        articol.setCod_limba(cod_limba);
                        // The quantity already stornated for this product and price on this aviz.
                        // It is compared with the negated quantity, so both are in the same sign.
                        BigDecimal cantStornata = Articol.getCantitateStornataAviz(articol.getArticol_id(), articol.getPret(), articol.getStorno_pt_factura_id());
                        cota_tva = Common.getProcentCota(articol.getTva_id());
                        // Values are recomputed from quantity and price. For example, -2 x 10.00
                        // gives -20.00, and at a 19% rate the VAT is -3.80. The VAT is only
                        // computed for rates of 0 or more and otherwise stays zero.
                        val = articol.getCantitate().multiply(articol.getPret());
                        val = val.setScale(precizie, BigDecimal.ROUND_HALF_UP);
                        if (cota_tva.compareTo(BigDecimal.ZERO) >= 0)
                        {
                            val_tva = val.multiply(cota_tva).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                        }
                        val_tva = val_tva.setScale(precizie, BigDecimal.ROUND_HALF_UP);
                        // If the recomputed net plus VAT differs from the stored negated value
                        // plus VAT, the line is treated as priced with VAT included. Its price
                        // becomes (value + VAT) / quantity, for example -23.81 / -2 = 11.905,
                        // rounded to 11.91 at precision 2.
                        if (articol.getCantitate().multiply(articol.getPret()).add(val_tva).compareTo(articol.getValoare().add(articol.getValoareTva())) != 0)
                        {
                            articol.setCu_tva('y');
                            articol.setPret(articol.getValoare().add(articol.getValoareTva()).divide(articol.getCantitate(), new MathContext(20, RoundingMode.HALF_UP)));
                            articol.setPret(articol.getPret().setScale(precizie, BigDecimal.ROUND_HALF_UP));
                        }
                        // Copies the marked-up price of the matching real transaction detail,
                        // looked up by the aviz line id. Only the first row is taken, and null is
                        // used when there is none.
                        articol.setPretCuAdaos((BigDecimal) DBAccess.queryWithHandler("SELECT tdr.pret_cu_adaos FROM tranzactii_detalii td LEFT JOIN tranzactii_detalii_reale tdr  ON (td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id) WHERE td.aa_id=?",
                                new Object[]{articol.getAvizArticolId()},
                                new ResultSetHandler()
                                {
                                    @Override
                                    public Object handle(ResultSet rs)
                                            throws SQLException
                                    {
                                        if (rs.next())
                                        {
                                            return rs.getBigDecimal(1);
                                        }
                                        return null;
                                    }
                                }));
                        // Discount lines never count as fully stornated, so they always reach
                        // lista_articole and are only removed by the discount cleanup below.
                        if (articol.isDiscount())
                        {
                            cantStornata = BigDecimal.ZERO;
                        }
                        // A line whose whole quantity is already stornated is not added. It is
                        // kept in listaIdArtStornate so the discount lines that depend on it can
                        // be adjusted.
                        if (cantStornata.compareTo(articol.getCantitate()) == 0)
                        {
                            listaIdArtStornate.add(articol);
                        }
                        else
                        {
                            // Subtracting what was already stornated leaves the part still open.
                            // For example, a negated quantity of -5 with -2 already stornated
                            // gives -3.
                            articol.setCantitate(articol.getCantitate().subtract(cantStornata));
                            // Prices without VAT: net = quantity x price, and VAT = net x rate /
                            // 100.
                            if (articol.getCu_tva() == 'n')
                            {
                                val = articol.getCantitate().multiply(articol.getPret());
                                val = val.setScale(precizie, BigDecimal.ROUND_HALF_UP);
                                if (cota_tva.compareTo(BigDecimal.ZERO) >= 0)
                                {
                                    val_tva = val.multiply(cota_tva).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                                }
                                val_tva = val_tva.setScale(precizie, BigDecimal.ROUND_HALF_UP);
                            }
                            else
                            {
                                // Prices with VAT: the rounded gross is split with VAT = gross x
                                // rate / (100 + rate). For example, -119 at 19% gives -19 VAT and
                                // -100 net.
                                BigDecimal val_tot_emp = articol.getCantitate().multiply(articol.getPret());
                                val_tot_emp = val_tot_emp.setScale(precizie, BigDecimal.ROUND_HALF_UP);
                                if (cota_tva.compareTo(BigDecimal.ZERO) >= 0)
                                {
                                    val_tva = val_tot_emp.multiply(cota_tva).divide(BigDecimal.valueOf(100).add(cota_tva), new MathContext(20, RoundingMode.HALF_UP));
                                }
                                val_tva = val_tva.setScale(precizie, BigDecimal.ROUND_HALF_UP);
                                val = val_tot_emp.subtract(val_tva);
                                val = val.setScale(precizie, BigDecimal.ROUND_HALF_UP);
                            }
                            // Compares the VAT of this storno plus the VAT already stornated with
                            // the VAT on the aviz line. For example, with -3.80 new, -15.30
                            // earlier and 19.00 invoiced, the difference is 19.10 - 19.00 = 0.10,
                            // and a warning is shown. The line is still added.
                            BigDecimal val_tva_stornat = Articol.getTvaStornataAviz(articol.getArticol_id(), articol.getPret(), articol.getStorno_pt_factura_id());
                            BigDecimal difTva = val_tva.add(val_tva_stornat).negate().subtract(valTvaFact);
                            if (difTva.compareTo(new BigDecimal("0.0")) > 0)
                            {
                                Messages.showWarning(this, "Exista o diferenta de " + difTva + " intre totalul tva de pe stornari si totalul tva de pe avizul emis pentru produsul " + articol.getDenumire() + "!", "Atentie");
                            }
                            articol.setValoare(val);
                            articol.setValoareTva(val_tva);
                            lista_articole.add(articol);
                        }
                    }
                }
            }
            else
            {
                // Non-VAT branch. The precision is read from index 8 of that layout, and values
                // are recomputed from the remaining quantity without any VAT arithmetic.
                if (avizeTableModel.isRowEditable(i))
                {
                    setSimbol(((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol());
                    setCod_limba(((Limba) comboLimba.getItemAt(comboLimba.getSelectedIndex())).getCodLimba());
                    Integer avizId = (Integer) avizeTable.getModel().getValueAt(i, coloanaAvizId);
                    setPrecizie((Integer) avizeTable.getModel().getValueAt(i, 8));
                    String query = "select * from avize_articole where aviz_id=?";
                    ArrayList<Articol> articole = Articol.queryAvizArticole(query, new Object[]
                            {
                                    avizId
                            });
                    for (Articol articol : articole)
                    {
                        articol.setValoare(articol.getValoare().negate());
                        articol.setValoareTva(articol.getValoareTva().negate());
                        articol.setTip_pozitie("storno_articol_aviz");
                        articol.setCantitate(articol.getCantitate().negate());
                        articol.setStorno_pt_factura_id(avizId);
                        articol.setFaStornataId(articol.getAvizArticolId());
                        articol.setFactura_id(0);
                        // Works as in the VAT branch: discount lines are never taken as fully
                        // stornated, and fully stornated lines go to listaIdArtStornate.
                        BigDecimal cantStornata = Articol.getCantitateStornataAviz(articol.getArticol_id(), articol.getPret(), articol.getStorno_pt_factura_id());
                        if (articol.isDiscount())
                        {
                            cantStornata = BigDecimal.ZERO;
                        }
                        if (cantStornata.compareTo(articol.getCantitate()) == 0)
                        {
                            listaIdArtStornate.add(articol);
                        }
                        else
                        {
                            // The value is rebuilt from the remaining quantity. For example, -3 x
                            // 12.50 = -37.50 at precision 2. The negated VAT read from the line is
                            // kept unchanged.
                            articol.setCantitate(articol.getCantitate().subtract(cantStornata));
                            articol.setValoare(articol.getCantitate().multiply(articol.getPret()).setScale(precizie, BigDecimal.ROUND_HALF_UP));
                            articol.setCod_limba(cod_limba);
                            lista_articole.add(articol);
                        }
                    }
                }
            }
        }
        // eliminam produsele discount pentru care produsele aferente au fost stornate
        ArrayList<Articol> discounturiToBeRemoved = new ArrayList<Articol>();
        // Each discount line drops the fully stornated products from its list of linked products.
        // A discount whose list becomes empty is collected for removal, so no orphan discount is
        // stornated.
        for (Articol articol : lista_articole)
        {
            if (articol.isDiscount())
            {
                ArrayList<Articol> articoleDiscount = articol.getArticoleDiscount();
                for (Articol asf : listaIdArtStornate)
                {
                    // Matching relies on Articol equality, between the objects reloaded for this
                    // storno and the ones returned by getArticoleDiscount.
                    if (articoleDiscount.contains(asf))
                    {
                        articoleDiscount.remove(asf);
                        if (articoleDiscount.size() > 0)
                        {
                            articol.setArticoleDiscount(articoleDiscount);
                        }
                        else
                        {
                            discounturiToBeRemoved.add(articol);
                        }
                    }
                }
            }
        }
        // Removal happens after the loop, because removing from lista_articole while iterating
        // over it would break the iteration.
        for (Articol disc : discounturiToBeRemoved)
        {
            if (lista_articole.contains(disc))
            {
                lista_articole.remove(disc);
            }
        }
        // confirmat true tells the caller to read lista_articole. It is set only when every check
        // above passed.
        confirmat = true;
        dispose();
    }//GEN-LAST:event_onStorneaza

    /**
     * Closes without a result. lista_articole may still be empty, but confirmat false marks it as
     * not to be used.
     */
    private void onIesire(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onIesire
    {//GEN-HEADEREND:event_onIesire
        confirmat = false;
        dispose();
    }//GEN-LAST:event_onIesire

    /**
     * Commits any open edit, rereads currency and language, reloads the rows, and updates the
     * second button and the results/"no results" panels.
     */
    private void onFiltreaza(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onFiltreaza
    {//GEN-HEADEREND:event_onFiltreaza
        if (avizeTable.getCellEditor() != null)
        {
            avizeTable.getCellEditor().stopCellEditing();
        }
        // getData reads simbol and cod_limba through the getters, so they must be refreshed from
        // the combos before the reload.
        setSimbol(((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol());
        setCod_limba(((Limba) comboLimba.getItemAt(comboLimba.getSelectedIndex())).getCodLimba());
        avizeTableModel = (AvizeTableModel) avizeTable.getModel();
        avizeTableModel.refreshData();
        avizeTableModel.fireTableDataChanged();
        try
        {
            butonStorneazaJos.setVisible(avizeTableModel.getRowCount() >= 25);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        // Results are shown only when the reload returned rows.
        showResults(avizeTable.getRowCount() > 0);
        // AvizeTable is a Runnable, through SBJTable, and is queued on the event thread after the
        // reload.
        SwingUtilities.invokeLater(this.avizeTable);
    }//GEN-LAST:event_onFiltreaza

    /**
     * Resolves what was typed in the client field. A suggester id loads the client from clienti
     * and fills CIF and code. With no id, the field is cleared or the client is looked up by CIF
     * and name.
     */
    private void onClientFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_onClientFocusLost
    {//GEN-HEADEREND:event_onClientFocusLost
        sbClient.getSbTextField().setSelectedItem(sbClient.getText());
        String id = sbClient.getIdOfSelectedItem();// Get the client ID.
        if (!id.equals(""))
        {
            String sql = "SELECT * FROM clienti WHERE client_id = ?";
            try
            {
                ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[]{id});
                if (rs.next())
                {
                    tfCif.setText(rs.getString("cif"));
                    tfCodClient.setText(rs.getString("cod_client"));
                    setDenumireClient(sbClient.getText());
                    setClient(Client.findClientById(id));
                }
                rs.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            // After a match, focus passes through the code field to the next component, so the
            // user moves on past the filled fields.
            tfCodClient.requestFocus();
            tfCodClient.transferFocus();
        }
        else
        {
            // daca nu exista text in sbClient
            // si nu exista client in DB
            // setam instanta client = null
            if (sbClient.getText().equals(""))
            {
                // Empty text means no client filter, so the selected client is cleared.
                setClient(null);
            }
            else
            {
                // Text typed without picking a suggestion is resolved from the CIF field and the
                // name, with no address. The result may be null.
                setClient(Client.findClientOrInvoice(tfCif.getText(), sbClient.getText(), null));
            }
        }
    }//GEN-LAST:event_onClientFocusLost

    /**
     * Second button, same behaviour as the first.
     */
    private void onStorneazaJos(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onStorneazaJos
    {//GEN-HEADEREND:event_onStorneazaJos
        onStorneaza(evt);
    }//GEN-LAST:event_onStorneazaJos

    /**
     * Content of the checkbox column: the checked state, the amount shown next to it (remaining
     * value for VAT payers, remaining total otherwise), whether that amount can be edited, and the
     * partly-invoiced and from-transfer markers.
     */
    public class StorneazaCellValue
    {

        private boolean checked;
        private BigDecimal value;
        private boolean editable;
        private boolean facturatPartial;
        private boolean fromTransfer;

        public StorneazaCellValue(boolean checked, BigDecimal value, boolean editable, boolean facturatPartial, boolean fromTransfer)
        {
            setChecked(checked);
            setValue(value);
            setEditable(editable);
            setFacturatPartial(facturatPartial);
            setFromTransfer(fromTransfer);
        }

        public boolean isChecked()
        {
            return checked;
        }

        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }

        public BigDecimal getValue()
        {
            return value;
        }

        public void setValue(BigDecimal value)
        {
            this.value = value;
        }

        public boolean isEditable()
        {
            return editable;
        }

        public void setEditable(boolean editable)
        {
            this.editable = editable;
        }

        public boolean isFacturatPartial()
        {
            return facturatPartial;
        }

        public void setFacturatPartial(boolean facturatPartial)
        {
            this.facturatPartial = facturatPartial;
        }

        public boolean isFromTransfer() {
            return fromTransfer;
        }

        public void setFromTransfer(boolean fromTransfer) {
            this.fromTransfer = fromTransfer;
        }

    }

    /**
     * Serves as both renderer and editor for the checkbox column. AvizeTable creates a new one
     * each time with the row, so row refers to the cell it was built for.
     */
    public class CheckBoxTextFieldCell extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
    {

        public CheckBoxTextFieldCell(final int row, int column)
        {
            // Toggles the value, refuses avize used in a transfer, and on check copies the row's
            // client into the search panel and enables the amount field. It then always stops
            // editing, which passes the value to setValueAt, and repaints.
            checkBox.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // Reset on every click, so setValueAt treats it as a new check unless the
                    // branch below finds an uncheck.
                    deselectat = false;
                    try
                    {
                        String ciful = "";
                        cellValue.setChecked(!cellValue.isChecked());
                        avizeTableModel.fireTableRowsUpdated(CheckBoxTextFieldCell.this.row, CheckBoxTextFieldCell.this.row);
                        // The toggle is undone at once for avize flagged fromTransfer, so such a
                        // row never stays checked.
                        if(cellValue.isChecked() && cellValue.isFromTransfer()){
                            Messages.showWarning(JDialogAdaugaStornareAviz.this,"Avizul selectat a fost utilizat in transferul intern de produse.\nOperatiunea de stornare nu este permisa!","Atentie!");
                            cellValue.setChecked(!cellValue.isChecked());
                            avizeTableModel.fireTableRowsUpdated(CheckBoxTextFieldCell.this.row, CheckBoxTextFieldCell.this.row);
                        }
                        if (cellValue.isChecked())
                        {
                            ciful = (String) avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, coloanaCif);
                            String adresa=(String) avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, coloanaAdresa);
                            // Both branches set the client from the row. When a client was already
                            // selected, identificatorAviz is also stored as series plus number.
                            if (getClient() != null)
                            {
                                identificatorAviz = (String) avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, 1) + avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, 2);
                                setClientInfo(cellValue.isChecked(), (String) avizeTable.getModel().getValueAt(CheckBoxTextFieldCell.this.row, 0), ciful,adresa);
                                avizSelectat = (String) avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, 1) + avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, 2);
                            }
                            else
                            {
                                setClientInfo(cellValue.isChecked(), (String) avizeTable.getModel().getValueAt(CheckBoxTextFieldCell.this.row, 0), (String) avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, coloanaCif),(String) avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, coloanaAdresa));
                                avizSelectat = (String) avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, 1) + avizeTableModel.getValueAt(CheckBoxTextFieldCell.this.row, 2);
                            }
                            // The amount field is enabled and focused. For editable values the
                            // caret moves to the start, selecting the text for retyping.
                            textField.setEnabled(true);
                            textField.requestFocus();
                            if (cellValue.isEditable())
                            {
                                textField.moveCaretPosition(0);
                            }
                        }
                        else
                        {
                            // On uncheck, deselectat tells setValueAt to store the value without
                            // clearing the other rows or toggling again.
                            textField.setEnabled(false);
                            cellValue.setChecked(false);
                            checkBox.setSelected(false);
                            deselectat = true;
                        }
                    }
                    finally
                    {
                        // Runs even when an exception was thrown, so a deselection always leaves
                        // both the value and the checkbox unchecked before the editor is stopped.
                        if (deselectat)
                        {
                            cellValue.setChecked(false);
                            checkBox.setSelected(false);
                        }
                        if (avizeTable.getCellEditor() != null)
                        {
                            avizeTable.getCellEditor().stopCellEditing();
                        }
                        avizeTableModel.fireTableDataChanged();
                    }
                }
            });
            // The amount field is 80 pixels wide by default and at most 120, next to the checkbox
            // in a horizontal box.
            textField = new JTextField();
            textField.setPreferredSize(new Dimension(80, 20));
            textField.setMaximumSize(new Dimension(120, 20));
            panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(checkBox);
            panel.add(textField);
            // cellValue is filled later by getTableCellEditorComponent or
            // getTableCellRendererComponent, from the model value of the cell.
            cellValue = null;
            this.row = row;
            this.column = column;
        }
        JCheckBox checkBox = new JCheckBox();
        JTextField textField;
        JPanel panel;
        StorneazaCellValue cellValue;
        int row;
        int column;

        /**
         * Validates the typed amount only while the box is checked. Rejected amounts show an
         * error, set invalidValue and return the unchanged value. Accepted amounts are stored into
         * the same StorneazaCellValue that the model holds.
         */
        @Override
        public Object getCellEditorValue()
        {
            if (!checkBox.isSelected())
            {
                return cellValue;
            }

            BigDecimal storneaza;
            try
            {
                // Text that BigDecimal cannot parse, such as "12,5" or an empty field, is
                // rejected.
                storneaza = new BigDecimal(textField.getText());
            }
            catch (NumberFormatException ex)
            {
                Messages.showError(JDialogAdaugaStornareAviz.this, "Nu ati introdus o valoare valida!", "Atentie");
                invalidValue = true;
                return cellValue;
            }
            if (storneaza.compareTo(BigDecimal.ZERO) <= 0)
            {
                Messages.showError(JDialogAdaugaStornareAviz.this, "Valoarea introdusa trebuie sa fie mai mare ca 0!", "Atentie");
                invalidValue = true;
                return cellValue;
            }
            // The ceiling is the value at column coloanaValoareMaxima of this row. For example,
            // with 100 there, 100 is accepted and 100.01 is rejected.
            if (storneaza.compareTo((BigDecimal) avizeTableModel.getValueAt(row, coloanaValoareMaxima)) > 0)
            {
                Messages.showError(JDialogAdaugaStornareAviz.this, "Valoarea introdusa depaseste valoarea\n maxima ce poate fi stornata !", "Atentie");
                invalidValue = true;
                return cellValue;
            }
            if (cellValue.isFacturatPartial())
            {
                Messages.showWarning(JDialogAdaugaStornareAviz.this, "Acest aviz a fost partial facturat.\nPuteti storna doar cantitatea care nu a fost deja facturata sau stornata.", "Atentie");
            }
            // Cleared on success, so an earlier rejection does not block a later valid amount.
            invalidValue = false;
            cellValue.setValue(storneaza);
            return cellValue;
        }

        /**
         * The editor always paints with the selection background, since the row being edited is
         * the selected one.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            cellValue = (StorneazaCellValue) value;
            checkBox.setSelected(cellValue.isChecked());
            textField.setText(cellValue.getValue().toString());
            textField.setEnabled(cellValue.isChecked());
            textField.setEditable(cellValue.isEditable());
            checkBox.setBackground(table.getSelectionBackground());
            panel.setBackground(table.getSelectionBackground());
            return panel;
        }

        /**
         * Unselected rows use the look-and-feel's even/odd row colours when both are defined, and
         * the table background otherwise, to match the striping of the other columns.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            cellValue = (StorneazaCellValue) value;
            checkBox.setSelected(cellValue.isChecked());
            textField.setText(cellValue.getValue().toString());
            textField.setEnabled(cellValue.isChecked());
            textField.setEditable(cellValue.isEditable());
            if (isSelected)
            {
                checkBox.setBackground(table.getSelectionBackground());
                panel.setBackground(table.getSelectionBackground());
            }
            else
            {
                if ((UIManager.get("Table.evenRowColor") instanceof Color) && (UIManager.get("Table.oddRowColor") instanceof Color))
                {
                    Color rc;
                    if ((row % 2) == 0)
                    {
                        rc = (Color) UIManager.get("Table.evenRowColor");
                    }
                    else
                    {
                        rc = (Color) UIManager.get("Table.oddRowColor");
                    }
                    checkBox.setBackground(rc);
                    panel.setBackground(rc);
                }
                else
                {
                    checkBox.setBackground(table.getBackground());
                    panel.setBackground(table.getBackground());
                }
            }
            return panel;
        }
    }

    /**
     * Editor for the VAT column. It shows the value through Common.decimalFormat and parses the
     * text back as a BigDecimal.
     */
    class SBDefaultCellEditor extends DefaultCellEditor
    {

        /**
         * Value shown when editing began. It is returned instead of an error whenever the text
         * does not parse.
         */
        BigDecimal valoareInitiala;
        JTextField editorField;

        SBDefaultCellEditor(JTextField textField)
        {
            super(textField);
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column)
        {
            JTextField tf = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            editorField = tf;
            // Non-numeric cells, including a null VAT, open empty. getCellEditorValue then parses
            // "" and falls back to valoareInitiala.
            if (!(value instanceof BigDecimal))
            {
                tf.setText("");
                return tf;
            }
            valoareInitiala = (BigDecimal) value;
            tf.setText(Common.decimalFormat.format(value));
            // On focus the caret moves to the start of the field.
            tf.addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    tf.moveCaretPosition(0);
                }

                public void focusLost(FocusEvent e)
                {
                }
            });
            return tf;
        }

        /**
         * Never reports an error. Text that does not parse silently keeps the previous value, so
         * onStorneaza sees either a number or the old value.
         */
        @Override
        public Object getCellEditorValue()
        {
            try
            {
                BigDecimal value = new BigDecimal(editorField.getText());
                return value;
            }
            catch (NumberFormatException ex)
            {
                return valoareInitiala;
            }
        }
    }

    /**
     * Renders the editable VAT column of checked rows in text-field colours, showing that the
     * value can be changed.
     */
    public class ColoredCellLabel extends CellLabel
    {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // isRowEditable checks the checkbox state. Unchecked rows keep the plain CellLabel
            // colours.
            if (avizeTableModel.isRowEditable(row))
            {
                cl.setBackground((Color) UIManager.get("TextField.Background"));
                cl.setForeground((Color) UIManager.get("TextField.Foreground"));
            }
            return cl;
        }
    }
    // =========  VARIABLES DECLARATION =========
    private javax.swing.JPanel panelSerie;
    private javax.swing.JButton butonFiltreaza;
    private javax.swing.JButton butonIesire;
    private javax.swing.JButton butonStorneaza;
    private javax.swing.JButton butonStorneazaJos;
    private javax.swing.JComboBox comboLimba;
    private javax.swing.JComboBox comboMoneda;
    private javax.swing.JComboBox comboSerie;
    private javax.swing.JPanel panelClient;
    private javax.swing.JLabel labelMesaj;
    private javax.swing.JLabel labelDeLaData;
    private javax.swing.JLabel labelLimba;
    private javax.swing.JLabel labelSerie;
    private javax.swing.JLabel labelPanaLaData;
    private javax.swing.JLabel labelNumar;
    private javax.swing.JLabel labelMoneda;
    private javax.swing.JPanel panelDataDe;
    private javax.swing.JPanel panelDataPana;
    private javax.swing.JPanel panelRezultate;
    private javax.swing.JPanel panelCautare;
    private javax.swing.JPanel panelButoane;
    private norsatro.swingutils.JPanelNoResults panelFaraRezultate;
    private javax.swing.JPanel panelStornare;
    private javax.swing.JTextField tfNumar;
    private javax.swing.JPanel panelDate;
    private javax.swing.JLabel labelCif;
    private javax.swing.JLabel labelCodClient;
    private javax.swing.JLabel labelClient;
    private javax.swing.JTextField tfCif;
    private javax.swing.JTextField tfCodClient;
    private norsatro.swingutils.autosuggesters.SBACPanel sbClient;
    // =========  END OF VARIABLES DECLARATION =========

    public void showResults(boolean areResults)
    {
        // Shows exactly one of the two panels: the results with the Storneaza buttons, or the "no
        // results" message.
        if (areResults)
        {
            panelStornare.setVisible(true);
            panelFaraRezultate.setVisible(false);
        }
        else
        {
            panelStornare.setVisible(false);
            panelFaraRezultate.setVisible(true);
        }
    }

    //========= MAIN =========
    public static void main(String args[])
    {
        // Opens the dialog on the event thread with a sample client, empty currency and language
        // codes, precision 2, and no parent or address.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                new JDialogAdaugaStornareAviz(null, true, "Client Demo SRL", "RO10000000", "", "", 2, null).setVisible(true);
            }
        });
    }
}
