/*
 * Checks that the entity usage report for conf.owl gives one "subject predicate object." line per
 * triple, with local names, for an entity in any of the three positions.
 */
package cz.ixlavo.keg.patomat2.detection;

import org.junit.Test;

import static cz.ixlavo.keg.patomat2.TestFiles.uri;
import static org.junit.Assert.*;

public class OntologyEntityDetectionTest {

    @Test
    public void entityAsSubjectPredicateAndObject() {
        String usage = new OntologyEntityDetection(uri("conf.owl"), "http://example.org/conf#").getEntityUsage("writesPaper");
        assertTrue(usage.contains("writesPaper domain Person.\n"));
        assertTrue(usage.contains("john writesPaper paper1.\n"));
        assertTrue(usage.contains("writesPaper type ObjectProperty.\n"));
        // Removing the john line and any NamedIndividual typing line leaves only the class
        // assertion, so any other triple about paper1 fails the equality.
        assertEquals("paper1 type AcceptedPaper.\n", new OntologyEntityDetection(uri("conf.owl"), "http://example.org/conf#").getEntityUsage("paper1").replace("john writesPaper paper1.\n", "").replaceAll("paper1 type NamedIndividual.\n", ""));
    }
}
