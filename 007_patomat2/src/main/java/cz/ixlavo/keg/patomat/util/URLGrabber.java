package cz.ixlavo.keg.patomat.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the document at an http or file URI.
 */
public class URLGrabber {

    /**
     * @param uri the document's http or file URI
     * @return the document's text (UTF-8)
     */
    public static String getDocumentAsString(String uri) throws IOException {
        try (InputStream in = new URL(uri).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
