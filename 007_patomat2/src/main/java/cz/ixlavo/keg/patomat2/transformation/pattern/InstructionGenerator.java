/*
 * Turns a transformation pattern and bound pattern instances into transformation instructions. As
 * RecursiveOntologyTransformation uses it, general instructions are generated first. Instantiated
 * ones are then appended for each instance parsed from XML by parseXMLpatternInstanceBinding. The
 * result is exported as a string for OntologyTransformation.setInstructions, while the getters
 * expose the separate add, remove, rename and retype lists.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public interface InstructionGenerator {
	HashMap<String, String> getNamingInstructions();

	boolean allowablePatternInstances(HashMap<String, String> patternInstance, HashMap<String, String> selectedBindings);

	String exportTransformationInstructions(boolean generalOne);

	ArrayList<String> getSpecifiedOP2OptionalPlaceholders(Set<String> bindingOptionalPlacesToReturn);

	ArrayList<String> getEntitiesForAdding();

	ArrayList<String> getEntitiesForRemoving();

	ArrayList<String> getEntitiesForRetyping(ArrayList<String> removedEntities);

	HashMap<String, String> getEntitiesForRenaming();

	ArrayList<String> getAxiomsForAdding();

	ArrayList<String> getAnnotationAxiomsForAdding();

	ArrayList<String> getAxiomsForRemoving();

	HashMap<String, String> getOldBindings();

	HashMap<String, String> getBindings();

	void generateGeneralTransformationInstructions();

	void generateInstantiatedInstructions(HashMap<String, String> patternInstance, boolean append);

	/**
	 * RecursiveOntologyTransformation skips an instance when this returns false, passing every
	 * binding the user applied earlier.
	 */
	boolean allowablePatternInstances(HashMap<String, String> patternInstance, HashSet<HashMap<String,String>> selectedBindings);

	ArrayList<HashMap<String, String>> parseXMLpatternInstances(String xml);

	HashMap<String, String> parseXMLpatternInstanceBinding(String xml);

}
