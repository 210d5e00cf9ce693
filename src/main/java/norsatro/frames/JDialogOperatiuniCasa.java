/*
 * Records cash payments and receipts from an entry form and lists them in a filterable table over
 * operatiuni_casa. Setup runs in order: widgets are built, the combos and the type-to-name maps
 * are filled, the table model is created, and then aplicaFiltre loads the rows. aplicaFiltre turns
 * the date pickers, the currency and, on the search tab, the other search fields into a WHERE
 * fragment that the model appends to its query. Each model row also carries hidden trailing
 * values: the Operatiune, the linked receipt and invoice ids, and the receipt/payment codes. These
 * are read by offset from the column count. Table edits and row buttons update the database or
 * open other dialogs, then call aplicaFiltre, which consumes and resets idDocSelectat.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneDateResultSetHandler;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Factura;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.User;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereAchizitii;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.reports.JDialogRaportOperatiuni;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.JPanelSegetileCrt;
import norsatro.swingutils.MultiButtonCell;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.PMJPanel;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;

public class JDialogOperatiuniCasa extends JDialog {

    /**
     * Employee matched for the entry form, set by salveazaOperatiune through Angajat.find and by
     * alegeAngajatDinLista when a name is picked; null while the name field is empty or matches
     * nobody.
     */
    Angajat angajat = null;
    /**
     * Maps each operation type from Common.getTipuriOperatiuni to its operation names; filled once
     * in initializeazaFormular and read whenever the add-tab type combo changes, so the names
     * combo only offers names of the chosen type.
     */
    HashMap<String, String[]> numeOperatiuniPerTip = new HashMap<>();
    /**
     * Same mapping for the search tab, but every name array starts with "Toate" and the extra key
     * "Toate" maps to an empty array, so choosing all types leaves the names combo empty.
     */
    HashMap<String, String[]> filtruNumeOperatiuni = new HashMap<>();
    /**
     * Date of the operation being entered; defaults to today and is placed in panouDataOperatiune
     * by initializeazaFormular.
     */
    SBDatePicker dataOperatiune = new SBDatePicker(new Date());
    /**
     * Start of the listing interval; the second constructor replaces this instance with one built
     * from its inceput argument before adding it to the panel.
     */
    SBDatePicker dataInceput = new SBDatePicker(new Date());
    /**
     * End of the listing interval, today by default; aplicaFiltre skips the upper bound when it
     * holds no date.
     */
    SBDatePicker dataSfarsit = new SBDatePicker(new Date());
    /**
     * Wraps the model and table; its getRealRow translates a view row into a model row, and every
     * lookup of hidden row values goes through it.
     */
    PMJPanel panouTabel;
    OperatiuniTableModel modelOperatiuni;
    OperatiuniTable tabelOperatiuni;
    ArrayList<String> numeAngajati;
    /**
     * Buttons drawn in the last column, in the order edit, delete, view; their list index is the
     * buttonIndex handled by fireButtonPushed and the index checked by isButtonEnabled.
     */
    ArrayList<JButton> butoaneRand = new ArrayList<>();
    JPMainPane panouPrincipal = null;
    /**
     * When above 0, aplicaFiltre limits the listing to the operation with this id, then sets it
     * back to 0, so the restriction lasts for exactly one refresh; starts at -1, which adds no
     * restriction.
     */
    int idDocSelectat = -1;
    /**
     * Start date that resetareCautare puts back into dataInceput: the first day of the month of
     * the last operation, or the constructor's inceput argument.
     */
    Date dataInitiala;

    /**
     * Standard opening: a listing from the first day of the month of the last operation up to
     * today, with the back-to-register buttons hidden.
     */
    public JDialogOperatiuniCasa(Frame parent, boolean modal) {
        super(parent, modal);

        // Render-side buttons for the last column; each is icon-only, borderless and transparent
        // so only the image shows inside the cell.
        JButton bedit = new JButton("");
        bedit.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif")); // NOI18N 
        bedit.setOpaque(false);
        bedit.setBorder(null);
        bedit.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bedit.setContentAreaFilled(false);
        butoaneRand.add(bedit);


        JButton bdelete = new JButton("");
        bdelete.setIcon(new javax.swing.ImageIcon("./images/buttons/delete.gif")); // NOI18N
        bdelete.setOpaque(false);
        bdelete.setBorder(null);
        bdelete.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bdelete.setContentAreaFilled(false);
        butoaneRand.add(bdelete);

        JButton bview = new JButton("");
        bview.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif")); // NOI18N
        bview.setOpaque(false);
        bview.setBorder(null);
        bview.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bview.setContentAreaFilled(false);
        butoaneRand.add(bview);

        // The editor gets its own three button instances because a Swing component can belong to
        // only one container, and the renderer panel already holds the first set.
        butoaneRandEditare = new ArrayList<>();
        JButton bedit1 = new JButton("");
        bedit1.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif")); // NOI18N
        bedit1.setOpaque(false);
        bedit1.setBorder(null);
        bedit1.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bedit1.setContentAreaFilled(false);
        butoaneRandEditare.add(bedit1);

        JButton bdelete1 = new JButton("");
        bdelete1.setIcon(new javax.swing.ImageIcon("./images/buttons/delete.gif")); // NOI18N
        bdelete1.setOpaque(false);
        bdelete1.setBorder(null);
        bdelete1.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bdelete1.setContentAreaFilled(false);
        butoaneRandEditare.add(bdelete1);

        JButton bview1 = new JButton("");
        bview1.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif")); // NOI18N
        bview1.setOpaque(false);
        bview1.setBorder(null);
        bview1.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bview1.setContentAreaFilled(false);
        butoaneRandEditare.add(bview1);

        // initComponents must come first because the two later calls add pickers and models to
        // panels it creates; initializeazaDatePicker also sets dataInitiala before any reset can
        // read it.
        initComponents();
        initializeazaDatePicker();
        initializeazaFormular();

        // The model constructor runs initializeazaColoane while monedaCurenta is still null, so it
        // starts with the 11-column multi-currency layout until the first getData probes the
        // currency.
        modelOperatiuni = new OperatiuniTableModel();
        tabelOperatiuni = new OperatiuniTable(panouTabelOperatiuni);
        panouTabel = new PMJPanel(modelOperatiuni, tabelOperatiuni);
        // Widths are applied after PMJPanel is built so the panel's preferred column widths are in
        // place before the table is first shown.
        tabelOperatiuni.updateColumnWidths();

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        // The table panel fills its grid cell both ways so the results area grows with the dialog.
        panouTabelOperatiuni.add(panouTabel, gridBagConstraints);

        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridx = 6;

        // Both back-to-register buttons just close the dialog; they only make sense when the
        // dialog was opened from the register, which is the second constructor's job.
        butonInapoiRegistru.setVisible(false);
        butonInapoiRegistruCautare.setVisible(false);

        Common.setMinimumSize(this);

        // Screen size picks the window size: exactly 800x600 gets a minimum of 770x550; widths up
        // to 1280 take 95% by 90%, e.g. 1280x1024 gives 1216x921; wider screens take 77% by 90%,
        // e.g. 1920x1080 gives 1478x972 after integer division.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 800 && dim.height == 600) {
            setMinimumSize(new Dimension(770, 550));
        } else if (dim.width <= 1280) {
            this.setPreferredSize(new Dimension(dim.width * 95 / 100, dim.height * 90 / 100));
        } else {
            this.setPreferredSize(new Dimension(dim.width * 77 / 100, dim.height * 90 / 100));
        }

        // The generated content pane is wrapped in JPMainPane, which supplies the help pane; that
        // pane is then placed into panouAjutorContainer and fed texts through
        // panouPrincipal.setText.
        JPanel main = (JPanel) getContentPane();
        panouPrincipal = new JPMainPane(main);
        panouPrincipal.setHelpSize(new Dimension(getWidth() * 79 / 100, 85));
        panouPrincipal.stretchHelpPane();
        panouAjutorContainer.add(panouPrincipal.getHelpPane());
        setContentPane(panouPrincipal);

        // pack runs after the preferred size and the new content pane are set so both take effect,
        // and only then is the dialog centred on the parent.
        pack();
        setLocationRelativeTo(parent);

        // The help editor is given the content pane's background so it blends into the dialog.
        panouAjutor.setBackground(getContentPane().getBackground());
        // Using the first item as prototype fixes the combo's width from that text instead of
        // measuring every entry.
        comboTipOperatiune.setPrototypeDisplayValue(comboTipOperatiune.getItemAt(0));


        // Employee names must be loaded before any cell edit, since the employee cell editor
        // rejects names missing from this list.
        numeAngajati = Angajat.getAngajati();
        // First load of the table, using the default interval and the add tab's currency filter.
        aplicaFiltre();
        panouPrincipal.setText(ajutorPrincipal);
    }

    /**
     * Opens the dialog on a given interval, optionally preselecting one document (idDoc > 0) or a
     * type and name filter (idDoc equal to Common.dateOffsetDays); initializeazaDatePicker is not
     * called, so these pickers get no focus-help listeners.
     */
    public JDialogOperatiuniCasa(Frame parent, boolean modal, Date inceput, Date sfarsit, int idDoc, String numOperatie, String tipOperatie, String nrDoc) {
        super(parent, modal);

        JButton bedit = new JButton("");
        bedit.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif")); // NOI18N 
        bedit.setOpaque(false);
        bedit.setBorder(null);
        bedit.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bedit.setContentAreaFilled(false);
        butoaneRand.add(bedit);


        JButton bdelete = new JButton("");
        bdelete.setIcon(new javax.swing.ImageIcon("./images/buttons/delete.gif")); // NOI18N
        bdelete.setOpaque(false);
        bdelete.setBorder(null);
        bdelete.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bdelete.setContentAreaFilled(false);
        butoaneRand.add(bdelete);

        JButton bview = new JButton("");
        bview.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif")); // NOI18N
        bview.setOpaque(false);
        bview.setBorder(null);
        bview.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bview.setContentAreaFilled(false);
        butoaneRand.add(bview);

        butoaneRandEditare = new ArrayList<>();
        JButton bedit1 = new JButton("");
        bedit1.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif")); // NOI18N
        bedit1.setOpaque(false);
        bedit1.setBorder(null);
        bedit1.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bedit1.setContentAreaFilled(false);
        butoaneRandEditare.add(bedit1);

        JButton bdelete1 = new JButton("");
        bdelete1.setIcon(new javax.swing.ImageIcon("./images/buttons/delete.gif")); // NOI18N
        bdelete1.setOpaque(false);
        bdelete1.setBorder(null);
        bdelete1.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bdelete1.setContentAreaFilled(false);
        butoaneRandEditare.add(bdelete1);

        JButton bview1 = new JButton("");
        bview1.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif")); // NOI18N
        bview1.setOpaque(false);
        bview1.setBorder(null);
        bview1.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        bview1.setContentAreaFilled(false);
        butoaneRandEditare.add(bview1);

        initComponents();

        initializeazaFormular();


        modelOperatiuni = new OperatiuniTableModel();
        tabelOperatiuni = new OperatiuniTable(panouTabelOperatiuni);
        panouTabel = new PMJPanel(modelOperatiuni, tabelOperatiuni);
        tabelOperatiuni.updateColumnWidths();


        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        panouTabelOperatiuni.add(panouTabel, gridBagConstraints);


        Common.setMinimumSize(this);

        // Unlike the standard constructor, every screen other than 800x600 takes 77% of the width
        // and 90% of the height.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 800 && dim.height == 600) {
            setMinimumSize(new Dimension(770, 550));
        } else {
            this.setPreferredSize(new Dimension(dim.width * 77 / 100, dim.height * 90 / 100));
        }

        JPanel main = (JPanel) getContentPane();
        panouPrincipal = new JPMainPane(main);
        panouPrincipal.setHelpSize(new Dimension(getWidth() * 79 / 100, 85));
        panouPrincipal.stretchHelpPane();
        panouAjutorContainer.add(panouPrincipal.getHelpPane());
        setContentPane(panouPrincipal);

        pack();
        setLocationRelativeTo(parent);


        comboTipOperatiune.setPrototypeDisplayValue(comboTipOperatiune.getItemAt(0));


        numeAngajati = Angajat.getAngajati();

        // Kept so that resetting the search puts the caller's start date back.
        dataInitiala = inceput;
        dataInceput = new SBDatePicker(inceput);
        dataSfarsit = new SBDatePicker(sfarsit);

        // A positive id switches to the search tab before aplicaFiltre runs, so the search-only
        // filters apply; the end picker is rebuilt on the start date, narrowing the range to that
        // single day, and idDocSelectat pins the listing to that operation.
        if (idDoc > 0) {
            tabulatorRegistru.setSelectedIndex(1);
            idDocSelectat = idDoc;
            dataSfarsit = new SBDatePicker(inceput);
            comboTipOperatiuneCautare.getModel().setSelectedItem(tipOperatie);
            // The names combo is filled from numeOperatiuniPerTip, so it has no "Toate" entry
            // here, unlike the model the search type combo's own listener would install.
            comboNumeOperatiuneCautare.setModel(new DefaultComboBoxModel<>(numeOperatiuniPerTip.get(tipOperatie)));
            comboNumeOperatiuneCautare.setSelectedItem(numOperatie);
            campNumarDocumentCautare.setText(nrDoc);

        } else if (idDoc == Common.dateOffsetDays) {
            comboTipOperatiuneCautare.getModel().setSelectedItem(tipOperatie);
            comboNumeOperatiuneCautare.setModel(new DefaultComboBoxModel<>(numeOperatiuniPerTip.get(tipOperatie)));
            comboNumeOperatiuneCautare.setSelectedItem(numOperatie);
            tabulatorRegistru.setSelectedIndex(1);
        }
        // The pickers are added only here, after the possible rebuild above, so the panels hold
        // the instances that aplicaFiltre reads.
        panouDataInceput.add(dataInceput);
        panouDataSfarsit.add(dataSfarsit);


        // Runs with idDocSelectat possibly set, then leaves it at 0 for later refreshes.
        aplicaFiltre();

        panouPrincipal.setText(ajutorPrincipal);
        // The report buttons are swapped for the back buttons, which close this dialog.
        butonRegistruCasa.setVisible(false);
        butonRegistruCasaCautare.setVisible(false);
        butonInapoiRegistru.setVisible(true);
        butonInapoiRegistruCautare.setVisible(true);
    }

    /** Initializare formular */
    public void initializeazaFormular() {
        // Fills the add-tab combos, the two type-to-name maps and the currency combos, preselects
        // the last operation for the logged user, and schedules the initial-balance button setup.
        String tipuriOp[] = Common.getTipuriOperatiuni();
        comboTipOperatiune.setModel(new DefaultComboBoxModel(tipuriOp));
        comboTipOperatiune.setSelectedItem(1);

        autosuggesterAngajat.setAlertIfNoMatch(true);
        //Initialize table data for selected operation
        for (int i = 0; i < tipuriOp.length; i++) {
            String numeOp[] = Common.getOperationTypeNames(tipuriOp[i]);
            numeOperatiuniPerTip.put(tipuriOp[i], numeOp);
        }
        comboNumeOperatiune.setSelectedItem(null);
        comboMoneda.setModel(new DefaultComboBoxModel(Common.getMonede()));
        comboMoneda.setSelectedItem(0);
        // Shows or hides the rate field for the currency now selected; the event argument is
        // ignored by the method.
        actualizeazaCampCurs((ItemEvent) null);
        panouDataOperatiune.add(dataOperatiune);

        // With a logged user, its linked employee fills the name and CNP and drives the
        // preselection; a user with no employee, or no user at all, falls back to the most recent
        // operation of anyone.
        User user = Common.getLoggedUser();
        if (user != null) {
            Angajat angajatCurent = User.getAngajat(user.getId());
            selecteazaUltimaOperatiune(angajatCurent);
            if (angajatCurent != null) {
                autosuggesterAngajat.setText(angajatCurent.getNume());
                campCnp.setText(angajatCurent.getCnp());
            }
        } else {
            selecteazaUltimaOperatiune((Angajat) null);
        }

        //Initialize table filter data

        ArrayList<String> opc = new ArrayList<>(numeOperatiuniPerTip.keySet());
        opc.add(0, "Toate");
        // "Toate" maps to an empty array, so picking all types empties the names combo and
        // aplicaFiltre then adds no name filter.
        filtruNumeOperatiuni.put("Toate", new String[0]);
        for (int i = 0; i < tipuriOp.length; i++) {
            String numeOp[] = Common.getOperationTypeNames(tipuriOp[i]);
            ArrayList<String> no = new ArrayList<>(Arrays.asList(numeOp));
            no.add(0, "Toate");
            filtruNumeOperatiuni.put(tipuriOp[i], no.toArray(new String[0]));
        }
        comboTipOperatiuneCautare.setModel(new DefaultComboBoxModel(opc.toArray()));
        comboMonedaCautare.setModel(new DefaultComboBoxModel(Common.getMonede()));
        comboMonedaCautare.setSelectedItem(0);
        actualizeazaCampCurs((ItemEvent) null);

        // Deferred to the event queue so it runs once the dialog is built. It wires the
        // initial-balance button and, the first time only, offers to set that balance.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialogOperatiuniCasa.this.butonSoldInitial.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // The initial balance is the record with rowid 1; when it is missing the
                        // button is disabled instead of opening the editor.
                        ArrayList<Operatiune> reg = Operatiune.findOperatiuni("select * from operatiuni_casa where rowid=?", new Object[]{1});
                        if (reg.isEmpty()) {
                            butonSoldInitial.setEnabled(false);
                        } else {
                            // Opens the same edit dialog, with the same true flag, that the row
                            // edit button uses for plain operations.
                            new JDialogEditDeleteOperatiune(JDialogOperatiuniCasa.this, true, true, reg.get(0)).setVisible(true);
                        }
                    }
                });
                JDialogOperatiuniCasa.this.butonSoldInitial.setEnabled(true);
                try {
                    // The config flag makes the prompt appear only once: it is set to "true" right
                    // after the first showing, whatever the answer.
                    if (new Config().getValue("hide_popup_sold_initial_oper").equals("false")) {
                        // An answer of 0 from askYesNo opens the editor on the rowid 1 record; the
                        // table is refreshed afterwards either way.
                        if (Messages.askYesNo(JDialogOperatiuniCasa.this, "Aveti posibilitatea de a seta un sold initial. Doriti sa il setati acum ?", "Setare Sold initial") == 0) {
                            new JDialogEditDeleteOperatiune(JDialogOperatiuniCasa.this, true, true, Operatiune.findOperatiuni("select * from operatiuni_casa where rowid=?", new Object[]{1}).get(0)).setVisible(true);
                        }
                        new Config().setValue("hide_popup_sold_initial_oper", "true");
                        aplicaFiltre();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets the listing's start to the first day of the month holding the most recent non-deleted
     * operation dated today or earlier, and wires the focus help for both interval pickers.
     */
    private void initializeazaDatePicker() {
        String today = Common.isoDateFormat.format(new Date());
        // The inner query finds the latest calendar day with a non-deleted operation on or before
        // today; the outer query returns a data value from that day, which the one-date handler
        // turns into a Date.
        Date lastOperDate
                = (Date) DBAccess.queryWithHandler("select data from operatiuni_casa where date(data) = "
                        + "(select max(date(data)) from operatiuni_casa where deleted!='y' AND date(data)<=date(?))",
                        new Object[]{today},
                        new OneDateResultSetHandler());
        GregorianCalendar gc = new GregorianCalendar();
        // With no operations the current date is used, so the interval starts on day 1 of this
        // month.
        gc.setTime(lastOperDate != null ? lastOperDate : new Date());
        // Day 17 of a month becomes day 1 of the same month; hours are kept from the source value.
        gc.set(GregorianCalendar.DATE, 1);
        try {
            dataInceput.setDate(gc.getTime());
            // Stored so resetareCautare can put the same start back.
            dataInitiala = gc.getTime();
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        dataSfarsit.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorIntervalDataSfarsitCautareLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereIntervalSfarsit(evt);
            }
        });
        dataInceput.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorIntervalDataCautareLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereIntervalData(evt);
            }
        });
        // The pickers are placed only after their start date is set.
        panouDataInceput.add(dataInceput);
        panouDataSfarsit.add(dataSfarsit);
    }

    /**
     * Preselecteaza tipul si numele ultimei operatiuni a angajatului dat (sau ultima operatiune in general).
     *
     * @param angajat angajatul, poate fi null
     */
    public void selecteazaUltimaOperatiune(Angajat angajat) {
        // Looks up the newest operation (highest operatiune_id) of the given employee, or of
        // anyone when the employee is null or has none, and copies its type and name into the
        // add-tab combos.
        String tip = "";
        String num = "";
        try {
            ResultSet temp
                    = angajat != null
                    ? DBAccess.queryRowsWithParams("SELECT * FROM operatiuni_casa WHERE angajat_id = ? ORDER BY operatiune_id DESC LIMIT 1", new Object[]{angajat.getAngajat_id()})
                    : DBAccess.queryRows("SELECT * FROM operatiuni_casa ORDER BY operatiune_id DESC LIMIT 1");
            // When the employee has no operations, a second query takes the newest operation
            // overall, so a new employee starts from the latest entry made by anyone.
            if (temp.next()) {
                tip = temp.getString("tip_operatiune");
                num = temp.getString("nume_operatiune");
            } else {
                ResultSet rs = DBAccess.queryRows("SELECT * FROM operatiuni_casa ORDER BY operatiune_id DESC LIMIT 1");
                if (rs.next()) {
                    tip = rs.getString("tip_operatiune");
                    num = rs.getString("nume_operatiune");
                }
                rs.close();
            }
            temp.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // The initial-balance record (type "-" or a name containing "Sold initial") is never
        // offered as the default; "plata" is chosen instead.
        if (tip.equals("-") || num.contains("Sold initial")) {
            comboTipOperatiune.getModel().setSelectedItem("plata");
        } else {
            try {
                // The names model is installed explicitly because the type combo's item listener
                // fires only when the selection actually changes, so reselecting the same type
                // would leave the old names list in place.
                comboTipOperatiune.getModel().setSelectedItem(tip);
                comboNumeOperatiune.setModel(new DefaultComboBoxModel(numeOperatiuniPerTip.get(tip)));
                comboTipOperatiune.getModel().setSelectedItem(tip);
                comboNumeOperatiune.setSelectedItem(num);
            } catch (Exception e) {
            }
        }
    }

    /** Salvare operatiune*/
    public void salveazaOperatiune() {

        // Validates the form in a fixed order, stops at the first failure with a message, and then
        // either hands the new operation to the disposition report or saves it in a transaction.
        String cnpAngajat = campCnp.getText();
        String numeAngajat = autosuggesterAngajat.getText();

        angajat = Angajat.find(cnpAngajat, numeAngajat);
        // The employee is optional: an empty name passes, but a typed name must match a record
        // found by CNP and name.
        if (autosuggesterAngajat.getText().trim().equals("") || (angajat != null)) {
            //OK, continue with the execution.
        } else {
            Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti mai intai angajatul in nomenclator!", "Eroare");
            return;
        }


        if (comboTipOperatiune.getSelectedItem() == null) {
            Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti tipul operatiunii!", "Eroare");
            return;
        }

        if (comboNumeOperatiune.getSelectedItem() == null) {
            Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti numele operatiunii!", "Eroare");
            return;
        }

        if (campNumarDocument.getText().trim().equals("")) {
            Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti numarul documentului!", "Eroare");
            return;
        }

        if (campSuma.getText().trim().equals("")) {
            Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti suma operatiunii!", "Eroare");
            return;
        }

        // A decimal comma is turned into a point and written back into the field, so the later
        // re-parses of campSuma read the same text; e.g. "12,5" becomes 12.5, while "0" or "-3" is
        // rejected and "abc" reaches the NumberFormatException branch.
        BigDecimal valoare = BigDecimal.ZERO;
        try {
            campSuma.setText(campSuma.getText().replace(",", "."));
            valoare = new BigDecimal(campSuma.getText());
            if (valoare.compareTo(BigDecimal.ZERO) <= 0) {
                Messages.showWarning(this, "Valoarea trebuie sa fie mai mare decat 0!", "Atentie");
                campSuma.requestFocus();
                return;
            }
        } catch (NumberFormatException ex) {
            Messages.showError(JDialogOperatiuniCasa.this, "Nu ati introdus o valoare valida!", "Atentie");
            campSuma.requestFocus();
            ex.printStackTrace();
            return;
        }
        if (comboMoneda.getSelectedItem() == null) {
            Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti moneda operatiunii!", "Eroare");
            return;
        }

        if (dataOperatiune.getDate() == null) {
            Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti data operatiunii!", "Eroare");
            return;
        }

        // Only RON needs no rate; for any other symbol an empty rate field stops the save.
        String moneda = ((Moneda) comboMoneda.getSelectedItem()).getSimbol();
        if (!moneda.equals("RON")) {
            if (campCurs.getText().trim().equals("")) {
                Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti un curs valid!", "Eroare");
                return;
            }
        }

        // The rate stays 1 for RON; for other currencies text that does not parse, or a negative
        // value, ends in the same "curs valid" error.
        BigDecimal curs = BigDecimal.ONE;
        if (!moneda.equals("RON")) {
            try {
                curs = new java.math.BigDecimal(campCurs.getText());
                if (curs.compareTo(BigDecimal.ZERO) < 0) {
                    throw new RuntimeException();
                }
            } catch (Exception nfe) {
                Messages.showError(JDialogOperatiuniCasa.this, "Va rugam sa introduceti un curs valid mai mare ca 0!", "Eroare");
                return;
            }
        }
        if ((angajat = Angajat.find(cnpAngajat, numeAngajat)) == null) {
        }
        // The id 0 leaves numbering to the save. The employee id is 0 and the function is empty
        // when no employee matched. The RON value is amount times rate for foreign currencies: 100
        // at a rate of 4.97 gives 497.00.
        Operatiune op = new Operatiune(
                0,
                angajat != null ? angajat.getAngajat_id() : 0,
                autosuggesterAngajat.getText(),
                angajat != null ? angajat.getFunctie() : "",
                campCnp.getText(),
                comboTipOperatiune.getSelectedItem().toString(),
                comboNumeOperatiune.getSelectedItem().toString(),
                campNumarDocument.getText(),
                campExplicatie.getText(),
                moneda,
                new BigDecimal(campSuma.getText()),
                moneda.equals("RON")
                ? new BigDecimal(campSuma.getText())
                : new BigDecimal(campSuma.getText()).multiply(new BigDecimal(campCurs.getText())),
                curs,
                dataOperatiune.getDate(),
                0,
                campNrAnexa.getText());
        // Operations whose name starts with "Dispozitie" go through the disposition report instead
        // of Common.saveOperatiune; the list is refreshed and the form reset only when the
        // generator reports isFinalized.
        if (op.getNume_operatiune().startsWith("Dispozitie")) {
            // Wait cursor only while the report is being built; setCursor(null) restores the
            // inherited cursor.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ReportGenerator r = new ReportGenerator(op);
            r.showDispozitie(false);
            setCursor(null);
            if (r.isFinalized()) {
                try {
                    aplicaFiltre();
                    resetareFormularAdaugare((java.awt.event.ActionEvent) null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                // The success message is shown inside the transaction and the commit follows it;
                // an OperatiuneException from the save rolls everything back and shows the
                // exception's message.
                DBAccess.beginClientTransaction();
                Common.saveOperatiune(op);
                Messages.showSuccess(JDialogOperatiuniCasa.this, "Operatiunea a fost salvat cu succes in baza de date!\n"
                        + "O puteti vizualiza ulterior si in Raport de operatiuni (Registru de casa).", "Felicitari");

                DBAccess.commitClientTransaction();
                // After a successful save the list is reloaded and the operation and amount panels
                // are cleared, with the preselection recomputed.
                aplicaFiltre();
                resetareFormularAdaugare((java.awt.event.ActionEvent) null);
            } catch (OperatiuneException e) {
                DBAccess.rollbackClientTransaction();
                e.printStackTrace();
                Messages.showError(JDialogOperatiuniCasa.this, e.getMessage(), "Eroare");
            }
        }
    }

    /** Seteaza panoul cu rezultate vizibil sau invizibil*/
    public void afiseazaRezultate(boolean areResults) {
        // Returns early while the panels do not yet exist; otherwise swaps the table for the
        // no-results panel depending on whether the model holds rows.
        if (panouRezultate == null || panouFaraRezultate == null) {
            return;
        }
        if (areResults) {
            panouTabel.setVisible(true);
            panouRezultate.setVisible(true);
            tabelOperatiuni.getTableHeader().setVisible(true);
            panouFaraRezultate.setVisible(false);
        } else {
            panouRezultate.setVisible(false);
            panouFaraRezultate.setVisible(true);
        }
    }

    /**Aplicare filtre  */
    private void aplicaFiltre() {
        // Builds a clause of " and ..." terms. The interval and the currency always apply.
        // Employee, amounts, type, name, explanation and document number apply only while the
        // search tab (index 1) is selected. On the add tab with a RON currency, the clause reduces
        // to the two date bounds plus oper.moneda like the quoted RON.
        String whc
                = " and 1=1 "
                + (idDocSelectat > 0 ? " and oper.operatiune_id = " + Common.quoteSql(idDocSelectat + "") : " ")
                + (tabulatorRegistru.getSelectedIndex() == 1
                ? (autosuggesterAngajatCautare.getText().equals("")
                ? ""
                : " and oper.nume_angajat like " + Common.likePattern(autosuggesterAngajatCautare.getText())) : "")
                + (dataInceput.getDate() == null ? "" : " and date(oper.data)>=date('" + Common.isoDateFormat.format(dataInceput.getDate()) + "')")
                + (dataSfarsit.getDate() == null ? "" : " and date(oper.data)<=date('" + Common.isoDateFormat.format(dataSfarsit.getDate()) + "')")
                + (tabulatorRegistru.getSelectedIndex() == 1
                ? (campSumaMin.getText().isEmpty()
                ? ""
                : " and oper.valoare>=" + Common.quoteSql(campSumaMin.getText())) : "")
                + (tabulatorRegistru.getSelectedIndex() == 1
                ? (campSumaMax.getText().isEmpty()
                ? ""
                : " and oper.valoare<=" + Common.quoteSql(campSumaMax.getText())) : "")
                + (tabulatorRegistru.getSelectedIndex() == 1
                ? (comboNumeOperatiuneCautare.getSelectedItem() != null && !comboNumeOperatiuneCautare.getSelectedItem().toString().equals("Toate")
                ? " and oper.nume_operatiune like " + Common.quoteSql(comboNumeOperatiuneCautare.getSelectedItem().toString())
                : "") : "")
                + (tabulatorRegistru.getSelectedIndex() == 1
                ? (comboTipOperatiuneCautare.getSelectedItem().toString().equals("Toate")
                ? ""
                : " and oper.tip_operatiune like " + Common.quoteSql(comboTipOperatiuneCautare.getSelectedItem().toString())) : "")
                + (tabulatorRegistru.getSelectedIndex() == 1
                ? (campExplicatieCautare.getText().equals("")
                ? ""
                : " and oper.descriere like " + Common.likePattern(campExplicatieCautare.getText())) : "")
                + (tabulatorRegistru.getSelectedIndex() == 1
                ? (campNumarDocumentCautare.getText().equals("") ? "" : " and oper.numar_document like " + Common.likePattern(campNumarDocumentCautare.getText())) : "")
                + (comboMonedaCautare.getSelectedItem() == null
                ? ""
                : " and oper.moneda like " + Common.quoteSql(((Moneda) comboMonedaCautare.getSelectedItem()).getSimbol()));
        // The clause is set only for this refresh and cleared right after, and idDocSelectat is
        // reset, so a single-document restriction never outlives the refresh it was set for.
        modelOperatiuni.setWhereClause(whc);
        modelOperatiuni.refreshData();
        modelOperatiuni.setWhereClause("");
        idDocSelectat = 0;
    }

    /** Modelul tabelului cu operatiuni*/
    class OperatiuniTableModel extends SBAbstractTableModel {

        /**
         * Result-set column names copied into each row, in display order after the Nr. crt.
         * column; must stay aligned with columnNames.
         */
        String[] coloaneProprietati;
        /**
         * Currency shared by every listed row, or an empty string when rows mix currencies or none
         * are listed; "RON" selects the short layout.
         */
        String monedaCurenta;
        String numeTabel = "operatiuni_casa";
        String clauzaWhere = "";
        String coloanaSortare = "operatiune_id";
        HashSet<Integer> idRanduri;
        /**
         * View index of the Explicatie column: 7 in the RON layout, 9 in the other; renderer,
         * editor and isCellEditable all test against it.
         */
        int coloanaDescriere = -1;

        public OperatiuniTableModel() {
            initializeazaColoane();
        }

        /**
         * Runs the listing query, switches the column layout when the shared currency changes,
         * then builds one Object[] per row.
         */
        @Override
        public ArrayList<Object[]> getData() {
            idRanduri = new HashSet<>();
            // An empty table name yields null instead of a list.
            if (numeTabel == null || numeTabel.equals("")) {
                return null;
            }
            ArrayList<Object[]> results = new ArrayList<>();
            try {
                // A linked receipt of type 'i' with a negative value is shown as a payment: the
                // label says "(plata)", both values are sign-flipped and tip_oper becomes 'p',
                // while tip_oper_orig keeps 'i'. A value of -50 is therefore listed as 50 under
                // "plata". GROUP BY collapses the duplicates the invoice join adds when a receipt
                // is linked to several invoices, and the newest id comes first.
                String query
                        = "SELECT nume_operatiune || ' ('"
                        + " || CASE WHEN ifnull(inc.tip_incasare_plata, '') =='i' AND oper.valoare < 0 THEN 'plata' ELSE tip_operatiune END"
                        + " || ')' operatiune,"
                        + " strftime('%d/%m/%Y',data) as data_formatata,"
                        + " nume_angajat,"
                        + " numar_document,"
                        + " nr_anexa,"
                        + " oper.moneda AS moneda,"
                        + " descriere,"
                        + " CASE WHEN ifnull(inc.tip_incasare_plata, '')=='i' AND oper.valoare < 0 THEN -1 ELSE 1 END"
                        + " * oper.valoare AS valoare,"
                        + " CASE WHEN ifnull(inc.tip_incasare_plata, '')=='i' AND oper.valoare < 0 THEN -1 ELSE 1 END"
                        + " * oper.v_valoare AS v_valoare,"
                        + " operatiune_id,"
                        + " angajat_id,"
                        + " functie_angajat,"
                        + " cnp_angajat,"
                        + " nume_operatiune,"
                        + " numar_document,"
                        + " descriere,"
                        + "oper.curs AS curs,"
                        + " data,"
                        + " fk_id,"
                        + " nr_anexa,"
                        + " CASE WHEN ifnull(inc.tip_incasare_plata, '') =='i' AND oper.valoare < 0 THEN 'plata' ELSE tip_operatiune END AS tip_operatiune,"
                        + " ifnull(inc.incasare_id, 0) AS incasare_id,"
                        + " ifnull(leg.factura_id, 0) AS fact_id,"
                        + " CASE WHEN ifnull(inc.tip_incasare_plata, '') =='i' AND oper.valoare < 0 THEN 'p' ELSE ifnull(inc.tip_incasare_plata, '') END  AS tip_oper,"
                        + " ifnull(inc.tip_incasare_plata, '') AS tip_oper_orig"
                        + " FROM "
                        + numeTabel
                        + " AS oper "
                        + "LEFT JOIN incasari AS inc ON(inc.incasare_id = fk_id) "
                        + "LEFT JOIN incasari_facturi AS leg ON(leg.incasare_id = inc.incasare_id) "
                        + "WHERE oper.deleted!='y' "
                        + clauzaWhere
                        + "GROUP BY oper.operatiune_id "
                        + "ORDER BY "
                        + coloanaSortare + " DESC ";

                // Wraps the listing in an aggregate that always returns one row: one distinct
                // currency returns its symbol, while none or several return an empty string.
                String newmon
                        = (String) DBAccess.queryWithHandler(
                                "select count(distinct(moneda)) count_types,moneda,count(*) row_count,* from (" + query + ")",
                                null,
                                new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                    if (rs.getInt("count_types") == 1) {
                                        return rs.getString("moneda");
                                    }
                                }
                                return "";
                            }
                        });
                // A changed currency rebuilds the three column arrays, tells the table its
                // structure changed and reapplies widths; since monedaCurenta starts null, the
                // first call always takes this path.
                if (!newmon.equals(monedaCurenta)) {
                    monedaCurenta = newmon;
                    initializeazaColoane();
                    fireTableStructureChanged();
                    panouTabel.setPreferredColumnWidths(preferredColumnWidths);
                    tabelOperatiuni.updateColumnWidths();
                }
                ResultSet rs = DBAccess.queryRows(query);
                int nrcrt = 0;
                while (rs.next()) {
                    nrcrt++;
                    ArrayList<Object> row1 = new ArrayList<>();
                    // Values are copied in coloaneProprietati order; valoare gets at least two
                    // decimals, so 12.5 becomes 12.50 and 7 becomes 7.00, while 12.345 is kept as
                    // is.
                    for (String object : coloaneProprietati) {
                        if (object.equals("valoare")) {
                            BigDecimal val = rs.getBigDecimal(object);
                            val = val.scale() < 2 ? val.setScale(2, RoundingMode.HALF_UP) : val;
                            row1.add(val);
                        } else {
                            row1.add(rs.getString(object));
                        }
                    }
                    // After the visible values the row holds a placeholder, the Operatiune,
                    // incasare_id, fact_id, tip_oper and tip_oper_orig. getValueAt reads the
                    // Operatiune at the last column index and the four values after it at
                    // getColumnCount() to getColumnCount()+3.
                    row1.add(""); //Tools column
                    // The Operatiune is built from the displayed values, so a receipt shown as a
                    // payment carries type "plata" and a positive value.
                    Operatiune o = new Operatiune(
                            rs.getInt("operatiune_id"),
                            rs.getInt("angajat_id"),
                            rs.getString("nume_angajat"),
                            rs.getString("functie_angajat"),
                            rs.getString("cnp_angajat"),
                            rs.getString("tip_operatiune"),
                            rs.getString("nume_operatiune"),
                            rs.getString("numar_document"),
                            rs.getString("descriere"),
                            rs.getString("moneda"),
                            rs.getBigDecimal("valoare"),
                            rs.getBigDecimal("v_valoare"),
                            rs.getBigDecimal("curs"),
                            Common.parseDate(rs.getString("data")),
                            rs.getInt("fk_id"),
                            rs.getString("nr_anexa"));
                    row1.add(o);
                    row1.add(Integer.valueOf(rs.getInt("incasare_id")));
                    row1.add(Integer.valueOf(rs.getInt("fact_id")));
                    row1.add(rs.getString("tip_oper"));
                    row1.add(rs.getString("tip_oper_orig"));

                    Object[] r = row1.toArray(new Object[0]);
                    results.add(r);
                }
                rs.close();
            } catch (SQLException sqlexc) {
                sqlexc.printStackTrace();
            }
            // On an SQL error the rows gathered so far are returned, possibly none.
            return results;
        }

        /**
         * The three arrays must agree: columnNames and preferredColumnWidths have one entry more
         * than coloaneProprietati on each side, for the Nr. crt. and button columns: 9, 9 and 7
         * for RON, and 11, 11 and 9 otherwise.
         */
        public void initializeazaColoane() {
            columnNames = "RON".equals(monedaCurenta)
                    ? new String[]{"Nr. crt.", "Angajat", "Operatiune", "Nr. document", "Nr. anexa", "Data", "Suma", "Explicatie", ""}
                    : new String[]{"Nr. crt.", "Angajat", "Operatiune", "Nr. document", "Nr. anexa", "Data", "Suma", "Moneda", "Suma (RON)", "Explicatie", ""};
            preferredColumnWidths = "RON".equals(monedaCurenta)
                    ? new int[]{10, 70, 110, 50, 30, 35, 40, 165, 15}
                    : new int[]{10, 70, 100, 50, 30, 40, 40, 40, 70, 135, 15};
            coloaneProprietati = "RON".equals(monedaCurenta)
                    ? new String[]{"nume_angajat", "operatiune", "numar_document", "nr_anexa", "data_formatata", "valoare", "descriere"}
                    : new String[]{"nume_angajat", "operatiune", "numar_document", "nr_anexa", "data_formatata", "valoare", "moneda", "v_valoare", "descriere"};
            coloanaDescriere = "RON".equals(monedaCurenta) ? 7 : 9;
        }

        /**
         * The columns are set before the reload and again after it, because getData may change
         * monedaCurenta; a new button cell is then built for the last column and the results panel
         * is shown or hidden.
         */
        @Override
        public void refreshData() {
            initializeazaColoane();
            super.refreshData();
            initializeazaColoane();
            new OperMultiButtonCell(
                    tabelOperatiuni, butoaneRand, butoaneRandEditare, modelOperatiuni.getColumnCount() - 1);
            afiseazaRezultate(getRowCount() > 0);
        }

        /**
         * Returneaza valoarea de pe coloana desemnata prin indexul coloanei
         * 'columnIndex'
         *
         * @param rowIndex index rand
         * @param columnIndex index coloana
         * @return valoarea celulei din rand si coloana
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return rowIndex + 1;
            } else if (columnIndex == this.getColumnCount() - 1) {
                return data.get(rowIndex)[columnIndex];
            } else if (columnIndex >= this.getColumnCount()) {
                return data.get(rowIndex)[columnIndex];
            } else {
                return data.get(rowIndex)[columnIndex - 1];
            }
        }

        /**
         * PMJPanel is notified before the listeners so its row mapping is current when the table
         * repaints; it is null while the constructor is still building it.
         */
        @Override
        public void fireTableChanged(TableModelEvent e) {
            if (panouTabel != null) {
                panouTabel.tableModelChanged(e);
            }
            super.fireTableChanged(e);
        }

        /**
         * The clause is pasted right after "WHERE oper.deleted!='y' ", so it must begin with "
         * and".
         */
        public void setWhereClause(String whc) {
            clauzaWhere = whc;
        }

        @Override
        public void fireTableStructureChanged() {
            if (panouTabel != null) {
                panouTabel.fireStructureChanged();
            }
            super.fireTableStructureChanged();
        }

        /**
         * Only the button column, the employee column and the explanation column accept edits; all
         * others are read-only.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == this.getColumnCount() - 1) {
                return true;
            }
            if (col != modelOperatiuni.coloanaDescriere && col != 1) {
                return false;
            }
            return true;
        }

        /** Returneaza un obiect de tip operatiune corespunzator randului din tabel, conform datelor curente  */
        public Operatiune getOperatiune(int row) {
            int realRow = panouTabel.getRealRow(row);
            return (Operatiune) getValueAt(realRow, this.getColumnCount() - 1);
        }

        /**
         * Returns the model's own row list, so writes into it change what the table shows without
         * a reload.
         */
        public ArrayList<Object[]> getRanduri() {
            return data;
        }
    }

    /** Tabelul cu operatiuni de casa */
    class OperatiuniTable extends SBJTable {

        public OperatiuniTable(JPanel p) {
            super(p);
        }

        /** Returneaza renderer-ul pentru celula de pe randul si coloana specificate */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            //Render first column with a fancy left-right arrow
            if (column == 0) {
                return new SegetileCrt();
            }
            //Render second column with a autosuggester
            if (column == 1) {
                return new AngajatiAutosuggesterCell();
            }
            //Render description column with a multiline text
            if (column == modelOperatiuni.coloanaDescriere) {
                //return multi line
                return new ColoredMultiLineCellRenderer(this);
            }
            //All columns except the last one get a colored label
            if (column != this.getModel().getColumnCount() - 1) {
                //return custom cell label
                return new ColoredCellLabel();
            }

            //return for all other cases the default cell renderer
            return super.getCellRenderer(row, column);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            MultiLineCellEditor mle = new MultiLineCellEditor(this);
            mle.addCellEditorListener(new CellEditorListener() {
                // Saving an explanation writes it by operatiune_id, patches the cached row and
                // repaints it, then resyncs and reloads the list.
                public void editingStopped(ChangeEvent e) {
                    System.out.println("source: " + e.getSource());
                    MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                    Operatiune op = modelOperatiuni.getOperatiune(mle.getRow());
                    System.out.println("op_id:" + op.getOperatiune_id());
                    try {
                        DBAccess.fetchUidWithParams(
                                "UPDATE operatiuni_casa SET descriere = ? WHERE operatiune_id = ?",
                                new Object[]{mle.getCellEditorValue().toString(),
                            op.getOperatiune_id()});
                        // On the search tab the reload that follows shows only the edited
                        // operation; on the add tab 0 keeps the normal listing.
                        idDocSelectat = tabulatorRegistru.getSelectedIndex() == 1 ? op.getOperatiune_id() : 0;
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    //Update row values directly
                    try {
                        // The row array index is the view column minus 1: in the RON layout column
                        // 7 maps to index 6, the descriere value.
                        modelOperatiuni.getRanduri().get(panouTabel.getRealRow(mle.getRow()))[modelOperatiuni.coloanaDescriere - 1] = mle.getCellEditorValue().toString();
                        modelOperatiuni.fireTableRowsUpdated(panouTabel.getRealRow(mle.getRow()), panouTabel.getRealRow(mle.getRow()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        modelOperatiuni.syncData();
                        aplicaFiltre();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                public void editingCanceled(ChangeEvent e) {
                }
            });

            //Edit second column with an autosuggester
            if (column == 1) {
                return new AngajatiAutosuggesterCell();
            }

            if (column == modelOperatiuni.coloanaDescriere) {
                return mle;
            }

            //return for all other cases the default cell editor
            return super.getCellEditor(row, column);
        }

        @Override
        public void fireButtonPushed(int buttonIndex, int row) {

            Operatiune op = modelOperatiuni.getOperatiune(row);
            int realRow = panouTabel.getRealRow(row);
            int incasareId
                    = (Integer) modelOperatiuni.getValueAt(realRow, modelOperatiuni.getColumnCount());
            int facturaId
                    = (Integer) modelOperatiuni.getValueAt(realRow, modelOperatiuni.getColumnCount() + 1);
            String tipIncasarePlata
                    = modelOperatiuni.getValueAt(realRow, modelOperatiuni.getColumnCount() + 2).toString();
            // Editing a linked receipt opens the document's own dialog: receipts named "Chitanta"
            // the issued-documents dialog, "Bon fiscal" the operation editor, and payments the pay
            // dialog; unlinked rows use the operation editor.
            if (buttonIndex == 0) {
                //Edit button pushed
                if (incasareId > 0) {
                    if (!Common.getLoggedUser().isDreptEditare()) {
                        Messages.showError(this, "Nu aveti dreptul de a edita documente!", "Atentie");
                        return;
                    } else {
                        if (tipIncasarePlata.equals("i")) {
                            //Open JDialog
                            if (op.getNume_operatiune().startsWith("Chitanta")) {
                                new JDialogAnulareEditareStergereEmiteri(JDialogOperatiuniCasa.this, true,
                                        IncasarePlata.get(incasareId), false).setVisible(true);
                            } else if (op.getNume_operatiune().startsWith("Bon fiscal")) {
                                JDialogEditDeleteOperatiune diag = new JDialogEditDeleteOperatiune(JDialogOperatiuniCasa.this, true,
                                        modelOperatiuni.getOperatiune(getSelectedRow()));
                                diag.setVisible(true);
                                // Cancelling the editor returns before the reload; in the search
                                // tab a confirmed edit narrows the next listing to the edited
                                // document number and id.
                                if (!diag.isConfirmed()) {
                                    return;
                                }
                                try {
                                    if (tabulatorRegistru.getSelectedIndex() == 1) {
                                        campNumarDocumentCautare.setText(diag.getNrDocument());
                                        idDocSelectat = diag.getIdDocument();
                                    }
                                } catch (Exception xe) {
                                }
                            }
                        } else if (tipIncasarePlata.equals("p")) {
                            //Open JDialog
                            new JDialogPlatesteAcum(JDialogOperatiuniCasa.this, true, incasareId, true).setVisible(true);
                        }
                    }
                } else {
                    //Edit operatiune
                    if (!Common.getLoggedUser().isDreptEditare()) {
                        Messages.showError(this, "Nu aveti dreptul de a edita documente!", "Atentie");
                        return;
                    } else {
                        JDialogEditDeleteOperatiune diag = new JDialogEditDeleteOperatiune(JDialogOperatiuniCasa.this, true, true,
                                modelOperatiuni.getOperatiune(getSelectedRow()));
                        diag.setVisible(true);
                        if (!diag.isConfirmed()) {
                            return;
                        }
                        try {
                            if (tabulatorRegistru.getSelectedIndex() == 1) {
                                campNumarDocumentCautare.setText(diag.getNrDocument());
                                idDocSelectat = diag.getIdDocument();
                            }
                        } catch (Exception xe) {
                        }
                    }
                }
                aplicaFiltre();
            } else if (buttonIndex == 1) {
                // Deleting needs the same edit right. Linked documents are removed through their
                // issuing or purchase dialogs; a receipt is located through the bonuri table by
                // its incasare_id.
                if (!Common.getLoggedUser().isDreptEditare()) {
                    Messages.showError(this, "Nu aveti dreptul de a sterge documente!", "Atentie");
                    return;
                } else {
                    //Delete
                    if (incasareId > 0) {
                        if (tipIncasarePlata.equals("i")) {
                            if (op.getNume_operatiune().startsWith("Chitanta")) {
                                new JDialogAnulareEditareStergereEmiteri(JDialogOperatiuniCasa.this, true,
                                        IncasarePlata.get(incasareId), false).setVisible(true);
                            } else if (op.getNume_operatiune().startsWith("Bon fiscal")) {
                                BonECR b = null;
                                try {
                                    b = BonECR.findBonuri(
                                            "SELECT *, tipuri_plati_incasari.nume AS tip_plata "
                                            + "FROM bonuri LEFT JOIN tipuri_plati_incasari "
                                            + "ON(bonuri.tip_plata_incasare_id = tipuri_plati_incasari.tip_plata_incasare_id) "
                                            + "WHERE incasare_id=?",
                                            new Object[]{incasareId}).get(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new JDialogAnulareEditareStergereEmiteri(JDialogOperatiuniCasa.this, true, b, true).setVisible(true);
                            }
                        } else if (tipIncasarePlata.equals("p")) {
                            new JDialogAnulareEditareStergereAchizitii(JDialogOperatiuniCasa.this, true,
                                    IncasarePlata.get(incasareId), false).setVisible(true);
                        }
                    } else {
                        JDialogEditDeleteOperatiune diag = new JDialogEditDeleteOperatiune(JDialogOperatiuniCasa.this, true, false,
                                modelOperatiuni.getOperatiune(getSelectedRow()));
                        diag.setVisible(true);
                        if (!diag.isConfirmed()) {
                            return;
                        }
                    }
                }
                aplicaFiltre();
            } else if (buttonIndex == 2) {
                // Preview order: a linked "Chitanta" shows the receipt, any other row linked to
                // both a receipt and an invoice shows the invoice, and remaining rows not named
                // "Bon fiscal" show the disposition; an unlinked "Bon fiscal" previews nothing.
                if (incasareId > 0 && op.getNume_operatiune().startsWith("Chitanta")) {
                    IncasarePlata chit = IncasarePlata.get(incasareId);
                    ReportGenerator r = new ReportGenerator(chit);
                    r.showIncasarePreview();
                } else if (incasareId > 0 && facturaId > 0) {
                    Factura factura = Factura.getFactura(facturaId);
                    ReportGenerator r = new ReportGenerator(factura);
                    r.showPreview();
                } else if (!op.getNume_operatiune().startsWith("Bon fiscal")) {
                    ReportGenerator r = new ReportGenerator(op);
                    r.showDispozitie(false);
                }
            }
        }
    }

    /** Renderer/editor pentru coloana cu segeti*/
    class SegetileCrt extends AbstractCellEditor implements TableCellRenderer {

        JPanelSegetileCrt panouSegeataCrt = new JPanelSegetileCrt();

        /**
         * Returneaza componenta pentru celula, conform valorii, randului si
         * coloanei
         *
         * @param table tabelul parinte pentru renderer
         * @param value valoarea din celula
         * @param isSelected daca celula e selectata
         * @param hasFocus daca celula are selectie
         * @param row indexul randului
         * @param column indexul coloanei
         * @return panoul cu sageata pentru celula intersectie rand-coloana
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isSelected) {
                panouSegeataCrt.setBackground(table.getSelectionBackground());
                panouSegeataCrt.setForeground(table.getSelectionForeground());
                // The type test ignores case, so "Plata" counts as a payment too.
                if (modelOperatiuni.getOperatiune(row).getTip_operatiune().compareToIgnoreCase("plata") == 0) {
                    panouSegeataCrt.setIcon(new ImageIcon("./images/other/tabel_arrow_red.png"));
                } else {
                    panouSegeataCrt.setIcon(new ImageIcon("./images/other/tabel_arrow_green.png"));
                }
            } else {
                if (modelOperatiuni.getOperatiune(row).getTip_operatiune().compareToIgnoreCase("plata") == 0) {
                    panouSegeataCrt.setBackground(Common.pinkBackground);
                    panouSegeataCrt.setBackground(Common.pinkBackground);
                    panouSegeataCrt.setForeground(table.getForeground());
                    panouSegeataCrt.setIcon(new ImageIcon("./images/other/tabel_arrow_red.png"));
                } else {
                    panouSegeataCrt.setForeground(Common.greenColor);
                    panouSegeataCrt.setForeground(Common.greenColor);
                    panouSegeataCrt.setIcon(new ImageIcon("./images/other/tabel_arrow_green.png"));
                }
            }
            String text = value == null ? "" : value.toString();
            panouSegeataCrt.setText(text);
            return panouSegeataCrt;
        }

        /**
         * Returneaza valoarea editorului
         *
         * @return sir gol
         */
        @Override
        public Object getCellEditorValue() {
            // The column is never editable, so this value is not used for saving.
            return "";
        }
    }

    /** Celula editor rand cu optiuni autosuggester angajati din nomenclator*/
    class AngajatiAutosuggesterCell extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

        SBACPanel autosuggesterAngajatCelula;
        int randCurent;
        int coloanaCurenta;

        AngajatiAutosuggesterCell() {
            autosuggesterAngajatCelula = new SBACPanel("angajati", "nume", "angajat_id");
            // A permanent focus loss ends the edit so the value is saved, returns focus to the
            // table and reselects the edited row.
            autosuggesterAngajatCelula.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary() && tabelOperatiuni.getCellEditor() != null) {
                        tabelOperatiuni.getCellEditor().stopCellEditing();
                        tabelOperatiuni.requestFocusInWindow();
                        tabelOperatiuni.getSelectionModel().setSelectionInterval(randCurent, randCurent);
                    }
                }
            });
        }

        /**
         * Returneaza componenta pentru celula, conform valorii, randului si
         * coloanei Creaza in fiecare celula o componenta nou creata.
         *
         * @param table tabelul parinte pentru renderer
         * @param value valoarea din celula
         * @param isSelected daca celula e selectata
         * @param hasFocus daca celula are selectie
         * @param row indexul randului
         * @param column indexul coloanei
         * @return panoul cu autosuggester pentru celula intersectie rand-coloana
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The field sits in a vertical box with glue under it, so it keeps its 25-pixel height
            // at the top of a taller row.
            JPanel pan = new JPanel();
            if (isSelected) {
                autosuggesterAngajatCelula.setBackground(table.getSelectionBackground());
                pan.setBackground(table.getSelectionBackground());
            } else {
                // Unselected payment rows get a pink panel and field, while others only switch the
                // text to green.
                if (modelOperatiuni.getOperatiune(row).getTip_operatiune().compareToIgnoreCase("plata") == 0) {
                    autosuggesterAngajatCelula.setBackground(Common.pinkBackground);
                    autosuggesterAngajatCelula.getSbTextField().setBackground(Common.pinkBackground);
                    autosuggesterAngajatCelula.getSbTextField().setForeground(table.getForeground());
                    pan.setBackground(Common.pinkBackground);
                } else {
                    autosuggesterAngajatCelula.setForeground(Common.greenColor);
                    autosuggesterAngajatCelula.getSbTextField().setForeground(Common.greenColor);
                }
            }
            String text;
            text = (value == null ? "" : value.toString());
            autosuggesterAngajatCelula.setText(text);
            pan.setToolTipText("Dati click pe sageata pentru a selecta un angajat");
            pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
            pan.setOpaque(true);
            autosuggesterAngajatCelula.setMinimumSize(new Dimension(170, 25));
            autosuggesterAngajatCelula.setMaximumSize(new Dimension(550, 25));
            autosuggesterAngajatCelula.setPreferredSize(new Dimension(170, 23));
            autosuggesterAngajatCelula.setBorder(null);
            pan.add(autosuggesterAngajatCelula);
            pan.add(Box.createVerticalGlue());
            return pan;
        }

        /**
         * Inits the component acording to the state of the cell
         *
         * @param table the JTable
         * @param value value of the cell
         * @param isSelected is cell selected
         * @param row the row index
         * @param column the column index
         * @return the CellEditor component
         */
        @Override
        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) {
            // Stores the row so the focus listener can reselect it after the edit ends.
            randCurent = row;
            coloanaCurenta = column;
            String text;
            text = (value == null ? "" : value.toString());
            autosuggesterAngajatCelula.setText(text);
            autosuggesterAngajatCelula.setAlertIfNoMatch(true);
            addCellEditorListener(new CellEditorListener() {
                // A non-empty name missing from numeAngajati is cleared and nothing is written.
                // Otherwise the row's name, id, function and CNP are set from the matched
                // employee; an empty or unmatched name stores id 0 with a blank function and CNP.
                public void editingStopped(ChangeEvent e) {
                    Operatiune op = modelOperatiuni.getOperatiune(tabelOperatiuni.getSelectedRow());
                    Angajat angajat = Angajat.find("", autosuggesterAngajatCelula.getText());
                    try {
                        if (!numeAngajati.contains(autosuggesterAngajatCelula.getText()) && !autosuggesterAngajatCelula.getText().isEmpty()) {
                            autosuggesterAngajatCelula.setText("");
                        } else {
                            Object ang[] = null;
                            if (angajat != null) {
                                ang = new Object[]{autosuggesterAngajatCelula.getText(),
                                    angajat.getAngajat_id(), angajat.getFunctie(), angajat.getCnp(), op.getOperatiune_id()};
                            } else {
                                ang = new Object[]{autosuggesterAngajatCelula.getText(), 0, "", "", op.getOperatiune_id()};
                            }
                            DBAccess.fetchUidWithParams(
                                    "UPDATE operatiuni_casa SET nume_angajat = ?, angajat_id = ?, functie_angajat = ?, cnp_angajat = ? WHERE operatiune_id = ?",
                                    ang);
                            // As with explanations, in the search tab the reload narrows to the
                            // edited operation.
                            idDocSelectat = tabulatorRegistru.getSelectedIndex() == 1 ? op.getOperatiune_id() : 0;
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        modelOperatiuni.syncData();
                        aplicaFiltre();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                public void editingCanceled(ChangeEvent e) {
                }
            });
            // The text field becomes read-only while the arrow button is not inside this panel,
            // and editable again when it is.
            if (autosuggesterAngajatCelula.getArrowButton().getParent() != autosuggesterAngajatCelula) {
                autosuggesterAngajatCelula.getSbTextField().setEditable(false);
            } else {
                autosuggesterAngajatCelula.getSbTextField().setEditable(true);
            }
            JPanel pan = new JPanel();
            pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
            pan.setOpaque(false);
            pan.add(autosuggesterAngajatCelula);
            autosuggesterAngajatCelula.setMinimumSize(new Dimension(170, 25));
            autosuggesterAngajatCelula.setMaximumSize(new Dimension(550, 25));
            pan.add(Box.createVerticalGlue());
            return pan;
        }

        /**
         * Returneaza valoarea din celula curenta
         *
         * @return textul din autosuggester
         */
        @Override
        public Object getCellEditorValue() {
            return autosuggesterAngajatCelula.getText();
        }
    }

    /** Celula cu butoanele de editare, stergere si vizualizare */
    class OperMultiButtonCell extends MultiButtonCell {

        public OperMultiButtonCell(SBJTable table, ArrayList<JButton> renderButtons, ArrayList<JButton> editButtons, int column) {
            super(table, renderButtons, editButtons, column);
        }

        @Override
        public boolean isButtonEnabled(int row, int index) {
            Operatiune op = modelOperatiuni.getOperatiune(row);
            int realRow = panouTabel.getRealRow(row);
            int incasareId = (Integer) modelOperatiuni.getValueAt(realRow, modelOperatiuni.getColumnCount());
            int facturaId = (Integer) modelOperatiuni.getValueAt(realRow, modelOperatiuni.getColumnCount() + 1);
            String tipIncasPlata = modelOperatiuni.getValueAt(realRow, modelOperatiuni.getColumnCount() + 2).toString();
            String tipIncasPlataOrig = modelOperatiuni.getValueAt(realRow, modelOperatiuni.getColumnCount() + 3).toString();
            switch (index) {
                // Edit is off only for a receipt shown as a payment, i.e. tip_oper_orig 'i' with
                // tip_oper 'p'.
                case 0: {
                    //Edit is disabled for incomes shown as payments
                    if (tipIncasPlataOrig.equals("i") && tipIncasPlata.equals("p")) {
                        return false;
                    }
                    break;
                }
                case 1: {
                    // Delete is off for operation id 1, the same number the initial-balance button
                    // looks up.
                    if (op.getOperatiune_id() == 1) {
                        return false;
                    }
                    break;
                }
                // View is on for a "Dispozitie", for a "Chitanta" with a receipt, and for a "Bon
                // fiscal" linked to both a receipt and an invoice. A "Bon fiscal" with receipt 5
                // and invoice 0 gets false.
                case 2: {
                    //Btn view
                    if (tipIncasPlata.equals("p")) {
                        return false;
                    } else if ((incasareId <= 0 && facturaId <= 0) && !op.getNume_operatiune().startsWith("Dispozitie")) {
                        return false;
                    }
                    return (incasareId > 0 && facturaId > 0 && op.getNume_operatiune().startsWith("Bon fiscal"))
                            || op.getNume_operatiune().startsWith("Dispozitie")
                            || (op.getNume_operatiune().startsWith("Chitanta") && incasareId > 0)
                            || (incasareId <= 0 && facturaId <= 0);
                }
            }
            return true;
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            // The edit button is shown only while the row resolves to an Operatiune.
            boolean isViewable = modelOperatiuni.getOperatiune(r) != null;
            renderButtons.get(0).setVisible(isViewable);
            if (isSelected) {
                renderPanel.setForeground(table.getSelectionForeground());
                renderPanel.setBackground(table.getSelectionBackground());
            } else {
                //Paint odd rows
                if (modelOperatiuni.getValueAt(r, 0) != null) {
                    renderPanel.setBackground((Color) UIManager.get("Table.evenRowColor"));
                    if (modelOperatiuni.getOperatiune(r).getTip_operatiune().compareToIgnoreCase("plata") == 0) {
                        renderPanel.setBackground(Common.pinkBackground);
                    } else {
                        renderPanel.setForeground(Common.greenColor);
                    }
                } else if (modelOperatiuni.getValueAt(r, 1) != null) {
                    renderPanel.setBackground((Color) UIManager.get("Table.oddRowColor"));
                }
            }
            // Each button's enabled state comes from isButtonEnabled with its position in the
            // list.
            for (JButton rb : renderButtons) {
                if (isButtonEnabled(r, renderButtons.indexOf(rb))) {
                    rb.setEnabled(true);
                } else {
                    rb.setEnabled(false);
                }
            }
            return renderPanel;
        }
    }

    /**
     * Multi-line renderer for the explanation column with the same payment/receipt colours, plus a
     * tooltip inviting a click to edit.
     */
    public class ColoredMultiLineCellRenderer extends MultiLineCellRenderer {

        public ColoredMultiLineCellRenderer(SBJTable t) {
            super(t);
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            if (isSelected) {
                mcr.setForeground(table.getSelectionForeground());
                mcr.setBackground(table.getSelectionBackground());
            } else {
                //Paint odd rows
                if (modelOperatiuni.getValueAt(r, 0) != null) {
                    mcr.setBackground((Color) UIManager.get("Table.evenRowColor"));
                    if (modelOperatiuni.getOperatiune(r).getTip_operatiune().compareToIgnoreCase("plata") == 0) {
                        mcr.setBackground(Common.pinkBackground);
                    } else {
                        mcr.setForeground(Common.greenColor);
                    }
                } else if (modelOperatiuni.getValueAt(r, 1) != null && !modelOperatiuni.getValueAt(r, 1).toString().isEmpty()) {
                    mcr.setBackground((Color) UIManager.get("Table.oddRowColor"));
                } else {
                    mcr.setBackground((Color) UIManager.get("Table.evenRowColor"));
                }
            }
            mcr.setToolTipText("Dati click pentru a nota explicatiile");
            return mcr;
        }
    }

    /**
     * Plain label renderer for the remaining data columns, with the same payment/receipt
     * colouring.
     */
    public class ColoredCellLabel extends CellLabel {

        public ColoredCellLabel() {
            super();
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            if (isSelected) {
                cl.setForeground(table.getSelectionForeground());
                cl.setBackground(table.getSelectionBackground());
            } else {
                //Paint odd rows
                if (modelOperatiuni.getValueAt(r, 0) != null) {
                    cl.setBackground((Color) UIManager.get("Table.evenRowColor"));
                    if (modelOperatiuni.getOperatiune(r).getTip_operatiune().compareToIgnoreCase("plata") == 0) {
                        cl.setBackground(Common.pinkBackground);
                    } else {
                        cl.setForeground(Common.greenColor);
                    }
                } else if (modelOperatiuni.getValueAt(r, 1) != null && !modelOperatiuni.getValueAt(r, 1).toString().isEmpty()) {
                    cl.setBackground((Color) UIManager.get("Table.oddRowColor"));
                } else {
                    cl.setBackground((Color) UIManager.get("Table.evenRowColor"));
                }
            }
            return cl;
        }
    }

    /**
     * Default help text; every focus-lost handler puts it back, so field help shows only while
     * that field has focus.
     */
    static final String ajutorPrincipal
            = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "  In aceasta fereastra puteti introduce operatiunile cu numerar: atat platile cat si incasarile. "
            + "De asemenea puteti seta un sold initial prin apasarea butonului corespunzator. "
            + "Fiecare operatiune afisata poate fi vizualizata, modificata sau stearsa."
            + " </div></hmtl>";
    /**
     * Shown when the currency combo gains focus and after each currency change.
     */
    static final String ajutorMoneda
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Alegeti moneda in care va fi emis documentul. Pentru a adauga alte monede in lista accesati "
            + "'Configurare -> Configurari Program -> Monede'. Pentru valute totalurile vor fi afisate atat in moneda "
            + "aleasa cat si in RON.<br/>"
            + "In prezent programul va ofera posibilitatea de a tine Registru de casa numai in RON!</div>";
    static final String ajutorSoldInitial
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Prin apasarea acestui buton aveti posibilitatea de a seta un sold initial pentru Registru de casa."
            + "</div>";
    static final String ajutorAngajatOptional
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "<b>Optional</b>: Programul va permite sa atribuiti fiecarei operatiuni de casa un angajat. Completarea "
            + "acestui camp nu are caracter obligatoriu. <br/>Selectati "
            + "angajatul dorit din lista care cuprinde toti angajatii definiti in Nomenclator angajati; in cazul in care"
            + " nu aveti definit niciun angajat puteti face acest lucru prin apasarea butonului \u201cplus\u201d."
            + "</div>";
    static final String ajutorGol
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "</div>";
    static final String ajutorCnp
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "jTFCNP"
            + "</div>";
    static final String ajutorData
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Selectati data dorita. "
            + "Puteti selecta orice data , documentele nu trebuie neaparat introduse in ordine cronologica;"
            + "in Registrul de casa programul le va afisa corect. "
            + "</div>";
    static final String ajutorTipOperatiune
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Operatiunea poate sa fie o incasare sau o plata. "
            + "Alegeti tipul de operatiune dorit."
            + "</div>";
    static final String ajutorDocumentSelectat
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Selectati unul din documentele afisate in lista. "
            + "Tipuri de plati: Dispozitie de plata, Bon Fiscal, Chitanta, Foaie de depunere,"
            + "Ramburs, Alta plata. "
            + "Tipuri de incasari: Chitanta, Bon fiscal, ATM, Alta incasare."
            + "</div>";
    static final String ajutorNumarDocument
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Trebuie sa completati numarul si seria  documentului. "
            + "</div>";
    static final String ajutorExplicatie
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Introduceti explicatii suplimentare referitoare la operatiune. Atentie: informatii precum"
            + " numele Clientului/ Furnizorului si seria si numarul facturii pot fi preluate si afisate "
            + "automat de program."
            + "</div>";
    static final String ajutorValoare
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Valoarea totala a documentului de plata/ incasare."
            + "</div>";
    static final String ajutorCurs
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate "
            + "fi modificat manual. Mai mult, puteti utiliza cursul de ieri sau cursul de astazi si in plus puteti "
            + "seta sa vi se adauge automat un % la cursul valutar. "
            + "Pentru aceste setari accesati: Configurare-> Configurari Program-> Configurari Generale "
            + "</div>";
    static final String ajutorAnexa
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Introduceti date referitoare la posibile anexe (de exemplu Decont cheltuieli)."
            + "</div>";
    static final String ajutorAngajatCautare
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Selectati angajatul care a efectuat operatiunile de casa cautate."
            + "</div>";
    static final String ajutorIntervalData
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Completati data de inceput si data de sfarsit a intervalului de timp in care doriti sa realizati "
            + "cautarea operatiunilor de casa."
            + "</div>";
    static final String ajutorIntervalDataCautare
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Completati data de inceput si data de sfarsit a intervalului de timp in care doriti sa realizati "
            + "cautarea operatiunilor de casa."
            + "</div>";
    static final String ajutorPanelImplicit
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "jPanel1"
            + "</div>";
    static final String ajutorIntervalValoare
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Introduceti valoarea minima si maxima pe baza carora doriti sa realizati cautarea operatiunilor de casa."
            + "</div>";
    static final String ajutorSumaMaxima
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "jTFSumamax"
            + "</div>";
    static final String ajutorTipOperatiuneCautare
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Selectati tipul de operatiune cautat: plata sau incasare."
            + "</div>";
    static final String ajutorTipDocumentCautare
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Selectati tipul documentulului de casa cautat."
            + "</div>";
    static final String ajutorCautareDescriere
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "jTFCautareDescriere"
            + "</div>";
    static final String ajutorCautareMoneda
            = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "jCBMonedeCautare"
            + "</div>";
    protected static String avertizarePos
            = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">"
            + "Momentan Smart Bill nu functioneaza cu POS. In cazul in care folositi un astfel de dispozitiv NU utilizati "
            + "registrul de casa din program."
            + "</div>";
    /**
     * Editor-side button set for the last column, assigned in both constructors before the table
     * model is built.
     */
    ArrayList<JButton> butoaneRandEditare;

    /**
     * Creeaza si aseaza componentele ferestrei.
     */
    private void initComponents() {

        tabulatorRegistru = new javax.swing.JTabbedPane();
        panouAdaugare = new javax.swing.JPanel();
        panouAngajat = new javax.swing.JPanel();
        etichetaNumeAngajat = new javax.swing.JLabel();
        butonAdaugaAngajat = new javax.swing.JButton();
        panouDataOperatiune = new javax.swing.JPanel();
        etichetaData = new javax.swing.JLabel();
        etichetaCodAngajat = new javax.swing.JLabel();
        campCnp = new javax.swing.JTextField();
        // The add-tab suggester gets an extra query fragment limiting it to rows with deleted =
        // 'n' ordered by lowercased name; the search suggester and the table cell get no such
        // fragment.
        autosuggesterAngajat = new SBACPanel("angajati","nume","angajat_id"," and deleted = 'n' order by lower(nume) asc",true);
        panouOperatiune = new javax.swing.JPanel();
        etichetaNumeOperatiune = new javax.swing.JLabel();
        comboNumeOperatiune = new javax.swing.JComboBox<>();
        etichetaExplicatie = new javax.swing.JLabel();
        campExplicatie = new javax.swing.JTextField();
        etichetaNumarDocument = new javax.swing.JLabel();
        campNumarDocument = new javax.swing.JTextField();
        etichetaTipOperatiune = new javax.swing.JLabel();
        comboTipOperatiune = new javax.swing.JComboBox<>();
        panouSuma = new javax.swing.JPanel();
        etichetaSuma = new javax.swing.JLabel();
        campSuma = new javax.swing.JTextField();
        comboMoneda = new javax.swing.JComboBox<>();
        etichetaMoneda = new javax.swing.JLabel();
        campCurs = new javax.swing.JTextField();
        etichetaCurs = new javax.swing.JLabel();
        campNrAnexa = new javax.swing.JTextField();
        etichetaNrAnexa = new javax.swing.JLabel();
        panouButoaneAdaugare = new javax.swing.JPanel();
        butonAdaugaOperatiune = new javax.swing.JButton();
        butonResetareAdaugare = new javax.swing.JButton();
        butonSoldInitial = new javax.swing.JButton();
        butonRegistruCasa = new javax.swing.JButton();
        butonInapoiRegistru = new javax.swing.JButton();
        butonIesire = new javax.swing.JButton();
        panouCautare = new javax.swing.JPanel();
        panouCautareCampuri = new javax.swing.JPanel();
        panouCautareStanga = new javax.swing.JPanel();
        etichetaNumeAngajatCautare = new javax.swing.JLabel();
        autosuggesterAngajatCautare = new SBACPanel("angajati","nume","angajat_id");
        etichetaDataInceput = new javax.swing.JLabel();
        panouDataInceput = new javax.swing.JPanel();
        etichetaDataSfarsit = new javax.swing.JLabel();
        panouDataSfarsit = new javax.swing.JPanel();
        panouCautareOperatiune = new javax.swing.JPanel();
        campNumarDocumentCautare = new javax.swing.JTextField();
        etichetaNumarDocumentCautare = new javax.swing.JLabel();
        etichetaNumeOperatiuneCautare = new javax.swing.JLabel();
        etichetaTipOperatiuneCautare = new javax.swing.JLabel();
        comboTipOperatiuneCautare = new javax.swing.JComboBox<>();
        comboNumeOperatiuneCautare = new javax.swing.JComboBox<>();
        panouCautareSuma = new javax.swing.JPanel();
        panouIntervalSuma = new javax.swing.JPanel();
        campSumaMin = new javax.swing.JTextField();
        etichetaSi = new javax.swing.JLabel();
        campSumaMax = new javax.swing.JTextField();
        etichetaMonedaCautare = new javax.swing.JLabel();
        comboMonedaCautare = new javax.swing.JComboBox<>();
        etichetaSumaIntre = new javax.swing.JLabel();
        etichetaExplicatieCautare = new javax.swing.JLabel();
        campExplicatieCautare = new javax.swing.JTextField();
        panouButoaneCautare = new javax.swing.JPanel();
        butonCauta = new javax.swing.JButton();
        butonResetareCautare = new javax.swing.JButton();
        butonRegistruCasaCautare = new javax.swing.JButton();
        butonInapoiRegistruCautare = new javax.swing.JButton();
        panouRezultate = new javax.swing.JPanel();
        panouTabelOperatiuni = new javax.swing.JPanel();
        panouFaraRezultate = new JPanelNoResults();
        panouAjutorContainer = new javax.swing.JPanel();
        panouAjutor = new javax.swing.JEditorPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Operatiuni casa");
        // Each activation checks whether the one-time tip about editing explanations and employees
        // should still be shown.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                afiseazaPopupObservatii(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        panouAdaugare.setLayout(new java.awt.GridBagLayout());

        panouAngajat.setLayout(new java.awt.GridBagLayout());

        etichetaNumeAngajat.setText("Nume angajat");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAngajat.add(etichetaNumeAngajat, gridBagConstraints);

        butonAdaugaAngajat.setMnemonic('a');
        butonAdaugaAngajat.setToolTipText("Adauga angajat");
        butonAdaugaAngajat.setPreferredSize(new java.awt.Dimension(23, 23));
        butonAdaugaAngajat.setContentAreaFilled(false);
        butonAdaugaAngajat.setBorder(null);
        butonAdaugaAngajat.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        butonAdaugaAngajat.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif")); // NOI18N
        butonAdaugaAngajat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adaugaAngajat(evt);
            }
        });
        butonAdaugaAngajat.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorButonAdaugaAngajat(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereButonAngajat(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAngajat.add(butonAdaugaAngajat, gridBagConstraints);

        panouDataOperatiune.setPreferredSize(new java.awt.Dimension(180, 20));
        panouDataOperatiune.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorDataLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereData(evt);
            }
        });
        panouDataOperatiune.setLayout(new javax.swing.BoxLayout(panouDataOperatiune, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAngajat.add(panouDataOperatiune, gridBagConstraints);

        etichetaData.setText("Data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAngajat.add(etichetaData, gridBagConstraints);

        etichetaCodAngajat.setText("Cod angajat");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAngajat.add(etichetaCodAngajat, gridBagConstraints);

        // Read-only; filled only from the selected employee.
        campCnp.setEnabled(false);
        campCnp.setPreferredSize(new java.awt.Dimension(180, 20));
        campCnp.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorCnpLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereCnp(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAngajat.add(campCnp, gridBagConstraints);

        autosuggesterAngajat.setPreferredSize(new java.awt.Dimension(180, 20));
        autosuggesterAngajat.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorAngajatOptionalLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                // Leaving the employee field loads the chosen employee and its last operation.
                alegeAngajatDinLista(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAngajat.add(autosuggesterAngajat, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        panouAdaugare.add(panouAngajat, gridBagConstraints);

        panouOperatiune.setLayout(new java.awt.GridBagLayout());

        etichetaNumeOperatiune.setText("Nume operatiune");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        panouOperatiune.add(etichetaNumeOperatiune, gridBagConstraints);

        comboNumeOperatiune.setPreferredSize(new java.awt.Dimension(180, 20));
        comboNumeOperatiune.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorDocumentSelectatLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereNumeOperatiune(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        panouOperatiune.add(comboNumeOperatiune, gridBagConstraints);

        etichetaExplicatie.setText("Explicatie");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        panouOperatiune.add(etichetaExplicatie, gridBagConstraints);

        campExplicatie.setPreferredSize(new java.awt.Dimension(180, 20));
        campExplicatie.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorExplicatieLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereExplicatie(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouOperatiune.add(campExplicatie, gridBagConstraints);

        etichetaNumarDocument.setText("Numar document");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        panouOperatiune.add(etichetaNumarDocument, gridBagConstraints);

        campNumarDocument.setPreferredSize(new java.awt.Dimension(180, 20));
        campNumarDocument.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorNumarDocumentLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereNumarDocument(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouOperatiune.add(campNumarDocument, gridBagConstraints);

        etichetaTipOperatiune.setText("Tip operatiune");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouOperatiune.add(etichetaTipOperatiune, gridBagConstraints);

        comboTipOperatiune.setPreferredSize(new java.awt.Dimension(180, 20));
        // Any change of type rebuilds the names list from numeOperatiuniPerTip.
        comboTipOperatiune.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                actualizeazaNumeOperatiuni(evt);
            }
        });
        comboTipOperatiune.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorTipOperatiuneLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereTipOperatiune(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouOperatiune.add(comboTipOperatiune, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        panouAdaugare.add(panouOperatiune, gridBagConstraints);

        panouSuma.setLayout(new java.awt.GridBagLayout());

        etichetaSuma.setText("Suma");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(etichetaSuma, gridBagConstraints);

        campSuma.setPreferredSize(new java.awt.Dimension(180, 20));
        campSuma.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorValoareLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereSuma(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(campSuma, gridBagConstraints);

        comboMoneda.setPreferredSize(new java.awt.Dimension(180, 20));
        // A currency change updates the rate field, the action warns about non-RON currencies, and
        // focus shows the currency help.
        comboMoneda.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                actualizeazaCampCurs(evt);
            }
        });
        comboMoneda.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                avertizeazaMonedaRegistru(evt);
            }
        });
        comboMoneda.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                actualizeazaCursLaFocusMoneda(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereMoneda(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(comboMoneda, gridBagConstraints);

        etichetaMoneda.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(etichetaMoneda, gridBagConstraints);

        campCurs.setPreferredSize(new java.awt.Dimension(180, 20));
        campCurs.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorCursLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereCurs(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(campCurs, gridBagConstraints);

        etichetaCurs.setText("Curs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(etichetaCurs, gridBagConstraints);

        campNrAnexa.setPreferredSize(new java.awt.Dimension(180, 20));
        campNrAnexa.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorAnexaLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereAnexa(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(campNrAnexa, gridBagConstraints);

        etichetaNrAnexa.setText("Nr. anexa");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouSuma.add(etichetaNrAnexa, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        panouAdaugare.add(panouSuma, gridBagConstraints);

        panouButoaneAdaugare.setPreferredSize(new java.awt.Dimension(40, 35));
        butonAdaugaOperatiune.setText("Adauga operatiune");
        butonAdaugaOperatiune.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif")); // NOI18N
        butonAdaugaOperatiune.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adaugaOperatiune(evt);
            }
        });
        panouButoaneAdaugare.add(butonAdaugaOperatiune);

        butonResetareAdaugare.setText("Resetare");
        butonResetareAdaugare.setIcon(new javax.swing.ImageIcon("./images/buttons/document_plain.png")); // NOI18N
        butonResetareAdaugare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetareFormularAdaugare(evt);
            }
        });
        panouButoaneAdaugare.add(butonResetareAdaugare);

        butonSoldInitial.setText("Seteaza sold initial");
        butonSoldInitial.setIcon(new javax.swing.ImageIcon("./images/buttons/coins.png")); // NOI18N
        butonSoldInitial.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorSoldInitialLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereSoldInitial(evt);
            }
        });
        panouButoaneAdaugare.add(butonSoldInitial);

        butonRegistruCasa.setText("Registru casa");
        butonRegistruCasa.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butonRegistruCasa.setMaximumSize(new java.awt.Dimension(109, 23));
        butonRegistruCasa.setMinimumSize(new java.awt.Dimension(109, 23));
        butonRegistruCasa.setPreferredSize(new java.awt.Dimension(135, 23));
        butonRegistruCasa.setIcon(new javax.swing.ImageIcon("./images/buttons/report.png"));
        butonRegistruCasa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                raportRegistruCasa(evt);
            }
        });
        panouButoaneAdaugare.add(butonRegistruCasa);

        butonInapoiRegistru.setText("Inapoi la Registru casa");
        butonInapoiRegistru.setActionCommand("Registru casa");
        butonInapoiRegistru.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butonInapoiRegistru.setMaximumSize(new java.awt.Dimension(109, 23));
        butonInapoiRegistru.setMinimumSize(new java.awt.Dimension(109, 23));
        butonInapoiRegistru.setPreferredSize(new java.awt.Dimension(190, 23));
        butonInapoiRegistru.setIcon(new javax.swing.ImageIcon("./images/buttons/arrowNavLeft.png"));
        butonInapoiRegistru.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inapoiLaRegistruAdaugare(evt);
            }
        });
        panouButoaneAdaugare.add(butonInapoiRegistru);

        butonIesire.setText("Iesire");
        butonIesire.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif")); // NOI18N
        butonIesire.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                iesire(evt);
            }
        });
        panouButoaneAdaugare.add(butonIesire);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouAdaugare.add(panouButoaneAdaugare, gridBagConstraints);

        // Tab index 0: entry form.
        tabulatorRegistru.addTab("Adaugare", panouAdaugare);

        panouCautare.setLayout(new java.awt.GridBagLayout());

        panouCautareCampuri.setLayout(new java.awt.GridBagLayout());

        panouCautareStanga.setLayout(new java.awt.GridBagLayout());

        etichetaNumeAngajatCautare.setText("Nume angajat");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareStanga.add(etichetaNumeAngajatCautare, gridBagConstraints);

        autosuggesterAngajatCautare.setPreferredSize(new java.awt.Dimension(140, 20));
        autosuggesterAngajatCautare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorAngajatCautareLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereAngajatCautare(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 25);
        panouCautareStanga.add(autosuggesterAngajatCautare, gridBagConstraints);

        etichetaDataInceput.setText("Data Inceput");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareStanga.add(etichetaDataInceput, gridBagConstraints);

        panouDataInceput.setMinimumSize(new java.awt.Dimension(80, 20));
        panouDataInceput.setPreferredSize(new java.awt.Dimension(140, 20));
        panouDataInceput.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorIntervalDataInceputLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereDataInceput(evt);
            }
        });
        panouDataInceput.setLayout(new javax.swing.BoxLayout(panouDataInceput, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 25);
        panouCautareStanga.add(panouDataInceput, gridBagConstraints);

        etichetaDataSfarsit.setText("Data Sfarsit");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareStanga.add(etichetaDataSfarsit, gridBagConstraints);

        panouDataSfarsit.setMinimumSize(new java.awt.Dimension(80, 20));
        panouDataSfarsit.setPreferredSize(new java.awt.Dimension(140, 20));
        panouDataSfarsit.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorIntervalDataSfarsitLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereDataSfarsit(evt);
            }
        });
        panouDataSfarsit.setLayout(new javax.swing.BoxLayout(panouDataSfarsit, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 25);
        panouCautareStanga.add(panouDataSfarsit, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        panouCautareCampuri.add(panouCautareStanga, gridBagConstraints);

        panouCautareOperatiune.setLayout(new java.awt.GridBagLayout());

        campNumarDocumentCautare.setPreferredSize(new java.awt.Dimension(140, 20));
        campNumarDocumentCautare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ignoraFocusNumarDocumentCautare(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ignoraPierdereFocusNumarDocumentCautare(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 25);
        panouCautareOperatiune.add(campNumarDocumentCautare, gridBagConstraints);

        etichetaNumarDocumentCautare.setText("Numar document");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        panouCautareOperatiune.add(etichetaNumarDocumentCautare, gridBagConstraints);

        etichetaNumeOperatiuneCautare.setText("Nume operatiune  ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareOperatiune.add(etichetaNumeOperatiuneCautare, gridBagConstraints);

        etichetaTipOperatiuneCautare.setText("Tip operatiune");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareOperatiune.add(etichetaTipOperatiuneCautare, gridBagConstraints);

        comboTipOperatiuneCautare.setPreferredSize(new java.awt.Dimension(140, 20));
        comboTipOperatiuneCautare.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                actualizeazaNumeOperatiuniCautare(evt);
            }
        });
        comboTipOperatiuneCautare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorTipCautareLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereTipCautare(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 25);
        panouCautareOperatiune.add(comboTipOperatiuneCautare, gridBagConstraints);

        comboNumeOperatiuneCautare.setPreferredSize(new java.awt.Dimension(140, 20));
        comboNumeOperatiuneCautare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorTipDocumentCautareLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereDocumentCautare(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 25);
        panouCautareOperatiune.add(comboNumeOperatiuneCautare, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        panouCautareCampuri.add(panouCautareOperatiune, gridBagConstraints);

        panouCautareSuma.setLayout(new java.awt.GridBagLayout());

        panouIntervalSuma.setLayout(new javax.swing.BoxLayout(panouIntervalSuma, javax.swing.BoxLayout.LINE_AXIS));

        campSumaMin.setMinimumSize(new java.awt.Dimension(62, 20));
        campSumaMin.setPreferredSize(new java.awt.Dimension(62, 20));
        campSumaMin.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorIntervalValoareLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereSumaMin(evt);
            }
        });
        panouIntervalSuma.add(campSumaMin);

        etichetaSi.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        etichetaSi.setText("si");
        etichetaSi.setPreferredSize(new java.awt.Dimension(16, 14));
        panouIntervalSuma.add(etichetaSi);

        campSumaMax.setMinimumSize(new java.awt.Dimension(62, 20));
        campSumaMax.setPreferredSize(new java.awt.Dimension(62, 20));
        campSumaMax.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ajutorIntervalValoareMaxLaFocus(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                ajutorImplicitLaPierdereSumaMax(evt);
            }
        });
        panouIntervalSuma.add(campSumaMax);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 30);
        panouCautareSuma.add(panouIntervalSuma, gridBagConstraints);

        etichetaMonedaCautare.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareSuma.add(etichetaMonedaCautare, gridBagConstraints);

        comboMonedaCautare.setPreferredSize(new java.awt.Dimension(140, 20));
        // Search currency changes apply only when Cauta is pressed.
        comboMonedaCautare.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                ignoraSchimbareMonedaCautare(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareSuma.add(comboMonedaCautare, gridBagConstraints);

        etichetaSumaIntre.setText("Suma intre ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareSuma.add(etichetaSumaIntre, gridBagConstraints);

        etichetaExplicatieCautare.setText("Explicatie");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareSuma.add(etichetaExplicatieCautare, gridBagConstraints);

        campExplicatieCautare.setPreferredSize(new java.awt.Dimension(140, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautareSuma.add(campExplicatieCautare, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        panouCautareCampuri.add(panouCautareSuma, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautare.add(panouCautareCampuri, gridBagConstraints);

        panouButoaneCautare.setPreferredSize(new java.awt.Dimension(800, 35));
        butonCauta.setText("Cauta");
        butonCauta.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif")); // NOI18N
        butonCauta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cautaOperatiuni(evt);
            }
        });
        panouButoaneCautare.add(butonCauta);

        butonResetareCautare.setText("Resetare");
        butonResetareCautare.setIcon(new javax.swing.ImageIcon("./images/buttons/document_plain.png")); // NOI18N
        butonResetareCautare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetareCautare(evt);
            }
        });
        panouButoaneCautare.add(butonResetareCautare);

        butonRegistruCasaCautare.setText("Registru casa");
        butonRegistruCasaCautare.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butonRegistruCasaCautare.setMaximumSize(new java.awt.Dimension(109, 23));
        butonRegistruCasaCautare.setMinimumSize(new java.awt.Dimension(109, 23));
        butonRegistruCasaCautare.setPreferredSize(new java.awt.Dimension(135, 23));
        butonRegistruCasaCautare.setIcon(new javax.swing.ImageIcon("./images/buttons/report.png"));
        butonRegistruCasaCautare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                raportRegistruCautare(evt);
            }
        });
        panouButoaneCautare.add(butonRegistruCasaCautare);

        butonInapoiRegistruCautare.setText("Inapoi la Registru casa");
        butonInapoiRegistruCautare.setActionCommand("Registru casa");
        butonInapoiRegistruCautare.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butonInapoiRegistruCautare.setMaximumSize(new java.awt.Dimension(109, 23));
        butonInapoiRegistruCautare.setMinimumSize(new java.awt.Dimension(109, 23));
        butonInapoiRegistruCautare.setPreferredSize(new java.awt.Dimension(190, 23));
        butonInapoiRegistruCautare.setIcon(new javax.swing.ImageIcon("./images/buttons/arrowNavLeft.png"));
        butonInapoiRegistruCautare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inapoiLaRegistruCautare(evt);
            }
        });
        panouButoaneCautare.add(butonInapoiRegistruCautare);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouCautare.add(panouButoaneCautare, gridBagConstraints);

        // Tab index 1: search form, the index aplicaFiltre checks.
        tabulatorRegistru.addTab("Cautare", panouCautare);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(tabulatorRegistru, gridBagConstraints);

        panouRezultate.setBorder(javax.swing.BorderFactory.createTitledBorder("Operatiuni"));
        panouRezultate.setLayout(new java.awt.GridBagLayout());

        panouTabelOperatiuni.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        panouRezultate.add(panouTabelOperatiuni, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(panouRezultate, gridBagConstraints);

        // Shown instead of panouRezultate when the listing is empty.
        panouFaraRezultate.setLabel("\nNu exista nici o operatiune care sa corespunda criteriilor de cautare!");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(panouFaraRezultate, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        getContentPane().add(panouAjutorContainer, gridBagConstraints);

        panouAjutor.setContentType("text/html");
        panouAjutor.setEditable(false);
        panouAjutor.setMinimumSize(new java.awt.Dimension(15, 20));
        panouAjutor.setPreferredSize(new java.awt.Dimension(500, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        getContentPane().add(panouAjutor, gridBagConstraints);

        pack();
    }

    /**
     * An empty id means nothing was picked from the list, so the current values stay; otherwise
     * the CNP is filled, focus moves to the type combo and the employee's last operation is
     * preselected.
     */
    private void alegeAngajatDinLista(java.awt.event.FocusEvent evt) {
        if ("".equals(autosuggesterAngajat.getIdOfSelectedItem())) {
            return;
        }
        int id = Integer.parseInt(autosuggesterAngajat.getIdOfSelectedItem());
        angajat = Angajat.get(id);
        campCnp.setText(angajat.getCnp());
        comboTipOperatiune.requestFocus();
        selecteazaUltimaOperatiune(angajat);
    }

    /**
     * Does nothing for an empty or missing type; otherwise shows only the names belonging to the
     * chosen type.
     */
    private void actualizeazaNumeOperatiuni(java.awt.event.ItemEvent evt) {
        if (comboTipOperatiune.getSelectedItem() == null || comboTipOperatiune.getSelectedItem().toString().isEmpty()) {
            return;
        }
        comboNumeOperatiune.setModel(new DefaultComboBoxModel(numeOperatiuniPerTip.get(comboTipOperatiune.getSelectedItem())));
    }

    /**
     * Clears only the operation and amount panels, so the employee stays, then preselects that
     * employee's last operation again.
     */
    private void resetareFormularAdaugare(java.awt.event.ActionEvent evt) {
        Common.clearPanel(panouOperatiune);
        Common.clearPanel(panouSuma);
        selecteazaUltimaOperatiune(Angajat.find(campCnp.getText(), autosuggesterAngajat.getText()));
    }

    private void adaugaOperatiune(java.awt.event.ActionEvent evt) {
        salveazaOperatiune();
    }

    private void iesire(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

    /**
     * Clears every search field and puts back the start date kept in dataInitiala and today as the
     * end; the listing itself is not reloaded until Cauta is pressed.
     */
    private void resetareCautare(java.awt.event.ActionEvent evt) {
        Common.clearPanel(panouCautare);
        try {
            dataInceput.setDate(dataInitiala);
            dataSfarsit.setDate(new Date());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }

    private void cautaOperatiuni(java.awt.event.ActionEvent evt) {
        aplicaFiltre();
    }

    /**
     * Hides the rate field for RON. For other currencies it fills the current rate of the chosen
     * currency, so the field never keeps the rate of the previous one. A rate typed by hand is
     * kept until the currency changes.
     */
    private void actualizeazaCampCurs(java.awt.event.ItemEvent evt) {
        if (comboMoneda.getSelectedItem() == null) {
            return;
        } else {
            String mon = ((Moneda) comboMoneda.getSelectedItem()).getSimbol();
            if (mon.equals("RON")) {
                // For RON both the field and its label are hidden, and salveazaOperatiune then
                // uses a rate of 1.
                campCurs.setVisible(false);
                etichetaCurs.setVisible(false);
            } else {
                String curs = Common.getExchangeRate(mon);
                campCurs.setText(curs);
                campCurs.setVisible(true);
                etichetaCurs.setVisible(true);
                actualizeazaAjutorMoneda();
            }
        }
    }

    /**
     * After the employee dialog confirms, reloads the name list used to validate table edits and
     * fills the form with the most recently inserted employee.
     */
    private void adaugaAngajat(java.awt.event.ActionEvent evt) {
        JDialogNomenclatorAngajati jdna = new JDialogNomenclatorAngajati(Common.getMainFrame(), true);
        jdna.setVisible(true);
        if (jdna.isFinalized()) {
            int aid = Angajat.getLastInsertedId();
            if (numeAngajati != null) {
                numeAngajati.clear();
            }
            numeAngajati = Angajat.getAngajati();
            Angajat angajat = null;
            try {
                angajat = Angajat.get(aid);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (angajat != null) {
                autosuggesterAngajat.setText(angajat.getNume());
                campCnp.setText(angajat.getCnp());
            }
        }
    }

    /**
     * Uses filtruNumeOperatiuni, so the list starts with "Toate".
     */
    private void actualizeazaNumeOperatiuniCautare(java.awt.event.ItemEvent evt) {
        if (comboTipOperatiuneCautare.getSelectedItem() == null || comboTipOperatiuneCautare.getSelectedItem().toString().isEmpty()) {
            return;
        }
        comboNumeOperatiuneCautare.setModel(new DefaultComboBoxModel(filtruNumeOperatiuni.get(comboTipOperatiuneCautare.getSelectedItem())));
    }

    private void ignoraSchimbareMonedaCautare(java.awt.event.ItemEvent evt) {
    }

    /**
     * Focus-lost handlers such as this one restore the default help text.
     */
    private void ajutorImplicitLaPierdereAngajatCautare(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorSoldInitialLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorSoldInitial);
    }

    private void ajutorImplicitLaPierdereSoldInitial(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorAngajatOptionalLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorAngajatOptional);
    }

    private void ajutorButonAdaugaAngajat(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorGol);
    }

    private void ajutorImplicitLaPierdereButonAngajat(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorCnpLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorCnp);
    }

    private void ajutorImplicitLaPierdereCnp(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorDataLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorData);
    }

    private void ajutorImplicitLaPierdereData(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorTipOperatiuneLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorTipOperatiune);
    }

    private void ajutorImplicitLaPierdereTipOperatiune(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorDocumentSelectatLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorDocumentSelectat);
    }

    private void ajutorImplicitLaPierdereNumeOperatiune(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorNumarDocumentLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorNumarDocument);
    }

    private void ajutorImplicitLaPierdereNumarDocument(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorExplicatieLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorExplicatie);
    }

    private void ajutorImplicitLaPierdereExplicatie(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorValoareLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorValoare);
    }

    private void ajutorImplicitLaPierdereSuma(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void actualizeazaCursLaFocusMoneda(java.awt.event.FocusEvent evt) {
        actualizeazaAjutorMoneda();
    }

    private void ajutorImplicitLaPierdereMoneda(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorCursLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorCurs);
    }

    private void ajutorImplicitLaPierdereCurs(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorAnexaLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorAnexa);
    }

    private void ajutorImplicitLaPierdereAnexa(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void raportRegistruCasa(java.awt.event.ActionEvent evt) {
        deschideRegistruCasa();
    }

    /**
     * The report dialog is modal, so the wait cursor stays on until it closes; it receives the
     * current interval from the pickers.
     */
    private void deschideRegistruCasa() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogRaportOperatiuni(Common.getMainFrame(), true, dataInceput.getDate(), dataSfarsit.getDate()).setVisible(true);
        setCursor(null);
    }

    /**
     * After the tip is shown the flag is set to "true", so later activations skip it; invokeLater
     * lets the activation finish before the message appears.
     */
    private void afiseazaPopupObservatii(java.awt.event.WindowEvent evt) {
        if (new Config().getValue("hide_popup_observatii_oper").equals("false")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Messages.showSuccess(JDialogOperatiuniCasa.this, "<html>Pentru fiecare "
                            + "operatiune de casa introdusa puteti nota rapid diverse observatii in coloana <b>explicatie</b>. "
                            + "<br>Pentru a putea nota in tabel dati click pe celula si completati textul dorit. "
                            + "Explicatia notata aici va fi afisata in <b>registru de casa</b>. <br>De asemenea puteti"
                            + " modifica angajatul "
                            + "corespunzator fiecarei operatiuni prin selectare din lista de <b>angajati</b>.</html>", "Atentie");
                    new Config().setValue("hide_popup_observatii_oper", "true");
                }
            });
        }
    }

    private void ajutorImplicitLaPierdereIntervalData(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorImplicitLaPierdereDataInceput(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorImplicitLaPierdereDataSfarsit(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorImplicitLaPierdereSumaMin(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorImplicitLaPierdereSumaMax(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorImplicitLaPierdereTipCautare(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorImplicitLaPierdereDocumentCautare(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorAngajatCautareLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorAngajatCautare);
    }

    private void ajutorIntervalDataInceputLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorIntervalData);
    }

    private void ajutorIntervalDataSfarsitLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorIntervalDataCautare);
    }

    private void ajutorIntervalDataCautareLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorIntervalDataCautare);
    }

    private void ajutorIntervalDataSfarsitCautareLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorIntervalDataCautare);
    }

    private void ajutorImplicitLaPierdereIntervalSfarsit(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorPrincipal);
    }

    private void ajutorIntervalValoareLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorIntervalValoare);
    }

    private void ajutorIntervalValoareMaxLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorIntervalValoare);
    }

    private void ajutorTipCautareLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorTipOperatiuneCautare);
    }

    private void ajutorTipDocumentCautareLaFocus(java.awt.event.FocusEvent evt) {
        panouPrincipal.setText(ajutorTipDocumentCautare);
    }

    /**
     * The back buttons close this dialog, returning to whatever opened it.
     */
    private void inapoiLaRegistruAdaugare(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void inapoiLaRegistruCautare(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void raportRegistruCautare(java.awt.event.ActionEvent evt) {
        deschideRegistruCasa();
    }

    /**
     * Deferred so the new selection is in place. Non-RON currencies warn that the register is kept
     * only in RON. With no selection there is no Moneda, and the resulting exception is printed.
     */
    private void avertizeazaMonedaRegistru(java.awt.event.ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Moneda mon = (Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex());
                    if (!mon.getSimbol().equals("RON")) {
                        Messages.showWarning(JDialogOperatiuniCasa.this, "Atentie! Deocamdata programul genereaza Registrul de casa"
                                + " numai in RON!", "Atentie");
                    }
                    actualizeazaAjutorMoneda();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void ignoraFocusNumarDocumentCautare(java.awt.event.FocusEvent evt) {
    }

    private void ignoraPierdereFocusNumarDocumentCautare(java.awt.event.FocusEvent evt) {
    }

    private void actualizeazaAjutorMoneda() {
        panouPrincipal.setText(ajutorMoneda);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                JDialogOperatiuniCasa dialog = new JDialogOperatiuniCasa(null, true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Widget fields assigned in initComponents; nothing may touch them before it runs.
     */
    private javax.swing.JButton butonResetareCautare;
    private norsatro.swingutils.autosuggesters.SBACPanel autosuggesterAngajat;
    private norsatro.swingutils.autosuggesters.SBACPanel autosuggesterAngajatCautare;
    private javax.swing.JButton butonAdaugaAngajat;
    private javax.swing.JButton butonAdaugaOperatiune;
    private javax.swing.JButton butonCauta;
    private javax.swing.JButton butonIesire;
    private javax.swing.JButton butonInapoiRegistru;
    private javax.swing.JButton butonInapoiRegistruCautare;
    private javax.swing.JButton butonRegistruCasa;
    private javax.swing.JButton butonRegistruCasaCautare;
    private javax.swing.JButton butonResetareAdaugare;
    private javax.swing.JButton butonSoldInitial;
    private javax.swing.JTextField campCnp;
    private javax.swing.JTextField campCurs;
    private javax.swing.JTextField campExplicatie;
    private javax.swing.JTextField campExplicatieCautare;
    private javax.swing.JTextField campNrAnexa;
    private javax.swing.JTextField campNumarDocument;
    private javax.swing.JTextField campNumarDocumentCautare;
    private javax.swing.JTextField campSuma;
    private javax.swing.JTextField campSumaMax;
    private javax.swing.JTextField campSumaMin;
    private javax.swing.JComboBox comboMoneda;
    private javax.swing.JComboBox comboMonedaCautare;
    private javax.swing.JComboBox comboNumeOperatiune;
    private javax.swing.JComboBox comboNumeOperatiuneCautare;
    private javax.swing.JComboBox comboTipOperatiune;
    private javax.swing.JComboBox comboTipOperatiuneCautare;
    private javax.swing.JLabel etichetaCodAngajat;
    private javax.swing.JLabel etichetaCurs;
    private javax.swing.JLabel etichetaData;
    private javax.swing.JLabel etichetaDataInceput;
    private javax.swing.JLabel etichetaDataSfarsit;
    private javax.swing.JLabel etichetaExplicatie;
    private javax.swing.JLabel etichetaExplicatieCautare;
    private javax.swing.JLabel etichetaMoneda;
    private javax.swing.JLabel etichetaMonedaCautare;
    private javax.swing.JLabel etichetaNrAnexa;
    private javax.swing.JLabel etichetaNumeAngajat;
    private javax.swing.JLabel etichetaNumeAngajatCautare;
    private javax.swing.JLabel etichetaNumeOperatiune;
    private javax.swing.JLabel etichetaNumeOperatiuneCautare;
    private javax.swing.JLabel etichetaNumarDocument;
    private javax.swing.JLabel etichetaNumarDocumentCautare;
    private javax.swing.JLabel etichetaSi;
    private javax.swing.JLabel etichetaSuma;
    private javax.swing.JLabel etichetaSumaIntre;
    private javax.swing.JLabel etichetaTipOperatiune;
    private javax.swing.JLabel etichetaTipOperatiuneCautare;
    private javax.swing.JPanel panouAdaugare;
    private javax.swing.JEditorPane panouAjutor;
    private javax.swing.JPanel panouAjutorContainer;
    private javax.swing.JPanel panouAngajat;
    private javax.swing.JPanel panouButoaneAdaugare;
    private javax.swing.JPanel panouButoaneCautare;
    private javax.swing.JPanel panouCautare;
    private javax.swing.JPanel panouCautareCampuri;
    private javax.swing.JPanel panouCautareOperatiune;
    private javax.swing.JPanel panouCautareStanga;
    private javax.swing.JPanel panouCautareSuma;
    private javax.swing.JPanel panouDataInceput;
    private javax.swing.JPanel panouDataOperatiune;
    private javax.swing.JPanel panouDataSfarsit;
    private JPanelNoResults panouFaraRezultate;
    private javax.swing.JPanel panouIntervalSuma;
    private javax.swing.JPanel panouOperatiune;
    private javax.swing.JPanel panouRezultate;
    private javax.swing.JPanel panouSuma;
    private javax.swing.JPanel panouTabelOperatiuni;
    private javax.swing.JTabbedPane tabulatorRegistru;

}
