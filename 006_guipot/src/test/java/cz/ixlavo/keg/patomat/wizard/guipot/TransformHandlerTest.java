/*
 * Exercises TransformHandler against the patomat2 test resources: the ontology conf.owl and the
 * rename and recursive transformation patterns. Every test starts from a handler whose library
 * paths were accepted and whose ontology is set. The tests cover path validation, plain and
 * recursive detection, transforming a chosen subset of instances and following links between old
 * and new entities, and rewriting one binding of a DetectedInstance together with its XML.
 */
package cz.ixlavo.keg.patomat.wizard.guipot;

import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class TransformHandlerTest {

    /**
     * This is an absolute path with a trailing slash, so file names can be appended directly. It
     * resolves only when the tests run from the directory that contains 007_patomat2.
     */
    private static final String RES = new File("007_patomat2/src/test/resources").getAbsolutePath() + "/";
    private TransformHandler handler;

    @Before
    public void setUp() {
        handler = new TransformHandler();
        // The WordNet location comes from the wordnet.home system property, with a fixed fallback.
        // setLibPaths returns false for paths it rejects, as libraryPathsAreChecked shows.
        assertTrue(handler.setLibPaths(System.getProperty("wordnet.home", "/usr/share/WordNet-3.0"), "/usr/share/models"));
        handler.setOntologyURI(RES + "conf.owl");
    }

    /**
     * Turns each instance into "A/B" from its ?A and ?B bindings and sorts the strings, so the
     * comparison does not depend on detection order. For example, ?A=Paper and ?B=AcceptedPaper
     * become "Paper/AcceptedPaper".
     */
    private static List<String> names(List<DetectedInstance> instances) {
        List<String> result = new ArrayList<String>();
        for (DetectedInstance i : instances) result.add(i.getBindings().get("?A") + "/" + i.getBindings().get("?B"));
        Collections.sort(result);
        return result;
    }

    @Test
    public void libraryPathsAreChecked() {
        assertTrue(handler.isLibPathConfigured());
        // Pointing either path at the resources directory is rejected. After a rejected call,
        // isLibPathConfigured reports false even though earlier paths had been accepted.
        assertFalse(handler.setLibPaths(RES, "/usr/share/models"));
        assertFalse(handler.setLibPaths(System.getProperty("wordnet.home", "/usr/share/WordNet-3.0"), RES));
        assertFalse(handler.isLibPathConfigured());
    }

    @Test
    public void detectionPlainAndRecursive() {
        handler.setTP(new File(RES + "tp_rename.xml").toURI().toString());
        // The argument false asks for plain, non-recursive detection.
        assertEquals(java.util.Arrays.asList("Paper/AcceptedPaper", "Paper/RejectedPaper", "Student/PhDStudent"), names(handler.getDetectedEntities(false)));

        handler.setTP(new File(RES + "tp_recursive.xml").toURI().toString());
        List<DetectedInstance> recursive = handler.getDetectedEntities(true);
        boolean deeper = false;
        // Recursive detection must yield at least one instance whose ?BREC1 is bound to
        // PhDStudent.
        for (DetectedInstance i : recursive) deeper |= "PhDStudent".equals(i.getBindings().get("?BREC1"));
        assertTrue(deeper);
    }

    @Test
    public void transformSelectedInstancesAndFollowLinks() throws Exception {
        handler.setTP(new File(RES + "tp_rename.xml").toURI().toString());
        List<DetectedInstance> selected = new ArrayList<DetectedInstance>();
        // Only the Paper instances are transformed. Their subclasses gain the Item suffix, while
        // PhDStudent, whose instance was left out, must keep its name.
        for (DetectedInstance i : handler.getDetectedEntities(false)) {
            if (!"Student".equals(i.getBindings().get("?A"))) selected.add(i);
        }
        // The transformed ontology is written to the user's home directory and then read back as
        // UTF-8.
        String saved = System.getProperty("user.home") + "/ontology.owl";
        assertNotNull(handler.transform(OntologyTransformation.TransformationStrategy.Progressive, selected, saved));
        String result = new String(Files.readAllBytes(Paths.get(saved)), "UTF-8");
        assertTrue(result.contains("#AcceptedPaperItem\""));
        assertTrue(result.contains("#RejectedPaperItem\""));
        assertTrue(result.contains("#PhDStudent\""));

        // With true, the link lookups go from the new entity back to its originals; with false,
        // from an original to the new entities. For example, AcceptedPaperItem leads back to
        // AcceptedPaper and RejectedPaper leads to RejectedPaperItem.
        assertEquals(Collections.singleton("AcceptedPaper"), handler.getLinks("AcceptedPaperItem", true));
        assertTrue(handler.getLinks("AcceptedPaper", false).contains("AcceptedPaperItem"));
        assertEquals(Collections.singleton("AcceptedPaper"), handler.getNtpLinks("AcceptedPaperItem", true));
        assertEquals(Collections.singleton("RejectedPaperItem"), handler.getNtpLinks("RejectedPaper", false));
    }

    @Test
    public void changedBindingIsWrittenBackToTheInstance() {
        // The instance is built directly from the XML form that detection emits, without running
        // detection.
        DetectedInstance instance = new DetectedInstance("<pattern_instance ontology=\"x\">\n<binding placeholder=\"?A\">Paper</binding>\n<binding placeholder=\"?B\">AcceptedPaper</binding>\n</pattern_instance>\n");
        final boolean[] notified = {false};
        instance.setChangeListener(new InstanceChangeListener() {
            public void instanceChanged() {
                notified[0] = true;
            }
        });
        // A single changeBinding call must notify the listener, update the bindings map and
        // rewrite the matching binding element in bindingsXML.
        instance.changeBinding("?B", "RejectedPaper");
        assertTrue(notified[0]);
        assertEquals("RejectedPaper", instance.getBindings().get("?B"));
        assertTrue(instance.bindingsXML.contains("<binding placeholder=\"?B\">RejectedPaper</binding>"));
    }
}
