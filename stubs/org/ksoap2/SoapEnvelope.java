// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android, not served by any registry): only the
// SOAP version constant that WebService passes.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
