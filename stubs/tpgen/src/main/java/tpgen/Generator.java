// Stand-in for tpgen (not served): generates a transformation pattern whose source side uses only
// constructs allowed in the input and whose target side uses only constructs allowed in the output,
// over its own placeholders (?A becomes ?tA), each linked to its source placeholder by eq.
package tpgen;

import tpgen.manchester.w3org.Construct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Generator {

    /**
     * @param maxPlaceholders at most this many placeholders in the source side
     * @param maxSourceAxioms at most this many axioms in the source side (op1)
     * @param maxTargetAxioms at most this many axioms in the target side (op2)
     * @return the pattern; its toString is the pattern's XML
     */
    public Object generate(int maxPlaceholders, int maxSourceAxioms, int maxTargetAxioms,
                           Collection<Construct> inputForbiddenConstructs, Collection<Construct> outputForbiddenConstructs) {
        List<String> op1 = new ArrayList<String>();
        Set<String> placeholders = new LinkedHashSet<String>();
        for (Construct c : Construct.values()) {
            if (op1.size() < maxSourceAxioms && !inputForbiddenConstructs.contains(c)) {
                Set<String> with = new LinkedHashSet<String>(placeholders);
                with.addAll(placeholders(c.getTemplate()));
                if (with.size() <= maxPlaceholders) {
                    op1.add(c.getTemplate());
                    placeholders = with;
                }
            }
        }
        // The target side restates the source placeholders through allowed constructs not used in the source.
        List<String> op2 = new ArrayList<String>();
        for (Construct c : Construct.values()) {
            if (op2.size() < maxTargetAxioms && !outputForbiddenConstructs.contains(c) && !op1.contains(c.getTemplate())
                    && placeholders.containsAll(placeholders(c.getTemplate()))) {
                op2.add(c.getTemplate());
            }
        }
        return new GeneratedPattern(placeholders, op1, op2);
    }

    private static Set<String> placeholders(String axiom) {
        Set<String> result = new LinkedHashSet<String>();
        Matcher m = Pattern.compile("\\?[A-Za-z]+").matcher(axiom);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    private static class GeneratedPattern {
        private final Set<String> placeholders;
        private final List<String> op1;
        private final List<String> op2;

        GeneratedPattern(Set<String> placeholders, List<String> op1, List<String> op2) {
            this.placeholders = placeholders;
            this.op1 = op1;
            this.op2 = op2;
        }

        private String side(String name, List<String> axioms) {
            StringBuilder sb = new StringBuilder(" <" + name + ">\n  <entity_declarations>");
            for (String p : placeholders) {
                sb.append("<placeholder type=\"").append(p.equals("?p") || p.equals("?q") ? "ObjectProperty" : "Class").append("\">").append(p).append("</placeholder>");
            }
            sb.append("</entity_declarations>\n  <axioms>");
            for (String a : axioms) {
                sb.append("<axiom>").append(a).append("</axiom>");
            }
            return sb.append("</axioms>\n </").append(name).append(">\n").toString();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("<tp xmlns=\"urn:tpgen:tp\">\n");
            // The target side's placeholders are renamed: ?A becomes ?tA.
            sb.append(side("op1", op1)).append(side("op2", op2).replace("?", "?t")).append(" <pt>");
            for (String p : placeholders) {
                sb.append("<eq op1=\"").append(p).append("\" op2=\"").append(p.replace("?", "?t")).append("\"/>");
            }
            return sb.append("</pt>\n</tp>\n").toString();
        }
    }
}
