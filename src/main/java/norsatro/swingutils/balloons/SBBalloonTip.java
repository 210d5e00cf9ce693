package norsatro.swingutils.balloons;

import java.awt.Color;

import javax.swing.JComponent;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

/**
 * The program's balloon tip: a pale yellow rounded balloon with a close button, pointing at a
 * component. It shows as soon as the component is on screen; setVisible(false) hides it.
 */
public class SBBalloonTip extends BalloonTip {

    private SBBalloonTip(JComponent attachedComponent, String text) {
        // The last argument true gives the balloon its close button; the 5, 5 are the arc width
        // and height of the rounded corners.
        super(attachedComponent, text, new RoundedBalloonStyle(5, 5, new Color(255, 255, 225), Color.GRAY), true);
    }

    /**
     * Creates and shows a balloon with the text (plain or html) attached to the component.
     */
    public static SBBalloonTip showTip(JComponent attachedComponent, String text) {
        // Each call makes a new balloon; keep the returned one to hide it later with
        // setVisible(false).
        return new SBBalloonTip(attachedComponent, text);
    }
}
