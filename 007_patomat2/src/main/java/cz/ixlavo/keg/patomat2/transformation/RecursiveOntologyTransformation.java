/*
 * Applies a transformation pattern to an ontology for user-chosen bindings, then keeps applying
 * the pattern loaded from tp1IRI to newly detected instances. Each pass builds instructions with
 * an InstructionGenerator, hands them to the shared OntologyTransformation, transforms with
 * RadicalKeep and saves to the working directory before the next detection runs. Up to five
 * further passes first extend the reloaded pattern with deeper recursive axioms, and every later
 * pass skips instances rejected against the first selections.
 */
package cz.ixlavo.keg.patomat2.transformation;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.semanticweb.owlapi.model.OWLOntology;

public class RecursiveOntologyTransformation {

	/**
	 * Shared by every pass, and each pass overwrites its instructions, so passes must run in
	 * sequence.
	 */
	OntologyTransformation<OWLOntology> transformation = null;
	String workingDirectory = null;
	String ontology = null;
	String tp1IRI = null;
	
	public RecursiveOntologyTransformation(String workingDirectory, String ontology, String tp1IRI, OntologyTransformation<OWLOntology> transformation){
		this.workingDirectory = workingDirectory;
		this.transformation = transformation;
		this.ontology = ontology;
		this.tp1IRI = tp1IRI;
	}
	
		public void applyTransformationPatternRecursively( TransformationPattern tp1,ArrayList<String> bindingPlaceholders){
			InstructionGenerator ig = new InstructionGeneratorImpl(tp1,true, transformation.getDictionaryPath(),transformation.getModelsPath());
			ig.generateGeneralTransformationInstructions();
			// Bindings applied in the first pass. Maps compare by content, so a binding repeated
			// in bindingPlaceholders is kept once. Later passes test their candidates against this
			// set.
			HashSet<HashMap<String,String>> user_selection = new HashSet<HashMap<String,String>>();
			for (String s: bindingPlaceholders){
				HashMap<String,String> instances = ig.parseXMLpatternInstanceBinding(s);
				ig.generateInstantiatedInstructions(instances, true);
				user_selection.add(instances);
			}
			transformation.setInstructions(ig.exportTransformationInstructions(false));
			transformation.transformOntology(OntologyTransformation.TransformationStrategy.RadicalKeep,false);
			transformation.saveOntology(workingDirectory);
			
			
			// A fresh pattern built from tp1IRI rather than tp1, since the recursion loop below
			// mutates it through copyRecursiveAxiomsInTP.
			TransformationPattern tpOriginal = new TransformationPatternImpl(tp1IRI);
			
			ig = new InstructionGeneratorImpl(tpOriginal,true, transformation.getDictionaryPath(),transformation.getModelsPath());
			// Constructed once with the same working directory the transformation saves to, and
			// reused by every later detection.
			OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl(transformation.getDictionaryPath(),transformation.getModelsPath(), workingDirectory);
			bindingPlaceholders = detection.queryPatternNamingAspect2(tpOriginal,ontology,true,false,true);
			
			// With no detected instances there is nothing further to transform.
			if (bindingPlaceholders.isEmpty()) return;
			ig.generateGeneralTransformationInstructions();
			boolean doNext = false;
			
			
			for (String s: bindingPlaceholders){
				HashMap<String,String> instances = ig.parseXMLpatternInstanceBinding(s);
				// Skips instances that allowablePatternInstances rejects against the first pass's
				// selections; doNext records whether any instance survived.
				if (!ig.allowablePatternInstances(instances, user_selection)) continue;
				doNext = true;
				ig.generateInstantiatedInstructions(instances, true);
			}	
			if (!doNext) {
				return;
			}
			transformation.setInstructions(ig.exportTransformationInstructions(false));
			transformation.transformOntology(OntologyTransformation.TransformationStrategy.RadicalKeep,false);
			transformation.saveOntology(workingDirectory);
			
			
			//apply recursive axioms, at most five levels deep
			
			int rec = 1;
			while (true){
				if (rec > 5) break;
				// Must run before the new generator is built and detection is queried, so both see
				// the pattern extended to recursion depth rec.
				tpOriginal.copyRecursiveAxiomsInTP(rec);
				ig = new InstructionGeneratorImpl(tpOriginal,true, transformation.getDictionaryPath(),transformation.getModelsPath());
				bindingPlaceholders = detection.queryPatternNamingAspect2(tpOriginal,ontology,true,false,true);
				if (bindingPlaceholders.isEmpty()) break;
				ig.generateGeneralTransformationInstructions();
				doNext = false;
				for (String s: bindingPlaceholders){
					HashMap<String,String> instances = ig.parseXMLpatternInstanceBinding(s);
					if (!ig.allowablePatternInstances(instances, user_selection)) continue;
					doNext = true;
					ig.generateInstantiatedInstructions(instances, true);
				}
				if (!doNext) {
					// Returning here also ends the loop, and since nothing follows the loop it has
					// the same effect as a break.
					return;
				}
				transformation.setInstructions(ig.exportTransformationInstructions(false));
				transformation.transformOntology(OntologyTransformation.TransformationStrategy.RadicalKeep,false);
				transformation.saveOntology(workingDirectory);
				rec+=1;
			}
		}

		public static void main(String[] args) {
	}
}
