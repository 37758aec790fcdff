/*
 * Checks VDF.toJSONObject on escapes, on indexed blocks with and without convertArrays, and on
 * input that ends too soon.
 */
package com.evvabex.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class VDFTest {
	@Test
	void readsEscapesAndKeepsArraysOnlyWhenAsked() {
		JSONObject object = VDF.toJSONObject("\"a\" { \"0\" \"x\\ty\\\"\" \"1\" \"z\" }", false);
		assertEquals("x\ty\"", object.getJSONObject("a").getString("0"));
		assertEquals("z", VDF.toJSONObject("\"a\" { \"0\" \"x\" \"1\" \"z\" }", true).getJSONArray("a").getString(1));
		// Keys "0" and "2" lack "1" at the second index, so the block stays an object.
		assertEquals("x", VDF.toJSONObject("\"a\" { \"0\" \"x\" \"2\" \"z\" }", true).getJSONObject("a").getString("0"));
	}

	@Test
	void inputEndingInsideABlockOrStringThrows() {
		assertThrows(JSONException.class, () -> VDF.toJSONObject("\"a\" { \"b\" \"c\"", true));
		// The closing brace lies inside the unclosed string, so the input ends within it.
		assertThrows(JSONException.class, () -> VDF.toJSONObject("\"a\" { \"b\" \"c }", true));
	}
}
