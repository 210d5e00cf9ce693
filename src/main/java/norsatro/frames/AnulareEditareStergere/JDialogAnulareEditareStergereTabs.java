/*
 * Shows a two-tab dialog whose tab bodies are content panels taken from two other dialogs. Those
 * dialogs are created only when their tab is needed. The constructor sizes the window from the
 * screen size and builds the dialog for the requested tab. It adds both tabs, with the other tab's
 * component still null, and finally wraps the content pane in a scroll pane. onTabChanged runs on
 * every selection change: it creates the missing dialog, puts its panel into the selected tab and
 * hooks that dialog's exit button so it closes this whole dialog.
 */
package norsatro.frames.AnulareEditareStergere;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class JDialogAnulareEditareStergereTabs extends JDialog {
	JDialogAnulareEditareStergereAchizitii purchasesDialog;
	JPanel purchasesPanel=null;
	JDialogAnulareEditareStergereEmiteri emitDialog;
	JPanel emitPanel=null;
	/**
	 * Tab indices, valid only because the constructor always adds the issued-documents tab first
	 * and the suppliers tab second.
	 */
	public final static int TAB_EMITTED =0;
	public final static int TAB_PURCHASES =1;
	JButton exitButton=null;
	ActionListener exitListener=null;
	protected JTabbedPane tabbedPane;
	/**
	 * tab picks the tab shown first; -1 behaves like TAB_EMITTED, and any other value matches no
	 * case, so no tabs are added at all.
	 */
	public JDialogAnulareEditareStergereTabs(java.awt.Frame parent, boolean modal, int tab) {
		super(parent, modal);
		initComponents();
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// A 1024x768 screen gets 90% of each side (921x691 after integer division); any other
		// screen gets 80%, e.g. 1920x1080 gives 1536x864.
		if(dim.width==1024 && dim.height==768){
			setPreferredSize(new Dimension((90*dim.width)/100, (dim.height*90)/100));
		}else{
			setPreferredSize(new Dimension((8*dim.width)/10, (dim.height*8)/10));
		}
		
		pack();
		setLocationRelativeTo(parent);
		
	
		// Shared by every borrowed exit button, so pressing exit on either tab disposes this host
		// dialog rather than the hidden dialog that owns the button.
		exitListener=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDialogAnulareEditareStergereTabs.this.dispose();
			}
		};
		
		switch(tab){
		case -1:
		case TAB_EMITTED:
			emitDialog=new JDialogAnulareEditareStergereEmiteri(JDialogAnulareEditareStergereTabs.this, true);
			emitPanel=(JPanel)emitDialog.getTabContentPane();
			exitButton=emitDialog.getButtonIesire();
			exitButton.addActionListener(exitListener);
			tabbedPane.addTab("Documente emise", emitPanel);
			// purchasesPanel is still null here; the tab gets a real component only when
			// onTabChanged runs for it.
			tabbedPane.addTab("Documente furnizori", purchasesPanel);
			tabbedPane.setSelectedIndex(TAB_EMITTED);
			break;
		case TAB_PURCHASES:
			purchasesDialog=new JDialogAnulareEditareStergereAchizitii(JDialogAnulareEditareStergereTabs.this, true);
			purchasesPanel=(JPanel)purchasesDialog.getTabContentPane();
			exitButton=purchasesDialog.getButtonIesire();
			exitButton.addActionListener(exitListener);
			tabbedPane.addTab("Documente emise", emitPanel);
			tabbedPane.addTab("Documente furnizori", purchasesPanel);
			tabbedPane.setSelectedIndex(TAB_PURCHASES);
			break;
		}
		
		// The cast relies on the default JDialog content pane being a JPanel. Wrapping it lets the
		// tabs scroll when the window is smaller than their content, and each scroll step moves 30
		// pixels.
		JPanel main=(JPanel)getContentPane();
		JScrollPane mainJsp=new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		setContentPane(mainJsp);
	}
	/**
	 * Runs before the constructor's sizing and tab setup, so tabbedPane and its change listener
	 * exist before any tab is added.
	 */
	private void initComponents() {
		tabbedPane=new JTabbedPane();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Editare, stergere, anulare documente");
		getContentPane().setLayout(new GridBagLayout());
		tabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {onTabChanged(evt);}
		});
		GridBagConstraints gridBagConstraints=new GridBagConstraints();
		// BOTH fill with non-zero weights makes the single tabbed pane take all space in the
		// dialog.
		gridBagConstraints.fill=GridBagConstraints.BOTH;
		gridBagConstraints.weightx=0.1;
		gridBagConstraints.weighty=0.1;
		getContentPane().add(tabbedPane, gridBagConstraints);
		pack();
	}
	/**
	 * Creates the selected tab's source dialog on first visit and reuses it afterwards. The panel
	 * is then refetched and put back with setComponentAt, which replaces the null placeholder
	 * added by the constructor.
	 */
	private void onTabChanged(javax.swing.event.ChangeEvent evt){
		if(tabbedPane.getSelectedIndex()==TAB_EMITTED){
			if(emitDialog==null)
				emitDialog=new JDialogAnulareEditareStergereEmiteri(JDialogAnulareEditareStergereTabs.this, true);
			emitPanel=(JPanel)emitDialog.getTabContentPane();
			exitButton=emitDialog.getButtonIesire();
			exitButton.addActionListener(exitListener);
			tabbedPane.setComponentAt(TAB_EMITTED, emitPanel);
		}else if(tabbedPane.getSelectedIndex()==TAB_PURCHASES){
			if(purchasesDialog==null)
				purchasesDialog=new JDialogAnulareEditareStergereAchizitii(JDialogAnulareEditareStergereTabs.this, true);
			purchasesPanel=(JPanel)purchasesDialog.getTabContentPane();
			exitButton=purchasesDialog.getButtonIesire();
			exitButton.addActionListener(exitListener);
			tabbedPane.setComponentAt(TAB_PURCHASES, purchasesPanel);
		}
	}
	
	/**
	 * Standalone launch that opens on the suppliers tab and ends the JVM when the window is
	 * closed.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				JDialogAnulareEditareStergereTabs dialog = new JDialogAnulareEditareStergereTabs(new javax.swing.JFrame(), true,1);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
}
