/*
 * Runs the downgrading pipeline end to end: a pattern generated from the complement of the
 * constructs the Analyser reports for the conf ontology is detected in that ontology, turned into
 * instructions, applied and saved. The result is then scored by comparing query answers with the
 * original. The other cases pin the fitness score from GeneratorTest.computeFitness for identical,
 * renamed and unsatisfiable-class ontologies.
 */
package cz.ixlavo.keg.patomat2.usecase.downgrading;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import tpgen.Analyser;
import tpgen.Generator;
import tpgen.manchester.w3org.Construct;

import java.util.ArrayList;

import static cz.ixlavo.keg.patomat2.TestFiles.*;
import static org.junit.Assert.*;

public class GeneratorTestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generatedPatternIsDetectedAndChangesTheOntology() throws Exception {
        Analyser analyser = new Analyser();
        String tp = new Generator().generate(2, 1, 1,
                Construct.complement(analyser.analyse(OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(IRI.create(uri("conf.owl"))))),
                new ArrayList<Construct>()).toString();
        // The generated pattern is turned into text with toString and parsed by
        // TransformationPatternImpl, the same path as a pattern given as a string.
        TransformationPattern tp1 = new TransformationPatternImpl(tp);
        OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(uri("conf.owl"), WORDNET, MODELS, folder.getRoot().getPath());
        InstructionGenerator ig = new InstructionGeneratorImpl(tp1, false, WORDNET, MODELS);
        ig.generateGeneralTransformationInstructions();
        // The third argument is true here, unlike in InstructionGeneratorImplTest; asserting that
        // instances were found keeps the loop below from passing without producing any
        // instructions.
        ArrayList<String> instances = new OntologyPatternDetectionImpl(WORDNET, MODELS).queryPatternStructuralAspect2(tp1, uri("conf.owl"), true, false);
        assertFalse(instances.isEmpty());
        for (String s : instances) {
            ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s), true);
        }
        String instructions = ig.exportTransformationInstructions(false);
        // The message argument prints the whole instruction text when the expected equivalence is
        // missing.
        assertTrue(instructions, instructions.contains("<add>Class: AcceptedPaper EquivalentTo: Paper </add>"));
        transformation.setInstructions(instructions);
        // Saving into the temporary folder writes ontology.owl, which the fitness call reads back
        // through the folder's file URI.
        transformation.transformOntology(OntologyTransformation.TransformationStrategy.RadicalRemove, true);
        transformation.saveOntology(folder.getRoot().getPath());
        // the subclasses of Paper become equivalent to it, so the query loses its answers
        assertTrue(GeneratorTest.computeFitness(uri("conf.owl"), folder.getRoot().toURI() + "ontology.owl", uri("q_subclasses.sparql")) < 1);
    }

    @Test
    public void fitnessComparesQueryAnswers() {
        assertEquals(1.0, GeneratorTest.computeFitness(uri("conf.owl"), uri("conf.owl"), uri("q_subclasses.sparql")), 1e-9);
        // one of the answers (Paper and its two subclasses, with inference) is renamed: precision 2/3, recall 2/3
        assertEquals(2.0 / 3, GeneratorTest.computeFitness(uri("conf.owl"), uri("conf-renamed.owl"), uri("q_subclasses.sparql")), 1e-9);
    }

    @Test
    public void fitnessOfAnOntologyWithAnUnsatisfiableClass() {
        // Manager is equivalent to and disjoint with Employee, and supervises some Employee
        assertEquals(20.0 / 31, GeneratorTest.computeFitness(uri("staff.owl"), uri("staff-transformed.owl"), uri("q_subclass_pairs.sparql")), 1e-9);
        // Even compared with itself, the transformed ontology scores 16/17 rather than 1, so
        // self-comparison does not give 1 once it holds the unsatisfiable class.
        assertEquals(16.0 / 17, GeneratorTest.computeFitness(uri("staff-transformed.owl"), uri("staff-transformed.owl"), uri("q_subclass_pairs.sparql")), 1e-9);
    }
}
