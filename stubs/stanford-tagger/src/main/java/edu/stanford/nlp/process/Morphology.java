// Stand-in for the 2008 Stanford tagger API (not served by any registry): lemmas through JWI's
// WordnetStemmer over the WordNet files at <wordnet.home>/dict (default /usr/share/WordNet-3.0).
package edu.stanford.nlp.process;

import edu.mit.jwi.Dictionary;
import edu.mit.jwi.IDictionary;
import edu.mit.jwi.item.POS;
import edu.mit.jwi.morph.WordnetStemmer;
import edu.stanford.nlp.ling.Word;

import java.io.File;
import java.io.IOException;

public class Morphology {

    private final IDictionary dict;
    private final WordnetStemmer stemmer;

    public Morphology() throws IOException {
        dict = new Dictionary(new File(System.getProperty("wordnet.home", "/usr/share/WordNet-3.0"), "dict"));
        dict.open();
        stemmer = new WordnetStemmer(dict);
    }

    /** The lemma of the word: the first base form that differs from it and that WordNet holds as a word of that part of speech, trying verb, noun, adjective, adverb; else the word in lower case. */
    public Word stem(Word word) {
        String w = word.word().toLowerCase();
        for (POS pos : new POS[]{POS.VERB, POS.NOUN, POS.ADJECTIVE, POS.ADVERB}) {
            for (String stem : stemmer.findStems(w, pos)) {
                if (!stem.equals(w) && dict.getIndexWord(stem, pos) != null) {
                    return new Word(stem);
                }
            }
        }
        return new Word(w);
    }
}
