/*
 * A parser factory whose OPPL factory is MyOPPLFactory, so scripts parsed through it create
 * entities via MyEntityFactoryScript.
 */
package cz.ixlavo.keg.patomat.oppl;

import org.coode.oppl.ParserFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class MyParserFactory extends ParserFactory {

	public MyParserFactory(OWLOntologyManager ontologyManager, OWLOntology ontology, OWLReasoner reasoner) {
		super(ontologyManager, ontology, reasoner);
	}
	
	/**
	 * Each call returns a new MyOPPLFactory built from this parser factory's own manager, ontology
	 * and reasoner.
	 */
	@Override
	public MyOPPLFactory getOPPLFactory() {
		return new MyOPPLFactory(this.getOntologyManager(), this.getOntology(), this.getReasoner());
	}

}
