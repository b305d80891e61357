/*
 * Checks that OPPL scripts parsed through both MyParserFactory and MyParserFactory1 create the
 * entities the script generates, and that the entity factory reached through a parser factory
 * refuses a name with a space. run loads conf.owl into a fresh manager, parses one script, and
 * applies the changes extracted from it. Each subclass of Paper should then gain a new subclass
 * named after it with "Item" appended.
 */
package cz.ixlavo.keg.patomat.oppl;

import org.coode.oppl.ChangeExtractor;
import org.coode.oppl.OPPLScript;
import org.coode.oppl.ParserFactory;
import org.coode.oppl.entity.OWLEntityCreationException;
import org.coode.oppl.exceptions.QuickFailRuntimeExceptionHandler;
import org.coode.parsers.common.QuickFailErrorListener;
import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import java.nio.file.Paths;

import static org.junit.Assert.*;

public class MyParserFactoryTest {

    private static final String CONF = "http://example.org/conf#";
    /**
     * For every ?x that is a subclass of Paper, this creates ?y named after ?x's rendering plus
     * "Item" and makes ?y a subclass of ?x.
     */
    private static final String SCRIPT = "?x:CLASS, ?y:CLASS = create(?x.RENDERING + \"Item\") SELECT ?x SubClassOf Paper BEGIN ADD ?y SubClassOf ?x END;";

    private static OWLOntology run(boolean first) throws Exception {
        // A fresh manager per run keeps the two factory runs from sharing a loaded ontology.
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
        // The path is relative to the working directory and points into another module's test
        // resources.
        OWLOntology ontology = manager.loadOntologyFromOntologyDocument(IRI.create(Paths.get("007_patomat2/src/test/resources/conf.owl").toUri()));
        ParserFactory factory = first ? new MyParserFactory(manager, ontology, null) : new MyParserFactory1(manager, ontology, null);
        // QuickFailErrorListener turns any parse error into an immediate failure instead of a
        // partially built script.
        OPPLScript script = factory.build(new QuickFailErrorListener()).parse(SCRIPT);
        // The generated entities exist in the ontology only after the extracted changes are
        // applied here.
        manager.applyChanges(new ChangeExtractor(new QuickFailRuntimeExceptionHandler(), true).visit(script));
        return ontology;
    }

    @Test
    public void generatedEntitiesAreCreatedThroughTheFactory() throws Exception {
        for (boolean first : new boolean[]{true, false}) {
            OWLOntology ontology = run(first);
            // The expected IRIs use the conf namespace followed by '#' and the original class name
            // plus "Item".
            assertTrue(ontology.containsClassInSignature(IRI.create(CONF + "AcceptedPaperItem")));
            assertTrue(ontology.containsClassInSignature(IRI.create(CONF + "RejectedPaperItem")));
        }
    }

    @Test(expected = OWLEntityCreationException.class)
    public void nameThatCannotNameAnEntityIsRefused() throws Exception {
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
        OWLOntology ontology = manager.createOntology(IRI.create("http://example.org/empty"));
        // The space in "Accepted Paper" makes the name invalid, and the test passes only if
        // OWLEntityCreationException is thrown.
        new MyParserFactory(manager, ontology, null).getOPPLFactory().getOWLEntityFactory().createOWLClass("Accepted Paper", null);
    }
}
