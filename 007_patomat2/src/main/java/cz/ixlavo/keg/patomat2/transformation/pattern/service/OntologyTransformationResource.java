/*
 * Applies already written transformation instructions to an ontology and returns the transformed
 * ontology as text/xml with status 201 Created. POST reads the fields ontology, instructions,
 * strategy and radical-strategy from a form-encoded body, and GET reads the same names from the
 * query string, which it parses by hand. Both then build an OntologyTransformationImpl on the
 * ontology, hand it the instructions, choose a TransformationStrategy from the two strategy
 * fields, then transform, save and print the result. No instructions are generated here and
 * nothing is kept between requests.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern.service;

import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation.TransformationStrategy;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Class representing Ontology Transformation service. Transformation
 * Instructions and Result Ontology is required as a an input entity. The
 * result of transformation is returned.
 */
public class OntologyTransformationResource extends ServerResource {
    /**
     * Generates Ontology Transformation service from Transformation Instructions.
     * It is invoked when POST method has occurred. Transformation is executed.
     * 
     * @param entity
     *            Representation as text which contains "Transformation
     *            Instructions" and "Result Ontology". The representation is in
     *            format:
     *            "instructions = TRANSFORMATION INSTRUCTIONS HERE && ontology = INSERT RESULT ONTOLOGY"
     * @return Result of transformation in XML format <code>Representation</code>
     */
    @Post
    public Representation acceptItem(Representation entity) {
        Representation result = null;

        Form form = new Form(entity);
        String ontology = form.getFirstValue("ontology");
        String instructions = form.getFirstValue("instructions");
        String strategy = form.getFirstValue("strategy");
        String radicalStrategy = form.getFirstValue("radical-strategy");

        // The transformation is built from the ontology text, and its instructions are set before
        // transformOntology runs.
        OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontology);

        transformation.setInstructions(instructions);

        TransformationStrategy ts;

        // strategy takes precedence over radical-strategy, and literal-first equals lets missing
        // fields fall through: strategy=progressive gives Progressive whatever radical-strategy
        // holds, no strategy with radical-strategy=radical gives RadicalRemove, and neither field
        // gives Radical.
        if ("conservative".equals(strategy)) {
            ts = TransformationStrategy.Conservative;
        } else if ("progressive".equals(strategy)) {
            ts = TransformationStrategy.Progressive;
        } else if ("conservative".equals(radicalStrategy)) {
            ts = TransformationStrategy.RadicalKeep;
        } else if ("radical".equals(radicalStrategy)) {
            ts = TransformationStrategy.RadicalRemove;
        } else {
            ts = TransformationStrategy.Radical;
        }
        transformation.transformOntology(ts, true);
        // The ontology is saved before printOntology builds the response body.
        transformation.saveOntology("");

        setStatus(Status.SUCCESS_CREATED);

        Representation rep = new StringRepresentation(
                transformation.printOntology(), MediaType.TEXT_XML);
        result = rep;
        return result;
    }

    @Get
    public Representation toXml() {
        Representation result = null;

        String req = getReference().getRemainingPart();
        // Splits the query on '&' after dropping one leading '?'; each pair splits at its first
        // '=', only the value is URL-decoded, a bare key maps to an empty string and a repeated
        // key keeps its last value.
        StringTokenizer st = new StringTokenizer(req.replaceFirst("^\\?", ""), "&");
        HashMap<String, String> data = new HashMap<String, String>();
        while (st.hasMoreTokens()) {
            String r = st.nextToken();
            String[] pair = r.split("=", 2);
            data.put(pair[0], pair.length > 1 ? java.net.URLDecoder.decode(pair[1]) : "");
        }

        String ontology = data.get("ontology");
        String instructions = data.get("instructions");

        String strategy = data.get("strategy");
        String radicalStrategy = data.get("radical-strategy");

        OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontology);

        transformation.setInstructions(instructions);

        TransformationStrategy ts;

        // Same mapping as in acceptItem, so a GET and a POST with equal field values pick the same
        // strategy.
        if ("conservative".equals(strategy)) {
            ts = TransformationStrategy.Conservative;
        } else if ("progressive".equals(strategy)) {
            ts = TransformationStrategy.Progressive;
        } else if ("conservative".equals(radicalStrategy)) {
            ts = TransformationStrategy.RadicalKeep;
        } else if ("radical".equals(radicalStrategy)) {
            ts = TransformationStrategy.RadicalRemove;
        } else {
            ts = TransformationStrategy.Radical;
        }
        transformation.transformOntology(ts, true);
        transformation.saveOntology("");

        setStatus(Status.SUCCESS_CREATED);

        Representation rep = new StringRepresentation(
                transformation.printOntology(), MediaType.TEXT_XML);
        result = rep;
        return result;
    }
}
