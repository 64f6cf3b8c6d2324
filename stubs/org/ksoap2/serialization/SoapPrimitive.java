// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android): a text value of a SOAP
// reply.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
