/*
 * JUnit checks of the top-bar message. A long text is wrapped into lines that fit the bar, and the
 * lines take turns on screen. A timed message expires, even across a layout refresh. The turn
 * message is picked from the lock and turn flags. A word wider than the line is cut. Each test
 * first sets up state through Host.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MessageTest
{
	@Test
	public void aLongMessageIsWrappedAndItsLinesTakeTurns() throws Exception
	{
		Host.load( "rows 1\ncols 1" );
		GameHud.show( "a message far too wide for the top bar of the phone", 0 );
		final String[] lines = GameHud.messageLines;
		assertTrue( lines.length > 1 );
		for ( int i = 0; i < lines.length; i++ )
		{
			// The bar is 80 percent of the canvas width less 8, so a 240-wide canvas gives
			// 240*80/100-8 = 184.
			assertTrue( Graphics.textWidth( lines[ i ], 1 ) <= GameCanvas.width * 80 / 100 - 8 );
			// Only the lines that continue carry label 13; the last line does not.
			assertEquals( i < lines.length - 1, lines[ i ].endsWith( GameCanvas.labels[ 13 ] ) );
		}
		// every 1200 ticks the next line, then the first again
		final int[][] first = Host.paint();
		GameCanvas.step( 1200 );
		assertFalse( Arrays.deepEquals( first, Host.paint() ) );
		for ( int i = 1; i < lines.length; i++ )
			GameCanvas.step( 1200 );
		// After lines.length steps of 1200 in all, the rotation wraps back to the first line and
		// its exact picture.
		assertTrue( Arrays.deepEquals( first, Host.paint() ) );

		GameHud.show( "", 0 );
		assertNull( GameHud.messageLines );
		assertNull( GameHud.message );
	}

	@Test
	public void onTheLiveMapAMessageExpires() throws Exception
	{
		Host.load( "stage 4\nphase 2" );
		GameHud.show( "short", 1500 );
		GameCanvas.step( 1000 );
		// a new layout (the screen turned) keeps the time left
		GameHud.refreshAll();
		// 1000+499 = 1499 ticks is still under the 1500 given, and one more tick reaches it and
		// clears the lines.
		GameCanvas.step( 499 );
		assertNotNull( GameHud.messageLines );
		GameCanvas.step( 1 );
		assertNull( GameHud.messageLines );
	}

	@Test
	public void theTurnMessageFollowsTheLockAndTheTurn() throws Exception
	{
		Host.load( "inputLocked 1\nawaiting 1" );
		// A lock while awaiting gives label 18, the turn alone gives 17, and a lock with the turn
		// gives 15.
		assertEquals( GameCanvas.labels[ 18 ], GameHud.message );
		Host.load( "turn 1" );
		assertEquals( GameCanvas.labels[ 17 ], GameHud.message );
		Host.load( "inputLocked 1\nturn 1" );
		assertEquals( GameCanvas.labels[ 15 ], GameHud.message );
	}

	@Test
	public void aWordWiderThanTheLineIsCut() throws Exception
	{
		Host.start();
		final String[] lines = Graphics.wrapText( "go abcdefghijklmnopqrstuvwxyz", 60, 1 );
		final StringBuffer joined = new StringBuffer();
		for ( int i = 0; i < lines.length; i++ )
		{
			assertTrue( Graphics.textWidth( lines[ i ], 1 ) <= 60 );
			joined.append( lines[ i ] );
		}
		assertEquals( "go", lines[ 0 ] );
		// Joining without separators shows no letter is lost, and the space after "go" is where
		// the first break falls.
		assertEquals( "goabcdefghijklmnopqrstuvwxyz", joined.toString() );
	}
}
