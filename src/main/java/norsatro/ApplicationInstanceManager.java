package norsatro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

/**
 * Keeps the program to one instance per computer. The first instance listens on a local socket;
 * a later start finds the port taken, tells the first instance through that socket and exits, and
 * the first instance then calls its ApplicationInstanceListener.
 */
public class ApplicationInstanceManager {

    private static final int SINGLE_INSTANCE_NETWORK_SOCKET = 44331;
    private static final String SINGLE_INSTANCE_SHARED_KEY = "$$NewInstance$$";

    private static ApplicationInstanceListener subListener;

    /**
     * Called when a later instance is started.
     */
    public interface ApplicationInstanceListener {
        void newInstanceCreated();
    }

    /**
     * Registers this instance.
     *
     * @return true if this is the only instance, false if another one is running (it has been
     * told about this start)
     */
    public static boolean registerInstance() {
        try {
            final ServerSocket socket = new ServerSocket(SINGLE_INSTANCE_NETWORK_SOCKET, 10, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
            Thread instanceListener = new Thread(new Runnable() {
                public void run() {
                    // The socket is never closed here, so the loop runs for the life of the
                    // process. An I/O error on one client is printed and the next connection is
                    // accepted.
                    while (!socket.isClosed()) {
                        try {
                            Socket client = socket.accept();
                            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                            String message = in.readLine();
                            // readLine gives null when the sender closes without a line. Both
                            // sides are trimmed, so a trailing "\r" or spaces still match.
                            if (SINGLE_INSTANCE_SHARED_KEY.trim().equals(message == null ? null : message.trim())) {
                                fireNewInstance();
                            }
                            in.close();
                            client.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Daemon, so the blocked accept does not keep the JVM alive after the program's other
            // threads end.
            instanceListener.setDaemon(true);
            instanceListener.start();
            return true;
        } catch (IOException e) {
            // The port is taken: another instance is running, so it is notified.
            try {
                Socket clientSocket = new Socket(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), SINGLE_INSTANCE_NETWORK_SOCKET);
                OutputStream out = clientSocket.getOutputStream();
                // The newline ends the readLine of the listening instance.
                out.write((SINGLE_INSTANCE_SHARED_KEY + "\n").getBytes("UTF-8"));
                out.close();
                clientSocket.close();
                return false;
            } catch (IOException e1) {
                // Nobody answers on the port (another program holds it): run without the check.
                e1.printStackTrace();
                // true lets this start go on as if it were alone.
                return true;
            }
        }
    }

    public static void setApplicationInstanceListener(ApplicationInstanceListener listener) {
        subListener = listener;
    }

    /**
     * The listener runs on the event thread, since it works on the main window.
     */
    private static void fireNewInstance() {
        // subListener is read when the task runs on the event thread, so a listener set after the
        // message arrived is still called. With none set, the message is dropped.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (subListener != null) {
                    subListener.newInstanceCreated();
                }
            }
        });
    }
}
