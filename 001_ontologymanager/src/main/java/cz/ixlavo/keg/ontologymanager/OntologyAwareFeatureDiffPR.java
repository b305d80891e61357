package cz.ixlavo.keg.ontologymanager;

import gate.Corpus;
import gate.Document;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;

/**Class of Keg Ontology Manager GATE PR**/
public class OntologyAwareFeatureDiffPR
        extends  AbstractLanguageAnalyser implements ProcessingResource {

    /**Location of DBpedia ontology. datatype: URI*/
    private String dbpediaOntologyLocation;
    /**Name of gold standard annotation type. datatype: String*/
    private String gtAnnotationName;
    /**Name of target annotation type. datatype: String*/
    private String targetAnnotationName;
    /**Name of gold standard annotation set. datatype: String*/
    private String gtASName;
    /**Name of target annotation set. datatype: String*/
    private String targetASName;
    /**Name of feature containing URI of ontology concepts. datatype: String*/
    private String ontologyTypeFeatureName;

    /**Intialisation of the PR*/
    @Override
    public Resource init() throws ResourceInstantiationException {

        // The ontology is not read here but on the first comparison that needs it.
        System.out.println("OntologyAwarePR was successfully initialized.");
        return super.init();
    }
    
    @Override
    public void reInit() throws ResourceInstantiationException {
        // Reruns only the message and the superclass initialisation; an ontology that is already
        // loaded is not read again.
        init();
    }

    @Override
    public void execute() throws ExecutionException {
        Document doc = getDocument();
        // Both singletons keep the first ontology location and the model read from it, so changing
        // dbpediaOntologyLocation after the first document has no effect. The argument order is
        // gold-standard set, target set, gold-standard type, target type, type feature.
        TextProcessor.getInstance(dbpediaOntologyLocation).processDocument(doc, gtASName, targetASName, gtAnnotationName, targetAnnotationName, ontologyTypeFeatureName);
    }

    /**Getter of corpus datastructure*/
    public Corpus getCorpus() {
        // corpus is the field inherited from AbstractLanguageAnalyser.
        return corpus;
    }

    /**Setter of corpus datastructure*/
    public void setCorpus(Corpus corpus) {
        this.corpus = corpus;
    }

    /**Getter of DBpedia ontology location*/
    public String getDbpediaOntologyLocation() {
        return dbpediaOntologyLocation;
    }

    /**Setter of DBpedia ontology*/
    public void setDbpediaOntologyLocation(String dbpediaOntologyLocation) {
        this.dbpediaOntologyLocation = dbpediaOntologyLocation;
    }

    /**Getter of name of gold standard annotation type*/
    public String getGtAnnotationName() {
        return gtAnnotationName;
    }

    /**Setter of name of gold standard annotation type*/
    public void setGtAnnotationName(String gtAnnotationName) {
        this.gtAnnotationName = gtAnnotationName;
    }

    /**Getter of target annotation type name*/
    public String getTargetAnnotationName() {
        return targetAnnotationName;
    }

    /**Setter of target annotation type name*/
    public void setTargetAnnotationName(String targetAnnotationName) {
        this.targetAnnotationName = targetAnnotationName;
    }

    /**Getter of ontology type feature name*/
    public String getOntologyTypeFeatureName() {
        return ontologyTypeFeatureName;
    }

    /**Setter of ontology type feature name*/
    public void setOntologyTypeFeatureName(String ontologyTypeFeatureName) {
        this.ontologyTypeFeatureName = ontologyTypeFeatureName;
    }

    /**Getter of gold standard input annotation set name*/
    public String getGtASName() {
        return gtASName;
    }

    /**Setter of gold standard annotation set name*/
    public void setGtASName(String gtASName) {
        this.gtASName = gtASName;
    }

    /**Getter of target annotation set name*/
    public String getTargetASName() {
        return targetASName;
    }

    /**Setter of target annotation set name*/
    public void setTargetASName(String targetASName) {
        this.targetASName = targetASName;
    }
}
