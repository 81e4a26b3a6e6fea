/*
 * Loads a .cpi texture: a 4-byte big-endian width, a 4-byte height, then width*height
 * palette-index bytes, stored in palIdx in the row-major order the renderer indexes. Read failures
 * become unchecked exceptions, and the stream is closed in finally.
 */
package TW2006.renderer;

import TW2006.archive.tFileMgr;

import java.io.InputStream;

public class tTexture {
	protected int width = 0;
	protected int height = 0;
	protected int length = 0;
	protected byte[] palIdx = null;

	public tTexture(InputStream is, int length) {
	}

	public tTexture(String name) {
		InputStream is = null;
		name.trim();
		// Only the last three characters are compared, and the comparison is exact, so an
		// upper-case extension is refused.
		if (name.substring((name.length() - 3))
				.compareTo("cpi") != 0) {
			throw new RuntimeException(
					"Textures can only be created from .cpi files.");
		}

		try {

			is = tFileMgr.getFileStream(name);
			byte[] buffer = new byte[4];

			// Read width
			tFileMgr.readData(is, 0, buffer, 0, 4);
			// Example: bytes 00 00 00 40 give a width of 64.
			width = ((buffer[0] & 0xFF) << 24) | ((buffer[1] & 0xFF) << 16)
					| ((buffer[2] & 0xFF) << 8) | buffer[3] & 0xFF;

			// Read height
			tFileMgr.readData(is, 0, buffer, 0, 4);
			height = ((buffer[0] & 0xFF) << 24) | ((buffer[1] & 0xFF) << 16)
					| ((buffer[2] & 0xFF) << 8) | buffer[3] & 0xFF;

			length = width * height;
			palIdx = new byte[length];

			// Load pixels
			for (int i = 0; i < length; i++) {
				tFileMgr.readData(is, 0, buffer, 0, 1);
				palIdx[i] = buffer[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getClass().toString() + e.getMessage());
		} finally {
			// Kill texture input stream.
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception e) {
				}

			}
		}
	}
}
