package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.Ajutor;
import norsatro.utils.SBStringUtils;

public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener {

    static final String tooltipMoneda = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Alegeti moneda in care a fost emis-o documentul.<br/> " +
            "Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/> " +
            "Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. <br/> " +
            "</div>";
    static final String tooltipInfoSuplimentare = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Informatii suplimentare referitoare la factura.</div>";
    static final String tooltipFurnizorNou = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> " +
            "Dupa finalizarea documentului, toate datele referitoare la acest furnizor " +
            "vor fi memorate in nomenclatorul de furnizori.</div>";
    static final String tooltipCif = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Codul de Identificare Fiscala al furnizorului (ex: RO12345678) <br/> " +
            "Atentie la atributul RO in functie de statutul furnizorului: platitor sau neplatitor de TVA</div>";
    static final String tooltipNrRegCom = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului " +
            "</div>";
    static final String TIP_DATA_SCADENTA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Selectati data scadentei pentru acest document" +
            "</div>";
    static final String hintTotalFaraTva = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul fara TVA.<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general," +
            " in functie de cota de TVA aleasa." +
            "</div>";

    SBDatePicker dataIncasarePicker = new SBDatePicker(new Date());
    int furnizorId = -1;
    boolean platitorTva = true;
    protected BigDecimal totalWithoutVat = BigDecimal.valueOf(0, 2);
    protected BigDecimal totalVat = BigDecimal.valueOf(0, 2);
    protected BigDecimal valoareTotala = BigDecimal.valueOf(0, 2);
    protected BigDecimal reverseChargeBase = BigDecimal.valueOf(0, 2);
    protected int numarZecimale = 2;
    Furnizor furnizor;
    Furnizor furnizorNou;
    int idIncasare = -1;
    DocumentAchizitie documentAchizitie = null;
    char tipDocument = 'n';
    ArrayList<norsatro.db.beans.IncasarePlata> listaPlati;
    private ArrayList<HashMap> listaNIRuri;
    boolean documentEditat = false;
    protected javax.swing.JComboBox comboCotaTva;
    protected javax.swing.JCheckBox checkLegat;
    protected javax.swing.JComboBox comboMoneda;
    protected javax.swing.JComboBox comboZecimale;
    protected javax.swing.JComboBox comboTipIncasare;
    protected javax.swing.JCheckBox checkPlata;
    protected javax.swing.JCheckBox checkSDD;
    protected javax.swing.JCheckBox addPaymentCheckBox;
    protected javax.swing.JEditorPane editorPlati;
    protected javax.swing.JEditorPane editorPaneTaxareInversa;
    protected javax.swing.JEditorPane editorNIR;
    protected javax.swing.JFormattedTextField campTotalFaraTva;
    protected javax.swing.JFormattedTextField campTotalTva;
    protected javax.swing.JFormattedTextField campAltaValoare;
    protected javax.swing.JLabel etichetaSeriePlata;
    protected javax.swing.JLabel etichetaChitanta;
    protected javax.swing.JLabel etichetaTipPlata;
    protected javax.swing.JLabel etichetaNumarIncasare;
    protected javax.swing.JPanel invoiceDataPanel;
    protected javax.swing.JPanel panelDataIncasare;
    protected javax.swing.JPanel panelFurnizor;
    protected javax.swing.JPanel panelFurnizorNou;
    protected javax.swing.JPanel panelInfoPlati;
    protected javax.swing.JPanel panelAjutor;
    protected javax.swing.JPanel nirPanel;
    protected javax.swing.JPanel helpPanel;
    protected javax.swing.JScrollPane scrollNIR;
    protected javax.swing.JTextArea areaAdresa;
    protected javax.swing.JTextField campBanca2;
    protected javax.swing.JTextField campCif;
    protected SBACPanel acIncasari;
    protected javax.swing.JTextField campCodFurnizor;
    protected javax.swing.JTextField campCurs;
    protected SBACPanel acFurnizor;
    protected javax.swing.JTextField campBanca;
    protected javax.swing.JTextField campDenumire;
    protected javax.swing.JTextField addressField;
    protected SBACPanel acJudet;
    protected javax.swing.JTextField campLocalitate;
    protected javax.swing.JTextField bankField;
    protected javax.swing.JTextField campNumarFactura;
    protected javax.swing.JTextField campPersoanaContact;
    protected javax.swing.JTextField campAdresa;
    protected javax.swing.JTextField campSerieNumar;
    protected javax.swing.JTextField campFax;
    protected javax.swing.JTextField campTelefon;
    protected javax.swing.JTextField campValoarePlata;

    private void rebuildIncasariPanel() {
        // The suggester is removed and rebuilt because its query is fixed when it is constructed.
        // Supplier, CIF or currency changes only take effect in a new instance.
        invoiceDataPanel.remove(acIncasari);
        acIncasari = null;
        String moneda = ((Moneda) comboMoneda.getSelectedItem()).getSimbol();
        String query = "";
        if (documentEditat) {
            // When an existing document is edited, the UNION adds back the receipt already linked
            // by idIncasare. The other filters drop cancelled or mismatched receipts, and without
            // this branch that receipt could disappear from the suggestions.
            query = " and chitanta = 'y' and tip_incasare_plata = 'i'  and denumire_client LIKE "
                    + Common.likePattern(acFurnizor.getText()) + " and moneda = '" + moneda + "' " + " and cif_client LIKE "
                    + Common.likePattern(campCif.getText()) + " and anulata = 'n' "
                    + " UNION "
                    + " SELECT inc.incasare_id as incasare_id, inc.serie || inc.numar AS numar FROM incasari AS inc "
                    + " WHERE chitanta = 'y' AND inc.incasare_id = " + idIncasare;
        } else {
            query = " and chitanta = 'y' and tip_incasare_plata = 'i'  and denumire_client LIKE "
                    + Common.likePattern(acFurnizor.getText()) + " and cif_client LIKE " + Common.likePattern(campCif.getText())
                    + " and moneda = '" + moneda + "' " + " and anulata = 'n' ";
        }
        acIncasari = new SBACPanel("incasari", "numar", "incasare_id", query, false);
        acIncasari.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                JDialogFacturaAchizitie.this.onSaveMouseEntered(evt);
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent evt) {
                JDialogFacturaAchizitie.this.onSaveMouseExited(evt);
            }
        });
        acIncasari.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                JDialogFacturaAchizitie.this.onChitantaFocusGained(evt);
            }
        });
        acIncasari.setAlertIfNoMatch(true);
        acIncasari.setPreferredSize(new java.awt.Dimension(116, 22));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 2, 0);
        gridBagConstraints.weightx = 0.01;
        invoiceDataPanel.add(acIncasari, gridBagConstraints);
        if (checkPlata.isSelected()) {
            invoiceDataPanel.setVisible(true);
        } else {
            invoiceDataPanel.setVisible(false);
        }
        // A fresh document listener is attached to each new instance, since the old one left with
        // the removed panel.
        acIncasari.getSbTextField().getDocument().addDocumentListener(new ACDocumentListener());
    }

    /**
     * Any text in the receipt field locks amount, date and currency so they stay those of the
     * receipt. They unlock only once the field is emptied again.
     */
    private class ACDocumentListener implements DocumentListener {

        public ACDocumentListener() {
        }

        public void changedUpdate(DocumentEvent e) {
        }

        public void insertUpdate(DocumentEvent e) {
            if (e.getDocument().getLength() > 0) {
                campValoarePlata.setEnabled(false);
                dataIncasarePicker.setEnabled(false);
                comboMoneda.setEnabled(false);
            }
        }

        public void removeUpdate(DocumentEvent e) {
            if (e.getDocument().getLength() == 0) {
                campValoarePlata.setEnabled(true);
                dataIncasarePicker.setEnabled(true);
                comboMoneda.setEnabled(true);
            }
        }
    }

    /**
     * A receipt series of type 'c' must exist first. A client installation cannot define one
     * locally and stops here. Otherwise the user may open configuration, and the series is checked
     * again afterwards.
     */
    private void emiteChitanta() {
        if (!Common.seriesExists('c')) {
            if (Common.isClient()) {
                Messages.showWarning(this, "Trebuie sa definiti o serie pentru chitante pe server inainte de a le emite!",
                        "Atentie");
                return;
            } else if (Messages.askYesNo(this,
                    "Trebuie sa definiti o serie pentru chitante inainte de a le emite. \nDoriti sa definiti una acum?",
                    "Atentie ") == JOptionPane.YES_OPTION) {
                new JDialogConfigurare(this, true, 1, 'c');
            }
        }
        if (Common.seriesExists('c')) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JDialogChitanta jdc = new JDialogChitanta(this, true);
            jdc.setShowNextDocButton(false);
            furnizor = readFurnizor(panelFurnizor);
            // A supplier typed as new has no name in the selection panel, so the new supplier name
            // field is used instead.
            if (furnizor.getDenumire().isEmpty()) {
                furnizor.setDenumire(campDenumire.getText());
            }
            jdc.fillFromSupplier(
                    furnizor,
                    campValoarePlata.getText(), Common.formatDataAfisare.format(dataIncasarePicker.getDate()).toString(),
                    ((Moneda) comboMoneda.getSelectedItem()).getSimbol(), new BigDecimal(campCurs.getText().replaceAll(",", ".")));

            jdc.setVisible(true);
            // incasarePlata stays null when the receipt dialog is closed without saving, and then
            // nothing is filled in.
            if (jdc.incasarePlata != null) {
                setChitantaSelectata(jdc.incasarePlata.getSerie() + jdc.incasarePlata.getNumar(), jdc.incasarePlata.getValoare() + "",
                        jdc.incasarePlata.getData_incasare(), jdc.incasarePlata.getIncasare_id(), jdc.incasarePlata.getMoneda());
            }
            setCursor(null);
        }
    }

    /**
     * The panel is rebuilt before filling in the receipt, so the new suggester holds the
     * just-issued receipt. idIncasare is set afterwards, and amount and date are locked to the
     * receipt values.
     */
    private void setChitantaSelectata(String serieNumar, String valoare, String data, int id, String moneda) {
        rebuildIncasariPanel();
        fillChitanta(serieNumar, valoare, data, moneda);
        idIncasare = id;
        campValoarePlata.setEnabled(false);
        dataIncasarePicker.setEnabled(false);
    }

    /**
     * Completeaza campurile pentru datele chitantei
     * 
     * @param serieNumar
     *            - seria si numarul chitantei
     * @param valoare
     *            -valoarea chitantei
     * @param data
     *            - data incasarii
     * @param moneda
     *            - moneda in care a fost emisa chitanta
     * 
     */
    private void fillChitanta(String serieNumar, String valoare, String data, String moneda) {
        campSerieNumar.setText(serieNumar);
        // An empty value keeps the amount already entered.
        if (!valoare.isEmpty()) {
            campValoarePlata.setText(valoare);
        }
        // The currency is matched by equals against each combo element. If nothing matches, the
        // current selection is kept.
        for (int i = 0; i < comboMoneda.getItemCount(); i++) {
            if (comboMoneda.getModel().getElementAt(i).equals(moneda)) {
                comboMoneda.setSelectedIndex(i);
            }
        }
        try {
            dataIncasarePicker.setDate(Common.formatDataBd.parse(data));
        } catch (PropertyVetoException ex) {
            Logger.getLogger(JDialogFacturaAchizitie.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        acIncasari.setText(serieNumar);
        acIncasari.getSbTextField().setSelectedItem(serieNumar);
    }

    private void setValoarePlatita(boolean fortat) {
        // The && binds tighter than ||. The amount is overwritten when forced on a non-storno
        // document, and on a storno ('s') document whenever no receipt is chosen, whatever the
        // value of fortat.
        boolean schimba = fortat && tipDocument != 's' || (tipDocument == 's' && !isChitantaAleasa());
        if (schimba) {
            campValoarePlata.setText(
                    valoareTotala.compareTo(BigDecimal.ZERO) < 0 ? valoareTotala.negate().toString() : valoareTotala.toString());
        }
    }

    private void alegeNIR() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // A supplier must be chosen, or the new supplier panel must be showing. A new supplier has
        // no issued NIRs to pick from.
        if (furnizorId == -1 && !panelFurnizorNou.isShowing()) {
            Messages.showWarning(this, "Alegeti intai furnizorului!", "Atentie");
            setCursor(null);
            return;
        }
        if ((furnizorNou != null) && (panelFurnizorNou.isShowing())) {
            Messages.showWarning(this, "Pentru un Furnizor Nou nu exista documente emise cu Smart Bill!", "Atentie");
            setCursor(null);
            return;
        }
        JDialogAlegeNirFactura dlg = new JDialogAlegeNirFactura(this, true, acFurnizor.getText(), campCif.getText(), furnizorId,
                getListaIdNIRuri());
        dlg.setVisible(true);
        // Newly chosen NIRs are appended to those already linked. The summary is redrawn only when
        // the dialog returned at least one.
        if (listaNIRuri != null && listaNIRuri.size() > 0) {
            listaNIRuri.addAll(dlg.getListaNIRuri());
        } else {
            setListaNIRuri(dlg.getListaNIRuri());
        }
        if (dlg.getListaNIRuri().size() > 0) {
            scrollNIR.setVisible(true);
            editorNIR.setText(buildNIRInfo(listaNIRuri));
        }
        setCursor(null);
    }

    private String buildNIRInfo(ArrayList<HashMap> NIRuri) {
        int size = NIRuri.size();
        String text = "Factura este document insotitor pentru:";
        String formatFornt = "<div style=\"color:3C3C3C;font-family:Tahoma;font-size:11;margin:1px;text-align:left;\">";
        String formatRows = "<tr align=\"left\" bottom=\"middle\">";
        String formatTable = "<table table class=\"bottomBorder\"; width=\"100%\";";
        // With more than 4 entries the caption gets its own header row across two columns. With 4
        // or fewer it sits in a 30% wide first cell on the same row as the entries.
        String infoNIR = formatFornt + formatTable + ((size > 4) ? "<tr><th colspan=\"2\">" + formatFornt + text + "</div></th></tr>" : "")
                + formatRows + ((size > 4) ? "" : "<td width=\"30%\"><b>" + text + "</b</td>");
        BigDecimal z = BigDecimal.ONE;
        for (int i = 0; i < size; i++) {
            HashMap nir = NIRuri.get(i);
            infoNIR += " <td><b>" + nir.get("numar") + "</b>," + " din " + nir.get("data") + "</td>";
            // rand nou dupa fiecare 6 NIR-uri
            if (BigDecimal.valueOf(i + 1).divide(new BigDecimal(6), new MathContext(20, RoundingMode.HALF_UP))
                    .compareTo(z) == 0) {
                infoNIR += "</tr> " + formatRows;
                z = z.add(BigDecimal.ONE);
            }
        }
        infoNIR += "</tr> </table> </div>";
        return infoNIR;
    }

    /**
     * Construieste tabelul HTML cu platile facturii
     */
    private void buildPlatiInfo() {
        String randText = "<td><div style=\"font-family:Tahoma;font-size:11;text-align:center;\">";
        String randNumar = "<td><div style=\"font-family:Tahoma;font-size:11;text-align:right;\">";
        String randAlbText = "<td bgcolor=\"#FFFFFF\"><div style=\"font-family:Tahoma;font-size:11;text-align:center;\">";
        String randAlbNumar = "<td bgcolor=\"#FFFFFF\"><div style=\"font-family:Tahoma;font-size:11;text-align:right;\">";
        Color co = Common.greyBlueColor;
        String rand = "</div></td>";
        String infoPlati = "<table table class=\"bottomBorder\"; width=\"100%\";";
        String text = "";
        String textNumar = "";
        for (int i = 0; i < listaPlati.size(); i++) {
            IncasarePlata incasarePlata = listaPlati.get(i);
            // Odd rows have a white background, which alternates the shading between rows.
            if (i % 2 == 1) {
                text = randAlbText;
                textNumar = randAlbNumar;
            } else {
                text = randText;
                textNumar = randNumar;
            }

            // Only a receipt ('i' with chitanta 'y') shows series plus number. Other payments show
            // the number alone.
            String numar = incasarePlata.getTipIncasarePlata() == 'i' && incasarePlata.getChitanta() == 'y'
                    ? incasarePlata.getSerie() + incasarePlata.getNumar()
                    : incasarePlata.getNumar();
            String dataincasare = "";
            try {
                // If the stored date cannot be parsed, the cell is left empty and the row is still
                // shown.
                dataincasare = Common.formatDataAfisare.format(Common.formatDataBd.parse(incasarePlata.getData_incasare()));
            } catch (ParseException e) {
            }

            infoPlati += "<tr align=\"center\" bottom=\"middle\">" + text + (i + 1) + rand + text + incasarePlata.getTipIncasare() + rand
                    + text + numar + rand + text + dataincasare + rand + textNumar + incasarePlata.getValoare() + rand + "</tr>";
        }
        infoPlati += "</table>";
        editorPlati.setText(infoPlati);
        panelInfoPlati.setVisible(true);
    }

    private void updateCotaTva(boolean clicked) {
        boolean tInv = true;
        boolean sdd = true;
        CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
        if (c.getTvaId() != -1) {
            tInv = c.isTaxareInversa();
            // SDD applies only to a non reverse charge rate of 0 percent whose id is not 6. When
            // no rate is picked (id -1), both flags stay true and every help and NIR panel is
            // shown.
            sdd = !tInv && 0 == c.getProcent() && c.getTvaId() != 6;
        }
        helpPanel.setVisible(tInv);
        addPaymentCheckBox.setVisible(tInv);
        panelAjutor.setVisible(tInv || sdd);
        nirPanel.setVisible(sdd);
        checkSDD.setVisible(sdd);
        nirPanel.setVisible(sdd);
        if (tInv) {
            editorPaneTaxareInversa.setText("<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">Bifati si completati valorile corecte pentru produsele carora le-a fost aplicata taxarea inversa pe factura furnizorului. Detalii referitoare la taxarea inversa gasiti <a href=\"http://www.gestiune-stocuri.ro/ajutor/taxare-inversa-SDD_SFDD/?s=5a11/\">aici</a>.</div>");
            panelAjutor.setPreferredSize(new Dimension(385, 35));
        } else {
            if (sdd) {
                editorPaneTaxareInversa.setText("<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">Bifati si completati valorile corecte pentru produsele de pe factura furnizorului carora le corespund cotele SDD/SFDD. Aceste valori nu sunt luate in considerare in Declaratia D394</div>");
                panelAjutor.setPreferredSize(new Dimension(385, 45));
            }
        }
        updateNedeductibilPanel(clicked);
        updateTvaDeductibilPanel(clicked);
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if ((event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) && (event.getURL() != null)) {
            openLink(event.getURL().toString());
        }
    }

    public void openLink(String adresa) {
        if (Desktop.isDesktopSupported()) {
            try {
                Ajutor.afiseazaPagina("Taxarea_inversa_si_produse_SDD_SFDD.htm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadFurnizor(FocusEvent evt) {
        String id = acFurnizor.getIdOfSelectedItem();
        if (!id.equals("")) {
            String query = "SELECT * FROM furnizori WHERE furnizor_id = ? ";
            try {
                Vector<Object> params = new Vector<Object>();
                params.add(new Integer(id));
                ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
                if (rs.next()) {
                    campCif.setText(rs.getString("cif"));
                    campAdresa.setText(rs.getString("reg_com"));
                    campCodFurnizor.setText(rs.getString("cod_furnizor"));
                    areaAdresa.setText(rs.getString("adresa"));
                    campLocalitate.setText(rs.getString("localitate"));
                    acJudet.setText(rs.getString("judet"));
                    campFax.setText(rs.getString("tara"));
                    campBanca2.setText(rs.getString("banca"));
                    addressField.setText(rs.getString("IBAN"));
                    campBanca.setText(rs.getString("email"));
                    campPersoanaContact.setText(rs.getString("pers_contact"));
                    campTelefon.setText(rs.getString("telefon"));
                    furnizorId = rs.getInt("furnizor_id");
                    setEditMode(true);
                    try {
                        platitorTva = (rs.getString("platitor_TVA").charAt(0) == 'y');
                    } catch (SQLException e) {
                    }
                    // This overrides the value read from platitor_TVA just above, so the CIF check
                    // alone decides the VAT payer status. If platitor_TVA is missing, the
                    // SQLException is ignored for the same reason.
                    platitorTva = !SBStringUtils.isNeplatitor(rs.getString("cif"));
                    configurePlatitorTva(platitorTva);
                    // For a non VAT payer both totals are reset to zero before the recalculation
                    // below, so earlier amounts do not carry over.
                    if (!platitorTva) {
                        totalWithoutVat = BigDecimal.ZERO;
                        totalVat = BigDecimal.ZERO;
                        campTotalFaraTva.setText(totalWithoutVat.toString());
                        campTotalTva.setText(totalVat.toString());
                    }
                    recalcFromMode(3);
                    recalcAmounts();
                    comboZecimale.setSelectedItem(new Integer(numarZecimale).toString());
                    rs.close();
                    // For a storno paid by receipt, the receipt suggester is rebuilt to filter on
                    // the newly loaded supplier's name and CIF.
                    if (isStornoChitanta()) {
                        rebuildIncasariPanel();
                    }
                    // verificam ultimul document al furnizorului pentru a seta sau nu checkbox-ul pentru legatura
                    query = "SELECT IFNULL(leg.leg_id, 0) AS legat FROM documente_achizitii AS d "
                            + "LEFT JOIN legaturi_nir_documente_achizitii_plati AS leg ON(leg.document_achizitie_id = d.document_achizitie_id) WHERE d.furnizor_id = ? "
                            + "ORDER BY d.document_achizitie_id DESC LIMIT 1";
                    // Among this supplier's documents, only the one with the highest id is read.
                    // The link checkbox is ticked when that document has a row in the NIR link
                    // table, and left untouched when the supplier has no documents.
                    rs = DBAccess.queryRowsWithParams(query, new Object[] { id });
                    if (rs.next()) {
                        if (rs.getString("legat").equals("0")) {
                            checkLegat.setSelected(false);
                        } else {
                            checkLegat.setSelected(true);
                        }
                    }
                    rs.close();

                    campNumarFactura.requestFocus();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isStornoChitanta() {
        // The payment type text is compared ignoring case.
        return tipDocument == 's' && comboTipIncasare.getSelectedItem().toString().equalsIgnoreCase("chitanta");
    }

    protected void updatePlata(boolean clicked) {
        campValoarePlata.setEnabled(true);
        dataIncasarePicker.setEnabled(true);
        // A storno paid by receipt keeps its receipt fields. Every other case first clears the
        // receipt selection.
        if (isStornoChitanta()) {
            refreshPaymentFields(clicked);
        } else {
            campSerieNumar.setText("");
            acIncasari.setText("");
            acIncasari.getSbTextField().resetSelectedItem();
            if (checkPlata.isSelected()) {
                etichetaChitanta.setVisible(true);
                invoiceDataPanel.setVisible(false);
                campValoarePlata.setVisible(true);
                etichetaSeriePlata.setVisible(true);
                bankField.setVisible(true);
                comboTipIncasare.setVisible(true);
                setValoarePlatita(false);
                etichetaTipPlata.setVisible(true);
                panelDataIncasare.setVisible(true);
                if (clicked) {
                    // Only on a user click for a new, non-storno document is the payment type
                    // preselected: the supplier's last one, or "Chitanta" if none is found.
                    if (documentAchizitie == null && tipDocument != 's') {
                        String lastTipIncasare = Client.findTipIncasare(acFurnizor.getText(), campCif.getText(), "", 'p');
                        comboTipIncasare.setSelectedItem((lastTipIncasare != null && !lastTipIncasare.isEmpty()) ? lastTipIncasare
                                : "Chitanta");
                    }
                    etichetaNumarIncasare.setVisible(true);
                    campSerieNumar.setVisible(true);
                } else if (!clicked) {
                    etichetaNumarIncasare.setVisible(true);
                    campSerieNumar.setVisible(true);
                }
            } else {
                etichetaChitanta.setVisible(false);
                etichetaNumarIncasare.setVisible(false);
                campValoarePlata.setVisible(false);
                comboTipIncasare.setVisible(false);
                campSerieNumar.setVisible(false);
                etichetaSeriePlata.setVisible(false);
                bankField.setVisible(false);
                etichetaTipPlata.setVisible(false);
                panelDataIncasare.setVisible(false);
                invoiceDataPanel.setVisible(false);
            }
        }
    }
}
