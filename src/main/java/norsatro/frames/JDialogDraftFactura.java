/*
 * Reopens a saved draft document in the normal invoice editor. Each of the four constructors
 * passes -1 and true to the parent constructor, stores its invoice, proforma, delivery note or
 * receipt in the inherited field, and sets the title from DocumentDraft.getEmitMessage for the
 * document type. The first three then select their client tab and call the matching load method.
 * The deprecated receipt constructor only reads the issue date, trims the popup menu and adjusts
 * the combos. updateResultsVisibility ties the save button and the stock checkbox to whether there
 * are results.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import norsatro.db.beans.Aviz;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Client;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Proforma;

public class JDialogDraftFactura extends JDialogFacturaNormala {

	public JDialogDraftFactura(
			java.awt.Window parent,
			boolean				modal,
			char				tip_factura,
			norsatro.db.beans.Factura fact
	) {
		super(parent, modal, tip_factura, -1, true);

		// Only the invoice constructor hides the error panel; the other three leave it as the
		// parent set it.
		errorPanel.setVisible(false);

		// The draft is stored before loadFactura is called, in the same order the other
		// constructors use.
		factura = fact;

		setTitle(DocumentDraft.getEmitMessage(tip_factura));
		selectFacturaClientTab();
		loadFactura();
	}

	public JDialogDraftFactura(
			java.awt.Window parent,
			boolean				modal,
			char				tip_factura,
			Proforma			prof
	) {
		super(parent, modal, tip_factura, -1, true);

		proforma = prof;

		setTitle(DocumentDraft.getEmitMessage(tip_factura));
		selectProformaClientTab();
		loadProforma();
	}

	public JDialogDraftFactura(
			java.awt.Window parent,
			boolean				modal,
			char				tip_factura,
			Aviz				aviz
	) {
		super(parent, modal, tip_factura, -1, true);

		this.aviz = aviz;

		setTitle(DocumentDraft.getEmitMessage(tip_factura));
		selectAvizClientTab();
		loadAviz();
	}

	@Deprecated
	public JDialogDraftFactura(
			java.awt.Window parent,
			boolean				modal,
			char 				tip_factura,
			BonECR				bon
	) {
		super(
				parent,
				modal,
				tip_factura,
				-1,
				true);

		bonECR = bon;

		setTitle(DocumentDraft.getEmitMessage(tip_factura));

		// With a null receipt the dialog keeps only the title; the menu and combos stay as the
		// parent built them.
		if (bonECR == null)
			return;

		Client c = null;
		Date dataEmitere = new Date();
		Calendar dec = new GregorianCalendar();

		// If reading the date fails, dataEmitere keeps the current date set above and the error
		// message is printed.
		try {
			dataEmitere = bonECR.getDataEmitere();
			dec.setTime(dataEmitere);
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}

		// Leaves the article item as the only entry in the popup menu.
		popupMenu.removeAll();
		popupMenu.add(this.articolMenuItem);

		// Precision is converted to a String because the combo is matched by item text; the series
		// combo is then disabled.
		comboPrecizie.setSelectedItem(precizie + "");
		comboSerie.setEnabled(false);
	}

	@Override
	public void updateResultsVisibility( boolean areResults ) {

		if( areResults ) {
			noResultsPanel.setVisible(false);
			panel1.revalidate();
		} else {
			noResultsPanel.setPreferredSize(new Dimension(10, 55));
			noResultsPanel.setVisible(true);

                        panel1.repaint();
			panel1.revalidate();
		}
		butonSalvare.setVisible(areResults);
		cbDescarcaGestiune.setVisible(areResults);
	}
}
