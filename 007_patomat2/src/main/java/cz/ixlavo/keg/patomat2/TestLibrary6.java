package cz.ixlavo.keg.patomat2;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;
import cz.ixlavo.keg.patomat2.transformation.RecursiveOntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.util.ArrayList;

import org.semanticweb.owlapi.model.OWLOntology;

public class TestLibrary6 {
	
	
	public static void main(String args[]) {
		
		//set working directory
		String workingDirectory = "/home/user";
		
		//define transformation pattern which you want to detect for given seed ontology
		String tp1IRI = "http://patterns.example/patomat/tp/new/tp_AR_classcentric2.xml";
				
		//define seed ontology
		String ontology = "http://patterns.example/patomat/ontology/confOf-imported2.owl"; //your seed ontology
		
		//define if you want to apply other linguistic tools for improvement of tp-pattern binding over seed ontology
		boolean POStagger = true;
		
		//prepare all classes needed
		OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontology,"/usr/share/WordNet-3.0","/usr/share/models",workingDirectory);
		OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl(transformation.getDictionaryPath(),transformation.getModelsPath(),workingDirectory);
		
		//prepare transformation pattern
		TransformationPattern tp1 = new TransformationPatternImpl(tp1IRI);
		
		//recursive logic - if you want to check if the pattern that you want transform into elephant manner exists at this ontology
		//you can't in this case process the pattern recursively because it already exist
		tp1.removeRecursiveAxiomsFromTP();
		
		//query only the patterns that match transformation pattern content of old ontology
		detection.queryPatternNamingAspect2(tp1,ontology,true,false,POStagger);
		
		
		//define correspondence over seed ontology and recursive transf-pattern-instances in user representation 
		//user define which are concepts where the transformation pattern elephant should appear and under which circumstances 
		//in other words: when you apply transformation pattern for old ontology it can occur on many places. User defines all these options
		//and after this step it is clear for the TP-library where the transf-pattern elephant is needed to apply
		//user also define the object labels that will be first binding placeholders in tp-pattern!!!!!
		//it is important to realize that some elements has multi-ontology equivalents and this can cause problems - if the equivalent is at the same time
		//used in the next iteration of transf-pattern-elephant, some binding can not work properly
		
		
		//for ConfOf domain (from original ontology)		
		StringBuilder bindingPlaceholders1User = new StringBuilder();
		bindingPlaceholders1User.append("<pattern_instance>\n");	
		bindingPlaceholders1User.append("<binding placeholder=\"?A\">Person</binding>\n");
		bindingPlaceholders1User.append("<binding placeholder=\"?B\">Participant</binding>\n");
		bindingPlaceholders1User.append("</pattern_instance>\n");
		
		
		StringBuilder bindingPlaceholders2User = new StringBuilder();
		bindingPlaceholders2User.append("<pattern_instance>\n");	
		bindingPlaceholders2User.append("<binding placeholder=\"?A\">Person</binding>\n");
		bindingPlaceholders2User.append("<binding placeholder=\"?B\">Assistant</binding>\n");
		bindingPlaceholders2User.append("</pattern_instance>\n");
		
		
		StringBuilder bindingPlaceholders3User = new StringBuilder();
		bindingPlaceholders3User.append("<pattern_instance>\n");	
		bindingPlaceholders3User.append("<binding placeholder=\"?A\">Person</binding>\n");
		bindingPlaceholders3User.append("<binding placeholder=\"?B\">Author</binding>\n");
		bindingPlaceholders3User.append("</pattern_instance>\n");
		
		
		ArrayList<String> bindingPlaceholders = new ArrayList<String>();
		bindingPlaceholders.add(bindingPlaceholders1User.toString());
		bindingPlaceholders.add(bindingPlaceholders2User.toString());
		bindingPlaceholders.add(bindingPlaceholders3User.toString());
		
		
		//apply transfromation pattern elephant over demosntration ontology
		RecursiveOntologyTransformation recursiveTransformation = new RecursiveOntologyTransformation(workingDirectory,ontology,tp1IRI,transformation);
		recursiveTransformation.applyTransformationPatternRecursively(tp1, bindingPlaceholders);
		
	}

}
