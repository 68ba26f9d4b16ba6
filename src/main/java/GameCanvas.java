import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The full-screen play screen: loads the labels, the images and the position, runs the loop and
 * paints GameHud's screens.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	public static int width;
	public static int height;
	// bit 1 the bars, bit 2 the board or map; 7 all
	public static int dirtyFlags;
	public static String[] labels;
	public static GameModel model;
	// the position's events, handed to GameHud one at a time
	private static int[] events = new int[ 0 ];
	private static int nextEvent;
	// the loop runs while this is its thread
	public static Thread loop;
	private static boolean holding;
	private static Hashtable values;

	public GameCanvas( String position ) throws IOException
	{
		setFullScreenMode( true );
		resize( getWidth(), getHeight() );
		labels = readLines( getClass().getResourceAsStream( "/labels.txt" ) );
		Graphics.images = new Image[ 64 ];
		for ( int i = 0; i < Graphics.images.length; i++ )
			Graphics.images[ i ] = loadImage( "/" + i + ".png" );
		model = new GameModel();
		for ( int i = 0; i < model.icons.length; i++ )
		{
			final Image icon = loadImage( "/icon" + i + ".png" );
			if ( icon != null )
				model.icons[ i ] = new Sprite( icon );
		}
		startPosition( readLines( getClass().getResourceAsStream( position ) ) );
		loop = new Thread( this );
		loop.start();
	}

	private static Image loadImage( String path )
	{
		try
		{
			return Image.createImage( path );
		}
		catch ( IOException e )
		{
			return null;
		}
	}

	private static void resize( int w, int h )
	{
		width = Graphics.viewWidth = w;
		height = Graphics.viewHeight = h;
	}

	/**
	 * Loads the position and sets GameHud going on it.
	 */
	public static void startPosition( String[] lines )
	{
		loadPosition( lines );
		GameHud.resetAll();
		GameHud.refreshAndClear();
		GameHud.refreshHighlights();
		GameHud.updateOffsets();
	}

	public static String[] readLines( InputStream in ) throws IOException
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for ( int b = in.read(); b != -1; b = in.read() )
			bytes.write( b );
		in.close();
		final String text = new String( bytes.toByteArray(), "UTF-8" ) + "\n";
		final Vector lines = new Vector();
		int start = 0;
		for ( int end = text.indexOf( '\n' ); end != -1; end = text.indexOf( '\n', start ) )
		{
			lines.addElement( text.substring( start, end ).trim() );
			start = end + 1;
		}
		final String[] result = new String[ lines.size() ];
		lines.copyInto( result );
		return result;
	}

	/**
	 * Reads a position: each line a name and whole numbers (0x for hex), # starts a comment; a name
	 * given again adds its numbers to the ones before. Names not given read as zeros.
	 */
	public static void loadPosition( String[] lines )
	{
		values = new Hashtable();
		for ( int l = 0; l < lines.length; l++ )
		{
			String line = lines[ l ];
			if ( line.indexOf( '#' ) != -1 )
				line = line.substring( 0, line.indexOf( '#' ) );
			final Vector words = new Vector();
			int start = -1;
			for ( int i = 0; i <= line.length(); i++ )
			{
				final boolean blank = ( i == line.length() ) || ( line.charAt( i ) <= ' ' );
				if ( blank && start != -1 )
				{
					words.addElement( line.substring( start, i ) );
					start = -1;
				}
				else
				if ( !blank && start == -1 )
					start = i;
			}
			if ( words.isEmpty() )
				continue;
			final String name = (String) words.elementAt( 0 );
			final int[] before = ints( name, 0 );
			final int[] all = new int[ before.length + words.size() - 1 ];
			System.arraycopy( before, 0, all, 0, before.length );
			for ( int i = 1; i < words.size(); i++ )
			{
				final String word = (String) words.elementAt( i );
				all[ before.length + i - 1 ] = word.startsWith( "0x" ) ? Integer.parseInt( word.substring( 2 ), 16 ) : Integer.parseInt( word );
			}
			values.put( name, all );
		}

		model.stage = ints( "stage", 1 )[ 0 ];
		model.type = ints( "type", 1 )[ 0 ];
		events = ints( "events", 0 );
		nextEvent = 0;
		holding = false;

		Board.rows = ints( "rows", 1 )[ 0 ];
		Board.cols = ints( "cols", 1 )[ 0 ];
		Board.phase = ints( "phase", 1 )[ 0 ];
		Board.side = ints( "side", 1 )[ 0 ];
		Board.moveTimer = ints( "moveTimer", 1 )[ 0 ];
		Board.awaiting = ints( "awaiting", 1 )[ 0 ] != 0;
		Board.viewFlags = ints( "viewFlags", 1 )[ 0 ];
		Board.viewBounds = ints( "viewBounds", 6 );
		final int[] ready = ints( "sideReady", 4 );
		for ( int i = 0; i < 4; i++ )
			Board.sideReady[ i ] = ready[ i ] != 0;
		for ( int i = 0; i < 2; i++ )
		{
			Board.cells[ i ] = records( "cells" + i, 5 );
			Board.sideCounts[ i ] = Board.cells[ i ].length;
		}
		Board.spans = records( "spans", 2 );
		Board.markers = ints( "markers", 0 );
		Board.kinds = ints( "kinds", 2 );
		Board.timers = ints( "timers", 2 );
		Board.sizes = ints( "sizes", 2 );
		Board.slotCounts = ints( "slotCounts", 4 );
		for ( int i = 0; i < 4; i++ )
			Board.grids[ i ] = ints( "grid" + i, Board.rows * Board.cols );
		Board.turn = ints( "turn", 1 )[ 0 ];
		Board.statusGrid = ints( "statusGrid", 1 )[ 0 ];
		Board.levels = ints( "levels", 4 );
		Board.busy = ints( "busy", 1 )[ 0 ] != 0;
		Board.previousMove = ints( "previousMove", 1 )[ 0 ];
		Board.inputLocked = ints( "inputLocked", 1 )[ 0 ] != 0;
		Board.selected = ints( "selected", 1 )[ 0 ] != 0;
		// a shape is x, y, then its cells as (dx, dy) pairs
		for ( int i = 0; i < 2; i++ )
		{
			final int[] shape = ints( "shape" + i, MathUtil.max( 2, ints( "shape" + i, 0 ).length ) );
			final int count = ( shape.length - 2 ) >> 1;
			final byte[] bytes = new byte[ 8 + 2 * count ];
			bytes[ 0 ] = (byte) shape[ 0 ];
			bytes[ 1 ] = (byte) shape[ 1 ];
			bytes[ 2 ] = (byte) count;
			for ( int k = 2; k < 2 + 2 * count; k++ )
				bytes[ 6 + k ] = (byte) shape[ k ];
			Board.setShape( i, bytes );
		}

		Level.playerCell = ints( "playerCell", 2 );
		Level.goal = ints( "goal", 1 )[ 0 ];
		Level.completed = ints( "completed", 1 )[ 0 ];
		Level.slide = ints( "slide", 1 )[ 0 ];
		for ( int i = 0; i < 2; i++ )
		{
			final int[][] items = records( "items" + i, 10 );
			Level.items[ i ] = new byte[ items.length ][];
			for ( int k = 0; k < items.length; k++ )
				Level.items[ i ][ k ] = bytes( items[ k ] );
			Level.itemCounts[ i ] = items.length;
		}
		final int[][] infos = records( "cellInfo", 5 );
		for ( int k = 0; k < 30; k++ )
			Level.cellInfo[ k / 5 ][ k % 5 ] = bytes( ( k < infos.length ) ? infos[ k ] : new int[ 5 ] );
		Level.tiles = records( "tiles", 6 );
	}

	/**
	 * The numbers given for the name, as many as there are when size is 0, else size of them with
	 * zeros for those not given.
	 */
	private static int[] ints( String name, int size )
	{
		final int[] given = ( values.get( name ) != null ) ? (int[]) values.get( name ) : new int[ 0 ];
		if ( size == 0 )
			return given;
		final int[] result = new int[ size ];
		System.arraycopy( given, 0, result, 0, MathUtil.min( size, given.length ) );
		return result;
	}

	private static int[][] records( String name, int size )
	{
		final int[] flat = ints( name, 0 );
		final int[][] result = new int[ flat.length / size ][ size ];
		for ( int i = 0; i < result.length; i++ )
			System.arraycopy( flat, i * size, result[ i ], 0, size );
		return result;
	}

	private static byte[] bytes( int[] values )
	{
		final byte[] result = new byte[ values.length ];
		for ( int i = 0; i < result.length; i++ )
			result[ i ] = (byte) values[ i ];
		return result;
	}

	/**
	 * One turn of the loop: time goes on, the message and counters move, and the next event is
	 * handed on once no hold is running; a hold that has run out is cleared first.
	 */
	public static void step( int elapsed )
	{
		GameHud.ticks += elapsed;
		GameHud.updateCursor();
		if ( !GameHud.isHeld() )
		{
			if ( holding )
				GameHud.clearHold();
			if ( nextEvent < events.length )
				GameHud.onEvent( events[ nextEvent++ ] );
			holding = GameHud.isHeld();
		}
		// the danger arrow pulses on the live map
		if ( Board.isLive() )
			dirtyFlags |= 2;
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		while ( loop == Thread.currentThread() )
		{
			final long now = System.currentTimeMillis();
			step( (int) ( now - last ) );
			last = now;
			if ( dirtyFlags != 0 )
			{
				repaint();
				serviceRepaints();
			}
			try
			{
				Thread.sleep( 40 );
			}
			catch ( InterruptedException e )
			{
				return;
			}
		}
	}

	protected void paint( javax.microedition.lcdui.Graphics g )
	{
		// a paint that the phone asks for draws everything
		if ( dirtyFlags == 0 )
			dirtyFlags = 7;
		Graphics.gfx = g;
		if ( Board.isLive() )
			GameHud.drawBoard();
		else
			GameHud.drawBoardLayer();
		final int type = model.currentType();
		if ( type == 26 || type == 13 )
			GameHud.drawIcon( type, width >> 1, height );
		dirtyFlags = 0;
	}

	protected void showNotify()
	{
		GameHud.setActive( true );
	}

	protected void hideNotify()
	{
		GameHud.setActive( false );
	}

	protected void sizeChanged( int w, int h )
	{
		resize( w, h );
		GameHud.refreshAll();
		GameHud.layoutBoard();
	}
}
