// Stand-in for the 2008 Stanford tagger API (not served by any registry). init reads the model file
// it is given (a missing file throws); tags are Penn Treebank tags computed from each word by
// closed-class words, word shape and suffix rules, and the parts of speech WordNet (through JWI,
// at <wordnet.home>/dict, default /usr/share/WordNet-3.0) knows for the word's base forms.
package edu.stanford.nlp.tagger.maxent;

import edu.mit.jwi.Dictionary;
import edu.mit.jwi.IDictionary;
import edu.mit.jwi.item.POS;
import edu.mit.jwi.morph.WordnetStemmer;
import edu.stanford.nlp.ling.Sentence;
import edu.stanford.nlp.ling.TaggedWord;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxentTagger {

    private static final Map<String, String> CLOSED = new HashMap<String, String>();
    private static final Pattern TOKEN = Pattern.compile("'s|'re|'ve|'ll|'d|'m|n't|[A-Za-z]+(?=n't)|[\\p{L}\\p{N}][\\p{L}\\p{N}\\-]*|[^\\s\\p{L}\\p{N}]");
    private static IDictionary dict;
    private static WordnetStemmer stemmer;

    static {
        String[][] classes = {
            {"DT", "a an the this that these those every each some any no all another"},
            {"PRP", "i you he she it we they me him her us them myself yourself himself herself itself ourselves themselves"},
            {"PRP$", "my your his its our their"},
            {"IN", "in on at of for with by from into about as over under between through during before after above below against among without within upon than because if while since until although whether"},
            {"CC", "and or but nor yet"},
            {"TO", "to"},
            {"MD", "can could will would shall should may might must 'll 'd"},
            {"RB", "not n't here there very also too so now then just never always often only"},
            {"WDT", "which whatever"},
            {"WP", "who whom what"},
            {"WRB", "when where why how"},
            {"EX", "there"},
            {"VBZ", "is has does 's"},
            {"VBP", "are am have do 're 've 'm"},
            {"VBD", "was were had did"},
            {"VB", "be"},
            {"VBN", "been"},
            {"VBG", "being"}};
        for (String[] c : classes) {
            for (String w : c[1].split(" ")) {
                if (!CLOSED.containsKey(w)) {
                    CLOSED.put(w, c[0]);
                }
            }
        }
    }

    /** Reads the model file; a file that cannot be read throws. */
    public static void init(String modelFile) throws Exception {
        InputStream in = new FileInputStream(modelFile);
        in.close();
        dict = new Dictionary(new File(System.getProperty("wordnet.home", "/usr/share/WordNet-3.0"), "dict"));
        dict.open();
        stemmer = new WordnetStemmer(dict);
    }

    /** The text as word/TAG tokens separated by spaces. */
    public static String tagString(String text) {
        return tagStringTokenized(text).toString();
    }

    /** Splits the text into tokens and tags each. */
    public static Sentence tagStringTokenized(String text) {
        if (stemmer == null) {
            throw new IllegalStateException("MaxentTagger.init was not called");
        }
        Sentence<TaggedWord> sentence = new Sentence<TaggedWord>();
        Matcher m = TOKEN.matcher(text);
        String previous = null;
        boolean auxiliary = false;
        while (m.find()) {
            String tag = tag(m.group(), previous, auxiliary, sentence.isEmpty());
            sentence.add(new TaggedWord(m.group(), tag));
            auxiliary = CLOSED.containsKey(m.group().toLowerCase()) && (tag.startsWith("VB") || tag.equals("MD") || tag.equals("TO"));
            previous = tag;
        }
        return sentence;
    }

    /** previous is the tag of the token before, auxiliary whether that token is a form of be, have or do, a modal or to. */
    private static String tag(String token, String previous, boolean auxiliary, boolean first) {
        String w = token.toLowerCase();
        if (!Character.isLetterOrDigit(token.charAt(0)) && !w.startsWith("'")) {
            return ".!?".contains(token) ? "." : ",;:".contains(token) ? token : "SYM";
        }
        if (CLOSED.containsKey(w)) {
            return CLOSED.get(w);
        }
        if (token.matches("[\\d.,\\-]+")) {
            return "CD";
        }
        if (!first && Character.isUpperCase(token.charAt(0))) {
            return "NNP";
        }
        boolean noun = known(w, POS.NOUN), verb = known(w, POS.VERB), adj = known(w, POS.ADJECTIVE), adv = known(w, POS.ADVERB);
        boolean afterNoun = previous != null && (previous.startsWith("NN") || previous.startsWith("PRP"));
        boolean afterDet = previous != null && (previous.equals("DT") || previous.equals("PRP$") || previous.startsWith("JJ") || previous.equals("IN"));
        if (verb && !w.equals(base(w, POS.VERB))) {
            if (w.endsWith("ing")) {
                return "VBG";
            }
            if (w.endsWith("s") && !noun) {
                return "VBZ";
            }
            if (w.endsWith("s")) {
                return afterNoun ? "VBZ" : "NNS";
            }
            return auxiliary || w.endsWith("en") || w.endsWith("wn") || w.endsWith("ne") || !afterNoun && w.endsWith("ed") ? "VBN" : "VBD";
        }
        if (noun && !w.equals(base(w, POS.NOUN))) {
            return "NNS";
        }
        if (adj && (w.endsWith("er") || w.endsWith("est")) && !w.equals(base(w, POS.ADJECTIVE))) {
            return w.endsWith("est") ? "JJS" : "JJR";
        }
        if (verb && (auxiliary || !noun && !adj && !afterDet)) {
            return auxiliary && previous.startsWith("VB") && !w.equals("be") ? "VBN" : "VB";
        }
        if (adj && (!noun || afterDet && !verb)) {
            return "JJ";
        }
        if (adv && !noun && !adj) {
            return "RB";
        }
        if (noun || verb) {
            return "NN";
        }
        if (w.endsWith("ly")) {
            return "RB";
        }
        if (w.endsWith("ing")) {
            return "VBG";
        }
        if (w.endsWith("ed")) {
            return "VBN";
        }
        if (w.endsWith("ous") || w.endsWith("ful") || w.endsWith("ive") || w.endsWith("able") || w.endsWith("al") || w.endsWith("ic")) {
            return "JJ";
        }
        return w.endsWith("s") && !w.endsWith("ss") ? "NNS" : "NN";
    }

    /** The word's base forms that WordNet holds as words of that part of speech. */
    private static List<String> stems(String w, POS pos) {
        List<String> stems = new ArrayList<String>();
        for (String stem : stemmer.findStems(w, pos)) {
            if (dict.getIndexWord(stem, pos) != null) {
                stems.add(stem);
            }
        }
        return stems;
    }

    private static boolean known(String w, POS pos) {
        return !stems(w, pos).isEmpty();
    }

    /** The first base form that differs from the word, else the word. */
    private static String base(String w, POS pos) {
        for (String stem : stems(w, pos)) {
            if (!stem.equals(w)) {
                return stem;
            }
        }
        return w;
    }
}
