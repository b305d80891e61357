package cz.ixlavo.keg.patomat2.naming;

import cz.ixlavo.keg.patomat.namepattern.NLP;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Naming engine: evaluates the naming instructions (ntp) of a transformation pattern against the
 * bindings of one pattern instance.
 * <p>The language: an instruction is a sequence of parts joined by {@code +}, concatenated in
 * order. A part is a placeholder ({@code ?A}), which stands for the name bound to it; a function
 * call {@code name(argument)}, whose argument is itself an instruction; or any other text, taken as
 * it is. The one function is {@code head_noun}: the head noun of a CamelCase, underscored or
 * multi-word name, i.e. the last noun before the first preposition. With the POS tagger (005's
 * NLP, which reads models/ relative to the working directory) the words are tagged and the head is
 * given as its lemma; without it the head is found by position (the last word before the first
 * preposition, or the last word).
 */
public class NameEntityImpl implements NameEntity {

    private static final String PREPOSITIONS = " of for in on at by with from to about into as ";

    private HashMap<String, String> binding = new HashMap<String, String>();
    private final boolean POStagger;
    private NLP nlp;

    /** No function of the language needs WordNet, so dictionaryPath is not opened; NLP finds its own models. */
    public NameEntityImpl(boolean POStagger, String dictionaryPath, String modelsPath) {
        this.POStagger = POStagger;
    }

    @Override
    public void setBinding(HashMap<String, String> newBinding) {
        binding = newBinding;
    }

    @Override
    public StringBuilder getName(String namingInstruction) {
        StringBuilder name = new StringBuilder();
        for (String part : splitParts(namingInstruction)) {
            part = part.trim();
            int open = part.indexOf('(');
            if (open > 0 && part.endsWith(")")) {
                name.append(apply(part.substring(0, open).trim(), getName(part.substring(open + 1, part.length() - 1)).toString()));
            } else if (part.startsWith("?") && binding.containsKey(part)) {
                name.append(binding.get(part));
            } else {
                name.append(part);
            }
        }
        return name;
    }

    /** Splits at the + signs that lie outside parentheses. */
    private static ArrayList<String> splitParts(String instruction) {
        ArrayList<String> parts = new ArrayList<String>();
        int depth = 0, start = 0;
        for (int i = 0; i < instruction.length(); i++) {
            char c = instruction.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == '+' && depth == 0) {
                parts.add(instruction.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(instruction.substring(start));
        return parts;
    }

    private String apply(String function, String argument) {
        if (function.equals("head_noun")) {
            return headNoun(argument);
        }
        throw new IllegalArgumentException("Unknown naming function: " + function);
    }

    private String headNoun(String name) {
        String[] words = name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replaceAll("([A-Z])([A-Z][a-z])", "$1 $2").split("[\\s_\\-]+");
        int end = words.length;
        for (int i = 1; i < words.length; i++) {
            if (PREPOSITIONS.contains(" " + words[i].toLowerCase() + " ")) {
                end = i;
                break;
            }
        }
        if (!POStagger) {
            return words[end - 1];
        }
        if (nlp == null) {
            nlp = new NLP();
        }
        for (int i = end - 1; i >= 0; i--) {
            if (nlp.getOneWordTag(words[i]).startsWith("NN")) {
                String lemma = nlp.getOneWordLemma(words[i]);
                return Character.isUpperCase(words[i].charAt(0)) ? Character.toUpperCase(lemma.charAt(0)) + lemma.substring(1) : lemma;
            }
        }
        return words[end - 1];
    }

    /** Nothing is held open: the tagger keeps no files open and WordNet is not used by head_noun. */
    @Override
    public void finish() {
    }
}
