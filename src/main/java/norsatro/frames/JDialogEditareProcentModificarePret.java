/*
 * Modal dialog that asks for a markup percentage: Modifica parses the text field into a BigDecimal
 * and closes the dialog, while Inapoi closes it without a result. Because the dialog is
 * application-modal, the caller's setVisible(true) returns only after it closes. The caller then
 * reads isFinalized and getAdaos, and adaos is meaningful only when finalized is true.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;

import javax.swing.JDialog;

import norsatro.Common;
import norsatro.Messages;

public class JDialogEditareProcentModificarePret extends JDialog {
	/**
	 * Parsed percentage; it stays zero until a valid value is applied and is reset to zero on
	 * invalid input.
	 */
	BigDecimal adaos = BigDecimal.ZERO;
	/**
	 * Set only after a successful parse; closing the window or pressing Inapoi leaves it false.
	 */
	boolean finalized = false;

	public JDialogEditareProcentModificarePret(Window parent) {
		super(parent,Dialog.ModalityType.APPLICATION_MODAL);
		// Components are built and packed first, so the dialog has its final size when it is
		// centred on parent.
		initComponents();
		setLocationRelativeTo(parent);
		setTitle("Editare adaos");
		// Starts at 0.00 with the text selected, so typing replaces it.
		percentField.setText("0.00");
		percentField.selectAll();
	}
	
	/**
	 * Accepts a comma as the decimal separator, e.g. "12,5" becomes 12.5; text with a thousands
	 * comma such as "1,234.5" becomes "1.234.5" and is rejected. No range is enforced, so a
	 * negative value such as "-5" is accepted. On failure the dialog stays open for another try.
	 */
	public void applyPercent() {
		try {
			adaos = new BigDecimal(percentField.getText().replaceAll(",", "."));
		}catch(NumberFormatException e) {
			adaos = BigDecimal.ZERO;
			Messages.showError(this, "Introduceti un procent valid pentru adaos!", "Atentie");
			return;
		}
		finalized = true;
		this.dispose();
	}

    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        gridPanel = new javax.swing.JPanel();
        fieldsPanel = new javax.swing.JPanel();
        adaosLabel = new javax.swing.JLabel();
        percentField = new javax.swing.JFormattedTextField();
        buttonPanel = new javax.swing.JPanel();
        modifyButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.LINE_AXIS));

        gridPanel.setLayout(new java.awt.GridBagLayout());

        fieldsPanel.setFocusable(false);
        fieldsPanel.setLayout(new java.awt.GridBagLayout());

        adaosLabel.setText("Adaos (%)");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        fieldsPanel.add(adaosLabel, gridBagConstraints);

        percentField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        fieldsPanel.add(percentField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        gridPanel.add(fieldsPanel, gridBagConstraints);

        modifyButton.setText("Modifica");
        // Icon paths are relative to the working directory the program is started from.
        modifyButton.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif"));
        modifyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onModify(evt);
            }
        });
        buttonPanel.add(modifyButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });
        buttonPanel.add(backButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        gridPanel.add(buttonPanel, gridBagConstraints);

        mainPanel.add(gridPanel);

        getContentPane().add(mainPanel);

        pack();
    }

    /**
     * Closes without setting finalized, so the caller sees no markup.
     */
    private void onCancel(java.awt.event.ActionEvent evt)
	{
		this.dispose();
    }

    /**
     * Closes the dialog only when applyPercent parses the text; otherwise the error is shown and
     * the dialog remains.
     */
    private void onModify(java.awt.event.ActionEvent evt)
	{
		applyPercent();
    }
	
	public BigDecimal getAdaos() {
		return adaos;
	}
	
	public boolean isFinalized() {
		return finalized;
	}
    
    protected javax.swing.JLabel adaosLabel;
    protected javax.swing.JButton backButton;
    protected javax.swing.ButtonGroup buttonGroup;
    protected javax.swing.JPanel buttonPanel;
    protected javax.swing.JPanel fieldsPanel;
    protected javax.swing.JPanel gridPanel;
    protected javax.swing.JPanel mainPanel;
    protected javax.swing.JButton modifyButton;
    /**
     * Created as a JFormattedTextField in initComponents; only its text is read.
     */
    protected javax.swing.JTextField percentField;

	/**
	 * Standalone launcher on the event thread: it switches to the current firm, shows the dialog
	 * over a new frame and exits the process when the dialog is closed.
	 */
	public static void main(String[] args) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				JDialogEditareProcentModificarePret dialog = new JDialogEditareProcentModificarePret(new javax.swing.JFrame());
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
