/*
 * Runs a query through Pellet's SPARQL-DL engine and prints the result table. The engine queries a
 * Jena ontology model backed by the Pellet reasoner. The query is read in Terp syntax, which is
 * why the Terp parser factory is registered before the query is built. It asks for every property
 * together with its rdfs:domain in a remote ontology document.
 */
package cz.ixlavo.keg.patomat2.transformation.util;

import com.clarkparsia.pellet.sparqldl.jena.SparqlDLExecutionFactory;
import com.clarkparsia.sparqlowl.parser.arq.ARQTerpParser;
import com.clarkparsia.sparqlowl.parser.arq.TerpSyntax;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.mindswap.pellet.jena.PelletReasonerFactory;

public class TerpTest {
    
    public void run() {        
        // Registration has to happen before QueryFactory.create is called with TerpSyntax; without
        // it, that syntax has no parser.
        ARQTerpParser.registerFactory();
        // The pieces are joined with no separator. They still parse, because each PREFIX keyword
        // starts right after the closing '>' of the previous IRI.
        String query = "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>" +
                       "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>" +
                        "SELECT * WHERE {?p rdfs:domain ?A.} ";
        OntModel m = ModelFactory.createOntologyModel(PelletReasonerFactory.THE_SPEC);
        m.read("http://ontologies.example/oaei2009/data/cmt.owl");
        
        Query q = QueryFactory.create(query, TerpSyntax.getInstance());
        // Answers come from the reasoner-backed model, not from the raw triples alone.
        QueryExecution qe = SparqlDLExecutionFactory.create(q, m);
        ResultSet rs = qe.execSelect();
        ResultSetFormatter.out(rs);
        System.out.println();       
    }
    
    public static void main(String[] args) {
        TerpTest test = new TerpTest();
        test.run();
    }
}
