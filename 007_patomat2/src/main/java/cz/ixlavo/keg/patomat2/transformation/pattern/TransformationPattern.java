/*
 * Declares access to two ontology patterns, the transformation between them, a location, and
 * operations on recursive axioms.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

public interface TransformationPattern {
    OntologyPattern getOP1();

    OntologyPattern getOP2();

    PatternTransformation getPT();

    void setTP(String tp);

    String getLocation();

    void removeRecursiveAxiomsFromTP();

    void copyRecursiveAxiomsInTP(int times);
}
