/*
 * Reads the whole response as UTF-8, line by line, into one string, then parses it as a single
 * JSON object.
 */
package com.dravaza.hrquestions.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** Downloads a JSON object over http or https. */
public class JSONParser {

	/**
	 * Throws JSONException when the body is not one JSON object, and IOException when the
	 * connection or read fails.
	 */
	public JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;)
				sb.append(line).append('\n');
			return new JSONObject(sb.toString());
		} finally {
			reader.close();
		}
	}
}
