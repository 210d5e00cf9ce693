/*
 * A modal Swing dialog that lists the firms in a table and lets the user delete one or start
 * creating a new one. FirmeTableModel loads the rows from Firma.getFirmeList() and keeps that
 * Firma vector, so a selected table row can be mapped back to its Firma object. When the table
 * reports a row change, FirmeTable refuses to delete the firm matching DBAccess.getFirmakey(),
 * asks for confirmation, deletes the firm and reloads the model. The new-firm button opens
 * JDialogConfigurare and closes this dialog if the current firm changed meanwhile.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Firma;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;

public class JDialogAdaugareStergereFirma extends JDialog {
	Object[] items;
	
	/** Creates new form JDialogAdaugareStergereFirma */
	public JDialogAdaugareStergereFirma(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setTitle("Firme");
		// Centering runs after initComponents has called pack(), so it uses the dialog's final
		// size.
		setLocationRelativeTo(parent);
	}

	class FirmeTable extends SBJTable{
		public FirmeTable(FirmeTableModel ftm){
			setModel(ftm);
			// Reloads data through getData once the model is attached, which also refreshes the
			// firme vector that getFirma reads.
			ftm.syncData();
			ButtonColumn bc;
			// Column 3 is the last, empty-text column, and it is the only one isCellEditable
			// allows to be edited.
			bc = new ButtonColumn(this, 3);
		}
		@Override
		public TableCellRenderer getCellRenderer(int row, int column){
			// With four columns, column 1 (Denumire) gets the multi-line renderer, columns 0 and 2
			// get a CellLabel (column > 1 && column < 3 matches only 2), and column 3 keeps the
			// default renderer.
			if (column == 1){
				return new MultiLineCellRenderer(this);
			}else{
				if (column == 0 || (column > 1 && column < getColumnCount()-1)){
					return new CellLabel();
				}
				else return super.getCellRenderer(row, column);
			}
		}
		@Override
		public TableCellEditor getCellEditor(int row, int column){
			return super.getCellEditor(row,  column);
		}
		@Override
		public void onRowChanged(){
			FirmeTableModel ftm = (FirmeTableModel)getModel();
			Firma firma = ftm.getFirma(getSelectedRow());
			// A firm counts as active if its name equals the key or equals it with a trailing dot:
			// for a firm named "X", both the key "X" and the key "X." block deletion.
			if (firma.getDenumire().equals(DBAccess.getFirmakey())||
				(firma.getDenumire() + ".").equals(DBAccess.getFirmakey())){
				Messages.showWarning(JDialogAdaugareStergereFirma.this, "Nu puteti sterge firma activa!", "Atentie");
				return;
			}
			if (Messages.askYesNo(JDialogAdaugareStergereFirma.this,
					"Stergeti firma " + firma.getDenumire()+ " (CIF: " + firma.getCif()+")",
					"Atentie")== JOptionPane.YES_OPTION){
				// The success message appears only when deleteFirma returns true.
				if (Firma.deleteFirma(firma)){
					Messages.showSuccess(JDialogAdaugareStergereFirma.this,
							"Firma a fost stearsa cu succes",
							"Stergere firma");
				}
				// The reload runs after every confirmed deletion, whatever its result, so the rows
				// match the database again.
				ftm.refreshData();
			}
		}
	}
	
	public class FirmeTableModel extends SBAbstractTableModel{
		Vector<Firma> firme = null;
		public FirmeTableModel(){
			// columnNames and preferredColumnWidths are parallel arrays, one entry per column: Nr.
			// crt. 40, Denumire 160, CIF 100, button 80.
			columnNames = new String[] {"Nr. crt.", "Denumire","CIF","" };
			preferredColumnWidths = new int[] {40, 160, 100, 80};
			refreshData();
		}
		@Override
		public boolean isCellEditable( int row, int col){ 
			if (col == getColumnCount()-1)
				return true;
			return false;
		}
		@Override
		public ArrayList<Object[]> getData() {
			// Each call queries the list again and replaces firme, so row indexes always refer to
			// the latest load.
			firme = Firma.getFirmeList();
			ArrayList<Object[]> temp = new ArrayList<Object[]>();
			int i = 0;
			for(Firma f:firme){
				i++;
				// Numbering starts at 1, so the third firm gets "3"; the last cell stays empty
				// because the button column fills it.
				Object[] t = {i + "", f.getDenumire(),f.getCif(),""};
				temp.add(t);
			}  
			return (temp);
		}
		@Override
		public void syncData() {
			data = getData();
		}
		public Firma getFirma(int row){
			// The row must be a valid index into the last loaded list, because Vector.get throws
			// on an index outside its range.
			return firme.get(row);
		}
	}	
	private void initComponents() {
		mainPanel = new JPanel();
		topPanel = new JPanel();
		createFirmaLabel = new JLabel();
		newFirmaButton = new JButton();
		buttonPanel = new JPanel();
		okButton = new JButton();
		exitButton = new JButton();
		firmePanel = new JPanel();
		tableScrollPane = new JScrollPane();
		// The model is filled when the table is created, so the rows already exist before layout
		// and pack.
		firmeTable = new FirmeTable(new FirmeTableModel());

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BoxLayout(getContentPane(),
				javax.swing.BoxLayout.LINE_AXIS));

		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		mainPanel.setPreferredSize(new java.awt.Dimension(660, 350));
		mainPanel.setLayout(new GridBagLayout());

		topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 7, 5));

		createFirmaLabel.setText("Creeaza firma noua");
		topPanel.add(createFirmaLabel);

		newFirmaButton.setText("Firma noua");
		// A relative image path is resolved against the process's working directory.
		newFirmaButton.setIcon(new ImageIcon("./images/buttons/client.png")); // NOI18N
		newFirmaButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newFirmaClicked(evt);
			}
		});
		topPanel.add(newFirmaButton);

		// topPanel sits in grid row 0, firmePanel in row 1 and buttonPanel in row 2, even though
		// they are added in a different order.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 7);
		mainPanel.add(topPanel, gridBagConstraints);

		okButton.setText("Ok");
		okButton.setPreferredSize(new java.awt.Dimension(100, 23));
		okButton.setIcon(new ImageIcon("./images/buttons/disks.gif")); // NOI18N
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okClicked(evt);
			}
		});				
		buttonPanel.add(okButton);

		exitButton.setText("Iesire");
		exitButton.setPreferredSize(new java.awt.Dimension(100, 23));
		exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif")); // NOI18N
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitClicked(evt);
			}
		});
		buttonPanel.add(exitButton);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 7);
		mainPanel.add(buttonPanel, gridBagConstraints);

		firmePanel.setBorder(BorderFactory.createTitledBorder("Firme"));
		firmePanel.setLayout(new GridBagLayout());

		tableScrollPane.setPreferredSize(new Dimension(600,150));
		tableScrollPane.setViewportView(firmeTable);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.7;
		gridBagConstraints.weighty = 0.9;
		gridBagConstraints.insets = new Insets(1, 8, 1, 8);
		firmePanel.add(tableScrollPane, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		// A weighty of 1, against 0.1 for the button row, gives the firms panel most of any extra
		// vertical space.
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 7);
		mainPanel.add(firmePanel, gridBagConstraints);

		getContentPane().add(mainPanel);

		// pack sizes the dialog from the preferred sizes set above, such as 660x350 for mainPanel.
		pack();
	}

	private JButton exitButton;
	private JPanel firmePanel;
	private JPanel buttonPanel;
	private JButton newFirmaButton;
	private JLabel createFirmaLabel;
	private JButton okButton;
	private JPanel mainPanel;
	private JPanel topPanel;
	private JScrollPane tableScrollPane;
	private JTable firmeTable;

	/**
	 * Ok only closes the dialog, because a deletion has already been applied as soon as it was
	 * confirmed.
	 */
	private void okClicked(java.awt.event.ActionEvent evt) {
		this.dispose(); 
	}
	
	private void exitClicked(java.awt.event.ActionEvent evt) {
		this.dispose();
	}
	
	private void newFirmaClicked(java.awt.event.ActionEvent evt) {
		// The test database key blocks adding firms altogether.
		if (DBAccess.getFirmakey().equals("_FIRMATEST_")){
			Messages.showError(this, "Utilizand baza de date de Test (cu date predefinite) " +
					"nu se pot adauga firme suplimentare.", "Atentie");
			return;
		}
		// The firm name is saved first so the check after setVisible can tell whether
		// configuration switched the active firm.
		String initFirma = Common.getCurrentFirma();
		JDialogConfigurare cfg = new JDialogConfigurare(this, 1,true);
		cfg.setVisible(true);
		if (!initFirma.equals(Common.getCurrentFirma())){
			// The dialog is disposed before the message appears, and the message gets a null
			// parent so it does not attach to the closed dialog.
			this.dispose();
			Messages.showSuccess(null, Common.getCurrentFirma()+ " este firma activa selectata.","Selectare firma");
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// The dialog is built on the event dispatch thread, and since it has no parent frame,
		// closing its window ends the JVM.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				JDialogAdaugareStergereFirma dialog = new JDialogAdaugareStergereFirma(
						null, true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});

	}
	
}
