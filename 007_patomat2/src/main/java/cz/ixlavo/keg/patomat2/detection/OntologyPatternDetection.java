package cz.ixlavo.keg.patomat2.detection;

import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;

import java.util.ArrayList;
import java.util.HashMap;

public interface OntologyPatternDetection {
	
	//TODO: include parameter to say if there will be needed another to be apply (if tps, which will be detected, used only the binding placeholders in their body)
	public ArrayList<String> queryPattern(String sourceTransformationPattern, String rdfOntology, boolean inference, boolean entities);
	
	public ArrayList<String> queryPattern(TransformationPattern sourceTransformationPattern, String rdfOntology, boolean inference, boolean entities);
	
	public ArrayList<String> recursiveQuery(String runID, TransformationPattern sourceTransformationPattern, String rdfOntology, boolean inference);

	@Deprecated
	public ArrayList<HashMap<String,String>> getPlaceholdersBinding();

}
