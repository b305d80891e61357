/*
 * Restlet resource that turns a transformation pattern and XML pattern instance bindings into
 * transformation instructions, returned as text/xml with status 201 Created. POST reads the fields
 * tp and binding from a form-encoded body, and GET reads the same names from the query string,
 * which it parses by hand. Both then run the same pipeline on a new InstructionGeneratorImpl:
 * general instructions first, then instantiated instructions for each pattern instance found in
 * binding, then one export. No state is kept between requests.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern.service;

import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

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

/**
 * Class representing "Instructions" service.
 */
public class InstructionGeneratorResource extends ServerResource {

    /**
     * Generates "Instructions" for given Transformation Pattern and Pattern
     * Instance binding. It is used when POST method is invoked.
     * 
     * @param entity
     *            Representation as text which contains "Transformation Pattern"
     *            and "Pattern instance binding". The representation is in
     *            format:
     *            "tp = INSERT TP HERE && binding = INSERT PATTERN INSTANCE BINDING"
     * @return Instructions in XML format as <code>Representation</code>
     */
    @Post
    public Representation acceptItem(Representation entity) {
        Representation result = null;

        // Form parses the body as form-encoded pairs; getFirstValue gives the first value of a
        // repeated name and null for a missing one.
        Form form = new Form(entity);
        String tp = form.getFirstValue("tp");
        String binding = form.getFirstValue("binding");
        String instructions = "";
        boolean POStagger = true;
        // The POS tagger flag and both directory paths are fixed here, so tp is the only request
        // value that shapes the generator.
        InstructionGenerator ig = new InstructionGeneratorImpl(
                new TransformationPatternImpl(tp), POStagger,
                "/usr/share/WordNet-3.0", "/usr/share/models");
        ig.generateGeneralTransformationInstructions();
        // split the bindings into single pattern instances, closing tag is re-appended below
        binding = binding.replaceAll("</pattern_instance>", "\t");

        // With binding
        // "<pattern_instance>A</pattern_instance><pattern_instance>B</pattern_instance>", the line
        // above yields "<pattern_instance>A\t<pattern_instance>B\t", and the tokenizer returns two
        // tokens because it skips the empty text after the last tab.
        StringTokenizer st = new StringTokenizer(binding, "\t");
        String curBinding = "";
        while (st.hasMoreTokens()) {
            curBinding = st.nextToken();
            curBinding = curBinding + "</pattern_instance>\n";
            // All instances feed the same generator, so the single export after the loop holds
            // instructions for every one of them.
            ig.generateInstantiatedInstructions(
                    ig.parseXMLpatternInstanceBinding(curBinding), true);
        }
        instructions = ig.exportTransformationInstructions(false);

        setStatus(Status.SUCCESS_CREATED);

        Representation rep = new StringRepresentation(instructions,
                MediaType.TEXT_XML);
        result = rep;
        return result;
    }

    @Get
    public Representation toXml() {
        Representation result = null;

        String req = getReference().getRemainingPart();
        // Drops one leading '?' and splits the rest on '&'; the tokenizer skips the empty segments
        // that '&&' would produce.
        StringTokenizer st = new StringTokenizer(req.replaceFirst("^\\?", ""), "&");
        HashMap<String, String> data = new HashMap<String, String>();
        while (st.hasMoreTokens()) {
            String r = st.nextToken();
            // The limit of 2 splits only at the first '=', so "tp=a%3Db=c" gives key "tp" and
            // value "a%3Db=c", which is decoded below to "a=b=c".
            String[] pair = r.split("=", 2);
            // Only the value is URL-decoded; a pair without '=' maps to an empty string, and a
            // repeated key keeps its last value, whereas POST keeps the first.
            data.put(pair[0], pair.length > 1 ? java.net.URLDecoder.decode(pair[1]) : "");
        }

        String tp = data.get("tp");
        String binding = data.get("binding");

        String instructions = "";
        boolean POStagger = true;
        InstructionGenerator ig = new InstructionGeneratorImpl(
                new TransformationPatternImpl(tp), POStagger,
                "/usr/share/WordNet-3.0", "/usr/share/models");
        ig.generateGeneralTransformationInstructions();
        // split the bindings into single pattern instances, closing tag is re-appended below
        binding = binding.replaceAll("</pattern_instance>", "\t");

        StringTokenizer st2 = new StringTokenizer(binding, "\t");
        String curBinding = "";
        while (st2.hasMoreTokens()) {
            curBinding = st2.nextToken();
            curBinding = curBinding + "</pattern_instance>\n";
            // Each reassembled fragment is printed to standard output before it is parsed.
            System.out.println(curBinding);
            ig.generateInstantiatedInstructions(
                    ig.parseXMLpatternInstanceBinding(curBinding), true);
        }
        instructions = ig.exportTransformationInstructions(false);

        setStatus(Status.SUCCESS_CREATED);

        Representation rep = new StringRepresentation(instructions,
                MediaType.TEXT_XML);
        result = rep;
        return result;
    }
}
