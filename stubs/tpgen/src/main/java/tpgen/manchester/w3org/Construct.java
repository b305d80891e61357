// Stand-in for tpgen (not served): the Manchester syntax constructs a pattern can use, each with
// an axiom template over the placeholders ?A, ?B (classes) and ?p (an object property).
package tpgen.manchester.w3org;

import java.util.ArrayList;
import java.util.Collection;

public enum Construct {
    SUBCLASS_OF("Class: ?A SubClassOf: ?B"),
    EQUIVALENT_TO("Class: ?A EquivalentTo: ?B"),
    DISJOINT_WITH("Class: ?A DisjointWith: ?B"),
    SOME("Class: ?A SubClassOf: ?p some ?B"),
    ONLY("Class: ?A SubClassOf: ?p only ?B"),
    AND("Class: ?A SubClassOf: ?B and ?C"),
    OR("Class: ?A SubClassOf: ?B or ?C"),
    NOT("Class: ?A SubClassOf: not ?B"),
    MIN("Class: ?A SubClassOf: ?p min 1 ?B"),
    MAX("Class: ?A SubClassOf: ?p max 1 ?B"),
    DOMAIN("ObjectProperty: ?p Domain: ?A"),
    RANGE("ObjectProperty: ?p Range: ?B"),
    INVERSE_OF("ObjectProperty: ?p InverseOf: ?q");

    private final String template;

    Construct(String template) {
        this.template = template;
    }

    /** An axiom in Manchester frame syntax using this construct. */
    public String getTemplate() {
        return template;
    }

    /** Every construct not in the given ones. */
    public static Collection<Construct> complement(Collection<Construct> constructs) {
        Collection<Construct> result = new ArrayList<Construct>();
        for (Construct c : values()) {
            if (!constructs.contains(c)) {
                result.add(c);
            }
        }
        return result;
    }
}
