package cz.ixlavo.keg.patomat.wizard.guipot;

import org.junit.Test;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Needs a display (the build's CI runs it under Xvfb). */
public class LibraryLocationsDialogTest {

    private static void collect(Container c, List<Component> out) {
        for (Component child : c.getComponents()) {
            out.add(child);
            if (child instanceof Container) collect((Container) child, out);
        }
    }

    @Test
    public void settingsFileIsReadAndTheDialogWritesIt() throws Exception {
        File settings = new File(System.getProperty("user.home"), ".guipot.conf");
        Files.write(settings.toPath(), "/opt/wordnet\r\n/opt/models\r\n".getBytes("UTF-8"));
        final LibraryLocationsDialog dialog = new LibraryLocationsDialog();
        assertEquals("/opt/wordnet", dialog.getWordNetPath());
        assertEquals("/opt/models", dialog.getModelsPath());

        Thread shown = new Thread(new Runnable() {
            public void run() {
                dialog.show(null, "Please check the paths.");
            }
        });
        shown.start();
        JDialog open = null;
        for (int i = 0; i < 100 && open == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) open = (JDialog) w;
            }
        }
        assertNotNull(open);
        final List<Component> parts = new ArrayList<Component>();
        collect(open.getContentPane(), parts);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<JTextField> fields = new ArrayList<JTextField>();
                for (Component c : parts) if (c instanceof JTextField) fields.add((JTextField) c);
                fields.get(0).setText("/usr/share/WordNet-3.0");
                fields.get(1).setText("/usr/share/models");
                for (Component c : parts) if (c instanceof JButton) ((JButton) c).doClick();
            }
        });
        shown.join(10000);
        assertEquals("/usr/share/WordNet-3.0\r\n/usr/share/models\r\n", new String(Files.readAllBytes(settings.toPath()), "UTF-8"));
        assertEquals("/usr/share/models", new LibraryLocationsDialog().getModelsPath());
    }
}
