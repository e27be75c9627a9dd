/*
 * Static helpers for drawing on a Graphics, plus shared static data: fonts, layout tables, label
 * tables, and level and progress arrays. Every drawing helper except drawGradientBar sets the clip
 * to 0,0,240,320 before drawing, so a narrower clip left by earlier drawing cannot hide its
 * output; fillRect narrows the clip to its own rectangle and resets it afterward. Fonts and the
 * two font heights are fetched once in the static initializer, which runs after all field
 * initializers above it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 工具类 */
public final class UiUtil
{
	public static Random random = new Random();
	public static Font fontBold16;
	public static Font fontPlain0;
	public static Font fontBold0;
	public static Font fontLarge;
	public static Font fontSmall8;
	public static final short smallFontHeight;
	public static final short boldFontHeight;

	/**
	 * Returns null when Image.createImage throws for any reason, so callers must check for null
	 * before drawing the result.
	 */
	public static final Image loadImage(String pPath)
	{
		try
		{
			return Image.createImage(pPath);
		}
		catch (Exception e)
		{
			System.out.println("----------------->create image error:" + pPath);
		}
		return null;
	}

	public UiUtil() {}

	/**
	 * The clip is narrowed to the rectangle while filling, then restored to the full area so later
	 * drawing is not limited to it.
	 */
	public static final void fillRect(Graphics g, int x, int y, int w, int h, int rgbColor)
	{
		g.setClip(x, y, w, h);
		g.setColor(rgbColor);
		g.fillRect(x, y, w, h);
		g.setClip(0,0,240,320);
	}

	/**
	 * D is the diameter; the bounding box's top-left is (x - r, y - r), so the disc is centred on
	 * (x, y), e.g. r 5 at (20, 20) fills the box from (15, 15), size 10.
	 */
	public static final void fillCircle(Graphics g,int x,int y,int r, int rgbColor)
	{
		int D=r<<1;
		g.setClip(0,0,240,320);
		g.setColor(rgbColor);
		g.fillArc(x-r,y-r,D,D,0,360);
	}

	/**
	 * Draws three lines offset by -0.5, 0 and +0.5 on both axes; the int casts truncate, so x 10.7
	 * gives 10, 10 and 11, which thickens the line by about one pixel.
	 */
	public static final void drawThickLine(Graphics g,VectorBase v1, VectorBase v2)
	{
		g.setClip(0,0,240,320);
		g.drawLine((int) (v1.x-0.5f),(int) (v1.y-0.5f),(int) (v2.x-0.5f),(int) (v2.y-0.5f));
		g.drawLine((int) (v1.x),(int) (v1.y),(int) (v2.x),(int) (v2.y));
		g.drawLine((int) (v1.x+0.5f),(int) (v1.y+0.5f),(int) (v2.x+0.5f),(int) (v2.y+0.5f));
	}
	/**
	 * Same three-line thickening as drawThickLine, but the end point is the start plus (dx, dy).
	 */
	public static final void drawThickLineF(Graphics g,float x,float y,float dx,float dy)
	{
		g.setClip(0,0,240,320);
		g.drawLine((int) (x-0.5f),(int) (y-0.5f),(int) (x+dx-0.5f),(int) (y+dy-0.5f));
		g.drawLine((int) (x),(int) (y),(int) (x+dx),(int) (y+dy));
		g.drawLine((int) (x+0.5f),(int) (y+0.5f),(int) (x+dx+0.5f),(int) (y+dy+0.5f));
	}

	public static final void drawLine(Graphics g, int x1, int y1,
									  int x2, int y2, int rgbColor)
	{
		g.setClip(0,0,240,320);
		g.setColor(rgbColor);
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Draws ten lines on the same row, each 5 pixels shorter at both ends and redder (55 up to
	 * 235), so the shorter later lines overwrite the middle; with step 60 the first spans 60 to
	 * 180 and the last 105 to 135. Unlike the other helpers it leaves the clip and font as they
	 * are.
	 */
	public static final void drawGradientBar(Graphics g, int step, int top)
	{
		int i = 0;
		for (; i < 10; i++)
		{
			g.setColor(55 + i * 20, 0, 0);
			g.drawLine(120 - step + i * 5, top
					   , 120 + step - i * 5, top);
		}
	}

	public static final void drawRect(Graphics g, int x, int y, int w, int h, int rgbColor)
	{
		g.setClip(0,0,240,320);
		g.setColor(rgbColor);
		g.drawRect(x, y, w, h);
	}

	/**
	 * R is passed as both width and height, so it is the diameter, and (x, y) is the top-left of
	 * the bounding box rather than the centre.
	 */
	public static final void fillCircleCorner(Graphics g, int x, int y, int R, int rgbColor)
	{
		g.setClip(0,0,240,320);
		g.setColor(rgbColor);
		int D = R;
		g.fillArc(x, y, D, D, 0, 360);
	}

	/**
	 * Same geometry as fillCircleCorner, but uses whatever colour the Graphics already has.
	 */
	public static final void fillDisc(Graphics g, int x, int y, int R)
	{
		g.setClip(0,0,240,320);
		int D = R;
		g.fillArc(x, y, D, D, 0, 360);
	}

	/**
	 * Coordinates are truncated to int, so fractional positions round toward zero.
	 */
	public static final void fillTriangle(Graphics g, VectorBase v1, VectorBase v2
										  , VectorBase v3)
	{
		g.setClip(0,0,240,320);
		g.fillTriangle((int) v1.x, (int) v1.y, (int) v2.x
					   , (int) v2.y
					   , (int) v3.x, (int) v3.y);
	}

	/**
	 * The unsigned shift clears the sign bit so the modulo is never negative; the result lies from
	 * min to max - 1, e.g. min 3 and max 7 give 3 to 6. max must be greater than min.
	 */
	public static final int randomInt(int min, int max)
	{
		return (random.nextInt() >>> 1) % (max - min) + min;
	}

	/**
	 * A null font keeps the Graphics' current font.
	 */
	public static final void drawString(Graphics g, String s, int x, int y
										, int anchor, int rgbColor, Font font)
	{
		g.setClip(0,0,240,320);
		if (font != null)
		{
			g.setFont(font);
		}
		g.setColor(rgbColor);
		g.drawString(s, x, y, anchor);
	}
	/**
	 * The outline colour is drawn one pixel left, right, up and down first, then the main colour
	 * on top; reversing this order would hide the text under its outline.
	 */
	public static final void drawOutlinedString(Graphics g, String s, int x, int y
			, int anchor, int rgbColor, int outlineColor, Font font)
	{
		g.setClip(0,0,240,320);
		if (font != null)
		{
			g.setFont(font);
		}
		g.setColor(outlineColor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.setColor(rgbColor);
		g.drawString(s, x, y, anchor);
	}


	/** 多行字符串显示 */
	public static final void drawWrappedString(Graphics g
											   , String s
											   , int x, int y
											   , int pRGB
											   , int pBgn //start visible location
											   , int blankCnt
											   , int visibleCnt
											   , Font font)
	{
		g.setClip(0,0,240,320);
		// Text shorter than one chunk of blankCnt characters is drawn as a single line.
		if (s.length() < blankCnt)
		{
			UiUtil.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT
							  , pRGB, font);
		}
		else
		{
			g.setClip(0,0,240,320);
			if (font != null)
			{
				g.setFont(font);
			}

			// With visibleCnt 20 and blankCnt 10, maxLine is 2: from pBgn 0 in a 25-character
			// string, characters 0-10 and 10-20 are drawn and the loop stops before 20-25. If
			// visibleCnt is below blankCnt, maxLine is 0 and never matches isLast, so no line
			// limit applies.
			int maxLine = visibleCnt / blankCnt; //max visible line
			int line = g.getFont().getHeight();
			int offset = y;
			int isLast = 0;
			int visible = 0;
			g.setClip(0,0,240,320);
			g.setColor(pRGB);

			for (int i = pBgn; i < s.length(); i += blankCnt)
			{
				visible = i + blankCnt;

				// The final chunk may be shorter than blankCnt; it is drawn up to the end of the
				// string and ends the loop without being counted.
				if (visible >= s.length())
				{
					g.drawString(s.substring(i, s.length())
								 , x, offset, Graphics.TOP | Graphics.LEFT);
					break;
				}
				else
				{
					g.drawString(s.substring(i, visible), x, offset
								 , Graphics.TOP | Graphics.LEFT);
					offset += line;
					isLast++;
				}
				if(isLast==maxLine)
				{
				    break;
				}
			}
		}
	}

	/** draw an active bar */
	public static final void drawBar(Graphics g,
									 String s,
									 int x, int y,
									 int barH,
									 int offset,
									 int maxLine,
									 int w3howLine)
	{
		int trackH = 0;

		// trackH is the thumb step per page of w3howLine lines; with barH 100, a length of 50,
		// maxLine 10 and w3howLine 5, it is 100 / ((50 - 5) / 5) = 11, and offset 15 gives a thumb
		// height of 33. A length of at most maxLine leaves trackH at 0.
		if (s.length() > maxLine)
		{
			trackH = barH / ((s.length() - (maxLine - w3howLine)) / w3howLine);
		}

		int curH = trackH * (offset / w3howLine);

		// At offset 0 the thumb is given a minimum height of 2 so it stays visible.
		if (curH == 0 && offset == 0)
		{
			curH = 2;
		}
		// Once the last page is reached the thumb fills the track (barH - 2), which also covers
		// the case where trackH stayed 0.
		if (offset + maxLine >= s.length())
		{
			curH = barH - 2;
		}
		g.setClip(0,0,240,320);
		g.setColor(0x0);
		// Two black frames, a grey inner frame, then the yellow thumb drawn from the top of the
		// track down curH pixels.
		g.drawRect(x - 1, y - 1, 7, barH + 1);
		g.drawRect(x, y, 5, barH - 1);
		g.setColor(0xcccccc);
		g.drawRect(x + 1, y + 1, 3, barH - 3);
		g.setColor(0xffff00);
		g.fillRect(x + 2, y + 1, 2, curH);
	}

	/**
	 * The comparisons are strict, so points on the border (x 0 or 240, y 0 or 320) count as
	 * outside.
	 */
	public static final boolean isOutside(float x, float y)
	{
		if(x>0 && x < 240 && y >0 && y<320)
		{
			return false;
		}
		return true;
	}

	/** joins a high and a low byte into a short */
	public static final short bytesToShort(byte high, byte low)
	{
		// Masking with 0xff stops sign extension; high 0x12 and low 0x80 give 0x1280, whereas an
		// unmasked low byte of 0x80 would widen to 0xFFFFFF80 and overwrite the high byte.
		return (short) ((short) ((short) (high & 0xff) << 8) | low & 0xff);
	}

	public static final int[] buttonBoxes = {
											(short)0
											, (short)(340 - 57)
											, (short)(80 - 10)
											, (short)(57 - 20)

											, (short)(250 - 80)
											, (short)(340 - 57)
											, (short)(80 - 10)
											, (short)(57 - 20)
	};
	public static final int[] tabBoxes = {(short)(40 - 30)
										 , (short)(20 - 20)
										 , (short)(40 - 20)
										 , (short)(40 - 20)
										 , (short)(50 - 20)
										 , (short)(20 - 20)
										 , (short)(40 - 20)
										 , (short)(40 - 20)
										 , (short)(70 - 20)
										 , (short)(20 - 20)
										 , (short)(40 - 20)
										 , (short)(40 - 20)
										 , (short)(90 - 20)
										 , (short)(20 - 20)
										 , (short)(40 - 20)
										 , (short)(40 - 20)
										 , (short)(110 - 20)
										 , (short)(20 - 20)
										 , (short)(40 - 20)
										 , (short)(40 - 20)};

	public static final int[] menuBoxes = {
										  (short)(200 - 70)
										  , (short)0
										  , (short)(40 - 20)
										  , (short)(40 - 20)

										  , (short)(200 - 40)
										  , (short)0
										  , (short)(40 - 20)
										  , (short)(40 - 20)

										  , (short)(200 - 10)
										  , (short)0
										  , (short)(40 - 20)
										  , (short)(40 - 20)};

	public static final int[] sideBoxes = {
										 (short)(96 - 36)
										 , (short)30
										 , (short)(120 - 90)
										 , (short)(50 - 30)

										 , (short)(200 - 70)
										 , (short)30
										 , (short)(120 - 90)
										 , (short)(50 - 30)

										 , (short)(131 - 36)
										 , (short)(33)
										 , (short)10
										 , (short)10

										 , (short)(131 - 36)
										 , (short)(46)
										 , (short)10
										 , (short)10

										 , (short)(250 - 60)
										 , (short)30
										 , (short)(120 - 90)
										 , (short)(50 - 30)

										 , (short)(261 - 36)
										 , (short)(33)
										 , (short)10
										 , (short)10

										 , (short)(261 - 36)
										 , (short)(46)
										 , (short)10
										 , (short)10};

	public static final int[] pauseBoxes = {
										   (short)(120 - 105)
										   , (short)(300 - 240)
										   , (short)(55 - 25)
										   , (short)(320 - 300)

										   , (short)(190 - 125)
										   , (short)(300 - 240)
										   , (short)(55 - 25)
										   , (short)(320 - 300)

										   , (short)(125 - 10)
										   , (short)(300 - 240)
										   , (short)(55 - 25)
										   , (short)(320 - 300)

										   , (short)(260 - 75)
										   , (short)(300 - 240)
										   , (short)(55 - 25)
										   , (short)(320 - 300)

										   , (short)150
										   , (short)63
										   , (short)10
										   , (short)10

										   , (short)150
										   , (short)76
										   , (short)10
										   , (short)10

										   , (short)220
										   , (short)63
										   , (short)10
										   , (short)10

										   , (short)220
										   , (short)76
										   , (short)10
										   , (short)10
	};

	public static final String[] mainMenuLabels = {
										   "\u5f00\u59cb"
										   , "\u5e2e  \u52a9"
										   , "\u5173  \u4e8e"
										   , "\u8bbe \u7f6e"
										   , "\u66f4\u591a\u6e38\u620f"
										   , "\u9000\u51fa"
	};

	public static final String[] testLabels = {
											  "\u6d4b\u8bd5"
											  , "\u4fdd\u5b58"
											  , "\u5e2e\u52a9"
											  , "\u8fd4\u56de"
											  , "\u9000\u51fa"};

	public static final String[] saveLabels = {"\u4fdd\u5b58"
											  , "\u4e0a\u4f20"
											  , "\u8fd4\u56de"
	};

	/** One slot per editor shape (aimIndex 0 to 4); only its length is read. */
	public static final String[] shapeLabels = new String[5];

	public static final String[] modeLabels = {"\u670d\u52a1\u5668"
											  , "\u5ba2\u6237\u7aef"
											  , "\u7c7b\u578b1"
											  , "\u7c7b\u578b2"
	};
	public static final String[] menuPauseLabels = {
		"\u8fd4\u56de\u6e38\u620f"
		, "\u8bbe  \u7f6e"
		, "\u6392\u884c\u699c"
		, "\u7f29\u653e:"
		, "\u9009  \u5173"
		, "\u9000\u51fa\u6e38\u620f"};

	public static final String[] buttonLabels = {
												"\u9000\u51fa"
												, "\u91cd\u7f6e"
												, "\u8fd4\u56de"
												, "\u6392\u884c\u699c"
												, "\u6e05\u9664"
												, "\u786e\u5b9a"
												, "\u8df3\u8fc7"
												, "\u83dc\u5355"
												, "\u7ee7\u7eed"
												, "\u4e0a\u4e00\u56fe\u5f62"
												, "\u81ea\u5236\u5173\u5361"
												, "\u4e0b\u8f7d"};

	public static final String[] gameLabels = {
											  "\u5269\u4f59\u65f6\u95f4:"
											  , "\u5b8c\u6210"
											  , "\u9009  \u5173"
											  , "\u4e0b\u4e00\u5173"
											  , "\u7b49\u5f85:"
											  , "\u6309\u4efb\u610f\u952e\u5f00\u59cb"
											  , "\u53ef\u5207\u5272\u6570:"
											  , "\u5206\u6570:"
											  , "\u6682\u505c"};


	/**
	 * Six (x, y) pairs that match the first two numbers of the first six four-value groups in
	 * panelBoxes in the static initializer.
	 */
	public static final int[] levelBoxes = {
										   (short) 54, (short) 44
										   , (short) 54, (short)79
										   , (short) 54, (short)114
										   , (short) 54, (short)149
										   , (short) 54, (short)184
										   , (short) 54, (short)218};

	public static final int[] xRange = {(short) (115 - 50)
									   , (short) (166 - 50)
									   , (short) (123 - 50)
									   , (short) (206 - 50)};
	public static final int[] yRange = {(short) (110 - 50)
									   , (short) (161 - 50)
									   , (short) (98 - 50)
									   , (short) (200 - 50)};
	public static final int[] sizeRange = {(short) (111 - 50)
										  , (short) (164 - 50)
										  , (short) (111 - 50)
										  , (short) (207 - 50)};

	/**
	 * Starts null; code reading it must handle null until it has been assigned.
	 */
	public static short[][] levelGrid = null;

	public static short[][] levelGridCopy = null;

	public static short[] ballPosition = new short[2];
	public static short[] goalPosition = new short[2];
	public static short[] starPosition = new short[2];
	public static short cutCount = 0;


	/**
	 * Starts null like levelGrid.
	 */
	public static short[][] pieceGrid = null;
	/**
	 * starsAvailable, starsEarned and levelsDone each hold 27 entries; starsEarned is not final, so its
	 * contents may be changed.
	 */
	public static final byte[] starsAvailable = {1, 1, 1, 1
									  , 1, 1, 1, 1
									  , 1, 1, 1, 1
									  , 1, 1, 1, 1
									  , 1, 1, 1, 1
									  , 1, 1, 1, 1
									  , 1, 1, 1};
	public static byte[] starsEarned = {0, 0, 0, 0
								   , 0, 0, 0, 0
								   , 0, 0, 0, 0
								   , 0, 0, 0, 0
								   , 0, 0, 0, 0
								   , 0, 0, 0, 0
								   , 0, 0, 0};

	public static boolean[] levelsDone = {false, false, false, false
		, false, false, false, false, false, false, false, false
		, false, false, false, false, false, false, false, false
		, false, false, false, false, false, false, false};

	/**
	 * slotSaved, slotTested and slotUploaded each hold 7 entries.
	 */
	public static boolean[] slotSaved = {
										   false
										   , false
										   , false
										   , false
										   , false
										   , false
										   , false};


	public static boolean[] slotTested = {false, false, false, false
		, false, false, false};


	public static boolean[] slotUploaded = {
										 false
										 , false
										 , false
										 , false
										 , false
										 , false
										 , false};
	public static final String[] contactInfo = {"\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1"
												, "\u5ba2\u670d\u7535\u8bdd:"
												, "000-00000000"
												, "Email:"
												, "help@studio.example"};
	static
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		fontBold16 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fontPlain0 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontBold0 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fontLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fontSmall8 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		fontBold16.getHeight();
		// The heights are narrowed to short; these two blank finals have no initializer, so they
		// must be assigned exactly once, in this block, after fontSmall8 and fontBold0 are set.
		smallFontHeight = (short) fontSmall8.getHeight();
		boldFontHeight = (short) fontBold0.getHeight();

		// layout tables that are built here but never kept
		int[] rowBoxes = {20, 94, 202, boldFontHeight, 20, 104 + boldFontHeight, 202, boldFontHeight
				, 20, 114 + (boldFontHeight << 1), 202, boldFontHeight, 20, 124 + boldFontHeight * 3, 202
				, boldFontHeight, 20, 134 + (boldFontHeight << 2), 202, boldFontHeight};
		int[] panelBoxes = {54, 44, 126, 36, 54, 79, 126, 36, 54, 114, 126, 36, 54, 149, 126, 36, 54, 184, 126, 36
				, 54, 218, 126, 36, 73, 150 - smallFontHeight, 94, smallFontHeight, 73, 170, 94, smallFontHeight
				, 70, 117, 170, 39, 77, 157, 163, 39, 64, 112, 176, 39, 53, 151, 187, 39, 62, 113, 178, 39
				, 61, 152, 179, 39};
		int[] bottomBoxes = {90, 300, 25, 20, 125, 300, 25, 20, 100, 275, 40, 20, 75, 275, 40, 20, 125, 275, 40, 20};
		int[] padBoxes = {105, 240, 30, 20, 65, 265, 30, 20, 100, 265, 40, 20, 145, 265, 30, 20, 105, 290, 30, 20
				, 145, 290, 30, 20};
		// Same pattern as rowBoxes but starting at y 100, with three rows.
		int[] shortRowBoxes = {20, 100, 202, boldFontHeight, 20, 110 + boldFontHeight, 202, boldFontHeight
				, 20, 120 + (boldFontHeight << 1), 202, boldFontHeight};
		String[] padLabels = {"\u4e0a", "\u5de6", "\u786e\u5b9a", "\u53f3", "\u4e0b", "\u5220\u9664"};
	}
}
