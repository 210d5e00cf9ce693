/*
 * Lets the user choose which extra details go on an invoice: a delivery date, a date when an
 * advance was received, a note that VAT is due on receipt, and the base and VAT amounts collected
 * in cash. The constructor builds the form with initComponents and adds two SBDatePicker widgets.
 * It wraps the form in a JPMainPane help pane and sets each control's enabled or visible state
 * from the check boxes, because setting them in code fires no action events. For a party that does
 * not pay VAT, it hides the VAT section and moves the date section to the middle. Mouse-enter and
 * focus handlers put HTML tips into the help pane. Results reach the getters only through
 * onSaveClicked, which also sets modified; Back or the window's close button dispose the dialog
 * and leave them unchanged.
 */
package norsatro.frames;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.net.URI;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;

import norsatro.Config;
import norsatro.Messages;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.SBDatePicker;
import norsatro.utils.Ajutor;
import norsatro.utils.SBSwingUtils;

public class JDialogInformatiiSuplimentare extends JDialog {

    /**
     * The TIP_ constants are HTML fragments with a shared Tahoma 11 style and a 5px margin. The
     * hover and focus handlers below pass most of them to helpPane.setText. The constructor puts
     * TIP_DATA_LEGAL into infoPane when the party is not a VAT payer. Each tip is tied to one
     * control or group, so changing a text changes the help for every handler that uses it.
     */
    final static String TIP_DATA_LIVRARII_CHECK = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Bifati daca doriti ca data livrarii sa apara pe factura.<br/>"
            + "Factura trebuie sa cuprinda in mod <b>obligatoriu</b> 'data la care au fost livrate bunurile/prestate serviciile "
            + "sau data incasarii unui avans, in masura in care aceasta data este <b>anterioara datei emiterii facturii</b>' (Cod Fiscal art 155 al.(19) lit c)) </div></html>";
    /**
     * Shared by the focus listener on dataLivrarePicker, the focus handler on its holder panel and
     * that panel's mouse-enter handler, so the same help appears whichever way the user reaches
     * the delivery date.
     */
    final static String TIP_DATA_LIVRARII_HINT = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Conform noilor prevederi legale, pe facturi trebuie sa apara data la care au fost livrate bunurile/prestate serviciile, in masura "
            + "in care aceasta data este anterioara datei emiterii facturii. Folositi butonul calendar pentru selectare rapida a datei.</div></html>";
    final static String TIP_DATA_INCASARII_CHECK = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Bifati daca doriti ca data incasarii avansului sa apara pe factura.<br/>"
            + "Factura trebuie sa cuprinda in mod <b>obligatoriu</b> 'data la care au fost livrate bunurile/prestate serviciile "
            + "sau data incasarii unui avans, in masura in care aceasta data este <b>anterioara datei emiterii facturii</b>' (Cod Fiscal art 155 al.(19) lit c)) </div></html>";
    final static String TIP_DATA_INCASARII_HINT = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Conform noilor prevederi legale, pe facturi trebuie sa apara data incasarii unui avans, in masura "
            + "in care aceasta data este anterioara datei emiterii facturii. Folositi butonul calendar pentru selectare rapida a datei.</div></html>";
    /**
     * Shown both on hover over and on focus of checkTvaIncasare. The text asks the user to clear
     * the box, because the VAT-on-receipt box is normally set by the caller.
     */
    final static String TIP_TVA_INCASARE_UNCHECK = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Debifati daca NU doriti sa apara mentiunea TVA la incasare pe factura (in cazul exceptiilor prevazute de lege).</div></html>";
    final static String TIP_VALORI_INCASATE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Pe facturile incasate partial cu numerar trebuie detaliate valorile colectate si valorile ramase (cu TVA la incasare). "
            + "De aici puteti modifica aceste valori daca este cazul.</div></html>";
    final static String TIP_BAZA_INCASATA = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Valoarea fara TVA incasata in numerar (apare evidentiata pe factura).</div></html>";
    final static String TIP_TVA_INCASAT = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Valoarea TVA incasata in numerar (apare evidentiata pe factura ca <b>TVA colectat</b>; TVA-ul neincasat apare ca <b>TVA la incasare</b>)</div></html>";
    /**
     * Used only when panelDateSuplimentare itself gains focus, not when focus is on one of its
     * children.
     */
    final static String TIP_DATA_LIVRARE_INCASARE_HINT = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Conform noilor prevederi legale, pe facturi trebuie sa apara data la care au fost livrate bunurile/prestate serviciile sau "
            + "data incasarii unui avans, in masura in care aceasta data este anterioara datei emiterii facturii</div></hmtl>";
    final static String TIP_TVA_INCASARE_LEGAL = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Conform O.G. 15/2012 si Codului Fiscal art. 155 al. (19), pe facturi trebuie mentionate valorile TVA incasate, data la care au fost livrate<br>"
            + "bunurile/prestate serviciile sau data incasarii unui avans. Pentru mai multe detalii apasati <b>Ajutor</b>.</div></hmtl>";
    final static String TIP_DATA_LEGAL = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Conform Codului Fiscal art. 155 al. (19), pe facturi trebuie mentionate data la<br>"
            + "care au fost livrate bunurile/prestate serviciile sau data incasarii unui avans. <br>"
            + "Pentru mai multe detalii apasati <b>Ajutor</b>.</div></hmtl>";
    final static String TIP_TOTAL_INCASARE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Valoarea totala a incasarii in numerar.</div></hmtl>";
    /**
     * Default help for parties that are not VAT payers. It is set in the constructor's non-payer
     * branch and again by showDateWindowHint and showDateWindowFocusHint when platitorTva is
     * false.
     */
    final static String TIP_DATA_ADAUGATI = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Din aceasta fereastra adaugati pe facturi data la care au fost livrate bunurile/prestate serviciile sau data incasarii unui avans, "
            + "in masura in care aceasta data este anterioara datei emiterii facturii, conform prevederilor legale.</div></hmtl>";
    /**
     * Default help for VAT payers. The constructor sets it first and replaces it with
     * TIP_DATA_ADAUGATI when platitorTVA is false.
     */
    final static String TIP_TVA_ADAUGATI = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
            + "Din aceasta fereastra adaugati pe facturi valorile TVA incasate, "
            + "data la care au fost livrate bunurile/prestate serviciile sau data incasarii unui avans, "
            + "in masura in care aceasta data este anterioara datei emiterii facturii, conform prevederilor legale.</div></hmtl>";

    /**
     * Both pickers are created in the constructor after initComponents returns, so code inside
     * initComponents cannot use them. Each one is added to its BoxLayout holder panel,
     * panelDataLivrare or panelDataIncasare.
     */
    SBDatePicker dataLivrarePicker;
    SBDatePicker dataIncasarePicker;
    /**
     * Created after initComponents and after addDateFocusListeners. The hover and focus handlers
     * that call helpPane.setText can only fire once the dialog is shown, by which time this is
     * set.
     */
    JPMainPane helpPane;

    /**
     * Set to true only in onSaveClicked, after both amounts parse. Closing through Back or the
     * window frame leaves it false.
     */
    private boolean modified = false;

    /**
     * The getters and setters below read and write plain fields that only onSaveClicked fills.
     * Until Save succeeds they return Java defaults (false or null), not the values passed to the
     * constructor.
     */
    public boolean isUseDataLivrarii() {
        return useDataLivrarii;
    }

    public void setUseDataLivrarii(boolean useDataLivrarii) {
        this.useDataLivrarii = useDataLivrarii;
    }

    public boolean isUseDataIncasarii() {
        return useDataIncasarii;
    }

    public void setUseDataIncasarii(boolean useDataIncasarii) {
        this.useDataIncasarii = useDataIncasarii;
    }

    public boolean isUseTvaIncasare() {
        return useTvaIncasare;
    }

    public void setUseTvaIncasare(boolean useTvaIncasare) {
        this.useTvaIncasare = useTvaIncasare;
    }

    public boolean isUseValoriIncasare() {
        return useValoriIncasare;
    }

    public void setUseValoriIncasare(boolean useValoriIncasare) {
        this.useValoriIncasare = useValoriIncasare;
    }

    public Date getDataIncasare() {
        return dataIncasare;
    }

    public void setDataIncasare(Date dataIncasare) {
        this.dataIncasare = dataIncasare;
    }

    public Date getDataLivrare() {
        return dataLivrare;
    }

    public void setDataLivrare(Date dataLivrare) {
        this.dataLivrare = dataLivrare;
    }

    public BigDecimal getBdTvaIncasare() {
        return bdTvaIncasare;
    }

    public void setBdTvaIncasare(BigDecimal bdTvaIncasare) {
        this.bdTvaIncasare = bdTvaIncasare;
    }

    public BigDecimal getBdBazaIncasare() {
        return bdBazaIncasare;
    }

    public void setBdBazaIncasare(BigDecimal bdBazaIncasare) {
        this.bdBazaIncasare = bdBazaIncasare;
    }

    /**
     * Result flags. The constructor sends its arguments to the check boxes, not here.
     * onSaveClicked copies the check box states in, then forces useTvaIncasare and
     * useValoriIncasare to false for non-payers.
     */
    boolean useDataLivrarii;
    boolean useDataIncasarii;
    boolean useTvaIncasare;
    boolean useValoriIncasare;

    /**
     * Decides three things: whether the VAT section is shown, which default help text is used, and
     * whether onSaveClicked clears the two VAT flags.
     */
    boolean platitorTva;

    /**
     * The dates come from the pickers at save time. A picker always holds a date, so after a save
     * these are non-null even when the matching use flag is false.
     */
    Date dataIncasare;
    Date dataLivrare;
    BigDecimal bdTvaIncasare;
    BigDecimal bdBazaIncasare;

    /**
     * Creates new form JDialogInformatiiSuplimentare
     */
    public JDialogInformatiiSuplimentare(java.awt.Frame parent, boolean modal, boolean uDataLivrarii,
            boolean uDataIncasarii, boolean uTvaIncasare, boolean uValoriIncasate, java.util.Date dIncasare,
            java.util.Date dLivrare, BigDecimal bdBazaLaIncasare, BigDecimal bdTvaLaIncasare, boolean platitorTVA) {
        super(parent, modal);

        // Must run first: it creates the holder panels, text fields and check boxes that the
        // following lines fill and configure.
        initComponents();

        platitorTva = platitorTVA;

        // A null date falls back to the current moment, so the picker never starts empty. Save
        // then returns today's date, not null, for a date the caller did not supply.
        dataLivrarePicker = new SBDatePicker(dLivrare != null ? dLivrare : new Date());

        panelDataLivrare.add(dataLivrarePicker);

        dataIncasarePicker = new SBDatePicker(dIncasare != null ? dIncasare : new Date());

        panelDataIncasare.add(dataIncasarePicker);

        // Both amounts are dereferenced, so the caller must pass non-null values. toPlainString
        // avoids exponent notation; for example, new BigDecimal("1E+2") is shown as 100, which
        // updateTotal and onSaveClicked then parse back unchanged.
        fieldBazaIncasata.setText(bdBazaLaIncasare.toPlainString());
        fieldTvaIncasat.setText(bdTvaLaIncasare.toPlainString());

        // Adds focus listeners to the pickers themselves. Focus events go to the component that
        // receives focus, not to its holder panel, so the panel's own focus handler would not
        // fire.
        addDateFocusListeners();

        // The form that initComponents built is the current content pane. It is handed to
        // JPMainPane, which then becomes the content pane, with the help size set to 610 by 75.
        JPanel main = (JPanel) this.getContentPane();

        helpPane = new JPMainPane(main);

        helpPane.setHelpSize(new Dimension(610, 75));

        this.setContentPane(helpPane);

        // setSelected fires no ActionEvent, so the toggle handlers do not run here. The next block
        // applies the same enabled and visible rules by hand.
        checkDataLivrarii.setSelected(uDataLivrarii);
        checkDataIncasarii.setSelected(uDataIncasarii);
        checkTvaIncasare.setSelected(uTvaIncasare);
        checkValoriIncasate.setSelected(uValoriIncasate);

        // Matches onTvaIncasareToggled: the cash-values box can be used only while VAT on receipt
        // is selected, and each picker only while its date box is ticked.
        checkValoriIncasate.setEnabled(checkTvaIncasare.isSelected());
        dataLivrarePicker.setEnabled(checkDataLivrarii.isSelected());
        dataIncasarePicker.setEnabled(checkDataIncasarii.isSelected());
        // Matches onValoriIncasateToggled. The three labels and the three amount fields are
        // visible only while checkValoriIncasate is selected.
        fieldBazaIncasata.setVisible(checkValoriIncasate.isSelected());
        fieldTvaIncasat.setVisible(checkValoriIncasate.isSelected());
        fieldTotal.setVisible(checkValoriIncasate.isSelected());
        labelBazaIncasata.setVisible(checkValoriIncasate.isSelected());
        labelTotal.setVisible(checkValoriIncasate.isSelected());
        labelTvaIncasat.setVisible(checkValoriIncasate.isSelected());

        helpPane.setText(TIP_TVA_ADAUGATI);


        // Non-payer layout: the VAT section is hidden, and the help text, info text, sizes and
        // title change to date-only versions.
        if (!platitorTVA) {
            // ascunde panel tva incasare
            panelTvaIncasare.setVisible(false);

            helpPane.setText(TIP_DATA_ADAUGATI);

            // daca nu e platitor, mutam panel-ul cu dateSuplimentare in mijloc
            panelDateSuplimentare.remove(panelDateFields);
            // GridBag constraints are taken when a component is added, so both panels are removed
            // and added again with new ones. The hidden VAT panel takes no space in GridBagLayout,
            // so the date panel, now with 5px insets on every side instead of a 25px right inset,
            // is centred.
            panelSectiuni.remove(panelDateSuplimentare);

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            panelSectiuni.add(panelDateSuplimentare, gridBagConstraints);

            // Default constraints plus NORTH and 5px insets replace the 65px bottom inset used in
            // initComponents, so the date fields are no longer pushed toward the top of a tall
            // section.
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.NORTH;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            panelDateSuplimentare.add(panelDateFields, gridBagConstraints);

            // Replaces the general legal note with one that mentions only the dates, since the VAT
            // amounts are not shown.
            infoPane.setText(TIP_DATA_LEGAL);

            helpPane.setHelpSize(new Dimension(450, 75));

            // Smaller than the 760 by 450 set in initComponents. pack then recomputes the window
            // size from this preferred size and the new layout.
            this.setPreferredSize(new Dimension(550, 400));

            this.setTitle("Date aditionale");
            this.pack();
        }

        // Placed after any pack so the centring on the parent uses the final window size.
        this.setLocationRelativeTo(parent);

        SBSwingUtils.setupDialog(this);

        // Registered after the fields got their text at construction, so that setText does not
        // trigger updateTotal. The explicit call below fills the total once instead.
        addBazaTvaDocumentListeners();

        updateTotal();

    }

    /**
     * Both picker listeners only change the help text. They do not change the enabled state or any
     * stored value.
     */
    private void addDateFocusListeners() {

        dataLivrarePicker.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent fe) {
                helpPane.setText(TIP_DATA_LIVRARII_HINT);
            }
        });

        dataIncasarePicker.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent fe) {
                helpPane.setText(TIP_DATA_INCASARII_HINT);
            }
        });
    }

    /**
     * Each insert, removal or attribute change in either amount field recomputes the total, so
     * fieldTotal follows every keystroke and paste.
     */
    private void addBazaTvaDocumentListeners() {
        fieldBazaIncasata.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent de) {
                updateTotal();
            }

            @Override
            public void removeUpdate(DocumentEvent de) {
                updateTotal();
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                updateTotal();
            }
        });

        fieldTvaIncasat.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent de) {
                updateTotal();
            }

            @Override
            public void removeUpdate(DocumentEvent de) {
                updateTotal();
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                updateTotal();
            }
        });
    }

    private void updateTotal() {
        try {
            // Empty text counts as 0. For example, baza "100.50" and tva "" give a total of
            // "100.50", and baza "100.50" with tva "19.10" gives "119.60", because add keeps the
            // larger scale of the two.
            BigDecimal baza = fieldBazaIncasata.getText() == null || fieldBazaIncasata.getText().isEmpty() ? new BigDecimal(0) : new BigDecimal(fieldBazaIncasata.getText());
            BigDecimal tva = fieldTvaIncasat.getText() == null || fieldTvaIncasat.getText().isEmpty() ? new BigDecimal(0) : new BigDecimal(fieldTvaIncasat.getText());
            BigDecimal total = baza.add(tva);
            // Text that BigDecimal cannot parse, such as "abc", throws before this line. The catch
            // only prints the stack trace, so fieldTotal keeps its last value.
            fieldTotal.setText(total.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Widget tree: the content pane holds panelInfo (infoPane) in row 0 and panelMain in row
        // 1. panelMain holds panelSectiuni (the VAT section in column 0 and the date section in
        // column 1) above panelButtons. Each control's listeners are wired to the handler methods
        // further down.
        panelMain = new javax.swing.JPanel();
        panelSectiuni = new javax.swing.JPanel();
        panelDateSuplimentare = new javax.swing.JPanel();
        panelDateFields = new javax.swing.JPanel();
        panelDataLivrare = new javax.swing.JPanel();
        checkDataIncasarii = new javax.swing.JCheckBox();
        checkDataLivrarii = new javax.swing.JCheckBox();
        panelDataIncasare = new javax.swing.JPanel();
        // A fixed 14-pixel vertical gap that sits in column 1, row 1 of panelDateFields, between
        // the delivery-date row and the advance-date row.
        spacerVertical = new javax.swing.Box.Filler(new java.awt.Dimension(1, 14), new java.awt.Dimension(1, 14), new java.awt.Dimension(1, 14));
        panelTvaIncasare = new javax.swing.JPanel();
        checkValoriIncasate = new javax.swing.JCheckBox();
        checkTvaIncasare = new javax.swing.JCheckBox();
        panelValori = new javax.swing.JPanel();
        labelTotal = new javax.swing.JLabel();
        labelBazaIncasata = new javax.swing.JLabel();
        fieldTvaIncasat = new javax.swing.JTextField();
        fieldBazaIncasata = new javax.swing.JTextField();
        fieldTotal = new javax.swing.JTextField();
        labelTvaIncasat = new javax.swing.JLabel();
        spacerSmall = new javax.swing.Box.Filler(new java.awt.Dimension(5, 5), new java.awt.Dimension(5, 5), new java.awt.Dimension(5, 5));
        spacerWide = new javax.swing.Box.Filler(new java.awt.Dimension(175, 30), new java.awt.Dimension(175, 30), new java.awt.Dimension(175, 30));
        panelButtons = new javax.swing.JPanel();
        helpButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        panelInfo = new javax.swing.JPanel();
        infoPane = new javax.swing.JEditorPane();

        // Closing from the title bar disposes the dialog without running onSaveClicked, so
        // modified and the result fields stay as they were.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("TVA la incasare si date aditionale");
        // The VAT-payer size. The constructor's non-payer branch replaces it with 550 by 400.
        setPreferredSize(new java.awt.Dimension(760, 450));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        panelMain.setLayout(new java.awt.GridBagLayout());

        panelSectiuni.setLayout(new java.awt.GridBagLayout());

        panelDateSuplimentare.setBorder(javax.swing.BorderFactory.createTitledBorder("Date suplimentare"));
        // Focus gained on the titled date section shows the combined date hint. Focus lost calls a
        // handler with an empty body.
        panelDateSuplimentare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showDataFieldsFocusHint(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onDataPanelFocusLost(evt);
            }
        });
        panelDateSuplimentare.setLayout(new java.awt.GridBagLayout());

        panelDateFields.setLayout(new java.awt.GridBagLayout());

        panelDataLivrare.setMinimumSize(new java.awt.Dimension(80, 20));
        panelDataLivrare.setName("tfData"); // NOI18N
        panelDataLivrare.setPreferredSize(new java.awt.Dimension(200, 20));
        panelDataLivrare.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showDataLivrareHint(evt);
            }
        });
        panelDataLivrare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showDataLivrareFocusHint(evt);
            }
        });
        // LINE_AXIS lets the SBDatePicker added by the constructor fill the holder's row at the
        // 200 by 20 preferred size.
        panelDataLivrare.setLayout(new javax.swing.BoxLayout(panelDataLivrare, javax.swing.BoxLayout.LINE_AXIS));
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        // panelDateFields grid: check boxes in column 0 and picker holders in column 1. Row 0
        // holds the delivery date, row 1 the spacer and row 2 the advance date.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
        panelDateFields.add(panelDataLivrare, gridBagConstraints);

        checkDataIncasarii.setText("Data incasarii");
        checkDataIncasarii.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showDataIncasareCheckHint(evt);
            }
        });
        // Clicking the box enables or disables the advance-date picker and may show the one-time
        // legal warning. See onDataIncasareToggled.
        checkDataIncasarii.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDataIncasareToggled(evt);
            }
        });
        checkDataIncasarii.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showDataIncasareCheckFocusHint(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelDateFields.add(checkDataIncasarii, gridBagConstraints);

        checkDataLivrarii.setText("Data livrarii");
        checkDataLivrarii.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showDataLivrareCheckHint(evt);
            }
        });
        // Clicking the box enables or disables the delivery-date picker and may show the one-time
        // legal warning. See onDataLivrareToggled.
        checkDataLivrarii.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDataLivrareToggled(evt);
            }
        });
        checkDataLivrarii.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showDataLivrareCheckFocusHint(evt);
            }
            // When focus leaves the delivery-date box, the general window help comes back instead
            // of the box-specific tip.
            public void focusLost(java.awt.event.FocusEvent evt) {
                showDateWindowFocusHint(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelDateFields.add(checkDataLivrarii, gridBagConstraints);

        panelDataIncasare.setMinimumSize(new java.awt.Dimension(80, 20));
        panelDataIncasare.setName("tfData"); // NOI18N
        panelDataIncasare.setPreferredSize(new java.awt.Dimension(200, 20));
        panelDataIncasare.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showDataIncasareHint(evt);
            }
        });
        panelDataIncasare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showDataIncasareFocusHint(evt);
            }
        });
        panelDataIncasare.setLayout(new javax.swing.BoxLayout(panelDataIncasare, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 4);
        panelDateFields.add(panelDataIncasare, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panelDateFields.add(spacerVertical, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        // The 65px bottom inset pushes the date fields toward the top of the section. The
        // non-payer branch re-adds panelDateFields without it.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 65, 0);
        panelDateSuplimentare.add(panelDateFields, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The 25px right inset, together with the 25px left inset of the VAT panel, frames the two
        // sections inside panelSectiuni.
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 25);
        panelSectiuni.add(panelDateSuplimentare, gridBagConstraints);

        panelTvaIncasare.setBorder(javax.swing.BorderFactory.createTitledBorder("TVA la  incasare"));
        panelTvaIncasare.setLayout(new java.awt.GridBagLayout());

        checkValoriIncasate.setText("Valori incasate numerar");
        checkValoriIncasate.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showValoriIncasateHint(evt);
            }
        });
        checkValoriIncasate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onValoriIncasateToggled(evt);
            }
        });
        checkValoriIncasate.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showValoriIncasateFocusHint(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        // The 65px bottom inset keeps space below the check box. panelValori sits in column 1, row
        // 1, to its right.
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 65, 0);
        panelTvaIncasare.add(checkValoriIncasate, gridBagConstraints);

        checkTvaIncasare.setText("Foloseste TVA incasare");
        checkTvaIncasare.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showTvaCheckHint(evt);
            }
        });
        // Turning VAT on receipt off also clears and disables the cash-values box. See
        // onTvaIncasareToggled.
        checkTvaIncasare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTvaIncasareToggled(evt);
            }
        });
        checkTvaIncasare.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showTvaCheckFocusHint(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        panelTvaIncasare.add(checkTvaIncasare, gridBagConstraints);

        // panelValori grid: labels in column 0, a 5px spacer in column 1 and text fields in column
        // 2. The rows are base (0), VAT (1) and total (2).
        panelValori.setLayout(new java.awt.GridBagLayout());

        labelTotal.setText("Total");
        labelTotal.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showTotalHint(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        panelValori.add(labelTotal, gridBagConstraints);

        labelBazaIncasata.setText("Baza incasata");
        labelBazaIncasata.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showBazaHint(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        panelValori.add(labelBazaIncasata, gridBagConstraints);

        // Each amount field has a fixed 70 by 20 preferred size, so long numbers scroll inside the
        // field and do not widen the column.
        fieldTvaIncasat.setPreferredSize(new java.awt.Dimension(70, 20));
        fieldTvaIncasat.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showTvaFieldHint(evt);
            }
        });
        fieldTvaIncasat.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showTvaIncasatFocusHint(evt);
            }
        });
        fieldTvaIncasat.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
                onTvaCaretChanged(evt);
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
            }
        });
        fieldTvaIncasat.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                onTvaKeyTyped(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 3);
        panelValori.add(fieldTvaIncasat, gridBagConstraints);

        fieldBazaIncasata.setPreferredSize(new java.awt.Dimension(70, 20));
        fieldBazaIncasata.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showBazaFieldHint(evt);
            }
        });
        fieldBazaIncasata.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                showBazaFocusHint(evt);
            }
        });
        fieldBazaIncasata.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
                onBazaCaretChanged(evt);
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
            }
        });
        fieldBazaIncasata.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                onBazaKeyTyped(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 3);
        panelValori.add(fieldBazaIncasata, gridBagConstraints);

        // Read-only: its text is written only by updateTotal, from the base and VAT fields.
        fieldTotal.setEditable(false);
        fieldTotal.setName(""); // NOI18N
        fieldTotal.setPreferredSize(new java.awt.Dimension(70, 20));
        fieldTotal.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showTotalFieldHint(evt);
            }
        });
        fieldTotal.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onAmountFocusGained(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 3);
        panelValori.add(fieldTotal, gridBagConstraints);

        labelTvaIncasat.setText("TVA incasat");
        labelTvaIncasat.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showTvaIncasatHint(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        panelValori.add(labelTvaIncasat, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panelValori.add(spacerSmall, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        panelTvaIncasare.add(panelValori, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panelTvaIncasare.add(spacerWide, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 25, 5, 5);
        panelSectiuni.add(panelTvaIncasare, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        panelMain.add(panelSectiuni, gridBagConstraints);

        // ImageIcon loads these icon paths as files relative to the process working directory. If
        // a file is not found there, the button shows only its text.
        helpButton.setIcon(new javax.swing.ImageIcon("./images/buttons/help.png")); // NOI18N
        helpButton.setText("Ajutor");
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onHelpClicked(evt);
            }
        });
        panelButtons.add(helpButton);

        saveButton.setText("Salveaza");
        saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/check.png")); // NOI18N
        // Save validates both amounts, copies the form into the result fields and disposes the
        // dialog.
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        panelButtons.add(saveButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif")); // NOI18N
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBackClicked(evt);
            }
        });
        panelButtons.add(backButton);

        // The button row spans two columns under panelSectiuni in panelMain. The weighty of 0.1
        // gives it the extra vertical space.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 20, 0);
        panelMain.add(panelButtons, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        // panelMain goes in row 1 of the content pane, under panelInfo, which is added in row 0
        // further down.
        getContentPane().add(panelMain, gridBagConstraints);

        panelInfo.setLayout(new java.awt.GridBagLayout());

        // A read-only, borderless, non-opaque HTML pane, so the note reads as text on the dialog
        // background rather than as an input field.
        infoPane.setEditable(false);
        infoPane.setBorder(null);
        infoPane.setContentType("text/html"); // NOI18N
        infoPane.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        infoPane.setName("epText4"); // NOI18N
        infoPane.setOpaque(false);
        infoPane.setText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Conform O.G. 15/2012 si Codului Fiscal art. 155 al. (19), pe facturi trebuie mentionate valorile TVA incasate, data la care au fost livrate<br>bunurile/prestate serviciile sau data incasarii unui avans. Pentru mai multe detalii apasati <b>Ajutor</b>.</div></hmtl>"); // NOI18N
        infoPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showDateWindowHint(evt);
            }
        });
        // Link clicks in the info text go to onHyperlinkActivated, which opens a fixed web page.
        infoPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                onHyperlinkActivated(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 25);
        panelInfo.add(infoPane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(panelInfo, gridBagConstraints);

        // Sizes the window from the preferred sizes above. The constructor packs again only in the
        // non-payer branch.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enables the picker to match the check box, so a cleared box keeps its date but makes it
     * uneditable.
     */
    private void onDataLivrareToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
        dataLivrarePicker.setEnabled(checkDataLivrarii.isSelected());

        Config c = new Config();

        // The warning is controlled by a config key that both date check boxes share. After it is
        // shown once the key is set to "false", so neither box shows it again while Config holds
        // that value.
        if (c.getValue("show_warning_data_livrarii_incasarii").equals("true")) {
            Messages.showWarning(this, "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" //GEN-LAST:event_jCheckBox1ActionPerformed
                    + "Conform Codului Fiscal art 155 al.(19) lit c) factura trebuie sa cuprinda in mod <b>obligatoriu</b> 'data la care au fost livrate bunurile/prestate<br/> "
                    + "serviciile sau data incasarii unui avans, in masura in care aceasta data este <b>anterioara datei emiterii facturii</b>'</div></html>", "Atentie");
            c.setValue("show_warning_data_livrarii_incasarii", "false");
        }

    }

    /**
     * Same as onDataLivrareToggled, but for the advance-date picker, with the same shared warning
     * key.
     */
    private void onDataIncasareToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkDataIncasariiActionPerformed
        dataIncasarePicker.setEnabled(checkDataIncasarii.isSelected());

        Config c = new Config();

        if (c.getValue("show_warning_data_livrarii_incasarii").equals("true")) {
            Messages.showWarning(this, "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" //GEN-LAST:event_checkDataIncasariiActionPerformed
                    + "Conform Codului Fiscal art 155 al.(19) lit c) factura trebuie sa cuprinda in mod <b>obligatoriu</b> 'data la care au fost livrate bunurile/prestate<br/> "
                    + "serviciile sau data incasarii unui avans, in masura in care aceasta data este <b>anterioara datei emiterii facturii</b>'</div></html>", "Atentie");
            c.setValue("show_warning_data_livrarii_incasarii", "false");
        }


    }

    /**
     * Focus on the delivery check box gives the same tip as hovering over it, so keyboard users
     * get the same help.
     */
    private void showDataLivrareCheckFocusHint(FocusEvent evt) {//GEN-FIRST:event_checkDataLivrariiFocusGained
        helpPane.setText(TIP_DATA_LIVRARII_CHECK);
    }

    private void showDataLivrareFocusHint(FocusEvent evt) {//GEN-FIRST:event_panelDataLivrareFocusGained
        helpPane.setText(TIP_DATA_LIVRARII_HINT);
    }

    private void showDataIncasareFocusHint(FocusEvent evt) {//GEN-FIRST:event_panelDataIncasareFocusGained
        helpPane.setText(TIP_DATA_INCASARII_HINT);
    }

    private void showDataIncasareCheckFocusHint(FocusEvent evt) {//GEN-FIRST:event_checkDataIncasariiFocusGained
        helpPane.setText(TIP_DATA_INCASARII_CHECK);
    }

    private void showDataLivrareHint(MouseEvent evt) {//GEN-FIRST:event_panelDataLivrareMouseEntered
        helpPane.setText(TIP_DATA_LIVRARII_HINT);
    }

    private void showDataIncasareHint(MouseEvent evt) {//GEN-FIRST:event_panelDataIncasareMouseEntered
        helpPane.setText(TIP_DATA_INCASARII_HINT);
    }

    /**
     * True only after onSaveClicked has passed validation. Callers can use it to decide whether
     * the getters hold new values.
     */
    public boolean isModified() {
        return modified;
    }

    private void onSaveClicked(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        BigDecimal valoareBaza = BigDecimal.ZERO;
        try {
            // A comma is turned into a dot before parsing, so "12,50" becomes 12.50. An empty
            // field throws NumberFormatException, which leads to the warning.
            valoareBaza = new BigDecimal(fieldBazaIncasata.getText().replaceAll(",", "."));
        } catch (NumberFormatException e) {
            Messages.showWarning(this, "Introduceti un numar valid pentru baza incasata!", "Atentie");
            // Returning here leaves the dialog open and the result fields and modified unchanged.
            // Both amounts are checked even when the cash-value fields are hidden.
            return;
        }

        BigDecimal valoareTva = BigDecimal.ZERO;
        try {
            valoareTva = new BigDecimal(fieldTvaIncasat.getText().replaceAll(",", "."));
        } catch (NumberFormatException e) {
            Messages.showWarning(this, "Introduceti un numar valid pentru tva incasat!", "Atentie");
            return;
        }

        // The flags reflect the check boxes at the moment of saving, whether or not each box was
        // ever clicked.
        setUseDataLivrarii(checkDataLivrarii.isSelected());
        setUseDataIncasarii(checkDataIncasarii.isSelected());
        setUseValoriIncasare(checkValoriIncasate.isSelected());
        setUseTvaIncasare(checkTvaIncasare.isSelected());

        // Both dates are read whether or not their boxes are ticked. Callers must check the use
        // flags before putting a date on the invoice.
        setDataLivrare(dataLivrarePicker.getDate());
        setDataIncasare(dataIncasarePicker.getDate());

        setBdBazaIncasare(valoareBaza);
        setBdTvaIncasare(valoareTva);

        modified = true;

        // The hidden VAT check boxes keep whatever the constructor set. Both VAT flags are cleared
        // after being copied, so a non-payer never saves VAT on receipt.
        if (!platitorTva) {
            setUseValoriIncasare(false);
            setUseTvaIncasare(false);
        }

        // Closes the dialog. A modal setVisible(true) call in the caller returns at this point.
        dispose();
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Cancels: it disposes the dialog without copying anything, so isModified stays false.
     */
    private void onBackClicked(ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed

        this.dispose();
    }//GEN-LAST:event_backButtonActionPerformed

    private void showBazaFocusHint(FocusEvent evt) {//GEN-FIRST:event_fieldBazaIncasataFocusGained
        helpPane.setText(TIP_BAZA_INCASATA);
    }

    private void showTvaIncasatFocusHint(FocusEvent evt) {//GEN-FIRST:event_fieldTvaIncasatFocusGained
        helpPane.setText(TIP_TVA_INCASAT);
    }

    private void showTvaCheckFocusHint(FocusEvent evt) {//GEN-FIRST:event_checkTvaIncasareFocusGained
        helpPane.setText(TIP_TVA_INCASARE_UNCHECK);
    }

    private void onTvaIncasareToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkTvaIncasareActionPerformed

        // Clearing VAT on receipt also clears cash values. The box and both amount fields are
        // disabled together, so the amounts cannot be edited while VAT on receipt is off.
        if (!checkTvaIncasare.isSelected()) {
            checkValoriIncasate.setSelected(false);
        }
        checkValoriIncasate.setEnabled(checkTvaIncasare.isSelected());
        fieldBazaIncasata.setEnabled(checkTvaIncasare.isSelected());
        fieldTvaIncasat.setEnabled(checkTvaIncasare.isSelected());
    }//GEN-LAST:event_checkTvaIncasareActionPerformed

    private void showValoriIncasateFocusHint(FocusEvent evt) {//GEN-FIRST:event_checkValoriIncasateFocusGained
        helpPane.setText(TIP_VALORI_INCASATE);
    }

    /**
     * The three labels and three fields are shown or hidden together, matching the constructor's
     * initial sync.
     */
    private void onValoriIncasateToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkValoriIncasateActionPerformed
        fieldBazaIncasata.setVisible(checkValoriIncasate.isSelected());
        fieldTvaIncasat.setVisible(checkValoriIncasate.isSelected());
        fieldTotal.setVisible(checkValoriIncasate.isSelected());
        labelBazaIncasata.setVisible(checkValoriIncasate.isSelected());
        labelTotal.setVisible(checkValoriIncasate.isSelected());
        labelTvaIncasat.setVisible(checkValoriIncasate.isSelected());
    }//GEN-LAST:event_checkValoriIncasateActionPerformed

    private void onAmountFocusGained(FocusEvent evt) {//GEN-FIRST:event_fieldTotalFocusGained

    }//GEN-LAST:event_fieldTotalFocusGained

    private void onBazaKeyTyped(KeyEvent evt) {//GEN-FIRST:event_fieldBazaIncasataKeyTyped

    }//GEN-LAST:event_fieldBazaIncasataKeyTyped

    private void onTvaKeyTyped(KeyEvent evt) {//GEN-FIRST:event_fieldTvaIncasatKeyTyped

    }//GEN-LAST:event_fieldTvaIncasatKeyTyped

    private void onBazaCaretChanged(InputMethodEvent evt) {//GEN-FIRST:event_fieldBazaIncasataInputMethodTextChanged

    }//GEN-LAST:event_fieldBazaIncasataInputMethodTextChanged

    private void onTvaCaretChanged(InputMethodEvent evt) {//GEN-FIRST:event_fieldTvaIncasatInputMethodTextChanged

    }//GEN-LAST:event_fieldTvaIncasatInputMethodTextChanged

    private void onHyperlinkActivated(javax.swing.event.HyperlinkEvent evt) {//GEN-FIRST:event_epTextHyperlinkUpdate

        // The Desktop and BROWSE checks avoid UnsupportedOperationException on platforms that
        // cannot open a browser. Only ACTIVATED (click) events act, not hover-in or hover-out.
        if (Desktop.isDesktopSupported()) {
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                Desktop dt = Desktop.getDesktop();
                if (dt.isSupported(Desktop.Action.BROWSE)) {
                    try {
                        // The same fixed address opens whichever link in the info text was
                        // clicked. Failures only print a stack trace.
                        URI uri = new URI("http://vendor.example/modificari-legislative2013/");
                        dt.browse(uri);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }//GEN-LAST:event_epTextHyperlinkUpdate

    /**
     * Shown when the titled date section itself takes focus.
     */
    private void showDataFieldsFocusHint(FocusEvent evt) {//GEN-FIRST:event_panelDateSuplimentareFocusGained
        helpPane.setText(TIP_DATA_LIVRARE_INCASARE_HINT);
    }//GEN-LAST:event_panelDateSuplimentareFocusGained

    private void onDataPanelFocusLost(FocusEvent evt) {//GEN-FIRST:event_panelDateSuplimentareFocusLost
    }//GEN-LAST:event_panelDateSuplimentareFocusLost

    private void onHelpClicked(ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        try {

            // Opens the help topic for this dialog through Ajutor. Any exception is printed and
            // the dialog stays usable.
            Ajutor.showHelp("TVA_la_incasare_Date_noi_factura.htm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_helpButtonActionPerformed

    /**
     * Hover tip for the VAT-on-receipt box, the same text its focus handler uses.
     */
    private void showTvaCheckHint(MouseEvent evt) {//GEN-FIRST:event_checkTvaIncasareMouseEntered
        helpPane.setText(TIP_TVA_INCASARE_UNCHECK);
    }//GEN-LAST:event_checkTvaIncasareMouseEntered

    /**
     * Hover over the cash-values box shows the same tip as focusing it.
     */
    private void showValoriIncasateHint(MouseEvent evt) {//GEN-FIRST:event_checkValoriIncasateMouseEntered

        helpPane.setText(TIP_VALORI_INCASATE);
    }//GEN-LAST:event_checkValoriIncasateMouseEntered

    private void showBazaHint(MouseEvent evt) {//GEN-FIRST:event_labelBazaIncasataMouseEntered

        helpPane.setText(TIP_BAZA_INCASATA);
    }//GEN-LAST:event_labelBazaIncasataMouseEntered

    private void showTvaIncasatHint(MouseEvent evt) {//GEN-FIRST:event_labelTvaIncasatMouseEntered

        helpPane.setText(TIP_TVA_INCASAT);
    }//GEN-LAST:event_labelTvaIncasatMouseEntered

    /**
     * The label and the total field share one tip, so hovering over either explains that the total
     * is the whole cash receipt.
     */
    private void showTotalHint(MouseEvent evt) {//GEN-FIRST:event_labelTotalMouseEntered

        helpPane.setText(TIP_TOTAL_INCASARE);
    }//GEN-LAST:event_labelTotalMouseEntered

    private void showBazaFieldHint(MouseEvent evt) {//GEN-FIRST:event_fieldBazaIncasataMouseEntered

        helpPane.setText(TIP_BAZA_INCASATA);
    }//GEN-LAST:event_fieldBazaIncasataMouseEntered

    private void showTvaFieldHint(MouseEvent evt) {//GEN-FIRST:event_fieldTvaIncasatMouseEntered

        helpPane.setText(TIP_TVA_INCASAT);
    }//GEN-LAST:event_fieldTvaIncasatMouseEntered

    private void showTotalFieldHint(MouseEvent evt) {//GEN-FIRST:event_fieldTotalMouseEntered

        helpPane.setText(TIP_TOTAL_INCASARE);
    }//GEN-LAST:event_fieldTotalMouseEntered

    /**
     * Hover over the delivery-date box shows the same tip as focusing it.
     */
    private void showDataLivrareCheckHint(MouseEvent evt) {//GEN-FIRST:event_checkDataLivrariiMouseEntered

        helpPane.setText(TIP_DATA_LIVRARII_CHECK);
    }//GEN-LAST:event_checkDataLivrariiMouseEntered

    private void showDataIncasareCheckHint(MouseEvent evt) {//GEN-FIRST:event_checkDataIncasariiMouseEntered

        helpPane.setText(TIP_DATA_INCASARII_CHECK);
    }//GEN-LAST:event_checkDataIncasariiMouseEntered

    /**
     * Hovering over the info text restores the general help for the current mode: TVA_ADAUGATI for
     * payers, DATA_ADAUGATI otherwise.
     */
    private void showDateWindowHint(MouseEvent evt) {//GEN-FIRST:event_infoPaneMouseEntered

        helpPane.setText(platitorTva ? TIP_TVA_ADAUGATI : TIP_DATA_ADAUGATI);
    }//GEN-LAST:event_infoPaneMouseEntered

    /**
     * Runs when focus leaves the delivery-date box, with the same payer-based choice as
     * showDateWindowHint.
     */
    private void showDateWindowFocusHint(FocusEvent evt) {//GEN-FIRST:event_checkDataLivrariiFocusLost

        helpPane.setText(platitorTva ? TIP_TVA_ADAUGATI : TIP_DATA_ADAUGATI);
    }//GEN-LAST:event_checkDataLivrariiFocusLost

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Switches to the Nimbus look and feel if it is installed. Otherwise the loop ends
            // without a change and the default stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each look-and-feel failure is only logged, and the dialog is still shown with the
            // default look.
            java.util.logging.Logger.getLogger(JDialogInformatiiSuplimentare.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogInformatiiSuplimentare.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogInformatiiSuplimentare.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogInformatiiSuplimentare.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Sample values for a VAT payer: delivery date and VAT on receipt on, advance date
                // and cash values off, today's dates and zero amounts.
                JDialogInformatiiSuplimentare dialog = new JDialogInformatiiSuplimentare(new javax.swing.JFrame(), true, true, false, true, false, new Date(), new Date(), new BigDecimal(0), new BigDecimal(0), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the standalone dialog from its title bar ends the JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.Box.Filler spacerSmall;
    private javax.swing.Box.Filler spacerVertical;
    private javax.swing.Box.Filler spacerWide;
    private javax.swing.JButton backButton;
    private javax.swing.JCheckBox checkDataIncasarii;
    private javax.swing.JCheckBox checkDataLivrarii;
    private javax.swing.JCheckBox checkTvaIncasare;
    private javax.swing.JCheckBox checkValoriIncasate;
    private javax.swing.JTextField fieldBazaIncasata;
    /**
     * Display only: updateTotal writes it and onSaveClicked never reads it.
     */
    private javax.swing.JTextField fieldTotal;
    private javax.swing.JTextField fieldTvaIncasat;
    private javax.swing.JButton helpButton;
    /**
     * Holds the legal note at the top of the dialog. The constructor replaces its text for
     * non-payers, and its links open a web page.
     */
    private javax.swing.JEditorPane infoPane;
    private javax.swing.JLabel labelBazaIncasata;
    private javax.swing.JLabel labelTotal;
    private javax.swing.JLabel labelTvaIncasat;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelDataIncasare;
    private javax.swing.JPanel panelDataLivrare;
    private javax.swing.JPanel panelDateFields;
    private javax.swing.JPanel panelDateSuplimentare;
    private javax.swing.JPanel panelInfo;
    private javax.swing.JPanel panelMain;
    private javax.swing.JPanel panelSectiuni;
    /**
     * Hidden in the constructor for non-payers. The GridBagLayout then gives its column no space.
     */
    private javax.swing.JPanel panelTvaIncasare;
    private javax.swing.JPanel panelValori;
    private javax.swing.JButton saveButton;
    // End of variables declaration//GEN-END:variables
}
