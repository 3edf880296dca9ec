/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (the library is on no registry here):
 * writes the request SoapObject as a SOAP 1.1 body, its properties as text elements, and parses
 * the reply's body into SoapObjects and strings for getResponse().
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services want the parameters in the method's namespace, others unqualified. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The reply's first element: a SoapObject, or a leaf's text. */
	public Object getResponse() {
		return response;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append('<').append(bodyOut.name).append(" xmlns=\"").append(bodyOut.namespace).append("\">");
		String childNs = dotNet ? "" : " xmlns=\"\"";
		for (int i = 0; i < bodyOut.names.size(); i++) {
			String name = bodyOut.names.get(i);
			// Properties go out with no xsi:type attribute here, whereas ksoap2 adds one to each
			// unless implicitTypes is set.
			sb.append('<').append(name).append(childNs).append('>');
			sb.append(escape(String.valueOf(bodyOut.values.get(i)))).append("</").append(name).append('>');
		}
		sb.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
		os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void parse(InputStream is) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(is).getDocumentElement();
			body = firstElement((Element) root.getElementsByTagNameNS(ENV, "Body").item(0));
		} catch (Exception e) {
			// Unreadable XML comes out as an IOException here; ksoap2 throws
			// XmlPullParserException instead.
			throw new IOException("unreadable SOAP reply", e);
		}
		if (body == null) {
			throw new IOException("empty SOAP body");
		}
		if ("Fault".equals(body.getLocalName())) {
			throw new IOException(body.getElementsByTagName("faultstring").item(0).getTextContent());
		}
		Element result = firstElement(body);
		response = result == null ? null : toValue(result);
	}

	private static Object toValue(Element element) {
		Element child = firstElement(element);
		if (child == null && element.getTextContent().length() > 0) {
			// A leaf becomes a plain String here, where ksoap2 gives a SoapPrimitive whose
			// toString() is the same text.
			return element.getTextContent();
		}
		SoapObject obj = new SoapObject(element.getNamespaceURI(), "anyType");
		for (; child != null; child = nextElement(child)) {
			obj.addProperty(child.getLocalName(), toValue(child));
		}
		return obj;
	}

	private static Element firstElement(Element parent) {
		Node node = parent.getFirstChild();
		return node == null || node instanceof Element ? (Element) node : nextElement(node);
	}

	private static Element nextElement(Node node) {
		do {
			node = node.getNextSibling();
		} while (node != null && !(node instanceof Element));
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
