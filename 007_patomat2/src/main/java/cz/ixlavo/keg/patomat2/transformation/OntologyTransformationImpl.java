/*
 * Loads one OWL ontology, reads an XML instruction set naming entities to rename, remove and add
 * and Manchester syntax axioms to add and remove, and applies them through the OWL API. The
 * ontology comes from a location, from its own text, or from an existing OWLOntology.
 * setInstructions fills instance fields, and transformOntology reads them and applies the changes
 * in a fixed order: class handling for the Radical strategies, imported entity declarations, a
 * save to ontology.owl and reload, axiom removal, entity removal, renaming, entity addition, and
 * checked axiom addition. saveOntology must follow transformOntology before printOntology shows
 * the result.
 */
package cz.ixlavo.keg.patomat2.transformation;

import cz.ixlavo.keg.patomat.util.URLGrabber;
import cz.ixlavo.keg.patomat2.transformation.pattern.EntityTypeException;
import cz.ixlavo.keg.patomat2.transformation.pattern.OntologyPattern;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxEditorParser;
import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxFramesParser;
import org.coode.owlapi.manchesterowlsyntax.OntologyAxiomPair;
import org.semanticweb.owlapi.util.BidirectionalShortFormProviderAdapter;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.expression.OWLEntityChecker;
import org.semanticweb.owlapi.expression.OWLOntologyChecker;
import org.semanticweb.owlapi.expression.ParserException;
import org.semanticweb.owlapi.expression.ShortFormEntityChecker;
import org.semanticweb.owlapi.io.IRIDocumentSource;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.AddImport;
import org.semanticweb.owlapi.model.AddOntologyAnnotation;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.MissingImportHandlingStrategy;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLAnnotationSubject;
import org.semanticweb.owlapi.model.OWLAnnotationValue;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLDeclarationAxiom;
import org.semanticweb.owlapi.model.OWLDisjointUnionAxiom;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntologyLoaderConfiguration;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.profiles.OWL2ELProfile;
import org.semanticweb.owlapi.profiles.OWLProfileReport;
import org.semanticweb.owlapi.profiles.OWLProfileViolation;
import org.semanticweb.owlapi.util.BidirectionalShortFormProvider;
import org.semanticweb.owlapi.util.OWLEntityRemover;
import org.semanticweb.owlapi.util.OWLEntityRenamer;
import org.semanticweb.owlapi.util.ShortFormProvider;
import org.semanticweb.owlapi.util.SimpleShortFormProvider;
import org.semanticweb.owlapi.vocab.PrefixOWLOntologyFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.ac.manchester.cs.owl.owlapi.OWLImportsDeclarationImpl;

/**
 * Each instance holds one ontology, its manager and the instruction set gathered by
 * setInstructions; the collections are only read, never emptied, by transformOntology.
 */
public class OntologyTransformationImpl implements
		OntologyTransformation<OWLOntology> {

	/**
	 * The ontology being changed. finish sets it to null, and transformOntology then replaces it
	 * with a reloaded copy, so a reference taken before a transformation no longer points at the
	 * current ontology.
	 */
	protected OWLOntology ontology;
	/**
	 * Every change in this class is applied through this manager; the factory below comes from it
	 * too.
	 */
	protected OWLOntologyManager manager;
	protected OWLDataFactory factory;
	protected String base;
	/**
	 * For the string constructors this is the location or text passed in; for the OWLOntology
	 * constructor it is base without its closing "#" or "/". transformOntology compares it with
	 * the namespace of each imported entity.
	 */
	protected String url = "";
	/**
	 * Value of the tp attribute of the instructions root; it becomes the literal of the
	 * remove_warning_by annotations under RadicalKeep and RadicalRemove.
	 */
	protected String tpLocation = "";

	/**
	 * Read only by willTransformOntology, which compares their trimmed text with a fixed query;
	 * the constructors start both empty.
	 */
	protected StringBuilder axiomsAdding;
	protected StringBuilder axiomsRemoving;

	/**
	 * Keys are entities by original short name and type; values are new short names. Both are
	 * resolved against base when renaming.
	 */
	protected HashMap<Entity, String> renamingEntitiesInstructions;
	/**
	 * Short names resolved against base; the entities are removed only under Radical and
	 * RadicalRemove.
	 */
	protected HashSet<Entity> removingEntities;
	/**
	 * Entities given by full IRI, not by short name; each is declared and, when its namespace
	 * differs from url, imported.
	 */
	protected HashSet<Entity> addingImportedEntities;
	/**
	 * Short names that get declaration axioms under base near the end of transformOntology.
	 */
	protected HashSet<Entity> addingEntities;
	/**
	 * Holds the text of add elements whose type is "axiom".
	 */
	protected HashSet<Entity> addingAxioms;
	/**
	 * Manchester syntax frames or single axioms with every "!" removed; those in addingAxioms2 are
	 * added after a token check, and those in removingAxioms2 are removed.
	 */
	protected HashSet<String> addingAxioms2;
	protected HashSet<String> removingAxioms2;
	/**
	 * Prefix to namespace pairs written into the ontology format at the start of
	 * transformOntology; the constructors start it empty.
	 */
	protected HashMap<String, String> newNamespaces;

	// definition of path to WordNet dictionary
	protected String dictionaryPath;

	// definition of path to POS tagger models
	protected String modelsPath;

	/**
	 * Guards every console trace in this class except the report printed by adjustOWLProfile.
	 */
	private boolean debuggingOutput = false;

	private String workingDirectory = System.getProperty("user.home")
			.replaceAll("\\\\", "/") + "/";

	/**
	 * This method determines if the OntologyTransformationImpl instance will
	 * transform the ontology according the prepared instruction set.
	 *
	 * @return true if the transformation will be performed and false if it will
	 *         not.
	 */
	@Override
	public boolean willTransformOntology() {
		// Returns false only when all four hold: no removals, no additions, no renames, and both
		// builders equal the fixed text once trimmed. addingImportedEntities, addingAxioms,
		// addingAxioms2 and removingAxioms2 are not consulted, so an instruction set holding only
		// axiom changes or imported entities does not change the answer.
		if (removingEntities.isEmpty()
				&& (addingEntities.isEmpty() && axiomsRemoving
						.toString()
						.trim()
						.equals("?x:CLASS, ?y:CLASS SELECT ?x subClassOf ?y BEGIN\nEND;"))
				&& renamingEntitiesInstructions.isEmpty()
				&& (axiomsAdding
						.toString()
						.trim()
						.equals("?x:CLASS, ?y:CLASS SELECT ?x subClassOf ?y BEGIN\nEND;"))) {
			return false;
		}
		return true;
	}

	/**
	 * The simplest constructor of the OntologyTransformationImpl class. It
	 * requires at least the URL or path to an ontology to be transformed. Other
	 * properties of the transformations are set to default values from the
	 * config.properties file.
	 *
	 * @param url
	 *            The URL or path to the ontology to transformed.
	 */

	public OntologyTransformationImpl(String url) {
		try {
			// config.properties is looked up in the process's current directory. Line one gives
			// dictionaryPath and line two modelsPath. Each value runs from two characters after
			// "=" to one before the end, e.g. path="/wn" has "=" at 4, so substring(6, 9) gives
			// "/wn".
			BufferedReader vstup = new BufferedReader(new FileReader(
					"config.properties"));
			String row;
			row = vstup.readLine();
			if (row != null) {
				dictionaryPath = row.substring(row.indexOf("=") + 2,
						row.length() - 1);
			}

			row = vstup.readLine();
			if (row != null) {
				modelsPath = row.substring(row.indexOf("=") + 2,
						row.length() - 1);
			}

			vstup.close();
		} catch (FileNotFoundException e) {
			if (debuggingOutput) {
				System.out.println("File does not exist");
			}
		} catch (IOException e) {
			if (debuggingOutput) {
				System.out.println("Error on input of a file");
			}
		}

		// Every instruction collection starts empty here. setInstructions only adds to them, so
		// calling it twice merges both instruction sets.
		renamingEntitiesInstructions = new HashMap<Entity, String>();
		removingEntities = new HashSet<Entity>();
		addingImportedEntities = new HashSet<Entity>();
		addingEntities = new HashSet<Entity>();
		addingAxioms = new HashSet<Entity>();
		axiomsRemoving = new StringBuilder();

		addingAxioms2 = new HashSet<String>();
		removingAxioms2 = new HashSet<String>();
		axiomsAdding = new StringBuilder();

		manager = OWLManager.createOWLOntologyManager();
		factory = manager.getOWLDataFactory();
		this.url = url;
		newNamespaces = new HashMap<String, String>();

		try {
			// A url starting with "http" or "file" is loaded as a document IRI. Any other string
			// is treated as the ontology text itself and parsed from its bytes in the platform
			// default charset.
			if (this.url.matches("^http.*") || this.url.matches("^file.*")) {
				setOntology(manager.loadOntologyFromOntologyDocument(IRI
						.create(this.url)));

			} else {
				InputStream in = new ByteArrayInputStream(this.url.getBytes());
				ontology = manager.loadOntologyFromOntologyDocument(in);
				in.close();
			}

			// The namespace of the prefix ":" is preferred. When that prefix is absent (null) or
			// maps to the OWL vocabulary, the namespace of a class in the signature is used
			// instead.
			base = getBaseURI(":");
			if (base == null || base.equals("http://www.w3.org/2002/07/owl#")) {
				base = getBaseURI();
			}
			if (debuggingOutput) {
				System.out.println("base=" + base);
			}

		} catch (Exception e) {
			// A failed load is only printed. The rest of the block, base included, is skipped, so
			// the instance is left without an ontology or base.
			e.printStackTrace();
		}
	}

	/**
	 * The second simplest constructor of the OntologyTransformationImpl class.
	 * The ontology undergoing the transformation is represented by an
	 * OWLOntology instance; the OWLOntology manager is taken from it and the
	 * base URI is derived from its prefixes. Other properties of the
	 * transformations are set to default values from the config.properties
	 * file.
	 *
	 * @param ont
	 *            The OWL ontology instance to transformed.
	 */
	public OntologyTransformationImpl(OWLOntology ont) {
		try {
			// Reads config.properties the same way as the one-argument constructor.
			BufferedReader vstup = new BufferedReader(new FileReader(
					"config.properties"));
			String row;
			row = vstup.readLine();
			if (row != null) {
				dictionaryPath = row.substring(row.indexOf("=") + 2,
						row.length() - 1);
			}

			row = vstup.readLine();
			if (row != null) {
				modelsPath = row.substring(row.indexOf("=") + 2,
						row.length() - 1);
			}
			vstup.close();
		} catch (FileNotFoundException e) {
			if (debuggingOutput) {
				System.out.println("File does not exist");
			}
		} catch (IOException e) {
			if (debuggingOutput) {
				System.out.println("Error on input of a file");
			}
		}

		renamingEntitiesInstructions = new HashMap<Entity, String>();
		removingEntities = new HashSet<Entity>();
		addingImportedEntities = new HashSet<Entity>();
		addingEntities = new HashSet<Entity>();
		addingAxioms = new HashSet<Entity>();

		addingAxioms2 = new HashSet<String>();
		removingAxioms2 = new HashSet<String>();
		axiomsRemoving = new StringBuilder();
		axiomsAdding = new StringBuilder();
		ontology = ont;
		// The manager is the one already holding the given ontology, so every change applies to
		// that ontology in place.
		manager = ontology.getOWLOntologyManager();
		factory = manager.getOWLDataFactory();

		newNamespaces = new HashMap<String, String>();

		// This constructor looks up the prefix "", whereas the URL constructors use ":". url is
		// set to base without its closing "#" or "/" and later serves as the ontology's own
		// namespace when deciding whether an imported entity needs an import declaration.
		base = getBaseURI("");
		if (base == null || base.equals("http://www.w3.org/2002/07/owl#")) {
			base = getBaseURI();
		}
		url = base.replaceAll("[#/]$", "");
	}

	/**
	 * The third simplest constructor of the OntologyTransformationImpl class.
	 * It differs from the first one by the argument with the path to the
	 * dictionary and models used for the linguistic pre-processing by the
	 * "natural language processing" feature.
	 *
	 * @param url
	 *            The URL or path to the ontology to transformed.
	 * @param wordnetPath
	 *            The full path to the WordNet dictionary.
	 * @param modelPath
	 *            The path to the models used for part-of-speech tagging.
	 */
	public OntologyTransformationImpl(String url, String wordnetPath,
			String modelPath) {
		// The paths are used as given; this constructor does not read config.properties.
		dictionaryPath = wordnetPath;
		modelsPath = modelPath;

		renamingEntitiesInstructions = new HashMap<Entity, String>();
		removingEntities = new HashSet<Entity>();
		addingImportedEntities = new HashSet<Entity>();
		addingEntities = new HashSet<Entity>();
		addingAxioms = new HashSet<Entity>();
		addingAxioms2 = new HashSet<String>();
		removingAxioms2 = new HashSet<String>();
		axiomsRemoving = new StringBuilder();
		axiomsAdding = new StringBuilder();

		manager = OWLManager.createOWLOntologyManager();
		factory = manager.getOWLDataFactory();
		this.url = url;
		newNamespaces = new HashMap<String, String>();

		try {
			// Loads in the same way as the one-argument constructor: a document IRI for "http" or
			// "file" strings, otherwise the string is the ontology text.
			if (this.url.matches("^http.*") || this.url.matches("^file.*")) {
				setOntology(manager.loadOntologyFromOntologyDocument(IRI
						.create(this.url)));

			} else {
				InputStream in = new ByteArrayInputStream(this.url.getBytes());
				ontology = manager.loadOntologyFromOntologyDocument(in);
				in.close();
			}

			base = getBaseURI(":");
			if (base == null || base.equals("http://www.w3.org/2002/07/owl#")) {
				base = getBaseURI();
			}

			if (debuggingOutput) {
				System.out.println("base=" + base);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fourth simplest constructor of the OntologyTransformationImpl class.
	 * It differs from the third one by the argument with the path to the
	 * working directory.
	 *
	 * @param url
	 *            The URL or path to the ontology to transformed.
	 * @param wordnetPath
	 *            The full path to the WordNet dictionary.
	 * @param modelPath
	 *            The path to the models used for part-of-speech tagging.
	 * @param workingDirectory
	 *            The path to the working directory.
	 */
	public OntologyTransformationImpl(String url, String wordnetPath,
			String modelPath, String workingDirectory) {
		dictionaryPath = wordnetPath;
		modelsPath = modelPath;
		// A "/" is always appended, e.g. "/tmp/work" becomes "/tmp/work/", where ontology.owl is
		// later written and read.
		this.workingDirectory = workingDirectory + "/";

		renamingEntitiesInstructions = new HashMap<Entity, String>();
		removingEntities = new HashSet<Entity>();
		addingImportedEntities = new HashSet<Entity>();
		addingEntities = new HashSet<Entity>();
		addingAxioms = new HashSet<Entity>();
		addingAxioms2 = new HashSet<String>();
		removingAxioms2 = new HashSet<String>();
		axiomsRemoving = new StringBuilder();
		axiomsAdding = new StringBuilder();

		manager = OWLManager.createOWLOntologyManager();
		factory = manager.getOWLDataFactory();
		this.url = url;
		newNamespaces = new HashMap<String, String>();

		try {
			if (this.url.matches("^http.*") || this.url.matches("^file.*")) {
				setOntology(manager.loadOntologyFromOntologyDocument(IRI
						.create(this.url)));
			} else {
				InputStream in = new ByteArrayInputStream(this.url.getBytes());
				ontology = manager.loadOntologyFromOntologyDocument(in);
				in.close();
			}

			// Same base lookup as the other string constructors: prefix ":" first, then a class
			// namespace.
			base = getBaseURI(":");
			if (base == null || base.equals("http://www.w3.org/2002/07/owl#")) {
				base = getBaseURI();
			}

			if (debuggingOutput) {
				System.out.println("base=" + base);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method retrieves the namespace URI registered for the given
	 * <code>namespace</code> prefix.
	 *
	 * @param namespace
	 *            the prefix of the namespace
	 * @return the registered namespace URI, or an empty string if the ontology
	 *         format has no prefixes
	 */
	@Override
	public String getBaseURI(String namespace) {
		// Returns null when the format has prefixes but none named namespace, and "" when the
		// ontology format does not carry prefixes at all.
		Map<String, String> nsMap = null;
		OWLOntologyFormat format = manager.getOntologyFormat(ontology);
		if (format instanceof PrefixOWLOntologyFormat) {
			PrefixOWLOntologyFormat nsFormat = (PrefixOWLOntologyFormat) format;
			nsMap = nsFormat.getPrefixName2PrefixMap();
			return nsMap.get(namespace);
		} else {
			return "";
		}
	}

	private String getBaseURI() {
		String s;
		for (OWLClass c : getOntology().getClassesInSignature()) {
			if (c.toStringID().indexOf("#") != -1) {
				s = c.toStringID().substring(0,
						c.toStringID().indexOf("#") + 1);
			} else {
				s = c.toStringID().substring(0,
						c.toStringID().lastIndexOf("/") + 1);
			}
			if (!s.equals("http://www.w3.org/2002/07/owl#")) {
				return s;
			}
		}
		return "";
	}

	private void setNewPrefix(String prefix, String namespace) {
		// When the format does not carry prefixes, the call does nothing.
		OWLOntologyFormat format = manager.getOntologyFormat(ontology);
		if (format instanceof PrefixOWLOntologyFormat) {
			((PrefixOWLOntologyFormat) format).setPrefix(prefix, namespace);
		}
	}

	/**
	 * This method stores the instruction set for the transformation.
	 *
	 * @param instructions
	 *            The instruction set stored as an XML document.
	 */
	@Override
	public void setInstructions(String instructions) {
		// Expects a root instructions element with a tp attribute, entities/rename,
		// entities/remove and entities/add children, and axioms/add and axioms/remove children. A
		// parse or XPath failure is printed, and anything gathered before it stays in the fields.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			dbf.setNamespaceAware(true);
			// no external entities or DTDs are loaded
			dbf.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			dbf.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			dbf.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// getBytes uses the platform default charset, so the XML should match it or declare
			// its own encoding.
			Document doc = db.parse(new ByteArrayInputStream(instructions
					.getBytes()));
			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression = "/instructions/entities/rename";

			NodeList nodesOP = (NodeList) xpath.evaluate(expression, doc,
					XPathConstants.NODESET);
			for (int i = 0; i < nodesOP.getLength(); i++) {

				// A rename whose text equals its original_name is dropped. When two renames give
				// equal keys, the later element replaces the earlier one's new name.
				if (!((Element) nodesOP.item(i)).getAttribute("original_name")
						.equals(((Element) nodesOP.item(i)).getTextContent())) {

					renamingEntitiesInstructions
							.put(new Entity(((Element) nodesOP.item(i))
									.getAttribute("original_name"),
									((Element) nodesOP.item(i))
											.getAttribute("type")),
									((Element) nodesOP.item(i))
											.getTextContent());

				}
			}

			expression = "/instructions";

			nodesOP = (NodeList) xpath.evaluate(expression, doc,
					XPathConstants.NODESET);
			// A DOM element without the attribute yields "", so a missing tp attribute sets
			// tpLocation to the empty string.
			for (int i = 0; i < nodesOP.getLength(); i++) {
				tpLocation = ((Element) nodesOP.item(i)).getAttribute("tp");
			}

			expression = "/instructions/entities/remove";

			nodesOP = (NodeList) xpath.evaluate(expression, doc,
					XPathConstants.NODESET);
			for (int i = 0; i < nodesOP.getLength(); i++) {
				// The element text is the short name and the type attribute gives the entity kind.
				removingEntities.add(new Entity(((Element) nodesOP.item(i))
						.getTextContent(), ((Element) nodesOP.item(i))
						.getAttribute("type")));
			}

			expression = "/instructions/entities/add";

			nodesOP = (NodeList) xpath.evaluate(expression, doc,
					XPathConstants.NODESET);
			for (int i = 0; i < nodesOP.getLength(); i++) {
				if (((Element) nodesOP.item(i)).getAttribute("type").equals(
						"imported_entity_ObjectProperty")) {
					addingImportedEntities
							.add(new Entity(
									((Element) nodesOP.item(i)).getTextContent(),
									"ObjectProperty"));
				} else if (((Element) nodesOP.item(i)).getAttribute("type")
						.equals("imported_entity_AnnotationProperty")) {
					addingImportedEntities
							.add(new Entity(
									((Element) nodesOP.item(i)).getTextContent(),
									"AnnotationProperty"));
				} else if (((Element) nodesOP.item(i)).getAttribute("type")
						.equals("imported_entity_DatatypeProperty")) {
					addingImportedEntities.add(new Entity(((Element) nodesOP
							.item(i)).getTextContent(), "DatatypeProperty"));
				} else if (((Element) nodesOP.item(i)).getAttribute("type")
						.equals("imported_entity_Class")) {
					addingImportedEntities
							.add(new Entity(
									((Element) nodesOP.item(i)).getTextContent(),
									"Class"));
				} else if (((Element) nodesOP.item(i)).getAttribute("type")
						.equals("imported_entity_Individual")) {
					addingImportedEntities.add(new Entity(((Element) nodesOP
							.item(i)).getTextContent(), "Individual"));
				} else if (((Element) nodesOP.item(i)).getAttribute("type")
						.equals("imported_entity_Datatype")) {
					addingImportedEntities.add(new Entity(((Element) nodesOP
							.item(i)).getTextContent(), "Datatype"));
				} else if (((Element) nodesOP.item(i)).getAttribute("type")
						.equals("axiom")) {
					addingAxioms.add(new Entity(((Element) nodesOP.item(i))
							.getTextContent()));
				} else {
					addingEntities
							.add(new Entity(
									((Element) nodesOP.item(i)).getTextContent(),
									((Element) nodesOP.item(i))
											.getAttribute("type")));
				}
			}
			nodesOP = (NodeList) xpath.evaluate("/instructions/axioms/add",
					doc, XPathConstants.NODESET);
			for (int i = 0; i < nodesOP.getLength(); i++) {
				if (debuggingOutput) {
					System.out.println(((Element) nodesOP.item(i))
							.getTextContent().replaceAll("!", ""));
				}
				// Every "!" is removed before the string is stored, so the later parsers never see
				// it.
				addingAxioms2.add(((Element) nodesOP.item(i)).getTextContent()
						.replaceAll("!", ""));
			}

			nodesOP = (NodeList) xpath.evaluate("/instructions/axioms/remove",
					doc, XPathConstants.NODESET);
			for (int i = 0; i < nodesOP.getLength(); i++) {
				removingAxioms2.add(((Element) nodesOP.item(i)).getTextContent()
						.replaceAll("!", ""));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method sets the ontology in the internal OWL ontology format.
	 *
	 * @param o
	 *            The ontology to be set as OWLOntology instance.
	 */
	@Override
	public void setOntology(OWLOntology o) {
		// Only swaps the field and tells the manager nothing; the constructors call it with
		// ontologies the manager has just loaded.
		ontology = o;
	}

	/**
	 * This method transforms the ontology according to the instruction set
	 * given before calling this method.
	 *
	 * @param ts
	 *            The strategy applied for individual transformations, whose
	 *            options are enumerated in the TransformationStrategy type.
	 *            Available values are Conservative, Progressive (default),
	 *            Radical, RadicalKeep and RadicalRemove.
	 * @param addAnnotationsForRemovedAddedAxioms
	 *            Boolean value specifying whether the removal and addition of
	 *            axioms will be recorded as annotations in the resulting
	 *            ontology.
	 * @return always null; the transformed ontology is available through
	 *         getOntology().
	 */
	@Override
	public OWLOntology transformOntology(
			TransformationStrategy ts,
			boolean addAnnotationsForRemovedAddedAxioms) {

		// Short names, i.e. the IRI part after the first "#" or the last "/", together with a map
		// from short name to the entity's toString, which for OWL API named entities is the IRI in
		// angle brackets. Both are filled twice: once before axiom removal and again before axiom
		// addition.
		HashSet<String> listOfEntities = new HashSet<String>();

		HashMap<String, String> irisOfEntities = new HashMap<String, String>();

		// A null strategy means Progressive.
		if (ts == null) {
			ts = TransformationStrategy.Progressive;
		}

		// Namespace of the removed_axiom and added_axiom annotation properties, which record
		// changed axioms when addAnnotationsForRemovedAddedAxioms is true.
		String annotationNS = "http://annotations.example/patomat/PatternAnnotation.owl#";

		// Prefixes are set before the save further down, so they reach the saved file and the
		// reloaded copy.
		for (String s : newNamespaces.keySet()) {
			if (debuggingOutput) {
				System.out.println(s + "," + newNamespaces.get(s));
			}
			setNewPrefix(s, newNamespaces.get(s));
		}

		// Under the three Radical strategies, classes due for removal are handled first, while
		// every axiom that mentions them is still present.
		if ((ts.equals(TransformationStrategy.Radical))
				|| (ts.equals(TransformationStrategy.RadicalKeep))
				|| (ts.equals(TransformationStrategy.RadicalRemove)))

		{

			try {

				OWLClass clss;

				List<AddAxiom> newAxioms = new ArrayList<AddAxiom>();
				List<AddAxiom> newAnnotatedAxioms = new ArrayList<AddAxiom>();

				Entity e;
				Iterator iterator = removingEntities.iterator();
				while (iterator.hasNext()) {
					e = (Entity) iterator.next();

					switch (e.getType()) {
					case Class:
						clss = factory.getOWLClass(IRI.create(base
								+ e.getName()));
						OWLClass superClss = null;

						// Keeps the first named superclass in iteration order and skips anonymous
						// expressions; it stays null when the class has none.
						for (OWLClassExpression c : clss.getSuperClasses(ontology)) {
							if (c instanceof OWLClass) {
								superClss = (OWLClass) c;
								if (debuggingOutput) {
									System.out.println("superclass is "
											+ superClss);
								}
								break;
							}
						}

						// Built once per class. The same two annotations go into it for every
						// axiom, so each annotated copy of that class's axioms carries the same
						// pair.
						Set<OWLAnnotation> annotations = new TreeSet<OWLAnnotation>();
						for (OWLAxiom ax : clss.getReferencingAxioms(ontology)) {
							// RadicalKeep and RadicalRemove add an annotated copy of each axiom
							// that is not a declaration and leave the original in place. Under
							// RadicalRemove the entity remover later deletes both, since both
							// mention the class.
							if ((ts.equals(TransformationStrategy.RadicalKeep))
									|| (ts.equals(TransformationStrategy.RadicalRemove))) {
								if (ax instanceof OWLDeclarationAxiom) {
									;
								} else {
									OWLAnnotationProperty property = factory
											.getOWLAnnotationProperty(IRI
													.create(base
															+ "annotation:remove_warning_by"));
									OWLAnnotationValue annValue = factory
											.getOWLLiteral(tpLocation);
									annotations.add(factory.getOWLAnnotation(
											property, annValue));

									property = factory
											.getOWLAnnotationProperty(IRI
													.create(base
															+ "annotation:remove_warning_for"));
									annValue = IRI.create(clss.toStringID());
									annotations.add(factory.getOWLAnnotation(
											property, annValue));
									newAnnotatedAxioms.add(new AddAxiom(
											ontology, ax
													.getAnnotatedAxiom(annotations)));
								}

							} else if (ts.equals(TransformationStrategy.Radical)) {
								// Under Radical, each object property range or domain that refers
								// to the class gets a new axiom naming the superclass, or
								// owl:Thing when there is none. For example, with B SubClassOf A,
								// "hasX Range B" gains "hasX Range A", and the old axiom goes when
								// B is removed.
								if (ax instanceof OWLObjectPropertyRangeAxiom) {
									OWLAxiom axRangeNew = null;
									if (superClss == null) {
										axRangeNew = factory
												.getOWLObjectPropertyRangeAxiom(
														((OWLObjectPropertyRangeAxiom) ax)
																.getProperty(),
														factory.getOWLThing());
									} else {
										axRangeNew = factory
												.getOWLObjectPropertyRangeAxiom(
														((OWLObjectPropertyRangeAxiom) ax)
																.getProperty(),
														superClss);
									}
									newAxioms.add(new AddAxiom(ontology,
											axRangeNew));
								} else if (ax instanceof OWLObjectPropertyDomainAxiom) {
									OWLAxiom axDomainNew = null;
									if (superClss == null) {
										axDomainNew = factory
												.getOWLObjectPropertyDomainAxiom(
														((OWLObjectPropertyDomainAxiom) ax)
																.getProperty(),
														factory.getOWLThing());
									} else {
										axDomainNew = factory
												.getOWLObjectPropertyDomainAxiom(
														((OWLObjectPropertyDomainAxiom) ax)
																.getProperty(),
														superClss);
									}
									newAxioms.add(new AddAxiom(ontology,
											axDomainNew));
								}
							}
						}
						break;
					case ObjectProperty:
						break;
					case DatatypeProperty:
						break;
					case Individual:
						break;
					case Datatype:
						break;
					// Any other type lands here. The exception is caught by the outer
					// catch, which abandons the rest of the list and applies none of the changes
					// collected so far.
					default:
						throw new EntityTypeException(
								"Unrecognized entity type.");
					}

				}
				// Changes are applied only after the loop, so getReferencingAxioms sees the
				// ontology as it was before this step. The annotated copies are applied before the
				// new domain and range axioms.
				if (newAnnotatedAxioms != null) {
					manager.applyChanges(newAnnotatedAxioms);
				}
				if (newAxioms != null) {
					manager.applyChanges(newAxioms);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Entity e;
		// Imported entities are declared before the save and reload, so the reload pulls in their
		// imports.
		if (!addingImportedEntities.isEmpty()) {

			AddImport importOntology = null;

			Iterator iterator = addingImportedEntities.iterator();
			while (iterator.hasNext()) {
				e = (Entity) iterator.next();
				String s = e.getName();
				Object o = null;

				if (debuggingOutput) {
					System.out
							.println(e.getName()
									+ " "
									+ e.getType().toString().trim());
				}

				// The name is used as the full IRI here, unlike the base-prefixed names elsewhere.
				if (e.getType().toString().equals("ObjectProperty")) {
					o = factory.getOWLObjectProperty(IRI.create(e.getName()));
				} else if (e.getType().toString().equals("DatatypeProperty")) {
					o = factory.getOWLDataProperty(IRI.create(e.getName()));
				} else if (e.getType().toString().equals("AnnotationProperty")) {
					o = factory.getOWLAnnotationProperty(IRI.create(e.getName()));
					if (debuggingOutput) {
						System.out.println("here here");
					}
				} else if (e.getType().toString().equals("Individual")) {
					o = factory.getOWLNamedIndividual(IRI.create(e.getName()));
				} else if (e.getType().toString().equals("Class")) {
					o = factory.getOWLClass(IRI.create(e.getName()));
				} else if (e.getType().toString().equals("Datatype")) {
					o = factory.getOWLDatatype(IRI.create(e.getName()));
				}

				if (s.indexOf("#") != -1) {
					s = s.substring(0, s.indexOf("#"));
				} else if (s.indexOf("/") != -1) {
					s = s.substring(0, s.lastIndexOf("/"));
				}

				if (!s.equals(url)) {
					OWLImportsDeclarationImpl importDeclaration = new OWLImportsDeclarationImpl(
							IRI.create(s));
					importOntology = new AddImport(ontology, importDeclaration);
					manager.applyChange(importOntology);
				}

				// The declaration is added whether or not an import was added.
				manager.applyChange(new AddAxiom(ontology, factory
						.getOWLDeclarationAxiom((OWLEntity) o)));

			}

		}

		String entityType = "";
		OWLAnnotationSubject subject = null;
		OWLAnnotationProperty predicate = null;
		OWLAnnotationValue annotationValue = null;
		OWLAnnotationAssertionAxiom annotationAxiom = null;
		AddAxiom axiomToAdd = null;

		// The order matters: save needs the ontology field, which finish then clears. finish also
		// removes the ontology from the manager, which lets the same ontology be loaded again from
		// ontology.owl. The empty argument only chooses saveOntology's branch, and both branches
		// write the same file.
		saveOntology("");

		finish();

		// Loading also loads any imports declared above; an import that cannot be resolved is
		// skipped, its declaration stays. The short form provider below is built from this copy's
		// imports closure, so imported entities can be named by short form in the axiom strings.
		try {

			setOntology(manager.loadOntologyFromOntologyDocument(new IRIDocumentSource(IRI
					.create("file://" + this.workingDirectory + "ontology.owl")),
					new OWLOntologyLoaderConfiguration().setMissingImportHandlingStrategy(MissingImportHandlingStrategy.SILENT)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The short form provider turns the short names written in the axiom strings into
		// entities, imported ones included, for both parsers below.
		Set<OWLOntology> importsClosure = getOntology().getImportsClosure();
		// A bidirectional short form provider - do this
		// once and reuse for quicker access.
		ShortFormProvider shortFormProvider = new SimpleShortFormProvider();
		BidirectionalShortFormProvider bidiShortFormProvider = new BidirectionalShortFormProviderAdapter(
				manager, importsClosure, shortFormProvider);
		// Set up the real entity checker based on a short form provider.
		OWLEntityChecker entityChecker = new ShortFormEntityChecker(
				bidiShortFormProvider);

		// Conservative skips axiom removal; it also skips the Radical steps, so under it only
		// imports, renames, entity additions and axiom additions take effect.
		if (!ts.equals(TransformationStrategy.Conservative)) {

			if (!removingAxioms2.isEmpty()) {

				// When requested, the removed_axiom property is declared once and each removal
				// string becomes an ontology annotation with that string as its literal, before
				// any axiom is removed.
				if (addAnnotationsForRemovedAddedAxioms) {
					Set<OWLAxiom> axioms2 = new TreeSet<OWLAxiom>();

					if (debuggingOutput) {
						System.out.println("Removed axioms:");
					}

					if (removingAxioms2.size() > 0) {
						OWLAnnotationProperty property = factory.getOWLAnnotationProperty(IRI
								.create(annotationNS + "removed_axiom"));

						manager.applyChange(new AddAxiom(ontology, factory
								.getOWLDeclarationAxiom(property)));
					}

					for (String s : removingAxioms2) {

						if (debuggingOutput) {
							System.out.println(s);
						}

						OWLAnnotationProperty property = factory.getOWLAnnotationProperty(IRI
								.create(annotationNS + "removed_axiom"));

						OWLAnnotationValue annValue = factory.getOWLLiteral(s);

						manager.applyChange(new AddOntologyAnnotation(ontology, factory.getOWLAnnotation(property, annValue)));

					}
				}

				// The same short name loops run over classes, individuals, object properties, data
				// properties, annotation properties and datatypes, in that order. When two
				// entities share a short name, the later kind wins in irisOfEntities while
				// listOfEntities holds the name once.
				for (OWLClass c : ontology.getClassesInSignature()) {
					{
						String s;
						if (c.toStringID().indexOf("#") != -1) {
							s = c.toStringID().substring(
									c.toStringID().indexOf("#") + 1);
						} else {
							s = c.toStringID().substring(
									c.toStringID().lastIndexOf("/") + 1);
						}

						listOfEntities.add(s);
						irisOfEntities.put(s, c.toString());
					}
				}

				for (OWLNamedIndividual i : ontology.getIndividualsInSignature()) {
					{
						String s;
						if (i.toStringID().indexOf("#") != -1) {
							s = i.toStringID().substring(
									i.toStringID().indexOf("#") + 1);
						} else {
							s = i.toStringID().substring(
									i.toStringID().lastIndexOf("/") + 1);
						}
						listOfEntities.add(s);
						irisOfEntities.put(s, i.toString());
					}
				}

				for (OWLObjectProperty op : ontology
						.getObjectPropertiesInSignature()) {
					{
						String s;
						if (op.toStringID().indexOf("#") != -1) {
							s = op.toStringID().substring(
									op.toStringID().indexOf("#") + 1);
						} else {
							s = op.toStringID().substring(
									op.toStringID().lastIndexOf("/") + 1);
						}
						listOfEntities.add(s);
						irisOfEntities.put(s, op.toString());
					}
				}

				for (OWLDataProperty dp : ontology
						.getDataPropertiesInSignature()) {
					{
						String s;
						if (dp.toStringID().indexOf("#") != -1) {
							s = dp.toStringID().substring(
									dp.toStringID().indexOf("#") + 1);
						} else {
							s = dp.toStringID().substring(
									dp.toStringID().lastIndexOf("/") + 1);
						}
						listOfEntities.add(s);
						irisOfEntities.put(s, dp.toString());
					}
				}

				for (OWLAnnotationProperty dp : ontology
						.getAnnotationPropertiesInSignature()) {
					{
						String s;
						if (dp.toStringID().indexOf("#") != -1) {
							s = dp.toStringID().substring(
									dp.toStringID().indexOf("#") + 1);
						} else {
							s = dp.toStringID().substring(
									dp.toStringID().lastIndexOf("/") + 1);
						}
						listOfEntities.add(s);
						irisOfEntities.put(s, dp.toString());
					}
				}

				for (OWLDatatype dp : ontology.getDatatypesInSignature()) {
					{
						String s;
						if (dp.toStringID().indexOf("#") != -1) {
							s = dp.toStringID().substring(
									dp.toStringID().indexOf("#") + 1);
						} else {
							s = dp.toStringID().substring(
									dp.toStringID().lastIndexOf("/") + 1);
						}
						listOfEntities.add(s);
						irisOfEntities.put(s, dp.toString());
					}
				}

				if (debuggingOutput) {
					System.out.println("axioms removing:");
				}
				if (debuggingOutput) {
					System.out.println(removingAxioms2.toString());
				}

				for (String s : removingAxioms2) {

					if (s.indexOf(" ns:") != -1) {
						String t = s.substring(s.indexOf(" ns:") + 4);
						if (irisOfEntities.get(t) != null) {
							s = s.replaceAll(" ns:" + t,
									" " + irisOfEntities.get(t));
						} else {
							s = s.replaceAll(" ns:", " ");
						}
					}

					if (debuggingOutput) {
						System.out.println("frame:" + s);
					}

					// The checker maps any ontology name in a frame to the working ontology, so
					// parsed axioms are tied to it.
					OWLChecker ontologyChecker = new OWLChecker(ontology);

					ManchesterOWLSyntaxFramesParser frameParser = new ManchesterOWLSyntaxFramesParser(
							manager.getOWLDataFactory(), entityChecker);

					frameParser.setDefaultOntology(ontology);

					frameParser.setOWLEntityChecker(entityChecker);

					frameParser.setOWLOntologyChecker(ontologyChecker);

					Set<OntologyAxiomPair> axioms2 = new HashSet<OntologyAxiomPair>();

					try {

						axioms2 = frameParser.parse(s);

						Iterator<OntologyAxiomPair> parsedAxioms2 = axioms2
								.iterator();

						OntologyAxiomPair p;

						while (parsedAxioms2.hasNext()) {
							p = parsedAxioms2.next();

							// Declarations parsed from the frame are kept, so the entity stays
							// declared after its axioms go.
							if (!(p.getAxiom() instanceof OWLDeclarationAxiom)) {
								manager.applyChange(new RemoveAxiom(ontology, p
										.getAxiom()));
							}
						}
					} catch (ParserException exc) {
						if (debuggingOutput) {
							exc.printStackTrace();
						}
						// can occur when s is a single axiom and not a frame
						ManchesterOWLSyntaxEditorParser parser = new ManchesterOWLSyntaxEditorParser(
								manager.getOWLDataFactory(), s);

						parser.setDefaultOntology(ontology);

						parser.setOWLEntityChecker(entityChecker);

						OWLAxiom axiom;

						try {
							// If the string does not parse as a single axiom either, the failure
							// is printed and the string is skipped.
							axiom = parser.parseAxiom();
							manager.applyChange(new RemoveAxiom(ontology,
									axiom));

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
			}

			// Cleared so the lists can be rebuilt after removals, renames and additions have
			// changed the signature.
			listOfEntities.clear();
			irisOfEntities.clear();
		}

		if ((ts.equals(TransformationStrategy.Radical))
				|| (ts.equals(TransformationStrategy.RadicalRemove))) {

			// The remover collects changes for each entity's declaration and every axiom that
			// refers to it; nothing changes until the changes are applied after the loop.
			OWLEntityRemover remover = new OWLEntityRemover(manager,
					Collections.singleton(ontology));

			Iterator iterator = removingEntities.iterator();
			while (iterator.hasNext()) {
				e = (Entity) iterator.next();

				try {

					switch (e.getType()) {
					case Class:
						// Entity IRIs are base plus the short name. A failure for one entity is
						// printed and the others still go ahead.
						remover.visit(factory.getOWLClass(IRI.create(base
								+ e.getName())));
						break;
					case ObjectProperty:
						remover.visit(factory.getOWLObjectProperty(IRI
								.create(base + e.getName())));
						break;
					case DatatypeProperty:
						remover.visit(factory.getOWLDataProperty(IRI
								.create(base + e.getName())));
						break;
					case Individual:
						remover.visit(factory.getOWLNamedIndividual(IRI
								.create(base + e.getName())));
						break;
					case Datatype:
						remover.visit(factory.getOWLDatatype(IRI.create(base
								+ e.getName())));
						break;
					default:
						throw new EntityTypeException(
								"Unrecognized entity type.");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// All collected removals are applied in one batch, after the axiom removal above and
			// before renaming.
			manager.applyChanges(remover.getChanges());
		}

		OWLEntityRenamer renamer = new OWLEntityRenamer(manager,
				Collections.singleton(ontology));

		OWLEntity entity = null;
		Object owlEntity;
		for (Entity entry : renamingEntitiesInstructions.keySet()) {

			try {

				// Literal entries are skipped with continue; an unknown type throws, and the
				// exception is printed for that entry only.
				switch (entry.getType()) {
				case Class:
					if (debuggingOutput) {
						System.out.println(base
								+ renamingEntitiesInstructions.get(entry));
					}
					owlEntity = factory.getOWLClass(IRI.create(base
							+ entry.getName()));
					break;
				case ObjectProperty:
					owlEntity = factory.getOWLObjectProperty(IRI.create(base
							+ entry.getName()));
					break;
				case DatatypeProperty:
					owlEntity = factory.getOWLDataProperty(IRI.create(base
							+ entry.getName()));
					break;
				case Individual:
					owlEntity = factory.getOWLNamedIndividual(IRI.create(base
							+ entry.getName()));
					break;
				case Literal:
					owlEntity = null;
					continue;
				case Datatype:
					owlEntity = factory.getOWLDatatype(IRI.create(base
							+ entry.getName()));
					break;
				default:
					throw new EntityTypeException("Unrecognized entity type.");

				}
				if (debuggingOutput) {
					System.out.println(owlEntity + ":"
							+ renamingEntitiesInstructions.get(entry));
				}

				if (debuggingOutput) {
					System.out.println(base);
				}

				if (debuggingOutput) {
					System.out.println(owlEntity + ":"
							+ renamingEntitiesInstructions.get(entry));
				}

				// Every axiom using the old IRI gets the new one, e.g. (Person, Class) to "Human"
				// moves base + "Person" to base + "Human".
				manager.applyChanges(renamer
						.changeIRI((OWLEntity) owlEntity, IRI.create(base
								+ renamingEntitiesInstructions.get(entry))));

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		Object o;

		// Additions run after renaming. A new name equal to a renamed one refers to the renamed
		// entity.
		for (Entity entry : addingEntities) {
			o = null;
			try {
				switch (entry.getType()) {
				case Class:
					o = factory.getOWLClass(IRI.create(base + entry.getName()));
					break;
				case ObjectProperty:
					o = factory.getOWLObjectProperty(IRI.create(base
							+ entry.getName()));
					break;
				case DatatypeProperty:
					o = factory.getOWLDataProperty(IRI.create(base
							+ entry.getName()));
					break;
				case Individual:
					o = factory.getOWLNamedIndividual(IRI.create(base
							+ entry.getName()));
					break;
				case Literal:
					break;
				case AnonymousIndividual:
					factory.getOWLAnonymousIndividual(base + entry.getName());
					break;
				case Datatype:
					o = factory.getOWLDatatype(IRI.create(base + entry.getName()));
					break;
				default:
					throw new EntityTypeException("Unrecognized entity type.");
				}

				// Literals get no declaration axiom; every other entry is declared under base.
				if (entry.getType() != OntologyPattern.EntityType.Literal) {
					manager.applyChange(new AddAxiom(ontology, factory
							.getOWLDeclarationAxiom((OWLEntity) o)));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The lists are rebuilt from the signature as it stands after removal, renaming and
		// addition, so the token check below accepts new names and rejects removed or old ones.
		for (OWLClass c : ontology.getClassesInSignature()) {
			{
				String s;
				if (c.toStringID().indexOf("#") != -1) {
					s = c.toStringID()
							.substring(c.toStringID().indexOf("#") + 1);
				} else {
					s = c.toStringID().substring(
							c.toStringID().lastIndexOf("/") + 1);
				}

				listOfEntities.add(s);
				irisOfEntities.put(s, c.toString());
			}
		}

		for (OWLNamedIndividual i : ontology.getIndividualsInSignature()) {
			{
				String s;
				if (i.toStringID().indexOf("#") != -1) {
					s = i.toStringID().substring(
							i.toStringID().indexOf("#") + 1);
				} else {
					s = i.toStringID().substring(
							i.toStringID().lastIndexOf("/") + 1);
				}
				listOfEntities.add(s);
				irisOfEntities.put(s, i.toString());
			}
		}

		for (OWLObjectProperty op : ontology.getObjectPropertiesInSignature()) {
			{
				String s;
				if (op.toStringID().indexOf("#") != -1) {
					s = op.toStringID().substring(
							op.toStringID().indexOf("#") + 1);
				} else {
					s = op.toStringID().substring(
							op.toStringID().lastIndexOf("/") + 1);
				}
				listOfEntities.add(s);
				irisOfEntities.put(s, op.toString());
			}
		}

		for (OWLDataProperty dp : ontology.getDataPropertiesInSignature()) {
			{
				String s;
				if (dp.toStringID().indexOf("#") != -1) {
					s = dp.toStringID().substring(
							dp.toStringID().indexOf("#") + 1);
				} else {
					s = dp.toStringID().substring(
							dp.toStringID().lastIndexOf("/") + 1);
				}
				listOfEntities.add(s);
				irisOfEntities.put(s, dp.toString());
			}
		}

		for (OWLAnnotationProperty dp : ontology
				.getAnnotationPropertiesInSignature()) {
			{
				String s;
				if (dp.toStringID().indexOf("#") != -1) {
					s = dp.toStringID().substring(
							dp.toStringID().indexOf("#") + 1);
				} else {
					s = dp.toStringID().substring(
							dp.toStringID().lastIndexOf("/") + 1);
				}
				listOfEntities.add(s);
				irisOfEntities.put(s, dp.toString());
			}
		}

		for (OWLDatatype dp : ontology.getDatatypesInSignature()) {
			{
				String s;
				if (dp.toStringID().indexOf("#") != -1) {
					s = dp.toStringID().substring(
							dp.toStringID().indexOf("#") + 1);
				} else {
					s = dp.toStringID().substring(
							dp.toStringID().lastIndexOf("/") + 1);
				}
				listOfEntities.add(s);
				irisOfEntities.put(s, dp.toString());
			}
		}

		if (debuggingOutput) {
			System.out.println("List of entities:");
		}

		if (debuggingOutput) {
			System.out.println(listOfEntities);
		}

		if (!addingAxioms2.isEmpty()) {

			// When requested, the added_axiom property is declared once and each addition string
			// is recorded as an ontology annotation, whether or not it passes the token check
			// below.
			if (addAnnotationsForRemovedAddedAxioms) {
				Set<OWLAxiom> axioms2 = new TreeSet<OWLAxiom>();

				if (debuggingOutput) {
					System.out.println("Added axioms:");
				}

				if (addingAxioms2.size() > 0) {
					OWLAnnotationProperty property = factory.getOWLAnnotationProperty(IRI
							.create(annotationNS + "added_axiom"));

					manager.applyChange(new AddAxiom(ontology, factory
							.getOWLDeclarationAxiom(property)));
				}

				for (String s : addingAxioms2) {

					if (debuggingOutput) {
						System.out.println(s);
					}

					OWLAnnotationProperty property = factory.getOWLAnnotationProperty(IRI
							.create(annotationNS + "added_axiom"));

					OWLAnnotationValue annValue = factory.getOWLLiteral(s);

					manager.applyChange(new AddOntologyAnnotation(ontology,
							factory.getOWLAnnotation(property, annValue)));
				}
			}

			if (debuggingOutput) {
				System.out.println("axioms adding:");
			}
			if (debuggingOutput) {
				System.out.println(addingAxioms2);
			}

			boolean addAxiom = true;

			for (String s : addingAxioms2) {

				// Uses the same " ns:" substitution as axiom removal.
				if (s.indexOf(" ns:") != -1) {
					String t = s.substring(s.indexOf(" ns:") + 4);
					if (irisOfEntities.get(t) != null) {
						s = s.replaceAll(" ns:" + t,
								" " + irisOfEntities.get(t));
					} else {
						s = s.replaceAll(" ns:", " ");
					}
				}

				// Splits the string on spaces and strips round and square brackets from each
				// token. Every token must be a Manchester keyword, a quoted literal, owl:Thing or
				// Thing, a comma, empty, or a short name now in the ontology. For example, "Class:
				// A SubClassOf: hasPart some B" is skipped once B has been removed.
				StringTokenizer st = new StringTokenizer(s, " ");

				while (st.hasMoreTokens()) {
					addAxiom = true;

					String next = st.nextToken();
					next = next.replaceAll("\\(", "").replaceAll("\\)", "")
							.replaceAll("\\[", "").replaceAll("\\]", "");
					// Tokens after "Annotations:" are not checked at all.
					if (next.equals("Annotations:")) {
						break;
					}

					// Manchester Syntax keywords, literals and known entities are accepted
					else if (next.trim().equals("Class:")
							|| next.equals("SubClassOf:")
							|| next.equals("EquivalentClasses:")
							|| next.equals("EquivalentProperties:")
							|| next.equals("EquivalentTo:") || next.equals("some")
							|| next.equals("and") || next.equals("or") || next.equals("not")
							|| next.equals("Individual:") || next.equals("Types:")
							|| next.equals("Annotations:") || next.equals("Facts:")
							|| next.matches("\".*\"")
							|| next.trim().equals("ObjectProperty:")
							|| next.trim().equals("DataProperty:")
							|| next.trim().equals("AnnotationProperty:")
							|| next.trim().equals("SubPropertyOf:")
							|| next.trim().equals("SameIndividual:")
							|| next.trim().equals("DifferentIndividuals:")
							|| next.trim().equals("DisjointWith:")
							|| next.trim().equals("DisjointUnionOf:")
							|| next.trim().equals("DisjointProperties:")
							|| next.trim().equals("DisjointClasses:")
							|| next.trim().equals("HasKey:")
							|| next.trim().equals("Domain:")
							|| next.trim().equals("exactly")
							|| next.trim().equals("max") || next.trim().equals("min")
							|| next.trim().equals("only")
							|| next.trim().equals("value")
							|| next.trim().equals("Range:")
							|| next.trim().equals("Characteristics:")
							|| next.trim().equals("float")
							|| next.trim().equals("string")
							|| next.trim().equals("integer")
							|| next.trim().equals("integer>=")
							|| next.trim().equals("decimal")
							|| next.trim().equals("integer<")
							|| next.trim().equals("self") || next.trim().equals("o")
							|| next.trim().equals("inverse")
							|| next.trim().equals("InverseOf:")
							|| next.trim().equals("SameAs:")
							|| next.trim().equals("SubPropertyChain:")
							|| next.trim().equals("DifferentFrom:")
							|| next.trim().equals(",")

							|| (next.trim().equals("Thing") || next
									.trim().equals("owl:Thing"))
							|| next.trim().equals("") || listOfEntities.contains(next
								.trim())) {

						;

					} else {
						if (debuggingOutput) {
							System.out.println("neni na seznamu:" + next);
						}
						// A single unknown token rejects the whole string; it is neither parsed
						// nor added.
						addAxiom = false;
						break;
					}
				}

				// Accepted strings are parsed as a frame first; non-declaration axioms are added,
				// and a frame parse error falls back to the single-axiom parser.
				if (addAxiom) {

					Set<OntologyAxiomPair> axioms = new HashSet<OntologyAxiomPair>();

					OWLChecker ontologyChecker = new OWLChecker(ontology);

					ManchesterOWLSyntaxFramesParser frameParser = new ManchesterOWLSyntaxFramesParser(
							manager.getOWLDataFactory(), entityChecker);

					frameParser.setDefaultOntology(ontology);

					frameParser.setOWLEntityChecker(entityChecker);

					frameParser.setOWLOntologyChecker(ontologyChecker);

					try {
						if (debuggingOutput) {
							System.out.println("frame:" + s);
						}
						axioms = frameParser.parse(s);
						if (debuggingOutput) {
							System.out.println("frame:" + axioms.size());
						}

						Iterator<OntologyAxiomPair> parsedAxioms = axioms
								.iterator();

						OntologyAxiomPair p;

						while (parsedAxioms.hasNext()) {
							p = parsedAxioms.next();
							if (debuggingOutput) {
								System.out.println("frame:" + p.getAxiom()
										+ " in " + p.getOntology());
							}
							if (!(p.getAxiom() instanceof OWLDeclarationAxiom)) {
								manager.applyChange(new AddAxiom(ontology, p
										.getAxiom()));
							}
						}
					} catch (ParserException exc) {
						if (debuggingOutput) {
							exc.printStackTrace();
						}
						// can occur when s is a single axiom and not a frame
						ManchesterOWLSyntaxEditorParser parser = new ManchesterOWLSyntaxEditorParser(
								manager.getOWLDataFactory(), s);

						parser.setDefaultOntology(ontology);

						parser.setOWLEntityChecker(entityChecker);

						OWLAxiom axiom;

						try {
							// A string that fails both parsers is printed and skipped; the other
							// strings are still processed.
							axiom = parser.parseAxiom();
							manager.applyChange(new AddAxiom(ontology, axiom));
						} catch (Exception exce) {
							exce.printStackTrace();
						}

					}
				}
			}
		}
		// The reloaded, changed ontology is reached through getOntology, not through this return
		// value.
		return null;
	}

	/**
	 * This method preprocesses the ontology before the main transformations are
	 * performed: conjunctions in superclasses are split into separate
	 * subclass axioms, disjointness is stated pairwise and disjoint unions are
	 * replaced by disjoint and equivalent classes axioms.
	 */
	@Override
	public void preprocessOntology() {
		// splitting conjunctions on the right-hand sides of axioms
		List<AddAxiom> addAxioms = new ArrayList<AddAxiom>();
		// Changes are collected while the class signature is being traversed and applied at the
		// end, so the ontology does not change during iteration.
		List<RemoveAxiom> removeAxioms = new ArrayList<RemoveAxiom>();

		for (OWLClass cls : ontology.getClassesInSignature()) {

			for (OWLClassExpression exp : cls.getEquivalentClasses(ontology)) {
				if (exp instanceof OWLDisjointUnionAxiom) {
					if (debuggingOutput) {
						System.out.println("DisjointUnionOf " + exp);
					}
					Set<OWLClassExpression> allOperands = ((OWLObjectUnionOf) exp)
							.getOperands();
					for (OWLClassExpression operand : allOperands) {
						if (debuggingOutput) {
							System.out.println(" " + operand);
						}
					}
				}
			}

			for (OWLClassExpression exp : cls.getSuperClasses(ontology)) {

				// "A SubClassOf B and C" becomes "A SubClassOf B" and "A SubClassOf C", and the
				// conjunction axiom is removed.
				if (exp instanceof OWLObjectIntersectionOf) {
					Set<OWLClassExpression> allOperands = ((OWLObjectIntersectionOf) exp)
							.getOperands();
					for (OWLClassExpression operand : allOperands) {
						addAxioms.add(new AddAxiom(ontology, factory
								.getOWLSubClassOfAxiom(cls, operand)));
					}

					removeAxioms.add(new RemoveAxiom(ontology, factory
							.getOWLSubClassOfAxiom(cls, exp)));
				}

				if (exp instanceof OWLDisjointUnionAxiom) {
					if (debuggingOutput) {
						System.out.println("DisjointUnionOf " + exp);
					}
					Set<OWLClassExpression> allOperands = ((OWLObjectUnionOf) exp)
							.getOperands();
					for (OWLClassExpression operand : allOperands) {
						if (debuggingOutput) {
							System.out.println(" " + operand);
						}
					}
				}

			}

			// Pairwise axioms are added, also with anonymous disjoint expressions, and the original
			// n-ary axiom stays. A pair met from both sides yields the same axiom, which the
			// ontology holds once.
			for (OWLClassExpression exp : cls.getDisjointClasses(ontology)) {

				addAxioms.add(new AddAxiom(ontology, factory
						.getOWLDisjointClassesAxiom(cls, exp)));
			}

			// Each DisjointUnion(A, B, C) becomes DisjointClasses(B, C) and EquivalentClasses(A, B
			// or C), and the disjoint union axiom is removed.
			for (OWLDisjointUnionAxiom disUn : ontology
					.getDisjointUnionAxioms(cls)) {
				addAxioms.add(new AddAxiom(ontology, disUn
						.getOWLDisjointClassesAxiom()));
				addAxioms.add(new AddAxiom(ontology, disUn
						.getOWLEquivalentClassesAxiom()));
				removeAxioms.add(new RemoveAxiom(ontology, disUn));
			}
		}

		// Additions are applied before removals.
		manager.applyChanges(addAxioms);
		manager.applyChanges(removeAxioms);

	}

	/**
	 * This method adjusts the ontology to the OWL 2 EL profile. Axioms that
	 * exceed OWL 2 EL are reported and removed from the ontology.
	 */
	@Override
	public void adjustOWLProfile() {

		// adjusting the ontology to OWL 2 profile
		List<RemoveAxiom> removeAxioms = new ArrayList<RemoveAxiom>();
		// Checks the whole ontology against the OWL 2 EL profile.
		OWL2ELProfile profile = new OWL2ELProfile();
		OWLProfileReport report = profile.checkOntology(ontology);
		System.out
				.println("The following axioms are more expressive than OWL2 EL. They are removed from the ontology:");
		int i = 0;
		// Violations are numbered from 1. A violation with no axiom attached is printed but causes
		// no removal.
		for (OWLProfileViolation v : report.getViolations()) {
			i++;
			System.out.println(i + ".:" + v + "\n");
			if (v.getAxiom() != null) {
				removeAxioms.add(new RemoveAxiom(ontology, v.getAxiom()));

			}

		}
		// All removals are applied together after the report has been printed.
		manager.applyChanges(removeAxioms);
	}

	/**
	 * This method saves the ontology modified by the OntologyTransformationImpl
	 * instance to the file ontology.owl in the working directory.
	 *
	 * @param url
	 *            The URI of the ontology; only used for debugging output.
	 */
	@Override
	public void saveOntology(String url) {
		try {
			// Both branches write to ontology.owl in the working directory; the argument only
			// decides which debug trace is printed.
			if (url.matches("^file.*")) {
				if (debuggingOutput) {
					System.out.println(url.substring(url.lastIndexOf("/") + 1,
							url.indexOf(".")));
				}
				manager.saveOntology(ontology,
						IRI.create("file://" + this.workingDirectory + "ontology.owl"));
			} else {
				if (debuggingOutput) {
					System.out.println("URL:" + this.url);
				}
				if (debuggingOutput) {
					System.out.println(this.url);
				}
				manager.saveOntology(ontology,
						IRI.create("file://" + this.workingDirectory + "ontology.owl"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method returns the content of the saved ontology file from the
	 * working directory.
	 *
	 * @return A string representation of the modified ontology, or "error" if
	 *         it cannot be read.
	 */
	@Override
	public String printOntology() {
		String s;
		try {
			// Reads the file, not the ontology in memory, so it shows the state of the last
			// saveOntology call. transformOntology saves before its axiom and entity steps, so
			// save again after it to see the result here.
			s = URLGrabber.getDocumentAsString("file://" + this.workingDirectory
					+ "ontology.owl");
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}

	/**
	 * This method gives the full path to the WordNet dictionary used by the
	 * linguistic preprocessing feature.
	 *
	 * @return A full path to the WordNet dictionary.
	 */
	@Override
	public String getDictionaryPath() {
		return dictionaryPath;
	}

	/**
	 * This method returns the path to the POS tagging models used by the
	 * linguistic preprocessing feature.
	 *
	 * @return A local path to the directory with POS tagging models.
	 */
	@Override
	public String getModelsPath() {
		return modelsPath;
	}

	/**
	 * This method returns the OWL ontology stored in the OntologyTransformation
	 * instance. The ontology can be returned in an OWLOntology data format.
	 *
	 * @return An instance of OWLOntology.
	 */
	@Override
	public OWLOntology getOntology() {
		// Null after finish; after transformOntology it is the copy reloaded from ontology.owl.
		return ontology;
	}

	/**
	 * This method returns the OWLOntology Manager used with the
	 * OntologyTransformation instance.
	 *
	 * @return An instance of OWLOntologyManager.
	 */
	@Override
	public OWLOntologyManager getManager() {
		return manager;
	}

	/**
	 * This method finishes the work with the ontology by removing it from the
	 * OWL API manager.
	 */
	@Override
	public void finish() {
		// The ontology is removed from the manager and the field is nulled; transformOntology
		// relies on this to reload the saved file.
		manager.removeOntology(ontology);
		ontology = null;
	}

	/**
	 * The private class for checking ontologies in frames' roots; it always
	 * returns the wrapped ontology.
	 */
	private static class OWLChecker implements OWLOntologyChecker {

		private OWLOntology ontology;

		public OWLChecker(OWLOntology ontology) {
			this.ontology = ontology;
		}

		/**
		 * The name is ignored, so every ontology name met while parsing a frame resolves to the
		 * working ontology.
		 */
		public OWLOntology getOntology(String name) {
			return ontology;
		}
	}

}
