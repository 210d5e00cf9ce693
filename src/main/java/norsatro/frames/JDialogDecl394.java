/*
 * Shows a modal dialog where the user picks a year and a half-year, then writes a comma-separated
 * text declaration of the firm's invoiced sales, grouped per client, to a chosen file.
 * onSaveClicked builds a default file name, asks before overwriting an existing file and calls
 * writeDeclaration. writeDeclaration reads the firm's details and the period's non-cancelled
 * invoices from the database and writes one header line plus one line per client. It also refills
 * three lists of client CIFs and sets declarationWritten, and onSaveClicked reads these after the
 * call to report the outcome and open a follow-up dialog.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;

/**
 * Permite generarea fisierului declaratie 394, care sa fie importat in program de
 * la Ministerul Finantelor
 * 
 */
public class JDialogDecl394 extends javax.swing.JDialog {

	/**
	 * HTML shown in infoPane, which renders it because its content type is set to text/html in
	 * initComponents.
	 */
	private static String helpText = "Din aceasta sectiune puteti genera un fisier cu extensia .txt, pe care va trebui "
			+ "sa il importati in programul <span style=\"color:#FF7F2A; font-weight:bold;\">'Declaratia 394'</span>,"
			+ " oferit de <span style=\"color:#FF7F2A; font-weight:bold;\">Ministerul Finantelor</span>. "
			+ "<br/><br/>Acest fisier va include doar datele legate de serviciile / bunurile prestate / oferite. "
			+ "<br/><br/>Programul Smart Bill <span style=\"color:#FF7F2A; font-weight:bold;\">nu realizeaza"
			+ " rapoarte privind achizitiile</span> efectuate de firma dumneavoastra.";

	/**
	 * Kept as a field so the chosen directory and the txt filter persist between saves in the same
	 * dialog.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Only ever set to false (on exit), so isConfirmed reports false after the dialog closes
	 * through the exit button.
	 */
	private boolean confirmed;
	/**
	 * Reset to false at the start of writeDeclaration and set to true only after the file is
	 * closed; onSaveClicked checks it right after the call.
	 */
	private boolean declarationWritten;
	/**
	 * These three lists are null until writeDeclaration first runs, then are replaced with new
	 * lists on every run.
	 */
	private ArrayList<String> clientsWithInvalidCif;
	private ArrayList<String> clientsWithoutTotals;
	private ArrayList<String> foreignVatPayers;

	/**
	 * Fills the year field with the current year and preselects the half-year that contains today.
	 */
	public JDialogDecl394(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		infoPane.setText(helpText);
		setLocationRelativeTo(parent);
		fileChooser.setFileFilter(new TxtFileFilter());

		buttonGroup.add(semester1Button);
		buttonGroup.add(semester2Button);

		// Only the four-digit year is shown; onSaveClicked later takes its third and fourth
		// characters.
		SimpleDateFormat yearDF = new SimpleDateFormat("yyyy");
		GregorianCalendar gc = new GregorianCalendar();
		yearField.setText(yearDF.format(gc.getTime()));

		// Calendar.MONTH is zero-based, so values 0..5 mean January to June and select semester 1;
		// for example, a July date gives 6 and selects semester 2.
		if (gc.get(Calendar.MONTH) < 6) {
			semester1Button.setSelected(true);
		} else {
			semester2Button.setSelected(true);
		}
	}

	/**
	 * Builds the layout: mainPanel holds the icon at (0,0), infoPane at (1,0), semesterPanel at
	 * (1,1) and the buttons across both columns at row 2.
	 */
	private void initComponents() {

		buttonGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		saveButton = new javax.swing.JButton();
		exitButton = new javax.swing.JButton();
		iconLabel = new javax.swing.JLabel();
		semesterPanel = new javax.swing.JPanel();
		semester1Button = new javax.swing.JRadioButton();
		semester2Button = new javax.swing.JRadioButton();
		yearField = new javax.swing.JTextField();
		yearLabel = new javax.swing.JLabel();
		noticeLabel = new javax.swing.JLabel();
		infoPane = new javax.swing.JEditorPane();

		// Closing the window disposes the dialog without changing confirmed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Declaratia 394");
		getContentPane().setLayout(
				new javax.swing.BoxLayout(getContentPane(),
						javax.swing.BoxLayout.LINE_AXIS));

		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		mainPanel.setPreferredSize(new java.awt.Dimension(500, 375));
		mainPanel.setLayout(new java.awt.GridBagLayout());

		saveButton.setText("Salveaza");
		saveButton.setPreferredSize(new java.awt.Dimension(120, 23));
		saveButton.setIcon(new javax.swing.ImageIcon(
				"./images/buttons/page_add.gif"));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onSaveClicked(evt);
			}
		});
		buttonPanel.add(saveButton);

		exitButton.setText("Iesire");
		exitButton.setPreferredSize(new java.awt.Dimension(100, 23));
		exitButton.setIcon(new javax.swing.ImageIcon(
				"./images/buttons/arrow_left.gif"));
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onExitClicked(evt);
			}
		});
		buttonPanel.add(exitButton);

		// The button row spans both grid columns and stretches horizontally.
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		mainPanel.add(buttonPanel, gridBagConstraints);

		iconLabel.setPreferredSize(new Dimension(90, 90));
		iconLabel.setIcon(new javax.swing.ImageIcon(
				"./images/dialogs/icon_exclamare.png"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		mainPanel.add(iconLabel, gridBagConstraints);

		// Inside semesterPanel, the label and the year field share row 0, the two radio buttons
		// stack in column 1 and the notice spans row 3.
		semesterPanel.setLayout(new java.awt.GridBagLayout());

		semester1Button.setText("Semestru 1");
		semester1Button
				.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		semester1Button.setMargin(new Insets(0, 0, 0, 0));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		semesterPanel.add(semester1Button, gridBagConstraints);

		semester2Button.setText("Semestru 2");
		semester2Button
				.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		semester2Button.setMargin(new Insets(0, 0, 0, 0));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		semesterPanel.add(semester2Button, gridBagConstraints);

		yearField.setColumns(4);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		semesterPanel.add(yearField, gridBagConstraints);

		yearLabel.setText("An");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 5, 0, 5);
		semesterPanel.add(yearLabel, gridBagConstraints);

		noticeLabel.setFont(new java.awt.Font("Tahoma", 0, 10));
		noticeLabel.setText("* Momentan include doar livrarile. Achizitiile vor urma in curand.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 5, 5, 5);
		semesterPanel.add(noticeLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weighty = 0.1;
		mainPanel.add(semesterPanel, gridBagConstraints);

		// Read-only with no border, so the help text reads as a label rather than an input.
		infoPane.setBorder(null);
		infoPane.setContentType("text/html");
		infoPane.setEditable(false);
		infoPane.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
		infoPane.setPreferredSize(new java.awt.Dimension(250, 150));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		mainPanel.add(infoPane, gridBagConstraints);

		getContentPane().add(mainPanel);

		// Sizes the dialog from the preferred sizes, chiefly mainPanel's 500x375.
		pack();
	}

	/**
	 * Runs on the event thread, so the database work and the file write in writeDeclaration block
	 * the UI until they finish.
	 */
	private void onSaveClicked(java.awt.event.ActionEvent evt) {
		// Lowercase "s1"/"s2" goes into the file name and the follow-up dialog; writeDeclaration
		// receives the uppercase form.
		String semestru = semester1Button.isSelected() ? "s1" : "s2";
		// Requires at least four characters in the year field; for example, "2015" gives "15".
		String lastTwoYearDigits = yearField.getText().substring(2, 4);
		// Builds a default name such as 394_s115_J12345678.txt for year 2015, semester 1 and firm
		// CIF RO12345678; every "RO" in the CIF is removed.
		String fileName = "394_" + semestru + lastTwoYearDigits + "_" + "J"
				+ Common.getCif().replaceAll("RO", "") + ".txt";

		fileChooser.setSelectedFile(new File(fileName));
		// Only an approved choice writes a file; cancelling skips straight to the list check
		// below.
		if (fileChooser.showDialog(this, "Alege") == JFileChooser.APPROVE_OPTION) {

			File selectedFile = fileChooser.getSelectedFile();
			// Any answer other than yes leaves the existing file untouched and skips the follow-up
			// dialog.
			if (selectedFile.exists()) {
				int result = Messages.askYesNo(this,
						"Fisierul exista deja.\nDoriti sa suprascrieti fisierul?",
						"Declaratie 394");
				if (result != JOptionPane.YES_OPTION)
					return;
			}

			// The year text is passed unchanged and becomes both the date range and the year field
			// of the header line.
			writeDeclaration(selectedFile, semestru.toUpperCase(),
					yearField.getText());
			// writeDeclaration reports failure only through this field, because it catches its own
			// exceptions.
			if (!declarationWritten) {
				Messages.showError(this, "Fisierul nu a putut fi salvat!",
						"Declaratie 394");
				return;
			}

			Messages.showSuccess(this, "Fisierul a fost salvat cu succes!",
					"Declaratie 394");
		}

		// the lists exist only after a declaration has been written
		if (clientsWithInvalidCif != null
				&& !(clientsWithInvalidCif.isEmpty() && clientsWithoutTotals.isEmpty() && foreignVatPayers
						.isEmpty())) {
			// Receives the lists from the latest write together with the lowercase semester and
			// the two-digit year.
			JDialogConcluziiDecl394 concluziiDialog = new JDialogConcluziiDecl394(
					this, true, clientsWithInvalidCif, clientsWithoutTotals,
					foreignVatPayers, semestru, lastTwoYearDigits);
			concluziiDialog.setVisible(true);
		}
	}

	private void onExitClicked(java.awt.event.ActionEvent evt) {
		confirmed = false;
		dispose();
	}

	/**
	 * Used as the chooser's filter; accept and getDescription are what JFileChooser calls to list
	 * entries and label the filter.
	 */
	private class TxtFileFilter extends FileFilter {
		//Accept all directories and files whose name ends in "txt".
		public boolean accept(File file) {
			// Directories must pass or the user could not navigate into folders.
			if (file.isDirectory()) {
				return true;
			}

			// The match is case-sensitive and needs no dot, so "notes.TXT" is hidden while "mytxt"
			// is shown.
			if (file.getName().endsWith("txt")) {
				return true;
			}

			return false;
		}

		// The description of this filter
		public String getDescription() {
			return "Fisiere text";
		}
	}

	/**
	 * Reflects only the exit path; saving never changes it.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Each early return leaves declarationWritten false and writes no file; the three lists are
	 * already emptied by then.
	 */
	public void writeDeclaration(File file, String semestru, String an) {
		String txt = "";
		String cif = Common.getCif().replaceAll("RO", "");
		String denumire = "";
		String judet = "";
		String localitate = "";
		String telefon = "";
		String fax = "";
		String email = "";

		int nrClienti = 0;
		BigDecimal totaluri = new BigDecimal(0);
		BigDecimal totaluri_tva = new BigDecimal(0);

		// Fresh lists on each call, so results from an earlier save never mix with this one.
		clientsWithInvalidCif = new ArrayList<String>();
		clientsWithoutTotals = new ArrayList<String>();
		foreignVatPayers = new ArrayList<String>();
		declarationWritten = false;

		String ownCif = Common.getCif();

		// Base filter that excludes cancelled invoices; the date range and the client filters are
		// appended to it below.
		String whc = " where anulata!='y'";
		// Adds a condition on 13-character client_cif values by their first character and leaves
		// out invoices whose client_cif matches the firm's own CIF.
		String skipCNP = " and (length(client_cif) = 13 and (substr(client_cif,0,1)='1' or substr(client_cif,0,1)='2'))==0"
				+ " and client_cif not like " + Common.quoteSql(ownCif);

		// totalul facturilor pe semestru
		// ----------------------------------------------
		try {
			// Takes the firm details from the row with the highest configuratie_id; if there is no
			// row, the fields stay empty strings.
			ResultSet rs = DBAccess
					.queryRows("select * from date_firma order by configuratie_id desc limit 1");
			if (rs.next()) {
				denumire = rs.getString("denumire");
				judet = rs.getString("judet");
				localitate = rs.getString("oras");
				telefon = rs.getString("telefon");
				fax = rs.getString("fax");
				email = rs.getString("email");
			}
			rs.close();

			// Dates are formatted as yyyy-MM-dd, so the string comparisons on data_emiterii follow
			// calendar order.
			SimpleDateFormat sqlitedf = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = new Date();
			Date date2 = new Date();

			// The uppercase "S1" ends in "1" and selects January 1 to June 30; "S2" selects July 1
			// to December 31.
			if (semestru.endsWith("1")) {
				// semestrul 1

				try {
					// On a parse error the dates keep the current date from the initialisations
					// above.
					date1 = sqlitedf.parse(an + "-01-01");
					date2 = sqlitedf.parse(an + "-06-30");
				} catch (ParseException ex) {

				}

				whc += " and data_emiterii >= " + Common.quoteSql(sqlitedf.format(date1)) + " and data_emiterii <=" + Common.quoteSql(sqlitedf.format(date2));
			} else {
				// semestrul 2

				try {
					date1 = sqlitedf.parse(an + "-07-01");
					date2 = sqlitedf.parse(an + "-12-31");
				} catch (ParseException ex) {

				}

				whc += " and data_emiterii >= " + Common.quoteSql(sqlitedf.format(date1)) + " and data_emiterii <=" + Common.quoteSql(sqlitedf.format(date2));
			}
			// The same whc is reused by the per-client query, so both queries cover the same
			// invoices.
			whc += skipCNP;
			whc += " and cota_TVA!=5 ";
			// Sums per client first, then over all clients; these two totals are not used in the
			// header, which is built from upTotal and upTva.
			rs = DBAccess
					.queryRows("select sum(totaluri),sum(totaluri_tva) from (select sum(v_valoare) as totaluri, sum(v_valoare_tva) as totaluri_tva from facturi "
							+ whc + " group by client_cif)");
			if (rs.next()) {
				totaluri = rs.getBigDecimal(1);
				totaluri_tva = rs.getBigDecimal(2);
			}
			rs.close();

		} catch (SQLException ex) {
			// Errors are printed and no file is written.
			ex.printStackTrace();
			return;
		} catch (java.lang.NullPointerException ex) {
			ex.printStackTrace();
			return;
		}

		// ----------------------------------------------

		String line = "";
		BigDecimal upTotal = new BigDecimal(0);
		BigDecimal upTva = new BigDecimal(0);
		try {
			// One row per client CIF, holding that client's summed value and VAT for the period.
			ResultSet rs = DBAccess
					.queryRows("select sum(v_valoare) as totaluri, sum(v_valoare_tva) as totaluri_tva,client_denumire,client_cif from facturi "
							+ whc + " group by client_cif");
			while (rs.next()) {
				// trebuie sa ma asigur ca firma e din UE / platitor TVA daca
				// lipsesc valorile cifrice si alfa..
				String cifValue = rs.getString("client_cif");

				// A CIF without "RO" in any case is left out of the file; it is recorded only when
				// Client.isPlatitorTva accepts it.
				if (!cifValue.toUpperCase().contains("RO")) {
					char platitorTVA = Client.isPlatitorTva(cifValue) ? 'y'
							: 'n';

					if (platitorTVA == 'y') {
						foreignVatPayers.add(cifValue);
					}
					continue;
				}

				BigDecimal totalValue = BigDecimal.ZERO;
				BigDecimal tvaValue = BigDecimal.ZERO;

				// Each client's sums are rounded to whole units before being added, so the header
				// totals equal the sum of the rounded client lines; for example, 1234.50 becomes
				// 1235.
				totalValue = rs.getBigDecimal("totaluri");
				totalValue = totalValue.setScale(0, RoundingMode.HALF_UP);
				tvaValue = rs.getBigDecimal("totaluri_tva");
				tvaValue = tvaValue.setScale(0, RoundingMode.HALF_UP);

				// Zero-total clients also add here, which leaves the totals unchanged.
				upTotal = upTotal.add(totalValue);
				upTva = upTva.add(tvaValue);

				// Strips "RO" in any case, then dashes, spaces, slashes and dots; for example, "RO
				// 12.345-6" becomes "123456".
				String clientCif = rs.getString("client_cif").replaceAll("(?i)RO",
						"");
				clientCif = clientCif.replaceAll("-", "");
				clientCif = clientCif.replaceAll(" ", "");
				clientCif = clientCif.replaceAll("/", "");
				clientCif = clientCif.replaceAll("\\.", "");

				// Only clients with a non-zero rounded total get a line and count toward
				// nrClienti; the rest go to clientsWithoutTotals.
				if (totalValue.compareTo(BigDecimal.ZERO) != 0) {
					line += "\r\n#L#," + clientCif + ",#"
							+ rs.getString("client_denumire") + "#,"
							+ totalValue + "," + tvaValue;
					nrClienti++;
				} else {
					clientsWithoutTotals.add(cifValue);
				}

				// Checked on the cleaned CIF whether or not the client got a line, but the list
				// keeps the CIF as stored.
				if (!Common.isValidCif(clientCif)) {
					clientsWithInvalidCif.add(cifValue);
				}
			}
			rs.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
			return;
		}

		// Header fields in order: the CIF without "RO", #semester#, the year, the firm's name,
		// "county city" joined by a space, phone, fax, email, empty placeholders, then the client
		// count, the total value, the total VAT and two zeros.
		txt = "394," + cif + ",#" + semestru + "#," + an + ",#" + denumire
				+ "#,#" + judet + " " + localitate + "#,#" + telefon + "#,#"
				+ fax + "#,#" + email + "#,,##,##,##,##,##," + nrClienti + ","
				+ upTotal + "," + upTva + ",0,0";

		// Each client line already begins with CRLF, so the file has no trailing line break.
		txt += line;

		BufferedWriter bfw;
		try {
			// FileWriter replaces any existing content and uses the platform's default encoding.
			bfw = new BufferedWriter(new FileWriter(file));
			bfw.write(txt);
			bfw.close();
			// Reached only when the write and the close both succeed; an IOException leaves it
			// false for onSaveClicked to report.
			declarationWritten = true;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	// Variables declaration
	private javax.swing.ButtonGroup buttonGroup;
	/**
	 * GUI components are created in initComponents and are all non-null once the constructor
	 * returns.
	 */
	private javax.swing.JButton exitButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JEditorPane infoPane;
	private javax.swing.JLabel iconLabel;
	private javax.swing.JLabel yearLabel;
	private javax.swing.JLabel noticeLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel semesterPanel;
	private javax.swing.JRadioButton semester1Button;
	private javax.swing.JRadioButton semester2Button;
	private javax.swing.JTextField yearField;
	// End of variables declaration

	public static void main(String[] args) {
		// Standalone launcher that opens the dialog on the event thread with a fresh, invisible
		// frame as its parent.
		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {
				new JDialogDecl394(new javax.swing.JFrame(), true)
						.setVisible(true);
			}
		});
	}
}
