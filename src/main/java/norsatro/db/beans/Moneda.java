/*
 * Holds a currency's name and symbol, both null after the no-argument constructor, and toString
 * joins them as symbol, a dash, then name.
 */
package norsatro.db.beans;

public class Moneda {
    private String denumire;
    private String simbol;

    public Moneda() {
    }

    public Moneda(String _denumire, String _simbol) {
        denumire=_denumire;
        simbol=_simbol;
    }

    public String getDenumire() {
        return denumire;
    }

    public String getSimbol() {
        return simbol;
    }

    @Override
    public String toString(){
        return simbol+" - "+denumire;
    }
}
