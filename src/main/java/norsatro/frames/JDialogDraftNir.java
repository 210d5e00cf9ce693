/*
 * Shows a dialog for adding or editing a draft NIR, built on the general NIR dialog. It binds the
 * given NIR and picks the management unit (gestiune) it is received into. It then adapts the
 * visible controls, total label, help text and title to that unit and to the storno flag, and
 * fills the form from the NIR. A `main` method opens a dialog on the Swing event thread with a NIR
 * loaded from the database.
 */
package norsatro.frames;

import java.awt.Window;
import java.sql.SQLException;

import norsatro.Common;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;

/**
 * Add/edit draft NIR dialog, with some of its functions overridden for its particularities.
 */
public class JDialogDraftNir extends JDialogNIR {
    NIR nirDraft = null;

    /**
     * The NIR is assigned to the inherited field before any other setup, and the form is filled
     * from it only as the last step, after the gestiune, layout and title are in place.
     */
    public JDialogDraftNir(Window parent, NIR nir, boolean storno) {
        super(parent, storno, true, false);
        this.nir = nir;
        // The V supplier-invoice id is copied into the N id, so after construction both hold the
        // same value.
        nir.setFacturaFurnizorIdN(nir.getFacturaFurnizorIdV());
        try {
            gestiune = nir.getPrimitor();
            if (gestiune == null) {
                // When the NIR has no receiving gestiune, the first entry returned by
                // `Gestiune.get()` is used instead.
                gestiune = Gestiune.get().get(0);
            }
            gestiunePanel.setText(gestiune.getDenumire());

            // The checkbox is shown only for the gestiune whose id is 1 and is hidden for every
            // other one.
            if (gestiune.getId() == 1) {
                bcobCheckBox.setVisible(true);
            }
            else {bcobCheckBox.setVisible(false);}

            onGestiuneFocusLost(null);
            gestiunePanel.getSbTextField().selectAll();
            gestiunePanel.requestFocus();

            applyTypeLayout(gestiune.getTip());
            // Type 2 gestiunes get the shorter "TOTAL" label, and all other types get "TOTAL
            // GENERAL".
            if (gestiune.getTip() == 2) {
                lblTotal.setText("TOTAL");
            } else {
                lblTotal.setText("TOTAL GENERAL");
            }
            mainPane.setText(
                    "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
                    "Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici " +
                    "informatii ajutatoare despre respectivul camp." +
                    "</div>");
        } catch (SQLException ex) {
            // A database error here is only printed, and construction continues with the title and
            // form fill below.
            ex.printStackTrace();
        }
        // The storno flag selects the emit message for code 'R'; otherwise the message for code
        // 'L' is used.
        if (storno) {
            setTitle(DocumentDraft.getEmitMessage('R'));
        } else {
            setTitle(DocumentDraft.getEmitMessage('L'));
        }
        fillFormFromNir(); // populeaza formularul
    }


    private void onGestiuneFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void initFields() {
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
     * Launcher run on the event thread: it switches to the current firm, loads NIR 1 with "0002"
     * and opens an edit dialog for it, and closing that window ends the JVM.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                JDialogEditareNir dialog = null;
                try {
                    dialog = new JDialogEditareNir(new javax.swing.JFrame(), NIR.load(1, "0002", null));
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
