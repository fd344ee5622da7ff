/*
 * A plain Vector of batch jobs with no behaviour of its own.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * The jobs of a batch submission.
 */
public class JobStuffList extends Vector<JobStuff>
{
	private static final long serialVersionUID = 1L;
}
