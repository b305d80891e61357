/*
 * Tests structural and naming detection of transformation patterns over conf.owl and small
 * functional-syntax ontologies. Each result is turned by TestFiles.compact into sorted
 * "placeholder=value" bindings joined by semicolons, so tests compare plain strings. Patterns are
 * built as XML text with TestFiles.pattern or loaded from resources. The detect and named helpers
 * wrap the two query methods with fixed flags. Recursive queries are checked for the extra REC
 * placeholders they add and for leaving the pattern's own axioms and placeholders as they were.
 */
package cz.ixlavo.keg.patomat2.detection;

import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static cz.ixlavo.keg.patomat2.TestFiles.*;
import static org.junit.Assert.*;

public class OntologyPatternDetectionImplTest {

    /**
     * CLASSES with SUBCLASS form the basic "?B is a subclass of ?A" pattern that most tests reuse
     * or extend.
     */
    private static final String CLASSES = "<placeholder type=\"Class\">?A</placeholder><placeholder type=\"Class\">?B</placeholder>";
    private static final String SUBCLASS = "<axiom>Class: ?B SubClassOf: ?A</axiom>";
    /**
     * JUnit 4 builds a new test object for each test method, so each test gets its own detection
     * instance.
     */
    private final OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl(WORDNET, MODELS);

    /**
     * The inference flag chooses asserted-only matching (false) or matching against entailed
     * axioms (true).
     */
    private List<String> detect(String pattern, boolean inference) {
        return compact(detection.queryPatternStructuralAspect2(new TransformationPatternImpl(pattern), uri("conf.owl"), inference, false));
    }

    /**
     * The ndp holds a single comparison over the basic pattern. Results come back in query order,
     * unsorted, so callers either sort them or expect one element.
     */
    private List<String> named(String measure, String threshold, String entity1, String entity2) {
        String ndp = "<comparison threshold=\"" + threshold + "\" measure=\"" + measure + "\"><entity>" + entity1 + "</entity><entity>" + entity2 + "</entity></comparison>";
        return compact(detection.queryPatternNamingAspect2(new TransformationPatternImpl(pattern(CLASSES, SUBCLASS, ndp)), uri("conf.owl"), false, false, false));
    }

    @Test
    public void structuralInstancesAssertedAndEntailed() {
        // Person/PhDStudent holds only through Student, so it must be absent here and appear once
        // inference is on.
        List<String> asserted = detect(pattern(CLASSES, SUBCLASS, ""), false);
        assertTrue(asserted.containsAll(Arrays.asList("?A=Person;?B=Student", "?A=Student;?B=PhDStudent", "?A=Paper;?B=AcceptedPaper")));
        assertFalse(asserted.contains("?A=Person;?B=PhDStudent"));
        List<String> entailed = detect(pattern(CLASSES, SUBCLASS, ""), true);
        assertTrue(entailed.contains("?A=Person;?B=PhDStudent"));
        // The size grows by exactly one, so the transitive pair is the only entailed instance
        // conf.owl adds.
        assertEquals(asserted.size() + 1, entailed.size());
    }

    @Test
    public void ontologyTextAndFramesWithSeveralSections() throws Exception {
        // The ontology is read as raw text and passed as a string rather than a URI, using the
        // four-argument overload.
        String text = new String(Files.readAllBytes(Paths.get(new java.net.URI(uri("conf.owl")))), "UTF-8");
        TransformationPattern tp = new TransformationPatternImpl(uri("tp_add.xml"));
        List<String> instances = compact(detection.queryPatternStructuralAspect2(tp, text, false, false));
        // Only the size of the two-element list is compared, so exactly two instances must be
        // found; just one of them is checked by value.
        assertEquals(Arrays.asList("?A=Person;?B=Paper;?p=writesPaper", "?A=Review;?B=Paper;?p=reviewOfPaper").size(), instances.size());
        assertTrue(instances.contains("?A=Person;?B=Paper;?p=writesPaper"));
        // When the ontology comes as text, the instance's ontology attribute is empty.
        assertTrue(detection.queryPatternStructuralAspect2(tp, text, false, false).get(0).startsWith("<pattern_instance ontology=\"\">\n<binding placeholder="));
    }

    @Test
    public void declaredTypesFixedEntitiesAndOptionalAxioms() {
        String individual = "<placeholder type=\"Individual\">?i</placeholder><placeholder type=\"Class\">?A</placeholder>";
        // The order is not fixed, so results are sorted before comparing.
        assertEquals(Arrays.asList("?A=AcceptedPaper;?i=paper1", "?A=PhDStudent;?i=john"), sorted(detect(pattern(individual, "<axiom>Individual: ?i Types: ?A</axiom>", ""), false)));
        String wrongType = "<placeholder type=\"Class\">?i</placeholder><placeholder type=\"Class\">?A</placeholder>";
        // Declaring ?i as a Class while the axiom uses it as an Individual must give no instances
        // at all.
        assertTrue(detect(pattern(wrongType, "<axiom>Individual: ?i Types: ?A</axiom>", ""), false).isEmpty());
        // The DOCTYPE entity expands conf:Paper to the full IRI, so Paper is fixed and only ?B
        // varies.
        String fixed = "<!DOCTYPE tp [ <!ENTITY conf 'http://example.org/conf#'> ]>" + pattern("<placeholder type=\"Class\">?B</placeholder>", "<axiom>Class: ?B SubClassOf: conf:Paper</axiom>", "");
        assertEquals(Arrays.asList("?B=AcceptedPaper", "?B=RejectedPaper"), sorted(detect(fixed, false)));
        String optional = CLASSES + "<placeholder type=\"Class\">?C</placeholder>";
        // An optional axiom still yields instances where it does not match. AcceptedPaper has no
        // subclass, so that instance has no ?C binding, while Student gets ?C=PhDStudent.
        List<String> withOptional = detect(pattern(optional, SUBCLASS + "<axiom optional=\"yes\">Class: ?C SubClassOf: ?B</axiom>", ""), false);
        assertTrue(withOptional.contains("?A=Person;?B=Student;?C=PhDStudent"));
        assertTrue(withOptional.contains("?A=Paper;?B=AcceptedPaper"));
    }

    @Test
    public void classExpressionsAndPlainNames() {
        // Each row gives an axiom body and then every expected instance. The symmetric or and and
        // give both bindings of ?B and ?C, and the parenthesised union must match the same as the
        // bare one.
        String[][] cases = {
                {"?A SubClassOf: ?p only ?B", "?A=Paper;?B=Author;?p=hasAuthor"},
                {"?B SubClassOf: Paper", "?B=AcceptedPaper", "?B=RejectedPaper"},
                {"?A SubClassOf: ?B or ?C", "?A=Submission;?B=Paper;?C=Review", "?A=Submission;?B=Review;?C=Paper"},
                {"?A SubClassOf: (?B or ?C)", "?A=Submission;?B=Paper;?C=Review", "?A=Submission;?B=Review;?C=Paper"},
                {"?A SubClassOf: ?B and ?C", "?A=SeniorReviewer;?B=Author;?C=Reviewer", "?A=SeniorReviewer;?B=Reviewer;?C=Author"},
                {"?A SubClassOf: ?p some ?B", "?A=Review;?B=Paper;?p=reviews"},
                {"?A SubClassOf: not ?B", "?A=Review;?B=Person"},
                {"?A SubClassOf: ?p min 1 ?B", "?A=Reviewer;?B=Review;?p=writes"},
                {"?A SubClassOf: ?p value ?x", "?A=AcceptedPaper;?p=hasDecision;?x=accept"}};
        String declarations = "<placeholder type=\"Class\">?A</placeholder><placeholder type=\"Class\">?B</placeholder><placeholder type=\"Class\">?C</placeholder>"
                + "<placeholder type=\"ObjectProperty\">?p</placeholder><placeholder type=\"Individual\">?x</placeholder>";
        for (String[] c : cases) {
            TransformationPattern tp = new TransformationPatternImpl(pattern(declarations, "<axiom>Class: " + c[0] + "</axiom>", ""));
            // The axiom text is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), sorted(compact(detection.queryPatternStructuralAspect2(tp, uri("expressions.ofn"), false, false))));
        }
        // With inference on, the "only" restriction on Paper also matches its subclasses
        // AcceptedPaper and RejectedPaper.
        TransformationPattern only = new TransformationPatternImpl(pattern(declarations, "<axiom>Class: ?A SubClassOf: ?p only ?B</axiom>", ""));
        assertEquals(Arrays.asList("?A=AcceptedPaper;?B=Author;?p=hasAuthor", "?A=Paper;?B=Author;?p=hasAuthor", "?A=RejectedPaper;?B=Author;?p=hasAuthor"),
                sorted(compact(detection.queryPatternStructuralAspect2(only, uri("expressions.ofn"), true, false))));
    }

    @Test
    public void constructThatCannotBeExpandedFindsNothing() {
        // A Rule axiom that cannot be expanded gives an empty list rather than an exception.
        assertTrue(detect(pattern(CLASSES, "<axiom>Rule: ?A -> ?B</axiom>", ""), false).isEmpty());
    }

    @Test
    public void nameDetectionMeasures() {
        // head_noun splits CamelCase, so AcceptedPaper becomes "Accepted Paper" with head Paper.
        // PhDStudent becomes "Ph D Student" with head Student, which makes these three pairs
        // equal.
        assertEquals(Arrays.asList("?A=Paper;?B=AcceptedPaper", "?A=Paper;?B=RejectedPaper", "?A=Student;?B=PhDStudent"),
                sorted(named("equal", "1.0", "head_noun(?A)", "head_noun(?B)")));
        // Of the four subclass instances, only Person/Student has differing head nouns.
        assertEquals(Arrays.asList("?A=Person;?B=Student"), named("unequal", "1.0", "head_noun(?A)", "head_noun(?B)"));
        assertEquals(Arrays.asList("?A=Student;?B=PhDStudent"), named("levenshtein", "0.6", "?A", "?B"));
        assertEquals(Arrays.asList("?A=Student;?B=PhDStudent"), named("jaro", "0.75", "?A", "?B"));
        // The entities are given as ?B then ?A, so the comparison runs from subclass name to
        // superclass name.
        assertEquals(Arrays.asList("?A=Person;?B=Student"), named("hypernym", "1.0", "?B", "?A"));
        // not_hypernym keeps the other three of the four instances.
        assertEquals(3, named("not_hypernym", "1.0", "?B", "?A").size());
        String exist = "<exist>?B</exist>";
        // The last argument is true only here, together with the exist element on ?B; just Student
        // passes.
        assertEquals(Arrays.asList("?A=Person;?B=Student"), compact(detection.queryPatternNamingAspect2(
                new TransformationPatternImpl(pattern(CLASSES, SUBCLASS, exist)), uri("conf.owl"), false, false, true)));
    }

    @Test
    public void recursiveQueryFollowsTheSeedDownTheChain() {
        // The seed string fixes ?A and ?B. Each deeper level of the recursive axiom gets a new
        // placeholder, here ?BREC1 for PhDStudent below Student.
        TransformationPattern tp = new TransformationPatternImpl(pattern(CLASSES, "<axiom recursive=\"true\">Class: ?B SubClassOf: ?A</axiom>", ""));
        List<String> instances = compact(detection.recursiveQuery("?A=Person;?B=Student", tp, uri("conf.owl"), false));
        assertEquals(Arrays.asList("?A=Person;?B=Student;?BREC1=PhDStudent"), instances);
        // The pattern object must come back unchanged: one axiom, still recursive, and two
        // placeholders, with no REC copies left in it.
        assertEquals(1, tp.getOP1().getAxioms().size());
        assertTrue(tp.getOP1().getAxioms().get(0).getRecursive());
        assertEquals(2, tp.getOP1().getPlaceholders().size());
        // a name check on the recursive placeholder is copied to each level: EditorialAssistant fails it
        TransformationPattern named = new TransformationPatternImpl(uri("tp_recursive_named.xml"));
        assertEquals(Arrays.asList("?A=Person;?B=Editor;?C=SeniorEditor;?CREC1=ChiefEditor"),
                compact(detection.recursiveQuery("?A=Person;?B=Editor", named, uri("editors.ofn"), false)));
        // an exist check on it too: ExerciseBook is no WordNet noun
        TransformationPattern exist = new TransformationPatternImpl(pattern(CLASSES + "<placeholder type=\"Class\">?C</placeholder>",
                SUBCLASS + "<axiom recursive=\"true\">Class: ?C SubClassOf: ?B</axiom>", "<exist>?C</exist>"));
        assertEquals(Arrays.asList("?A=Publication;?B=Book;?C=Textbook;?CREC1=Workbook"),
                compact(detection.recursiveQuery("?A=Publication;?B=Book", exist, uri("books.ofn"), false)));
    }

    /**
     * Sorts in place and returns the same list. Callers pass fresh lists from compact.
     */
    private static List<String> sorted(List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }
}
