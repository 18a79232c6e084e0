/*
 * Loads bundled images through ElmaUtils and draws one square ElmaVertex onto an 80×80 white
 * canvas at scale 20. This checks that texture mode fills the inside with the texture, while
 * outline mode leaves the inside white and draws the edges blue.
 */
package elma;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ElmaVertexTest {

	@Test
	public void bundledImagesLoad() throws Exception {
		ElmaUtils utils = new ElmaUtils();
		assertNotNull(utils.getImageJPG("/elma/images/ground.jpg"));
		assertNotNull(utils.getImageGIF("/elma/images/QKILLER.gif"));
	}

	@Test
	public void drawFillsWithTextureOrOutlines() throws Exception {
		BufferedImage sky = new ElmaUtils().getImageJPG("/elma/images/sky.jpg");
		ElmaVertex v = new ElmaVertex(4, 0);
		// The square's corners are (1,1) to (3,3). At scale 20 with no offset, it spans pixels 20
		// to 60.
		v.addPoint(1, 1); v.addPoint(1, 3); v.addPoint(3, 3); v.addPoint(3, 1);
		v.setTexture("/elma/images/sky.jpg");
		// Pixel (40,40) lies inside the square and must match the texture's top-left pixel.
		assertEquals(sky.getRGB(0, 0), drawn(v, true).getRGB(40, 40));
		BufferedImage outlined = drawn(v, false);
		assertEquals(Color.white.getRGB(), outlined.getRGB(40, 40));
		// x=20 lies on the left edge, which outline mode draws in blue.
		assertEquals(Color.blue.getRGB(), outlined.getRGB(20, 40));
	}

	private static BufferedImage drawn(ElmaVertex v, boolean textureMode) {
		BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 80, 80);
		v.Draw(g, 0.0, 0.0, 20.0, textureMode);
		return image;
	}
}
