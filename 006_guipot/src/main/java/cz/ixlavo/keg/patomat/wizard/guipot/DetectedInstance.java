/*
 * Holds one set of placeholder-to-value bindings that arrive as XML text, in which each "binding"
 * element names its placeholder in a "placeholder" attribute and holds the value as its first
 * child node. The constructor keeps the XML and fills a HashMap through createBindings. That
 * method also creates the DocumentBuilder that changeBinding later reuses. changeBinding re-parses
 * the stored XML, rewrites the matching values, serializes the document back into bindingsXML,
 * updates the map and notifies the listener. For that reason setChangeListener must be called
 * before changeBinding, because the listener is called without a null check.
 */
package cz.ixlavo.keg.patomat.wizard.guipot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class for holding one set of discovered bindings (one instantiation
 * of placeholders in the transformation).
 *
 */
public class DetectedInstance {
	/**
	 * Maps placeholder name to bound value, and getBindings returns this same map object to
	 * callers.
	 */
	HashMap<String, String> bindings;
	/**
	 * Stays null if parser configuration failed, and then both createBindings and changeBinding
	 * skip parsing.
	 */
	DocumentBuilder dBuilder;
	InstanceChangeListener changeListener;
	/**
	 * Serves as the source that changeBinding re-parses, and it is replaced by the re-serialized
	 * document after each change.
	 */
	String bindingsXML;

	/**
	 * Creates instance from given bindings in XML format.
	 * @param xmlBindings Bindings in XML
	 */
	public DetectedInstance(String xmlBindings) {
		super();
		this.bindingsXML = xmlBindings;
		// bindingsXML is assigned first, and createBindings also sets dBuilder as a side effect.
		this.bindings = createBindings(bindingsXML);
	}
	
	/**
	 * Sets InstanceChangeListener as an observer for this instance.
	 */
	public void setChangeListener(InstanceChangeListener listener) {
		this.changeListener = listener;
	}
	
	/**
	 * Converts XML bindings into internal HashMap.
	 */
	private HashMap<String, String> createBindings(String xmlBindings) {
		
		// Parsing XML
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		try {
			// These features turn off external entities and external DTD loading; if one is
			// unsupported, the error is printed and parsing goes on with the features set so far.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc;
		try {
			this.dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		HashMap<String, String> detectedItems = new HashMap<String, String>();
		
		doc = null;
		try {
			// If no builder could be created, doc stays null and an empty map is returned.
			if (dBuilder != null)
				doc = dBuilder.parse(new ByteArrayInputStream(xmlBindings.getBytes("utf-8")));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (doc != null) {
			NodeList bindings = doc.getElementsByTagName("binding");
			for (int i = 0; i < bindings.getLength(); i++) {
				// If two elements share a placeholder, the later one overwrites the earlier, so
				// <binding placeholder="p1">Person</binding> gives p1 -> Person. Each element
				// needs the attribute and a child node, or this line throws.
				detectedItems.put(bindings.item(i).getAttributes().getNamedItem("placeholder").getNodeValue(), bindings.item(i).getFirstChild().getNodeValue());
			}
		}
		return detectedItems;
	}
	
	/**
	 * Used for changing chosen binding value by user.
	 * 
	 * @param placeholder Placeholder name
	 * @param entity Changed binding value
	 */
	public void changeBinding(String placeholder, String entity) {
		// Parsing XML
		Document doc;
		
		doc = null;
		try {
			if (dBuilder != null)
				doc = dBuilder.parse(new ByteArrayInputStream(bindingsXML.getBytes("utf-8")));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (doc != null) {
			NodeList bindings = doc.getElementsByTagName("binding");
			for (int i = 0; i < bindings.getLength(); i++) {
				// Every element with this placeholder is rewritten, not just the first.
				if (bindings.item(i).getAttributes().getNamedItem("placeholder").getNodeValue().equals(placeholder)) {
					bindings.item(i).getFirstChild().setNodeValue(entity);
				}
			}
		}
		DOMSource domSource=new DOMSource(doc);
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        StreamResult streamResult = new StreamResult(out);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer serializer = null;
		try {
			serializer = tf.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		// The UTF-8 output encoding matches the "utf-8" decoding of the buffer below.
		serializer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
		try {
			if (serializer != null)
				serializer.transform(domSource,streamResult);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
        try {
			bindingsXML = out.toString("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
		// The map is updated even if no XML element matched, so an unknown placeholder becomes a
		// new key here.
		this.bindings.put(placeholder, entity);
		changeListener.instanceChanged();
	}

	public HashMap<String, String> getBindings() {
		return bindings;
	}
	
    @Override
    public String toString() {
        // Produces key=value pairs joined by ";", for example a=X;b=Y. The order follows HashMap
        // iteration, which is unspecified.
        StringBuilder sBuilder = new StringBuilder();
        boolean first = true;
        for (String key : bindings.keySet()) {
        	if (!first) {
        		sBuilder.append(";");
        	}
        	sBuilder.append(key + "=" + bindings.get(key));
        	first = false;
        }
        return sBuilder.toString();
    }
}
