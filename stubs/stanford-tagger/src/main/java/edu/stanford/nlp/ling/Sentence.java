// Stand-in for the 2008 Stanford tagger API (not served by any registry): a sentence as a list of words.
package edu.stanford.nlp.ling;

import java.util.ArrayList;

public class Sentence<T extends Word> extends ArrayList<T> {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (T w : this) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(w);
        }
        return sb.toString();
    }
}
