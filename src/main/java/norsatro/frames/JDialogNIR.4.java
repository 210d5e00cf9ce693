package norsatro.frames;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * Data-entry dialog for a goods receipt note (NIR); isRetur switches it to the storno variant, and
 * most handlers only swap the help text shown in mainPane for the focused field.
 */
public class JDialogNIR extends JDialog {

    private static final String TITLE = "Introducere Nota de Intrare Receptie";
    Icon forwardIcon = new ImageIcon("./images/buttons/inainte.gif");
    SBDatePicker datePicker = new SBDatePicker(new Date());
    BigDecimal zeroAmount = BigDecimal.valueOf(0, 2);
    JPanelNoResults noResultsPanel = new JPanelNoResults();
    BigDecimal subtotal;
    BigDecimal grandTotal;
    boolean editing;
    boolean isLocked;
    protected ArrayList<Articol> articole;
    protected BigDecimal totalFaraTva;
    protected BigDecimal totalVat;
    protected BigDecimal totalGeneral;
    Gestiune gestiune;
    boolean allowEmptyCod;
    boolean alwaysEditableCod;
    private String documentNumber;
    private String columnNames;
    protected int currentTab;
    boolean isRetur;  // variabila ce arata daca suntem in Introducere NIR (false) sau in Storno NIR (true)
    int counter;
    JPMainPane mainPane;
    boolean codeWasEmpty;
    Articol articleTemplate;
    Articol articleTemplateCopy;
    Articol lastArticleC;
    Furnizor furnizor, furnizorNou;
    boolean closing;
    boolean draft;
    protected NIR nir;
    boolean cleared;
    boolean initialStockMode;
    int initialStockId;
    Furnizor supplier;
    SBBalloonTip balloonTip;
    protected int documentId;
    boolean autoSave;
    static final String HELP_FURNIZOR_NOU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> Dupa finalizarea documentului, "
            + "toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>";
    static final String HELP_CIF = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Codul de Identificare Fiscala al furnizorului (ex: RO12345678)</div>";
    static final String HELP_NR_REG = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";
    static final String HELP_COD_FURNIZOR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional</b> : Codul atribuit de Dvs Furnizorului (daca identificati furnizorii dupa un anumit cod). Acesta Nu va fi afisat pe niciun document. </div>";
    protected JButton addArticleButton;
    protected JButton btnFurnizorNou;
    protected JCheckBox bcobCheckBox;
    protected JComboBox serieCombo;
    protected JLabel labelA;
    protected JLabel lblTotal;
    protected JPanel documentTabPanel;
    protected JPanel furnizorPanel;
    protected JPanel articolPanel;
    protected JPanel articolNouPanel;
    protected JPanel furnizorNouPanel;
    protected JPanel itemPanel;
    protected JTextArea comisieArea;
    protected JTextField cifField;
    protected JTextField cityField;
    protected JTextField cantitateField;
    // Proiect de autocomplete
    protected SBACPanel acFurnizor;
    protected SBACPanel acProdus;
    protected SBACPanel acGestionar;
    // END Proiect de autocomplete
    protected SBACPanel gestiunePanel;
    protected SBACPanel judetField;
    protected JTextField documentSerialNumber;
    protected JTextField fieldPretCuAdaos;
    protected JTabbedPane tabbedPane;


    /**
     * Resolves the receiving gestiune from the suggester, by id or else by exact name, and may
     * discard entered articles when the gestiune type changes. Assumes gestiune already holds a
     * value on entry, since both oldGest.getTip() and the fallback branch dereference it.
     */
    private void onGestiuneFocusLost(FocusEvent evt)
    {
        Gestiune oldGest = gestiune;
        String id = gestiunePanel.getIdOfSelectedItem();
        // Hidden first so that it is shown again only when the resolved gestiune has id 1 and this
        // is not a storno NIR.
        bcobCheckBox.setVisible(false);
        // An empty id means the user typed text instead of picking a suggestion, so the typed name
        // is looked up below.
        if (!id.equals("")) {
            try {
                gestiune = Gestiune.get(Integer.valueOf(id));
                gestiunePanel.setText(gestiune.getDenumire());
                String gest = Common.getGestionar(gestiune.getId());
                acGestionar.setText(gest);
                // The checkbox and its series check apply only to gestiune id 1 outside storno
                // mode; the same rule is repeated in the name lookup branch.
                if (!isRetur && gestiune.getId() == 1) {
                    bcobCheckBox.setVisible(true);
                    ensureBonConsumSeries();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            Gestiune tg = null;
            if ((tg = Gestiune.findByDenumire(this.gestiunePanel.getText())) != null) {
                gestiune = tg;
                String gest = Common.getGestionar(gestiune.getId());
                acGestionar.setText(gest);
                if (!isRetur && gestiune.getId() == 1) {
                    bcobCheckBox.setVisible(true);
                    ensureBonConsumSeries();
                }
            } else {
                // No match by name: the field reverts to the previous gestiune's name, so an
                // unknown name never replaces the selection.
                gestiunePanel.setText(gestiune.getDenumire());
            }
        }
        // Type 2 is a depozit gestiune, as the comment on the TOTAL label below shows.
        boolean depozitMode = gestiune.getTip() == 2;
        // A change of gestiune type invalidates the articles already in the list, so the user must
        // confirm before they are cleared.
        if (oldGest.getTip() != gestiune.getTip() && articole.size() > 0) {
            // Any answer other than 0 (yes) restores the previous gestiune and leaves the articles
            // untouched.
            if (Messages.askYesNo(this, "Schimband tipul de gestiune veti pierde toate articolele introduse deja.\nDoriti sa continuati?", "Atentie")
                    != 0) {
                gestiune = oldGest;
                gestiunePanel.setText(gestiune == null ? "" : gestiune.getDenumire());
                // Visibility is restored here from the displayed name, while the forward path uses
                // id 1; the two rules agree only if id 1 carries that name.
                bcobCheckBox.setVisible(gestiunePanel.getText().equals("Obiecte inventar"));
                return;
            }
            articole.clear();
            setResultsVisible(false);
            updateTotals();
        } else if (!labelA.isVisible() && !depozitMode && articole.size() > 0
                   && tabbedPane.getSelectedIndex() != 2) {
            if (Messages.askYesNo(this, "Schimband tipul de gestiune veti pierde toate articolele introduse deja.\nDoriti sa continuati?", "Atentie")
                    != 0) {
                gestiune = oldGest;
                gestiunePanel.setText(gestiune == null ? "" : gestiune.getDenumire());
                return;
            }
            articole.clear();
            setResultsVisible(false);
            updateTotals();
        }
        // Pre-fills the reception committee with the value from the latest transaction received
        // into this gestiune, ordered by rowid.
        if (gestiune != null) {
            comisieArea.setText((String) DBAccess.queryWithHandler("select comisie_receptie from tranzactii where primitor_gestiune_id=? order by rowid desc limit 1",
                    new Object[]{gestiune.getId()}, new ResultSetHandler() {

                @Override
                public Object handle(ResultSet rs) throws SQLException {
                    if (rs.next()) {
                        return rs.getString(1);
                    } else {
                        return "";
                    }
                }
            }));
            // No earlier committee for this gestiune: falls back to the latest non-empty committee
            // of any gestiune. Both handlers return "" when no row matches, so the text is never
            // null here.
            if (comisieArea.getText().isEmpty()) {
                comisieArea.setText((String) DBAccess.queryWithHandler("select comisie_receptie from tranzactii where comisie_receptie!='' order by rowid desc limit 1",
                        new Object[]{}, new ResultSetHandler() {

                    @Override
                    public Object handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getString(1);
                        } else {
                            return "";
                        }
                    }
                }));
            }
        }
        // The layout and the total label follow the final gestiune type, so they run after any
        // revert above.
        applyTypeLayout(gestiune.getTip());
        if (gestiune.getTip() == 2)  // tip depozit
        {
            lblTotal.setText("TOTAL");
        } else {
            lblTotal.setText("TOTAL GENERAL");
        }
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza"
                         + " aici informatii ajutatoare despre respectivul camp.</div>");
    }

    /**
     * Intentionally empty action handler.
     */
    private void handleNoopB(ActionEvent evt)
    {
    }

    /**
     * A new series selects its own next document number; assumes an item is selected, since s is
     * dereferenced.
     */
    private void onSerieChanged(ActionEvent evt)
    {
        Serie s = (Serie) serieCombo.getSelectedItem();
        documentSerialNumber.setText(Common.getNrFactura(s.getSerieId()));
    }

    /**
     * Despite the name, focus moves to cityField.
     */
    private void focusCantitate(ActionEvent evt)
    {
        cityField.requestFocus();
    }

    private void focusNextButton(ActionEvent evt)
    {
        addArticleButton.requestFocus();
    }

    /**
     * Selecting the whole text lets a new quantity overwrite the old one when typed.
     */
    private void onCantitateFocusGained(FocusEvent evt)
    {
        cityField.selectAll();
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea conform documentelor insotitoare.</div>");
    }

    private void openFurnizoriNomenclator(ActionEvent evt)
    {
        // Modal supplier list; assumes the parent window is a Frame, or the cast fails.
        new JDialogNomenclatorFurnizori((Frame) getParent(), true).setVisible(true);
    }

    private void handleNoopG(ActionEvent evt)
    {
    }

    private void handleNoopH(ActionEvent evt)
    {
    }

    private void handleNoopI(ActionEvent evt)
    {
    }

    private void handleNoopJ(ActionEvent evt)
    {
    }

    private void handleNoopK(ActionEvent evt)
    {
    }

    private void handleNoopL(ActionEvent evt)
    {
    }

    /**
     * cityField takes its value from cantitateField each time focus is lost.
     */
    private void copyCantitateFromDoc(FocusEvent evt)
    {
        cityField.setText(cantitateField.getText());
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii "
                         + "ajutatoare despre respectivul camp.</div>");
    }

    /**
     * pickByPlatitor picks one of two help texts; the first one mentions VAT in the sale price.
     */
    private void onPretVanzareFocus(FocusEvent evt)
    {
        mainPane.setText(Common.
                pickByPlatitor(
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare cu TVA inclus per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos +TVA).<br/> "
                        + "Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs "
                        + "pretul de raft si nu un adaos anume.   </div>",
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos).<br/> "
                        + "Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs "
                        + "pretul de raft si nu un adaos anume.   </div>"));
    }

    private void onDataEmitereFocus(FocusEvent evt)
    {
        mainPane.setText("Data emiterii NIR-ului");
    }

    /**
     * Despite the name, selects the text of fieldPretCuAdaos.
     */
    private void onNumarSelectFocus(FocusEvent evt)
    {
        fieldPretCuAdaos.selectAll();
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii "
                         + "ajutatoare despre respectivul camp.</div>");
    }

    private void onTabChanged(ChangeEvent evt)
    {
        switchTab(tabbedPane.getSelectedIndex());
    }

    /**
     * Confirms or offers a draft before closing whenever articles exist; returning early keeps the
     * dialog open.
     */
    private void onWindowClosing(WindowEvent evt)
    {
        String numeDoc = "";
        // Read once at the start; used only when choosing between deleting and saving the draft.
        boolean mesajAfisat = new Config().getSetting("show_fereastra_save_draft").equals("true");
        if (articole.size() > 0) {
            // The condition requires isRetur to be false, so the isRetur branches inside this
            // block are never taken.
            if (Common.isDraftActiv() == true && isRetur == false)  // optiunea pentru draft este activa si nu e NIR storno
            {
                if (isRetur) {
                    dispose();
                    numeDoc = "NIR storno";
                } else {
                    numeDoc = "NIR";
                }
                // No prompt when the dialog is already a draft or is being closed from code.
                if (!draft && !closing) {
                    int r = DocumentDraft.askSaveDraft(this, numeDoc, nir.getDraftId());

                    // Result 1 saves the draft, -1 cancels closing, and any other value closes
                    // without saving.
                    if (r == 1) {
                        if (isRetur && !mesajAfisat) {
                            DocumentDraft.deleteDraft(nir.getDraftId());
                        } else {
                            saveDraft();
                        }
                    }
                    if (r == -1) {
                        return;
                    }
                }
            } else {
                // Drafts are off or this is a storno NIR: a plain yes/no warning, where anything
                // but 0 keeps the dialog open.
                if (Messages.askYesNo(this, DocumentDraft.buildCloseWarning(isRetur ? "NIR storno" : "NIR", false), "Atentie ")
                        != 0) {
                    return;
                }
            } // draft inactiv
        } // are articole
        dispose();
    }

    /**
     * Opens the supplier suggestions when the field is empty and no search is running, so the user
     * can pick from the list without typing.
     */
    private void onGestiuneFocusLostHelp(FocusEvent evt)
    {
        SBACPanel sp = acFurnizor;
        if (!sp.getSbTextField().isWorking() && sp.getText().isEmpty()) {
            sp.getSbTextField().showSuggestions();
        }
    }

    /**
     * Help text for the product name field: it depends on whether itemPanel sits in the
     * existing-product panel or the new-product panel.
     */
    private void onFurnizorSearchFocusLost(FocusEvent evt)
    {
        SBACPanel sp = acProdus;
        if (itemPanel.getParent() == articolPanel) { // doar in cazul in care nu adaugam produs nou
            mainPane.setText(Common.
                    pickByPlatitor(
                            "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> "
                            + "Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume "
                            + "se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, unitatea"
                            + " de masura si cota TVA ale acestuia.</div>",
                            "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> "
                            + "Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume "
                            + "se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea si unitatea"
                            + " de masura ale acestuia.</div>"));
        } else {
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. La finalizarea NIR-ului, noul produs"
                             + " va fi introdus in nomenclatorul de produse! <br/>  </div>");
        }
    }

    /**
     * Help text for the supplier name: the parent of furnizorPanel tells existing-supplier mode
     * from new-supplier mode.
     */
    private void onProductNameFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == documentTabPanel) {  // ne aflam in introducere furnizor existent
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea furnizorului existent. <br/> "
                             + "Pe masura ce introduceti denumirea, vi se sugereaza toti furnizorii a caror nume se potriveste cu ce scrieti. <br/>"
                             + "Dupa selectarea unui furnizor, programul <b>completeaza automat<b/> toate datele acestuia. <br/> "
                             + "Veti fi avertizat sonor daca niciun furnizor nu se potriveste cu ce introduceti Dvs.</div>");
        } else {
            mainPane.setText(HELP_FURNIZOR_NOU);
        }
    }

    /**
     * In new-supplier mode the add button is enabled once a CIF has been entered; otherwise its
     * state is left as it is.
     */
    private void onSupplierNameFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            if (!cifField.getText().isEmpty()) {
                btnFurnizorNou.setEnabled(true);
            }
            mainPane.setText(HELP_CIF);
        }
    }

    private void onFiscalCodeFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText(HELP_NR_REG);
        }
    }

    private void onRegComertFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText(HELP_COD_FURNIZOR);
        }
    }

    private void onSupplierCodeFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>");
        }
    }

    /**
     * Shows the county suggestions straight away when the field gets focus.
     */
    private void onLocalityFocus(FocusEvent evt)
    {
        SBAutoSuggesterJTextField jJudet = judetField.getSbTextField();
        jJudet.showSuggestions();
    }

    private void onCountyFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza "
                         + "aici informatii ajutatoare despre respectivul camp.</div>");
    }

    private void showDefaultHelpO(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici"
                         + " informatii ajutatoare despre respectivul camp.</div>");
    }

    private void onPhoneFocus(FocusEvent evt)
    {

        mainPane.setText(
                "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de telefon al persoanei de contact. Aceasta informatie nu apare pe documentul emis, are caracter informativ.</div>");
    }

    private void showDefaultHelpR(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza "
                         + "aici informatii ajutatoare despre respectivul camp.</div>");
    }

    private void onContactPersonFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Persoana de contact de la furnizorul acestui document. Aceasta"
                         + " informatie nu apare pe documentul emis, are caracter informativ.</div>");
    }

    private void onAddressFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa furnizorului fara localitate si judet</div>");
        }
    }

    private void onCountryFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Tara furnizorului </div>");
        }
    }

    private void onIbanFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : "
                             + "Contul IBAN al furnizorului la Banca mai jos mentionata</div>");
        }
    }

    private void onBankFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>");
        }
    }

    private void onEmailFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>");
        }
    }

    private void onGestiuneHelpFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea primitoare. Daca aceasta nu exista "
                         + "in lista, apasati pe butonul cu semnul plus si veti fi dus in nomenclatorul de gestiuni unde o puteti adauga. <br/> "
                         + "Dupa adaugarea noii gestiuni veti reveni automat in aceasta fereastra. "
                         + "<br/> Atentie: Dupa crearea unei noi gestiuni aveti "
                         + "posibilitatea sa Importati un Stoc initial dintr-un fisier excel.</div>");
    }

    private void onSerieFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria pentru NIR. Aceasta Nu este obligatorie prin lege, dar "
                         + "exista in program pentru o mai buna evidenta. <br/> Astfel, aveti creata implicit in program seria NIR. Puteti crea "
                         + "alte serii de la 'Configurare -> Emitere Documente -> Serii'."
                         + "</div>");
    }

    private void onNumarDocFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul Documentului. <br/> Este incrementat si completat automat.</div>");
    }

    private void onDecimalsFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate produsele pe "
                         + "NIR <br/> Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. <br/>Recomandat pentru"
                         + " situatii de preturi mici si cantitati mari.</div>");
    }

    private void onDelegateFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea delegatului.</div>");
    }

    private void onCarFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele autoturismului delegatului.</div>");
    }

    private void onGestionarFocus(FocusEvent evt)
    {

        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>");

    }

    private void onMentionsFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la acest NIR</div>");
    }

    private void onComisieFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele membrilor comisiei de receptie.</div>");
    }

    private void onProductCodeFocus(FocusEvent evt)
    {
        if (itemPanel.getParent() == articolNouPanel) {  // ne aflam in introducere produs nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Daca nu doriti sa folositi coduri "
                             + "pentru produse trebuie sa debifati optiunea \"Foloseste cod produs\" din sectiunea Configurare "
                             + "program - Configurari generale</div>");
        }
    }

    private void onUnitMeasureFocus(FocusEvent evt)
    {
        if (itemPanel.getParent() == articolNouPanel) {  // ne aflam in introducere produs nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Unitatea de Masura a noului produs.</div>");
        }
    }

    private void onQuantityFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea pe care ati receptionat-o fizic din noul produs.</div>");
    }

    private void onVatFocus(FocusEvent evt)
    {
        if (itemPanel.getParent() == articolNouPanel) {  // ne aflam in introducere produs nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru noul produs.</div>");
        } else {
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru produsul ales.</div>");
        }
    }

    private void onPurchasePriceFocus(FocusEvent evt)
    {
        mainPane.setText(Common.
                pickByPlatitor(
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este Fara TVA!</div>",
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este cu TVA!</div>"));
    }

    /**
     * Shows a one-time hint that the sale price can be typed directly; the setting is changed from
     * "0" to "1" so the hint appears only once.
     */
    private void onMarkupFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Adaosul Dvs. Acesta va fi calculat in procente (%). "
                         + "De ex: pentru 20% introduceti 20 </div>");

        // Exact comparison with "0": any other stored value, such as one missing from the
        // defaults, skips the hint.
        if (new Config().getSetting("mesaj_pret_adaos_nir").equals("0")) {
            Messages.showSuccess(this, "Puteti completa direct pretul de vanzare caz in care adaosul va fi"
                                       + " calculat automat.", "Atentie");
            new Config().setSetting("mesaj_pret_adaos_nir", "1");
        }
    }

    private void onMarkupValueFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea Adaosului in RON per unitate de "
                         + "masura (per bucata).</div>");
    }

    private void onVatValueFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea TVA-ului in RON per unitate de "
                         + "masura (per bucata) pentru pretul noului produs cu tot cu ados.<br/> Calculat astfel : (pret achizitie + adaos)* cota TVA.</div>");
    }

    private void showDefaultHelpP2(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra"
                         + " vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
    }

}
