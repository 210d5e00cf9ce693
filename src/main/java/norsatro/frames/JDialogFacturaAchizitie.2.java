package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Versiuni;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.DocumentAchizitieDetaliu;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.SBStringUtils;

public class JDialogFacturaAchizitie extends javax.swing.JDialog implements HyperlinkListener
{

    static final String tooltipSerieNumar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Completati Seria si Numarul documentului <br/> Aceasta pot fi modificate si dupa salvarea documentului.</div>";
    static final String TIP_CURS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual.  </div>";
    static final String tooltipMoneda = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti moneda in care a fost emis-o documentul.<br/> Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/> Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. <br/> </div>";
    static final String tooltipInfoSuplimentare = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Informatii suplimentare referitoare la factura.</div>";
    static final String tooltipFurnizorNou = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>";
    static final String tooltipCif = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Codul de Identificare Fiscala al furnizorului (ex: RO12345678) <br/> Atentie la atributul RO in functie de statutul furnizorului: platitor sau neplatitor de TVA</div>";
    static final String tooltipNrRegCom = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";
    static final String TIP_LOCALITATE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>";
    static final String TIP_METODA_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti din lista metoda de plata dorita.</div>";
    SBDatePicker dataDocumentPicker = new SBDatePicker(new Date());
    SBDatePicker dataIncasarePicker = new SBDatePicker(new Date());
    SBDatePicker dataScadentaPicker = null;
    JPanelNoResults noResultsPanel = new JPanelNoResults();
    int furnizorId = -1;
    boolean platitorTva = true;
    protected BigDecimal totalWithoutVat = BigDecimal.valueOf(0L, 2);
    protected BigDecimal totalVat = BigDecimal.valueOf(0L, 2);
    protected BigDecimal valoareTotala = BigDecimal.valueOf(0L, 2);
    protected BigDecimal bazaTvaDeductibila = BigDecimal.valueOf(0L, 2);
    protected BigDecimal reverseChargeBase = BigDecimal.valueOf(0L, 2);
    protected BigDecimal bazaTvaNeexigibila = BigDecimal.valueOf(0L, 2);
    protected BigDecimal remainingAmount = BigDecimal.valueOf(0L, 2);
    protected int numarZecimale = 2;
    private boolean areTaxareInversa = false;
    private boolean areSDD = false;
    JPMainPane helpPane;
    Furnizor furnizor;
    Furnizor furnizorNou;
    int idIncasare = -1;
    DocumentAchizitie documentAchizitie = null;
    char tipDocument = 'n';
    ArrayList<IncasarePlata> listaPlati;
    private ArrayList<HashMap> listaNIRuri;
    boolean documentEditat = false;
    protected JButton addPaymentButton;
    protected JComboBox comboCotaTva;
    protected JCheckBox checkLegat;
    protected JComboBox comboMoneda;
    protected JComboBox comboZecimale;
    protected JComboBox comboTipIncasare;
    protected JCheckBox checkPlata;
    protected JCheckBox checkSDD;
    protected JCheckBox addPaymentCheckBox;
    protected JEditorPane editorPaneTaxareInversa;
    protected JEditorPane editorNIR;
    protected JFormattedTextField campTotalFaraTva;
    protected JFormattedTextField campTotal;
    protected JFormattedTextField campAltaValoare;
    protected JLabel etichetaSecundara;
    protected JLabel etichetaPrecizie;
    protected JLabel etichetaAjutor;
    protected JLabel etichetaNumarIncasare;
    protected JPanel headerPanel;
    protected JPanel panelContinut;
    protected JPanel invoiceDataPanel;
    protected JPanel existingSupplierPanel;
    protected JPanel panelFurnizor;
    protected JPanel panelIncasare;
    protected JPanel panelFurnizorNou;
    protected JPanel panelInfoPlati;
    protected JPanel panelAjutor;
    protected JScrollPane scrollNIR;
    protected JTextArea areaAdresa;
    protected JTextArea areaExplicatie;
    protected JTextField campCurs;
    protected SBACPanel acFurnizor;
    protected JTextField campDenumire;
    protected JTextField bankField;
    protected JTextField campNumarFactura;
    protected JTextField campSerieNumar;
    protected JTextField campValoarePlata;
    protected JTabbedPane tabbedPane;

    public JDialogFacturaAchizitie(java.awt.Window parent, DocumentAchizitie doc)
    {
        super(parent, ModalityType.APPLICATION_MODAL);

        configureDialog(parent);

        tabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
        {

            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e)
            {
                setModFurnizor(tabbedPane.getSelectedIndex());
            }
        });

        // salvam furnizorul introdus manual sau cel selectat
        existingSupplierPanel.addComponentListener(new java.awt.event.ComponentAdapter()
        {

            // Switching tabs hides one supplier panel and shows the other. Each panel keeps its
            // last entered supplier in a field so the data comes back when the user returns to
            // that tab.
            @Override
            public void componentHidden(java.awt.event.ComponentEvent e)
            {
                furnizor = readFurnizor(panelFurnizor);
                Common.clearFields(panelFurnizor);
            }

            @Override
            public void componentShown(java.awt.event.ComponentEvent e)
            {
                if (furnizor != null)
                {
                    fillFurnizor(furnizor);
                } else
                {
                    Common.clearFields(panelFurnizor);
                }
            }
        });

        panelFurnizorNou.addComponentListener(new java.awt.event.ComponentAdapter()
        {

            @Override
            public void componentHidden(java.awt.event.ComponentEvent e)
            {
                furnizorNou = readFurnizor(panelFurnizorNou);
                Common.clearFields(panelFurnizorNou);
            }

            @Override
            public void componentShown(java.awt.event.ComponentEvent e)
            {
                // Also checks isShowing, so a componentShown event that arrives while the panel is
                // not on screen clears the fields instead of refilling them.
                if (furnizorNou != null && panelFurnizorNou.isShowing())
                {
                    fillFurnizor(furnizorNou);
                } else
                {
                    Common.clearFields(panelFurnizorNou);
                }
            }
        });

        try
        {
            initDialogData();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        scrollNIR.setVisible(false);
        panelInfoPlati.setVisible(false);
        invoiceDataPanel.setVisible(false);

        if (doc != null)
        {
            documentEditat = true;
            checkLegat.setVisible(false);
            tipDocument = doc.getTipDocument();
            documentAchizitie = doc;

            if (tipDocument != 's')
            {
                setTitle("Editare factura furnizor");
            } else
            {
                setTitle("Editare factura storno furnizor");
            }

            fillFurnizor(doc.getFurnizor());
            // A supplier with an empty CIF is treated as not registered for VAT, which disables
            // and greys out the VAT fields through configurePlatitorTva.
            platitorTva = !SBStringUtils.isEmpty(doc.getFurnizor().getCif());
            furnizorId = doc.getFurnizor().getId();
            configurePlatitorTva(platitorTva);

            try
            {
                dataDocumentPicker.setDate(Common.dateFormat.parse(doc.getDataEmiterii()));
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // An empty due date leaves the picker at its default value. This call throws if
            // getDataScadentei returns null, and it uses dataScadentaPicker, which starts out null
            // in the field declaration.
            if (!doc.getDataScadentei().isEmpty())
            {
                try
                {
                    dataScadentaPicker.setDate(Common.dateFormat.parse(doc.getDataScadentei()));
                } catch (Exception ex)
                {
                    Logger.getLogger(JDialogFacturaAchizitie.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            areaExplicatie.setText(doc.getExplicatie());
            String _moneda = doc.getMoneda();

            // Removes the listener at index 1 so that selecting the stored VAT rate below does not
            // fire the normal rate-change handling. This relies on the combo having at least two
            // item listeners by now, or it throws ArrayIndexOutOfBoundsException.
            comboCotaTva.removeItemListener(comboCotaTva.getItemListeners()[1]);

            int tva_id = doc.getCotaTVAId();
            for (int i = 0; i < comboCotaTva.getItemCount(); i++)
            {
                if (((CotaTva) comboCotaTva.getItemAt(i)).getTvaId() == tva_id)
                {
                    comboCotaTva.setSelectedItem((CotaTva) comboCotaTva.getItemAt(i));
                    break;
                }
            }

            for (int i = 0; i < comboMoneda.getItemCount(); i++)
            {
                if (((Moneda) comboMoneda.getItemAt(i)).getSimbol().equals(_moneda))
                {
                    comboMoneda.setSelectedItem((Moneda) comboMoneda.getItemAt(i));
                    break;
                }
            }

            campCurs.setText(doc.getCursSchimb().toString());

            String precizie = String.valueOf(doc.getPrecizie());
            for (int i = 0; i < comboZecimale.getItemCount(); i++)
            {
                if (comboZecimale.getItemAt(i).toString().equals(precizie))
                {
                    comboZecimale.setSelectedIndex(i);
                    break;
                }
            }

            areaExplicatie.setText(doc.getExplicatie());
            campNumarFactura.setText(doc.getSerieNumar());

            // These totals are taken as stored, not recomputed, so the precision picked above does
            // not rescale them here.
            totalWithoutVat = doc.getValoare();
            valoareTotala = doc.getValoareTotala();
            totalVat = doc.getValoareTVA();
            campTotal.setText(valoareTotala.toString());
            updateCotaTva(true);

            // citim detaliile de taxare inversa si SDD
            DocumentAchizitieDetaliu d = doc.getDocDetalii();

            if (d != null)
            {
                bazaTvaDeductibila = d.getTotalFaraTvaTInversa();
                reverseChargeBase = d.getTotalTvaTInversa();
                bazaTvaNeexigibila = d.getTotalFaraTvaSDD();
                remainingAmount = d.getTotalTvaSDD();

                // Reverse charge and SDD are switched on only when their base is non-zero. A zero
                // base, whatever its scale, counts as absent because compareTo is used instead of
                // equals.
                if (bazaTvaDeductibila.compareTo(BigDecimal.ZERO) != 0)
                {
                    addPaymentCheckBox.setSelected(true);
                    areTaxareInversa = true;
                    updateTvaDeductibilPanel(false);
                }

                if (bazaTvaNeexigibila.compareTo(BigDecimal.ZERO) != 0)
                {
                    checkSDD.setSelected(true);
                    areSDD = true;
                    updateNedeductibilPanel(false);
                }
            }  // end tva deductibil+ tva nedeductibil

            // Recalculates only after the totals, reverse charge and SDD values are in place, so
            // the derived amounts use the loaded data and not the zero defaults.
            recalcAmounts();

            // citim platile documentului
            ArrayList<IncasarePlata> list = doc.getPlati();
            // Exactly one payment can be edited inline. With two or more, the payment checkbox is
            // turned off and disabled and the payments are only listed. With none, the payment
            // area is left untouched.
            if (list.size() == 1)
            {
                IncasarePlata plata = list.get(0);

                idIncasare = plata.getIncasare_id();
                comboTipIncasare.setSelectedItem(plata.getTipIncasare());
                checkPlata.setSelected(true);
                updatePlata(false);

                bankField.setText(plata.getObservatii());
                campSerieNumar.setText(plata.getNumar());

                try
                {
                    dataIncasarePicker.setDate(Common.dateFormat.parse(plata.getData_incasare()));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                campValoarePlata.setText(plata.getValoare() + "");
                // For a storno receipt, the linked receipt label is built from series plus number
                // with no separator. For example, series "AB" and number "12" show as "AB12".
                if (isStornoChitanta())
                {
                    setChitantaSelectata(plata.getSerie() + plata.getNumar(), plata.getValoare() + "", plata.getData_incasare(),
                            plata.getIncasare_id(), plata.getMoneda());
                }

            } // daca exista mai multe plati pe documentul respectiv
            else if (list.size() > 1)
            {
                listaPlati = list;
                checkPlata.setSelected(false);
                checkPlata.setEnabled(false);
                panelInfoPlati.setVisible(true);
                panelIncasare.setVisible(false);
                buildPlatiInfo();
            }

            // citim informatiile daca exista sau nu NIR-ul
            ArrayList<Integer> listaIdsNiruri = DocumentAchizitie.getListaIdsNIRuri(doc.getDocumentId());
            if (listaIdsNiruri.size() > 0)
            {
                scrollNIR.setVisible(true);
                listaNIRuri = doc.getListaBasicInfoNIR(doc.getDocumentId());
                editorNIR.setText(buildNIRInfo(listaNIRuri));
            }

            setEditMode(true);
        } else
        {
            headerPanel.setVisible(false);
            setEditMode(false);
        }

        // textul bifei de plata depinde de tipul documentului
        checkPlata.setText(tipDocument == 's' ? "Incaseaza cu" : "Plateste cu");

        Common.configureTextArea(areaAdresa);

        acFurnizor.setAlertIfNoMatch(true);

        // Starts on the existing-supplier tab. Simplified mode below then moves to the
        // new-supplier tab and disables tab 0.
        setModFurnizor(0);

        // mod simplificat
        if (!Common.isModComplet())
        {
            tabbedPane.setSelectedIndex(1);
            setModFurnizor(1);

            addPaymentButton.setVisible(true);

            // modulul furnizor
            tabbedPane.setEnabledAt(0, false);

        }

        comboCotaTva.setRenderer(new CoteListCellRenderer());

        try
        {
            campNumarFactura.setNextFocusableComponent(campTotalFaraTva);
        } catch (Exception e)
        {
        }

        // The rate listener is added only after any edited document has been loaded, so the
        // setSelectedItem calls above do not reach onCotaSelected.
        comboCotaTva.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                onCotaSelected(evt);
            }
        });

        acFurnizor.requestFocusInWindow();
        this.pack();

    }

    /**
     * Delegates to the main constructor and then overrides the document type. When the given
     * supplier's name is not found among known suppliers, it is filled into the new-supplier tab.
     */
    public JDialogFacturaAchizitie(java.awt.Window parent, DocumentAchizitie doc, Furnizor furnizor, char storno)
    {
        this(parent, doc);

        // This forces the supplier fields to be editable, whatever the main constructor decided.
        setEditMode(true);
        tipDocument = storno;
        checkPlata.setText(tipDocument == 's' ? "Incaseaza cu" : "Plateste cu");
        if (doc == null)
        {
            setTitle(tipDocument == 's' ? "Introducere factura storno furnizor" : "Introducere factura furnizor");
        }

        if (furnizor != null)
        {
            if (Furnizor.findByDenumire(furnizor.getDenumire()) != null)
            {
                fillFurnizor(furnizor);
            } else
            {
                furnizorNou = furnizor;
                tabbedPane.setSelectedIndex(1);
                setModFurnizor(1);
            }

            platitorTva = !SBStringUtils.isEmpty(furnizor.getCif());
            furnizorId = furnizor.getId();
            configurePlatitorTva(platitorTva);
            campNumarFactura.requestFocus();
        } else
        {
            acFurnizor.requestFocus();
        }

        this.pack();
    }

    /**
     * Date formats are made non-lenient, so invalid dates such as month 13 throw on parse instead
     * of rolling over. The preferred size is set before initComponents, and the content pane is
     * then wrapped in the help pane.
     */
    private void configureDialog(java.awt.Window parent)
    {
        Common.displayDateFormat.setLenient(false);
        Common.dateFormat.setLenient(false);
        resetValori();
        this.setResizable(false);

        java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setDimensions(dim);
        this.setResizable(true);
        initComponents();

        acFurnizor.getSbTextField().setName("tbFurnizorExistent");
        dataDocumentPicker.addFocusListener(new java.awt.event.FocusAdapter()
        {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showNirDateHelp(evt);
            }
        });

        noResultsPanel.setBorder(BorderFactory.createTitledBorder(""));
        setResultsVisible(false);

        addPaymentButton.setVisible(false);

        // This throws NullPointerException if the "precizie" property is missing. The precision
        // selector is hidden when the facility is allowed or when the property is not "true".
        boolean sP = new Config().getProperty("precizie").equals("true");
        if (Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || !sP)
        {
            etichetaPrecizie.setVisible(false);
            comboZecimale.setVisible(false);
        }

        JPanel main = (JPanel) getContentPane();

        this.helpPane = new JPMainPane(main, this.panelContinut);
        // At exactly 1024x768 the help area is shrunk to 490x100 so it fits the small screen.
        if (dim.width == 1024 && dim.height == 768)
        {
            helpPane.setHelpSize(new java.awt.Dimension(490, 100));
        }

        helpPane.initLayout();

        this.setContentPane(helpPane);

        this.setLocationRelativeTo(parent);
        areaAdresa.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N

        campDenumire.setVisible(false);

        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce "
                + "facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. "
                + "Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
        etichetaAjutor.setText("");

        editorPaneTaxareInversa.setText("<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">Bifati si completati valorile "
                + "corecte pentru produsele carora le-a fost aplicata taxarea inversa pe factura furnizorului. Detalii "
                + "referitoare la taxarea inversa gasiti <a href=\"http://help.example/ajutor/taxare-inversa-SDD_SFDD/?s=5a11/\">aici</a>.</div>");
        editorPaneTaxareInversa.setEditable(false);
        editorPaneTaxareInversa.addHyperlinkListener(this);

        panelAjutor.setVisible(false);
        if (tabbedPane.getParent() == panelFurnizorNou)
        {
            setEditMode(true);

        } else
        {
            setEditMode(false);
        }

    }

    /**
     * Height is a percentage of screen height chosen from known resolutions. For example, 900 * 85
     * / 100 = 765. Heights of 768 or less keep 95%, and other unlisted heights use 70%. Width is
     * the full width at 1024, capped at 1200 above 1280, and 95% otherwise. For example, 1280 * 95
     * / 100 = 1216.
     */
    private void setDimensions(Dimension dim)
    {
        // setam inaltimea
        int inaltime = 0;
        int procent = 95;

        switch (dim.height)
        {
            case 800:
                procent = 95;
                break;
            case 864:
                procent = 90;
                break;
            case 900:
                procent = 85;
                break;
            case 960:
                procent = 80;
                break;
            case 1024:
                procent = 75;
                break;
            case 1050:
                procent = 72;
                break;
            default:
                // Integer division truncates. For example, 1080 * 70 / 100 = 756.
                procent = dim.height <= 768 ? procent : 70;
        }

        inaltime = (dim.height * procent) / 100;

        // setam latimea
        int latime = dim.width == 1024 ? (dim.width * 100) / 100 : (dim.width > 1280 ? 1200 : (dim.width * 95) / 100);

        setPreferredSize(new java.awt.Dimension(latime, inaltime));
    }

    /**
     * Parses the totals as text and rounds them half-up to numarZecimale. For example, "10.005" at
     * 2 decimals becomes 10.01. For a supplier not registered for VAT, the net and VAT totals are
     * forced to zero. Empty net or VAT strings keep the previous values. A bad number is printed
     * and leaves any fields not yet updated as they were.
     */
    public void setValori(String tGeneral, String tTVA, String tFaraTVA)
    {
        try
        {
            valoareTotala = new BigDecimal(tGeneral).setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);

            if (isFurnizorPlatitorTVA())
            {
                if (!tFaraTVA.isEmpty())
                {
                    totalWithoutVat = new BigDecimal(tFaraTVA).setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
                }
                if (!tTVA.isEmpty())
                {
                    totalVat = new BigDecimal(tTVA).setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
                }
            } else
            {
                totalWithoutVat = BigDecimal.ZERO.setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
                totalVat = BigDecimal.ZERO.setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
            }

            campTotal.setText(valoareTotala.toString());
            campTotalFaraTva.setText(totalWithoutVat.toString());
            campTotalTva.setText(totalVat.toString());
            setValoarePlatita(true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes the dialog read-only. It removes the new-supplier tab at index 1, so it must run at
     * most once, and only while that tab exists.
     */
    private void setModeVizualizare()
    {
        etichetaNumarIncasare.setVisible(true);
        campSerieNumar.setVisible(true);
        checkPlata.setEnabled(false);
        comboTipIncasare.setEnabled(false);
        setEditMode(false);
        acFurnizor.setEnabled(false);
        campDenumire.setEditable(false);
        panelFurnizorNou.setEnabled(false);
        tabbedPane.remove(1);

        setEditModeAntet(false);
        dataDocumentPicker.setEnabled(false);
        dataScadentaPicker.setEnabled(false);

        comboCotaTva.setEnabled(false);
        comboZecimale.setEnabled(false);
        comboMoneda.setEnabled(false);

        campCurs.setEnabled(false);
        campTotalFaraTva.setEnabled(false);
        campTotalTva.setEnabled(false);

        campTotal.setEnabled(false);
        campTotalFaraTvaTI.setEditable(false);

        campTvaTI.setEditable(false);
        addPaymentCheckBox.setEnabled(false);

    }

    private void setEditMode(boolean edit)
    {
        campCif.setEditable(edit);
        campAdresa.setEditable(edit);
        campCodFurnizor.setEditable(edit);

        campLocalitate.setEditable(edit);
        acJudet.setEnabled(edit);

        areaAdresa.setEditable(edit);
        campFax.setEditable(edit);
        addressField.setEditable(edit);
        campBanca.setEditable(edit);
        campBanca2.setEditable(edit);
        campPersoanaContact.setEditable(edit);
        campTelefon.setEditable(edit);
    }

    private void setEditModeAntet(boolean edit)
    {
        panelDataDocument.setEnabled(edit);
        currencyPanel.setEnabled(edit);

        campNumarFactura.setEditable(edit);
        comboCotaTva.setEditable(edit);
        comboMoneda.setEditable(edit);
        campCurs.setEditable(edit);
        comboZecimale.setEditable(edit);

    }

    /**
     * Hides the VAT rate combo and greys the VAT fields (RGB 235) for a supplier not registered
     * for VAT. For a registered supplier it resets the rate to the first entry, which fires any
     * rate listener already attached.
     */
    private void configurePlatitorTva(boolean platitor)
    {
        this.supplierNameField.setVisible(!platitor);
        comboCotaTva.setEnabled(platitor);
        comboCotaTva.setVisible(platitor);

        campTotalFaraTva.setEnabled(platitor);
        campTotalTva.setEnabled(platitor);

        if (!platitor)
        {
            campTotalFaraTva.setBackground(new java.awt.Color(235, 235, 235));
            campTotalTva.setBackground(new java.awt.Color(235, 235, 235));
        } else
        {
            campTotalFaraTva.setBackground(new java.awt.Color(255, 255, 255));
            campTotalTva.setBackground(new java.awt.Color(255, 255, 255));

        }

        addPaymentCheckBox.setEnabled(platitor);
        checkSDD.setEnabled(platitor);

        campTotalFaraTvaTI.setEnabled(platitor);
        campTvaTI.setEnabled(platitor);
        if (platitor)
        {
            comboCotaTva.setSelectedIndex(0);
        }
        supplierNameField.setToolTipText("Pentru un furnizor neplatitor de TVA nu puteti selecta o cota TVA.");
    }

    public ArrayList<HashMap> getListaNIRuri()
    {
        return listaNIRuri;
    }

    /**
     * Returns an empty list, never null, when no NIRs are attached. Entries whose id cannot be
     * read are added as the value getIntOrNegative returns.
     */
    public ArrayList<Integer> getListaIdNIRuri()
    {
        ArrayList<Integer> idNIRuri = new ArrayList<>();

        if (listaNIRuri != null && listaNIRuri.size() > 0)
        {
            for (int i = 0; i < listaNIRuri.size(); i++)
            {
                HashMap nir = listaNIRuri.get(i);
                idNIRuri.add(DocumentDraft.getIntOrNegative(nir, "id"));
            }
        }

        return idNIRuri;
    }
    
    @Deprecated
    public ArrayList<String> getStringListaIdNIRuri()
    {
        ArrayList<String> idNIRuri = new ArrayList<>();

        if (listaNIRuri != null && listaNIRuri.size() > 0)
        {
            for (int i = 0; i < listaNIRuri.size(); i++)
            {
                HashMap nir = listaNIRuri.get(i);
                idNIRuri.add(DocumentDraft.getString(nir, "id"));
            }
        }

        return idNIRuri;
    }
    
   /**
    * Builds a comma-separated list with a trailing space. For example, ids 3 and 7 give "3, 7 ".
    */
   @Deprecated
    public String getListaIdNIR()
    {
        String idNIRuri = "";

        if (listaNIRuri != null && listaNIRuri.size() > 0)
        {
            for (int i = 0; i < listaNIRuri.size(); i++)
            {
                HashMap nir = listaNIRuri.get(i);
                idNIRuri += DocumentDraft.getString(nir, "id") + (i + 1 < listaNIRuri.size() ? ", " : " ");
            }
        }

        return idNIRuri;
    }

    public void setListaNIRuri(ArrayList<HashMap> listaNIRuri)
    {
        this.listaNIRuri = listaNIRuri;
    }

    /**
     * Draws the 19% VAT rate entries in gray in the rate combo. All other entries keep the default
     * colour.
     */
    public class CoteListCellRenderer extends DefaultListCellRenderer
    {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // e o cota TVA
            if (value != null && value instanceof CotaTva)
            {
                // cota de 19% este afisata cu gri
                if (((CotaTva) value).getProcent() == 19)
                {
                    Color fc = c.getForeground();
                    try
                    {
                        fc = Color.GRAY;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        fc = Color.GRAY;
                    }

                    c.setForeground(fc);
                }
            }

            return c;
        }
    }

    /**
     * Resets only the three main totals to 0.00 at scale 2. The reverse charge, SDD and remaining
     * amounts keep their values.
     */
    private void resetValori()
    {
        totalWithoutVat = BigDecimal.valueOf(0, 2);
        totalVat = BigDecimal.valueOf(0, 2);
        valoareTotala = BigDecimal.valueOf(0, 2);

    }

}
