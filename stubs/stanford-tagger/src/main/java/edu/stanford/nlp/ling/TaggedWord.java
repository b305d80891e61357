// Stand-in for the 2008 Stanford tagger API (not served by any registry): a word with its Penn Treebank tag.
package edu.stanford.nlp.ling;

public class TaggedWord extends Word {

    private final String tag;

    public TaggedWord(String word, String tag) {
        super(word);
        this.tag = tag;
    }

    public String tag() {
        return tag;
    }

    @Override
    public String toString() {
        return word() + "/" + tag;
    }
}
