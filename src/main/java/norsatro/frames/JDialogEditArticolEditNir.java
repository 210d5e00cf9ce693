/*
 * Edits one article line of an existing NIR and writes the result back into the shared `articol`
 * bean. The constructor locks the article search and unit fields, and for firms that are not VAT
 * payers it hides the VAT controls. `salveaza` checks the inputs in a fixed order. On the first
 * failure it shows a message, focuses the field and returns with the article unchanged. When every
 * check passes, it parses the numbers at the dialog's `precizie` scale and computes the purchase
 * value and VAT. For shops that are not depot-type it also computes the sale value and the VAT
 * included in it. Finally it clears the fields and disposes the dialog.
 */
package norsatro.frames;

import java.math.BigDecimal;

import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Tranzactie;

/**
 * Article dialog used inside the Edit NIR dialog.
 */
public class JDialogEditArticolEditNir extends JDialogEditareArticolNir {

    /**
     * The search field and unit field are disabled so the line keeps its article and unit. For
     * firms that are not VAT payers, the VAT rate combo, its label, the unit VAT field and the
     * unit label are hidden, and the sale-price label is renamed.
     */
    public JDialogEditArticolEditNir(java.awt.Window parent, Articol art, int precizie) {
        super(parent, art, precizie, false);
        cautareArticol.setEnabled(false);
        campUm.setEnabled(false);
        if (!Common.isPlatitorTva()) {
            comboCotaTva.setVisible(false);
            etiCotaTva.setVisible(false);
            campTvaUnitar.setVisible(false);
            etiUm.setVisible(false);
            etiPretVanzare.setText("Pret vanzare");
        }
    }

    @Override
    public void salveaza() {
        // A discount already applied on the NIR triggers a notice and its flag is cleared, so the
        // values computed below replace the discounted ones.
        if (articol.isDiscountAplicatPeNir()) {
            Messages.showSuccess(this, "Pentru acest articol a fost aplicat un discount care va fi suprascris!", "");
            articol.setDiscountAplicatPeNir(false);
        }
        boolean existProd = cautareArticol.isVisible();
        boolean isServ = cautareServiciu.isVisible();
        // The name comes from the article search when it is visible, otherwise from the service
        // search when that is visible, otherwise from the new-product name field.
        String den = existProd ? cautareArticol.getText() : isServ ? cautareServiciu.getText() : campDenumireNou.getText();
        if (den.trim().length() == 0) {
            Messages.showError(this, "Introduceti denumirea articolului!", "Atentie");
            cautareArticol.requestFocus();
            return;
        }
        String um = campUm.getText();
        if (um.trim().length() == 0) {
            Messages.showError(this, "Introduceti unitatea de masura a articolului!", "Atentie");
            campUm.requestFocus();
            return;
        }
        if (campCantitate.getText().trim().length() == 0) {
            Messages.showError(this, "Introduceti cantitatea!", "Atentie");
            campCantitate.requestFocus();
            return;
        }

        // Unlike the quantity check, this check does not trim, so a blank-only price passes here
        // and is rejected below as an invalid number.
        if (campPretAchizitie.getText().length() == 0) {
            Messages.showError(this, "Introduceti pretul articolului!", "Atentie");
            campPretAchizitie.requestFocus();
            return;
        }
        // tip 2: gestiune de tip depozit, fara campurile de vanzare
        final boolean depozitMode = (gestiune.getTip() == 2);
        // In depot mode (type 2) the VAT rate, markup and sale price are not required, and markup
        // and sale price stay zero.
        if (!depozitMode) {
            // A VAT rate is demanded only when the combo is visible and the firm is a VAT payer.
            if (comboCotaTva.getSelectedIndex() < 0 && comboCotaTva.isVisible() && Common.isPlatitorTva()) {
                Messages.showError(this, "Trebuie sa selectati cota articolului!", "Atentie");
                comboCotaTva.requestFocus();
                return;
            }
            if (campAdaosProcent.getText().length() == 0) {
                Messages.showError(this, "Introduceti adaosul articolului!", "Atentie");
                campAdaosProcent.requestFocus();
                return;
            }
            if (campPretVanzare.getText().length() == 0) {
                Messages.showError(this, "Introduceti pretul de vanzare al articolului!", "Atentie");
                campPretVanzare.requestFocus();
                return;
            }
        }

        BigDecimal cantitate = BigDecimal.ZERO;
        try {
            // A comma is treated as the decimal point, then the value is rounded half-up to
            // `precizie`; with `precizie` 2, "1,005" becomes 1.01.
            cantitate = new BigDecimal(campCantitate.getText().replaceAll(",", "."));
            cantitate = cantitate.setScale(precizie, java.math.RoundingMode.HALF_UP);
            // For a storno line based on a NIR, the quantity is entered as a negative number and
            // its negation must lie between 0 and the remaining quantity. With 10 remaining, -4
            // passes, 3 is rejected (negation -3), and -12 is rejected (12 > 10).
            if ("baza_nir".equals(articol.getTip_pozitie())) {

                BigDecimal cantMaxStornabila = Tranzactie.getCantitateRamasa(articol.getTranzactieId(), articol.getArticol_id());
                if (cantitate.negate().compareTo(BigDecimal.ZERO) < 0) {
                    Messages.showWarning(this, "Nu puteti storna o cantitate mai mica decat 0!", "Eroare");
                    campCantitate.requestFocusInWindow();
                    campCantitate.selectAll();
                    return;
                } else if (cantitate.negate().compareTo(cantMaxStornabila) > 0) {
                    Messages.showWarning(this, "Nu puteti storna o cantitate mai mare decat " + cantMaxStornabila.toPlainString() + "!", "Eroare");
                    campCantitate.requestFocusInWindow();
                    campCantitate.selectAll();
                    return;
                }
            }
        } catch (NumberFormatException e) {
            Messages.showError(this, "Introduceti un numar valid pentru cantitate!", "Atentie");
            return;
        }

        BigDecimal pret = BigDecimal.ZERO;
        try {
            pret = new BigDecimal(campPretAchizitie.getText().replaceAll(",", "."));
            pret = pret.setScale(precizie, java.math.RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            Messages.showError(this, "Introduceti un numar valid pentru pret!", "Atentie");
            return;
        }
        // Zero is accepted as a price; only negative values are refused.
        if (pret.compareTo(BigDecimal.ZERO) < 0) {
            Messages.showError(this, "Pretul nu poate fi negativ!", "Atentie");
            return;
        }
        // Both totals start at 0.00. For a service line neither branch below runs, so the
        // article's stored value and VAT are not changed.
        BigDecimal valoare = BigDecimal.valueOf(0, 2);
        BigDecimal valoareTva = BigDecimal.valueOf(0, 2);

        // The article is looked up by name, and also by product code only when product codes are
        // active.
        int articolId = Articol.findIdByDenumire(den, (codProdusActiv ? campCodProdus.getText() : null));

        // With article insertion set to "true", a name picked from the article search that is not
        // found (-1) blocks the save. In every other case the returned id is stored as is.
        if (Common.getInsertArticoleSetting().equals("true") && articolId < 0) {
            // produsul nu exista in nomenclator
            if (articolId == -1 && existProd) {
                Messages.showError(this, "Acest produs/serviciu nu exista in nomenclator. Adaugati din panoul  'Produs nou'.", "Eroare");
                return;
            }
        }

        BigDecimal cantitateConfDoc = BigDecimal.ZERO;
        try {
            // Commas are not converted here, nor for markup and sale price below, so "2,5" is
            // rejected for these fields.
            cantitateConfDoc = (new BigDecimal(campCantConfDoc.getText())).setScale(precizie, java.math.RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            Messages.showError(this, "Introduceti o valoare valida ca si cantitate conform documente!", "Atentie");
            return;
        }
        BigDecimal adaosProcent = BigDecimal.ZERO;
        BigDecimal pretCuAdaos = BigDecimal.ZERO;
        if (!depozitMode) {
            try {
                adaosProcent = (new BigDecimal(campAdaosProcent.getText())).setScale(precizie, java.math.RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                Messages.showError(this, "Introduceti o valoare valida ca si adaos procent!", "Atentie");
                return;
            }
            try {
                pretCuAdaos = (new BigDecimal(campPretVanzare.getText())).setScale(precizie, java.math.RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                Messages.showError(this, "Introduceti o valoare valida ca si pret cu adaos!", "Atentie");
                return;
            }
        }

        int procent = 0;
        articol.setCantitate(cantitate);
        articol.setCantitateConfDoc(cantitateConfDoc);
        if (codProdusActiv) {
            articol.setCod(campCodProdus.getText());
        }
        articol.setDenumire(den);
        articol.setPret(pret);
        articol.setPret_unitar(pret);

        // For VAT payers: value = quantity × price, then VAT = value × rate / 100. With quantity
        // 3, price 10.00, rate 19 and `precizie` 2, the value is 30.00 and the VAT is 5.70.
        if (Common.getPlatitorTva() == 'y' && !isServ) {
            CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
            c.getTvaId();
            procent = c.getProcent();
            valoare = (cantitate.multiply(pret));
            valoare = valoare.setScale(precizie, java.math.RoundingMode.HALF_UP);
            valoareTva = valoare.multiply(BigDecimal.valueOf(procent));
            valoareTva = valoareTva.divide(BigDecimal.valueOf(100), new java.math.MathContext(20, java.math.RoundingMode.HALF_UP));
            valoareTva = valoareTva.setScale(precizie, java.math.RoundingMode.HALF_UP);
            articol.setValoare(valoare);
            articol.setValoareTva(valoareTva);
        } else if (!isServ) {
            valoare = (cantitate.multiply(pret));
            valoare = valoare.setScale(precizie, java.math.RoundingMode.HALF_UP);
            articol.setValoare(valoare);
            articol.setValoareTva(valoareTva);
        }
        articol.setArticol_id(articolId);

        // Outside depot mode the purchase figures are overwritten by sale-side ones. The value
        // becomes sale price × quantity, and the VAT is the per-unit VAT contained in the sale
        // price, rounded, then multiplied by the quantity. With sale price 11.90, rate 19 and
        // quantity 3: value 35.70, unit VAT 11.90×19/119 = 1.90, VAT 5.70.
        if (!depozitMode && !isServ) {
            articol.setAdaosProcent(adaosProcent);
            articol.setPretCuAdaos(pretCuAdaos);
            valoare = articol.getPretCuAdaos();
            // The product is first rounded to 10 significant digits and only then scaled to
            // `precizie`.
            valoare = valoare.multiply(articol.getCantitate(), new java.math.MathContext(10, java.math.RoundingMode.HALF_UP));
            valoare = valoare.setScale(precizie, java.math.RoundingMode.HALF_UP);
            valoareTva = articol.getPretCuAdaos().multiply(BigDecimal.valueOf(procent));
            // tax included in the sale price: pret_cu_adaos * tva / (100 + tva), then multiplied by the quantity
            valoareTva = valoareTva.divide(BigDecimal.valueOf(100).add(BigDecimal.valueOf(procent)), new java.math.MathContext(10, java.math.RoundingMode.HALF_UP));
            valoareTva = valoareTva.setScale(precizie, java.math.RoundingMode.HALF_UP);
            valoareTva = valoareTva.multiply(articol.getCantitate());
            valoareTva = valoareTva.setScale(precizie, java.math.RoundingMode.HALF_UP);
            articol.setValoareTva(valoareTva);
            articol.setValoare(valoare);
            articol.setCota_tva(procent);
        }

        // Every input is cleared before the dialog closes, so the results survive only in
        // `articol`.
        cautareArticol.setText("");
        campUm.setText("");
        campCantitate.setText("");
        campCantConfDoc.setText("");
        campAdaosProcent.setText("");
        campPretVanzare.setText("");
        campTvaUnitar.setText("");
        campAdaosUnitar.setText("");
        campPretAchizitie.setText("");
        campCodProdus.setText("");
        campDenumireNou.setText("");
        cautareArticol.requestFocus();

        // When the content pane is a scroll pane, scrolling the button panel to its top-left
        // corner is queued on the event thread to run after the current event.
        if (getContentPane() instanceof javax.swing.JScrollPane) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    panouButoane.scrollRectToVisible(new java.awt.Rectangle(0, 0, 1, 1));
                }
            });
        }
        cautareArticol.getSbTextField().requestFocus();
        // Closing the dialog ends the edit; the updated `articol` remains for the code that opened
        // the dialog.
        dispose();
    }
}
