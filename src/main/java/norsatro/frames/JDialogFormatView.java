package norsatro.frames;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Full-size preview of one of the three print formats offered by JDialogAlegereFormat; a click on
 * the picture closes it.
 */
public class JDialogFormatView extends JDialog {

    public JDialogFormatView(JDialogAlegereFormat owner, int format) {
        super(owner, "Formatul " + format, true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The large picture sits beside the thumbnail shown in JDialogAlegereFormat
        // (layoutN_mic); the thumbnail is used when the large one is missing.
        String ext = format == 3 ? ".png" : ".jpg";
        ImageIcon image = new ImageIcon("./images/icons/layout" + format + ext);
        // A picture file that cannot be loaded gives a width of -1, which triggers the thumbnail
        // fallback.
        if (image.getIconWidth() <= 0) {
            image = new ImageIcon("./images/icons/layout" + format + "_mic" + ext);
        }
        JLabel label = new JLabel(image);
        label.setToolTipText("Click pentru a inchide");
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                dispose();
            }
        });
        // The picture scrolls once the size cap below makes the dialog smaller than the picture.
        JScrollPane scroll = new JScrollPane(label);
        setContentPane(scroll);
        pack();
        // The dialog never grows past 90% of the screen; the picture scrolls instead.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920x1080 screen the dialog is at most 1728x972; smaller pictures keep their packed
        // size.
        setSize(Math.min(getWidth(), screen.width * 9 / 10), Math.min(getHeight(), screen.height * 9 / 10));
        setLocationRelativeTo(owner);
    }
}
