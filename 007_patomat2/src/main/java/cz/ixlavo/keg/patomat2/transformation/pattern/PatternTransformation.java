/*
 * Declares the mapping between two ontology patterns: one map per link type from left-hand to
 * right-hand names, plus a separate ENP map, with operations to set, add, remove and rewrite
 * entries.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public interface PatternTransformation {

    void setLinks(HashMap<String, String> links, Type type);

    void addLink(Type type, String[] newLHSLink, String[] newRHSLink);

    void removeLink(Type type, ArrayList<String> oldLHSLink);

    void removeLink(Type type, String oldLHSLink);

    HashMap<String, String> getLinks(Type type);

    void setENP(HashMap<String, String> NTPairs);

    void addENP(String lhs, String rhs);

    void removeLinkFromAllTypes(String oldLHSLink);

    void replaceNTP(String lhsOld, String rhsOld, String[] lhsNew, String[] rhsNew);

    void replaceNTP2(String lhsOld, String rhsOld, String lhsNew, String rhsNew);

    HashMap<String, String> getENP();

    HashSet<String> getLinksWithOnlyRecursivePlaceholders(HashSet<String> LHSOnlyRecursivePlaceholders);

    /**
     * any is a link type of its own; removeLinkFromAllTypes clears it with the other three, and
     * getLinksWithOnlyRecursivePlaceholders reads only it.
     */
    public enum Type {eq, eqHet, eqAnn, any};
}
