/*
 * Holds a language code together with its display name.
 */
package norsatro.db.beans;

public class Limba {
    private String codLimba;
    private String denumire;

    public Limba() {
    }

    public Limba(String _cod_limba, String _denumire) {
        this.denumire  = _denumire;
        this.codLimba  = _cod_limba;
    }

    /**
     * Returns the name, so string conversion shows it rather than the code.
     */
    @Override
    public String toString() {
        return denumire;
    }

    public String getDenumire() {
        return denumire;
    }

    public String getCodLimba() {
        return codLimba;
    }
}
