package com.drarivio.android.api;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Convenience methods to convert to/from objects that HTTP requests use.
 */
public class HttpUtils {
	
	/** Convert a bundle to an ArrayList of NameValuePairs.
	 * 
	 * @param bundle a bundle of params, such as those to send along with a
	 * 	POST request. Note: NameValuePair value is assumed to be a String.
	 * @return an ArrayList of NameValuePairs
	 */
	public static ArrayList<NameValuePair> getPairsFromBundle(Bundle bundle) {
		// Pair order follows the bundle's key iteration order; an empty bundle gives an empty
		// list.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(bundle.size());
		Object[] keys = bundle.keySet().toArray();
		for (int i = 0; i < bundle.size(); i++)
			list.add(new BasicNameValuePair((String)keys[i], bundle.getString((String)keys[i])));
		return list;
	}
	
	/** Read the body of an HttpResponse into a String.
	 * 
	 * @param response an HttpResponse, perhaps from HttpPost or HttpGet
	 * @return the response body as a string
	 */
	public static String readHttpResponse(HttpResponse response) {
    	StringBuffer responseBuf = new StringBuffer("");
    	InputStream responseStream;
		try {
			Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
			// The match is case-insensitive; any other encoding is read as raw bytes.
			if (contentEncodingHeader != null && contentEncodingHeader.getValue().equalsIgnoreCase("gzip"))
				responseStream = new GZIPInputStream(response.getEntity().getContent());
			else
				responseStream = response.getEntity().getContent();
	    	// Bytes are decoded with the platform default charset.
	    	BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseStream));
	    	String inputStr;
	    	// readLine strips line endings and each line is re-ended with "\n", so CRLF becomes LF
	    	// and the last line always gains a newline.
	    	while ((inputStr = streamReader.readLine()) != null)
	    		responseBuf.append(inputStr).append("\n");
	    	streamReader.close();
		} catch (IOException e) {
			// On a read error the text gathered so far, possibly empty, is still returned.
			e.printStackTrace();
		}
		
		return responseBuf.toString();
		
	}

}
