/*
 * Mutable holder for one company's identification, tax, contact and financial data, filled through
 * its setters by the lookup code in Utils and read back through the SBDateFirma getters. The
 * fields have no access modifier, so other classes in this package can also read and write them
 * directly. No setter checks its argument. A fresh instance has null strings, 0 employees and the
 * zero char as VAT flag, and callers get that back when a lookup finds nothing.
 */
package norsatro.utils;

public class DateFirma implements SBDateFirma {
    /**
     * Set by the ordered lookup in Utils to the digit of the source that produced the data, "1" or
     * "2"; the single-source lookups leave it null.
     */
    String provider;
    String cif;
    String denumire;
    String adresa;
    String judet;
    String localitate;
    String nrRegCom;
    /**
     * Holds 'y' or 'n' as written by the lookup code, and the zero char until something assigns
     * it.
     */
    char platitorTva;
    /**
     * Kept as the raw text of the source, not parsed into a date; the second source stores an
     * empty string when its text is empty or contains NU.
     */
    String dataImpozitPeProfit;
    String dataImpozitVenituriMicro;
    String telefon;
    String codPostal;
    String stareSocietate;
    /**
     * Kept as text with spaces removed rather than as a number; empty when the source shows a dash
     * or nothing.
     */
    String cifraAfaceriNeta;
    int nrAngajati;
    String tipActivitate;

    /**
     * Constructor without parameters
     */
    public DateFirma() {
    }

    /**
     * Fills only the seven identification fields. The VAT flag, contact data, state, figures and
     * tax dates keep their defaults.
     */
    public DateFirma(String provider, String cif, String denumire, String adresa, String judet, String localitate, String nrRegCom) {

        this.provider = provider;
        this.cif = cif;
        this.denumire = denumire;
        this.adresa = adresa;
        this.judet = judet;
        this.localitate = localitate;
        this.nrRegCom = nrRegCom;

    }

    public String getCif() {
        return this.cif;
    }


    public String getDenumire() {
        return this.denumire;
    }


    public String getAdresa() {
        return this.adresa;
    }


    public String getJudet() {
        return this.judet;
    }


    public String getLocalitate() {
        return this.localitate;
    }


    public String getNrRegCom() {
        return this.nrRegCom;
    }


    public char getPlatitorTva() {
        return this.platitorTva;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }


    public void setCif(String cif) {
        this.cif = cif;
    }


    public void setDenumire(String denumire) {
        this.denumire = denumire;
    }


    public void setJudet(String judet) {
        this.judet = judet;
    }


    public void setLocalitate(String localitate) {
        this.localitate = localitate;
    }


    public void setNrRegCom(String nrRegCom) {
        this.nrRegCom = nrRegCom;
    }


    public void setPlatitorTva(char platitorTva) {
        this.platitorTva = platitorTva;
    }


    public String getTelefon() {
        return this.telefon;
    }


    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }


    public String getCodPostal() {
        return this.codPostal;
    }


    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }


    public String getStareSocietate() {
        return this.stareSocietate;
    }


    public void setStareSocietate(String stareSocietate) {
        this.stareSocietate = stareSocietate;
    }


    public String getCifraAfaceriNeta() {
        return this.cifraAfaceriNeta;
    }


    public void setCifraAfaceriNeta(String cifraAfaceriNeta) {
        this.cifraAfaceriNeta = cifraAfaceriNeta;
    }


    public int getNrAngajati() {
        return this.nrAngajati;
    }


    public void setNrAngajati(int nrAngajati) {
        this.nrAngajati = nrAngajati;
    }


    public String getTipActivitate() {
        return this.tipActivitate;
    }


    public void setTipActivitate(String tipActivitate) {
        this.tipActivitate = tipActivitate;
    }


    public String getDataImpozitPeProfit() {
        return this.dataImpozitPeProfit;
    }


    public void setDataImpozitPeProfit(String impozitPeProfit) {
        this.dataImpozitPeProfit = impozitPeProfit;
    }


    public String getDataImpozitVenituriMicro() {
        return this.dataImpozitVenituriMicro;
    }


    public void setDataImpozitVenituriMicro(String impozitVenituriMicro) {
        this.dataImpozitVenituriMicro = impozitVenituriMicro;
    }


    public String getProvider() {
        return this.provider;
    }


    public void setProvider(String provider) {
        this.provider = provider;
    }
}
