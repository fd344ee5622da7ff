/*
 * A closed set of Broker operating modes, each carrying an integer level; the private constructors
 * stop any other instances from being made.
 */
package com.dratetro.dms.broker;

/**************************************************************************
 * Operational modes of the Broker.
 */

class BrokerOperation {
	private  int iType;
	private 	 BrokerOperation(){}
	private 	 BrokerOperation (int iType)
	{		 
		this.iType = iType;		
	}
		
	 /**
	  * Levels fall in steps of 25 from admin (100) to guest (0).
	  */
	 public final  static BrokerOperation boAdmin = new BrokerOperation(100);
	 public final  static BrokerOperation boSelfAdmin = new BrokerOperation(75);
	 public final  static BrokerOperation boProvider = new BrokerOperation(50);
	 public final  static BrokerOperation boUser = new BrokerOperation(25);
	 public final  static BrokerOperation boGuest = new BrokerOperation(0);
	 	 		 
}
