/*
 * Puts an application icon in the system tray and, two minutes after it is added, shows a balloon
 * saying how many trial days remain or that the trial has expired. The constructor sets the system
 * look and feel, checks tray support, builds both the balloon text and an HTML text from the
 * number of days used, and then installs the icon with its popup menu and listeners. Left clicks,
 * the icon's action and the "Smart Bill" menu item all lead to showMainWindow. That method lazily
 * creates one JFSysTray window from the stored HTML text and reuses it afterwards.
 */
package norsatro.systray;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import norsatro.Common;

public class SysTray {

    /**
     * The constructor sets this field, and showMainWindow reads it only when it first creates the
     * window.
     */
    String htmlMessage = "";
    /**
     * The window is created on first use and kept, so later calls show the same instance.
     */
    JFSysTray mainWindow = null;
    int daysUsed = 0;
    java.awt.SystemTray systemTray = null;

    public SysTray(int d) {
        // All setup shares this one try. If the look and feel fails, the remaining steps are
        // skipped and the constructor returns normally with no tray icon.
        try {
            daysUsed = d;
            // The look and feel is set before any Swing window is built, so the JFSysTray created
            // later uses it.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Check the SystemTray support
            if (!SystemTray.isSupported()) {
                // RuntimeException is not among the exceptions caught below, so an unsupported
                // tray makes the constructor throw.
                throw new RuntimeException("No system tray supported");
            }
            // Both branches assign this local, which keeps it effectively final so the timer task
            // can capture it.
            String trayMessage;
            // The remaining days are 31 minus the days used: d = 10 gives 21 days, and d = 31 or
            // more takes the expired branch. Integer.parseInt throws NumberFormatException, which
            // is not caught, if the version string is not numeric.
            if (d < 31) {
                htmlMessage = " <html> <body> <div style=text-decoration:none; align=left>"
                        + " Momentan utilizati versiunea <b style='color:#0083CF;'>neinregistrata</b> a Smart Bill "
                        + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + ".</div>"
                        + " <div style=' text-decoration:none;line-height=10px;' align='left'>"
                        + " Aceasta expira in <b style='color:#0083CF;'> " + (31 - daysUsed) + " </b> zile.</div>"
                        + " <div style=' text-decoration:none;line-height=100px; ' align='left'>"
                        + " In acest timp puteti utiliza Smart Bill atat pentru <b style='color:#0083CF;'>"
                        + " testare</b> cat si pentru a emite <b style='color:#0083CF;'> documente reale. </b> </div><br/>"
                        + "</body> </html> ";
                trayMessage = "Momentan utilizati versiunea Neinregistrata a Smart Bill "
                        + Common.getEditionName(Integer.parseInt(Common.getVersiune()))
                        + ". Mai aveti " + (31 - daysUsed) + " zile pana la expirarea acesteia.\n"
                        + "Pentru inregistrarea Smart Bill apasati aici.";
            } else {
                htmlMessage = "<html><div style='text-decoration:none; ' align='left'> "
                        + "Momentan utilizati versiunea <b style='color:#0083CF;'>neinregistrata</b> a Smart Bill "
                        + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + ".</div>"
                        + "<div style=' text-decoration:none;' align='left'> "
                        + " <b style='color:#0083CF;'> Aceasta a expirat ! </b>"
                        + "Pentru a utiliza Smart Bill in continuare aveti nevoie de "
                        + " <b style='color:#0083CF;'> un cod de activare</b>."
                        + "</div>"
                        + "<div style=' text-decoration:none; ' align='left'>"
                        + " Obtineti codul de activare apasand butonul <b style='color:#0083CF;'> Comanda </b> de mai jos."
                        + "</div><br/>"
                        + "</body>"
                        + "</html>";
                trayMessage = "Momentan utilizati versiunea Neinregistrata a Smart Bill "
                        + Common.getEditionName(Integer.parseInt(Common.getVersiune()))
                        + ".Aceasta a Expriat."
                        + "\n Pentru a utiliza Smart Bill in continuare trebuie sa-l inregistrati apasand aici.";
            }
            // Get the SystemTray instance
            systemTray = SystemTray.getSystemTray();
            // Load an image
            ImageIcon trayImg = new ImageIcon("./images/icons/icon_mic.png");
            MouseListener mouseListener = new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Button 1 is the primary button. Any click count counts, so a single click
                    // opens the window.
                    if (e.getButton() == 1 && e.getClickCount() > 0) {
                        showMainWindow();
                    }
                }
            };
            ActionListener exitListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    System.out.println("Exiting...");
                    // The process ends with status 0, unlike the window's own exit button.
                    System.exit(0);
                }
            };
            // Create a popup menu
            PopupMenu popup = new PopupMenu();
            MenuItem sb = new MenuItem("Smart Bill");
            sb.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    showMainWindow();
                }
            });
            popup.add(sb);
            popup.addSeparator();
            MenuItem defaultItem = new MenuItem("Iesire");
            defaultItem.addActionListener(exitListener);
            popup.add(defaultItem);
            // Construct a TrayIcon
            final TrayIcon trayIcon = new TrayIcon(trayImg.getImage(), "Smart Bill SysTray", popup);
            // Set the TrayIcon properties
            trayIcon.setToolTip("Smart Bill");
            // The image is scaled to whatever icon size the platform's tray uses.
            trayIcon.setImageAutoSize(true);
            // Add an action listener
            trayIcon.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    showMainWindow();
                }
            });
            trayIcon.addMouseListener(mouseListener);
            // After trayIcon is ready, add it into the SystemTray instance
            // and show the reminder message two minutes later.
            try {
                // If adding the icon fails, the AWTException is wrapped in a RuntimeException and
                // leaves the constructor, so no balloon is scheduled.
                systemTray.add(trayIcon);
                GregorianCalendar gc = new GregorianCalendar();
                gc.add(Calendar.MINUTE, 2);
                // The moment is two minutes from now. schedule(task, Date) runs the task once at
                // that time.
                Date timeToUpdate = gc.getTime();
                // A Timer made with the no-argument constructor runs its tasks on a non-daemon
                // thread.
                Timer rateTimer = new Timer();
                rateTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            // This runs on the timer thread. Catching any exception here stops a
                            // display failure from ending that thread.
                            trayIcon.displayMessage("Atentie", trayMessage, TrayIcon.MessageType.INFO);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, timeToUpdate);
            } catch (AWTException e) {
                System.err.println("TrayIcon could not be added.");
                throw new RuntimeException(e);
            }
            // SysTray ready! 
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }
    }

    public void openMainWindow() {
        // Unlike showMainWindow, this always starts a new main application without first checking
        // for a running main frame.
        JFSysTray.launchMain();
    }

    private void showMainWindow() {
        if (mainWindow == null) {
            mainWindow = new JFSysTray(htmlMessage, daysUsed);
            mainWindow.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                }
            });
        }
        // The order is: a showing main frame first, then the already-visible tray window, and
        // otherwise the tray window is made visible.
        if (Common.getMainFrame() != null && Common.getMainFrame().isShowing()) {
            Common.getMainFrame().toFront();
        } else if (mainWindow != null && mainWindow.isShowing()) {
            mainWindow.toFront();
        } else {
            mainWindow.setVisible(true);
        }
    }
}
