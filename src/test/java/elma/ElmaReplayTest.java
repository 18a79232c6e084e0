/*
 * Reads replay files through ElmaReplay and checks the frame count, the level name, the finish
 * time and the per-frame fields. A two-player file gives a child replay with its own frame count.
 * read returns false rather than failing on empty or cut-short input. eatAppleTouched changes only
 * the apples whose eat event lies at or before the given time.
 */
package elma;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class ElmaReplayTest {

	@Test
	public void readsFramesLevelNameAndFinishTime() {
		ElmaReplay replay = new ElmaReplay();
		assertTrue(replay.read("samples/one.rec"));
		assertFalse(replay.ismulti);
		assertEquals(150, replay.nbframes);
		assertEquals("sample.lev", replay.levelName);
		assertEquals(497, replay.timeDone);
		assertEquals(-850, replay.frames[0].xlw);
		// ygb is a float and is compared exactly, with a tolerance of zero.
		assertEquals(-8.0f, replay.frames[0].ygb, 0.0f);
		assertFalse(replay.frames[0].byleft);
		assertTrue(replay.frames[0].putgas);
		assertFalse(replay.frames[149].putgas);
	}

	@Test
	public void twoPlayerFileGivesAChild() {
		ElmaReplay replay = new ElmaReplay();
		assertTrue(replay.isMultiReplay("samples/duo.rec"));
		assertFalse(replay.isMultiReplay("samples/one.rec"));
		assertTrue(replay.read("samples/duo.rec"));
		assertTrue(replay.ismulti);
		assertEquals(120, replay.nbframes);
		assertEquals(100, replay.child.nbframes);
	}

	@Test
	public void emptyOrTruncatedFileIsNoReplay() throws Exception {
		byte[] whole = Files.readAllBytes(Paths.get("samples/one.rec"));
		assertFalse(new ElmaReplay().read(new ByteArrayInputStream(new byte[0])));
		// Dropping the last 20 bytes must make read report failure rather than return partial
		// frames.
		assertFalse(new ElmaReplay().read(new ByteArrayInputStream(Arrays.copyOf(whole, whole.length - 20))));
	}

	@Test
	public void eatsOnlyApplesWhoseEventHasPassed() throws Exception {
		ElmaLevel level = new ElmaLevel();
		level.read("samples/sample.lev");
		ElmaReplay replay = new ElmaReplay();
		replay.read("samples/one.rec");
		// the first apple goes at frame 26, the second at frame 39
		replay.eatAppleTouched(30 / 30.0 * 100.0, level);
		assertEquals(ElmaObject.FOOD_EATEN, level.object[1].propertie);
		assertEquals(ElmaObject.FOOD, level.object[2].propertie);
		// Objects that are not apples, such as the start, keep their kind.
		assertEquals(ElmaObject.START, level.object[5].propertie);
	}
}
