/*
 * Stand-in for com.jgraph.pad.util.JGraphpadImageEncoder of the JGraphpad editor program: hands on to ImageIO.
 */
package com.jgraph.pad.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JGraphpadImageEncoder {

	public static void writeGIF(BufferedImage image, OutputStream out) throws IOException {
		ImageIO.write(image, "gif", out);
	}
}
