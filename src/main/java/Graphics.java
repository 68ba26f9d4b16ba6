import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The game's drawing layer: each call draws on gfx, the lcdui Graphics being painted.
 */
public final class Graphics
{
	// lcdui's TOP | LEFT
	private static final int TOP_LEFT = 20;
	// The game sets all its text in one font, which the font arguments below name.
	private static final Font textFont = Font.getDefaultFont();
	private static final int[] savedClip = new int[ 4 ];

	public static Image[] images;
	public static int fontHeight = textFont.getHeight();
	// A plain choice: 2 px between the parts of a bar.
	public static int spacing = 2;
	public static javax.microedition.lcdui.Graphics gfx;
	public static final int[] clipBounds = new int[ 4 ];
	public static int viewWidth;
	public static int viewHeight;

	public static final int textWidth( String text, int font )
	{
		return textFont.stringWidth( text );
	}

	/**
	 * Draws the text in white with its top-left corner at (x, y).
	 */
	public static final void drawText( String text, int x, int y, int font )
	{
		gfx.setFont( textFont );
		gfx.setColor( 0xFFFFFF );
		gfx.drawString( text, x, y, TOP_LEFT );
	}

	/**
	 * Breaks the text at spaces into lines no wider than width; a word wider than that is cut.
	 */
	public static final String[] wrapText( String text, int width, int font )
	{
		final Vector lines = new Vector();
		final int length = text.length();
		int start = 0;
		while ( start < length )
		{
			int end = start + 1;
			while ( end < length && textWidth( text.substring( start, end + 1 ), font ) <= width )
				end++;
			if ( end < length )
			{
				final int space = text.lastIndexOf( ' ', end );
				if ( space > start )
					end = space;
			}
			lines.addElement( text.substring( start, end ) );
			start = end;
			while ( start < length && text.charAt( start ) == ' ' )
				start++;
		}
		final String[] result = new String[ lines.size() ];
		lines.copyInto( result );
		return result;
	}

	/**
	 * Fills the view from the top colour down to the bottom colour.
	 */
	public static final void fillGradient( int top, int bottom )
	{
		final int last = MathUtil.max( 1, viewHeight - 1 );
		for ( int y = 0; y < viewHeight; y++ )
		{
			int color = 0;
			for ( int shift = 0; shift < 24; shift += 8 )
			{
				final int from = ( top >> shift ) & 0xFF;
				color |= ( from + ( ( ( bottom >> shift ) & 0xFF ) - from ) * y / last ) << shift;
			}
			fillColorRect( 0, y, viewWidth, 1, color );
		}
	}

	public static final void setColor( int color )
	{
		gfx.setColor( color );
	}

	public static final void fillRect( int[] rect, int color )
	{
		fillColorRect( rect[ 0 ], rect[ 1 ], rect[ 2 ], rect[ 3 ], color );
	}

	public static final void fillColorRect( int x, int y, int w, int h, int color )
	{
		gfx.setColor( color );
		gfx.fillRect( x, y, w, h );
	}

	/**
	 * Draws an outline width px thick inside the rect. Both callers pass the top-left corner, so
	 * the anchor is not used.
	 */
	public static final void drawRect( int[] rect, int color, int anchor, int width )
	{
		gfx.setColor( color );
		for ( int i = 0; i < width; i++ )
			gfx.drawRect( rect[ 0 ] + i, rect[ 1 ] + i, rect[ 2 ] - 1 - 2 * i, rect[ 3 ] - 1 - 2 * i );
	}

	/**
	 * Places a w x h rect at (x, y) by an lcdui anchor: HCENTER (1) centres it across, VCENTER (2)
	 * down, BOTTOM (32) puts its bottom there; else left and top. The sixth argument is not used.
	 */
	public static final void setRect( int[] rect, int x, int y, int w, int h, int unused, int anchor )
	{
		if ( ( anchor & 1 ) != 0 )
			x -= w >> 1;
		if ( ( anchor & 2 ) != 0 )
			y -= h >> 1;
		else
		if ( ( anchor & 32 ) != 0 )
			y -= h;
		rect[ 0 ] = x;
		rect[ 1 ] = y;
		rect[ 2 ] = w;
		rect[ 3 ] = h;
	}

	public static final void drawSprite( Sprite sprite, int[] bounds, int offsetX, int offsetY )
	{
		gfx.drawImage( sprite.image, bounds[ 0 ] + offsetX, bounds[ 1 ] + offsetY, TOP_LEFT );
	}

	public static final void drawImage( int index, int x, int y )
	{
		if ( images[ index ] != null )
			gfx.drawImage( images[ index ], x, y, TOP_LEFT );
	}

	public static final void drawImageAnchored( int index, int x, int y, int anchor, int transform )
	{
		final Image image = images[ index ];
		gfx.drawRegion( image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor );
	}

	/**
	 * Draws frame number frame of a strip of fw x fh frames laid out left to right.
	 */
	public static final void drawFrame( int index, int fw, int fh, int frame, int x, int y )
	{
		if ( images[ index ] != null )
			gfx.drawRegion( images[ index ], frame * fw, 0, fw, fh, 0, x, y, TOP_LEFT );
	}

	/**
	 * A dot of radius r centred on (x, y), with a point r long on the side that dir names: 0 up,
	 * 1 right, 2 down, 3 left (the last value of GameHud's arrow table).
	 */
	public static final void fillCircle( int x, int y, int r, int color, int dir )
	{
		final int dx = ( dir == 1 ) ? 1 : ( ( dir == 3 ) ? -1 : 0 );
		final int dy = ( dir == 2 ) ? 1 : ( ( dir == 0 ) ? -1 : 0 );
		gfx.setColor( color );
		gfx.fillArc( x - r, y - r, 2 * r, 2 * r, 0, 360 );
		gfx.fillTriangle( x + dx * 2 * r, y + dy * 2 * r, x - dy * r, y + dx * r, x + dy * r, y - dx * r );
	}

	public static final void setClip( int x, int y, int w, int h )
	{
		gfx.setClip( x, y, w, h );
	}

	public static final void clipRect( int x, int y, int w, int h )
	{
		gfx.clipRect( x, y, w, h );
	}

	/**
	 * Keeps one clip: drawHighlights pushes and pops around a single clipRect.
	 */
	public static final void pushClip()
	{
		savedClip[ 0 ] = gfx.getClipX();
		savedClip[ 1 ] = gfx.getClipY();
		savedClip[ 2 ] = gfx.getClipWidth();
		savedClip[ 3 ] = gfx.getClipHeight();
	}

	public static final void popClip()
	{
		gfx.setClip( savedClip[ 0 ], savedClip[ 1 ], savedClip[ 2 ], savedClip[ 3 ] );
	}

	public static final void resetClip()
	{
		gfx.setClip( 0, 0, viewWidth, viewHeight );
	}
}
