/*
 * Draws a one-pixel outline with rounded corners in a fixed color, using arcs of 10 by 10 unless
 * others are given.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.AbstractBorder;

public class RoundLineBorder extends AbstractBorder {

	protected Color lineColor;
	
	int arcWidth;
	int arcHeight;
	
	public RoundLineBorder(Color color) {
		lineColor = color;
		arcWidth = 10;
		arcHeight = 10;
	}
	
	public RoundLineBorder(Color lineColor, int arcW, int arcH) {
		this.lineColor = lineColor;
		arcWidth = arcW;
		arcHeight = arcH;
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		g.setColor(lineColor);
		
		// Width and height shrink by one because drawRoundRect covers w+1 by h+1 pixels; for a
		// 50-wide component it draws from x to x+49.
		g.drawRoundRect(x, y, w-1, h-1, arcWidth, arcHeight);
		
	}
	
	@Override
	public boolean isBorderOpaque(){
		return false;
	}

}
