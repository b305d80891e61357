// Stand-in for the 2008 Stanford tagger API (not served by any registry): a word token.
package edu.stanford.nlp.ling;

public class Word {

    private final String word;

    public Word(String word) {
        this.word = word;
    }

    public String word() {
        return word;
    }

    @Override
    public String toString() {
        return word;
    }
}
