/*
 * Checked exception carrying only a message; findByNume throws it for an unknown name.
 */
package norsatro.db.beans;

public class TipPlataIncasareException extends Exception {
    public TipPlataIncasareException(String text)
    {
        super(text);
    }
}
