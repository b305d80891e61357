/*
 * Checks WordNet lookups of the shared singleton against a WordNet 3.0 installation whose folder
 * comes from the wordnet.home system property, with a default path. It covers synonym, hypernym
 * and hyponym lookups, related words chosen by Penn tag, what unknown words return, random words
 * taken from the noun index, and depth-limited meronym and hypernym walks.
 */
package cz.ixlavo.keg.patomat.meronym;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class MyWordNet3Test {

    private static MyWordNet3 wn;

    @BeforeClass
    public static void open() {
        // The singleton is opened once for all tests.
        wn = MyWordNet3.getSingletonInstance(System.getProperty("wordnet.home", "/usr/share/WordNet-3.0"));
    }

    @Test
    public void lookupsFollowNounRelations() {
        assertTrue(wn.getSynonyms("car").contains("automobile"));
        assertTrue(wn.getHypernyms("dog").contains("canine"));
        assertTrue(wn.getHyponyms("vehicle").contains("wheeled_vehicle"));
        assertTrue(wn.checkAvailability("person"));
    }

    @Test
    public void relatedWordsByPennTag() {
        // The Penn tag selects the part of speech, and a call without a tag gives the same list as
        // one tagged "NN".
        assertTrue(wn.getRelatedWord("happy", "JJ").contains("happiness"));
        assertTrue(wn.getRelatedWord("organize", "VB").contains("organization"));
        List<String> nounRelated = wn.getRelatedWord("organization");
        assertEquals(nounRelated, wn.getRelatedWord("organization", "NN"));
        assertFalse(nounRelated.isEmpty());
    }

    @Test
    public void unknownWordGivesNullOrFalse() throws Exception {
        // Unknown words give null from the list lookups and false from the checks and walks,
        // rather than throwing.
        assertNull(wn.getSynonyms("qwzxv"));
        assertNull(wn.getHypernyms("qwzxv"));
        assertNull(wn.getHyponyms("qwzxv"));
        assertNull(wn.getRelatedWord("qwzxv", "VB"));
        assertFalse(wn.checkAvailability("qwzxv"));
        assertFalse(wn.isMeronym2(3, true, "qwzxv", "hand"));
        assertFalse(wn.isHyperonym2(3, true, "qwzxv", "dog"));
    }

    @Test
    public void randomWordComesFromTheNounIndex() {
        // The noun index must be loaded before getRandomWord can draw from it.
        wn.loadWordIndex("NN");
        assertTrue(wn.checkAvailability(wn.getRandomWord()));
    }

    @Test
    public void meronymAndHypernymWalks() throws Exception {
        // The first argument limits the walk: hand is reached from body within 3 steps but not
        // within 2.
        assertTrue(wn.isMeronym2(3, true, "body", "hand"));
        assertFalse(wn.isMeronym2(2, true, "body", "hand"));
        assertTrue(wn.isHyperonym2(4, true, "dog", "carnivore"));
        assertFalse(wn.isHyperonym2(4, true, "dog", "building"));
    }
}
