import javax.microedition.lcdui.Image;

public final class Sprite
{
	public final Image image;
	public final int width;

	public Sprite( Image image )
	{
		this.image = image;
		this.width = image.getWidth();
	}

	/**
	 * Fills the box with the fill colour, then draws a border of the given thickness inside it.
	 */
	public static final void drawBorder( javax.microedition.lcdui.Graphics g, int x, int y, int w, int h, int fill, int border, int thickness )
	{
		g.setColor( fill );
		g.fillRect( x, y, w, h );
		g.setColor( border );
		for ( int i = 0; i < thickness; i++ )
			g.drawRect( x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i );
	}
}
