/*
 * Draws text from bitmap fonts and a packed string table. loadFont reads, for each font id from 0
 * to 2, per-glyph page offsets and widths plus height, space width and spacing, and a page image;
 * loadText reads one table of string offsets and bytes. drawCharRange measures a byte range to
 * apply the anchor once, then draws each glyph through drawChar. wrapText splits a string at space
 * bytes into line ranges. Both loaders must run before anything is measured or drawn.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontRenderer {

	private static final byte[][] glyphOffsetX = new byte[3][];
	private static final byte[][] glyphOffsetY = new byte[3][];
	private static final byte[][] glyphWidths = new byte[3][];

	private static final byte[] glyphHeights = new byte[3];
	private static final byte[] spaceWidths = new byte[3];
	private static final byte[] charSpacing = new byte[3];
	public static final Image[] pageImages = new Image[3];

	/**
	 * String i occupies textData from textOffsets[i] up to, but not including, textOffsets[i + 1].
	 */
	private static short[] textOffsets;
	private static byte[] textData;

	public static final DataInputStream openResource(String name) {
		return new DataInputStream(MainMidlet.midlet.getClass()
				.getResourceAsStream("/-/" + name));
	}

	public static final byte[] readBytes(DataInputStream in, int count)
			throws IOException {
		byte[] b = new byte[count];
		in.readFully(b);
		return b;
	}

	public static final short[] readShorts(DataInputStream in, int count)
			throws IOException {
		short[] n = new short[count];
		for (int i = 0; i < count; i++) {
			n[i] = in.readShort();
		}
		return n;
	}

	public static final void loadFont(int fontId) throws IOException {
		// A font loads only once, but if its page image fails it stays null and the next call
		// reads the definition again.
		if (pageImages[fontId] == null) {
			DataInputStream def = openResource("f" + fontId + ".def");
			// Read as unsigned, so a definition holds at most 255 glyphs.
			int chars = def.readUnsignedByte();

			glyphOffsetX[fontId] = readBytes(def, chars);
			glyphOffsetY[fontId] = readBytes(def, chars);

			glyphWidths[fontId] = readBytes(def, chars);

			glyphHeights[fontId] = def.readByte();
			spaceWidths[fontId] = def.readByte();
			charSpacing[fontId] = def.readByte();
			def.close();

			pageImages[fontId] = loadImage("/-/f" + fontId + ".png");
		}

	}

	public static final int getCharWidth(int fontId, int code) {
		if (code < 0) {
			return spaceWidths[fontId] + 2;
		} else {
			return glyphWidths[fontId][code];
		}
	}

	/**
	 * A text byte as a glyph index. Codes 240..255 stay negative and count as blanks. For example,
	 * byte -56 becomes glyph 200, while byte -1 stays negative.
	 */
	public static final int glyphCode(int c) {
		int masked = c & 0xFF;
		return masked < 240 ? masked : c;
	}

	public static final int drawChar(Graphics g, int fontId, int c, int x,
			int y, int anchor, int[] clip) {
		
		c = glyphCode(c);
		
		Image page = pageImages[fontId];
		int cw = (c < 0 ? spaceWidths[fontId] : glyphWidths[fontId][c]);
		// Blank codes draw nothing but still return an advance. A glyph at page offset (30, 10)
		// drawn at (50, 20) puts the page at (20, 10), and the clip to the cell shows only that
		// glyph.
		if (c >= 0) {
			int ch = getFontHeight(fontId);
			x += getAlignX(cw, anchor);
			y += getAlignY(ch, anchor);

			// The clip is reset to the given rectangle first because clipRect only narrows the
			// current clip.
			setClipArray(g, clip);
			g.clipRect(x, y, cw, ch);
			g.drawImage(page, x - glyphOffsetX[fontId][c], y
					- glyphOffsetY[fontId][c], 0);
		}

		return getCharWidth(fontId, c);
	}

	public static final int getAlignX(int width, int anchor) {
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			return -(width >>> 1);
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			return -width;
		} else {
			return 0;
		}
	}

	public static final int getAlignY(int height, int anchor) {
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			return -(height >>> 1);
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			return -height;
		} else {
			return 0;
		}
	}

	public static final void loadText(int id) throws IOException {
		DataInputStream in = openResource("t" + id);
		// Layout: an unsigned short count of offsets, the offsets, an unsigned short byte count,
		// then the bytes. A new call replaces the previous table.
		textOffsets = readShorts(in, in.readUnsignedShort());
		textData = readBytes(in, in.readUnsignedShort());
		in.close();
	}

	public static final int getStringLength(int id) {
		return textOffsets[id + 1] - textOffsets[id];
	}

	public static final int measureText(int fontId, byte[] buffer, int begin,
			int end) {
		int length = 0;
		// Each character adds its width + 1 - spacing. For example, widths 5 and 5 with spacing 0
		// give 12. Codes are read through glyphCode, as drawChar reads them.
		for (int i = begin; i < end; i++) {
			length += getCharWidth(fontId, glyphCode(buffer[i])) + 1
					- charSpacing[fontId];
		}
		return length;
	}

	public static final int getFontHeight(int fontId) {
		return glyphHeights[fontId];
	}

	public static final void drawString(Graphics g, int fontId, int stringId,
			int x, int y, int anchor, int[] clip) {
		drawCharRange(g, fontId, textData, textOffsets[stringId],
				textOffsets[stringId + 1], x, y, anchor, clip);
	}

	public static final void drawStringPart(Graphics g, int fontId,
			int stringId, int offset, int length, int x, int y, int anchor,
			int[] clip) {
		drawCharRange(g, fontId, textData, textOffsets[stringId] + offset,
				textOffsets[stringId] + offset + length, x, y, anchor, clip);
	}

	public static final void drawCharRange(Graphics g, int fontId,
			byte[] buffer, int begin, int end, int x, int y, int anchor,
			int[] clip) {
		// The whole range is measured first so the anchor applies to the line, and each glyph then
		// advances by the same amount. For widths 5 and 5, spacing 0 and a RIGHT anchor at x 100,
		// drawing starts at 88 and ends at 100.
		x += getAlignX(measureText(fontId, buffer, begin, end), anchor);
		y += getAlignY(getFontHeight(fontId), anchor);
		for (int i = begin; i < end; i++) {
			x += drawChar(g, fontId, buffer[i], x, y, 0, clip) + 1 - charSpacing[fontId];
		}
	}

	public static final void setClipArray(Graphics g, int[] clip) {
		// The clip array holds corners {x1, y1, x2, y2}, which are turned here into width and
		// height.
		g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
	}

	public static final boolean clipToRect(int x1, int y1, int w, int h,
			Graphics g) {
		// Clamps to the 208 by 208 area under the current translation. With translation 0, x1 -10
		// and w 30 become x1 0 and w 20. A false result means nothing is left, and callers skip
		// drawing.
		if (x1 < -g.getTranslateX()) {
			w += x1 + g.getTranslateX();
			x1 = -g.getTranslateX();
		}
		if (y1 < -g.getTranslateY()) {
			h += y1 + g.getTranslateY();
			y1 = -g.getTranslateY();
		}
		if (x1 + w > 208) {
			w = 208 - x1;
		}
		if (y1 + h > 208) {
			h = 208 - y1;
		}
		if (w > 0 && h > 0) {
			g.setClip(x1, y1, w, h);
			return true;
		}
		return false;
	}

	public static Image loadImage(String path) {
		// Returns null when the image can't be read, so callers must check for it.
		Image image = null;
		System.out.println("getImage " + path);
		try {
			image = Image.createImage(path);
		} catch (IOException ex) {
			System.out.println("Error " + path);
			ex.printStackTrace();
		}
		return image;
	}

	/********************** WORDWRAPPING ROUTES **********************/
	
	public static final Vector wrapText(int textId, int wrapWidth, int fontId) {

		// Lines come back as {start, length} pairs relative to the string start. lineEnd sits just
		// past the last space that fits. Once the text up to the next space is wider than
		// wrapWidth, the line up to lineEnd, trailing space included, is emitted and the next line
		// starts there. When no space remains, the rest becomes the last line.
		Vector vLinesPositions = new Vector();

		int lineStart = 0;
		int lineEnd = 1;
		int[] line = new int[2];
		while (true) {
			// the space character is stored as byte -1
			int nextSpaceIndex = indexOfChar(textId, -1, lineEnd);
			if(nextSpaceIndex == -1)
				nextSpaceIndex = getStringLength(textId);
			
			if (getSubstringWidth(fontId, textId, lineStart, nextSpaceIndex) > wrapWidth) {
				line = new int[] { lineStart, lineEnd - lineStart };
				vLinesPositions.addElement(line);
				
				lineStart = lineEnd;
				lineEnd++;				
				continue;
			}
			if(nextSpaceIndex == getStringLength(textId)) {
				line = new int[] { lineStart, nextSpaceIndex - lineStart };
				vLinesPositions.addElement(line);
				break;
			}
			lineEnd = nextSpaceIndex + 1;
		}
		
		
		
		return vLinesPositions;
	}
	
	public static int indexOfChar(int textId, int c, int startIndex) {

		// Both startIndex and the result are relative to the string start, and -1 means no match.
		for (int i = textOffsets[textId] + startIndex; i < textOffsets[textId + 1]; i++) {
			if (textData[i] == c) {
				return i - textOffsets[textId];
			}
		}
		return -1;
	}
	
	/**
	 * The last argument is an end position relative to the string start, not a count. For example,
	 * offset 2 with end 5 measures characters 2 to 4.
	 */
	public static int getSubstringWidth( int fontId, int textId, int offset, int end) {
		
		return measureText(fontId, textData, textOffsets[textId] + offset, textOffsets[textId] + end );
	}

}
