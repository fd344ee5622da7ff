package com.dratetro.dms.broker.profiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Wraps one input stream, which is read once by either parse() or validate(). The caller keeps
 * ownership and closes it.
 */
public class xmlReader {

		
	private InputStream 			inputStream				= null;
	private Node					m_rootNode				;	//	The root node of the parsed file
	private Document 		 		m_doc				 	;
	/**
	 * One builder is shared by all instances. parse() creates it and uses it only while holding
	 * the class lock, so concurrent readers never parse with it at the same time.
	 */
	private static DocumentBuilder 	docBuilder 				= null;
    private SAXParserFactory 		spf						= null;

	public xmlReader(InputStream stream) {
		inputStream = stream;
	}

	/**
	 *	Return the root node in the parsed xml file
	 */
	public Node getRootNode()
	{
		return m_rootNode;
	}
	
	/**
	 *	Return the document of the parsed file
	 */
	public Document getDocument()
	{
		return m_doc;
	}
	
	/**
	 * The schema is compiled from the file on every call. Only the schema stream is closed here.
	 */
	public void validate(String schemaPath) throws
	IOException, SAXException 
	{
    	InputStream inputSchemaStream = new FileInputStream(new File(schemaPath));

	    try 
	    {
		    StreamSource source = new StreamSource();
			source.setInputStream(inputSchemaStream);
	        SchemaFactory schemaFactory = 
	          SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	        Schema schema = schemaFactory.newSchema(source);

	        Validator validator= schema.newValidator();
	        // Do not resolve external DTDs referenced by the validated document
	        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");

	        validator.validate(new StreamSource(inputStream));
	    } 
	    finally 
	    {
	    	inputSchemaStream.close();
	    }
	}
	
	/**
	 *	Parses the input stream
	 *  @throws SAXParseException 
	 *  @throws SAXException
     *  @throws IOException
     *  @throws ParserConfigurationException
	 */
	public void parse() throws SAXParseException, SAXException, IOException, ParserConfigurationException
	{
		synchronized(xmlReader.class)
		{
			if (docBuilder==null)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or load external DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				docBuilder= factory.newDocumentBuilder();
			}
			m_doc = docBuilder.parse(inputStream);
			// The root node is available only after parse(); the select methods need it.
			m_rootNode = m_doc.getDocumentElement();
		}
	}
	
	/**
	 *	select nodes from the root node
	 *	@param tag The search tag
	 */
	public NodeList selectNodes(String tag)
	{
		return selectNodes(m_rootNode, tag);
	}

	/**
	 *	select a single node from the root node
	 *	@param tag The search tag
	 */
	public Node selectSingleNode(String tag)
	{
		return selectSingleNode(m_rootNode,tag);
	}

	/**
	 *	select nodes from any node
	 *	@param node The node
	 *	@param tag The search tag
	 */
	public static NodeList selectNodes(Node node, String tag)
	{
		// Returns null when the node is not an element. Otherwise it returns all matching
		// descendants at any depth, in document order.
		NodeList result = null;
		if (node.getNodeType() == Node.ELEMENT_NODE) {
       	 	Element pmElement = (Element)node;
     		result = pmElement.getElementsByTagName(tag);
		}
		return result;
	}
	
	/**
	 *	select a single node from any node
	 *	@param node The node
	 *	@param tag The search tag
	 */
	public static Node selectSingleNode(Node node, String tag)
	{
		// Returns the first match, or null when nothing matches.
		Node result = null;
		NodeList nodes = selectNodes(node,tag);
		if (nodes != null && nodes.getLength()>0)
		{
			result = nodes.item(0);
		}
		return result;
	}
	
	/**
	 * Concatenates the values of the node's children and trims the result
	 */
	public static String extractNodeValue(Node node)
	{
		// Concatenates the values of the direct children and trims surrounding whitespace from the
		// result.
		String result = "";
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			result+=children.item(i).getNodeValue();
		}
		result = result.trim();
		return result;
	}

	/**
	 * Concatenates the values of the node's children without trimming;
	 * returns an empty string for a null node
	 */
	public static String extractNodeValueNoTrim(Node node)
	{
		// A missing node yields "", and whitespace is kept as is.
		String result = "";
		if (node == null)
			return result;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			result+=children.item(i).getNodeValue();
		}
		
		return result;
	}
	
}
