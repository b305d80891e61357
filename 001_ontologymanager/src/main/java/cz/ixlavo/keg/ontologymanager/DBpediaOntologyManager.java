package cz.ixlavo.keg.ontologymanager;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.FileManager;

import java.io.InputStream;

public class DBpediaOntologyManager {

    /**
     * Manager instance for Singleton pattern.
     */
    private static DBpediaOntologyManager instance = null;
    /**
     * Location of DBpedia ontology file.
     */
    private static String ontologyLocation = null;
    /**
     * In-memory storage of Ontology model.
     */
    private static Model model = null;

    /**
     * Get the singleton instance; on first call the DBpedia ontology is read
     * as RDF/XML from the configured ontology location.
     *
     * @return the singleton instance
     */
    public static DBpediaOntologyManager getInstance() {
        // Loads the ontology only on the first call, so the location must be set before then;
        // later changes to it do not affect the loaded model. If reading throws, instance stays
        // null and the next call tries the load again.
        if (instance == null) {
            model = ModelFactory.createDefaultModel();
            InputStream in = FileManager.get().open(getOntologyLocation());
            model.read(in, null, "RDF/XML");
            instance = new DBpediaOntologyManager();
        }
        return instance;
    }

    /**
     * Getter of ontology location variable.
     */
    public static String getOntologyLocation() {
        return ontologyLocation;
    }

    /**
     * Setter of ontology location variable.
     */
    public static void setOntologyLocation(String aOntologyLocation) {
        ontologyLocation = aOntologyLocation;
    }

    /**
     * Light-weight comparison routine. Compares two URIs of Ontology classes
     * using subsumption hierarchy as represented by rdfs:subClassOf.
     *
     * @return -1 means that there is neither type/supertype relation; 0 means
     * srcRes and tarRes are the same; positive number means number of steps
     * from src to tar, following rdfs:subClassOf arcs.
     */
    public int doSuperclassComparison(String srcRes, String tarRes) {
        // Equal strings return 0 without consulting the model.
        if (srcRes.equals(tarRes)) {
            return 0;
        }
        String srcTmpRes = srcRes;
        boolean continueSearch = true;
        int distanceCounter = 0;
        while (continueSearch) {
            continueSearch = false;
            distanceCounter++;
            StmtIterator iter = model.listStatements(new SimpleSelector(ResourceFactory.createResource(srcTmpRes), ResourceFactory.createProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf"), (RDFNode) null));

            while (iter.hasNext()) {

                continueSearch = true;
                Statement st = iter.next();

                // Every direct superclass at this level is compared with tarRes, but only the last
                // one listed is followed further up. Example: A subClassOf B, B subClassOf C,
                // tarRes C gives 2.
                srcTmpRes = st.getObject().toString();

                if (srcTmpRes.equals(tarRes)) {
                    continueSearch = false;                    
                    return distanceCounter;
                }
            }
        }
        // Reached when the chain ends at a class with no rdfs:subClassOf statement.
        return -1;
    }

    /**
     * Method which find distance between a input class and the root
     * class.
     *
     * @param res source class (subject of rdfs:subClassOf)
     * @return number of rdfs:subClassOf hops to the root
     */
    public int rootDistance(String res) {
        boolean continueSearch = true;
        int distanceCounter = 0;
        while (continueSearch) {
            continueSearch = false;

            StmtIterator iter = model.listStatements(new SimpleSelector(ResourceFactory.createResource(res), ResourceFactory.createProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf"), (RDFNode) null));

            while (iter.hasNext()) {
                // Every rdfs:subClassOf statement is counted, so a class with two direct
                // superclasses adds 2 at its level. Example: A subClassOf B, B subClassOf Thing,
                // Thing with none gives 2. A class without a superclass gives 0.
                distanceCounter++;
                continueSearch = true;
                Statement st = iter.next();
                res = st.getObject().toString();
            }
        }
        return distanceCounter;
    }
}
