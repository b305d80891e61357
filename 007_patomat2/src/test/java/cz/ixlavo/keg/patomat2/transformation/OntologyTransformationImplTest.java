/*
 * Tests applying transformation instructions to conf.owl and to inline ontologies, then inspecting
 * the result through the OWL API. The transform helper runs the whole chain. It builds an
 * instruction generator and produces general instructions first. It then detects naming instances
 * and instantiates each one, exports the instructions and feeds them to an
 * OntologyTransformationImpl that writes into a temporary folder. Other tests pass hand-written
 * instruction XML or call preprocessing and profile adjustment directly.
 */
package cz.ixlavo.keg.patomat2.transformation;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLImportsDeclaration;
import org.semanticweb.owlapi.model.OWLOntology;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static cz.ixlavo.keg.patomat2.TestFiles.*;
import static org.junit.Assert.*;

public class OntologyTransformationImplTest {

    /**
     * Namespace of conf.owl. The helpers append local names to it to form class IRIs.
     */
    private static final String CONF = "http://example.org/conf#";

    /**
     * JUnit creates and deletes the folder for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Transforms conf.owl by the instances of the pattern, with the given strategy. */
    private OntologyTransformationImpl transform(String pattern, OntologyTransformation.TransformationStrategy strategy) throws Exception {
        // General instructions must be generated before instance-specific ones, since the loop
        // relies on the generator's prepared state.
        TransformationPattern tp = new TransformationPatternImpl(uri(pattern));
        InstructionGenerator ig = new InstructionGeneratorImpl(tp, false, WORDNET, MODELS);
        ig.generateGeneralTransformationInstructions();
        // Each detected instance's XML binding is parsed and turned into instantiated instructions
        // on the same generator.
        for (String instance : new OntologyPatternDetectionImpl(WORDNET, MODELS).queryPatternNamingAspect2(tp, uri("conf.owl"), false, false, false)) {
            ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(instance), true);
        }
        // Each call takes a new subfolder, so the three transforms in one test do not share
        // output.
        OntologyTransformationImpl t = new OntologyTransformationImpl(uri("conf.owl"), WORDNET, MODELS, folder.newFolder().getPath());
        t.setInstructions(ig.exportTransformationInstructions(false));
        // Fails early when detection produced nothing to apply, instead of at the later ontology
        // checks.
        assertTrue(t.willTransformOntology());
        t.transformOntology(strategy, false);
        return t;
    }

    /**
     * Checks only the signature, so a class that stays declared but loses all axioms still counts.
     */
    private static boolean isClass(OWLOntology o, String name) {
        return o.containsClassInSignature(IRI.create(CONF + name));
    }

    /**
     * getSuperClasses reads asserted superclasses in o without a reasoner, so an entailed-only
     * subclass relation returns false.
     */
    private static boolean subClass(OWLOntology o, String sub, String sup) {
        OWLDataFactory f = o.getOWLOntologyManager().getOWLDataFactory();
        return f.getOWLClass(IRI.create(CONF + sub)).getSuperClasses(o).contains(f.getOWLClass(IRI.create(CONF + sup)));
    }

    @Test
    public void renameSavedAndPrinted() throws Exception {
        // Renaming must replace AcceptedPaper with AcceptedPaperItem and carry the subclass axioms
        // over, as PhDStudentItem under Student shows. The printed RDF/XML must use the new IRI.
        OntologyTransformationImpl t = transform("tp_rename.xml", OntologyTransformation.TransformationStrategy.Progressive);
        t.saveOntology("file:" + folder.getRoot());
        assertTrue(isClass(t.getOntology(), "AcceptedPaperItem"));
        assertFalse(isClass(t.getOntology(), "AcceptedPaper"));
        assertTrue(subClass(t.getOntology(), "PhDStudentItem", "Student"));
        assertTrue(t.printOntology().contains("rdf:about=\"" + CONF + "RejectedPaperItem\""));
    }

    @Test
    public void importedEntitiesAndBooleanAxiomsAdded() throws Exception {
        OWLOntology conf = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(IRI.create(uri("conf.owl")));
        // Points into the temp folder at a path that does not exist, so this vocabulary cannot be
        // loaded.
        String missing = folder.getRoot().toURI() + "missing/vocab";
        // This constructor takes an ontology already loaded in memory instead of a location.
        OntologyTransformationImpl t = new OntologyTransformationImpl(conf);
        t.setInstructions("<instructions><entities><add type=\"imported_entity_Class\">" + CONF + "Topic</add>"
                + "<add type=\"imported_entity_Class\">" + missing + "#Venue</add></entities><axioms>"
                + "<add>Class: Review SubClassOf: not Paper</add><add>Class: Student SubClassOf: (Person or Paper) and Person</add></axioms></instructions>");
        t.transformOntology(OntologyTransformation.TransformationStrategy.Progressive, false);
        OWLOntology o = t.getOntology();
        assertTrue(isClass(o, "Topic"));
        // An imported entity is added even when its source cannot be loaded.
        assertTrue(o.containsClassInSignature(IRI.create(missing + "#Venue")));
        Set<IRI> imports = new HashSet<IRI>();
        for (OWLImportsDeclaration d : o.getImportsDeclarations()) imports.add(d.getIRI());
        // The import is the IRI before '#'. Topic lives in conf's own namespace, so no import is
        // added for it and the set has just one element.
        assertEquals(Collections.singleton(IRI.create(missing)), imports);

        OWLDataFactory f = o.getOWLOntologyManager().getOWLDataFactory();
        OWLClass paper = f.getOWLClass(IRI.create(CONF + "Paper")), person = f.getOWLClass(IRI.create(CONF + "Person"));
        // Manchester "not Paper" becomes an OWL object complement, added as a superclass of
        // Review.
        assertTrue(f.getOWLClass(IRI.create(CONF + "Review")).getSuperClasses(o).contains(f.getOWLObjectComplementOf(paper)));
        Set<OWLClassExpression> and = f.getOWLClass(IRI.create(CONF + "Student")).getSuperClasses(o);
        // The nested union inside the intersection must be kept as written, not flattened or
        // simplified.
        assertTrue(and.contains(f.getOWLObjectIntersectionOf(f.getOWLObjectUnionOf(person, paper), person)));
    }

    @Test
    public void strategiesDifferOnRetypedEntities() throws Exception {
        // In tp_eqhet, Student ends up both a class and an individual. Conservative keeps the
        // class with its Person superclass.
        OWLOntology conservative = transform("tp_eqhet.xml", OntologyTransformation.TransformationStrategy.Conservative).getOntology();
        assertTrue(subClass(conservative, "Student", "Person"));
        assertTrue(conservative.containsIndividualInSignature(IRI.create(CONF + "Student")));

        // Progressive keeps Student declared as a class but drops its subclass axiom.
        OWLOntology progressive = transform("tp_eqhet.xml", OntologyTransformation.TransformationStrategy.Progressive).getOntology();
        assertTrue(isClass(progressive, "Student"));
        assertFalse(subClass(progressive, "Student", "Person"));
        assertTrue(progressive.containsIndividualInSignature(IRI.create(CONF + "Student")));

        // Radical removes the class entirely. All three strategies keep the individual.
        OWLOntology radical = transform("tp_eqhet.xml", OntologyTransformation.TransformationStrategy.Radical).getOntology();
        assertFalse(isClass(radical, "Student"));
        assertTrue(radical.containsIndividualInSignature(IRI.create(CONF + "Student")));
    }

    @Test
    public void preprocessSplitsConjunctionsAndAdjustRemovesNonElAxioms() throws Exception {
        // An inline functional-syntax ontology. D has an intersection superclass, E a union
        // superclass, and C is disjoint from an existential restriction.
        String text = "Prefix(:=<" + CONF + ">)\nOntology(<http://example.org/conf>\nDeclaration(Class(:A)) Declaration(Class(:B)) Declaration(Class(:C)) Declaration(Class(:D)) Declaration(Class(:E)) Declaration(Class(:F))\n"
                + "Declaration(ObjectProperty(:p)) DisjointClasses(:C ObjectSomeValuesFrom(:p :A))\n"
                + "SubClassOf(:D ObjectIntersectionOf(:A :B)) SubClassOf(:E ObjectUnionOf(:A :C)) SubClassOf(:F :B))\n";
        OntologyTransformationImpl t = new OntologyTransformationImpl(text, WORDNET, MODELS, folder.newFolder().getPath());
        // Preprocessing splits D's intersection into two separate subclass axioms, D under A and D
        // under B.
        t.preprocessOntology();
        assertTrue(subClass(t.getOntology(), "D", "A"));
        assertTrue(subClass(t.getOntology(), "D", "B"));
        // Counted after preprocessing, so the split axioms are the baseline.
        int before = t.getOntology().getLogicalAxiomCount();
        t.adjustOWLProfile();
        // Exactly one logical axiom must go. Of the inline axioms, only E's ObjectUnionOf
        // superclass lies outside OWL 2 EL, and F under B must survive.
        assertEquals(before - 1, t.getOntology().getLogicalAxiomCount());
        assertTrue(subClass(t.getOntology(), "F", "B"));
    }
}
