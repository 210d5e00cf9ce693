package norsatro.swingutils.autosuggesters;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Renderer for multi-line suggestions: a thin line under each entry keeps the entries apart; the
 * delete icon is shown only when showIcon is true.
 */
@SuppressWarnings("serial")
public class LineListRenderer extends IconListRenderer {

    public LineListRenderer(boolean showIcon) {
        super();
        this.showIcon = showIcon;
        // The line is one pixel at the bottom only, so stacked entries show a single line between
        // them.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
    }
}
