/*
 * Shows one cash-register operation in a modal Swing form and, on confirmation, either saves the
 * edited values or deletes the record. The first constructor picks edit or delete mode from a
 * flag. The second constructor always edits, and it hides or locks the type, name, currency, rate,
 * sum and date fields, leaving document number, explanation, annex and employee open. Both
 * constructors run initComponents, fill the fields from the given Operatiune, link the
 * operation-name list to the chosen type and the rate field to the chosen currency, then pack.
 * onConfirmClicked validates the form, writes through Common and DBAccess inside a client
 * transaction, closes the dialog and records the outcome for isConfirmed and getIdDocument.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Dialog pentru editarea sau stergerea unei operatiuni de casa.
 */
public class JDialogEditDeleteOperatiune extends JDialog {
	
	/**
	 * Set to true at the end of onConfirmClicked. The delete path returns before that when the
	 * user declines or the delete fails, and every failed edit check also returns before it.
	 * Callers read it through isConfirmed after the modal dialog closes.
	 */
	private boolean confirmed=false;
	/**
	 * Fixed by the constructor; it selects which branch of onConfirmClicked runs.
	 */
	private boolean editMode;
	/**
	 * Stays 0 until an edit is saved, then holds the edited operation's id. The delete path never
	 * sets it.
	 */
	private int idDocument;
	/**
	 * Maps each type from Common.getTipuriOperatiuni to its operation names. It is filled once per
	 * constructor before the type combo is selected, and onOperationTypeChanged reads it to
	 * rebuild the name list.
	 */
	HashMap<String, String[]> operationNamesByType = new HashMap<>();
	
	/**
	 * Set either by onEmployeeFocusLost from the suggester's selected id, or by onConfirmClicked
	 * through Angajat.find on CNP and name. When it is null, the save stores employee id 0 and an
	 * empty function.
	 */
	Angajat employee;//Este o referinta catre angajatul reprezentat in smartcombobox-ul employeeField
	/**
	 * The record being edited or deleted. Its id, fkId, stored currency and stored rate are read
	 * again when saving and by onCurrencyChanged, so it must be set before any handler can fire.
	 */
	Operatiune operation;
	/**
	 * Starts on today's date, but each constructor overwrites it with the operation's date. It is
	 * then added to datePanel, which only exists after initComponents.
	 */
	SBDatePicker datePicker = new SBDatePicker(new Date());
	
	private JButton confirmButton;
	private JComboBox currencyComboBox;
	private JComboBox operationNameComboBox;
	private JComboBox operationTypeComboBox;
	private JLabel messageLabel;
	private JLabel employeeNameLabel;
	private JLabel explanationLabel;
	private JLabel documentNumberLabel;
	private JLabel annexNumberLabel;
	private JLabel exchangeRateLabel;
	private JLabel operationNameLabel;
	private JLabel operationTypeLabel;
	private JLabel cnpLabel;
	private JLabel dateLabel;
	private JLabel currencyLabel;
	private JLabel functionLabel;
	private JLabel sumLabel;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JPanel formPanel;
	private JPanel datePanel;
	/**
	 * Never added to any panel in initComponents, so it is not shown; it only carries the
	 * employee's function text into the saved Operatiune.
	 */
	private JTextField functionField;
	private JTextField annexField;
	private JTextField cnpField;
	private JTextField documentNumberField;
	private JTextField exchangeRateField;
	private JTextField explanationField;
	private JTextField sumField;
	private JButton backButton;
	private JEditorPane infoEditorPane;
	/**
	 * Its getIdOfSelectedItem drives onEmployeeFocusLost, and its text is the employee name that
	 * gets saved.
	 */
	private SBACPanel employeeField;

	/**
	 * Creates new form JDialogEditDeleteOperatiune
	 */
	public JDialogEditDeleteOperatiune(Dialog parent,boolean modal,boolean isEditDialog, Operatiune operatiune) {
		super(parent, modal);
		// initComponents must run first because every line below writes to the components it
		// creates.
		initComponents();
		setLocationRelativeTo(parent);		
		editMode=isEditDialog;
		
		backButton.setText("Inapoi");
		backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
		
		operation=operatiune;
		// The employee name is shown as stored; the employee field stays null until focus leaves
		// the suggester or the form is confirmed.
		employeeField.setText(operatiune.getNume_angajat());
		employeeField.setAlertIfNoMatch(true);
		functionField.setText(operatiune.getFunctie_angajat());
		cnpField.setText(operatiune.getCnp_angajat());
		
		
		
		// The type-to-names map is filled before the type is selected, because setSelectedItem can
		// fire onOperationTypeChanged, which looks up names in this map.
		String []tipuriOp=Common.getTipuriOperatiuni();
		operationTypeComboBox.setModel(new DefaultComboBoxModel(tipuriOp));
		for (int i=0;i<tipuriOp.length;i++){
			String []numeOp=Common.getOperationTypeNames(tipuriOp[i]);
			operationNamesByType.put(tipuriOp[i], numeOp);			
		}
		
		// If the stored type is not in the list, a non-editable JComboBox keeps its current
		// selection. DefaultComboBoxModel presets that selection to the first type, so the name
		// list is then built for that type.
		operationTypeComboBox.setSelectedItem(operatiune.getTip_operatiune());
		// Set explicitly because selecting the already-selected first type fires no item event,
		// which would otherwise leave the name combo empty.
		operationNameComboBox.setModel(new DefaultComboBoxModel(operationNamesByType.get(operationTypeComboBox.getSelectedItem())));
		// A stored name missing from the list leaves the first name of the type selected.
		operationNameComboBox.setSelectedItem(operatiune.getNume_operatiune());
		try{		
			annexField.setText(operatiune.getNr_anexa());//poate pica fiind nullable
		} catch(Exception e){}
		documentNumberField.setText(operatiune.getNumar_document());
		explanationField.setText(operatiune.getDescriere());
		// The value is turned into text by concatenation, so the field holds its toString form,
		// and onConfirmClicked must parse that text back as a BigDecimal.
		sumField.setText((operatiune.getValoare())+"");
		// The stored rate is written before the currency is selected. onCurrencyChanged keeps
		// this rate for the stored currency instead of the current one.
		exchangeRateField.setText((operatiune.getCurs()!=null?operatiune.getCurs():"")+"");
		
		// Currencies are matched by symbol, so the stored currency text must equal a Moneda symbol
		// for the combo to move off its first entry.
		Moneda []m=Common.getMonede();
		currencyComboBox.setModel(new DefaultComboBoxModel(m));
		for (int i=0;i < m.length;i++){
			if (((Moneda)currencyComboBox.getItemAt(i)).getSimbol().equals(operatiune.getMoneda())){
				currencyComboBox.setSelectedIndex(i);
				// Called directly because selecting an index that is already selected fires no
				// item event; the call sets the rate text and its visibility. If no symbol
				// matches, neither happens here and the rate row keeps its initial visibility.
				onCurrencyChanged(null);
				break;
			}
		}		
		try {
			// On a vetoed date the exception is only printed, and the picker keeps today's date.
			datePicker.setDate(operatiune.getData());
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}
		datePanel.add(datePicker);		
		// The CNP is filled from the chosen employee in onEmployeeFocusLost, not typed.
		cnpField.setEditable(false);
		
		if (isEditDialog){
			//Construim dialogul in "modul editare"
			mainPanel.setBorder(BorderFactory.createTitledBorder("Editare operatiune casa"));
			messageLabel.setText("Ati ales sa schimbati datele urmatoarei operatiuni:");
			confirmButton.setText("Schimba date");
			confirmButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
			setTitle("Editare operatiune");
		} else {
			//Construim dialogul in "modul stergere"
			mainPanel.setBorder(BorderFactory.createTitledBorder("Stergere operatiune"));
			messageLabel.setText("Ati ales sa stergeti urmatoarea operatiune din baza de date:");
			confirmButton.setText("Sterge operatiune");
			confirmButton.setIcon(new ImageIcon("./images/buttons/sterge.gif"));
			setTitle("Stergere operatiune");
			// In delete mode the form is made read-only, so the user can only confirm or go back.
			Common.setPanelEnabled(mainPanel, false);
			// The operation with id 1 cannot be deleted here: its confirm button stays disabled,
			// leaving only the back button.
			if (operatiune.getOperatiune_id()==1)//soldul initial
				confirmButton.setEnabled(false);
		}
		
		// messageLabel and infoEditorPane share the top cell of mainPanel, so only one is shown.
		// The pane stays hidden unless the branch below shows it.
		infoEditorPane.setVisible(false);
		// For id 1 only the sum, the date and, for a non-RON currency, the rate remain visible.
		// Clearing the type and name selections is harmless because onConfirmClicked skips their
		// null checks for id 1 and saves fixed values instead.
		if (operatiune.getOperatiune_id()==1){//soldul initial
			operationTypeComboBox.setSelectedItem(null);operationTypeComboBox.setVisible(false);
			operationNameComboBox.setSelectedItem(null);operationNameComboBox.setVisible(false);
			employeeField.setVisible(false);
			explanationField.setVisible(false);
			currencyComboBox.setVisible(false);
			documentNumberField.setVisible(false);
			cnpField.setVisible(false);
			
			employeeNameLabel.setVisible(false);
			operationNameLabel.setVisible(false);
			operationTypeLabel.setVisible(false);
			cnpLabel.setVisible(false);
			documentNumberLabel.setVisible(false);
			explanationLabel.setVisible(false);
			currencyLabel.setVisible(false);
			annexField.setVisible(false);
			annexNumberLabel.setVisible(false);
			
			
			setTitle("Seteaza sold initial");
			mainPanel.setBorder(BorderFactory.createTitledBorder("Sold initial"));			
			// Built with newlines for the read-only editor pane, which replaces messageLabel in
			// this case.
			String textul="Ati ales sa schimbati valoarea soldului initial.\n\n";
			textul+="Programul permite introducerea soldului initial la o data selectata de\n";
			textul+="Dvs. Acest sold reprezinta soldul de pornire pentru Registru de casa.\n";
			textul+="Ulterior puteti modifica atat valoarea cat si data soldului initial.";
			
			messageLabel.setText("Ati ales sa schimbati valoarea soldului initial.");			
			infoEditorPane.setText(textul);
			messageLabel.setVisible(false);//inlocuit cu informatia din infoEditorPane
			infoEditorPane.setVisible(true);			
			confirmButton.setText("Seteaza sold initial");
						
		}
		
		// Packed again after the visibility changes, so the window fits only the rows still shown.
		pack();
	}
	
	
	/**
	 * Constructor pentru editarea unui bon fiscal; dialogul este mereu in modul editare.
	 * @param parent
	 * @param modal
	 * @param operatiune
	 */
	public JDialogEditDeleteOperatiune(Dialog parent,boolean modal, Operatiune operatiune) {
		// Same loading steps as the other constructor, so the hidden combos still hold the stored
		// type, name and currency, which onConfirmClicked saves back unchanged.
		super(parent, modal);
		initComponents();
		setLocationRelativeTo(parent);		
		// Always edit mode, so confirming validates and saves; this form has no delete path.
		editMode=true;
		
		backButton.setText("Inapoi");
		backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));		
		
		operation=operatiune;
		employeeField.setText(operatiune.getNume_angajat());
		employeeField.setAlertIfNoMatch(true);
		functionField.setText(operatiune.getFunctie_angajat());
		cnpField.setText(operatiune.getCnp_angajat());
		
		
		
		String []tipuriOp=Common.getTipuriOperatiuni();
		operationTypeComboBox.setModel(new DefaultComboBoxModel(tipuriOp));
		for (int i=0;i<tipuriOp.length;i++){
			String []numeOp=Common.getOperationTypeNames(tipuriOp[i]);
			operationNamesByType.put(tipuriOp[i], numeOp);			
		}
		
		operationTypeComboBox.setSelectedItem(operatiune.getTip_operatiune());
		operationNameComboBox.setModel(new DefaultComboBoxModel(operationNamesByType.get(operationTypeComboBox.getSelectedItem())));
		operationNameComboBox.setSelectedItem(operatiune.getNume_operatiune());
		try{		
			annexField.setText(operatiune.getNr_anexa());//poate pica fiind nullable
		} catch(Exception e){}
		documentNumberField.setText(operatiune.getNumar_document());
		explanationField.setText(operatiune.getDescriere());
		sumField.setText((operatiune.getValoare())+"");
		// The rate row is hidden below, but its text is still read on save when the currency is
		// not RON.
		exchangeRateField.setText((operatiune.getCurs()!=null?operatiune.getCurs():"")+"");
		
		
		Moneda []m=Common.getMonede();
		currencyComboBox.setModel(new DefaultComboBoxModel(m));
		for (int i=0;i < m.length;i++){
			if (((Moneda)currencyComboBox.getItemAt(i)).getSimbol().equals(operatiune.getMoneda())){
				currencyComboBox.setSelectedIndex(i);
				// onCurrencyChanged may show the rate row and pack; the setVisible calls below run
				// afterwards and hide it again.
				onCurrencyChanged(null);
				break;
			}
		}		
		try {
			datePicker.setDate(operatiune.getData());
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}
		datePanel.add(datePicker);		
		cnpField.setEditable(false);
	
		mainPanel.setBorder(BorderFactory.createTitledBorder("Editare operatiune casa"));
		messageLabel.setText("Ati ales sa schimbati datele urmatorului bon fiscal:");
		messageLabel.setVisible(true);
		confirmButton.setText("Schimba date");
		confirmButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
		
		// These fields are hidden rather than removed, so their values are still validated and
		// written by onConfirmClicked.
		operationTypeComboBox.setVisible(false);
		operationTypeLabel.setVisible(false);
    operationNameComboBox.setVisible(false);
    operationNameLabel.setVisible(false);
    currencyComboBox.setVisible(false);
    currencyLabel.setVisible(false);
    exchangeRateField.setVisible(false);
    exchangeRateLabel.setVisible(false);
		
    // With sum and date disabled, the amount, converted value and date are saved as loaded, after
    // the same checks as any edit.
    sumField.setEnabled(false);
    datePicker.setEnabled(false);
		
		setTitle("Editare bon fiscal");
		
		// The text is set, but the pane stays hidden and messageLabel is shown instead.
		String textul="Doar este posibil editare "
				+ "de informatie complementara cum ar fi numar de document, explicatie, nr anexa si anagajatul.";
		infoEditorPane.setText(textul);
		infoEditorPane.setVisible(false);
		pack();
	}
		
	
	/**
	 * False when the dialog was closed with the back button or the window's close control.
	 */
	public boolean isConfirmed(){
		return confirmed;
	}
	
	/**
	 * Reads the live field, so it returns the current text whether or not anything was saved.
	 */
	public String getNrDocument(){
		return documentNumberField.getText();
	}
	
	
	public int getIdDocument(){
		return idDocument;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
  private void initComponents() {

		functionField = new JTextField();
		functionLabel = new JLabel();
		mainPanel = new JPanel();
		messageLabel = new JLabel();
		buttonPanel = new JPanel();
		confirmButton = new JButton();
		backButton = new JButton();
		infoEditorPane = new JEditorPane();
		formPanel = new JPanel();
		explanationField = new JTextField();
		documentNumberLabel = new JLabel();
		explanationLabel = new JLabel();
		employeeNameLabel = new JLabel();
		operationTypeLabel = new JLabel();
		cnpLabel = new JLabel();
		dateLabel = new JLabel();
		employeeField = new SBACPanel("angajati", "nume", "angajat_id");
		currencyLabel = new JLabel();
		operationNameComboBox = new JComboBox();
		operationNameLabel = new JLabel();
		datePanel = new JPanel();
		sumField = new JTextField();
		operationTypeComboBox = new JComboBox();
		exchangeRateField = new JTextField();
		exchangeRateLabel = new JLabel();
		annexField = new JTextField();
		cnpField = new JTextField();
		sumLabel = new JLabel();
		annexNumberLabel = new JLabel();
		documentNumberField = new JTextField();
		currencyComboBox = new JComboBox();

		functionField.setPreferredSize(new Dimension(150, 20));

		functionLabel.setText("Functie");

		// Closing the window disposes the dialog without touching confirmed, so it counts as a
		// cancel.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		mainPanel.setLayout(new GridBagLayout());

		// The trailing spaces add to the label's preferred width, which the pack calls use.
		messageLabel.setText("Ati ales sa schimbati datele urmatoarei operatiuni:                 ");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 20, 5);
		mainPanel.add(messageLabel, gridBagConstraints);

		buttonPanel.setPreferredSize(new Dimension(123, 33));
		buttonPanel.setLayout(new GridBagLayout());

		confirmButton.setText("Ok");
		// All validation and persistence happen in onConfirmClicked.
		confirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onConfirmClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		buttonPanel.add(confirmButton, gridBagConstraints);

		backButton.setText("Inapoi");
		backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
		// Disposes without saving and leaves confirmed false.
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeDialog(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		buttonPanel.add(backButton, gridBagConstraints);

		// The buttons sit in row 13 of mainPanel, below formPanel in row 2.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 18, 20, 23);
		mainPanel.add(buttonPanel, gridBagConstraints);

		infoEditorPane.setBackground(new Color(255, 255, 204));
		infoEditorPane.setBorder(null);
		infoEditorPane.setEditable(false);
		infoEditorPane.setText("Ati ales sa schimbati datele urmatoarei operatiuni:                 ");
		infoEditorPane.setDisabledTextColor(new Color(0, 0, 0));
		infoEditorPane.setMinimumSize(new Dimension(330, 40));
		infoEditorPane.setPreferredSize(new Dimension(330, 84));
		// Uses the same cell (0,0) as messageLabel; the constructors show only one of the two.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(5, 5, 8, 5);
		mainPanel.add(infoEditorPane, gridBagConstraints);

		// Form rows are: 1 employee, 3 CNP, 4 type, 5 name, 6 document number, 7 explanation, 8
		// sum, 9 currency, 10 rate, 11 date, 12 annex. Column 0 holds the labels and column 1 the
		// inputs.
		formPanel.setLayout(new GridBagLayout());

		explanationField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(explanationField, gridBagConstraints);

		documentNumberLabel.setText("Numar document");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 0);
		formPanel.add(documentNumberLabel, gridBagConstraints);

		explanationLabel.setText("Explicatie");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 0);
		formPanel.add(explanationLabel, gridBagConstraints);

		employeeNameLabel.setText("Nume angajat");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 5, 5);
		formPanel.add(employeeNameLabel, gridBagConstraints);

		operationTypeLabel.setText("Tip operatiune");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 0);
		formPanel.add(operationTypeLabel, gridBagConstraints);

		cnpLabel.setText("CNP");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 5, 5);
		formPanel.add(cnpLabel, gridBagConstraints);

		dateLabel.setText("Data");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 5, 27);
		formPanel.add(dateLabel, gridBagConstraints);

		employeeField.setPreferredSize(new Dimension(150, 20));
		// Leaving the employee suggester fills the CNP and function from the selected record.
		employeeField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				onEmployeeFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(employeeField, gridBagConstraints);

		currencyLabel.setText("Moneda");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 0);
		formPanel.add(currencyLabel, gridBagConstraints);

		operationNameComboBox.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		formPanel.add(operationNameComboBox, gridBagConstraints);

		operationNameLabel.setText("Nume operatiune");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 0);
		formPanel.add(operationNameLabel, gridBagConstraints);

		datePanel.setPreferredSize(new Dimension(150, 20));
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(datePanel, gridBagConstraints);

		sumField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(sumField, gridBagConstraints);

		operationTypeComboBox.setPreferredSize(new Dimension(150, 20));
		// One selection change sends both a deselect and a select event. The handler reads the
		// combo's current selection both times, so each event rebuilds the list for the new type.
		operationTypeComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onOperationTypeChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		formPanel.add(operationTypeComboBox, gridBagConstraints);

		exchangeRateField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(exchangeRateField, gridBagConstraints);

		exchangeRateLabel.setText("Curs");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 0);
		formPanel.add(exchangeRateLabel, gridBagConstraints);

		annexField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(annexField, gridBagConstraints);

		cnpField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(cnpField, gridBagConstraints);

		sumLabel.setText("Suma");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 22);
		formPanel.add(sumLabel, gridBagConstraints);

		annexNumberLabel.setText("Nr. anexa");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 7, 0, 0);
		formPanel.add(annexNumberLabel, gridBagConstraints);

		documentNumberField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(documentNumberField, gridBagConstraints);

		currencyComboBox.setPreferredSize(new Dimension(150, 20));
		// As with the type combo, the handler reads the current selection rather than the event,
		// so the constructors can also call it with a null event.
		currencyComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onCurrencyChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(currencyComboBox, gridBagConstraints);

		// formPanel sits in row 2 of mainPanel with default constraints, so it is centred and not
		// stretched.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		mainPanel.add(formPanel, gridBagConstraints);

		getContentPane().add(mainPanel);

		pack();
	}// </editor-fold>                        

	/**
	 * Disposes without saving; confirmed stays false.
	 */
	private void closeDialog(ActionEvent evt) {                                     
		dispose();
	}                                    

	/**
	 * Runs the edit or delete path chosen by editMode. Each failed edit check shows an error and
	 * returns with the dialog still open.
	 */
	private void onConfirmClicked(ActionEvent evt) {                                         
		
		if (editMode){			
			//Verificare lipsa cnp si nume angajat
			if (operation.getOperatiune_id()!=1){//Daca nu este soldul initial
				String cnpAngajat=cnpField.getText();
				String numeAngajat=employeeField.getText();
				// Resolves the employee again from the current CNP and name text, replacing any
				// value set on focus loss. An empty name is allowed and saves with no employee; a
				// non-empty name with no match stops here.
				employee=Angajat.find(cnpAngajat, numeAngajat);
				if (!employeeField.getText().trim().equals("") && employee==null){
					Messages.showError(this,"Angajatul nu este inregistrat in baza de date. \nVa rugam sa introduceti mai intai "+ "angajatul in nomenclator!" , "Eroare");                    
					return;
				}
				if (operationTypeComboBox.getSelectedItem()==null){
					Messages.showError(this, "Va rugam sa introduceti tipul operatiunii!", "Eroare");
					return;
				}
				if (operationNameComboBox.getSelectedItem()==null){
					Messages.showError(this, "Va rugam sa introduceti numele operatiunii!", "Eroare");
					return;
				}
				// Only an operation whose stored name is "Bon fiscal" may have an empty document
				// number; the check uses the stored name, not the combo selection.
				if (documentNumberField.getText().trim().equals("") && !"Bon fiscal".equals(operation.getNume_operatiune())){
					Messages.showError(this, "Va rugam sa introduceti numarul documentului!", "Eroare");
					return;
				}		
			}
			
			if (sumField.getText().trim().equals("")){
				Messages.showError(this, "Va rugam sa introduceti suma operatiunii!", "Eroare");
				return;
			}
			
			// Unparsable text makes the BigDecimal constructor throw NumberFormatException, and a
			// negative amount throws here, so both reach the same message. For example "12.50"
			// passes, while "-3" and "12,50" fail.
			try{
				if (new BigDecimal(sumField.getText()).compareTo(BigDecimal.ZERO)<0){//suma negativa
					throw new RuntimeException();
				}
			} catch(Exception n){
				Messages.showError(this, "Va rugam sa introduceti o suma valida mai mare ca 0!", "Eroare");
				return;
			}	
			
			if (currencyComboBox.getSelectedItem()==null){
				Messages.showError(this, "Va rugam sa introduceti moneda operatiunii!", "Eroare");
				return;
			}
			
			if (datePicker.getDate() == null){
				Messages.showError(this, "Va rugam sa introduceti data operatiunii!", "Eroare");
				return;
			}
			
			// A RON amount needs no rate: curs stays 1 and the converted value equals the sum.
			String moneda=((Moneda)currencyComboBox.getSelectedItem()).getSimbol();
			if (!moneda.equals("RON") && exchangeRateField.getText().trim().equals("")){
				Messages.showError(this, "Va rugam sa introduceti un curs valid!", "Eroare");
				return;
			}
			BigDecimal curs=BigDecimal.ONE;
			if (!moneda.equals("RON")){
				try{
					// Applies the same parse-or-negative rule as the sum, this time to the rate
					// text.
					curs=new BigDecimal(exchangeRateField.getText());
					if (curs.compareTo(BigDecimal.ZERO)<0){//curs negativ
						throw new RuntimeException();
					}
				} catch(Exception nfe){
					Messages.showError(this, "Va rugam sa introduceti un curs valid mai mare ca 0!", "Eroare");
					return;
				}
			}
			
			// Only for id 1: the chosen date is compared with the earliest date among all other
			// operations.
			if (operation.getOperatiune_id()==1){//Verificam data soldului initial fata de prima operatiune de casa
				// The query excludes id 1, orders by date ascending and keeps one row. An empty
				// result, or a date Common.isoDateFormat cannot parse, gives null, and the check
				// is skipped.
				Date firstDate=(Date)DBAccess.queryWithHandler("select data from operatiuni_casa where operatiune_id!=? order by data asc limit 1", 
						new Object[]{1},
						new ResultSetHandler() {
							@Override
							public Object handle(ResultSet rs) throws SQLException {
								if (rs.next()){
									try {
										return Common.isoDateFormat.parse(rs.getString(1));
									} catch (ParseException ex) {
										ex.printStackTrace();
									}								
								}
								return null;
							}						
				});
				if (firstDate!=null){
					// A compareTo below zero means the earliest operation comes before the chosen
					// date. For example, operations starting on the 5th with a balance dated the
					// 10th trigger the question, and any answer but Yes returns with nothing
					// saved.
					if (firstDate.compareTo(datePicker.getDate()) < 0){//data soldului initial este ulterioara primei operatiuni de casa
							if (Messages.askYesNo(this, "Data soldului initial este ulterioara datei unei operatiuni de casa.\nDoriti sa continuati?", "Atentie")!= JOptionPane.YES_OPTION)
								return;
					}
				}
			}
			
			// An OperatiuneException from Common.saveOperatiune rolls back the client transaction
			// and shows its message while the dialog stays open.
			try{
				DBAccess.beginClientTransaction();
				// The new Operatiune carries the original id and fkId. For id 1 the type becomes
				// "-", the name "Sold initial" and the explanation empty. For a non-RON currency
				// the converted value is sum times rate text: 100 at 4.95 gives 495.00, since
				// BigDecimal.multiply adds the scales.
				Common.saveOperatiune(new Operatiune(operation.getOperatiune_id(),
												employee!=null?employee.getAngajat_id():0,
												employeeField.getText(), 
												employee!=null?functionField.getText():"", 
												cnpField.getText(), 
												operation.getOperatiune_id()!=1?operationTypeComboBox.getSelectedItem().toString():"-", 
												operation.getOperatiune_id()!=1?operationNameComboBox.getSelectedItem().toString():"Sold initial", 
												documentNumberField.getText(), 
												operation.getOperatiune_id()!=1?explanationField.getText():"", 
												moneda,
												new BigDecimal(sumField.getText()),
												moneda.equals("RON")?new BigDecimal(sumField.getText()):new BigDecimal(sumField.getText()).multiply(new BigDecimal(exchangeRateField.getText())),
												curs,	
												datePicker.getDate(),
												operation.getFkId(),
												annexField.getText()
									));
			
				DBAccess.commitClientTransaction();	
				// Copies the edited operation's id, falling back to 0 if the getter throws.
				try{
					idDocument=operation.getOperatiune_id();						
				} catch(Exception e){
					idDocument=0;
				}
				// Disposed before the success message, so the message appears after the form has
				// closed.
				dispose();
				Messages.showSuccess(this, "Operatiunea a fost editata cu succes!", "Editare operatiune");
			} catch(OperatiuneException e){
				DBAccess.rollbackClientTransaction();
				e.printStackTrace();
				Messages.showError(this, e.getMessage(), "Eroare");
			}
			
		} else {//Mod stergere
			
			// Any answer other than Yes closes the dialog with confirmed still false.
			if (Messages.askYesNo(this, "Sunteti sigur ca doriti sa stergeti operatiunea?", "Stergere operatiune")==JOptionPane.YES_OPTION){
				try{
					
					// Deletion and its journal entry run between beginClientTransaction and
					// commitClientTransaction. An OperatiuneException from either rolls back,
					// closes the dialog and returns before confirmed is set.
					DBAccess.beginClientTransaction();
					Operatiune.delete(operation);
					
					//Adaugam in jurnal
					OperatiuneJurnal opj = new OperatiuneJurnal("Stergere operatiune casa "+ "("+operation.getTip_operatiune() + ") ",
																								operation.getNumar_document(),
																								operation.getNume_operatiune(),
																								new  Date(),
																								Common.getLoggedUser().getUserName(),
																								DBAccess.getCurrentLock(DBAccess.getFirmakey()));	
					// The entry records the deleted operation's type in its description, its
					// document number and name, the current time, the logged-in user's name and
					// DBAccess.getCurrentLock for DBAccess.getFirmakey(). It is inserted before
					// the commit, so it shares the deletion's outcome.
					OperatiuneJurnal.insert(opj);
					DBAccess.commitClientTransaction();
				} catch(OperatiuneException e){
					DBAccess.rollbackClientTransaction();
					e.printStackTrace();
					dispose();
					Messages.showError(this, e.getMessage(), "Eroare");
					return;
				}
				dispose();
				
				Messages.showSuccess(this, "Operatiunea a fost stearsa cu succes!", "Stergere operatiune");
			} else {
				dispose();
				return;
			}
	
		}
		// Reached after a committed deletion or at the end of the edit path.
		this.confirmed=true;
	}                                        

	/**
	 * An empty id means no suggestion was picked, so the CNP and function keep their text.
	 * Otherwise the id is parsed as an int and loaded with Angajat.get; a null result leaves the
	 * fields unchanged, and a found employee moves focus to the type combo.
	 */
	private void onEmployeeFocusLost(FocusEvent evt) {
		if ("".equals(employeeField.getIdOfSelectedItem()))
			return;
		int id=Integer.parseInt(employeeField.getIdOfSelectedItem());		
		employee=Angajat.get(id);		
		if (employee==null) return;
		cnpField.setText(employee.getCnp());
		functionField.setText(employee.getFunctie());
		operationTypeComboBox.requestFocus();
	}

	/**
	 * DefaultComboBoxModel built from a non-empty array selects its first entry, so a type change
	 * drops the previous name choice. A null type, set for id 1, is ignored.
	 */
	private void onOperationTypeChanged(ItemEvent evt) {
		
		if (operationTypeComboBox.getSelectedItem()==null)
			return;		
		operationNameComboBox.setModel(new DefaultComboBoxModel(operationNamesByType.get(operationTypeComboBox.getSelectedItem()))); 		
	}
	
	/**
	 * RON hides the rate row. Any other currency fills and shows the field, then packs the dialog
	 * so the row fits; onConfirmClicked later reads this text as the rate.
	 */
	private void onCurrencyChanged(ItemEvent evt){
		if (currencyComboBox.getSelectedItem()==null) 
			return;
		String mon=((Moneda)currencyComboBox.getSelectedItem()).getSimbol();
		if (mon.equals("RON")){
			exchangeRateField.setVisible(false);
			exchangeRateLabel.setVisible(false);
		} else {
			// The saved operation's own currency keeps its stored rate. Any other currency takes its
			// current rate, so the field never keeps the rate of the previous currency.
			String curs=Common.getExchangeRate(mon);
			if (mon.equals(operation.getMoneda()) && operation.getCurs()!=null){
				curs=operation.getCurs()+"";
			}
			exchangeRateField.setText(curs);
			exchangeRateField.setVisible(true);
			exchangeRateLabel.setVisible(true);
			// Only this branch packs, so hiding the row for RON leaves the window size as it was
			// until the next pack.
			pack();
		}
	}

}
