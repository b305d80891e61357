/*
 * Tests the library-locations dialog end to end against a real settings file in the user's home
 * directory. The test writes a two-line file and checks that a new dialog reads both paths from
 * it. It then shows the dialog on a background thread, fills the text fields and clicks the
 * buttons on the Swing event thread, and checks that show returned true and the file was
 * rewritten. A second showing is closed by a WINDOW_CLOSING event and must return false.
 */
package cz.ixlavo.keg.patomat.wizard.guipot;

import org.junit.Test;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Needs a display (the build's CI runs it under Xvfb). */
public class LibraryLocationsDialogTest {

    /**
     * Walks the tree depth first and adds every descendant, so fields and buttons inside nested
     * panels are found too. The resulting list is in layout order.
     */
    private static void collect(Container c, List<Component> out) {
        for (Component child : c.getComponents()) {
            out.add(child);
            if (child instanceof Container) collect((Container) child, out);
        }
    }

    /** Shows the dialog on its own thread, keeping what show returns; returns the window once it is up. */
    private static JDialog show(final LibraryLocationsDialog dialog, final boolean[] confirmed, Thread[] thread) throws Exception {
        // show is called off the test thread because the test must find and drive the window while
        // show has not yet returned. The thread is handed back through thread[0] so the caller can
        // join it.
        thread[0] = new Thread(new Runnable() {
            public void run() {
                confirmed[0] = dialog.show(null, "Please check the paths.");
            }
        });
        thread[0].start();
        JDialog open = null;
        // Polls every 100 ms for at most 100 rounds, about ten seconds, until some JDialog is
        // showing. If several are showing, the last one found in a round wins.
        for (int i = 0; i < 100 && open == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) open = (JDialog) w;
            }
        }
        assertNotNull(open);
        return open;
    }

    @Test
    public void settingsFileIsReadAndTheDialogWritesIt() throws Exception {
        File settings = new File(System.getProperty("user.home"), ".guipot.conf");
        // The first CRLF-terminated line is the WordNet path and the second is the models path.
        Files.write(settings.toPath(), "/opt/wordnet\r\n/opt/models\r\n".getBytes("UTF-8"));
        final LibraryLocationsDialog dialog = new LibraryLocationsDialog();
        assertEquals("/opt/wordnet", dialog.getWordNetPath());
        assertEquals("/opt/models", dialog.getModelsPath());

        boolean[] confirmed = {false};
        Thread[] shown = {null};
        JDialog open = show(dialog, confirmed, shown);
        final List<Component> parts = new ArrayList<Component>();
        collect(open.getContentPane(), parts);
        // The components are changed on the event dispatch thread. Because collect lists
        // components depth first, fields.get(0) is the first text field in layout order.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<JTextField> fields = new ArrayList<JTextField>();
                for (Component c : parts) if (c instanceof JTextField) fields.add((JTextField) c);
                fields.get(0).setText("/usr/share/WordNet-3.0");
                fields.get(1).setText("/usr/share/models");
                // Every button is clicked in collection order, and the assertions below expect the
                // result to be a confirmation.
                for (Component c : parts) if (c instanceof JButton) ((JButton) c).doClick();
            }
        });
        // Waits at most ten seconds for show to return on its thread.
        shown[0].join(10000);
        assertTrue(confirmed[0]);
        // The saved file has the same form as the one written above: each path is followed by
        // CRLF.
        assertEquals("/usr/share/WordNet-3.0\r\n/usr/share/models\r\n", new String(Files.readAllBytes(settings.toPath()), "UTF-8"));
        // A fresh instance rereads the file, which proves the change was persisted and not just
        // held in memory.
        assertEquals("/usr/share/models", new LibraryLocationsDialog().getModelsPath());

        // closing the window cancels: the plug-in stops asking for paths
        confirmed[0] = true;
        open = show(dialog, confirmed, shown);
        open.dispatchEvent(new WindowEvent(open, WindowEvent.WINDOW_CLOSING));
        shown[0].join(10000);
        assertFalse(confirmed[0]);
    }
}
