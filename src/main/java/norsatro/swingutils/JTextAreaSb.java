package norsatro.swingutils;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/** 
 * JTextAreaSb is JTextArea which sets the text field background and border for the editable and non editable mode
 */ 
public class JTextAreaSb extends JTextArea{
    
    
      
     @Override
     public void setEditable(boolean edit) {
         
         super.setEditable(edit);
         
         setBackground(edit == true ?
             UIManager.getColor ("TextField.background"): UIManager.getColor("TextField.inactiveBackground")  );
         
          // The key "false" is used as it stands for the border lookup.
          setBorder( UIManager.getBorder("false") );
         
     }

    
    
    
    
    
}
