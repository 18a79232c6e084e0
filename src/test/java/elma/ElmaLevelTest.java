/*
 * Loads level files through ElmaLevel.read and checks what it keeps: the level name, the kept
 * polygons in their order with one texture each, and the objects grouped by kind. It also checks
 * that read returns false for a file that is not a level.
 */
package elma;

import static org.junit.Assert.*;

import org.junit.Test;

public class ElmaLevelTest {

	@Test
	public void readsSortedPolygonsTexturesAndGroupedObjects() throws Exception {
		ElmaLevel level = new ElmaLevel();
		assertTrue(level.read("samples/sample.lev"));
		assertEquals("Sample Level", level.name);
		// the grass polygon is left out; the outer polygon, written last, comes first
		assertEquals(2, level.nbvertex);
		assertEquals(40.0, level.vertex[0].maxX, 0.0);
		assertEquals("/elma/images/sky.jpg", level.vertex[0].textureFile);
		assertEquals("/elma/images/ground.jpg", level.vertex[1].textureFile);
		// Objects come back grouped by kind: killer, the foods, exit, then start.
		int[] kinds = { ElmaObject.KILLER, ElmaObject.FOOD, ElmaObject.FOOD, ElmaObject.FOOD, ElmaObject.EXIT, ElmaObject.START };
		for (int i = 0; i < kinds.length; i++) assertEquals(kinds[i], level.object[i].propertie);
	}

	@Test
	public void bundledLevelTakesItsNameFromTheList() throws Exception {
		ElmaLevel level = new ElmaLevel();
		// Given only a bundled level's file name, read loads it and takes the name from a list
		// rather than from the file.
		assertTrue(level.read("QWQUU054.LEV"));
		assertEquals("Apple Harvest", level.name);
	}

	@Test
	public void fileWithoutTagIsNoLevel() throws Exception {
		assertFalse(new ElmaLevel().read("samples/one.rec"));
	}
}
