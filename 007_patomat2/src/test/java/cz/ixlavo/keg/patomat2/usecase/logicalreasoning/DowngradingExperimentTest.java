/*
 * Tests the logical-reasoning use case. A downgrading experiment applies a pattern to the conf
 * ontology inside a temporary folder and is scored by a SPARQL query. TPquality queries
 * ontologies, lists subsumption pairs, and compares two ontologies either by one query's answers
 * or with no query given.
 */
package cz.ixlavo.keg.patomat2.usecase.logicalreasoning;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.HashSet;

import static cz.ixlavo.keg.patomat2.TestFiles.uri;
import static org.junit.Assert.*;

public class DowngradingExperimentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runAndScoreAgainstTheQuery() throws Exception {
        DowngradingExperiment experiment = new DowngradingExperiment(folder.getRoot().getPath(), uri("conf.owl"));
        // run must come before getQuality; the expected score is the harmonic mean of the
        // precision and recall stated below: 2·0.5·1/(0.5+1) = 2/3.
        experiment.run(uri("tp_add.xml"));
        // two new subclasses of Paper join the two it had: precision 2/4, recall 2/2
        assertEquals(2.0 / 3, experiment.getQuality(uri("q_subclasses.sparql")), 1e-9);
    }

    @Test
    public void queriesAndSubsumptionsCompared() throws Exception {
        TPquality quality = new TPquality(folder.getRoot().getPath());
        HashSet<String> answers = quality.queryOntology(uri("conf.owl"), uri("q_subclasses.sparql"));
        assertEquals(2, answers.size());
        assertTrue(quality.queryAllSubsumptionRelations(uri("conf.owl")).contains(
                "<http://example.org/conf#PhDStudent> rdfs:subClassOf <http://example.org/conf#Person>."));
        assertEquals(1.0, quality.compare(uri("conf.owl"), uri("conf.owl"), uri("q_subclasses.sparql")), 1e-9);
        assertEquals(1.0, quality.compare(uri("conf.owl"), uri("conf.owl")), 1e-9);
        // A renamed class changes some answers but not all, so the score lies strictly between 0
        // and 1.
        double renamed = quality.compare(uri("conf.owl"), uri("conf-renamed.owl"));
        assertTrue(renamed > 0 && renamed < 1);
    }

    @Test
    public void unboundOptionalKeepsItsRowAndNothingSharedScoresZero() {
        TPquality quality = new TPquality(folder.getRoot().getPath());
        // one row, AcceptedPaper, with no reviewer bound
        assertEquals(1, quality.queryOntology(uri("conf.owl"), uri("q_optional.sparql")).size());
        // the renamed ontology answers GoodPaper instead
        assertEquals(0.0, quality.compare(uri("conf.owl"), uri("conf-renamed.owl"), uri("q_optional.sparql")), 0);
    }
}
