/*
 * Moves one ontology toward the OWL 2 EL profile and appends one row of figures to a summary file.
 * runTransformationToOWL2ELProfile drives the steps in order: preprocess and save, count
 * violations, then apply the transformation patterns picked from the violation texts. After that
 * it preprocesses again, reloads, removes the axioms that still violate EL and counts what is
 * left. The transformation field is replaced many times (finish, then a new instance on
 * ontologyIRI), so each step reloads the ontology that the previous step saved. The summary writer
 * is shared by main and every step, and it is closed at the end of the run.
 */
package cz.ixlavo.keg.patomat2.usecase.logicalreasoning;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.profiles.OWL2ELProfile;
import org.semanticweb.owlapi.profiles.OWLProfileReport;
import org.semanticweb.owlapi.profiles.OWLProfileViolation;

public class OWL2ELProfileTransformation {
	
	/**
	 * Replaced after every finish(). Always use this field rather than holding on to an earlier
	 * instance.
	 */
	OntologyTransformation<OWLOntology> transformation;
	String ontologyIRI;
	/**
	 * When true, violations, bindings and instructions are echoed to the console. The summary
	 * contents do not depend on it.
	 */
	private boolean debuggingOutput = true;	
	/**
	 * One comma-separated row per ontology: file name, initial violation count, five pairs of
	 * applications and milliseconds, removed count, and final count.
	 */
	PrintWriter summary;
	
	public OWL2ELProfileTransformation(String ontology){
		ontologyIRI = ontology;
		transformation = new OntologyTransformationImpl(ontology);		
		try{
			// Opened in append mode, so each ontology processed by main adds its row to the same
			// file. If opening fails, the exception is printed, summary stays null, and the print
			// calls during the run would throw NullPointerException.
			summary = new PrintWriter(new FileWriter("/home/user/conferences.papers/RR2012/experiment/transformationSummary-25-05-12.dat",true));
		}catch(Exception e) { e.printStackTrace();}

	}
	
	
	
	/**
	 * Checks the current ontology against the EL profile and numbers every violation. Only
	 * violations that carry an axiom are queued for removal, but all of them are counted. With
	 * remove set, the removals are applied and the ontology is saved. The return value is the
	 * count before removal, prefixed with a comma for the summary row (for example ",7"). The
	 * built text listing is not returned.
	 */
	public String detectForbiddenAxioms(boolean remove){
		String result = "";
		List<RemoveAxiom> removeAxioms = new ArrayList<RemoveAxiom>();
		// storing profile violation
		OWL2ELProfile profile = new OWL2ELProfile();	
		OWLProfileReport report = profile.checkOntology(transformation.getOntology());
		if(debuggingOutput)	System.out.println("The following axioms are more expressive than OWL2 EL:");
		result = "The following axioms are more expressive than OWL2 EL:";
		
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
			transformation.saveOntology("");
		}
		
		return ","+i;
		
	}
		
	/**
	 * Chooses which EL patterns to run by matching the text of each profile violation. It then
	 * runs each chosen pattern in a fixed order: complement, cardinality, second cardinality,
	 * nominal equivalence, nominal subclass. Every pattern writes exactly two summary columns,
	 * with ",0,0.0" when it is skipped, so the rows keep the same shape.
	 */
	private void applySuitableTransformationPatterns(){
		OWL2ELProfile profile = new OWL2ELProfile();	
		OWLProfileReport report = profile.checkOntology(transformation.getOntology());
		
		String tp1IRI = "";
		OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl("/usr/share/WordNet-3.0", "/usr/share/models");
		boolean  POStagger = false;		
		
		// found TPs
		boolean apply_tp_complementEL = false;
		boolean apply_tp_cardinalityEL = false;
		boolean apply_tp_decomposedNominalsELeq = false;
		boolean apply_tp_decomposedNominalsELsub = false;
		
		// The else-if chain sets at most one flag per violation, and the first match wins. A
		// violation whose text contains both a complement of an all-values restriction and a
		// min-cardinality sets only the complement flag. The subclass nominal case is excluded
		// when the same text also has a SubClassOf with AllValuesFrom.
		for(OWLProfileViolation violation : report.getViolations()){
			// looking for TP to apply
			if(violation.toString().matches(".*ObjectComplementOf\\(ObjectAllValuesFrom.*")){
				apply_tp_complementEL = true;
				if(debuggingOutput) System.out.println("to apply complement TP on " + violation.getAxiom());
			}else if(violation.toString().matches(".*ObjectMinCardinality.*")){
				apply_tp_cardinalityEL = true;
				if(debuggingOutput) System.out.println("to apply cardinality TP on " + violation.getAxiom());
			}else if(violation.toString().matches(".*EquivalentClasses\\(.*ObjectOneOf.*")){
				apply_tp_decomposedNominalsELeq = true;
				if(debuggingOutput) System.out.println("to apply decomposed nominals eq TP on " + violation.getAxiom());		
			}else if(violation.toString().matches(".*SubClassOf\\(.*ObjectOneOf.*") &&
					 !violation.toString().matches(".*SubClassOf\\(.*AllValuesFrom.*")){
				apply_tp_decomposedNominalsELsub = true;
				if(debuggingOutput) System.out.println("to apply decomposed nominals sub TP on " + violation.getAxiom());
			}
		}
		
					
		// tp_complementEL
		if(apply_tp_complementEL){
			long currentTime = 0;
			currentTime = System.currentTimeMillis();
			long time = 0;
			time = currentTime;
			
			
			int nr_applications = 0;
			// The previous transformation is finished and the ontology is reloaded from
			// ontologyIRI. runTransformationToOWL2ELProfile points ontologyIRI at the file that
			// saveOntology("") writes, so this block sees the latest saved ontology.
			transformation.finish();
			transformation = new OntologyTransformationImpl(ontologyIRI, "/usr/share/WordNet-3.0/", "/usr/share/models/");
	
			tp1IRI = "file:///home/user/prace/PatOMat/reasoning/toOWLEL/selection/tp_complementEL.xml";
			TransformationPattern tp1 = new TransformationPatternImpl(tp1IRI);
			InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger, transformation.getDictionaryPath(), transformation.getModelsPath());
			
			
			ig.generateGeneralTransformationInstructions();
			System.out.println(ig.exportTransformationInstructions(true));

	
			ArrayList<String> bindingPlaceholders = detection.queryPatternNamingAspect2(tp1, ontologyIRI, true, false, POStagger);
			for(String s:bindingPlaceholders){
				nr_applications++;
				System.out.println(s);
				ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s),true);
				System.out.println(ig.exportTransformationInstructions(false));
			}
			
			
			transformation.setInstructions(ig.exportTransformationInstructions(false));
			// Unlike the later blocks, this one does not check willTransformOntology, so its
			// application count and time are always recorded.
			transformation.transformOntology(OntologyTransformation.TransformationStrategy.Progressive, false);
			transformation.saveOntology("");
			
			currentTime = System.currentTimeMillis();
			summary.print(","+nr_applications+ ","+(currentTime-time));

		}else{ 
			summary.print(",0,0.0");
		}
		
		
		// tp_cardinalityEL
		if( apply_tp_cardinalityEL){
			long currentTime = 0;
			currentTime = System.currentTimeMillis();
			long time = 0;
			time = currentTime;
			
			int nr_applications = 0;
			transformation.finish();
			transformation = new OntologyTransformationImpl(ontologyIRI);
			
			tp1IRI = "file:///home/user/prace/PatOMat/reasoning/toOWLEL/selection/tp_cardinalityEL.xml";
			TransformationPattern tp1 = new TransformationPatternImpl(tp1IRI);
			InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger, transformation.getDictionaryPath(), transformation.getModelsPath());
			
		
			ig.generateGeneralTransformationInstructions();
			System.out.println(ig.exportTransformationInstructions(true));
	
			ArrayList<String> bindingPlaceholders = detection.queryPatternNamingAspect2(tp1, ontologyIRI, true, false, POStagger);
			for(String s:bindingPlaceholders){
				nr_applications++;
				System.out.println(s);
				ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s),true);
				System.out.println(ig.exportTransformationInstructions(false));
			}
		
			transformation.setInstructions(ig.exportTransformationInstructions(false));
			// Counts and time are recorded only when the transformation will change the ontology.
			// Otherwise the block records ",0,0.0" even if bindings were found.
			if(transformation.willTransformOntology()){

				transformation.transformOntology(OntologyTransformation.TransformationStrategy.Progressive, true);
				transformation.saveOntology("");
				currentTime = System.currentTimeMillis();
				summary.print(","+nr_applications+","+(currentTime-time));
			}else{
				summary.print(",0,0.0");
			}
		}else{
			summary.print(",0,0.0");
		}
		
		
		//tp_cardinalityEL1
		if( apply_tp_cardinalityEL){
			long currentTime = 0;
			currentTime = System.currentTimeMillis();
			long time = 0;
			time = currentTime;
			
			int nr_applications = 0;
			transformation.finish();
			transformation = new OntologyTransformationImpl(ontologyIRI);
			
			tp1IRI = "file:///home/user/prace/PatOMat/reasoning/toOWLEL/selection/tp_cardinalityEL1.xml";
			TransformationPattern tp1 = new TransformationPatternImpl(tp1IRI);
			InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger, transformation.getDictionaryPath(), transformation.getModelsPath());
			
		
			ig.generateGeneralTransformationInstructions();
			System.out.println(ig.exportTransformationInstructions(true));
	
			ArrayList<String> bindingPlaceholders = detection.queryPatternNamingAspect2(tp1, ontologyIRI, true, false, POStagger);
			for(String s:bindingPlaceholders){
				nr_applications++;
				System.out.println(s);
				ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s),true);
				System.out.println(ig.exportTransformationInstructions(false));
			}
		
			transformation.setInstructions(ig.exportTransformationInstructions(false));
			if(transformation.willTransformOntology()){

				transformation.transformOntology(OntologyTransformation.TransformationStrategy.Progressive, true);
				transformation.saveOntology("");
				currentTime = System.currentTimeMillis();
				summary.print(","+nr_applications+","+(currentTime-time));
			}else{
				summary.print(",0,0.0");
			}
		}else{
			summary.print(",0,0.0");
		}
		
		
		//tp_decomposedNominalsELeq
		if(apply_tp_decomposedNominalsELeq){
			long currentTime = 0;
			currentTime = System.currentTimeMillis();
			long time = 0;
			time = currentTime;
			
			int nr_applications = 0;
			tp1IRI = "file:///home/user/prace/PatOMat/reasoning/toOWLEL/selection/tp_nominalsDecomposedELa.xml";
			TransformationPattern tp1 = new TransformationPatternImpl(tp1IRI);
			ArrayList<String> queryResults = detection.queryPatternNamingAspect2(tp1, ontologyIRI, true, false, POStagger);

			// there is a need for a loop, because this pattern (and its queries) can generate additional instructions during its transformation  
			while(queryResults.size()>0){
				transformation.finish();
				transformation = new OntologyTransformationImpl(ontologyIRI);
				InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger, transformation.getDictionaryPath(), transformation.getModelsPath());
				for(String s:queryResults){
					nr_applications++;
					if(debuggingOutput) System.out.println(s);
					ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s),true);
				}
				if(debuggingOutput) System.out.println(ig.exportTransformationInstructions(false));
				transformation.setInstructions(ig.exportTransformationInstructions(false));
				if(transformation.willTransformOntology()){
					transformation.transformOntology(OntologyTransformation.TransformationStrategy.Progressive, true);
					transformation.saveOntology("");
				}


				// The pattern and the detection are rebuilt before every new query. The loop stops
				// when a pass leaves the bindings as they were.
				tp1 = new TransformationPatternImpl(tp1IRI);
				detection = new OntologyPatternDetectionImpl("/usr/share/WordNet-3.0", "/usr/share/models");
				HashSet<String> lastResults = new HashSet<String>(queryResults);
				queryResults.clear();
				queryResults = detection.queryPatternNamingAspect2(tp1, ontologyIRI, true, false, POStagger);				
				// The result lists are compared as sets, so order and duplicates are ignored. A
				// re-query that returns the same bindings ends the loop, and so does an empty one,
				// through the while condition. The rebuilt detection object is kept and used by
				// the next block as well.
				if (lastResults.equals(new HashSet<String>(queryResults))) break;
			}
			
			

			// The time covers every pass of the loop, from the first query to the last re-query.
			currentTime = System.currentTimeMillis();
			summary.print(","+nr_applications+","+(currentTime-time));

		}else{
			summary.print(",0,0.0");
		}
			
		
		
		//tp_decomposedNominalsELsub
		if( apply_tp_decomposedNominalsELsub ){
			long currentTime = 0;
			currentTime = System.currentTimeMillis();
			long time = 0;
			time = currentTime;
			
			int nr_applications = 0;
			tp1IRI = "file:///home/user/prace/PatOMat/reasoning/toOWLEL/selection/tp_nominalsDecomposedELb.xml";
			TransformationPattern tp1 = new TransformationPatternImpl(tp1IRI);
			ArrayList<String> queryResults = detection.queryPatternNamingAspect2(tp1, ontologyIRI, true, false, POStagger);
			
			// Same fixed-point loop as the equivalence case, applied with the subclass nominal
			// pattern.
			while(queryResults.size()>0){
				transformation.finish();
				transformation = new OntologyTransformationImpl(ontologyIRI);
				InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger, transformation.getDictionaryPath(), transformation.getModelsPath());
				for(String s:queryResults){
					nr_applications++;
					if(debuggingOutput) System.out.println(s);
					ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s),true);
				}
				if(debuggingOutput) System.out.println(ig.exportTransformationInstructions(false));
				transformation.setInstructions(ig.exportTransformationInstructions(false));
				if(transformation.willTransformOntology()){
					transformation.transformOntology(OntologyTransformation.TransformationStrategy.Progressive, true);
					transformation.saveOntology("");
				}


				tp1 = new TransformationPatternImpl(tp1IRI);
				detection = new OntologyPatternDetectionImpl("/usr/share/WordNet-3.0", "/usr/share/models");
				HashSet<String> lastResults = new HashSet<String>(queryResults);
				queryResults.clear();
				queryResults = detection.queryPatternNamingAspect2(tp1, ontologyIRI, true, false, POStagger);				
				if (lastResults.equals(new HashSet<String>(queryResults))) break;
			}
				

			currentTime = System.currentTimeMillis();
			summary.print(","+nr_applications+","+(currentTime-time));
		}else{
			summary.print(",0,0.0");
		}
	}
		
	public void runTransformationToOWL2ELProfile(){
		
		// preprocess to change namespaces etc.
		transformation.preprocessOntology();
		transformation.saveOntology("");
		
		// the file saveOntology("") has just written
		ontologyIRI = "file:///" + System.getProperty("user.home").replaceAll("\\\\","/") + "/ontology.owl";
		
		
		// step 1 detect forbidden axioms
		summary.print(detectForbiddenAxioms(false));
	
				
		// step 2 apply suitable patterns
		applySuitableTransformationPatterns();
		
		// step 3 preprocess again
		transformation.preprocessOntology();
		// The instance is finished without saving here. The reload below reads whatever was last
		// saved to ontologyIRI.
		transformation.finish();
		
		transformation =  new OntologyTransformationImpl(ontologyIRI);
		
		// step 4 detect axioms that are still forbidden
		summary.print(detectForbiddenAxioms(true));
		
		// Counts the violations that remain after removal on the same instance. println ends the
		// summary row.
		summary.println(detectForbiddenAxioms(false));
		
		// step 5 export ontology
		transformation.saveOntology("");
		transformation.finish();	
		
		// Closes the writer that all steps share, so each instance is meant for one run, as main
		// uses it.
		summary.close();
		
	}
	
	
	
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    	String path = "file:///home/user/conferences.papers/RR2012/experiment/ontologies/";
    	
    	// Tries numbered files 1 to 63, skips those that cannot be read, and creates a new
    	// instance for each ontology. Each instance reopens the summary in append mode.
    	for(int i=1;i<64;i++){
    		System.out.println("ontology:" + i);
    		File soubor = new File("/home/user/conferences.papers/RR2012/experiment/ontologies/"+i+".owl");
    		if(soubor.canRead()){
    			OWL2ELProfileTransformation elProfileTr = new OWL2ELProfileTransformation(path+i+".owl");
    	    	elProfileTr.summary.print(i+".owl");
    	    	elProfileTr.runTransformationToOWL2ELProfile();
    		}
    	}
    	
    }
}
