package norsatro.swingutils.autosuggesters;

/**
 * SBACPanel around a product suggester that shows the stock of each product, optionally only for
 * one gestiune. Deleted products without stock are left out.
 */
@SuppressWarnings("serial")
public class SBACPanelProduse extends SBACPanel {

    public SBACPanelProduse() {
        super(new SBAutoSuggesterJTextFieldProduse(false, false, true));
    }

    /**
     * @param whereClause extra condition on the stock rows (aliases sav, a, g), e.g. " and g.tip==2"
     */
    public SBACPanelProduse(String whereClause) {
        // this() builds the field first, and the clause is set on it afterwards, so it applies
        // from the next query on.
        this();
        sbTextField.setGlobalWhereClause(whereClause);
    }

    private SBAutoSuggesterJTextFieldProduse getProduseField() {
        // The cast always holds, because both constructors go through the no-argument one.
        return (SBAutoSuggesterJTextFieldProduse) sbTextField;
    }

    /**
     * Limits the stock shown to one gestiune; 0 or less shows the stock of all gestiuni.
     */
    public void setGestiuneId(int gestiuneId) {
        getProduseField().setGestiuneId(gestiuneId);
    }

    public void setHideIfZero(boolean hideIfZero) {
        getProduseField().setHideIfZero(hideIfZero);
    }

    public void setTableColorArticole(String tableColorArticole) {
        getProduseField().setTableColorArticole(tableColorArticole);
    }

    /**
     * Moves to the product field and shows the suggestions again, queried with the current
     * gestiune and filters.
     */
    public void refreshSuggestions() {
        sbTextField.requestFocus();
        sbTextField.showSuggestions();
    }

    public void requestTextFieldFocus() {
        sbTextField.requestFocus();
    }
}
