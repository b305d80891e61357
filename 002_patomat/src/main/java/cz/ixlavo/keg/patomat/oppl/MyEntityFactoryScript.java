/*
 * Creates the entities that OPPL scripts ask for. Each typed create method passes its entity class
 * to createOWLEntity, which calls preview. preview first validates the name and type through
 * tryCreate, then chooses a base IRI (the given one, else the ontology IRI, else the OPPL
 * factory's default) and builds the entity with the data factory. It returns the entity together
 * with a single declaration change, and it applies nothing to the ontology itself. The only state
 * is the OPPL factory, which supplies the ontology, the data factory and the default IRI for every
 * call.
 */
package cz.ixlavo.keg.patomat.oppl;

import java.util.Collections;

import org.coode.oppl.OPPLAbstractFactory;
import org.coode.oppl.entity.OWLEntityCreationException;
import org.coode.oppl.entity.OWLEntityCreationSet;
import org.coode.oppl.entity.OWLEntityFactory;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.EntityType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Creates the entities that an OPPL script generates (create(...)): each is named in the
 * factory's ontology from the given name and base IRI (the ontology's IRI when none is given), and
 * its creation set carries the declaration axiom to add.
 */
public class MyEntityFactoryScript implements OWLEntityFactory {

	private final OPPLAbstractFactory factory;

	public MyEntityFactoryScript(OPPLAbstractFactory factory) {
		this.factory = factory;
	}

	public OWLEntityCreationSet<OWLClass> createOWLClass(String shortName, IRI baseIRI) throws OWLEntityCreationException {
		return createOWLEntity(OWLClass.class, shortName, baseIRI);
	}

	public OWLEntityCreationSet<OWLObjectProperty> createOWLObjectProperty(String shortName, IRI baseIRI) throws OWLEntityCreationException {
		return createOWLEntity(OWLObjectProperty.class, shortName, baseIRI);
	}

	public OWLEntityCreationSet<OWLDataProperty> createOWLDataProperty(String shortName, IRI baseIRI) throws OWLEntityCreationException {
		return createOWLEntity(OWLDataProperty.class, shortName, baseIRI);
	}

	public OWLEntityCreationSet<OWLAnnotationProperty> createOWLAnnotationProperty(String shortName, IRI baseIRI) throws OWLEntityCreationException {
		return createOWLEntity(OWLAnnotationProperty.class, shortName, baseIRI);
	}

	public OWLEntityCreationSet<OWLNamedIndividual> createOWLIndividual(String shortName, IRI baseIRI) throws OWLEntityCreationException {
		return createOWLEntity(OWLNamedIndividual.class, shortName, baseIRI);
	}

	/**
	 * This is the generic entry point; the typed methods above differ only in the entity class
	 * they pass.
	 */
	public <T extends OWLEntity> OWLEntityCreationSet<T> createOWLEntity(Class<T> type, String shortName, IRI baseIRI) throws OWLEntityCreationException {
		return preview(type, shortName, baseIRI);
	}

	/**
	 * Refuses a name that cannot name an entity: empty, or holding characters other than letters,
	 * digits, '_', '-' and '.', or not starting with a letter or '_'.
	 */
	public void tryCreate(Class<? extends OWLEntity> type, String shortName, IRI baseIRI) throws OWLEntityCreationException {
		// The null check comes first so that matches is never called on null. "Accepted Paper"
		// fails on its space, and "2ndItem" fails because it starts with a digit.
		if (shortName == null || !shortName.matches("[\\p{L}_][\\p{L}\\p{N}_\\-.]*")) {
			throw new OWLEntityCreationException("Invalid entity name: " + shortName);
		}
		// This is called only for its exception, so an unsupported class fails here before any IRI
		// is built. The returned type is discarded.
		entityType(type);
	}

	public <T extends OWLEntity> OWLEntityCreationSet<T> preview(Class<T> type, String shortName, IRI baseIRI) throws OWLEntityCreationException {
		tryCreate(type, shortName, baseIRI);
		OWLOntology ontology = factory.getOntology();
		// The base falls back step by step: the explicit base, then the ontology's IRI when the
		// ontology has one, then the OPPL factory's default IRI.
		String base = baseIRI != null ? baseIRI.toString()
				: ontology.getOntologyID().getOntologyIRI() != null ? ontology.getOntologyID().getOntologyIRI().toString()
				: factory.getDefaultOntologyIRI().toString();
		if (!base.endsWith("#") && !base.endsWith("/")) {
			base = base + "#";
		}
		// type.cast checks that the data factory's entity matches T and throws ClassCastException
		// if it does not.
		T entity = type.cast(factory.getOWLDataFactory().getOWLEntity(entityType(type), IRI.create(base + shortName)));
		// The creation set carries exactly one change, the declaration axiom, which the caller
		// must apply for the entity to appear in the ontology.
		return new OWLEntityCreationSet<T>(entity, Collections.singletonList(
				new AddAxiom(ontology, factory.getOWLDataFactory().getOWLDeclarationAxiom(entity))));
	}

	/**
	 * Classes are compared by identity, so only these six interface classes are accepted, and any
	 * other class, including an implementation class, is refused. OWLDatatype is mapped here even
	 * though no typed create method asks for it.
	 */
	private static EntityType<?> entityType(Class<? extends OWLEntity> type) throws OWLEntityCreationException {
		if (type == OWLClass.class) return EntityType.CLASS;
		if (type == OWLObjectProperty.class) return EntityType.OBJECT_PROPERTY;
		if (type == OWLDataProperty.class) return EntityType.DATA_PROPERTY;
		if (type == OWLAnnotationProperty.class) return EntityType.ANNOTATION_PROPERTY;
		if (type == OWLNamedIndividual.class) return EntityType.NAMED_INDIVIDUAL;
		if (type == OWLDatatype.class) return EntityType.DATATYPE;
		throw new OWLEntityCreationException("Unsupported entity type: " + type.getName());
	}
}
