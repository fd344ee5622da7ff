/*
 * Reads an XML file in the layout ProfileExporter writes and stores each profile in it through the
 * broker. execute opens the file, and parse builds a DOM with xmlReader. parseAux turns each
 * service element into a ServiceInfo plus the profiles parseService collects. parseProfile reads
 * each profile's parameters, and parseParameter fills name, flags, type and text from attributes
 * and child elements. Parsing ends and the file is closed before any UpdateProfile call, so a file
 * that fails to parse changes nothing in the broker.
 */
package com.dratetro.dms.broker.profiles;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.upgrade.CustomProgressMonitor;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProfileImporter
{
    private static final Logger s_logger = Logger.getLogger(ProfileImporter.class.getPackage().getName());

    private static ProfileImporter _theInstance = null;
    
    private ProfileImporter()
    {
    }
    
    public static ProfileImporter getInstance()
    {
        if (_theInstance == null) {
            _theInstance = new ProfileImporter();
        }
        return _theInstance;
    }
    
    public void execute(Broker broker, String path, CustomProgressMonitor pm) throws Exception
    {
        s_logger.info("ProfileImporter::execute("+broker+","+path+","+pm+")");
        // Only a null path is rejected here; a missing file fails at FileInputStream with
        // FileNotFoundException.
        if (path == null)
        {
        	s_logger.severe("Xml string is null within the file mob segment XML");
        	throw new Exception("Xml string is null within the file mob segment XML");
        }

        File f = new File(path);
		InputStream inputStream = new FileInputStream(f);
		List<ServiceProfiles> serviceProfiles;
		// The stream is closed even when parse throws; parse wraps any failure in an Exception
		// whose cause is the original error.
		try {
			
			serviceProfiles = parse(inputStream);
		} finally {
			inputStream.close();
		}

        pm.setProgressFormat("Imported {0} out of {1}");
        pm.appendNote("Parsing XML file\n");
        pm.setProgressNote(20);

    	int i = 0;
		for ( ServiceProfiles sp : serviceProfiles) {
			ServiceInfo serviceInfo =  sp.getInfo();
			String service = serviceInfo.getName();
			Vector<Profile> profileList = sp.getProfiles();
			
    		pm.appendNote("Importing profiles for service "+service+"\n");
    		// Progress starts at 20, and each service adds 70/n by integer division, so 4 services
    		// give 20, 37, 54 and 71. The division runs only inside the loop, so a file with no
    		// services never divides by zero.
    		pm.setProgressNote(20 + (i++)*(70/serviceProfiles.size()));

			for (Profile profile : profileList) {
				// Each profile is stored under its enclosing service element's name and its own
				// name attribute.
				broker.UpdateProfile(BrokerInternalConnectionID.BROKER_INTERNAL_ID, service, profile.getName(), profile);
			}
		}
		
		pm.appendNote("Done");
		pm.setProgressNote(100);
		s_logger.info("ProfileImporter::Imported profiles sucessfully from "+path);

    }
    
    /**
     * Each attribute is looked up ignoring case and stays null when absent.
     */
    ParameterType parseParameterType(Node parameterTypeNode)
    {
    	ParameterType pType = new ParameterType();
    	String c = parseAttribute(parameterTypeNode,"c");
    	pType.iConstraintClass = c;
    	String ui = parseAttribute(parameterTypeNode,"ui");
    	pType.iTypeUIName = ui;
    	String p = parseAttribute(parameterTypeNode,"p");
    	pType.iPrimitiveType = p;
    	String t = parseAttribute(parameterTypeNode,"t");
    	pType.iType = t;
    	return pType;
    }

    Parameter parseParameter(Node parameterNode)
    {
    	Parameter parameter = new Parameter();
    	String name = parseAttribute_Name(parameterNode);
    	parameter.setName(name);
    	String subJobID = parseAttribute_SubJobID(parameterNode);
    	parameter.setProfileSubJobID(subJobID);
    	String required = parseAttribute_Required(parameterNode);
    	// Only the exact text true sets the flag. The required attribute must be present, because
    	// parseAttribute returns null when it is missing and equals would then throw.
    	parameter.setRequired(required.equals("true"));
    	
    	// selectSingleNode takes the first matching descendant in document order, not only a
    	// direct child.
    	Node parameterTypeNode = xmlReader.selectSingleNode(parameterNode,"type");
    	// A parameter must contain a type element; without one, parameterTypeNode is null and
    	// parseParameterType fails on getAttributes.
    	ParameterType type = parseParameterType(parameterTypeNode);
    	parameter.setType(type);
    	
    	Node uiNameNode = xmlReader.selectSingleNode(parameterNode, "UIName");
    	// A missing UIName, UIDescription or value element gives an empty string, never null. Text
    	// is not trimmed, so leading and trailing spaces survive a round trip.
    	String uiName = xmlReader.extractNodeValueNoTrim(uiNameNode);
    	parameter.setUIName(uiName);
    	
    	Node uiDescNode = xmlReader.selectSingleNode(parameterNode, "UIDescription");
    	String uiDesc = xmlReader.extractNodeValueNoTrim(uiDescNode);
    	parameter.setUIDescription(uiDesc);
    	
    	Node parameterValueNode = xmlReader.selectSingleNode(parameterNode, "value");
    	String value = xmlReader.extractNodeValueNoTrim(parameterValueNode);
    	parameter.setValue(value);

    	return parameter;
    }
    
    Profile parseProfile(Node profileNode)
    {
    	Profile profile  = new Profile();
    	String name = parseAttribute_Name(profileNode);
    	profile.setName(name);
    	// getElementsByTagName finds parameter elements at any depth under the profile, in
    	// document order.
    	NodeList parameterList = xmlReader.selectNodes(profileNode, "parameter");
    	ParameterList params = new ParameterList();
    	for (int i = 0; i < parameterList.getLength(); i++) {
    		Node parameterNode = parameterList.item(i);
    		Parameter parameter = parseParameter(parameterNode);
    		params.addElement(parameter);
    	}
    	
    	profile.setParameters(params);
    	return profile;
    }
    
    Vector<Profile> parseService(String service, Node serviceNode)
    {
    	Vector<Profile> pList = new Vector<Profile>();
    	NodeList profileList = xmlReader.selectNodes(serviceNode, "profile");
    	for (int i = 0; i < profileList.getLength(); i++) {
            Node profileNode = profileList.item(i);
            Profile profile = parseProfile(profileNode);
            // Tags each profile with the name of the service element it was found under.
            profile.setServiceName(service);
            pList.add(profile);
            }
    	return pList;
    }
    
    String parseAttribute_Name(Node node)
    {
    	return parseAttribute(node, "name");
    }

    String parseAttribute_Version(Node node)
    {
    	return parseAttribute(node, "version");
    }

    String parseAttribute_SubJobID(Node node)
    {
    	return parseAttribute(node, "subJobID");
    }
    
    String parseAttribute_Required(Node node)
    {
    	return parseAttribute(node, "required");
    }
    
    /**
     * Scans every attribute and compares names ignoring case. If several match, the last one wins;
     * null comes back when none does.
     */
    String parseAttribute(Node node,String keyName)
    {
    	String value = null;
    	NamedNodeMap attributes = node.getAttributes();
    	for (int j = 0; j < attributes.getLength(); j++)
    	{
    		String key = attributes.item(j).getNodeName();
    		if (keyName.equalsIgnoreCase(key))
    			value = attributes.item(j).getNodeValue();
    	}
    	return value;
    }
    
    public void parseAux(xmlReader x, List<ServiceProfiles> serviceProfiles) throws Exception
    {
		// Takes service elements from anywhere below the document root, so parse must have run
		// first to set that root.
		NodeList serviceList = x.selectNodes("service");
		for (int i=0; i < serviceList.getLength(); i++) {
			ServiceInfo serviceInfo = new ServiceInfo();
			Node serviceNode = serviceList.item(i);
			String serviceName = parseAttribute_Name(serviceNode);
			// A missing or empty service name aborts the whole parse; a missing version is stored
			// as null.
			if (serviceName == null || serviceName.length()==0)
			{
				throw new Exception("found empty service name");
			}
			String serviceVersion = parseAttribute_Version(serviceNode);
			serviceInfo.setName(serviceName);
			serviceInfo.setVersion(serviceVersion);
			
			Vector<Profile> profileList = parseService(serviceName,serviceNode);
			serviceProfiles.add( new ServiceProfiles(serviceInfo,profileList));
			s_logger.fine("service="+serviceName+", version="+serviceVersion+", # of profiles="+profileList.size());
		}
    }
    
    public List<ServiceProfiles> parse(InputStream inputStream, String schemaPath) throws Exception 
	{
    	List<ServiceProfiles> serviceProfiles = new ArrayList<ServiceProfiles>(); 
    	xmlReader x = new xmlReader(inputStream);
    	// This can throw if XML is invalid for the XSD
    	x.validate(schemaPath);
    
    	return serviceProfiles;
    }
    
    public List<ServiceProfiles> parse(InputStream inputStream) throws Exception 
    {
    	List<ServiceProfiles> serviceProfiles = new ArrayList<ServiceProfiles>(); 
    	try
    	{
    		xmlReader x = new xmlReader(inputStream);
    		x.parse();
    		parseAux(x,serviceProfiles);
    	} catch (Exception e)
    	{
    		throw new Exception("Failed to parse XML",e);
    	}
    	return serviceProfiles;
    }
}
