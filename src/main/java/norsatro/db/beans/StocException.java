/*
 * Checked exception that carries only a message text.
 */
package norsatro.db.beans;

public class StocException extends Exception {
    public StocException(String text)
    {
        super(text);
    }
}
