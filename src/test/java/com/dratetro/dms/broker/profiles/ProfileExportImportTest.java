/*
 * Checks that profiles exported from an in-process broker to an XML file can be imported again to
 * restore exactly the stored state, and that malformed or schema-invalid files are refused before
 * anything is stored. setUp points the broker's database at a fresh temporary folder, builds the
 * broker, a progress monitor and the schema path, and registers the two services. Each test then
 * adds profiles through the broker's own calls. describeAll turns every stored profile into one
 * sorted line of text, so the states before and after a round trip compare as plain lists.
 */
package com.dratetro.dms.broker.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.upgrade.CustomProgressMonitor;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/** Runs on an in-process broker (HSQLDB); the progress window needs a display. */
public class ProfileExportImportTest
{
	/**
	 * Both services are registered in setUp and are the only ones describeAll reads, so a profile
	 * stored under any other service name would not be compared.
	 */
	private static final String TRANSCODE = "com.dratetro.dms.transcodeservice";
	private static final String ARCHIVE = "com.dratetro.dms.archive";

	/**
	 * A new folder per test keeps the database and the exported files from carrying over between
	 * test methods.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Broker broker;
	private CustomProgressMonitor pm;
	private String schema;

	@Before
	public void setUp() throws Exception
	{
		// The database location is set through this system property before the Broker is
		// constructed, so each test gets an empty database of its own.
		System.setProperty("com.dratetro.dms.broker.db.MachineName", tmp.newFolder("db").getPath());
		broker = new Broker(true);
		// A null parent is passed; the progress window still needs a display to run.
		pm = new CustomProgressMonitor(null, "test");
		// parse takes the schema as a path string, so the classpath resource is turned into a file
		// path here.
		schema = new File(getClass().getResource("/profiles.xsd").toURI()).getPath();
		addService(TRANSCODE);
		addService(ARCHIVE);
	}

	@Test
	public void exportThenImportRestoresTheProfiles() throws Exception
	{
		// The first profile carries a four-field custom type and a value with & and <, which the
		// XML must escape and restore. Its two parameters also differ in sub-job ID and required
		// flag, so each of these fields is compared after the round trip.
		addProfile(TRANSCODE, "HD",
			param("Rate", "25", "0", true, new ParameterType("int", "integer", "Number", "com.example.Range")),
			param("Target", "/media/hd & <new>", "1", false, ParameterType.kString));
		addProfile(TRANSCODE, "SD", param("Rate", "24", "0", false, ParameterType.kString));
		addProfile(ARCHIVE, "Nightly", param("Destination", "tape 2", "3", true, ParameterType.kString));
		// This snapshot is the reference the import must reproduce.
		List<String> before = describeAll();

		File file = new File(tmp.getRoot(), "profiles.xml");
		ProfileExporter.getInstance().execute(broker, file.getPath(), pm);
		try (InputStream in = new FileInputStream(file))
		{
			// The freshly exported file has to pass the schema, and parse must return an empty
			// collection for it.
			assertEquals(0, ProfileImporter.getInstance().parse(in, schema).size());
		}

		// One profile is changed and the others deleted; the import puts all three back as exported.
		Profile changed = new Profile();
		// The replacement has a single Rate parameter with value 50 and no Target, so HD's stored
		// parameters differ from the export.
		changed.setName("HD");
		changed.setParameters(new ParameterList());
		changed.getParameters().addElement(param("Rate", "50", "0", false, ParameterType.kString));
		broker.UpdateProfile(BrokerInternalConnectionID.BROKER_INTERNAL_ID, TRANSCODE, "HD", changed);
		assertEquals(DMSResult.errNone, broker.DeleteProfile(BrokerInternalConnectionID.BROKER_INTERNAL_ID, TRANSCODE, "SD"));
		assertEquals(DMSResult.errNone, broker.DeleteProfile(BrokerInternalConnectionID.BROKER_INTERNAL_ID, ARCHIVE, "Nightly"));
		// This proves the store really changed, so the final equality can only come from the
		// import.
		assertTrue(!before.equals(describeAll()));

		// The import has to overwrite the updated HD and also re-create SD and Nightly, which no
		// longer exist.
		ProfileImporter.getInstance().execute(broker, file.getPath(), pm);
		assertEquals(before, describeAll());
	}

	@Test
	public void badFilesAreRefusedBeforeAnyUpdate() throws Exception
	{
		// This XML is well-formed, so only the importer's own check and the schema can refuse its
		// empty service name. It is used in both of those checks.
		String emptyName = "<profiles><service name=\"\" version=\"1\"><profile name=\"P\"/></service></profiles>";
		// The unclosed elements make the XML parser fail; the importer must wrap that
		// SAXParseException as the cause.
		assertImportFails("<profiles><service name=\"" + ARCHIVE + "\">", "org.xml.sax.SAXParseException");
		assertImportFails(emptyName, "found empty service name");
		// The schema has to reject the empty service name as well, not only the importer.
		assertInvalid(emptyName);
		// A parameter whose type attributes are all empty must fail schema validation.
		assertInvalid("<profiles><service name=\"" + ARCHIVE + "\" version=\"1\"><profile name=\"P\">"
			+ "<parameter name=\"a\" required=\"yes\" subJobID=\"0\"><type t=\"\" p=\"\" ui=\"\" c=\"\"/></parameter>"
			+ "</profile></service></profiles>");
		// No refused import may have stored anything. The null service is passed so that profiles
		// of every service are counted.
		Vector<Profile> profiles = new Vector<Profile>();
		broker.ListProfilesInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, null, profiles);
		assertEquals(0, profiles.size());
	}

	/**
	 * execute must throw an exception with the message "Failed to parse XML", and its cause's text
	 * must contain the given fragment. fail raises an AssertionError, which is not an Exception,
	 * so a successful import is not swallowed by the catch.
	 */
	private void assertImportFails(String xml, String cause) throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		try
		{
			ProfileImporter.getInstance().execute(broker, file.getPath(), pm);
			fail("imported " + xml);
		}
		catch (Exception e)
		{
			assertEquals("Failed to parse XML", e.getMessage());
			assertTrue(e.getCause().toString(), e.getCause().toString().contains(cause));
		}
	}

	/**
	 * Only a SAXException counts as the expected failure. Any other exception propagates and fails
	 * the test.
	 */
	private void assertInvalid(String xml) throws Exception
	{
		try
		{
			ProfileImporter.getInstance().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), schema);
			fail("valid: " + xml);
		}
		catch (SAXException expected)
		{
		}
	}

	/**
	 * AddService has to return errNone, or setUp fails before any test runs.
	 */
	private void addService(String name)
	{
		ServiceInfo info = new ServiceInfo();
		info.setVersion("1.0");
		info.setUIName(name);
		assertEquals(DMSResult.errNone, broker.AddService(BrokerInternalConnectionID.BROKER_INTERNAL_ID, name, info));
	}

	/**
	 * The profile object carries only the parameters; its name is passed to AddProfile separately.
	 */
	private void addProfile(String service, String name, Parameter... params)
	{
		Profile profile = new Profile();
		for (Parameter p : params)
			profile.getParameters().addElement(p);
		assertEquals(DMSResult.errNone, broker.AddProfile(BrokerInternalConnectionID.BROKER_INTERNAL_ID, service, name, profile));
	}

	/**
	 * The UI name and description are derived from the parameter name, so these two fields also
	 * take part in the round-trip comparison.
	 */
	private static Parameter param(String name, String value, String subJobID, boolean required, ParameterType type)
	{
		Parameter p = new Parameter(name, value, type);
		p.setProfileSubJobID(subJobID);
		p.setRequired(required);
		p.setUIName(name + " ui");
		p.setUIDescription("about " + name);
		return p;
	}

	/** Every stored profile as text: service, name and each parameter's fields. */
	private List<String> describeAll()
	{
		List<String> all = new ArrayList<String>();
		for (String service : new String[] { TRANSCODE, ARCHIVE })
		{
			Vector<Profile> profiles = new Vector<Profile>();
			broker.ListProfilesInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, service, profiles);
			for (Profile profile : profiles)
			{
				// Parameters are appended in the order the broker returns them, so the import must
				// also keep the order of parameters within a profile.
				StringBuilder s = new StringBuilder(service + "/" + profile.getName());
				ParameterList params = profile.getParameters();
				for (int i = 0; i < params.size(); i++)
				{
					Parameter p = params.elementAt(i);
					ParameterType t = p.getType();
					// Each parameter becomes one comma-joined field list, e.g.
					// "com.dratetro.dms.transcodeservice/SD | Rate,24,0,false,…" followed by the
					// type fields, UI name and description. The required flag is turned into text
					// by concatenating it with "".
					s.append(" | ").append(String.join(",", p.getName(), p.getValue(), p.getProfileSubJobID(),
						"" + p.getRequired(), t.getType(), t.getPrimitiveType(), t.getUIName(), t.getConstraintClass(),
						p.getUIName(), p.getUIDescription()));
				}
				all.add(s.toString());
			}
		}
		// Sorting makes the comparison independent of the order in which ListProfilesInfo returns
		// profiles.
		Collections.sort(all);
		return all;
	}
}
