/*
 * Shows a modal dialog that imports an initial stock into one gestiune from an Excel .xls file,
 * and that saves a matching template file to fill in. The constructor sets the default stock date
 * to the last day of the previous year, finds the gestiune passed by name, builds the widgets,
 * then adds the date picker and help text. The gestiune field is the shared state: it is set at
 * construction, replaced when the suggest panel loses focus with a selected id, and re-read from
 * the panel text when the template is downloaded. importStoc reads that field and refuses to run
 * while any transaction references the gestiune, then passes the file, gestiune and picked date to
 * ImportStocInitial. downloadTemplate builds a one-row table whose columns depend on VAT status,
 * gestiune tip and two config flags, and writes it through Export.
 */
package norsatro.frames;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.beans.Gestiune;
import norsatro.excel.Export;
import norsatro.excel.ImportStocInitial;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogImportStocInitial extends javax.swing.JDialog {

	/**
	 * Both flags are read once, when the dialog is created, so a config change takes effect only
	 * in a newly opened dialog; they add code columns to the template and select the styled
	 * template file.
	 */
	boolean codProdusEnabled = new Config().getValue("cod_produs").equals("true");
	boolean codBareEnabled = new Config().getValue("cod_bare").equals("true");
	/**
	 * Stays null when no gestiune matches; importStoc and downloadTemplate both warn and stop
	 * while it is null.
	 */
	Gestiune gestiune = null;
	/**
	 * Used only in the constructor to compute the default date shown by datePicker.
	 */
	GregorianCalendar calendar = new GregorianCalendar();
	SBDatePicker datePicker;
	
	/**
	 * HTML shown read-only in helpPane; the steps it lists match the two buttons and the default
	 * date the constructor computes.
	 */
	private static String helpText = "<div style='font-family:Verdana;font-size:10px;'>" + 
		"Puteti  <span style=\"color:#FF7F2A; font-weight:bold;\"> Importa un stoc initial</span> pentru fiecare " +
		"<span style=\"color:#FF7F2A; font-weight:bold;\"> Gestiune</span> dintr-un fisier Excel (.xls) <br/> <br/>" +
		"Pentru aceasta urmati pasii de mai jos <br/>" +
		"1 Selectati Gestiunea Primitoare <br/>" +
		"2 Selectati Data la care se face importul stocului initial <br/>" +
		"3 Descarcati pe Computerul Dvs Modelul Fisierului Excel pentru Gestiunea selectata apasand" +
		" \"Descarca Model\" <br/>" +
		"4 Pregatiti Fisierul cu datele de import conform Modelului. Atentie sa nu incurcati " +
		"coloanele! <br/>" +
		"5 Incarcati Fisierul Excel apasand \"Incarca Fisier\" <br/><br> " + 
		"<span style=\"color:#FF7F2A; font-weight:bold;\">Atentie!</span> Pentru data stocului initial programul " +
		"precompleteaza automat ultima zi a anului anterior. Daca doriti puteti modifica aceasta data. " + 
		"Va recomandam sa alegeti o data anterioara lunii in care veti incepe utilizarea programului." + 
		"</span></div>";
	
	/**
	 * Kept as a field so that repeated import clicks reuse one chooser, which keeps the last
	 * directory browsed within this dialog.
	 */
	private JFileChooser fileChooser;
    /** Creates new form JDialogImportStocInitial */
    public JDialogImportStocInitial(java.awt.Window parent, String selGestiune) {
        // APPLICATION_MODAL blocks input to every other window of the application until this
        // dialog is disposed.
        super(parent, ModalityType.APPLICATION_MODAL);
        // default stock date: last day of the previous year
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
        // The year is moved back first, so getActualMaximum measures the previous year: 365, or
        // 366 in a leap year, and either value lands on December 31. The time of day stays that of
        // the current moment.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        // The picker is created here but can only be added after initComponents, because datePanel
        // does not exist before then.
        datePicker = new SBDatePicker(calendar.getTime());
        fileChooser = new JFileChooser();
        gestiune = Gestiune.findByDenumire(selGestiune);
        initComponents();
        datePanel.add(datePicker);
        // An unmatched name leaves the panel empty, so the user must pick a gestiune before the
        // buttons will proceed.
        gestiunePanel.setText(gestiune!=null ? gestiune.getDenumire() : "");
        helpPane.setText(helpText);
        setLocationRelativeTo(parent);
        // Packs again because initComponents packed before the date picker and help text were
        // added.
        pack();
         
    }

  
    /**
     * Builds the layout: contentPanel is a GridBag with the icon in column 0 spanning two rows,
     * the form at the top of column 1, the help pane below it, and the button row at row 2
     * spanning both columns.
     */
    private void initComponents() {
        contentPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        uploadButton = new javax.swing.JButton();
        downloadTemplateButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        iconLabel = new javax.swing.JLabel();
        helpPane = new javax.swing.JEditorPane();
        formPanel = new javax.swing.JPanel();
        gestiuneLabel = new javax.swing.JLabel();
        gestiunePanel = new norsatro.swingutils.autosuggesters.SBACPanel(
    			new SBAutoSuggesterJTextField("gestiuni", "denumire", "gestiune_id", false, " and deleted!='y'"));
        datePanel = new JPanel();
        dateLabel = new javax.swing.JLabel();

        // Closing through the window frame disposes the dialog, the same as the Iesire button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Import Stoc Initial");
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        contentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        contentPanel.setPreferredSize(new java.awt.Dimension(700, 400));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        buttonPanel.setPreferredSize(new java.awt.Dimension(357, 33));
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        uploadButton.setText("Incarca Fisier");
        uploadButton.setPreferredSize(new java.awt.Dimension(100, 23));
        uploadButton.setIcon(new javax.swing.ImageIcon("./images/buttons/page_add.gif"));
        uploadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importStoc(evt);
            }
        });
        // Buttons sit in one row: Descarca Model at column 0, Incarca Fisier at column 1, Iesire
        // at column 2.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(uploadButton, gridBagConstraints);

        downloadTemplateButton.setIcon(new javax.swing.ImageIcon("./images/buttons/excel.gif"));
        downloadTemplateButton.setText("Descarca Model");
        downloadTemplateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downloadTemplate(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(downloadTemplateButton, gridBagConstraints);

        exitButton.setText("Iesire");
        exitButton.setPreferredSize(new java.awt.Dimension(100, 23));
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // Iesire gets no insets, unlike the other two buttons.
        buttonPanel.add(exitButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Weight lets the button row take spare width when the dialog grows.
        gridBagConstraints.weightx = 0.1;
        contentPanel.add(buttonPanel, gridBagConstraints);

        iconLabel.setPreferredSize(new java.awt.Dimension(90, 90));
        iconLabel.setIcon(new javax.swing.ImageIcon("./images/dialogs/icon_exclamare.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(iconLabel, gridBagConstraints);

        helpPane.setBorder(null);
        helpPane.setContentType("text/html");
        helpPane.setEditable(false);
        helpPane.setFont(new java.awt.Font("Verdana", 0, 11));
        helpPane.setPreferredSize(new java.awt.Dimension(350, 200));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // BOTH fill with weights on both axes makes the help pane absorb extra space in either
        // direction.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(helpPane, gridBagConstraints);

        formPanel.setLayout(new java.awt.GridBagLayout());

        gestiuneLabel.setText("Gestiune primitoare");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(gestiuneLabel, gridBagConstraints);

        gestiunePanel.setPreferredSize(new java.awt.Dimension(200, 20));
        // Leaving the suggest field updates the gestiune field, so the import button acts on the
        // latest choice.
        gestiunePanel.addFocusListener(new java.awt.event.FocusAdapter() {
        	public void focusLost(java.awt.event.FocusEvent evt) {
        		gestiuneFocusLost(evt);
        	}
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(gestiunePanel, gridBagConstraints);

        // Holds only the date picker, added in the constructor.
        datePanel.setLayout(new javax.swing.BoxLayout(datePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(datePanel, gridBagConstraints);

        dateLabel.setText("Data stocului");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(dateLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(formPanel, gridBagConstraints);

        getContentPane().add(contentPanel);

        pack();
    }

    /**
     * Checks the gestiune, checks for existing transactions, asks for a file, then runs the import
     * and reports how many products were saved.
     */
    private void importStoc(java.awt.event.ActionEvent evt) {
    	if(gestiune==null) {
    		Messages.showWarning(this, "Trebuie sa selectati o gestiune!", "Atentie");
    		return;
    	}
    	try {
			// Looks for any transaction where the gestiune is either the giving or the receiving
			// side. A database failure here goes to the outer catch, which only prints the stack
			// trace and shows no message.
			int tid = (Integer)DBAccess.queryWithHandler(
					"select tranzactie_id from tranzactii where predator_gestiune_id=? or primitor_gestiune_id=?", 
					new Object[] {gestiune.getId(), gestiune.getId()},
					new OneIntegerResultSetHandler());
			// A positive id means at least one transaction exists, and the import is blocked; a
			// result of zero lets it proceed.
			if(tid>0) {
				Messages.showError(this, 
						"Nu puteti importa stocul initial daca aveti deja tranzactii efectuate pe aceasta gestiune.", 
						"Atentie");
				return;
			}
			File selectedFile = null;
			// Custom approve text "Alege"; cancelling leaves selectedFile null and the method
			// returns without any message.
			int returnVal = fileChooser.showDialog(this, "Alege");
			if (returnVal == JFileChooser.APPROVE_OPTION)
				selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null)
				return;
			
			try {
				// The import runs inside the ImportStocInitial constructor, using the date in the
				// picker at the moment of the click.
				ImportStocInitial ist = new ImportStocInitial(selectedFile, gestiune, datePicker.getDate());
				Messages.showSuccess(this, 
						"Importul a fost efectuat cu succes! \nNumarul de produse importate este: "+
						ist.getNrProduseSalvate() + ".\nPuteti face storno la articolele importate folosind optiunea\n" +
								"Storno Stoc "+"Initial din Nomenclatorul de Gestiuni.", 
						"Import stoc initial");
			}
			catch (Exception e) {
				// An exception message, when present, is shown as is; a null or empty message
				// falls back to a generic invalid-file text.
				if(e.getMessage()!=null && !e.getMessage().isEmpty()) 
					Messages.showError(this, e.getMessage(), "Eroare import stoc initial");
				else 
					Messages.showError(this, "Fisierul de importat nu este valid!", "Eroare import stoc initial");
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }                                         

    /**
     * Both branches follow the same steps and differ in the base columns, the sample values and
     * how the overwrite question is asked.
     */
    private void downloadTemplate(java.awt.event.ActionEvent evt) {                                         
        boolean hasDataIntrarii = false;
        
        //TOATE AICI E PENTRU FIRMA PLATITOARE DE TVA 
        if(Common.isPlatitorTva()){
        	
        	///HEADAR MODEL TVA
        	
        	ArrayList<String> columns = new ArrayList<String>(Arrays.asList(new String[] {"Denumire", "Pret achizitie", "Cantitate", "UM", "Cota TVA"}));
        	// Empty panel text keeps the gestiune already held, so one chosen through focus loss
        	// or at construction still counts.
        	if(!gestiunePanel.getText().isEmpty())
        		gestiune = Gestiune.findByDenumire(gestiunePanel.getText());
    		if(gestiune==null) {
    			Messages.showWarning(this, "Trebuie sa selectati o gestiune!", "Atentie");
    			return;
    		}
        	
        	// Each column inserted below gets a sample value inserted at the same index, which
        	// keeps each header above its own sample.
        	ArrayList<String> rowData = new ArrayList<String>(Arrays.asList(new String[] {"Produs exemplu", "15", "2", "buc", "24"}));
        	if(gestiune.getTip() == 1) {
    			columns.add("Adaos %");
    			columns.add("Pret de vanzare");
    			rowData.add("10");
    			rowData.add("19.64");
    		}
    		// Cod produs goes in at index 1 and Cod de bare is then inserted at index 1 as well,
    		// so with both enabled the order is Denumire, Cod de bare, Cod produs, Pret achizitie.
    		if(codProdusEnabled) {
    			columns.add(1, "Cod produs");
    			rowData.add(1, "0001");
    		}
    		if(codBareEnabled) {
    			columns.add(1, "Cod de bare");
    			rowData.add(1, "1234567890123");
    		}
    		if(hasDataIntrarii) {
    			columns.add(2, "Data intrarii");
    			rowData.add(2, "10-10-2010");
    		}
    		// The JTable serves only to hold a table model for Export and is never shown.
    		JTable jt = new JTable(new Object[][] {rowData.toArray()}, columns.toArray());
    		Date data = new Date();
    		DateFormat zi = new SimpleDateFormat("dd");
    		DateFormat luna = new SimpleDateFormat("MM");
    		DateFormat an = new SimpleDateFormat("yyyy");
    		// The default name carries today's day, month and year as dd-MM-yyyy; a relative path,
    		// resolved against the working directory.
    		File file = new File("Stoc initial "+zi.format(data).toString()+"-"+luna.format(data).toString()+
    				"-"+an.format(data).toString()+".xls");
    		JFileChooser efc = new JFileChooser();
    		efc.setSelectedFile(file);
    		if(efc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) {
    			file = efc.getSelectedFile();
    			// Asks only when the chosen file already exists; any answer other than Yes aborts
    			// without saving.
    			if(file.exists() && JOptionPane.showConfirmDialog(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier", 
	    					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, new javax.swing.ImageIcon("./images/dialogs/icon_question.jpg"))
	    					!=JOptionPane.YES_OPTION) 
	    				return;
    			try {
					File template = new File("./template/sitmpl.xls");
					// The styled template is used only when a code column is enabled and the
					// template file is present; otherwise a plain export is written.
					if((codBareEnabled || codProdusEnabled) && template.exists())
						new Export(jt.getModel(), file, new Font("Arial", Font.PLAIN, 10), template);
					else new Export(jt.getModel(), file, new Font("Arial", Font.PLAIN, 10));
					Messages.showSuccess(this, "Exportul a fost realizat cu succes!", "Export");
				} catch (Exception e) {
					// The exception detail is dropped and only a generic failure message is shown.
					Messages.showError(this, "Fisierul nu a fost salvat!", "Eroare");
				}
    		}
        }
        ///////MODELUL PENTRU NEPLATITORI DE TVA 
        else{
            // Without VAT there is no Cota TVA column, so the sale price sample is derived from
            // the purchase price and markup alone.
            ArrayList<String> columns = new ArrayList<String>(Arrays.asList(new String[] {"Denumire", "Pret achizitie", "Cantitate", "UM"}));
        	if(!gestiunePanel.getText().isEmpty())
        		gestiune = Gestiune.findByDenumire(gestiunePanel.getText());
    		if(gestiune==null) {
    			Messages.showWarning(this, "Trebuie sa selectati o gestiune!", "Atentie");
    			return;
    		}
        	
        	ArrayList<String> rowData = new ArrayList<String>(Arrays.asList(new String[] {"Produs exemplu", "10", "2", "buc"}));
        	// Sample sale price traced: purchase price 10 with a 15% markup gives 10 × 1.15 =
        	// 11.5.
        	if(gestiune.getTip() == 1) {
    			columns.add("Adaos %");
    			columns.add("Pret de vanzare");
    			rowData.add("15");
    			rowData.add("11.5");
    		}
    		if(codProdusEnabled) {
    			columns.add(1, "Cod produs");
    			rowData.add(1, "0001");
    		}
    		// Same index-1 insertion as in the VAT branch, so Cod de bare ends up ahead of Cod
    		// produs when both are enabled.
    		if(codBareEnabled) {
    			columns.add(1, "Cod de bare");
    			rowData.add(1, "1234567890123");
    		}
    		if(hasDataIntrarii) {
    			columns.add(2, "Data intrarii");
    			rowData.add(2, "10-10-2010");
    		}
    		JTable jt = new JTable(new Object[][] {rowData.toArray()}, columns.toArray());
    		Date data = new Date();
    		DateFormat zi = new SimpleDateFormat("dd");
    		DateFormat luna = new SimpleDateFormat("MM");
    		DateFormat an = new SimpleDateFormat("yyyy");
    		File file = new File("Stoc initial "+zi.format(data).toString()+"-"+luna.format(data).toString()+
    				"-"+an.format(data).toString()+".xls");
    		JFileChooser efc = new JFileChooser();
    		efc.setSelectedFile(file);
    		if(efc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) {
    			file = efc.getSelectedFile();
    			// A result of 0 lets the save go ahead; any other answer from askYesNo aborts.
    			if(file.exists() && Messages.askYesNo(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier")
    					 != 0) 
    				return;
    			try {
					File template = new File("./template/sitmpl.xls");
					// Same template choice as in the VAT branch.
					if((codBareEnabled || codProdusEnabled) && template.exists())
						new Export(jt.getModel(), file, new Font("Arial", Font.PLAIN, 10), template);
					else new Export(jt.getModel(), file, new Font("Arial", Font.PLAIN, 10));
					Messages.showSuccess(this, "Exportul a fost realizat cu succes!", "Export");
				} catch (Exception e) {
					Messages.showError(this, "Fisierul nu a fost salvat!", "Eroare");
				}
    		}
        }
    }                                        

    /**
     * Releases the dialog; because it is modal, control returns to the code that opened it.
     */
    private void closeDialog(java.awt.event.ActionEvent evt) {                                  
        dispose();
    }                                 
    
    /**
     * Keeps the gestiune field and the panel text in step when the user leaves the suggest field.
     */
    private void gestiuneFocusLost(java.awt.event.FocusEvent evt) {                                   
    	// An empty id means no suggestion is selected.
    	String id = gestiunePanel.getIdOfSelectedItem();
    	if(!id.equals("")) {
    		try {
				// On SQLException the previous gestiune is kept and the error is only printed.
				gestiune = Gestiune.get(Integer.valueOf(id));
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
    	}
    	else if(gestiune!=null)
			gestiunePanel.setText(gestiune.getDenumire());
    }                                    
    
    /**
     * Created in initComponents and null until it has run.
     */
    protected javax.swing.JButton downloadTemplateButton;
    protected javax.swing.JButton exitButton;
    protected javax.swing.JButton uploadButton;
    protected javax.swing.JEditorPane helpPane;
    protected javax.swing.JLabel gestiuneLabel;
    protected javax.swing.JLabel iconLabel;
    protected javax.swing.JLabel dateLabel;
    protected javax.swing.JPanel buttonPanel;
    protected javax.swing.JPanel contentPanel;
    protected javax.swing.JPanel datePanel;
    protected javax.swing.JPanel formPanel;
    protected norsatro.swingutils.autosuggesters.SBACPanel gestiunePanel;
    
    // End of variables declaration
    
    public static void main(String args[]) {
        // Standalone launcher that builds the dialog on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
            	// Switches to the current firma before the dialog is built, because the
            	// constructor already looks up a Gestiune.
            	Common.switchFirma(Common.getCurrentFirma());
                // Passes an empty name, so the user starts by picking a gestiune.
                JDialogImportStocInitial dialog = new JDialogImportStocInitial(null, "");
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Ends the JVM when the window is closed through its frame.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
