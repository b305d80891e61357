/*
 * Checks the Penn tag and lemma that NLP gives for a single word, across verbs, plural nouns,
 * adjectives, determiners and irregular forms, and checks that input without a token gives an
 * empty string.
 */
package cz.ixlavo.keg.patomat.namepattern;

import org.junit.Test;

import static org.junit.Assert.*;

public class NLPTest {

    private final NLP nlp = new NLP();

    @Test
    public void tagsAndLemmasOfDifferentWordKinds() {
        assertEquals("VBG", nlp.getOneWordTag("accepting"));
        assertEquals("accept", nlp.getOneWordLemma("accepting"));
        assertEquals("NNS", nlp.getOneWordTag("documents"));
        assertEquals("document", nlp.getOneWordLemma("documents"));
        assertEquals("JJ", nlp.getOneWordTag("electronic"));
        assertEquals("DT", nlp.getOneWordTag("the"));
        assertEquals("write", nlp.getOneWordLemma("written"));
    }

    @Test
    public void comparativeEndingOnlyWhereWordNetHasTheBase() {
        // "reviewer" ends in -er but keeps the tag NN and lemma "reviewer", while "better" is
        // tagged JJR with lemma "good".
        assertEquals("NN", nlp.getOneWordTag("reviewer"));
        assertEquals("reviewer", nlp.getOneWordLemma("reviewer"));
        assertEquals("JJR", nlp.getOneWordTag("better"));
        assertEquals("good", nlp.getOneWordLemma("better"));
        assertEquals("JJS", nlp.getOneWordTag("best"));
    }

    @Test
    public void inputWithoutTokenGivesEmptyString() {
        // Input that is empty or only whitespace gives "" for both the tag and the lemma.
        assertEquals("", nlp.getOneWordTag(""));
        assertEquals("", nlp.getOneWordLemma("  "));
    }
}
