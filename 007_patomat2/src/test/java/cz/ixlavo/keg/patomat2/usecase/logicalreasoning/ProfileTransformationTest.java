/*
 * Runs the OWL 2 EL, QL and RL profile transformations on one functional-syntax ontology; each one
 * reports its forbidden axioms, briefly or in detail, and then runs its transformation.
 */
package cz.ixlavo.keg.patomat2.usecase.logicalreasoning;

import org.junit.Test;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import static cz.ixlavo.keg.patomat2.TestFiles.uri;
import static org.junit.Assert.*;

/** The profile transformations save into the user's home folder, which the build points at target/. */
public class ProfileTransformationTest {

    private static int axioms(String report) {
        // Counts report lines; an empty report also gives 1, because split returns the whole
        // string as one element.
        return report.split("\n").length;
    }

    @Test
    public void el() {
        OWL2ELProfileTransformation el = new OWL2ELProfileTransformation(uri("profiles.ofn"));
        // The EL report is a comma and a count: 3 twice, then 0, so after the call with true the
        // same object finds no forbidden axioms.
        assertEquals(",3", el.detectForbiddenAxioms(false));
        assertEquals(",3", el.detectForbiddenAxioms(true));
        assertEquals(",0", el.detectForbiddenAxioms(false));

        OWL2ELProfileTransformation run = new OWL2ELProfileTransformation(uri("profiles.ofn"));
        StringWriter summary = new StringWriter();
        // summary is a public writer field; replacing it with a StringWriter captures the run's
        // comma-separated result line.
        run.summary = new PrintWriter(summary);
        run.runTransformationToOWL2ELProfile();
        assertEquals(",3,0,0.0,0,0.0,0,0.0,0,0.0,0,0.0,3,0", summary.toString().trim());
        assertTrue(new File(System.getProperty("user.home"), "ontology.owl").exists());
    }

    @Test
    public void ql() {
        OWL2QLProfileTransformation ql = new OWL2QLProfileTransformation(uri("profiles.ofn"));
        String report = ql.detectForbiddenAxioms(true);
        assertTrue(report.contains("ObjectUnionOf"));
        assertTrue(report.contains("ObjectMaxCardinality"));
        assertEquals(1, axioms(ql.detectForbiddenAxioms(false)));
        ql.runTransformationToOWL2QLProfile();
    }

    @Test
    public void rl() {
        OWL2RLProfileTransformation rl = new OWL2RLProfileTransformation(uri("profiles.ofn"));
        assertTrue(rl.detectForbiddenAxioms(false).contains("ObjectUnionOf"));
        rl.detectForbiddenAxioms(true);
        assertEquals(1, axioms(rl.detectForbiddenAxioms(false)));
        rl.runTransformationToOWL2RLProfile();
    }
}
