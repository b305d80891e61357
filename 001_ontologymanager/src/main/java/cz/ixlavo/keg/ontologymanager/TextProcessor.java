/*
 * Compares typed annotations in a target set with gold-standard annotations that cover exactly the
 * same span, and writes the ontology relation between their type URIs onto both annotations as
 * matchtype, distance and thd_aligned features. A caller gets the singleton through getInstance,
 * which also passes the ontology location to DBpediaOntologyManager, and then calls
 * processDocument once per document. Distances come from
 * DBpediaOntologyManager.doSuperclassComparison, which walks rdfs:subClassOf arcs. That manager
 * reads its ontology model on the first comparison made here. Features are changed in place on the
 * document's annotations.
 */
package cz.ixlavo.keg.ontologymanager;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.FeatureMap;
import gate.Node;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**Class implementing incoherence checking operations. Operatin is applied at
 * propoerties typeURI of gs and target yypes.
*/
public class TextProcessor {

    /**
     * Shared by every caller; it holds no per-document state.
     */
    private static TextProcessor instance = null;

    /**
     * Only the first call's location reaches DBpediaOntologyManager; later calls return the
     * existing instance and ignore their argument. The location must be set before
     * DBpediaOntologyManager.getInstance first reads the model.
     */
    public static TextProcessor getInstance(String ontologyLocation) {
        if (instance == null) {
            instance = new TextProcessor();            
            DBpediaOntologyManager.setOntologyLocation(ontologyLocation);
        }
        return instance;
    }
    
    /**
     * The two label arguments name annotation sets, the two ann_name arguments name annotation
     * types, and type_feature_name is the feature holding the type URI on both sides.
     */
    public void processDocument(Document doc, String gt_as_label, String thd_as_label, String gt_ann_name, String thd_ann_name, String type_feature_name) {
        AnnotationSet thdAnnotSet = doc.getAnnotations(thd_as_label);
        AnnotationSet gtAnnotSet = doc.getAnnotations(gt_as_label);
        AnnotationSet thdAnn = thdAnnotSet.get(thd_ann_name);        
        Iterator thdAnnIter = thdAnn.iterator();
        while (thdAnnIter.hasNext()) {
            try {
                Annotation thd_ann = (Annotation) thdAnnIter.next();
                Node annStart = thd_ann.getStartNode();
                Node annEnd = thd_ann.getEndNode();

                // Gold candidates are selected by the target annotation's offsets and then
                // narrowed to the gold type; the offset check below keeps only identical spans.
                AnnotationSet gt_ann_set = gtAnnotSet.get(annStart.getOffset(), annEnd.getOffset()).get(gt_ann_name);
                                                
                Iterator gtAnnIter = gt_ann_set.iterator();
                
                while (gtAnnIter.hasNext()) {
                    Annotation gt_ann = (Annotation) gtAnnIter.next();
                    Long thd_start = thd_ann.getStartNode().getOffset();
                    Long thd_end = thd_ann.getEndNode().getOffset();
                    Long gt_start = gt_ann.getStartNode().getOffset();
                    Long gt_end = gt_ann.getEndNode().getOffset();                    
                    // Spans must match at both ends; a target at 10–15 and a gold annotation at
                    // 10–16 get no features.
                    if (thd_start.equals(gt_start) && thd_end.equals(gt_end)) {                        
                        FeatureMap thdFeatures = thd_ann.getFeatures();                        
                        FeatureMap gtFeatures = gt_ann.getFeatures();
                        Object thdTypeURIObj = thdFeatures.get(type_feature_name);                        
                        Object gtTypeURIObj = gtFeatures.get(type_feature_name);
                        String thdTypeURI = null;
                        String gtTypeURI = null;
                        if(thdTypeURIObj != null){
                            thdTypeURI = thdTypeURIObj.toString();
                        }                        
                        if(gtTypeURIObj != null){
                            gtTypeURI = gtTypeURIObj.toString();
                        }
                        
                        // When either annotation lacks the type feature, no feature is written on either.
                        if(gtTypeURI != null && thdTypeURI != null){
                            // Only target types in the DBpedia ontology namespace are looked up;
                            // any other URI gives nomatch without consulting the model.
                            if (thdTypeURI.startsWith("http://dbpedia.org/ontology/")) {
                            // Counts subClassOf hops from the target type up to the gold type: 0
                            // when the URIs are equal, -1 when the gold type is not reached. If
                            // the target's parent is the gold type, dist is 1 and the final branch
                            // records supertype.
                            int dist = DBpediaOntologyManager.getInstance().doSuperclassComparison(thdTypeURI, gtTypeURI);
                                if (dist == 0) {                                
                                    //check for exact match; distance = 0
                                    thdFeatures.put("matchtype", "exactmatch");
                                    // The exact-match distance is stored as the string "0", while
                                    // the other branches store the Integer dist.
                                    thdFeatures.put("distance", "0");
                                    thdFeatures.put("thd_aligned", thdTypeURI);                                    

                                    gtFeatures.put("matchtype", "exactmatch");
                                    gtFeatures.put("distance", "0");
                                    gtFeatures.put("thd_aligned", thdTypeURI);
                                } else if (dist == -1) {
                                    //check for reversed -sub match
                                    dist = DBpediaOntologyManager.getInstance().doSuperclassComparison(gtTypeURI, thdTypeURI);
                                    // A nomatch writes neither distance nor thd_aligned.
                                    if (dist == -1) {
                                        //check for nomatch
                                        thdFeatures.put("matchtype", "nomatch");                                    
                                        gtFeatures.put("matchtype", "nomatch");
                                    } else {
                                        //check for submatch
                                        thdFeatures.put("matchtype", "submatch");                                    
                                        thdFeatures.put("distance", dist);
                                        thdFeatures.put("thd_aligned", thdTypeURI);

                                        gtFeatures.put("matchtype", "submatch");
                                        gtFeatures.put("distance", dist);
                                        gtFeatures.put("thd_aligned", thdTypeURI);
                                    }
                                } else {
                                    //check for super match
                                    thdFeatures.put("matchtype", "supertype");                                
                                    thdFeatures.put("distance", dist);
                                    thdFeatures.put("thd_aligned", thdTypeURI);

                                    gtFeatures.put("matchtype", "supertype");
                                    gtFeatures.put("distance", dist);
                                    gtFeatures.put("thd_aligned", thdTypeURI);
                                }
                            } else {
                                thdFeatures.put("matchtype", "nomatch");
                                gtFeatures.put("matchtype", "nomatch");
                            }

                            // Sets each annotation's features to the same maps that were read and
                            // changed above.
                            thd_ann.setFeatures(thdFeatures);
                            gt_ann.setFeatures(gtFeatures);
                        }
                        
                        }
                }
            } catch (Exception ex) {
                // A failure is logged and the loop moves to the next target annotation. Features
                // already written for earlier gold annotations of the failing one are kept.
                Logger.getLogger(TextProcessor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }  
}
