// Stand-in for Restlet 2 (not served by any reachable registry): the fields of an application/x-www-form-urlencoded entity.
package org.restlet.data;

import org.restlet.representation.Representation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Form {

    private final List<String[]> fields = new ArrayList<String[]>();

    public Form(Representation entity) {
        String text = entity == null ? null : entity.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            fields.add(new String[]{decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))});
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first value of the named field, or null. */
    public String getFirstValue(String name) {
        for (String[] field : fields) {
            if (field[0].equals(name)) {
                return field[1];
            }
        }
        return null;
    }
}
