/*
 * An OPPL factory that keeps the inherited manager, ontology and reasoner wiring but routes entity
 * creation through MyEntityFactoryScript.
 */
package cz.ixlavo.keg.patomat.oppl;

import org.coode.oppl.OPPLFactory;
import org.coode.oppl.entity.OWLEntityFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class MyOPPLFactory extends OPPLFactory {

	public MyOPPLFactory(OWLOntologyManager ontologyManager, OWLOntology ontology, OWLReasoner reasoner) {
		super(ontologyManager, ontology, reasoner);
	}
	
	/**
	 * Each call builds a new MyEntityFactoryScript bound to this factory.
	 */
	@Override
	public OWLEntityFactory getOWLEntityFactory() {
		return new MyEntityFactoryScript(this);
	}
}
