/*
 * Check box that remembers whether its model ever reported a change; the flag is never reset.
 */
package norsatro.swingutils;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SBJCheckBox extends JCheckBox {

	private boolean changed = false;
	
	public SBJCheckBox(){
		super();
		// Registered after super, so the initial state does not count; rollover and press changes
		// also fire ChangeEvents and set the flag.
		this.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent e) {
				changed = true;
			}
			
		});
	}
	
	public SBJCheckBox(String label, boolean status){
		super(label,status);
		this.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent e) {
				changed = true;
			}
			
		});
	}
	
	public boolean isChanged(){
		return this.changed;
	}

}
