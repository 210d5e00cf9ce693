/*
 * Builds a dialog that prepares a decision listing the document series a company will use, then
 * turns it into a Jasper report. The constructor creates the widgets, fills the company fields
 * from the last configuration and from one used IBAN row, proposes a registration number, and
 * attaches a series table whose model proposes a first number for each series. SeriiTableModel
 * reads the series list and, for each series, queries the document table that matches its type to
 * choose that number. The finalize button runs printReport, which joins the non-empty header
 * fields, the two editable text areas and the table model into the report and shows it in a modal
 * viewer.
 */
package norsatro.frames;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.CheckBoxCellEditor;
import norsatro.swingutils.CheckBoxCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;

/**
 * All state lives in the Swing fields below; printReport reads back only the text fields, the two
 * text areas and the series table model.
 */
@SuppressWarnings("serial")
public class JDialogDecizieInseriere extends javax.swing.JDialog {

	/** Creates new form JDialogDecizieInseriere */
	public JDialogDecizieInseriere(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
        // The preferred size comes from the screen size before initComponents packs the dialog: on
        // a 1024x768 screen it is 620 by 752 (768 * 98 / 100, integer division), and on a
        // 1920x1080 screen it is 900 by 1026.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if ((dim.width == 1024) && (dim.height == 768)) {
        			this.setPreferredSize(new Dimension(620, (dim.height * 98) / 100));
        } else {
        		// on any other screen resolution
	        if (dim.width > 1280)
	    			this.setPreferredSize(new Dimension(900, (dim.height * 95) / 100));
	        else
	        		this.setPreferredSize(new Dimension((dim.width * 7) / 100, (dim.height * 95) / 100));        	        
        }
		// initComponents must run first, because it creates seriesPanel, which SeriiTable takes in
		// its constructor, and the fields and text areas that the next lines fill.
		initComponents();
		seriiTable = new SeriiTable(seriesPanel);
		// The head office text joins three map values as "adresa, oras, jud. judet".
		Map<String, String> hm = Common.getDateFirma(Common.getLastConfiguratieId());
		companyNameField.setText(hm.get("denumire"));
		tradeRegisterField.setText(hm.get("reg_com"));
		cifField.setText(hm.get("cif"));
		headOfficeField.setText(hm.get("adresa") + ", " + hm.get("oras") + ", jud. " + 
				hm.get("judet"));
		// complete iban and banca
        String query = "SELECT * FROM ibans WHERE folosit = 'y' AND deleted ='n' LIMIT 1";
        // Only the first row with folosit 'y' and deleted 'n' is used; if none matches, the IBAN
        // and bank fields stay empty, and a database error is only printed, so the dialog still
        // opens.
        try {
			ResultSet rs = DBAccess.queryRows(query);
	        if (rs.next()){
	        		ibanField.setText(rs.getString("iban"));
	        		bankField.setText(rs.getString("banca"));
	        }
	        rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		phoneField.setText(hm.get("telefon"));
		// The registration number starts as "1/" plus the current day in dd.MM.yyyy form; the user
		// may edit it, and printReport also uses it in the PDF file name.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		registrationNumberField.setText("1/" + sdf.format(new Date()));
		// setText leaves the caret at the end of the long preset texts, so moving it to 0 makes
		// each area show its text from the beginning.
		firstPartArea.setCaretPosition(0);
		lastPartArea.setCaretPosition(0);
		// The model is attached and the column widths updated before the table is added to
		// seriesPanel.
		seriiTable.setModel(new SeriiTableModel());
		seriiTable.updateColumnWidths();
		seriesPanel.add(seriiTable);
		// move the caret of the detail fields back to the start of their text
		resetCaretPositions(detailsPanel);
		// The content pane built by initComponents becomes the view of a new scroll pane, which
		// then replaces it, so the whole form scrolls (30 pixels per unit step) when the dialog is
		// smaller than the form.
		JPanel main = (JPanel) getContentPane();
		JScrollPane mainJsp = new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setContentPane(mainJsp);
		// Positioned only after the content pane swap, once the final content is in place.
		this.setLocationRelativeTo(parent);
	}

    /**
     * Creates every widget and lays it out. formPanel rows: 0 company details, 1 and 2 the first
     * text label and area, 3 and 4 the series label and table panel, 5 and 6 the last text label
     * and area, 7 the buttons; pack sizes the dialog at the end.
     */
    private void initComponents() {
        formPanel = new JPanel();
        detailsPanel = new JPanel();
        companyNameLabel = new JLabel();
        companyNameField = new JTextField();
        tradeRegisterLabel = new JLabel();
        tradeRegisterField = new JTextField();
        cifLabel = new JLabel();
        cifField = new JTextField();
        headOfficeLabel = new JLabel();
        headOfficeField = new JTextField();
        ibanLabel = new JLabel();
        ibanField = new JTextField();
        bankLabel = new JLabel();
        bankField = new JTextField();
        registrationNumberLabel = new JLabel();
        registrationNumberField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        firstPartScrollPane = new JScrollPane();
        firstPartArea = new JTextArea();
        buttonPanel = new JPanel();
        finalizeButton = new JButton();
        exitButton = new JButton();
        firstPartLabel = new JLabel();
        seriesLabel = new JLabel();
        lastPartScrollPane = new JScrollPane();
        lastPartArea = new JTextArea();
        lastPartLabel = new JLabel();
        seriesPanel = new JPanel();

        // Closing through the window frame disposes the dialog just as the exit button does; the
        // 800x600 minimum sets the smallest size the user can resize to.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Decizie de inseriere documente");
        setMinimumSize(new java.awt.Dimension(800, 600));
        // A line-axis box lets formPanel, the only child added, take the full content area.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        formPanel.setLayout(new GridBagLayout());

        // Labels go in column 0 and fields in column 1; phone sits in row 6 and the registration
        // number in row 7 even though the registration widgets are added first, because gridy, not
        // the order of adding, sets the row.
        detailsPanel.setLayout(new GridBagLayout());

        companyNameLabel.setText("Denumire firma");
        // The first label and field keep the RELATIVE grid defaults, which place them side by side
        // in row 0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(companyNameLabel, gridBagConstraints);

        // Each field is at least 150 and preferably 220 pixels wide, and stretches horizontally
        // with its column.
        companyNameField.setMinimumSize(new java.awt.Dimension(150, 20));
        companyNameField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(companyNameField, gridBagConstraints);

        tradeRegisterLabel.setText("Registrul comertului");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(tradeRegisterLabel, gridBagConstraints);

        tradeRegisterField.setMinimumSize(new java.awt.Dimension(150, 20));
        tradeRegisterField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(tradeRegisterField, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(cifLabel, gridBagConstraints);

        cifField.setMinimumSize(new java.awt.Dimension(150, 20));
        cifField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(cifField, gridBagConstraints);

        headOfficeLabel.setText("Sediu social");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(headOfficeLabel, gridBagConstraints);

        headOfficeField.setMinimumSize(new java.awt.Dimension(150, 20));
        headOfficeField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(headOfficeField, gridBagConstraints);

        ibanLabel.setText("Cod IBAN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(ibanLabel, gridBagConstraints);

        ibanField.setMinimumSize(new java.awt.Dimension(150, 20));
        ibanField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(ibanField, gridBagConstraints);

        bankLabel.setText("Banca");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(bankLabel, gridBagConstraints);

        bankField.setMinimumSize(new java.awt.Dimension(150, 20));
        bankField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(bankField, gridBagConstraints);

        registrationNumberLabel.setText("Numar de inregistrare");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(registrationNumberLabel, gridBagConstraints);

        registrationNumberField.setMinimumSize(new java.awt.Dimension(150, 20));
        registrationNumberField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(registrationNumberField, gridBagConstraints);

        phoneLabel.setText("Telefon");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(phoneLabel, gridBagConstraints);

        phoneField.setMinimumSize(new java.awt.Dimension(150, 20));
        phoneField.setPreferredSize(new java.awt.Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        detailsPanel.add(phoneField, gridBagConstraints);

        // The whole details grid occupies formPanel row 0, with wider top and left insets than the
        // other rows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(15, 15, 5, 5);
        formPanel.add(detailsPanel, gridBagConstraints);

        firstPartScrollPane.setPreferredSize(new java.awt.Dimension(600, 80));

        firstPartArea.setColumns(20);
        firstPartArea.setLineWrap(true);
        firstPartArea.setRows(5);
        // The preset opening text holds "..." placeholders for the user to replace; whatever the
        // area holds at print time is passed unchanged as the prima_parte report parameter.
        firstPartArea.setText("                                                                                     Decizie interna\n"
        		+ "\n"
        		+ "      Prin prezenta se numeste responsabil pentru evidenta si intocmirea facturilor fiscale, Dl. ..., legitimat cu CI, seria ..., nr. ..., CNP: ..., eliberat la data de ... de sectia ....\n"
        		+ "      Mentionam ca in cursul anului ..., in cadrul societatii ... se vor utiliza urmatoarele documente fiscale (seria si numarul primului document):");
        firstPartArea.setWrapStyleWord(true);
        firstPartArea.setMinimumSize(new java.awt.Dimension(162, 250));
        firstPartArea.setPreferredSize(new java.awt.Dimension(162, 250));
        firstPartScrollPane.setViewportView(firstPartArea);

        // Horizontal fill with a nonzero weightx lets the text pane widen along with the dialog.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        formPanel.add(firstPartScrollPane, gridBagConstraints);

        finalizeButton.setText("Spre finalizare declaratie");
        // Icon paths are resolved against the working directory; a missing image file gives an
        // empty icon, not an exception.
        finalizeButton.setIcon(new ImageIcon("./images/buttons/inainte.gif"));
        finalizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            		printReport(evt);
            }
        });
        buttonPanel.add(finalizeButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            		closeDialog(evt);
            }
        });
        buttonPanel.add(exitButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        // The button row is anchored top right; its weighty of 0.1 gives it a share of any spare
        // height.
        formPanel.add(buttonPanel, gridBagConstraints);

        firstPartLabel.setText("Completati sau modificati prima parte a declaratiei:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        formPanel.add(firstPartLabel, gridBagConstraints);

        seriesLabel.setText("Alegeti seriile pe care doriti sa le treceti in declaratie (puteti de asemenea modifica primul numar al fiecarei serii):");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        formPanel.add(seriesLabel, gridBagConstraints);

        lastPartScrollPane.setPreferredSize(new java.awt.Dimension(600, 50));

        lastPartArea.setColumns(20);
        lastPartArea.setLineWrap(true);
        lastPartArea.setRows(5);
        // The closing text becomes the ultima_parte report parameter.
        lastPartArea.setText("Administrator,\n"
        		+ "................");
        lastPartArea.setWrapStyleWord(true);
        lastPartArea.setMinimumSize(new java.awt.Dimension(162, 150));
        lastPartArea.setPreferredSize(new java.awt.Dimension(162, 150));
        lastPartScrollPane.setViewportView(lastPartArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        formPanel.add(lastPartScrollPane, gridBagConstraints);

        lastPartLabel.setText("Editati ultima parte a declaratiei:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        formPanel.add(lastPartLabel, gridBagConstraints);

        // seriesPanel stacks its children vertically and later receives the series table; with
        // weight 0.5 both ways and fill BOTH, it takes the largest share of extra space.
        seriesPanel.setLayout(new javax.swing.BoxLayout(seriesPanel, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 10, 0, 10);
        formPanel.add(seriesPanel, gridBagConstraints);

        getContentPane().add(formPanel);

        pack();
    }
     
    /**
     * Disposes the dialog without keeping any of the entered data.
     */
    private void closeDialog(java.awt.event.ActionEvent evt) {
        this.dispose();
    }
    
    /**
     * Builds the report parameters from the current field values, fills the compiled report with
     * the series table model as its data source, and shows the result in a modal viewer.
     */
    @SuppressWarnings("deprecation")
	private void printReport(java.awt.event.ActionEvent evt) {
    		try {
    			HashMap<String, String> hm = new HashMap<String, String>();
    			// Each non-empty field adds a labelled line and empty fields are left out, but the
    			// registration line is always added. For example, if only CIF "X" and number
    			// "1/..." are filled, antet is "\nCIF:  X\nNr. 1/...". Because only the company
    			// name line lacks a leading newline, antet starts with a newline whenever that
    			// name is empty.
    			String antet = 
    				(companyNameField.getText().equals("") ? "" : "Denumire:  " + companyNameField.getText()) + 
    				(tradeRegisterField.getText().equals("") ? "" : "\nRegistrul comertului:  " 
    						+ tradeRegisterField.getText()) + 
	    			(cifField.getText().equals("") ? "" : "\nCIF:  " + cifField.getText()) + 
	    			(headOfficeField.getText().equals("") ? "" : "\nSediu social:  " + headOfficeField.getText()) + 
	    			(ibanField.getText().equals("") ? "" : "\nIBAN:  " + ibanField.getText()) + 
	    			(bankField.getText().equals("") ? "" : "\nBanca:  " + bankField.getText()) + 
	    			(phoneField.getText().equals("") ? "" : "\nTelefon:  " + phoneField.getText()) + 
	    			"\nNr. " + registrationNumberField.getText();
    			hm.put("antet", antet);
    			hm.put("prima_parte", firstPartArea.getText());
    			hm.put("ultima_parte", lastPartArea.getText());
    			// The .jasper path is relative to the working directory. The data source wraps the
    			// table model itself, so the report receives every row, including the edited first
    			// numbers and the Boolean check value in column 5.
    			JasperPrint jasperPrint = JasperFillManager.fillReport("./jreports/decizieInseriere.jasper", hm, 
    					new JRTableModelDataSource(seriiTable.getModel()));
    			// The viewer is modal and owned by the main frame, so the setVisible call at the
    			// end blocks until the user closes it.
    			JDialog viewer = new JDialog(Common.getMainFrame(), "Decizie inseriere", true);
    			// PREVIEW JASPER
    			JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, viewer, "decizie_inseriere_" + Common.sanitizeFileName(registrationNumberField.getText()) + ".pdf");
                viewer.setSize(700, 800);
                // scale JasperViewer according to screen resolution
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                // The earlier 700x800 size is always replaced. On a 1920x1080 screen the viewer is
                // 820 by 1026; on an 800-pixel-wide screen it is 780 wide; below 800 it keeps 70
                // percent of the screen width. The height is always 95 percent of the screen
                // height.
                Dimension viewer_dim = new Dimension((dim.width * 7) / 10, (dim.height * 9) / 10);
                viewer.getContentPane().add(jasperViewer);
                if (dim.width == 800)
                    	viewer_dim.width = 780;
                else if (dim.width > 800)
            			viewer_dim.width = 820;
                viewer_dim.height = (dim.height * 95)/100;
                viewer.setSize(viewer_dim);
                viewer.setPreferredSize(viewer_dim);
                this.pack();
                viewer.setLocationRelativeTo(Common.getMainFrame());
                viewer.setVisible(true);
    		} catch (JRException jrex) {
    			jrex.printStackTrace();
    		}
    }
        
    /**
     * Chooses the renderer and editor by column index: column 5 holds the Boolean include flag and
     * uses checkbox components, created anew on each call.
     */
    private class SeriiTable extends SBJTable {
    		public SeriiTable(JPanel p) {
    			super(p);
    		}
//		override to add cell renderers and editors based on column number
	    public TableCellRenderer getCellRenderer(int row, int column) {
			if (column == 5) {	// checkbox column
	    		return new CheckBoxCellRenderer();
			} else
	    		return new CellLabel();
	    }
		/**
		 * Other columns use the editor from SBJTable; whether a cell can be edited at all is
		 * decided by the model's isCellEditable.
		 */
		public TableCellEditor getCellEditor(int row, int column) {
			if (column == 5) {	// checkbox column
				return new CheckBoxCellEditor();
			} else
		    return super.getCellEditor(row, column);
		}
    }
    
    /**
     * A non-static inner class, so each instance needs an enclosing dialog. The constructor calls
     * syncData, then sets six column names and widths that match the six values in each row that
     * getData builds.
     */
    public class SeriiTableModel extends SBAbstractTableModel {
		public SeriiTableModel() {
			syncData();
			columnNames = new String[]{"Nr. crt.", "Tip serie", "Denumirea", "Seria", "Primul numar", ""};
			preferredColumnWidths = new int[]{40, 70, 90, 70, 70, 30};
		}
		
		/**
		 * Only column 4 (the first number) and column 5 (the include flag) can be edited; the
		 * series identity columns stay fixed.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col >= 4) 
				return true;
			else
				return false;
		}
	    /**
	     * Stores the edited value directly in that row's array and fires a cell update so the
	     * table repaints it. For example, typing in the first number cell of row 0 replaces
	     * data.get(0)[4].
	     */
	    public void setValueAt(Object value, int row, int col) {
	    	data.get(row)[col] = value; 
	        fireTableCellUpdated(row, col);
	    }

		/**
		 * Returns one row per series, except proforma series and, in some cases, transfer series.
		 * For each series it proposes a first number from the documents already stored for that
		 * series.
		 */
		public ArrayList<Object[]> getData() {
			try {
    			String query = "select * from serii order by serie_id asc";
    			// When the depot management feature is allowed, transfer series ('t') are already
    			// removed by the SQL; proforma series are skipped in the loop below in every case.
    			if (Versiuni.isAllowed(Facilitate.GESTIUNE_DEPOZIT)) // nu tre sa adaug si seria de facturi transfer
        			query = "select * from serii where tip_serie <> 't' order by serie_id asc";
    			ResultSet rs = DBAccess.queryRows(query);
				ArrayList<Object[]> results = new ArrayList<Object[]>();
				while(rs.next()) {
					if (rs.getString("tip_serie").equals("p")) // proforma series not allowed
						continue;
					// The defaults are replaced for every known type. A type outside the switch
					// leaves table empty, so the next query names no table.
					String primulNr = "0001", date = "2010", table = "";
					int serieId = rs.getInt("serie_id");
        			// Reads the first character of tip_serie, so that value must not be empty. a
        			// and f use data_emiterii in avize or facturi, b and v use data in tranzactii,
        			// and c, n and t use data_incasare in incasari.
        			switch (rs.getString("tip_serie").toCharArray()[0]) {
        			case 'a':
        				date = "data_emiterii";
        				table = "avize";
        				break;
        			case 'b':
        			case 'v':
        				date = "data";
        				table = "tranzactii";
        				break;
        			case 'c':
        				date = "data_incasare";
        				table = "incasari";
        				break;
        			case 'f':
        				date = "data_emiterii";
        				table = "facturi";
        				break;
        			case 'n':
        			case 't':
        				date = "data_incasare";
        				table = "incasari";
        				break;
        			default:
        				break;
        			}
        			String query1 = "";
        			// 'tranzactii' use status and nr_doc instead of anulata and numar
    				if (table.equals("tranzactii")) {
        				// Sorting by year descending, then date ascending, puts first the earliest
        				// document of the most recent year that has any documents.
        				query1 = "select strftime('%Y'," + date + ") year, nr_doc AS numar from " + table +
        					" where status = 'v' and serie_id=" + serieId +
        					" order by year desc, " + date + " asc";
    				} else {
        				query1 = "select strftime('%Y'," + date + ") year,numar  from " + table +
        					" where anulata!='y' and serie_id=" + serieId +
        					" order by year desc, " + date + " asc";
    				}
    				ResultSet irs = DBAccess.queryRows(query1);
    				// If the most recent year is the current one and its earliest document is
    				// numbered 0015, the proposal is "0015". If the latest documents belong to an
    				// earlier year, Common.getNrFactura supplies the number, and a series with no
    				// documents uses Common.getNrFacturaNrInitial.
    				if (irs.next()) {
    					SimpleDateFormat yf = new SimpleDateFormat("yyyy");
	    			    if (irs.getString("year").equals(yf.format(new Date()))) {
		    			   	primulNr = irs.getString("numar");
	    			    } else {
		    			    primulNr = Common.getNrFactura(serieId);
	    			    }
    				} else
    					// no documents in this series yet
    					primulNr = Common.getNrFacturaNrInitial(serieId);
    					
        			// Each inner result set is closed before the loop moves on to the next series.
        			irs.close();
					// The values follow columnNames in order: id, type label, name, series, the
					// first number as text, and Boolean true, so every series starts checked.
					Object[] row = new Object[]{
							new Integer(rs.getInt("serie_id")), 
							getSeriesTypeLabel(rs.getString("tip_serie")),
							rs.getString("denumire"),
							rs.getString("serie"),
							primulNr,
							true
							}; // end row
        			results.add(row);
				} // end while
				rs.close();
				return results;
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
				return new ArrayList<Object[]>();
			}
		} // end getData()
		
    }

    /**
     * Maps the first character of the type code to a display label and returns "" for any unknown
     * code; an empty string throws an index exception before the switch is reached.
     */
    private String getSeriesTypeLabel(String t) {
		char ct = t.toCharArray()[0];
		switch(ct) {
		case 'a': return "Aviz";
		case 'b': return "Bon consum";
		case 't': return "Bon transfer";
		case 'n': return "NIR";
		case 'c': return "Chitanta";
		case 'f': return "Factura";
		case 'p': return "Proforma";
		case 'v': return "Proces Verbal Predare Primire";
		}
		return "";
	}

    private JButton exitButton;
    private JButton finalizeButton;
    private JLabel companyNameLabel;
    private JLabel phoneLabel;
    private JLabel lastPartLabel;
    private JLabel tradeRegisterLabel;
    private JLabel cifLabel;
    private JLabel headOfficeLabel;
    private JLabel ibanLabel;
    private JLabel bankLabel;
    private JLabel registrationNumberLabel;
    private JLabel firstPartLabel;
    private JLabel seriesLabel;
    private JPanel buttonPanel;
    private JPanel seriesPanel;
    private JPanel formPanel;
    private JPanel detailsPanel;
    private JScrollPane firstPartScrollPane;
    private JScrollPane lastPartScrollPane;
    /**
     * Its text at print time becomes prima_parte.
     */
    private JTextArea firstPartArea;
    /**
     * Its text at print time becomes ultima_parte.
     */
    private JTextArea lastPartArea;
    private JTextField bankField;
    private JTextField cifField;
    private JTextField companyNameField;
    private JTextField ibanField;
    /**
     * Read by printReport for the header's "Nr." line and for the PDF file name.
     */
    private JTextField registrationNumberField;
    private JTextField tradeRegisterField;
    private JTextField headOfficeField;
    private JTextField phoneField;
    /**
     * Created in the constructor once initComponents has built seriesPanel; printReport uses its
     * model as the report data.
     */
    private SeriiTable seriiTable;

	/**
	 * Checks only the direct children of the given panel, so text components inside nested
	 * containers keep their caret. For detailsPanel this covers all eight text fields.
	 */
	public void resetCaretPositions(JPanel p) {
		Component[] cs = p.getComponents();
		for (Component c : cs) {
			if (c instanceof JTextComponent) {
				JTextComponent t = (JTextComponent)c;
				t.setCaretPosition(0);
			}
		}
	}

	/**
	* @param args the command line arguments
	*/
    public static void main(String args[]) {
    	// Standalone launch on the Swing event thread with a frame that is never shown as parent;
    	// since the dialog is modal, setVisible returns only after it is closed.
    	java.awt.EventQueue.invokeLater(new Runnable() {
    		public void run() {
    			JDialogDecizieInseriere dialog = new JDialogDecizieInseriere(new javax.swing.JFrame(), true);
    			dialog.setVisible(true);
    		}
    	});
    } 
} // end class
