/*
 * Modal dialog that defines a numbering series for one document type and saves it as a row in the
 * serii table. The user picks a type, types a series code and a first number, and may open a
 * template dialog that turns the first number into a pattern of 'n' placeholders. On "Continua",
 * checks run in a fixed order: the input checks, a duplicate lookup, and, for some types, a
 * print-format dialog. After those, insertSeries writes the row and the caller's table is
 * reloaded. The fields numberTemplate and layoutId carry the results of the two sub-dialogs into
 * the insert. A help pane and click-triggered tooltips explain each field as focus moves.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.SBJTable;

/**
 * State shared between event handlers is kept in fields, not passed along. numberTemplate is
 * filled by the template button and read by insertSeries. layoutId is filled by the format dialog
 * and read by insertSeries.
 */
public class JDialogDefinireSerie extends JDialog {

	/**
	 * Each help text is HTML, so the same string can serve as a tooltip and as help-pane content
	 * with bold and line breaks. The document-type text comes in two variants that differ only in
	 * listing the transfer voucher.
	 */
	private static final String HELP_DOC_TYPE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"+" <b>Tipul documentului</b> : alegeti tipul documentului pentru care definiti noua serie (factura, chitanta, proforma, aviz, nir, bon consum, proces verbal predare primire)."+"</div></hmtl>";
	private static final String HELP_DOC_TYPE_TRANSFER = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"+" <b>Tipul documentului</b> : alegeti tipul documentului pentru care definiti noua serie (factura, chitanta, proforma, aviz, nir, bon transfer, bon consum, proces verbal predare primire)."+"</div></hmtl>";
	private static final String HELP_DESCRIPTION = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"+"Optional: Denumirea data de Dvs seriei. NU e afisata pe documente fiind doar pentru uzul Dvs intern."+"</div></hmtl>";
	private static final String HELP_SERIES = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"+"<b>Seria</b> : este seria care va aparea pe documentul tiparit.<br/>  De exemplu in \"Factura seria <b>EXT</b> nr. 0001\" <b>EXT</b> reprezinta seria."+"</div></hmtl>";
	private static final String HELP_FIRST_NUMBER = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"+"Numarul de la care doriti sa inceapa numerotarea pt noua serie. Poate fi orice numar doriti. De exemplu in \"Factura seria <b>EXT</b> nr. 0001\" <b>0001</b> reprezinta primul numar. "+"</div></hmtl>";
	private static final String HELP_NUMBER_TEMPLATE =   "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"+"<b>Sablonul de numerotare</b>: este modelul dupa care programul va genera automat numerele documentelor.<br/> De exemplu:"+
														"\"Factura seria SB Nr. <b><u>0001</u></b>\".<br/>"+
														"Pentru a defini un sablon apasati butonul \"Definire Sablon\""+"</div></hmtl>"; 
	private static final String HELP_CONTINUE_STEPS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "- Al doilea pas al configurarii initiale este configurarea regulilor <br/>"
			+ "de inseriere ale documentelor pe care le veti intocmi. Scopul acestei<br/> "
			+ "etape este de a stabili modalitatile de inseriere si numerotare a documentelor.<br/> "
			+ "O regula de inseriere stabileste un model (un tipar)<br/> "+
			"de inseriere a documentelor: serie si numar. <br>"
			+ "- Exemple de reguli de inseriere: Facturile sa aiba Seria SB si sa fie numerotate de la 0001 la 9999<br>"
			+ "- Chitantele sa aiba Seria SB si sa fie numerotate de la 0001 la 9999 <br>"
			+ "- Pentru a adauga o serie completati cu grija campurile si apasati butonul <b>\"Adauga\"</b>. <br>"
			+ "- Dupa ce ati terminat cu configurarea seriilor apasati butonul <b>\"Inainte\"</b>."
			+ "</div> ";
	private static final String HELP_CONTINUE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"+"Urmarind pasii de mai sus alegeti tipul de document dorit si definiti noua serie."+"</div></hmtl>";
	/**
	 * Table whose model is reloaded after a successful insert. It must be non-null, must be an
	 * SBJTable, and must have a JDialogConfigurare.SeriiTableModel model, or the casts in
	 * continueButtonActionPerformed fail.
	 */
	JTable seriesTable;
	/**
	 * Print layout stored as layout_id. It stays 1 unless the format dialog is confirmed for a
	 * type that asks for a format.
	 */
	int layoutId = 1;
	
	/**
	 * initComponents must run first, because it creates every button and field that the lines
	 * below configure.
	 */
	public JDialogDefinireSerie(Dialog parent,JTable jTableSerii) {
		super(parent,true);	
		seriesTable = jTableSerii;
		initComponents();
		documentTypeHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
		// The document-type tooltip variant follows the same Versiuni.isBlocked check that chooses
		// between the two stock-mode combo lists in initComponents, so the help matches the listed
		// types.
		documentTypeHelpButton.setToolTipText(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)?HELP_DOC_TYPE_TRANSFER:HELP_DOC_TYPE);		
		documentTypeHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		templateHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
		templateHelpButton.setToolTipText(HELP_NUMBER_TEMPLATE);		
		templateHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		
		descriptionHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
		descriptionHelpButton.setToolTipText(HELP_DESCRIPTION);		
		descriptionHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		
		numberHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
		numberHelpButton.setToolTipText(HELP_FIRST_NUMBER);
		numberHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		seriesHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
		seriesHelpButton.setToolTipText(HELP_SERIES);		
		seriesHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// These settings go to Swing's shared ToolTipManager, so they change tooltip timing for
		// the whole application, not just this dialog. A reshow delay of 0 with a very long
		// dismiss delay keeps the help tooltips up while the user reads them.
		ToolTipManager.sharedInstance().setReshowDelay(0);
		ToolTipManager.sharedInstance().setDismissDelay(100000000);		

		// The help pane is sized and added to its container before the pack below, so the packed
		// dialog size includes it.
		helpPane.setHelpSize(new Dimension(250, 80));
		helpContainer.add(helpPane.getHelpPane());
		
		
		// This second pack accounts for the help pane added above. Centering on the parent comes
		// after it, so the final size is used.
		pack();
		setLocationRelativeTo(parent);

		// The dialog opens showing the general "continue" hint. Focus handlers later swap in
		// field-specific text and restore this one.
		helpPane.setText(HELP_CONTINUE);
	}
	
	/**
	 * Preselects a document type. this(...) has already filled the combo, so the index from
	 * JDialogConfigurare.getDocumentTypeIndex must fit the current list. JComboBox throws
	 * IllegalArgumentException for an index below -1 or past the end, and -1 clears the selection.
	 */
	public JDialogDefinireSerie(Dialog parent,JTable jTableSerii,char tipDocument)
	{
		this(parent,jTableSerii);
		int indexDoc = JDialogConfigurare.getDocumentTypeIndex(tipDocument);
		documentTypeCombo.setSelectedIndex(indexDoc);
	}
	
	
	/**
	 * Creates every component, wires each listener to its handler method, and lays out the fields
	 * in a GridBag. Rows are 0 type, 1 series, 2 first number, 3 description, 4 preview, 5 hint, 6
	 * template button. Columns are 0 label, 1 help icon, 2 input.
	 */
	private void initComponents() {
        templateHelpButton = new JButton();
        descriptionHelpButton = new JButton();
        seriesHelpButton = new JButton();
        numberHelpButton = new JButton();
        documentTypeHelpButton = new JButton();
        hintArea = new JTextArea();
        templateButton = new JButton();
        exitButton = new JButton();
        seriesNameLabel = new JLabel();
        continueHelpButton = new JButton();
        exitAltButton = new JButton();
        templateAltButton = new JButton();
        templateExtraHelpButton = new JButton();
        mainPanel = new JPanel();
        fieldsPanel = new JPanel();
        documentTypeLabel = new JLabel();
        descriptionLabel = new JLabel();
        seriesLabel = new JLabel();
        firstNumberLabel = new JLabel();
        documentTypeCombo = new JComboBox<>();
        descriptionField = new JTextField();
        seriesField = new JTextField();
        firstNumberField = new JTextField();
        previewLabel = new JLabel();
        buttonPanel = new JPanel();
        continueButton = new JButton();
        helpContainer = new JPanel();

        templateHelpButton.setBorder(null);
        templateHelpButton.setFocusable(false);
        templateHelpButton.setOpaque(false);
        // Help buttons react to mouse clicks, not to the action event, and are non-focusable.
        // Clicking one therefore shows its tooltip at once without taking focus from the field
        // being edited.
        templateHelpButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                templateHelpButtonMouseClicked(evt);
            }
        });

        descriptionHelpButton.setBorder(null);
        descriptionHelpButton.setFocusable(false);
        descriptionHelpButton.setOpaque(false);
        descriptionHelpButton.setRequestFocusEnabled(false);
        descriptionHelpButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                showHelpTooltip(evt);
            }
        });

        seriesHelpButton.setBorder(null);
        seriesHelpButton.setFocusable(false);
        seriesHelpButton.setOpaque(false);
        seriesHelpButton.setRequestFocusEnabled(false);
        seriesHelpButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                seriesHelpButtonMouseClicked(evt);
            }
        });

        numberHelpButton.setBorder(null);
        numberHelpButton.setFocusable(false);
        numberHelpButton.setOpaque(false);
        numberHelpButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                numberHelpButtonMouseClicked(evt);
            }
        });
        numberHelpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                numberHelpButtonActionPerformed(evt);
            }
        });

        documentTypeHelpButton.setBorder(null);
        documentTypeHelpButton.setFocusable(false);
        documentTypeHelpButton.setOpaque(false);
        documentTypeHelpButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                documentTypeHelpButtonMouseClicked(evt);
            }
        });

        // The hint is a read-only, non-focusable, transparent text area with word wrap. It reads
        // as a wrapped label and is skipped when tabbing.
        hintArea.setColumns(20);
        hintArea.setEditable(false);
        hintArea.setFont(new Font("Verdana", 0, 10));
        hintArea.setForeground(new Color(0, 0, 1));
        hintArea.setLineWrap(true);
        hintArea.setRows(2);
        hintArea.setText("Daca doriti un sablon al numarului mai sofisticat apasati butonul de mai jos.");
        hintArea.setWrapStyleWord(true);
        hintArea.setBorder(null);
        hintArea.setFocusable(false);
        hintArea.setMinimumSize(new Dimension(160, 40));
        hintArea.setOpaque(false);
        hintArea.setPreferredSize(new Dimension(230, 40));

        // The template button opens the template dialog. Its result feeds both numberTemplate and
        // the first-number field.
        templateButton.setText("Definire sablon");
        templateButton.setPreferredSize(new Dimension(145, 23));
        templateButton.setIcon(new ImageIcon("./images/buttons/definire_sablon.gif"));
        templateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                templateButtonActionPerformed(evt);
            }
        });

        // Exit only disposes the dialog, so nothing is saved.
        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        seriesNameLabel.setText("Seria dvs");

        continueHelpButton.setBorder(null);
        continueHelpButton.setFocusable(false);
        continueHelpButton.setOpaque(false);
        continueHelpButton.setRequestFocusEnabled(false);
        continueHelpButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                continueHelpButtonMouseClicked(evt);
            }
        });

        exitAltButton.setBorder(null);
        exitAltButton.setFocusable(false);
        exitAltButton.setOpaque(false);
        exitAltButton.setRequestFocusEnabled(false);
        exitAltButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                exitAltButtonMouseClicked(evt);
            }
        });

        templateAltButton.setBorder(null);
        templateAltButton.setFocusable(false);
        templateAltButton.setOpaque(false);
        templateAltButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                templateAltButtonMouseClicked(evt);
            }
        });
        templateAltButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                templateAltButtonActionPerformed(evt);
            }
        });

        templateExtraHelpButton.setBorder(null);
        templateExtraHelpButton.setFocusable(false);
        templateExtraHelpButton.setOpaque(false);
        templateExtraHelpButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                templateExtraHelpButtonMouseClicked(evt);
            }
        });

        // Closing the window disposes the dialog, as the exit button does, without any insert.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Definire serii");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createTitledBorder("Definire serie"));
        mainPanel.setOpaque(false);
        mainPanel.setLayout(new GridBagLayout());

        fieldsPanel.setLayout(new GridBagLayout());

        // This constraint keeps the default RELATIVE grid position. As the first component added,
        // the label lands in cell (0,0), matching the combo in column 2 of row 0.
        documentTypeLabel.setText("Tip document");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 5, 5);
        fieldsPanel.add(documentTypeLabel, gridBagConstraints);

        descriptionLabel.setText("Descriere");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 5, 5);
        fieldsPanel.add(descriptionLabel, gridBagConstraints);

        seriesLabel.setText("Seria        ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 5, 5);
        fieldsPanel.add(seriesLabel, gridBagConstraints);

        firstNumberLabel.setText("Primul numar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 5, 5);
        fieldsPanel.add(firstNumberLabel, gridBagConstraints);

		// Default list of four types, used when not in stock mode. Indexes 0 to 3 mean the same
		// types in all three lists, and the format check in continueButtonActionPerformed depends
		// on that.
		documentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Factura", "Chitanta", "Proforma","Aviz" }));;

        documentTypeCombo.setMinimumSize(new Dimension(50, 20));
        documentTypeCombo.setPreferredSize(new Dimension(200, 20));
        // In stock mode the list grows to eight types when the flag is blocked, with "Bon
        // Transfer" at index 5, or to seven without it. From index 5 on, the two lists therefore
        // name different types.
        if(Common.isStocMode())
        {
			if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
			{
				documentTypeCombo.setModel(new DefaultComboBoxModel<>(
						new String[] { "Factura", "Chitanta", "Proforma", "Aviz", "NIR", "Bon Transfer",
								"Bon Consum", "Proces Verbal Predare Primire" }));
			}else {
				documentTypeCombo.setModel(new DefaultComboBoxModel<>(
						new String[] { "Factura", "Chitanta", "Proforma", "Aviz", "NIR", "Bon Consum","Proces Verbal Predare Primire" }));
			}
        }
        // The combo's action handler is empty. Its focus handlers only switch the help text.
        documentTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                documentTypeComboActionPerformed(evt);
            }
        });
        documentTypeCombo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                documentTypeComboFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                documentTypeComboFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(2, 0, 10, 5);
        fieldsPanel.add(documentTypeCombo, gridBagConstraints);

        descriptionField.setPreferredSize(new Dimension(200, 20));
        descriptionField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                descriptionFieldFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                descriptionFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(2, 0, 10, 5);
        fieldsPanel.add(descriptionField, gridBagConstraints);

        seriesField.setPreferredSize(new Dimension(200, 20));
        seriesField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                seriesFieldFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                seriesFieldFocusLost(evt);
            }
        });
        // Each key release in the series field or the first-number field redraws the preview label
        // from both fields.
        seriesField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                seriesFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(2, 0, 10, 5);
        fieldsPanel.add(seriesField, gridBagConstraints);

        // "0001" is the default, and templateButtonActionPerformed treats exactly this text as
        // "not edited" when deciding whether to derive a template.
        firstNumberField.setText("0001");
        firstNumberField.setPreferredSize(new Dimension(200, 20));
        firstNumberField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                firstNumberFieldFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                firstNumberFieldFocusLost(evt);
            }
        });
        firstNumberField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                firstNumberFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(2, 0, 10, 5);
        fieldsPanel.add(firstNumberField, gridBagConstraints);

        // A single space keeps the preview label's row height before anything is typed.
        previewLabel.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 10, 5);
        fieldsPanel.add(previewLabel, gridBagConstraints);

        // Each help button sits in column 1, between its label and its field. The hint and, below
        // it, the template button with its help go under the preview.
        fieldsPanel.add(documentTypeHelpButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));
        fieldsPanel.add(seriesHelpButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));
        fieldsPanel.add(numberHelpButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));
        fieldsPanel.add(descriptionHelpButton, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));
        fieldsPanel.add(hintArea, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));
        fieldsPanel.add(templateHelpButton, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));
        fieldsPanel.add(templateButton, new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 10, 5), 0, 0));

        // The fields panel fills row 0 of the main panel, with buttons in row 1 and the help
        // container in row 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.6;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        mainPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Continua runs the whole validate, choose-format, insert and reload sequence.
        continueButton.setText("Continua");
        continueButton.setIcon(new ImageIcon("./images/buttons/inainte.gif"));
        continueButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                continueButtonActionPerformed(evt);
            }
        });
        continueButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                continueButtonFocusGained(evt);
            }
        });
        buttonPanel.add(continueButton);
        buttonPanel.add(exitButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 6, 6, 5);
        mainPanel.add(buttonPanel, gridBagConstraints);

        // The help container takes the help pane in the constructor, not here, since the pane's
        // size is set there.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        mainPanel.add(helpContainer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(mainPanel, gridBagConstraints);

        // Packs with the components present so far. The constructor packs again after the help
        // pane is added.
        pack();
    }
    
    /**
     * The four named mouse handlers only forward to showHelpTooltip. The description button calls
     * it directly.
     */
    private void seriesHelpButtonMouseClicked(MouseEvent evt)
    {
       	showHelpTooltip(evt); 
    }
    
    private void documentTypeHelpButtonMouseClicked(MouseEvent evt)
    {
        showHelpTooltip(evt);
    }
    
    private void templateHelpButtonMouseClicked(MouseEvent evt)
    {
        showHelpTooltip(evt);
    }
    
    private void numberHelpButtonMouseClicked(MouseEvent evt)
    {
        showHelpTooltip(evt);
    }

// shows the tooltip of the clicked help button right away
private void showHelpTooltip(MouseEvent evt)
{
    // Every listener that reaches here is registered on a help JButton, so the event source casts
    // to JComponent.
    JComponent component = (JComponent)evt.getSource();
    Common.postTooltip(component);
}

    private void continueButtonFocusGained(FocusEvent evt) {
    }

/**
 * Validation order matters. Cheap field checks run first, then the database duplicate lookup, then
 * the optional format dialog, and only then the insert. Any failure shows an error and returns
 * with the dialog still open.
 */
private void continueButtonActionPerformed(ActionEvent evt)
{
    // The blank check uses trimmed text, so a series of only spaces is rejected.
    if (seriesField.getText().trim().equals("")) {
    	Messages.showError(this,"Va rugam sa introduceti seria!","Eroare adaugare serie");
        return;
    }
    // The regex requires one or more characters, none of which is / \ * ? : | < > or ". It runs on
    // the untrimmed text, so leading or trailing spaces still pass.
    if (!seriesField.getText().matches("[^/\\\\*?:|<>\"]+")) {
    	Messages.showError(this,"Seria nu poate contine caracterele / \\ * ? : | < > \"","Eroare adaugare serie");
        return;
    }
    // Only a blank first number is rejected here. Non-numeric text such as "A12" passes, and
    // insertSeries then falls back to 1.
    if (firstNumberField.getText().trim().equals("")) {
    	Messages.showError(this,"Va rugam sa introduceti un prim numar valid!","Eroare adaugare serie");
        return;
    }
    // Duplicates are judged per pair of series code and short type code, so the same code may
    // exist under different document types.
    if(seriesExists(seriesField.getText(), JDialogConfigurare.getShortTipDocument(documentTypeCombo.getSelectedIndex())))
    {
    	Messages.showError(this,"Seria exista deja in baza de date! Nu puteti aduga 2 serii identice de acelasi tip!","Eroare adaugare serie");
    	return;
    }
    // The format dialog appears only while this feature flag reports blocked. Otherwise layoutId
    // keeps its value, 1 by default.
    if (Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5)) {		
    	// the print format is chosen only for the remaining document types
    	if(documentTypeCombo.getSelectedIndex() != 1 && documentTypeCombo.getSelectedIndex() != 4 && documentTypeCombo.getSelectedIndex() != 5 && documentTypeCombo.getSelectedIndex() != 6 && documentTypeCombo.getSelectedIndex() != 7) 
    	{ 
    		JDialogAlegereFormat jdaf = new JDialogAlegereFormat(this, true);
    		jdaf.setVisible(true);
    		// Cancelling the format dialog aborts without inserting and leaves layoutId as it was.
    		if(!jdaf.isConfirmed()) {
    			return;
    		}else {
    			layoutId = jdaf.getSelectedFormat();
    		}
    	}
    }
    // insertSeries reports its own SQL error, so a false result just stops here.
    if(!insertSeries())
    	return;
    Messages.showSuccess(this, "Seria a fost adaugata cu succes!", "Adaugare serie");
    // Reloading through the table's own model shows the new row in the caller's table before this
    // dialog closes. The dialog is disposed only after a successful insert.
    JDialogConfigurare.SeriiTableModel stm = (JDialogConfigurare.SeriiTableModel) seriesTable.getModel();
    JDialogConfigurare.reloadSeriiTable((SBJTable)seriesTable, stm);
    dispose();
}

    
/**
 * Opens the template dialog, seeded with a template and the first number as an int. The chosen
 * template is kept in numberTemplate, and the field is rewritten to match it.
 */
private void templateButtonActionPerformed(ActionEvent evt)
{
    //Incarcam definire sablonului
    int pn;
    try {
        // Empty text gives 1, and text that is not a plain integer also gives 1. For example,
        // "0042" gives 42 and "SB7" gives 1.
        pn = firstNumberField.getText().equals("") ?1:Integer.parseInt(firstNumberField.getText());
    } catch (NumberFormatException nfe) {
        pn = 1;
    }
    // When the field differs from the default "0001", a fresh template is derived by replacing
    // each digit with 'n' and keeping other characters. When it is "0001", any template from an
    // earlier visit is reused.
    if(! "0001".equals(firstNumberField.getText()))
    {
	    String patternStr = "([0-9])";			
	    Pattern pattern = Pattern.compile(patternStr);
	    String primuNumar = firstNumberField.getText();
	    Matcher matcher = pattern.matcher(primuNumar);
	    StringBuffer buf = new StringBuffer();
	    boolean found = false;
	    while(found = matcher.find()){
	         // Get the matching string
	         String replaceStr = matcher.group();
	         // The matched digit is ignored and every match becomes a single 'n', so the template
	         // keeps the field's length. For example, "SB-0042" becomes "SB-nnnn".
	         replaceStr = "n";
	         matcher.appendReplacement(buf, replaceStr);
	    	}
    matcher.appendTail(buf);
    numberTemplate = buf.toString();
    }
    // With no template yet, the dialog starts from the four-place template "nnnn".
    JDialogDefinireSablon ds = new JDialogDefinireSablon(this,true,numberTemplate!=null?numberTemplate:"nnnn",pn);
    ds.setLocationRelativeTo(this);
    ds.setVisible(true);
    // The dialog's result replaces numberTemplate even when it is null. A null result leaves the
    // field unchanged and makes insertSeries derive the template from the field again.
    numberTemplate = ds.getSablon();
    // A non-null template is passed with pn to Common.padWithZeros, and the result becomes the
    // field text, keeping the field and the template in step.
    if(numberTemplate!=null)
        firstNumberField.setText(Common.padWithZeros(numberTemplate,pn));    
}

/**
 * Each input swaps in its own help text on focus gain and restores HELP_CONTINUE on focus loss.
 */
private void firstNumberFieldFocusGained(FocusEvent evt)
{
    helpPane.setText(HELP_FIRST_NUMBER);
}

private void seriesFieldFocusGained(FocusEvent evt)
{
    helpPane.setText(HELP_SERIES);
}

private void descriptionFieldFocusGained(FocusEvent evt)
{
    helpPane.setText(HELP_DESCRIPTION);

}

private void documentTypeComboFocusGained(FocusEvent evt)
{
    // Uses the same flag check as the tooltip in the constructor, so the pane and the tooltip show
    // the same variant.
    helpPane.setText(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)?HELP_DOC_TYPE_TRANSFER:HELP_DOC_TYPE);
}

private void documentTypeComboActionPerformed(ActionEvent evt)
{

}

private void numberHelpButtonActionPerformed(ActionEvent evt)
{

}

/**
 * The preview is built as "Seria " + series + " nr. " + first number. For example, "EXT" and
 * "0001" give "Seria EXT nr. 0001".
 */
private void seriesFieldKeyReleased(KeyEvent evt)
{
    previewLabel.setText("Seria "+seriesField.getText()+" nr. "+firstNumberField.getText());
    
}

private void exitButtonActionPerformed(ActionEvent evt)
{
    dispose();
}

private void firstNumberFieldKeyReleased(KeyEvent evt)
{
    previewLabel.setText("Seria "+seriesField.getText()+" nr. "+firstNumberField.getText());

}



/**
 * Leaving any input returns the help pane to the general hint.
 */
private void documentTypeComboFocusLost(FocusEvent evt)
{
    helpPane.setText(HELP_CONTINUE);	
}

private void seriesFieldFocusLost(FocusEvent evt)
{
    helpPane.setText(HELP_CONTINUE);
}

private void firstNumberFieldFocusLost(FocusEvent evt)
{
    helpPane.setText(HELP_CONTINUE);
}

private void descriptionFieldFocusLost(FocusEvent evt)
{
    helpPane.setText(HELP_CONTINUE);
}

private void continueHelpButtonMouseClicked(MouseEvent evt)
{
    
}

private void exitAltButtonMouseClicked(MouseEvent evt)
{
}

private void templateAltButtonMouseClicked(MouseEvent evt)
{
}

private void templateAltButtonActionPerformed(ActionEvent evt)
{
}

private void templateExtraHelpButtonMouseClicked(MouseEvent evt)
{
}
    private JButton continueButton;
    private JButton templateButton;
    private JButton exitButton;
    private JButton templateHelpButton;
    private JButton descriptionHelpButton;
    private JButton continueHelpButton;
    private JButton numberHelpButton;
    private JButton templateAltButton;
    private JButton seriesHelpButton;
    private JButton exitAltButton;
    private JButton documentTypeHelpButton;
    private JButton templateExtraHelpButton;
    private JComboBox documentTypeCombo;
    private JLabel previewLabel;
    private JLabel seriesNameLabel;
    private JLabel documentTypeLabel;
    private JLabel descriptionLabel;
    private JLabel seriesLabel;
    private JLabel firstNumberLabel;
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JPanel mainPanel;
    private JPanel helpContainer;
    private JTextField descriptionField;
    private JTextField firstNumberField;
    private JTextField seriesField;
    private JTextArea hintArea;

    /**
     * Help pane shared by all focus handlers. Only its text changes after construction.
     */
    JPMainPane helpPane = new JPMainPane();
    /**
     * Template of 'n' placeholders used for the new series. It is set by the template dialog or
     * derived from the first-number field. null means no template has been chosen yet, and
     * insertSeries then derives one.
     */
    String numberTemplate;
    
    /**
     * Opens the dialog with no parent and no table, preselecting the type for 'a', on the event
     * dispatch thread as Swing requires.
     */
    public static void main(final String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                new JDialogDefinireSerie(null,null,'a').setVisible(true);
            }
        });
    }
    
    /**
     * Derives the template and the initial number from the first-number field, builds an insert
     * into serii, runs the insert, then resets the form. The template is derived in one of two
     * ways, described below.
     */
    public boolean insertSeries()
    {
        String primuNumar = firstNumberField.getText();
        int pn = 1;
        // This branch runs only when a template exists and has the same length as the field text.
        // In that case the number is read from the template's first run of 'n' positions.
        // Otherwise the template is rebuilt from the field's digits.
        if(numberTemplate!=null && (numberTemplate==null || firstNumberField.getText().length()==numberTemplate.length()))
        {
        	// ind1 is the first 'n' and ind2 is one past the last 'n' of that run. For template
        	// "SB-nnnn", ind1 is 3 and ind2 is 7.
        	int ind1 = numberTemplate.indexOf("n");
        	int ind2 = ind1+1;
        	while(ind2 < numberTemplate.length() && numberTemplate.charAt(ind2)=='n') ind2++;
        	if(firstNumberField.getText().length() == numberTemplate.length())
        	{
        		// The field's characters under the run are parsed. For example, "SB-0042" over
        		// "SB-nnnn" gives "0042", which is 42. A non-numeric slice falls back to 1.
        		String pns = firstNumberField.getText().substring(ind1, ind2);
        		try
        		{
        			pn = Integer.parseInt(pns);
        		}
        		catch(NumberFormatException ex)
        		{
        			pn = 1;
        		}
        	}
        	
        }else{
	        // Each digit is replaced by one 'n', so the rebuilt template always has the field's
	        // length and the check below holds. The whole field is then parsed: "0042" gives 42,
	        // while "A12" fails to parse and gives 1.
	        String patternStr = "([0-9])";			
	        Pattern pattern = Pattern.compile(patternStr);
	        Matcher matcher = pattern.matcher(primuNumar);
	        StringBuffer buf = new StringBuffer();
	        boolean found = false;
	        while(found = matcher.find()){
	             // Get the matching string
	             String replaceStr = matcher.group();
	             replaceStr = "n";
	             matcher.appendReplacement(buf, replaceStr);
	        	}
	        matcher.appendTail(buf);
	        numberTemplate = buf.toString();
	        if(firstNumberField.getText().length() == numberTemplate.length())
	        {
	 		   String pns = firstNumberField.getText();
	 		   try{
	 		   	pn = Integer.parseInt(pns);
	 		   }
	 		   catch(NumberFormatException ex)
	 		   {
	 		   	pn = 1;
	 		   }
	       }
        }

        // The combo index is passed to JDialogConfigurare.getShortTipDocument to get the type code
        // stored in tip_serie, the same code used in the duplicate lookup.
        int tipDoc = documentTypeCombo.getSelectedIndex();
        // Every text value goes through Common.quoteSql, and pn is written to both nr_initial and
        // increment. For "0042" both columns get 42. layout_id takes the current layoutId.
        String query = "insert into serii(denumire,serie,sablon,nr_initial,increment,tip_serie,layout_id) values("+Common.quoteSql(descriptionField.getText())+","+
        Common.quoteSql(seriesField.getText())+","+ Common.quoteSql(numberTemplate)+","+pn+","+pn+","+Common.quoteSql(JDialogConfigurare.getShortTipDocument(tipDoc))+","+this.layoutId+")";  
        // A failed insert shows an error and returns false, so the caller keeps the dialog open
        // and the form keeps its text.
        try {
        	// fetchUid runs the insert, and its return value is not used.
        	DBAccess.fetchUid(query);
		} catch (SQLException e) {
			Messages.showError(this, "Eroare SQL!", "Eroare adaugare serie!");
			e.printStackTrace();
			return false;
		}
        // The form is cleared and numberTemplate is dropped after the insert runs. The next
        // series therefore starts from "0001", the default template and the first document type.
        descriptionField.setText("");
        seriesField.setText("");
        firstNumberField.setText("0001");
        numberTemplate = null;
        documentTypeCombo.setSelectedIndex(0);
        return true;
    }
    
    /**
     * Returns true as soon as one serii row matches both the series and the type. The ResultSet is
     * closed on both paths, and the comparison uses SQL LIKE on the quoted series.
     */
    public boolean seriesExists(String serie,String tip)
    {
        ResultSet rs;
		try {
			rs = DBAccess.queryRows("select * from serii where serie like "+Common.quoteSql(serie)+" and tip_serie="+Common.quoteSql(tip));
	        if(rs.next()) 
	        {
	        	rs.close();
	        	return true;
	        }
	        rs.close();
		} catch (SQLException e) {
			// A SQL error is printed and the method returns false. The caller then treats the
			// series as new and goes on to the insert.
			e.printStackTrace();
		}
        return false;
    }
}
