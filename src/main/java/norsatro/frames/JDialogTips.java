/*
 * Shows a modal dialog with an HTML tip and an information icon, plus buttons to load another tip
 * or close. One constructor shows a general tip and loads the startup checkbox from the "tips"
 * setting. The other shows the tip for a given id, and for ids below 1 it turns into a plain
 * warning. Toggling the checkbox by hand writes the "tips" setting back.
 */
package norsatro.frames;

import javax.swing.JDialog;

import norsatro.Messages;
import norsatro.db.beans.Tip;

/**
 * Show a dialog tip with the ability to display another tip
 */
public class JDialogTips extends JDialog {
	private javax.swing.JButton closeButton;
	private javax.swing.JButton nextTipButton;
	private javax.swing.JCheckBox showTipsCheck;
	private javax.swing.JEditorPane tipPane;
	private javax.swing.JLabel iconLabel;
	private javax.swing.JPanel buttonPanel;

	/** Creates new form JDialogTips */
	public JDialogTips(java.awt.Frame parent, boolean modal) {
		// Always modal; the modal argument is not read.
		super(parent, true);
		initComponents();
		setLocationRelativeTo(parent);
		tipPane.setText(Tip.getTip());
		// The checkbox reflects the stored "tips" value: it is checked only when that value equals
		// "true".
		showTipsCheck.setSelected((new norsatro.Config()).getValue("tips").equals("true"));
		closeButton.requestFocusInWindow();
	}
	
	/**
	 * Shows the tip stored for this id. The checkbox keeps the checked default from
	 * initComponents, since it is not loaded from the setting here.
	 */
	public JDialogTips(java.awt.Window parent, int id){
		super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		initComponents();
		setLocationRelativeTo(parent);
		tipPane.setText(norsatro.db.beans.Tip.getTip(id));
		// An id below 1 hides both the next-tip button and the checkbox, and the window title is
		// changed to "Atentie".
		if(id<1){
			nextTipButton.setVisible(false);
			showTipsCheck.setVisible(false);
			setTitle("Atentie");
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Builds the grid layout: the icon at column 0 and the tip pane at column 1 in row 0, the
		// checkbox in row 1, and the buttons in row 2, with rows 1 and 2 spanning both columns.
		tipPane = new javax.swing.JEditorPane();
		iconLabel = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		nextTipButton = new javax.swing.JButton();
		closeButton = new javax.swing.JButton();
		showTipsCheck = new javax.swing.JCheckBox();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Sfaturi de folosire a programului");
		getContentPane().setLayout(new java.awt.GridBagLayout());

		tipPane.setBackground(new java.awt.Color(255, 255, 204));
		tipPane.setBorder(javax.swing.BorderFactory.createEtchedBorder(java.awt.Color.white, java.awt.Color.lightGray));
		// Tip text is rendered as HTML and is read-only.
		tipPane.setContentType("text/html");
		tipPane.setEditable(false);
		tipPane.setPreferredSize(new java.awt.Dimension(450, 150));
		tipPane.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				onKeyPressed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		// Only the tip pane has weights and BOTH fill, so it alone absorbs extra space when the
		// window grows.
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(tipPane, gridBagConstraints1);

		iconLabel.setBackground(new java.awt.Color(255, 255, 255));
		iconLabel.setIcon(new javax.swing.ImageIcon("./images/dialogs/icon_info.png"));
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(iconLabel, gridBagConstraints1);

		nextTipButton.setText("Alt sfat");
		nextTipButton.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif"));
		nextTipButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onNextTip(evt);
			}
		});

		buttonPanel.add(nextTipButton);

		closeButton.setText("Inchide");
		closeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCloseClicked(evt);
			}
		});

		buttonPanel.add(closeButton);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(buttonPanel, gridBagConstraints1);

		// Checked by default; the first constructor then overrides it from the setting.
		showTipsCheck.setSelected(true);
		showTipsCheck.setText("Afiseaza sfaturi la pornirea programului");
		showTipsCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		showTipsCheck.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onShowTipsToggled(evt);
			}
		});
		// Saving is tied to the action event, which Swing fires only on user clicks, so the
		// programmatic setSelected in the constructor writes nothing.
		showTipsCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveShowTipsSetting(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(13, 22, 11, 4);
		getContentPane().add(showTipsCheck, gridBagConstraints1);

		pack();
	}

	private void onCloseClicked(java.awt.event.ActionEvent evt) {
		dispose();
	}

	private void onShowTipsToggled(java.awt.event.ItemEvent evt) {
	}

	/**
	 * Replaces the shown text with whatever Tip.getTip returns next.
	 */
	private void onNextTip(java.awt.event.ActionEvent evt) {
		tipPane.setText(Tip.getTip());
	}

	/**
	 * Unchecking shows a notice about re-enabling before writing "false"; checking writes "true".
	 */
	private void saveShowTipsSetting(java.awt.event.ActionEvent evt) {
		if (!showTipsCheck.isSelected()) {
			Messages.showSuccess(this,
				"Puteti reactiva afisarea sfaturilor din configurari generale!",
				"Atentie");
			(new norsatro.Config()).setValue("tips", "false");
		} else {
			(new norsatro.Config()).setValue("tips", "true");
		}
	}

	private void onKeyPressed(java.awt.event.KeyEvent evt) {
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(java.lang.String[] args) {
		// Opens the general-tip dialog on the event thread without a parent window.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new JDialogTips(null, true).setVisible(true);
			}
		});
	}

}
