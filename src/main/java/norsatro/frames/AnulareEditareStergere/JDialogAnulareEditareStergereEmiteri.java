/*
 * Swing dialog that lists issued documents of many kinds (invoices, receipts, delivery notes,
 * proformas and stock transactions) and lets the user edit, delete, cancel or restore, suspend or
 * reactivate the selected row. The constructor fills lookup maps: combo label to query key, row
 * document type to owning table, query key to SQL, and query key plus field to WHERE fragment. It
 * then builds the widgets and calls applyFilters. AnulareTableModel.getData reads the filter
 * widgets, runs one query or a UNION of all of them, and records per-row permission sets. ATable
 * turns view rows into model rows through pagingPanel.getRealRow and hands button actions to
 * toggleCancel, deleteDocument and the suspend/activate code, each of which wraps its database
 * changes in a client transaction that ends in a journal entry plus commit, or a rollback.
 */
package norsatro.frames.AnulareEditareStergere;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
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
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.AvizFacturat;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.db.beans.TranzactieDetaliuReala;
import norsatro.frames.JDialogChitanta;
import norsatro.frames.JDialogEditareFactura;
import norsatro.frames.JDialogEditareNir;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogInventar;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.EditDeleteCancelButtonCell;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.PMJPanel;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.utils.Ajutor;

/**
 * Dialog holding the filter widgets, the paged document table and every handler that changes
 * documents; the lookup maps must be filled before applyFilters runs, because getData reads them
 * on the first load from the constructor.
 */
public class JDialogAnulareEditareStergereEmiteri extends javax.swing.JDialog {
    SimpleDateFormat isoDateFormat = Common.isoDateFormat;
    SimpleDateFormat dateFormat = Common.dateFormat;
    ATable docTable;
    /**
     * Header labels line up with the model row shifted by one: header 0 is the row number that
     * getValueAt computes, headers 1 to 7 show dbColumns 0 to 6, and the blank last header is the
     * buttons column. The value header changes wording with the firm's VAT-payer setting.
     */
    List<String> columnNames = Arrays.asList("Nr. crt.",
        "Denumire client",
        "Tip doc.",
        "Cif",
        "Serie",
        "Numar",
        "Data",
        (Common.isPlatitorTva() ? "Valoare cu TVA (RON)" : "Valoare (RON)"),
        "");

    /**
     * Result-set column names copied into every row array in this order; id, tranzactie_id and
     * status_tr have no header and are only read back through indexOf, by getId, getTranzactieId
     * and getTipDocument.
     */
    List<String> dbColumns = Arrays.asList("client",
        "tip_document",
        "cif",
        "serie",
        "numar",
        "datadoc",
        "valoare",
        "id",
        "tranzactie_id",
        "status_tr");
    //latimile coloanelor din tabel
    private static int[] columnWidths = new int[] {
            30, //nr-crt
            100, //client
            40, //tipdoc
            40, //cif
            40, //serie
            40, //numar
            70, //data
            40, //valoare
            30 //butoane
            };
    
    //culoarea randurilor anulate
    private Color anulatColor = Color.RED;
    /**
     * Query key picked by applyFilters from the type combo; "Toate" has no entry in
     * tipLabelToTable, so this becomes null and getData unions every query.
     */
    private String currentTable = "";

    /**
     * Panel incluzand tabela si pagenavigator
     */
    PMJPanel pagingPanel;
    /**
     * Modelul tabelei cu documente
     */
    AnulareTableModel tableModel;

   /**
     * Campul de data de inceput pentru filtrul pe perioada
     */
    SBDatePicker fromDatePicker;
    /**
     * Campul de data de sfarsit pentru filtrul pe perioada
     */
    SBDatePicker toDatePicker;


    TreeSet<Integer> selectedIds = new TreeSet<Integer> ();
    /**
     * Coloane ascunse intotdeauna, adaugate la cele ascunse de model
     */
    TreeSet<Integer> extraHiddenColumns = new TreeSet<Integer>();
    
    //dialogul a fost deschis din registrul de casa
    private boolean regCasaMode = false;
    /**
     * Status-filter sentinel, kept apart from the status_tr codes 'v', 's' and 'a'; getData turns
     * it into a fara_desc = '1' condition instead of a status_tr comparison.
     */
    private static String NO_DISCHARGE_FILTER = "fd";
    /**
     * Extra status_tr value accepted next to the chosen status when a specific status other than
     * suspended is filtered, both in the union query of getData and in the clause built by
     * applyFilters.
     */
    private static String NO_DISCHARGE_EXTRA = "ft";
    /**
     * Filled by getData from the max-id query; keys are lowercase "<kind>_<series or gestiune
     * id>", for example "factura_ab" or "tranzactie_3", and values are the highest id found. A row
     * is deletable only when its ids match these maxima.
     */
    private HashMap<String, Integer> maxIdsByKey = new HashMap<String, Integer> ();
    /**
     * Gestiune id, as a string, mapped to the highest transaction id with status 'v' and
     * tip_operatie other than 'D' for that gestiune; isSuspendable accepts a row only when its
     * transaction id is one of these values.
     */
    private HashMap<String, Integer> activeTranzactieIds = new HashMap<String, Integer> ();
    
    //relatia dintre selectarea label-urilor de tipuri de document si tabelele din db
    HashMap<String,String> tipLabelToTable = new HashMap<String,String>();
    /**
     * Maps the tip_document value carried by each row to the table that owns it; every stock-only
     * type maps to "tranzactii", which selects the transaction branches in onAfterLoad,
     * toggleCancel, deleteDocument and getTableCode.
     */
    HashMap<String,String> tipDocToTable = null;
    /**
     * Relatia dintre cheia tabelei si
     * query-ul care returneaza datele corespunzatoare.
     * Toate query-urile trebuie sa aiba aceleasi nume de coloane
     */
    HashMap<String, String> tableQueries = null;
    /**
     * Pentru fiecare query exista o clauza where diferita
     * Toate campurile clauzei where trebuie sa faca parte si din structura query-ului
     * Important !!!!: clauza where trebuie sa inceapa cu un spatiu!!!
     */
    HashMap<String, String> whereFragments = null;
    /**
     * Cache pentru serii
     */
    HashMap<String, Serie> seriesCache = new HashMap<String, Serie>();
    /**
     * Se valoeaza cand se sterg facturile si trebuie sa stearga si incasarile
     */
    boolean deleteLinkedIncasari = false;

    /**
     * Set the dialog size and get all models
     */
    public JDialogAnulareEditareStergereEmiteri(java.awt.Window parent, boolean modal)
    {
        // Opens with no preselected document and outside cash-register mode; the modal argument is
        // not passed on, because the main constructor always uses application modality.
        this(parent, modal, null, false);
    }
    
    /**
     * Shown from the constructor only while the config key show_mesaj_posibilitate_suspendare
     * reads "true"; the key is then set to "false", so the notice appears once.
     */
    public final static String SUSPEND_NOTICE =
        "<html>Aveti posiblitatea de a <b>suspenda</b> documente pentru a efectua corecturi pe documente mai vechi" +
        " care implica tranzactii pe stoc.<br>" +
        "Pentru modul de utilizare a acestei functii, va rugam sa consultati <b>cu mare atentie</b> sectiunea " +
        "corespunzatoare din manualul de utilizare.<br>" +
        "Inainte de a realiza suspendare de documente, va recomandam sa efectuati o <b>salvare a datelor</b>.<br>" +
        "<font color = 'red'>ATENTIE: Responsabilitatea pastrarii ordinii de activare a documentelor suspendate revine in intregime utilizatorului.</font></html>";
        
    /**
     * Set the dialog size and get all models
     */
    public JDialogAnulareEditareStergereEmiteri(java.awt.Window parent, boolean modal, Object doc, boolean dinRegCasa)
    {
        // Application modality blocks every other window of the program until this dialog closes,
        // whatever the modal argument says.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        // Keys must match the docTypeCombo entries character for character, since applyFilters
        // looks up the selected item's text; a label without an entry makes the dialog fall back
        // to all types.
        tipLabelToTable.put("Factura","facturi");
        tipLabelToTable.put("Incasare (bonuri,chitante)","incasari");
        tipLabelToTable.put("Aviz","avize");
        tipLabelToTable.put("Proforma","proforme");
        tipLabelToTable.put("NIR", "niruri");
        tipLabelToTable.put("Bon consum", "bonuri consum");
        tipLabelToTable.put("Bon transfer (restituire)", "bonuri transfer");
        tipLabelToTable.put("Modificare pret", "modificare pret");
        tipLabelToTable.put("Inventar", "inventar");
        tipLabelToTable.put("Bon consum obiecte inventar", "bonuri consum ob");
        tipLabelToTable.put("Proces verbal predare primire", "pvpp");
    
        // Keys match the tip_document literals the queries produce, including the "chitanta",
        // "incasare" and "bon fiscal" values computed by the receipts query. For example a "bon
        // consum" row maps to "tranzactii" and an "aviz" row maps to "avize".
        tipDocToTable = new HashMap<String, String>();
        tipDocToTable.put("factura","facturi");
        tipDocToTable.put("aviz","avize");
        tipDocToTable.put("proforma","proforme");
        tipDocToTable.put("chitanta","incasari");
        tipDocToTable.put("incasare","incasari");
        tipDocToTable.put("bon fiscal","incasari");
        tipDocToTable.put("bon transfer","tranzactii");
        tipDocToTable.put("NIR","tranzactii");
        tipDocToTable.put("bon consum","tranzactii");
        tipDocToTable.put("modificare pret","tranzactii");
        tipDocToTable.put("inventar","tranzactii");
        tipDocToTable.put("bon consum ob","tranzactii");
        tipDocToTable.put("PVPP","tranzactii");

        // Every query ends with an open WHERE clause, so getData can append fragments that start
        // with " and", then GROUP BY id. All queries expose the same aliases, which lets the union
        // branch combine them and lets the outer ORDER BY name datadoc, ord and numar.
        tableQueries = new HashMap<String, String>();
        // A left join to tranzactii on series and number keeps invoices with no stock movement.
        // Their status_tr falls back to 'a' or 'v' from anulata, and fara_desc is '1' exactly when
        // no transaction status exists. Transactions with tip_operatie 'D' are dropped in the
        // WHERE, and ord prefers doc_activate.old_tr_id over the current transaction id.
        tableQueries.put("facturi","select f.client_denumire client, f.client_cif cif, f.serie serie, f.numar numar, f.data_emiterii datadoc,f.v_valoare_totala valoare, f.factura_id id,'factura' tip_document,t.tranzactie_id tranzactie_id, f.anulata anulat, t.tip_operatie tip_operatie, "
                + " ifnull( t.status, CASE WHEN f.anulata='y' THEN 'a' ELSE 'v' END ) AS status_tr, "
                + " CASE WHEN t.status IS NULL THEN '1' ELSE '0' END AS fara_desc, "
                + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord from facturi f left join tranzactii t on (f.serie_id=t.serie_id AND f.numar=t.nr_doc) "
                + "LEFT JOIN doc_activate AS doc_a ON(f.serie_id=doc_a.serie_id AND f.numar=doc_a.numar AND doc_a.tip_doc='FCT') " +
                  "where (t.tranzactie_id is null or t.tip_operatie!='D') ");
        // Payments ('p') are multiplied by -1 and only negative payments or non-negative
        // collections pass the WHERE, so every listed value is zero or positive: a payment of -50
        // shows 50. The number falls back to the receipt id, and tip_document is "chitanta" with a
        // series, "bon fiscal" with a bonuri row, otherwise "incasare". Only 'BF' transactions
        // with serie_id 0 join, matched on nr_doc cast to integer.
        tableQueries.put("incasari","select i.denumire_client client, i.cif_client cif, i.serie serie, case when i.numar!='' then i.numar else b.bon_id end as numar, i.data_incasare datadoc, CASE WHEN i.tip_incasare_plata = 'p' THEN -1 ELSE 1 END * i.v_valoare_incasata as valoare, i.incasare_id id, case when i.serie!='' then 'chitanta' else case when b.bon_id is null then 'incasare' else 'bon fiscal' end end tip_document,t.tranzactie_id tranzactie_id,i.anulata anulat,t.tip_operatie tip_operatie, "
                + " ifnull( t.status, CASE WHEN i.anulata='y' THEN 'a' ELSE 'v' END ) AS status_tr, "
                + " CASE WHEN t.status IS NULL THEN '1' ELSE '0' END AS fara_desc, "
                + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord from incasari i left join bonuri b on b.incasare_id=i.incasare_id left join ( "
                + "SELECT CAST(nr_doc AS INTEGER) AS nr_doc_join, tranzactii.* FROM tranzactii WHERE serie_id=0 AND tip_doc='BF' AND tip_operatie!='D' "
                + ") AS t ON(t.nr_doc_join = b.bon_id) "
				+ "left join doc_activate AS doc_a ON(0=doc_a.serie_id AND b.bon_id=doc_a.numar AND doc_a.tip_doc='BF') "
                + "WHERE ((i.tip_incasare_plata = 'i' AND i.v_valoare_incasata >= 0) OR (i.tip_incasare_plata = 'p' AND i.v_valoare_incasata < 0)) ");
        // Unlike invoices, the 'D' exclusion sits in the join condition, so a delivery note whose
        // only transaction is 'D' is still listed, with an empty transaction id.
        tableQueries.put("avize","select a.client_denumire client, a.client_cif cif, a.serie serie, a.numar numar, a.data_emiterii datadoc,a.v_valoare_totala valoare, a.aviz_id id, 'aviz' tip_document,t.tranzactie_id tranzactie_id, a.anulata anulat, t.tip_operatie tip_operatie, "
                + " ifnull( t.status, CASE WHEN a.anulata='y' THEN 'a' ELSE 'v' END ) AS status_tr, "
                + " CASE WHEN t.status IS NULL THEN '1' ELSE '0' END AS fara_desc, "
                + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord from avize a left join tranzactii t on (a.serie_id=t.serie_id AND a.numar=t.nr_doc AND t.tip_operatie<>'D') "
                + "LEFT JOIN doc_activate AS doc_a ON(a.serie_id=doc_a.serie_id AND a.numar=doc_a.numar AND doc_a.tip_doc='AV')"
                + " where 1=1 ");
        // Proformas never carry a transaction: tranzactie_id is '' so getTranzactieId returns 0,
        // fara_desc is always '1', and ord is the proforma id itself.
        tableQueries.put("proforme",
        		"select client_denumire client, p.client_cif cif, p.serie serie, p.numar numar, p.data_emiterii datadoc, p.v_valoare_totala valoare, p.proforma_id id,'proforma' tip_document, '' tranzactie_id, p.anulata anulat, '' tip_operatie, "
                + " CASE WHEN p.anulata='y' THEN 'a' ELSE 'v' END AS status_tr, "
                + " '1' AS fara_desc, "
                + "0 AS pred_gest_id, 0 AS prim_gest_id, 1 AS sum_art_ids, p.proforma_id AS ord from proforme p where 1=1 ");

        // One row per NIR after GROUP BY id: the value sums quantity times pret_cu_adaos, or
        // pret_iesire where pret_cu_adaos is 0, negated for tip_operatie 'Z'. Because of the inner
        // joins, a NIR without detail rows is not listed. The client column shows the supplier
        // name or ''.
        tableQueries.put("niruri", "SELECT IFNULL(f.denumire, '') AS client, IFNULL(f.cif, '') AS cif, t.serie AS serie, t.nr_doc AS numar, t.data AS datadoc, case when t.tip_operatie='Z' then " +
            "SUM( -1 * tdr.cantitate * (case when tdr.pret_cu_adaos=0 then tdr.pret_iesire else tdr.pret_cu_adaos end) ) else SUM( tdr.cantitate * (case when tdr.pret_cu_adaos=0 then tdr.pret_iesire else tdr.pret_cu_adaos end) )   end AS valoare, t.tranzactie_id AS id, 'NIR' tip_document, t.tranzactie_id tranzactie_id , 'n' AS anulat, " +
            "t.tip_operatie tip_operatie, ifnull(t.status, '') status_tr, "
            + " '0' AS fara_desc, "
            + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord "
            + "FROM tranzactii AS t " +
            "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
            "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
            "LEFT JOIN furnizori AS f ON(f.furnizor_id = t.furnizor_id) "
            + "LEFT JOIN doc_activate AS doc_a ON(t.serie_id=doc_a.serie_id AND t.nr_doc=doc_a.numar AND doc_a.tip_doc='NIR') "
            + "WHERE t.tip_doc='NIR' ");
            
        // The client column shows the issuing gestiune; the receiving gestiune comes from the
        // matching 'I' transaction t1 with the same series and number. Only rows with a positive
        // predator gestiune appear.
        tableQueries.put("bonuri transfer", "SELECT IFNULL(g.denumire, '') AS client, '' AS cif, t.serie AS serie, t.nr_doc AS numar, t.data AS datadoc, SUM((tdr.cantitate) * tdr.pret_intrare) AS valoare, t.tranzactie_id AS id, 'bon transfer' tip_document, t.tranzactie_id tranzactie_id, 'n' AS anulat, " +
            "t.tip_operatie tip_operatie, ifnull(t.status,'') status_tr, "
            + " '0' AS fara_desc, "
            + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t1.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord "
            + "FROM tranzactii AS t " +
            "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
            "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
            "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.predator_gestiune_id) " +
            "LEFT JOIN tranzactii AS t1 ON(t.serie_id = t1.serie_id AND t.nr_doc = t1.nr_doc AND t1.tip_operatie='I') "
            + "LEFT JOIN doc_activate AS doc_a ON(t.serie_id=doc_a.serie_id AND t.nr_doc=doc_a.numar AND doc_a.tip_doc='BT') "
            + "where t.tip_doc='BT' and t.predator_gestiune_id>0 ");

	    // The value is negated for tip_operatie 'R'; for those rows getData also replaces the
	    // gestiune name in the client column with the employee's name.
	    tableQueries.put("bonuri consum", "SELECT IFNULL(g.denumire, '') AS client, '' AS cif, t.serie AS serie, t.nr_doc AS numar, t.data AS datadoc, " +
		            "case when t.tip_operatie='R' then SUM( -1 * tdr.cantitate * tdr.pret_intrare ) else SUM( tdr.cantitate * tdr.pret_intrare ) end AS valoare, t.tranzactie_id AS id, 'bon consum' tip_document, t.tranzactie_id tranzactie_id, 'n' AS anulat, " +
		            "t.tip_operatie tip_operatie, ifnull(t.status,'') status_tr, "
		            + " '0' AS fara_desc, "
		            + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord "
		            + "FROM tranzactii AS t " +
		            "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
		            "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
		            "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.predator_gestiune_id) " +
		            "LEFT JOIN doc_activate AS doc_a ON(t.serie_id=doc_a.serie_id AND t.nr_doc=doc_a.numar AND doc_a.tip_doc='BC') "
		            + "WHERE t.tip_doc='BC' ");
		            
	    // sum_art_ids adds up the article ids of the details; getData reads a total of 0 as a
	    // price change with no real articles. The client column is the receiving gestiune.
	    tableQueries.put("modificare pret", "SELECT IFNULL(g.denumire, '') AS client, '' AS cif, t.serie AS serie, t.nr_doc AS numar, t.data AS datadoc, SUM((tdr.cantitate) * tdr.pret_cu_adaos) AS valoare, t.tranzactie_id AS id, 'modificare pret' tip_document, t.tranzactie_id tranzactie_id, 'n' AS anulat, " +
            "t.tip_operatie tip_operatie, ifnull(t.status, '') status_tr, "
            + " '0' AS fara_desc, "
            + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t.primitor_gestiune_id, 0) AS prim_gest_id,"
            + "SUM(td.articol_id) AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord "
            + "FROM tranzactii AS t " +
            "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
            "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
            "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.primitor_gestiune_id) "
            + "LEFT JOIN doc_activate AS doc_a ON(t.serie_id=doc_a.serie_id AND t.nr_doc=doc_a.numar AND doc_a.tip_doc='PVMP') "
            + "where t.tip_doc='PVMP' ");
	    
	    // The choice between pret_cu_adaos and pret_intrare is made outside the SUM, from the
	    // pret_cu_adaos of the grouped row, and then applies to the whole sum.
	    tableQueries.put("inventar", "SELECT IFNULL(g.denumire, '') AS client, '' AS cif, t.serie AS serie, t.nr_doc AS numar, t.data AS datadoc, "
	      + "(CASE WHEN tdr.pret_cu_adaos <> 0 THEN SUM(tdr.cantitate*tdr.pret_cu_adaos) ELSE sum(tdr.cantitate*tdr.pret_intrare) END) AS valoare, t.tranzactie_id AS id, 'inventar' tip_document, t.tranzactie_id tranzactie_id, 'n' AS anulat, "
	      + "t.tip_operatie tip_operatie, ifnull(t.status, '') status_tr, "
	      + " '0' AS fara_desc, "
	      + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t.primitor_gestiune_id, 0) AS prim_gest_id,"
	      + "SUM(td.articol_id) AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord "
	      + "FROM tranzactii AS t " +
	      "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
	      "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
	      "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.primitor_gestiune_id) "
	      + "LEFT JOIN doc_activate AS doc_a ON(t.serie_id=doc_a.serie_id AND t.nr_doc=doc_a.numar AND doc_a.tip_doc='INV') "
	      + "where t.tip_doc='INV' ");

	  // Same shape as the transfer query, for tip_doc 'BCOB', with the receiving gestiune taken
	  // from the 'I' transaction of the same number.
	  tableQueries.put("bonuri consum ob", "SELECT IFNULL(g.denumire, '') AS client, '' AS cif, t.serie AS serie, t.nr_doc AS numar, t.data AS datadoc, SUM((tdr.cantitate) * tdr.pret_intrare) AS valoare, t.tranzactie_id AS id, 'bon consum ob' AS tip_document, t.tranzactie_id tranzactie_id, 'n' AS anulat, " +
	          "t.tip_operatie tip_operatie, ifnull(t.status,'') status_tr, "
	          + " '0' AS fara_desc, "
	          + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t1.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord "
	          + "FROM tranzactii AS t " +
	          "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
	          "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
	          "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.predator_gestiune_id) " +
	          "LEFT JOIN tranzactii AS t1 ON(t.serie_id = t1.serie_id AND t.nr_doc = t1.nr_doc AND t1.tip_operatie='I') "
	          + "LEFT JOIN doc_activate AS doc_a ON(t.serie_id=doc_a.serie_id AND t.nr_doc=doc_a.numar AND doc_a.tip_doc='BCOB') "
	          + "where t.tip_doc='BCOB' and t.predator_gestiune_id>0 ");
	   
	  // Same shape as the transfer query, for tip_doc 'PVPP'.
	  tableQueries.put("pvpp", "SELECT IFNULL(g.denumire, '') AS client, '' AS cif, t.serie AS serie, t.nr_doc AS numar, t.data AS datadoc, SUM((tdr.cantitate) * tdr.pret_intrare) AS valoare, t.tranzactie_id AS id, 'PVPP' AS tip_document, t.tranzactie_id tranzactie_id, 'n' AS anulat, " +
	          "t.tip_operatie tip_operatie, ifnull(t.status,'') status_tr, "
	          + " '0' AS fara_desc, "
	          + "ifnull(t.predator_gestiune_id, 0) AS pred_gest_id, ifnull(t1.primitor_gestiune_id, 0) AS prim_gest_id, 1 AS sum_art_ids, ifnull(doc_a.old_tr_id, t.tranzactie_id) AS ord "
	          + "FROM tranzactii AS t " +
	          "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
	          "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
	          "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.predator_gestiune_id) " +
	          "LEFT JOIN tranzactii AS t1 ON(t.serie_id = t1.serie_id AND t.nr_doc = t1.nr_doc AND t1.tip_operatie='I') "
	          + "LEFT JOIN doc_activate AS doc_a ON(t.serie_id=doc_a.serie_id AND t.nr_doc=doc_a.numar AND doc_a.tip_doc='PVPP') "
	          + "where t.tip_doc='PVPP' and t.predator_gestiune_id>0 ");

        //nume table + _w_ + nume coloana
        //se adauga and din start
        whereFragments = new HashMap<String, String>();
        // Keys follow "<query key>_w_<field>" and every fragment starts with " and", so it appends
        // straight onto a query's open WHERE; getData reads the _w_serie_nr, _w_data1 and _w_data2
        // entries.
        whereFragments.put("facturi_w_anulat"," and f.anulata = ");
        // Series and number are concatenated before LIKE, so a search for "AB12" matches series AB
        // number 12, as well as AB120 when the pattern has wildcards.
        whereFragments.put("facturi_w_serie_nr"," and f.serie||f.numar like ");
        whereFragments.put("facturi_w_gestiune_id", " and t.predator_gestiune_id = ");
        whereFragments.put("facturi_w_data1"," and f.data_emiterii >= ");
        whereFragments.put("facturi_w_data2"," and f.data_emiterii <= ");
        
        whereFragments.put("incasari_w_anulat"," and i.anulata = ");
        // Repeats the number fallback of the SELECT, so a receipt without its own number can be
        // found by its receipt id.
        whereFragments.put("incasari_w_serie_nr"," and i.serie||(case when i.numar!='' then i.numar else b.bon_id end) like ");
        whereFragments.put("incasari_w_data1"," and i.data_incasare >= ");
        whereFragments.put("incasari_w_data2"," and i.data_incasare <= ");
        
        whereFragments.put("avize_w_anulat"," and a.anulata = ");
        whereFragments.put("avize_w_serie_nr"," and a.serie||a.numar like ");
        whereFragments.put("avize_w_gestiune_id", " and t.predator_gestiune_id = ");
        whereFragments.put("avize_w_data1"," and a.data_emiterii >= ");
        whereFragments.put("avize_w_data2"," and a.data_emiterii <= ");

        whereFragments.put("proforme_w_anulat"," and p.anulata = ");
        whereFragments.put("proforme_w_serie_nr"," and p.serie||p.numar like ");
        whereFragments.put("proforme_w_data1"," and p.data_emiterii >= ");
        whereFragments.put("proforme_w_data2"," and p.data_emiterii <= ");

        // Stock documents have no cancel flag, so the fragment compares against the constant 'n'.
        whereFragments.put("niruri_w_anulat", " and 'n' = ");
        whereFragments.put("niruri_w_serie_nr", " and t.serie||t.nr_doc like ");
        // NIR rows belong to the receiving gestiune, unlike invoices and delivery notes, which
        // filter on the predator gestiune.
        whereFragments.put("niruri_w_gestiune_id", " and t.primitor_gestiune_id = ");
        whereFragments.put("niruri_w_data1", " and t.data >= ");
        whereFragments.put("niruri_w_data2", " and t.data <= ");

        whereFragments.put("bonuri transfer_w_anulat", " and 'n' = ");
        whereFragments.put("bonuri transfer_w_serie_nr", " and t.serie||t.nr_doc like ");
        whereFragments.put("bonuri transfer_w_data1", " and t.data >= ");
        whereFragments.put("bonuri transfer_w_data2", " and t.data <= ");

        whereFragments.put("bonuri consum_w_anulat", " and 'n' = ");
        whereFragments.put("bonuri consum_w_serie_nr", " and t.serie||t.nr_doc like ");
        whereFragments.put("bonuri consum_w_data1", " and t.data >= ");
        whereFragments.put("bonuri consum_w_data2", " and t.data <= ");

        whereFragments.put("modificare pret_w_anulat", " and 'n' = ");
        whereFragments.put("modificare pret_w_serie_nr", " and t.serie||t.nr_doc like ");
        whereFragments.put("modificare pret_w_data1", " and t.data >= ");
        whereFragments.put("modificare pret_w_data2", " and t.data <= ");
        
        whereFragments.put("inventar_w_anulat", " and 'n' = ");
        whereFragments.put("inventar_w_serie_nr", " and t.serie||t.nr_doc like ");
        whereFragments.put("inventar_w_data1", " and t.data >= ");
        whereFragments.put("inventar_w_data2", " and t.data <= ");

        whereFragments.put("bonuri consum ob_w_anulat", " and 'n' = ");
        whereFragments.put("bonuri consum ob_w_serie_nr", " and t.serie||t.nr_doc like ");
        whereFragments.put("bonuri consum ob_w_data1", " and t.data >= ");
        whereFragments.put("bonuri consum ob_w_data2", " and t.data <= ");
        
        whereFragments.put("pvpp_w_anulat", " and 'n' = ");
        whereFragments.put("pvpp_w_serie_nr", " and t.serie||t.nr_doc like ");
        whereFragments.put("pvpp_w_data1", " and t.data >= ");
        whereFragments.put("pvpp_w_data2", " and t.data <= ");

        
        // In cash-register mode, a single-type query compares series plus number against the exact
        // quoted text instead of a LIKE pattern.
        regCasaMode = dinRegCasa;
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1024x768 screen the dialog takes 90% of each side, otherwise 80%; for example
        // 1920x1080 gives 1536x864.
        if ((dim.width == 1024) && (dim.height == 768)) {
            setPreferredSize(new Dimension(dim.width * 90 / 100, dim.height * 90 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 8 / 10, dim.height * 8 / 10));
        }
        // Must run before the pickers are added, because it creates fromDatePanel, toDatePanel,
        // tablePanel and the combos used below.
        initComponents();
        setLocationRelativeTo(parent);
        GregorianCalendar calendar = new GregorianCalendar();
        // data de inceput: ziua 1 a lunii din data de activitate a facturilor
		calendar.setTime(Common.getActivityDate("FCT"));
		calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
        fromDatePicker = new SBDatePicker(calendar.getTime());
        toDatePicker   = new SBDatePicker(new Date());

        fromDatePanel.add(fromDatePicker);
        toDatePanel.add(toDatePicker);

        // The table must exist before the paging panel wraps it, and updateColumnWidths reads the
        // dialog's tableModel field, so it can only size columns after that field is assigned.
        docTable = new ATable();
        tableModel = new AnulareTableModel(dbColumns, columnNames, columnWidths);
        pagingPanel = new PMJPanel(tableModel, docTable);
        tablePanel.add(pagingPanel);
		docTable.updateColumnWidths();
        // Preselects the filter for a document passed in: the combo index follows the docTypeCombo
        // order (1 invoice, 2 receipt, 3 delivery note, 4 proforma, 5 NIR), the search field gets
        // series plus number, and the start date moves to the first of the document's month. Parse
        // or veto errors are only logged, leaving the default dates.
        if(doc != null){
			if(doc instanceof Factura) {
				try {
					Factura factura=(Factura)doc;
					docTypeCombo.setSelectedIndex(1);
					serieNrField.setText(factura.getSerie() + factura.getNumar());
					// The invoice date is stored as ISO text, so it is parsed with the shared ISO
					// format before taking its month.
					Date date= Common.isoDateFormat.parse(factura.getData_emiterii());
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
					fromDatePicker.setDate(cal.getTime());
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			} else if (doc instanceof IncasarePlata) {
				try {
					IncasarePlata incasare=(IncasarePlata)doc;
					docTypeCombo.setSelectedIndex(2);
					serieNrField.setText(incasare.getSerie() + incasare.getNumar());
					Date date= Common.isoDateFormat.parse(incasare.getData_incasare());
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
					fromDatePicker.setDate(cal.getTime());
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			} else if (doc instanceof Aviz) {
				try {
					Aviz aviz=(Aviz)doc;
					docTypeCombo.setSelectedIndex(3);
					serieNrField.setText(aviz.getSerie() + aviz.getNumar());
					Date date= Common.isoDateFormat.parse(aviz.getData_emiterii());
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
					fromDatePicker.setDate(cal.getTime());
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			} else if (doc instanceof Proforma) {
				try {
					Proforma proforma = (Proforma)doc;
					docTypeCombo.setSelectedIndex(4);
					serieNrField.setText(proforma.getSerie() + proforma.getNumar());
					Date date = Common.isoDateFormat.parse(proforma.getData_emiterii());
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
					fromDatePicker.setDate(cal.getTime());
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			} else if (doc instanceof NIR) {
                try {
                    NIR nir = (NIR) doc;
                    docTypeCombo.setSelectedIndex(5);
                    serieNrField.setText(nir.getSerie() + nir.getNumar());
                    // The NIR date comes from its transaction as a Date, so no parsing is needed
                    // and only the picker veto can fail.
                    Date date = nir.getTranzactie().getData();
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(date);
                    cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
                    fromDatePicker.setDate(cal.getTime());
                } catch (PropertyVetoException e) {
					e.printStackTrace();
				}
            } else if (doc instanceof BonECR){
			try {
				BonECR bon = (BonECR)doc;
				// A fiscal receipt uses the receipt type entry and searches by its receipt id,
				// matching the number fallback in the receipts query.
				docTypeCombo.setSelectedIndex(2);
				serieNrField.setText(bon.getBon_id() + "");
				Date date = bon.getDataEmitere();
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(date);
				cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
				fromDatePicker.setDate(cal.getTime());
			} catch (PropertyVetoException ex) {
				ex.printStackTrace();
			}
		}
        }

        try {
            // The first entry is the "all gestiuni" choice with id -1, which getData and
            // applyFilters read as no gestiune filter and resetFilters selects again.
            gestiuneCombo.addItem(new GestiuneCombo(-1, ""));
            String lastGest = Common.getLastTransactionGestiuneName(true);
            // Only non-deleted gestiuni are offered, ordered by tip and then newest row first.
            String sql = "SELECT gestiune_id, denumire FROM gestiuni WHERE deleted = 'n' " +
                "ORDER BY tip ASC, rowid DESC";
            ResultSet rs = DBAccess.queryRows(sql);
            while(rs.next()) {
                GestiuneCombo gestiune = new GestiuneCombo(rs.getInt("gestiune_id"),
                                                           rs.getString("denumire"));
                gestiuneCombo.addItem(gestiune);
                // The last used gestiune is preselected only when no document was passed in, so a
                // preselected document is not hidden by a gestiune filter; names are compared, so
                // with duplicate names the last matching entry wins.
                if (doc == null && gestiune.getName().equals(lastGest))
                	gestiuneCombo.setSelectedItem(gestiune);
            }
            rs.close();
        } catch(SQLException e) {
            e.printStackTrace();
        }


        // The whole content pane is wrapped in a scroll pane so the filters and table can scroll
        // on small screens; each scroll step moves 30 pixels.
        JPanel main = (JPanel)this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        this.setContentPane(mainJsp);
         if (Common.isStocMode())
         {
         }
		 
		// First load, using whatever the constructor preselected in the filters.
		applyFilters();

        // Deferred to the event queue so the notice is processed after the constructor has
        // returned, once the modal dialog's event loop runs.
        SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {                   
                    Config config = new Config();
                    if (config.getValue("show_mesaj_posibilitate_suspendare").equals("true"))
                    {
                        Messages.showWarning(JDialogAnulareEditareStergereEmiteri.this, SUSPEND_NOTICE, "Atentie!");
                        config.setValue("show_mesaj_posibilitate_suspendare", "false");
                    }                    
                }
            });
    }

    /**
     * Set initial JFrame components
     */
    private void initComponents()
    {
        // One constraints variable is re-created before each add, so no setting carries over from
        // one component to the next.
        java.awt.GridBagConstraints gridBagConstraints1;

        mainPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        datesPanel = new javax.swing.JPanel();
        fromDateLabel = new javax.swing.JLabel();
        fromDatePanel = new javax.swing.JPanel();
        toDateLabel = new javax.swing.JLabel();
        toDatePanel = new javax.swing.JPanel();
        gestiunePanel = new javax.swing.JPanel();
        gestiuneLabel = new javax.swing.JLabel();
        gestiuneCombo = new javax.swing.JComboBox();
        statusCombo = new javax.swing.JComboBox();
        statusLabel = new javax.swing.JLabel();
        typePanel = new javax.swing.JPanel();
        docTypeLabel = new javax.swing.JLabel();
        docTypeCombo = new javax.swing.JComboBox();
        seriesNrLabel = new javax.swing.JLabel();
        serieNrField = new javax.swing.JTextField();
        buttonsPanel = new javax.swing.JPanel();
        filterButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        documentsPanel = new javax.swing.JPanel();
        tablePanel = new javax.swing.JPanel();
        noResultsPanel = new JPanelNoResults();

        // Closing the window disposes it, the same as the exit button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Editare, stergere, anulare documente");
        setMinimumSize(new java.awt.Dimension(780, 600));
        // The edit-right check runs when the window first opens, after the constructor has already
        // loaded data.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                onWindowOpened(evt);
            }
        });

        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        mainPanel.setLayout(new java.awt.GridBagLayout());

        filterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        filterPanel.setPreferredSize(new java.awt.Dimension(659, 80));
        filterPanel.setLayout(new java.awt.GridBagLayout());

        datesPanel.setLayout(new java.awt.GridBagLayout());

        fromDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        fromDateLabel.setText("De la data");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(fromDateLabel, gridBagConstraints1);

        fromDatePanel.setMinimumSize(new java.awt.Dimension(150, 20));
        fromDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        fromDatePanel.setLayout(new javax.swing.BoxLayout(fromDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(fromDatePanel, gridBagConstraints1);

        toDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        toDateLabel.setText("Pana la data");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(toDateLabel, gridBagConstraints1);

        toDatePanel.setMinimumSize(new java.awt.Dimension(150, 20));
        toDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        toDatePanel.setLayout(new javax.swing.BoxLayout(toDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(toDatePanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(datesPanel, gridBagConstraints1);

        gestiunePanel.setLayout(new java.awt.GridBagLayout());

        gestiuneLabel.setText("Gestiune");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        gestiunePanel.add(gestiuneLabel, gridBagConstraints1);

        gestiuneCombo.setMinimumSize(new java.awt.Dimension(150, 20));
        gestiuneCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        gestiunePanel.add(gestiuneCombo, gridBagConstraints1);

        // getData and applyFilters compare these texts exactly; any entry that is not one of the
        // first four falls into the no-discharge branch, so renaming an entry changes the filter
        // silently.
        statusCombo.setModel(new javax.swing.DefaultComboBoxModel(new String [] {"Oricare","Activ","Suspendat","Anulat", "Fara descarcare (factura)"}));
        statusCombo.setMinimumSize(new java.awt.Dimension(150, 20));
        statusCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        gestiunePanel.add(statusCombo, gridBagConstraints1);

        statusLabel.setText("Stare");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        gestiunePanel.add(statusLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(gestiunePanel, gridBagConstraints1);

        typePanel.setLayout(new java.awt.GridBagLayout());

        docTypeLabel.setText("Tip document");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        typePanel.add(docTypeLabel, gridBagConstraints1);

        // The order matters: the constructor selects indexes 1 to 5 by document class, and every
        // label except "Toate" must be a key of tipLabelToTable.
        docTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String [] {"Toate","Factura","Incasare (bonuri,chitante)","Aviz","Proforma","NIR","Bon consum","Bon transfer (restituire)","Modificare pret", "Inventar", "Bon consum obiecte inventar", "Proces verbal predare primire"}));
        docTypeCombo.setMinimumSize(new java.awt.Dimension(150, 20));
        docTypeCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        typePanel.add(docTypeCombo, gridBagConstraints1);

        seriesNrLabel.setText("Serie Nr. document");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        typePanel.add(seriesNrLabel, gridBagConstraints1);

        serieNrField.setMinimumSize(new java.awt.Dimension(150, 20));
        serieNrField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        typePanel.add(serieNrField, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 25, 5, 25);
        filterPanel.add(typePanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        mainPanel.add(filterPanel, gridBagConstraints1);

        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFilter(evt);
            }
        });

        buttonsPanel.add(filterButton);

        resetButton.setText("Reseteaza filtru");
        resetButton.setIcon(new javax.swing.ImageIcon("./images/buttons/document_plain.png"));
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onResetFilter(evt);
            }
        });

        buttonsPanel.add(resetButton);
        
        helpButton.setText("Ajutor Modificare documente");
        helpButton.setIcon(new javax.swing.ImageIcon("./images/buttons/help.png"));
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onHelp(evt);
            }
        });

        buttonsPanel.add(helpButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExit(evt);
            }
        });

        buttonsPanel.add(exitButton);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        mainPanel.add(buttonsPanel, gridBagConstraints1);

        documentsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Documente"));
        documentsPanel.setLayout(new java.awt.GridBagLayout());

        tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.Y_AXIS));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        documentsPanel.add(tablePanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.weighty = 0.5;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        mainPanel.add(documentsPanel, gridBagConstraints1);

        // Shown instead of the documents panel by setResultsVisible when a load returns no rows.
        noResultsPanel.setLabel("Nu exista nici un document care sa corespunda criteriilor de cautare!");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        mainPanel.add(noResultsPanel, gridBagConstraints1);

        getContentPane().add(mainPanel);

        pack();
    }//GEN-END:initComponents

    private void onFilter(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onFilter
        applyFilters();
    }//GEN-LAST:event_onFilter

    private void onResetFilter(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onResetFilter
        resetFilters();
    }//GEN-LAST:event_onResetFilter

    private void onExit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onExit
        dispose();
    }//GEN-LAST:event_onExit
    
    private void onHelp(java.awt.event.ActionEvent evt) {
        try{
			Ajutor.showHelp("Modificare_documente.htm");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }

    private void onWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_onWindowOpened
          // Users without the edit right get an error and the dialog closes right away.
          if (!Common.getLoggedUser().isDreptEditare())
          {
              Messages.showError(this, "Nu aveti dreptul de a edita documente!", "Atentie");
              dispose();
          }
    }//GEN-LAST:event_onWindowOpened
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // The firm is switched before the dialog is built, because the constructor already queries
        // that firm's data.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogAnulareEditareStergereEmiteri(null, true).setVisible(true);
            }
        });
    }
    
    /**
     * Tabela care contine documentele
     */
    public class ATable extends SBJTable implements AnulareTable {
        /**
         * Renderer pentru tabela
         * - coloana client pe mai multe linii, celelalte ca etichete colorate
         *   (rosu pentru documentele anulate)
         */
        public TableCellRenderer getCellRenderer (int row, int column) {
            // A new renderer is created for every cell; view column 1 is the client, which may
            // wrap onto several lines.
            if (column == 1) { //client
	      return new ColoredMultiLineCellRenderer(this);
            }
            // Every column except the last is drawn as a label that turns red for annulled rows;
            // the last column keeps the table's own renderer for the buttons.
            if (column != getColumnCount() - 1) // nu e ultima coloana
                return new ColoredCellLabel();
            return super.getCellRenderer(row, column);
        }
        
        /**
         * Cell Editor - butoanele de pe ultima coloana
         */
        public TableCellEditor getCellEditor(int row, int column) {
            // The last column is edited by the button cell bound to docTable, which drives the
            // edit, delete, cancel and suspend actions below.
            if (column == getColumnCount()-1)
                return new EditDeleteCancelButtonCell(docTable);
            return super.getCellEditor(row, column);
        }
        
        public boolean isCancelable(int row) {
            // The permission sets are indexed by position in the full result list, so each check
            // converts the row on the current page into that position first.
            row = pagingPanel.getRealRow(row);
            return tableModel.isCancelable(row);
        }
        
        public boolean isUnCancelable(int row) {
            row = pagingPanel.getRealRow(row);
            return tableModel.isUnCancelable(row);
        }
       
        //daca e anulat - randul se coloreaza cu rosu
        public boolean isAnulat(int row) {
            row = pagingPanel.getRealRow(row);
            return tableModel.isAnulat(row);
        }

        @Override
        public synchronized boolean isDeleteable(int row) {
            row = pagingPanel.getRealRow(row);
            return tableModel.isDeleteable(row);
        }

        public boolean isEditable(int row) {
            row = pagingPanel.getRealRow(row);
            return tableModel.isEditable(row);
        }
       
        /**
         * Apasa butonul de anulare: aici trebuie
         * sa se interogheze si bd, dar si tabela
         * (coloana anulare)
         */
        @Override
        public void onAddRow() {
            // One button covers both cancelling and restoring; toggleCancel picks the action from
            // the row's current state.
            int row = pagingPanel.getRealRow(getSelectedRow());
            toggleCancel(row);
        }
        /**
         * Apasa butonul de stergere: aici trebuie
         * sa se interogheze si bd, dar si tabela
         */
        @Override
        public synchronized void onRowChanged() {
            int row = pagingPanel.getRealRow(getSelectedRow());
            deleteDocument(row);
        }
        
        /**
         * Suspenda sau activeaza documentul selectat
         */
        @Override
        public void onBeforeLoad() {
            int row = pagingPanel.getRealRow(getSelectedRow());
            int id = tableModel.getId(row);
            // For stock documents id and tid are equal; for invoices and receipts tid is 0 when no
            // transaction exists.
            int tid = tableModel.getTranzactieId(row);
           
	    //activare
	    //verificare daca storno
	    //daca da activare storno

            if (isSuspended(getSelectedRow()))
            {
                if (Messages.askYesNo(this, "Sunteti sigur ca doriti activarea documentului?", "Atentie") != JOptionPane.YES_OPTION)
                {
                    return;
                }
                try
                {
                    // From here every exit must commit or roll back: the early returns after a
                    // refused question call rollbackClientTransaction first.
                    DBAccess.beginClientTransaction();
                    
                    // The type label comes from view column 2 and series plus number from view
                    // columns 4 and 5; both are used in the journal entry.
                    String numeDoc = "" + tableModel.getValueAt(row, 2);
                    String serieNumar ="" + tableModel.getValueAt(row, 4) + tableModel.getValueAt(row, 5);
                    
                    Tranzactie t = Tranzactie.get(tid);
		    String tipDoc = t.getTipDoc();
                    
                    // A price change is linked to an invoice through serie_factura and
                    // numar_factura. If exactly one 'S' transaction has that number and series,
                    // its storno document is activated together with every price change of it.
                    // More than one aborts with a StocException; none activates the price change
                    // alone.
                    if ("PVMP".equals(tipDoc)){
			String query = "SELECT t.* "
				+ "FROM tranzactii AS t "
				+ "WHERE t.nr_doc = ? AND t.serie = ? AND t.tip_operatie = 'S' "
				+ "GROUP BY t.nr_doc, t.serie_id ";
			List<Tranzactie> list = Tranzactie.findByQuery(query, new Object[]{ t.getNumarFactura(), t.getSerieFactura() });
			int size = list.size();
			if (size == 1){
			  Tranzactie ts = Tranzactie.get(list.get(0).getId());
			  String text = "";
			  String avFact = "";
			  if (ts.getTipDoc().equals("FCT")){
				text = "Modificarea de pret este generata de factura storno " + ts.getNrDoc() +". "
				    + "Aceasta factura va fi activata. \n"
				    + "Doriti sa continuati?";
				avFact = "factura";		    
			  }
			  if (ts.getTipDoc().equals("AV")){
				text = "Modificarea de pret este generata de avizul storno " + ts.getNrDoc() +". "
				    + "Acest aviz va fi activat. \n"
				    + "Doriti sa continuati?";
				avFact = "aviz";
			  }
			  if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this, text, "Atentie") == JOptionPane.YES_OPTION){
				// The cascade runs only when the storno document points to a reversed transaction:
				// the storno document first, then every price change that carries the same invoice
				// series and number.
				if (ts.getTranzactieStornataId() > 0){
				    Tranzactie.storno(ts.getId(), true);
                                    OperatiuneJurnal o = new OperatiuneJurnal("Activare " + avFact + " ", ts.getSerie() + ts.getNrDoc(), avFact, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                                    OperatiuneJurnal.insert(o);
				    String q = "SELECT tranzactie_id FROM tranzactii WHERE tip_doc = 'PVMP' AND serie_factura = ? AND numar_factura = ? ";
				    ResultSet r = DBAccess.queryRowsWithParams(q, new Object[]{ t.getSerieFactura(), t.getNumarFactura() });
				    while (r.next()){
				      Tranzactie.storno(r.getInt("tranzactie_id"), true);
				    }
				    r.close();
				}
			  }
			  else{
			    DBAccess.rollbackClientTransaction();	    
			    return;
			  }
			}
			else if(size > 1){
			  throw new StocException("Modificarea de pret este atasata de mai multe facturi.");
			}
			else{
			    Tranzactie.storno(tid, false);
			}
		    }
		    else if (("FCT".equals(tipDoc) || "AV".equals(tipDoc)) && t.getTipOperatie().equals("S")){
			// factura/avizul storno: se activeaza si modificarile de pret generate de ea
			String query = "SELECT t.* "
				+ "FROM tranzactii AS t "
				+ "WHERE t.numar_factura = ? AND t.serie_factura = ? AND t.tip_doc = 'PVMP' ";
			List<Tranzactie> list = Tranzactie.findByQuery(query, new Object[]{ t.getNrDoc(), t.getSerie()});
			int size = list.size();
			if (size >= 1){
			  Tranzactie tm = Tranzactie.get(list.get(0).getId());
			  String avFact = "Factura";
			  if ("AV".equals(tipDoc))
			      avFact = "Avizul";
			  String text = avFact + " a generat modificarea de pret "+ tm.getNrDoc() +". "
				+"Aceasta modificare va fi activata. \n"
				+"Doriti sa continuati?";
			  if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this, text, "Atentie") == JOptionPane.YES_OPTION){				
			      Tranzactie.storno(tid, true);
                              OperatiuneJurnal o = new OperatiuneJurnal("Activare " + avFact.toLowerCase() + " ", t.getSerie() + t.getNrDoc(), avFact.toLowerCase(), Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                              OperatiuneJurnal.insert(o);
			      numeDoc="modificare pret";
			      for (Tranzactie tranzactie: list){
				  Tranzactie.storno(tranzactie.getId(), true);
				  serieNumar = tranzactie.getSerie()  + tranzactie.getNrDoc();
			      }
			  }
			  else{			    
			      DBAccess.rollbackClientTransaction();
			      return;			  
			  }
			}
			else{
			    Tranzactie.storno(tid, false);
			}
                    }
		    else{
			Tranzactie.storno(tid, false);
		    }
                    
                    // Receipts of type "incasare" record '-' as the document type in the journal.
                    OperatiuneJurnal o = new OperatiuneJurnal("Activare "+numeDoc+" ", serieNumar, "incasare".equals(numeDoc)?"-":numeDoc, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                    OperatiuneJurnal.insert(o);

                    DBAccess.commitClientTransaction();
                    
                    // After commit, the oldest suspended transaction (lowest tranzactie_id)
                    // touching the same gestiune is suggested as the next to activate, because
                    // activation order is left to the user.
                    int gestiuneId = t.getPredatorGestiuneId() > 0 ? t.getPredatorGestiuneId() : t.getPrimitorGestiuneId();
                    String q = "SELECT serie || nr_doc AS document FROM tranzactii WHERE (predator_gestiune_id = ? OR primitor_gestiune_id = ?) AND status='s' ORDER BY tranzactie_id LIMIT 1 ";
                    
                    ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[]{ gestiuneId, gestiuneId });
                    
                    String nextDoc = "";
                    
                    if(rs.next()){
                        nextDoc = "\nRecomandare: Urmatorul document pe care ar trebui sa il activati este " +
                                rs.getString("document");
                    }
                    
                    rs.close();
                    
                    Messages.showSuccess(this, "Activarea a fost efectuata cu succes!" + nextDoc, "Activarea document");
                    tableModel.refreshData();
                } catch(Exception ex) {
                    ex.printStackTrace();
                    DBAccess.rollbackClientTransaction();
                    Messages.showError(this, ex.getMessage(), "Atentie!");
                }
                return;
            }
	                
            // Suspend path, reached only for rows that are not suspended.
            if (Messages.askYesNo(this, "Sunteti sigur ca doriti suspendarea documentului?", "Atentie") != JOptionPane.YES_OPTION)
            {
                return;
            }
            
            try
            {
                DBAccess.beginClientTransaction();
                
                String numeDoc = "" + tableModel.getValueAt(row, 2);
                String serieNumar ="" + tableModel.getValueAt(row, 4) + tableModel.getValueAt(row, 5);
                
                Tranzactie t = Tranzactie.get(tid);
                    String tipDoc = t.getTipDoc();
		    // For a price change linked to exactly one storno document that points to a reversed
		    // transaction, every price change of that invoice is set to 's' by a direct UPDATE and
		    // a journal line is written. Then the storno transaction is suspended, and numeDoc and
		    // serieNumar switch to it for the second journal line.
		    if ("PVMP".equals(tipDoc)){
			String query = "SELECT t.* "
				+ "FROM tranzactii AS t "
				+ "WHERE t.nr_doc = ? AND t.serie = ? AND t.tip_operatie = 'S' "
				+ "GROUP BY t.nr_doc, t.serie_id ";
			List<Tranzactie> list = Tranzactie.findByQuery(query, new Object[]{ t.getNumarFactura(), t.getSerieFactura() });
			int size = list.size();
			if (size == 1){
			  Tranzactie ts = Tranzactie.get(list.get(0).getId());
			  String text = "";
			  if (ts.getTipDoc().equals("FCT")){
				text = "Modificarea de pret este generata de factura storno " + ts.getNrDoc() +". "
				    + "Aceasta factura va fi suspendata. \n"
				    + "Doriti sa continuati?";
			  }
			  if (ts.getTipDoc().equals("AV")){
				text = "Modificarea de pret este generata de avizul storno " + ts.getNrDoc() +". "
				    + "Acest aviz va fi suspendat. \n"
				    + "Doriti sa continuati?";
			  }
			  if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this, text, "Atentie") == JOptionPane.YES_OPTION){
				if (ts.getTranzactieStornataId() > 0){
				    String q = "UPDATE tranzactii SET status = ? WHERE tip_doc = 'PVMP' AND serie_factura = ? AND numar_factura = ? ";
				    DBAccess.fetchUidWithParams(q, new Object[]{ "s", t.getSerieFactura(), t.getNumarFactura() });
                                    OperatiuneJurnal o = new OperatiuneJurnal("Suspendare "+numeDoc+" ", serieNumar, "incasare".equals(numeDoc)?"-":numeDoc, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                                    OperatiuneJurnal.insert(o);
				    Tranzactie.suspendById(ts.getId());
				    serieNumar = ts.getSerie()  + ts.getNrDoc();
				    numeDoc= "factura";
				}
			  }
			  else{
			    DBAccess.rollbackClientTransaction();	    
			    return;
			  }
			}
			else if(size > 1){
			  throw new StocException("Modificarea de pret este atasata de mai multe facturi.");
			}
			else{
			    Tranzactie.suspendById(tid);
			}
		    }
		    else{
			// Any other type, including a storno invoice, is suspended alone, with no cascade to
			// its price changes.
			Tranzactie.suspendById(tid);
		    }
                    OperatiuneJurnal o = new OperatiuneJurnal("Suspendare "+numeDoc+" ", serieNumar, "incasare".equals(numeDoc)?"-":numeDoc, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                    OperatiuneJurnal.insert(o);
                    
                DBAccess.commitClientTransaction();

                Messages.showSuccess(this, "Suspendarea a fost efectuata cu succes!", "Suspendare document");
                tableModel.refreshData();
            }
            catch(SQLException ex)
            {
                ex.printStackTrace();      
                DBAccess.rollbackClientTransaction();
                Messages.showError(this, ex.getMessage(), "Atentie!");
            } catch(StocException ex)
            {
                ex.printStackTrace();      
                DBAccess.rollbackClientTransaction();
                Messages.showError(this, ex.getMessage(), "Atentie!");
	    }
        }
        
        /**
         * Deschide documentul selectat pentru editare
         */
        @Override
        public void onAfterLoad() {
            int realRow = pagingPanel.getRealRow(getSelectedRow());
            int id = tableModel.getId(realRow);
            int tid = tableModel.getTranzactieId(realRow);
            String tipDoc = tableModel.getTipDocument(realRow);
            String table = tipDocToTable.get(tipDoc);
            
            // Editing is refused when the document was issued under a different VAT-payer status
            // than the firm has now, for example a 'y' document while the firm is now 'n'.
            char platitorDoc = Common.getRowPlatitorTva(id, table);
            if(Common.getPlatitorTva() != platitorDoc){
                String textPlatitor = platitorDoc == 'y'?"platitor":"neplatitor";
                Messages.showError(this, "Nu puteti edita acest document fiindca a fost emis ca " + textPlatitor + " TVA!", "Eroare");
                return;
            }

            Tranzactie t = null;
            
            // Documents with a transaction may not be edited if they lie before the last valid
            // inventory of their gestiune. obj[0] holds the inventory date and obj[1] its
            // transaction id. Any error in this check is only logged, and editing continues.
            if (tid > 0)
            {
                try{
                    t = Tranzactie.get(tid);
                    Object[] obj = Inventar.getInfoLastInventarValid(t.getPredatorGestiuneId() > 0 ? t.getPredatorGestiuneId() : t.getPrimitorGestiuneId());
                    // && binds tighter than ||, so the test is "inventory date after document
                    // date", or "same date and document id below the inventory id": same day,
                    // document 40, inventory 45 is blocked.
                    if( ((Date)obj[0]).after(t.getData()) || ((Date)obj[0]).equals(t.getData()) && tid < ((Integer)obj[1]).intValue()){
                        Messages.showError(this, "Nu puteti edita documente care sunt emise inaintea unui inventar. ", "Atentie!");
                        return;
                    }                
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            
            if ("facturi".equals(table)) {
                try {
				
                    ArrayList<AvizFacturat> af = null;
                    if (Common.isStocMode() && (af = AvizFacturat.getByFactura(id)) != null) {
                    }
					
					// The first character of tip_factura selects the editor mode; it stays ' '
					// when the invoice row is not found.
					char tipF = ' ';
					ResultSet rstip = DBAccess.queryRows("select tip_factura from facturi where factura_id=" + id);
                    if(rstip.next())
						tipF = rstip.getString("tip_factura").charAt(0);
					rstip.close();
					new JDialogEditareFactura(Common.getMainFrame(), true, tipF,id, t).setVisible(true);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                
            } else if ("avize".equals(table)) {
                // A delivery note that is half of a transfer with a NIR gets a warning that edits
                // will not reach the NIR; on every path the editor opens in mode 'z'.
                int idNir = Common.getIdNirTransfer(id);
                
                if(idNir > -1){
                    String serie = "";
                    BigDecimal nr_nir = BigDecimal.ZERO;
                    try {
                        ResultSet rs = DBAccess.queryRows("SELECT serie_id, nr_doc FROM tranzactii WHERE tranzactie_id = " + idNir);
                        while(rs.next()){
                                serie = Serie.getSerieCodById(rs.getInt("serie_id"));
                                nr_nir = rs.getBigDecimal("nr_doc");
                        }
                        rs.close();

                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    // The warning needs both a non-empty series code and a non-zero number;
                    // otherwise the editor opens without asking.
                    if (!serie.isEmpty() && !nr_nir.equals(BigDecimal.ZERO)){
                        if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this,
                                "Avizul pe care doriti sa il modificati face parte dintr-un transfer de produse intre \n"+
                                "gestiuni impreuna cu NIR-ul Seria " + serie +" Numarul " +nr_nir+". Modificarile pe care le executati \n"+
                                "asupra avizului nu vor fi aplicate si NIR-ului. "+
                                "\nDoriti sa continuati? ", "Atentie!") != JOptionPane.YES_OPTION){
                            return;
                        }
	    		    new JDialogEditareFactura(Common.getMainFrame(), true, 'z', id, t).setVisible(true);
                    }
                    else{
                        new JDialogEditareFactura(Common.getMainFrame(), true, 'z', id, t).setVisible(true);
                    }
                }
                else{
                    new JDialogEditareFactura(Common.getMainFrame(), true, 'z', id, t).setVisible(true);
                }
                
            } else if ("proforme".equals(table)) {
                // Proformas open in mode 'p' without a transaction argument.
                new JDialogEditareFactura(Common.getMainFrame(), true, 'p',id).setVisible(true);
            } else if ("incasari".equals(table)) {
                new JDialogChitanta(Common.getMainFrame(), id).setVisible(true);
            } else if ("tranzactii".equals(table)) {
                try {
		    // For stock rows the id column holds the transaction id, since those queries select
		    // t.tranzactie_id AS id.
		    t = Tranzactie.get(id);
                    int idAviz = Common.getIdAvizTransfer(id);
                    // Only NIR and inventory have an editor here; other stock types open nothing
                    // and go straight to the refresh.
                    if(idAviz <= -1){
                        if (tipDoc.equalsIgnoreCase("NIR")) {
                            new JDialogEditareNir(Common.getMainFrame(), NIR.load(t.getSerieId(), t.getNrDoc(), null)).setVisible(true);
                        } else if(tipDoc.equalsIgnoreCase("inventar")) {
                              try {
                                    JDialogInventar inventarDialog = new JDialogInventar(Common.getMainFrame(),true,t); 
                                    inventarDialog.setVisible(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Messages.showError(this,e.getMessage()+" Editarea nu este posibila.", "Atentie!");
                                }
                        }
                    } else {
                        String serie_aviz = "";
                        BigDecimal numar_aviz = BigDecimal.ZERO;
                        try {
                            ResultSet rs = DBAccess.queryRows("SELECT serie, numar FROM avize WHERE aviz_id = " + idAviz);
                            while(rs.next()){
                                serie_aviz = rs.getString("serie");
                                numar_aviz = rs.getBigDecimal("numar");
                            }
                            rs.close();

                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        // A NIR whose transfer delivery note cannot be read opens without the
                        // warning.
                        if (serie_aviz.isEmpty() || numar_aviz.equals(BigDecimal.ZERO)){
                            new JDialogEditareNir(Common.getMainFrame(), NIR.load(t.getSerieId(), t.getNrDoc(), null)).setVisible(true);
                        }
                        else{
                            if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this,
                                "NIR-ul pe care doriti sa il modificati face parte dintr-un transfer de produse intre \n"+
                                "gestiuni impreuna cu Avizul Seria " + serie_aviz +" Numarul " +numar_aviz+". Modificarile pe care le executati \n"+
                                "asupra NIR-ului NU vor fi aplicate si Avizului. "+
                                "\nDoriti sa continuati? ", "Atentie!") != JOptionPane.YES_OPTION){
                                return;
                            }
                            new JDialogEditareNir(Common.getMainFrame(), NIR.load(t.getSerieId(), t.getNrDoc(), null)).setVisible(true);
                        }
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            // Reloads after the modal editor closes, so the changes show in the list.
            tableModel.refreshData();
        }
        
        @Override
        public void updateColumnWidths()
        {
            // Reads the dialog's model, which is still null while the constructor is building the
            // table; a width array whose length differs from the visible column count leaves
            // widths unchanged.
            SBAbstractTableModel tableModel = JDialogAnulareEditareStergereEmiteri.this.tableModel;
            
            if (tableModel == null)
            return;
            
            if ((tableModel.getPreferredColumnWidths() == null) || (tableModel.getPreferredColumnWidths().length != getColumnCount()))
            return;
            
            int i = 0;
            while (i < getColumnCount())
            {
                getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
                i++;
            }
        }
        
        /**
         * Documentul este activ (status 'v')
         */
        public boolean isActivated(int row)
        {
            row = pagingPanel.getRealRow(row);
            return tableModel.isActivated(row);
        }
        
        /**
         * Returns the model's answer, which is true for every row.
         */
        public boolean isActivatable(int row)
        {
            row = pagingPanel.getRealRow(row);
            return tableModel.isActivatable(row);
        }

        public boolean isSuspended(int row)
        {
            row = pagingPanel.getRealRow(row);
            return tableModel.isSuspended(row);
        }

        public boolean isSuspendable(int row)
        {
            row = pagingPanel.getRealRow(row);
            return tableModel.isSuspendable(row);
        }

        public boolean hasTranzactie(int row){
            return tableModel.hasTranzactie(row);
        }
    }
    
    /**
     * Rows come from getData as Object arrays ordered like dbColumns. The permission sets hold
     * positions in that list and are rebuilt on every load, so they are only valid until the next
     * refresh.
     */
    public class AnulareTableModel extends SBAbstractTableModel {
        /**
         * Holds the clause built by applyFilters; getData builds its own conditions straight from
         * the filter widgets.
         */
        public String whereClause = ""; // by default
        String tableName = "";//cheia tabelei selectate (null pentru toate)
        /**
         * Liniile cu documente anulate
         */
        HashSet<Integer> cancelledRows;
        /**
         * Liniile care pot fi anulate
         */
        HashSet<Integer> cancelableRows;
        /**
         * Liniile cu documente anulate fara tranzactie
         */
        HashSet<Integer> unCancelableRows;
        HashSet<Integer> deletableRows;
        HashSet<Integer> editableRows;
        HashSet<Integer> suspendedRows;
        HashSet<Integer> spareRows;
        HashSet<Integer> activatedRows;
        HashSet<Integer> extraRows;

        private List<String> dbColumns;
        private List<String> headerNames;

        public String searchWhereClause = "";//clauza where facuta in interfata grafica

        /**
         * Coloanele ascunse (valoare goala pe toate randurile)
         */
        TreeSet<Integer> hiddenColumns = new TreeSet<Integer> ();
        /**
         * Coloanele verificate pentru valori comune pe toate randurile
         */
        TreeSet<Integer> mergedColumns = new TreeSet<Integer> ();
        private String currentQuery = null;

        public AnulareTableModel(List<String> columns, List<String> headers, int[] widths) {
            dbColumns = columns;
            headerNames = headers;
            // columnNames and preferredColumnWidths are fields inherited from
            // SBAbstractTableModel.
            this.columnNames = headerNames.toArray(new String[0]);
            preferredColumnWidths = widths;
        }
        
        /**
         * Returneaza index-ul real de coloana
         * Ex. Daca se uita la coloana 0 si coloana 1 e invizibila,
         * atunci ce sta in interfata grafica pe pozitia 0, ar trebui
         * sa fie preluat de pe pozitia 2 (fiindca trebuie sarit peste
         * cel invizibil)
         */
        public int getRealCol (int col) {
            // Skips hidden indexes on the way to the requested column, then any run of hidden
            // ones. With hidden {1}: column 0 stays 0; column 1 stops at index 0 and then steps
            // past hidden 1 to 2; column 2 sees index 1 hidden, grows to 3 and stops. With no
            // hidden columns, each column maps to itself.
            int realCol = col;
            for (int index = 0; ; ++index) {
                if (hiddenColumns.contains(new Integer(index)))
                    ++realCol;
                if (index + 1 >= realCol)
                    break;
            }

            // sare peste coloanele ascunse consecutive
            while (hiddenColumns.contains(new Integer(realCol))) {
                ++realCol;
            }

            return realCol;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the buttons column is editable, so clicks reach the button cell and no other
            // cell opens an editor.
            if (col == getColumnCount() - 1)
                return true;
            return false;
        }

        @Override
        public Object getValueAt (int row, int col) {
            // ultima coloana e cea cu butoane
            if (col == getColumnCount() - 1)
                return "";
            
            col = getRealCol(col);
            
            // Column 0 shows a 1-based position in the full list, so numbering continues across
            // pages.
            if (col == 0) // real column index
                return row + 1;
            
            return data.get(row)[col-1]; // col - 1 fiindca 0 e numarul randului
        }
        
        /**
         * Synchronized, and it reads the filter widgets directly, so the rows always match the
         * widgets at call time rather than the clause stored by applyFilters.
         */
        public synchronized ArrayList<Object[]> getData () {
            
            cancelledRows = new HashSet<Integer> ();
           
            cancelableRows = new HashSet<Integer> ();
            unCancelableRows = new HashSet<Integer> ();
            deletableRows = new HashSet<Integer> ();
            editableRows = new HashSet<Integer> ();
            suspendedRows = new HashSet<Integer>();
            spareRows = new HashSet<Integer> ();
            activatedRows = new HashSet<Integer>();
            extraRows = new HashSet<Integer>();
            
            tableName = currentTable;

            // An empty key becomes null; HashMap.get(null) then returns null, which chooses the
            // union branch.
            if (tableName == null || tableName.equals(""))
                tableName = null;

            int gestiuneId = ((GestiuneCombo)gestiuneCombo.getSelectedItem()).getId();
            String statusW = statusCombo.getSelectedItem().toString();
            // Maps the status combo text to status_tr codes: "Oricare" means no filter, and the
            // last entry becomes the no-discharge sentinel.
            if (statusW.equals("Oricare"))
		statusW = "";
	    else if (statusW.equals("Activ"))
                    statusW = "v";
            else if (statusW.equals("Suspendat"))
                    statusW = "s";
            else if (statusW.equals("Anulat"))
                    statusW = "a";
            else //"Fara descarcare (factura)"
                    statusW = NO_DISCHARGE_FILTER;

            String serieNrW = serieNrField.getText().trim();
            // Spaces are removed so that "AB 12" searches like "AB12", matching the concatenated
            // series and number.
            serieNrW = serieNrW.replaceAll(" ", "");

            String dataInceputW = null, dataSfarsitW = null;
            // If either picker fails, both date bounds are dropped together and no date filter
            // applies.
            try {
                dataInceputW = Common.isoDateFormat.format(fromDatePicker.getDate());
                dataSfarsitW = Common.isoDateFormat.format(toDatePicker.getDate());
            } catch (Exception ex) {
                // ignored
                dataInceputW = null;
                dataSfarsitW = null;
            }
            
            ArrayList<Object[]> results = new ArrayList<Object[]> ();

            try {
                // The first part gives, per gestiune, the highest non-'D' transaction id in either
                // role. The next parts give the highest invoice, delivery note, chitanta and
                // proforma id per series. The last part finds, per stock type and series, the
                // transaction whose nr_doc equals the numeric maximum, skipping price-change
                // numbers containing '/' (LIKE '_' needs a character on each side), labelled with
                // the kind names the queries use.
                String queryIds = "SELECT max(max_tranzactie) AS max_value, gest_id AS gest_id_serie, 'tranzactie' AS expl "
                                + "FROM ( SELECT max(tranzactie_id) AS max_tranzactie, predator_gestiune_id AS gest_id "
                                        + "FROM tranzactii WHERE predator_gestiune_id > 0 AND tip_operatie!='D' GROUP BY predator_gestiune_id "
                                        + "UNION ALL "
                                        + "SELECT max(tranzactie_id) AS max_tranzactie, primitor_gestiune_id AS gest_id "
                                        + "FROM tranzactii WHERE primitor_gestiune_id > 0 AND tip_operatie!='D' GROUP BY primitor_gestiune_id "
                                + ") GROUP BY gest_id "

                                + "UNION ALL "
                                + "SELECT max(factura_id) AS max_factura, serie AS gest_id, 'factura' AS expl FROM facturi GROUP BY serie "

                                + "UNION ALL "
                                + "SELECT max(aviz_id) AS max_aviz, serie AS gest_id, 'aviz' AS expl FROM avize GROUP BY serie "

                                   + "UNION ALL "
                                   + "SELECT max(incasare_id) AS max_aviz, serie AS gest_id, 'chitanta' AS expl FROM incasari WHERE chitanta='y' GROUP BY serie "

                                + "UNION ALL "
                                + "SELECT max(proforma_id) AS max_aviz, serie AS gest_id, 'proforma' AS expl FROM proforme GROUP BY serie "

                                + "UNION ALL "
                                + "SELECT max(t.tranzactie_id) AS max_tranzactie, vt.gest_id AS gest_id, CASE WHEN t.tip_doc='BC' THEN 'bon consum' "
                                            + " WHEN t.tip_doc='BT' THEN 'bon transfer'  "
                                            + " WHEN t.tip_doc='PVMP' THEN 'modificare pret' "
                                            + " WHEN t.tip_doc='INV' THEN 'inventar'  "
                                            + " WHEN t.tip_doc='BCOB' THEN 'bon consum ob'"
                                            + " WHEN t.tip_doc='PVPP' THEN 'PVPP'  "
                                            + " ELSE t.tip_doc END AS expl "
                                            + "FROM tranzactii AS t "
                                            + "INNER JOIN ( "
                                                + "SELECT ifnull(s.serie, '') AS gest_id, CAST(max(CAST(nr_doc AS integer)) AS string) AS max_nr_doc, t.tip_doc, ifnull(s.serie_id, 0) AS s_id FROM tranzactii AS t "
                                                + " LEFT JOIN serii AS s ON(s.serie_id = t.serie_id) "
                                                + "WHERE t.tip_doc IN ('NIR', 'BT', 'BC', 'PVMP', 'INV', 'BCOB', 'PVPP') AND CASE t.tip_doc='PVMP' WHEN 1 THEN t.nr_doc NOT LIKE '%_/_%' ELSE 1=1 END "
                                                + "GROUP BY t.tip_doc, s.serie, s.serie_id "
                                            + ") AS vt ON(vt.tip_doc = t.tip_doc AND vt.max_nr_doc = t.nr_doc AND vt.s_id = t.serie_id) "
                                            + "GROUP BY t.tip_doc, t.nr_doc, t.serie_id ";

                ResultSet rs1 = DBAccess.queryRows(queryIds);

                while (rs1.next()) {
                    // Keys are lowercased on both sides, because lookups use the lowercased
                    // tip_document and series; a NIR in series N1 with maximum 120 is stored as
                    // "nir_n1" mapped to 120. Entries are added on each load without clearing the
                    // map first.
                    JDialogAnulareEditareStergereEmiteri.this.maxIdsByKey.put(rs1.getString("expl").toLowerCase() + "_" + rs1.getString("gest_id_serie").toLowerCase(), new Integer(rs1.getInt("max_value")));
                }
                rs1.close();

		// One entry per gestiune, taken from the receiving gestiune when it is set, otherwise from
		// the issuing one, counting only transactions with status 'v'.
		queryIds = "SELECT max ( tranzactie_id ) as tranzactie_id , ( CASE WHEN primitor_gestiune_id > 0 THEN primitor_gestiune_id "
			+ "ELSE predator_gestiune_id END ) AS gestiune_id FROM tranzactii WHERE tip_operatie <> 'D' "
			+ "and status == 'v' GROUP BY gestiune_id ";

		rs1 = DBAccess.queryRows(queryIds);
			
		while (rs1.next()) {
		  JDialogAnulareEditareStergereEmiteri.this.activeTranzactieIds.put(rs1.getInt("gestiune_id") + "", rs1.getInt("tranzactie_id"));
		}
		rs1.close();
		
                currentQuery = tableQueries.get(tableName);
		
		ResultSet rs = null;
		if (currentQuery != null) {
                    String whc = "";

                    if (gestiuneId != -1) {
                        // The aliases pred_gest_id and prim_gest_id are used in the WHERE, so a
                        // document matches when the chosen gestiune is on either side of it.
                        whc += " and (pred_gest_id = " + gestiuneId + " OR prim_gest_id = " + gestiuneId + ") ";
                    }
		
		    // For a single type, the status is compared exactly, without the extra value the union
		    // branch accepts.
		    if (!statusW.isEmpty()) {
                            if(statusW.equals(JDialogAnulareEditareStergereEmiteri.NO_DISCHARGE_FILTER))
                                whc += " and (fara_desc = '1') ";
                            else
                                whc += " and (status_tr = '"+statusW+"') ";
                    }
		
                    if (!serieNrW.equals("")) {
			    // Fragments come from the selected key; cash-register mode quotes the exact text,
			    // otherwise Common.likePattern builds the pattern.
			    whc += whereFragments.get(tableName + "_w_serie_nr") + (regCasaMode ? Common.quoteSql(serieNrW) : Common.likePattern(serieNrW));
		    }

		    if (dataInceputW != null) {
			    // date() on both sides compares calendar days, so a document dated on the end day
			    // is still included.
			    whc += whereFragments.get(tableName + "_w_data1") + "date('"+dataInceputW+"')";
		    }

		    if (dataSfarsitW != null) {
			    whc += whereFragments.get(tableName + "_w_data2") + "date('"+dataSfarsitW+"')";
		    }

		    // GROUP BY id folds the detail rows of stock documents into one line; ord DESC lists
		    // the newest first.
		    rs = DBAccess.queryRows(currentQuery + whc + " GROUP BY id ORDER BY ord DESC");
		} else {
                    // HashMap keys have no fixed order, but the outer ORDER BY on the whole union
                    // fixes the final order.
                    for (String key : tableQueries.keySet()) {                        
                        String q = tableQueries.get(key);
                        
                        String whc = "";

                        if (gestiuneId != -1) {
                            whc += " and (pred_gest_id = " + gestiuneId + " OR prim_gest_id = " + gestiuneId + ") ";
                        }

			    if (!statusW.isEmpty()) {
                                // A suspended filter matches only 's'; any other chosen status
                                // also accepts NO_DISCHARGE_EXTRA.
                                if(statusW.equals(JDialogAnulareEditareStergereEmiteri.NO_DISCHARGE_FILTER))
                                    whc += " and (fara_desc = '1') ";
                                else if(statusW.equals("s"))
                                    whc += " and (status_tr = '"+statusW+"') ";
                                else
				    whc += " and (status_tr = '"+statusW+"' or status_tr = '"+NO_DISCHARGE_EXTRA+"') ";
			    }
                        
                        if (!serieNrW.equals("")) {
                            // Here the search is always a %text% LIKE, whatever the cash-register
                            // mode.
                            whc += whereFragments.get(key + "_w_serie_nr") + Common.quoteSql("%" + serieNrW + "%");
                        }

                        if (dataInceputW != null) {
                            whc += whereFragments.get(key + "_w_data1") + "date('" + dataInceputW + "')";
                        }

                        if (dataSfarsitW != null) {
                            whc += whereFragments.get(key + "_w_data2") + "date('" + dataSfarsitW + "')";
                        }

                        currentQuery = (currentQuery == null ? q + whc + " GROUP BY id " : currentQuery + " UNION ALL " + q + whc + " GROUP BY id ");
                    }

                    // Wrapped in a sub-select so the ORDER BY applies to the whole union: date,
                    // then ord, then number, each descending.
                    currentQuery = "select * from (" + currentQuery + ")  order by datadoc desc, ord desc, numar desc";

                    rs = DBAccess.queryRows(currentQuery);
		}
                
                int cols = getDBColumnCount();
                HashMap<Integer, String> commonColumnValue = new HashMap<Integer, String> ();

                while (rs.next()) {
                    // The array has two extra slots beyond the database columns; getData does not
                    // fill them.
                    Object[] row = new Object [cols + 2];

                    for (int i = 0; i < cols; i++) {
                        if (dbColumns.get(i).equals("valoare")) {
                            // The value is read as text and rounded half-up to two places, for
                            // example 12.345 becomes 12.35.
                            BigDecimal val = new BigDecimal(rs.getString(dbColumns.get(i)));
                            val = val.setScale(2, RoundingMode.HALF_UP);
			    row[i] = val;
			} else if (dbColumns.get(i).equals("client") && (tableName == null || tableName.equals("bonuri consum")) && "R".equals(rs.getString("tip_operatie"))) {
			    Tranzactie t = Tranzactie.get(rs.getInt("tranzactie_id"));
			    row[i] = Angajat.get(t.getAngajatId()).getNume();
			} else if (dbColumns.get(i).equals("datadoc")) {
                            try {
                                // The ISO date is reformatted for display and becomes "" when it
                                // does not parse; date filtering therefore happens in SQL, not on
                                // row data.
                                row[i] = Common.dateFormat.format(Common.isoDateFormat.parse(rs.getString(dbColumns.get(i))));
                            } catch(ParseException ex){
                                row[i] = "";
                            }
                        } else {
                            row[i] = rs.getString(dbColumns.get(i));

                            // Nulls become "", so getTranzactieId sees an empty string for
                            // documents without a transaction.
                            row[i] = row[i] == null ? "" : row[i];

                            // For tracked columns, the first value is stored, an equal value keeps
                            // it, and any difference stores "%". Keys use i + 1 because view
                            // column 0 is the row number. Only columns whose common value stays ""
                            // are hidden later.
                            if (mergedColumns.contains(new Integer(i+1))) {

                                Integer k = new Integer(i + 1); // row[0] ii rowIndex

                                if (commonColumnValue.get(k) == null) {
                                    commonColumnValue.put(k, row[i] != null ? row[i].toString() : null);
                                } else if (commonColumnValue.get(k).equals("%") ||
                                        commonColumnValue.get(k).equals(row[i] != null ? row[i].toString() : null)) {
                                    continue; // ramane ce a fost
                                } else {
                                   commonColumnValue.put(k, "%");
                                }
                            }
                        }
		    }

                    String tid = rs.getString("tranzactie_id");
                    // Lowercased here, so "NIR" becomes "nir", while the row keeps the original
                    // text that getTipDocument returns.
                    String tipDocument = rs.getString("tip_document").toLowerCase();
                    String anulat = rs.getString("anulat");
                    String tipOperatie = rs.getString("tip_operatie");
                    String status = rs.getString("status_tr");

                    // Activated and suspended rows come from status_tr; suspended rows may also be
                    // cancelled.
                    if (status.equals("v")) {
                        activatedRows.add(results.size());
                    } else if (status.equals("s")) {
                        suspendedRows.add(results.size());
                        cancelableRows.add(results.size());//documentele suspendate se pot anula
                    }

                    // A row counts as annulled by its own flag or by a transaction status of 'a'.
                    if ("y".equals(anulat) || status.equals("a")) {
                        cancelledRows.add(results.size());
                    }

                    // documente fara tranzactie
                    if ((tid == null || tid.isEmpty()) &&
                        (tipDocument.equals("factura") || tipDocument.equals("aviz") ||
                         tipDocument.equals("proforma") || tipDocument.equals("chitanta"))) {
                        Integer maxId = maxIdsByKey.get(tipDocument.toLowerCase() + "_" + rs.getString("serie").toLowerCase());

                        if (maxId != null && rs.getInt("id") == maxId.intValue()) {                        
                            deletableRows.add(results.size());
                        }

                        if(anulat.equals("n")) {
                            editableRows.add(results.size());
                            cancelableRows.add(results.size());
                        } else {
                            unCancelableRows.add(results.size());
                        }
                    }

                    if (tid != null && !tid.isEmpty()) {
			// Stock rows stay editable for operations 'D', 'I' or 'O' of invoices, delivery notes,
			// NIRs and inventories, unless the transaction is annulled.
			if (("D".equals(tipOperatie) || "I".equals(tipOperatie) || "O".equals(tipOperatie)) && (tipDocument.equals("factura") ||
			    tipDocument.equals("aviz") || tipDocument.equalsIgnoreCase("NIR") || tipDocument.equalsIgnoreCase("inventar"))
                            && !status.equals("a")) {
				editableRows.add(results.size());
			}
			
			int t = Integer.valueOf(tid);
                        // The gestiune used for the newest-transaction check is the issuing one by
                        // default. It is the receiving one for NIRs, operations 'S' and 'R', price
                        // changes and inventories, and operation 'Z' goes back to the issuing one.
                        int idGest = rs.getInt("pred_gest_id");
			int idPred = rs.getInt("pred_gest_id");
                        Integer maxIdTr;
                        
                        if (tipDocument.equalsIgnoreCase("NIR") || "S".equals(tipOperatie)
                                || "R".equals(tipOperatie) || tipDocument.equalsIgnoreCase("modificare pret")
                                || tipDocument.equalsIgnoreCase("inventar")) {
                            idGest = rs.getInt("prim_gest_id");
                        }
                        
			maxIdTr = maxIdsByKey.get("tranzactie_" + ("Z".equals(tipOperatie) ? idPred : idGest));

                        // Deletable needs two conditions: the transaction is the newest of its
                        // gestiune, and the row id is the newest of its kind and series. For
                        // example NIR 120 in gestiune 3 passes when both "tranzactie_3" and its
                        // series key hold 120.
                        if (maxIdTr != null && t == maxIdTr.intValue()) {                            
			    //se poate sterge doar ultimul document din serie
                            Integer maxId = maxIdsByKey.get(tipDocument.toLowerCase() + "_" + rs.getString("serie").toLowerCase());

                            if (maxId != null && rs.getInt("id") == maxId.intValue()) {
                                deletableRows.add(results.size());
                            }
                        }
			
                        // A transfer is also checked against its receiving gestiune; passing on
                        // either side makes it deletable.
                        if (tipDocument.equals("bon transfer")) {
			    //se verifica si gestiunea primitoare
			    idGest = rs.getInt("prim_gest_id");
                            maxIdTr = maxIdsByKey.get("tranzactie_" + idGest);

                            if (maxIdTr != null && t == maxIdTr.intValue()) {
                                Integer maxId = maxIdsByKey.get(tipDocument.toLowerCase() + "_" + rs.getString("serie").toLowerCase());

                                if (maxId != null && rs.getInt("id") == maxId.intValue()) {
                                    deletableRows.add(results.size());
                                }
                            }
			}

                        if(tipDocument.equals("modificare pret")) {
                            int sumArtIds = rs.getInt("sum_art_ids");
                            // A price change with no real articles is never deletable, and its
                            // gestiune's entry is removed from activeTranzactieIds, so that
                            // gestiune's active transaction no longer makes any row suspendable.
                            if (sumArtIds == 0) {
                                deletableRows.remove(results.size());
				if (JDialogAnulareEditareStergereEmiteri.this.activeTranzactieIds.containsKey(idGest + "") && JDialogAnulareEditareStergereEmiteri.this.activeTranzactieIds.containsValue(Integer.parseInt(tid)))
                                    JDialogAnulareEditareStergereEmiteri.this.activeTranzactieIds.remove(idGest + "");
                            } else {
                                // A price change is not deletable once any of its articles was
                                // sold after it.
                                ArrayList<String> list = Tranzactie.getArticoleVanduteDupaModificarePret(t);
                                if (list.size() > 0)
                                    deletableRows.remove(results.size());
                            }
                        }
                    }

                    if (tipDocument.equals("bon fiscal") && anulat.equals("n")) {
                        cancelableRows.add(results.size()); // se va anula numai bonul care nu e anulat.
                    }

                    // tid is the raw column value here, so only rows whose transaction column is
                    // SQL null qualify: chitanta and fiscal receipts become cancelable, chitanta
                    // also editable, plain incasare deletable.
                    if ((tipDocument.equals("chitanta") || tipDocument.equals("incasare") || tipDocument.equals("bon fiscal")) &&
                        anulat.equals("n") && tid == null) {
                        if (tipDocument.equals("chitanta") || tipDocument.equals("bon fiscal")) {
                            cancelableRows.add(results.size());//se poate anula 
                            if (tipDocument.equals("chitanta")) {
                                editableRows.add(results.size());
                            }
                        }
                        if (tipDocument.equals("incasare")) {
                            deletableRows.add(results.size());
                        }
                    }

                    if ((tipDocument.equals("chitanta") || tipDocument.equals("incasare")) &&
                        (anulat.equals("y")) && tid == null) {
                        unCancelableRows.add(results.size());
                    }

                    // The row is added after the permission checks, so results.size() was exactly
                    // its index in every set above.
                    results.add(row);
                } // while
                rs.close();

                hiddenColumns.clear();

                for (Integer k: commonColumnValue.keySet()) {
                    if (commonColumnValue.get(k).equals("")) {
                        hiddenColumns.add(k);
                    }
                }

                hiddenColumns.addAll(extraHiddenColumns);

                // A structure change rebuilds the table's columns, so the button cell is
                // re-created for the new last column index and the widths are reapplied.
                fireTableStructureChanged();
                if(tableModel != null && tableModel.getColumnCount() > 0){
			new EditDeleteCancelButtonCell(docTable, tableModel.getColumnCount() - 1);
                }

		if (this != null) {
		    for (int i = 0; i < getColumnCount() - 1; ++i) {
		    }

		    docTable.updateColumnWidths();
		}
            } catch(SQLException sqlexc) {
                // On an SQL error, the rows read so far are returned.
                sqlexc.printStackTrace();
            }

            return results;
        }
	
	@Override
        public int getColumnCount(){
            // Hidden columns are subtracted from the header count, which getRealCol then skips
            // over.
            return super.getColumnCount() - hiddenColumns.size();
        }
	
	public String getColumnName(int col) {
            col = getRealCol(col);
            return super.getColumnName(col);
        }

	/**
         * Obtine ordinea initiala a randului
         */
        public int getRowOrder(Object[] row) {
            return ((Integer)row[getDBColumnCount()]).intValue();
        }

        public String getTableName() {
            return tableName;
        }

        public String[] getDBColumnNames() {
            return headerNames.toArray(new String[0]);
        }
        
        public void setSearchWhereClause(String wc){
            searchWhereClause = wc;
        }

        public String getWhereClause(){
            return searchWhereClause;
        }

        public int getDBColumnCount(){
            return dbColumns.size();
        }

        public int getId(int row) {
            // Ids are stored as strings by getData, so they are parsed back to int here.
            return Integer.valueOf((String)data.get(row)[dbColumns.indexOf("id")]);
        }

	/**
         * Obtine numele campului care reprezinta id-ul
         */
        public String getIdName() {
            return "id";
        }

        public void setWhereClause(String wc){
            whereClause = wc;
        }

	public Object[] getRow(int index)
        {
            return data.get(index);
        }
        
        /**
         * Sorteaza lista de date dupa coloana data
         */
        public void sortByColumn(final int column, final boolean isAscent)
        {
            // Compares the toString texts case-insensitively, so numbers sort as text: "10" comes
            // before "9". The column is an index into the row array, not a view column.
            java.util.Collections.sort(data, new java.util.Comparator<Object[]>()
            {
                /**
                 * Compara dupa coloana curenta - case insensitive
                 */
                private int compareRows(Object[] row1, Object[] row2)
                {
                    String s1 = row1[column] == null ? "" : row1[column].toString();
                    String s2 = row2[column] == null ? "" : row2[column].toString();
                    return (isAscent ? s1.compareToIgnoreCase(s2) : -s1.compareToIgnoreCase(s2));
                }

                public int compare(Object[] x0, Object[] x1)
                {
                    return compareRows(x0, x1);
                }

            });
        }

        /**
         * Functie care primeste ca parametru id-ul unui item
         * si returneaza pozitia in tabela (sau -1 daca nu este gasit)
         */
        public int getIndex(int id)
        {
            int i;
            for (i = 0; i < data.size(); i++)
            {
                Object[] row = data.get(i);
                if (((Integer)row[0]).intValue() == id) return i;
            }
            return -1;
        }

        public boolean isCancelable(int row) {
            if (cancelableRows.contains(row))
                return true;
            return false;
        }

        public boolean isUnCancelable(int row) {
            if (unCancelableRows.contains(row)) {
                return true;
            }
            return false;
        }

        public boolean isAnulat(int row) {
            if (cancelledRows.contains(row)) {
                return true;
            }
            return false;
        }
        
        public String getTable() {
            return tableName;
        }

        public void setCellValue(int row, int col, Object value) {
            data.get(row)[col] = value;
            fireTableRowsUpdated(row, row);
        }
        
        public boolean isDeleteable(int row) {
            return deletableRows.contains(row);
        }
        
        public boolean isEditable(int row) {
            return editableRows.contains(row);
        }
        
        public boolean isActivated(int row){
            return activatedRows.contains(row);            
        }
        
        public boolean isActivatable(int row){
            return true;
        }

        public boolean isSuspended(int row)
        {
            return suspendedRows.contains(row);
        }

        public boolean isSuspendable(int row)
        {               
            // Rows without a transaction give 0 and match only if 0 were stored as an active id.
            return activeTranzactieIds.containsValue(getTranzactieId(row));
        }

        public boolean hasTranzactie(int row){
            int tranzactie_id = getTranzactieId(row);
            return tranzactie_id > 0;
        }
        
        public String getTipDocument(int row){
            return (String)data.get(row)[dbColumns.indexOf("tip_document")];
        }
        
        @Override
        public void fireTableChanged(TableModelEvent e) {
            if(JDialogAnulareEditareStergereEmiteri.this.pagingPanel != null)
                JDialogAnulareEditareStergereEmiteri.this.pagingPanel.tableModelChanged(e);
	    
            super.fireTableChanged(e);
        }
	
	private int getTranzactieId(int row)
	{
	    // An empty or missing transaction id returns 0, the "no transaction" value that every
	    // caller tests with > 0.
	    String t = (String)data.get(row)[dbColumns.indexOf("tranzactie_id")];
	    
	    if (t==null || t.isEmpty())
		return 0;
	    else
		return Integer.valueOf(t);
	}
    }
    
    /**
     * Resets all the filtering components
     */
    public void resetFilters() {
        // Dates are left unchanged and nothing reloads; the user still has to press Filtreaza.
        statusCombo.setSelectedIndex(0);
        docTypeCombo.setSelectedIndex(0);
        serieNrField.setText("");
        gestiuneCombo.setSelectedIndex(0);
    }

    /**
     * Apply all the filters on the table
     */
    public synchronized void applyFilters() {
        // Builds a where clause from the widgets, stores it in the model, reloads through
        // refreshData, jumps to the first page, and shows either the table or the no-results
        // panel.
        int gestiuneId = ((GestiuneCombo) gestiuneCombo.getSelectedItem()).getId();

        String anulat = "";
	String statusW = statusCombo.getSelectedItem().toString();
        
	if (statusW.equals("Oricare"))
            statusW = "";
	else if (statusW.equals("Activ"))
            statusW = "v";
        else if (statusW.equals("Suspendat"))
            statusW = "s";
	else if (statusW.equals("Anulat"))
            statusW = "a";
	else 
            statusW = JDialogAnulareEditareStergereEmiteri.NO_DISCHARGE_FILTER;

        // A second mapping of the status text to the anulat flag: "Activ" becomes 'n', "Anulat"
        // becomes 'y', and every other entry adds no flag condition.
        anulat = statusCombo.getSelectedItem().toString();

	if (anulat.equals("Activ"))
            anulat = "n";
	else if (anulat.equals("Anulat"))
            anulat = "y";
	else
            anulat = "";

        String serieNr = serieNrField.getText().trim();

        serieNr = serieNr.replaceAll(" ", "");

        String dataInceput = null, dataSfarsit = null;
        
	String tipDocument = docTypeCombo.getSelectedItem().toString();

        try {
            dataInceput = Common.isoDateFormat.format(fromDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(toDatePicker.getDate());
        } catch (Exception ex) {
            // ignored
            dataInceput = null;
            dataSfarsit = null;
        }
	String whc = " and 1=1 ";
        currentTable = tipLabelToTable.get(tipDocument);

        if (gestiuneId != -1) {
            whc += " and (" + ("pred_gest_id")+" = " + gestiuneId + " OR " + ("prim_gest_id")+" = " + gestiuneId + ") ";
        }

	if (!statusW.isEmpty()) {
                // Suspended and no-discharge statuses match exactly here; other statuses also
                // accept NO_DISCHARGE_EXTRA.
                if(statusW.equals(JDialogAnulareEditareStergereEmiteri.NO_DISCHARGE_FILTER) || statusW.equals("s"))
                    whc += " and (status_tr = '"+statusW+"') ";
                else
		    whc += " and (status_tr = '"+statusW+"' or status_tr = '"+NO_DISCHARGE_EXTRA+"') ";
	}

        if (!anulat.equals("")) {
            whc += " and anulat="+ Common.quoteSql(anulat);
        }

        if (!serieNr.equals("")) {
            whc += " and serie||numar like " + Common.quoteSql("%" + serieNr + "%");
        }

        if (dataInceput != null) {
            whc += " and datadoc >= " + "date('"+dataInceput+"')";
        }

        if (dataSfarsit != null) {
            whc += " and datadoc <= " + "date('"+dataSfarsit+"')";
        }

        tableModel.setWhereClause(whc);
        tableModel.refreshData();
        pagingPanel.resetToFirstPage();
        setResultsVisible(tableModel.getRowCount() > 0);
    }
	
	
    /**
     * Returns true when the change may go ahead. After the first confirmation, each document type
     * may add further questions or refuse outright; restoring a receipt needs nothing more.
     */
    public synchronized boolean confirmCancelOrRestore(int id, boolean anulat, BigDecimal valoare, int row)
    {
        String tipDoc = tableModel.getTipDocument(row);
        String table = tipDocToTable.get(tipDoc);
        
        String textAnulat = anulat?
            "anularea"
            : "restaurarea";

	ResultSet rs;
        if(Messages.askYesNo(this,"Sunteti sigur ca doriti " + textAnulat + " acestui document?",
            "Atentie ") != JOptionPane.YES_OPTION)
		return false;
	
        if ("incasari".equals(table)){
	    if(!anulat) 
		return true;
	    
	    try{
		// Counts the distinct invoices linked to this receipt through incasari_facturi; any count
		// above zero triggers a second confirmation.
		rs = DBAccess.queryRows("select count(distinct factura_id) from facturi where factura_id in (select factura_id from incasari_facturi where incasare_id="+id+")");
		
		if (rs.next()){
		    
		    int ct = rs.getInt(1);
		    rs.close();
		    if(ct > 0){
			if(Messages.askYesNo(this, "Atentie! Exista facturi incasate pe aceasta chitanta (incasare).\nSunteti sigur ca doriti sa anulati aceasta chitanta (incasare)?",
                            "Anulare chitanta (incasare)") != JOptionPane.YES_OPTION)
                            return false;
			else
                            return true;
		    }		    
		}
		
	    }catch (HeadlessException ex){
		ex.printStackTrace();
	    }catch (SQLException ex){
		ex.printStackTrace();
	    }
	}
		
		
	// Cancelling an invoice: storno invoices pass at once. Otherwise the first warning that
	// applies decides, checked in this order: existing reversals, active linked receipts, then
	// delivery notes the invoice was built from.
	if ("facturi".equals(table)){
	    String tf = "n";
	    
	    try{
	    
		ResultSet rstip = DBAccess.queryRows("select tip_factura from facturi where factura_id=" + id);
		
		if(rstip.next())
		  tf = rstip.getString("tip_factura");
		
		rstip.close();
	    
	    }catch (SQLException ex){
		ex.printStackTrace();
	    }
	     
	    if (anulat){
		try{
		  
		  if ("s".equals(tf))
		    return true;
		  
		  rs = DBAccess.queryRows("select stornata from facturi where anulata!='y' and factura_id =" + id);
		  
		  String stornata = "n";
		  if (rs.next())
		    stornata = rs.getString(1);
		  
		  rs.close();
		  
		  if (!"n".equals(stornata)){
		      if(Messages.askYesNo(this, "Atentie! Exista stornari efectuate pentru aceasta factura.\nSunteti sigur ca doriti sa anulati aceasta factura?",
                              "Anulare factura") != JOptionPane.YES_OPTION)
                          return false;
		      else
                          return true;
		  }
		  
		  rs = DBAccess.queryRows("select count(*) from incasari where anulata!='y' and incasare_id in (select incasare_id from incasari_facturi where factura_id ="+id+")");
		  int count=0;
		  if (rs.next())
		    count = rs.getInt(1);
		  rs.close();
		  boolean hasBon = BonECR.getBonECR(id) != null;
		  if (count > 0){
		    if(Messages.askYesNo(this, "Atentie! Exista incasari "+(hasBon ? "cu bon" : "")+" efectuate pentru aceasta factura."
			+"\nSunteti sigur ca doriti sa anulati aceasta factura?",
                        "Anulare factura") != JOptionPane.YES_OPTION)
			return false;
		    else
			return true;
		      
		  }
		  
		  ArrayList<AvizFacturat> avizeFacturate = AvizFacturat.getByFactura(id);
                  int avizId;
		  ResultSet rs1;
		  String serieNumarAviz = "";
		  
		  if(avizeFacturate == null || avizeFacturate.isEmpty())
		    return true;
                  
		  for (AvizFacturat af : avizeFacturate) {
			avizId = af.getAvizId();
			rs1 = DBAccess.queryRowsWithParams("select serie, numar from avize where aviz_id=?", new Object[]{avizId});
                        while(rs1.next()){
                            serieNumarAviz += rs1.getString("serie") + rs1.getString("numar") + ", ";
                        }
                    }
                  
                  // Drops the trailing ", " and ends with a period, so "A1, A2, " becomes "A1,
                  // A2.".
                  serieNumarAviz = serieNumarAviz.substring(0,serieNumarAviz.length() - 2);
		  serieNumarAviz += ".";
		  
		  if(Messages.askYesNo(this, "Atentie! Factura a fost creata pe baza avizului/avizelor "+serieNumarAviz+
		    " Daca anulati factura, legatura dintre aceasta si aviz se va pierde, " +
		    "iar avizul va fi considerat nefacturat. " +
		    "\nSunteti sigur ca doriti sa anulati aceasta factura?",
                    "Anulare factura") != JOptionPane.YES_OPTION)
		  return false;
		  else
		  return true;
		  
		  
		}catch (SQLException ex){
		    ex.printStackTrace();
		}
	    }    //end - daca anulez factura
	    else{ //restaurez factura
	      
	      // Restoring a storno invoice is allowed only while all reversals, including this one,
	      // stay within the original total. Original 1000, other active reversals 600 plus VAT 0,
	      // this one -500: 500 + 600 - 1000 = 100 > 0, so it is refused.
	      if ("s".equals(tf)){
		    BigDecimal valoareTotala = BigDecimal.ZERO;
		    BigDecimal stornat = BigDecimal.ZERO;
		    BigDecimal tva_stornat = BigDecimal.ZERO;
		  
		    try{
			   rs = DBAccess.queryRows("select valoare_totala from facturi where anulata!='y' and "
			    +" factura_id = (select factura_id from stornari where factura_storno_id="+id + ")");
	
			    if(rs.next()){
				valoareTotala = BigDecimal.valueOf(rs.getDouble("valoare_totala"));
			    }
			    rs.close();
				
			
			    ResultSet rsi = DBAccess.queryRows("select total(valoare_stornata),total(tva_stornat) from stornari where factura_id in (select factura_id sfid "
				    +"from stornari where factura_storno_id="+id+") and ((select anulata from "
				    +"facturi where factura_id = factura_storno_id) !='y')");
			    if (rsi.next()){
				    stornat = BigDecimal.valueOf(rsi.getDouble(1));
				    tva_stornat = BigDecimal.valueOf(rsi.getDouble(2));
			    }
			    rsi.close(); 

			    if(valoare.negate().add(stornat).add(tva_stornat).subtract(valoareTotala).compareTo(BigDecimal.ZERO) <= 0)
				return true;
			    
			    
			    Messages.showWarning(this,"Aceasta factura storno nu se poate restaura"
				+" fiindca valoarea tuturor stornarilor ar depasi valoarea facturii!",
                                "Eroare restaurare document");
			    return false;
			    
			}catch (SQLException ex){
			    ex.printStackTrace();
			}	    
		  }
		  
		  
		
		}//end - daca restaurez factura
	    
	}else if (table.equals("incasari") && !tableModel.isSuspended(row)){
	    int bonId = (Integer)DBAccess.queryWithHandler("select bon_id from bonuri where incasare_id=?", new Object[]{id}, new OneIntegerResultSetHandler());
	    List<Articol> articole = Articol.getArticole(bonId);
	    for(Articol articol : articole){
		// Receipts without a transaction skip every article, so no price check runs.
		if(tableModel.getTranzactieId(row) <= 0)
		    continue;
		
		Gestiune gestiune = Gestiune.findByDenumire(Common.getGestiune(articol.getFaId()));
		
		if( gestiune != null && !articol.isDiscount()){
		    articol.setGestiunePredatoare(gestiune.getDenumire());
		    articol.setCantitate(articol.getCantitate().negate());
		    articol.setFaStornataId(articol.getFaId());
		    articol.setPretCuAdaos((BigDecimal)DBAccess.queryWithHandler("select tdr.pret_cu_adaos from tranzactii_detalii_reale tdr left join tranzactii_detalii td on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id where td.fa_id=?",
		      new Object[]{articol.getFaId()}, new ResultSetHandler(){
				    @Override
				    public Object handle(ResultSet rs) throws SQLException {
					if(rs.next()){ 
					  return rs.getBigDecimal(1);
					}
					return null;
				    }
		    }));
		    if(gestiune.getTip() == 1){
			if(articol.getPretCuAdaos() == null || articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) == 0){
			    // With no stored price including markup, one is derived as price times (100 + VAT
			    // rate) / 100, rounded to two places: 10 at 19% gives 11.90.
			    articol.setPretCuAdaos(articol.getPret().multiply(BigDecimal.valueOf(articol.getCota_tva()).
				add(BigDecimal.valueOf(100)), MathContext.DECIMAL32).divide(BigDecimal.valueOf(100), MathContext.DECIMAL32));
			    articol.setPretCuAdaos(articol.getPretCuAdaos().setScale(2, RoundingMode.HALF_UP));
			}
			BigDecimal pretCuAdaos = Common.getPretArticolInGestiune("" + articol.getArticol_id(),gestiune.getDenumire());
                        // askYesNo returns 0 for YES, so any other answer stops the cancellation
                        // when the shop price has changed.
                        if(pretCuAdaos != null && pretCuAdaos.compareTo(articol.getPretCuAdaos()) != 0 && Messages.askYesNo(this,
				"Produsul " +articol.getDenumire() + " are un pret diferit in magazin.\n"
				+"Produsul va reintra in magazin cu pretul nou. Se va efectua o modificare de pret."+"\n"+"Doriti sa continuati?","Atentie")!= 0){
				    return false;
			}
		    }
		}
	    }
	    if(tableModel.getTranzactieId(row) > 0)
		Messages.showWarning(this, "Bonul anulat (returnat) trebuie sa fie insotit de un dosar care contine un proces verbal al intocmitorului, o decizie de aprobare a celui care raspunde de gestiune,\n copii dupa notele de receptie corespunzatoare produselor de pe bon si nota de contabilitate care reflecta operatiunea efectuata.", "Atentie");
	}

        return true;
    }
    
    /**
     * Anuleaza sau restaureaza documentul de pe randul dat
     */
    public synchronized void toggleCancel(int row)
    {
        String tipDoc = tableModel.getTipDocument(row);
        String table = tipDocToTable.get(tipDoc);
        String numeDoc = "";
        // Series and number come from view columns 4 and 5 for the journal; the bare series
        // decides below between incasare and chitanta.
        String serieNumar = "" + tableModel.getValueAt(row, 4) + tableModel.getValueAt(row, 5);
        String serie = "" + tableModel.getValueAt(row, 4);
        int id = tableModel.getId(row);
        
        // A quoted SQL literal: 'y' when the row is currently active, 'n' when it is being
        // restored.
        String anulat = (!tableModel.isAnulat(row)) ? "'y'" : "'n'";
        
        BigDecimal value = BigDecimal.ZERO;
    
        try{
            // View column valoare + 1 is the value column; it holds the BigDecimal that getData
            // created.
            value = (BigDecimal)tableModel.getValueAt(row, dbColumns.indexOf("valoare") + 1);
        }catch(NumberFormatException ex){
            value = BigDecimal.ZERO;
        }
        // A fiscal receipt with a transaction that led to an invoice cannot be cancelled. If that
        // invoice is annulled or has storno lines, a short error is shown; otherwise the message
        // says the invoice must be reversed instead.
        if(table.equals("incasari") && tipDoc.equals("bon fiscal")){
            int tid = tableModel.getTranzactieId(row);
            if(tid > 0){
		int facturaId = (Integer)DBAccess.queryWithHandler("select factura_id from incasari_facturi where incasare_id =?",
                    new Object[] {id}, new OneIntegerResultSetHandler());
                if(facturaId > 0){
                    String sql = "SELECT count(*) AS ct FROM facturi f LEFT JOIN facturi_articole fa ON (f.factura_id = fa.storno_pt_factura_id) WHERE f.factura_id = ? AND (f.anulata = ? OR fa.fa_id IS NOT NULL)";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[]{facturaId, 'y'});
                    try{
                        if(rs.next() && rs.getInt("ct") > 0){
                            Messages.showError(this, "Bonul fiscal nu poate fi anulat!", "Atentie!");
                            rs.close();
                            return;
                        }
                    }catch(SQLException ex){
                        ex.printStackTrace();
                    }
                    Messages.showError(this, "Bonul fiscal nu poate fi anulat deoarece pe baza acestuia a fost emisa o factura.\n" +
                            "Pentru a intoarce produsele inapoi in stoc trebuie stornata factura respectiva.", "Atentie!");
                    return;
                }
            }
        }
        // Asks with the target state: cancel when the row is not annulled now, restore otherwise.
        if (!confirmCancelOrRestore(id, !tableModel.isAnulat(row), value, row))
		    return;
		
        try
        {
            DBAccess.beginClientTransaction();
            
            if (table.equals("facturi") || table.equals("avize") || table.equals("proforme") || table.equals("incasari")) {
                // id is the primary key the query selected as id, so matching on rowid flips
                // exactly this document.
                DBAccess.fetchUid("update " + table + " set anulata=" + anulat + " where rowid=" + id);
            }
            
            if ("incasari".equals(table)) {
                if(serie.equals("")){
                    numeDoc="incasare";
                } else {
                    numeDoc="chitanta";
                }
		
                // Cancelling zeroes the invoice amounts linked to this receipt; restoring calls
                // Common.setIncasariValChitMarita with the row value. In both cases the paid
                // status of the linked invoices is then refreshed.
                if(!tableModel.isAnulat(row))
                    DBAccess.fetchUidWithParams("update incasari_facturi set val_factura = 0 where incasare_id = ?", new Object[]{id});
                else
                    Common.setIncasariValChitMarita(id, value);
			
                Common.refreshPaidStatusByIncasare(id);

                int tid = tableModel.getTranzactieId(row);
                int bonId = (Integer)DBAccess.queryWithHandler("select bon_id from bonuri where incasare_id=?", new Object[]{id}, new OneIntegerResultSetHandler());

                // A receipt backed by a fiscal receipt row gets that row's flag flipped too, and
                // is journalled as "bon".
                if(bonId > 0){
                    DBAccess.fetchUid("update bonuri set anulata=" + anulat + " where rowid=" + bonId);
                    numeDoc = "bon";
                }

                // For an active fiscal receipt with stock movement, each returned article gets a
                // negated quantity and a link to its original line. In shop gestiuni (tip 1) a
                // ModificarePret is attached when the current price differs. The articles are
                // saved, a storno 'BF' transaction is written, price-change documents are created
                // and journalled, and the original 'BF' transaction is set to 'a'.
                if(!tableModel.isSuspended(row) && tid > 0){
                    List<Articol> articole = Articol.getArticole(bonId);
                    for(Articol articol : articole){
                        Gestiune gestiune = Gestiune.findByDenumire(Common.getGestiune(articol.getFaId()));

			if(gestiune != null && !articol.isDiscount()){
                            articol.setGestiunePredatoare(gestiune.getDenumire());
                            articol.setCantitate(articol.getCantitate().negate());
                            articol.setFaStornataId(articol.getFaId());
                            articol.setPretCuAdaos((BigDecimal)DBAccess.queryWithHandler("select tdr.pret_cu_adaos from tranzactii_detalii_reale tdr left join tranzactii_detalii td on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id where td.fa_id=?",
                                new Object[]{articol.getFaId()}, new ResultSetHandler(){
                                    @Override
                                    public Object handle(ResultSet rs) throws SQLException {
					if(rs.next()){
                                            return rs.getBigDecimal(1);
					}
					return null;
                                    }                        
                            }));
                            articol.setTip_pozitie("storno_bon");
                            if(gestiune.getTip() == 1){
                                if(articol.getPretCuAdaos() == null || articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) == 0){
                                    articol.setPretCuAdaos(articol.getPret().multiply(BigDecimal.valueOf(articol.getCota_tva()).
								add(BigDecimal.valueOf(100)), MathContext.DECIMAL32).divide(BigDecimal.valueOf(100), MathContext.DECIMAL32));
                                    articol.setPretCuAdaos(articol.getPretCuAdaos().setScale(2, RoundingMode.HALF_UP));
                                }
                                BigDecimal pretCuAdaos = Common.getPretArticolInGestiune("" + articol.getArticol_id(),gestiune.getDenumire());

				if(pretCuAdaos != null && pretCuAdaos.compareTo(articol.getPretCuAdaos()) != 0){
                                    // The percentage is new price * 100 / old price, rounded,
                                    // minus 100: old 10 and new 12 give 120.00 - 100 = 20.
                                    BigDecimal procent = pretCuAdaos.multiply(BigDecimal.valueOf(100)).divide(articol.getPretCuAdaos(), MathContext.DECIMAL32);
                                    procent = procent.setScale(2, RoundingMode.HALF_UP);
                                    procent = procent.subtract(BigDecimal.valueOf(100));
                                    int tvaIdArt =Articol.getTvaId(articol.getArticol_id());
                                    ModificarePret modificarePret = new ModificarePret(articol.getArticol_id(), articol.getCantitate().negate(), procent, articol.getPretCuAdaos(), pretCuAdaos, -1, tvaIdArt, tvaIdArt);
                                    articol.setModificarePret(modificarePret);
				}
			    }
			}
		    }
                    Factura.saveArticoleList(articole);

                    BonECR bon = BonECR.getBonECRById(bonId);
                    // The storno transaction is dated like the fiscal receipt and uses the receipt
                    // id plus a space as its number.
                    Tranzactie t = new Tranzactie(-1, 0, bonId + " ", "BF", "S",  new java.sql.Date(bon.getDataEmitere().getTime()), 0, 0, 0, 0, "", "", 2, 0, 0, "", "", "", "", "", "", 'a', "a");
                    Tranzactie.saveWithStock(articole, t);                                
                    
                    Tranzactie modelTranz = new Tranzactie(0, 0, "", "PVMP", "M", new java.sql.Date((new Date()).getTime()), 0, 0, 0, 0, "", "", 2, 0, 0, "", "", "", "", "", "", 'a', "v");
                    ArrayList<String> nrDocs = Tranzactie.createPriceChangeDocuments(articole, "", "", modelTranz);
                    
                    for(String nrDoc : nrDocs){
                        OperatiuneJurnal o = new OperatiuneJurnal("Emitere modificare pret", modelTranz.getSerie() + nrDoc,  "modificare pret", new java.util.Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                        OperatiuneJurnal.insert(o);
                    }
					
                    DBAccess.fetchUidWithParams("UPDATE tranzactii SET status = 'a' WHERE tranzactie_id = ? AND tip_doc = 'BF'", new Object[]{ tid });
				}
            
            // Cash-register entries follow the receipt: cancelling deletes the first matching
            // operation, and restoring inserts a new one rebuilt from the stored receipt.
            if ("chitanta".equals(numeDoc) || "bon".equals(numeDoc)) {
                if (anulat.equals("'y'"))
                {
                    List o = Operatiune.findOperatiuni(
                        "select * from operatiuni_casa where fk_id=? and nume_operatiune like ?",
                        new Object[]{id, numeDoc + "%"});

                    if (o.size() > 0)
                        Operatiune.delete((Operatiune)o.get(0));
                } else
                {
                    IncasarePlata chit = IncasarePlata.get(id);
                    Operatiune newop = null;
                    try{
                        newop = new Operatiune(0, 0, "", "", "", "incasare", (numeDoc.equals("chitanta") ? "Chitanta" : "Bon fiscal"),
                                               chit.getSerie() + chit.getNumar(), "", chit.getMoneda(),
                                               BigDecimal.valueOf(chit.getValoare()), BigDecimal.valueOf(chit.getV_valoare_incasata()),
                                               BigDecimal.valueOf(chit.getCurs()), Common.isoDateFormat.parse(chit.getData_incasare()), chit.getIncasare_id());
                    }catch(ParseException ex){
                        ex.printStackTrace();
                    }
                    Operatiune.insert(newop);
                }
            }
            } else if ("facturi".equals(table)) {
                // In stock mode, each delivery note this invoice was built from is unlinked, and
                // the exit price of its stock details is reset to the delivery-note line price.
                ArrayList<AvizFacturat> avizeFacturate = Common.isStocMode() ? AvizFacturat.getByFactura(id) : null;

                if (Common.isStocMode() && avizeFacturate != null) {
                    for (AvizFacturat af : avizeFacturate) {
                        AvizFacturat.delete(af.getId(),af.getAvizId(),af.getFacturaId());
                        String query = "SELECT * FROM avize_articole WHERE aviz_id = ?";
                        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{ af.getAvizId() });
                        while (rs.next()) {
                            Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.getTranzactiiByAaId(rs.getInt("aa_id"));
                            for (Iterator<TranzactieDetaliuReala> it = tdrs.iterator(); it.hasNext();){
                                TranzactieDetaliuReala.updatePretIesire(BigDecimal.valueOf(rs.getDouble("pret")), it.next().getId());
			    }
			}
                        rs.close();
                    }
                }

                numeDoc = "factura";
                
                ResultSet rstip = DBAccess.queryRows("select tip_factura from facturi where factura_id="+id);
                String tf="";
                
                if(rstip.next())
                    tf=rstip.getString("tip_factura");
                
                rstip.close();
                
                // For a storno invoice, the reversal status of the original invoice is recomputed.
                if("s".equals(tf)) {
                    Common.updateStornoStatus(id);
                }
                
			} else if ("avize".equals(table)) {
                numeDoc="aviz";
                // Thrown inside the transaction, so the catch below rolls back the flag update
                // already made.
                if(Common.isStocMode() && AvizFacturat.getByAviz(id) != null) {
                    throw new StocException("Un aviz facturat nu poate fi anulat!");
                }
            } else if ("proforme".equals(table)) {
                numeDoc="proforma";
            }
            // Cancelling a document with a transaction mirrors the activation cascades, but sets
            // status 'a' directly: a price change also annuls its storno document and every price
            // change of that invoice, and a storno invoice or delivery note also annuls its price
            // changes.
            if (anulat.equals("'y'")) {
                int tid = tableModel.getTranzactieId(row);
                if (tid > 0) {
                    Tranzactie t = Tranzactie.get(tid);
		    if ("PVMP".equals(t.getTipDoc())){
					String query = "SELECT t.* "
				+ "FROM tranzactii AS t "
				+ "WHERE t.nr_doc = ? AND t.serie = ? AND t.tip_operatie = 'S' "
				+ "GROUP BY t.nr_doc, t.serie_id ";
					List<Tranzactie> list = Tranzactie.findByQuery(query, new Object[]{ t.getNumarFactura(), t.getSerieFactura() });
					int size = list.size();
					if (size == 1){
						Tranzactie ts = Tranzactie.get(list.get(0).getId());
						String text = "";
						String avFact = "";
						String update = "";
						 
						if (ts.getTipDoc().equals("FCT")){
							text = "Modificarea de pret este generata de factura storno " + ts.getNrDoc() +". "
							+ "Aceasta factura va fi anulata. \n"
							+ "Doriti sa continuati?";
							avFact = "factura";  
							update = "update facturi set anulata = 'y' WHERE numar=? AND serie_id=?  ";	    
					    }
						 
						if (ts.getTipDoc().equals("AV")){
							text = "Modificarea de pret este generata de avizul storno " + ts.getNrDoc() +". "
							+ "Acest aviz va fi anulat. \n"
							+ "Doriti sa continuati?";
							avFact = "aviz";
							update = "update avize set anulata = 'y' WHERE numar=? AND serie_id=?  ";
					    }
						 
					    if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this, text, "Atentie") == JOptionPane.YES_OPTION){					     
						if (ts.getTranzactieStornataId() > 0){
						    query = "UPDATE tranzactii SET status = ? WHERE tranzactie_id IN ( "
							+ "SELECT t.tranzactie_id FROM tranzactii AS t "
							+ "WHERE t.serie_id = ? AND t.nr_doc = ? AND t.tip_doc = ? ) ";
						    // Annuls every transaction row of the storno document, matched on
						    // series, number and type.
						    DBAccess.fetchUidWithParams(query, new Object[]{ "a", ts.getSerieId(), ts.getNrDoc(), ts.getTipDoc() });
                            OperatiuneJurnal o = new OperatiuneJurnal("Anulare "+avFact+" ", ts.getSerie() + ts.getNrDoc(), avFact, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                            OperatiuneJurnal.insert(o);
							 
						    if (!update.isEmpty()){
						      // The storno invoice or delivery note itself is flagged annulled in
						      // its own table as well.
						      DBAccess.fetchUidWithParams(update, new Object[]{ ts.getNrDoc(), ts.getSerieId() });//anulez si factura storno
						    }
						    
						    query = "UPDATE tranzactii SET status = ? WHERE tranzactie_id IN ( "
							+ "SELECT t.tranzactie_id FROM tranzactii AS t "
							+ "WHERE t.serie_factura = ? AND t.numar_factura = ? ) ";
						    DBAccess.fetchUidWithParams(query, new Object[]{ "a", t.getSerieFactura(), t.getNumarFactura() });
					    }
						  
					    }else{
						DBAccess.rollbackClientTransaction();	    
						return;
					    }
					}
		    }else if (("FCT".equals(t.getTipDoc()) || "AV".equals(t.getTipDoc())) && t.getTipOperatie().equals("S")){
			String query = "SELECT t.* "
				+ "FROM tranzactii AS t "
				+ "WHERE t.numar_factura = ? AND t.serie_factura = ? AND t.tip_doc = 'PVMP' ";
			List<Tranzactie> list = Tranzactie.findByQuery(query, new Object[]{ t.getNrDoc(), t.getSerie()});
			int size = list.size();
			if (size >= 1){
			  Tranzactie tm = Tranzactie.get(list.get(0).getId());
			  String avFact = "Factura";
			  if ("AV".equals(t.getTipDoc()))
			      avFact = "Avizul";
			  String text = avFact + " a generat modificarea de pret "+ tm.getNrDoc() +". "
				+"Aceasta modificare va fi anulata. \n"
				+"Doriti sa continuati?";
			  if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this, text, "Atentie") == JOptionPane.YES_OPTION){	
			      for (Tranzactie tranzactie : list){
				  query = "UPDATE tranzactii SET status = ? WHERE tranzactie_id  = ? ";
				  DBAccess.fetchUidWithParams(query, new Object[]{ "a", tranzactie.getId() });
                  OperatiuneJurnal o = new OperatiuneJurnal("Anulare modificare pret ", tranzactie.getSerie() + tranzactie.getNrDoc(), "modificare pret", Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                  OperatiuneJurnal.insert(o);
			      }
			  }
			  else{
			      DBAccess.rollbackClientTransaction();
			      return;
			  }
			}
			}
                    
                    // Finally every transaction sharing series, number and type with tid is set to
                    // 'a', so multi-part stock documents are annulled together.
                    String query = "UPDATE tranzactii SET status = ? WHERE tranzactie_id IN ( SELECT t.tranzactie_id FROM tranzactii AS t "
                            + "INNER JOIN ( SELECT serie_id, nr_doc, tip_doc FROM tranzactii WHERE tranzactie_id = ? ) as vt "
                            + "ON(vt.serie_id = t.serie_id AND vt.nr_doc = t.nr_doc AND vt.tip_doc = t.tip_doc) ) ";
                    DBAccess.fetchUidWithParams(query, new Object[]{ "a", tid });
					
                    numeDoc = tableModel.getValueAt(row, 2).toString();
				}
			}
                        // isAnulat still gives the state before the change, because the reload has
                        // not happened yet: a document that was annulled is journalled as
                        // "Restaurare".
                        OperatiuneJurnal o = new OperatiuneJurnal((tableModel.isAnulat(row) ? "Restaurare" : "Anulare") + " " + numeDoc + " ", serieNumar, "incasare".equals(numeDoc)?"-":numeDoc, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                        OperatiuneJurnal.insert(o);
                        
                        // Reloads before commit. The success text then reads the new state, which
                        // is why its test is inverted: a row that is now annulled reports
                        // "Anularea".
                        tableModel.refreshData();
			
                        DBAccess.commitClientTransaction();
                        
                        Messages.showSuccess(this, (!tableModel.isAnulat(row) ? "Restaurarea":"Anularea") + " a fost efectuata cu succes!",
				(!tableModel.isAnulat(row) ? "Restaurare":"Anulare") + " documente");
				
              } catch (SQLException e)
              {
                  // SQL errors roll back and are only logged, with no message to the user.
                  DBAccess.rollbackClientTransaction();
                    e.printStackTrace();
              } catch (StocException e) {
                  DBAccess.rollbackClientTransaction();
                  e.printStackTrace();
                  Messages.showError(this, e.getMessage(), "Eroare");
              } catch (OperatiuneException e)
              {
                  DBAccess.rollbackClientTransaction();
                  e.printStackTrace();
                  Messages.showError(this, e.getMessage(), "Eroare");
              }
            
    }
    
    /**
     * Returns true when deletion may go ahead. A delivery note paired with a NIR is refused; a NIR
     * paired with a delivery note asks its own question and returns at once; everything else asks
     * the general question first.
     */
    public synchronized boolean confirmDelete(int id, int tid, int row) {        
	String tipDoc = tableModel.getTipDocument(row);
	String table = tipDocToTable.get(tipDoc);
	
	int aviz_id = Common.getIdAvizTransfer(tid);
        int nir_id = Common.getIdNirTransfer(id);
	
	if (tipDoc.equals("aviz") && nir_id > 0) {
            String serie_nir = "";
            BigDecimal nr_nir = BigDecimal.ZERO;
            try {
                ResultSet rs = DBAccess.queryRows("SELECT serie_id, nr_doc FROM tranzactii WHERE tranzactie_id = " + nir_id);
                while(rs.next()){
                        serie_nir = Serie.getSerieCodById(rs.getInt("serie_id"));
                        nr_nir = rs.getBigDecimal("nr_doc");
                }
                rs.close();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            if (!serie_nir.isEmpty() && !nr_nir.equals(BigDecimal.ZERO)){            
		Messages.showError(this,"Avizul pe care doriti sa il stergeti face parte dintr-un transfer de produse intre \n" +
		"gestiuni impreuna cu NIR-ul Seria " + serie_nir +" Numarul " + nr_nir+". Pentru a putea sterge avizul, \n" + "trebuie sa stergeti intai NIR-ul.","Atentie!");
		return false;
	    }
	}
	if (tipDoc.equals("NIR") && aviz_id > 0) {
            String serie_aviz = "";
            BigDecimal nr_aviz = BigDecimal.ZERO;
            try {
                ResultSet rs = DBAccess.queryRows("SELECT serie, numar FROM avize WHERE aviz_id = " + aviz_id);

                while(rs.next()){
                        serie_aviz = rs.getString("serie");
                        nr_aviz = rs.getBigDecimal("numar");
                }
                rs.close();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
	    if(Messages.askYesNo(this,
                "NIR-ul pe care doriti sa il stergeti face parte dintr-un transfer de produse intre \n"+
                "gestiuni impreuna cu Avizul Seria " + serie_aviz +" Numarul " +nr_aviz+". Avizul NU va fi sters impreuna cu NIR-ul. "+
                "\nDoriti sa continuati? ", "Atentie!") == JOptionPane.OK_OPTION){
	    // OK_OPTION and YES_OPTION are both 0 in JOptionPane, so this reads a Yes answer.
	    return true;
	    }else return false;
	}
	
	if (Messages.askYesNo(this, "Sunteti sigur ca doriti stergerea acestui document?","Atentie ") != JOptionPane.YES_OPTION)
		    return false;
		
	// The newest transaction of its gestiune needs no further checks.
	if (tid > 0 && Common.isLastTranzactieIdPerGestiune(tid))
	    return true;

	// For invoices: storno invoices pass; an invoice with reversals asks and returns the answer; a
	// fiscal receipt link asks and stops on No. Active linked receipts ask whether to delete them
	// too, which sets deleteLinkedIncasari for deleteDocument.
	if ("facturi".equals(table)){
            ResultSet rs;
      try
      {
	    
	    ResultSet rstip = DBAccess.queryRows("select tip_factura from facturi where factura_id=" + id);
	    String tipFactura = "";
	    
	    if (rstip.next())
	      tipFactura = rstip.getString("tip_factura");
	    
	    rstip.close();
	    
	    if ("s".equals(tipFactura))
	      return true;
	    
	    rs = DBAccess.queryRows("select stornata from facturi where factura_id =" + id);
	    
	    String stornata = "n";
	    if (rs.next())
                stornata = rs.getString(1);
            
	    rs.close();
	    
            if (!"n".equals(stornata)) {
                    if(Messages.askYesNo(this, "Atentie! Exista stornari efectuate pentru aceasta factura.\nSunteti sigur ca doriti sa stergeti aceasta factura?",
                            "Stergere factura") != JOptionPane.YES_OPTION)
                        return false;
                    else
                        return true;
            }
                    
	    boolean hasBon = BonECR.getBonECR(id) != null;

            if (hasBon) {
                if(Messages.askYesNo(this, "Atentie! Exista incasari cu bon efectuate pentru aceasta factura.\n"
                            + "Sunteti sigur ca doriti sa stergeti aceasta factura?",
                            "Stergere factura") != JOptionPane.YES_OPTION)
                        return false;
            }
	    
	    ArrayList<IncasarePlata> incasari = IncasarePlata.queryList("select * from incasari where anulata!='y' and incasare_id in (select incasare_id from incasari_facturi where factura_id =?)",
                    new Object[]{id});
	    if (incasari.size() > 0){
	      if(Messages.askYesNo(this, "Atentie! Exista incasari efectuate pentru aceasta factura.\nDoriti sa stergeti incasarile acestei facturi odata cu factura?",
                      "Stergere factura") != JOptionPane.YES_OPTION)
		deleteLinkedIncasari = false;
	      else
		deleteLinkedIncasari = true;
	    }
	    
	    if (deleteLinkedIncasari && incasari.size() > 0){
	      for(IncasarePlata incasare : incasari){
		  if(incasare.getChitanta() == 'y'){
		      // Chitanta receipts that are not the last of their series will not be deleted with
		      // the invoice, so the user is warned that they can only be cancelled later.
		      if(!Common.isLastDocumentId("chitanta", incasare.getSerie(), incasare.getIncasare_id()))
			Messages.showWarning(this, "Aceasta factura a fost incasata cu chitanta " + incasare.getSerie() + incasare.getNumar() + " care nu poate fi stearsa!" +
			    "\nAceasta chitanta poate fi anulata ulterior.", "Atentie");
		  }
	      }
	    }
	    
	    return true;
	    
      } catch (SQLException ex){
	ex.printStackTrace();
      }  
      // An SQL error while checking lets the deletion continue.
      return true;
    }

	
    return true;
    }
	
    /**
     * Sterge documentul de pe randul dat
     */
    public synchronized void deleteDocument(int row) {

        // Order: confirmDelete may set deleteLinkedIncasari, then the transaction begins, the
        // stock part runs, then the table part, the journal and the commit. The finally block
        // clears the flag, and the list is always re-synced afterwards.
        String table = null;
        int id = tableModel.getId (row);
        int tid = tableModel.getTranzactieId(row);
        if (!confirmDelete(id, tid, row)) {
            return;
        }

        try {

            table = tipDocToTable.get(tableModel.getTipDocument(row));
            String tipDoc = "";
            // Series from view column serie + 1; for a price change linked to a storno document it
            // is later replaced with that document's series.
            String serie = tableModel.getValueAt (row, dbColumns.indexOf("serie") + 1).toString();
            ResultSet rs;
            DBAccess.beginClientTransaction();
	    
	    String numeDoc = "";
            String serieNumar = "" + tableModel.getValueAt(row, dbColumns.indexOf("serie") + 1) + tableModel.getValueAt(row, dbColumns.indexOf("numar") + 1);
			
            if (tid > 0) {
		// An active transaction has its stock effects undone through reverseStock,
		// deletePriceChange or revertDocumentsForModel. A suspended or annulled one only has its
		// rows removed with deleteTranzactieById.
		if (!tableModel.isSuspended(row) && !tableModel.isAnulat(row)) {
		    Tranzactie t = Tranzactie.get(tid);
		    if (t.getTranzactieStornataId() > 0)
			Tranzactie.revertDocumentsForModel(t);
		    
		    tipDoc = t.getTipDoc();
		    if ("PVMP".equals(tipDoc)){
			numeDoc = "modificare pret";
			// This query matches the invoice series through the serii table, while the suspended
			// branch compares t.serie directly.
			String query = "SELECT t.* "
				+ "FROM tranzactii AS t "
				+ "INNER JOIN serii AS s ON(t.serie_id = s.serie_id) "
				+ "WHERE t.nr_doc = ? AND s.serie = ? AND t.tip_operatie = 'S' "
				+ "GROUP BY t.nr_doc, t.serie_id"; 
			List<Tranzactie> list = Tranzactie.findByQuery(query, new Object[]{ t.getNumarFactura(), t.getSerieFactura() });
			int size = list.size();
			if (size == 1){
			  Tranzactie ts = Tranzactie.get(list.get(0).getId());
			  int nrDocTS = Integer.parseInt(ts.getNrDoc());
			  String text = "";
			  String newTable = "";
			  String q = "";
			  String textErr= "";
			  if (ts.getTipDoc().equals("FCT")){
				text = "Modificarea de pret este generata de factura storno " + ts.getNrDoc() +". "
				    + "Aceasta factura va fi stearsa. \n"
				    + "Doriti sa continuati?";
				q = "SELECT factura_id AS id FROM facturi WHERE numar=? AND serie_id=? ";
				newTable = "facturi";
				textErr = "Modificarea de pret este generata de factura storno " + ts.getNrDoc() +". "
				    + "Aceasta factura ar trebui stearsa dar nu este ultima din seria ei. \n"
				    + "Stergerea nu poate continua?";
					 
			  }
			  if (ts.getTipDoc().equals("AV")){
				text = "Modificarea de pret este generata de avizul storno " + ts.getNrDoc() +". "
				    + "Acest aviz va fi sters. \n"
				    + "Doriti sa continuati?";
				newTable = "avize";
				q = "SELECT aviz_id AS id FROM avize WHERE numar=? AND serie_id=? ";
				textErr = "Modificarea de pret este generata de avizul storno " + ts.getNrDoc() +". "
				    + "Acest aviz ar trebui sters dar nu este ultimul din seria lui. \n"
				    + "Stergerea nu poate continua?";
			  }
			  
			  
			  Serie s = Serie.findBySerieAndTip(ts.getSerie(), ts.getTipDoc().equals("FCT") ? "f" : "a");
			  // The linked storno document must be the last of its series: with increment 8 and
			  // storno number 6, 7 > 6, so deletion stops with an error.
			  if ((s.getIncrement()-1) > nrDocTS){
			    DBAccess.rollbackClientTransaction();	    
			    Messages.showError(this, textErr, "Eroare");
			    return;
			  }
				
			  if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this, text, "Atentie") == JOptionPane.YES_OPTION){
						    
				if (ts.getTranzactieStornataId() > 0){
				    String q1 = "SELECT tranzactie_id, serie||nr_doc AS sn FROM tranzactii WHERE tip_doc = 'PVMP' AND serie_factura = ? AND numar_factura = ? ";
				    
				    ResultSet r = DBAccess.queryRowsWithParams(q1, new Object[]{ t.getSerieFactura(), t.getNumarFactura() });

				    while (r.next()){
					Tranzactie.deleteTranzactieById(r.getInt("tranzactie_id"));
                                        OperatiuneJurnal o = new OperatiuneJurnal("Stergere  "+numeDoc+" ", r.getString("sn"), numeDoc.equals("incasare")?"-":numeDoc, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                                        OperatiuneJurnal.insert(o);
				    }
				    
				    r.close();
				    Tranzactie.revertDocumentsForModel(ts);
				    // id, table, serie and serieNumar switch to the storno document, so the table
				    // section below deletes that invoice or delivery note instead of the price
				    // change row.
				    if (!newTable.isEmpty()){
					rs = DBAccess.queryRowsWithParams(q, new Object[]{ ts.getNrDoc(), ts.getSerieId() });
					
					if (!rs.next()){
					    DBAccess.rollbackClientTransaction();	    
					    Messages.showError(this, "Factura nu a fost gasita.", "Eroare");
					    return;
					}
					
					id = rs.getInt("id");
					table = newTable;
					serie = ts.getSerie();
					serieNumar = ts.getSerie() + ts.getNrDoc();
					rs.close();
				    }
				}		  
			  }
			  else{
			    DBAccess.rollbackClientTransaction();	    
			    return;
			  }
				
			}
			else if(size > 1){
			  throw new StocException("Modificarea de pret este atasata de mai multe facturi.");
			}
			else{
			    Tranzactie.deletePriceChange(t);
			}
		    }
		    else{
			Tranzactie.reverseStock(t);
		    }
		    if ("INV".equals(tipDoc)) {
			    numeDoc = "inventar";
			}
			    
		    if (tipDoc.equals("NIR") || tipDoc.equals("BT") || tipDoc.equals("BC") || tipDoc.equals("BCOB") || tipDoc.equals("PVPP")) {
                        // Stock document series move back one number; getTableCode gives 'n', 'b',
                        // 't' or 'v' in stock mode and 'x' otherwise.
                        DBAccess.fetchUidWithParams("update serii set increment=increment-1 where serie =? and tip_serie=?",
                            new Object[]{ tableModel.getValueAt(row, dbColumns.indexOf("serie") + 1), getTableCode(table,tipDoc) });
                        if("BT".equals(tipDoc))
                            numeDoc ="bon transfer";
			else if("BC".equals(tipDoc)) {
                            numeDoc = "bon consum";
			} else if ("BCOB".equals(tipDoc)) {
			    numeDoc = "bon consum ob";
			} else if ("PVPP".equals(tipDoc)) {
			    numeDoc = "PVPP";
			} else
                            numeDoc = "NIR";
			// A deleted NIR also loses its delivery-note link and its purchase-document links.
			if ("NIR".equals(tipDoc)){
    			    DBAccess.fetchUid("delete from avize_nir where tranzactie_id=" + tid);
			    DBAccess.fetchUid("delete from legaturi_nir_documente_achizitii_plati where nir_id=" + tid);
			}
		    }
		}
		else{
			Tranzactie t = Tranzactie.get(tid);
		    tipDoc = t.getTipDoc();
		    if ("PVMP".equals(tipDoc)){
			numeDoc = "modificare pret";
			String query = "SELECT t.* "
				+ "FROM tranzactii AS t "
				+ "WHERE t.nr_doc = ? AND t.serie = ? AND t.tip_operatie = 'S' "
				+ "GROUP BY t.nr_doc, t.serie_id ";
			List<Tranzactie> list = Tranzactie.findByQuery(query, new Object[]{ t.getNumarFactura(), t.getSerieFactura() });
			int size = list.size();
			if (size == 1){
			  Tranzactie ts = Tranzactie.get(list.get(0).getId());
			  int nrDocTS = Integer.parseInt(ts.getNrDoc());
			  String text = "";
			  String newTable = "";
			  String q = "";
			  String textErr = "";
			  if (ts.getTipDoc().equals("FCT")){
				text = "Modificarea de pret este generata de factura storno " + ts.getNrDoc() +". "
				    + "Aceasta factura va fi stearsa. \n"
				    + "Doriti sa continuati?";
				q = "SELECT factura_id AS id FROM facturi WHERE numar=? AND serie_id=? ";
				newTable = "facturi";
				textErr = "Modificarea de pret este generata de factura storno " + ts.getNrDoc() +". "
					+ "Aceasta factura ar trebui stearsa dar nu este ultima din seria ei. \n"
					+ "Stergerea nu poate continua?";
			  }
			  if (ts.getTipDoc().equals("AV")){
				text = "Modificarea de pret este generata de avizul storno " + ts.getNrDoc() +". "
				    + "Acest aviz va fi sters. \n"
				    + "Doriti sa continuati?";
				q = "SELECT aviz_id AS id FROM avize WHERE numar=? AND serie_id=? ";
				newTable = "avize";
				textErr = "Modificarea de pret este generata de avizul storno " + ts.getNrDoc() +". "
					+ "Acest aviz ar trebui sters dar nu este ultimul din seria lui. \n"
					+ "Stergerea nu poate continua?";
			  }
			  
			  
			  
			  Serie s = Serie.findBySerieAndTip(ts.getSerie(), ts.getTipDoc().equals("FCT") ? "f" : "a");
			  if ((s.getIncrement()-1) > nrDocTS){
			    DBAccess.rollbackClientTransaction();	    
			    Messages.showError(this, textErr, "Eroare");
			    return;
			  }
				
			  if(Messages.askYesNo(JDialogAnulareEditareStergereEmiteri.this, text, "Atentie") == JOptionPane.YES_OPTION){
						    
				if (ts.getTranzactieStornataId() > 0){
				    String q1 = "SELECT tranzactie_id, serie||nr_doc AS sn FROM tranzactii WHERE tip_doc = 'PVMP' AND serie_factura = ? AND numar_factura = ? ";
				    ResultSet r = DBAccess.queryRowsWithParams(q1, new Object[]{ t.getSerieFactura(), t.getNumarFactura() });
				    while (r.next()){
					Tranzactie.deleteTranzactieById(r.getInt("tranzactie_id"));
                                        OperatiuneJurnal o = new OperatiuneJurnal("Stergere  "+numeDoc+" ", r.getString("sn"), numeDoc.equals("incasare")?"-":numeDoc, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                                        OperatiuneJurnal.insert(o);
				    }
				    r.close();
				    Tranzactie.deleteTranzactieById(ts.getId());//sterg factura
				    if (!newTable.isEmpty()){
					rs = DBAccess.queryRowsWithParams(q, new Object[]{ ts.getNrDoc(), ts.getSerieId() });
					if (!rs.next()){
					    DBAccess.rollbackClientTransaction();	    
					    Messages.showError(this, "Factura nu a fost gasita.", "Eroare");
					    return;
					}
					id = rs.getInt("id");
					table = newTable;
					serie = ts.getSerie();
					serieNumar = ts.getSerie() + ts.getNrDoc();
					rs.close();
				    }
				}		  
			  }
			  else{
			    DBAccess.rollbackClientTransaction();	    
			    return;
			  }
				
			}
			else if(size > 1){
			  throw new StocException("Modificarea de pret este atasata de mai multe facturi.");
			}
			else{
			    Tranzactie.deleteTranzactieById(tid);
			}
		    }
		    else{
			Tranzactie.deleteTranzactieById(tid);
		    }
		      
		    if ("BT".equals(tipDoc)) {
			    numeDoc = "bon transfer";
			} else if ("BC".equals(tipDoc)) {
			    numeDoc = "bon consum";
			} else if ("BCOB".equals(tipDoc)) {
			    numeDoc = "bon consum ob";
			} else if ("PVPP".equals(tipDoc)) {
			    numeDoc = "PVPP";
			} else if ("INV".equals(tipDoc)) {
			    numeDoc = "inventar";
			} else if ("PVMP".equals(tipDoc)) {
			    numeDoc = "modificare pret";
			} else if ("NIR".equals(tipDoc)) {
			    numeDoc = "NIR";
			}
			
			
		    if (tipDoc.equals("NIR") || tipDoc.equals("BT") || tipDoc.equals("BC") || tipDoc.equals("BCOB") || tipDoc.equals("PVPP")) {						
                        DBAccess.fetchUidWithParams("update serii set increment=increment-1 where serie =? and tip_serie=?",
                            new Object[]{ tableModel.getValueAt(row, dbColumns.indexOf("serie") + 1), getTableCode(table,tipDoc) });
			
			if ("NIR".equals(tipDoc)){
    			    DBAccess.fetchUid("delete from avize_nir where tranzactie_id=" + tid);
			    DBAccess.fetchUid("delete from legaturi_nir_documente_achizitii_plati where nir_id=" + tid);
			}
		    }
		}
            }
               
                // The invoice series moves back one number, delivery notes are unlinked and their
                // exit prices reset, and the invoice and its reversal rows are deleted.
                if ("facturi".equals(table))
                {
                    DBAccess.fetchUidWithParams("update serii set increment=increment-1 where serie =? and tip_serie=?",
                            new Object[]{ serie, getTableCode(table,tipDoc) });
                    ArrayList<AvizFacturat> avizeFacturate = null;
                    if (Common.isStocMode())
                        avizeFacturate = AvizFacturat.getByFactura(id);
                    
                    if (Common.isStocMode() && avizeFacturate != null) {
                        for (AvizFacturat af : avizeFacturate) {
                            AvizFacturat.delete(af.getId(),af.getAvizId(),af.getFacturaId());
                            String query = "SELECT * FROM avize_articole WHERE aviz_id = ?";
                            ResultSet rs1 = DBAccess.queryRowsWithParams(query, new Object[]{ af.getAvizId() });
                            while (rs1.next()) {
                                Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.getTranzactiiByAaId(rs1.getInt("aa_id"));
                                for (Iterator<TranzactieDetaliuReala> it = tdrs.iterator(); it.hasNext();){
                                    TranzactieDetaliuReala.updatePretIesire(BigDecimal.valueOf(rs1.getDouble("pret")), it.next().getId());
                                }
                            }
                            rs1.close();
                        }
                    }
					
                    ResultSet rstip = DBAccess.queryRows("select tip_factura from facturi where factura_id="+id);
                    String tipF="n";
                    
                    if(rstip.next())
                        tipF=rstip.getString("tip_factura");
                    
                    rstip.close();
                    
                    numeDoc = "factura";
                    DBAccess.fetchUid("delete from facturi where factura_id=" + id);
                    DBAccess.fetchUid("delete from stornari where factura_id=" + id);

	    // Set by confirmDelete when the user chose to delete the linked receipts too.
	    if(deleteLinkedIncasari){
	      ArrayList<IncasarePlata> incasari = IncasarePlata.queryList("select * from incasari where anulata!='y' and incasare_id in (select incasare_id from incasari_facturi where factura_id =?)",
                      new Object[]{id});
	      if (incasari.size() > 0){
		for(IncasarePlata incasare: incasari){
		  // chitanta se sterge doar daca e ultima din serie
		  if(incasare.getChitanta() == 'y'){
		      // A chitanta is deleted only if it is the last of its series, and then the 'c'
		      // series moves back one number; other receipts are always deleted together with
		      // their fiscal receipt rows.
		      if(Common.isLastDocumentId("chitanta", incasare.getSerie(), incasare.getIncasare_id())){
			  DBAccess.fetchUidWithParams("delete from incasari where anulata!='y' and incasare_id =? ", new Object[]{incasare.getIncasare_id()});
			  DBAccess.fetchUid("delete from incasari_facturi where incasare_id=" + incasare.getIncasare_id());
			  DBAccess.fetchUidWithParams("update serii set increment=increment-1 where serie =? and tip_serie=?", new Object[]{incasare.getSerie(), 'c'});
			}
		  } else{
		      DBAccess.fetchUidWithParams("delete from incasari where anulata!='y' and incasare_id =? ", new Object[]{incasare.getIncasare_id()});
		      DBAccess.fetchUid("delete from bonuri where incasare_id=" + incasare.getIncasare_id());
		      DBAccess.fetchUid("delete from incasari_facturi where incasare_id=" + incasare.getIncasare_id());
                  }
		}
	      }
	    }
		    
                    // Deleting a storno invoice zeroes the amounts it reversed, recomputes the
                    // status, then removes its reversal rows.
                    if ("s".equals(tipF)) {//storno
                            DBAccess.fetchUid("update stornari set valoare_stornata=0, tva_stornat =0 where factura_storno_id =" + id);
                            Common.updateStornoStatus(id);
                            DBAccess.fetchUid("delete from stornari where factura_storno_id=" + id);
                    }

                    // Invoice lines are kept but detached, and the receipt, proforma and
                    // delivery-note links of this invoice are removed.
                    DBAccess.fetchUid("update facturi_articole set factura_id='' where factura_id=" + id);
                    DBAccess.fetchUid("delete from incasari_facturi where factura_id=" + id);
                    DBAccess.fetchUid("delete from incasari_proforme  where factura_id=" + id);
                    DBAccess.fetchUid("delete from avize_facturate where factura_id=" + id);
				
                    
                } else if ("incasari".equals(table)) {
                    // Type label from view column 2: anything other than "incasare" is journalled
                    // as chitanta.
                    numeDoc ="incasare".equals(tableModel.getValueAt(row,2)) ? "incasare" : "chitanta";
                    DBAccess.fetchUidWithParams("update serii set increment=increment-1 where serie =? and tip_serie=?",
                            new Object[]{ tableModel.getValueAt(row, dbColumns.indexOf("serie") + 1), getTableCode(table,tipDoc) });
                    DBAccess.fetchUid("delete from incasari where incasare_id=" + id);
                    DBAccess.fetchUid("delete from incasari_facturi where incasare_id=" + id);
                    DBAccess.fetchUid("delete from bonuri where incasare_id=" + id);
                    Common.refreshPaidStatusByIncasare(id);
                    List o = Operatiune.findOperatiuni(
                            "select * from operatiuni_casa where fk_id=? and nume_operatiune like ?",
                            new Object[] {id, numeDoc + "%"}
                            );
                    
                    if (o.size() > 0) {
                        Operatiune.delete((Operatiune)o.get(0));
                    }
		    
                } else if ("avize".equals(table)) {
                    numeDoc ="aviz";
                    DBAccess.fetchUidWithParams("update serii set increment=increment-1 where serie =? and tip_serie=?",
                            new Object[]{ serie, getTableCode(table,tipDoc) });
			// Checked after the series update, but inside the transaction, so the rollback in the
			// catch undoes that update.
			if (Common.isStocMode() && AvizFacturat.getByAviz(id) != null) {
                            throw new StocException("Un aviz facturat nu poate fi sters!\nPentru a putea fi sters trebuie anulata factura respectiva.");
                    }
                    
                    DBAccess.fetchUid("delete from avize where aviz_id=" + id);
                    DBAccess.fetchUid("delete from avize_articole where aviz_id=" + id);
                    DBAccess.fetchUid("delete from avize_facturate where aviz_id=" + id);
                    DBAccess.fetchUid("delete from avize_nir where aviz_id=" + id);
                    
                } else if ("proforme".equals(table)) {
                    numeDoc ="proforma";
                    DBAccess.fetchUidWithParams("update serii set increment=increment-1 where serie =? and tip_serie=?",
                            new Object[]{ tableModel.getValueAt(row, 4), getTableCode(table,tipDoc) });
                    DBAccess.fetchUid("delete from proforme where proforma_id=" + id);
                    DBAccess.fetchUid("delete from proforme_articole where proforma_id=" + id);
                    DBAccess.fetchUid("delete from incasari_proforme where proforma_id=" + id);
                    
                }
                
                
                OperatiuneJurnal o = new OperatiuneJurnal("Stergere " + numeDoc + " ", serieNumar, numeDoc.equals("incasare")?"-":numeDoc, Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                OperatiuneJurnal.insert(o);
                DBAccess.commitClientTransaction();
                Messages.showSuccess(this,"Stergerea a fost efectuata cu succes!","Stergere documente");
			
            } catch (SQLException ex) {
                DBAccess.rollbackClientTransaction();
                ex.printStackTrace();
            } catch (StocException e) {
                DBAccess.rollbackClientTransaction();

                e.printStackTrace();
                Messages.showError(this, e.getMessage(), "Eroare");
            } catch (OperatiuneException e) {
                DBAccess.rollbackClientTransaction();
                e.printStackTrace();
                Messages.showError(this, e.getMessage(), "Eroare");
            }catch(Exception ex){
                DBAccess.rollbackClientTransaction();
                ex.printStackTrace();
                new JDialogError(null, ex).setVisible(true);

            }finally{
                // Cleared on every exit, so a later deletion does not inherit the choice about
                // linked receipts.
                deleteLinkedIncasari = false;
            }
            // Re-syncs and returns to the first page even after a failed or cancelled deletion.
            tableModel.syncData();
            pagingPanel.resetToFirstPage();
            setResultsVisible(tableModel.getRowCount() > 0);
        }





    public class ColoredCellLabel extends CellLabel
        {            
            public Component getTableCellRendererComponent(javax.swing.JTable table, java.lang.Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
            {
                // row is a view row; docTable.isAnulat converts it before checking, and only
                // annulled rows get the red foreground.
                CellLabel cl =  (CellLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
                
                if (JDialogAnulareEditareStergereEmiteri.this.docTable.isAnulat(row))
                    cl.setForeground(JDialogAnulareEditareStergereEmiteri.this.anulatColor);
                
                return cl;
            }                
            
        }
        
        //daca isAnulat -> rosu
    public class ColoredMultiLineCellRenderer extends MultiLineCellRenderer {
        public ColoredMultiLineCellRenderer(SBJTable table) {
            super(table);
        }

        public Component getTableCellRendererComponent(javax.swing.JTable table, java.lang.Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            javax.swing.JTextPane mcr = (javax.swing.JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
            if (JDialogAnulareEditareStergereEmiteri.this.docTable.isAnulat(row)) {
                // Recolours the shared "selected" style and applies it to the first paragraph, so
                // the whole client text of an annulled row shows in red.
                javax.swing.text.Style style = mcr.getStyle("selected");
                javax.swing.text.StyleConstants.setForeground(style, JDialogAnulareEditareStergereEmiteri.this.anulatColor);
                mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
            }                
            return mcr;
        }
                
    }
    
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            pagingPanel.setVisible(true);
            documentsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
        } else {
            pagingPanel.setVisible(false);
            documentsPanel.setVisible(false);
            noResultsPanel.setVisible(true);
        }
    }

    /**
     * Series type code for a table and document type: for example "tranzactii" with "BT" gives 't'
     * in stock mode. Consumption and inventory-object vouchers share 'b', and any unmatched case,
     * including stock types outside stock mode, gives 'x'.
     */
    public static char getTableCode(String t, String tipDoc) {
        if ("facturi".equals(t)) {
            return 'f';
        } else if ("proforme".equals(t)) {
            return 'p';
        } else if ("avize".equals(t)) {
            return 'a';
        } else if ("incasari".equals(t)) {
            return 'c';
        } else if(Common.isStocMode()){
            if(t.equals("tranzactii")){
                if (tipDoc.equals("NIR"))
                    return 'n';
                else if(tipDoc.equals("Bon Consum") || tipDoc.equals("BC"))
                    return 'b';
                else if(tipDoc.equals("Bon Transfer") || tipDoc.equals("BT"))
                    return 't';
		else if (tipDoc.equals("Bon Consum ob") || tipDoc.equals("BCOB"))
                    return 'b';
		else if (tipDoc.equals("Proces Verbal Predare Primire") || tipDoc.equals("PVPP"))
                    return 'v';
            }
        }
        return 'x';
    }
    
    public Container getTabContentPane() {
        return mainPanel;
    }
    
    public JButton getButtonIesire() {
        return exitButton;
    }
    
    /**
     * Combo entry pairing a gestiune id with its name; toString supplies the text shown, and id -1
     * stands for "all gestiuni".
     */
    class GestiuneCombo {
        int id;
        String name;
        
        public GestiuneCombo(int id, String name) {
            this.id = id;
            this.name = name;
        }
        
        public int getId() {
            return id;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public String toString() {
            return name;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox gestiuneCombo;
    private javax.swing.JComboBox statusCombo;
    private javax.swing.JComboBox docTypeCombo;
    private javax.swing.JLabel docTypeLabel;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel seriesNrLabel;
    private javax.swing.JLabel gestiuneLabel;
    private javax.swing.JLabel fromDateLabel;
    private javax.swing.JLabel toDateLabel;
    private javax.swing.JPanel fromDatePanel;
    private javax.swing.JPanel toDatePanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JPanel gestiunePanel;
    private javax.swing.JPanel typePanel;
    private JPanelNoResults noResultsPanel;
    private javax.swing.JPanel documentsPanel;
    private javax.swing.JTextField serieNrField;
    private javax.swing.JButton filterButton;
    private javax.swing.JButton resetButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton exitButton;
    // End of variables declaration//GEN-END:variables
    
}
