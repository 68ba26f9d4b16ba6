import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTest
{
	private static final String MAP = "stage 4\nphase 2\n";

	@Test
	public void theMapShowsSolvedCellsAndThePlayersArrows() throws Exception
	{
		// the player at 0 0 on a cell of kind 1, a dangerous item to the right on a solved cell
		Host.load( MAP + "goal 0\ncellInfo 1 0 0 0 0  0 0 0 1 0\nitems0 1 0 0 0 0 0 0 0 14 1" );
		int[][] pixels = Host.paint();
		// the map's top-left corner is where its grid lines start
		final int y = Host.top( pixels, 0x335B70 );
		int x = 0;
		while ( pixels[ y ][ x ] != 0x335B70 )
			x++;
		assertEquals( 0x35AEEF, pixels[ y + 2 ][ x + 32 + 2 ] );
		assertEquals( 0xC1DEED, pixels[ y + 2 ][ x + 64 + 2 ] );
		assertEquals( 0x58972E, pixels[ y + 16 ][ x + 33 ] );
		assertEquals( 0xFFC106, pixels[ y + 33 ][ x + 16 ] );

		// with no goal the player gets the white box
		Host.load( MAP + "goal -1\ncellInfo 1 0 0 0 0  0 0 0 1 0\nitems0 1 0 0 0 0 0 0 0 14 1" );
		pixels = Host.paint();
		assertEquals( 0xFFFFFF, pixels[ y + 1 ][ x + 16 ] );
		assertEquals( -1, Host.top( pixels, 0x58972E ) );
	}

	@Test
	public void theCameraKeepsThePlayersCellInView() throws Exception
	{
		Host.load( MAP + "goal -1\nplayerCell 4 5" );
		final int[][] pixels = Host.paint();
		// the white box around the far corner cell is whole between the bars
		int top = -1, bottom = -1;
		final int barHeight = Graphics.fontHeight + 6;
		for ( int y = barHeight; y < GameCanvas.height - Math.min( barHeight, TextMetrics.lineHeight() + 4 ); y++ )
			for ( int x = 0; x < GameCanvas.width; x++ )
				if ( pixels[ y ][ x ] == 0xFFFFFF )
				{
					top = ( top == -1 ) ? y : top;
					bottom = y;
				}
		assertEquals( 32, bottom - top );
	}

	@Test
	public void theCountersAndTheResultRow() throws Exception
	{
		Host.loadFile( "/map.txt" );
		Host.paint();
		assertEquals( "21", text( "remainingText" ) );
		assertEquals( "2/3", text( "progressText" ) );

		final Image icon = Image.createImage( 10, 6 );
		final javax.microedition.lcdui.Graphics g = icon.getGraphics();
		g.setColor( 0x123456 );
		g.fillRect( 0, 0, 10, 6 );
		GameCanvas.model.icons[ 13 ] = new Sprite( icon );
		GameCanvas.model.type = 13;
		final int[][] pixels = Host.paint();
		GameCanvas.model.icons[ 13 ] = null;
		// centred on the bottom row
		assertEquals( 0x123456, pixels[ GameCanvas.height - 1 ][ GameCanvas.width / 2 - 5 ] );
		assertEquals( 0x123456, pixels[ GameCanvas.height - 6 ][ GameCanvas.width / 2 + 4 ] );
		assertNotEquals( 0x123456, pixels[ GameCanvas.height - 7 ][ GameCanvas.width / 2 ] );
	}

	private static String text( String name ) throws Exception
	{
		final Field field = GameHud.class.getDeclaredField( name );
		field.setAccessible( true );
		return (String) field.get( null );
	}

	@Test
	public void flagsAndDangerAreReadFromTheCell() throws Exception
	{
		Host.loadFile( "/map.txt" );
		assertEquals( 0x10, Level.flagAt( 1, 0, 48 ) );
		assertEquals( -1, Level.flagAt( 1, 0, 32 ) );
		// the tile type above the flags, which come whole
		assertEquals( 0x150, Level.flagAt( 0, 5, 48 ) );
		assertTrue( Level.isDanger( 0, 3, 3 ) );
		// a hidden item, an item of the other list
		assertFalse( Level.isDanger( 0, 0, 2 ) );
		assertFalse( Level.isDanger( 0, 1, 4 ) );
	}
}
