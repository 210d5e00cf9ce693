/*
 * Shows the program's modal message, question and input dialogs through JOptionPane, each with one
 * of four icons loaded once when the class is first used. Each method fixes the message type and
 * icon; the Object overloads take any message JOptionPane can display, such as a component.
 */
package norsatro;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class Messages {
	private static ImageIcon crossIcon,tickIcon,warningIcon,questionIcon;
	
	static {
		crossIcon=new ImageIcon(Common.imagesPath+"dialogs/icon_x.png");
		tickIcon=new ImageIcon(Common.imagesPath+"dialogs/icon_tick.png");
		warningIcon=new ImageIcon(Common.imagesPath+"dialogs/icon_exclamare.png");
                questionIcon=new ImageIcon(Common.imagesPath+"dialogs/icon_question.png");
	}
	
	public static void showError(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, crossIcon);
	} 
	
	public static void showSuccess(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, tickIcon);
	}
	
	public static void showWarning(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, warningIcon);
	}
        
        /**
         * Unlike the String version, this overload uses the warning type and icon; a String
         * argument resolves to the String version, so only non-String messages land here.
         */
        public static void showError(Component parent, Object message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, warningIcon);
	}
	
	/**
	 * Returns JOptionPane.YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog is closed.
	 */
	public static int askYesNo(Component parent, String message, String title) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon);
	}
        
        public static int askYesNo(Component parent, Object message, String title) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon);
	}
	
	public static int askYesNoCancel(Component parent, String message, String title) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon);
	}
        
        /**
         * With no choice list given, the dialog shows a free-text field; it returns the typed
         * String, or null if the user cancels.
         */
        public static Object askInput(Component parent, String message, String title) {
		return JOptionPane.showInputDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, warningIcon, null, null);
	}
        
        public static void main(String[] args){
            askInput(null,"test","test");
        }
        
        /**
         * Returns the index of the chosen entry in options, or JOptionPane.CLOSED_OPTION (-1) if
         * the dialog is closed.
         */
        public static int showOptions(Component parent, String message, String title, Object[] options, Object selected){
            return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, options, selected);
        }
}
