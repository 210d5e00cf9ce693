/*
 * Shows a client's identity, address, bank and contact details in a read-only dialog that a single
 * OK button closes. Each constructor first builds the widget grid through initComponents and then
 * fills the fields. One constructor queries the clienti table by CIF and takes the contact data
 * from its arguments. The other copies a ready-made row array. initComponents must run before any
 * field is touched, because it creates every component. A main method opens the dialog on its own
 * on the event thread.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.db.DBAccess;

public class JDialogDateContactClienti extends javax.swing.JDialog{

	/**
	 * Every widget is created in initComponents. The constructors only set texts and borders on
	 * them, so these fields stay null until initComponents has run.
	 */
	protected JButton okButton;
	protected JLabel codClientLabel;
	protected JLabel denumireLabel;
	protected JLabel bancaLabel;
	protected JLabel emailLabel;
	protected JLabel persContactLabel;
	protected JLabel telefonLabel;
	protected JLabel cifLabel;
	protected JLabel regComLabel;
	protected JLabel adresaLabel;
	protected JLabel localitateLabel;
	protected JLabel judetLabel;
	protected JLabel taraLabel;
	protected JLabel ibanLabel;
	/**
	 * Holds all labels and values in a two-column GridBag grid and receives the titled border that
	 * each constructor sets.
	 */
	protected JPanel mainPanel;
	protected JScrollPane adresaScrollPane;
	protected JScrollPane denumireScrollPane;
	/**
	 * Name and address use wrapping text areas inside fixed-size scroll panes because their text
	 * can be longer than one 150-pixel line.
	 */
	protected JTextArea adresaArea;
	protected JTextArea denumireArea;
	protected JTextField bancaField;
	protected JTextField cifField;
	protected JTextField codClientField;
	protected JTextField emailField;
	protected JTextField ibanField;
	protected JTextField judetField;
	protected JTextField localitateField;
	protected JTextField persContactField;
	protected JTextField regComField;
	protected JTextField taraField;
	protected JTextField telefonField;

	/**
	 * Looks up the client by CIF and copies the stored columns into the fields. Email, contact
	 * person and phone come from the arguments rather than from the database row.
	 */
	public JDialogDateContactClienti(Window parent, boolean modal, String cif, String client_email,
		String client_pers_contact, String client_telefon) {
		// APPLICATION_MODAL blocks input to every other window of the application while the dialog
		// is shown.
		super(parent, ModalityType.APPLICATION_MODAL);
		initComponents();
		this.setTitle("Date Client");

		mainPanel.setBorder(BorderFactory.createTitledBorder("Vizualizare date client"));
		// Runs after initComponents has packed the dialog, so the centering uses the dialog's real
		// size.
		this.setLocationRelativeTo(parent);
		ResultSet rs;
		try {
			// The CIF goes through Common.quoteSql before it is joined into the query text.
			rs = DBAccess.queryRows("select * from clienti where cif=" + Common.quoteSql(cif));

			// Only the first matching row is used, because the break leaves the loop after one
			// pass. With no match, every field keeps its empty initial text. That includes the
			// three contact fields, which are set only inside the loop.
			while (rs.next()) {
				denumireArea.setText(rs.getString("denumire"));
				cifField.setText(rs.getString("cif"));
				regComField.setText(rs.getString("reg_com"));
				codClientField.setText(rs.getString("cod_client"));
				adresaArea.setText(rs.getString("adresa"));
				localitateField.setText(rs.getString("localitate"));
				judetField.setText(rs.getString("judet"));
				taraField.setText(rs.getString("tara"));
				ibanField.setText(rs.getString("IBAN"));
				bancaField.setText(rs.getString("banca"));
				// These three values come from the caller's arguments, not from the clienti row.
				emailField.setText(client_email);
				persContactField.setText(client_pers_contact);
				telefonField.setText(client_telefon);

				break;
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the fields from an already loaded row, so no database access happens here. The array
	 * needs at least 13 elements (indexes 0 to 12), or an ArrayIndexOutOfBoundsException is
	 * thrown. Null elements show as empty text. Modality follows the modal argument.
	 */
	public JDialogDateContactClienti(Dialog parent, boolean modal, Object[] row) {
		super(parent, modal);
		initComponents();

		this.setTitle("Date Client");
		this.setLocationRelativeTo(parent);

		mainPanel.setBorder(BorderFactory.createTitledBorder("Vizualizare date client"));

		Common.enableTabNavigation(adresaArea);

		// Indexes 7, 8 and 9 feed bancaField, ibanField and taraField, which is the reverse of
		// their on-screen order (tara, IBAN, banca). All other indexes follow the screen from top
		// to bottom, for example index 4 to the address in row 5.
		denumireArea.setText(row[0] == null?"":row[0].toString());
		cifField.setText(row[1] == null?"":row[1].toString());
		regComField.setText(row[2] == null?"":row[2].toString());
		codClientField.setText(row[3] == null?"":row[3].toString());
		adresaArea.setText(row[4] == null?"":row[4].toString());
		localitateField.setText(row[5] == null?"":row[5].toString());
		judetField.setText(row[6] == null?"":row[6].toString());
		taraField.setText(row[9] == null?"":row[9].toString());
		ibanField.setText(row[8] == null?"":row[8].toString());
		bancaField.setText(row[7] == null?"":row[7].toString());
		emailField.setText(row[10] == null?"":row[10].toString());
		persContactField.setText(row[11] == null?"":row[11].toString());
		telefonField.setText(row[12] == null?"":row[12].toString());
	}

	/**
	 * Creates every component and lays them out with labels in column 0 and values in column 1, in
	 * rows 1 through 14; row 0 is unused. Each component gets a new GridBagConstraints, so an
	 * anchor or inset set for one cell never carries over to the next. Only gridx and gridy decide
	 * position, so the address pane, name pane and judet field, added last, still land in rows 5,
	 * 1 and 7.
	 */
	private void initComponents() {
		mainPanel = new JPanel();
		denumireLabel = new JLabel();
		cifLabel = new JLabel();
		cifField = new JTextField();
		regComLabel = new JLabel();
		regComField = new JTextField();
		codClientLabel = new JLabel();
		codClientField = new JTextField();
		adresaLabel = new JLabel();
		localitateLabel = new JLabel();
		localitateField = new JTextField();
		judetLabel = new JLabel();
		taraLabel = new JLabel();
		taraField = new JTextField();
		ibanLabel = new JLabel();
		ibanField = new JTextField();
		bancaLabel = new JLabel();
		bancaField = new JTextField();
		emailLabel = new JLabel();
		emailField = new JTextField();
		persContactLabel = new JLabel();
		persContactField = new JTextField();
		telefonLabel = new JLabel();
		telefonField = new JTextField();
		okButton = new JButton();
		adresaScrollPane = new JScrollPane();
		adresaArea = new JTextArea();
		denumireScrollPane = new JScrollPane();
		denumireArea = new JTextArea();
		judetField = new JTextField();

		// Closing through the window's close button frees the dialog the same way the OK button
		// does.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		mainPanel.setLayout(new java.awt.GridBagLayout());

		denumireLabel.setText("Denumire client");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// The larger top inset of 10 on row 1 keeps the first row away from the titled border. The
		// name pane uses the same inset, so both cells line up.
		gridBagConstraints.insets = new Insets(10, 4, 4, 4);
		mainPanel.add(denumireLabel, gridBagConstraints);

		cifLabel.setText("CIF");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(cifLabel, gridBagConstraints);

		// Every value field is read-only and pinned to 150x20 as both minimum and preferred size.
		// This keeps a fixed 150-pixel width whether the field is empty or filled and whether the
		// window is large or small.
		cifField.setEditable(false);
		cifField.setMinimumSize(new Dimension(150, 20));
		cifField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(cifField, gridBagConstraints);

		regComLabel.setText("Reg com");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(regComLabel, gridBagConstraints);

		regComField.setEditable(false);
		regComField.setMinimumSize(new Dimension(150, 20));
		regComField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(regComField, gridBagConstraints);

		codClientLabel.setText("Cod client");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(codClientLabel, gridBagConstraints);

		codClientField.setEditable(false);
		codClientField.setMinimumSize(new Dimension(150, 20));
		codClientField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(codClientField, gridBagConstraints);

		adresaLabel.setText("Adresa");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(adresaLabel, gridBagConstraints);

		localitateLabel.setText("Localitate");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(localitateLabel, gridBagConstraints);

		localitateField.setEditable(false);
		localitateField.setMinimumSize(new Dimension(150, 20));
		localitateField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(localitateField, gridBagConstraints);

		judetLabel.setText("Judet");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(judetLabel, gridBagConstraints);

		taraLabel.setText("Tara");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(taraLabel, gridBagConstraints);

		taraField.setEditable(false);
		taraField.setMinimumSize(new Dimension(150, 20));
		taraField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(taraField, gridBagConstraints);

		ibanLabel.setText("IBAN");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(ibanLabel, gridBagConstraints);

		ibanField.setEditable(false);
		ibanField.setMinimumSize(new Dimension(150, 20));
		ibanField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(ibanField, gridBagConstraints);

		bancaLabel.setText("Banca");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(bancaLabel, gridBagConstraints);

		bancaField.setEditable(false);
		bancaField.setMinimumSize(new Dimension(150, 20));
		bancaField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(bancaField, gridBagConstraints);

		emailLabel.setText("E-mail");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(emailLabel, gridBagConstraints);

		emailField.setEditable(false);
		emailField.setMinimumSize(new Dimension(150, 20));
		emailField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(emailField, gridBagConstraints);

		persContactLabel.setText("Pers contact");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(persContactLabel, gridBagConstraints);

		persContactField.setEditable(false);
		persContactField.setMinimumSize(new Dimension(150, 20));
		persContactField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(persContactField, gridBagConstraints);

		telefonLabel.setText("Telefon");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(telefonLabel, gridBagConstraints);

		telefonField.setEditable(false);
		telefonField.setMinimumSize(new Dimension(150, 20));
		telefonField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(telefonField, gridBagConstraints);

		okButton.setText("OK");
		// The anonymous listener only forwards the event to onOkClicked, which disposes the
		// dialog.
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onOkClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// A 20-pixel top gap and a 15-pixel bottom gap set the OK button apart from the last data
		// row and from the panel's bottom edge.
		gridBagConstraints.insets = new Insets(20, 0, 15, 0);
		mainPanel.add(okButton, gridBagConstraints);

		// With no horizontal scroll bar and word wrapping on, a long address breaks into lines
		// within the 150-pixel width. It then scrolls only vertically once it passes the 50-pixel
		// height.
		adresaScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		adresaScrollPane.setMinimumSize(new java.awt.Dimension(150, 50));
		adresaScrollPane.setPreferredSize(new java.awt.Dimension(150, 50));

		// setColumns(20) and setRows(3) shape the area's own preferred size. The scroll pane's
		// fixed 150x50 size bounds what is visible at once.
		adresaArea.setBackground(new java.awt.Color(240, 240, 240));
		adresaArea.setColumns(20);
		adresaArea.setEditable(false);
		adresaArea.setLineWrap(true);
		adresaArea.setRows(3);
		adresaArea.setWrapStyleWord(true);
		adresaScrollPane.setViewportView(adresaArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
		mainPanel.add(adresaScrollPane, gridBagConstraints);

		// The name pane gets the same fixed 150x50 size as the address pane, so long client names
		// wrap and scroll vertically instead of widening column 1.
		denumireScrollPane.setMinimumSize(new java.awt.Dimension(150, 50));
		denumireScrollPane.setPreferredSize(new java.awt.Dimension(150, 50));

		denumireArea.setBackground(new java.awt.Color(240, 240, 240));
		denumireArea.setEditable(false);
		denumireArea.setLineWrap(true);
		denumireArea.setWrapStyleWord(true);
		denumireScrollPane.setViewportView(denumireArea);

		// No anchor is set here, so the name pane uses the default CENTER anchor in its cell,
		// unlike the NORTHWEST cells around it.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(10, 4, 4, 4);
		mainPanel.add(denumireScrollPane, gridBagConstraints);

		judetField.setEditable(false);
		judetField.setMinimumSize(new Dimension(150, 20));
		judetField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		mainPanel.add(judetField, gridBagConstraints);

		// The content pane's GroupLayout lets mainPanel stretch in both directions. Its preferred
		// size is 403x517 and its maximum is Short.MAX_VALUE, so resizing the dialog resizes the
		// panel with it.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 403, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE));

		// pack sizes the dialog to the layout's preferred size (the 403x517 panel plus window
		// decorations) before the constructors center it.
		this.pack();
	}

	/**
	 * Only disposes the dialog. When the dialog is modal, the caller's setVisible(true) returns at
	 * this point.
	 */
	private void onOkClicked(ActionEvent evt) {
		dispose();
	}

	/**
	 * Opens the dialog on the Swing event thread with a new JFrame that is never shown as parent
	 * and empty contact strings, to view the layout on its own.
	 */
	public static void main(String[] args) {
		java.awt.EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				JDialogDateContactClienti dialog = new JDialogDateContactClienti(new javax.swing.JFrame(), true, null, "", "", "");
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						// Closing the window through its close button ends the program.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

}
