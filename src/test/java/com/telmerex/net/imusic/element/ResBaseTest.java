/*
 * Checks that ResBase.getResFromJSON picks the element class from resType: 3 gives Text, and 80
 * gives RadioTags with its nested tag array parsed.
 */
package com.telmerex.net.imusic.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The element class a reply's list item is parsed into. */
@RunWith(RobolectricTestRunner.class)
public class ResBaseTest {

	@Test
	public void resTypeDecidesTheElementClass() throws Exception {
		assertTrue(ResBase.getResFromJSON(new JSONObject("{\"resType\":3,\"resName\":\"标题\"}")) instanceof Text);
		// The tag array becomes a list of entries, and the tag_name of the first is read back.
		RadioTags radio = (RadioTags) ResBase.getResFromJSON(new JSONObject(
				"{\"resType\":80,\"tag_type_name\":\"心情\",\"tag\":[{\"tag_id\":\"7101\",\"tag_name\":\"轻松午后\"}]}"));
		assertEquals("轻松午后", radio.tag.get(0).tag_name);
	}
}
