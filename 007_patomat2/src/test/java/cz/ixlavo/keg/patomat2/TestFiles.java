package cz.ixlavo.keg.patomat2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test inputs and a compact form of detected instances. */
public class TestFiles {

    public static final String WORDNET = System.getProperty("wordnet.home", "/usr/share/WordNet-3.0");
    public static final String MODELS = "/usr/share/models";

    /** The file: URI of a test resource. */
    public static String uri(String name) {
        return TestFiles.class.getResource("/" + name).toString();
    }

    /** A pattern as XML text with the given OP1 declarations, axioms and name detection patterns, and an empty OP2. */
    public static String pattern(String declarations, String axioms, String ndp) {
        return "<tp xmlns=\"http://example.org/tp#\"><op1><entity_declarations>" + declarations + "</entity_declarations><axioms>" + axioms
                + "</axioms><ndp>" + ndp + "</ndp></op1><op2><entity_declarations/><axioms/></op2><pt/></tp>";
    }

    /** Each instance as "?A=Person;?B=Student", placeholders sorted. */
    public static List<String> compact(List<String> instances) {
        List<String> result = new ArrayList<String>();
        for (String instance : instances) {
            TreeSet<String> bindings = new TreeSet<String>();
            Matcher m = Pattern.compile("placeholder=\"([^\"]+)\">([^<]*)<").matcher(instance);
            while (m.find()) {
                bindings.add(m.group(1) + "=" + m.group(2));
            }
            result.add(String.join(";", bindings));
        }
        return result;
    }
}
