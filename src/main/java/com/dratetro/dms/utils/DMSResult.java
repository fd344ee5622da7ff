/*
 * Represents broker call outcomes as a fixed set of named constants plus free-text custom errors.
 * Each constant registers itself by name in a static map while the class initializes. readResolve
 * uses that map to swap a deserialized constant for the shared instance. equals and hashCode key
 * on the name for constants and on the text for custom results, which keeps the two consistent.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The result of a broker call: one of the shared constants below, or a custom error text.
 * <code>toString</code> is the message. Results are equal when they are the same constant,
 * or custom results with the same text; a custom result never equals a constant. A constant
 * that is deserialized (e.g. after crossing RMI) resolves to the shared instance, so callers
 * may compare with <code>==</code>.
 */
public class DMSResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Must stay declared above the constants: static initializers run in textual order, so
	 * constant() would otherwise find this map still null and fail with a NullPointerException.
	 */
	private static final Map<String, DMSResult> s_constants = new HashMap<String, DMSResult>();

	/**
	 * Each constant's code is its field name, the key readResolve looks it up by after
	 * deserialization.
	 */
	public static final DMSResult errNone = constant("errNone", "No error");
	public static final DMSResult errUnknown = constant("errUnknown", "Unknown error");
	public static final DMSResult errConnectionRefused = constant("errConnectionRefused", "The connection to the broker was refused");
	public static final DMSResult errBadConnectionID = constant("errBadConnectionID", "Bad connection ID");
	public static final DMSResult errBadConnectionInfo = constant("errBadConnectionInfo", "Bad connection information");
	public static final DMSResult errConnectionTimedOut = constant("errConnectionTimedOut", "The connection timed out");
	public static final DMSResult errBadMachineName = constant("errBadMachineName", "Bad machine name");
	public static final DMSResult errBadUserOrPassword = constant("errBadUserOrPassword", "Bad user name or password");
	public static final DMSResult errUnknownUser = constant("errUnknownUser", "Unknown user");
	public static final DMSResult errNoKnownUsers = constant("errNoKnownUsers", "There are no known users");
	public static final DMSResult errBadPassword = constant("errBadPassword", "Bad password");
	public static final DMSResult errUserExists = constant("errUserExists", "The user already exists");
	public static final DMSResult errCantDeleteAdmin = constant("errCantDeleteAdmin", "The Administrator cannot be deleted");
	public static final DMSResult errCantDeleteloggedInUser = constant("errCantDeleteloggedInUser", "A logged-in user cannot be deleted");
	public static final DMSResult errInsufficientPrivileges = constant("errInsufficientPrivileges", "Insufficient privileges");
	public static final DMSResult errProviderDongleNotFound = constant("errProviderDongleNotFound", "The provider's dongle was not found");
	public static final DMSResult errUnknownProvider = constant("errUnknownProvider", "Unknown provider");
	public static final DMSResult errProviderExists = constant("errProviderExists", "The provider already exists");
	public static final DMSResult errProviderConnected = constant("errProviderConnected", "The provider is connected");
	public static final DMSResult errNoKnownProviders = constant("errNoKnownProviders", "There are no known providers");
	public static final DMSResult errNoConnectedProviders = constant("errNoConnectedProviders", "There are no connected providers");
	public static final DMSResult errUnknownService = constant("errUnknownService", "Unknown service");
	public static final DMSResult errNoKnownServices = constant("errNoKnownServices", "There are no known services");
	public static final DMSResult errBadServiceInfo = constant("errBadServiceInfo", "Bad service information");
	public static final DMSResult errBadSDF = constant("errBadSDF", "Bad service definition (SDF)");
	public static final DMSResult errNoServiceParameters = constant("errNoServiceParameters", "The service has no parameters");
	public static final DMSResult errDependentProviders = constant("errDependentProviders", "Providers depend on the service");
	public static final DMSResult errDependentProfiles = constant("errDependentProfiles", "Profiles depend on the service");
	public static final DMSResult errDependentJobs = constant("errDependentJobs", "Jobs depend on the service");
	public static final DMSResult errNonConformantVersionService = constant("errNonConformantVersionService", "The service version does not conform");
	public static final DMSResult errSameVersionServiceExists = constant("errSameVersionServiceExists", "A service of the same version exists");
	public static final DMSResult errLowerVersionServiceExists = constant("errLowerVersionServiceExists", "A service of a lower version exists");
	public static final DMSResult errHigherVersionServiceExists = constant("errHigherVersionServiceExists", "A service of a higher version exists");
	public static final DMSResult errServiceUpgradeFailure = constant("errServiceUpgradeFailure", "The service upgrade failed");
	public static final DMSResult errUnknownProfile = constant("errUnknownProfile", "Unknown profile");
	public static final DMSResult errProfileExists = constant("errProfileExists", "The profile already exists");
	public static final DMSResult errNoKnownProfiles = constant("errNoKnownProfiles", "There are no known profiles");
	public static final DMSResult errNoCapabilities = constant("errNoCapabilities", "No capabilities");
	public static final DMSResult errUnknownJobID = constant("errUnknownJobID", "Unknown job ID");
	public static final DMSResult errJobDuplicateID = constant("errJobDuplicateID", "Duplicate job ID");
	public static final DMSResult errJobNotFinished = constant("errJobNotFinished", "The job is not finished");
	public static final DMSResult errNoParameters = constant("errNoParameters", "No parameters");
	public static final DMSResult errJobNotInLimbo = constant("errJobNotInLimbo", "The job is not in limbo");
	public static final DMSResult errJobNotAvailable = constant("errJobNotAvailable", "The job is not available");
	public static final DMSResult errJobNotProcessing = constant("errJobNotProcessing", "The job is not processing");
	public static final DMSResult errJobProcessing = constant("errJobProcessing", "The job is processing");
	public static final DMSResult errBadJobParameters = constant("errBadJobParameters", "Bad job parameters");
	public static final DMSResult errNoJobs = constant("errNoJobs", "No jobs");
	public static final DMSResult errCantCancel = constant("errCantCancel", "The job cannot be cancelled");
	public static final DMSResult errCantRestart = constant("errCantRestart", "The job cannot be restarted");
	public static final DMSResult errCantPause = constant("errCantPause", "The job cannot be paused");
	public static final DMSResult errCantResume = constant("errCantResume", "The job cannot be resumed");
	public static final DMSResult errUnknownMessageID = constant("errUnknownMessageID", "Unknown message ID");
	public static final DMSResult errNoMessages = constant("errNoMessages", "No messages");
	public static final DMSResult errDatabaseError = constant("errDatabaseError", "Database error: ");

	/** the constant's name, null for a custom result */
	private final String iCode;
	/**
	 * The text returned by toString; for a custom result it is also what equals compares.
	 */
	private final String iMessage;

	/**
	 * Only constant() passes a non-null code, so a result with a code is always a shared constant
	 * or a deserialized copy of one.
	 */
	private DMSResult(String code, String message)
	{
		iCode = code;
		iMessage = message;
	}

	/**
	 * Custom results carry a null code; a null message makes equals and hashCode on this object
	 * throw NullPointerException.
	 */
	public DMSResult(String message)
	{
		this(null, message);
	}

	/**
	 * Registers before returning. A repeated code would replace the earlier map entry, and
	 * readResolve would then map both to the later constant.
	 */
	private static DMSResult constant(String code, String message)
	{
		DMSResult r = new DMSResult(code, message);
		s_constants.put(code, r);
		return r;
	}

	/**
	 * Serialization calls this after reading an object. For example, errBadPassword crossing RMI
	 * arrives with code "errBadPassword", the lookup finds the shared constant, and the caller
	 * receives DMSResult.errBadPassword itself, so == holds. A custom result has a null code and
	 * comes back as the object read. A code missing from the map also keeps the object read, which
	 * still equals the constant by code.
	 */
	private Object readResolve()
	{
		DMSResult shared = iCode == null ? null : s_constants.get(iCode);
		return shared == null ? this : shared;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof DMSResult))
			return false;
		DMSResult r = (DMSResult) other;
		// Constants compare by code alone and ignore the text; custom results compare by text. For
		// example, new DMSResult("Bad password") does not equal errBadPassword, since only one
		// code is null, but it does equal another new DMSResult("Bad password").
		return iCode == null ? r.iCode == null && iMessage.equals(r.iMessage) : iCode.equals(r.iCode);
	}

	@Override
	public int hashCode()
	{
		// Hashes the same field that equals compares, so equal results always share a hash.
		return iCode == null ? iMessage.hashCode() : iCode.hashCode();
	}

	@Override
	public String toString()
	{
		// For constants this is the fixed text, e.g. "Unknown user" for errUnknownUser.
		return iMessage;
	}
}
