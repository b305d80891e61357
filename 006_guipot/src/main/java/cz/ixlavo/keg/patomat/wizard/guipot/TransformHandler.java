/*
 * Runs pattern detection and ontology transformation for one ontology and one transformation
 * pattern, and records which source entities the resulting target entities come from. Callers set
 * the ontology path and library folders, then call `setTP`. `setTP` builds the pattern object and
 * parses the same pattern file as XML into placeholder links. `getDetectedEntities` then gives
 * instances, and `transform` applies them one after another through a temporary file. While doing
 * so it fills four entity-link maps that `getLinks` and `getNtpLinks` read; before the first
 * `transform` those return empty sets.
 */
package cz.ixlavo.keg.patomat.wizard.guipot;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.naming.NameEntityImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.semanticweb.owlapi.model.OWLOntology;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransformHandler {
	/**
	 * Holds the instances from the last `getDetectedEntities` call.
	 */
	List<DetectedInstance> detInstances;
	String ontoURI;
	TransformationPattern tp1;
	String wordnetPath = null;
	String modelsPath = null;	
	
	
	/**
	 * Target entity name to source entity names, and the reverse below; both are rebuilt by each
	 * `transform` call.
	 */
	Links entityLinksTargetSrc; //Transformation pattern entity links
	Links entityLinksSrcTarget; //Transformation pattern entity links
	
	Links ntpLinksTargetSrc; //Naming pattern entity links
	Links ntpLinksSrcTarget; //Naming pattern entity links
	

	/**
	 * Target placeholder to the source placeholders it is bound to, read from the `eq`, `eqHet`
	 * and `ntp` elements of the pattern file.
	 */
	Links tpLinks; 	//Transformation pattern variable links
	Links ntpLinks; //Naming pattern variable links
	
	public void setOntologyURI(String pathToOnto) {
		ontoURI = pathToURI(pathToOnto);
	}
	
	/**
	 * Stores both paths even when they fail the check, and returns whether both folders look
	 * usable.
	 */
	public boolean setLibPaths(String wordnetPath, String modelsPath) {
		this.wordnetPath = wordnetPath;
		this.modelsPath = modelsPath;
		return (isCorrectPathConfigured());
	}
	
	/**
	 * WordNet is accepted when its folder has an entry whose name contains "dict", the models when
	 * theirs has one containing "left3words". A missing path or a non-directory lists as null and
	 * counts as not configured.
	 */
	private boolean isCorrectPathConfigured() {
		if ((wordnetPath == null) || (modelsPath == null)) return false;
		File dictFolder = new File(wordnetPath);
		File modelFolder = new File(modelsPath);
		
		String[] files = dictFolder.list();
		boolean wordnetOk = false;
		boolean modelsOk  = false;
		
		if (files != null) {
			for (String fileString : files) {
				if (fileString.contains("dict"))
					wordnetOk = true;
			}
				
		}
		
		files = modelFolder.list();
		if (files != null) {
			for (String fileString : files) {
				if (fileString.contains("left3words"))
					modelsOk  = true;
			}				
		}
		
		return wordnetOk && modelsOk;
	}
	
	public boolean isLibPathConfigured() {
		return isCorrectPathConfigured();
	}
	
	private String pathToURI(String path) {
		String URI = "file:///" + path;
		URI = URI.replace('\\', '/');
		return URI;
	}
	
	/**
	 * Encapsulates simple key-value binding with ability of 
	 * multiple values for one key. 
	 */
	public class Links {
		HashMap<String, Set<String>> tpLinks = new HashMap<String, Set<String>>();
		
		/**
		 * A leading "!" is dropped from both ends, so `put("!?A", "?B")` stores `?A` to `{?B}`.
		 * Repeated pairs collapse in the set.
		 */
		public void put(String from, String to) {
			if (from.startsWith("!")) {
				from = from.substring(1);
			}
			if (to.startsWith("!")) {
				to = to.substring(1);
			}
			
			Set<String> toLinks = tpLinks.get(from);
			if (toLinks == null) {
				toLinks = new HashSet<String>();
				toLinks.add(to);
				tpLinks.put(from, toLinks);
			}
			else { 
				toLinks.add(to);
			}	
		}
		/**
		 * An unknown key yields a new empty set that is not stored, so callers can loop over the
		 * result without a null check.
		 */
		public Set<String> get(String from) {
			Set<String> linksTo = tpLinks.get(from);
			if (linksTo == null) {
				linksTo = new HashSet<String>();
			}
			return linksTo;
		}
	}

	public void setTP(String tpURI)  {				
		// The pattern object and the XML parse below both read from the same `tpURI`.
		tp1 = new TransformationPatternImpl(tpURI);
		
		DocumentBuilder dBuilder = null;		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();		
		// do not resolve external entities or DTDs of the pattern file
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// A parser that rejects a feature only prints the error; parsing goes on with the
			// remaining settings.
			e.printStackTrace();
		}
		dbFactory.setXIncludeAware(false);
		dbFactory.setExpandEntityReferences(false);
		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {			
			e.printStackTrace();
		}
		
		
		// The link maps are replaced before parsing, so after a parse failure they are empty
		// rather than left over from an earlier pattern.
		tpLinks  = new Links();
		ntpLinks = new Links();
		
		Document doc = null;
		try {
			if (dBuilder != null) {
				doc = dBuilder.parse(tpURI);
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (doc != null) {
			
			// Each `eq` and `eqHet` element links its `op2` placeholder to its `op1` placeholder.
			// An element lacking either attribute throws a `NullPointerException`.
			NodeList bindings = doc.getElementsByTagName("eq");
			for (int i = 0; i < bindings.getLength(); i++) {
				tpLinks.put(bindings.item(i).getAttributes().getNamedItem("op2").getNodeValue(), 
							bindings.item(i).getAttributes().getNamedItem("op1").getNodeValue() );							
			}		
			bindings = doc.getElementsByTagName("eqHet");
			for (int i = 0; i < bindings.getLength(); i++) {
				tpLinks.put(bindings.item(i).getAttributes().getNamedItem("op2").getNodeValue(), 
						    bindings.item(i).getAttributes().getNamedItem("op1").getNodeValue() );							
			}					
			
			bindings = doc.getElementsByTagName("ntp");
			for (int i = 0; i < bindings.getLength(); i++) {
				List<String> ntpPlaceholders = new ArrayList<String>();
				// Every `?name` token in the naming text is collected; for the text `?A and ?B2`
				// these are `?A` and `?B2`.
				String strNtp = bindings.item(i).getFirstChild().getNodeValue();
				Pattern varPattern = Pattern.compile("(\\?[a-zA-Z0-9-_]*)");
				Matcher matcher = varPattern.matcher(strNtp);
				while (matcher.find()){
					ntpPlaceholders.add(matcher.group());
				}
				
				// Links the element's `entity` placeholder to each placeholder used in its naming
				// text.
				for (String srcPlaceholder: ntpPlaceholders) {
					ntpLinks.put(bindings.item(i).getAttributes().getNamedItem("entity").getNodeValue(), 
						    	 srcPlaceholder);
				}																
			}			
		}				
	}	
	
	/**
	 * Each binding string from detection becomes one instance. When `recursive` is set, each
	 * instance also adds the bindings found by a recursive query from it, except one whose text
	 * equals the instance's own. Duplicates between different instances are kept.
	 */
	public List<DetectedInstance> getDetectedEntities(boolean recursive) {
		OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl(wordnetPath, modelsPath);	
		List<String> bindingPlaceholders = detection.queryPatternNamingAspect2(tp1, ontoURI, true, true, false);
		detInstances = new ArrayList<DetectedInstance>();
		for (String binding : bindingPlaceholders) {				
			DetectedInstance instance = new DetectedInstance(binding);
			detInstances.add(instance);
		    if (recursive) {
		    	List<String> recursiveBindings = detection.recursiveQuery(instance.toString(), tp1, ontoURI, true);				
				for (String bindingRec : recursiveBindings) {
					DetectedInstance recursInstance = new DetectedInstance(bindingRec); 
					if (!recursInstance.toString().equals(instance.toString()))
						detInstances.add(new DetectedInstance(bindingRec));
				}
		    }			
		}
		return detInstances;
	
	}
	
	/**
	 * Instances are applied in order. The first reads the original ontology and each later one
	 * reads the temporary file the previous one saved, so the changes build on each other. Returns
	 * the ontology after the last instance, or null for an empty list.
	 */
	public OWLOntology transform(OntologyTransformation.TransformationStrategy strategy, List<DetectedInstance> instances,String tempTransfOntoPath ) {
		
		//clear mapping caches
		entityLinksTargetSrc = new Links();
		entityLinksSrcTarget = new Links();
		ntpLinksTargetSrc	 = new Links();
		ntpLinksSrcTarget	 = new Links();	
		
		OWLOntology transformedOnto = null;
		String transOntoPath = ontoURI;
		for (DetectedInstance instance : instances) {
			OntologyTransformation impl = new OntologyTransformationImpl(transOntoPath, wordnetPath, modelsPath);
			boolean POStagger = true;
			// A fresh instruction generator is built per instance, so instructions are
			// instantiated only from this instance's bindings.
			InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger, wordnetPath, modelsPath);
			ig.generateGeneralTransformationInstructions();
			ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(instance.bindingsXML), false);
			
			//cache mappings between source and target entities
			HashMap<String, String> destOpMappings = ig.getBindings();
			// getBindings gives each target placeholder its naming slot, e.g. [?B+Item]; the
			// naming engine turns the slot into the entity name for this instance.
			NameEntityImpl names = new NameEntityImpl(POStagger, wordnetPath, modelsPath);
			names.setBinding(instance.bindings);
			for (String var: destOpMappings.keySet()) {
				// Brackets, backslashes and double quotes are stripped before naming, so
				// `[?B+Item]` is passed as `?B+Item`.
				String targetEntity = names.getName(destOpMappings.get(var).replaceAll("[\\[\\]\\\\\"]", "")).toString();
				// Each source placeholder linked to this target placeholder is resolved through
				// the instance's own bindings and recorded in both directions.
				for (String srcVar : tpLinks.get(var)) {
					String srcEntity = instance.bindings.get(srcVar);
					entityLinksTargetSrc.put(targetEntity, srcEntity);
					entityLinksSrcTarget.put(srcEntity, targetEntity);
				}
				for (String srcVar : ntpLinks.get(var)) {					
					String srcEntity = instance.bindings.get(srcVar);
					ntpLinksTargetSrc.put(targetEntity, srcEntity);
					ntpLinksSrcTarget.put(srcEntity, targetEntity);
				}										
			}
						
			impl.setInstructions(ig.exportTransformationInstructions(false));
			impl.transformOntology(strategy, false);
			transformedOnto = (OWLOntology) impl.getOntology();
			// From now on the next instance reads the file saved just below.
			transOntoPath = pathToURI(tempTransfOntoPath);
			impl.saveOntology(tempTransfOntoPath);				
		}
		
		return transformedOnto;
	}
	
	public Set<String> getLinks(String entity, boolean isTarget) {
		// Null maps mean `transform` has not run yet, so an empty set is returned.
		if ((entityLinksSrcTarget == null) || entityLinksTargetSrc == null) {
			return new HashSet<String>();
		}
		
		if (isTarget)
			return entityLinksTargetSrc.get(entity);
		else 
			return entityLinksSrcTarget.get(entity);
	}
	
	public Set<String> getNtpLinks(String entity, boolean isTarget) {
		// Same guard for the naming-pattern links, which are also built only by `transform`.
		if ((ntpLinksSrcTarget == null) || (ntpLinksTargetSrc == null)) {
			return new HashSet<String>();
		}
		
		if (isTarget)
			return ntpLinksTargetSrc.get(entity);
		else 
			return ntpLinksSrcTarget.get(entity);
	}
	
}
