/*
 * Builds a modal "about" and licence dialog. The constructor first lays out the widgets through
 * initComponents. It then picks branding and support contacts from the edition number and writes
 * an HTML summary into the editor pane: edition, version and, when one is stored, the licence
 * expiry date. When the day counter from Common is not -1, it adds a trial notice and one link
 * button per entry in Common.links; otherwise it hides the promo panel, the order button and the
 * activation panel. Activation checks the typed code against Common.computeKey for the current
 * CIF, edition and the picked date, and on a match saves the expiry and closes the dialog. Clicks
 * on the site or mail links in the HTML go through java.awt.Desktop.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.swingutils.SBDatePicker;

public class JDialogDespreProgram extends javax.swing.JDialog {

	/**
	 * Static, so every instance shares it, but each constructor reassigns it before appending to
	 * it, so text from an earlier dialog never carries over.
	 */
	private static String aboutHtml = "";
	/**
	 * Created when the field is initialised, but it can only be added to datePanel after
	 * initComponents has created that panel.
	 */
	SBDatePicker datePicker = new SBDatePicker(null);

	public JDialogDespreProgram(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		datePanel.add(datePicker);
		setLocationRelativeTo(parent);

		// These are final because the anonymous hyperlink listener below captures them.
		final String site_web;
		final String adresa_suport;
		String tel_suport = "";
		String tip_program = "";

		// The version string is parsed as an int: 3 or less selects invoicing branding, anything
		// higher selects stock-management branding. A non-numeric value throws
		// NumberFormatException out of the constructor.
		if (Integer.parseInt(Common.getVersiune()) <= 3) {
			tip_program = "facturare";
			site_web = "www.billing-app.example";
			adresa_suport = "support@billing-app.example";
			tel_suport = "Tel: 000 0000000";
		} else {
			tip_program = "gestiune stocuri";
			site_web = "www.stock-app.example";
			adresa_suport = "support@stock-app.example";
			tel_suport = "Tel: 000 0000000";
		}

		// A null date drops the expiry sentence from the end of the HTML.
		Date dataExp = Common.getExpiryDate(norsatro.db.DBAccess.getFirmakey(), Common.getCif());                

		// The minor version is appended after a dot only when it is not null, so version "5" with
		// minor "2" shows "5.2", and with a null minor it shows "5".
		aboutHtml =  "<div style=\"font-family:Tahoma;font-size:11;\"><b>Smart Bill  " + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + " " + Common.getNrVersiune() + (Common.getVersiuneMinor() != null ? "." + Common.getVersiuneMinor() : "") +"</b><br><br>Programul de " + tip_program + " <b>Smart Bill</b> este un produs realizat de <b>Exemplu Soft</b><br><br><b><span style=\"color:#FF5820;font-size:10px\">Exemplu Soft</span></b><br>CIF: RO00000000<br>" + tel_suport + "<br><br><a href=" + site_web + ">" + site_web + "</a><br><a href='mailto:" + adresa_suport + "'>" + adresa_suport + "</a><br><br>" + (dataExp != null ? "Licenta Smart Bill " + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + " expira la data de: <b>" + Common.dateFormat.format(dataExp) + "</b>" : "")  + "</div>";

		// A value of -1 takes the else branch below, which hides the promo panel, the order button
		// and the activation panel; any other value shows the trial text and the links.
		final int nr_zile = Common.getTrialDaysUsed();
		int nrFacturiAvizeProformeEmise = Common.getNrDocEmise();                

		if (nr_zile != -1) {
			// The remaining days are 31 minus the days used, so 10 used shows 21 and 30 used shows
			// 1. Past 30, the text shows 10 minus the documents issued, so 4 issued shows 6.
			if (nr_zile <= 30) {
				aboutHtml += "<div style=\"font-family:Tahoma;font-size:11;\">Inca nu ati achizitionat o licenta pentru programul Smart Bill " + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + ". Mai aveti <strong>" + (31 - nr_zile) + " zile</strong> pana la expirarea programului. Pentru a cumpara o licenta puteti apasa pe butonul de mai jos.</div>";
			} else {
				aboutHtml += "<div style=\"font-family:Tahoma;font-size:11;\">Inca nu ati achizitionat o licenta pentru programul Smart Bill " + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + ". Programul a expirat deoarece au trecut cele 30 de zile Gratuite! Mai puteti insa emite " + (10 - nrFacturiAvizeProformeEmise) + " documente pana la expirarea sa definitiva!</div>";
			}
			// One constraints object is reused for every button, and gridy goes up by one per
			// link, so the buttons stack in column 0 in the map's key order.
			GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
			int row = 0;
			try {
				if (Common.links != null && !Common.links.isEmpty()) {
					for (final String title : Common.links.keySet()) {
						JButton jBLink = new JButton(title);
						jBLink.setForeground(new Color(51, 153, 255));
						// With no border, fill or focus paint and a hand cursor, the button looks
						// like a hyperlink.
						jBLink.setBorder(null);
						jBLink.setBorderPainted(false);
						jBLink.setContentAreaFilled(false);
						jBLink.setFocusPainted(false);
						jBLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						gridBagConstraints.gridx = 0;
						gridBagConstraints.gridy = row;
						row ++;
						gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
						// The URL is looked up by title when the button is clicked, not when the
						// button is built, so it uses whatever Common.links holds at click time.
						jBLink.addActionListener(new ActionListener() {

							public void actionPerformed(ActionEvent evt) {
								openUrl(Common.links.get(title));
							}
						});
						linksPanel.add(jBLink, gridBagConstraints);
					}
				} else {
					// With no links the panel is only hidden; the catch branch below also shrinks
					// it to zero size.
					promoPanel.setVisible(false);
				}
			} catch (Exception e) { promoPanel.setPreferredSize(new Dimension(0, 0));
			promoPanel.setVisible(false);
			e.printStackTrace(); }
		} else {
			promoPanel.setPreferredSize(new Dimension(0, 0));
			promoPanel.setVisible(false);
			orderCodeButton.setVisible(false);
			activationPanel.setVisible(false);
		}
		// This is set only after all the appends above, so the pane gets the trial notice too.
		aboutEditorPane.setText(aboutHtml);

		aboutEditorPane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(final HyperlinkEvent e) {
				// Without Desktop support, link clicks do nothing.
				if (!Desktop.isDesktopSupported())
					return;

				try {
					// Hover events (ENTERED and EXITED) are ignored; only a click acts.
					if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
						return;

					// getDescription returns the raw href. The site link's href is the bare site
					// string, so it is matched by equality; the mail href starts with "mailto:",
					// so it is matched with contains.
					if (site_web.equals(e.getDescription())) {
						Desktop.getDesktop().browse(new URI(site_web));
					} else if (e.getDescription().contains(adresa_suport)) {

						// Adds a fixed subject and an empty body to the mailto URI before handing
						// it to the desktop.
						final URI uri = new URI("mailto:" + adresa_suport + "?subject=eroare&body=");
						Desktop.getDesktop().browse(uri);
					}


				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}


	/**
	 * Creates and places every widget. The content pane holds mainPanel in row 0 and promoPanel in
	 * row 1. Inside mainPanel, the logo is at (0,0), the HTML pane at (1,0), the activation panel
	 * across row 1 and the buttons across row 2. pack runs here, before the constructor adds the
	 * date picker and the link buttons.
	 */
	private void initComponents() {


		mainPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		orderCodeButton = new javax.swing.JButton();
		exitButton = new javax.swing.JButton();
		aboutEditorPane = new javax.swing.JEditorPane();
		logoLabel = new javax.swing.JLabel();
		activationPanel = new javax.swing.JPanel();
		activationCodeLabel = new javax.swing.JLabel();
		activationCodeField = new javax.swing.JTextField();
		activateButton = new javax.swing.JButton();
		expiryDateLabel = new javax.swing.JLabel();
		datePanel = new javax.swing.JPanel();
		promoPanel = new javax.swing.JPanel();
		linksPanel = new javax.swing.JPanel();
		questionArea = new javax.swing.JTextArea();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Despre programul Smart Bill");
		setMinimumSize(new java.awt.Dimension(460, 350));
		getContentPane().setLayout(new java.awt.GridBagLayout());

		mainPanel.setMinimumSize(new java.awt.Dimension(450, 300));
		mainPanel.setPreferredSize(new java.awt.Dimension(450, 380));
		mainPanel.setLayout(new java.awt.GridBagLayout());

		orderCodeButton.setText("Comanda cod");
		// The icon paths are relative, so the images are found only when the working directory
		// contains the images folder.
		orderCodeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/lock.png"));
		orderCodeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				orderCode(evt);
			}
		});
		buttonPanel.add(orderCodeButton);

		exitButton.setText("Iesire");
		exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exit(evt);
			}
		});
		buttonPanel.add(exitButton);

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		mainPanel.add(buttonPanel, gridBagConstraints);

		aboutEditorPane.setContentType("text/html");
		aboutEditorPane.setEditable(false);
		aboutEditorPane.setOpaque(false);
		aboutEditorPane.setPreferredSize(new java.awt.Dimension(330, 100));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		mainPanel.add(aboutEditorPane, gridBagConstraints);

		logoLabel.setBackground(new java.awt.Color(255, 255, 255));
		logoLabel.setMinimumSize(new java.awt.Dimension(100, 100));
		logoLabel.setPreferredSize(new java.awt.Dimension(100, 100));
		logoLabel.setIcon(new javax.swing.ImageIcon("./images/icons/logo.png"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		mainPanel.add(logoLabel, gridBagConstraints);

		activationPanel.setLayout(new java.awt.GridBagLayout());

		activationCodeLabel.setText("Cod activare");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		activationPanel.add(activationCodeLabel, gridBagConstraints);

		// The field is sized to 14 columns; activate upper-cases and trims whatever is typed here
		// before comparing it.
		activationCodeField.setColumns(14);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		activationPanel.add(activationCodeField, gridBagConstraints);

		activateButton.setText("Activeaza");
		activateButton.setIcon(new javax.swing.ImageIcon("./images/buttons/key.gif"));
		activateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				activate(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		activationPanel.add(activateButton, gridBagConstraints);

		expiryDateLabel.setText("Data expirarii");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		activationPanel.add(expiryDateLabel, gridBagConstraints);

		// The line-axis box holds only the date picker, which the constructor adds later.
		datePanel.setLayout(new javax.swing.BoxLayout(datePanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		activationPanel.add(datePanel, gridBagConstraints);


		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainPanel.add(activationPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		getContentPane().add(mainPanel, gridBagConstraints);

		promoPanel.setLayout(new java.awt.GridBagLayout());

		// The constructor adds the link buttons here, one row each in column 0, below the question
		// text.
		linksPanel.setLayout(new java.awt.GridBagLayout());
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 14, 0, 0);
		promoPanel.add(linksPanel, gridBagConstraints);

		questionArea.setEditable(false);
		questionArea.setFont(new Font("Verdana", Font.PLAIN, 10));
		questionArea.setForeground(new Color(0, 0, 1));
		questionArea.setLineWrap(true);
		questionArea.setRows(3);
		questionArea.setText("Aveti inca indoieli ca Smart Bill este solutia potrivita pentru Dvs?");
		questionArea.setWrapStyleWord(true);
		questionArea.setAutoscrolls(false);
		questionArea.setFocusable(false);
		questionArea.setOpaque(false);
		questionArea.setPreferredSize(new java.awt.Dimension(380, 25));
		questionArea.setRequestFocusEnabled(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		promoPanel.add(questionArea, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 18, 4);
		getContentPane().add(promoPanel, gridBagConstraints);

		pack();
	}

	/**
	 * Opens the URL only when both Desktop and its BROWSE action are supported; otherwise it does
	 * nothing. URI syntax or browse failures are printed to stderr with their stack trace.
	 */
	private void openUrl(String url) {
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();

			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				try {
					final URI uri = new URI(url);
					desktop.browse(uri);
				} catch (final Exception ex) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					System.err.println("Error " + sw.toString());
				}
			}
		}
	}

	/**
	 * The expected code comes from the CIF, the edition number and the picker date. The typed text
	 * is upper-cased and trimmed, so " ab12 " matches "AB12". On a match, that same normalised
	 * code is saved with the firm key and the date, and the dialog closes; otherwise an error
	 * explains what to check.
	 */
	private void activate(java.awt.event.ActionEvent evt) {
		String cif = Common.getCif();

		if (Common.computeKey(cif, Integer.parseInt(Common.getVersiune()), datePicker.getDate()).equals(activationCodeField.getText().toUpperCase().trim())) {
			Common.saveExpiryDate(activationCodeField.getText().toUpperCase().trim(), DBAccess.getFirmakey(), datePicker.getDate());
			Messages.showSuccess(this, "Programul a fost activat cu succes!", "Felicitari!");
			dispose();
		} else {
			Messages.showError(this, "<html>Codul introdus nu este corect! Va rugam sa verificati daca <b>versiunea folosita</b> este<br/> cea achizitionata iar <b>CIF-ul introdus</b> in program este cel pentru care v-a fost generat codul.", "Eroare!");
		}

	}

	/**
	 * Hands ordering a code over to Common.openRegistrationPage.
	 */
	private void orderCode(java.awt.event.ActionEvent evt) {
		Common.openRegistrationPage();
	}

	private void exit(java.awt.event.ActionEvent evt) {
		dispose();
	}

	/**
	 * Starts the dialog on its own on the event thread, with a new empty JFrame as parent; Common
	 * must already return the version and CIF data the constructor reads.
	 */
	public static void main(String args[]) {

		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {
				new JDialogDespreProgram(new javax.swing.JFrame(), true).setVisible(true);
			}
		});
	}
	/**
	 * These stay null until initComponents assigns them, which is why the constructor calls it
	 * first.
	 */
	private javax.swing.JButton activateButton;
	private javax.swing.JTextField activationCodeField;
	private javax.swing.JLabel activationCodeLabel;
	private javax.swing.JPanel activationPanel;
	private javax.swing.JEditorPane aboutEditorPane;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel datePanel;
	private javax.swing.JButton exitButton;
	private javax.swing.JLabel expiryDateLabel;
	private javax.swing.JPanel linksPanel;
	private javax.swing.JLabel logoLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JButton orderCodeButton;
	private javax.swing.JPanel promoPanel;
	private javax.swing.JTextArea questionArea;
}
