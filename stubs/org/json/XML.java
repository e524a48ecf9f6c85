// Stand-in for JSON-java's org.json.XML (served as org.json:json, whose JSONObject/JSONTokener clash with the
// platform's org.json at run time): toJSONObject over the platform's org.json and XmlPullParser. Repeated elements
// become an array, an element with text only becomes its text (kept as a string), attributes become keys.
package org.json;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XML {

	public static JSONObject toJSONObject(String string) throws JSONException {
		try {
			XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
			p.setInput(new StringReader(string));
			JSONObject root = new JSONObject();
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() == XmlPullParser.START_TAG) {
					root.accumulate(p.getName(), element(p));
				}
			}
			return root;
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException(e.toString());
		}
	}

	/** Reads the element the parser stands on, up to its end tag. */
	private static Object element(XmlPullParser p) throws Exception {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < p.getAttributeCount(); i++) {
			obj.accumulate(p.getAttributeName(i), p.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				obj.accumulate(p.getName(), element(p));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		String t = text.toString().trim();
		if (obj.length() == 0) {
			return t;
		}
		if (t.length() > 0) {
			obj.put("content", t);
		}
		return obj;
	}
}
