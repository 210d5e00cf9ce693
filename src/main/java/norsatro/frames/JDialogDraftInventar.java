/*
 * Reopens an inventory saved as a draft. The constructor flags the dialog as a draft and takes the
 * inventory and its transaction. For each draft article it compares the stored book quantity with
 * the warehouse's current stock, both rounded to 4 decimals, and lists any differences in a dialog
 * shown after construction. Any difference also marks the dialog as unsaved before
 * loadDraftDocument fills the form. setMode and setResultsVisible are empty overrides, so calls to
 * them do nothing.
 */
package norsatro.frames;

import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.StocArticol;

/**
 * Editarea unui inventar salvat ca ciorna.
 */
public class JDialogDraftInventar extends JDialogInventar {

    Inventar inventar2 = null;

	public JDialogDraftInventar(
			java.awt.Window parent,
			boolean modal,
			Inventar inv) {
		super(
				parent,
				modal,
				true,
				false);

		// The draft flag is set straight after the parent constructor, before the transaction and
		// stock checks.
		ciorna = true;

		setTitle("Editare inventar DIN CIORNA");

		inventar = inv;
		tranzactie = inv.getTranzactie();

		try {

			// The warehouse is the receiving warehouse of the inventory's transaction.
			Gestiune g = Gestiune.get( tranzactie.getPrimitorGestiuneId() );

			//verificam daca scripticul articolelor din ciorna difera de stocul actual al gestiunii
			ArrayList<Articol>draftArticole = inv.getLista_articole();
			ArrayList<ArticolUpdatat> listaArticoleUpdatate
					= new ArrayList<ArticolUpdatat>();

			// Both sides are rounded to 4 decimals with HALF_UP, so 2.50004 and 2.5 compare equal,
			// while 2.5001 and 2.5 do not.
			for ( Articol art : draftArticole ) {
				BigDecimal cantScripticaV
						= art.getCantitate().setScale( 4, RoundingMode.HALF_UP ); //cantitate scriptica din ciorna
			
				BigDecimal cantScripticaI
						= art.getCantitateInventar().setScale(4, RoundingMode.HALF_UP);
			
			// Current stock is summed at the dialog's picker date, with -1 passed as the
			// transaction to exclude.
			BigDecimal cantScripticaN
					= StocArticol.sumCantitateExcludingTranzactie(
					g.getId(),
					art.getArticol_id(),
					dataPicker.getDate(),
					-1)
					.setScale(4, RoundingMode.HALF_UP); //cantitate scriptica actuala din gestiune
			
			// Each mismatched article records its name, code, draft quantity and current quantity,
			// and marks the state as unsaved.
			if ( ( cantScripticaN.compareTo( cantScripticaV) ) != 0 ) {
				listaArticoleUpdatate.add(
					new ArticolUpdatat(
						art.getDenumire(),
						art.getCod(),
						cantScripticaV,
						cantScripticaN) );
				stateSaved = false;
				}
			}
			if ( !listaArticoleUpdatate.isEmpty() ) {
				final JDialogListAndSave jdls = new JDialogListAndSave(
						this,
						true,
						listaArticoleUpdatate,
						"Scripticul urmatoarelor articole a fost actualizat:",
						""
						);
				// Deferred to the event queue, so this modal list opens only after the constructor
				// has finished, instead of blocking it.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						jdls.setVisible( true );
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Messages.showError(this, "Eroare la incarcarea datelor", "Atentie!");
		}
		
		loadDraftDocument();
	}

	protected void setMode( int tip ) {
	}
	
	@Override
	public void setResultsVisible( boolean areResults ) {
	}

	private void showHelpDenumire( FocusEvent evt ) {
	}

	/**
	 * Replaces the content pane layout with an empty GroupLayout of 400 by 300 and packs the
	 * dialog.
	 */
	private void initConfig() {
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE)
				);

		pack();

	}
	
	/**
	 * @param args the command line arguments
	 */
	public static void main( String args[] ) {
		java.awt.EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				JDialogDraftInventar dialog = null;
				try {
					dialog = new JDialogDraftInventar(
							new javax.swing.JFrame(),
							true,
							Inventar.loadInventar( 1, "0002", ""));
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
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
	
}
