/*
 * Holds one ontology pattern in memory: placeholder and fixed-entity type maps, an ordered axiom
 * list, a list of optional axiom texts, name detection patterns and namespaces. Optional axioms
 * are tied to axioms only by content string, so replaceAxiom keeps both lists in step and toString
 * looks up each axiom's content there. Placeholders are found with one regex, a '?' followed by
 * letters, digits or underscores, in both setPlaceholders and getOptionalPlaceholders. The
 * recursive queries split placeholders by whether any non-recursive axiom uses them, and
 * getNDPWithOnlyRecursivePlaceholders builds on that split. Getters return the live collections,
 * so callers' changes alter this object.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OntologyPatternImpl implements OntologyPattern {
    /**
     * Placeholder name to entity type; filled by addPlaceholder and setPlaceholders, renamed by
     * replacePlaceholder, and read by the recursive queries and toString.
     */
    private HashMap<String, EntityType> placeholders = new HashMap<>();
    private HashMap<String, EntityType> placeholderaxioms = new HashMap<>();
    private HashMap<String, EntityType> specified_entities = new HashMap<>();
    private HashMap<String, EntityType> allPlaceholders = new HashMap<>();
    private ArrayList<AxiomImpl> axioms = new ArrayList<>();
    /**
     * Contents of axioms marked optional, compared with AxiomImpl.getContent, so an optional entry
     * follows its axiom only through identical text.
     */
    private ArrayList<String> optionalAxioms = new ArrayList<>();
    private HashSet<String> optionalPlaceholders;
    private ArrayList<NameDetectionPattern> nameDetectionPatterns = new ArrayList<>();
    /**
     * Maps namespace to prefix, not prefix to namespace; see addNamespace.
     */
    private HashMap<String, String> namespaces = new HashMap<>();

    @Override
    public HashMap<String, EntityType> getPlaceholders() { return placeholders; }

    @Override
    public HashMap<String, EntityType> getPlaceholderAxioms() { return placeholderaxioms; }


    @Override
    public HashMap<String, EntityType> getSpecifiedEntities() { return specified_entities; }

    @Override
    public ArrayList<AxiomImpl> getAxioms() { return axioms; }

    @Override
    public ArrayList<String> getOptionalAxioms() { return optionalAxioms; }

    // ADDING PLACEHOLDERS, AXIOMS etc.
    @Override
    public void addPlaceholder(String placeholder, EntityType type) {
        placeholders.put(placeholder, type);

    }

    @Override
    public void addPlaceholderAxiom(String placeholder, EntityType type) {
        placeholderaxioms.put(placeholder, type);

    }

    @Override
    public void addSpecifiedEntity(String specified_entity, EntityType type) {
        specified_entities.put(specified_entity, type);

    }

    // Collects the placeholders found in the axiom contents, with unknown type
    @Override
    public void setPlaceholders() {
        // The '*' also accepts an empty tail, so a lone '?' counts as a placeholder; e.g. "?A
        // subClassOf ?B" yields ?A and ?B.
        Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");

        for (AxiomImpl axiom : axioms) {
            Matcher m = pat.matcher(axiom.getContent());
            while (m.find()) {
                // Overwrites any type already stored for the same name with Uknown, so types set
                // earlier through addPlaceholder are lost for every placeholder found here.
                placeholders.put(m.group(), EntityType.Uknown);
            }
        }
    }

    /**
     * Maps an exact, case-sensitive type name to EntityType; any other string, e.g. "class", gives
     * Uknown, and a null argument throws NullPointerException from equals.
     */
    public static EntityType getType(String type) {
        if (type.equals("Class")) {
            return EntityType.Class;
        } else if (type.equals("ObjectProperty")) {
            return EntityType.ObjectProperty;
        } else if (type.equals("DatatypeProperty")) {
            return EntityType.DatatypeProperty;
        } else if (type.equals("AnnotationProperty")) {
            return EntityType.AnnotationProperty;
        } else if (type.equals("Individual")) {
            return EntityType.Individual;
        } else if (type.equals("AnonymousIndividual")) {
            return EntityType.AnonymousIndividual;
        } else if (type.equals("Literal")) {
            return EntityType.Literal;
        } else if (type.equals("Datatype")) {
            return EntityType.Datatype;
        } else {
            return EntityType.Uknown;
        }
    }

    @Override
    public void addAxiom(AxiomImpl axiom) {
        axioms.add(axiom);
    }

    @Override
    public void addOptionalAxiom(String axiom) {
        optionalAxioms.add(axiom);
    }

    @Override
    public String toString() {
        // Keys come out in HashMap iteration order, so placeholder and entity lines have no fixed
        // order, while axioms keep list order.
        StringBuffer niceOutput = new StringBuffer();

        niceOutput.append("<entity_declarations>\n");
        for (String s : placeholders.keySet()) {
            niceOutput.append("<placeholder type=\"" + placeholders.get(s) + "\">" + s + "</placeholder>\n");
        }
        for (String s : specified_entities.keySet()) {
            niceOutput.append("<entity type=\"" + specified_entities.get(s) + "\">" + s + "</entity>\n");
        }
        niceOutput.append("</entity_declarations>\n");
        // ADD AXIOMS
        niceOutput.append("<axioms>\n");
        for (AxiomImpl s : axioms) {
            // Optional is tested first, so an axiom that is both optional and recursive is written
            // only with optional="yes".
            if (optionalAxioms.contains(s.getContent())) // should be optional
                niceOutput.append("<axiom optional=\"yes\">" + s.getContent() + "</axiom>\n");
            else if (s.getRecursive()) // should be recursive
                niceOutput.append("<axiom recursive=\"true\">" + s.getContent() + "</axiom>\n");
            else niceOutput.append("<axiom>" + s.getContent() + "</axiom>\n");
        }
        niceOutput.append("</axioms>\n");
        // ADD NAME DETECTION PATTERNS
        if (!nameDetectionPatterns.isEmpty()) {
            niceOutput.append("<ndp>\n");
            for (NameDetectionPattern s : nameDetectionPatterns) {
                // Appends each pattern's own toString output unchanged.
                niceOutput.append(s);
            }
            niceOutput.append("</ndp>\n");
        }
        return niceOutput.toString();
    }

    @Override
    public void addNameDetectionPattern(NameDetectionPattern n) {
        nameDetectionPatterns.add(n);

    }

    @Override
    public ArrayList<NameDetectionPattern> getNameDetectionPatterns() {
        return nameDetectionPatterns;
    }

    @Override
    public HashMap<String, String> getNamespaces() {
        return namespaces;
    }

    @Override
    public void addNamespace(String prefix, String namespace) {
        // A second prefix for the same namespace replaces the first, while one prefix may appear
        // under several namespaces.
        namespaces.put(namespace, prefix); // keyed by namespace
    }


    @Override
    public void replaceAxiom(AxiomImpl oldAxiom, AxiomImpl newAxiom) {
        // Both lists are edited in place, so the new axiom and its optional entry keep the old
        // positions.
        int i = axioms.indexOf(oldAxiom);
        axioms.set(i, newAxiom);
        if (optionalAxioms.contains(oldAxiom.getContent())) {
            i = optionalAxioms.indexOf(oldAxiom.getContent());
            optionalAxioms.set(i, newAxiom.getContent());
        }
    }

    @Override
    public void replacePlaceholder(String oldPlaceholder, String[] newPlaceholdersArray) {
        // An empty array leaves the map unchanged instead of deleting the old placeholder.
        if (newPlaceholdersArray.length == 0) return;

        for (int j = 0; j < newPlaceholdersArray.length; j++) {
            // Each new name inherits the old placeholder's type; if the old name is absent, they
            // are stored with null.
            placeholders.put(newPlaceholdersArray[j], placeholders.get(oldPlaceholder));
        }
        placeholders.remove(oldPlaceholder);
    }

    @Override
    public void replaceAxiom(String oldAxiom, String[] newAxiomsArray) {
        if (newAxiomsArray.length == 0) return;

        int i;
        // The old axiom is looked up by building an AxiomImpl from its text with false and calling
        // indexOf, so finding it relies on AxiomImpl's equality.
        i = axioms.indexOf(new AxiomImpl(oldAxiom, false));
        // The first new axiom takes the old slot and the rest go to the end; replacing the axiom
        // at index 1 of three with ["X","Y","Z"] puts X at 1 and Y, Z at 3 and 4.
        axioms.set(i, new AxiomImpl(newAxiomsArray[0], false));
        for (int j = 1; j < newAxiomsArray.length; j++) {
            axioms.add(new AxiomImpl(newAxiomsArray[j], false));
        }

        // The optional list gets the same split only when the old text was optional.
        if (optionalAxioms.contains(oldAxiom)) {
            i = optionalAxioms.indexOf(oldAxiom);
            optionalAxioms.set(i, newAxiomsArray[0]);
            for (int j = 1; j < newAxiomsArray.length; j++) {
                optionalAxioms.add(newAxiomsArray[j]);
            }
            return;
        }


    }

    @Override
    public HashSet<String> getOptionalPlaceholders() {
        // Built fresh on each call from optionalAxioms with the same placeholder regex as
        // setPlaceholders.
        HashSet<String> optPlaceholders = new HashSet<>();
        Matcher m;
        Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");


        for (String s : optionalAxioms) {
            m = pat.matcher(s);
            while (m.find()) {
                optPlaceholders.add(m.group());
            }
        }

        return optPlaceholders;
    }

    @Override
    public HashSet<String> getNotOnlyRecursivePlaceholders() {
        // Returns placeholders used in at least one non-recursive axiom, the complement of
        // getOnlyRecursivePlaceholders within the placeholder map.
        HashSet<String> results = new HashSet<>();

        for (String s : placeholders.keySet()) {
            boolean candidate = true;
            for (AxiomImpl ax : axioms) {
                // The leading backslash escapes the '?' of the name and \b needs a word boundary
                // after it, so ?A matches "?A subClassOf ?B" but not "?AB"; matches tests the
                // whole text, hence the surrounding ".*".
                if(!ax.getRecursive() && ax.getContent().matches(".*\\" + s + "\\b.*")){
                    candidate = false;
                    break;
                }
            }
            if(!candidate) results.add(s);
        }

        return results;
    }

    @Override
    public HashSet<String> getOnlyRecursivePlaceholders() {
        // Keeps placeholders that no non-recursive axiom mentions, including ones that occur in no
        // axiom at all.
        HashSet<String> results = new HashSet<>();

        for (String s : placeholders.keySet()) {
            boolean candidate = true;
            for (AxiomImpl ax : axioms) {
                if(!ax.getRecursive() && ax.getContent().matches(".*\\" + s + "\\b.*")){
                    candidate = false;
                    break;
                }
            }
            if(candidate) results.add(s);
        }

        return results;
    }

    @Override
    public void removePlaceholder(String placeholder) {
        placeholders.remove(placeholder);
    }

    @Override
    public void removeAxiom(AxiomImpl axiom) {
        axioms.remove(axiom);
    }

    @Override
    public ArrayList<AxiomImpl> getRecursiveAxioms() {
        ArrayList<AxiomImpl> results = new ArrayList<>();

        // Keeps list order; the returned list is new but holds the same axiom objects.
        for (AxiomImpl ax : getAxioms()) {
            if (ax.getRecursive()) results.add(ax);
        }

        return results;
    }

    @Override
    public ArrayList<NameDetectionPattern> getNDPWithOnlyRecursivePlaceholders() {
        // Selects each name detection pattern with at least one involved placeholder in the
        // only-recursive set, not only patterns whose placeholders all lie in it.
        ArrayList<NameDetectionPattern> results = new ArrayList<>();
        HashSet<String> OnlyRecursivePlaceholders = getOnlyRecursivePlaceholders();
        boolean candidate = false;

        for (NameDetectionPattern ndp : nameDetectionPatterns) {
            candidate = false;
            for (String placeholder : ndp.getInvolvedPlaceholders()) {
                if (OnlyRecursivePlaceholders.contains(placeholder)) {
                    candidate = true;
                    break;
                }
            }
            if (candidate) results.add(ndp);
        }

        return results;
    }

    @Override
    public void removeNDPfromTP(NameDetectionPattern ndp) {
        nameDetectionPatterns.remove(ndp);
    }

    @Override
    public EntityType getPlaceholderType(String placeholder) {
        // Returns null for a name not in the placeholder map.
        return placeholders.get(placeholder);
    }
}
