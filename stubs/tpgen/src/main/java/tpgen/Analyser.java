// Stand-in for tpgen (not served): finds which Manchester syntax constructs an ontology's axioms use.
package tpgen;

import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLOntology;
import tpgen.manchester.w3org.Construct;

import java.util.Collection;
import java.util.EnumSet;

public class Analyser {

    public Collection<Construct> analyse(OWLOntology ontology) {
        EnumSet<Construct> used = EnumSet.noneOf(Construct.class);
        for (OWLAxiom axiom : ontology.getLogicalAxioms()) {
            AxiomType<?> type = axiom.getAxiomType();
            if (type == AxiomType.SUBCLASS_OF) used.add(Construct.SUBCLASS_OF);
            else if (type == AxiomType.EQUIVALENT_CLASSES) used.add(Construct.EQUIVALENT_TO);
            else if (type == AxiomType.DISJOINT_CLASSES) used.add(Construct.DISJOINT_WITH);
            else if (type == AxiomType.OBJECT_PROPERTY_DOMAIN) used.add(Construct.DOMAIN);
            else if (type == AxiomType.OBJECT_PROPERTY_RANGE) used.add(Construct.RANGE);
            else if (type == AxiomType.INVERSE_OBJECT_PROPERTIES) used.add(Construct.INVERSE_OF);
            for (OWLClassExpression ce : axiom.getNestedClassExpressions()) {
                ClassExpressionType ct = ce.getClassExpressionType();
                if (ct == ClassExpressionType.OBJECT_SOME_VALUES_FROM) used.add(Construct.SOME);
                else if (ct == ClassExpressionType.OBJECT_ALL_VALUES_FROM) used.add(Construct.ONLY);
                else if (ct == ClassExpressionType.OBJECT_INTERSECTION_OF) used.add(Construct.AND);
                else if (ct == ClassExpressionType.OBJECT_UNION_OF) used.add(Construct.OR);
                else if (ct == ClassExpressionType.OBJECT_COMPLEMENT_OF) used.add(Construct.NOT);
                else if (ct == ClassExpressionType.OBJECT_MIN_CARDINALITY) used.add(Construct.MIN);
                else if (ct == ClassExpressionType.OBJECT_MAX_CARDINALITY) used.add(Construct.MAX);
            }
        }
        return used;
    }
}
