package cz.ixlavo.keg.patomat.oppl;

import org.coode.oppl.OPPLFactory;
import org.coode.oppl.entity.OWLEntityFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class MyOPPLFactory1 extends OPPLFactory {

	public MyOPPLFactory1(OWLOntologyManager ontologyManager, OWLOntology ontology, OWLReasoner reasoner) {
		super(ontologyManager, ontology, reasoner);
	}
	/**
	 * Same as MyOPPLFactory: entity creation goes through MyEntityFactoryScript; each call returns a
	 * new instance.
	 */
	@Override
	public OWLEntityFactory getOWLEntityFactory() {
		return new MyEntityFactoryScript(this);
	}
}
