/*
 * Holds two blocking HTTP POST helpers that record their outcome in the shared WebServices.isCheck
 * flag. httpRequest sends an XML string body and returns the raw response text. httpPost posts
 * with no body and parses the response into a DOM Document. Each call builds its own
 * DefaultHttpClient and shuts its connection manager down before returning. Failures are logged
 * instead of thrown, so callers must check for a null result or read isCheck afterward.
 */
package com.raldedor.serverutility;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class HttpConnectionMethod {
    static String Tag = HttpConnectionMethod.class.getSimpleName();

    //----------Send Data To Server-------------------------//
    public static String httpRequest(String address, String params) {
        String response = null;

        HttpClient client = new DefaultHttpClient();

        HttpPost post = new HttpPost(address);

        try {
            // The body is encoded as UTF-8 and labelled text/xml, so params is expected to be a
            // complete XML document string.
            StringEntity entity = new StringEntity(params, HTTP.UTF_8);
            entity.setContentType("text/xml");
            post.setEntity(entity);
            try {
                HttpResponse response1 = client.execute(post);
                response = EntityUtils.toString(response1.getEntity());
                // isCheck becomes true only after the whole response body has been read into a
                // string.
                WebServices.isCheck = true;
            } catch (ParseException e) {
                e.printStackTrace();
                WebServices.isCheck = false;
                Log.e(Tag, e.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                WebServices.isCheck = false;
                Log.e(Tag, e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                WebServices.isCheck = false;
                Log.e(Tag, e.toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            WebServices.isCheck = false;
            Log.e(Tag, e.toString());
        }

        // Every exception above is caught, so shutdown runs on both the success and failure paths.
        // On failure, response is still null.
        client.getConnectionManager().shutdown();
        return response;
    }

    //----------Get Data From Server-------------------------//
    public static Document httpPost(String address) {
        Document document = null;
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(address);
        HttpResponse response;
        InputStream responseInputStream = null;
        // If the request fails here, responseInputStream stays null and the parsing step below
        // still runs.
        try {
            response = client.execute(post);
            HttpEntity entity = response.getEntity();
            responseInputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            WebServices.isCheck = false;
        }
        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = documentBuilderFactory
                    .newDocumentBuilder();
            // DocumentBuilder.parse throws IllegalArgumentException for a null stream. That
            // exception is caught below, so a failed request ends with a null document and isCheck
            // false.
            document = builder.parse(responseInputStream);
            // Set after parsing, so the flag reflects both a successful request and a well-formed
            // XML reply.
            WebServices.isCheck = true;
        } catch (ParserConfigurationException e) {
            WebServices.isCheck = false;
        } catch (SAXException e) {
            WebServices.isCheck = false;
        } catch (IOException e) {
            WebServices.isCheck = false;
        } catch (IllegalArgumentException e) {
            WebServices.isCheck = false;
        }
        client.getConnectionManager().shutdown();
        return document;
    }
}
