package norsatro.frames;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

    public JDialogDraftNir(Window parent, NIR nir, boolean storno) {
        super(parent, storno, true, false);
        documentNir = nir;
        // The draft carries the supplier invoice id in its V field, so it is copied into the N
        // field before the form is filled from this NIR.
        documentNir.setFacturaFurnizorIdN(documentNir.getFacturaFurnizorIdV());
        try {
            gestiune = documentNir.getPrimitor();
            // A NIR without a receiving gestiune falls back to the first gestiune returned by
            // Gestiune.get().
            if (gestiune == null) {
                gestiune = (Gestiune) Gestiune.get().get(0);
            }
            cautareGestiune.setText(gestiune.getDenumire());

            // The main-gestiune panel is shown only for the gestiune with id 1.
            if (gestiune.getId() == 1) {
                panouGestiunePrincipala.setVisible(true);
            }
            else {panouGestiunePrincipala.setVisible(false);}

            // The handler in this class is empty, so this call does nothing here.
            onGestiuneFocusLost(null);
            cautareGestiune.getSbTextField().selectAll();
            cautareGestiune.requestFocus();

            // The layout is switched before the totals label is set, and both use the same type:
            // type 2 is the depot type, which has no sale columns.
            applyTypeLayout(gestiune.getTip());
            if (gestiune.getTip() == 2) {
                etiTotalGeneral.setText("TOTAL");
            } else {
                etiTotalGeneral.setText("TOTAL GENERAL");
            }
            zonaAjutor.setText(
                    "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
                    "Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici " +
                    "informatii ajutatoare despre respectivul camp." +
                    "</div>");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Storno drafts take the 'R' message as their title and all other drafts take the 'L'
        // message.
        if (storno) {
            setTitle(DocumentDraft.getEmitMessage('R'));
        } else {
            setTitle(DocumentDraft.getEmitMessage('L'));
        }
        // The form is filled last, after the gestiune and the layout are in place.
        fillFormFromNir(); // populeaza formularul
    }


    /**
     * Hides or shows the sale columns and totals for depot gestiuni (type 2) and moves the
     * purchase totals to match.
     */
    @Override
    protected void applyTypeLayout(int tip) {
        // tip 2: gestiune de tip depozit, fara campurile de vanzare
        boolean depozitMode = (tip == 2);
        etiColoanaAdaos.setVisible(!depozitMode);
        etiColoanaPretVanzare.setVisible(!depozitMode);
        etiColoanaValoareVanzare.setVisible(!depozitMode);
        etiColoanaTvaVanzare.setVisible(!depozitMode);
        // etiTotalAdaos works as a marker for the current layout. When it already matches the
        // requested mode, the totals panel is left as it is, so calling this twice does not move
        // the components again.
        if (etiTotalAdaos.isVisible() && depozitMode == false) {
            return;
        }
        if (etiTotalAdaos.isVisible() == false && depozitMode == true) {
            return;
        }
        etiTotalAdaos.setVisible(!depozitMode);
        etiTotalVanzare.setVisible(!depozitMode);
        etiTotalTvaVanzare.setVisible(!depozitMode);
        etiTotalValoareVanzare.setVisible(!depozitMode);
        campTotalAdaos.setVisible(!depozitMode);
        campTotalVanzare.setVisible(!depozitMode);
        campTotalTvaVanzare.setVisible(!depozitMode);
        campTotalValoareVanzare.setVisible(!depozitMode);

        // GridBagLayout.getConstraints returns a copy. Changing it has no effect until the
        // component is removed and added back with the new constraints.
        GridBagLayout gbl = (GridBagLayout) panouTotaluri.getLayout();
        GridBagConstraints gc =	gbl.getConstraints(etiTotalAchizitie);
        // In depot mode the purchase total label moves to column 6, row 0, which is the place left
        // empty by the hidden sale totals. Otherwise it goes to column 2, row 2.
        gc.gridy = (depozitMode ? 0 : 2);
        gc.gridx = (depozitMode ? 6 : 2);
        panouTotaluri.remove(etiTotalAchizitie);
        panouTotaluri.add(etiTotalAchizitie, gc);

        gc = gbl.getConstraints(campTotalAchizitie);
        gc.gridy = (depozitMode ? 1 : 3);
        gc.gridx = (depozitMode ? 6 : 2);
        panouTotaluri.remove(campTotalAchizitie);
        panouTotaluri.add(campTotalAchizitie, gc);

        // Only the row of the purchase VAT total changes. Its column stays the same.
        gc = gbl.getConstraints(campTotalTvaAchizitie);
        gc.gridy = (depozitMode ? 1 : 3);
        panouTotaluri.remove(campTotalTvaAchizitie);
        panouTotaluri.add(campTotalTvaAchizitie, gc);
    }

    @Override
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            panouFaraRezultate.setVisible(false);
            panouCautare.revalidate();
        } else {
            // A fixed preferred height of 55 keeps room for the "no results" panel once it becomes
            // visible.
            panouFaraRezultate.setPreferredSize(new java.awt.Dimension(10, 55));
            panouFaraRezultate.setVisible(true);
            panouCautare.repaint();
            panouCautare.revalidate();
        }
        scrollRezultate.setVisible(areResults);
        etiRezultate.setVisible(areResults);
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
     * Starts the edit NIR dialog on its own, using the current company. Closing the window ends
     * the JVM.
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
