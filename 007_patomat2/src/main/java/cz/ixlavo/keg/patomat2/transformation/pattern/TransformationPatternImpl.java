/*
 * Reads a transformation pattern, either inline XML or a document fetched when the argument starts
 * with http or file, into two ontology patterns and a pattern transformation that links their
 * placeholders. setTP parses the XML with namespace awareness and takes prefix and URI pairs from
 * the DOCTYPE internal subset into both ontology patterns. It then runs XPath queries for
 * placeholders, entities, axioms, name detection patterns, links and ENP entries. Afterwards,
 * copyRecursiveAxiomsInTP unrolls recursive axioms one step per call, and
 * removeRecursiveAxiomsFromTP strips them out; both change the shared OP1, OP2 and PT objects in
 * place.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import com.sun.org.apache.xml.internal.utils.PrefixResolver;
import com.sun.org.apache.xml.internal.utils.PrefixResolverDefault;

import cz.ixlavo.keg.patomat.util.URLGrabber;
import cz.ixlavo.keg.patomat2.transformation.pattern.PatternTransformation.Type;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.ElementTraversal;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;


/**
 * Transformation Pattern
 * <p>Class representing a transformation pattern. It consists of two ontology patterns (op1, op2) and a pattern transformation (pt).
 */
public class TransformationPatternImpl implements TransformationPattern {

	/**
	 * Filled by setTP and changed in place by the recursion methods; the getters return these same
	 * objects, so changes made through them affect this pattern.
	 */
	private OntologyPattern OP1;
	private OntologyPattern OP2;
	private PatternTransformation PT;
	private String uri = "no uri";
	/**
	 * Gates the console prints in main and setTP.
	 */
	private boolean  debuggingOutput = false;


	/**
	 * Builds a pattern from an empty string and prints both ontology patterns only when
	 * debuggingOutput is set.
	 */
	public static void main(String[] args) {
		TransformationPatternImpl tp1 = new TransformationPatternImpl("");
		if (tp1.debuggingOutput) {
			System.out.println(tp1.getOP1());
		}
		
		if (tp1.debuggingOutput) {
			System.out.println(tp1.getOP2());
		}
	}

	/**
	 * The three parts are created before anything is read, so the getters never return null. Any
	 * exception from fetching or parsing is printed and swallowed, and the object is still
	 * constructed.
	 */
	public TransformationPatternImpl(String uriXML){
		OP1 = new OntologyPatternImpl();
		OP2 = new OntologyPatternImpl();
		PT = new PatternTransformationImpl();
		try{
			// matches needs the whole string to fit, so these patterns test for a prefix: an http
			// or file argument is fetched and kept as the location, and any other argument is
			// parsed as XML itself.
			if ((uriXML.matches("^http.*")) || (uriXML.matches("^file.*"))) {
				this.uri = uriXML;
				this.setTP(URLGrabber.getDocumentAsString(uriXML));
			} else {
				this.setTP(uriXML);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		
	}


	/**
	 * Remove all recursive axioms from the transformation pattern
	 */
	public void removeRecursiveAxiomsFromTP (){		
		OntologyPattern op1 = this.getOP1();
		OntologyPattern op2 = this.getOP2();
		PatternTransformation pt = this.getPT();


		// Both sets are taken before any removal, because op1 and OP1 (and op2 and OP2) are the
		// same objects that the removals below change.
		HashSet<String> OnlyRecursivePlaceholdersOP1 = op1.getOnlyRecursivePlaceholders();
		HashSet<String> OnlyRecursivePlaceholdersOP2 = op2.getOnlyRecursivePlaceholders();


		// Name detection patterns that use only recursive placeholders are dropped first. Next go
		// the placeholders themselves on both sides, and then the recursive axioms on each side.
		for(NameDetectionPattern ndp : op1.getNDPWithOnlyRecursivePlaceholders()) {
			OP1.removeNDPfromTP(ndp);
		}

		for (String placeholder : OnlyRecursivePlaceholdersOP1){
			OP1.removePlaceholder(placeholder);
		}

		for (String placeholder : OnlyRecursivePlaceholdersOP2){
			OP2.removePlaceholder(placeholder);
		}

		for (AxiomImpl ax : op1.getRecursiveAxioms()){
			OP1.removeAxiom(ax);
		}

		for (AxiomImpl ax : op2.getRecursiveAxioms()){
			OP2.removeAxiom(ax);
		}

		// Links are found by OP1-side placeholders, and each left-hand placeholder returned is
		// removed from every link type.
		for (String LHSplaceholder : pt.getLinksWithOnlyRecursivePlaceholders(OnlyRecursivePlaceholdersOP1)){
			pt.removeLinkFromAllTypes(LHSplaceholder);
		}

		// ENP entries are keyed by OP2 placeholders, so the entries for the removed OP2
		// placeholders are taken out of the map that getENP returns.
		for (String pl : OnlyRecursivePlaceholdersOP2){
			pt.getENP().remove(pl);
		}
	}

	/**
	 * Replicates recursive axioms from one side of the transformation pattern [once].
	 * Therefore it introduces new copies of placeholders and updates mappings resp.
	 */
	private HashMap<String,String> replicateRecursiveAxioms (OntologyPattern op, int numberOfReplication)
	{
		HashMap<String,String> results = new HashMap<String,String>(); // mapping between the new placeholders from this ontology pattern and placeholders from the original ontology pattern

		// Matches "?" followed by letters, digits or underscores, so "?A_1" is one placeholder; a
		// lone "?" also matches.
		Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");


		// Holds the placeholders of one axiom, sized by the axiom's length.
		String [] placeholders;
		String newPlaceholder1 = "";
		String newPlaceholder2 = "";

		// Each original recursive axiom is set non-recursive, and a new axiom built with true as
		// its second argument is added in its place.
		for (AxiomImpl ax : op.getRecursiveAxioms()){
			ax.setRecursive(false); // make a derecursivation
			Matcher matcher = pat.matcher(ax.getContent());
			// The content length is an upper bound on matches, since each match is at least one
			// character long; p ends as the count found.
			placeholders = new String[ax.getContent().length()];
			int p = 0;
			while (matcher.find()) {
				placeholders[p]= matcher.group();
				p++;
			}
			// With two placeholders, e.g. "Class: ?A SubClassOf: ?B" at replication 1, ?A maps to
			// ?AREC1 and the new axiom reads "Class: ?AREC1 SubClassOf: ?A ", hanging the copy
			// under the first placeholder.
			if ((p==2) && (ax.getContent().matches(".*SubClassOf.*"))){
				newPlaceholder1 = placeholders[0]+"REC"+numberOfReplication;
				results.put(placeholders[0],newPlaceholder1);
				newPlaceholder2 = placeholders[0];
				AxiomImpl ax1 = new AxiomImpl("Class: "+newPlaceholder1+" SubClassOf: "+newPlaceholder2+" ",true);
				op.addAxiom(ax1);

			} else 	if ((p==2) && (ax.getContent().matches(".*SubPropertyOf.*"))){
				newPlaceholder1 = placeholders[0]+"REC"+numberOfReplication;
				results.put(placeholders[0],newPlaceholder1);
				newPlaceholder2 = placeholders[0];
				results.put(placeholders[1],newPlaceholder2);
				AxiomImpl ax1 = new AxiomImpl("ObjectProperty: "+newPlaceholder1+" SubPropertyOf: "+newPlaceholder2+" ",true);
				op.addAxiom(ax1);

			} else {
				// Every placeholder gets the suffix; e.g. at replication 2, "?x" and "?y" become
				// "?xREC2" and "?yREC2". If a placeholder is found twice, the second pass changes
				// nothing, since \b does not match inside "?xREC2".
				String paxiom = ax.getContent();
				for (int i=0; i<p; i++)	{
					newPlaceholder1 = placeholders[i]+"REC"+numberOfReplication;
					results.put(placeholders[i],newPlaceholder1);
					// The backslash makes the leading "?" a literal in the regex; the rest of a
					// placeholder is word characters, so \b keeps a longer placeholder whole.
					paxiom = paxiom.replaceAll("\\"+placeholders[i]+"\\b",newPlaceholder1);
				}
				AxiomImpl ax1 = new AxiomImpl(paxiom,true);
				op.addAxiom(ax1);
			}
		}

		// Keys are the original placeholders. If several recursive axioms share one, the value
		// from the last axiom processed is kept.
		return results;		
	}


	/**
	 * Copy recursive axioms in the transformation pattern [once].
	 * This includes copies of axioms, copies of name detection patterns and copies of links.
	 */
	public void copyRecursiveAxiomsInTP (int numberOfReplication)
	{
		OntologyPattern op1 = this.getOP1();
		OntologyPattern op2 = this.getOP2();
		PatternTransformation pt = this.getPT();

		// Both sides are replicated first so that both mappings exist before links and ENP
		// entries, which pair OP1 with OP2 placeholders, are copied.
		HashMap<String,String> mappingPlaceholdersOP1 = replicateRecursiveAxioms(op1, numberOfReplication);
		HashMap<String,String> mappingPlaceholdersOP2 = replicateRecursiveAxioms(op2, numberOfReplication);


		// Each new placeholder takes the type of the placeholder it came from. In the
		// SubPropertyOf case a value can be an existing placeholder, which is passed to
		// addPlaceholder again.
		for (String plc : mappingPlaceholdersOP1.keySet()) {
			op1.addPlaceholder(mappingPlaceholdersOP1.get(plc),op1.getPlaceholderType(plc));
		}

		for (String plc : mappingPlaceholdersOP2.keySet()) {
			op2.addPlaceholder(mappingPlaceholdersOP2.get(plc),op2.getPlaceholderType(plc));
		}

		// NDP updates	for most specific op1
		for(NameDetectionPattern ndp : new ArrayList<NameDetectionPattern>(op1.getNameDetectionPatterns())) {
			// The outer loop walks a snapshot copy, so patterns added here are not revisited.
			// Because of the break, only the first mapped placeholder found in a pattern is
			// renamed in its single copy.
			for (String plc : mappingPlaceholdersOP1.keySet()) {
				if (ndp.getInvolvedPlaceholders().contains(plc)) {
					NameDetectionPattern ndp1 = new NameDetectionPatternImpl();
					// With ?A mapped to ?AREC1, the entity "?A" becomes "?AREC1" while "?AB" is
					// left unchanged, because \b fails between A and B.
					ndp1.setEntity1(ndp.getEntity1().replaceAll("\\"+plc+"\\b",mappingPlaceholdersOP1.get(plc)));  
					// An exist ndp has no entity2; its copy keeps it null.
					if (ndp.getEntity2() != null) ndp1.setEntity2(ndp.getEntity2().replaceAll("\\"+plc+"\\b",mappingPlaceholdersOP1.get(plc)));
					// Threshold, measure and pattern type are copied unchanged.
					ndp1.setThreshold(ndp.getThreshold());
					ndp1.setMeasureType(ndp.getMeasureType());
					ndp1.setNamePatternType(ndp.getNamePatternType());

					op1.addNameDetectionPattern(ndp1);
					break;
				}
			}
		}

		for (String plc : mappingPlaceholdersOP1.keySet()) {
			// eq, eqAnn and eqHet are checked in that order and the first hit wins; every copied
			// link keeps its kind and is added as any too.
			if (pt.getLinks(Type.eq).containsKey(plc)) {
				String s = pt.getLinks(Type.eq).get(plc);					
				// The right-hand side is the OP2 copy of the linked placeholder s, taken from the
				// OP2 mapping.
				pt.addLink(Type.eq, new String[] {mappingPlaceholdersOP1.get(plc)}, new String[] {mappingPlaceholdersOP2.get(s)});
				pt.addLink(Type.any, new String[] {mappingPlaceholdersOP1.get(plc)}, new String[] {mappingPlaceholdersOP2.get(s)});
			} else if (pt.getLinks(Type.eqAnn).containsKey(plc)) {
				String s = pt.getLinks(Type.eqAnn).get(plc);					
				pt.addLink(Type.eqAnn, new String[] {mappingPlaceholdersOP1.get(plc)}, new String[] {mappingPlaceholdersOP2.get(s)});
				pt.addLink(Type.any, new String[] {mappingPlaceholdersOP1.get(plc)}, new String[] {mappingPlaceholdersOP2.get(s)});
			} else if (pt.getLinks(Type.eqHet).containsKey(plc)) {
				String s = pt.getLinks(Type.eqHet).get(plc);					
				pt.addLink(Type.eqHet, new String[] {mappingPlaceholdersOP1.get(plc)}, new String[] {mappingPlaceholdersOP2.get(s)});
				pt.addLink(Type.any, new String[] {mappingPlaceholdersOP1.get(plc)}, new String[] {mappingPlaceholdersOP2.get(s)});
			}						
		}

		for (String plc : mappingPlaceholdersOP2.keySet()) {
			// For each replicated OP2 placeholder with an ENP entry, the entry's text is added
			// under the new OP2 name. If the text mentions a replicated OP1 placeholder, the first
			// such one found is renamed in the copy, e.g. "?A" becomes "?AREC1".
			if (pt.getENP().containsKey(plc.trim())) {
				String s = pt.getENP().get(plc);
				boolean doENP = true;
				for (String plc1 : mappingPlaceholdersOP1.keySet()) {
					// In this regex the "?" of plc1 follows ".*" and acts as a lazy quantifier, so
					// the test holds when the text contains the name without its "?".
					if (s.matches(".*"+plc1+".*")){
						pt.addENP(mappingPlaceholdersOP2.get(plc), s.replaceAll("\\"+plc1+"\\b", mappingPlaceholdersOP1.get(plc1)));
						doENP = false;
						break;
					}
				}
				// When no OP1 placeholder is found in the text, it is copied unchanged.
				if (doENP) {
					pt.addENP(mappingPlaceholdersOP2.get(plc), s);
				}
			}				
		}



	}


	/**
	 * Reads a transformation pattern from an XML string
	 * @param tp Input Document.
	 * @) Extracts declared namespaces.
	 * @) Reads ontology pattern 1 (op1): placeholders, axioms, optional axioms, name detection patterns.
	 * @) Reads ontology pattern 2 (op2): placeholders, axioms, optional axioms, name detection patterns. 
	 * @) Reads pattern transformation (pt): Links and equivalences between entities, specified equivalences.
	 */
	public void setTP(String tp) {

		// Namespace awareness is set because the XPath steps below are namespace-qualified.
		DocumentBuilderFactory dbf = DocumentBuilderFactoryImpl.newInstance();
		Document doc = null;
		dbf.setNamespaceAware(true);
		try{
			// internal entity declarations are still read, external ones are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			//Create DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();
			//Parse the content to Document object

			doc = db.parse (new InputSource(new StringReader(tp)));

			// Namespaces come from the raw text of the DOCTYPE internal subset, not from the
			// parsed entity nodes.
			DocumentType doctype = doc.getDoctype();


			if ((doctype!=null) && (doctype.getEntities() != null)) {
				doctype.getEntities().getLength();
				if (debuggingOutput) {
					System.out.println("reading namespaces from tp:");
				}
				String internal = doctype.getInternalSubset();
				if (internal != null) {
					StringTokenizer st = new StringTokenizer(doctype.getInternalSubset(),"\n");

					String prefix = "";
					String namespaceURI = "";
					while (st.hasMoreTokens()) {
						StringTokenizer st1 = new StringTokenizer(st.nextToken()," ");
						while (st1.hasMoreTokens()) {
							String name = st1.nextToken();
							if (!(name.matches(".*!ENTITY.*"))) {		
								if (name.matches(".*http://.*")) {
									namespaceURI = name.replaceAll("\'", "").replaceAll(">", "");
								} else {
									prefix = name;
								}
							}
						}
						// This runs once per line, even on lines without an entity, passing the
						// prefix and URI left from earlier lines, or empty strings before any were
						// seen.
						OP1.addNamespace(prefix,namespaceURI);	
						OP2.addNamespace(prefix,namespaceURI);	
					}
				}			
			} 

		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Prefixes are resolved against the namespace declarations in scope on the root element.
		final PrefixResolver resolver = new PrefixResolverDefault(doc.getDocumentElement());

		NamespaceContext ctx = new NamespaceContext(){
			public String getNamespaceURI(String prefix) {
				return resolver.getNamespaceForPrefix(prefix);
			}

			// Dummy implementation - not used!
			public Iterator getPrefixes(String val) {
				return null;
			}
			// Dummy implementation - not used!
			public String getPrefix(String uri) {
				return null;
			}   
		}; 

		XPath xpath = XPathFactory.newInstance().newXPath();

		xpath.setNamespaceContext(ctx);				

		// Each step has an empty prefix, so element names are resolved through getNamespaceURI
		// with the empty string.
		String expression = "/:tp/:op1/:entity_declarations/:placeholder";
		try {
			NodeList nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
				// Placeholders typed Axiom go to addPlaceholderAxiom and all others to
				// addPlaceholder; the op2 loop below has no such split.
				if (((Element)nodesOP.item(i)).getAttribute("type").equals("Axiom")) {
					OP1.addPlaceholderAxiom(nodesOP.item(i).getTextContent(),OntologyPatternImpl.getType(((Element)nodesOP.item(i)).getAttribute("type")));	

				} else {					
					OP1.addPlaceholder(nodesOP.item(i).getTextContent(),OntologyPatternImpl.getType(((Element)nodesOP.item(i)).getAttribute("type")));
				}	
			}


			expression = "/:tp/:op1/:entity_declarations/:entity";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
				OP1.addSpecifiedEntity(nodesOP.item(i).getTextContent(),OntologyPatternImpl.getType(((Element)nodesOP.item(i)).getAttribute("type")));	
			}

			expression = "/:tp/:op1/:axioms/:axiom";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
					AxiomImpl ax = new AxiomImpl();
					String axiom = nodesOP.item(i).getTextContent();
					
					// Commas, ")" and "}" get a leading space, and a space is added at the
					// end-of-input position. For example, "(?p some ?B)" becomes "(?p some ?B )",
					// so each placeholder is followed by a space.
					axiom = axiom.replaceAll(","," ,");
					axiom = axiom.replaceAll("\\)"," )");
					axiom = axiom.replaceAll("}"," }");
					axiom = axiom.replaceAll("$"," ");
					ax.setContent(axiom); 
										
					// An optional axiom is stored as an optional axiom string and is also added
					// below as a regular axiom.
					if (((Element)nodesOP.item(i)).getAttribute("optional").equals("yes")) {
						OP1.addOptionalAxiom(axiom);						
					}
					// Any value other than "true" makes the axiom non-recursive, including an
					// absent attribute, which getAttribute returns as an empty string.
					if (((Element)nodesOP.item(i)).getAttribute("recursive").equals("true")) {
						ax.setRecursive(true);						
					} else {
						ax.setRecursive(false);						
					}
					OP1.addAxiom(ax); 
			}

			// Only children named exist or comparison are read, and others are skipped.
			// getNodeName gives the qualified name, so a prefixed child would not match.
			expression = "/:tp/:op1/:ndp/*";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
				NameDetectionPattern ndp = new NameDetectionPatternImpl();
				if (nodesOP.item(i).getNodeName().equals("exist")) { 
					ndp.setNamePatternType(nodesOP.item(i).getNodeName());
					ndp.setEntity1(nodesOP.item(i).getTextContent());
					OP1.addNameDetectionPattern(ndp);
				} else if (nodesOP.item(i).getNodeName().equals("comparison")) {
					ndp.setNamePatternType(nodesOP.item(i).getNodeName());					
					// Float.valueOf throws on a missing or non-numeric threshold; the catch below
					// then ends reading of everything after this point.
					ndp.setThreshold(Float.valueOf(((Element)nodesOP.item(i)).getAttribute("threshold")));
					ndp.setMeasureType(((Element)nodesOP.item(i)).getAttribute("measure"));
					// These are the first and last child elements, the two entity elements.
					ndp.setEntity1(((ElementTraversal)nodesOP.item(i)).getFirstElementChild().getTextContent());
					ndp.setEntity2(((ElementTraversal)nodesOP.item(i)).getLastElementChild().getTextContent());
					OP1.addNameDetectionPattern(ndp);
				}				
			}


			expression = "/:tp/:op2/:entity_declarations/:placeholder";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
				OP2.addPlaceholder(nodesOP.item(i).getTextContent(),OntologyPatternImpl.getType(((Element)nodesOP.item(i)).getAttribute("type")));
			}


			expression = "/:tp/:op2/:entity_declarations/:entity";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
				OP2.addSpecifiedEntity(nodesOP.item(i).getTextContent(),OntologyPatternImpl.getType(((Element)nodesOP.item(i)).getAttribute("type")));	
			}

			expression = "/:tp/:op2/:axioms/:axiom";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
					AxiomImpl ax = new AxiomImpl();
					String axiom = nodesOP.item(i).getTextContent();
					
					axiom = axiom.replaceAll(","," ,");
					axiom = axiom.replaceAll("\\)"," )");
					axiom = axiom.replaceAll("}"," }");
					axiom = axiom.replaceAll("$"," ");
					ax.setContent(axiom);
					
					if (((Element)nodesOP.item(i)).getAttribute("optional").equals("yes")) {
						OP2.addOptionalAxiom(axiom);						
					}
					if (((Element)nodesOP.item(i)).getAttribute("recursive").equals("true")) {
						ax.setRecursive(true);						
					} else {
						ax.setRecursive(false);						
					}
					OP2.addAxiom(ax); 
			}

			expression = "/:tp/:op2/:ndp/*";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			for (int i=0; i<nodesOP.getLength(); i++){
				NameDetectionPattern ndp = new NameDetectionPatternImpl();
				if (nodesOP.item(i).getNodeName().equals("exist")) { 
					ndp.setNamePatternType(nodesOP.item(i).getNodeName());
					ndp.setEntity1(nodesOP.item(i).getTextContent());
					OP2.addNameDetectionPattern(ndp);
				} else if (nodesOP.item(i).getNodeName().equals("comparison")) {
					ndp.setNamePatternType(nodesOP.item(i).getNodeName());					
					ndp.setThreshold(Float.valueOf(((Element)nodesOP.item(i)).getAttribute("threshold")));
					ndp.setMeasureType(((Element)nodesOP.item(i)).getAttribute("measure"));
					ndp.setEntity1(((ElementTraversal)nodesOP.item(i)).getFirstElementChild().getTextContent());
					ndp.setEntity2(((ElementTraversal)nodesOP.item(i)).getLastElementChild().getTextContent());
					OP2.addNameDetectionPattern(ndp);
				}	
				
			}

			// Each link element maps its op1 attribute to its op2 attribute. If an op1 value
			// repeats, the last element's op2 is kept.
			expression = "/:tp/:pt/:eq";


			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);

			HashMap<String,String> anyLinks = new HashMap<String,String>();
			HashMap<String,String> curLinks = new HashMap<String,String>();

			for (int i=0; i<nodesOP.getLength(); i++){
				curLinks.put(((Element)nodesOP.item(i)).getAttribute("op1"),((Element)nodesOP.item(i)).getAttribute("op2"));	
			}
			PT.setLinks(curLinks, Type.eq);
			// anyLinks gathers eq, then eqHet, then eqAnn, so when an op1 placeholder appears in
			// several kinds, the eqAnn target is the one kept under any.
			anyLinks.putAll(curLinks);

			expression = "/:tp/:pt/:eqHet";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);

			// A fresh map is made for each kind so that each setLinks call gets its own map.
			curLinks = new HashMap<String,String>();

			for (int i=0; i<nodesOP.getLength(); i++){
				curLinks.put(((Element)nodesOP.item(i)).getAttribute("op1"),((Element)nodesOP.item(i)).getAttribute("op2"));	
			}
			PT.setLinks(curLinks, Type.eqHet);
			anyLinks.putAll(curLinks);

			expression = "/:tp/:pt/:eqAnn";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);

			curLinks = new HashMap<String,String>();

			for (int i=0; i<nodesOP.getLength(); i++){
				curLinks.put(((Element)nodesOP.item(i)).getAttribute("op1"),((Element)nodesOP.item(i)).getAttribute("op2"));	
			}
			PT.setLinks(curLinks, Type.eqAnn);
			anyLinks.putAll(curLinks);

			PT.setLinks(anyLinks, Type.any);

			expression = "/:tp/:pt/:ntp";

			nodesOP = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
			HashMap<String,String> curENP = new HashMap<String,String>();

			// Each ntp element's entity attribute maps to its text content; a repeated entity
			// keeps the last text.
			for (int i=0; i<nodesOP.getLength(); i++){
				curENP.put(((Element)nodesOP.item(i)).getAttribute("entity"),nodesOP.item(i).getTextContent());	
			}
			PT.setENP(curENP);

		} catch (Exception ex) {
			// A failure in any query stops reading at that point, and the parts read before it
			// stay filled.
			ex.printStackTrace();			
		}
	}



	public OntologyPattern getOP1(){
		return this.OP1;
	}

	public OntologyPattern getOP2(){
		return this.OP2;
	}

	public PatternTransformation getPT(){
		return this.PT;
	}

	/**
	 * Returns the fetched location, or "no uri" when the pattern was given as inline XML.
	 */
	public String getLocation() {
		return uri;
	}

	//shows the lexical output of the ontology pattern
	public String toString(){
		// Wraps the two ontology patterns' text in op1 and op2 tags, then appends the PT text, all
		// inside a tp element.
		StringBuffer niceOutput = new StringBuffer();
		niceOutput.append("<tp>\n");
		niceOutput.append("<op1>\n");
		niceOutput.append(OP1.toString());
		niceOutput.append("</op1>\n");
		niceOutput.append("<op2>\n");
		niceOutput.append(OP2.toString());
		niceOutput.append("</op2>\n");
		niceOutput.append(PT.toString());
		niceOutput.append("</tp>\n");
		return niceOutput.toString();
	}


}
