/*
 * Checks how a transformation pattern is read, from a file URI or from raw XML text, into its two
 * ontology patterns (op1, op2) and the pattern transformation (pt) linking them. Reading adds a
 * trailing space to axiom contents, keeps axiom placeholders apart from entity placeholders and
 * keys name rules by the op2 entity. Recursive axioms can be removed, or copied one level deeper
 * with renamed placeholders, links and name rules. The last case edits axioms by content within
 * one ontology pattern.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import org.junit.Test;

import java.util.Arrays;

import static cz.ixlavo.keg.patomat2.TestFiles.*;
import static org.junit.Assert.*;

public class TransformationPatternImplTest {

    /**
     * A two-level pattern in which each op has one plain subclass axiom and one marked recursive;
     * ?C appears in op1 axioms and links but is not declared, so the tests that remove or copy the
     * recursive level first declare it with addPlaceholder.
     */
    private static final String RECURSIVE = "<tp xmlns=\"http://example.org/tp#\"><op1><entity_declarations>"
            + "<placeholder type=\"Class\">?A</placeholder><placeholder type=\"Class\">?B</placeholder><placeholder type=\"Axiom\">?ax</placeholder>"
            + "</entity_declarations><axioms><axiom>Class: ?B SubClassOf: ?A</axiom><axiom recursive=\"true\">Class: ?C SubClassOf: ?B</axiom></axioms></op1>"
            + "<op2><entity_declarations><placeholder type=\"Class\">?X</placeholder><placeholder type=\"Class\">?Y</placeholder><placeholder type=\"Class\">?Z</placeholder></entity_declarations>"
            + "<axioms><axiom>Class: ?Y SubClassOf: ?X</axiom><axiom recursive=\"true\">Class: ?Z SubClassOf: ?Y</axiom></axioms></op2>"
            + "<pt><eq op1=\"?A\" op2=\"?X\"/><eq op1=\"?B\" op2=\"?Y\"/><eq op1=\"?C\" op2=\"?Z\"/><ntp entity=\"?Z\">?C+Item</ntp></pt></tp>";

    @Test
    public void readsPatternFromFileUri() {
        TransformationPattern tp = new TransformationPatternImpl(uri("tp_add.xml"));
        assertEquals(uri("tp_add.xml"), tp.getLocation());
        assertEquals("ObjectProperty: ?p Domain: ?A Range: ?B ", tp.getOP1().getAxioms().get(0).getContent());
        assertEquals(OntologyPattern.EntityType.ObjectProperty, tp.getOP1().getPlaceholderType("?p"));
        assertEquals("head_noun(?A)+?B", tp.getPT().getENP().get("?C"));
        // getLinks with Type.any returns the op1-to-op2 links of every kind, here ?A to ?X; the
        // namespace map is keyed by URI with the prefix as value.
        assertEquals("?X", tp.getPT().getLinks(PatternTransformation.Type.any).get("?A"));
        assertEquals("conf", tp.getOP1().getNamespaces().get("http://example.org/conf#"));
    }

    @Test
    public void readsIndentedPatternWithNonAsciiNames() {
        TransformationPattern tp = new TransformationPatternImpl(pattern("<placeholder type=\"Class\">?A</placeholder><placeholder type=\"Class\">?B</placeholder>",
                "<axiom>Class: ?B SubClassOf: P\u0159edn\u00e1\u0161ka</axiom>",
                "<comparison threshold=\"1.0\" measure=\"equal\">\n  <entity>head_noun(?A)</entity>\n  <entity>head_noun(?B)</entity>\n </comparison>"));
        assertEquals("Class: ?B SubClassOf: P\u0159edn\u00e1\u0161ka ", tp.getOP1().getAxioms().get(0).getContent());
        // The comparison's entity children are read correctly despite the newlines and indentation
        // around them.
        NameDetectionPattern ndp = tp.getOP1().getNameDetectionPatterns().get(0);
        assertEquals("head_noun(?A)", ndp.getEntity1());
        assertEquals("head_noun(?B)", ndp.getEntity2());
    }

    @Test
    public void readsPatternTextWithAxiomPlaceholdersApart() {
        TransformationPattern tp = new TransformationPatternImpl(RECURSIVE);
        // A pattern parsed from text has no location and reports the fixed string no uri instead.
        assertEquals("no uri", tp.getLocation());
        // The Axiom-typed placeholder ?ax is listed by getPlaceholderAxioms with type Uknown and
        // left out of the ordinary placeholders.
        assertEquals(OntologyPattern.EntityType.Uknown, tp.getOP1().getPlaceholderAxioms().get("?ax"));
        assertFalse(tp.getOP1().getPlaceholders().containsKey("?ax"));
    }

    @Test
    public void removeRecursiveAxioms() {
        TransformationPattern tp = new TransformationPatternImpl(RECURSIVE);
        tp.getOP1().addPlaceholder("?C", OntologyPattern.EntityType.Class);
        // Removing the recursive level drops the recursive axiom from each op, the placeholder ?C,
        // its eq link and the name rule for ?Z, so each op goes from 2 axioms to 1.
        tp.removeRecursiveAxiomsFromTP();
        assertEquals(1, tp.getOP1().getAxioms().size());
        assertEquals(1, tp.getOP2().getAxioms().size());
        assertFalse(tp.getOP1().getPlaceholders().containsKey("?C"));
        assertFalse(tp.getPT().getLinks(PatternTransformation.Type.eq).containsKey("?C"));
        assertFalse(tp.getPT().getENP().containsKey("?Z"));
    }

    @Test
    public void copyRecursiveAxiomsAddsALevel() {
        TransformationPattern tp = new TransformationPatternImpl(RECURSIVE);
        tp.getOP1().addPlaceholder("?C", OntologyPattern.EntityType.Class);
        // Copying with level 1 appends a third, recursive axiom with ?C as parent and fresh child
        // ?CREC1, and the axiom it came from loses its recursive flag; the placeholder type, the
        // eq link (?CREC1 to ?ZREC1) and the name rule (?CREC1+Item for ?ZREC1) all get the REC1
        // suffix.
        tp.copyRecursiveAxiomsInTP(1);
        assertEquals(new AxiomImpl("Class: ?CREC1 SubClassOf: ?C ", true), tp.getOP1().getAxioms().get(2));
        assertFalse(tp.getOP1().getAxioms().get(1).getRecursive());
        assertEquals(OntologyPattern.EntityType.Class, tp.getOP1().getPlaceholderType("?CREC1"));
        assertEquals("?ZREC1", tp.getPT().getLinks(PatternTransformation.Type.eq).get("?CREC1"));
        assertEquals("?CREC1+Item", tp.getPT().getENP().get("?ZREC1"));
    }

    @Test
    public void replaceAndRemoveAxiomByContent() {
        OntologyPattern op = new TransformationPatternImpl(RECURSIVE).getOP1();
        // Replacing by content splits one axiom into two in place: the first replacement takes
        // index 0 and the count rises from 2 to 3; the content must match the stored text,
        // trailing space included.
        op.replaceAxiom("Class: ?B SubClassOf: ?A ", new String[]{"Class: ?B EquivalentTo: ?A", "Class: ?A SubClassOf: ?B"});
        assertEquals("Class: ?B EquivalentTo: ?A", op.getAxioms().get(0).getContent());
        assertEquals(3, op.getAxioms().size());
        // Removal is given an equal AxiomImpl (same content, recursive true) rather than an index,
        // leaving the two replacements in order.
        op.removeAxiom(new AxiomImpl("Class: ?C SubClassOf: ?B ", true));
        assertEquals(Arrays.asList("Class: ?B EquivalentTo: ?A", "Class: ?A SubClassOf: ?B"),
                Arrays.asList(op.getAxioms().get(0).getContent(), op.getAxioms().get(1).getContent()));
        op.addOptionalAxiom("Class: ?A SubClassOf: ?B");
        // The AxiomImpl overload also reaches the optional axiom list, replacing its single entry.
        op.replaceAxiom(new AxiomImpl("Class: ?A SubClassOf: ?B", false), new AxiomImpl("Class: ?A EquivalentTo: ?B", false));
        assertEquals(Arrays.asList("Class: ?A EquivalentTo: ?B"), op.getOptionalAxioms());
    }
}
