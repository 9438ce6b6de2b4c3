/*
 * Stand-in for the org.ksoap2 library, which no registry here serves: only the members the app
 * calls. SoapEnvelope holds the SOAP version constant; only SOAP 1.1 is spoken.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
