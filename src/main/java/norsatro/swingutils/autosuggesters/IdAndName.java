package norsatro.swingutils.autosuggesters;

/**
 * One entry of a suggestion list: the database id, the display text (HTML, as built by the
 * suggesters) and whether the entry may be deleted from the list.
 */
public class IdAndName {

    private String id;

    private String name;

    private boolean deletable;

    /**
     * Series and number of a purchase document, kept apart from the multi-line label
     * (SBAutoSuggesterJTextFieldFacturaFurnizor writes it into the field).
     */
    private String serieNrFactura;

    /**
     * name may contain HTML such as <html> and <b>, and getName returns it unchanged.
     */
    public IdAndName(String id, String name, boolean deletable) {
        this.id = id;
        this.name = name;
        this.deletable = deletable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDeletable() {
        return deletable;
    }

    /**
     * Null unless setSerieNrFactura was called.
     */
    public String getSerieNrFactura() {
        return serieNrFactura;
    }

    public void setSerieNrFactura(String serieNrFactura) {
        this.serieNrFactura = serieNrFactura;
    }

    /**
     * The list shows this text; the suggesters strip its HTML tags when an entry is accepted.
     */
    @Override
    public String toString() {
        return name;
    }
}
