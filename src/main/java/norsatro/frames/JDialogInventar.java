/*
 * Swing dialog for drawing up a stock inventory for one gestiune, where each row pairs the book
 * quantity computed from stock movements up to the chosen date (scriptic) with the counted
 * quantity (faptic). Rows are added one at a time, all at once from the stock query, or from a
 * saved transaction or draft. Every path goes through addArticol, which keeps the articole list,
 * the articolIds list and the suggester color table in step and locks gestiune and date while rows
 * exist. Each change clears stateSaved and, when drafts are active, ensureDraftSaved rewrites the
 * draft. onFinalize validates, builds an Inventar and hands it to ReportGenerator for preview and
 * finalization.
 */
package norsatro.frames;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.db.beans.TranzactieDetaliu;
import norsatro.db.beans.TranzactieDetaliuReala;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.EditDeleteButtonCell;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBArticoleTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextArea;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterProduseColor;
import norsatro.swingutils.balloons.SBBalloonTip;
import norsatro.swingutils.sbarticolpaging.ArticolePMJPanel;

/**
 * Three constructors share the boolean one. The Tranzactie constructor reloads a saved inventory
 * for editing, the Inventar constructor reopens a draft, and the plain one may offer recovery of
 * the latest draft.
 */
public class JDialogInventar extends javax.swing.JDialog {

    /**
     * Working list of inventory rows. The table model returns this same list from getData, so
     * every add or remove here must be followed by tableModel.refreshData for the table to show
     * it.
     */
    protected ArrayList<Articol> articole;
    /**
     * Scratch list filled only by loadStocArticole for the field-count printout. printListaTeren
     * clears it in its finally block, so no rows carry over from one print to the next.
     */
    protected ArrayList<Articol> articolePrint = new ArrayList<Articol>();
    /**
     * Ids of the articles in articole, kept in step by addArticol, onRowChanged and
     * stergeToateArticolele. addRemainingStoc reads it to skip articles already in the table,
     * which is what lets "Adauga restul" add only the missing ones.
     */
    protected ArrayList<Integer> articolIds;
    /**
     * Saved transaction being edited, or null for a new document. When set, its id is left out of
     * stock sums in loadArticolDetails and checkInventarPrecedent, and its id and status are
     * copied onto each Inventar built here.
     */
    protected Tranzactie tranzactie = null;
    /**
     * Read from configuration in initConfig. If either this or useCodBare is true, the table gets
     * an extra "Cod" column, and the unit and quantity columns move one place to the right.
     */
    protected boolean useCodProdus = false;
    protected boolean useCodBare = false;
    protected SBDatePicker dataPicker;
    protected ArticoleTableModel tableModel;
    protected ArticolePMJPanel articolePanel;
    protected JPanelNoResults noResultsPanel = new JPanelNoResults();
    protected boolean dataValid;
    protected boolean documentValid;
    /**
     * Reset to true at the start of each checkInventarPrecedent call. It becomes false only when
     * suspended documents are found in print mode, and printListaTeren passes it to the printed
     * Inventar.
     */
    boolean scripticValid;
    /**
     * Wraps a per-dialog temporary table holding one color row per added article id. The product
     * suggester uses it to mark added products, and checkNeintroduse left-joins it to find stocked
     * articles that are not yet in the list.
     */
    SBAutoSuggesterProduseColor suggesterColor;
    /**
     * Color code that addArticol stores for every article it adds.
     */
    String tableColorCode;
    /**
     * Document tied to the current draft. It is set when the dialog opens from a draft, when a
     * draft is recovered, or each time ensureDraftSaved saves. Its draft id is what the next save
     * deletes and replaces.
     */
    protected Inventar inventar;
    /**
     * False after any edit. ensureDraftSaved returns immediately while it is true, and
     * formWindowClosing asks about saving only when it is false.
     */
    boolean stateSaved;
    /**
     * With editare, keeps offerDraftRecovery from offering a draft when the dialog was opened from
     * a draft or for editing a transaction.
     */
    boolean ciorna;
    boolean editare;
    /**
     * Decimal scale applied to every quantity. addArticol raises it to the largest scale it sees.
     * For example, a value of 2 and an incoming quantity of 1.125 give 3, and every later row is
     * then set to scale 3.
     */
    private int precizie;
    /**
     * Starts true. loadDraftDocument sets it to false when a draft row is refused by addArticol,
     * and isPending exposes the result.
     */
    private boolean pending;

    /**
     * Tip attached to the print button. It is created hidden in the constructor, shown on hover
     * while the button is enabled, and shown once after the first gestiune selection while the
     * config flag allows.
     */
    private SBBalloonTip balloon;
    
    /**
     * Wraps the content pane and the button panel. The focus handlers below write the HELP_ texts
     * into it.
     */
    private JPMainPane helpPanel;

    /**
     * False when addArticol refused the first article because checkInventarPrecedent failed.
     * addProduseGestiune then skips its "empty gestiune" warning, since the list is empty for
     * another reason. gestiuneFocusLost resets it.
     */
    private boolean adaugareOk;
    
    /**
     * HTML fragments shown in the help panel. Each focus-gained handler sets one of these, and
     * each focus-lost handler restores HELP_DEFAULT.
     */
    static final String HELP_DEFAULT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp." +
        "</div>";
    
    static final String HELP_GESTIUNE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Selectati Gestiunea pentru care doriti sa intocmiti inventarul." +
        "</div>";
    
    static final String HELP_GESTIONAR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Introduceti numele Gestionarului: puteti fie alege din lista de nume existenta, fie sa scrieti un " +
        "nume nou care se va salva in lista la finalizarea documentului." +
        "</div>";
    
    static final String HELP_MENTIUNI = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Introduceti mentiunile referitoare la acest Inventar." +
        "</div>";
    
    static final String HELP_COMISIE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Introduceti datele membrilor comisiei de inventar." +
        "</div>";
    
    static final String HELP_CIORNA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Datele introduse pe document pot fi salvate temporar pe o ciorna fara a fi nevoie sa finalizati documentul. " +
        "<br/> Puteti reveni ulterior la datele salvate accesand Rapoarte -> Alte rapoarte -> Ciorne. " +
        "</div>";
    
    static final String HELP_DENUMIRE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Denumirea Produsului existent. <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza " +
        "toate produsele existente in nomenclator ale caror nume se potrivesc cu ce scrieti. " +
        "<br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, codul " +
        "produsului, unitatea de masura si cantitatea scriptica ale acestuia." +
        "</div>";
    
    static final String HELP_COD_PRODUS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Daca nu doriti sa folositi coduri pentru produse trebuie sa debifati optiunea \"Foloseste cod produs\" din sectiunea Configurare program - Configurari generale" +
        "</div>";
    
    static final String HELP_UM = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Introduceti Unitatea de Masura a noului produs." +
        "</div>";
    
    static final String HELP_CANT_NOU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Introduceti cantitatea pe care ati receptionat-o fizic din noul produs." +
        "</div>";
    
    static final String HELP_CANT_TEREN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Introduceti cantitatea conform numaratorii de pe teren." +
        "</div>";
    
    static final String HELP_ADAUGA_TOATE_RADIO = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Selectand aceasta optiune puteti adauga in tabel toate produsele existente pe stoc la data intocmirii inventarului pe " +
        "gestiunea selectata. Adaugarea se face apasand butonul Adauga." +
        "</div>";
    
    static final String HELP_PRINT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Puteti tipari o lista cu articolele din gestiunea selectata pentru a o folosi la numaratoarea pe teren." +
        "</div>";
    
    static final String HELP_ADAUGA_INDIVIDUAL_RADIO = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> " +
        "\tSelectand aceasta optiune puteti adauga in tabel pe rand, fiecare produs din lista de produse. " +
        "Adaugarea se face apasand butonul Adauga. " + 
        "Odata adaugat un produs, acesta va aparea marcat cu rosu in lista de produse. " +
        "Nu se pot adauga produsele care nu exista pe stoc si pentru care cantitatea faptica e zero." +
        "</div>";
    
    static final String HELP_ADAUGA_TOATE_BTN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Adauga toate produsele din gestiunea selectata existente pe stoc la data intocmirii inventarului." +
        "</div>";
    
    static final String HELP_ADAUGA_REST = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Dupa adaugrea produselor pentru are s-au identificat diferente, restul produselor existente pe stoc pentru care nu s-au " +
        "identificat diferente la numaratoarea pe teren se pot adauga in masa apasand butonul Adauga restul de produse." +
        "</div>"; 
    
    static final String HELP_STERGE_TOATE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Daca doriti sa stergeti toate produsele adaugate in tabel, selectati optiunea din meniul derulat." +
        "</div>";
    
    static final String HELP_ADAUGA_BTN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
        "Adauga produsul selectat existent pe stoc la data intocmirii inventarului. Odata adaugat un produs, acesta va aparea marcat cu rosu in lista de produse. " +
        "Nu se pot adauga produse care nu exista pe stoc si pentru care cantitatea faptica e zero." +
        "</div>";

    /**
     * Modality is fixed to APPLICATION_MODAL. The ciorna and editare arguments are stored before
     * offerDraftRecovery runs, because that method reads them to decide whether to offer a draft.
     */
    public JDialogInventar(java.awt.Window parent, boolean modal, boolean ciorna, boolean editare) {
        super(parent, ModalityType.APPLICATION_MODAL);
        noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
        noResultsPanel.setPreferredSize(new Dimension(10, 70));
        noResultsPanel.setIcon(null);
        dataValid = true;
        documentValid = true;
        scripticValid = true;
        suggesterColor = new SBAutoSuggesterProduseColor();
        tableColorCode = "FC0E37";
        stateSaved = true;
        this.ciorna = false;
        this.editare = false;
        precizie = 2;
        pending = true;
        balloon = null;
        helpPanel = null;
        adaugareOk = true;
        this.ciorna = ciorna;
        this.editare = editare;
        
        // autosetare marime fereastra
        setResizable(false);
        // Window size depends on the screen. At 1024x768 it takes 98% by 95%. Wider than 1280 it
        // gets a width of 1200 and 90% of the height. Otherwise 95% by 85%. For example, 1366x768
        // gives 1200 by 691.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024 && dim.height == 768) {
                setPreferredSize(new Dimension( (98 * dim.width) / 100, (dim.height * 95)/ 100));
        } else if (dim.width > 1280) {
                setPreferredSize(new Dimension( 1200, (dim.height * 90)/ 100));
        } else {
                setPreferredSize(new Dimension( (95 * dim.width) / 100, (dim.height * 85)/ 100));
        }
        setResizable(true);

        // initComponents must come first: initConfig adds the date picker into panelData and hides
        // the code widgets, which only exist afterwards.
        initComponents();
        initConfig();
        
        panelTabel.setMinimumSize(new Dimension(20, 415));
        // The model is created after initConfig because its constructor reads useCodProdus and
        // useCodBare to choose the column set.
        tableModel = new ArticoleTableModel();
        articolePanel = new ArticolePMJPanel(tableModel, (SBJTable) tableArticole);
        // Places the options button inside the paging panel, in grid column 2, anchored east.
        articolePanel.addToMainPanel(btnOptiuni, new GridBagConstraints(2,0,1,1,0.1,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0));
        articolePanel.setVisible(true);
        panelTabel.add(articolePanel);
        // Installs the button cell on the last ("Sterge") column, which isCellEditable makes the
        // only editable one.
        new EditDeleteButtonCell((SBJTable) tableArticole, tableArticole.getColumnCount() - 1, 1);
        tableModel.refreshData();
        // Takes panelAscuns, added by initComponents, back out of the dialog's layout.
        remove(panelAscuns);
        
        // help paneles
        JPanel main = (JPanel) getContentPane();
        // Help area size is chosen by screen: 490x100 at 1024x768, 620x100 at 1280x800, and 620x85
        // otherwise.
        helpPanel = new JPMainPane(main, panelButoane);
        
        if (dim.width == 1024 && dim.height == 768) {
                helpPanel.setHelpSize(new Dimension(490, 100));
        } else if (dim.width == 1280 && dim.height == 800) {
                helpPanel.setHelpSize(new Dimension(620, 100));
        } else {
                helpPanel.setHelpSize(new Dimension(620, 85));
        }
        helpPanel.stretchHelpPane();
        setContentPane(helpPanel);
        
        // scroll pane pentru fereastra
        main = (JPanel) getContentPane();
        // The whole content scrolls so that the fixed minimum sizes still fit on small screens.
        // Each scroll step moves 30 pixels.
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setContentPane(mainJsp);

        pack();
        setLocationRelativeTo(getParent());
        // The temporary table name gets the current time in milliseconds so that each dialog uses
        // its own color table. If creation fails, only a stack trace is printed and the product
        // suggester is not given the table name.
        String tableColorArticole = "autosuggester_articole_culori" + (new Date().getTime());
        try {
            suggesterColor.createTempTable(tableColorArticole);
            ((SBACPanelProduse)denumireProdus).setTableColorArticole(tableColorArticole);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Runs after the UI and color table exist, because a recovered draft goes through
        // loadDraftDocument and addArticol, which fill the widgets and insert colors.
        offerDraftRecovery();

        // The tip is built here and hidden at once. btnPrintMouseEntered and gestiuneFocusLost
        // make it visible later.
        balloon = SBBalloonTip.showTip(this.btnPrint, "Apasand butonul puteti tipari o lista cu articolele din gestiunea \n"
                + "selectata pentru a o folosi la numaratoarea pe teren.");
        balloon.setVisible(false);

        // Drafts and edits fill in a gestiune, so printing is allowed at once. New documents
        // enable the button in gestiuneFocusLost.
        if (this.ciorna || this.editare) {
            btnPrint.setEnabled(true);
        }

        // Applies the radio selection that initConfig read from configuration to the add controls.
        updateRadioState();
    }

    /**
     * Reloads a saved inventory transaction for editing. For each detail row, the current book
     * stock (excluding this transaction) replaces the stored one, while the counted quantity is
     * rebuilt as the stored book quantity plus the stored difference. For example, stored scriptic
     * 10 and difference -2 give faptic 8; if stock is now 12, the row shows 12, 8 and -4.
     */
    public JDialogInventar(java.awt.Window parent, boolean modal, Tranzactie t) throws Exception {
        this(parent, modal, false, true);
        setTitle("Editare inventar");
        tranzactie = t;
        // The product suggester is filtered to this gestiune, so only its articles are offered.
        Gestiune gestiune = Gestiune.get(t.getPrimitorGestiuneId());
        this.gestiune.setText(gestiune.getDenumire());
        ((SBACPanelProduse) denumireProdus).setGestiuneId(gestiune.getId());
        // The date must be set before the loop, because the stock sums below are taken as of
        // dataPicker.getDate().
        dataPicker.setDate(t.getData());
        fieldNumar.setText(t.getNrDoc());
        // Taking the saved scale first means maxScale in addArticol starts from it instead of the
        // default of 2.
        precizie = t.getPrecizie();
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(t.getId());

        ArrayList<ArticolUpdatat> listaArticoleUpdatate;
        listaArticoleUpdatate = new ArrayList<ArticolUpdatat>();
        for (TranzactieDetaliu td : tds) {
            BigDecimal cantScripticaV = TranzactieDetaliuReala.getCantitateScriptica(td.getId()).setScale(t.getPrecizie(), RoundingMode.HALF_UP);
            BigDecimal diferentaInventar = TranzactieDetaliuReala.getDiferentaInventar(td.getId()).setScale(t.getPrecizie(), RoundingMode.HALF_UP);
            BigDecimal cantScripticaN = StocArticol.sumCantitateExcludingTranzactie(gestiune.getId(), td.getArticolId(), dataPicker.getDate(), t.getId()).setScale(t.getPrecizie(), RoundingMode.HALF_UP);

            // Articles whose book quantity changed since saving are collected for the notice shown
            // after the loop.
            if (cantScripticaN.compareTo(cantScripticaV) != 0) {
                listaArticoleUpdatate.add(new ArticolUpdatat(td.getArticolDenumire(), td.getArticolCod(), cantScripticaV, cantScripticaN));
            }

            if (!addArticol(td.getArticolId(), td.getArticolDenumire(), td.getArticolCod(), td.getArticolUm(), cantScripticaN, cantScripticaV.add(diferentaInventar), gestiune, td.getPretVanzare())) {
                // Only the first addArticol call can return false, when checkInventarPrecedent
                // rejects the gestiune. The constructor then fails with an exception whose message
                // is empty.
                throw new Exception("");
            }
        }

        if (!listaArticoleUpdatate.isEmpty()) {
            // The list is shown through invokeLater, so it opens from the event queue after
            // construction instead of blocking the constructor.
            final JDialogListAndSave jdls = new JDialogListAndSave(this, true, listaArticoleUpdatate, "Scripticul urmatoarelor articole a fost actualizat:", "");
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jdls.setVisible(true);
                }
            });
        }

        gestionar.setText(t.getGestionar());
        areaMentiuni.setText(t.getMentiuni());
        areaComisie.setText(t.getComisie_receptie());
    }

    /**
     * Reopens a draft. this(...) passes ciorna=true, so offerDraftRecovery offers nothing.
     * inventar and tranzactie must be set before loadDraftDocument, which reads them.
     */
    public JDialogInventar(java.awt.Window parent, boolean modal, Inventar inv) {
        this(parent, modal, true, false);
        ciorna = true;
        setTitle("Editare inventar din Ciorna");
        inventar = inv;
        tranzactie = inv.getTranzactie();
        loadDraftDocument();
    }

    /**
     * Boolean settings are true only when the stored string is exactly "true". The date picker
     * starts at today. If fetching the next "INV" number fails, only a stack trace is printed and
     * the number field stays empty.
     */
    private void initConfig() {
        articole = new ArrayList<Articol>();
        articolIds = new ArrayList<Integer>();
        useCodProdus = new Config().getValue("cod_produs").equals("true");
        useCodBare = new Config().getValue("cod_bare").equals("true");
        dataPicker = new SBDatePicker(new Date());
        panelData.add(dataPicker);
        if (!useCodProdus) {
            labelCodProdus.setVisible(false);
            fieldCodProdus.setVisible(false);
        }

        try {
            fieldNumar.setText(Common.getNextDocNumber("INV"));
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (StocException ex) {
            ex.printStackTrace();
        }

        ((SBACPanelProduse) denumireProdus).setGestiuneId(100000000);

        // This key is written by onFinalize, so the dialog reopens in whichever add mode was used
        // for the last finalized inventory.
        boolean adaugareIndividualaSelected = new Config().getValue("adaugare_individuala_inventar").equals("true");
        if (adaugareIndividualaSelected) {
            radioIndividual.setSelected(true);
        } else {
            radioToate.setSelected(true);

        }

    }

    /**
     * Column 1 (name) gets a multi-line renderer and editor. The last column keeps SBJTable's own
     * renderer for the delete button, and every other column is a CellLabel. A new renderer object
     * is created on each call.
     */
    private class ArticoleTable extends SBJTable {

        public ArticoleTable(JPanel panel) {
            super(panel);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 1) {
                return new MultiLineCellRenderer(this);
            } else if (column == getColumnCount() - 1) {
                return super.getCellRenderer(row, column);
            } else {
                return new CellLabel();
            }
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 1) {
                return new MultiLineCellEditor(this);
            } else {
                return super.getCellEditor(row, column);
            }
        }

        /**
         * Called for a row removal. getRealRow maps the visible row to its index in articole
         * through the paging panel. The id is removed from articolIds and the color is deleted so
         * that the suggester and checkNeintroduse stop counting the article.
         */
        @Override
        public void onRowChanged() {
            int realRow = articolePanel.getRealRow(getSelectedRow());
            Articol art = articole.get(realRow);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The cast to Integer makes List.remove remove by value; with a plain int it would
            // remove by index.
            articolIds.remove((Integer) articole.get(realRow).getArticol_id());
            articole.remove(realRow);

            try {
                suggesterColor.deleteColor(art.getArticol_id());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // Once the list is empty, gestiune and date can be changed again. That is the reverse
            // of the lock applied in addArticol.
            if (articole.isEmpty()) {
                gestiune.setEnabled(true);
                btnAdaugaRest.setVisible(false);
                dataPicker.setEnabled(true);
                btnOptiuni.setEnabled(false);
            }

            tableModel.refreshData();
            // stateSaved is cleared first because ensureDraftSaved returns at once while it is
            // true.
            stateSaved = false;
            stateSaved = ensureDraftSaved();

            setCursor(null);
        }

        /**
         * Opens the edit dialog modally for the selected row. After it closes, precizie is raised
         * to the scale of the edited counted quantity. For example, entering 3.125 while precizie
         * is 2 makes it 3.
         */
        @Override
        public void onAfterLoad() {
            Articol art = articole.get(articolePanel.getRealRow(getSelectedRow()));
            
            JDialogEditArticolInventar jdai = new JDialogEditArticolInventar(JDialogInventar.this, art);
            jdai.setVisible(true);

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            art = jdai.getArticol();
            precizie = Math.max(art.getCantitateInventar().scale(), precizie);

            tableModel.refreshData();
            stateSaved = false;
            stateSaved = ensureDraftSaved();

            setCursor(null);
        }
    }

    /**
     * With codes enabled there are 8 columns, otherwise 7. In both cases the last one is "Sterge"
     * and holds the delete button.
     */
    public class ArticoleTableModel extends SBArticoleTableModel {

        public ArticoleTableModel() {
            if (useCodProdus || useCodBare) {
                this.columnNames = new String[]{"Nr. crt.", "Denumire produs", "Cod", "U.M.", "Cant scriptica", "Cant faptica", "Diferenta", "Sterge"};
                this.preferredColumnWidths = new int[]{10, 220, 50, 60, 60, 60, 60, 40};
            } else {
                this.columnNames = new String[]{"Nr. crt.", "Denumire produs", "U.M.", "Cant scriptica", "Cant faptica", "Diferenta", "Sterge"};
                this.preferredColumnWidths = new int[]{10, 220, 50, 60, 60, 60, 40};
            }
        }

        /**
         * Only the delete column accepts edits. Quantities are changed through
         * JDialogEditArticolInventar, not in the table.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == getColumnCount() - 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public ArrayList<Articol> getData() {
            return articole;
        }

        /**
         * Intentionally empty: the delete column's edits are handled by the button cell, and all
         * other columns are read-only.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
        }

        /**
         * Column meaning depends on whether the code column exists. With codes: 2 code, 3 unit, 4
         * scriptic, 5 faptic, 6 difference. Without codes: 2 unit, 3 scriptic, 4 faptic, 5
         * difference. Any other column, the delete one, returns -1.
         */
        @Override
        public Object getValueAt(int row, int col) {
            if (col == 0) {
                return row + 1;
            } else if (col == 1) {
                // A translated name is appended in parentheses unless the name already ends with
                // it. For example, "X" with "Y" shows "X (Y)", while "X (Y)" stays as it is. Units
                // follow the same rule below.
                if (articles.get(row).getArticol_tradus().equals("")) {
                    return articles.get(row).getDenumire();
                } else {
                    String den = articles.get(row).getDenumire();
                    String den_tr = articles.get(row).getArticol_tradus();
                    if (den.endsWith("(" + den_tr + ")")) {
                        return articles.get(row).getDenumire();
                    } else {
                        return (articles.get(row).getDenumire() + " (" + articles.get(row).getArticol_tradus() + ")");
                    }
                }
            } else if (col == 2) {
                if (useCodProdus || useCodBare) {
                    return articles.get(row).getCod();
                } else {
                    if (articles.get(row).getUm_tradus().equals("")) {
                        return articles.get(row).getUM();
                    } else {
                        String den = articles.get(row).getUM();
                        String den_tr = articles.get(row).getUm_tradus();
                        if (den.endsWith("(" + den_tr + ")")) {
                            return articles.get(row).getUM();
                        } else {
                            return (articles.get(row).getUM() + " (" + articles.get(row).getUm_tradus() + ")");
                        }
                    }
                }
            } else if (col == 3) {
                if (useCodProdus || useCodBare) {
                    if (articles.get(row).getUm_tradus().equals("")) {
                        return articles.get(row).getUM();
                    } else {
                        String den = articles.get(row).getUM();
                        String den_tr = articles.get(row).getUm_tradus();
                        if (den.endsWith("(" + den_tr + ")")) {
                            return articles.get(row).getUM();
                        } else {
                            return (articles.get(row).getUM() + " (" + articles.get(row).getUm_tradus() + ")");
                        }
                    }
                } else {
                    return articles.get(row).getCantitate();
                }
            } else if (col == 4) {
                if (useCodProdus || useCodBare) {
                    return articles.get(row).getCantitate();
                } else {
                    return articles.get(row).getCantitateInventar();
                }
            } else if (col == 5) {
                if (useCodProdus || useCodBare) {
                    return articles.get(row).getCantitateInventar();
                } else {
                    // Difference is counted minus book quantity. For example, faptic 8 and
                    // scriptic 10 show -2, a shortage.
                    return articles.get(row).getCantitateInventar().subtract(articles.get(row).getCantitate());
                }
            } else if (col == 6 && (useCodProdus || useCodBare)) {
                return articles.get(row).getCantitateInventar().subtract(articles.get(row).getCantitate());
            } else {
                return -1;
            }
        }

        /**
         * The paging panel is told first so that it can adjust its pages. The null check covers
         * events fired before the constructor assigns articolePanel.
         */
        @Override
        public void fireTableChanged(TableModelEvent e) {
            if (articolePanel != null) {
                articolePanel.onTableModelChanged(e);
            }
            super.fireTableChanged(e);
        }
    }

    /**
     * Hides the no-results panel when there are rows, and otherwise shows it at height 120 and
     * re-lays out the table panel.
     */
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            panelTabel.revalidate();
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 120));
            noResultsPanel.setVisible(true);
            panelTabel.repaint();
            panelTabel.revalidate();
        }
    }

    /**
     * Prints the list used for counting on the floor. It loads the stock rows of the selected
     * gestiune into articolePrint and previews a document marked setForField. The early returns
     * still pass through finally, which clears the list and restores the cursor.
     */
    private void printListaTeren() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Gestiune gestiune = Gestiune.findByDenumire(this.gestiune.getText());
            if (gestiune == null) {
                Messages.showError(this, "Eroare Gestiune!", "Atentie!");
                return;
            }

            loadStocArticole(gestiune);

            if (articolePrint.isEmpty()) {
                Messages.showWarning(this, "Gestiune goala, fara produse, nu se poate tipari lista pt teren!", "Atentie!");
                return;
            }

            String data_emiterii = Common.isoDateFormat.format(dataPicker.getDate());
            Gestiune gestiuneGasita = Gestiune.findByDenumire(this.gestiune.getText());
            Tranzactie t = new Tranzactie(-1, 0, fieldNumar.getText(), "INV", "I", java.sql.Date.valueOf(data_emiterii), 0, 0, gestiuneGasita.getId(), 0, "", "", precizie, 0, 0, "", "", areaComisie.getText(),
                    areaMentiuni.getText(), gestionar.getText(), "", 'a', "v");
            Furnizor furnizor = new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");
            Gestiune gPred = new Gestiune(0, "", "y", 0);
            Inventar inv = new Inventar(t, null, articolePrint, "", fieldNumar.getText(), gPred, gestiuneGasita, new Angajat(), furnizor, 6);
            inv.setScripticValid(scripticValid);
            inv.setForField(true);
            ReportGenerator reportGenerator = new ReportGenerator(inv);
            reportGenerator.showDocumentStocPreview();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            articolePrint.clear();
            setCursor(null);
        }

    }

    /**
     * Query parameters are the gestiune id twice and the ISO date, matching the three placeholders
     * of buildStocQuery. Each returned article gets its stock at that date as both scriptic and
     * faptic. The result of checkInventarPrecedent is not used to stop the listing; only its
     * messages and scripticValid matter here.
     */
    private void loadStocArticole(Gestiune gestiune) {
        String query = buildStocQuery();
        checkInventarPrecedent(gestiune.getId(), gestiune.getDenumire(), false);
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{gestiune.getId(), gestiune.getId(), Common.isoDateFormat.format(dataPicker.getDate())});
        try {
            while (rs.next()) {
                int articolId = rs.getInt("articol_id");
                BigDecimal cantScripticaLaData = rs.getBigDecimal("cantitate_g");
                if (!addArticolToPrint(articolId, rs.getString("articol"), rs.getString("cod_produs"), rs.getString("um"), cantScripticaLaData, cantScripticaLaData, gestiune, BigDecimal.ZERO)) {
                    return;
                }
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like addArticol but only appends to articolePrint. It has no precedent check, no color
     * insert and no locking of gestiune and date, so printing leaves the editable list untouched.
     * It still raises precizie.
     */
    private boolean addArticolToPrint(int articolId, String denumire, String cod, String um, BigDecimal cantScriptica, BigDecimal cantFaptica, Gestiune gestiune, BigDecimal pretVanzare) {
        precizie = maxScale(precizie, cantScriptica.scale(), cantFaptica.scale());
        cantScriptica = cantScriptica.setScale(precizie, RoundingMode.HALF_UP);
        cantFaptica = cantFaptica.setScale(precizie, RoundingMode.HALF_UP);
        Articol art = new Articol(articolId, denumire, cod, um, cantScriptica, cantFaptica);
        art.setGestiunePredatoare(gestiune.getDenumire());

        ResultSet r;
        // Reads the article's VAT id. The rate is set only when CotaTva.get finds the id. If the
        // query fails, the VAT fields keep their defaults.
        r = DBAccess.queryRowsWithParams("SELECT tva_id FROM articole WHERE articol_id = ?", new Object[]{articolId});
        try {
            if (r.next()) {
                art.setTva_id(r.getInt("tva_id"));
                CotaTva cota = CotaTva.get(art.getTva_id());
                if (cota != null) {
                    art.setCota_tva(cota.getProcent());
                }
            }
            r.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Price choice: a positive pretVanzare wins. Otherwise a gestiune of type 2 gets zero.
        // Otherwise the latest entry price for the article in the named gestiune is used. Callers
        // on the stock paths pass zero, so they fall through to the last two cases.
        art.setPretCuAdaos(pretVanzare.compareTo(BigDecimal.ZERO) > 0 ? pretVanzare : (gestiune.getTip() == 2) ? BigDecimal.ZERO : Common.getPretArticolLatestEntry(articolId + "", this.gestiune.getText()));

        articolePrint.add(art);
        return true;
    }

    /**
     * Checks the period from the last valid inventory up to the chosen date. With ptInventar true,
     * suspended documents block the add; in print mode they only warn and mark the book column
     * invalid. A later inventory always blocks. Any exception returns false.
     */
    private boolean checkInventarPrecedent(int gestId, String gestDenumire, boolean ptInventar) {
        try {
            // Integer.MAX_VALUE is the id passed for a new document, which has no transaction of
            // its own to exclude.
            int trId = tranzactie != null ? tranzactie.getId() : Integer.MAX_VALUE;
            Date dataLastInventarValid = Inventar.getLastInventarDate(gestId, trId);
            scripticValid = true;

            if (Inventar.hasOtherTransactions(dataLastInventarValid, dataPicker.getDate(), gestId, trId)) {
                // verificam daca exista documente suspendate pt gestiunea selectata
                String mesajSuspendare = "Exista documente suspendate emise anterior acestui inventar.\n"
                        + "Clarificati situatia acestora inainte de a continua emiterea inventarului.";
                if (ptInventar) {
                    Messages.showError(this, mesajSuspendare, "Eroare!");
                    return false;
                } else {
                    Messages.showWarning(this, mesajSuspendare + "\n COLOANA DE SCRIPTIC VA RAMANE NE COMPLETATA.", "Atentie");
                    scripticValid = false;
                }
            }

            if (Inventar.hasUnrecordedFacturi(dataLastInventarValid, dataPicker.getDate(), gestDenumire)) {
                // verificam daca exista facturi nedescarcate din gestiune emise anterior acestui inventar
                String mesajNedescarcate = "Exista facturi nedescarcate din gestiune emise anterior acestui inventar.\n"
                        + "Dupa descarcarea acelor facturi, stocurile din inventarul curent nu vor mai fi corecte.\n"
                        + "Doriti sa continuati?";
                int raspuns = Messages.askYesNo(this, mesajNedescarcate, "Atentie");
                // 1 equals JOptionPane.NO_OPTION, the constant other askYesNo results here are
                // compared with. A refusal blocks only in "all products" mode; in individual mode
                // the article is added anyway.
                if (raspuns == 1 && radioToate.isSelected()) {
                    return false;
                }

            }

            // Runs even when the user accepted the unrecorded-invoices warning, so a later
            // inventory still stops the add.
            if (Inventar.existsInventarAfter(dataPicker.getDate(), gestId)) {
                // verificam daca nu cumva exista inventar emis ulterior acestui inventar
                Messages.showError(this, "Aveti un inventar emis ulterior acestui document.", "Eroare");
                return false;
            }

            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        btnOptiuni = new javax.swing.JButton("Optiuni");
        
        popupOptiuni = new javax.swing.JPopupMenu();
        itemStergeToate = new javax.swing.JMenuItem();
        panelHeader = new javax.swing.JPanel();
        panelGestiune = new javax.swing.JPanel();
        // Suggests gestiune names from the gestiuni table, keyed by gestiune_id and ordered by
        // type and then most recent row.
        gestiune = new SBACPanel("gestiuni", "denumire", "gestiune_id", " order by tip asc, rowid desc ");
        labelGestiune = new javax.swing.JLabel();
        btnPrint = new javax.swing.JButton();
        panelDataWrap = new javax.swing.JPanel();
        panelData = new javax.swing.JPanel();
        labelData = new javax.swing.JLabel();
        panelNumar = new javax.swing.JPanel();
        fieldNumar = new javax.swing.JTextField();
        labelNumar = new javax.swing.JLabel();
        panelAdaugare = new javax.swing.JPanel();
        panelAdaugaButoane = new javax.swing.JPanel();
        btnAdaugaToate = new javax.swing.JButton();
        radioToate = new javax.swing.JRadioButton();
        labelSpacer = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        panelProdus = new javax.swing.JPanel();
        labelDenumire = new javax.swing.JLabel();
        // Product-name suggester. Its gestiune id is set once a gestiune is chosen, and its color
        // table is set in the constructor.
        denumireProdus = new SBACPanelProduse("");
        labelCodProdus = new javax.swing.JLabel();
        fieldCodProdus = new javax.swing.JTextField();
        labelUM = new javax.swing.JLabel();
        fieldUM = new SBAutoSuggesterJTextField("articole", "um", true);
        labelCantScriptica = new javax.swing.JLabel();
        fieldCantScriptica = new javax.swing.JTextField();
        labelCantFaptica = new javax.swing.JLabel();
        fieldCantFaptica = new javax.swing.JTextField();
        btnAdauga = new javax.swing.JButton();
        radioIndividual = new javax.swing.JRadioButton();
        btnAdaugaRest = new javax.swing.JButton();
        labelNewline = new javax.swing.JLabel();
        panelTabel = new javax.swing.JPanel();
        tableArticole = new ArticoleTable(panelTabel);
        panelInfo = new javax.swing.JPanel();
        panelComisie = new javax.swing.JPanel();
        scrollComisie = new javax.swing.JScrollPane();
        areaComisie = new javax.swing.JTextArea();
        Common.configureTextArea(areaComisie);
        labelComisie = new javax.swing.JLabel();
        panelGestionar = new javax.swing.JPanel();
        labelGestionar = new javax.swing.JLabel();
        // Suggests earlier gestionar names from transactions, filtered by the extra LIKE clause.
        gestionar = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id", true, " AND gestionar NOT LIKE '%~##~%'"));
        panelMentiuni = new javax.swing.JPanel();
        labelMentiuni = new javax.swing.JLabel();
        scrollMentiuni = new javax.swing.JScrollPane();
        areaMentiuni = new SBAutoSuggesterJTextArea("tranzactii", "mentiuni", "tranzactie_id", true, false);
        Common.configureTextArea(areaMentiuni);
        panelButoane = new javax.swing.JPanel();
        btnSalveazaCiorna = new javax.swing.JButton();
        btnSpreFinalizare = new javax.swing.JButton();
        checkStergeCiorna = new javax.swing.JCheckBox();
        labelSpacerButtons = new javax.swing.JLabel();
        panelAscuns = new javax.swing.JPanel();

        btnOptiuni.setIcon(new javax.swing.ImageIcon("./images/buttons/property.png"));
        btnOptiuni.setPreferredSize(new java.awt.Dimension(100, 23));
        btnOptiuni.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOptiuniActionPerformed(evt);
            }
        });
        btnOptiuni.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                btnOptiuniFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                btnOptiuniFocusLost(evt);
            }
        });

        popupOptiuni.setToolTipText("");

        itemStergeToate.setText("Sterge toate articolele");
        itemStergeToate.setIcon(new javax.swing.ImageIcon("./images/buttons/cross-small.png"));
        itemStergeToate.setActionCommand("");
        itemStergeToate.setName("");
        itemStergeToate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemStergeToateActionPerformed(evt);
            }
        });
        popupOptiuni.add(itemStergeToate);

        // Closing disposes by default. formWindowClosing can cancel a single close through
        // resetCloseOperation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inventar");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        panelHeader.setBorder(javax.swing.BorderFactory.createTitledBorder("Inventar"));
        panelHeader.setLayout(new java.awt.GridBagLayout());

        panelGestiune.setLayout(new java.awt.GridBagLayout());

        // Alerts when the typed gestiune has no matching entry.
        gestiune.getSbTextField().setAlertIfNoMatch(true);
        gestiune.setMinimumSize(new java.awt.Dimension(150, 20));
        gestiune.setPreferredSize(new java.awt.Dimension(200, 20));
        gestiune.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                gestiuneFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                gestiuneFocusLost(evt);
            }
        });
        gestiune.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                gestiuneInputMethodTextChanged(evt);
            }
        });
        gestiune.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                gestiuneKeyTyped(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelGestiune.add(gestiune, gridBagConstraints);

        labelGestiune.setText("Gestiune         ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelGestiune.add(labelGestiune, gridBagConstraints);

        btnPrint.setToolTipText("");
        // Stays disabled until a gestiune is chosen (gestiuneFocusLost) or the dialog opens from a
        // draft or for editing.
        btnPrint.setEnabled(false);
        btnPrint.setName("");
        btnPrint.setPreferredSize(new java.awt.Dimension(23, 23));
        btnPrint.setIcon(new javax.swing.ImageIcon("./images/buttons/printer.gif"));
        btnPrint.setContentAreaFilled(false);
        btnPrint.setBorder(null);
        btnPrint.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        btnPrint.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnPrintMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnPrintMouseExited(evt);
            }
        });
        btnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });
        btnPrint.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                btnPrintFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                btnPrintFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelGestiune.add(btnPrint, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelHeader.add(panelGestiune, gridBagConstraints);

        panelDataWrap.setLayout(new java.awt.GridBagLayout());

        panelData.setMinimumSize(new java.awt.Dimension(80, 20));
        panelData.setName("tfData");
        panelData.setPreferredSize(new java.awt.Dimension(180, 20));
        panelData.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                panelDataInputMethodTextChanged(evt);
            }
        });
        panelData.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                panelDataKeyTyped(evt);
            }
        });
        panelData.setLayout(new javax.swing.BoxLayout(panelData, javax.swing.BoxLayout.LINE_AXIS));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDataWrap.add(panelData, gridBagConstraints);

        labelData.setText("Data   ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDataWrap.add(labelData, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelHeader.add(panelDataWrap, gridBagConstraints);

        panelNumar.setLayout(new java.awt.GridBagLayout());

        // Read-only. initConfig fills it with the next "INV" number, and the edit constructor
        // fills it with the saved number.
        fieldNumar.setEditable(false);
        fieldNumar.setBackground(new java.awt.Color(235, 235, 235));
        fieldNumar.setToolTipText("Nu puteti modifica aceasta valoare!");
        fieldNumar.setName("tfNumar");
        fieldNumar.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelNumar.add(fieldNumar, gridBagConstraints);

        labelNumar.setText("Numar");
        labelNumar.setPreferredSize(new java.awt.Dimension(54, 14));
        labelNumar.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        panelNumar.add(labelNumar, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelHeader.add(panelNumar, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(panelHeader, gridBagConstraints);

        panelAdaugare.setBorder(javax.swing.BorderFactory.createTitledBorder("Adauga produse"));
        panelAdaugare.setLayout(new java.awt.GridBagLayout());

        panelAdaugaButoane.setLayout(new java.awt.GridBagLayout());

        btnAdaugaToate.setMnemonic('a');
        btnAdaugaToate.setText("Adauga");
        btnAdaugaToate.setName("bAdauga");
        btnAdaugaToate.setPreferredSize(new java.awt.Dimension(100, 23));
        btnAdaugaToate.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_adauga_all.png"));
        btnAdaugaToate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAdaugaToateActionPerformed(evt);
            }
        });
        btnAdaugaToate.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                btnAdaugaToateFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                btnAdaugaToateFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdaugaButoane.add(btnAdaugaToate, gridBagConstraints);

        buttonGroup.add(radioToate);
        radioToate.setText("Adauga toate produsele");
        radioToate.setActionCommand("");
        radioToate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioToateActionPerformed(evt);
            }
        });
        radioToate.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                radioToateFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                radioToateFocusLost(evt);
            }
        });
        panelAdaugaButoane.add(radioToate, new java.awt.GridBagConstraints());

        labelSpacer.setText("           ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdaugaButoane.add(labelSpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdaugare.add(panelAdaugaButoane, gridBagConstraints);

        separator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdaugare.add(separator, gridBagConstraints);

        panelProdus.setLayout(new java.awt.GridBagLayout());

        labelDenumire.setText("Denumire");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(labelDenumire, gridBagConstraints);

        denumireProdus.setMaximumPopupSize(new java.awt.Dimension(600, 600));
        denumireProdus.setMinimumPopupSize(new java.awt.Dimension(350, 60));
        denumireProdus.setName("SBACPanelDenumireProdus");
        denumireProdus.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onDenumireFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onDenumireFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(denumireProdus, gridBagConstraints);

        labelCodProdus.setText("Cod produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(labelCodProdus, gridBagConstraints);

        // Code, unit and book quantity are read-only and are filled by loadArticolDetails from the
        // chosen product. Only the counted quantity is typed by the user.
        fieldCodProdus.setEditable(false);
        fieldCodProdus.setName("tfCodProdus");
        fieldCodProdus.setPreferredSize(new java.awt.Dimension(100, 20));
        fieldCodProdus.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                fieldCodProdusFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                fieldCodProdusFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(fieldCodProdus, gridBagConstraints);

        labelUM.setText("U.M.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(labelUM, gridBagConstraints);

        fieldUM.setEditable(false);
        fieldUM.setName("tfUM");
        fieldUM.setPreferredSize(new java.awt.Dimension(80, 20));
        fieldUM.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                fieldUMFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                fieldUMFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(fieldUM, gridBagConstraints);

        labelCantScriptica.setText("Cant scriptica");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(labelCantScriptica, gridBagConstraints);

        fieldCantScriptica.setEditable(false);
        fieldCantScriptica.setName("tfCantitate");
        fieldCantScriptica.setPreferredSize(new java.awt.Dimension(80, 20));
        fieldCantScriptica.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                fieldCantScripticaFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                fieldCantScripticaFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(fieldCantScriptica, gridBagConstraints);

        labelCantFaptica.setText("Cant faptica");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(labelCantFaptica, gridBagConstraints);

        fieldCantFaptica.setPreferredSize(new java.awt.Dimension(80, 20));
        fieldCantFaptica.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                fieldCantFapticaFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                fieldCantFapticaFocusLost(evt);
            }
        });
        // Typing here marks the document unsaved, which makes the next ensureDraftSaved actually
        // write.
        fieldCantFaptica.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                fieldCantFapticaKeyTyped(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(fieldCantFaptica, gridBagConstraints);

        btnAdauga.setMnemonic('a');
        btnAdauga.setText("Adauga");
        btnAdauga.setName("bAdauga");
        btnAdauga.setPreferredSize(new java.awt.Dimension(100, 23));
        btnAdauga.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif"));
        btnAdauga.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddProdus(evt);
            }
        });
        btnAdauga.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                btnAdaugaFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                btnAdaugaFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(btnAdauga, gridBagConstraints);

        buttonGroup.add(radioIndividual);
        // Designer default. initConfig then selects one radio from the stored add mode.
        radioIndividual.setSelected(true);
        radioIndividual.setText("Adauga produse individual");
        radioIndividual.setActionCommand("");
        radioIndividual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioIndividualActionPerformed(evt);
            }
        });
        radioIndividual.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                radioIndividualFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                radioIndividualFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        panelProdus.add(radioIndividual, gridBagConstraints);

        btnAdaugaRest.setText("Adauga restul de produse");
        btnAdaugaRest.setToolTipText("Am terminat de adaugat produsele individual. Adauga restul de produse din gestiune!");
        btnAdaugaRest.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_adauga_all.png"));
        // Shown by addArticol once a first row exists, and hidden again when the list is emptied.
        btnAdaugaRest.setVisible(false);
        btnAdaugaRest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAdaugaRestActionPerformed(evt);
            }
        });
        btnAdaugaRest.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                btnAdaugaRestFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                btnAdaugaRestFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(btnAdaugaRest, gridBagConstraints);

        labelNewline.setText("\n");
        labelNewline.setPreferredSize(new java.awt.Dimension(10, 23));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelProdus.add(labelNewline, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdaugare.add(panelProdus, gridBagConstraints);

        panelTabel.setToolTipText("");
        panelTabel.setLayout(new javax.swing.BoxLayout(panelTabel, javax.swing.BoxLayout.Y_AXIS));

        tableArticole.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        tableArticole.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                tableArticoleMouseReleased(evt);
            }
        });
        panelTabel.add(tableArticole);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        panelAdaugare.add(panelTabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(panelAdaugare, gridBagConstraints);

        panelInfo.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        panelInfo.setLayout(new java.awt.GridBagLayout());

        panelComisie.setLayout(new java.awt.GridBagLayout());

        scrollComisie.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollComisie.setPreferredSize(new java.awt.Dimension(200, 60));

        areaComisie.setRows(3);
        areaComisie.setPreferredSize(new java.awt.Dimension(200, 48));
        areaComisie.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                areaComisieFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                areaComisieFocusLost(evt);
            }
        });
        areaComisie.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                areaComisieInputMethodTextChanged(evt);
            }
        });
        areaComisie.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                areaComisieKeyTyped(evt);
            }
        });
        scrollComisie.setViewportView(areaComisie);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        panelComisie.add(scrollComisie, gridBagConstraints);

        labelComisie.setText("Comisie inventar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        panelComisie.add(labelComisie, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelInfo.add(panelComisie, gridBagConstraints);

        panelGestionar.setLayout(new java.awt.GridBagLayout());

        labelGestionar.setText("Gestionar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelGestionar.add(labelGestionar, gridBagConstraints);

        gestionar.setPreferredSize(new java.awt.Dimension(200, 20));
        gestionar.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                gestionarFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                gestionarFocusLost(evt);
            }
        });
        gestionar.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                gestionarInputMethodTextChanged(evt);
            }
        });
        gestionar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                gestionarKeyTyped(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelGestionar.add(gestionar, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelInfo.add(panelGestionar, gridBagConstraints);

        panelMentiuni.setLayout(new java.awt.GridBagLayout());

        labelMentiuni.setText("Mentiuni ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        panelMentiuni.add(labelMentiuni, gridBagConstraints);

        scrollMentiuni.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollMentiuni.setPreferredSize(new java.awt.Dimension(200, 60));

        areaMentiuni.setRows(3);
        areaMentiuni.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                areaMentiuniFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                areaMentiuniFocusLost(evt);
            }
        });
        areaMentiuni.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                areaMentiuniInputMethodTextChanged(evt);
            }
        });
        areaMentiuni.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                areaMentiuniKeyTyped(evt);
            }
        });
        scrollMentiuni.setViewportView(areaMentiuni);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
        panelMentiuni.add(scrollMentiuni, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelInfo.add(panelMentiuni, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(panelInfo, gridBagConstraints);

        panelButoane.setLayout(new java.awt.GridBagLayout());

        btnSalveazaCiorna.setIcon(new javax.swing.ImageIcon("./images/buttons/disks.gif"));
        btnSalveazaCiorna.setText("Salveaza ciorna");
        btnSpreFinalizare.setIcon(new javax.swing.ImageIcon("./images/buttons/inainte.gif"));
        btnSalveazaCiorna.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onSaveDraftHover(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onSaveDraftExit(evt);
            }
        });
        btnSalveazaCiorna.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveDraft(evt);
            }
        });
        btnSalveazaCiorna.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                btnSalveazaCiornaFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                btnSalveazaCiornaFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 15);
        panelButoane.add(btnSalveazaCiorna, gridBagConstraints);

        btnSpreFinalizare.setText("Spre finalizare Inventar");
        btnSpreFinalizare.setName("bSpreFinalizareFactura");
        btnSpreFinalizare.setIcon(new javax.swing.ImageIcon("./images/buttons/inainte.gif"));
        btnSpreFinalizare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFinalize(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        panelButoane.add(btnSpreFinalizare, gridBagConstraints);

        // Kept hidden; updateRadioState also hides it on every mode change.
        checkStergeCiorna.setSelected(true);
        checkStergeCiorna.setText("Sterge ciorna la finalizare");
        checkStergeCiorna.setVisible(false);
        checkStergeCiorna.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkStergeCiornaActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 5, 0);
        panelButoane.add(checkStergeCiorna, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 0.1;
        panelButoane.add(labelSpacerButtons, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(panelButoane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        // Added here only to be removed again by the constructor right after the table is set up.
        getContentPane().add(panelAscuns, gridBagConstraints);

        pack();
    }

    private void onSaveDraftHover(java.awt.event.MouseEvent evt) {
    }

    private void onSaveDraftExit(java.awt.event.MouseEvent evt) {
    }

    /**
     * Reports the result of ensureDraftSaved and then marks the state saved. If nothing changed
     * since the last save, ensureDraftSaved returns true without writing.
     */
    private void onSaveDraft(java.awt.event.ActionEvent evt) {
        DocumentDraft.showSaveResult(this, ensureDraftSaved(), DocumentDraft.getDocumentTypeNamePlural('i'));
        stateSaved = true;
    }

    /**
     * Checks in order: a gestiune, a valid date, at least one row, and confirmation when stocked
     * articles are missing. Only then does it build the document and show the preview. If the user
     * finalizes there, the add mode is stored, the dialog is disposed and, on request, a fresh one
     * opens.
     */
    private void onFinalize(java.awt.event.ActionEvent evt) {
        if (gestiune.getText().isEmpty()) {
            Messages.showError(this, "Va rugam sa selectati o gestiune!", "Atentie");
            return;
        }

        Date data = dataPicker.getDate();
        if (data == null) {
            Messages.showError(this, "Va rugam sa introduceti o data valida!", "Atentie");
            return;
        }
        String data_emiterii = Common.isoDateFormat.format(dataPicker.getDate());

        if (articole.isEmpty()) {
            Messages.showError(this, "Va rugam sa introduceti lista de articole pentru inventar!", "Atentie");
            return;
        }

        if (!checkNeintroduse()) {
            return;
        }

        try {
            // buildInventar, getRowsForTranzactie and the lookup by number run inside a client
            // transaction. That transaction is rolled back on every path shown here, so only the
            // reloaded Inventar object carries on to the preview.
            DBAccess.beginClientTransaction();
            Inventar inv = buildInventar();
            inv.getRowsForTranzactie(inv.getTranzactie());
            // The document is looked up again by its number. If it is not found, a StocException
            // goes to the handler below, which rolls back and reports the message.
            if ((inv = Inventar.loadInventar(0, inv.getNumar(), "")) == null) {
                throw new StocException("Documentul nu a fost introdus!");
            }

            // The reloaded document gets the dialog's rows attached for saving.
            inv.setArticoleForSave(articole);

            DBAccess.rollbackClientTransaction();

            // The draft is written after the rollback, so the write is not part of the transaction
            // that was just discarded.
            stateSaved = ensureDraftSaved();

            // When editing, the document keeps the saved id and status and is marked dirty. A new
            // document gets id -1.
            if (tranzactie != null) {
                inv.setId(tranzactie.getId());
                inv.setDirty(true);
                inv.getTranzactie().setStatus(tranzactie.getStatus());
            } else {
                inv.setId(-1);
            }

            if (inventar != null) {
                inv.setDraftId(inventar.getDraftId());
            }

            ReportGenerator reportGenerator = new ReportGenerator(inv);
            reportGenerator.showDocumentStocPreview();

            if (reportGenerator.isFinalized()) {
                Config config = new Config();
                // Stored only when the document is actually finalized. initConfig reads it for the
                // next dialog.
                config.setValue("adaugare_individuala_inventar", radioIndividual.isSelected() ? "true" : "false");
                dispose();
                if (reportGenerator.isNextDocPressed()) {
                    // dispose has already run. The new dialog uses the same parent and starts
                    // blank.
                    new JDialogInventar((java.awt.Window) getParent(), true, false, false).setVisible(true);
                }
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, "Eroare finalizare inventar.", "Atentie!");
        } catch (StocException ex) {
            ex.printStackTrace();
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, "Eroare finalizare inventar." + "\n" + ex.getMessage(), "Atentie!");
        }
    }

    private void checkStergeCiornaActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void onDenumireFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DENUMIRE);
    }

    private void onDenumireFocusLost(java.awt.event.FocusEvent evt) {
        // Temporary focus loss, such as the suggestion popup or a window switch, is ignored. Only
        // a real move away loads the chosen product's details.
        if (!evt.isTemporary()) {
            String id = denumireProdus.getIdOfSelectedItem();
            try {
                loadArticolDetails(id);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        }
        helpPanel.setText(HELP_DEFAULT);
    }

    /**
     * Does nothing but reset the help text when id is empty. Otherwise it clears the four fields,
     * fills code and unit from articole, and sets scriptic to the gestiune's stock on the chosen
     * date, excluding the edited transaction. An id that is not numeric throws
     * NumberFormatException from Integer.valueOf.
     */
    public void loadArticolDetails(String id) throws SQLException {
        if (!id.equals("")) {
            String query = "SELECT * FROM articole WHERE articol_id = ?";

            fieldCodProdus.setText("");
            fieldUM.setText("");
            fieldCantScriptica.setText("");
            fieldCantFaptica.setText("");
            
            // Picking a product with no gestiune chosen fills the gestiune with the one linked to
            // that article. The stock lookup below needs a gestiune name.
            if (gestiune.isShowing() && gestiune.getText().isEmpty()) {
                gestiune.setText(Common.getGestiuneNameForArticol(id));
                gestiune.getSbTextField().setSelectedItem(gestiune.getText());
            }
            
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{Integer.valueOf(id)});
            if (rs.next()) {
                fieldCodProdus.setText(rs.getString("cod"));
                fieldUM.setText(rs.getString("um"));
                ((SBAutoSuggesterJTextField)fieldUM).hidePopup();
            }
            rs.close();

            int gestiuneId = Gestiune.findByDenumire(gestiune.getText()).getId();
            // 0 is the excluded transaction id when no saved transaction is open.
            int trId = 0;
            if (tranzactie != null) {
                trId = tranzactie.getId();
            }

            fieldCantScriptica.setText(StocArticol.sumCantitateExcludingTranzactie(gestiuneId, Integer.parseInt(id), dataPicker.getDate(), trId) + "");
            // Moves focus to the counted-quantity field, the only field left to type.
            fieldCantFaptica.requestFocus();
        }
        helpPanel.setText(HELP_DEFAULT);
    }

    private void tableArticoleMouseReleased(java.awt.event.MouseEvent evt) {

    }

    /**
     * Validates the individual add. A gestiune and a name must be present, and the unit and book
     * quantity must have been filled by selecting a product. The counted quantity must parse and
     * be non-negative, and both quantities cannot be zero at once. It then resolves the article id
     * and refuses duplicates.
     */
    private void onAddProdus(java.awt.event.ActionEvent evt) {
        String gestiuneText = gestiune.getText();
        if (gestiuneText.isEmpty()) {
            Messages.showError(this, "Selectati gestiunea pentru care faceti inventarul!", "Atentie!");
            return;
        }
        Gestiune gestiuneGasita = Gestiune.findByDenumire(gestiuneText);
        String denumire = denumireProdus.getText();
        if (denumire.isEmpty()) {
            Messages.showError(this, "Nu ati introdus denumirea produsului!", "Atentie!");
            return;
        }
        String cod = fieldCodProdus.getText();
        String um = fieldUM.getText();
        if (um.isEmpty()) {
            Messages.showError(this, "UM a produsului selectat nu a fost gasita!", "Atentie!");
            return;
        }
        BigDecimal cantScriptica;
        try {
            // Without a product picked from the list the field is empty, so parsing fails and the
            // add is rejected below.
            cantScriptica = new BigDecimal(fieldCantScriptica.getText());
        } catch (NumberFormatException ex) {
            // produsul nu a fost selectat din lista, deci nu exista cantitate scriptica
            cantScriptica = null;
        }
        if (cantScriptica == null || cantScriptica.compareTo(BigDecimal.ZERO) < 0) {
            Messages.showError(this, "Cantitatea scriptica a produsului selectat nu a fost gasita!", "Atentie!");
            return;
        }
        BigDecimal cantFaptica = BigDecimal.ZERO;
        try {
            cantFaptica = new BigDecimal(fieldCantFaptica.getText());
            // The counted value takes the larger of the two scales. For example, typed "3" with
            // scriptic 5.50 becomes 3.00.
            cantFaptica = cantFaptica.setScale(Math.max(cantFaptica.scale(), cantScriptica.scale()), RoundingMode.HALF_UP);
            if (cantFaptica == null) {
                Messages.showError(this, "Cantitatea faptica a produsului selectat nu a fost gasita!", "Atentie!");
                return;
            } else if (cantFaptica.compareTo(BigDecimal.ZERO) < 0) {
                Messages.showError(this, "Cantitatea faptica trebuie sa fie pozitiva!", "Atentie!");
                return;
            }
        } catch (Exception ex) {
            Messages.showError(this, "Introduceti un numar valid pentru cantitatea faptica!", "Atentie!");
            return;
        }
        // Zero counted against a positive book quantity is allowed, since it records a full
        // shortage. Zero against zero would be an empty row and is rejected.
        if (cantFaptica.compareTo(BigDecimal.ZERO) == 0 && cantScriptica.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showError(this, "Cantitatea faptica nu poate fi 0!", "Atentie!");
            return;
        }

        // The id is looked up first among stock records and then in the product list. The code
        // takes part only when code columns are enabled.
        int articolId = StocArticol.findArticolId(denumire, (useCodProdus || useCodBare) ? fieldCodProdus.getText() : null);
        if (articolId <= 0) {
            articolId = Articol.findIdByDenumire(denumire, (useCodProdus || useCodBare) ? fieldCodProdus.getText() : null);
        }

        for (Articol articol : articole) {
            // The check applies only to positive ids, so rows whose id was not found are not
            // compared with each other.
            if (articol.getArticol_id() == articolId && articolId > 0) {
                Messages.showError(this, "Nu puteti adauga acelasi produs de doua ori!", "Eroare");
                return;
            }
        }

        addArticol(articolId, denumire, cod, um, cantScriptica, cantFaptica, gestiuneGasita, BigDecimal.ZERO);
        denumireProdus.setText("");
        fieldCodProdus.setText("");
        fieldUM.setText("");
        fieldCantScriptica.setText("");
        fieldCantFaptica.setText("");

        stateSaved = ensureDraftSaved();// salveaza automat ciorna
        denumireProdus.getSbTextField().requestFocus();
    }

    /**
     * Every table row enters here. For the first row only, checkInventarPrecedent runs in blocking
     * mode; a refusal clears adaugareOk and returns false. Otherwise it scales both quantities,
     * fills VAT and price, appends the row, stores its color and id, locks gestiune and date, and
     * refreshes the table.
     */
    private boolean addArticol(int articolId, String denumire, String cod, String um, BigDecimal cantScriptica, BigDecimal cantFaptica, Gestiune gestiune, BigDecimal pretVanzare) {
        if (articole.isEmpty() && !checkInventarPrecedent(gestiune.getId(), gestiune.getDenumire(), true)) {
            adaugareOk = false;
            return false;
        }

        // precizie only grows here. For example, precizie 2 with quantities 4.5 and 3.125 becomes
        // 3, and both are set to that scale.
        precizie = maxScale(precizie, cantScriptica.scale(), cantFaptica.scale());
        cantScriptica = cantScriptica.setScale(precizie, RoundingMode.HALF_UP);
        cantFaptica = cantFaptica.setScale(precizie, RoundingMode.HALF_UP);
        Articol art = new Articol(articolId, denumire, cod, um, cantScriptica, cantFaptica);
        art.setGestiunePredatoare(gestiune.getDenumire());

        ResultSet r;
        r = DBAccess.queryRowsWithParams("SELECT tva_id FROM articole WHERE articol_id = ?", new Object[]{articolId});
        try {
            if (r.next()) {
                art.setTva_id(r.getInt("tva_id"));
                CotaTva cota = CotaTva.get(art.getTva_id());
                if (cota != null) {
                    art.setCota_tva(cota.getProcent());
                }
            }
            r.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        art.setPretCuAdaos(pretVanzare.compareTo(BigDecimal.ZERO) > 0 ? pretVanzare : (gestiune.getTip() == 2) ? BigDecimal.ZERO : Common.getPretArticolLatestEntry(articolId + "", this.gestiune.getText()));

        articole.add(art);

        try {
            // The color row lets the suggester mark the product and lets checkNeintroduse treat it
            // as present.
            suggesterColor.insertColor(articolId, tableColorCode);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        articolIds.add(articolId);
        btnOptiuni.setEnabled(true);
        // Gestiune and date are locked because every row's book quantity was computed for them.
        // The lock is lifted only when the list becomes empty again.
        this.gestiune.setEnabled(false);
        btnAdaugaRest.setVisible(true);
        dataPicker.setEnabled(false);
        tableModel.refreshData();

        return true;
    }

    /**
     * Serves both "Adauga" in all-products mode and "Adauga restul". Already present ids are
     * skipped, so a second press adds nothing new. The empty-gestiune warning appears only when
     * nothing was added and the first add was not refused.
     */
    private void addProduseGestiune() {
        Gestiune gestiuneGasita = Gestiune.findByDenumire(gestiune.getText());
        if (gestiuneGasita == null) {
            Messages.showError(this, "Selectati gestiunea pentru care faceti inventarul!", "Atentie!");
            return;
        }
        addRemainingStoc(gestiuneGasita);

        if (adaugareOk && articole.isEmpty()) {
            Messages.showWarning(this, "Gestiune goala, fara produse, nu se poate adauga niciun produs pe lista!", "Atentie!");
            return;
        }

        tableModel.refreshData();
        // stateSaved is cleared first so that ensureDraftSaved actually writes.
        stateSaved = false;
        stateSaved = ensureDraftSaved();// salveaza automat ciorna
    }

    private void areaMentiuniFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_MENTIUNI);

    }

    private void areaMentiuniFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);

    }

    private void gestionarFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_GESTIONAR);

    }

    private void gestionarFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);

    }

    private void areaComisieFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_COMISIE);
    }

    private void areaComisieFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    /**
     * When a gestiune with an id is chosen, products are filtered to it and printing is enabled.
     * The tip is shown at most once overall, because the config flag is set to false right after.
     * A null event skips moving focus. Every call marks the state unsaved and clears an earlier
     * refusal.
     */
    private void gestiuneFocusLost(java.awt.event.FocusEvent evt) {
        String id = gestiune.getIdOfSelectedItem();
        if (!id.equals("")) {
            ((SBACPanelProduse) denumireProdus).setGestiuneId(Integer.parseInt(id));
            if (evt != null) {
                denumireProdus.getSbTextField().requestFocus();
            }
            btnPrint.setEnabled(true);
            Config config = new Config();
            boolean showBalloon = config.getValue("show_balloon_inventar").equals("true");
            if (showBalloon) {
                balloon.setVisible(true);
            }

            config.setValue("show_balloon_inventar", "false");
        } else {
            btnPrint.setEnabled(false);
        }

        stateSaved = false;
        adaugareOk = true;
        helpPanel.setText(HELP_DEFAULT);

    }

    private void btnOptiuniActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens the menu to the right of the button, level with its top edge.
        popupOptiuni.show(btnOptiuni, btnOptiuni.getWidth(), 0);
    }

    /**
     * Asks for confirmation only when rows exist, and a NO answer keeps them. Otherwise it clears
     * the rows, the colors and the ids and unlocks gestiune and date. No draft is written;
     * stateSaved is only cleared.
     */
    private void stergeToateArticolele() {
        if (articole.size() > 0 && Messages.askYesNo(this, "Sunteti sigur ca doriti stergerea tuturor articolelor adaugate in tabel?", "Atentie!") == javax.swing.JOptionPane.NO_OPTION) {
            return;
        }
        articole.clear();

        try {
            suggesterColor.clearTable();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        articolIds.clear();
        gestiune.setEnabled(true);
        dataPicker.setEnabled(true);
        btnAdaugaRest.setVisible(false);
        tableModel.refreshData();
        stateSaved = false;
    }

    private void radioToateActionPerformed(java.awt.event.ActionEvent evt) {
        updateRadioState();
    }

    private void btnAdaugaRestActionPerformed(java.awt.event.ActionEvent evt) {
        addProduseGestiune();
    }

    private void areaMentiuniInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
    }

    private void areaComisieInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
    }

    private void gestionarInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
    }

    /**
     * Acts only when rows exist; an empty document closes without asking. With drafts active and
     * unsaved changes, the answer -1 cancels the close, 0 deletes the draft if the config flag is
     * set, and 1 saves when the flag is set and deletes otherwise. With drafts inactive, anything
     * but OK cancels the close.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        int idCiorna = 0;
        int result = -1;
        boolean pe_baza_de = false;
        if (articole.size() > 0) {

            try {
                if (inventar != null) {
                    idCiorna = inventar.getDraftId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Common.isDraftActiv()) {// altfel facem close simplu
                boolean mesajAfisat = new Config().getValue("show_fereastra_save_draft").equals("true"); // verificam setarea din configurari care poate sterge sau forta mesajele
                if (!stateSaved) {
                    result = DocumentDraft.askSaveDraft(this, DocumentDraft.getDocumentTypeNamePlural('i'), idCiorna);
                    if (result == -1) {
                        resetCloseOperation();
                    } else if (result == 0 && mesajAfisat) {
                        DocumentDraft.deleteDraft(idCiorna);
                    } else if (result == 1) {
                        if (mesajAfisat) {
                            stateSaved = ensureDraftSaved();
                        } else {
                            DocumentDraft.deleteDraft(idCiorna);
                        }
                    }
                }
            } else if (Messages.askYesNo(this, DocumentDraft.buildCloseWarning("Inventar", pe_baza_de), "Atentie ") != javax.swing.JOptionPane.OK_OPTION) {
                resetCloseOperation();
            } else if (Common.isDraftActiv()) {
                DocumentDraft.deleteDraft(idCiorna);
            }

        }
    }

    private void gestiuneInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
    }

    private void panelDataInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
    }

    /**
     * These key handlers only mark the document unsaved so that the next autosave or close takes
     * the change into account.
     */
    private void areaMentiuniKeyTyped(java.awt.event.KeyEvent evt) {
        stateSaved = false;
    }

    private void areaComisieKeyTyped(java.awt.event.KeyEvent evt) {
        stateSaved = false;
    }

    private void gestionarKeyTyped(java.awt.event.KeyEvent evt) {
        stateSaved = false;
    }

    private void gestiuneKeyTyped(java.awt.event.KeyEvent evt) {
        stateSaved = false;
    }

    private void panelDataKeyTyped(java.awt.event.KeyEvent evt) {
        stateSaved = false;
    }

    private void fieldCantFapticaKeyTyped(java.awt.event.KeyEvent evt) {
        stateSaved = false;
    }

    /**
     * The tip shows only while printing is possible.
     */
    private void btnPrintMouseEntered(java.awt.event.MouseEvent evt) {
        if (btnPrint.isEnabled()) {
            balloon.setVisible(true);
        }
    }

    private void btnPrintActionPerformed(java.awt.event.ActionEvent evt) {
        printListaTeren();
    }

    private void btnAdaugaToateActionPerformed(java.awt.event.ActionEvent evt) {
        addProduseGestiune();
    }

    private void radioIndividualActionPerformed(java.awt.event.ActionEvent evt) {
        updateRadioState();
    }

    private void itemStergeToateActionPerformed(java.awt.event.ActionEvent evt) {
        stergeToateArticolele();
    }

    private void btnPrintMouseExited(java.awt.event.MouseEvent evt) {
        balloon.setVisible(false);
    }

    private void btnPrintFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void radioToateFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void radioIndividualFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void fieldCodProdusFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void fieldUMFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void fieldCantScripticaFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void fieldCantFapticaFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void gestiuneFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_GESTIUNE);
    }

    private void radioToateFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_ADAUGA_TOATE_RADIO);
    }

    private void radioIndividualFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_ADAUGA_INDIVIDUAL_RADIO);
    }

    private void fieldCodProdusFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void fieldUMFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void fieldCantScripticaFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void fieldCantFapticaFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_CANT_TEREN);
    }

    private void btnPrintFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_PRINT);
    }

    private void btnSalveazaCiornaFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_CIORNA);
    }

    private void btnSalveazaCiornaFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void btnAdaugaToateFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_ADAUGA_TOATE_BTN);
    }

    private void btnAdaugaToateFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void btnAdaugaRestFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_ADAUGA_REST);
    }

    private void btnAdaugaRestFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void btnOptiuniFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_STERGE_TOATE);
    }

    private void btnOptiuniFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void btnAdaugaFocusLost(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_DEFAULT);
    }

    private void btnAdaugaFocusGained(java.awt.event.FocusEvent evt) {
        helpPanel.setText(HELP_ADAUGA_BTN);
    }

    /**
     * For a JDialog, window listeners run before the default close operation is applied. Switching
     * to DO_NOTHING here stops this one dispose, and invokeLater restores DISPOSE afterwards so
     * that the next close works normally.
     */
    private void resetCloseOperation() {
        setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            }
        });
    }

    /**
     * Wraps the shared stock query with a filter for transactions where the gestiune gives or
     * receives stock on or before the given day. It sums quantity per article, treating a null sum
     * as 0, keeps only nonzero totals and orders by code and name. Callers must pass gestiune id,
     * gestiune id and ISO date, in that order.
     */
    private String buildStocQuery() {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT vt.articol_id, vt.articol, vt.cod_produs, vt.um, ");
        sb.append("IFNULL(SUM(cantitate), 0) AS cantitate_g, ");
        sb.append("vt.pret_cu_adaos AS pret_cu_adaos ");
        sb.append("FROM (");
        sb.append(StocArticol.buildStocQuery(" AND (t.predator_gestiune_id = ? OR t.primitor_gestiune_id = ?) and date(t.data) <= ?"));
        sb.append(") AS vt ");
        sb.append("GROUP BY vt.articol_id ");
        sb.append("HAVING cantitate_g <> 0 ");
        sb.append("ORDER BY vt.cod_produs, vt.articol asc");

        return sb.toString();
    }

    /**
     * Adds every stocked article not yet listed, with counted quantity equal to book quantity, so
     * the difference is zero. It stops at the first refusal from addArticol, which can happen only
     * when the list was empty.
     */
    private void addRemainingStoc(final Gestiune gestiune) {
        String query = buildStocQuery();
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{gestiune.getId(), gestiune.getId(), Common.isoDateFormat.format(dataPicker.getDate())});
        try {
            while (rs.next()) {
                int articolId = rs.getInt("articol_id");
                if (articolIds.contains(articolId)) {
                    continue;
                }

                BigDecimal cantScripticaLaData = rs.getBigDecimal("cantitate_g");
                if (!addArticol(articolId, rs.getString("articol"), rs.getString("cod_produs"), rs.getString("um"), cantScripticaLaData, cantScripticaLaData, gestiune, BigDecimal.ZERO)) {
                    return;
                }
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Counts stocked articles with a nonzero total at the chosen date that have no row in the
     * color table, meaning they were not added. If any exist, the user must confirm. A query error
     * leaves the count at 0 and finalization continues.
     */
    private boolean checkNeintroduse() {
        int nrArticoleNeintroduse = 0;
        Gestiune gestiuneGasita = Gestiune.findByDenumire(gestiune.getText());

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT count(*) AS nr FROM (");
        sb.append("SELECT vt.articol_id, sum(vt.cantitate) AS cantitate_g FROM (");
        sb.append(StocArticol.buildStocQuery(" AND (t.predator_gestiune_id = ? OR t.primitor_gestiune_id = ?) AND date(t.data) <= ? "));
        sb.append(") AS vt ");
        sb.append("LEFT JOIN ");
        sb.append(suggesterColor.getTableColorArticole());
        sb.append(" AS cul ON(cul.articol_id = vt.articol_id) ");
        // The LEFT JOIN keeps stock rows without a color, and IS NULL selects exactly those,
        // before grouping and the HAVING filter.
        sb.append("WHERE cul.articol_id IS NULL ");
        sb.append("GROUP BY vt.articol_id ");
        sb.append("HAVING cantitate_g <> 0 ");
        sb.append(")");

        String query = sb.toString();
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{gestiuneGasita.getId(), gestiuneGasita.getId(), Common.isoDateFormat.format(dataPicker.getDate())});
        try {
            while (rs.next()) {
                nrArticoleNeintroduse = rs.getInt("nr");
            }

            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        if (nrArticoleNeintroduse > 0) {
            int raspuns = Messages.askYesNo(this, "Nu ati introdus in lista toate produsele existente in gestiunea selectata.\nDoriti sa continuati cu finalizarea inventarului?", "Atentie!");
            if (raspuns == javax.swing.JOptionPane.NO_OPTION) {
                return false;
            }
        }

        return true;
    }

    /**
     * All-products mode allows only the bulk add button. Individual mode enables the product
     * field, the counted quantity, the single add and the "rest" button.
     */
    private void updateRadioState() {
        checkStergeCiorna.setVisible(false);
        if (radioToate.isSelected()) {
            btnAdaugaToate.setEnabled(true);
            denumireProdus.setEnabled(false);
            fieldCantFaptica.setEnabled(false);
            btnAdauga.setEnabled(false);
            btnAdaugaRest.setEnabled(false);
        } else {
            btnAdaugaToate.setEnabled(false);
            denumireProdus.setEnabled(true);
            fieldCantFaptica.setEnabled(true);
            btnAdauga.setEnabled(true);
            btnAdaugaRest.setEnabled(true);
        }
    }

    /*
     * returneaza true daca ciorna e salvata, false daca nu e salvata neaparat
     */
    protected boolean ensureDraftSaved() {
        // Because of this early return, callers that need a write must clear stateSaved first, as
        // onRowChanged and addProduseGestiune do.
        if (stateSaved) {
            return true;
        }

        // Keeps the previous draft id so it can be deleted before the new draft is saved, leaving
        // one draft per document.
        int id = inventar == null ? -1 : inventar.getDraftId();

        try {
            if (Common.isDraftActiv()) {

                // The draft is rebuilt from the current widgets on every save. The result is true
                // only when a draft id above 0 exists, so it is false when drafts are off and no
                // draft was loaded.
                this.inventar = buildInventar();
                if (id > 0) {
                    DocumentDraft.deleteDraft(id);
                }
                HashMap MInv = inventar.getPrintParams();
                ArrayList<HashMap> MArt = inventar.toArticoleMaps();

                this.inventar.setDraftId(DocumentDraft.saveDraft(MInv, MArt));
                id = this.inventar.getDraftId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id > 0;
    }

    /**
     * Builds the document from the current widget values. The receiving gestiune is looked up by
     * the typed name, and the giving one is an empty Gestiune with id 0. When editing, the
     * transaction takes the saved id and status. The rows are the dialog's own articole list.
     */
    protected Inventar buildInventar() {
        String data_emiterii = Common.isoDateFormat.format(dataPicker.getDate());
        String numar = fieldNumar.getText();

        Gestiune gPred = new Gestiune(0, "", "y", 0);
        Gestiune gPrim = Gestiune.findByDenumire(gestiune.getText());

        Tranzactie t = new Tranzactie(-1, 0, numar, "INV", "I", java.sql.Date.valueOf(data_emiterii), 0, 0, 0, gPrim.getId(), "", "", precizie, 0, 0, "", "", areaComisie.getText(),
                areaMentiuni.getText(), gestionar.getText(), "", 'a', "v");

        if (tranzactie != null) {
            t.setId(tranzactie.getId());
            t.setStatus(tranzactie.getStatus());
        }

        Angajat angajat = new Angajat(0, "", "", "");
        Furnizor furnizor = new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");

        Inventar inv = new Inventar(t, articole, null, "", numar, gPred, gPrim, angajat, furnizor, 6);
        inv.setArticoleForSave(articole);

        return inv;
    }

    /**
     * Runs only for a fresh dialog with drafts active. If an Inventar draft exists and the
     * autocomplete setting is on, the user is asked; answer 1 loads the latest draft into this
     * dialog and marks it as a draft.
     */
    protected void offerDraftRecovery() {
        String tip_document = "Inventar";
        String numeDoc = DocumentDraft.getEmitMessage('i');
        if (Common.isDraftActiv() && !ciorna && !editare) {
            int idDraft = DocumentDraft.getLastDraftId(tip_document);
            if (idDraft > 0 && new Config().getValue("show_autocomplet_draft").equals("true")) {
                JDialogRecupereazaDraft recDraft = new JDialogRecupereazaDraft(null, true);
                recDraft.setDocument(tip_document);
                recDraft.setLocationRelativeTo(this);
                recDraft.setVisible(true);
                if (recDraft.getRaspuns() == 1) {
                    setTitle(numeDoc);
                    ciorna = true;
                    DocumentDraft docDraft = new DocumentDraft();
                    inventar = docDraft.loadInventar(idDraft);
                    loadDraftDocument();
                    docDraft = null;
                }
            }
        }
    }

    /**
     * Fills the dialog from inventar. Gestiune and date are set first because the stock sums
     * depend on them. Each row's book quantity is recomputed as of that date while its counted
     * quantity is kept, and changed rows are listed and mark the state unsaved. A refusal from
     * addArticol sets pending to false and stops.
     */
    protected void loadDraftDocument() {

        if (inventar == null) {
            return;
        }

        precizie = inventar.getPrecizie();

        try {
            Gestiune g = inventar.getPrimitor();
            gestiune.setText(g.getDenumire());
            setDateFromDraft();
            ArrayList<Articol> draftArticole = inventar.getLista_articole();
            ArrayList<ArticolUpdatat> listaArticoleUpdatate = new ArrayList<ArticolUpdatat>();
            for (Articol art : draftArticole) {

                BigDecimal cantScripticaV = art.getCantitate().setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal cantFaptica = art.getCantitateInventar().setScale(precizie, RoundingMode.HALF_UP);
                // -1 is the excluded transaction id here.
                BigDecimal cantScripticaN = StocArticol.sumCantitateExcludingTranzactie(g.getId(), art.getArticol_id(), dataPicker.getDate(), -1).setScale(precizie, RoundingMode.HALF_UP);

                if (cantScripticaN.compareTo(cantScripticaV) != 0) {
                    listaArticoleUpdatate.add(new ArticolUpdatat(art.getDenumire(), art.getCod(), cantScripticaV, cantScripticaN));
                    stateSaved = false;
                }

                if (!addArticol(art.getArticol_id(), art.getDenumire(), art.getCod(), art.getUM(), cantScripticaN, cantFaptica, g, art.getPretCuAdaos())) {
                    pending = false;
                    return;
                }
            }

            if (!listaArticoleUpdatate.isEmpty()) {
                final JDialogListAndSave jdls = new JDialogListAndSave(this, true, listaArticoleUpdatate, "Scripticul urmatoarelor articole a fost actualizat:", "");
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        jdls.setVisible(true);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showError(this, "Eroare la incarcarea datelor", "Atentie!");
        }

        // The text fields are filled even after a load error, because this part runs outside the
        // try block.
        Tranzactie t = inventar.getTranzactie();
        Gestiune g = inventar.getPrimitor();

        ((SBACPanelProduse) denumireProdus).setGestiuneId(g.getId());

        gestionar.setText(t.getGestionar());
        areaMentiuni.setText(t.getMentiuni());
        areaComisie.setText(t.getComisie_receptie());

        Tranzactie tra = inventar.getTranzactie();

        if (tra != null) {
            gestionar.setText(tra.getGestionar());
            areaMentiuni.setText(tra.getMentiuni());
            areaComisie.setText(tra.getComisie_receptie());
            tra = null;
        }
    }

    /**
     * Falls back to today when the draft's transaction or date cannot be read. A vetoed date
     * change is only printed.
     */
    protected void setDateFromDraft() {
        Date dataEmitere = new Date();

        try {
            dataEmitere = inventar.getTranzactie().getData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.dataPicker.setDate(dataEmitere);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Value pair for the "scriptic updated" notice. toString renders HTML with the code in
     * parentheses when it is non-empty. For example, code A1 gives "(A1) name", followed by the
     * initial and updated quantities.
     */
    public class ArticolUpdatat {

        private String denumire;
        private String cod;
        private BigDecimal cantScripticaVeche;
        private BigDecimal cantScripticaNoua;

        public ArticolUpdatat(String denumire, String cod, BigDecimal cantScripticaVeche, BigDecimal cantScripticaNoua) {
            this.denumire = denumire;
            this.cod = cod;
            this.cantScripticaVeche = cantScripticaVeche;
            this.cantScripticaNoua = cantScripticaNoua;
        }

        public String getDenumire() {
            return denumire;
        }

        public void setDenumire(String denumire) {
            this.denumire = denumire;
        }

        public String getCod() {
            return cod;
        }

        public void setCod(String cod) {
            this.cod = cod;
        }

        public BigDecimal getCantScripticaVeche() {
            return cantScripticaVeche;
        }

        public void setCantScripticaVeche(BigDecimal cantScripticaVeche) {
            this.cantScripticaVeche = cantScripticaVeche;
        }

        public BigDecimal getCantScripticaNoua() {
            return cantScripticaNoua;
        }

        public void setCantScripticaNoua(BigDecimal cantScripticaNoua) {
            this.cantScripticaNoua = cantScripticaNoua;
        }

        @Override
        public String toString() {
            return "<html>"
                    + "<div style= color:#0000FF>" + (cod.isEmpty() ? "" : ("(" + cod + ") ")) + denumire + "</div> "
                    + "<b>Cantitate initiala:</b> " + cantScripticaVeche + " "
                    + "<b>Cantitate actualizata:</b> " + cantScripticaNoua + "</html>";
        }
    }

    /**
     * Returns the largest of three scales, and the first one on ties. For example, (2, 3, 1) gives
     * 3 and (2, 2, 1) gives the first 2.
     */
    private int maxScale(int first, int second, int third) {
        if (first >= second && first >= third) {
            return first;
        } else if (second >= first && second >= third) {
            return second;
        } else {
            return third;
        }
    }

    /**
     * False only after a draft load stopped at a refused row.
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Standalone launcher. It uses Nimbus when installed and logs any look-and-feel
            // failure without stopping.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JDialogInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A blank new-document dialog on a throwaway frame. Closing it ends the JVM
                // through the listener below.
                JDialogInventar dialog = new JDialogInventar(new javax.swing.JFrame(), true, false, false);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Widgets created in initComponents. gestiune, gestionar and denumireProdus are suggesting
     * SBACPanel instances whose getText and getIdOfSelectedItem drive the lookups above.
     */
    private javax.swing.JTextArea areaComisie;
    private javax.swing.JTextArea areaMentiuni;
    private javax.swing.JButton btnAdauga;
    private javax.swing.JButton btnAdaugaRest;
    private javax.swing.JButton btnAdaugaToate;
    private javax.swing.JButton btnOptiuni;
    private javax.swing.JButton btnPrint;
    private javax.swing.JButton btnSalveazaCiorna;
    private javax.swing.JButton btnSpreFinalizare;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JCheckBox checkStergeCiorna;
    private javax.swing.JLabel labelCantFaptica;
    private javax.swing.JLabel labelCantScriptica;
    private javax.swing.JLabel labelCodProdus;
    private javax.swing.JLabel labelComisie;
    private javax.swing.JLabel labelData;
    private javax.swing.JLabel labelDenumire;
    private javax.swing.JLabel labelGestionar;
    private javax.swing.JLabel labelGestiune;
    private javax.swing.JLabel labelMentiuni;
    private javax.swing.JLabel labelNumar;
    private javax.swing.JLabel labelUM;
    private javax.swing.JLabel labelSpacer;
    private javax.swing.JLabel labelNewline;
    private javax.swing.JLabel labelSpacerButtons;
    private javax.swing.JMenuItem itemStergeToate;
    private javax.swing.JPanel panelProdus;
    private javax.swing.JPanel panelAdaugaButoane;
    private javax.swing.JPanel panelTabel;
    private javax.swing.JPanel panelInfo;
    private javax.swing.JPanel panelButoane;
    private javax.swing.JPanel panelComisie;
    private javax.swing.JPanel panelData;
    private javax.swing.JPanel panelGestionar;
    private javax.swing.JPanel panelAscuns;
    private javax.swing.JPopupMenu popupOptiuni;
    private javax.swing.JPanel panelMentiuni;
    private javax.swing.JPanel panelHeader;
    private javax.swing.JPanel panelGestiune;
    private javax.swing.JPanel panelDataWrap;
    private javax.swing.JPanel panelNumar;
    private javax.swing.JPanel panelAdaugare;
    private javax.swing.JRadioButton radioIndividual;
    private javax.swing.JRadioButton radioToate;
    private javax.swing.JScrollPane scrollMentiuni;
    private javax.swing.JScrollPane scrollComisie;
    private javax.swing.JSeparator separator;
    private javax.swing.JTable tableArticole;
    private javax.swing.JTextField fieldCantFaptica;
    private javax.swing.JTextField fieldCantScriptica;
    private javax.swing.JTextField fieldCodProdus;
    private SBACPanel denumireProdus;
    private SBACPanel gestionar;
    private SBACPanel gestiune;
    private javax.swing.JTextField fieldNumar;
    private javax.swing.JTextField fieldUM;
}
