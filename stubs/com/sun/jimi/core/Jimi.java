/*
 * Stand-in for Jimi, which no package registry serves: only putImage, which CameraManager calls,
 * with the writing handed to javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Jimi {

	/**
	 * Writes the image into the file, in the format that the file's extension names (jpg, png, ...).
	 * @throws IOException The format is unknown or the file cannot be written.
	 */
	public static void putImage(Image image, String file) throws IOException {
		String type = file.substring(file.lastIndexOf('.') + 1);
		BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		if(!ImageIO.write(rgb, type, new File(file))){
			throw new IOException("No writer for the format \""+type+"\"");
		}
	}
}
