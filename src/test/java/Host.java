import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Starts GameMidlet once in MicroEmulator's headless runner, then stops its loop so that each
 * test drives the game itself.
 */
final class Host
{
	static GameCanvas canvas;
	// what the MIDlet showed before any test loaded a position of its own
	static int startRows;
	static String startMessage;

	static void start() throws Exception
	{
		if ( canvas != null )
			return;
		org.microemu.app.Headless.main( new String[] { "--appclassloader", "system", "GameMidlet" } );
		for ( int i = 0; i < 200 && !( Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent() instanceof GameCanvas ); i++ )
			Thread.sleep( 50 );
		canvas = (GameCanvas) Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent();
		final Thread loop = GameCanvas.loop;
		GameCanvas.loop = null;
		loop.join();
		startRows = Board.rows;
		startMessage = GameHud.message;
	}

	static void load( String position ) throws Exception
	{
		start();
		GameCanvas.startPosition( position.split( "\n" ) );
	}

	static void loadFile( String path ) throws Exception
	{
		start();
		GameCanvas.startPosition( GameCanvas.readLines( Host.class.getResourceAsStream( path ) ) );
	}

	/**
	 * Paints the canvas as the phone would and returns the pixels, 0xRRGGBB.
	 */
	static int[][] paint()
	{
		final Image image = Image.createImage( GameCanvas.width, GameCanvas.height );
		GameCanvas.dirtyFlags = 7;
		canvas.paint( image.getGraphics() );
		final int[][] pixels = new int[ GameCanvas.height ][ GameCanvas.width ];
		for ( int y = 0; y < GameCanvas.height; y++ )
		{
			image.getRGB( pixels[ y ], 0, GameCanvas.width, 0, y, GameCanvas.width, 1 );
			for ( int x = 0; x < GameCanvas.width; x++ )
				pixels[ y ][ x ] &= 0xFFFFFF;
		}
		return pixels;
	}

	// the first row (y) where the colour shows, -1 if nowhere
	static int top( int[][] pixels, int color )
	{
		for ( int y = 0; y < pixels.length; y++ )
			for ( int x = 0; x < pixels[ y ].length; x++ )
				if ( pixels[ y ][ x ] == color )
					return y;
		return -1;
	}
}
