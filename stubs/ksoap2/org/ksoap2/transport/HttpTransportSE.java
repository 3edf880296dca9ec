/*
 * Stand-in for ksoap2-android's HttpTransportSE (the library is on no registry here): posts an
 * envelope to the service's URL over HTTP and has the envelope parse the reply.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		// No timeout is set here, so HttpURLConnection's default of none applies; ksoap2 gives its
		// transports a default timeout.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream os = conn.getOutputStream()) {
				envelope.write(os);
			}
			// A fault comes with status 500 and is read from the error stream.
			InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			try (InputStream reply = is) {
				envelope.parse(reply);
			}
		} finally {
			conn.disconnect();
		}
	}
}
