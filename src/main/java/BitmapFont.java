import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font whose file is a glyph table followed by a PNG image. Each palette passed to load gets its
 * own recolored Image.
 */
public final class BitmapFont extends Renderable {
	// spacing between each image, for calling drawString()
	private int spacing;
	// height of one row of glyphs
	private final int lineHeight;
	// per character: x offset, width, row in the image
	private final int[][] glyphMetrics;
	// the array of recolored Image from the PNG image array
	private Image[] images;
	// the palettes the images were recolored with
	private int[][] palettes;
	// Which palette you are using
	private int paletteIndex;

	private BitmapFont(String pngNameAndPath, int[][] palettesToUse) throws IOException {
		byte[] png = null;

		InputStream is = getClass().getResourceAsStream(pngNameAndPath);

		try {
			// A missing resource gives null here, which is reported as IOException.
			if (is == null)
				throw new IOException();
			int pnglength = 0;
			try {
				// available() only sizes the buffer. The read below still runs to the end of the
				// stream.
				pnglength = is.available();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(pnglength);
			// load the PNG Image into a byte array, to the end of the stream
			try {
				int b;
				while ((b = is.read()) != -1)
					bytes.write(b);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			png = bytes.toByteArray();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		// The first byte of the file is the line height, read as a signed byte.
		lineHeight = png[0];
		glyphMetrics = new int[256][];
		int pointer = 1;
		// The glyph table is 4-byte records of char code, x offset, width and row. It is read
		// until the bytes 0x89 'P' 'N' 'G' that open the PNG signature. A file without that
		// signature reads past the end, and the constructor throws ArrayIndexOutOfBoundsException.
		while ((png[pointer] & 0xff) != 0x89
				|| (png[pointer + 1] & 0xff) != 'P'
				|| (png[pointer + 2] & 0xff) != 'N'
				|| (png[pointer + 3] & 0xff) != 'G') {
			// Only codes 0 to 255 can be defined. A repeated code replaces the earlier record, and
			// codes never listed stay null.
			glyphMetrics[png[pointer] & 0xff] = new int[3];
			glyphMetrics[png[pointer] & 0xff][0] = png[pointer + 1] & 0xff;
			glyphMetrics[png[pointer] & 0xff][1] = png[pointer + 2] & 0xff;
			glyphMetrics[png[pointer] & 0xff][2] = png[pointer + 3] & 0xff;
			pointer += 4;
		}

		// Truncate the first part of the data. After truncation, the image
		// itself is contained in it.
		byte[] bitmap = new byte[png.length - pointer];
		// For example, three glyph records end at pointer 1 + 3 * 4 = 13, so the PNG starts at
		// png[13].
		System.arraycopy(png, pointer, bitmap, 0, png.length - pointer);

		// recolorImage rewrites bitmap in place, so each palette is compared against, and written
		// over, the one applied before it.
		if (palettesToUse != null) // NOT null
		{
			images = new Image[palettesToUse.length];

			// keep a reference to the palettes
			palettes = palettesToUse;

			for (int i = 0; i < images.length; i++) {
				// load the recolored Image
				images[i] = recolorImage(bitmap, palettesToUse[i]);
			}
		} else {
			// With a single image, setPalette accepts only index 0.
			images = new Image[1];
			// no palettes: load the image as it is
			images[0] = Image.createImage(bitmap, 0, bitmap.length);
		}

		spacing = 1; // default spacing is 1
	}

	/*****************************************************************
	 * Load the font located in pngNameAndPath.
	 * 
	 * 
	 * @param pngNameAndPath
	 *            the string representation of the location of the font
	 *            file, which holds the glyph table followed by the PNG image.
	 * @param palettesToUse
	 *            the palettes to recolor the image with, or null
	 * 
	 * @return the loaded font
	 *******************************************************************/

	public static BitmapFont load(String pngNameAndPath, int[][] palettesToUse) throws IOException {
		return new BitmapFont(pngNameAndPath, palettesToUse);
	}

	/******************************************************************
	 * A private function that do the task.
	 * 
	 * @param data
	 *            the byte array to recolor
	 * @param recolorPalette
	 *            the target palette
	 * @return an Image
	 *******************************************************************/
	private static Image recolorImage(byte[] data, int[] recolorPalette) {
		try {
			/*************************************************************
			 * First, we add get the nessesary parameters to go into the CRC.
			 * These includes the current palette and the length.
			 ***********************************************************/
			// if the same palette is used, the data is already ok
			// no recoloring or updating CRC is required

			int paletteStart = 0;
			int paletteLength = 0;

			/*************************************************************
			 * Find the PLTE chunk; the index points right after its type,
			 * at the begining of the palette data.
			 ***********************************************************/
			for (int i = 0; i < data.length; i++) {
				// If the type is never found, paletteStart stays 0 and the length read indexes
				// below zero. A match near the end indexes past it. Both cases end in the catch
				// below.
				if ((data[i] == (byte) 0x50)
						&& (data[i + 1] == (byte) 0x4c)
						&& (data[i + 2] == (byte) 0x54)
						&& (data[i + 3] == (byte) 0x45)) {

					// paletteStart is the first RGB byte. The chunk length is the big-endian int
					// in the 4 bytes before the type, so 00 00 00 30 means 48 bytes, or 16 colors.
					// The palette must have exactly length / 3 entries; otherwise the thrown
					// IndexOutOfBoundsException is caught and the image is built unchanged.
					paletteStart = i + 4;
					break;
				}
			}

			// get the size of the palette currently in effect
			for (int i = 3; i >= 0; i--)
				paletteLength |= ((data[(paletteStart - 5) - i] & 0xff) << (i << 3));

			// checks
			if ((paletteLength / 3) != recolorPalette.length)
				throw new IndexOutOfBoundsException();

			/*************************************************************
			 * Get the original palette Decide if recoloring has to take place
			 * by checking whether the palette is the same as that in the png
			 * itself EXCEPT the palette length
			 ***********************************************************/
			int[] originalPalette = new int[recolorPalette.length];

			for (int i = 0; i < originalPalette.length; i++)
				originalPalette[i] = ((data[paletteStart + (i * 3)] & 0xff) << 16)
						| ((data[paletteStart + (i * 3) + 1] & 0xff) << 8)
						| (data[paletteStart + (i * 3) + 2] & 0xff);

			// now do compare
			boolean isSame = true;

			// When every entry matches, data is left as it is, including its CRC.
			for (int i = 0; i < originalPalette.length; i++)
				isSame &= originalPalette[i] == recolorPalette[i];

			// if is_same is false. Otherwise, feel free to use 'data' as the
			// result.
			if (!isSame) {
				/*********************************************************
				 * Now and only now, we go into the inner part of the PNG file
				 ******************************************************/

				/*********************************************************
				 * color could contain any number of bits, yet pngs store them
				 * in 8 bits.
				 ****************************************************/
				// write the new palette into the PNG data
				for (int i = 0; i < recolorPalette.length; i++) {
					// Only the low 24 bits of each entry are written, as R, G, B.
					data[paletteStart + i * 3] = (byte) (recolorPalette[i] >> 16);
					data[paletteStart + i * 3 + 1] = (byte) (recolorPalette[i] >> 8);
					data[paletteStart + i * 3 + 2] = (byte) (recolorPalette[i]);
				}

				/***********************************************************
				 * Finally, the CRC of the chunk (type and data) has to be
				 * calculated again.
				 **********************************************************/

				paletteStart -= 4;
				// The CRC covers type plus data, so the range moves back 4 bytes and grows by 4. A
				// 48-byte palette gives 52 bytes, and the CRC is written right after them at start
				// + length.
				paletteLength += 4;

				// starting point of the chunk
				int start = paletteStart;
				// length of the chunk
				int length = paletteLength;
				// checksum
				int crc = 0xFFFFFFFF;
				// The table of CRCs of all 8-bit messages.
				int[] crc_table;
				// The shared table is built once.
				if ((crc_table = Crc32Table.table) == null) {
					// Make the CRC_32 table
					int c;
					// Standard CRC-32 table with the reflected polynomial 0xEDB88320, as PNG uses.
					// It is built once and kept in Crc32Table.table.
					crc_table = Crc32Table.table = new int[256];
					int k;
					for (int n = 0; n < 256; n++) {
						c = n;
						for (k = 0; k < 8; k++)
							if ((c & 1) == 1)
								c = 0xedb88320 ^ (c >>> 1);
							else
								c = c >>> 1;
						crc_table[n] = c;
					}
				}

				// The CRC starts from 0xFFFFFFFF and is inverted afterwards, as CRC-32 requires.
				for (int n = start; n < length + start; n++)
					crc = crc_table[(crc ^ data[n]) & 0xff]
							^ (crc >>> 8);

				/***********************************************************
				 * At this point a crc32 is calculated, but in int. It has to
				 * be segmented into 4 array entries
				 **********************************************************/
				crc = ~crc;

				// PNG stores the CRC big-endian, high byte first.
				data[start + length] = (byte) (crc >>> 24);
				data[start + length + 1] = (byte) (crc >> 16);
				data[start + length + 2] = (byte) (crc >> 8);
				data[start + length + 3] = (byte) crc;
			}
		} catch (IndexOutOfBoundsException e) {
			/*************************************************************
			 * This is reached when the parameters are not matched. (See each
			 * parameter description above.)
			 ***********************************************************/

		}
		// data is decoded and returned whether or not recoloring happened.
		return Image.createImage(data, 0, data.length);
	}

	/*****************************************************************
	 * Selects the palette used for drawing.
	 * 
	 * 
	 * @param index
	 *            where the palette located at.
	 * 
	 * @return nothing.
	 *******************************************************************/
	public final void setPalette(int index) {
		// Valid indexes are 0 to images.length - 1, one per palette passed to load.
		if (index >= images.length || index < 0)
			throw new IndexOutOfBoundsException();

		paletteIndex = index;

		return;
	}

	/*****************************************************************
	 * Draws the string.
	 * 
	 * @return nothing.
	 *******************************************************************/
	public final void drawString(Graphics graphics, String string, int x, int y,
			int anchor) {
		int spacing_car = spacing;
		// the text is always centered on x = 120 and hangs from y
		x = 120;
		anchor = Graphics.TOP | Graphics.HCENTER;

		// Any exception here, including one from a null string, is swallowed and nothing is drawn.
		try {
			// extracting the flags
			int h_anchor = anchor & (Graphics.RIGHT | Graphics.HCENTER | Graphics.LEFT);
			int v_anchor = anchor
					& (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);

			int swidth;
			int sheight;

			// calculate the positions according to different anchors
			switch (h_anchor) {

				case Graphics.RIGHT:
					swidth = measureWidth(string, spacing_car);
					x = x - swidth;
					break;
				case Graphics.HCENTER:
					swidth = measureWidth(string, spacing_car);
					// For example, a string 50 pixels wide starts at 120 - 25 = 95.
					x = x - (swidth >> 1);
					break;
				case Graphics.LEFT:
					break;
				default:
					throw new IllegalArgumentException();
			}

			// same thing here to do with the Y positions
			switch (v_anchor) {

				case Graphics.BOTTOM:
					sheight = lineHeight;
					y = y - sheight;
					break;
				case Graphics.VCENTER:
					sheight = lineHeight;
					y = y - (sheight >> 1);
					break;
				case Graphics.TOP:
					break;
				default:
					throw new IllegalArgumentException();
			}

			// start actual rendering
			drawGlyphs(graphics, string, x, y, spacing_car);
		} catch (Exception e) {
		}

		return;
	}

	/*****************************************************************
	 * Draw the string.
	 * 
	 * 
	 * @param x
	 *            , y where the the bounding box of the string located at.
	 * 
	 * @param spacing_car
	 *            the space you want to add between each image. +ve:
	 *            farther, -ve: closer
	 * 
	 * @return nothing.
	 *******************************************************************/
	private void drawGlyphs(Graphics graphics, String string, int x, int y,
			int spacing_car) {
		// save current clip area
		int[] clip_rec = new int[4];
		// Each glyph narrows the clip, so the caller's clip is saved here and restored after the
		// loop.
		clip_rec[0] = graphics.getClipX();
		clip_rec[1] = graphics.getClipY();
		clip_rec[2] = graphics.getClipWidth();
		clip_rec[3] = graphics.getClipHeight();

		int width = 0;

		// Draw one character at a time, each clipped to its own box
		// inside the original clip area.
		for (int idx = 0; idx < string.length(); idx++)
			try {
				// calculate the clip function that is used to restrict the
				// drawings inside the rectangle!

				int[] clip__rec = new int[4];

				// clip_rec values extracted
				int x_clip_rec = clip_rec[0];
				int y_clip_rec = clip_rec[1];
				int width_clip_rec = clip_rec[2];
				int height_clip_rec = clip_rec[3];

				// left of glyph
				int left = x + width;
				// right of glyph
				int right = x + width + glyphMetrics[string.charAt(idx) & 0x7fffffff][1];
				// bottom of glyph
				int bottom = y + lineHeight;

				// intersect the glyph box with the original clip area
				clip__rec[0] = (x_clip_rec > left) ? x_clip_rec : left;
				// The glyph box is intersected with the saved clip. A glyph outside it gives a
				// width or height of zero or less.
				clip__rec[1] = (y_clip_rec > y) ? y_clip_rec : y;
				clip__rec[2] = (x_clip_rec + width_clip_rec) < right ? x_clip_rec
						+ width_clip_rec
						- clip__rec[0] : right - clip__rec[0];
				clip__rec[3] = (y_clip_rec + height_clip_rec) < bottom ? y_clip_rec
						+ height_clip_rec
						- clip__rec[1] : bottom - clip__rec[1];

				// With the clip set to the glyph box, the whole sheet is drawn shifted so the
				// glyph's cell lands at (left, y). For example, x offset 30, row 2, lineHeight 12,
				// left 95 and y 20 draw the sheet at (65, -4).
				graphics.setClip(clip__rec[0], clip__rec[1], clip__rec[2],
						clip__rec[3]);

				// actual rendering
				graphics.drawImage(images[paletteIndex] // the selected palette
						,
						x + width - glyphMetrics[string.charAt(idx) & 0x7fffffff][0],
						y - (glyphMetrics[string.charAt(idx) & 0x7fffffff][2] * lineHeight),
						Graphics.TOP | Graphics.LEFT);

				// Advance by glyph width plus spacing. A negative spacing makes glyphs overlap.
				width = width + glyphMetrics[string.charAt(idx) & 0x7fffffff][1]
						+ spacing_car;

			}
			// at here when we omit the character from the font, a
			// nullpointerexception is thrown, or an index error past the table
			catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
				// Chars above 255 overrun the table, and unlisted chars hit null. Such a char is
				// logged and skipped without advancing.
				System.out.println("'" + string.charAt(idx) + "'" + "(" + idx
						+ ")" + " cannot be found in the font.");
			}

		// restore the original clip area
		graphics.setClip(clip_rec[0], clip_rec[1], clip_rec[2], clip_rec[3]);
	}

	/**
	 * Sums widths and spacings, then drops the spacing after the last char, so widths 5 and 6 with
	 * spacing 1 give 12. An empty string gives -spacing, and missing chars add nothing.
	 */
	private int measureWidth(String string, int spacing_car) {
		// width of the string
		int width = 0;

		for (int idx = 0; idx < string.length(); idx++)
			try {
				width += glyphMetrics[string.charAt(idx) & 0x7fffffff][1]
						+ spacing_car;
			}
			// the character is missing from the font, or past its table
			catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
				System.out.println("'" + string.charAt(idx)
						+ "' cannot be found in the font.");
			}

		return width - spacing_car;
	}
}
