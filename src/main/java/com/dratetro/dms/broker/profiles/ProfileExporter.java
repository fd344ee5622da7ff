/*
 * Reads the profiles of each service the broker lists and writes them all to one XML file. execute
 * asks the broker for the services, then asks for each service's profiles, and pairs each service
 * with its profiles in a ServiceProfiles. It hands that list to generate. generate builds a DOM
 * tree of profiles, service, profile and parameter elements through generateService,
 * generateProfile and generateParameter, and turns it into a string. execute writes that string to
 * the file as UTF-16 and reports progress on the monitor. ProfileImporter reads the same layout
 * back.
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
import com.dratetro.dms.utils.algorithm.ParameterListDupRemover;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProfileExporter
{
    private static final Logger s_logger = Logger.getLogger(ProfileExporter.class.getPackage().getName());
	
    private static ProfileExporter _theInstance = null;
    
    private ProfileExporter()
    {
    }
    
    /**
     * Creates the single instance on the first call. Each call builds its own document, so the
     * instance keeps no state between exports.
     */
    public static ProfileExporter getInstance()
    {
        if (_theInstance == null) {
            _theInstance = new ProfileExporter();
        }
        return _theInstance;
    }
    
    /**
     * The four single-letter attributes are the ones ProfileImporter.parseParameterType reads back
     * into ParameterType fields.
     */
    private Element generateParameterType(Document doc, ParameterType type)
    {
    	Element pType = doc.createElement("type");
    	pType.setAttribute("t",type.getType());
    	pType.setAttribute("p",type.getPrimitiveType());
    	pType.setAttribute("ui",type.getUIName());
    	pType.setAttribute("c",type.getConstraintClass());
    	return pType;
    }
    
    private Element generateParameter(Document doc, Parameter p)
    {
    	Element parameter = doc.createElement("parameter");
    	parameter.setAttribute("name",p.getName());
    	// Written as the text true or false; the importer treats only an exact true as required.
    	parameter.setAttribute("required",new Boolean(p.getRequired()).toString());
    	parameter.setAttribute("subJobID",p.getProfileSubJobID());
    	parameter.setAttribute("name",p.getName());
    	parameter.setAttribute("name",p.getName());
        // Value, UIName and UIDescription elements are written only when non-null and non-empty.
        // On import a missing element reads back as an empty string, so null and empty both return
        // as empty.
        String value = p.getValue();
        if (value!=null && value.length()>0)
        {
        	parameter.appendChild(createTextNode(doc,"value",value));
        }
    	// The type element is always written, and the importer expects one in every parameter.
    	parameter.appendChild(generateParameterType(doc, p.getType()));
        String uiName = p.getUIName();
        String uiDescription = p.getUIDescription();
        if (uiName!=null && uiName.length()>0)
        {
            parameter.appendChild(createTextNode(doc,"UIName",uiName));
        }
        if (uiDescription!=null && uiDescription.length()>0)
        {
            parameter.appendChild(createTextNode(doc,"UIDescription",uiDescription));
        }
    	return parameter;
    }
    
    public Element generateProfile(Document doc, Profile p)
    {
    	Element profile = doc.createElement("profile");
    	profile.setAttribute("name",p.getName());
    	ParameterList pList = p.getParameters();
    	// Remove duplicate parameters before exporting.
    	ParameterListDupRemover    remover = new ParameterListDupRemover();
    	// Parameters are emitted from the cleaned list, not from pList, in the cleaned list's
    	// order.
    	ParameterList cleanList = remover.execute(pList);
    	
    	for (int i=0; i<cleanList.size(); i++)
    	{
    		Parameter parameter = cleanList.elementAt(i);
    		profile.appendChild(generateParameter(doc,parameter));
    		}
    	return profile;
    }
    
    /**
     * Adds one profile element per list entry, in list order; an empty list gives a service
     * element with only its attributes.
     */
    public Element generateService(Document doc, ServiceInfo service,List<Profile> profiles)
    {
    	Element serviceElement = doc.createElement("service");
    	serviceElement.setAttribute("name",service.getName());
    	serviceElement.setAttribute("version",service.getVersion());
    	for (Profile profile:profiles)
    	{
    		serviceElement.appendChild(generateProfile(doc,profile));
    	}
    	return serviceElement;
    }
    
    /*This function use for saving list of profiles as String
     */
    public String generate(List<ServiceProfiles> serviceList) throws ParserConfigurationException,TransformerConfigurationException, TransformerException
    {
    	DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
    	DocumentBuilder icBuilder;
    	icBuilder = icFactory.newDocumentBuilder();
    	Document doc = icBuilder.newDocument();
    	// The importer looks for service elements anywhere below this root element.
    	Element mainRootElement = doc.createElement("profiles");
    	doc.appendChild(mainRootElement);
    	
    	
    	for (ServiceProfiles sp : serviceList)
    	{
    		ServiceInfo service = sp.getInfo();
    		Vector<Profile> profiles = sp.getProfiles();
    		mainRootElement.appendChild(generateService(doc, service, profiles));
    	}
    	
    	Transformer transformer = TransformerFactory.newInstance().newTransformer();
    	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    	// The StringWriter holds characters, so this setting only labels the XML declaration.
    	// execute writes the file in UTF-16 too, so the declaration matches the bytes on disk.
    	transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
    	DOMSource source = new DOMSource(doc);
    	StringWriter sw = new StringWriter();
    	StreamResult result = new StreamResult(sw);
    	transformer.transform(source,result);
    	return sw.toString();
    }
    
    /**
     * Builds an element whose only child is a text node holding value.
     */
    private static Node createTextNode(Document doc, String name, String value)
    {
    	Element node = doc.createElement(name);
    	node.appendChild(doc.createTextNode(value));
    	return node;
    }
    
    public void execute(Broker broker, String path, CustomProgressMonitor pm) throws IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException
    {
        s_logger.info("ProfileExporter::execute("+broker+","+path+","+pm+")");
    	Vector<ServiceInfo> services = new Vector<ServiceInfo>();
    	List<ServiceProfiles> serviceList = new ArrayList<ServiceProfiles>();
    	
        pm.setProgressFormat("Exported {0} out of {1}");

        pm.appendNote("Retrieving all services info from database\n");
        pm.setProgressNote(10);
        s_logger.info("ProfileExporter::Retrieving all services info from database");

        broker.ListServicesInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID,services);
        int i = 0;
    	for (ServiceInfo service : services)
    	{
    		Vector<Profile> profiles = new Vector<Profile>();

    		pm.appendNote("Retrieving profiles for service "+service.getName()+"\n");
    		// Progress starts at 10, and each service adds 80/n by integer division. With 3
    		// services the notes are 10, 36 and 62, and 100 is set after the file is written. The
    		// division runs only inside the loop, so it never sees n equal to 0.
    		pm.setProgressNote(10 + (i++)*(80/services.size()));
    		s_logger.info("ProfileExporter::Retrieving profiles for service "+service.getName());

    		broker.ListProfilesInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID,service.getName(), profiles);
    		// ServiceProfiles copies the vector's elements, so a fresh vector per service keeps
    		// the services apart.
    		serviceList.add( new ServiceProfiles(service,profiles));
    	}
    	
    	String xml = generate(serviceList);
 		// Uses the same encoding that generate declares. The constructor throws
 		// FileNotFoundException when the path cannot be opened for writing.
 		PrintWriter out = new PrintWriter(path,"UTF-16");
 		try {
 			out.write(xml);
 		} finally {
 			out.close();
 		}
 		// PrintWriter keeps write and close failures to itself
 		if (out.checkError())
 			throw new IOException("Could not write the profiles to " + path);
 		
 		pm.appendNote("Done");
		pm.setProgressNote(100);
 		
        s_logger.info("ProfileExporter::Exported profiles sucessfully to "+path);
    }
}
