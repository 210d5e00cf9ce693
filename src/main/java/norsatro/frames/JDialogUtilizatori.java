/*
 * Manages application users in a Swing dialog: a form on top creates a user with username,
 * password, name, CNP and three rights, and a table below lists every user and lets the rights be
 * changed in place. Adding goes through saveUser, which checks the form, links or creates an
 * employee record (with its management row and document author), then inserts or overwrites the
 * user, after which the table reloads from User.getAllUsersObjs. The rights follow one chain in
 * both the form and the table: admin implies the issue and edit rights, losing issue removes edit
 * and admin, and losing edit removes admin. The user with id 1 cannot be deleted, and none of its
 * rights can be removed through the table. Moving focus onto a form field swaps the text shown in
 * the help pane.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Intocmitor;
import norsatro.db.beans.User;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.CheckBoxCellEditor;
import norsatro.swingutils.CheckBoxCellRenderer;
import norsatro.swingutils.EditDeleteButtonCell;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;
import norsatro.utils.Ajutor;

public class JDialogUtilizatori extends javax.swing.JDialog {

    private UtilizatoriTable userTable;
    private UtilizatoriTableModel userTableModel;
    /**
     * Index, inside each row array returned by User.getAllUsersObjs, of the user's database id;
     * setValueAt, deleteUser and editUser all read the id from this slot, so it must follow any
     * change to the row layout.
     */
    private int idColumn = 8;
    /**
     * Employee id that the next saved user will be linked to through angajat_user; -1 means none.
     * It is set by the prefilled constructor or by saveUser, and saveUser puts it back to -1 after
     * writing the link.
     */
    private int pendingEmployeeId = -1;

    /**
     * Wraps the original content pane and owns the help pane; the focus handlers write into it, so
     * it must exist before any form field can gain focus.
     */
    JPMainPane mainPane = null;

    /**
     * HTML snippets shown in the help pane: each field sets its own text on focus gain and puts
     * this default back on focus loss.
     */
    final static String helpDefault = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>";
    final static String helpUsername = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea dorita pentru utilizator. Este recomandat sa alegeti un nume reprezentativ si usor de retinut deoarece acesta va fi solicitat la logarea in program.</div>";
    final static String helpNameCnp = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti <b>Numele</b> si <b>CNP-ul</b>. Aceste informatii vor fi utilizate ca si date ale intocmitorului la emiterea de documente. De asemenea, la finalizarea operatiunii de adaugare a utilizatorului, pe baza acestor date va fi creat automat un angajat (vizibil in <b>Nomenclator angajati</b>).</div>";
    final static String helpPassword = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Parola</b> \u2013 se introduce succesiunea dorita de litere si/sau cifre care vor constitui parola (acesta va fi solicitata la logarea in program).</div>";
    final static String helpPasswordConfirm = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Parola</b> \u2013 se introduce succesiunea dorita de litere si/sau cifre care vor constitui parola (acesta va fi solicitata la logarea in program).</div>";
    final static String helpRights = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Prin bifarea casutei corespunzatoare atribuiti utilizatorului drept de administrator; de emitere documente ; de modificare si/sau stergere documente. Daca pentru un utilizator nu bifati niciun drept acesta va putea doar sa vizualizeze documentele emise de restul utilizatorilor, fara a putea face alte modificari in program.</div>";

    /** Creates the users dialog */
    public JDialogUtilizatori(java.awt.Frame parent, boolean modal) {

        super(parent, modal);

        setResizable(false);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        if (dim.width <= 1024) {
            // Small screens get a share of the screen, e.g. 1024x768 gives 95*1024/100 = 972 by
            // 768*85/100 = 652; larger screens get a fixed 1200x650.
            setPreferredSize(new Dimension(95 * dim.width / 100, dim.height * 85 / 100));
        } else {
            setPreferredSize(new Dimension(1200, 650));
        }

        setResizable(true);

        // Builds every component into the default content pane, so it must run before that pane is
        // taken and wrapped below.
        initComponents();

        JPanel main = (JPanel) getContentPane();
        mainPane = new JPMainPane(main);
        setContentPane(mainPane);

        // The help pane only exists once mainPane has been created, so this step has to follow the
        // wrapping.
        helpPanel.add(mainPane.getHelpPane());

        // The edit right starts disabled because the issue right starts unchecked; onEmitChanged
        // enables it once issue is ticked.
        editDeleteCheckBox.setEnabled(false);

        setLocationRelativeTo(parent);

	// The table was created in initComponents as a UtilizatoriTable; this field must be set before
	// any rendering, since the column 2 renderer is built with userTable.
	userTable = (UtilizatoriTable) table;

        userTableModel = new UtilizatoriTableModel();
 	userTable.setModel(userTableModel);

	// Puts the edit/delete buttons in the last column, the blank-headed eighth one in the model's
	// column names.
	new EditDeleteButtonCell(userTable, userTableModel.getColumnCount() - 1);

	userTable.updateColumnWidths();

    }

    /** Creates the users dialog pre-filled with an employee's name and CNP */
    public JDialogUtilizatori(java.awt.Frame parent, boolean modal, String nume, String CNP, int angajat_id) {

        super(parent, modal);

        setResizable(false);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        if (dim.width == 1024 && dim.height == 768) {
            // Sizing differs from the other constructor: 1024x768 gives 870 by 652, a screen wider
            // than 1280 gives 900 wide by 60% of the height (1920x1080 gives 900x648), and any
            // other size takes 80% of each side (1280x1024 gives 1024x819).
            setPreferredSize(new Dimension(85 * dim.width / 100, dim.height * 85 / 100));
        } else if (dim.width > 1280) {
            setPreferredSize(new Dimension(900, dim.height * 60 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 80 / 100));
        }

        setResizable(true);

        initComponents();

        JPanel main = (JPanel) getContentPane();
        mainPane = new JPMainPane(main);
        setContentPane(mainPane);

        helpPanel.add(mainPane.getHelpPane());

        // Remembered so that saveUser links the new user to this existing employee instead of
        // creating one or asking about a same-named one.
        pendingEmployeeId = angajat_id;
        editDeleteCheckBox.setEnabled(false);

        setLocationRelativeTo(parent);

	userTable = (UtilizatoriTable) table;

        userTableModel = new UtilizatoriTableModel();
 	userTable.setModel(userTableModel);

        // Prefills name and CNP; these are the values saveUser passes to Angajat.find.
        nameField.setText(nume);
        cnpField.setText(CNP);

	new EditDeleteButtonCell(userTable, userTableModel.getColumnCount() - 1);

	userTable.updateColumnWidths();

    }

    /**
     * Lays out the form on a grid whose rows are username 0, name 1, CNP 3, password 4, retype 5,
     * admin 6, issue 7 and edit 8, with the buttons on row 9, and wires each field's focus and
     * item listeners to the handlers further down.
     */
    private void initComponents()
    {
		java.awt.GridBagConstraints gridBagConstraints;

		upperPanel = new javax.swing.JPanel();
		formPanel = new javax.swing.JPanel();
		usernameLabel = new javax.swing.JLabel();
		usernameField = new javax.swing.JTextField();
		retypePasswordLabel = new javax.swing.JLabel();
		retypePasswordField = new javax.swing.JPasswordField();
		nameLabel = new javax.swing.JLabel();
		nameField = new javax.swing.JTextField();
		emitCheckBox = new javax.swing.JCheckBox();
		emitLabel = new javax.swing.JLabel();
		passwordLabel = new javax.swing.JLabel();
		passwordField = new javax.swing.JPasswordField();
		cnpLabel = new javax.swing.JLabel();
		cnpField = new javax.swing.JTextField();
		editLabel = new javax.swing.JLabel();
		editDeleteCheckBox = new javax.swing.JCheckBox();
		adminLabel = new javax.swing.JLabel();
		adminCheckBox = new javax.swing.JCheckBox();
		buttonPanel = new javax.swing.JPanel();
		helpButton = new javax.swing.JButton();
		addButton = new javax.swing.JButton();
		lowerPanel = new javax.swing.JPanel();
		tablePanel = new javax.swing.JPanel();
		// The table gets its own container panel at construction, so tablePanel has to be created
		// before it.
		table = new UtilizatoriTable(tablePanel);
		exitButton = new javax.swing.JButton();
		helpPanel = new javax.swing.JPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Utilizatori");
		getContentPane().setLayout(new java.awt.GridBagLayout());

		upperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		upperPanel.setLayout(new java.awt.GridBagLayout());

		formPanel.setLayout(new java.awt.GridBagLayout());

		usernameLabel.setText("Nume utilizator");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		formPanel.add(usernameLabel, gridBagConstraints);

		usernameField.setMinimumSize(new java.awt.Dimension(80, 20));
		usernameField.setPreferredSize(new java.awt.Dimension(150, 20));
		usernameField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onUsernameFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onUsernameFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(usernameField, gridBagConstraints);

		retypePasswordLabel.setText("Reintroduceti parola");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		formPanel.add(retypePasswordLabel, gridBagConstraints);

		retypePasswordField.setMinimumSize(new java.awt.Dimension(80, 20));
		retypePasswordField.setPreferredSize(new java.awt.Dimension(150, 20));
		retypePasswordField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onRetypeFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onRetypeFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(retypePasswordField, gridBagConstraints);

		nameLabel.setText("Nume");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		formPanel.add(nameLabel, gridBagConstraints);

		nameField.setMinimumSize(new java.awt.Dimension(80, 20));
		nameField.setPreferredSize(new java.awt.Dimension(150, 20));
		nameField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onNameFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onNameFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(nameField, gridBagConstraints);

		emitCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		emitCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		emitCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onEmitChanged(evt);
			}
		});
		emitCheckBox.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onEmitFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onEmitFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(emitCheckBox, gridBagConstraints);

		emitLabel.setText("Drept emitere document");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		formPanel.add(emitLabel, gridBagConstraints);

		passwordLabel.setText("Parola");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		formPanel.add(passwordLabel, gridBagConstraints);

		passwordField.setMinimumSize(new java.awt.Dimension(80, 20));
		passwordField.setPreferredSize(new java.awt.Dimension(150, 20));
		passwordField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onPasswordFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onPasswordFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(passwordField, gridBagConstraints);

		cnpLabel.setText("CNP");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		formPanel.add(cnpLabel, gridBagConstraints);

		cnpField.setMinimumSize(new java.awt.Dimension(80, 20));
		cnpField.setPreferredSize(new java.awt.Dimension(150, 20));
		cnpField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onCnpFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onCnpFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(cnpField, gridBagConstraints);

		editLabel.setText("Drept editare/stergere document");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		formPanel.add(editLabel, gridBagConstraints);

		editDeleteCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		editDeleteCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		editDeleteCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onEditChanged(evt);
			}
		});
		editDeleteCheckBox.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onEditFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onEditFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(editDeleteCheckBox, gridBagConstraints);

		adminLabel.setText("Drept administrator");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		formPanel.add(adminLabel, gridBagConstraints);

		adminCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		adminCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		adminCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onAdminChanged(evt);
			}
		});
		adminCheckBox.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onAdminFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onAdminFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		formPanel.add(adminCheckBox, gridBagConstraints);

		upperPanel.add(formPanel, new java.awt.GridBagConstraints());

		helpButton.setText("Ajutor adaugare utilizatori");
		helpButton.setIcon(new javax.swing.ImageIcon("./images/buttons/help.png"));
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showHelp(evt);
			}
		});

		buttonPanel.add(helpButton);

		addButton.setText("Adauga utilizator");
		addButton.setIcon(new javax.swing.ImageIcon("./images/buttons/client.png"));
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addUser(evt);
			}
		});

		buttonPanel.add(addButton);

		// The logged-in administrator's own password, name and CNP ("Date administrator").
		javax.swing.JButton adminDataButton = new javax.swing.JButton("Date administrator",
				new javax.swing.ImageIcon("./images/buttons/documents.gif"));
		adminDataButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The change-password dialog is modal, so the refresh only runs after it closes
				// and shows any name or CNP change.
				new JDialogChangePass(JDialogUtilizatori.this, true).setVisible(true);
				refreshTable();
			}
		});
		buttonPanel.add(adminDataButton);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 3;
		upperPanel.add(buttonPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		// Goes in the first cell of the content pane's grid; the table part goes on grid row 1 and
		// the help panel on grid row 4.
		getContentPane().add(upperPanel, gridBagConstraints);

		lowerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		lowerPanel.setLayout(new java.awt.GridBagLayout());

		tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.Y_AXIS));

		tablePanel.add(table);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		lowerPanel.add(tablePanel, gridBagConstraints);

		exitButton.setText("Iesire");
		exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeDialog(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(8, 8, 8, 8);
		lowerPanel.add(exitButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		getContentPane().add(lowerPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		getContentPane().add(helpPanel, gridBagConstraints);

		pack();
    }

    private void closeDialog(java.awt.event.ActionEvent evt) {
	dispose();
    }

    /**
     * Does nothing more when saveUser refuses the form, so the typed values stay for correction;
     * on success the form is cleared before the table reloads.
     */
    private void addUser(java.awt.event.ActionEvent evt) {

		if(saveUser() == false) {
			return;
		}

		clearForm();

		UtilizatoriTableModel tableModel = (UtilizatoriTableModel) userTable.getModel();
		tableModel.refreshData();

		// Selects the last row, where the new user is expected to appear after reloading; for an
		// empty model this passes -1 as the interval.
		userTable.getSelectionModel().setSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);

		// The table itself is the Runnable here, so its run method is queued on the event thread
		// after the selection change.
		SwingUtilities.invokeLater(userTable);

		Messages.showSuccess(this, "Utilizatorul a fost adaugat cu succes!", "Adaugare utilizator");

    }

    /**
     * Unticking the issue right also unticks and disables the edit right and unticks admin; each
     * setSelected that changes state fires that box's own listener, so onEditChanged runs as well.
     */
    private void onEmitChanged(java.awt.event.ItemEvent evt) {

		if(emitCheckBox.isSelected()) {
			editDeleteCheckBox.setEnabled(true);
		} else {
			editDeleteCheckBox.setSelected(false);
			editDeleteCheckBox.setEnabled(false);
			adminCheckBox.setSelected(false);
		}

    }

    /**
     * Only ticking admin does anything: it ticks issue first, whose listener enables the edit box,
     * and then ticks edit. Unticking admin leaves the other two as they are.
     */
    private void onAdminChanged(java.awt.event.ItemEvent evt) {

		boolean selected = adminCheckBox.isSelected();

		if(selected == false) {
			return;
		}

		emitCheckBox.setSelected(selected);
		editDeleteCheckBox.setSelected(selected);

    }

    /**
     * Unticking the edit right removes admin, keeping the rule that admin implies both other
     * rights.
     */
    private void onEditChanged(java.awt.event.ItemEvent evt) {

		if(editDeleteCheckBox.isSelected() == false) {
			adminCheckBox.setSelected(false);
		}

    }

    private void showHelp(java.awt.event.ActionEvent evt) {
		try {
			Ajutor.showHelp("Utilizatori.htm");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

    private void onUsernameFocusGained(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpUsername);
    }

    private void onUsernameFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
    }

    private void onNameFocusGained(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpNameCnp);
    }

    private void onCnpFocusGained(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpNameCnp);
    }

    private void onNameFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
    }

    private void onCnpFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
    }

    private void onPasswordFocusGained(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpPassword);
    }

    private void onPasswordFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
    }

    private void onRetypeFocusGained(java.awt.event.FocusEvent evt) {
    }

    private void onRetypeFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void onAdminFocusGained(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpRights);
    }

    private void onAdminFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
    }

    private void onEmitFocusGained(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpRights);
    }

    private void onEmitFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
    }

    private void onEditFocusGained(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpRights);
    }

    private void onEditFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
    }

	private class UtilizatoriTable extends SBJTable {

		public UtilizatoriTable(JPanel panel) {
			super(panel);
		}

		/**
		 * A new renderer is made on every call: column 2 (name) wraps over several lines, columns
		 * 0, 1 and 3 are plain labels, columns 4 to 6 show check boxes, and the rest fall back to
		 * the base table.
		 */
		public TableCellRenderer getCellRenderer(int row, int column) {
			if(column == 2) {
				// cell defined in MultiLineCellRenderer
				return new MultiLineCellRenderer(userTable);
			} else if(column < 4) {
				// cell defined in CellLabel
				return new CellLabel();
			} else if(column == 4) {
				// cell defined in CheckBoxCellRenderer
				return new CheckBoxCellRenderer();
			} else if(column == 5) {
				// cell defined in CheckBoxCellRenderer
				return new CheckBoxCellRenderer();
			} else if(column == 6) {
				// cell defined in CheckBoxCellRenderer
				return new CheckBoxCellRenderer();
			}

			return super.getCellRenderer(row, column);
		}

		/**
		 * Columns 4 to 6 get a new check box editor on every call; the model's isCellEditable
		 * still decides which of them can actually be edited.
		 */
		public TableCellEditor getCellEditor(int row, int column) {
			if(column == 4) {
				return new CheckBoxCellEditor();
			} else if(column == 5) {
				return new CheckBoxCellEditor();
			} else if(column == 6) {
				return new CheckBoxCellEditor();
			}

			return super.getCellEditor(row, column);
		}

		/**
		 * Hooks from the base table; this one passes the selected row to deleteUser, which can
		 * show an error or a confirmation dialog.
		 */
		@Override
		public void onRowChanged() {
			deleteUser(getSelectedRow());
		}

		/**
		 * Passes the selected row to editUser, which ignores -1.
		 */
		@Override
		public void onAfterLoad() {
			editUser(getSelectedRow());
		}

	}

	/**
	 * Table model over the rows from User.getAllUsersObjs; cell edits on the rights columns are
	 * written to the database at once through the outer update methods, and the related cells in
	 * the same row are changed to match.
	 */
	public class UtilizatoriTableModel extends SBAbstractTableModel {

	    public UtilizatoriTableModel() {

			columnNames = new String[] {"Nr. crt.", "Username", "Nume", "CNP", "Admin", "Drept emitere doc.", "Drept editare doc.", ""};
			// One width per entry in columnNames, in the same order; both arrays need to keep the
			// same length.
			preferredColumnWidths = new int[] {40, 60, 60, 80, 40, 100, 100, 40};

			syncData();

	    }

   	    /**
   	     * Only columns 5 (issue) and 6 (edit) and the button column 7 report as editable; the
   	     * Admin column 4 does not.
   	     */
   	    public boolean isCellEditable(int row, int col) {

			if(col >= 5) {
				return true;
			}

			return false;

	    }

		public void setValueAt(Object value, int row, int col) {

			if(row == -1) {
				return;
			}

			// Reads the row's user id from slot idColumn; the row arrays hold more entries than
			// the shown columns.
			int id = (Integer) data.get(row)[idColumn];

			if(col == 4) {
				Boolean newValue = (Boolean) value;
				Boolean oldValue = (Boolean) data.get(row)[4];
				// The user with id 1 cannot lose a right: the change is refused and returns before
				// the cell or database is touched.
				if(newValue == false && ((Integer) data.get(row)[idColumn]) == 1) {
				Messages.showError(JDialogUtilizatori.this, "Nu puteti modifica acest utilizator!", "Atentie");
				return;
				}

				// Granting admin also grants both other rights in the database and in cells 5 and
				// 6. Example: ticking admin for user 7 calls updateAdmin(7, true),
				// updateEmitRight(7, true) and updateEditRight(7, true).
				if(newValue.equals(oldValue) == false) {
					updateAdmin(id, newValue);
					if(newValue) {
						updateEmitRight(id, true);
						updateEditRight(id, true);
						data.get(row)[5] = true;
						data.get(row)[6] = true;
					}
				}
			}

			if(col == 5) {
				Boolean newValue = (Boolean) value;
				Boolean oldValue = (Boolean) data.get(row)[5];
				if(newValue == false && ((Integer) data.get(row)[idColumn]) == 1) {
				Messages.showError(JDialogUtilizatori.this, "Nu puteti modifica acest utilizator!", "Atentie");
				return;
				}

				// The database is written only when the value really changes, while the cascade
				// below runs on every false value.
				if(newValue.equals(oldValue) == false) {
					updateEmitRight((Integer) data.get(row)[idColumn], newValue);
				}

				// Losing the issue right takes admin away too and clears the edit cell in the row;
				// the edit right in the database is cleared as well.
				if(newValue == false) {
					updateAdmin(id, false);
					updateEditRight(id, false);
					data.get(row)[4] = false;
					data.get(row)[6] = false;
				}
			}

			// Edit right: unticking it removes admin (cell 4), and ticking it grants the issue
			// right as well, since edit requires issue.
			if(col == 6) {
				Boolean newValue = (Boolean) value;
				Boolean oldValue = (Boolean) data.get(row)[6];
				if(newValue == false && ((Integer) data.get(row)[idColumn]) == 1) {
				Messages.showError(JDialogUtilizatori.this, "Nu puteti modifica acest utilizator!", "Atentie");
				return;
				}

				if(newValue.equals(oldValue) == false) {
					updateEditRight((Integer) data.get(row)[idColumn], newValue);
				}

				if(newValue == false) {
					updateAdmin(id, false);
					data.get(row)[4] = false;
				}

				if(newValue) {
					data.get(row)[5] = true;
					updateEmitRight(id, true);
				}
			}

			// The edited cell is stored last, so it keeps the value just set even after the
			// cascades above have changed the neighbouring cells; the whole row is then redrawn.
			data.get(row)[col] = value;
			fireTableRowsUpdated(row, row);

		}

		public ArrayList<Object[]> getData() {
			// Each call queries the users again; syncData swaps the model's whole row list for the
			// result.
			return User.getAllUsersObjs();
		}

		@Override
		public void syncData() {
			data = getData();
		}

	}

	/**
	 * Checks the form, takes care of the matching employee and saves the user, returning false
	 * with an error or refusal message at the first check that fails; the username check comes
	 * before anything is written.
	 */
	public boolean saveUser() {

		if(usernameField.getText().trim().equals("")) {
			Messages.showError(this, "Campul nume utilizator este obligatoriu !", "Salvare utilizator");
			return false;
		}

		if(passwordField.getText().length() < 0) {
			Messages.showError(this, "Parola trebuie sa fie de minim 0 caractere!", "Salvare utilizator");
			return false;
		}

		// Compares the password field with the retype field as plain text; any difference rejects
		// the form.
		if(passwordField.getText().equals(retypePasswordField.getText()) == false) {
			Messages.showError(this, "Reintroduceti in mod corect parola!", "Salvare utilizator");
			return false;
		}

		// The id 0 is a placeholder: it is replaced below by either 1 or the new insert id before
		// the employee link is written.
		User user = new User(0, usernameField.getText(), passwordField.getText(), nameField.getText(), cnpField.getText(), adminCheckBox.isSelected(), emitCheckBox.isSelected(), editDeleteCheckBox.isSelected());

		if(User.userExists(user.getUserName())) {
			Messages.showError(this, "Exista deja un utilizator cu acest nume!", "Salvare utilizator");
			return false;
		}

		// With a name given, looks for an employee with this CNP and name: one that already has a
		// user is refused, a prefilled pendingEmployeeId is kept as is, and otherwise the user is
		// asked whether to link to the one found.
		if(nameField.getText().isEmpty() == false) {
			Angajat angajat = Angajat.find(cnpField.getText(), nameField.getText());

			if(angajat != null) {
				if(Angajat.getUserId(angajat.getAngajat_id()) != -1) {
					Messages.showError(this, "Exista deja un angajat cu acest nume care are configurat un utilizator.", "Salvare!");
					return false;
				} else if(pendingEmployeeId > 0) {
					// the user is attached to the employee given in "pendingEmployeeId"
				} else {
					int choice = Messages.askYesNo(this, "Exista deja un angajat cu acest nume. Utilizatorul creeat de d-voastra\nva fi atasat acelui angajat. Doriti sa continuati?", "Atentie!");
					// A yes answer has the same value as OK_OPTION in JOptionPane, so this
					// comparison treats yes as going on.
					if(choice != JOptionPane.OK_OPTION) {
						return false;
					}
					pendingEmployeeId = angajat.getAngajat_id();
				}
			} else {
					/* adaugare angajat si gestiune in DB */
					try {
						DBAccess.beginClientTransaction();

						angajat = new Angajat(-1, nameField.getText(), "", cnpField.getText());
						Angajat.insertAngajat(angajat);
						angajat.setAngajat_id(Common.getLastInsertId());

						DBAccess.fetchUidWithParams("INSERT INTO gestiuni (denumire, deleted, tip, descriere) VALUES (?,?,?,?)",
							new Object[] { angajat.getNume(), 'n', 4, "Ob Inventar Angajat" });

						int gestiuneId = Common.getLastInsertId();

						DBAccess.fetchUidWithParams("UPDATE angajati SET gestiune_id = ? WHERE angajat_id = ?",
							new Object[] { gestiuneId, angajat.getAngajat_id() });

						pendingEmployeeId = angajat.getAngajat_id();

						Intocmitor intocmitor = new Intocmitor(angajat.getNume(), angajat.getCnp());
						intocmitor.save();

						DBAccess.commitClientTransaction();
					} catch(SQLException ex) {
						ex.printStackTrace();
						DBAccess.rollbackClientTransaction();
					}
			}
		}

		// While the initial admin is still untouched and is the only user, a new admin user
		// overwrites the record with id 1 instead of adding a second user.
		if(adminCheckBox.isSelected() && User.isInitialAdminModified() == false && Common.getUsersCount() == 1) {
			// if the initial admin user is not modified yet and the table contains only it,
			// this user takes its place
			user.setId(1);
			User.updateUser(user);
		} else {
			User.insertUser(user);
			user.setId(Common.getLastInsertId());
		}

		try {
			// Writes the user–employee link only when an employee id is pending, then resets it so
			// that the next save starts without one.
			if(pendingEmployeeId > 0) {
				DBAccess.fetchUidWithParams("insert into angajat_user(user_id, angajat_id) values(?,?)",
					new Object[] { user.getId(), pendingEmployeeId });
				pendingEmployeeId = -1;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return true;

	}

	public void refreshTable() {
		userTableModel.loadData();
	}

	/**
	 * Only the issue box is reset directly: unticking it runs onEmitChanged, which also clears
	 * edit and admin. When issue is already unticked, the other two are unticked as well, since
	 * admin and edit both need issue ticked.
	 */
	public void clearForm() {
		usernameField.setText("");
		passwordField.setText("");
		retypePasswordField.setText("");
		nameField.setText("");
		cnpField.setText("");
		emitCheckBox.setSelected(false);
	}

	/**
	 * Refuses to delete the user with id 1 and the logged-in user (same name and same id), then
	 * shows the edit/delete dialog; the row leaves the model only when that dialog reports
	 * confirmation, and the model is not reloaded.
	 */
	public void deleteUser(int row) {

		User user = User.getUser((Integer) userTableModel.getValueAt(row, idColumn));

		if(user.getId() == 1) {
			Messages.showError(this, "Nu puteti sterge acest utilizator!", "Atentie");
			return;
		}

		User userLogat = Common.getLoggedUser();
		if(userLogat != null) {
			if(userLogat.getNume().equals(user.getNume()) && (userLogat.getId() == user.getId())) {
				Messages.showError(this, "Nu puteti sterge utilizatorul logat!", "Atentie");
				return;
			}
		}

		// The dialog is created with its modal flag false, unlike in editUser.
		JDialogEditDeleteUser dialog = new JDialogEditDeleteUser(JDialogUtilizatori.this, false, user);
		dialog.setVisible(true);
		if(dialog.isConfirmed() == false) {
			return;
		}

		userTableModel.removeRow(row);
		userTableModel.fireTableRowsDeleted(row, row);

	}

	/**
	 * Opens the modal edit dialog for the row's user; after a confirmed edit the model reloads
	 * from the database and the same row index is selected again.
	 */
	public void editUser(int row) {

		if(row == -1) {
			return;
		}

		User user = User.getUser((Integer) userTableModel.getValueAt(row, idColumn));

		JDialogEditDeleteUser dialog = new JDialogEditDeleteUser(JDialogUtilizatori.this, true, user);
		dialog.setVisible(true);
		if(dialog.isConfirmed() == false) {
			return;
		}

		userTableModel.refreshData();
		userTable.getSelectionModel().setSelectionInterval(row, row);

	}

	/**
	 * The three update methods pass one right of one user id straight to User, so setValueAt works
	 * only with ids and booleans.
	 */
	public void updateAdmin(int id, boolean admin) {
		User.updateAdmin(id, admin);
	}

	public void updateEmitRight(int id, boolean dreptEmitere) {
		User.updateCanIssue(id, dreptEmitere);
	}

	public void updateEditRight(int id, boolean dreptEditare) {
		User.updateCanEdit(id, dreptEditare);
	}

	private javax.swing.JButton addButton;
	private javax.swing.JButton exitButton;
	private javax.swing.JButton helpButton;
	private javax.swing.JCheckBox adminCheckBox;
	private javax.swing.JCheckBox editDeleteCheckBox;
	private javax.swing.JCheckBox emitCheckBox;
	private javax.swing.JLabel emitLabel;
	private javax.swing.JLabel editLabel;
	private javax.swing.JLabel adminLabel;
	private javax.swing.JLabel usernameLabel;
	private javax.swing.JLabel retypePasswordLabel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JLabel passwordLabel;
	private javax.swing.JLabel cnpLabel;
	private javax.swing.JPanel helpPanel;
	private javax.swing.JPanel formPanel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel upperPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel lowerPanel;
	private javax.swing.JTextField cnpField;
	private javax.swing.JTextField nameField;
	private javax.swing.JTextField passwordField;
	private javax.swing.JTextField retypePasswordField;
	private javax.swing.JTextField usernameField;
	private javax.swing.JTable table;

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
	// Starts the dialog with no parent frame, on the event dispatch thread as Swing requires.
	java.awt.EventQueue.invokeLater(new Runnable() {
	    public void run() {
		new JDialogUtilizatori(null, true).setVisible(true);
	    }
	});
    }

}
