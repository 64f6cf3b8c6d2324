// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android): writes the
// SOAP 1.1 request of the SoapObject it carries and reads the reply's result: text becomes a
// SoapPrimitive, nested elements a SoapObject, an empty element an empty SoapObject ("anyType{}").
// A SOAP fault throws.
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object bodyIn;

	/**
	 * The version is ignored here and requests are always SOAP 1.1, unlike ksoap2, which keeps the
	 * version and picks the envelope namespace by it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	/** The request document; with dotNet the parameters are in the method's namespace. */
	public String writeRequest() {
		StringBuilder sb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
						+ "\"><soap:Body>");
		String method = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append("<").append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(bodyOut.namespace)).append("\">");
		for (PropertyInfo p : bodyOut.properties)
			sb.append("<").append(p.name).append(">").append(escape(String.valueOf(p.value)))
					.append("</").append(p.name).append(">");
		sb.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads the reply; the first child of the method's response element is the result. */
	public void parseResponse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstChild(root);
		while (body != null && !"Body".equals(body.getLocalName()))
			body = nextSibling(body);
		Element response = body == null ? null : firstChild(body);
		if (response == null)
			throw new IOException("SOAP reply without a body");
		// A fault throws here while parsing, as an IOException; ksoap2 instead keeps a SoapFault
		// as the body and throws it from getResponse.
		if ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI()))
			throw new IOException("SOAP fault: " + response.getTextContent());
		Element result = firstChild(response);
		bodyIn = result == null ? null : read(result);
	}

	private static Object read(Element e) {
		Element child = firstChild(e);
		if (child == null && e.getTextContent().length() > 0)
			return new SoapPrimitive(e.getTextContent());
		SoapObject so = new SoapObject(e.getNamespaceURI(), "anyType");
		for (; child != null; child = nextSibling(child)) {
			PropertyInfo p = new PropertyInfo();
			p.setName(child.getLocalName());
			p.setValue(read(child));
			so.addProperty(p);
		}
		return so;
	}

	private static Element firstChild(Node n) {
		Node c = n.getFirstChild();
		while (c != null && !(c instanceof Element))
			c = c.getNextSibling();
		return (Element) c;
	}

	private static Element nextSibling(Node n) {
		Node c = n.getNextSibling();
		while (c != null && !(c instanceof Element))
			c = c.getNextSibling();
		return (Element) c;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
