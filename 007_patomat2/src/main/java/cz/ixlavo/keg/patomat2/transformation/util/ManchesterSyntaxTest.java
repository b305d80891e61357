/*
 * Loads an ontology from a local file with the OWL API and parses Manchester syntax text against
 * it, printing what comes out. Both `run` and `run2` follow the same steps: build a short-form
 * lookup over the ontology's imports closure, wrap it in an entity checker, hand that to a parser,
 * then parse. `run` parses a frame into axiom/ontology pairs. `run2` first prints every axiom and
 * a Turtle copy of the ontology, then parses a single axiom. Names in the parsed text resolve only
 * if they match the short form of an entity in the loaded ontology or its imports.
 */
package cz.ixlavo.keg.patomat2.transformation.util;

import java.util.HashSet;
import java.util.Set;

import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxEditorParser;
import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxFramesParser;
import org.coode.owlapi.manchesterowlsyntax.OntologyAxiomPair;
import org.coode.owlapi.turtle.TurtleOntologyFormat;
import org.coode.parsers.BidirectionalShortFormProviderAdapter;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.expression.OWLEntityChecker;
import org.semanticweb.owlapi.expression.OWLOntologyChecker;
import org.semanticweb.owlapi.expression.ShortFormEntityChecker;
import org.semanticweb.owlapi.io.SystemOutDocumentTarget;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.util.BidirectionalShortFormProvider;
import org.semanticweb.owlapi.util.ShortFormProvider;
import org.semanticweb.owlapi.util.SimpleShortFormProvider;

public class ManchesterSyntaxTest {

    // Resolves every ontology name to the single wrapped ontology.
    private static class OWLChecker implements OWLOntologyChecker {

        private OWLOntology ontology;

        public OWLChecker(OWLOntology ontology) {
            this.ontology = ontology;
        }

        public OWLOntology getOntology(String name) {
            return ontology;
        }
    }

    public void run() {
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
        // SimpleShortFormProvider uses the last part of an entity's IRI as its short form, so the
        // text "foo5" matches an entity whose IRI ends in "#foo5".
        ShortFormProvider shortFormProvider = new SimpleShortFormProvider();
        try {
            OWLOntology ontology = manager.loadOntologyFromOntologyDocument(IRI.create("file:///home/user/temp/op1.owl"));
            OWLDataFactory factory = manager.getOWLDataFactory();

            Set<OWLOntology> importsClosure = ontology.getImportsClosure();

            // The adapter indexes every entity of each ontology in the imports closure by its
            // short form, which gives the name-to-entity lookup the checker needs.
            BidirectionalShortFormProvider bidiShortFormProvider = new BidirectionalShortFormProviderAdapter(manager, importsClosure, shortFormProvider);
            OWLEntityChecker entityChecker = new ShortFormEntityChecker(bidiShortFormProvider);

            OWLChecker ontologyChecker = new OWLChecker(ontology);

            ManchesterOWLSyntaxFramesParser frameParser = new ManchesterOWLSyntaxFramesParser(factory, entityChecker);
            // Axioms from frames that name no ontology go to the default ontology. Frames that do
            // name one go through OWLChecker, which gives back this same ontology, so every pair
            // printed below carries it.
            frameParser.setDefaultOntology(ontology);
            frameParser.setOWLEntityChecker(entityChecker);
            frameParser.setOWLOntologyChecker(ontologyChecker);
            Set<OntologyAxiomPair> axioms = new HashSet<OntologyAxiomPair>();

            // The frame text is parsed as one EquivalentClasses frame over two class names. An
            // unknown name makes the parser throw, and the catch below ends the run.
            axioms = frameParser.parse("EquivalentClasses: foo5  , foo6 ");
            
            for (OntologyAxiomPair p : axioms)
            {
                System.out.println(p.getAxiom() + " in " + p.getOntology());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run2() {
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
        try {
            OWLOntology ontology = manager.loadOntologyFromOntologyDocument(IRI.create("file:///home/user/prace/PatOMat/TPs/ontology/testAVR1d.owl"));
            OWLDataFactory factory = manager.getOWLDataFactory();
            for (OWLAxiom a : ontology.getAxioms()) {
                System.out.println(a);
            }

            // Writes a Turtle serialisation of the loaded ontology to standard output, before the
            // parse starts.
            manager.saveOntology(ontology, new TurtleOntologyFormat(), new SystemOutDocumentTarget());
            ShortFormProvider shortFormProvider = new SimpleShortFormProvider();
            Set<OWLOntology> importsClosure = ontology.getImportsClosure();
            BidirectionalShortFormProvider bidiShortFormProvider = new BidirectionalShortFormProviderAdapter(manager, importsClosure, shortFormProvider);
            ManchesterOWLSyntaxEditorParser parser = new ManchesterOWLSyntaxEditorParser(factory, "PresentedPaper hasName \"Acceptance\"");
            
            // The entity checker has to be set before parseAxiom, because class and property names
            // in the constructor's text are resolved while parsing.
            OWLEntityChecker entityChecker = new ShortFormEntityChecker(bidiShortFormProvider);
            parser.setDefaultOntology(ontology);
            parser.setOWLEntityChecker(entityChecker);
            System.out.println(parser.parseAxiom());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only `run` is invoked; `run2` is reached from nowhere in this class.
     */
    public static void main(String[] args) {
        ManchesterSyntaxTest test = new ManchesterSyntaxTest();
        test.run();
    }
}
