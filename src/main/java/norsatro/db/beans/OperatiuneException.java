/*
 * Checked exception carrying the user-facing message of a rejected cash operation.
 */
package norsatro.db.beans;

public class OperatiuneException extends Exception {

    public OperatiuneException(String text) {
        super(text);
    }
}
