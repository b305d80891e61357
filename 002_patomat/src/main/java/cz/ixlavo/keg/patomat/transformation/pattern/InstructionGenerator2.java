/*
 * A contract for generating transformation instructions from pattern bindings or a single-line
 * OPPL script. It then sorts given OPPL or axiom strings into entities and axioms to add, remove,
 * retype or rename.
 */
package cz.ixlavo.keg.patomat.transformation.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public interface InstructionGenerator2 {

	public ArrayList<String> getSpecifiedOP2OptionalPlaceholders(Set<String> specifiedByOP1);
	
	public ArrayList<String> getEntitiesForAdding(ArrayList<String> oppls);
	
	public ArrayList<String> getEntitiesForRemoving(Set<String> oppls);

	public ArrayList<String> getEntitiesForRetyping(ArrayList<String> retypings);

	public HashMap<String, String> getEntitiesForRenaming(Set<String> renamings);

	public ArrayList<String> getAxiomsForAdding(ArrayList<String> oppls);
	
	public ArrayList<String> getAnnotationAxiomsForAdding(ArrayList<String> annAxioms);

	public ArrayList<String> getAxiomsForRemoving(Set<String> oppls);	

	public HashMap<String, String> getOldBindings();
	public HashMap<String, String> getBindings();
	
	/**
	 * Both overloads return nothing. Their result is read afterwards through exportInstructions
	 * and the binding getters.
	 */
	public void generateInstructions(HashMap<String, String> bindings, boolean japanese);
	
	public void generateInstructions(String singleLineOPPL, boolean japanese);
	
	public String exportInstructions();	
}
