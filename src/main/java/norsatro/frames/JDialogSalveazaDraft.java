/*
 * Shows a dialog asking whether to save a draft, with the document text in a scrolling pane and
 * three buttons that each store an answer code in raspuns and dispose the window. The expected
 * order is: construct, call setTexts, call setVisible(true), then read getRaspuns; when the dialog
 * is modal, setVisible(true) returns only after one of the button handlers or the title-bar close
 * has disposed it. The checkbox is independent of the answer: each toggle immediately writes
 * "true" or "false" under the key show_fereastra_save_draft through a fresh Config.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import norsatro.Config;
import norsatro.Messages;

public class JDialogSalveazaDraft extends javax.swing.JDialog {
	/**
	 * Answer code read by the caller. Closing from the title bar runs no handler, so the code
	 * keeps its last value, which is -1 after construction or after setTexts.
	 */
	private int raspuns = -1; // 1-yes, 0-cancel, -1-back - valoarea selectata

	public JDialogSalveazaDraft(javax.swing.JDialog parent, boolean modal) {
		super(parent,modal);
		
		initComponents();
	}
	
	/**
	 * Fills the dialog for one use: it puts the document in the text pane and relabels the
	 * buttons, replacing the " Da " label from initComponents with "Salveaza". It also resets
	 * raspuns to -1, so a reused instance does not report the previous answer if the user just
	 * closes the window.
	 */
	public void setTexts(String document) {
		backButton.setVisible(true);
		textPane.setVisible(true);
		textPane.setText(document);

		cancelButton.setText("Renunta");
		saveButton.setText("Salveaza");

		backButton.setText("Inapoi");

		/*optional*/ setTitle("Atentie");
		/*optional*/ iconLabel.setText( "" );
		/*optional*/ iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_question.png") );

		// default
		raspuns = -1;
	}
	
	/**
	 * Meaningful only once the dialog has closed. Before that, it returns the -1 default or a
	 * stale code.
	 */
	public int getRaspuns() {
		return this.raspuns;
	}

	/**
	 * Builds a 3x2 GridBag grid on the content pane. Row 0 holds the icon panel in column 0 and
	 * the text panel spanning columns 1-2. Row 1 holds the button panel spanning columns 0-1 and
	 * the checkbox in column 2. The final pack sizes the window from the preferred sizes set here.
	 */
	private void initComponents() {
		int x, y;

		// Initialize data members ------------------------------------------------------------------
		iconPanel = new javax.swing.JPanel();
		iconLabel = new javax.swing.JLabel();
		contentPanel = new javax.swing.JPanel();
		scrollPane = new javax.swing.JScrollPane();
		textPane = new javax.swing.JTextPane();
		showAlwaysCheckBox = new javax.swing.JCheckBox();
		buttonPanel = new javax.swing.JPanel();
		saveButton = new javax.swing.JButton();
		backButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		// Frame settings ---------------------------------------------------------------------------
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setIconImage( null );
		setIconImages(null);
		getContentPane().setLayout(new java.awt.GridBagLayout());

		// Initialization of Panels ---------------------------------------------------------------
		// iconPanel settings ----------------------
		iconPanel.setBackground(new java.awt.Color(255, 255, 255));
		iconPanel.setLayout(new java.awt.GridBagLayout());

		iconLabel.setBackground(new java.awt.Color(255, 255, 255));
		iconLabel.setOpaque( true );

		GridBagConstraints gridBagConstraints;

		x=0; y=0;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = x; gridBagConstraints.gridy = y;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 0.10;
		iconPanel.add(iconLabel, gridBagConstraints);
		
		x=0; y=0;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = x; gridBagConstraints.gridy = y;
		gridBagConstraints.ipadx = 20; gridBagConstraints.ipady = 20;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(iconPanel, gridBagConstraints);
		
		// contentPanel settings -------------------------------------------------------------------
		contentPanel.setLayout( new javax.swing.BoxLayout( contentPanel, javax.swing.BoxLayout.PAGE_AXIS ) );
		
		scrollPane.setBorder( null );
		
		textPane.setBorder(null);
		textPane.setText( "x         x             x                   x                          x                                  x                                     x            x                           x                        x                                                x                          x");
		textPane.setAutoscrolls(false);
		// A non-focusable text pane never receives key events, so the user cannot type into the
		// shown document.
		textPane.setFocusable(false);
		textPane.setMinimumSize(new Dimension(100, 50));
		// The pack at the end of initComponents sizes the window from this 150x100 preferred size
		// plus the ipadx/ipady padding of the cell, not from the length of the text.
		scrollPane.setPreferredSize(new Dimension(150, 100));
		scrollPane.setViewportView(textPane);
		contentPanel.add(scrollPane);

		x=1; y=0;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = x; gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 100; gridBagConstraints.ipady = 20;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
		getContentPane().add(contentPanel, gridBagConstraints);
	
		
		// checkbox settings -------------------------
		x=2; y=1;
		// The box always starts ticked, whatever is stored in the configuration. The stored value
		// changes only when the user clicks the box.
		showAlwaysCheckBox.setSelected( true );
		showAlwaysCheckBox.setText("Afiseaza intotdeauna aceasta fereastra");
		showAlwaysCheckBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onShowAgainChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = x; gridBagConstraints.gridy = y;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(13, 22, 11, 10);
		getContentPane().add(showAlwaysCheckBox, gridBagConstraints);

		// buttonPanel settings --------------------------
		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		saveButton.setText(" Da ");
		saveButton.setMinimumSize(new java.awt.Dimension(60, 23));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onYes(evt);
			}
		});
		buttonPanel.add(saveButton);

		backButton.setText("Inapoi");
		backButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onBack(evt);
			}
		});
		buttonPanel.add(backButton);

		
		cancelButton.setText("Renunta");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onCancel(evt);
			}
		});
		buttonPanel.add(cancelButton);

		x=0; y=1;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = x; gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 30;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(buttonPanel, gridBagConstraints);

		pack();
	}

	/**
	 * Unticking shows a warning that the window can be turned back on from the general settings,
	 * then stores "false". Ticking again stores "true". The values are written as strings, not
	 * booleans.
	 */
	private void onShowAgainChanged(java.awt.event.ActionEvent evt) {
		String msg = "Puteti reactiva afisarea ferestrei de previzualizare din configurari generale!";
		
		if( !showAlwaysCheckBox.isSelected() ) {
			Messages.showWarning(this, msg, "Atentie");
			Config config = new Config();
			config.setValue("show_fereastra_save_draft", "false");
		} else {
			Config config = new Config();
			config.setValue("show_fereastra_save_draft", "true");
		}
	}
	
	/**
	 * Code 1 means save. dispose() closes the window and lets a blocked modal setVisible(true)
	 * return to the caller.
	 */
	private void onYes(java.awt.event.ActionEvent evt) {
		raspuns = 1;
		dispose();
	}
	
	/**
	 * Code -1 means go back, the same value the caller sees when the window is simply closed.
	 */
	private void onBack(java.awt.event.ActionEvent evt) {
		raspuns = -1;
		dispose();
	}

	/**
	 * Code 0 means discard.
	 */
	private void onCancel(java.awt.event.ActionEvent evt) {
		raspuns = 0;
		dispose();
	}
	
		
	/**
	 * Runs the dialog on its own on the event thread with a new ownerless JDialog as parent.
	 * Because setTexts is not called, the buttons keep their initComponents labels. Closing the
	 * window ends the JVM.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JDialogSalveazaDraft dialog = new JDialogSalveazaDraft(new javax.swing.JDialog(), true);

				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
	
	/**
	 * Each component field is assigned in initComponents, which the constructor runs before any
	 * other method can touch them.
	 */
	private javax.swing.JButton backButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JCheckBox showAlwaysCheckBox;
	private javax.swing.JLabel iconLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel iconPanel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JTextPane textPane;
}
