/*
 * Wraps an OntologyTransformation built from an ontology IRI and checks its ontology against the
 * OWL 2 RL profile. runTransformationToOWL2RLProfile preprocesses and saves the ontology, renames
 * the stored IRI to a file in the user's home directory, and reports profile violations through
 * detectForbiddenAxioms. It then saves again and finishes the transformation.
 * detectForbiddenAxioms lists each violation and can remove the offending axioms.
 */
package cz.ixlavo.keg.patomat2.usecase.logicalreasoning;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.profiles.OWL2RLProfile;
import org.semanticweb.owlapi.profiles.OWLProfileReport;
import org.semanticweb.owlapi.profiles.OWLProfileViolation;

/**
 * @brief This class can identify axioms more expressive than OWL2-RL.
 * 
 */
public class OWL2RLProfileTransformation{

	/**
	 * Manager for the transformation of ontologies
	 */
	OntologyTransformation<OWLOntology> transformation;

	/**
	 * URI of the ontology
	 */
	String ontologyIRI;
	/**
	 * If true, additional information is written into the console 
	 */
	private boolean  debuggingOutput=true;
	/**
	 * The same string both seeds the transformation and is kept in ontologyIRI, so later
	 * reassigning the field leaves the transformation untouched.
	 */
	public OWL2RLProfileTransformation(String ontology){
		ontologyIRI=ontology;
		transformation= new OntologyTransformationImpl(ontology);
	}

	/**
	 * Method for detecting axioms in OWL2 which are more expressive than OWL2 RL. 
	 * @param remove Indicates if the axiom should be removed from the ontology 
	 * @return String containing all offending axioms
	 */
	public String detectForbiddenAxioms(boolean remove){
		// The header has no trailing newline, so the first numbered entry follows it directly on
		// the same line.
		String result="";
		List<RemoveAxiom> removeAxioms= new ArrayList<RemoveAxiom>();
		OWL2RLProfile profile= new OWL2RLProfile();
		// The profile is checked against whatever the transformation currently holds, so
		// preprocessing done earlier is reflected in the report.
		OWLProfileReport report=profile.checkOntology(transformation.getOntology());
		if(debuggingOutput)System.out.println("The following axioms are more expressive than OWL2 RL:");
		result="The following axioms are more expressive than OWL2 RL:";
		int violationCount=0;
		for (Iterator<OWLProfileViolation> iterator = report.getViolations().iterator(); iterator.hasNext();) {
			OWLProfileViolation violation = iterator.next();
			violationCount++;
			if(debuggingOutput)System.out.println( violationCount+".:"+violation+"\n");
			result+=violationCount+".:"+violation+"\n";
			// Violations without an axiom are still numbered and listed, but nothing is queued for
			// removal.
			if(violation.getAxiom()!=null){
				// Removals are only collected here and applied later in a single applyChanges
				// call, and only when remove is true.
				removeAxioms.add(new RemoveAxiom(transformation.getOntology(),violation.getAxiom() ) );
			}
		}
		//remove the identified forbidden axioms
		if(remove) transformation.getManager().applyChanges(removeAxioms);
		return result;
	}
	
	private void applySuitableTransformationPatterns(){
		OWL2RLProfile profile= new OWL2RLProfile();
		OWLProfileReport report=profile.checkOntology(transformation.getOntology());
		String tp1IRI="";
		OntologyPatternDetectionImpl openWNdetection= new OntologyPatternDetectionImpl("/usr/share/WordNet-3.0","/usr/share/models");
		
		boolean POStagger=false,apply_tp_complementEL,apply_tp_cardinalityEL;
		apply_tp_complementEL=false;
		apply_tp_cardinalityEL=false;
		boolean apply_tp_decomposedNominalsELeq=false,apply_tp_decomposedNominalsELsub=false;
	}
	public void runTransformationToOWL2RLProfile(){
		
		transformation.preprocessOntology();
		
		transformation.saveOntology("");
		
		ontologyIRI="file:///"+System.getProperty("user.home").replaceAll("\\\\","/") +"/"+
				ontologyIRI.substring(ontologyIRI.lastIndexOf("/")+1,ontologyIRI.lastIndexOf("."))+".owl";
        // Passing false reports violations without removing any, and the returned text is
        // discarded.
        detectForbiddenAxioms(false);
		transformation.saveOntology("");
		transformation.finish();
	}

 
	public static void main (String args[]) {
		OWL2RLProfileTransformation elProfileTr=new OWL2RLProfileTransformation(
				"file:///home/jdoe/prace/PatOMat/reasoning/testingOntoSet/OWL2-EL.owl");
		elProfileTr.runTransformationToOWL2RLProfile();
	}

	
}
