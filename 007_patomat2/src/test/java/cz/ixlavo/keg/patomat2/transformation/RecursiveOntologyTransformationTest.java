/*
 * Runs a recursive transformation pattern on the conf ontology from one user-given binding, ?A to
 * Person and ?B to Student, then reads back the ontology written into a temporary folder. The
 * checks expect new Kind classes for Student and for PhDStudent, the latter from a deeper
 * recursion level, and none for AcceptedPaper.
 */
package cz.ixlavo.keg.patomat2.transformation;

import cz.ixlavo.keg.patomat.util.URLGrabber;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.model.OWLOntology;

import java.util.ArrayList;

import static cz.ixlavo.keg.patomat2.TestFiles.*;
import static org.junit.Assert.*;

public class RecursiveOntologyTransformationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstPassOnUserBindingsThenRecursiveLevels() throws Exception {
        String workingDirectory = folder.getRoot().getPath();
        OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(uri("conf.owl"), WORDNET, MODELS, workingDirectory);
        TransformationPattern tp1 = new TransformationPatternImpl(uri("tp_recursive.xml"));
        ArrayList<String> user = new ArrayList<String>();
        // The binding uses the pattern_instance XML form, with one binding element per
        // placeholder, which parseXMLpatternInstanceBinding also reads in
        // InstructionGeneratorImplTest.
        user.add("<pattern_instance>\n<binding placeholder=\"?A\">Person</binding>\n<binding placeholder=\"?B\">Student</binding>\n</pattern_instance>\n");
        new RecursiveOntologyTransformation(workingDirectory, uri("conf.owl"), uri("tp_recursive.xml"), transformation)
                .applyTransformationPatternRecursively(tp1, user);
        // The result is read from ontology.owl in the working directory, which the TemporaryFolder
        // rule creates fresh for each test, so no earlier output can satisfy the checks.
        String saved = URLGrabber.getDocumentAsString("file://" + workingDirectory + "/ontology.owl");
        assertTrue(saved.contains("rdf:about=\"http://example.org/conf#StudentKind\""));
        assertTrue(saved.contains("rdf:about=\"http://example.org/conf#PhDStudentKind\""));
        assertFalse(saved.contains("rdf:about=\"http://example.org/conf#AcceptedPaperKind\""));
    }
}
