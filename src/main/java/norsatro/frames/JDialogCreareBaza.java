/*
 * Abstract base dialog for searching existing records of a chosen document series and creating a
 * new document from the ones the user selects. The constructor builds the form, then wraps it in a
 * scroll pane and sizes it from the screen height. A subclass must assign tblResults and then call
 * initFilters, which checks that the series exists, fills the date, series, currency and language
 * filters and loads the first results. Later searches go through refreshResults, which reuses the
 * same table model. The create buttons call the subclass's generate, which sets confirmed and the
 * values read back through the getters.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.beans.Serie;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;

public abstract class JDialogCreareBaza extends JDialog {

  /**
   * Result table, supplied by the subclass; initFilters and refreshResults both use it and its
   * model, so it must be set before either runs.
   */
  protected SBJTable tblResults;

  /**
   * Read by onCreate to decide whether the dialog closes after generate, and by callers through
   * isConfirmed; only generate can make it true.
   */
  boolean confirmed = false;
  /**
   * Starts at 0.00: unscaled value 0 with scale 2, so the total always carries two decimals.
   */
  BigDecimal valoareTotala = BigDecimal.valueOf(0, 2);
  // Valori implicite:
  protected String codLimba = "RO";
  /**
   * Defaults kept until a subclass or generate changes them; getCodLimba returns the language
   * code.
   */
  protected String codMoneda = "RON";

  // Filtre
  SBDatePicker dateFrom, dateTo;
  boolean autoRefresh = true;
  // Numar limita de rezultate
  int rowLimit = 100;

  /**
   * initComponents must run first, because the later steps hide its components and move the
   * finished content pane into a scroll pane.
   */
  public JDialogCreareBaza(java.awt.Dialog parent, boolean modal) {
    super(parent, modal);
    initComponents();
    btnCreate.setName("bCreeaza");

    // When Versiuni reports the external-invoice facility as allowed, the language label and combo
    // are hidden here, and initFilters can hide them again if it gets no language model.
    if (Versiuni.isAllowed(Facilitate.FACTURI_EXTERNE)) {
      lblLanguage.setVisible(false);
      cmbLanguage.setVisible(false);
    }
    // The same rule applies to the currency pair, using the other-currency price facility.
    if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
      lblCurrency.setVisible(false);
      cmbCurrency.setVisible(false);
    }

    // The default content pane built by initComponents becomes the viewport of a scroll pane, so
    // the whole form scrolls on small screens; the 30 pixel unit increment speeds up wheel
    // scrolling.
    JPanel main = (JPanel) this.getContentPane();
    JScrollPane mainJsp = new JScrollPane(main);
    mainJsp.getVerticalScrollBar().setUnitIncrement(30);
    mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    this.setContentPane(mainJsp);
    this.setLocationRelativeTo(parent);
    this.setResizable(false);

    // Width is 780 on an 800x600 screen and 820 on any other, and height is 90 percent of the
    // screen height in integer math: 600 * 90 / 100 = 540, and 1080 gives 972.
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    if (dim.width == 800 && dim.height == 600) {
      this.setPreferredSize(new Dimension(780, dim.height * 90 / 100));
    } else {
      this.setPreferredSize(new Dimension(820, dim.height * 90 / 100));
    }
    this.setResizable(true);

    Common.setMinimumSize(this);
  }

  /**
   * Initializeaza componentele formularului.
   */
  @SuppressWarnings("unchecked")
    private void initComponents() {
        // Every component is created before any layout work, so the grid code below can refer to
        // any field.
        pnlFilters = new JPanel();
        lblDateFrom = new JLabel();
        lblSeries = new JLabel();
        cmbSeries = new JComboBox<>();
        lblDateTo = new JLabel();
        lblNumber = new JLabel();
        txtNumber = new JTextField();
        lblCurrency = new JLabel();
        cmbCurrency = new JComboBox<>();
        lblLanguage = new JLabel();
        cmbLanguage = new JComboBox<>();
        pnlDateFrom = new JPanel();
        pnlDateTo = new JPanel();
        pnlSideButtons = new JPanel();
        pnlActions = new JPanel();
        btnSearch = new JButton();
        btnExit = new JButton();
        pnlCreate = new JPanel();
        btnCreate = new JButton();
        pnlTable = new JPanel();
        btnCreateMore = new JButton();
        lblError = new JLabel();
        pnlNoResults = new JPanelNoResults();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(800, 550));
        // Content pane rows: filters at the top, then the Search and Exit buttons (row 1), the
        // creation panel (row 2) and the empty-results panel (row 3).
        getContentPane().setLayout(new GridBagLayout());

        // Filter grid: date labels in column 0 with their pickers in column 1, series and number
        // in columns 3 and 4, currency and language in columns 6 and 7, and side buttons in column
        // 8 spanning both rows.
        pnlFilters.setBorder(BorderFactory.createTitledBorder("Example"));
        pnlFilters.setLayout(new GridBagLayout());

        lblDateFrom.setText("De la data");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        pnlFilters.add(lblDateFrom, gridBagConstraints);

        lblSeries.setText("Seria");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        pnlFilters.add(lblSeries, gridBagConstraints);

        cmbSeries.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        pnlFilters.add(cmbSeries, gridBagConstraints);

        lblDateTo.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        pnlFilters.add(lblDateTo, gridBagConstraints);

        lblNumber.setText("Numar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        pnlFilters.add(lblNumber, gridBagConstraints);

        txtNumber.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        pnlFilters.add(txtNumber, gridBagConstraints);

        lblCurrency.setText("Moneda");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 15, 5, 5);
        pnlFilters.add(lblCurrency, gridBagConstraints);

        cmbCurrency.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        pnlFilters.add(cmbCurrency, gridBagConstraints);

        lblLanguage.setText("Limba");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 15, 5, 5);
        pnlFilters.add(lblLanguage, gridBagConstraints);

        cmbLanguage.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        pnlFilters.add(cmbLanguage, gridBagConstraints);

        // Empty holders; initFilters adds the date pickers here once it knows the starting date.
        pnlDateFrom.setMinimumSize(new Dimension(80, 20));
        pnlDateFrom.setPreferredSize(new Dimension(150, 20));
        pnlDateFrom.setLayout(new BoxLayout(pnlDateFrom, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        pnlFilters.add(pnlDateFrom, gridBagConstraints);

        pnlDateTo.setMinimumSize(new Dimension(80, 20));
        pnlDateTo.setPreferredSize(new Dimension(150, 20));
        pnlDateTo.setLayout(new BoxLayout(pnlDateTo, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        pnlFilters.add(pnlDateTo, gridBagConstraints);

        pnlSideButtons.setLayout(new BoxLayout(pnlSideButtons, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        pnlFilters.add(pnlSideButtons, gridBagConstraints);

        // Horizontal fill with nonzero weightx lets the filter panel stretch to the dialog's
        // width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(pnlFilters, gridBagConstraints);

        pnlActions.setLayout(new FlowLayout(FlowLayout.CENTER, 21, 5));

        btnSearch.setText("Cauta X");
        btnSearch.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        // Each button forwards to a private handler, so subclasses change behaviour through
        // generate and refreshResults and not through the listeners.
        btnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });
        pnlActions.add(btnSearch);

        btnExit.setText("Iesire");
        btnExit.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        btnExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });
        pnlActions.add(btnExit);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(pnlActions, gridBagConstraints);

        // Creation panel grid: the extra create button and the error label in row 0, the table
        // holder in row 1, and the main create button in row 2.
        pnlCreate.setBorder(BorderFactory.createTitledBorder("Selectati..."));
        pnlCreate.setLayout(new GridBagLayout());

        btnCreate.setText("Creeaza");
        btnCreate.setIcon(new ImageIcon("./images/buttons/documents.gif"));
        btnCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCreate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        pnlCreate.add(btnCreate, gridBagConstraints);

        // Vertical box for the results table, which initFilters adds once the model is loaded;
        // fill BOTH with weights lets it take the free space.
        pnlTable.setLayout(new BoxLayout(pnlTable, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        pnlCreate.add(pnlTable, gridBagConstraints);

        btnCreateMore.setText("Creeaza");
        btnCreateMore.setIcon(new ImageIcon("./images/buttons/documents.gif"));
        // Starts hidden; it is shown only when the result count reaches 25.
        btnCreateMore.setVisible(false);
        btnCreateMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCreateAll(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        pnlCreate.add(btnCreateMore, gridBagConstraints);

        lblError.setForeground(new Color(255, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 15, 5, 5);
        pnlCreate.add(lblError, gridBagConstraints);

        // Given both weights so it, and the table inside it, absorb extra height when the dialog
        // is resized.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(pnlCreate, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(pnlNoResults, gridBagConstraints);

        pack();
    }

  /**
   * Closes only if generate confirmed the operation; otherwise the dialog stays open, for example
   * so the user can fix the selection. Hiding a modal dialog returns control to the code that
   * opened it.
   */
  private void onCreate(java.awt.event.ActionEvent evt) {
    generate();
    if (confirmed) {
      setVisible(false);
    }
  }

  /**
   * Returneaza <b>true</b> daca totul a decurs ok.
   */
  protected boolean initFilters(ComboBoxModel mon, ComboBoxModel lim, SBAbstractTableModel stm, char tipSerie) {
    // Maps the series letter to the document name used in the prompt and to choose the activity
    // date; any other letter leaves it empty.
    String tipDoc = "";
    switch (tipSerie) {
      case 'a':
        tipDoc = "avize";
        break;
      case 'b':
        tipDoc = "bonuri consum";
        break;
      case 'c':
        tipDoc = "chitante";
        break;
      case 'f':
        tipDoc = "bonuri fiscale";
        break;
      case 'n':
        tipDoc = "NIR-uri";
        break;
      case 'p':
        tipDoc = "proforme";
        break;
      case 't':
        tipDoc = "bonuri transfer";
        break;
    }

    // Seriile
    if (tipSerie != 'f') {
      if (!Common.isSerieDefinita(tipSerie)) {
        // Any answer other than the first option (index 0, yes) cancels the setup, and the method
        // returns false without adding filters.
        int i = Messages.askYesNo(this,
                new StringBuilder().append("Trebuie sa definiti o serie pentru ").append(tipDoc)
                .append(" inainte de a le emite. \n")
                .append("Doriti sa definiti una acum?").toString(), "Atentie ");
        if (i != 0) {
          return false;
        }
        // The configuration dialog is opened modally, so the next check only runs after the user
        // closes it.
        new JDialogConfigurare(this, true, 1, tipSerie);
      }
      // Checked again because the user may close the configuration dialog without defining a
      // series.
      if (!Common.isSerieDefinita(tipSerie)) {
        return false;
      }
    }

    // Filtre
    Date data = new Date();
    // Start date is the first day of the month of the "FCT" activity date; for example, an
    // activity date of 17 March gives 1 March. This default is kept for 'c', 'p', 'f' and unknown
    // letters.
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(Common.getActivityDate("FCT"));
    gc.set(GregorianCalendar.DAY_OF_MONTH, 1);

    // NIR, avize, transfer and consumption documents each replace the start month with their own
    // activity date, always moved to day 1. The local data is only an intermediate here.
    if (tipDoc.equals("NIR-uri")) {
      data = Common.getActivityDate("NIR");
      gc.setTime(data);
      gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
    }
    if (tipDoc.equals("avize")) {
      data = Common.getActivityDate("AV");
      gc.setTime(data);
      gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
    }
    if (tipDoc.equals("bonuri transfer")) {
      data = Common.getActivityDate("BT");
      gc.setTime(data);
      gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
    }
    if (tipDoc.equals("bonuri consum")) {
      data = Common.getActivityDate("BC");
      gc.setTime(data);
      gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
    }

    // Incarcare filtre
    dateFrom = new SBDatePicker(gc.getTime());
    // The end date is always today, whatever activity date was used for the start.
    dateTo = new SBDatePicker(new Date());
    pnlDateFrom.add(dateFrom);
    pnlDateTo.add(dateTo);

    // The series list gets an extra first entry, "Toate", with -1 in its numeric field; selecting
    // index 0 makes it the default.
    Serie[] serii = Common.getSeries(tipSerie);
    DefaultComboBoxModel dcmb = new DefaultComboBoxModel(serii);
    Serie serie = new Serie("", "Toate", -1, "");
    dcmb.insertElementAt(serie, 0);
    cmbSeries.setModel(dcmb);
    cmbSeries.setSelectedIndex(0);
    // A null model hides the matching combo and label, so callers pass null for filters that do
    // not apply to their document type.
    if (mon != null) {
      cmbCurrency.setModel(mon);
    } else {
      cmbCurrency.setVisible(false);
      lblCurrency.setVisible(false);
    }
    if (lim != null) {
      cmbLanguage.setModel(lim);
    } else {
      cmbLanguage.setVisible(false);
      lblLanguage.setVisible(false);
    }
    // Order: refresh, attach the model to the table, load the rows, then notify listeners, so the
    // row count used below is already up to date.
    stm.refreshData();
    tblResults.setModel(stm);
    stm.loadData();
    tblResults.setName("tableRezultate");
    stm.fireTableDataChanged();
    // Shows the creation panel if there is at least one row, and the "no results" panel otherwise.
    showResults(stm.getRowCount() > 0);
    // The table is added to its holder only once; refreshResults reuses it without adding it
    // again.
    pnlTable.add(tblResults);
    try {
      // The second create button appears only at 25 or more rows; for example, 24 rows leave it
      // hidden and 25 show it.
      btnCreateMore.setVisible(stm.getRowCount() >= 25);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Supplied by each subclass to build the document from the selected rows; it is expected to set
   * confirmed and the output values read by the getters.
   */
  abstract void generate();

  /**
   * Disposes without touching confirmed, so a caller checking isConfirmed sees the value it had
   * before.
   */
  private void onExit(java.awt.event.ActionEvent evt) {
    dispose();
  }

  private void onSearch(java.awt.event.ActionEvent evt) {
    refreshResults();
  }

  /**
   * Unlike onCreate, this hides the dialog after generate whatever confirmed is.
   */
  private void onCreateAll(java.awt.event.ActionEvent evt) {
    generate();
    setVisible(false);
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  public BigDecimal getValoareTotala() {
    return valoareTotala;
  }

  public String getCodLimba() {
    return codLimba;
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    // Starts a sample dialog on the event dispatch thread, as Swing components require.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new JDialogCreareBazaChitante(new javax.swing.JFrame(), true, new Date()).setVisible(true);
      }
    });
  }

    protected JButton btnSearch;
    protected JButton btnCreate;
    protected JButton btnCreateMore;
    protected JButton btnExit;
    protected JComboBox cmbLanguage;
    protected JComboBox cmbCurrency;
    protected JComboBox cmbSeries;
    protected JLabel lblLanguage;
    protected JLabel lblCurrency;
    protected JLabel lblNumber;
    protected JLabel lblSeries;
    protected JLabel lblError;
    protected JLabel lblDateFrom;
    protected JLabel lblDateTo;
    protected JPanel pnlDateFrom;
    protected JPanel pnlDateTo;
    protected JPanel pnlSideButtons;
    protected JPanel pnlFilters;
    protected JPanel pnlTable;
    protected JPanel pnlActions;
    protected JPanelNoResults pnlNoResults;
    protected JPanel pnlCreate;
    protected JTextField txtNumber;

  /**
   * Reincarca tabela de rezultate cu datele din filtre.
   */
  public void refreshResults() {
    // Reuses the model set by initFilters, so initFilters must already have returned true; the
    // cast expects an SBAbstractTableModel.
    SBAbstractTableModel sbtm = (SBAbstractTableModel) tblResults.getModel();
    sbtm.refreshData();
    sbtm.loadData();
    // Queues the table itself as a Runnable on the event dispatch thread, so its run method
    // executes after this handler finishes.
    SwingUtilities.invokeLater(tblResults);
    // The 25-row rule below matches initFilters, so both paths show the extra create button the
    // same way.
    showResults(sbtm.getRowCount() > 0);
    try {
      btnCreateMore.setVisible(sbtm.getRowCount() >= 25);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Afiseaza panoul cu rezultate sau, daca nu exista rezultate, mesajul care
   * indica lipsa lor.
   *
   * @param areResults = daca exista rezultate
   */
  public void showResults(boolean areResults) {
    // Exactly one of the two panels is visible after each call: true shows the creation panel with
    // the table, false shows the no-results panel.
    if (areResults) {
      pnlCreate.setVisible(true);
      pnlNoResults.setVisible(false);
    } else {
      pnlCreate.setVisible(false);
      pnlNoResults.setVisible(true);
    }
  }

}
