/*
 * Builds one modal dialog that gathers the document report dialogs as tabs of a tabbed pane and
 * keeps their filters in step. Each report dialog is created only to lend its scroll-pane content
 * to a tab, then disposed, while the object stays in a field so its pickers, client panels and
 * buttons can still be reached. The constructor wires shared listeners: leaving a client field
 * copies its text to the other client fields, a date change is copied to every matching start or
 * end picker, a search click triggers the other reports' searches, reset clears dates in all
 * reports, and exit disposes everything. Each client-field or date sync also marks all reports as
 * having a changed filter.
 */
package norsatro.frames.reports;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Frame in care sunt incluse ca tabs rapoartele de document.
 */
public class JDialogRaportTabs extends javax.swing.JDialog {

	/** Creeaza o noua fereastra. */
	public JDialogRaportTabs(java.awt.Frame parent, final int tab) {
		// The dialog is modal to parent; initComponents must run first because the tabs below are
		// added to the tabbed pane it creates.
		super(parent, true);
		initComponents();


		// The hint about the notes column is shown only while the stored setting reads exactly
		// "false"; after it is shown the setting becomes "true", so later openings skip it.
		if(new Config().getValue("hide_popup_observatii").equals("false")) {
			// Deferred to the event queue so the message runs after construction, with this dialog
			// as its owner.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					Messages.showSuccess(JDialogRaportTabs.this, "<html>Pentru rapoartele de documente exista <b>o coloana Observatii</b> <br/>in care <b>puteti nota rapid</b> diverse observatii cu privire la documentele dvs.<br/>Acestea nu apar pe documente, sunt doar pentru uz intern.<br/>Pentru a putea nota in tabel, <b>dati click</b> pe celula si introduceti textul dorit.</html>", "Atentie");
					new Config().setValue("hide_popup_observatii", "true");
				}
			});
		}

		// Same pattern for every report: build the dialog with this as owner, take its content
		// pane (which must be a JScrollPane or the cast throws), put it in a tab, give the dialog
		// an empty panel in its place, then dispose the dialog window. The report object itself is
		// kept for its getters and methods.
		raportGeneral = new JDialogRaportGeneral(this, true);
		scrollGeneral = ((JScrollPane) raportGeneral.getContentPane());
		tabbedPane.addTab("Raport facturi", scrollGeneral);
		raportGeneral.setContentPane(new JPanel());
		raportGeneral.dispose();

		raportChitante = new JDialogRaportChitante(this, true);
		scrollChitante = ((JScrollPane) raportChitante.getContentPane());
		tabbedPane.addTab("Raport chitante", scrollChitante);
		raportChitante.setContentPane(new JPanel());
		raportChitante.dispose();

		raportProforme = new JDialogRaportProforme(this, true);
		scrollProforme = (JScrollPane) raportProforme.getContentPane();
		tabbedPane.addTab("Raport proforme", scrollProforme);
		raportProforme.setContentPane(new JPanel());
		raportProforme.dispose();

		raportAvize = new JDialogRaportAvize(this, true);
		scrollAvize = (JScrollPane) raportAvize.getContentPane();
		tabbedPane.addTab("Raport avize", scrollAvize);
		raportAvize.setContentPane(new JPanel());
		raportAvize.dispose();

		raportNIR = new JDialogRaportNIR(this, true);
		scrollNIR = (JScrollPane) raportNIR.getContentPane();
		tabbedPane.addTab("Raport NIR", scrollNIR);
		raportNIR.setContentPane(new JPanel());
		raportNIR.dispose();

		raportBonuriTransfer = new JDialogRaportBonuriTransfer(this, true);
		scrollBonuriTransfer = (JScrollPane) raportBonuriTransfer.getContentPane();
		// The transfer report is always built, so its fields are never null, but its tab is added
		// only when Versiuni.isBlocked(GESTIUNE_DEPOZIT) returns true; every later array and call
		// that involves it follows the same test.
		if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
			tabbedPane.addTab("Raport bonuri transfer", scrollBonuriTransfer);
		raportBonuriTransfer.setContentPane(new JPanel());
		raportBonuriTransfer.dispose();

		raportBonuriConsum = new JDialogRaportBonuriConsum(this, true);
		scrollBonuriConsum = (JScrollPane) raportBonuriConsum.getContentPane();
		tabbedPane.addTab("Raport bonuri consum", scrollBonuriConsum);
		raportBonuriConsum.setContentPane(new JPanel());
		raportBonuriConsum.dispose();

		raportAlteDocumente = new JDialogRaportAlteDocumente(this, true);
		scrollAlteDocumente = (JScrollPane) raportAlteDocumente.getContentPane();
		tabbedPane.addTab("Raport alte documente", scrollAlteDocumente);
		raportAlteDocumente.setContentPane(new JPanel());
		raportAlteDocumente.dispose();

		// raports is used only to flag changed filters and to dispose, so its order need not match
		// the tab order.
		if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)) {
			raports = new JDialogRaport[] { raportProforme, raportAvize, raportChitante, raportGeneral, raportNIR, raportBonuriTransfer, raportBonuriConsum, raportAlteDocumente };
		} else {
			raports = new JDialogRaport[] { raportProforme, raportAvize, raportChitante, raportGeneral, raportNIR, raportBonuriConsum, raportAlteDocumente };
		}

		// sincronizeaza panel-urile care autocompleteaza

		sbacPanels = new SBACPanel[] {
										raportGeneral.getSbClientSimple(), raportGeneral.getSbClientAdvanced(),
										raportChitante.getSbClientSimple(), raportChitante.getSbClientAdvanced(),
										raportAvize.getSbClientSimple(), raportAvize.getSbClientAdvanced(),
										raportProforme.getSbClientSimple(), raportProforme.getSbClientAdvanced()
									};

		// Only the eight client panels of the General, Chitante, Avize and Proforme reports are
		// synchronised; the other reports have no entry in sbacPanels.
		FocusListener fl = new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			// On losing focus, every report is flagged as having a changed filter, then the text
			// of the panel that was left is copied into each other panel.
			public void focusLost(FocusEvent e) {
				for(JDialogRaport rap : raports)
					rap.setChangedFilter(true);

				// The listener is registered on the panels, but the event source must be an
				// SBAutoSuggesterJTextField whose parent is an SBACPanel; any other source would
				// fail the casts with ClassCastException.
				SBACPanel sbac = (SBACPanel) ((SBAutoSuggesterJTextField) e.getSource()).getParent();
				for(SBACPanel sb : sbacPanels)
					if(sb != sbac)
						sb.setText(sbac.getText());
			}
		};

		for(SBACPanel sb : sbacPanels)
			sb.addFocusListener(fl);

		// sincronizeaza campurile de tip data


		if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)) {

			// Two pickers per report, the plain one and the Simplu one, are listed for start and
			// for end; with the transfer report there are 16 of each, without it 14.
			inceputDatePickers = new SBDatePicker[] {
														raportGeneral.getInceputDp(), raportGeneral.getInceputDpSimplu(),
														raportAvize.getInceputDp(), raportAvize.getInceputDpSimplu(),
														raportChitante.getInceputDp(), raportChitante.getInceputDpSimplu(),
														raportProforme.getInceputDp(), raportProforme.getInceputDpSimplu(),
														raportNIR.getInceputDp(), raportNIR.getInceputDpSimplu(),
														raportBonuriTransfer.getInceputDp(), raportBonuriTransfer.getInceputDpSimplu(),
														raportBonuriConsum.getInceputDp(), raportBonuriConsum.getInceputDpSimplu(),
														raportAlteDocumente.getInceputDp(), raportAlteDocumente.getInceputDpSimplu()
													};

			sfarsitDatePickers = new SBDatePicker[] {
														raportGeneral.getSfarsitDp(), raportGeneral.getSfarsitDpSimplu(),
														raportAvize.getSfarsitDp(), raportAvize.getSfarsitDpSimplu(),
														raportChitante.getSfarsitDp(), raportChitante.getSfarsitDpSimplu(),
														raportProforme.getSfarsitDp(), raportProforme.getSfarsitDpSimplu(),
														raportNIR.getSfarsitDp(), raportNIR.getSfarsitDpSimplu(),
														raportBonuriTransfer.getSfarsitDp(), raportBonuriTransfer.getSfarsitDpSimplu(),
														raportBonuriConsum.getSfarsitDp(), raportBonuriConsum.getSfarsitDpSimplu(),
														raportAlteDocumente.getSfarsitDp(), raportAlteDocumente.getSfarsitDpSimplu()
													};
		} else {

			inceputDatePickers = new SBDatePicker[] {
														raportGeneral.getInceputDp(), raportGeneral.getInceputDpSimplu(),
														raportAvize.getInceputDp(), raportAvize.getInceputDpSimplu(),
														raportChitante.getInceputDp(), raportChitante.getInceputDpSimplu(),
														raportProforme.getInceputDp(), raportProforme.getInceputDpSimplu(),
														raportNIR.getInceputDp(), raportNIR.getInceputDpSimplu(),
														raportBonuriConsum.getInceputDp(), raportBonuriConsum.getInceputDpSimplu(),
														raportAlteDocumente.getInceputDp(), raportAlteDocumente.getInceputDpSimplu()
													};

			sfarsitDatePickers = new SBDatePicker[] {
														raportGeneral.getSfarsitDp(), raportGeneral.getSfarsitDpSimplu(),
														raportAvize.getSfarsitDp(), raportAvize.getSfarsitDpSimplu(),
														raportChitante.getSfarsitDp(), raportChitante.getSfarsitDpSimplu(),
														raportProforme.getSfarsitDp(), raportProforme.getSfarsitDpSimplu(),
														raportNIR.getSfarsitDp(), raportNIR.getSfarsitDpSimplu(),
														raportBonuriConsum.getSfarsitDp(), raportBonuriConsum.getSfarsitDpSimplu(),
														raportAlteDocumente.getSfarsitDp(), raportAlteDocumente.getSfarsitDpSimplu()
													};
		}

		// cand se modifica data de inceput (data de sfarsit)
		// automat o modifica si pe cealalta in toate rapoartele

		inceputListener = new PropertyChangeListener() {

			// Fired when a start picker's "date" property changes; flags all reports, then copies
			// that date into every other start picker.
			public void propertyChange(PropertyChangeEvent evt) {

				SBDatePicker sbdp = (SBDatePicker) evt.getSource();

				for(JDialogRaport rap : raports)
					rap.setChangedFilter(true);

				for (SBDatePicker sb : inceputDatePickers) {
					if (sb != sbdp) {
						try {
							// Each setDate may in turn fire "date" on that picker and re-enter
							// this listener; a veto from any picker is only printed, and the loop
							// goes on with the rest.
							sb.setDate(sbdp.getDate());
						} catch (PropertyVetoException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		};

		// Mirrors inceputListener for the end pickers, walking sfarsitDatePickers instead.
		sfarsitListener = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {

				SBDatePicker sbdp = (SBDatePicker) evt.getSource();

				for(JDialogRaport rap : raports)
					rap.setChangedFilter(true);

				for (SBDatePicker sb : sfarsitDatePickers) {
					if (sb != sbdp) {
						try {
							sb.setDate(sbdp.getDate());
						} catch (PropertyVetoException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		};

		// Registered only for the "date" property, so other property changes of the pickers do not
		// trigger syncing.
		for (SBDatePicker sbdp : inceputDatePickers)
			sbdp.addPropertyChangeListener("date", inceputListener);

		for (SBDatePicker sbdp : sfarsitDatePickers)
			sbdp.addPropertyChangeListener("date", sfarsitListener);

        setResizable(false);

		// At a screen width of exactly 1024 only a minimum of 990 by 95% of the height is set;
		// wider than 1280 the preferred width is fixed at 1150; otherwise it is 85% of the width.
		// For a 1280 by 800 screen this gives 1088 by 760.
		Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

		if(dim.width == 1024)
			setMinimumSize(new Dimension(990, dim.height*95/100));
		else
			if(dim.width > 1280)
				setPreferredSize(new Dimension(1150, dim.height*95/100));
			else
	            setPreferredSize(new Dimension(dim.width*85/100, dim.height*95/100));

        setResizable(true);

		if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
			searchButtons = new JButton[] { raportGeneral.getJBSearchButton(), raportChitante.getJBSearchButton(), raportAvize.getJBSearchButton(), raportProforme.getJBSearchButton(), raportNIR.getJBSearchButton(), raportBonuriTransfer.getJBSearchButton(), raportBonuriConsum.getJBSearchButton(), raportAlteDocumente.getJBSearchButton() };
		else
			searchButtons = new JButton[] { raportGeneral.getJBSearchButton(), raportChitante.getJBSearchButton(), raportAvize.getJBSearchButton(), raportProforme.getJBSearchButton(), raportNIR.getJBSearchButton(), raportBonuriConsum.getJBSearchButton(), raportAlteDocumente.getJBSearchButton() };

		// Makes one search click run every report's search. For each button other than the clicked
		// one, it calls the listener at position 1 of that button's listener array with the same
		// event, so the code depends on that slot holding the report's own search action.
		ActionListener sal = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The same list of buttons gets this listener below, so every button both triggers
				// and receives the shared search.
				for (JButton sb : searchButtons)
					if(e.getSource() != sb)
						sb.getActionListeners()[1].actionPerformed(e); // declanseaza cautarea si in celelalte rapoarte
			}
		};

		for (JButton sb : searchButtons)
			sb.addActionListener(sal);

		if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)) {
			resetButtons = new JButton[] {
											raportGeneral.getJBResetButton(), raportChitante.getJBResetButton(),
											raportAvize.getJBResetButton(), raportProforme.getJBResetButton(),
											raportNIR.getJBResetButton(), raportBonuriTransfer.getJBResetButton(),
											raportBonuriConsum.getJBResetButton(), raportAlteDocumente.getJBResetButton()
										};

			exitButtons = new JButton[] {
											raportGeneral.getJBExitButton(), raportChitante.getJBExitButton(),
											raportAvize.getJBExitButton(), raportProforme.getJBExitButton(),
											raportNIR.getJBExitButton(), raportBonuriTransfer.getJBExitButton(),
											raportBonuriConsum.getJBExitButton(), raportAlteDocumente.getJBExitButton()
										};
		} else {
			resetButtons = new JButton[] {
											raportGeneral.getJBResetButton(), raportChitante.getJBResetButton(),
											raportAvize.getJBResetButton(), raportProforme.getJBResetButton(),
											raportNIR.getJBResetButton(), raportBonuriConsum.getJBResetButton(), raportAlteDocumente.getJBResetButton()
										};

			exitButtons = new JButton[] {
											raportGeneral.getJBExitButton(), raportChitante.getJBExitButton(),
											raportAvize.getJBExitButton(), raportProforme.getJBExitButton(),
											raportNIR.getJBExitButton(), raportBonuriConsum.getJBExitButton(), raportAlteDocumente.getJBExitButton()
										};
		}

		// Reset handler shared by all reset buttons. The date listeners are taken off every report
		// first so that resetting one report's dates does not copy into the others and flag
		// filters mid-reset; once all dates are reset they are put back, so later user edits sync
		// again.
		ActionListener ral = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// scoate ascultatorii datelor de inceput (de sfarsit) inainte de resetare

				raportGeneral.removeDateListeners(inceputListener, sfarsitListener);
				raportChitante.removeDateListeners(inceputListener, sfarsitListener);
				raportAvize.removeDateListeners(inceputListener, sfarsitListener);
				raportProforme.removeDateListeners(inceputListener, sfarsitListener);
				raportNIR.removeDateListeners(inceputListener, sfarsitListener);
				// The transfer report is handled only under the same isBlocked test that decided
				// whether its tab exists.
				if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
					raportBonuriTransfer.removeDateListeners(inceputListener, sfarsitListener);
				raportBonuriConsum.removeDateListeners(inceputListener, sfarsitListener);
				raportAlteDocumente.removeDateListeners(inceputListener, sfarsitListener);

				// reseteaza datele la toate ferestrele rapoarte

				raportGeneral.resetDatesAll();
				// Runs on each report while none of the shared date listeners is attached.
				raportChitante.resetDatesAll();
				raportAvize.resetDatesAll();
				raportProforme.resetDatesAll();
				raportNIR.resetDatesAll();
				if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
					raportBonuriTransfer.resetDatesAll();
				raportBonuriConsum.resetDatesAll();
				raportAlteDocumente.resetDatesAll();

				// adauga din nou ascultatorii pentru modificarile de date

				raportGeneral.addDateListeners(inceputListener, sfarsitListener);
				// The same listener instances are re-added, which is why they are held in fields
				// rather than locals.
				raportChitante.addDateListeners(inceputListener, sfarsitListener);
				raportAvize.addDateListeners(inceputListener, sfarsitListener);
				raportProforme.addDateListeners(inceputListener, sfarsitListener);
				raportNIR.addDateListeners(inceputListener, sfarsitListener);
				if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
					raportBonuriTransfer.addDateListeners(inceputListener, sfarsitListener);
				raportBonuriConsum.addDateListeners(inceputListener, sfarsitListener);
				raportAlteDocumente.addDateListeners(inceputListener, sfarsitListener);
			}
		};

		for(JButton sb : resetButtons)
			sb.addActionListener(ral);

		// Exit handler: disposes each report dialog in raports, then this dialog, then requests a
		// garbage collection with System.gc(), which the JVM may ignore.
		ActionListener eal = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				for(JDialogRaport rap : raports)
					rap.dispose();

				JDialogRaportTabs.this.dispose();
				System.gc();
			}
		};

		for (JButton sb : exitButtons)
			sb.addActionListener(eal);

		// Selects the tab for the requested constant; a value outside 1 to 8 leaves the first
		// added tab, Raport facturi, selected, and TAB_BONURI_TRANSFER changes nothing when that
		// tab was not added.
		switch(tab) {

			case TAB_GENERAL:
				tabbedPane.setSelectedComponent(scrollGeneral);
				break;

			case TAB_AVIZE:
				tabbedPane.setSelectedComponent(scrollAvize);
				break;

			case TAB_PROFORME:
				tabbedPane.setSelectedComponent(scrollProforme);
				break;

			case TAB_CHITANTE:
				tabbedPane.setSelectedComponent(scrollChitante);
				break;

			case TAB_NIR:
				tabbedPane.setSelectedComponent(scrollNIR);
				break;

			case TAB_BONURI_TRANSFER:
				if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
					tabbedPane.setSelectedComponent(scrollBonuriTransfer);
				break;

			case TAB_BONURI_CONSUM:
				tabbedPane.setSelectedComponent(scrollBonuriConsum);
				break;

			case TAB_ALTE_DOCUMENTE:
				tabbedPane.setSelectedComponent(scrollAlteDocumente);
				break;
		}

		JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		glassPane.setLayout(null);

		// pack uses the preferred or minimum size set above, and the dialog is then placed
		// relative to parent, or centred on the screen when parent is null.
		this.pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Creates the tabbed pane as the sole child of the content pane, laid out along the line axis;
	 * closing the window disposes it rather than hiding it.
	 */
	private void initComponents() {

        tabbedPane = new javax.swing.JTabbedPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rapoarte documente emise");
		getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        getContentPane().add(tabbedPane);

        pack();
    }

	/**
	 * Report dialogs kept after disposal; their content lives in the tabs and their getters feed
	 * the sync arrays.
	 */
	JDialogRaportProforme raportProforme;
	JDialogRaportAvize raportAvize;
	JDialogRaportChitante raportChitante;
	JDialogRaportGeneral raportGeneral;
	JDialogRaportNIR raportNIR;
	JDialogRaportBonuriTransfer raportBonuriTransfer;
	JDialogRaportBonuriConsum raportBonuriConsum;
	JDialogRaportAlteDocumente raportAlteDocumente;

	/**
	 * Reports to flag and dispose; seven or eight entries depending on whether the transfer report
	 * is included.
	 */
	JDialogRaport[] raports;

	/**
	 * Linked components: each listener skips the component that raised the event and writes to the
	 * rest of its array.
	 */
	SBACPanel[] sbacPanels;
	SBDatePicker[] inceputDatePickers, sfarsitDatePickers;
	JButton[] searchButtons, resetButtons, exitButtons;

	/**
	 * Values accepted by the constructor's tab argument; they are not tab indexes, since the order
	 * and presence of tabs differ.
	 */
	public final static int TAB_GENERAL = 1;
	public final static int TAB_AVIZE = 2;
	public final static int TAB_PROFORME = 3;
	public final static int TAB_CHITANTE = 4;
	public final static int TAB_NIR = 5;
	public final static int TAB_BONURI_TRANSFER = 6;
	public final static int TAB_BONURI_CONSUM = 7;
	public final static int TAB_ALTE_DOCUMENTE = 8;

	/**
	 * Held as fields so the reset handler can remove and re-add the same instances.
	 */
	PropertyChangeListener inceputListener, sfarsitListener;
	/**
	 * The scroll panes moved out of the report dialogs into tabs; they are also used to select the
	 * starting tab.
	 */
	JScrollPane scrollGeneral, scrollAvize, scrollChitante, scrollProforme;
	JScrollPane scrollNIR, scrollBonuriTransfer, scrollBonuriConsum, scrollAlteDocumente;
    private javax.swing.JTabbedPane tabbedPane;

	/**
	 * Stand-alone launcher: on the event thread it calls Common.switchFirma with
	 * Common.getCurrentFirma(), then opens the dialog on TAB_GENERAL with no parent. The closing
	 * handler is empty, so the DISPOSE_ON_CLOSE set in initComponents decides what closing does.
	 */
	public static void main(final String[] args) {

		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {

				Common.switchFirma(Common.getCurrentFirma());

				JDialogRaportTabs dialog = new JDialogRaportTabs(null, 1);
				dialog.addWindowListener(new WindowAdapter() {

					public void windowClosing(WindowEvent e) {
					}
				});
				// The dialog is modal, so this call blocks the runnable until the dialog is
				// closed.
				dialog.setVisible(true);
			}
		});
	}

}
