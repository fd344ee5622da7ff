/*
 * Parses the whole text into a DOM in one step, checks the root's local name, then walks direct
 * children only. child returns the first element with a given local name under a parent.
 * parameters turns each parameter element of an inputs or outputs element into a Parameter.
 * attribute maps an absent attribute to null. Any service, inputs, outputs or type element after
 * the first, and anything nested deeper, is ignored.
 */
package com.dratetro.dms.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a DMS XML text into its object. The one form known is the service definition (SDF):
 * <pre>
 * &lt;service-definition&gt;
 *   &lt;service name="com.example.service" uiName="Example" uiDescription="What it does"
 *            version="1.0" manufacturer="Example Media" guiURL="BASE/index.html"/&gt;
 *   &lt;inputs&gt;
 *     &lt;parameter name="Source" value="" required="true" canBeArray="false"
 *                uiName="Source" uiDescription="The file to read"&gt;
 *       &lt;type t="string" p="string" ui="String" c=""/&gt;
 *     &lt;/parameter&gt;
 *   &lt;/inputs&gt;
 *   &lt;outputs&gt; ... &lt;/outputs&gt;
 * &lt;/service-definition&gt;
 * </pre>
 * Element names may carry a namespace prefix (<code>dms:service</code>). A missing attribute
 * is null (false for the flags; the service's uiName is ""); a parameter without a type element has the string type;
 * without inputs the input list is empty, without outputs the output list is null.
 */
public class XMLParser
{
	private final String iXML;

	public XMLParser(String xml)
	{
		// Only stored here. The text is parsed again on each getObject call.
		iXML = xml;
	}

	/**
	 * @return a ServiceDefinition for an SDF, null for any other root element
	 * @throws BadDMSXMLException when the text is not well-formed XML or the SDF has no named
	 * service element
	 */
	public Object getObject() throws BadDMSXMLException
	{
		Element root;
		try
		{
			// The default factory is not namespace aware, so node names keep their prefix;
			// localName strips it off.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// reports a fatal error only by the exception, not on the console
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new InputSource(new StringReader(iXML))).getDocumentElement();
		}
		catch (Exception e)
		{
			// Any parse or setup failure, including a null text rejected by StringReader, becomes
			// BadDMSXMLException, with the original kept as its cause.
			throw new BadDMSXMLException("Cannot parse the XML: " + e.getMessage(), e);
		}
		// Compares the local name, so a prefixed root also matches. Any other root gives null, not
		// an exception.
		if (!localName(root).equals("service-definition"))
			return null;

		// Only the first service child is read, and it must carry a name attribute, even an empty
		// one.
		Element service = child(root, "service");
		if (service == null || !service.hasAttribute("name"))
			throw new BadDMSXMLException("The SDF has no service element with a name");
		ServiceInfo info = new ServiceInfo();
		info.setName(attribute(service, "name"));
		// "" when missing: the broker's table of service names holds no null
		info.setUIName(service.getAttribute("uiName"));
		info.setUIDescription(attribute(service, "uiDescription"));
		info.setVersion(attribute(service, "version"));
		info.setManufacturer(attribute(service, "manufacturer"));
		info.setGUIURL(attribute(service, "guiURL"));

		// Both lists take the service's name. Missing inputs become an empty list here, while
		// missing outputs stay null as parameters returns them.
		ServiceParameterList inputs = parameters(child(root, "inputs"), info.getName());
		if (inputs == null)
		{
			inputs = new ServiceParameterList();
			inputs.setServiceName(info.getName());
		}
		return new ServiceDefinition(info, inputs, parameters(child(root, "outputs"), info.getName()));
	}

	private static ServiceParameterList parameters(Element listElement, String serviceName)
	{
		if (listElement == null)
			return null;
		ServiceParameterList list = new ServiceParameterList();
		list.setServiceName(serviceName);
		for (Node n = listElement.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && localName(n).equals("parameter"))
			{
				Element e = (Element) n;
				// Without a name attribute the Parameter gets a null name.
				Parameter p = new Parameter(attribute(e, "name"));
				p.setValue(attribute(e, "value"));
				// Boolean.parseBoolean gives true only for a case-insensitive "true"; null, "yes"
				// and "1" all give false.
				p.setRequired(Boolean.parseBoolean(attribute(e, "required")));
				p.setCanBeArray(Boolean.parseBoolean(attribute(e, "canBeArray")));
				p.setUIName(attribute(e, "uiName"));
				p.setUIDescription(attribute(e, "uiDescription"));
				Element type = child(e, "type");
				// Without a type element, setType is not called and the Parameter keeps the type
				// its constructor gave it.
				if (type != null)
					p.setType(new ParameterType(attribute(type, "t"), attribute(type, "p"),
						attribute(type, "ui"), attribute(type, "c")));
				list.addElement(p);
			}
		}
		return list;
	}

	private static Element child(Element parent, String name)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && localName(n).equals(name))
				return (Element) n;
		}
		return null;
	}

	private static String attribute(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String localName(Node n)
	{
		String name = n.getNodeName();
		// indexOf gives -1 when there is no colon, so substring(0) keeps the whole name;
		// "dms:service" gives "service".
		return name.substring(name.indexOf(':') + 1);
	}
}
