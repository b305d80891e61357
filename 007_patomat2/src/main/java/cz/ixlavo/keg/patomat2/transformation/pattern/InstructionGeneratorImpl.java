/*
 * Turns a transformation pattern into XML instructions for changing an ontology. The pattern has a
 * source pattern OP1, a target pattern OP2 and links between their placeholders.
 * generateGeneralTransformationInstructions must run first: it sorts placeholders into removed,
 * added, retyped and renamed, and fills namingInstructions, namingOP2 and annotationProperties. It
 * also writes general instruction strings in which entity names are bracketed tokens such as [?A].
 * parseXMLpatternInstanceBinding reads one pattern instance and records its ontology,
 * generateInstantiatedInstructions replaces every bracketed token using that binding and generated
 * names, and exportTransformationInstructions writes out either the general or the instantiated
 * sets as one XML string.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import cz.ixlavo.keg.patomat2.naming.NameEntityImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.PatternTransformation.Type;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Instances keep state between calls: the generated-name counter, renameList and the instruction
 * sets carry over. One instance is therefore tied to the one pattern given to its constructor.
 */
public class InstructionGeneratorImpl implements InstructionGenerator {

    /**
     * Gives access to OP1, OP2 and the link table (getPT) that every classification method below
     * queries; it is set only in the constructor.
     */
    private TransformationPattern tp;
    //ontology location
    private String ontology;
    /**
     * Passed on, together with the dictionary and models paths, to the NameEntityImpl built in the
     * constructor; this class itself only prints the flag when debugging.
     */
    private boolean POStagger;
    private String dictionaryPath;
    private String modelsPath;
    /**general transformation instructions for entities*/
    private HashSet<String> entitiesInstructions;
    /**instantiated transformation instructions for entities*/
    private HashSet<String> instantiatedEntitiesInstructions;
    /**general transformation instructions for removing axioms*/
    private HashSet<String> axiomsRemovingInstructions;
    /**instantiated transformation instructions for removing axioms*/
    private HashSet<String> instantiatedAxiomsRemovingInstructions;
    /**general transformation instructions for axioms*/
    private HashSet<String> axiomsInstructions;
    /**instantiated transformation instructions for axioms*/
    private HashSet<String> instantiatedAxiomsInstructions;
    /**general transformation instructions for axioms*/
    private HashSet<String> axiomAddingInstructions;
    /**instantiated transformation instructions for axioms*/
    private HashSet<String> instantiatedAxiomAddingInstructions;
    /**instantiated transformation instructions for annotations for adding*/
    private HashSet<String> instantiatedAnnotationsInstructions;
    
    /**
     * Maps an instantiated old entity name to its instantiated new name, filled from the entity
     * instructions. A rename gives old→new, and an add or remove maps a name to itself. The axiom
     * loops consult it so that axioms use the new names. It is never cleared, so entries from
     * earlier bindings stay.
     */
    private HashMap<String, String> renameList = new HashMap<String, String>();
    //flag for debugging output
    private boolean debuggingOutput = false;    
    //naming rules from naming rules+retyping
    HashMap<String, String> namingInstructions;
    /**
     * OP2 placeholder → naming expression in bracket form, such as [expr], or \"[expr]\"
     * (backslash-quote) for literals. It is built by generateGeneralTransformationInstructions,
     * used to write the OP2 axioms to add, and returned by getBindings.
     */
    private HashMap<String, String> namingOP2;
    //mapping for entities from OP2 to OP1 (for axioms after renaming)
    private HashMap<String, String> OP2toOP1;
    /**name and entity naming engine*/
    private NameEntityImpl ne;
    /**number of generated names*/
    private int number_of_generated_names;
    /**annotation properties specified in OP1 and OP2*/
    private ArrayList<String> annotationProperties;

    /**
     * Only stores its arguments and creates empty sets and maps; nothing is classified or
     * generated until generateGeneralTransformationInstructions is called.
     */
    public InstructionGeneratorImpl(TransformationPattern tp,boolean POStagger, String dictionaryPath,String modelsPath){
        this.tp = tp;
        this.POStagger = POStagger;
        this.dictionaryPath = dictionaryPath;
        this.modelsPath = modelsPath;
        
        this.entitiesInstructions = new HashSet<String>();
        this.instantiatedEntitiesInstructions = new HashSet<String>();
        this.axiomsInstructions = new HashSet<String>();
        this.axiomsRemovingInstructions = new HashSet<String>();
        this.instantiatedAxiomsRemovingInstructions = new HashSet<String>();
        this.instantiatedAxiomsInstructions = new HashSet<String>();
        this.axiomAddingInstructions = new HashSet<String>();
        this.instantiatedAxiomAddingInstructions = new HashSet<String>();
        this.instantiatedAnnotationsInstructions = new HashSet<String>();
        
        this.namingOP2 = new HashMap<String, String>();
        this.OP2toOP1 = new HashMap<String, String>();
        // Starts empty; generateGeneralTransformationInstructions replaces it with the pattern's
        // ENP map and then adds entries to it.
        this.namingInstructions = new HashMap<String, String>();
        
        this.ne = new NameEntityImpl(this.POStagger,this.dictionaryPath,this.modelsPath);
        this.number_of_generated_names = 1;
    }
    
    
    /**
     * Returns null in every case; this generator does not keep earlier bindings.
     */
    @Override
    public HashMap<String, String> getOldBindings(){
        return null;
    }
    
    /**
     * Returns the OP2 naming map that is assigned at the end of
     * generateGeneralTransformationInstructions; before that call it is the empty map made by the
     * constructor.
     */
    @Override
    public HashMap<String,String> getBindings(){
        return namingOP2;
    }
    
    /**
     * Scans each OP2 axiom for placeholders. forAdding starts true and every branch of the inner
     * loop sets it to true, so the content of each OP2 axiom is returned in OP2 order.
     * generateGeneralTransformationInstructions later drops from both sides those that cancel a
     * removal.
     */
    @Override
    public ArrayList<String> getAxiomsForAdding(){
        ArrayList<String> axiomsForAdding = new ArrayList<String>();
        boolean forAdding = true;
        for(AxiomImpl ax1:tp.getOP2().getAxioms()){
            String s = ax1.getContent();
            if(debuggingOutput) System.out.println("axiom in OP2:"+s);
            // A placeholder is a '?' followed by zero or more letters, digits or underscores; for
            // example, ?A1 and ?B in "?A1 SubClassOf: ?B".
            Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");
            Matcher m = pat.matcher(s);
            while(m.find()){ //pro kazdou entitu
                if(tp.getPT().getLinks(Type.eqAnn).containsValue(m.group())){
                    forAdding=true;
                    break;
                }
                else if(tp.getPT().getLinks(Type.eq).containsValue(m.group())||tp.getPT().getLinks(Type.eqHet).containsValue(m.group())){
                    forAdding=true;
                    break;
                }
                else{
                    forAdding=true;
                }
            }            
            if(forAdding){
                if(debuggingOutput) System.out.println(s+" will be added");
                axiomsForAdding.add(s);
            }
        }
        
        return axiomsForAdding;
    }
    
    
     /**
     * Method for getting axioms containing annotation from the OP2 without entities from OP1.
     * @return list of axioms without OP1 entities
     */
    @Override
    public ArrayList<String> getAnnotationAxiomsForAdding(){
        // An OP2 axiom is kept when one of its placeholders is the OP2 side of an eqAnn link, or
        // when it has no placeholder at all, because forAdding stays true. Otherwise the last
        // placeholder checked leaves it false. Example: in "?X label ?L" with ?L eqAnn-linked, ?X
        // sets false and ?L then sets true and stops the scan, so the axiom is kept.
        ArrayList<String> annotationAxiomsForAdding = new ArrayList<String>();
        //axioms with annotations with OP1 entities
        boolean forAdding = true;
        for(AxiomImpl ax2:tp.getOP2().getAxioms()){
            forAdding = true;
            String s = ax2.getContent();
            Pattern pat2 = Pattern.compile("\\?[0-9a-zA-Z_]*");
            Matcher m2 = pat2.matcher(s);
            if(debuggingOutput) System.out.println(s+" annotation?");
            while(m2.find()){ //for each entity
                if(!tp.getPT().getLinks(Type.eqAnn).containsValue(m2.group())){ //when entity from OP2 is not annotation
                    if(debuggingOutput) System.out.println(s+" no annotation");
                    forAdding=false;                    
                }
                else{
                    if(debuggingOutput) System.out.println(s+" yes annotation");
                    forAdding=true; break;
                } 
            }            
            if(forAdding){//some entity in the axiom is annotation, take whole axiom
                annotationAxiomsForAdding.add(s);
            }            
        }
        
        //annotations directly defined by axioms in OP2
        for(String s:tp.getOP2().getSpecifiedEntities().keySet()){
            // For each OP2 annotation property, the first OP2 axiom whose text contains its name
            // is added as well. The name is used as a regular expression, so characters such as
            // '.' in an IRI match any character. Because the result is a list, an axiom already
            // taken by the first loop can appear twice.
            if(tp.getOP2().getSpecifiedEntities().get(s).equals(OntologyPattern.EntityType.AnnotationProperty)){//entity an annotation type
                if(debuggingOutput) System.out.println(s+" annotation property to check");
                for(AxiomImpl ax3:tp.getOP2().getAxioms()){
                    String ss = ax3.getContent();
                    if(debuggingOutput) System.out.println(ss+" annotation?");
                    if(ss.matches(".*"+s+".*")){//this annotation is in some annotation axiom
                        if(debuggingOutput) System.out.println(s+" ano anotace");
                        annotationAxiomsForAdding.add(ss);
                        break;
                    }
                }
            }
        }
        return annotationAxiomsForAdding;
    }
    
    /**
     * Method for getting axioms that are going to be removed because of entities that shouls be removed.
     * @return list of axioms to be removed
     */
    @Override
    public ArrayList<String> getAxiomsForRemoving(){
        // Lists the content of each OP1 axiom that mentions none of the OP1 annotation properties.
        // Axioms carrying such a property stay in the ontology. A property name is matched as a
        // regular expression anywhere in the axiom text.
        ArrayList<String> axiomsForRemoving = new ArrayList<String>();
        // A local list that hides the field of the same name; the field is filled separately in
        // generateGeneralTransformationInstructions from both patterns.
        ArrayList<String> annotationProperties = new ArrayList<String>();
        boolean axiomRemoving=false;
        
        
        //annotations in OP1 entities
        for(String s:tp.getOP1().getSpecifiedEntities().keySet()){
            if(tp.getOP1().getSpecifiedEntities().get(s).equals(OntologyPattern.EntityType.AnnotationProperty)){//entity an annotation type
                annotationProperties.add(s);
            }
        }
        
        
        for(AxiomImpl ax1:tp.getOP1().getAxioms()){
            String s = ax1.getContent();
            axiomRemoving = true;
            Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");
            Matcher m = pat.matcher(s);
            for(String ss:annotationProperties){
                if(s.matches(".*"+ss+".*")){//axioms with annotation properties are kept
                    axiomRemoving=false;
                    break;
                }
            }
            if(axiomRemoving){
                axiomsForRemoving.add(s);
            }
        }
        return axiomsForRemoving;
    }
    
    /**
     * @return list of OP2 entities that should be added
     */
    @Override
    public ArrayList<String> getEntitiesForAdding(){
        // An OP2 placeholder counts as new when no eq or eqHet link points to it. Only those two
        // link types count as counterparts here, so an OP2 placeholder reached only by an eqAnn
        // link is still listed for adding.
        ArrayList<String> entitiesForAdding = new ArrayList<String>();
        for(String s:tp.getOP2().getPlaceholders().keySet()){
            if(!tp.getPT().getLinks(Type.eq).containsValue(s)&&!tp.getPT().getLinks(Type.eqHet).containsValue(s)){//entity from OP2 has no counterpartner
                if(debuggingOutput) System.out.println("add ADD("+s+",ENP("+tp.getPT().getENP().get(s)+")");
                entitiesForAdding.add(s);    
            }
        }        
        return entitiesForAdding;
    }
    
    /**
     * @return list of specified OP2 entities that should be added
     */
    public ArrayList<String> getSpecifiedEntitiesForAdding(){
        // Unlike the placeholder lists, every specified OP2 entity is returned with no link check;
        // generateGeneralTransformationInstructions turns each one into an add element whose type
        // carries the imported_entity_ prefix.
        ArrayList<String> specifiedEntitiesForAdding = new ArrayList<String>();
        //for specified entities
        for(String s:tp.getOP2().getSpecifiedEntities().keySet()){            
            if(debuggingOutput) System.out.println("add ADD("+s+",ENP("+tp.getPT().getENP().get(s)+")");
            specifiedEntitiesForAdding.add(s);    
            
        }        
        return specifiedEntitiesForAdding;
    }
    
    /**
     * Applies the same eq/eqHet rule as getEntitiesForAdding, but to the keys of OP2's placeholder
     * axioms instead of its placeholders.
     */
    public ArrayList<String> getAxiomsEntitiesForAdding(){
        ArrayList<String> axiomsEntitiesForAdding = new ArrayList<String>();
        
        for(String s:tp.getOP2().getPlaceholderAxioms().keySet()){
            if(!tp.getPT().getLinks(Type.eq).containsValue(s)&&!tp.getPT().getLinks(Type.eqHet).containsValue(s)){//entity from OP2 has no counterpartner
                if(debuggingOutput) System.out.println("add ADD("+s+",ENP("+tp.getPT().getENP().get(s)+")");
                axiomsEntitiesForAdding.add(s);    
            }
        }        
        return axiomsEntitiesForAdding;
    }


    /**
     * method should return entities from OP1 which should be removed
     * @return list of OP1 entities without 'any' link
     */
    @Override
    public ArrayList<String> getEntitiesForRemoving(){
        // An OP1 placeholder is marked for removal when it is not a key of the Type.any link map.
        // The list follows the key order of OP1's placeholder map.
        ArrayList<String> entitiesForRemoving = new ArrayList<String>();
        for(String s:tp.getOP1().getPlaceholders().keySet()){
            if(!tp.getPT().getLinks(Type.any).containsKey(s)){//entity from OP1 is considered to be removed
                if(debuggingOutput) System.out.println("REMOVE("+s+")");
                entitiesForRemoving.add(s);    
            }
        }        
        return entitiesForRemoving;
    }
    
    /**
     * A placeholder qualifies only if it is in the given optional list and is the target of an
     * eqHet or eqAnn link. A target of a plain eq link is not listed;
     * generateGeneralTransformationInstructions treats it through the renaming branch instead.
     */
    @Override
    public ArrayList<String> getEntitiesForRetyping(ArrayList<String> specifiedOP2OptionalPlaceholders){
        ArrayList<String> entitiesForRetyping = new ArrayList<String>();
        for(String s:tp.getOP2().getPlaceholders().keySet()){
            if(specifiedOP2OptionalPlaceholders.contains(s)){//s is optional
                if(tp.getPT().getLinks(Type.eqHet).containsValue(s)||tp.getPT().getLinks(Type.eqAnn).containsValue(s)){//entity from OP2 has to be retyped
                    if(debuggingOutput) System.out.println("ADD("+s+",ENP("+tp.getPT().getENP().get(s)+"))");
                    entitiesForRetyping.add(s);    
                }
            }
            
        }        
        return entitiesForRetyping;
    }
    
    /**
     * Overwrites, in place, each result value whose placeholder also appears in fixedPlaceholders,
     * and returns the same map. Placeholders found only in fixedPlaceholders are not added.
     * Example: {?A=x, ?B=y} with fixed {?A=z, ?C=w} becomes {?A=z, ?B=y}.
     */
    public HashMap<String,String> fixingPlaceholdersInPatternInstances(HashMap<String,String> query_results, HashMap<String,String> fixedPlaceholders){
        for(String s:query_results.keySet()){
            if(fixedPlaceholders.containsKey(s)){
                query_results.put(s, fixedPlaceholders.get(s));
            }
        }
        return query_results;
    }
    
    
    /**
     * Accepts query_results unless some placeholder ends its scan rejected. For each placeholder,
     * the fixed maps are scanned in the set's iteration order. An equal value accepts it and stops
     * the scan; a different value marks it rejected and moves on. A map without the placeholder
     * stops the scan while nothing has been rejected, and is skipped otherwise. Example: ?A=x
     * against {?A=y} then {?A=x} is accepted, against {?A=y} alone it fails, and an empty set
     * accepts everything.
     */
    @Override
    public boolean allowablePatternInstances(HashMap<String,String> query_results, HashSet<HashMap<String, String>> setOfFixedPlaceholders){
        boolean fixedOne; 
        for(String s:query_results.keySet()){            
            fixedOne = true;
            inner: for(HashMap<String,String> fixedPlaceholders:setOfFixedPlaceholders){
                    if(fixedPlaceholders.containsKey(s)){                
                        if(fixedPlaceholders.get(s).equals(query_results.get(s))){
                            fixedOne=true;
                            break inner;
                        }
                        else{
                            fixedOne=false;
                            continue inner;
                        }
                    }
                    else if(fixedOne==false) continue inner; //none of fixed placeholders so far includes or matches s
                    else break inner;
            }
            if(!fixedOne){
                return false; //doesn't match any of fixed placeholders
            }
        }
        return true;
    }
    
    /**
     * The single-map form: any placeholder present in both maps with a different value rejects the
     * instance. Placeholders present in only one map are ignored, so an empty fixed map accepts
     * every instance.
     */
    @Override
    public boolean allowablePatternInstances(HashMap<String, String> query_results, HashMap<String, String> fixedPlaceholders) {
        //stop if placeholders bindings diferent
        for(String s:query_results.keySet()){
            if(fixedPlaceholders.containsKey(s)){
                if(!fixedPlaceholders.get(s).equals(query_results.get(s))){
                    return false;
                }
            }
        }
        
        return true;        
    }
    
    /**
     * Expects a <query_results> root whose <pattern_instance> children each hold child elements
     * with a placeholder attribute and the bound entity as text. For example, an element with
     * placeholder="?A" and text Person becomes ?A→Person. Returns one map per instance in document
     * order. Any parser or XPath failure prints the stack trace and returns null instead of
     * throwing.
     */
    @Override
    public ArrayList<HashMap<String, String>> parseXMLpatternInstances(String queryResults) {       
        try {
            ArrayList<HashMap<String,String >> query_results = new ArrayList<HashMap<String, String>>();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            //no external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(queryResults)));
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "/query_results/pattern_instance";
            NodeList nodesPatternInstances = null;
            nodesPatternInstances = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);

            //go thought list of pattern instances
            for (int i = 0; i < nodesPatternInstances.getLength(); i++) {
                HashMap<String, String> pattern_instance = new HashMap<String, String>();
                NodeList nodesBindings = null;
                // Only element children are read, so whitespace text nodes between bindings are
                // skipped. The element name itself is not checked, and when a placeholder
                // attribute repeats within one instance, the later element's value wins.
                nodesBindings = (((Element) nodesPatternInstances.item(i)).getChildNodes());
                //go thought i-th pattern instance and iterate between bindings (3rd level: pattern_instance > binding)
                for (int j = 0; j < nodesBindings.getLength(); j++) {                    
                    //bindings                    
                    if(nodesBindings.item(j) instanceof Element){                        
                        pattern_instance.put(((Element) nodesBindings.item(j)).getAttribute("placeholder"),((Element) nodesBindings.item(j)).getTextContent());
                    }
                }
                //one pattern instance found and sucessfully parsed
                query_results.add(pattern_instance);
            }
            return query_results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads a single <pattern_instance> document: each <binding> child becomes placeholder→text,
     * and the root's ontology attribute is stored in the ontology field, which
     * exportTransformationInstructions writes out. Call this before exporting an instance. A
     * failure prints the stack trace and returns null.
     */
    @Override
    public HashMap<String,String> parseXMLpatternInstanceBinding(String bindingPlaceholders){
        
        try {
            HashMap<String,String > binding = new HashMap<String, String>();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            //no external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(bindingPlaceholders)));
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "/pattern_instance/binding";
            NodeList nodesOP = null;
            nodesOP = ((NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET));
            
            for (int i = 0; i < nodesOP.getLength(); i++) {     
                binding.put(((Element) nodesOP.item(i)).getAttribute("placeholder"),((Element) nodesOP.item(i)).getTextContent());
            }
            
            // The absolute path can only select the root element, so ontology is assigned at most
            // once per call; a document with a different root leaves the previous value in place.
            nodesOP = ((NodeList) xpath.evaluate("/pattern_instance", doc, XPathConstants.NODESET));
            for (int i = 0; i < nodesOP.getLength(); i++) {                
                ontology = ((Element) nodesOP.item(i)).getAttribute("ontology");
            }
            return binding;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Builds the XML by string concatenation. The <instructions> root carries the ontology (the
     * text null if no binding has been parsed) and the pattern location. An <entities> section
     * follows, then an <axioms> section holding removals, then axiom instructions, then additions.
     * generalOne chooses the bracketed general sets or the instantiated ones. Strings are appended
     * exactly as stored, and order within a set follows HashSet iteration.
     */
    @Override
    public String exportTransformationInstructions(boolean generalOne){        
        StringBuilder xmlInstructions = new StringBuilder();
        
            xmlInstructions.append("<instructions ontology=\""+ontology+"\" tp=\""+tp.getLocation()+"\">\n");
            //entities
            xmlInstructions.append("<entities>\n");
            if(generalOne){
                for(String s:entitiesInstructions){
                    xmlInstructions.append(s);
                }
                xmlInstructions.append("</entities>\n");
                //axioms
                xmlInstructions.append("<axioms>\n");
                for(String s:axiomsRemovingInstructions){
                    xmlInstructions.append(s);
                }
                for(String s:axiomsInstructions){
                    xmlInstructions.append(s);
                }
                for(String s:axiomAddingInstructions){
                    xmlInstructions.append(s);
                }            
                xmlInstructions.append("</axioms>\n");
            }
            else{
                for(String s:instantiatedEntitiesInstructions){
                    xmlInstructions.append(s);
                }
                xmlInstructions.append("</entities>\n");
                //axioms
                xmlInstructions.append("<axioms>\n");
                for(String s:instantiatedAxiomsRemovingInstructions){
                    xmlInstructions.append(s);
                }
                for(String s:instantiatedAxiomsInstructions){
                    xmlInstructions.append(s);
                }
                for(String s:instantiatedAxiomAddingInstructions){
                    xmlInstructions.append(s);
                }            
                xmlInstructions.append("</axioms>\n");
            }
            xmlInstructions.append("</instructions>\n");
            return xmlInstructions.toString();
    }
    
    /**
     * Returns the field itself, so changes made by the caller affect later instantiation; it is
     * filled by generateGeneralTransformationInstructions.
     */
    @Override
    public HashMap<String,String> getNamingInstructions(){
        return namingInstructions;
    }
    
    
    /**
     * 
     * @param binding - pattern instanza binding variable
     * @param append - flag if the results should be appended to existing
     */
    @Override
    public void generateInstantiatedInstructions(HashMap<String,String> binding, boolean append){
        // Requires generateGeneralTransformationInstructions to have run: it fills
        // namingInstructions and the general sets, and creates annotationProperties, which the
        // annotation branches below iterate. Before that call annotationProperties is null. With
        // append false, earlier instantiated results are discarded so an export reflects this
        // binding only. With true, results of several bindings accumulate, and identical strings
        // merge because they are sets.
        if(!append){
            instantiatedEntitiesInstructions = new HashSet<String>();
            instantiatedAxiomsInstructions = new HashSet<String>();
            instantiatedAxiomsRemovingInstructions = new HashSet<String>();
            instantiatedAxiomAddingInstructions = new HashSet<String>();
            instantiatedAnnotationsInstructions = new HashSet<String>();
        }
        //dosazeni za pomocne uzly do namingInstructions
        //as the binding is applied just to placeholders in the go through namingInstructions, placeholders which has no binding (none-entities for transitin time) has to be bind in advance
        //nejdriv se naplni pole pro mapovani pro prevedení namingInstructions v podobě [ENP(OP2,ep)] na klasicke [name]
        //1) namingInstructions -> podle nich se prochazeji axiomy
        //2) namingOP2 -> dle namingInstructions generovane 
        if(debuggingOutput) System.out.println("binding:"+binding); 
        // namingMapping starts as a copy of the binding (placeholder → ontology entity) and gains
        // one entry per naming instruction value. Each bracketed token in the general instructions
        // is later looked up here.
        HashMap<String,String> namingMapping = new HashMap<String, String>();
        ne.setBinding(binding);
        String naming_instruction="";
        for(String s:binding.keySet()){
            namingMapping.put(s, binding.get(s));
        }
        if(debuggingOutput) System.out.println("binding:"+binding);
        
        if(debuggingOutput) System.out.println(namingInstructions);
        if(debuggingOutput) System.out.println("tagger "+POStagger);
        // Each naming instruction value is stripped of \", [ and ] before the OP2 check. If what
        // remains is an OP2 placeholder, the binding cannot name it, so a name is generated. This
        // covers new placeholders registered as ?X→?X or ?X→\"[?X]\". Values that are OP1
        // placeholders are already mapped through the binding copy. Any other value is passed to
        // the naming engine, which has received the binding.
        for(String s:namingInstructions.keySet()){
            if(debuggingOutput) System.out.println("namingInstructions: "+namingInstructions.get(s).replaceAll("\\\\\"","").replaceAll("\\[","").replaceAll("\\]",""));
            if(tp.getOP2().getPlaceholders().containsKey(namingInstructions.get(s).replaceAll("\\\\\"","").replaceAll("\\[","").replaceAll("\\]",""))){//if no binding, generate name
                // The counter is a field starting at 1, so generated names stay distinct across
                // bindings of the same generator: foo1, then foo2, and so on.
                String pom = "foo"+number_of_generated_names++;
                
                namingMapping.put(namingInstructions.get(s).replaceAll("\\\\\"","").replaceAll("\\[","").replaceAll("\\]",""), pom);
            }
            else if(!tp.getOP1().getPlaceholders().containsKey(namingInstructions.get(s)))
                namingMapping.put(namingInstructions.get(s), ne.getName(namingInstructions.get(s)).toString());
        }
        if(debuggingOutput) System.out.println(namingMapping);
                
                //apply instructions on entities
                for(String s:entitiesInstructions){
                    if(debuggingOutput) System.out.println("entity instruction:"+s);                 
                    int i = 0;
                    String key="";
                    String value="";
                    boolean okInstr = true;
                    // Each pass takes the first bracketed token and escapes ?, (, ) and + so it
                    // can be used in a regex. It then replaces every occurrence of the token with
                    // its namingMapping value. The loop ends when no '[' and ']' remain, so it
                    // relies on every token having a mapping and on mapped names containing no
                    // brackets.
                    while(s.indexOf("[")!=-1&&s.indexOf("]")!=-1){
                        okInstr = true;
                        naming_instruction = s.substring(s.indexOf("[")+1,s.indexOf("]"));
                        s = s.replaceAll("\\["+naming_instruction.replaceAll("\\?","\\\\?").replaceAll("\\(","\\\\(").replaceAll("\\)","\\\\)").replaceAll("\\+","\\\\+")+"\\]", namingMapping.get(naming_instruction));
                        // The first token's name becomes the renameList key and the last token's
                        // name the value. Example: <rename … original_name="[?A]">[n]</rename>,
                        // with ?A→Paper and n→Article, records Paper→Article. A one-token add or
                        // remove maps a name to itself.
                        if(i==0)key=namingMapping.get(naming_instruction);
                        else value = namingMapping.get(naming_instruction);
                        i++;
                    }
                    if(value.equals(""))value=key;
                    renameList.put(key,value);
                    if(debuggingOutput) System.out.println(s);
                    if(okInstr)instantiatedEntitiesInstructions.add(s);                    
                }
                
                //axioms removing
                for(String s:axiomsRemovingInstructions){
                    // Removal instructions only get the names from namingMapping; renameList is
                    // not consulted here, unlike in the two axiom loops below.
                    while(s.indexOf("[")!=-1&&s.indexOf("]")!=-1){
                        naming_instruction = s.substring(s.indexOf("[")+1,s.indexOf("]"));
                        s = s.replaceAll("\\["+naming_instruction.replaceAll("\\?","\\\\?").replaceAll("\\(","\\\\(").replaceAll("\\)","\\\\)").replaceAll("\\+","\\\\+")+"\\]", namingMapping.get(naming_instruction));
                    }
                    //pridani ns jmenneho prostoru pro specifikovane entity typu anotace
                    String temp ="";
                    // For an axiom with an Annotations: part, each annotation property is cut to
                    // its local name (after the last '#', otherwise after the last '/'). The text
                    // after that name, without " </remove>" and trimmed, is taken as its value. If
                    // the value is a name from namingMapping, "value " becomes "ns:value".
                    // Example: "…Annotations: label foo1 </remove>\n" gives value foo1 and becomes
                    // "…label ns:foo1</remove>\n".
                    if(s.indexOf("Annotations:")!=-1){//anotace
                        if(debuggingOutput) System.out.println("*annotations specified instructions*");
                        for(String ss:annotationProperties){
                            if(ss.indexOf("#")!=-1){ss = ss.substring(ss.lastIndexOf("#")+1);}
                            else{ss = ss.substring(ss.lastIndexOf("/")+1);}
                            if(s.indexOf(ss)!=-1){//tato anotace prave v tomto axiomu
                                //ziskat jeji hodnotu
                                temp = s.substring(s.indexOf(ss)+ss.length());
                                temp = temp.replaceAll(" </remove>","").trim();
                                if(debuggingOutput) System.out.println("\t\t\t"+temp);
                                if(namingMapping.containsValue(temp)){//pridat ns
                                    s = s.replaceAll(temp+" ","ns:"+temp);
                                }                                
                            }                            
                        }
                    }
                    
                    instantiatedAxiomsRemovingInstructions.add(s);
                }
                
                //axioms
                if(debuggingOutput) System.out.println("axiomy:"+axiomsInstructions);
                if(debuggingOutput) System.out.println("renameList:"+renameList);
                if(debuggingOutput) System.out.println("namingMapping:"+namingMapping);         
                for(String s:axiomsInstructions){                  
                    // Before substitution, brackets that are not name tokens are protected. A
                    // quoted bracket "[" or "]" becomes @[ or ]@. Doubled and tripled brackets
                    // collapse to one. A bracket standing alone between spaces becomes % or %%.
                    // The loop below therefore only meets name tokens.
                    s = s.replaceAll("\"\\[\"","@[");
                    s = s.replaceAll("\"\\]\"","]@");
                    s = s.replaceAll("\\[\\[\\[","[").replaceAll("\\]\\]\\]","]").replaceAll("\\[\\[","[").replaceAll("\\]\\]", "]");
                    s = s.replaceAll(" \\[ ", "%");
                    s = s.replaceAll(" \\] ", "%%");
                    while(s.indexOf("[")!=-1&&s.indexOf("]")!=-1){
                        naming_instruction = s.substring(s.indexOf("[")+1,s.indexOf("]"));
                        
                        // A name that an entity instruction renamed is replaced by its new name
                        // from renameList; otherwise the bound or generated name is used. Example:
                        // with ?A→Paper in the binding and Paper→Article recorded, [?A] becomes
                        // Article.
                        if(renameList.containsKey(namingMapping.get(naming_instruction))){                            
                            s = s.replaceAll("\\["+naming_instruction.replaceAll("\\?","\\\\?").replaceAll("\\(","\\\\(").replaceAll("\\)","\\\\)").replaceAll("\\+","\\\\+")+"\\]", renameList.get(namingMapping.get(naming_instruction)));
                        }
                        else{
                            s = s.replaceAll("\\["+naming_instruction.replaceAll("\\?","\\\\?").replaceAll("\\(","\\\\(").replaceAll("\\)","\\\\)").replaceAll("\\+","\\\\+")+"\\]", namingMapping.get(naming_instruction));
                        }
                    }
                    // Restores the protected characters: @ becomes a quote again, and %% becomes ]
                    // before % becomes [. This order matters because %% contains %. The spaces
                    // that surrounded a standalone bracket are not put back.
                    s = s.replaceAll("@","\"");
                    s = s.replaceAll("%%","]").replaceAll("%", "[");
                    
                    
                    //pridani ns jmenneho prostoru pro specifikovane entity typu anotace
                    String temp ="";
                    // Applies the same ns: prefix rule as for removals, using the annotation
                    // property local names collected from both patterns.
                    if(s.indexOf("Annotations:")!=-1){//anotace
                        if(debuggingOutput) System.out.println("*annotations specified instructions*");
                        for(String ss:annotationProperties){
                            if(ss.indexOf("#")!=-1){ss = ss.substring(ss.lastIndexOf("#")+1);}
                            else{ss = ss.substring(ss.lastIndexOf("/")+1);}
                            if(s.indexOf(ss)!=-1){//tato anotace prave v tomto axiomu
                                //ziskat jeji hodnotu
                                temp = s.substring(s.indexOf(ss)+ss.length());
                                temp = temp.replaceAll(" </remove>","").trim();
                                if(debuggingOutput) System.out.println("\t\t\t"+temp);
                                if(namingMapping.containsValue(temp)){//pridat ns
                                    s = s.replaceAll(temp+" ","ns:"+temp);
                                }                                
                            }                            
                        }
                    }
                    
                    if(debuggingOutput) System.out.println(s);
                    instantiatedAxiomsInstructions.add(s);
                }
                
                
                //axiom adding
                for(String s:axiomAddingInstructions){
                    // Performs the same renameList-aware substitution as the axiom loop above, but
                    // without protecting quoted or standalone brackets first.
                    while(s.indexOf("[")!=-1&&s.indexOf("]")!=-1){
                        naming_instruction = s.substring(s.indexOf("[")+1,s.indexOf("]"));
                        
                        if(renameList.containsKey(namingMapping.get(naming_instruction))){                            
                            s = s.replaceAll("\\["+naming_instruction.replaceAll("\\?","\\\\?").replaceAll("\\(","\\\\(").replaceAll("\\)","\\\\)").replaceAll("\\+","\\\\+")+"\\]", renameList.get(namingMapping.get(naming_instruction)));
                        }
                        else{
                            s = s.replaceAll("\\["+naming_instruction.replaceAll("\\?","\\\\?").replaceAll("\\(","\\\\(").replaceAll("\\)","\\\\)").replaceAll("\\+","\\\\+")+"\\]", namingMapping.get(naming_instruction));
                        }
                    }
                    //pridani ns jmenneho prostoru pro specifikovane entity typu anotace
                    String temp ="";
                    if(s.indexOf("Annotations:")!=-1){//anotace
                        if(debuggingOutput) System.out.println("*annotations specified instructions*");
                        for(String ss:annotationProperties){
                            if(ss.indexOf("#")!=-1){ss = ss.substring(ss.lastIndexOf("#")+1);}
                            else{ss = ss.substring(ss.lastIndexOf("/")+1);}
                            if(s.indexOf(ss)!=-1){//tato anotace prave v tomto axiomu
                                //ziskat jeji hodnotu
                                temp = s.substring(s.indexOf(ss)+ss.length());
                                temp = temp.replaceAll(" </remove>","").trim();
                                if(debuggingOutput) System.out.println("\t\t\t"+temp);
                                if(namingMapping.containsValue(temp)){//pridat ns
                                    s = s.replaceAll(temp+" ","ns:"+temp);
                                }                                
                            }                            
                        }
                    }                    
                    if(debuggingOutput) System.out.println(s);
                    instantiatedAxiomAddingInstructions.add(s);
                }
    }
    
    /**
     * Builds all general, bracketed instructions from the pattern alone and fills the naming maps
     * used by instantiation. Run it before parsing bindings and instantiating. The general
     * instruction sets are never reset, so a second call adds to the earlier output instead of
     * replacing it.
     */
    @Override
    public void generateGeneralTransformationInstructions(){
        
        //get specified entities in OP2 which are optional also in OP1
        ArrayList<String> specifiedOP2OptionalPlaceholders = getSpecifiedOP2OptionalPlaceholders(tp.getOP1().getPlaceholders().keySet());
        
        if(debuggingOutput) System.out.println("specifiedOP2OptionalPlaceholders:"+specifiedOP2OptionalPlaceholders);
        
        //three sceneries:
        ArrayList<String> entitiesForAdding = getEntitiesForAdding();
        ArrayList<String> specifiedEntitiesForAdding = getSpecifiedEntitiesForAdding();
        ArrayList<String> axiomsEntitiesForAdding = getAxiomsEntitiesForAdding();
        
        ArrayList<String> entitiesForRetyping = getEntitiesForRetyping(specifiedOP2OptionalPlaceholders);
        ArrayList<String> entitiesForRemoving = getEntitiesForRemoving();
        HashMap<String,String> entitiesForRenaming = getEntitiesForRenaming();
                
        // namingInstructions takes the ENP map, keyed by OP2 placeholder with a naming expression
        // as value; the steps below add entries for linked, new and literal placeholders.
        namingInstructions = tp.getPT().getENP();
        
        //add to the list of naming Instructions the AC entities
        for(String s:tp.getPT().getLinks(Type.any).keySet()){
            if(!namingInstructions.containsKey(tp.getPT().getLinks(Type.any).get(s))){//list contains mapping which associate OP1 entity to name instruction, so if there is no one, take existing op2 name
                namingInstructions.put(tp.getPT().getLinks(Type.any).get(s), s);
            }
            OP2toOP1.put(tp.getPT().getLinks(Type.any).get(s), s);
        }
        
        if(debuggingOutput) System.out.println("ni:"+namingInstructions);
        if(debuggingOutput) System.out.println("op2 to op1:"+OP2toOP1);
        if(debuggingOutput) System.out.println("entities for renaming:"+entitiesForRenaming);
        if(debuggingOutput) System.out.println("entities for adding:"+entitiesForAdding);
        if(debuggingOutput) System.out.println("specified entities for adding:"+entitiesForAdding);
        if(debuggingOutput) System.out.println("entities for retyping:"+entitiesForRetyping);
        if(debuggingOutput) System.out.println("entities for removing:"+entitiesForRemoving);
        //generate instructions       
        
        HashMap<String,String> namingOP2 = new HashMap<String, String>();
        // Each OP1 placeholder without a link becomes a remove element typed by its OP1 entity
        // type, with the placeholder written without brackets.
        if(!entitiesForRemoving.isEmpty()){
            for(String s:entitiesForRemoving){
                switch(tp.getOP1().getPlaceholders().get(s)){
                    case Class:{entitiesInstructions.add("<remove type=\"Class\">"+s+"</remove>\n");break;}
                    case ObjectProperty:{entitiesInstructions.add("<remove type=\"ObjectProperty\">"+s+"</remove>\n");break;}
                    case DatatypeProperty:{entitiesInstructions.add("<remove type=\"DatatypeProperty\">"+s+"</remove>\n");break;}
                    case AnnotationProperty:{entitiesInstructions.add("<remove type=\"AnnotationProperty\">"+s+"</remove>\n");break;}
                    case Individual:{entitiesInstructions.add("<remove type=\"Individual\">"+s+"</remove>\n");break;}
                    case Datatype:{entitiesInstructions.add("<remove type=\"Datatype\">"+s+"</remove>\n");break;}
                    default:{entitiesInstructions.add("<remove type=\"Uknown\">"+s+"</remove>\n");break;}
                    
                }
            }
        }
        
        // Each specified OP2 entity becomes an add element whose type is prefixed with
        // imported_entity_, written as given, without brackets.
        if(!specifiedEntitiesForAdding.isEmpty()){
            for(String s:specifiedEntitiesForAdding){
                switch(tp.getOP2().getSpecifiedEntities().get(s)){
                    case Class:{entitiesInstructions.add("<add type=\"imported_entity_Class\">"+s+"</add>\n");break;}
                    case ObjectProperty:{entitiesInstructions.add("<add type=\"imported_entity_ObjectProperty\">"+s+"</add>\n");break;}
                    case DatatypeProperty:{entitiesInstructions.add("<add type=\"imported_entity_DatatypeProperty\">"+s+"</add>\n");break;}
                    case AnnotationProperty:{entitiesInstructions.add("<add type=\"imported_entity_AnnotationProperty\">"+s+"</add>\n");break;}
                    case Individual:{entitiesInstructions.add("<add type=\"imported_entity_Individual\">"+s+"</add>\n");break;}
                    case Datatype:{entitiesInstructions.add("<add type=\"imported_entity_Datatype\">"+s+"</add>\n");break;}
                    default:{entitiesInstructions.add("<remove type=\"Uknown\">"+s+"</remove>\n");break;}
                }
                
            }
        }
        
        
        // For a new OP2 placeholder with an ENP expression, a non-literal gets an add instruction
        // and [expr] in namingOP2, while a literal gets no instruction, only \"[expr]\". Without
        // an expression the placeholder names itself, and it is registered in namingInstructions
        // so that instantiation later gives it a generated fooN name.
        if(!entitiesForAdding.isEmpty()){
            for(String s:entitiesForAdding){
                if(namingInstructions.containsKey(s)){//exists naming instruction in pattern transformation
                    if(tp.getOP2().getPlaceholders().get(s).equals(OntologyPattern.EntityType.Literal)){
                        if(debuggingOutput) System.out.println("literal:"+s);
                        namingOP2.put(s, "\\\"["+namingInstructions.get(s)+"]\\\"");
                    }
                    else if(!tp.getOP2().getPlaceholders().get(s).equals(OntologyPattern.EntityType.Literal)){
                        entitiesInstructions.add("<add type=\""+tp.getOP2().getPlaceholders().get(s)+"\">["+namingInstructions.get(s)+"]</add>\n");
                        namingOP2.put(s, "["+namingInstructions.get(s)+"]");
                    }
                }
                else{//no naming instruction, generate one from the placeholder
                    if(tp.getOP2().getPlaceholders().get(s).equals(OntologyPattern.EntityType.Literal)){
                        if(debuggingOutput) System.out.println("literal:"+s);
                        namingOP2.put(s, "\\\"["+s+"]\\\"");
                        namingInstructions.put(s, "\\\"["+s+"]\\\""); //add to naming instruction
                    }
                    else if(!tp.getOP2().getPlaceholders().get(s).equals(OntologyPattern.EntityType.Literal)){
                        entitiesInstructions.add("<add type=\""+tp.getOP2().getPlaceholders().get(s)+"\">["+s+"]</add>\n");
                        namingOP2.put(s, "["+s+"]");
                        namingInstructions.put(s, s); //add to naming instruction
                    }
                }
            }
        }
        
        
        //entities for retyping - prepinani typu
        for(String s:tp.getOP2().getPlaceholders().keySet()){
            if(entitiesForRetyping.contains(s)){
                String counterpart = "";
                for(String r:tp.getPT().getLinks(Type.any).keySet()){
                    if(tp.getPT().getLinks(Type.any).get(r).equals(s)){//type identity
                        counterpart = r;
                        break;
                    }
                }
                if(debuggingOutput) System.out.println("entity:"+s+";counterpart:"+counterpart);
                switch(tp.getOP1().getPlaceholders().get(counterpart)){
                    case Class:{entitiesInstructions.add("<remove type=\"Class\">["+counterpart+"]</remove>\n");break;}
                    case ObjectProperty:{entitiesInstructions.add("<remove type=\"ObjectProperty\">["+counterpart+"]</remove>\n");break;}
                    case DatatypeProperty:{entitiesInstructions.add("<remove type=\"DatatypeProperty\">["+counterpart+"]</remove>\n");break;}
                    case AnnotationProperty:{entitiesInstructions.add("<remove type=\"AnnotationProperty\">["+counterpart+"]</remove>\n");break;}
                    case Individual:{entitiesInstructions.add("<remove type=\"Individual\">["+counterpart+"]</remove>\n");break;}
                    case Literal:{entitiesInstructions.add("<remove type=\"Literal\">["+counterpart+"]</remove>\n");break;}
                    case Datatype:{entitiesInstructions.add("<remove type=\"Datatype\">["+counterpart+"]</remove>\n");break;}
                    default:{entitiesInstructions.add("<remove type=\"Uknown\">["+counterpart+"]</remove>\n");break;}
                }
                
                switch(tp.getOP2().getPlaceholders().get(s)){
                    case Class:{entitiesInstructions.add("<add type=\"Class\">["+namingInstructions.get(s)+"]</add>\n");break;}
                    case ObjectProperty:{entitiesInstructions.add("<add type=\"ObjectProperty\">["+namingInstructions.get(s)+"]</add>\n");break;}
                    case DatatypeProperty:{entitiesInstructions.add("<add type=\"DatatypeProperty\">["+namingInstructions.get(s)+"]</add>\n");break;}
                    case AnnotationProperty:{entitiesInstructions.add("<add type=\"AnnotationProperty\">["+namingInstructions.get(s)+"]</add>\n");break;}
                    case Individual:{entitiesInstructions.add("<add type=\"Individual\">["+namingInstructions.get(s)+"]</add>\n");break;}
                    case Literal:{entitiesInstructions.add("<add type=\"Literal\">["+namingInstructions.get(s)+"]</add>\n");break;}
                    case Datatype:{entitiesInstructions.add("<add type=\"Datatype\">["+namingInstructions.get(s)+"]</add>\n");break;}
                    default:{entitiesInstructions.add("<add type=\"Uknown\">["+namingInstructions.get(s)+"]</add>\n");break;}
                }
                
                if(namingInstructions.containsKey(s))namingOP2.put(s, "["+namingInstructions.get(s)+"]");
                else namingOP2.put(s, "[!NTF]");//neexistuje jmenna instrukce pro pojmenovani tohoto uzlu retypovani
            }
            else if(entitiesForRenaming.containsKey(s)){
                if(namingInstructions.containsKey(s)){//exists naming instruction in pattern transformation
                    namingOP2.put(s, "["+namingInstructions.get(s)+"]");
                    if(entitiesForRenaming.get(s).equals(namingInstructions.get(s))){
                        //entity in OP2 has correct name
                        //nothing to do
                    }
                    else{
                        switch(tp.getOP2().getPlaceholders().get(s)){
                            case Class:{entitiesInstructions.add("<rename type=\"Class\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                            case ObjectProperty:{entitiesInstructions.add("<rename type=\"ObjectProperty\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                            case DatatypeProperty:{entitiesInstructions.add("<rename type=\"DatatypeProperty\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                            case AnnotationProperty:{entitiesInstructions.add("<rename type=\"AnnotationProperty\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                            case Individual:{entitiesInstructions.add("<rename type=\"Individual\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                            case Literal:{entitiesInstructions.add("<rename type=\"Literal\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                            case Datatype:{entitiesInstructions.add("<rename type=\"Datatype\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                            default:{entitiesInstructions.add("<rename type=\"Uknown\" original_name=\"["+entitiesForRenaming.get(s)+"]\">["+namingInstructions.get(s)+"]</rename>\n");break;}
                        }
                    }
                    
                }
                else {//no naming instruction, keep the name of the counterpart
                    // Without a naming expression, the OP2 placeholder takes its OP1 counterpart's
                    // name; a literal gets the quoted \"[name]\" form.
                    if(tp.getOP2().getPlaceholders().get(s).equals(OntologyPattern.EntityType.Literal)){
                        if(debuggingOutput) System.out.println("literal:"+s);
                        namingOP2.put(s, "\\\"["+entitiesForRenaming.get(s)+"]\\\"");
                    }
                    else{
                        namingOP2.put(s, "["+entitiesForRenaming.get(s)+"]");
                    }
                }
            }
        }
        
        if(debuggingOutput) System.out.println(namingOP2);
        
        if(debuggingOutput) System.out.println("Instructions in XML:");
        
        
        String p = "";
        // Changes values in place through Map.Entry.setValue, so the namingOP2 published below
        // already holds the adjusted values.
        for(Map.Entry<String,String> e:namingOP2.entrySet()){
            if(!tp.getOP2().getPlaceholders().get(e.getKey()).name().equals("Class")){
                p = e.getValue();
                if(p.matches(".*"))
                p = p.substring(0,1).toLowerCase()+p.substring(1); //names of non-class entities start with lower case
                else if(debuggingOutput) System.out.println(p);
                e.setValue(p);
            }
        }
        if(debuggingOutput) System.out.println("namingOP2:"+namingOP2);
        
        /** Annotations */
        annotationProperties = new ArrayList<String>();
        for(String ss:tp.getOP1().getSpecifiedEntities().keySet()){
            if(tp.getOP1().getSpecifiedEntities().get(ss).equals(OntologyPattern.EntityType.AnnotationProperty)){//entity an annotation type
                annotationProperties.add(ss);
            }
        }
        for(String ss:tp.getOP2().getSpecifiedEntities().keySet()){
            if(tp.getOP2().getSpecifiedEntities().get(ss).equals(OntologyPattern.EntityType.AnnotationProperty)){//entity an annotation type
                annotationProperties.add(ss);
            }
        }
        
        // axiomsForAdding holds every OP2 axiom and axiomsForRemoving the OP1 axioms without
        // annotation properties. Both are rewritten into bracketed form below, and an axiom found
        // on both sides is neither removed nor added.
        ArrayList<String> axiomsForAdding = getAxiomsForAdding();
        ArrayList<String> axiomsForRemoving = getAxiomsForRemoving();
        ArrayList<String> axiomsForAddingFullName = new ArrayList<String>();
        ArrayList<String> axiomsForRemovingFullName = new ArrayList<String>();
        
        Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");
        StringBuilder str = new StringBuilder("BEGIN \n");
        int i = 0;
        for(String s:axiomsForRemoving){
            i++;
            if(debuggingOutput) System.out.println("for removing:"+s);
            Matcher m = pat.matcher(s);
            //uprava anotaci - potreba pro inference (ty byly navrhovany pouze v <>)
            //musi pred nimi byt \ a v [] viz standard
            if(s.matches(".*Annotations.*")){//anotace v axiomu
                if(debuggingOutput) System.out.println("*annotations*");
                for(String ss:annotationProperties){
                    if(ss.indexOf("#")!=-1){ss = ss.substring(ss.lastIndexOf("#")+1);}
                    else{ss = ss.substring(ss.lastIndexOf("/")+1);}
                    // If the local name is followed by " [", a quote is inserted before the
                    // bracket and one is appended at the end of the axiom, so 'label [x]' becomes
                    // 'label "[x]"'. If it is followed by " http", a '<' is inserted before the
                    // IRI and a '>' is appended to the trimmed axiom.
                    if(s.matches(".*"+ss+" \\[.*")){//tato anotace prave v tomto axiomu
                        s = s.replaceAll(ss+" \\[",ss+" \\\"\\[").concat("\"");
                    }
                    else if(s.matches(".*"+ss+" http.*")){//tato anotace prave v tomto axiomu
                        s = s.replaceAll(ss+" http",ss+" <http").trim().concat(">");
                    }
                }
            }            
            while(m.find()){
                if(debuggingOutput) System.out.println(s);
                if(debuggingOutput) System.out.println("test1 "+m.group()+" cim "+m.group());
                // Only placeholder occurrences followed by a space are bracketed: "?A
                // directSubClassOf ?B " becomes "[?A] SubClassOf: [?B] ", while a placeholder at
                // the very end with no space after it is left as it is.
                s = s.replaceAll("\\"+m.group()+" ","\\["+m.group()+"\\]"+" ");
                s = s.replaceAll("directSubClassOf", "SubClassOf:");  
            }
            if(debuggingOutput) System.out.println("for removing:"+s);
            axiomsForRemovingFullName.add(s);
        }
        
        i = 0;
        if(debuggingOutput) System.out.println(axiomsForRemovingFullName);
        if(debuggingOutput) System.out.println("OP1toOP2\n"+OP2toOP1);
        for(String s:axiomsForAdding){
            i++;            
            if(debuggingOutput) System.out.println("for adding:"+s);
            Matcher m = pat.matcher(s);
            String tempAxiom = s;
            // Each OP2 axiom is built twice. s has placeholders replaced by their namingOP2
            // values, which is the form to add. tempAxiom has linked placeholders replaced by [OP1
            // counterpart], the axiom in OP1 terms. Example: with link ?A→?X, "?X directSubClassOf
            // ?Y" gives tempAxiom "[?A] SubClassOf: ?Y" when ?Y has no link.
            while(m.find()){
                    if(debuggingOutput) System.out.println("test adding axiom "+m.group());
                    if(debuggingOutput) System.out.println("nahradit co: "+m.group());
                    if(debuggingOutput) System.out.println(" >"+namingOP2.get(m.group()));
                    if(debuggingOutput) System.out.println(" >["+OP2toOP1.get(m.group())+"]");
                    if(OP2toOP1.get(m.group())!=null){
                        tempAxiom = tempAxiom.replaceAll("\\"+m.group(), "["+OP2toOP1.get(m.group())+"]");
                    }
                    tempAxiom = tempAxiom.replaceAll("directSubClassOf", "SubClassOf:");                    
                    // Every placeholder of an OP2 axiom needs a namingOP2 entry, since replaceAll
                    // with a null replacement throws NullPointerException. The value is read as a
                    // replacement string, where a backslash escapes the next character, so \"[x]\"
                    // is inserted as "[x]".
                    s = s.replaceAll("\\"+m.group(), namingOP2.get(m.group()));
                    s = s.replaceAll("directSubClassOf", "SubClassOf:");
            }
            //uprava anotaci - potreba pro inference (ty byly navrhovany pouze v <>)
            //musi pred nimi byt \ a v [] viz standard
            if(s.matches(".*Annotations.*")){
                if(debuggingOutput) System.out.println("*annotations*");
                for(String ss:annotationProperties){
                    if(ss.indexOf("#")!=-1){ss = ss.substring(ss.lastIndexOf("#")+1);}
                    else{ss = ss.substring(ss.lastIndexOf("/")+1);}
                    if(s.matches(".*"+ss+" \\[.*")){//tato anotace prave v tomto axiomu
                        s = s.replaceAll(ss+" \\[",ss+" \\\"\\[").concat("\"");
                    }
                    else if(s.matches(".*"+ss+" http.*")){//tato anotace prave v tomto axiomu
                        s = s.replaceAll(ss+" http",ss+" <http").trim().concat(">");
                    }

                    // Applies the same quoting and IRI wrapping to the OP1 form, so it can match a
                    // removal entry that went through the same steps.
                    if(tempAxiom.matches(".*"+ss+" \\[.*")){//tato anotace prave v tomto axiomu
                        tempAxiom = tempAxiom.replaceAll(ss+" \\[",ss+" \\\"\\[").concat("\"");
                    }
                    else if(tempAxiom.matches(".*"+ss+" http.*")){//tato anotace prave v tomto axiomu
                        tempAxiom = tempAxiom.replaceAll(ss+" http",ss+" <http").trim().concat(">");
                    }
                }                
            }
            if(debuggingOutput) System.out.println("check for adding:"+s);
            if(debuggingOutput) System.out.println("check temp for adding:"+tempAxiom);
            // An OP2 axiom whose OP1 form equals a pending removal cancels it: the removal is
            // dropped and nothing is added, so the axiom stays untouched. The match is exact
            // string equality, spacing and bracketing included.
            if(axiomsForRemovingFullName.contains(tempAxiom)){
                if(debuggingOutput) System.out.println("here is temp"+tempAxiom);
                axiomsForRemovingFullName.remove(tempAxiom);
            }
            else{
                axiomsForAddingFullName.add(s);
            }            
        }
        if(debuggingOutput) System.out.println("final axiomsForRemovingFullName:"+axiomsForRemovingFullName);
        for(String s:axiomsForRemovingFullName){
            // < and > are written as &lt; and &gt; so that axiom text, including IRIs wrapped in
            // angle brackets above, can sit inside the XML elements produced by the export.
            s = s.replaceAll("\\<","&lt;").replaceAll("\\>","&gt;");
            axiomsRemovingInstructions.add("<remove>"+s+"</remove>\n");
            if(i!=axiomsForRemoving.size()){
                str.append("REMOVE "+s+",\n");
            }
            else{
                str.append("REMOVE "+s+"\n");
            }
        }
        
        
        for(String s:axiomsForAddingFullName){
            s = s.replaceAll("\\<","&lt;").replaceAll("\\>","&gt;");
            // Additions are stored in axiomsInstructions, which exportTransformationInstructions
            // writes after the removal instructions.
            axiomsInstructions.add("<add>"+s+"</add>\n");
            if(i!=axiomsForAdding.size()){
                str.append("ADD "+s+",\n");
            }
            else{
                str.append("ADD "+s+"\n");
            }
        }
        str.append("END;");
        String annotationToEntity = "";
        if(debuggingOutput) System.out.println(entitiesInstructions);
        if(debuggingOutput) System.out.println(axiomsInstructions);
        
        // Published only now, after the lowercase pass, so getBindings never returns a half-built
        // map from this call.
        this.namingOP2 = namingOP2;
        

        //entity instructions for entities for adding
        if(!entitiesForAdding.isEmpty()){
            for(String s:entitiesForAdding){
                if(tp.getOP2().getPlaceholders().get(s).equals(OntologyPattern.EntityType.Class)){//trida
                    if(debuggingOutput) System.out.println("nova entita a je to trida od "+s+" k "+getBindings().get(s)); 
                }
            }
        }

        
    }
    
    /**
     * For each entity from OP1 which is close to entity in OP2 return the name of this OP2 entity.
     * @return mapping Name of OP2 entity => Name of OP1 entity
     */
    @Override
    public HashMap<String,String> getEntitiesForRenaming(){
        // Each eq link ?A→?X contributes both directions: ?A→"ENP(?X)" and ?X→?A.
        // generateGeneralTransformationInstructions looks this map up with OP2 placeholders, so
        // the values it uses there are OP1 names.
        HashMap<String,String> entitiesForRenaming = new HashMap<String, String>();
        for(String key:tp.getPT().getLinks(Type.eq).keySet()){
            entitiesForRenaming.put(key, "ENP("+tp.getPT().getLinks(Type.eq).get(key)+")");
            entitiesForRenaming.put(tp.getPT().getLinks(Type.eq).get(key), key);
        } 
        return entitiesForRenaming;
    }
    
    /**
     * Method for getting ArrayList of IDs of OP2 placeholders linked by eq or eqHet to the given OP1 placeholders.
     * @param specifiedOP1Placeholders specified OP1 placeholders
     * @return ArrayList of IDs of OP2 optional placeholders
     */
    @Override
    public ArrayList<String> getSpecifiedOP2OptionalPlaceholders(Set<String> specifiedOP1Placeholders){ 
        // Collects, for eq links and then for eqHet links, the OP2 target of each link whose OP1
        // key is in the given set. An OP2 placeholder targeted by several such links appears more
        // than once. getEntitiesForRetyping only checks membership, so duplicates do not change
        // its result.
        ArrayList<String> specifiedOP2OptionalPlaceholders = new ArrayList<String>();        
        for(String key:tp.getPT().getLinks(Type.eq).keySet()){
            if(specifiedOP1Placeholders.contains(key)){
                specifiedOP2OptionalPlaceholders.add(tp.getPT().getLinks(Type.eq).get(key));
            }
        }
        for(String key:tp.getPT().getLinks(Type.eqHet).keySet()){
            if(specifiedOP1Placeholders.contains(key)){
                specifiedOP2OptionalPlaceholders.add(tp.getPT().getLinks(Type.eqHet).get(key));
            }
        }
        return specifiedOP2OptionalPlaceholders;
    }
}
