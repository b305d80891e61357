package cz.ixlavo.keg.patomat2.usecase.downgrading;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;
import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import tpgen.Analyser;
import tpgen.Generator;
import tpgen.manchester.w3org.Construct;

import java.util.ArrayList;

import static cz.ixlavo.keg.patomat2.TestFiles.*;
import static org.junit.Assert.*;

public class GeneratorTestTest {

    @Test
    public void generatedPatternIsReadAndDetected() throws Exception {
        Analyser analyser = new Analyser();
        String tp = new Generator().generate(2, 1, 1,
                Construct.complement(analyser.analyse(OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(IRI.create(uri("conf.owl"))))),
                new ArrayList<Construct>()).toString();
        TransformationPattern tp1 = new TransformationPatternImpl(tp);
        assertFalse(tp1.getOP1().getAxioms().isEmpty());
        assertFalse(new OntologyPatternDetectionImpl(WORDNET, MODELS).queryPatternStructuralAspect2(tp1, uri("conf.owl"), true, false).isEmpty());
    }

    @Test
    public void fitnessComparesQueryAnswers() {
        assertEquals(1.0, GeneratorTest.computeFitness(uri("conf.owl"), uri("conf.owl"), uri("q_subclasses.sparql")), 1e-9);
        // one of the answers (Paper and its two subclasses, with inference) is renamed: precision 2/3, recall 2/3
        assertEquals(2.0 / 3, GeneratorTest.computeFitness(uri("conf.owl"), uri("conf-renamed.owl"), uri("q_subclasses.sparql")), 1e-9);
    }
}
