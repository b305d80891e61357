/*
 * Tests the feature-diff resource by loading the plugin from the test classpath once and creating
 * one shared instance against a small DBpedia ontology. Each case calls compare, which puts one
 * gold annotation and one target annotation on the same span and returns both feature maps after a
 * run. The assertions check matchtype, distance and thd_aligned for exact, super, sub, foreign,
 * unrelated and missing types, the configurable type feature name, and root distances read from
 * the ontology manager singleton. All tests share the static instance, so any test that changes a
 * parameter must restore it.
 */
package cz.ixlavo.keg.ontologymanager;

import gate.Annotation;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.Plugin;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URL;

import static org.junit.Assert.*;

public class OntologyAwareFeatureDiffPRTest {

    private static final String DBO = "http://dbpedia.org/ontology/";
    private static ProcessingResource pr;

    @BeforeClass
    public static void loadPlugin() throws Exception {
        Gate.runInSandbox(true);
        Gate.init();
        // creole.xml is found on the test classpath, and resolving "." against its URL gives the
        // folder that holds it, which is what Plugin.Directory expects.
        URL creole = OntologyAwareFeatureDiffPRTest.class.getResource("/creole.xml");
        Gate.getCreoleRegister().registerPlugin(new Plugin.Directory(new URL(creole, ".")));
        FeatureMap params = Factory.newFeatureMap();
        // Unlike the example, this passes a plain file path rather than a URI.
        params.put("dbpediaOntologyLocation", new File(OntologyAwareFeatureDiffPRTest.class.getResource("/dbpedia-mini.rdf").toURI()).getPath());
        params.put("gtASName", "Key");
        params.put("targetASName", "THD");
        params.put("gtAnnotationName", "Entity");
        params.put("targetAnnotationName", "Entity");
        pr = (ProcessingResource) Factory.createResource(OntologyAwareFeatureDiffPR.class.getName(), params);
    }

    /** Runs the resource over a document with one gold and one target annotation; returns {target, gold} features. */
    private static FeatureMap[] compare(String targetType, String goldType) throws Exception {
        Document doc = Factory.newDocument("Albert Einstein");
        FeatureMap gold = Factory.newFeatureMap();
        FeatureMap target = Factory.newFeatureMap();
        // Reading the parameter at call time means compare writes the types under whatever feature
        // name the current test has set.
        Object feature = pr.getParameterValue("ontologyTypeFeatureName");
        // A null type leaves the feature out entirely, which is the case tested by
        // annotationWithoutTypeUriGetsNoFeatures.
        if (goldType != null) gold.put(feature, goldType);
        if (targetType != null) target.put(feature, targetType);
        // Both annotations span 0 to 15 ("Albert Einstein"), so the resource compares exactly this
        // one pair.
        Integer g = doc.getAnnotations("Key").add(0L, 15L, "Entity", gold);
        Integer t = doc.getAnnotations("THD").add(0L, 15L, "Entity", target);
        pr.setParameterValue("document", doc);
        pr.execute();
        Annotation ta = doc.getAnnotations("THD").get(t);
        Annotation ga = doc.getAnnotations("Key").get(g);
        // Index 0 holds the target (THD) features and index 1 the gold (Key) features.
        return new FeatureMap[]{ta.getFeatures(), ga.getFeatures()};
    }

    @Test
    public void exactSuperAndSubMatchesAreWrittenOnBothAnnotations() throws Exception {
        FeatureMap[] exact = compare(DBO + "Person", DBO + "Person");
        assertEquals("exactmatch", exact[0].get("matchtype"));
        assertEquals("0", exact[1].get("distance"));

        // When the target type is the more specific one, the target gets matchtype "supertype",
        // and the gold gets distance 2 and thd_aligned set to the target's type.
        FeatureMap[] supertype = compare(DBO + "Physicist", DBO + "Person");
        assertEquals("supertype", supertype[0].get("matchtype"));
        assertEquals(2, supertype[1].get("distance"));
        assertEquals(DBO + "Physicist", supertype[1].get("thd_aligned"));

        // With the sides swapped (gold Scientist, target Agent), the gold gets matchtype
        // "submatch" and the target gets distance 2.
        FeatureMap[] submatch = compare(DBO + "Agent", DBO + "Scientist");
        assertEquals("submatch", submatch[1].get("matchtype"));
        assertEquals(2, submatch[0].get("distance"));
    }

    @Test
    public void foreignOrUnrelatedTypesAreNoMatch() throws Exception {
        // The local name matches, but the namespace does not, so this gives "nomatch" with no
        // distance feature.
        FeatureMap[] foreign = compare("http://example.org/Person", DBO + "Person");
        assertEquals("nomatch", foreign[0].get("matchtype"));
        assertNull(foreign[0].get("distance"));

        FeatureMap[] unrelated = compare(DBO + "City", DBO + "Person");
        assertEquals("nomatch", unrelated[1].get("matchtype"));
    }

    @Test
    public void typeFeatureNameIsTheConfiguredOne() throws Exception {
        assertEquals("typeURI", pr.getParameterValue("ontologyTypeFeatureName"));
        // This switches to another feature name. The finally block puts back "typeURI" because
        // JUnit fixes no test order and the other tests rely on the default.
        pr.setParameterValue("ontologyTypeFeatureName", "dbpediaType");
        try {
            assertEquals("supertype", compare(DBO + "Physicist", DBO + "Person")[0].get("matchtype"));
        } finally {
            pr.setParameterValue("ontologyTypeFeatureName", "typeURI");
        }
    }

    @Test
    public void annotationWithoutTypeUriGetsNoFeatures() throws Exception {
        // Only the gold lacks a type, yet neither annotation gets a matchtype.
        FeatureMap[] missing = compare(DBO + "Person", null);
        assertNull(missing[0].get("matchtype"));
        assertNull(missing[1].get("matchtype"));
    }

    @Test
    public void rootDistanceCountsSubClassOfHops() throws Exception {
        // This runs the resource once before the manager singleton is queried directly.
        compare(DBO + "Person", DBO + "Person");
        // Physicist is four subClassOf hops below owl:Thing in the test ontology, and owl:Thing
        // itself is at distance 0.
        assertEquals(4, DBpediaOntologyManager.getInstance().rootDistance(DBO + "Physicist"));
        assertEquals(0, DBpediaOntologyManager.getInstance().rootDistance("http://www.w3.org/2002/07/owl#Thing"));
    }
}
