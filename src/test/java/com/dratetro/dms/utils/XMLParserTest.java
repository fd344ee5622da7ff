/*
 * Checks that XMLParser turns service-definition XML into a ServiceDefinition. The service element
 * gives the info, and inputs and outputs become parameter lists that carry the service name. The
 * attributes of a parameter and its type element map onto Parameter and its type. Prefixed element
 * names are accepted, a definition without outputs has null outputs, and a root the parser makes
 * no object of gives null. Truncated, empty, service-less or nameless definitions must throw
 * BadDMSXMLException.
 */
package com.dratetro.dms.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class XMLParserTest
{
	// one line, as the broker's readSDFData joins the trimmed lines of an .sdf file
	static final String SDF = "<service-definition>"
		+ "<service name=\"com.dratetro.dms.transcodeservice\" uiName=\"Transcode\" version=\"1.2\" guiURL=\"BASE/ui\"/>"
		+ "<inputs><parameter name=\"Source\" required=\"true\" canBeArray=\"true\" uiName=\"Source file\">"
		+ "<type t=\"file\" p=\"string\" ui=\"File\" c=\"com.example.FileCheck\"/></parameter>"
		+ "<parameter name=\"Rate\" value=\"25\"/></inputs>"
		+ "<outputs><parameter name=\"Result\"/></outputs></service-definition>";

	@Test
	public void readsAServiceDefinition() throws Exception
	{
		ServiceDefinition sd = (ServiceDefinition) new XMLParser(SDF).getObject();
		ServiceInfo info = sd.getInfo();
		assertEquals("com.dratetro.dms.transcodeservice", info.getName());
		assertEquals("Transcode", info.getUIName());
		assertEquals("1.2", info.getVersion());
		assertEquals("BASE/ui", info.getGUIURL());
		ServiceParameterList in = sd.getInputs();
		assertEquals(info.getName(), in.getServiceName());
		assertEquals(2, in.size());
		Parameter source = in.GetParameter("Source");
		assertTrue(source.getRequired());
		assertTrue(source.getCanBeArray());
		assertEquals("file", source.getType().getType());
		assertEquals("com.example.FileCheck", source.getType().getConstraintClass());
		assertEquals("25", in.GetParameter("Rate").getValue());
		// Rate has no type element, yet its type reads as string, so string is what a parameter
		// gets without one.
		assertEquals("string", in.GetParameter("Rate").getType().getType());
		assertEquals(info.getName(), sd.getOutputs().getServiceName());
		assertEquals("Result", sd.getOutputs().elementAt(0).getName());

		// prefixed element names; no outputs
		ServiceDefinition prefixed = (ServiceDefinition) new XMLParser(
			"<dms:service-definition><dms:service name=\"s\"/></dms:service-definition>").getObject();
		assertEquals("s", prefixed.getInfo().getName());
		assertEquals(0, prefixed.getInputs().size());
		assertNull(prefixed.getOutputs());
		assertNull(new XMLParser("<profiles/>").getObject());
	}

	@Test
	public void badInputThrows()
	{
		// The first case cuts off the end of the closing root tag. The others are empty text, a
		// definition with no service element, and a service with no name.
		String[] bad = { SDF.substring(0, SDF.length() - 5), "", "<service-definition><inputs/></service-definition>",
			"<service-definition><service uiName=\"x\"/></service-definition>" };
		for (String xml : bad)
		{
			try
			{
				new XMLParser(xml).getObject();
				// Reached only when getObject returns normally. An exception other than
				// BadDMSXMLException is not caught, so it fails the test as well.
				fail(xml);
			}
			catch (BadDMSXMLException e)
			{
				// expected
			}
		}
	}
}
