import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest
{
	private static final int MISSED = 0xADE1FF;
	private static final int HIT = 0xFF7E20;
	private static final int SUNK = 0xA73503;

	// the top bar's height, where grid 0 starts while the camera has not moved
	private static int bar()
	{
		return Math.min( Graphics.fontHeight + 6, 27 );
	}

	@Test
	public void theBattleScreenColoursCellsAndDrawsWalls() throws Exception
	{
		// player 0's turn with the move timer running shows grid 0; the alert shows the other
		// player's flagged wall there
		Host.load( "rows 3\ncols 4\nmoveTimer 1\nsideReady 1 1 1 1\ngrid0 3 5 6 0\nspans 0 2\ncells1 0 1 0 0 0x80\nsizes 5 5" );
		GameHud.onEvent( 0x15000000 );
		final int[][] pixels = Host.paint();
		final int y = bar() + 2;
		assertEquals( MISSED, pixels[ y ][ 2 ] );
		assertEquals( HIT, pixels[ y ][ 18 + 2 ] );
		assertEquals( SUNK, pixels[ y ][ 36 + 2 ] );
		// the wall's segments (placeholder 8) fill the bottom 8 px of row 1
		assertEquals( 0x5A3C1E, pixels[ y + 18 + 12 ][ 9 ] );
		assertEquals( 0x35AEEF, pixels[ y + 2 ][ 54 + 2 ] );
	}

	private static final String TALL = "rows 12\ncols 4\nmoveTimer 1\nsideReady 1 1 1 1\nselected 1\nsizes 5 5\n"
		+ "grid0 3 0 0 0\ngrid0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\ngrid0 6 0 0 0\n";

	@Test
	public void theCameraFollowsTheSelectionOnlyAsFarAsTheGridNeeds() throws Exception
	{
		// on the first row the grid stays at the top, 9 px of padding below the bar
		Host.load( TALL + "shape0 3 0 0 0" );
		assertEquals( bar() + 9 + 1, Host.top( Host.paint(), MISSED ) );

		// on the last row the grid scrolls up until its closing line sits 9 px above the status bar
		Host.load( TALL + "shape0 3 11 0 0" );
		int[][] pixels = Host.paint();
		final int statusBar = Math.min( TextMetrics.lineHeight() + 4, 10 );
		assertEquals( -1, Host.top( pixels, MISSED ) );
		assertEquals( GameCanvas.height - statusBar - 9 - 1 - 17, Host.top( pixels, SUNK ) );

		// a shape moved wholly off the grid gets -1 bounds and leaves the camera where it was
		Board.setShape( 0, new byte[] { 3, 20, 1, 0, 0, 0, 0, 0, 0, 0 } );
		assertEquals( -1, Board.shapes[ 0 ][ 4 ] );
		assertEquals( -1, Board.shapes[ 0 ][ 7 ] );
		GameHud.updateOffsets();
		assertEquals( Host.top( pixels, SUNK ), Host.top( Host.paint(), SUNK ) );
	}

	@Test
	public void aTwoByTwoBlockOnReadyGridsGivesTwoBars() throws Exception
	{
		final String block = "rows 3\ncols 3\nviewFlags 1\nviewBounds 0 0 0 0 3 3\ngrid1 0 2 2\ngrid1 0 2 2\ngrid1 0 0 0\n";
		Host.load( block + "sideReady 1 1 1 1" );
		assertEquals( 2, GameHud.highlights.size() );
		// both inset 4 px from the block's top-left cell, column 1
		assertEquals( 18 + 4, ( (int[]) GameHud.highlights.elementAt( 1 ) )[ 1 ] );

		Host.load( block + "sideReady 1 1 0 1" );
		assertEquals( 0, GameHud.highlights.size() );
	}

	@Test
	public void theWallOrderMovesEachWallWithItsKey()
	{
		final int[] keys = { 9, 3, 7, 1 };
		final int[] walls = { 90, 30, 70, 10 };
		MathUtil.sort( keys, walls, 1, 3 );
		assertArrayEquals( new int[] { 9, 1, 3, 7 }, keys );
		assertArrayEquals( new int[] { 90, 10, 30, 70 }, walls );
	}
}
