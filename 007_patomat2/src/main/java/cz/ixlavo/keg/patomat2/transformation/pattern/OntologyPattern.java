/*
 * Describes an ontology pattern as typed placeholders, specified entities, axioms and optional
 * axioms, name detection patterns and namespace prefixes. It offers operations that add, replace
 * and remove these parts. Axioms are AxiomImpl objects carrying a recursive flag, and a separate
 * getter returns the recursive axioms on their own.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public interface OntologyPattern {

	/**
     * Types of entities in an ontology pattern.
     */
    public enum EntityType
    {
        /**
         * Class.
         */
        Class,
        /**
         * Object property.
         */
        ObjectProperty,
        /**
         * Data property.
         */
        DatatypeProperty,
        /**
         * Annotation property.
         */
        AnnotationProperty,
        /**
         * Individual.
         */
        Individual,
        /**
         * Literal.
         */
        Literal,
        /** Anonymous individual.
         */
        AnonymousIndividual,
        /** Data type.
         */
        Datatype,
        /**
         * Type is not specified.
         */
        Uknown;
    }
    /**
     * Maps placeholder names to their EntityType; Entity converts type strings into these values
     * through OntologyPatternImpl.getType.
     */
    HashMap<String,EntityType> getPlaceholders();
    HashMap<String,EntityType> getPlaceholderAxioms();
    HashMap<String,EntityType> getSpecifiedEntities();
    /**
     * AxiomImpl equality covers both content and the recursive flag, so the same text with
     * different flags counts as two axioms.
     */
    ArrayList<AxiomImpl> getAxioms();
    ArrayList<String> getOptionalAxioms();
    HashSet<String> getOptionalPlaceholders();    
    void addPlaceholder(String placeholder, OntologyPattern.EntityType type);
    void addPlaceholderAxiom(String placeholder, OntologyPattern.EntityType type);    
    void addSpecifiedEntity(String entity, OntologyPattern.EntityType type);    
    void setPlaceholders();    
    /**
     * Takes one former placeholder and an array of new ones, so a single placeholder can be
     * replaced by several.
     */
    void replacePlaceholder(String formerPlaceholder, String[] newPlaceholders);    
    void addAxiom(AxiomImpl axiom);  
    void addOptionalAxiom(String axiom);            
    ArrayList<NameDetectionPattern> getNameDetectionPatterns();    
    void addNameDetectionPattern(NameDetectionPattern nameDetectionPattern);
    HashMap<String,String> getNamespaces();    
    void addNamespace(String prefix, String namespace);
    /**
     * Offers two replacement forms: this one swaps AxiomImpl objects one for one, and the one
     * below replaces an axiom given as text with an array of axiom texts.
     */
    void replaceAxiom(AxiomImpl formerAxiom, AxiomImpl newAxiom);
    void replaceAxiom(String oldAxiom, String[] newAxioms);    
    HashSet<String> getNotOnlyRecursivePlaceholders();
    HashSet<String> getOnlyRecursivePlaceholders();    
    void removePlaceholder(String placeholder);
    void removeAxiom(AxiomImpl axiom);    
    ArrayList<AxiomImpl> getRecursiveAxioms();
    ArrayList<NameDetectionPattern> getNDPWithOnlyRecursivePlaceholders();
    void removeNDPfromTP(NameDetectionPattern toRemove);
    EntityType getPlaceholderType(String placeholder);
}
