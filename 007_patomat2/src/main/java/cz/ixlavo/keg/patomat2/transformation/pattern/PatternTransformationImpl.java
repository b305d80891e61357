/*
 * Stores a pattern transformation as one map per link type in an EnumMap, plus the ENP map. A
 * type's map exists only after setLinks, and getLinks hands out the stored map itself, so addLink
 * and removeLink edit it directly. Every method that reads a type's map therefore needs setLinks
 * for that type first, or it meets null. toString writes the eq, eqHet and eqAnn links and the ENP
 * entries as XML-like elements.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;

public class PatternTransformationImpl implements PatternTransformation {

    private EnumMap<Type, HashMap<String, String>> links = new EnumMap<>(Type.class);
    private HashMap<String, String> ENP = new HashMap<>();

    ///////////////////////////////
    //// LINKAGE + NAMES ////////

    @Override
    public void setLinks(HashMap<String, String> links, Type type) {
        // Stores the caller's map itself, so later changes by either side are shared.
        this.links.put(type, links);
    }

    @Override
    public HashMap<String, String> getLinks(Type type) {
        return links.get(type);
    }

    @Override
    public void setENP(HashMap<String, String> enp) {
        // Replaces ENP with the caller's map itself, not a copy.
        this.ENP = enp;
    }

    @Override
    public HashMap<String, String> getENP() {
        return ENP;
    }


    public String toString() {
        StringBuffer niceOutput = new StringBuffer();
        niceOutput.append("<pt>\n");
        // Needs maps set for eq, eqHet and eqAnn; links of type any are not written.
        for (String s : links.get(Type.eq).keySet()) {
            niceOutput.append("<eq op1=\"" + s + "\" op2=\"" + links.get(Type.eq).get(s) + "\"/>\n");
        }
        for (String s : links.get(Type.eqHet).keySet()) {
            niceOutput.append("<eqHet op1=\"" + s + "\" op2=\"" + links.get(Type.eqHet).get(s) + "\"/>\n");
        }
        for (String s : links.get(Type.eqAnn).keySet()) {
            niceOutput.append("<eqAnn op1=\"" + s + "\" op2=\"" + links.get(Type.eqAnn).get(s) + "\"/>\n");
        }
        for (String s : ENP.keySet()) {
            niceOutput.append("<ntp entity=\"" + s + "\">" + ENP.get(s) + "</ntp>\n");
        }
        niceOutput.append("</pt>\n");
        return niceOutput.toString();
    }

    @Override
    public void addLink(Type type, String[] newLHSLink, String[] newRHSLink) {
        HashMap<String, String> links = getLinks(type);
        // Pairs entries by index, so newRHSLink needs at least as many elements as newLHSLink; a
        // repeated left name keeps the last right value.
        for (int j = 0; j < newLHSLink.length; j++) {
            links.put(newLHSLink[j], newRHSLink[j]);
        }
    }

    @Override
    public void removeLink(Type type, ArrayList<String> oldLHSLinks) {
        for (String s : oldLHSLinks) {
            getLinks(type).remove(s);
        }
    }

    @Override
    public void addENP(String lhs, String rhs) {
        ENP.put(lhs, rhs);
    }

    @Override
    public void removeLink(Type type, String oldLHSLink) {
        getLinks(type).remove(oldLHSLink);
    }

    @Override
    public void removeLinkFromAllTypes(String oldLHSLink) {
        // All four types must have maps set, since EnumMap.get returns null for an absent type.
        getLinks(Type.any).remove(oldLHSLink);
        getLinks(Type.eq).remove(oldLHSLink);
        getLinks(Type.eqAnn).remove(oldLHSLink);
        getLinks(Type.eqHet).remove(oldLHSLink);
    }

    @Override
    public void replaceNTP(String lhsOld, String rhsOld, String[] lhsNew, String[] rhsNew) {
        for (int j = 0; j < rhsNew.length; j++) {
            // The backslash escapes the first character of lhsOld, e.g. '?', in the regex; with
            // lhsOld "?A", rhsOld's value "name_?A", lhsNew ["?B","?C"] and rhsNew ["x","y"], this
            // stores x as "name_?B" and y as "name_?C". rhsOld must be a key, or get returns null.
            ENP.put(rhsNew[j], ENP.get(rhsOld).replaceAll("\\" + lhsOld, lhsNew[j]));
        }
        ENP.remove(rhsOld);
    }

    @Override
    public void replaceNTP2(String lhsOld, String rhsOld, String lhsNew, String rhsNew) {
        ENP.put(lhsNew, rhsNew);
        ENP.remove(rhsOld);
    }

    @Override
    public HashSet<String> getLinksWithOnlyRecursivePlaceholders(HashSet<String> LHSOnlyRecursivePlaceholders) {
        HashSet<String> results = new HashSet<>();

        // Returns the left names of any-type links that lie in the given set, i.e. the
        // intersection of that map's keys with the argument.
        for (String LHSplaceholder : getLinks(Type.any).keySet()) {
            if (LHSOnlyRecursivePlaceholders.contains(LHSplaceholder)) results.add(LHSplaceholder);
        }

        return results;
    }
}
