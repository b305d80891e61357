/*
 * Wraps a JWI WordNet dictionary opened from a local directory and answers noun questions with it:
 * synonyms, direct hypernyms and hyponyms, lexically related words, and whether one noun reaches
 * another through part-meronym or hypernym links within a depth bound. One shared instance is
 * created through getSingletonInstance, and every query reads through its dict field. isMeronym2
 * and isHyperonym2 gather every noun sense of the first word and the lexical file numbers of those
 * senses. They pass both to a level-by-level walk that expands one relation layer per pass and
 * compares each reached lemma with the second word. loadWordIndex fills the list that
 * getRandomWord samples, so it must run first.
 */
package cz.ixlavo.keg.patomat.meronym;

import edu.mit.jwi.Dictionary;
import edu.mit.jwi.IDictionary;
import edu.mit.jwi.item.IIndexWord;
import edu.mit.jwi.item.ISynset;
import edu.mit.jwi.item.ISynsetID;
import edu.mit.jwi.item.IWord;
import edu.mit.jwi.item.IWordID;
import edu.mit.jwi.item.LexFile;
import edu.mit.jwi.item.POS;
import edu.mit.jwi.item.Pointer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MyWordNet3 {
    
    /**
     * Assigned only when wnhome is non-empty; with an empty wnhome it stays null and every query
     * method throws NullPointerException on its first lookup.
     */
    public IDictionary dict;
    public String path;
    /**
     * Written only by meronymIterate2 on a match, holding the level at which word2 was found; a
     * false result or the hypernym walk leaves the previous value in place.
     */
    public int iteration;
    /**
     * Null until loadWordIndex runs; getRandomWord reads it.
     */
    public ArrayList<IIndexWord> wordIndex;
    
    private static MyWordNet3 myWordNetInstance = null;	
    
    private MyWordNet3(String wnhome) {
        try {
            
            if(!wnhome.equals("")){
                // The dictionary folder sits under wnhome, so "/usr/share/WordNet-3.0/" becomes
                // "/usr/share/WordNet-3.0//dict" on a system whose separator is "/".
                path = wnhome + File.separator + "dict" ; 	
                // A file-protocol URL with no host, which is the form the Dictionary constructor
                // takes here.
                URL url = new URL("file", null, path);
                // construct the dictionary object and open it
                dict = new Dictionary(url);
                dict.open();
            }
        } catch (Exception e) {
            // Failures are only printed, so an instance still exists afterwards even if the
            // dictionary never opened.
            e.printStackTrace();
	}
    }

    /**
     * Lazily builds the instance on the first call. Later calls return that same object, and their
     * wnhome argument has no effect.
     */
    public static MyWordNet3 getSingletonInstance(String wnhome) {		
	if(myWordNetInstance == null){
            myWordNetInstance = new MyWordNet3(wnhome);
	}
	return myWordNetInstance;		
    }

    public void printSingleton(){
        System.out.println("Inside print Singleton");
    }
    
    /**
     * Closes the shared dictionary that all callers of the singleton use.
     */
    public void finish(){
        dict.close();
    }
    
    
    /**
     * For each noun sense of name, adds every lemma of that sense's synset, in order and with
     * duplicates, name itself included. Returns null rather than an empty list when name has no
     * noun entry.
     */
    public ArrayList<String> getSynonyms(String name) {
        ArrayList<String> synonyms = new ArrayList();
        IIndexWord idxWord = dict.getIndexWord (name, POS.NOUN);
        if(idxWord==null){
            return null;
        }
        
        
        List<IWordID> wordsID = idxWord.getWordIDs ();
        
        // add synonyms of every sense
        for(IWordID iword : wordsID){
            IWord word = dict.getWord (iword) ;

            ISynset synset = word.getSynset();
            for (IWord w : synset.getWords ()){
                synonyms.add(w.getLemma ());
            }
        }
        
        return synonyms;
    }
    
    /**
     * Goes one level up only: for each noun sense, adds the lemmas of every directly linked
     * hypernym synset, keeping duplicates when senses share a parent. Returns null when name has
     * no noun entry.
     */
    public ArrayList<String> getHypernyms(String name) {
        ArrayList<String> hypernyms = new ArrayList();
        IIndexWord idxWord = dict.getIndexWord (name, POS.NOUN);
        if(idxWord==null){
            return null;
        }
        
        
        List<IWordID> wordsID = idxWord.getWordIDs ();
        
        // add hypernyms of every sense
        for(IWordID iword : wordsID){
            IWord word = dict.getWord (iword) ;

            ISynset synset = word.getSynset();
            List<ISynsetID> listHypernyms = synset.getRelatedSynsets (Pointer.HYPERNYM);
            for(ISynsetID sid : listHypernyms) {
                List<IWord> words = dict.getSynset(sid).getWords();
                Iterator<IWord> i = words.iterator();
                while(i.hasNext()){
                    hypernyms.add(i.next().getLemma ());
                }
            }
        }
        
        return hypernyms;
    }
    
    /**
     * Mirror of getHypernyms one level down, following HYPONYM pointers; it also returns null when
     * name has no noun entry.
     */
    public ArrayList<String> getHyponyms(String name) {
        ArrayList<String> hyponyms = new ArrayList();
        IIndexWord idxWord = dict.getIndexWord (name, POS.NOUN);
        if(idxWord == null){
            return null;
        }
        
        
        List<IWordID> wordsID = idxWord.getWordIDs ();
        
        // loop through all senses
        for(IWordID iword : wordsID){
            IWord word = dict.getWord (iword) ;

            ISynset synset = word.getSynset();
            List<ISynsetID> listHyponyms = synset.getRelatedSynsets (Pointer.HYPONYM);
            for(ISynsetID sid : listHyponyms) {
                List<IWord> words = dict.getSynset(sid).getWords();
                Iterator<IWord> i = words.iterator();
                while(i.hasNext()){
                    hyponyms.add(i.next().getLemma ());
                }
            }
        }
        
        return hyponyms;
    }
    
    
    /**
     * Replaces any earlier list with a fresh one holding every noun index word the dictionary's
     * iterator yields.
     */
    public void loadWordIndex(String tag){
        wordIndex = new ArrayList<IIndexWord>();
        
            Iterator<IIndexWord> it = dict.getIndexWordIterator (POS.NOUN);
            while(it.hasNext()){
                wordIndex.add(it.next());
            }
    }
    
    public String getRandomWord(){
        // Math.random() lies in [0,1), so truncating its product with the size gives an index from
        // 0 to size-1; with 4 entries, 0.9 gives 3.6, truncated to 3. An empty or unloaded list
        // makes this throw.
        IIndexWord iindex = wordIndex.get((int)(Math.random()*wordIndex.size()));
        return iindex.getLemma();
    }
    
    
    /**
     * True exactly when the dictionary has a noun index entry for name.
     */
    public boolean checkAvailability(String name){
        IIndexWord idxWord = dict.getIndexWord (name, POS.NOUN);
        if(idxWord != null){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Returns false when word1 has no noun entry. Otherwise every noun sense becomes the starting
     * level, and the lexical file numbers of those senses become the supersense filter used when
     * allSenses is set.
     */
    public boolean isMeronym2(int maxIteration, boolean allSenses, String word1, String word2) throws Exception {
        HashSet<IWord> stackWords = new HashSet();
        HashSet<Integer> supersenses = new HashSet<Integer>();
        IIndexWord idxWord = dict.getIndexWord (word1, POS.NOUN);
        if(idxWord==null){
            return false;
        }

        List<IWordID> wordsID = idxWord.getWordIDs ();
        for(IWordID iword : wordsID){
            IWord word = dict.getWord (iword) ;
            stackWords.add(word);
            ISynset synset = word.getSynset();
            supersenses.add(synset.getLexicalFile().getNumber());
        }
        
        // The walk only starts with at least one starting sense; an empty set returns false
        // directly.
        if(stackWords.size() != 0){
            return meronymIterate2(maxIteration, allSenses, stackWords, word2, supersenses);
        }
        else{
            return false;
        }

    }
    
    // level-by-level walk over part meronyms, looking for a word with the lemma word2
    public boolean meronymIterate2(int maxIteration, boolean allSenses, HashSet<IWord> stackWords,String word2, HashSet<Integer> supersenses)  throws Exception {
                
                // state is never set to anything but 0, so every pass runs case 0, and the loop
                // ends only through one of its returns.
                int state = 0 ;
                int current_iteration = 0 ;
    
                
                // Starting true makes every level count. With maxIteration 5, passes 1 to 4 search
                // and the fifth pass returns false at once; with 1 nothing is searched. With 0 or
                // less the counter never equals the bound, so only an empty level stops the walk.
                boolean limit = true;
        
        while (true) {
            switch (state) {
                case 0: {
                    HashSet<IWord> stackWords2 = new HashSet();
                    
                    if(limit) {
                        current_iteration += 1 ;
                        if(current_iteration == maxIteration)
                            return false;
                    }
                    
                    // Each pass reads the current level and builds the next one in stackWords2; a
                    // level is finished before the next is begun.
                    for (IWord sword : stackWords) {
                        ISynset synset = sword.getSynset() ;
                        List<ISynsetID> meronyms = synset.getRelatedSynsets (Pointer.MERONYM_PART);
                        for(ISynsetID sid : meronyms) {
                            List<IWord> words = dict.getSynset(sid).getWords();
                            // Only the first word of each meronym synset goes into the next level.
                            // That word stands for its whole synset, because the next pass reads
                            // its synset's pointers.
                            stackWords2.add(words.get(0));
                            
                            ISynset synset2 = words.get(0).getSynset();
                            if (synset2.getLexicalFile().getNumber() == LexFile.NOUN_TOPS.getNumber()){
                                limit = true; 
                                
                            }
                            
                            for(Iterator<IWord> i = words.iterator();i.hasNext();) {
                                IWord iword2 = i.next();
                                
                                // Exact, case-sensitive comparison of word2 with every lemma of
                                // the meronym synset. A direct part matches at level 1, which is
                                // stored in iteration.
                                if(iword2.getLemma().equals(word2)){
                                    this.iteration = current_iteration;
                                    return true;
                                }
                                
                                // With allSenses, each reached lemma also brings its other noun
                                // senses into the next level. Only senses whose lexical file is
                                // one of word1's supersenses are added, so the walk can switch
                                // senses while staying in the starting categories.
                                if(allSenses){
                                    IIndexWord idxWord2 = dict.getIndexWord (iword2.getLemma(), POS.NOUN);
                                    if(idxWord2 != null){
                                        List<IWordID> wordsID2 = idxWord2.getWordIDs ();
                                        for(IWordID iword2a : wordsID2){
                                            IWord word2a = dict.getWord (iword2a) ;
                                            // Identity comparison: an entry is skipped only when
                                            // getWord returned the very object iword2 refers to.
                                            if(iword2 == word2a){
                                                continue;
                                            }
                                            ISynset synset1 = word2a.getSynset();
                                            if(supersenses.contains(synset1.getLexicalFile().getNumber())){
                                                stackWords2.add(word2a);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // On the first pass this empties the set the caller passed in. Levels are
                    // replaced, not accumulated, so words already visited are not remembered and a
                    // cycle is limited only by maxIteration.
                    stackWords.clear();
                    stackWords = new HashSet(stackWords2) ;
                    // An empty next level means no further parts exist, so the answer is false.
                    if (stackWords2.size() != 0) {
                        stackWords2.clear();
                        state = 0;
                    }
                    else {
                        return false;
                    }
                    break;
                }
            }
        }          

    }
    
    // level-by-level walk over hypernyms, looking for a word with the lemma word2
    public boolean hyperonymIterate2(int maxIteration, boolean allSenses, HashSet<IWord> stackWords,String word2, HashSet<Integer> supersenses)  throws Exception {
                
                // As in the meronym walk, state stays 0 and the loop exits only by returning.
                int state = 0 ;
                int current_iteration = 0 ;
        
        // Unlike the meronym walk, counting starts only after some hypernym synset's first word
        // lies in the noun.Tops lexical file. Levels before that do not count toward maxIteration.
        boolean limit = false;
        
        
        
        while (true) {
            switch (state) {
                case 0: {
                    HashSet<IWord> stackWords2 = new HashSet();
                    
                    // While limit is false, passes do not increment the counter, so the walk is
                    // bounded only by running out of hypernyms until it reaches noun.Tops.
                    if(limit) {
                        current_iteration += 1 ;
                        if(current_iteration == maxIteration)
                            return false;
                    }
                    
                    for (IWord sword : stackWords) {
                        ISynset synset = sword.getSynset() ;
                        List<ISynsetID> hypernyms = synset.getRelatedSynsets (Pointer.HYPERNYM);
                        for(ISynsetID sid : hypernyms) {
                            List<IWord> words = dict.getSynset(sid).getWords();
                            // The first word of each hypernym synset stands for that synset in the
                            // next level.
                            stackWords2.add(words.get(0));
                            
                            ISynset synset2 = words.get(0).getSynset();
                            if (synset2.getLexicalFile().getNumber() == LexFile.NOUN_TOPS.getNumber()){
                                limit = true; 
                                
                            }
                            
                            for(Iterator<IWord> i = words.iterator();i.hasNext();) {
                                IWord iword2 = i.next();
                                
                                // A match returns true without updating the iteration field.
                                if(iword2.getLemma().equals(word2)){
                                    return true;
                                }
                                
                                // Same sense expansion as the meronym walk, filtered by the
                                // starting word's lexical files.
                                if(allSenses){
                                    IIndexWord idxWord2 = dict.getIndexWord (iword2.getLemma(), POS.NOUN);
                                    if(idxWord2 != null){
                                        List<IWordID> wordsID2 = idxWord2.getWordIDs ();
                                        for(IWordID iword2a : wordsID2){
                                            IWord word2a = dict.getWord (iword2a) ;
                                            if(iword2 == word2a){
                                                continue;
                                            }
                                            ISynset synset1 = word2a.getSynset();
                                            if(supersenses.contains(synset1.getLexicalFile().getNumber())){
                                                stackWords2.add(word2a);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The level replaces the caller's set as in the meronym walk; an empty next
                    // level ends the search with false.
                    stackWords.clear();
                    stackWords = new HashSet(stackWords2) ;
                    if (stackWords2.size() != 0){
                        stackWords2.clear();
                        state = 0;
                    }
                    else {
                        return false;
                    }
                    break;
                }
            }
        }          

    }
    
    /**
     * Same setup as isMeronym2 but hands off to the hypernym walk: false when word1 has no noun
     * entry, otherwise all its noun senses and their lexical file numbers.
     */
    public boolean isHyperonym2(int maxIteration, boolean allSenses, String word1, String word2) throws Exception {
        HashSet<Integer> supersenses = new HashSet<Integer>();
        IIndexWord idxWord = dict.getIndexWord (word1, POS.NOUN);
        if(idxWord==null){
            return false;
        }

        List<IWordID> wordsID= idxWord.getWordIDs ();
        HashSet<IWord> stackWords = new HashSet();
        for(IWordID iword : wordsID){
            IWord word = dict.getWord (iword) ;
            stackWords.add(word);
            ISynset synset = word.getSynset();
            supersenses.add(synset.getLexicalFile().getNumber());
        }
        
        if(stackWords.size() != 0){
            return hyperonymIterate2(maxIteration, allSenses, stackWords, word2, supersenses);
        }
        else{
            return false;
        }

    }
    
    /**
     * Follows the word-level pointers of each noun sense and lists the lemma of every word they
     * reach, keeping duplicates. Returns null when name has no noun entry.
     */
    public ArrayList<String> getRelatedWord(String name){
        ArrayList<String> related = new ArrayList();
        IIndexWord idxWord = dict.getIndexWord (name, POS.NOUN);
        if(idxWord==null){
            return null;
        }
        
        
        
        List<IWordID> wordsID = idxWord.getWordIDs ();
        
        // add related words of every sense
        for(IWordID iword : wordsID){
            IWord word = dict.getWord (iword) ;

            List<IWordID> relatedIDs = word.getRelatedWords();
            for(IWordID w : relatedIDs){
                related.add(dict.getWord(w).getLemma());
            }
        }
        
        return related;
    }
    
    
    public ArrayList<String> getRelatedWord(String name, String tag){
        ArrayList<String> related = new ArrayList();
        IIndexWord idxWord;
        // Picks the part of speech from a Penn Treebank tag: JJ, JJR and JJS mean adjective, RB,
        // RBR and RBS mean adverb, and VB to VBZ mean verb. Any other tag, NN included, falls
        // through to noun.
        if(tag.equals("JJ") || tag.equals("JJR") || tag.equals("JJS")){
            idxWord = dict.getIndexWord (name, POS.ADJECTIVE);
        }
        else if(tag.equals("RB") || tag.equals("RBR") || tag.equals("RBS")) {
            idxWord = dict.getIndexWord (name, POS.ADVERB);
        }
        else if(tag.equals("VB") || tag.equals("VBD") || tag.equals("VBG") || tag.equals("VBN") || tag.equals("VBP") || tag.equals("VBZ")){
            idxWord = dict.getIndexWord (name, POS.VERB);
        }
        else{
            idxWord = dict.getIndexWord (name, POS.NOUN);
        }
        
        // Null means name has no entry for the chosen part of speech; the rest matches the
        // noun-only overload.
        if(idxWord==null){
            return null;
        }
        
        
        
        List<IWordID> wordsID = idxWord.getWordIDs ();
        
        // add related words of every sense
        for(IWordID iword : wordsID){
            IWord word = dict.getWord (iword) ;

            List<IWordID> relatedIDs = word.getRelatedWords();
            for(IWordID w : relatedIDs){
                related.add(dict.getWord(w).getLemma());
            }
        }
        
        return related;
    }
    
    
    private void testEfficiency(){
        long currentTime = 0;
        long time = 0;
        currentTime = System.currentTimeMillis();
        time = currentTime;
        
        try{
          // Repeats the same five-level, all-senses hypernym query 459 times to time it; only a
          // true result prints anything beyond the loop counter.
          for(int i = 0; i <459; i++){
                System.out.println(i);
                if(isHyperonym2(5, true, "ontology", "modification")){
                    System.out.println("true hypernym");
                }
                
                
            }

          
        } catch(Exception e){
            e.printStackTrace();
            System.out.println(e.getCause());
        }
        
        currentTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so 2999 ms prints 2.
        System.out.println(("It takes:" + (currentTime-time)/1000));
        
    }
    
  public static void main(String[] args) {
      
      try{
          // All 101 calls return the object built on the first pass, so the dictionary is opened
          // only once.
          for(int i = 0; i <= 100; i++){
            MyWordNet3 myWordnet = MyWordNet3.getSingletonInstance("/usr/share/WordNet-3.0/");
            
             myWordnet.printSingleton();
          }
          
      } catch(Exception e){
            e.printStackTrace();
            System.out.println(e.getCause());
        }
  }
  
}
