/*
 * An immutable holder for what XMLParser.getObject returns for an SDF. The references are final,
 * but the info and lists inside stay mutable and are handed out as they are.
 */
package com.dratetro.dms.utils;

/**
 * A service definition (SDF) as read by XMLParser: the service's info and its input and output
 * parameters (outputs may be null).
 */
public class ServiceDefinition
{
	private final ServiceInfo iInfo;
	private final ServiceParameterList iInputs;
	private final ServiceParameterList iOutputs;

	public ServiceDefinition(ServiceInfo info, ServiceParameterList inputs, ServiceParameterList outputs)
	{
		iInfo = info;
		iInputs = inputs;
		iOutputs = outputs;
	}

	public ServiceInfo getInfo()
	{
		return iInfo;
	}

	public ServiceParameterList getInputs()
	{
		return iInputs;
	}

	public ServiceParameterList getOutputs()
	{
		return iOutputs;
	}
}
