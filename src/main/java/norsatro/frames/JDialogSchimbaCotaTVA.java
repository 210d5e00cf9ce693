/*
 * Moves every non-service article from one VAT rate to another by rewriting tva_id in the articole
 * table. The constructor loads the rates from Common.getCoteTva into two combos and preselects a
 * source rate based on a count query. The Modifica button first rejects equal rates, then runs a
 * single UPDATE. It closes the dialog on success and stays open on an SQLException. A nested
 * renderer paints 24% entries gray when the configuration flag is_vatcode20_default is "true".
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.beans.CotaTva;
import norsatro.utils.SBComboBoxUtils;

/**
 * Dialog to change the VAT rate (tva_id) of the products in the articole table
 */
public class JDialogSchimbaCotaTVA extends javax.swing.JDialog {

	/**
	 * APPLICATION_MODAL blocks input to the application's other windows while this dialog is
	 * shown. The 580x200 preferred size replaces the 500x250 one set in initComponents and takes
	 * effect at the pack further down.
	 */
	public JDialogSchimbaCotaTVA( Window parent ) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		initComponents();
		this.setPreferredSize( new Dimension( 580, 200 ) );
		this.setResizable(true);
		
		CotaTva[] cote = Common.getCoteTva();
		// Each combo gets its own DefaultComboBoxModel over the same array, so the two selections
		// are independent. Each model starts with the first rate selected, and that selection
		// stays if neither loop below finds a match.
		fromCotaCombo.setModel( new DefaultComboBoxModel<CotaTva>( cote ) );
		fromCotaCombo.setRenderer(new CoteListCellRenderer());
		toCotaCombo.setModel( new DefaultComboBoxModel<CotaTva>( cote ) );
		toCotaCombo.setRenderer(new CoteListCellRenderer());
		// Preselect the 24% rate if at least one active product still uses it,
		// otherwise preselect the rate flagged with 'y'
		if ( (Integer) DBAccess.queryWithHandlerFor("select count(*) from articole a inner join cote_tva t on (a.tva_id = t.tva_id) where t.procent = 24 and a.deleted = 'n'", null, new OneIntegerResultSetHandler(), "server", DBAccess.getFirmakey()) > 0 ) {
			for( CotaTva c:cote ) {
				// The break keeps the first 24% rate in array order if more than one has that
				// percentage.
				if( c.getProcent() == 24 ) {
					fromCotaCombo.setSelectedItem( c );
					break;
				}
			}
		} else {
			for( CotaTva c:cote ) {
				if( c.getImplicit() == 'y' ) {
					fromCotaCombo.setSelectedItem( c );
					break;
				}
			}
		}
		SBComboBoxUtils.setPopupWidth( fromCotaCombo, 120);
		SBComboBoxUtils.setPopupWidth( toCotaCombo, 120);
		// Packing before setLocationRelativeTo matters because the position is computed from the
		// final window size.
		pack();
		setLocationRelativeTo(parent);
	}
	

	/**
	 * Initializes swing components
	 */
	private void initComponents() {
		// Layout: a horizontal BoxLayout holds mainPanel, whose GridBag has groupPanel at row 2
		// and the button bar at row 4. Inside groupPanel, contentPanel holds the info text on row
		// 0 across four columns, then label, source combo, "la" and target combo on row 1.
		buttonGroup = new ButtonGroup();
		mainPanel = new JPanel();
		groupPanel = new JPanel();
		contentPanel = new JPanel();
		infoLabel = new JLabel();
		label = new JLabel();
		fromCotaCombo = new JComboBox<CotaTva>();
		laLabel = new JLabel();
		toCotaCombo = new JComboBox<CotaTva>();
		buttonPanel = new JPanel();
		modifyButton = new JButton();
		cancelButton = new JButton();
		GridBagConstraints gridBagConstraints;

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Modifica cota TVA");
		setMinimumSize(new Dimension(500, 250));
		setPreferredSize(new Dimension(500, 250));
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent evt) {
				onWindowOpened(evt);
			}
		});
		getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(),
				javax.swing.BoxLayout.LINE_AXIS));

		mainPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder(BorderFactory.createTitledBorder("")));
		mainPanel.setMinimumSize(new Dimension(550, 300));
		mainPanel.setPreferredSize(new Dimension(410, 300));
		mainPanel.setLayout(new GridBagLayout());

		groupPanel
				.setBorder(javax.swing.BorderFactory
						.createTitledBorder("Modificati cota TVA a produselor"));
		groupPanel.setLayout(new GridBagLayout());

		contentPanel.setLayout(new GridBagLayout());

		// The HTML sentence ends with a comma and is continued by the label and combos on the row
		// below, so together they read as one instruction.
		infoLabel.setText("<html>Inainte de aceasta operatiune, pe gestiunile de tip Magazin, asigurati-va ca ati generat Procesul verbal de modificare de preturi, din meniul <b>Operatiuni > Modificare Pret</b>. <br/>Daca ati generat deja acest document,</html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = .01;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		contentPanel.add(infoLabel, gridBagConstraints);

		label.setText("Modificati cota TVA pentru produsele care au");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(15, 10, 10, 5);
		contentPanel.add(label, gridBagConstraints);

		fromCotaCombo.setMinimumSize(new Dimension(90, 20));
		fromCotaCombo.setName("");
		fromCotaCombo.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(15, 5, 10, 5);
		contentPanel.add(fromCotaCombo, gridBagConstraints);

		laLabel.setText("la");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(15, 10, 10, 5);
		contentPanel.add(laLabel, gridBagConstraints);

		toCotaCombo.setMinimumSize(new Dimension(90, 20));
		toCotaCombo.setName("cCoteTVA");
		toCotaCombo.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(15, 5, 10, 5);
		contentPanel.add(toCotaCombo, gridBagConstraints);

		// Placing contentPanel at row 1 with weightx lets it stretch horizontally when the dialog
		// is resized.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.01;
		groupPanel.add(contentPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(groupPanel, gridBagConstraints);

		buttonPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder(""));
		buttonPanel.setMinimumSize(new Dimension(273, 36));
		buttonPanel.setPreferredSize(new Dimension(165, 36));
		buttonPanel.setLayout(new GridBagLayout());

		modifyButton.setText("Modifica");
		modifyButton.setIcon(new ImageIcon("./images/buttons/ico_percentage.png"));
		modifyButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				modifyCotaTva(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		buttonPanel.add(modifyButton, gridBagConstraints);

		cancelButton.setText("Renunta");
		cancelButton.setIcon(new ImageIcon("./images/buttons/ico_iesire.png"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onCancel(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		buttonPanel.add(cancelButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(buttonPanel, gridBagConstraints);

		getContentPane().add(mainPanel);

		pack();
	}
	
	/**
	 * Modifies the cota TVA
	 *
	 * @param evt ActionEvent
	 */
	private void modifyCotaTva(ActionEvent evt)  {
		// Both rates are read from the current selections, and equality is judged by tva_id, not
		// by object identity. For example, choosing the same entry in both combos triggers the
		// error and leaves the table untouched.
		CotaTva fromTVA = fromCotaCombo.getItemAt( fromCotaCombo.getSelectedIndex() );
		CotaTva toTVA = toCotaCombo.getItemAt( toCotaCombo.getSelectedIndex() );
		if( fromTVA.getTvaId() == toTVA.getTvaId() ) {
			Messages.showError(this, "Cotele trebuie sa fie diferite", "Eroare");
			return;
		}
		try {
			// The first placeholder receives the new id and the second the old one. Only rows with
			// is_serviciu = 0 change. Unlike the count in the constructor, there is no filter on
			// deleted, so deleted articles with the source rate are updated too.
			DBAccess.fetchUidWithParams("update articole set tva_id = ? where tva_id = ? AND is_serviciu = 0 ", new Object[]{ toTVA.getTvaId(), fromTVA.getTvaId() });
			// The dialog closes only after a successful update. On SQLException the catch below
			// leaves it open, so the user can pick other rates and retry.
			Messages.showWarning(this, "Modificarea fost efectuata", "");
			dispose();
		} catch (SQLException e) {
			e.printStackTrace();
			Messages.showError(this, "Eroare schimbare cota", "Eroare");
		}
	}

	/**
	 * @param evt ActionEvent
	 */
	private void onCancel(ActionEvent evt) {
		// Closes without touching the database.
		dispose();
	}

	/**
	 * @param evt ActionEvent
	 */
	private void onWindowOpened(WindowEvent evt) {
		// nothing to do
	}

	/**
	 * @param args String[]
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	private ButtonGroup buttonGroup;
	private JButton cancelButton;
	private JButton modifyButton;
	private JComboBox<CotaTva> fromCotaCombo;
	private JComboBox<CotaTva> toCotaCombo;
	private JLabel label;
	private JLabel laLabel;
	private JLabel infoLabel;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JPanel groupPanel;
	private JPanel contentPanel;
	
	/**
	 * Custom renderer for TVA code, it will make TVA for 24 to gray if TVA20 parms is set
	 *
	 */
	public class CoteListCellRenderer extends DefaultListCellRenderer {
		/**
		 * Swing calls this for every list row and for the combo's closed display (index -1), so a
		 * fresh Config is read on each paint. Changing the flag affects the next repaint without
		 * rebuilding the combos. Gray entries can still be selected.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The superclass resets the foreground of its shared label on every call, so a gray
			// color set for one 24% row does not carry over to the next rows rendered.
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if( (new Config()).getValue( "is_vatcode20_default" ).equals( "true" ) && value != null && value instanceof CotaTva && ((CotaTva)value).getProcent() == 24) {
				Color fc = c.getForeground();
				try {
					fc = Color.GRAY;
				} catch (Exception e) {
					e.printStackTrace();
					fc = Color.GRAY;
				}
				c.setForeground(fc);
			}
			return c;
		}
	}

}
