package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbProviderInfo;
import com.dratetro.dms.broker.storage.dbServiceInfo;
import com.dratetro.dms.upgrade.ServiceVersionUtil;
import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.XMLParser;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages
{
    protected IBrokerStore iStore;
    private ConcurrentHashMap<String, ConnectionInfo2> connectionMap = new ConcurrentHashMap<>();
    private static final Logger s_logger = Logger.getLogger(Broker.class.getPackage().getName());

	private DMSResult updateProfileHelper(ConnectionID id, String serviceName, Profile profile) {
		DMSResult result = DMSResult.errNone;
		Profile newProfile = new Profile();
		
		int index = LookUpProfile(serviceName, profile.getName(), newProfile);	
		
		if(index != -1) {
			deleteProfileHelper(result, index);
		}
		
		return addProfileHelper(id, serviceName, profile.getName(), profile, -1);
	}
	
	
	@Override
	public DMSResult UpdateProfile(ConnectionID id, String serviceName, String profileName, Profile profile)
	{
		DMSResult result = updateProfileHelper(id, serviceName, profile);
		NotifyAllUIs(profile);
		return result;
	}
	

	@Override
	public DMSResult DeleteProfile(ConnectionID id, String serviceName, String profileName)
	{
		DMSResult result = deleteProfileHelperWithLookup(id, serviceName, profileName);

		if (result.equals(DMSResult.errNone)){
			Profile p = new Profile();
			p.setName(profileName);
			p.setServiceName(serviceName);
			p.SetDeletedFlag(true);
			NotifyAllUIs(p);
		}
		
		return result;
	}

	private DMSResult deleteProfileHelperWithLookup(ConnectionID id, String serviceName, String profileName)
	{
		DMSResult result = ValidatePrivileges(id, 6);
		
		if(result.equals(DMSResult.errNone))
		{
			int index = LookUpProfile(serviceName, profileName, null);

			if (index == (-1)) {
				result = DMSResult.errUnknownProfile;
			} else {
				result = deleteProfileHelper(result, index);
			}

		}

		return result;
	}

	private DMSResult deleteProfileHelper(DMSResult result, int index) {
		try
		{
			//Delete FormatDescriptor GUIURI
			SQLBrokerStore sqlStore = (SQLBrokerStore)iStore;
			sqlStore.spDeleteFormatDescriptor(index);
			iStore.DeleteRecord(12, index);
		}
		catch (BrokerStoreException e)
		{
			Log("DeleteProfileHelper", e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		return result;
	}

	
	@Override
	public DMSResult ListProviders(ConnectionID id, String serviceName, Vector<String> providers)
	{
		Log("List Providers(" + id + "," + serviceName + ")");
		
		DMSResult result = ValidatePrivileges(id, 0);
		
		if(result.equals(DMSResult.errNone))
		{
			dbProviderInfo criteria = null;
			if (serviceName != null) {
				criteria = new dbProviderInfo();
				criteria.setServiceName(serviceName);
			}
			
			try
			{
				BrokerStoreRecord[] records = iStore.GetRecords(3, criteria, null);
				
				if(records != null && records.length > 0) {
					
					for(int i = 0; i < records.length; i++)
					{
						ProviderInfo lookedUpInfo = (ProviderInfo)(records[i].GetXMLDoc());

						if(lookedUpInfo != null)
							providers.addElement(lookedUpInfo.getProviderName());
					}
				}
				else
					result = DMSResult.errNoKnownProviders;
				
			}
			catch (BrokerStoreException e)
			{
				Log("ListProviders", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		
		return result;
	}
	

	
	private DMSResult listConnectedProviderGuts(String serviceName, Vector<String> providers)
	{
		DMSResult result = DMSResult.errNoConnectedProviders;
		
		try
		{
			dbProviderInfo criteria = null;
			if (serviceName != null) {
				criteria = new dbProviderInfo();
				criteria.setServiceName(serviceName);
			}
			
			BrokerStoreRecord[] records = iStore.GetRecords(3, criteria, null);
			
			if(records != null && records.length > 0) {
				for(int i = 0; i < records.length; i++)
				{
					ProviderInfo lookedUpInfo = (ProviderInfo)(records[i].GetXMLDoc());

					if(lookedUpInfo != null)
					{
						String providerName = lookedUpInfo.getProviderName();
						
						if(IsProviderConnected(serviceName, providerName))
						{

							providers.addElement(providerName);
							result = DMSResult.errNone;
						}
					}
				}
			}
			else
				result = DMSResult.errNoKnownProviders;
			
		}
		catch (BrokerStoreException e)
		{
			Log("listConnectedProviderGuts", e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		
			
		return result;
	}

	private DMSResult listUnConnectedProviderGuts(String serviceName, Vector<String> providers)
	{
		DMSResult result = DMSResult.errNoConnectedProviders;
		dbProviderInfo criteria = null;
		if (serviceName != null) {
			criteria = new dbProviderInfo();
			criteria.setServiceName(serviceName);
		}
		
		try
		{
			BrokerStoreRecord[] records = iStore.GetRecords(3, criteria, null);
			
			if(records != null && records.length > 0) {
				for(int i = 0; i < records.length; i++)
				{
					ProviderInfo lookedUpInfo = (ProviderInfo)(records[i].GetXMLDoc());

					if(lookedUpInfo != null)
					{
						String providerName = lookedUpInfo.getProviderName();
						
						if(!IsProviderConnected(serviceName, providerName))
						{
							providers.addElement(providerName);
							result = DMSResult.errNone;
						}
					}
				}
			}
			else
				result = DMSResult.errNoKnownProviders;
		}
		catch (BrokerStoreException e)
		{
			Log("listUnConnectedProviderGuts", e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		
		return result;
	}

	
	@Override
	public DMSResult ListConnectedProviders(ConnectionID id, String serviceName, Vector<String> providers)
	{
		DMSResult result = ValidatePrivileges(id, 0);
		
		if(result.equals(DMSResult.errNone))
		{
			listConnectedProviderGuts(serviceName, providers);
		}
		return result;
	}

	@Override
	public DMSResult GetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info)
	{
		DMSResult result = ValidatePrivileges(id, 1);
		
		if(result.equals(DMSResult.errNone))
		{
			if(LookUpProvider(serviceName, providerName, info) == (-1))
			{
				info.setConnected(false);
				result = DMSResult.errUnknownProvider;
			}
			else
				info.setConnected(IsProviderConnected(serviceName, providerName));
		}
		
		return result;
	}


	@Override
	public DMSResult SetCapabilities(ConnectionID id, String provider, String serviceName, CapabilitiesParameterList capabilities)
	{
		return DMSResult.errNone;
	}

	@Override
	public DMSResult GetCapabilities(ConnectionID id, String provider, String serviceName, CapabilitiesParameterList capabilities)
	{
		return DMSResult.errNoCapabilities;
	}

	/*
	 * Does most of the function of other methods
	 */
	private DMSResult CommonUpdateProvider(String serviceName, String providerName, ProviderInfo info)
	{
		DMSResult result = DMSResult.errNone;
		int index;
		
		if((index = LookUpProvider(serviceName, providerName, null)) != -1)
		{
			try
			{
				iStore.UpdateRecord(3, index, new dbProviderInfo(info,false));
			}
			catch (BrokerStoreException e)
			{
				Log("CommonUpdateProvider", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		else
			result = DMSResult.errUnknownProvider;
	
		return result;
	}
	

	@Override
	public DMSResult SetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info)
	{
		DMSResult result = ValidatePrivileges(id, 5, providerName, serviceName);
		
		if (result.equals(DMSResult.errNone))
		{
			result = CommonUpdateProvider(serviceName, providerName, info);
		}

		return result;
	}

	/**
	 * Method that is called when AddProvider finds that a provider already exists.
	 * By default, the thing (error) to return in that case is errProviderExists.
	 * But, this behavior can be overridden by a subclass so that some other 
	 * error type can be returned instead.
	 * 
	 * @return the error to report for an existing provider
	 */
	protected DMSResult returnProviderExist() {
		return DMSResult.errProviderExists;
	}
	

	@Override
	public DMSResult AddProvider(ConnectionID id, String serviceName, String providerName, String machineName, String appName, ProviderInfo info)
	{
		DMSResult result = ValidatePrivileges(id, 6);
		
		if(result.equals(DMSResult.errNone))
		{
			ProviderInfo oldInfo = new ProviderInfo();
					    
			if(LookUpProvider2(serviceName, providerName, oldInfo) == -1)
			{
				if(info == null)
					info = new ProviderInfo();
					
				info.setServiceName(serviceName);
				info.setProviderName(providerName);
				info.setMachineName(machineName);
				info.setApplicationName(appName);
				try
				{
					iStore.AddRecord(3, info);
					
					//Notify all UI's
					NotifyAllUIs(info);
				}
				catch(BrokerStoreException e)
				{ 
					Log("AddProvider", e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
				}
			}
			else
				result = returnProviderExist();
		}
		return result;
	}

	@Override
	public DMSResult DeleteProvider(ConnectionID id, String serviceName, String providerName)
	{
		DMSResult result = ValidatePrivileges(id, 6);

		if(result.equals(DMSResult.errNone))
		{
			int index = LookUpProvider(serviceName, providerName, null);
			
			if(index != -1)
			{
				if(!IsProviderConnected(serviceName, providerName))
				{
					try
					{
						result = DeleteProviderFromProfiles(serviceName, providerName);
						
						if (result.equals(DMSResult.errNone)) {
							iStore.DeleteRecord(3,index);
						}
						//Notify all UI's
						NotifyAllUIs(new ProviderInfo());
					}
					catch(BrokerStoreException e)
					{
						Log("DeleteProvider", e);
						result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
					}
				}
				else
					result = DMSResult.errProviderConnected;
			}
			else
				result = DMSResult.errUnknownProvider;
		}
		
		return result;
	}

	@Override
	public DMSResult ListServices(ConnectionID id, Vector<String> services)
	{
		DMSResult result = ValidatePrivileges(id, 0);
		
		if(result.equals(DMSResult.errNone))
		{
			try
			{
				BrokerStoreRecord[] records = iStore.GetRecords(2, null, null);
				
				if(records != null && records.length > 0) {
					
					for(int i = 0; i < records.length; i++)
					{
						ServiceInfo lookedUpInfo = (ServiceInfo)(records[i].GetXMLDoc());
						
						if(lookedUpInfo != null)
						{
						    String serviceName = lookedUpInfo.getName();
						    if (serviceName == null || serviceName.equals("com.dratetro.dms.Batch"))
						    {
						        continue;//do not list Batch Service up in GUI service list
						    }
							services.addElement(serviceName);
						}
					}                        
				}
				else
					result = DMSResult.errNoKnownServices;
				
			}             
			catch (BrokerStoreException e)
			{
				Log("ListServices", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
			}
		}
		
		return result;
	}

	/**
	 * @param id - the connection ID
	 * @param services - a vector of info describing the determined services
	 * @return - DMSResult 
	 */
	@Override
	public DMSResult ListServicesInfo(ConnectionID id, Vector<ServiceInfo> services)
	{
		DMSResult result = ValidatePrivileges(id, 0);
		
		if(result.equals(DMSResult.errNone))
		{
			try
			{
				BrokerStoreRecord[] records = iStore.GetRecords(2, null, null);
				
		        
				if(records != null && records.length > 0) {
					
					for(int i = 0; i < records.length; i++)
					{
						ServiceInfo lookedUpInfo = (ServiceInfo)(records[i].GetXMLDoc());
						
						if(lookedUpInfo != null)
						{
						    String serviceName = lookedUpInfo.getName();
                            if (serviceName == null || serviceName.equals("com.dratetro.dms.Batch"))
                            {
                                continue;//do not list Batch Service up in GUI service list
                            }
							services.addElement(lookedUpInfo);
						}
					}
				}
				else
					result = DMSResult.errNoKnownServices;
				
			}             
			catch (Exception e)
			{
				Log("List Services Exception ", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
			}
		}
		
		return result;
	}



	@Override
public DMSResult ListConnectedServices(ConnectionID id, Vector<String> services)
	{
		DMSResult result = ValidatePrivileges(id, 0);
		
		if(result.equals(DMSResult.errNone))
		{
            HashSet<String> hs = new HashSet<String>();

			Collection<ConnectionInfo2> connections = connectionMap.values();
	        for (ConnectionInfo2 info2 : connections)
	        {
	            ConnectionInfo info = info2.getConnectionInfo();
	            if (info.getType() == 0)
	            {
                    hs.add(info.getService());
	            }
	        }
	        services.addAll(hs);
	        
		}
		return result;
	}

	@Override
	public DMSResult GetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info)
	{
		DMSResult result = ValidatePrivileges(id, 0);
		
		if(result.equals(DMSResult.errNone))
		{
			if(LookUpService(serviceName, info) == -1) {
				result = DMSResult.errUnknownService;
			}
		}
		
		return result;
	}



	@Override
	public DMSResult SetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info)
	{
		DMSResult result = ValidatePrivileges(id, 6);
		
		if(result.equals(DMSResult.errNone))
		{
			int index;
			
			if((index = LookUpService(serviceName, null)) != -1)
			{
				try
				{
					iStore.UpdateRecord(2, index, new dbServiceInfo(info, false));
				}
				catch (BrokerStoreException e)
				{
					Log("SetServiceInfo", e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
				}
			}
			else
				result = DMSResult.errUnknownService;
		}
		
		return result;		
	}
	
	/**
	 * Maps the service intrinsic information from the SDF that's listed
	 * in <avid-dms:service .../> into a Java Object.  This information includes
	 * service internal name, service human name, et al.  
	 * 
	 * Parameter information will be in ServiceDefinition::inputs, 
	 * ServiceDefinition::outputs.  
	 * 
	 * @param svcXMLString
	 * @return ServiceDefinition (SDF)
	 * @throws BadDMSXMLException
	 */
	
   private ServiceDefinition parseServiceDefFromString(String svcXMLString) throws BadDMSXMLException  
    {
        XMLParser x = new XMLParser(svcXMLString);
        ServiceDefinition sd = null;
        //Check if it is SDF
        Object o = x.getObject();
        if(o instanceof ServiceDefinition)
        {
            sd = (ServiceDefinition)o;
        } 
        return sd;
    }

   
	/**
	 * Service GUI's from the ServiceDefinition supply a template to the GUIURL that we need
	 * to translate.  In particular the string "BASE" needs to be replaced with
	 * something like:
	 *     http://<broker machine>:8080/services/<service name>
	 * where the broker machine is the name of the machine that the broker is running on
	 * and the service name is the name of the service whose SDF is being processed.
	 * 
	 * @return DMSResult
	 */
    private DMSResult CleanupServiceInfoURL(ServiceInfo info)
    {
	    String machineName = GetBrokerMachine();
	    
	    if (info == null)
	    {
	        String errorMsg = "The ServiceInfo in the SDF was null!";
	        s_logger.severe(errorMsg);
	        return DMSResult.errBadServiceInfo;
	    }
	    
	    //Fix the GUI URL String
	    String guiURL = info.getGUIURL();
	    if (guiURL == null)
	    {
	        guiURL = "";
	        info.setGUIURL(guiURL);
	    }
	    else if (!guiURL.equals(""))
	    {
		    String actualBase = "http://"+machineName+":8080/services/"+info.getName(); 
		    guiURL = guiURL.replace("BASE", actualBase);
		    info.setGUIURL(guiURL);
	    }

	    return DMSResult.errNone; 
    }
	
   /**
    * Adds the Service information contained in the SDF to the
    * Broker database.
    * 
    * @param id - the connection ID
    * @param sd - The XML with all of the SDF information
    * @return DMSResult
    */
	private DMSResult AddServiceHelper(ConnectionID id, ServiceDefinition sd)
	{
	    DMSResult result;
	    
        ServiceInfo info = sd.getInfo();
        result = CleanupServiceInfoURL(info);
        if (!result.equals(DMSResult.errNone))
        {
            String errorMsg = result.toString();
            s_logger.info(result.toString() + "," + errorMsg);
            return result;
        }

	    //Call the Service Broker Store AddService()
	    result = AddService(id, info.getName(), info);

        if (!result.equals(DMSResult.errNone))
        {
            String errorMsg = result.toString();
            s_logger.info(result.toString() + "," + errorMsg);
            return result;
        }

	    //Add the parameter informtion to the Parameter Broker Store
	    ServiceParameterList inputs = sd.getInputs();
	    ServiceParameterList outputs = sd.getOutputs();

	    result = SetServiceParameterList(id, info.getName(), inputs, outputs);
		return result;
	}


    /**
     * Take the <service-definition .. > ... </service-definition> XMLString
     * and adds the information to the DMS's database.
     * 
     * @param svcXMLString - Service information and its parameters in XML format
     * @return DMSResult
     */
	public DMSResult AddServiceFromXMLString(ConnectionID id, String svcXMLString)
    {        
        DMSResult result = DMSResult.errNone;       
        try
        {
            ServiceDefinition sd = parseServiceDefFromString(svcXMLString); 
            if(sd == null)
            {   
                String errorMsg = "Couldn't read the SDF!";
                s_logger.info(errorMsg);
                return DMSResult.errBadSDF;
            }        
            result = AddServiceHelper(id, sd);
            if (!result.equals(DMSResult.errNone))
            {
                String errorMsg = "Failed to add the parameter lists ("+result.toString()+")!";
                s_logger.info(errorMsg);
                return result;
            }
        }  
        catch (BadDMSXMLException e)
        { 
            String errorMsg = "Bad XML exception: "+e; 
            s_logger.log(Level.SEVERE, errorMsg, e); 
            return DMSResult.errBadSDF; 
        } 
       
        return DMSResult.errNone;
    }

    @Override
    public DMSResult AddService(ConnectionID id, String serviceName, ServiceInfo info)
	{
	    DMSResult result = ValidatePrivileges(id, 6);
		
		if(result.equals(DMSResult.errNone))
		{
			ServiceInfo oldInfo = new ServiceInfo();
			if (ServiceExists(serviceName, oldInfo) == true)
			{
	            result = ServiceVersionUtil.toDMSResult(oldInfo, info);
  
	            if (result.equals(DMSResult.errNonConformantVersionService))
	            {
	                // Can not replace with non-conformant versions.
	                return result;
	            }
	            if (result.equals(DMSResult.errSameVersionServiceExists))
	            {
	                // Does not need to replace with the same version
	                return result;
	            }
				if (result.equals(DMSResult.errLowerVersionServiceExists))           
	            {
				    result = DeleteService(id, serviceName, true);
				    if (!result.equals(DMSResult.errNone))
				    {
				        return DMSResult.errServiceUpgradeFailure;
				    }
				    info.setName(serviceName);
                    result = AddService(info);
                    if (!result.equals(DMSResult.errNone))
                    {
                        return DMSResult.errServiceUpgradeFailure;   
                    }
				}
				else if (result.equals(DMSResult.errHigherVersionServiceExists))           
				{
					return DMSResult.errHigherVersionServiceExists;                       
				}
			}
			else 
			{
				info.setName(serviceName);
				result = AddService(info);
			}
		}
        
        if (result.equals(DMSResult.errNone))
        {
            UpdateServiceNameHash(serviceName, info.getUIName());
        }
        
        //Notify all UI's
        NotifyAllUIs(info);
		              
		return result;
	}
	
    private DMSResult AddService(ServiceInfo info)
    {
        DMSResult result = DMSResult.errNone;
        
        if(info.getRequiredParameterTypes() == null)
        {
            info.setRequiredParameterTypes(new Vector<>(1));
        }
        
        try
        {
            iStore.AddRecord(2, info);
        }
        catch(BrokerStoreException e)
        { 
            Log("AddService", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        
        return result;
    }

    @Override
    public DMSResult DeleteService(ConnectionID id, String serviceName)
	{
		DMSResult result = DeleteService(id, serviceName, false);
		
		//Notify all UI's
		NotifyAllUIs(new ServiceInfo());
		
		return result;
	}
	
	private DMSResult DeleteService(ConnectionID id, String serviceName,
			boolean forceDelete) {
		DMSResult result = ValidatePrivileges(id, 6);
		
		if(result.equals(DMSResult.errNone))
		{
			if(ServiceExists(serviceName))
			{
				if (!forceDelete)
				{
					result = CheckForServiceDependencies(serviceName);
				}
				if(result.equals(DMSResult.errNone))
				{
					int sIndex, pInIndex, pOutIndex;
					
					ServiceParameterList inParams = new ServiceParameterList();
					ServiceParameterList outParams = new ServiceParameterList();
					sIndex = LookUpService(serviceName, null);
					pInIndex = LookUpServiceParams(serviceName, 0, inParams);
					pOutIndex = LookUpServiceParams(serviceName, 1, outParams);
					if(sIndex != -1)
					{
						try
						{
							iStore.DeleteRecord(2,sIndex);
							if(pInIndex != -1)
								iStore.DeleteRecord(8,pInIndex);
							if(pOutIndex != -1)
								iStore.DeleteRecord(9,pOutIndex);
							
							result = DMSResult.errNone;
						}
						catch(BrokerStoreException e)
						{ 
							Log("DeleteService", e);
							result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
						}
					}
				}
			}
			else
				result = DMSResult.errUnknownService;
		}
		
		return result;
	}

}
