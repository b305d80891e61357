/*
 * Runs the ontology-aware feature-diff processing resource in GATE Embedded over a one-sentence
 * document and prints every Entity annotation of the "Key" and "THD" sets with its features once
 * the run is done. The steps must come in this order: initialise GATE, register the plugin folder,
 * create the resource by class name with its annotation-set parameters, build the document with
 * two pairs of annotations on the same spans, then execute and print. The first command-line
 * argument is required and the second is optional.
 */
package cz.ixlavo.keg.ontologymanager.example;

import gate.Annotation;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.Plugin;
import gate.util.SimpleFeatureMapImpl;

import java.io.File;

/**
 * Example: runs OntologyAwareFeatureDiffPR in GATE Embedded over one document and prints the
 * features it wrote. Arguments: the DBpedia ontology file (RDF/XML), the plugin folder holding
 * creole.xml (default 001_ontologymanager/target/classes).
 */
public class FeatureDiffExample {

    public static void main(String[] args) throws Exception {
        // Sandbox mode must be set before Gate.init so that GATE neither reads nor writes user
        // configuration files.
        Gate.runInSandbox(true);
        Gate.init();
        // The default folder is relative to the working directory, so the example must be started
        // from the folder that holds both modules.
        String pluginDir = args.length > 1 ? args[1] : "001_ontologymanager/target/classes";
        // Registering the folder loads its creole.xml, which lets createResource below resolve the
        // processing resource from its class name alone.
        Gate.getCreoleRegister().registerPlugin(new Plugin.Directory(new File(pluginDir).toURI().toURL()));

        FeatureMap params = Factory.newFeatureMap();
        // The ontology path is passed as a file URI string. Leaving out args[0] throws
        // ArrayIndexOutOfBoundsException before any resource is created.
        params.put("dbpediaOntologyLocation", new File(args[0]).toURI().toString());
        params.put("gtASName", "Key");
        params.put("targetASName", "THD");
        params.put("gtAnnotationName", "Entity");
        params.put("targetAnnotationName", "Entity");
        ProcessingResource pr = (ProcessingResource) Factory.createResource("cz.ixlavo.keg.ontologymanager.OntologyAwareFeatureDiffPR", params);

        Document doc = Factory.newDocument("Albert Einstein was a physicist born in Ulm.");
        // Offsets 0 to 15 cover "Albert Einstein" (6 + 1 + 8 characters). Gold says Person and THD
        // says Physicist, so these two annotations carry different types on the same span.
        doc.getAnnotations("Key").add(0L, 15L, "Entity", typeURI("http://dbpedia.org/ontology/Person"));
        doc.getAnnotations("THD").add(0L, 15L, "Entity", typeURI("http://dbpedia.org/ontology/Physicist"));
        // Offsets 40 to 43 cover "Ulm", the only span where gold and THD give the same type
        // (City).
        doc.getAnnotations("Key").add(40L, 43L, "Entity", typeURI("http://dbpedia.org/ontology/City"));
        doc.getAnnotations("THD").add(40L, 43L, "Entity", typeURI("http://dbpedia.org/ontology/City"));
        // The document is a runtime parameter, so it has to be set before each execute call.
        pr.setParameterValue("document", doc);
        pr.execute();

        for (String set : new String[]{"Key", "THD"}) {
            for (Annotation a : doc.getAnnotations(set).get("Entity")) {
                // stringFor prints the covered text, so each line shows the set name, the entity
                // text and the features that the run added.
                System.out.println(set + " " + gate.Utils.stringFor(doc, a) + " " + a.getFeatures());
            }
        }
    }

    /**
     * Builds a one-entry feature map under "typeURI", which the test shows is the resource's
     * default type feature name.
     */
    private static FeatureMap typeURI(String uri) {
        FeatureMap fm = new SimpleFeatureMapImpl();
        fm.put("typeURI", uri);
        return fm;
    }
}
