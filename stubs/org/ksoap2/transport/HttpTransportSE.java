// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android): POSTs the envelope's SOAP
// 1.1 request to the URL with the SOAPAction header and the timeout, and hands the reply to the
// envelope. An HTTP error or a SOAP fault throws.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;
	private final int timeout;
	public boolean debug;
	public String requestDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		String request = envelope.writeRequest();
		if (debug)
			requestDump = request;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			// A fresh connection each call, so a stopped server is never reached through an idle one.
			connection.setRequestProperty("Connection", "close");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// A SOAP 1.1 fault comes with status 500 and a fault body, which the envelope throws.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (status >= 400 && (status != 500 || in == null))
				throw new IOException("HTTP request failed, HTTP status: " + status);
			try {
				envelope.parseResponse(in);
			} finally {
				in.close();
			}
			if (status >= 400)
				throw new IOException("HTTP request failed, HTTP status: " + status);
		} finally {
			connection.disconnect();
		}
	}
}
