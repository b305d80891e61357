package cz.ixlavo.keg.patomat2.transformation;

import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * This interface defines operations for ontology transformation
 *
 *@param <O> the ontology model
 */
public interface OntologyTransformation<O> {

	/**
	 * Strategy passed to transformOntology together with the addAnnotationsForRemovedAddedAxioms
	 * flag. RecursiveOntologyTransformation always uses RadicalKeep with that flag false, at every
	 * level.
	 */
	public enum TransformationStrategy {Conservative, Progressive, RadicalKeep, Radical, RadicalRemove}; 

	/**
	 * The method performs transformation according given strategy.
	 * @param strategy transformation strategy
	 */
	public O transformOntology(TransformationStrategy strategy, boolean addAnnotationsForRemovedAddedAxioms);

	/**
	 * The method adjust ontology to maximum of allowable axioms in given OWL profile.
	 */
	void adjustOWLProfile();

	/**
	 * The method performs preprocessing operations that must be done before every transformation task.
	 */
	void preprocessOntology();

	/**
	 * The method set given ontology model.
	 * 
	 * @param ontModel ontology model that should be set
	 */
	void setOntology(O ontModel);

	/**
	 * The method performs operations after finished transformation.
	 */
	void finish();

	/**
	 * The method provides ontology model.
	 * 
	 * @return ontology model
	 */
	O getOntology();

	/**
	 * The method provides ontology manager.
	 * 
	 * @return ontology manager
	 */
	OWLOntologyManager getManager();

	/**
	 * The method sets transformation instructions.
	 * 
	 * @param instructions transformation instructions
	 */
	void setInstructions(String instructions);
        	
	/**
	 * The method saves ontology to given destination.
	 * 
	 * @param file destination for saving ontology
	 */
	void saveOntology(String file);

	/**
	 * The method returns ontology for printing
	 * 
	 */
	String printOntology();

	
	/**
	 *
	 * @return work dictionary for transformation
	 */
	String getDictionaryPath();

	/**
	 *
	 * @return work directory for models used in querying
	 */
	String getModelsPath();

	/**
	 *
	 * @return True if willTransformOntology is set to True. False otherwise
	 */
	boolean willTransformOntology();

	/**
	 * Returns a base URI as a string for the given argument.
	 */
	String getBaseURI(String namespace);
}
