/*
 * Exercises the instruction generator, which turns a transformation pattern plus placeholder
 * bindings into add and remove instructions as XML. General instructions are generated first and
 * keep bracketed placeholder expressions. Instantiated ones come from bindings, either parsed from
 * detection results or built directly, and their export names the ontology and pattern URIs on the
 * root element. Other cases cover naming new entities with and without a tagger, a retyped class,
 * non-ASCII bindings and filtering instances against selected bindings.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import cz.ixlavo.keg.patomat.util.URLGrabber;
import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import static cz.ixlavo.keg.patomat2.TestFiles.*;
import static org.junit.Assert.*;

public class InstructionGeneratorImplTest {

    /**
     * Builds a placeholder-to-value map from alternating key and value arguments, e.g.
     * binding("?A","Person","?B","Paper") gives {?A=Person, ?B=Paper}; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> binding(String... pairs) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void generalThenInstantiatedInstructionsForDetectedInstances() {
        TransformationPattern tp = new TransformationPatternImpl(uri("tp_add.xml"));
        ArrayList<String> instances = new OntologyPatternDetectionImpl(WORDNET, MODELS).queryPatternStructuralAspect2(tp, uri("conf.owl"), false, false);
        InstructionGenerator ig = new InstructionGeneratorImpl(tp, false, WORDNET, MODELS);
        ig.generateGeneralTransformationInstructions();
        // The export flag picks the output: true gives the general instructions with [..]
        // placeholder expressions, false the instantiated ones with concrete names.
        String general = ig.exportTransformationInstructions(true);
        assertTrue(general.contains("<add type=\"Class\">[head_noun(?A)+?B]</add>"));
        assertTrue(general.contains("<add>Class: [head_noun(?A)+?B] SubClassOf: [?p] some [?A] </add>"));
        // Every detected instance is added to the same generator, so the single export below holds
        // instructions for all of them, here both PersonPaper and ReviewPaper.
        for (String instance : instances) {
            ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(instance), true);
        }
        String instantiated = ig.exportTransformationInstructions(false);
        assertTrue(instantiated.startsWith("<instructions ontology=\"" + uri("conf.owl") + "\" tp=\"" + uri("tp_add.xml") + "\">"));
        assertTrue(instantiated.contains("<add type=\"Class\">PersonPaper</add>"));
        assertTrue(instantiated.contains("<add type=\"Class\">ReviewPaper</add>"));
        assertTrue(instantiated.contains("<add>Class: ReviewPaper SubClassOf: reviewOfPaper some Review </add>"));
    }

    @Test
    public void newEntityNamedByNtpWithAndWithoutTagger() {
        TransformationPattern tp = new TransformationPatternImpl(uri("tp_add.xml"));
        for (boolean tagger : new boolean[]{false, true}) {
            InstructionGenerator ig = new InstructionGeneratorImpl(tp, tagger, WORDNET, MODELS);
            ig.generateGeneralTransformationInstructions();
            ig.generateInstantiatedInstructions(binding("?A", "AcceptedPapers", "?B", "Review", "?p", "hasReview"), false);
            // By the name rule head_noun(?A)+?B, the tagger is expected to reduce AcceptedPapers
            // to Paper, giving PaperReview, while without it the name keeps Papers, giving
            // PapersReview.
            String name = tagger ? "PaperReview" : "PapersReview";
            assertTrue(ig.exportTransformationInstructions(false).contains("<add type=\"Class\">" + name + "</add>"));
        }
    }

    @Test
    public void retypedClassIsRemovedUnderItsOp1Name() throws Exception {
        // The pattern text is edited before parsing so the name rule for ?B becomes ?B+Item; the
        // class bound to ?B is then expected to be removed under its op1 name and re-added as an
        // individual, Student plus Item.
        String renamed = URLGrabber.getDocumentAsString(uri("tp_eqhet.xml")).replace(">?B</ntp>", ">?B+Item</ntp>");
        InstructionGenerator ig = new InstructionGeneratorImpl(new TransformationPatternImpl(renamed), false, WORDNET, MODELS);
        ig.generateGeneralTransformationInstructions();
        assertTrue(ig.exportTransformationInstructions(true).contains("<remove type=\"Class\">[?B]</remove>"));
        ig.generateInstantiatedInstructions(binding("?A", "Person", "?B", "Student"), false);
        String instantiated = ig.exportTransformationInstructions(false);
        assertTrue(instantiated.contains("<remove type=\"Class\">Student</remove>"));
        assertTrue(instantiated.contains("<add type=\"Individual\">StudentItem</add>"));
    }

    @Test
    public void nonAsciiBindingsAreRead() {
        InstructionGenerator ig = new InstructionGeneratorImpl(new TransformationPatternImpl(uri("tp_add.xml")), false, WORDNET, MODELS);
        // The non-ASCII value is written with Unicode escapes so the check does not depend on the
        // source encoding; the list parser and the single-instance parser must both return it
        // unchanged.
        String instance = "<pattern_instance ontology=\"x\"><binding placeholder=\"?A\">P\u0159edn\u00e1\u0161ka</binding></pattern_instance>";
        assertEquals("P\u0159edn\u00e1\u0161ka", ig.parseXMLpatternInstances("<query_results>" + instance + "</query_results>").get(0).get("?A"));
        assertEquals("P\u0159edn\u00e1\u0161ka", ig.parseXMLpatternInstanceBinding(instance).get("?A"));
    }

    @Test
    public void allowablePatternInstances() {
        InstructionGenerator ig = new InstructionGeneratorImpl(new TransformationPatternImpl(uri("tp_add.xml")), false, WORDNET, MODELS);
        // A candidate is allowed when it agrees with the selection on each placeholder the
        // selection names: ?B is unconstrained here, and a differing ?A (Review against Person)
        // rejects it.
        assertTrue(ig.allowablePatternInstances(binding("?A", "Person", "?B", "Paper"), binding("?A", "Person")));
        assertFalse(ig.allowablePatternInstances(binding("?A", "Review", "?B", "Paper"), binding("?A", "Person")));
        HashSet<HashMap<String, String>> selected = new HashSet<HashMap<String, String>>();
        selected.add(binding("?A", "Person"));
        selected.add(binding("?A", "Review"));
        // Against a set of selections it is enough to match one: Review matches the second entry,
        // while Paper matches neither.
        assertTrue(ig.allowablePatternInstances(binding("?A", "Review", "?B", "Paper"), selected));
        assertFalse(ig.allowablePatternInstances(binding("?A", "Paper", "?B", "Paper"), selected));
    }
}
