package cz.ixlavo.keg.patomat.namepattern;

import edu.stanford.nlp.ling.Sentence;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.ling.Word;
import edu.stanford.nlp.process.Morphology;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;

import java.util.Iterator;

/**
 * Part-of-speech tagging and lemmatization of given chunk of text
 */
public class NLP {


    private Morphology morphology;

    /**
     * Any failure loading the model is only printed, so the object is still built and later calls
     * may fail.
     */
    public NLP(){
        try{

            // Set before the tagger is initialised, so morphology exists even if the model fails
            // to load.
            morphology = new Morphology();

            //Initialize the tagger
            MaxentTagger.init("models/left3words-wsj-0-18.tagger");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints two fixed sample sentences on every call, then each word of bag as lemma and tag;
     * errors are printed, not thrown.
     */
    public void posTag(String bag){
        try {
            //The tagger is trained on WSJ corpus.
            String taggedString = MaxentTagger.tagString("Here's a tagged string.");
            String taggedString2 = MaxentTagger.tagString("This is your life.");


            System.out.println(taggedString); // prints the sentence with tags on each word
            System.out.println(taggedString2); // prints the sentence with tags on each word

            Sentence taggedSentence = MaxentTagger.tagStringTokenized(bag);

            Iterator iterator = taggedSentence.iterator();
            while(iterator.hasNext()){//for each word with assigned its pos tag
                TaggedWord currentWord = (TaggedWord) iterator.next();//currentWord is a tuple <word,pos of word>
                Word lemWord = morphology.stem(new Word(currentWord.word()));
                System.out.println(lemWord+",tag:"+currentWord.tag());//print tuple
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the tag of the first token only; input with no token, or any exception, gives an
     * empty string.
     */
    public String getOneWordTag(String oneWord){
        try {
            Sentence taggedSentence = MaxentTagger.tagStringTokenized(oneWord);
            Iterator iterator = taggedSentence.iterator();
            if (iterator.hasNext()) {//first word with assigned its pos tag
                TaggedWord currentWord = (TaggedWord) iterator.next();//currentWord is a tuple <word,pos of word>
                return currentWord.tag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same first-token and empty-string rules as getOneWordTag.
     */
    public String getOneWordLemma(String oneWord){
        try {
            Sentence taggedSentence = MaxentTagger.tagStringTokenized(oneWord);

            Iterator iterator = taggedSentence.iterator();
            if (iterator.hasNext()) {//first word with assigned its pos tag
                TaggedWord currentWord = (TaggedWord) iterator.next();//currentWord is a tuple <word,pos of word>
                // Stems the bare word without its tag, so the assigned tag does not guide the
                // lemma.
                Word lemWord = morphology.stem(new Word(currentWord.word()));

                return lemWord.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        NLP tagger = new NLP();


        tagger.posTag("electronic document stored");
        tagger.posTag("write wrote written done gone backed receiving receive accepting sending sent send");

        System.out.println(tagger.getOneWordTag("accepting"));
        System.out.println(tagger.getOneWordLemma("accepting"));


    }
}
