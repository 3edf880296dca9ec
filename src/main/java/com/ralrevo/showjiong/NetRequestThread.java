/*
 * Runs one SOAP 1.1 call to the web service on its own thread and reports back through a Handler.
 * doStart stores the method name and parameters and then starts the thread. run copies each map
 * entry into the request as a property and posts it to LoadingActivity.appWebUrl plus
 * "/Service.asmx". It then always sends one Message, holding the response or null if any step
 * threw. Since Thread.start may run only once, each instance serves a single doStart.
 */
package com.ralrevo.showjiong;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 在子线程中调用Web服务的一个方法, 结果通过Handler传回: Message.obj为返回值, 调用失败时为null
 */
public class NetRequestThread extends Thread {
	static final String NAMESPACE = "http://tempuri.org/";
	static final String SERVICE_PATH = "/Service.asmx";

	Handler handle = null;
	String strMethodName = null;
	HashMap<String, Object> params = null;

	public NetRequestThread(Handler handler) {
		handle = handler;
	}

	/**
	 * A second doStart on the same instance throws IllegalThreadStateException from start(), so
	 * callers need a new NetRequestThread per call.
	 */
	public void doStart(String methodName, HashMap<String, Object> paraMap) {
		strMethodName = methodName;
		params = paraMap;
		start();
	}

	public void run() {
		Object result = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, strMethodName);
			// A null map sends the method with no parameters.
			if (params != null) {
				for (Map.Entry<String, Object> param : params.entrySet()) {
					request.addProperty(param.getKey(), param.getValue());
				}
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Tells ksoap2 to encode the request the way ASP.NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(LoadingActivity.appWebUrl + SERVICE_PATH);
			// The SOAP action is the namespace followed by the method name, the form ASP.NET
			// services expect.
			transport.call(NAMESPACE + strMethodName, envelope);
			result = envelope.getResponse();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached on success and on failure alike, so the handler hears back exactly once and must
		// treat a null obj as a failed call.
		Message msg = handle.obtainMessage();
		msg.obj = result;
		handle.sendMessage(msg);
	}
}
