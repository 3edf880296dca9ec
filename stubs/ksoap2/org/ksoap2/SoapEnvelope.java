/*
 * Stand-in for ksoap2-android's SoapEnvelope (the library is on no registry here), with only what
 * the app calls: the SOAP 1.1 version constant, and the two steps that HttpTransportSE takes with an
 * envelope, writing the request and parsing the reply.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	protected SoapEnvelope(int version) {
		// Any version other than VER11 throws here; ksoap2 also accepts VER10 and VER12.
		if (version != VER11) {
			throw new IllegalArgumentException("only SOAP 1.1 is supported");
		}
	}

	public abstract void write(OutputStream os) throws IOException;

	/** Reads the reply; a SOAP fault is thrown as an IOException carrying its faultstring. */
	public abstract void parse(InputStream is) throws IOException;
}
