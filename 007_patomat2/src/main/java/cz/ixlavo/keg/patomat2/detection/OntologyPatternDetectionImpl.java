/*
 * Every public detection call goes through detect. detect loads the ontology with the OWL API,
 * re-serialises it as RDF/XML into a Jena model, has a QueryBuilder turn OP1's axioms into one
 * SPARQL query, and filters the rows into placeholder-to-local-name maps; format then renders
 * those maps as XML strings. recursiveQuery takes a Snapshot before it widens the pattern level by
 * level, runs detect at each level and restores the pattern in a finally block. The field
 * placeholdersBinding is overwritten by every detect call and then by recursiveQuery with the
 * combined result. A QueryBuilder lives for one query: its token cursor is reset per axiom, while
 * its helper-variable counter runs across all axioms.
 */
package cz.ixlavo.keg.patomat2.detection;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;

import cz.ixlavo.keg.patomat.meronym.MyWordNet3;
import cz.ixlavo.keg.patomat2.naming.NameEntityImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.AxiomImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.NameDetectionPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.OntologyPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.OntologyPattern.EntityType;
import cz.ixlavo.keg.patomat2.transformation.pattern.PatternTransformation;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mindswap.pellet.jena.PelletReasonerFactory;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.RDFXMLOntologyFormat;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * Detects instances of a transformation pattern's first ontology pattern (OP1) in an ontology.
 * <p>The ontology (an http or file URI, or the ontology's text in any syntax the OWL API reads) is
 * read into a Jena model: a plain one when inference is false, so only asserted facts count, and a
 * Pellet one when it is true, so entailed facts count too. Queries run through ARQ over that model,
 * not Pellet's SPARQL-DL engine, which leaves the variables of rdfs:domain and rdfs:range patterns
 * unbound. Each OP1 axiom, in Manchester frame syntax with ?placeholders, is
 * expanded into SPARQL triple patterns over the axiom's RDF form; optional axioms go into OPTIONAL
 * blocks, and OP1's specified entities stay fixed IRIs. A placeholder binds only a named entity of
 * its declared type outside the OWL, RDF, RDFS and XSD vocabularies (a Literal placeholder binds a
 * literal), and different placeholders bind different entities.
 * <p>{@code entities} selects what an instance reports: true gives only the placeholders that stand
 * for entities (what the Protégé plug-in maps onto its entity trees), false also the Literal ones
 * (what instruction generation needs for annotation values).
 * <p>Name detection patterns are checked on the structural instances: comparison of two naming
 * expressions, evaluated by the naming engine (NameEntityImpl), by equal / unequal (ignoring case),
 * levenshtein / jaro (similarity at or above the threshold), hypernym / not_hypernym (WordNet:
 * whether the second is a hypernym of the first); exist checks that the expression's value is a
 * noun in WordNet.
 * <p>Each instance is given as {@code <pattern_instance ontology="…"><binding placeholder="?A">
 * Person</binding>…</pattern_instance>}, the value being the entity's local name.
 */
public class OntologyPatternDetectionImpl implements OntologyPatternDetection {

    /**
     * These namespaces are used both to expand built-in terms in the query and, in hasType, to
     * keep built-in vocabulary from binding a placeholder.
     */
    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    private static final String OWL = "http://www.w3.org/2002/07/owl#";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema#";
    private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"(\\^\\^\\S+|@\\w+)?|<[^>\\s]+>|[(){},\\[\\]]|[^\\s(){},\\[\\]]+");
    /**
     * Caps both the number of levels in recursiveQuery and the hypernym search depth passed to
     * WordNet.
     */
    private static final int MAX_RECURSION = 5;

    private final String dictionaryPath;
    private final String modelsPath;
    /**
     * Holds the result of the most recent detect or recursiveQuery call; each call replaces it
     * rather than adding to it.
     */
    private ArrayList<HashMap<String, String>> placeholdersBinding = new ArrayList<HashMap<String, String>>();

    public OntologyPatternDetectionImpl(String dictionaryPath, String modelsPath) {
        this(dictionaryPath, modelsPath, null);
    }

    /** workingDirectory is taken for the callers that pass it; detection writes no files. */
    public OntologyPatternDetectionImpl(String dictionaryPath, String modelsPath, String workingDirectory) {
        this.dictionaryPath = dictionaryPath;
        this.modelsPath = modelsPath;
    }

    @Override
    public ArrayList<String> queryPattern(String sourceTransformationPattern, String rdfOntology, boolean inference, boolean entities) {
        // Parses the pattern text and delegates. Like the overload below, it always applies the
        // name detection patterns, with the POS tagger off.
        return queryPattern(new TransformationPatternImpl(sourceTransformationPattern), rdfOntology, inference, entities);
    }

    @Override
    public ArrayList<String> queryPattern(TransformationPattern sourceTransformationPattern, String rdfOntology, boolean inference, boolean entities) {
        return queryPatternNamingAspect2(sourceTransformationPattern, rdfOntology, inference, entities, false);
    }

    /** The instances of OP1's axioms, one string each. */
    public ArrayList<String> queryPatternStructuralAspect2(TransformationPattern tp, String ontology, boolean inference, boolean entities) {
        // Passing null as the naming engine makes detect skip every name detection pattern.
        return format(ontology, detect(tp, ontology, inference, entities, null));
    }

    /** The structural instances that also satisfy OP1's name detection patterns. */
    public ArrayList<String> queryPatternNamingAspect2(TransformationPattern tp, String ontology, boolean inference, boolean entities, boolean POStagger) {
        return format(ontology, detect(tp, ontology, inference, entities, new NameEntityImpl(POStagger, dictionaryPath, modelsPath)));
    }

    /**
     * The instances of the pattern with its recursive axioms replicated level by level (at most five
     * levels) that agree with the seed instance runID ("?A=Person;?B=Student"). The pattern is
     * restored afterwards.
     */
    @Override
    public ArrayList<String> recursiveQuery(String runID, TransformationPattern tp, String rdfOntology, boolean inference) {
        // For example, "?A=Person;?B=Student" gives {?A=Person, ?B=Student}. Pairs with no '=' or
        // with '=' first are skipped, and a value may contain further '=' because only the first
        // one splits.
        HashMap<String, String> seed = new HashMap<String, String>();
        for (String pair : runID.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                seed.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // The snapshot must be taken before the first copyRecursiveAxiomsInTP call changes tp.
        Snapshot snapshot = new Snapshot(tp);
        ArrayList<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();
        try {
            // At each level the recursive axioms are replicated to that depth and detection runs
            // with entity placeholders only and with naming checks. An instance is kept when every
            // seed placeholder it binds carries the seed's value; seed placeholders it lacks do
            // not count against it. The loop stops at the first level that yields nothing.
            for (int level = 1; level <= MAX_RECURSION; level++) {
                tp.copyRecursiveAxiomsInTP(level);
                boolean found = false;
                for (HashMap<String, String> instance : detect(tp, rdfOntology, inference, true, new NameEntityImpl(false, dictionaryPath, modelsPath))) {
                    boolean agrees = true;
                    for (Map.Entry<String, String> e : seed.entrySet()) {
                        agrees &= !instance.containsKey(e.getKey()) || instance.get(e.getKey()).equals(e.getValue());
                    }
                    if (agrees) {
                        all.add(instance);
                        found = true;
                    }
                }
                if (!found) {
                    break;
                }
            }
        } finally {
            // This runs in finally so tp is put back even if a level throws.
            snapshot.restore();
        }
        // Replaces what detect stored for the last level with the results gathered from every
        // level.
        placeholdersBinding = all;
        return format(rdfOntology, all);
    }

    @Override
    @Deprecated
    public ArrayList<HashMap<String, String>> getPlaceholdersBinding() {
        return placeholdersBinding;
    }

    private ArrayList<String> format(String ontology, List<HashMap<String, String>> instances) {
        ArrayList<String> results = new ArrayList<String>();
        // The attribute keeps only an http or file location; when the ontology was passed as text,
        // the attribute is empty.
        String location = ontology != null && ontology.matches("^(http|file).*") ? ontology : "";
        for (HashMap<String, String> instance : instances) {
            StringBuilder sb = new StringBuilder("<pattern_instance ontology=\"" + escape(location) + "\">\n");
            // The TreeMap sorts the bindings by placeholder name, so ?A is always written before
            // ?B whatever the HashMap order.
            for (Map.Entry<String, String> e : new TreeMap<String, String>(instance).entrySet()) {
                sb.append("<binding placeholder=\"").append(e.getKey()).append("\">").append(escape(e.getValue())).append("</binding>\n");
            }
            results.add(sb.append("</pattern_instance>\n").toString());
        }
        return results;
    }

    private static String escape(String s) {
        // Ampersands are replaced first; otherwise the & of the entities added by later
        // replacements would be escaped a second time. Placeholder names are written unescaped.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Structural instances, filtered by the name detection patterns when a naming engine is given. */
    private ArrayList<HashMap<String, String>> detect(TransformationPattern tp, String ontology, boolean inference, boolean entities, NameEntityImpl naming) {
        ArrayList<HashMap<String, String>> instances = new ArrayList<HashMap<String, String>>();
        try {
            OntologyPattern op1 = tp.getOP1();
            OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
            // Uses the same URI test as format. Any other string is read as UTF-8 ontology text in
            // any syntax the OWL API accepts.
            OWLOntology owl = ontology.matches("^(http|file).*")
                    ? manager.loadOntologyFromOntologyDocument(IRI.create(ontology))
                    : manager.loadOntologyFromOntologyDocument(new ByteArrayInputStream(ontology.getBytes("UTF-8")));
            ByteArrayOutputStream rdf = new ByteArrayOutputStream();
            // Re-serialising to RDF/XML lets Jena read ontologies in syntaxes it cannot parse
            // itself. The OWLOntology is kept for the signature checks in hasType.
            manager.saveOntology(owl, new RDFXMLOntologyFormat(), rdf);
            OntModel model = ModelFactory.createOntologyModel(inference ? PelletReasonerFactory.THE_SPEC : OntModelSpec.OWL_MEM);
            model.read(new ByteArrayInputStream(rdf.toByteArray()), null, "RDF/XML");

            // build throws ExpansionConstructException for axioms it cannot expand. That exception
            // is caught below, where only its message is printed and an empty list is returned.
            QueryBuilder qb = new QueryBuilder(op1);
            Query query = QueryFactory.create(qb.build(), Syntax.syntaxARQ);
            QueryExecution qe = QueryExecutionFactory.create(query, model);
            ResultSet rs = qe.execSelect();
            while (rs.hasNext()) {
                QuerySolution sol = rs.next();
                HashMap<String, String> instance = new HashMap<String, String>();
                boolean ok = true;
                // Only placeholders that occur in the query are examined. A placeholder left
                // unbound, for example one used only in an OPTIONAL block, is skipped and missing
                // from the instance.
                for (String placeholder : qb.placeholders) {
                    RDFNode node = sol.get(placeholder.substring(1));
                    EntityType type = op1.getPlaceholderType(placeholder);
                    if (node == null) {
                        continue;
                    }
                    // A non-literal node rejects the whole row. When entities is true, the literal
                    // is still checked but not reported.
                    if (type == EntityType.Literal) {
                        ok &= node.isLiteral();
                        if (ok && !entities) {
                            instance.put(placeholder, node.asLiteral().getLexicalForm());
                        }
                    } else {
                        // A blank node, or an IRI that is built-in or lacks the declared type,
                        // rejects the row. containsValue compares local names, so two different
                        // IRIs with the same local name also count as one entity and reject the
                        // row.
                        String name = node.isURIResource() ? localName(node.asResource().getURI()) : null;
                        ok &= name != null && hasType(owl, IRI.create(node.asResource().getURI()), type) && !instance.containsValue(name);
                        if (ok) {
                            instance.put(placeholder, name);
                        }
                    }
                }
                // Maps that are equal to one already kept are dropped. Naming is evaluated only
                // for rows that passed every structural check, and it runs after the structural
                // checks of the whole row.
                if (ok && !instances.contains(instance) && (naming == null || satisfiesNaming(op1, instance, naming))) {
                    instances.add(instance);
                }
            }
            qe.close();
        } catch (ExpansionConstructException e) {
            System.err.println(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception stops the loop, the rows gathered so far are stored and returned.
        placeholdersBinding = instances;
        return instances;
    }

    private static String localName(String uri) {
        return uri.substring(Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/')) + 1);
    }

    private static boolean hasType(OWLOntology owl, IRI iri, EntityType type) {
        String s = iri.toString();
        if (s.startsWith(OWL) || s.startsWith(RDF) || s.startsWith(RDFS) || s.startsWith(XSD)) {
            return false;
        }
        // A placeholder with no declared type accepts any IRI outside the built-in vocabularies.
        if (type == null) {
            return true;
        }
        // Types are checked against the loaded ontology's signature, so a type counts only if it
        // is named in the ontology itself, even when inference is on.
        switch (type) {
            case Class: return owl.containsClassInSignature(iri);
            case ObjectProperty: return owl.containsObjectPropertyInSignature(iri);
            case DatatypeProperty: return owl.containsDataPropertyInSignature(iri);
            case AnnotationProperty: return owl.containsAnnotationPropertyInSignature(iri);
            case Individual: return owl.containsIndividualInSignature(iri);
            case Datatype: return owl.containsDatatypeInSignature(iri);
            default: return true;
        }
    }

    /**
     * setBinding must come first because getName resolves expressions through the instance's
     * bindings. All patterns must hold and the first failure returns false. Both values are
     * lower-cased, so every comparison ignores case.
     */
    private boolean satisfiesNaming(OntologyPattern op1, HashMap<String, String> instance, NameEntityImpl naming) throws Exception {
        naming.setBinding(instance);
        for (NameDetectionPattern ndp : op1.getNameDetectionPatterns()) {
            String v1 = naming.getName(ndp.getEntity1()).toString().toLowerCase();
            // EXIST uses only the first expression and never evaluates the second.
            if (ndp.getNamePatternType() == NameDetectionPattern.NamePatternType.EXIST) {
                if (!MyWordNet3.getSingletonInstance(dictionaryPath).checkAvailability(v1)) return false;
                continue;
            }
            String v2 = naming.getName(ndp.getEntity2()).toString().toLowerCase();
            boolean holds;
            switch (ndp.getMeasureType()) {
                case EQUAL: holds = v1.equals(v2); break;
                case UNEQUAL: holds = !v1.equals(v2); break;
                case LEVENSHTEIN: holds = levenshteinSimilarity(v1, v2) >= ndp.getThreshold(); break;
                case JARO: holds = jaroSimilarity(v1, v2) >= ndp.getThreshold(); break;
                case HYPERNYM: holds = MyWordNet3.getSingletonInstance(dictionaryPath).isHyperonym2(MAX_RECURSION, true, v1, v2); break;
                // Any measure type not handled above falls to this branch and is treated as
                // not_hypernym.
                default: holds = !MyWordNet3.getSingletonInstance(dictionaryPath).isHyperonym2(MAX_RECURSION, true, v1, v2); break;
            }
            if (!holds) return false;
        }
        return true;
    }

    /** 1 - edit distance / length of the longer string. */
    static double levenshteinSimilarity(String a, String b) {
        // Uses two rolling rows instead of a full matrix. For example, "paper" versus "papers" has
        // distance 1 and a longer length of 6, so the similarity is 1 - 1/6, about 0.833.
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            }
            // Swapping the rows leaves the last computed row in prev. When a is empty the loop
            // never runs, so prev[b.length()] stays b.length().
            int[] t = prev; prev = cur; cur = t;
        }
        int max = Math.max(a.length(), b.length());
        // Two empty strings count as identical, which also avoids dividing by zero.
        return max == 0 ? 1 : 1 - (double) prev[b.length()] / max;
    }

    static double jaroSimilarity(String a, String b) {
        if (a.isEmpty() && b.isEmpty()) return 1;
        // Characters match only within this distance, and the window is floored at 0 for strings
        // of length 1 or 2. For example, "martha" versus "marhta" gives window 2, 6 matches and 2
        // out-of-order pairs, so (1 + 1 + (6 - 1)/6) / 3 is about 0.944.
        int window = Math.max(0, Math.max(a.length(), b.length()) / 2 - 1);
        boolean[] ma = new boolean[a.length()], mb = new boolean[b.length()];
        int matches = 0;
        for (int i = 0; i < a.length(); i++) {
            // Each character of a takes the first still-unmatched equal character of b within the
            // window, so no character of b is matched twice.
            for (int j = Math.max(0, i - window); j < Math.min(b.length(), i + window + 1); j++) {
                if (!mb[j] && a.charAt(i) == b.charAt(j)) {
                    ma[i] = mb[j] = true;
                    matches++;
                    break;
                }
            }
        }
        // With no matches the score is 0, which also covers exactly one empty string and avoids
        // dividing by matches below.
        if (matches == 0) return 0;
        int transpositions = 0;
        for (int i = 0, j = 0; i < a.length(); i++) {
            if (ma[i]) {
                while (!mb[j]) j++;
                if (a.charAt(i) != b.charAt(j++)) transpositions++;
            }
        }
        return ((double) matches / a.length() + (double) matches / b.length() + (matches - transpositions / 2.0) / matches) / 3;
    }

    /** Expands OP1's axioms, in Manchester frame syntax, into a SPARQL query over their RDF form. */
    private static class QueryBuilder {
        /**
         * Collects placeholders in order of first appearance. The list becomes the SELECT clause
         * and drives the row loop in detect.
         */
        final List<String> placeholders = new ArrayList<String>();
        private final OntologyPattern op;
        /** Prefix to namespace: the RDF, RDFS, OWL and XSD ones and the pattern's own. */
        private final Map<String, String> prefixes = new LinkedHashMap<String, String>();
        private final StringBuilder where = new StringBuilder();
        /**
         * Counter for the helper variables ?_vN. It is shared by every axiom of one build, so
         * helper names never repeat within a query.
         */
        private int fresh;
        /**
         * The token list and read position for the axiom being expanded; frame resets both.
         */
        private List<String> tokens;
        private int pos;

        QueryBuilder(OntologyPattern op) {
            this.op = op;
            prefixes.put("rdf", RDF);
            prefixes.put("rdfs", RDFS);
            prefixes.put("owl", OWL);
            prefixes.put("xsd", XSD);
            // The pattern's namespace map is flipped here because it is keyed by namespace with
            // the prefix as its value. A pattern prefix named rdf, rdfs, owl or xsd replaces the
            // built-in one.
            for (Map.Entry<String, String> ns : op.getNamespaces().entrySet()) {
                prefixes.put(ns.getValue(), ns.getKey());
            }
        }

        String build() throws ExpansionConstructException {
            if (op.getAxioms().isEmpty()) throw new ExpansionConstructException("The pattern has no OP1 axioms");
            for (AxiomImpl axiom : op.getAxioms()) {
                // An axiom is optional when its content string is listed among the optional
                // axioms. All of its triples and filters are wrapped in OPTIONAL, yet its
                // placeholders still join the SELECT list.
                boolean optional = op.getOptionalAxioms().contains(axiom.getContent());
                StringBuilder triples = new StringBuilder();
                frame(axiom.getContent(), triples);
                where.append(optional ? "OPTIONAL { " + triples + "}\n" : triples + "\n");
            }
            StringBuilder q = new StringBuilder("SELECT DISTINCT");
            for (String p : placeholders) {
                q.append(' ').append(p);
            }
            // With no placeholders, the query selects * and detect turns each row into an empty
            // map, of which at most one is kept.
            if (placeholders.isEmpty()) q.append(" *");
            return q.append(" WHERE {\n").append(where).append("}").toString();
        }

        /**
         * An axiom is a frame keyword, a subject term and then sections whose items are separated
         * by commas. For example, "Class: ?A SubClassOf: ?B, ?C" yields two subClassOf triples. In
         * the loop condition, ++pos > 0 consumes the comma and is always true.
         */
        private void frame(String axiom, StringBuilder out) throws ExpansionConstructException {
            tokens = new ArrayList<String>();
            Matcher m = TOKEN.matcher(axiom);
            while (m.find()) tokens.add(m.group());
            pos = 0;
            String kind = next(axiom);
            // DataProperty: and DatatypeProperty: are both accepted as frame keywords.
            if (!kind.matches("Class:|ObjectProperty:|DataProperty:|DatatypeProperty:|AnnotationProperty:|Individual:|Datatype:")) {
                throw new ExpansionConstructException("Cannot expand axiom: " + axiom);
            }
            String subject = term(next(axiom), out, axiom);
            while (pos < tokens.size()) {
                String section = next(axiom);
                do {
                    section(kind, section, subject, out, axiom);
                } while (pos < tokens.size() && tokens.get(pos).equals(",") && ++pos > 0);
            }
        }

        /**
         * Each section emits the triples of its RDF mapping. Class frames take full class
         * expressions, while property frames take one term for EquivalentTo: and DisjointWith:.
         */
        private void section(String kind, String section, String s, StringBuilder out, String axiom) throws ExpansionConstructException {
            if (section.equals("SubClassOf:")) {
                String o = expression(out, axiom);
                out.append(s).append(" <").append(RDFS).append("subClassOf> ").append(o).append(" .\n");
            } else if (section.equals("EquivalentTo:")) {
                String p = kind.equals("Class:") ? OWL + "equivalentClass" : OWL + "equivalentProperty";
                symmetric(s, p, kind.equals("Class:") ? expression(out, axiom) : term(next(axiom), out, axiom), out);
            } else if (section.equals("DisjointWith:")) {
                String p = kind.equals("Class:") ? OWL + "disjointWith" : OWL + "propertyDisjointWith";
                symmetric(s, p, kind.equals("Class:") ? expression(out, axiom) : term(next(axiom), out, axiom), out);
            } else if (section.equals("Domain:") || section.equals("Range:")) {
                String o = expression(out, axiom);
                out.append(s).append(" <").append(RDFS).append(section.equals("Domain:") ? "domain" : "range").append("> ").append(o).append(" .\n");
            } else if (section.equals("SubPropertyOf:")) {
                String o = term(next(axiom), out, axiom);
                out.append(s).append(" <").append(RDFS).append("subPropertyOf> ").append(o).append(" .\n");
            } else if (section.equals("InverseOf:")) {
                symmetric(s, OWL + "inverseOf", term(next(axiom), out, axiom), out);
            } else if (section.equals("Characteristics:")) {
                // The next token is turned into a property type. For example, "Transitive" gives
                // owl:TransitiveProperty; further characteristics follow as comma-separated items.
                out.append(s).append(" a <").append(OWL).append(next(axiom)).append("Property> .\n");
            } else if (section.equals("Types:")) {
                String o = expression(out, axiom);
                out.append(s).append(" a ").append(o).append(" .\n");
            } else if (section.equals("Facts:") || section.equals("Annotations:")) {
                // Facts and annotations are read as a property term followed by a value term.
                String p = term(next(axiom), out, axiom);
                String o = term(next(axiom), out, axiom);
                out.append(s).append(' ').append(p).append(' ').append(o).append(" .\n");
            } else if (section.equals("SameAs:")) {
                symmetric(s, OWL + "sameAs", term(next(axiom), out, axiom), out);
            } else if (section.equals("DifferentFrom:")) {
                symmetric(s, OWL + "differentFrom", term(next(axiom), out, axiom), out);
            } else {
                throw new ExpansionConstructException("Cannot expand section " + section + " of axiom: " + axiom);
            }
        }

        /**
         * Both directions are matched with UNION because the serialisation may put either entity
         * in the subject position of these symmetric properties.
         */
        private void symmetric(String s, String p, String o, StringBuilder out) {
            out.append("{ ").append(s).append(" <").append(p).append("> ").append(o).append(" } UNION { ")
               .append(o).append(" <").append(p).append("> ").append(s).append(" }\n");
        }

        private String next(String axiom) throws ExpansionConstructException {
            if (pos >= tokens.size()) throw new ExpansionConstructException("Unexpected end of axiom: " + axiom);
            return tokens.get(pos++);
        }

        /**
         * Looks ahead case-insensitively without consuming the token.
         */
        private boolean at(String keyword) {
            return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(keyword);
        }

        /** Class expression: disjunctions of conjunctions of restrictions, negations and primaries. */
        private String expression(StringBuilder out, String axiom) throws ExpansionConstructException {
            List<String> parts = new ArrayList<String>();
            parts.add(conjunction(out, axiom));
            // or binds more loosely than and or that. For example, "?A and ?B or ?C" becomes
            // unionOf(intersectionOf(?A, ?B), ?C).
            while (at("or")) {
                pos++;
                parts.add(conjunction(out, axiom));
            }
            return parts.size() == 1 ? parts.get(0) : list(OWL + "unionOf", parts, out);
        }

        private String conjunction(StringBuilder out, String axiom) throws ExpansionConstructException {
            List<String> parts = new ArrayList<String>();
            parts.add(unary(out, axiom));
            while (at("and") || at("that")) {
                pos++;
                parts.add(unary(out, axiom));
            }
            return parts.size() == 1 ? parts.get(0) : list(OWL + "intersectionOf", parts, out);
        }

        private String list(String property, List<String> members, StringBuilder out) {
            String node = "?_v" + fresh++;
            String l = "?_v" + fresh++;
            out.append(node).append(" <").append(property).append("> ").append(l).append(" .\n");
            for (String member : members) {
                out.append(l).append(" <").append(RDF).append("rest>*/<").append(RDF).append("first> ").append(member).append(" .\n");
            }
            return node;
        }

        private String unary(StringBuilder out, String axiom) throws ExpansionConstructException {
            if (at("not")) {
                pos++;
                String node = "?_v" + fresh++;
                String o = unary(out, axiom);
                out.append(node).append(" <").append(OWL).append("complementOf> ").append(o).append(" .\n");
                return node;
            }
            if (at("(")) {
                pos++;
                String e = expression(out, axiom);
                // Consumes the closing token without checking that it is ")".
                next(axiom);
                return e;
            }
            if (at("{")) {
                pos++;
                List<String> members = new ArrayList<String>();
                // Commas between individuals are skipped. If the axiom ends before "}", next
                // throws an end-of-axiom error.
                while (!at("}")) {
                    String t = next(axiom);
                    if (!t.equals(",")) members.add(term(t, out, axiom));
                }
                pos++;
                return list(OWL + "oneOf", members, out);
            }
            // The first token is read as a property only when a restriction keyword follows;
            // otherwise it is returned as a plain term. "inverse" must be followed by a property
            // and then a restriction.
            String first = next(axiom);
            String property = first.equalsIgnoreCase("inverse") ? "inverse" : null;
            if (property != null) {
                String p = term(next(axiom), out, axiom);
                property = "?_v" + fresh++;
                out.append(property).append(" <").append(OWL).append("inverseOf> ").append(p).append(" .\n");
            }
            // At the end of the axiom, an empty string here means the first token is a plain term.
            String restriction = pos < tokens.size() ? tokens.get(pos).toLowerCase() : "";
            if (!restriction.matches("some|only|value|min|max|exactly|self")) {
                if (property != null) throw new ExpansionConstructException("Cannot expand inverse without restriction in: " + axiom);
                return term(first, out, axiom);
            }
            pos++;
            String node = "?_v" + fresh++;
            String onProperty = property != null ? property : term(first, out, axiom);
            out.append(node).append(" <").append(OWL).append("onProperty> ").append(onProperty).append(" .\n");
            if (restriction.equals("self")) {
                // The hasSelf value is left as an unconstrained variable, so any value matches.
                out.append(node).append(" <").append(OWL).append("hasSelf> ?_v").append(fresh++).append(" .\n");
            } else if (restriction.equals("some") || restriction.equals("only")) {
                String o = unary(out, axiom);
                out.append(node).append(" <").append(OWL).append(restriction.equals("some") ? "someValuesFrom" : "allValuesFrom").append("> ").append(o).append(" .\n");
            } else if (restriction.equals("value")) {
                String o = term(next(axiom), out, axiom);
                out.append(node).append(" <").append(OWL).append("hasValue> ").append(o).append(" .\n");
            } else {
                // n is the number token. A filler follows unless the next token is a comma, ")",
                // and, or or the end of the axiom. For example, "?p min 2 ?C" gives
                // minQualifiedCardinality with ?C linked to the restriction through a fresh
                // predicate variable; "?p exactly 1" gives plain cardinality.
                String n = next(axiom);
                String c = "?_v" + fresh++;
                boolean qualified = pos < tokens.size() && !tokens.get(pos).equals(",") && !tokens.get(pos).equals(")") && !at("and") && !at("or");
                String kind = restriction.equals("exactly") ? "" : restriction;
                if (qualified) {
                    out.append(node).append(" <").append(OWL).append(kind).append(kind.isEmpty() ? "qualifiedCardinality" : "QualifiedCardinality").append("> ").append(c).append(" .\n");
                    String p = "?_v" + fresh++, o = unary(out, axiom);
                    out.append(node).append(' ').append(p).append(' ').append(o).append(" .\n");
                } else {
                    out.append(node).append(" <").append(OWL).append(kind).append(kind.isEmpty() ? "cardinality" : "Cardinality").append("> ").append(c).append(" .\n");
                }
                // Compares the lexical form because cardinality values are typed literals; "2"
                // matches whatever datatype the value carries.
                out.append("FILTER(str(").append(c).append(") = \"").append(n).append("\")\n");
            }
            return node;
        }

        /** A placeholder becomes a variable; a name, prefixed name or IRI a fixed IRI; a quoted text a literal. */
        private String term(String t, StringBuilder out, String axiom) throws ExpansionConstructException {
            // A placeholder is recorded on first use. Quoted or numeric literals and <IRI>s pass
            // through as written, bare http(s) URLs are bracketed and prefixed names are resolved.
            // A plain name becomes a fresh variable restricted to IRIs that end in '#' or '/' plus
            // that name, so "Person" matches Person in any namespace.
            if (t.startsWith("?")) {
                if (!placeholders.contains(t)) placeholders.add(t);
                return t;
            }
            if (t.startsWith("\"") || t.matches("-?\\d+(\\.\\d+)?")) return t;
            if (t.startsWith("<")) return t;
            if (t.matches("https?://.*")) return "<" + t + ">";
            int colon = t.indexOf(':');
            if (colon >= 0) {
                String prefix = t.substring(0, colon);
                if (prefixes.containsKey(prefix)) return "<" + prefixes.get(prefix) + t.substring(colon + 1) + ">";
                throw new ExpansionConstructException("Unknown prefix " + prefix + " in axiom: " + axiom);
            }
            if (t.matches("[A-Za-z_][\\w\\-.]*")) {
                String v = "?_v" + fresh++;
                out.append("FILTER(isIRI(").append(v).append(") && regex(str(").append(v).append("), \"[#/]").append(t).append("$\"))\n");
                return v;
            }
            throw new ExpansionConstructException("Cannot expand " + t + " in axiom: " + axiom);
        }
    }

    /** The parts of a pattern that copyRecursiveAxiomsInTP changes, to put them back afterwards. */
    private static class Snapshot {
        private final TransformationPattern tp;
        /**
         * Holds one entry each for OP1 and OP2: the pattern, its axiom list, each axiom's
         * recursive flag, its placeholder types and its name detection patterns.
         */
        private final List<Object[]> sides = new ArrayList<Object[]>();
        private final Map<PatternTransformation.Type, HashMap<String, String>> links = new HashMap<PatternTransformation.Type, HashMap<String, String>>();
        private final HashMap<String, String> enp;

        Snapshot(TransformationPattern tp) {
            this.tp = tp;
            for (OntologyPattern op : new OntologyPattern[]{tp.getOP1(), tp.getOP2()}) {
                // The axiom objects are kept and their recursive flags are copied separately,
                // because restore puts the same objects back and resets their flags.
                ArrayList<AxiomImpl> axioms = new ArrayList<AxiomImpl>(op.getAxioms());
                ArrayList<Boolean> recursive = new ArrayList<Boolean>();
                for (AxiomImpl a : axioms) recursive.add(a.getRecursive());
                sides.add(new Object[]{op, axioms, recursive, new HashMap<String, EntityType>(op.getPlaceholders()), new ArrayList<NameDetectionPattern>(op.getNameDetectionPatterns())});
            }
            for (PatternTransformation.Type type : PatternTransformation.Type.values()) {
                links.put(type, new HashMap<String, String>(tp.getPT().getLinks(type)));
            }
            enp = new HashMap<String, String>(tp.getPT().getENP());
        }

        @SuppressWarnings("unchecked")
        void restore() {
            for (Object[] side : sides) {
                OntologyPattern op = (OntologyPattern) side[0];
                // Each collection is restored in place, cleared and refilled through the pattern's
                // getters, rather than replaced.
                op.getAxioms().clear();
                op.getAxioms().addAll((ArrayList<AxiomImpl>) side[1]);
                for (int i = 0; i < op.getAxioms().size(); i++) {
                    op.getAxioms().get(i).setRecursive(((ArrayList<Boolean>) side[2]).get(i));
                }
                op.getPlaceholders().clear();
                op.getPlaceholders().putAll((HashMap<String, EntityType>) side[3]);
                op.getNameDetectionPatterns().clear();
                op.getNameDetectionPatterns().addAll((ArrayList<NameDetectionPattern>) side[4]);
            }
            for (PatternTransformation.Type type : PatternTransformation.Type.values()) {
                // Links and ENP are set back from the copies taken at construction.
                tp.getPT().setLinks(links.get(type), type);
            }
            tp.getPT().setENP(enp);
        }
    }
}
