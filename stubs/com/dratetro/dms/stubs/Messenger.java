// Stand-in for the operating system's messenger command (msg <address> <text>) that
// DMSPopUpMessage.Send hands a pop-up to. It shows what it got on standard output. Use it with
//   -Dcom.dratetro.dms.broker.MessengerCommand="java -cp target/classes com.dratetro.dms.stubs.Messenger"
package com.dratetro.dms.stubs;

public class Messenger
{
	public static void main(String[] args)
	{
		System.out.println("Pop-up for " + (args.length > 0 ? args[0] : "") + ":");
		for (int i = 1; i < args.length; i++)
			System.out.println(args[i]);
	}
}
