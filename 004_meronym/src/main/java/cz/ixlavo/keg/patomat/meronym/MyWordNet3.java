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

/**
 * The <code>MyWordNet3</code> class is an interface to the WordNet 3.0. 
 * It loads WordNet dictionary and provides support to verification of semantic
 * relations in form part-of and hypernym.
 * 
 * In this class, it use MIT Java Wordnet Interface (JWI) library. 
 * 
 * @see java.net.URL
 * 
 * @see Dictionary
 * @see IDictionary
 * @see IIndexWord
 * @see ISynset
 * @see ISynsetID
 * @see IWord
 * @see IWordID
 */

public class MyWordNet3 {
	public IDictionary dict; // the Wordnet 3 dictionary
	public String path;
	public int iteration;
	
	public MyWordNet3(String wnhome) {
		try {
		       // open the Wordnet 3 dictionary
			if (!wnhome.equals("")) {
				// With "/usr/share/WordNet-3.0/" and a "/" separator this gives
				// "/usr/share/WordNet-3.0//dict".
				path = wnhome + File.separator + "dict";
				URL url = new URL("file", null, path); 
				dict = new Dictionary(url);
				dict.open();
			}
		} catch(Exception e) { 
	    	e.printStackTrace();
	    }
	}
	
	public void finish() {
		// close the word dictionary
		dict.close();
	}
	
	/**
	 * Is word2 a meronym (part-of) of word1?
	 * 
	 * @return true if word2 is found among the part meronyms of word1
	 */
	public boolean isMeronym2(int maxIteration, boolean allSenses, String word1, String word2) throws Exception {
		 IWord              word;
		 ISynset            synset;
		 HashSet<IWord>     stackWords = new HashSet<IWord>();
		 HashSet<Integer>   supersenses = new HashSet<Integer>();
		 
		 // get the IWord of the given word1
		 IIndexWord idxWord = dict.getIndexWord (word1, POS.NOUN);
		 if (idxWord == null) {
			 return(false);
		 }
		 List<IWordID> wordsID = idxWord.getWordIDs ();
		 
		 // push all senses of word1 to stackWords
		 for (IWordID iword : wordsID) {
			 word = dict.getWord(iword);
		     stackWords.add(word);
		     // collect the supersense (lexical file) of the sense
		     synset = word.getSynset();
		     // Collected from every sense of word1; the iteration methods use this set to filter
		     // the extra senses they add.
		     supersenses.add(synset.getLexicalFile().getNumber());
		 }
		 
		 // if word1 has meaning, compare word2 to meronyms of the words in stackWords = level by level iteration
	     if (stackWords.size()!=0) {
	    	return (meronymIterate2(maxIteration, allSenses, stackWords, word2,supersenses));
	     }
	     return (false);
	}
	
	/**
	 * Test if word2 is a part meronym of any word in stackWords (senses of a word)
	 * 
	 * @return true if word2 is found within the iteration limit
	 */
	public boolean meronymIterate2(int maxIteration, boolean allSenses, HashSet<IWord> stackWords, String word2, HashSet<Integer> supersenses) throws Exception {
		 Iterator<IWord>    i;
		 HashSet<IWord>     stackWords2;
		 List<IWordID>      wordsID2;
		 List<ISynsetID>    meronyms;
		 List<IWord>        words;
		 ISynset            synset;
		 
		 // initialize
		 int current_iteration = 0;
		 int state = 0;
		 boolean limit_iteration = true;
		 
		 while (true) {
			 switch (state) {
			 case 0:
				 // initialize next level of iteration
				 stackWords2=new HashSet<IWord>();
				 
				 if (limit_iteration) {
					 current_iteration = current_iteration+1;
					 // The counter runs from the first level, so maxIteration 3 examines meronym
					 // levels 1 and 2, maxIteration 1 returns false before any level is examined,
					 // and a value of 0 or below is never matched and leaves only the empty-level
					 // exit.
					 if (current_iteration == maxIteration) {
						 return(false);
					 }
				 }
				 
				 
			     // for all words in stackWords:
			     for (IWord sword : stackWords) {
			       //get their part meronyms
			       synset = sword.getSynset();
			       meronyms = synset.getRelatedSynsets(Pointer.MERONYM_PART);
			     
			       // for all meronyms get string (lemma)
			       for (ISynsetID sid : meronyms) {
			         words = dict.getSynset(sid).getWords();
			         
			         // Only the first word of each related synset goes to the next level, though
			         // every word of the synset is compared with word2 below.
			         stackWords2.add(words.get(0));
			         
			         synset = words.get(0).getSynset();
			         if (synset.getLexicalFile().getNumber() == LexFile.NOUN_TOPS.getNumber()) {
			        	 // a top-level noun (noun.Tops lexical file) turns on the iteration limit
			        	 limit_iteration = true;
			         }			     
			         // for all words; test if request is equal to meronym
			         for(i=words.iterator(); i.hasNext();) {
			        	 IWord iword2 = i.next();
			        	 // String.equals is case-sensitive, so word2 must match the stored lemma
			        	 // exactly.
			        	 if (iword2.getLemma().equals(word2)) {
			        		 // is meronym
			        		 iteration = current_iteration;
			        		 return(true);
			        	 }
			        	 
			        	 if (allSenses) {
		        			 // find all word senses
		        			 IIndexWord idxWord2 = dict.getIndexWord (iword2.getLemma(), POS.NOUN);
		        			 if (idxWord2 != null) {
		        				 // add the other senses of the word to the next level
		        				 wordsID2 = idxWord2.getWordIDs ();
		        				 for (IWordID iword2b : wordsID2) {
		        					 IWord word2a = dict.getWord(iword2b);
		        					 
		        					 if (iword2!=word2a) {
		        						 // if two senses (word and its synonym) have top with the same supersense (block some unrelevant senses)
		        						 // bank, river bank, retail bank; financial_institution water_system
		        						 ISynset synset2 = word2a.getSynset();
		        			   		     // Only senses whose lexical file is one of word1's
		        			   		     // senses' lexical files are added, so unrelated senses of
		        			   		     // an ambiguous lemma are not followed.
		        			   		     if (supersenses.contains(synset2.getLexicalFile().getNumber()))
		        			   		     { 
		        			   		         stackWords2.add(word2a);
		        			   		     }
		        					 }
		        				 }
		        			 } 
		        		 } 
			         }
			       }
			     }

			     // if there is a sense, then iterate it
			     stackWords.clear();
			     // The clear above empties the set the caller passed in; from here the loop works
			     // on a fresh copy of the next level.
			     stackWords = new HashSet<IWord>(stackWords2);
			     // An empty next level means no further relations exist, so the search ends with
			     // false.
			     if (stackWords2.size()!=0) {
			    	 stackWords2.clear();
			    	 state = 0;
			     } else {
			    	 return(false);
			     }
			
			 }
		 }
	}
	
	public boolean hyperonymIterate2(int maxIteration, boolean allSenses, HashSet<IWord> stackWords, String word2, HashSet<Integer> supersenses) throws Exception {
		 Iterator<IWord>    i;
		 HashSet<IWord>     stackWords2;
		 List<IWordID>      wordsID2;
		 List<ISynsetID>    hypernyms;
		 List<IWord>        words;
		 ISynset            synset;
		 
		 // initialize
		 int current_iteration = 0;
		 int state = 0;
		 boolean limit_iteration = false;
		 
		 while (true) {
			 switch (state) {
			 case 0:
				 // initialize next level of iteration
				 stackWords2=new HashSet<IWord>();
				 
				 if (limit_iteration) {
					 // Counting starts only once a synset from the noun.Tops lexical file has been seen, so
					 // levels examined before that do not count toward maxIteration.
					 current_iteration = current_iteration+1;
					 if (current_iteration == maxIteration) {
						 return(false);
					 }
				 }
				 
			     // for all words in stackWords:
			     for (IWord sword : stackWords) {
			       //get their hypernyms
			       synset = sword.getSynset();
			       hypernyms = synset.getRelatedSynsets(Pointer.HYPERNYM);
			     
			       // for all hypernym get string (lemma)
			       for (ISynsetID sid : hypernyms) {
			         words = dict.getSynset(sid).getWords();
			         
			         stackWords2.add(words.get(0));
			         
			         synset = words.get(0).getSynset();
			         if (synset.getLexicalFile().getNumber() == LexFile.NOUN_TOPS.getNumber()) {
			        	 // a top-level noun (noun.Tops lexical file) turns on the iteration limit
			        	 limit_iteration = true;
			         }			     
			         // for all words; test if request is equal to hypernym
			         for(i=words.iterator(); i.hasNext();) {
			        	 IWord iword2 = i.next();
			        	 if (iword2.getLemma().equals(word2)) {
			        		 // is hypernym
			        		 return(true);
			        	 }
			        	 
			        	 if (allSenses) {
		        			 // find all word senses
		        			 IIndexWord idxWord2 = dict.getIndexWord (iword2.getLemma(), POS.NOUN);
		        			 if (idxWord2 != null) {
		        				 // add the other senses of the word to the next level
		        				 wordsID2 = idxWord2.getWordIDs ();
		        				 for (IWordID iword2b : wordsID2) {
		        					 IWord word2a = dict.getWord(iword2b);
		        					 
		        					 if (iword2!=word2a) {
		        						 // if two senses (word and its synonym) have top with the same supersense (block some unrelevant senses)
		        						 // bank, river bank, retail bank; financial_institution water_system
		        						 ISynset synset2 = word2a.getSynset();
		        			   		     if (supersenses.contains(synset2.getLexicalFile().getNumber()))
		        			   		     { 
		        			   		         stackWords2.add(word2a);
		        			   		     }
		        					 }
		        				 }
		        			 } 
		        		 } 
			         }
			       }
			     }

			     // if there is a sense, then iterate it
			     stackWords.clear();
			     stackWords = new HashSet<IWord>(stackWords2);
			     if (stackWords2.size()!=0) {
			    	 stackWords2.clear();
			    	 state = 0;
			     } else {
			    	 return(false);
			     }
			
			 }
		 }
	}	

	public boolean isHyperonym2(int maxIteration, boolean allSenses, String word1, String word2) throws Exception {
		 IWord              word;
		 ISynset            synset;
		 HashSet<IWord>     stackWords = new HashSet<IWord>();
		 HashSet<Integer>   supersenses = new HashSet<Integer>();
		 
		 // get the IWord instance of the given word1
		 IIndexWord idxWord = dict.getIndexWord (word1, POS.NOUN);
		 if (idxWord == null) {
			 return(false);
		 }
		 List<IWordID> wordsID = idxWord.getWordIDs ();
		 
		 // push all senses of word1 to stackWords
		 for (IWordID iword : wordsID) {
			 word = dict.getWord(iword);
		     stackWords.add(word);
		     // collect the supersense (lexical file) of the sense
		     synset = word.getSynset();
		     supersenses.add(synset.getLexicalFile().getNumber());
		 }
		 
		 // if word1 has meaning, compare word2 to hyperonyms of the words in stackWords = level by level iteration
	     if (stackWords.size()!=0) {
	    	 return(hyperonymIterate2(maxIteration, allSenses, stackWords, word2,supersenses));
	     }
	     return (false);
	}

	
	public ArrayList<String> getRelatedWord(String name){
		ArrayList<String> related = new ArrayList<String>();
		//get the index entry of the noun
		IIndexWord idxWord = dict.getIndexWord (name, POS.NOUN);
		if (idxWord == null) {
			// An unknown noun gives null, while a known noun with no related words gives an empty
			// list.
			return(null);
		}
		
		//get list of senses of the noun
		List<IWordID> wordsID = idxWord.getWordIDs ();
		for (IWordID iword : wordsID) {
		 IWord word = dict.getWord(iword);
		 // These are word-level (lexical) pointers of each sense, not synset relations.
		 List<IWordID> relatedIDs = word.getRelatedWords();
		 for (IWordID w: relatedIDs){
			 related.add(dict.getWord(w).getLemma());
		 }
		}
		return related;
	}

	private void testEfficiency() {
		long currentTime = 0;
		long time = 0;
	
			currentTime = System.currentTimeMillis();
			time = currentTime;
				try {
					// Repeats the same hypernym lookup 459 times so that the total time is
					// measurable.
					for (int i = 0; i < 459; i++) {
					System.out.println(i);
					if (this.isHyperonym2(5, true, "ontology", "modification")) {
			        	 System.out.println("true hypernym");		        	 
			         }
					
					}} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.getCause());
					}
				currentTime = System.currentTimeMillis();
				// Integer division reports whole seconds, so runs under one second print 0.
				System.out.println("It takes:" + (currentTime - time)/1000);
			}
	
	
	public static void main(String args[]) {
		   try {		   	   
		       MyWordNet3 sim = new MyWordNet3("/usr/share/WordNet-3.0/");
		       sim.testEfficiency();
		       System.exit(1);

		       if (sim.isMeronym2(2, true,"body", "hand")) {
		    	   System.out.println("true meronym");
		       }
		       else System.out.println("false meronym");
		       
		       if (sim.isMeronym2(3, true, "hand", "promenade")) {
		        	 System.out.println("true meronym");		        	 
		       }
			   else System.out.println("false meronym");

		       
		       if (sim.isHyperonym2(4, true, "mouse", "artefact")) {
		        	 System.out.println("true hypernym");		        	 
		         }
			   else System.out.println("false hypernym");
		   }
		   catch(Exception e) { 
		    	e.printStackTrace();
		    	System.out.println(e.getCause());
		    }
	}
}
