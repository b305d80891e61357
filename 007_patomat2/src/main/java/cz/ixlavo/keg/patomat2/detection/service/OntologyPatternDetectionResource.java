/*
 * Runs pattern detection over HTTP: the POST handler reads the form fields tp, ontology and
 * postagger, and the GET handler reads the same names from the query string. Each handler builds a
 * TransformationPatternImpl from tp, runs queryPatternNamingAspect2 against the ontology and wraps
 * every returned string in one query_results element, sent back as text/xml. Each request builds
 * its own pattern and detection objects, and no state is kept between calls.
 */
package cz.ixlavo.keg.patomat2.detection.service;

import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.util.ArrayList;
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

public class OntologyPatternDetectionResource extends ServerResource {
       
    @Post
    public Representation acceptItem(Representation entity) {
          Representation result = null;
     
          // Parse the given representation and retrieve data
          Form form = new Form(entity);
          // The trailing slash matters: the concatenations below yield "/usr/share/WordNet-3.0"
          // and "/usr/share/models".
          String workingDirectory = "/usr/share/";
          String postagger = form.getFirstValue("postagger");
          
          boolean POStagger = false;
  
          String tp = form.getFirstValue("tp");
          String ontology = form.getFirstValue("ontology");

          
          StringBuilder sb = new StringBuilder("<query_results>\n");
          TransformationPattern tp1;
          tp1 = new TransformationPatternImpl(tp);
          
          //prepare classes
          OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl(workingDirectory+"WordNet-3.0",workingDirectory+"models");
          
          // Only the exact lowercase value "yes" turns POS tagging on; a missing field (null) or
          // any other value leaves it off.
          if ("yes".equals(postagger))
          {
              POStagger = true;
          }
          else
          {
              POStagger = false;
          }
          
          // Each returned string is appended as it is, so the body is just those fragments placed
          // between the opening and closing tags.
          ArrayList<String> bindingPlaceholders = detection.queryPatternNamingAspect2(tp1, ontology,true, false,POStagger);
          for (String s : bindingPlaceholders)
          {
              sb.append(s);
          }
          
          sb.append("</query_results>\n");

          // Status 201 is set for every response that reaches here, including one with no results,
          // whose body is an empty query_results element.
          setStatus(Status.SUCCESS_CREATED);
          Representation rep = new StringRepresentation(sb.toString(), MediaType.TEXT_XML);
          
          result = rep;
      
          return result;
    }
    
    @Get
    public Representation toXml() {
          Representation result = null;
          
          // The remaining part may begin with "?", which is stripped before the query is split on
          // "&".
          String req = getReference().getRemainingPart();
          // For example "?tp=x&postagger=yes" becomes the tokens "tp=x" and "postagger=yes".
          StringTokenizer st = new StringTokenizer(req.replaceFirst("^\\?", ""),"&");
          HashMap<String,String> data = new HashMap<String,String>();
          while (st.hasMoreTokens())
          {
              String r = st.nextToken();
              
              // A limit of 2 keeps any further "=" inside the value; a token with no "=" maps to
              // the empty string, and a repeated key overwrites the earlier one.
              String[] pair = r.split("=", 2);
              data.put(pair[0], pair.length > 1 ? java.net.URLDecoder.decode(pair[1]) : "");
              
          }
          
          String workingDirectory = "/usr/share/";
          
          String postagger = data.get("postagger");
          
          boolean POStagger = false;
  
          // A parameter absent from the query yields null here.
          String tp = data.get("tp");
          String ontology = data.get("ontology");

          
          StringBuilder sb = new StringBuilder("<query_results>\n");
          TransformationPattern tp1;
          tp1 = new TransformationPatternImpl(tp);
          
          //prepare classes
          OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl(workingDirectory+"WordNet-3.0",workingDirectory+"models");
          
          if ("yes".equals(postagger))
          {
              POStagger = true;
          }
          else
          {
              POStagger = false;
          }
          
          ArrayList<String> bindingPlaceholders = detection.queryPatternNamingAspect2(tp1, ontology,true, false,POStagger);
          for (String s : bindingPlaceholders)
          {
              sb.append(s);
          }
          
          sb.append("</query_results>\n");

          setStatus(Status.SUCCESS_CREATED);
          Representation rep = new StringRepresentation(sb.toString(), MediaType.TEXT_XML);
          
          result = rep;
          
          
          return result;
          
    }

}
