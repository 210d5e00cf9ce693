/*
 * A Swing dialog for maintaining the supplier list in the "furnizori" table: an add tab and a
 * search tab sit above a paged results table, with a message strip between them. The constructor
 * builds the widgets in initComponents and then hands the column arrays to the inherited
 * setupTable. Adding runs validation, a duplicate-CIF check, insertRowWithPlatitorTva and then a
 * table refresh; the Net button instead fills the add form from Common.fetchClientByCif2 and keeps
 * the extra company attributes in the static currentSupplier. Row callbacks turn the paged row
 * into a real row and open the edit, delete or contact dialogs; import and export go through the
 * inherited Excel hooks.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.Furnizor;
import norsatro.excel.Import;
import norsatro.swingutils.JDialogMessageWithCheck;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogNomenclatorFurnizori extends JDialogNomenclator 
{
    /** Messages displayed after add, delete and edit operations */
    protected static String addSuccessMessage = "<div style=\"font-family:Tahoma;" +
                "font-size:12;color:red\" align=\"center\">Furnizorul a fost adaugat cu succes in baza de date.</div>";
    protected static String addFailureMessage = "<div style=\"font-family:Tahoma;" +
                        "font-size:12;color:red\" align=\"center\">Furnizorul nu a fost adaugat in baza de date!</div>";
    protected static String editSuccessMessage = "<div style=\"font-family:Tahoma;" +
                "font-size:12;color:red\" align=\"center\">Datele furnizorului au fost modificate</div>";
    protected static String deleteSuccessMessage = "<div style=\"font-family:Tahoma;" +
                    "font-size:12;color:red\" align=\"center\">Furnizorul a fost sters din baza de date!</div>";
    
    /** Names of the columns from the database */
    private static String [] columnNames = {"denumire", "cif", "reg_com", 
                                            "cod_furnizor", "adresa", "localitate",
                                            "judet", "tara", "IBAN", "banca", "email",
                                            "pers_contact", "telefon"};            
    
    /** Titles to be displayed for the columns */
    private static String [] columnTitles = {"Nr. crt", "Denumire furnizor", "CIF", "Reg com", 
                                            "Cod furnizor", "Adresa", "Localitate", "Judet", "Tara", 
                                            "IBAN", "Banca", "E-mail", "Pers contact", "Telefon", ""};  
    
    /** Relative widths of the columns */
    private static int [] columnWidths = {10, 110, 60, 50, 53, 100, 30, 20, 42, 42, 40, 70, 40, 40, 32};
    
    /** Name of the table primary key */
    private static String idColumn = "furnizor_id";
    
    /** Name of the table in database */
    private static String tableName3 = "furnizori";
    
    /**
     * Static, so every instance of the dialog shares one object; fetchSupplierData replaces it at
     * the start of each fetch and fills its VAT, postal code, status, turnover, activity and staff
     * values, and onAddClicked replaces it with a blank one after a successful insert.
     */
    private static Furnizor currentSupplier = new Furnizor();
    
    private JButton addButton;
    private JButton filterButton;
    private JButton resetFilterButton;
    private JButton exportButton;
    private JButton netButton;
    private JButton exitButton;
    private JButton exitFilterButton;
    private JButton importButton;
    private JButton resetButton;
    private JEditorPane messageEditor;
    private JLabel persContactLabel;
    private JLabel phoneLabel;
    private JLabel nameLabel;
    private JLabel bankLabel;
    private JLabel searchNameLabel;
    private JLabel searchCodeLabel;
    private JLabel emailLabel;
    private JLabel searchCifLabel;
    private JLabel searchEmailLabel;
    private JLabel searchContactLabel;
    private JLabel searchPhoneLabel;
    private JLabel codeLabel;
    private JLabel regComLabel;
    private JLabel cifLabel;
    private JLabel cityLabel;
    private JLabel countyLabel;
    private JLabel addressLabel;
    private JLabel countryLabel;
    private JLabel ibanLabel;
    private JPanel addTabPanel;
    private JPanel searchTabPanel;
    private JPanel resultsContainer;
    private JPanel addTopPanel;
    private JPanel searchCodePanel;
    private JPanel searchEmailPanel;
    private JPanel searchContactPanel;
    private JPanel searchPhonePanel;
    private JPanel addMiddlePanel;
    private JPanel addBottomPanel;
    private JPanel buttonsPanel;
    private JPanel addFormPanel;
    private JPanel searchFormPanel;
    private JPanel searchNamePanel;
    private JPanel searchButtonsPanel;
    private JPanel searchCifPanel;
    private JPanelNoResults noResultsPanel4;
    private JPanel resultsPanel3;
    private JPanel highlightPanel;
    private JScrollPane addressScroll;
    private JTextArea addressArea;
    private JTextField bankField;
    private JTextField cifField;
    private JTextField searchCifField;
    private JTextField searchCodeField;
    private SBACPanel searchNameSuggester;
    private JTextField searchEmailField;
    private JTextField searchContactField;
    private JTextField searchPhoneField;
    private JTextField codeField;
    private JTextField nameField;
    private JTextField emailField;
    private JTextField ibanField;
    private SBACPanel countySuggester;
    private JTextField cityField;
    private JTextField contactField;
    private JTextField regComField;
    private JTextField countryField;
    private JTextField phoneField;
    private JTabbedPane tabbedPane;

    /** Creates new form JDialogNomenclatorFurnizori */
    public JDialogNomenclatorFurnizori(java.awt.Frame parent, boolean modal) 
    {
        // initComponents must run right after the superclass constructor, because every step below
        // uses the fields it creates.
        super(parent, modal);
        
        initComponents();
        
        if(Versiuni.isAllowed(Facilitate.IMPORT_EXCEL))
        {
                importButton.setVisible(false);
        }
        if(Versiuni.isAllowed(Facilitate.EXPORT_EXCEL))
        {
                exportButton.setVisible(false);
        }
        
        // Set columns which will display common used values
        hideIfEmptyColumns = new TreeSet<Integer>();
        // Indices 4 and 11 line up with "Cod furnizor" and "E-mail" in columnTitles.
        hideIfEmptyColumns.add(new Integer(4));
        hideIfEmptyColumns.add(new Integer(11));
        
        // Set columns which will be always hidden
        alwaysHiddenColumns.add(new Integer(6));
        // With the index 6 line just above, indices 6 through 10 are always hidden; in
        // columnTitles these are Localitate, Judet, Tara, IBAN and Banca, so those values show
        // only in the dialogs opened from a row.
        alwaysHiddenColumns.add(new Integer(7));
        alwaysHiddenColumns.add(new Integer(8));
        alwaysHiddenColumns.add(new Integer(9));
        alwaysHiddenColumns.add(new Integer(10));
        
        // tablePanel is set before setupTable is called, and resultsContainer is the vertical
        // BoxLayout panel inside resultsPanel3.
        tablePanel = resultsContainer;
        
        // resultsPanel3 holds the table and noResultsPanel4 is the panel with the "no supplier
        // matches" label; both are built in initComponents.
        setupTable(columnTitles,
                   columnNames, 
                   columnWidths, 
                   tableName3, 
                   idColumn, 
                   resultsPanel3, 
                   noResultsPanel4);
        
        // Puts the export button in the paging bar at grid column 2, anchored east with a 5-pixel
        // left inset, instead of in the add tab's button row; this runs after setupTable.
        pagingPanel.addComponent(exportButton, new GridBagConstraints (2, 0, 1, 1, 0.1, 0.0,
                                                                     GridBagConstraints.EAST, GridBagConstraints.NONE, 
                                                                     new Insets(0, 5, 0, 0), 0, 0));
        setLocationRelativeTo(parent);
        // The message pane takes the content pane's background so that it looks like plain text
        // and not like an input box.
        messageEditor.setBackground(getContentPane().getBackground());
        // Every inserted string is upper-cased before it reaches the document, covering typing,
        // pasting and setText alike, so "ro123" is stored as "RO123"; a null string inserts
        // nothing.
        cifField.setDocument(new PlainDocument() 
        {
            public void insertString(int offs, String str, AttributeSet attrs)	throws BadLocationException 
            {
              if (str == null) 
              {
                return;
              }
              str = str.toUpperCase();
              super.insertString(offs, str, attrs);
            }
          });
        // The Reg com field gets the same upper-casing document as the CIF field.
        regComField.setDocument(new PlainDocument() 
        {
            public void insertString(int offs, String str, AttributeSet attrs)	throws BadLocationException 
            {
              if (str == null) 
              {
                return;
              }
              str = str.toUpperCase();
              super.insertString(offs, str, attrs);
            }
          });
        
        // Index 0 is the "Adaugare" tab and index 1 the "Cautare" tab, in the order addTab is
        // called in initComponents.
        tabbedPane.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        tabbedPane.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));
        
        Common.enableTabNavigation(nameField);
        Common.enableTabNavigation(addressArea);
        
     	// keyTyped fires before the typed character enters the field, so lookupBank is deferred
     	// with invokeLater; by the time it runs, getText includes the new character.
     	KeyListener kl = new KeyAdapter()
     	{
     		public void keyTyped(KeyEvent e) 
     		{
     			SwingUtilities.invokeLater(new Runnable() 
     			{
     				public void run() 
     				{
     					lookupBank(e.getSource());
     				}
     			});
     		}
     	};
     	// The listener is shared by both fields, but lookupBank acts only when the source is
     	// ibanField, so typing in bankField leaves its text as it is.
     	ibanField.addKeyListener(kl);
        bankField.addKeyListener(kl);
       
    }
    
    /** Fills in the bank name using the bank code found in the IBAN */
    public void lookupBank(Object source)
    {
        // Spaces are removed and the text upper-cased so that "ro12 abcd ..." and "RO12ABCD..."
        // yield the same code.
        String iban = ibanField.getText().replace(" ", "");
        iban = iban.toUpperCase();
        // More than 7 characters guarantees that substring(4, 8) below has all four characters to
        // take.
        if (source == ibanField && iban.length() > 7)
        {
            String banca = "";
            String swift = "";
            // Takes the four characters after the country code and check digits: "RO12ABCD0000..."
            // becomes "ABCD", which is then looked up in the banci table's cod column.
            iban = iban.substring(4, 8);
            String query = "SELECT * FROM banci where cod = ?";
            try
            {
                // The code is bound as a query parameter; only the first matching row is read.
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {iban});
                if (rs.next())
                {
                    banca = rs.getString("denumire");
                    swift = rs.getString("swift");
                }
                rs.close();
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
            // banca starts as "" and stays so when no row matches or the query throws, so the bank
            // field is emptied in those cases instead of keeping an older name.
            bankField.setText(banca);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // All components are created first, then configured and placed; the listeners below refer
        // to fields that must already exist.
        exportButton = new JButton();
        tabbedPane = new JTabbedPane();
        addTabPanel = new JPanel();
        buttonsPanel = new JPanel();
        resetButton = new JButton();
        addButton = new JButton();
        exitButton = new JButton();
        importButton = new JButton();
        addFormPanel = new JPanel();
        addTopPanel = new JPanel();
        nameLabel = new JLabel();
        codeLabel = new JLabel();
        regComField = new JTextField();
        regComLabel = new JLabel();
        cifField = new JTextField();
        cifLabel = new JLabel();
        codeField = new JTextField();
        netButton = new JButton();
        highlightPanel = new JPanel();
        nameField = new JTextField();
        addMiddlePanel = new JPanel();
        cityLabel = new JLabel();
        cityField = new JTextField();
        countyLabel = new JLabel();
        addressLabel = new JLabel();
        addressScroll = new JScrollPane();
        addressArea = new JTextArea();
        countryLabel = new JLabel();
        // The country field is an auto-suggester over the tara column of furnizori and starts with
        // "Romania".
        countryField = new SBAutoSuggesterJTextField("furnizori", "tara", true);
        countryField.setText("Romania");
        // County suggestions come from the value and id columns of valori_generale, with the extra
        // clause restricting rows to key 'judet'.
        countySuggester = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
        addBottomPanel = new JPanel();
        ibanLabel = new JLabel();
        ibanField = new JTextField();
        bankLabel = new JLabel();
        bankField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        persContactLabel = new JLabel();
        contactField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        searchTabPanel = new JPanel();
        searchFormPanel = new JPanel();
        searchNamePanel = new JPanel();
        searchNameLabel = new JLabel();
        // The search-name suggester offers existing supplier names (denumire) keyed by
        // furnizor_id.
        searchNameSuggester = new SBACPanel("furnizori", "denumire", "furnizor_id", true);
        searchCifPanel = new JPanel();
        searchCifLabel = new JLabel();
        searchCifField = new JTextField();
        searchCodePanel = new JPanel();
        searchCodeLabel = new JLabel();
        searchCodeField = new JTextField();
        searchEmailPanel = new JPanel();
        searchEmailLabel = new JLabel();
        searchEmailField = new JTextField();
        searchContactPanel = new JPanel();
        searchContactLabel = new JLabel();
        searchContactField = new JTextField();
        searchPhonePanel = new JPanel();
        searchPhoneLabel = new JLabel();
        searchPhoneField = new JTextField();
        searchButtonsPanel = new JPanel();
        filterButton = new JButton();
        resetFilterButton = new JButton();
        exitFilterButton = new JButton();
        messageEditor = new JEditorPane();
        resultsPanel3 = new JPanel();
        resultsContainer = new JPanel();
        noResultsPanel4 = new JPanelNoResults();

        exportButton.setText("Export");
        exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        // The export button is built here but placed in the paging bar by the constructor after
        // setupTable.
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExportClicked(evt);
            }
        });

        // Closing the window disposes the dialog, as the two exit buttons do.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nomenclator furnizori");
        getContentPane().setLayout(new GridBagLayout());

        // Showing the add tab runs onAddTabShown, which clears any automatic sort of the results
        // table.
        addTabPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                onAddTabShown(evt);
            }
        });
        addTabPanel.setLayout(new GridBagLayout());

        buttonsPanel.setPreferredSize(new Dimension(40, 35));
        buttonsPanel.setLayout(new GridBagLayout());

        resetButton.setText("Resetare");
        resetButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onResetClicked(evt);
            }
        });
        // In the button row: add at column 0, reset at 1, import at 2, exit at 3.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonsPanel.add(resetButton, gridBagConstraints);

        addButton.setText("Adaugare furnizor");
        addButton.setIcon(new ImageIcon("./images/buttons/client.png"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonsPanel.add(addButton, gridBagConstraints);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExitClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonsPanel.add(exitButton, gridBagConstraints);

        importButton.setText("Import");
        importButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onImportClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonsPanel.add(importButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTabPanel.add(buttonsPanel, gridBagConstraints);

        // GridLayout(1, 0) means one row with as many columns as are added, so the top, middle and
        // bottom panels sit side by side in three equal columns.
        addFormPanel.setBorder(BorderFactory.createTitledBorder("Adaugare furnizor"));
        addFormPanel.setLayout(new GridLayout(1, 0));

        addTopPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Denumire");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTopPanel.add(nameLabel, gridBagConstraints);

        codeLabel.setText("Cod furnizor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTopPanel.add(codeLabel, gridBagConstraints);

        regComField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTopPanel.add(regComField, gridBagConstraints);

        regComLabel.setText("Reg com");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTopPanel.add(regComLabel, gridBagConstraints);

        cifField.setPreferredSize(new Dimension(200, 20));
        // Any keystroke in the CIF field enables the Net button; it is disabled again only by
        // reset or by a successful add.
        cifField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                enableNetButton(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTopPanel.add(cifField, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTopPanel.add(cifLabel, gridBagConstraints);

        codeField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addTopPanel.add(codeField, gridBagConstraints);

        // The Net button starts disabled and is drawn as a bare icon with a hand cursor; its
        // action runs fetchSupplierData.
        netButton.setText("Net");
        netButton.setToolTipText("Preia datele de pe datefirme.ro");
        netButton.setEnabled(false);
        netButton.setName("net");
        netButton.setIcon(new ImageIcon("./images/buttons/refresh.png"));
        netButton.setContentAreaFilled(false);
        netButton.setBorder(null);
        netButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        netButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                onNetButtonHover(evt);
            }
        });
        netButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fetchSupplierData(evt);
            }
        });
        netButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onNetButtonFocusGained(evt);
            }
        });
        netButton.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                onNetKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        addTopPanel.add(netButton, gridBagConstraints);

        // The red background is not painted while the panel is not opaque, so the panel only takes
        // up a 49 by 23 cell.
        highlightPanel.setBackground(new Color(255, 51, 51));
        highlightPanel.setOpaque(false);
        highlightPanel.setPreferredSize(new Dimension(49, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        addTopPanel.add(highlightPanel, gridBagConstraints);

        nameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        addTopPanel.add(nameField, gridBagConstraints);

        addFormPanel.add(addTopPanel);

        addMiddlePanel.setLayout(new GridBagLayout());

        cityLabel.setText("Localitate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(cityLabel, gridBagConstraints);

        cityField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(cityField, gridBagConstraints);

        countyLabel.setText("Judet");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(countyLabel, gridBagConstraints);

        addressLabel.setText("Adresa");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(addressLabel, gridBagConstraints);

        // No horizontal scrollbar, plus word wrapping on the area, so long addresses wrap inside
        // the 200-pixel width.
        addressScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        addressScroll.setPreferredSize(new Dimension(200, 50));

        addressArea.setColumns(20);
        addressArea.setLineWrap(true);
        addressArea.setRows(2);
        addressArea.setWrapStyleWord(true);
        addressScroll.setViewportView(addressArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(addressScroll, gridBagConstraints);

        countryLabel.setText("Tara   ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(countryLabel, gridBagConstraints);

        countryField.setText("Romania");
        countryField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(countryField, gridBagConstraints);

        countySuggester.setMaximumPopupSize(new Dimension(400, 500));
        countySuggester.setName("sbClient");
        countySuggester.setPreferredSize(new Dimension(200, 20));
        // On focus the county suggester opens its suggestion list at once (onCountyFocusGained);
        // focus loss does nothing.
        countySuggester.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onCountyFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onCountyFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addMiddlePanel.add(countySuggester, gridBagConstraints);

        addFormPanel.add(addMiddlePanel);

        addBottomPanel.setLayout(new GridBagLayout());

        ibanLabel.setText("IBAN  ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(ibanLabel, gridBagConstraints);

        ibanField.setFont(new Font("Tahoma", 0, 10));
        ibanField.setPreferredSize(new Dimension(200, 20));
        // The IBAN is checked when the field loses focus; an invalid value gives a warning but is
        // not removed.
        ibanField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                validateIban(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(ibanField, gridBagConstraints);

        bankLabel.setText("Banca");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(bankLabel, gridBagConstraints);

        bankField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(bankField, gridBagConstraints);

        emailLabel.setText("E-mail");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(emailLabel, gridBagConstraints);

        emailField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(emailField, gridBagConstraints);

        persContactLabel.setText("Pers contact");
        persContactLabel.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(persContactLabel, gridBagConstraints);

        contactField.setMinimumSize(new Dimension(110, 20));
        contactField.setName("tfLocalitate");
        contactField.setPreferredSize(new Dimension(200, 20));
        contactField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onCityFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onCityFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(contactField, gridBagConstraints);

        phoneLabel.setText("Telefon");
        phoneLabel.setPreferredSize(new Dimension(65, 14));
        phoneLabel.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(phoneLabel, gridBagConstraints);

        phoneField.setName("tfEmail");
        phoneField.setPreferredSize(new Dimension(200, 20));
        phoneField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onEmailFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onEmailFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addBottomPanel.add(phoneField, gridBagConstraints);

        addFormPanel.add(addBottomPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        addTabPanel.add(addFormPanel, gridBagConstraints);

        tabbedPane.addTab("Adaugare", addTabPanel);

        // Showing the search tab runs onSearchTabShown, which sorts the results by supplier name.
        searchTabPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                onSearchTabShown(evt);
            }
        });
        searchTabPanel.setLayout(new GridBagLayout());

        // Search fields sit in two columns of three rows: name, CIF and code on the left, email,
        // contact and phone on the right.
        searchFormPanel.setBorder(BorderFactory.createTitledBorder("Cautare furnizor"));
        searchFormPanel.setLayout(new GridBagLayout());

        searchNamePanel.setLayout(new GridBagLayout());

        searchNameLabel.setText("Denumire");
        searchNameLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        searchNamePanel.add(searchNameLabel, gridBagConstraints);

        searchNameSuggester.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        searchNamePanel.add(searchNameSuggester, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFormPanel.add(searchNamePanel, gridBagConstraints);

        searchCifPanel.setLayout(new GridBagLayout());

        searchCifLabel.setText("CIF ");
        searchCifLabel.setPreferredSize(new Dimension(60, 14));
        searchCifPanel.add(searchCifLabel, new GridBagConstraints());

        searchCifField.setPreferredSize(new Dimension(200, 20));
        searchCifPanel.add(searchCifField, new GridBagConstraints ());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFormPanel.add(searchCifPanel, gridBagConstraints);

        searchCodePanel.setLayout(new GridBagLayout());

        searchCodeLabel.setText("Cod client ");
        searchCodeLabel.setPreferredSize(new Dimension(60, 14));
        searchCodePanel.add(searchCodeLabel, new GridBagConstraints ());

        searchCodeField.setPreferredSize(new Dimension(200, 20));
        searchCodePanel.add(searchCodeField, new GridBagConstraints ());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFormPanel.add(searchCodePanel, gridBagConstraints);

        searchEmailPanel.setLayout(new GridBagLayout());

        searchEmailLabel.setText("Email");
        searchEmailLabel.setPreferredSize(new Dimension(70, 14));
        searchEmailPanel.add(searchEmailLabel, new GridBagConstraints ());

        searchEmailField.setPreferredSize(new Dimension(200, 20));
        searchEmailPanel.add(searchEmailField, new GridBagConstraints ());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFormPanel.add(searchEmailPanel, gridBagConstraints);

        searchContactPanel.setLayout(new GridBagLayout());

        searchContactLabel.setText("Pers contact");
        searchContactLabel.setPreferredSize(new Dimension(70, 14));
        searchContactPanel.add(searchContactLabel, new GridBagConstraints ());

        searchContactField.setPreferredSize(new Dimension(200, 20));
        searchContactPanel.add(searchContactField, new GridBagConstraints ());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFormPanel.add(searchContactPanel, gridBagConstraints);

        searchPhonePanel.setLayout(new GridBagLayout());

        searchPhoneLabel.setText("Telefon");
        searchPhoneLabel.setPreferredSize(new Dimension(70, 14));
        searchPhonePanel.add(searchPhoneLabel, new GridBagConstraints ());

        searchPhoneField.setPreferredSize(new Dimension(200, 20));
        searchPhonePanel.add(searchPhoneField, new GridBagConstraints ());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFormPanel.add(searchPhonePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchTabPanel.add(searchFormPanel, gridBagConstraints);

        searchButtonsPanel.setPreferredSize(new Dimension(40, 35));

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFilterClicked(evt);
            }
        });
        searchButtonsPanel.add(filterButton);

        resetFilterButton.setText("Resetare filtru");
        resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onResetFilterClicked(evt);
            }
        });
        searchButtonsPanel.add(resetFilterButton);

        exitFilterButton.setText("Iesire");
        exitFilterButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeDialog(evt);
            }
        });
        searchButtonsPanel.add(exitFilterButton);

        // The search buttons span three grid columns under the search form.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchTabPanel.add(searchButtonsPanel, gridBagConstraints);

        tabbedPane.addTab("Cautare", searchTabPanel);

        // The content pane is a single column: tabs in row 0, the message pane in row 1, results
        // in row 2 and the no-results panel in row 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(tabbedPane, gridBagConstraints);

        // HTML content lets the styled div messages render; the pane is read-only.
        messageEditor.setContentType("text/html");
        messageEditor.setEditable(false);
        messageEditor.setMinimumSize(new Dimension(15, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        getContentPane().add(messageEditor, gridBagConstraints);

        resultsPanel3.setBorder(BorderFactory.createTitledBorder("Rezultatele cautarii"));
        resultsPanel3.setLayout(new GridBagLayout());

        // The vertical BoxLayout panel becomes tablePanel in the constructor, so the table is
        // stacked inside the titled results border.
        resultsContainer.setLayout(new BoxLayout(resultsContainer, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.15;
        gridBagConstraints.weighty = 0.1;
        resultsPanel3.add(resultsContainer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 3, 10);
        getContentPane().add(resultsPanel3, gridBagConstraints);

        // The no-results panel sits below the results panel and carries the message shown when a
        // search matches nothing.
        noResultsPanel4.setLabel("Nu exista nici un furnizor care sa corespunda criteriilor de cautare!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(noResultsPanel4, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes set above; the constructor then centres
        // it on the parent.
        pack();
    }

    /** Closes the dialog */
    private void closeDialog(ActionEvent evt)
    {
        dispose();
    }
    
    /**
     * Runs when the add tab becomes visible; it does nothing until the table model and header
     * listener exist, or if the current sort was pushed by the user.
     */
    private void onAddTabShown(ComponentEvent evt)
    {
        if ((nomencTableModel != null) && (nomencTableModel.isSortPushed() == false) && (headerListener != null))
        {
            // Column -1 stands for no sort column, so rows go back to their loaded order; the
            // header's pressed look is cleared and the view repainted to match.
            nomencTableModel.sortByColumn(-1, false);
            headerListener.clearPressedState();
            nomencTableModel.fireTableDataChanged();
            // The flag is left false so the next tab switch passes the guard again, and the
            // results border is retitled "Furnizori".
            nomencTableModel.setSortPushed(false);
            
            resultsPanel3.setBorder(BorderFactory.createTitledBorder("Furnizori"));
        }
    }
    
    /**
     * Runs when the search tab becomes visible and, under the same guard as onAddTabShown, sorts
     * the results and restores the "Rezultatele cautarii" title.
     */
    private void onSearchTabShown(ComponentEvent evt)
    {
        if ((nomencTableModel != null) && (nomencTableModel.isSortPushed() == false) && (headerListener != null))
        {
            // Column 1 is "Denumire furnizor" in columnTitles, so search results appear sorted by
            // supplier name.
            headerListener.sortColumn(1);
            nomencTableModel.setSortPushed(false);
            
            resultsPanel3.setBorder(BorderFactory.createTitledBorder("Rezultatele cautarii"));
        }
    }
    
    /** Listener for the county text field */
    private void onCountyFocusGained(FocusEvent evt)
    {
        // Opens the suggestion list as soon as the county panel gains focus, without waiting for a
        // keystroke.
        SBAutoSuggesterJTextField jJudet = countySuggester.getSbTextField();
        jJudet.showSuggestions();
    }
    
    private void onCountyFocusLost(FocusEvent evt)
    {
        
    }
    
    private void onCityFocusGained(FocusEvent evt)
    {
        
    }
    
    private void onCityFocusLost(FocusEvent evt)
    {
        
    }
    
    private void onEmailFocusGained(FocusEvent evt)
    {
        
    }
    
    private void onEmailFocusLost(FocusEvent evt)
    {
        
    }
    
    /**
     * Spaces are stripped before validation, so "RO12 ABCD ..." is checked as one run; an empty
     * field is skipped, and an invalid one only raises a warning.
     */
    private void validateIban(FocusEvent evt)
    {
        String iban = ibanField.getText();
        iban = iban.replace(" ", "");
        if (iban.isEmpty() == false)
        {
            if (Common.isValidIban(iban) == false)
            {
                Messages.showWarning(this, "IBAN-ul introdus nu pare a fi valid!", "Atentie!");
            }
        }
    }
    
    /**
     * Shows the button's tooltip on hover at once through Common.postTooltip.
     */
    private void onNetButtonHover(MouseEvent evt)
    {
        Common.postTooltip((JComponent) evt.getSource());
    }
    
    /**
     * Fills the add form from online company data found by CIF and stores the extra attributes in
     * currentSupplier; it ends by moving focus to the first missing address field or to the add
     * button.
     */
    private void fetchSupplierData(ActionEvent evt)
    {
        currentSupplier = new Furnizor();
        String cif = cifField.getText();  

        // A CIF that fails Common.isValidCif is still accepted if it is exactly 13 characters
        // long; any other invalid value gives a warning and stops before the lookup.
        if (Common.isValidCif(cif) == false)
        {
            if(cif.length() != 13)
            {
                Messages.showWarning(this, "CIF-ul nu pare a fi valid.", "Atentie");
                return;
            }
        }
        // The wait cursor set here is always replaced by the hand cursor in finally, even on the
        // early returns inside the try.
        try
        {
            netButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // Common.fetchClientByCif2 does the lookup; an empty or null name on the result is the
            // only failure check done here.
            Client client = Common.fetchClientByCif2(cif);

            // On failure every field of the add form is cleared except the CIF field, so the user
            // can correct the code and retry.
            if (client.getDenumire() == null || client.getDenumire().isEmpty())
            {
                ArrayList<Component> list = new ArrayList<Component>();
                list.add(cifField);
                Common.clearPanelExcept(addFormPanel, list);
                Messages.showWarning(this, "Preluarea datelor de pe internet nu a reusit!", "Atentie");
                return;
            } 
            // Visible fields are filled from the fetched record; the values with no field on the
            // form go into currentSupplier below.
            nameField.setText(client.getDenumire());
            addressArea.setText(client.getAdresa());
            cityField.setText(client.getLocalitate());
            countySuggester.setText(client.getJudet());
            regComField.setText(client.getReg_com());
            phoneField.setText(client.getTelefon());
            currentSupplier.setPlatitorTVA(client.getPlatitorTVA());
            currentSupplier.setCodPostal(client.getCodPostal());
            currentSupplier.setStareSocietate(client.getStareSocietate());
            currentSupplier.setCifraAfaceriNeta(client.getCifraAfaceriNeta());
            currentSupplier.setTipActivitate(client.getTipActivitate());
            currentSupplier.setNrAngajati(client.getNrAngajati());
            // The VAT-versus-"RO" checks run only when the provider value is "2"; any other
            // provider goes to the else branch.
            if (client.getProvider().equals("2"))
            {
                // A VAT payer whose CIF lacks an "RO" prefix, in any letter case, gets a yes/no
                // offer to add the prefix.
                if (client.getPlatitorTVA() == 'y' && cif.substring(0, 2).equalsIgnoreCase("RO") == false)
                {
                    int option = Messages.askYesNo(this, "Furnizorul " + client.getDenumire() +  " figureaza ca platitor de TVA, \n" +
                                                          "iar CIF-ul introdus de d-voastra nu contine atributul fiscal 'RO'!\n"+
                                                          "Doriti sa corectati CIF-ul?", "Atentie");
                    if (option == JOptionPane.YES_OPTION)
                    {
                        // Example: "12345" becomes "RO12345"; the upper-casing document keeps the
                        // prefix in capitals.
                        cifField.setText("RO" + cifField.getText().trim());
                    }
                }
                // A non-payer whose CIF starts with "RO" gets the opposite offer, to strip the
                // prefix.
                if (client.getPlatitorTVA() == 'n' && cif.substring(0, 2).equalsIgnoreCase("RO") == true)
                {
                    int option = Messages.askYesNo(this, "Furnizorul " + client.getDenumire() +  " nu figureaza ca platitor de TVA, \n" +
                                                          "iar CIF-ul introdus de d-voastra contine atributul fiscal 'RO'!\n"+
                                                          "Doriti sa corectati CIF-ul?", "Atentie");
                    if (option == JOptionPane.YES_OPTION)
                    {
                        // Removes "RO" in all four letter cases anywhere in the text and then
                        // trims, so "RO 12345" becomes "12345".
                        cifField.setText(cifField.getText().replaceAll("RO", "").replaceAll("ro", "").replaceAll("Ro", "").replaceAll("rO", "").trim());
                    }
                }
            }
            else
            {
                // Without a provider "2" result the VAT status is unknown; a notice may be shown,
                // governed by the show_unknown_tva config key.
                Config config = new Config();
                if ("true".equals(config.getValue("show_unknown_tva")))
                {
                    // The notice appears only when Common.getRemainingDaysNow returns -1 and the
                    // config value is the string "true".
                    int remainingDays = Common.getRemainingDaysNow();
                    if (remainingDays == -1)
                    {
	                    String textQuestion = "Pentru furnizorul " + client.getDenumire() + " nu s-a putut determina daca este platitor de TVA sau nu. " +
	                                          "Va recomandam sa verificati si sa completati atributul fiscal 'RO' la CIF daca e cazul.";
	                    String textCombo = "Bifati daca doriti sa nu se mai afiseze acest dialog";
	                    JDialogMessageWithCheck dlg = new JDialogMessageWithCheck (this, true, 
	                    															"Atentionare aducere date", textQuestion, textCombo);
	                    dlg.setVisible(true);
	                    // Ticking the box writes "false" to show_unknown_tva, so later fetches
	                    // skip this notice.
	                    if(dlg.isCheck() == true)
	                    {
	                        config.setValue("show_unknown_tva", "false");
	                    }
                    }
                }
            }
            // Focus goes to the first empty field among address and city; if both are filled it
            // goes to the add button so that Enter can save.
            if (addressArea.getText().equals(""))
            {
                addressArea.requestFocus();
                return;
            }
            else if (cityField.getText().equals(""))
            {
                cityField.requestFocus();
                return;
            }
            addButton.requestFocus();
        }
        finally
        {
            // Restores the hand cursor that the button had before the fetch.
            netButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }
    
    private void onNetButtonFocusGained(FocusEvent evt)
    {
        
    }
    
    private void onNetKeyTyped(KeyEvent evt)
    {
        
    }
    
    /** Enables the Net button on typing in the CIF codefield */
    private void enableNetButton(KeyEvent evt)
    {
        // Runs on every keystroke in the CIF field, including deletions, so the button stays
        // enabled even if the field is emptied.
        netButton.setEnabled(true);
    }
    
    private void onImportClicked(ActionEvent evt)
    {
        importFromExcel();
    }
    
    private void onExportClicked(ActionEvent evt)
    {
        exportToExcel();
    }
    
    /**
     * Passes the six search values in the order name, CIF, code, email, contact, phone to the
     * inherited applySearchFilter, then clears any old message.
     */
    private void onFilterClicked(ActionEvent evt)
    {
        applySearchFilter(searchNameSuggester.getText(), searchCifField.getText(), searchCodeField.getText(),
                          searchEmailField.getText(), searchContactField.getText(), searchPhoneField.getText());
        
        // Reset the content of the message editor
        messageEditor.setText("");
    }
    
    /** Closes the dialog */
    
    private void onExitClicked(ActionEvent evt)
    {
        dispose();
    }
    
    /** New supplier data are retrieved and inserted into the database */
    
    private void onAddClicked(ActionEvent evt)
    {
        // Name, CIF, city and county are required, each checked after trimming, so a value of only
        // spaces counts as missing; the first missing one stops the add with an error.
        if (nameField.getText().trim().length() == 0)
        {
            Messages.showError(this, "Va rugam sa introduceti numele furnizorului !",
                                     "Eroare date furnizor");
            return;
        }
        
        if (cifField.getText().trim().length() == 0)
        {
            Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al furnizorului !",
                                     "Eroare date furnizor");
            return;
        }
        
        if (cityField.getText().trim().length() == 0)
        {
            Messages.showError(this, "Va rugam sa introduceti localitatea furnizorului !",
                                     "Eroare date furnizor");
            return;
        }
        
        if (countySuggester.getText().trim().length() == 0)
        {
            Messages.showError(this, "Va rugam sa introduceti judetul furnizorului !",
                                     "Eroare date furnizor");
            return;
        }
        
        // The CIF is normalised before the duplicate check and the insert: " ro 123-45 " becomes
        // "ro12345", and the insert upper-cases it to "RO12345".
        String cif = cifField.getText().trim();
        
        cif = cif.replace(" ", "");
        cif = cif.replace("-", "");
        // A supplier already stored under the normalised CIF blocks the insert.
        Furnizor supplier = Furnizor.findByCif(cif);
        if (supplier != null) {
                Messages.showError(this, "Furnizorul cu CIF-ul: " + cif + " exista deja!", "Eroare adaugare furnizor");
                return;
        }
        
        // Read phone number and remove all non-digit characters
        String telefon = phoneField.getText();
        // Every non-digit is dropped, so "+40 (721) 123-456" is stored as "40721123456".
        telefon = telefon.replaceAll("[^\\d]", "");
        
        // The first thirteen values follow columnNames in order; the fourteenth is always the
        // character 'n'. The contact person is the only text field not trimmed.
        if (insertRowWithPlatitorTva(new Object [] {nameField.getText().trim(), cif.toUpperCase().trim(),
                                            regComField.getText().trim(), codeField.getText().trim(), 
                                            addressArea.getText().trim(), cityField.getText().trim(), 
                                            countySuggester.getText().trim(), countryField.getText().trim(), 
                                            ibanField.getText().trim(), bankField.getText().trim(), 
                                            emailField.getText().trim(), contactField.getText(), telefon, Character.valueOf ('n')}) == true)
        {
                // After a successful insert: the shared supplier is reset, the success message
                // shown, the table reloaded later on the event thread by the nomencTable runnable,
                // and the add form cleared.
                currentSupplier = new Furnizor();
            messageEditor.setText(addSuccessMessage);
            // Update table data
            SwingUtilities.invokeLater(nomencTable);
            // Clear all fields of the panel after update
            clearFields(addTabPanel);
            // The Net button goes back to disabled and the country to its default "Romania", since
            // clearing the form emptied it.
            netButton.setEnabled(false);
            countryField.setText("Romania");
        }
        else
        {
            messageEditor.setText(addFailureMessage);
        }
    }
    
    /** Reset the text fields from the search panel */
    
    private void onResetFilterClicked(ActionEvent evt)
    {
        // Empties the search fields and the message; the table keeps its current filter until the
        // next filter click.
        clearFields(searchTabPanel);
        messageEditor.setText("");
    }
    
    /** Reset the text fields from the add suppliers panel */
    
    private void onResetClicked(ActionEvent evt)
    {
        // Clears the add form, disables the Net button and empties the message; the country field
        // is not set back to "Romania" here.
        clearFields(addTabPanel);
        netButton.setEnabled(false);
        messageEditor.setText("");
        // Notifies listeners of the tableBusyLoading property with old value false and new value
        // true.
        firePropertyChange("tableBusyLoading", false, true);
    }
    
    
    /** Opens the edit/delete supplier dialog */
    @Override
    public void onRowDoubleClick (int row) 
    {  
        // The index from the table is a position within the current page; getRealRow turns it into
        // the row index used by getRow, updateRow and deleteRow.
        row = pagingPanel.getRealRow(row);
        // The true flag opens the dialog in edit mode; it receives the row's values and its
        // furnizor_id.
        JDialogEditDeleteFurnizor jde = new JDialogEditDeleteFurnizor(this, true, true, getRow(row), 
                                                           getRowId(getRow(row)));
            jde.setVisible(true);
            
            if (jde.isConfirmed() == true)
            {
                // The table row is replaced with the edited values only when the dialog was
                // confirmed; a cancel just clears the message.
                updateRow (jde.getRow(), row);
                messageEditor.setText(editSuccessMessage);
            }
            else
            {
                messageEditor.setText("");
            }
    }
   
    /** Opens the edit/delete supplier dialog in delete mode */
    @Override
    public void onRowView (int row) 
    {  
        // This handler opens the same dialog with the flag false, and a confirmed dialog deletes
        // the row.
        row = pagingPanel.getRealRow(row);
        JDialogEditDeleteFurnizor jde = new JDialogEditDeleteFurnizor(this, true, false, getRow(row), 
                                                           getRowId(getRow(row)));
            jde.setVisible(true);
            
            if (jde.isConfirmed() == true)
            {
                // deleteRow takes both the record id and the real row index; the id is read again
                // from the same row that was shown.
                deleteRow (getRowId(getRow(row)), row);
                messageEditor.setText(deleteSuccessMessage);
            }
            else
            {
                messageEditor.setText("");
            }
    }
    
    /** Opens the supplier contact data dialog */
    @Override
    public void onRowEdit (int row) 
    {  
        row = pagingPanel.getRealRow(row);
        // Shows the contact data dialog for the selected row; nothing here updates the table
        // afterwards.
        JDialogDateContactFurnizori jdcf = new JDialogDateContactFurnizori(this, true, getRow(row));
        jdcf.setVisible(true);
    }
    
    @Override
    public void importFromExcel() 
    {
        // Opens the import dialog, whose second argument is 3, and reads its chosen file once it
        // closes.
        JDialogImportExcelEx ie = new JDialogImportExcelEx (this, 3);
        ie.setVisible(true);

        File file = ie.getFile();
        // A confirmed dialog with no file is an error; a cancelled dialog does nothing whether or
        // not a file was chosen.
        if (ie.isConfirmed() == true && file == null) 
        {
            Messages.showError(this, "Va rugam sa introduceti un fisier excel valid!", "Eroare import fisier");
            return;
        }
        else if (ie.isConfirmed() == true) 
        {
            try 
            {
                // The Import constructor does the import itself; its counts of updated and added
                // rows feed the summary message.
                Import im = new Import(file, this);
                Messages.showSuccess(this, "Au fost modificate/suprascrise " + im.getCountRowsUpdated() + " inregistrari " +
                                                                  "si au fost adaugate " + im.getCountRowsAdded() + " inregistrari.", 
                                                                  "Import fisier excel");
                
                // The table is reloaded only when rows were added; an import that only updated
                // rows leaves the displayed table as it is.
                if (im.getCountRowsAdded() > 0)
                    SwingUtilities.invokeLater(nomencTable);
            } 
            catch (IOException e) 
            {
                // A read failure gives a fixed message asking for a valid Excel file.
                Messages.showError(this, "Va rugam sa alegeti un fisier excel valid!", "Eroare import fisier");
                return;
            } catch (Exception e) 
            {
                // Any other exception shows its own message, or "Fisierul nu este valid!" when the
                // message is null or empty.
                String message = (e.getMessage() != null && !e.getMessage().isEmpty()) ? e.getMessage() : "Fisierul nu este valid!";
                Messages.showError(this, message, "Eroare import fisier");
                e.printStackTrace();
                return;
            }
        }
    }
    
    public static void main(String args[]) 
    {
        // Opens the dialog standalone and modal with no parent frame, created on the event
        // dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new JDialogNomenclatorFurnizori(null, true).setVisible(true);
            }
        });
    }
    
}
