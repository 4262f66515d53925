/*
 * Builds the JSON body of an autocomplete request with Jackson's streaming generator, writing into
 * an in-memory buffer. An empty name or a limit of zero or less leaves that field out, so ("Par",
 * 0) gives {"searchByName":"Par"} and (null, 5) gives {"limit":5}.
 */
package com.privifen.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

public class JSONBuilder {

	public static String buildJSONRequestForAutocomplete(String nom, int limit) {

		String jsonRequest = null;

		final JsonFactory factory = new JsonFactory();
		final ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();

		try {

			final JsonGenerator generator = factory.createJsonGenerator(bytesOutputStream, JsonEncoding.UTF8);
			generator.writeStartObject(); // {

			if (!TextUtils.isEmpty(nom)) {
				generator.writeStringField("searchByName", nom);
			}

			if (limit > 0) {
				generator.writeNumberField("limit", limit);
			}

			generator.writeEndObject(); // }
			// Closing flushes the generator's buffered output into the byte stream, so it has to
			// come before the buffer is read.
			generator.close();

			jsonRequest = bytesOutputStream.toString();

		} catch (JsonGenerationException jsonEx) {
			// on failure the request stays null
		} catch (IOException ioEx) {
		}

		return jsonRequest;
	}
}
