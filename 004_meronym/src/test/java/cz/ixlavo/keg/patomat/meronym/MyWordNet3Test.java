/*
 * Builds its own instance through the constructor rather than the singleton, then checks the same
 * limited meronym and hypernym walks plus a derivational link from "organization" to "organize".
 */
package cz.ixlavo.keg.patomat.meronym;

import org.junit.Test;

import static org.junit.Assert.*;

public class MyWordNet3Test {

    @Test
    public void relationChecks() throws Exception {
        MyWordNet3 wn = new MyWordNet3(System.getProperty("wordnet.home", "/usr/share/WordNet-3.0"));
        assertTrue(wn.isMeronym2(3, true, "body", "hand"));
        assertFalse(wn.isMeronym2(2, true, "body", "hand"));
        assertTrue(wn.isHyperonym2(4, true, "dog", "carnivore"));
        assertFalse(wn.isHyperonym2(4, true, "dog", "building"));
        assertTrue(wn.getRelatedWord("organization").contains("organize"));
    }
}
