/*
 * Runs one downgrading experiment on a single ontology. It finds matches of a transformation
 * pattern's structure, turns each match into instantiated instructions and applies them with the
 * progressive strategy. The result is saved into the working directory. It then scores the
 * transformed ontology against the original by running a query through TPquality. getQuality reads
 * the saved file, so run has to be called first.
 */
package cz.ixlavo.keg.patomat2.usecase.logicalreasoning;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.util.ArrayList;

import org.semanticweb.owlapi.model.OWLOntology;

public class DowngradingExperiment {
	
	// testing parameters
	// this could be possibly changed to anything
	private String workingDirectory = "";
	private String ontologyURI;
	/**
	 * Compares the original ontology with the transformed one by running a query. It is built from
	 * the slash-terminated working directory, which is the same directory run saves into.
	 */
	private TPquality tpq;
	
		
	public DowngradingExperiment(String workingDirectory, String ontologyURI) {
		// The trailing slash lets later code build paths by plain concatenation. For example,
		// "/tmp" becomes "/tmp/", and getQuality appends "ontology.owl" to get
		// "/tmp/ontology.owl".
		this.workingDirectory = workingDirectory + "/";
		this.ontologyURI = ontologyURI;
		this.tpq = new TPquality(this.workingDirectory);
	}
	
	public String getWorkingDirectory() {
			return workingDirectory;
	}
	
	public void run(String tpURI){
				
		// detecting pattern and storing transformation instructions
		boolean POStagger = false;			
		OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontologyURI,"","", workingDirectory);
		TransformationPattern tp1 = new TransformationPatternImpl(tpURI);
		InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger, "", "");
		OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl("","",workingDirectory);
		System.out.println(tp1);
		// General instructions are generated before any binding is instantiated. Each binding then
		// adds instantiated instructions to the same generator, and the export after the loop is
		// what the transformation receives.
		ig.generateGeneralTransformationInstructions();
		System.out.println(ig.exportTransformationInstructions(true));
		// Bindings come only from the structural aspect of the pattern. If none are found, the
		// loop is skipped and the transformation gets what the generator exports without any
		// bindings.
		ArrayList<String> bindingPlaceholders = detection.queryPatternStructuralAspect2(tp1, ontologyURI, true, false);
		for(String s:bindingPlaceholders){
			System.out.println(s);
			ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s), true);
			System.out.println(ig.exportTransformationInstructions(false));
		}
		
		transformation.setInstructions(ig.exportTransformationInstructions(false));
		transformation.transformOntology(OntologyTransformation.TransformationStrategy.Progressive, true);
		transformation.saveOntology(workingDirectory);
		
		System.out.println(transformation.printOntology());
		
	}
	
	public double getQuality(String queryURI){
		String ontologyTransformedURI = "file://" + getWorkingDirectory() + "ontology.owl";		
		return tpq.compare(ontologyURI, ontologyTransformedURI, queryURI);
		
	}
	
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    	
    	
    	DowngradingExperiment downExp = new DowngradingExperiment("/tmp", "http://patomat.example/patomat/ontology/test4.owl");
    	String tpURI = "http://patomat.example/patomat/tp/tp_test1.xml";
    	String queryURI = "file:////home/user/projects/LAOOS/downgrading_experiment/queries/q2.sparql";
    	
    	
    	downExp.run(tpURI);
    	// This has to follow run because it reads the file run saved. main prints the returned
    	// value as an F1 measure.
    	double f1measure = downExp.getQuality(queryURI);
    	
    	System.out.println(f1measure);
    	
    }

}
