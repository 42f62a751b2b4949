/*
 * Posts a request string to the shared WebServices.url in the background and, when it finishes,
 * logs whether the XML reply reports success. A pull parser scans the reply, keeping each text
 * event in text, and the closing code element sets isCode when that last text was "1". The outcome
 * only appears in the log, and when WebServices.isCheck is false failure is logged without reading
 * the reply.
 */
package com.raldedor.asytask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StartOnErrorAsyTask extends AsyncTask<Void, String, String> {
	Context mContext;
	String Tag=this.getClass().getName();
	boolean isCode=false;
	String text;
	String paramString;

	public StartOnErrorAsyTask(Context mContext,String paramString) {
		this.mContext=mContext;
		this.paramString = paramString;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		String result = null;		
		Log.e("TRPowerService","doInBackground: "+paramString+" "+ WebServices.url);
		result = HttpConnectionMethod.httpRequest(WebServices.url, paramString);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(WebServices.isCheck){
			if(result!=null){
				// Removes that three-character sequence wherever it occurs, then drops anything
				// before the XML declaration; if "<?xml" is absent, indexOf gives -1 and Math.max
				// keeps the whole string from index 0.
				result=result.replace("\u00ef\u00bb\u00bf", "");
				result=result.substring(Math.max(0, result.indexOf("<?xml")), result.length());
				try{
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String name = xpp.getName();
						switch (eventType) {
							case XmlPullParser.END_TAG:
								if (name.equals("code")) {
									if(text.equals("1")){
										isCode=true;
									}
								} 
							break;
							default:
							break;
							case XmlPullParser.TEXT:
								text=xpp.getText();
							break;
						}
						eventType = xpp.next();
					}
					
					if(isCode){
						Log.e("TRPowerService","StartOnError :- Success");
					}else{
						Log.e("TRPowerService","StartOnError :- Fail");
					}
				}catch(XmlPullParserException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			Log.e("TRPowerService","StartOnError :- Fail");
		}
	}
}
