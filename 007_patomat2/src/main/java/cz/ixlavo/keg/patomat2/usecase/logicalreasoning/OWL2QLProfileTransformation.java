/*
 * Checks one ontology against the OWL 2 QL profile. The run preprocesses and saves the ontology,
 * points ontologyIRI at the saved copy, and lists the violations. It then saves again and finishes
 * the transformation. No axioms are removed during a run.
 */
package cz.ixlavo.keg.patomat2.usecase.logicalreasoning;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;

import java.util.ArrayList;
import java.util.List;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.profiles.OWL2QLProfile;
import org.semanticweb.owlapi.profiles.OWL2RLProfile;
import org.semanticweb.owlapi.profiles.OWLProfileReport;
import org.semanticweb.owlapi.profiles.OWLProfileViolation;

public class OWL2QLProfileTransformation {
	
	OntologyTransformation<OWLOntology> transformation;
	String ontologyIRI;
	private boolean debuggingOutput = true;
	
	public OWL2QLProfileTransformation(String ontology){
		ontologyIRI = ontology;
		transformation = new OntologyTransformationImpl(ontology);
	}
	
	/**
	 * Works like the EL version but uses the QL profile. It returns the full numbered listing text
	 * rather than a count, and it does not save after applying removals.
	 */
	public String detectForbiddenAxioms(boolean remove){
		String result = "";
		List<RemoveAxiom> removeAxioms = new ArrayList<RemoveAxiom>();
		// storing profile violation
		OWL2QLProfile profile = new OWL2QLProfile();	
		OWLProfileReport report = profile.checkOntology(transformation.getOntology());
		if(debuggingOutput)	System.out.println("The following axioms are more expressive than OWL2 RL:");
		result = "The following axioms are more expressive than OWL2 RL:";
		
		int i = 0;
		for(OWLProfileViolation violation : report.getViolations()) { 
			i++;
			if(debuggingOutput)	System.out.println(i+".:"+violation+"\n");
			result += i+".:"+violation+"\n";
			if(violation.getAxiom()!=null){
				removeAxioms.add(new RemoveAxiom(transformation.getOntology(),violation.getAxiom()));
			}
		}
		
		if(remove){
			transformation.getManager().applyChanges(removeAxioms);
		}
		return result;
	}
	
	
	
	private void applySuitableTransformationPatterns(){
		OWL2RLProfile profile = new OWL2RLProfile();	
		OWLProfileReport report = profile.checkOntology(transformation.getOntology());
		
		// patterns
		String tp1IRI = "";
		OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl("/usr/share/WordNet-3.0", "/usr/share/models");
		boolean  POStagger = false;	
		
		// found TPs
		boolean apply_tp_complementEL = false;
		boolean apply_tp_cardinalityEL = false;
		boolean apply_tp_decomposedNominalsELeq = false;
		boolean apply_tp_decomposedNominalsELsub = false;
		
	}
	
	public void runTransformationToOWL2QLProfile(){
		
		// preprocess to change namespaces etc.
		transformation.preprocessOntology();
		transformation.saveOntology("");
		
		ontologyIRI = "file:///" + System.getProperty("user.home").replaceAll("\\\\","/") + "/" + ontologyIRI.substring(ontologyIRI.lastIndexOf("/")+1, ontologyIRI.lastIndexOf(".")) + ".owl";
		
		
		// step 1 detect forbidden axioms
		detectForbiddenAxioms(false);

		// export ontology
		transformation.saveOntology("");
		transformation.finish();	
		
	}
	
	
	
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    	OWL2QLProfileTransformation qlProfileTr = new OWL2QLProfileTransformation("file:///home/user/prace/PatOMat/reasoning/testingOntoSet/OWL2-EL.owl");
    	qlProfileTr.runTransformationToOWL2QLProfile();
    }
}
