package norsatro.frames.reports.pm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

public class ArrowIcon implements Icon {

	/*
	 * Outline drawn around the arrow.
	 */
	private Polygon frame = new Polygon(new int[] { 2, 4, 4, 10, 10, 2, },
			new int[] { 4, 4, 2, 2, 12, 12 }, 6);

	/**
	 * Both arrows share this x array; changing it moves the up and down arrows together.
	 */
	private int[] arrowXs = { 4, 9, 6 };

	private Polygon upArrow = new Polygon(arrowXs, new int[] { 10, 10, 4 }, 3);

	private Polygon downArrow = new Polygon(arrowXs, new int[] { 6, 6, 11 }, 3);

	/*
	 * Used to specify the direction of the arrow.
	 */
	public static final int UP = 0;

	public static final int DOWN = 1;

	private int direction;

	/*
	 * Specify the direction of the arrow.
	 */
	public ArrowIcon(int which) {
		direction = which;
	}

	public int getIconWidth() {
		return 14;
	}

	public int getIconHeight() {
		return 14;
	}

	/*
	 * The outline and the arrow are drawn in black. Translate the shapes
	 * appropriately based on the x/y values.
	 */
	public void paintIcon(Component component, Graphics graphics, int x, int y) {
		graphics.setColor(Color.black);
		// The shared polygons are shifted to the icon position and shifted back right after
		// drawing, so every paint starts from the same origin-relative coordinates.
		frame.translate(x, y);
		graphics.drawPolygon(frame);
		frame.translate(-x, -y);
		if (direction == UP) {
			upArrow.translate(x, y);
			graphics.fillPolygon(upArrow);
			upArrow.translate(-x, -y);
		} else {
			downArrow.translate(x, y);
			graphics.fillPolygon(downArrow);
			downArrow.translate(-x, -y);
		}
	}
}
