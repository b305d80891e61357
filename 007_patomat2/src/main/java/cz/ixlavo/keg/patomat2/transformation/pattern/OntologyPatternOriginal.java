/*
 * Declares a string-based ontology pattern contract: axioms are plain strings, an axiom can be
 * replaced by one or many, and placeholders, optional axioms, name detection patterns and
 * namespaces are handled as in the AxiomImpl-based class. It also defines EntityType, the kinds
 * used as placeholder and entity types.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public interface OntologyPatternOriginal {
    //1.1 SIMPLE SETTERS, GETTERS
    HashMap<String, EntityType> getPlaceholders();

    HashMap<String, EntityType> getPlaceholderAxioms();

    HashMap<String, EntityType> getSpecifiedEntities();

    ArrayList<String> getAxioms();

    boolean givenConstructExists(String construct);

    ArrayList<String> getOptionalAxioms();

    HashSet<String> getOptionalPlaceholders();

    void addPlaceholder(String placeholder, EntityType type);

    void addPlaceholderAxiom(String placeholder, EntityType type);

    void addSpecifiedEntity(String specified_entity, EntityType type);

    void setPlaceholders();

    void replacePlaceholder(String oldPlaceholder, String[] newPlaceholders);

    void addAxiom(String axiom);

    void replaceAxiom(String oldAxiom, String newAxiom);

    void replaceAxiom(String oldAxiom, String[] newAxioms);

    void addOptionalAxiom(String axiom);

    ArrayList<NameDetectionPattern> getNameDetectionPatterns();

    void addNameDetectionPattern(NameDetectionPattern pattern);

    HashMap<String, String> getNamespaces();

    void addNamespace(String prefix, String namespace);

    /**
     * Uknown is the fallback for unrecognized type names and for placeholders whose type has not
     * been set.
     */
    enum EntityType {
        Class, ObjectProperty, DatatypeProperty, AnnotationProperty, Individual, Literal, AnonymousIndividual, Uknown, Datatype
    }
}
