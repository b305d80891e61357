/*
 * Loads an ontology from a local file and adds an annotated copy of each of its axioms. Every copy
 * carries the same single annotation: a fixed literal on a fixed annotation property. The ontology
 * is then saved back through the manager.
 */
package cz.ixlavo.keg.patomat2.transformation.util;

import java.util.HashSet;
import java.util.Set;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLAnnotationValue;
import org.semanticweb.owlapi.model.OWLAnonymousIndividual;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

public class TestOWLAPI {

	
	public static void main (String [] args) {
		
		
	try {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		
		/**
		 * Annotates every axiom in an existing ontology and saves the ontology.
		 */
		
		OWLOntology ontology = manager.loadOntologyFromOntologyDocument(IRI.create("file:////home/user/prace/PatOMat/sample-04-09-12/confOf.owl"));
		OWLAnonymousIndividual anonymous1 = factory.getOWLAnonymousIndividual("Axiom1");
		OWLAnnotationProperty prop = factory.getOWLAnnotationProperty(IRI
				.create("http://confOf#annotation"));
		OWLAnnotation annotationAxiom = null;
		OWLAnnotationValue annotationValue = null;
		AddAxiom axiomToAdd = null;
		
		
		// This one-element set is shared by every copy made in the loop, so all copies get the
		// identical annotation.
		Set<OWLAnnotation> anns=new HashSet<OWLAnnotation>();
		
		anonymous1 = factory.getOWLAnonymousIndividual("Axiom");
		annotationValue = factory.getOWLLiteral("anotace u transformace");
		annotationAxiom = factory.getOWLAnnotation(prop, annotationValue);
		anns.add(annotationAxiom);

		int i=0;
		for(OWLAxiom ax:ontology.getAxioms()){
			i++;

			// getAnnotatedAxiom builds a new axiom with the same logical content plus the given
			// annotations. Adding it leaves the unannotated original in place, so both forms end
			// up in the ontology.
			axiomToAdd = new AddAxiom(ontology, ax.getAnnotatedAxiom(anns));
			manager.applyChange(axiomToAdd);
		}
		
		// With no target given, the manager saves to the document the ontology was loaded from,
		// which overwrites the source file.
		manager.saveOntology(ontology);
	}	
	catch (Exception e) {
		// If loading fails, or anything throws before this point, the save is never reached and
		// the trace is printed.
		e.printStackTrace();
	}
	}
	
}
