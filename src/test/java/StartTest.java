/*
 * JUnit checks of startup and event pacing. The canvas size is copied into GameCanvas, and the
 * start position is loaded. Queued events are handed on one at a time, each while no hold is
 * running.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theMidletShowsItsCanvasFullScreenWithThePosition() throws Exception
	{
		Host.start();
		assertEquals( Host.canvas.getWidth(), GameCanvas.width );
		assertEquals( Host.canvas.getHeight(), GameCanvas.height );
		// game.txt: 8 rows, and player 1's turn greets with label 17
		assertEquals( 8, Host.startRows );
		assertEquals( GameCanvas.labels[ 17 ], Host.startMessage );
		assertNotNull( Graphics.images[ 22 ] );
	}

	@Test
	public void eventsAreHandedOnOneAtATimeWhileNotHeld() throws Exception
	{
		Host.load( "events 0x19000000 0x15000000 0x1B000000" );
		GameHud.alertPending = false;
		GameCanvas.step( 0 );
		assertTrue( GameHud.isHeld() );
		GameCanvas.step( 999 );
		assertFalse( GameHud.alertPending );
		// Clearing the flags here means the 7 seen below comes only from the hold ending at tick
		// 1000.
		GameCanvas.dirtyFlags = 0;
		GameCanvas.step( 1 );
		// the hold ran out: cleared, and the next event raised the alert
		assertEquals( 7, GameCanvas.dirtyFlags );
		assertTrue( GameHud.alertPending );
		GameCanvas.step( 0 );
		// The alert's hold lasts 3000 ticks: 2999 keep it, and the next tick ends it.
		GameCanvas.step( 2999 );
		assertTrue( GameHud.isHeld() );
		GameCanvas.step( 1 );
		assertFalse( GameHud.isHeld() );
	}
}
