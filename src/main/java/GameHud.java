/*
 * Lays out and paints a heads-up display for two views: a board view of 18-pixel grids drawn by
 * drawBoardLayer, and a map view of 32-pixel tiles drawn by drawBoard. computeLayout fills the
 * shared layout table from screen, font and image sizes. layoutBoard fits a view rectangle to the
 * screen with fitRects and stores scroll targets as fixed-point values in targetOffsets, which
 * commitOffsets copies into currentOffsets for the draw code to read. show wraps a message into
 * lines, and advanceMessage rotates them every 1200 ticks and drops them at expiry. onEvent turns
 * event codes into hold times that isHeld reports. All state is static, and scratch arrays such as
 * rect are reused by every call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameHud
{
	/**
	 * Map size in pixels: 5 tiles of 32 plus 1 is 161, and 6 tiles of 32 plus 1 is 193, which
	 * leaves room for the closing grid line that drawBoard paints. layoutBoard uses it as the
	 * limit when it fits the map camera.
	 */
	public static final int[] bounds = { 0, 0, 161, 193 };

	/**
	 * Clock that holdUntil, nextLineTime and messageExpiry are compared against; in this class
	 * only resetAll writes it, setting it to 0.
	 */
	public static int ticks;
	/**
	 * isHeld is true while ticks is below this; holdFor only ever moves it later, and clearHold or
	 * resetAll set it to 0.
	 */
	private static int holdUntil;
	private static final int[] screenBounds = new int[ 4 ];
	/**
	 * Width and height left for the board after layoutBoard subtracts the top and bottom bars;
	 * used as the screen bound in fitRects and as the clip size in drawBoardLayer.
	 */
	private static final int[] screenSize = new int[ 2 ];
	/**
	 * Pixel origin of the board view, from the negated current scroll plus layout[3] and the top
	 * bar height; drawCells and drawOverlays read it after drawBoardLayer sets it.
	 */
	private static final int[] origin = new int[ 2 ];
	/**
	 * Scratch rectangle {x, y, w, h} shared by computeRect, drawBox and drawIcon; each call
	 * overwrites it, so a caller must read its values before the next call.
	 */
	private static final int[] rect = new int[ 4 ];
	/**
	 * Pixel bounds of the current shape's extent inside its board, computed by layoutBoard.
	 */
	private static final int[] cursorRect = new int[ 4 ];
	/**
	 * Rectangle that fitRects adjusts in place; its final x and y become the scroll target.
	 */
	private static final int[] clipRect = new int[ 4 ];
	/**
	 * Pairs of before and after padding, x first: {xBefore, xAfter, yBefore, yAfter}, as fitRects
	 * reads a 4-entry array for two axes.
	 */
	private static final int[] padding = new int[ 4 ];
	private static final int[] margins = new int[ 4 ];
	/**
	 * Twelve fixed-point slots: 0-1 board scroll, 3 and 4 reset to 8192, 5-6 selection offset, 7-8
	 * map camera, 9-10 player position, 11 counter bar width.
	 */
	private static final int[] targetOffsets = new int[ 12 ];
	/**
	 * The values the draw code reads; they match targetOffsets only after commitOffsets or a
	 * direct write.
	 */
	private static final int[] currentOffsets = new int[ 12 ];
	/**
	 * Set by event 0x15; it lets walls with flag 0x80 show in drawOverlays and turns event 0x1B
	 * into a 3000-tick hold.
	 */
	public static boolean alertPending;
	/**
	 * Slots: 0 width of label 14, 1 wrap width, 2 width of the showing line, 6-8 label box size,
	 * 10-11 counter text widths, 12 and 14 map bar heights, 15 and 18 board bar heights, 16-17 top
	 * padding choices, 21-22 item frame size.
	 */
	private static final int[] layout = new int[ 23 ];
	/**
	 * Wall entries packed as (side << 8) + index, sorted by grid position; null makes drawOverlays
	 * rebuild it.
	 */
	private static int[] order;
	public static String[] messageLines;
	public static String message;
	/**
	 * Line now shown; show sets it to -1 so the advanceMessage call that follows moves it to 0.
	 */
	private static int lineIndex;
	/**
	 * Tick at which advanceMessage moves to the next line; show sets 0 so the first line appears
	 * at once.
	 */
	private static int nextLineTime;
	/**
	 * Tick at which the message is dropped, or 0 for a message that never expires.
	 */
	private static int messageExpiry;
	/**
	 * Cached counter strings; computeLayout sets both to null, which makes drawBoard call
	 * updateCounters again.
	 */
	private static String remainingText;
	private static String progressText;
	/**
	 * Board id drawn this frame; drawBoardLayer sets it before drawHighlights and drawOverlays
	 * compare against it.
	 */
	private static int activeSide;
	/**
	 * Each entry is an int[6] {type, x, y, tag, width, height} in pixels relative to a board.
	 */
	public static Vector highlights = new Vector();
	/**
	 * Only setActive writes this in this class, resetting it to 0.
	 */
	public static int idleTicks;
	/**
	 * Snapshot of flag byte 4 of every wall; copyCellFlags writes sideCounts[j] entries per side,
	 * so a count above 20 would overrun a row.
	 */
	public static int[][] cellFlags = new int[ 2 ][ 20 ];
	/**
	 * Cursor state for nextEntry: position in order, then the decoded side and wall index.
	 */
	private static int iterIndex;
	private static int iterSide;
	private static int iterWall;
	/**
	 * Triples {dx, dy, value passed on to Graphics.fillCircle} for the four neighbours of the
	 * player: left, right, up, down.
	 */
	private static final int arrowTable[] = {-1, 0, 3, 1, 0, 1, 0, -1, 0, 0, 1, 2};

	/**
	 * Per pass i of drawOverlays, the board id and its screen origin, filled there before walls
	 * are drawn.
	 */
	public final static int[][] sideOrigins = new int[2][2];
	public final static int[] sideIds = new int[2];

	/**
	 * Drops the wall order so drawOverlays sorts again, and clears the message.
	 */
	public static final void resetOrder()
	{
		order = null;
		clearMessage();
	}

	/**
	 * Full reset: with ticks and holdUntil at 0 no hold remains.
	 */
	public static final void resetAll()
	{
		MathUtil.fill( currentOffsets, 0 );
		MathUtil.fill( targetOffsets, 0 );
		currentOffsets[ 3 ] = targetOffsets[ 3 ] = 8192;
		ticks = 0;
		holdUntil = 0;
		clearMessage();
	}

	/**
	 * Rebuilds the highlight list from the current board state.
	 */
	public static final void refreshHighlights()
	{
		collectHighlights();
	}

	/**
	 * Layout first, then a new flag snapshot, then a forced wall re-sort on the next draw.
	 */
	public static final void refreshAll()
	{
		computeLayout();
		copyCellFlags();
		clearOrder();
	}

	public static final void refreshAndClear()
	{
		refreshAll();
		clearMessage();
	}

	/**
	 * Copies all 12 target slots at once, so a change made by layoutBoard or updateCounter shows
	 * on the next frame.
	 */
	public static final void commitOffsets()
	{
		System.arraycopy( targetOffsets, 0, currentOffsets, 0, 12 );
	}

	/**
	 * Only an active board gets its scroll targets recomputed; the idle counter is reset either
	 * way.
	 */
	public static final void setActive( boolean active )
	{
		if ( active )
			layoutBoard();
		idleTicks = 0;
	}

	/**
	 * Must run before drawing, since most draw code reads the layout table; it can also re-wrap a
	 * showing message.
	 */
	public static final void computeLayout()
	{
		// Sets bits 0 to 2 of the dirty mask; drawBoard paints the map on bit 1 and the bars on
		// bit 0.
		GameCanvas.dirtyFlags |= 7;

		screenBounds[ 2 ] = GameCanvas.width;
		screenBounds[ 3 ] = GameCanvas.height;
		MathUtil.fill( layout, 0 );
		remainingText = null;
		progressText = null;

		// Built only at stage 4 in board phase 2: each row is {x, y, image}, placed at a corner of
		// the 161x193 map using the image's own size.
		if ( GameCanvas.model.stage == 4 && Board.phase == 2 )
		{
		  levelbuttons = new int[][]
		  {{0,0,16},{0,193-Graphics.images[15].getHeight()-1,15},{161-Graphics.images[17].getWidth()-1,0,17},{161-Graphics.images[14].getWidth()-1,193-Graphics.images[14].getHeight()-28,14}};
		// Image 22 holds six frames side by side, matching the six colour columns drawBoard picks
		// for items.
		layout[21 ] = Graphics.images[22].getWidth() / 6;
		layout[22 ] = Graphics.images[22].getHeight();
		}

		if ( GameCanvas.labels != null )
		{
			// Label box: text width plus 20, height capped at 15, and a vertical offset of half
			// the height rounded up plus 3; with fontHeight 12 that is 12 and (13 >> 1) + 3 = 9.
			layout[ 0 ] = Graphics.textWidth( GameCanvas.labels[ 14 ], 1 );
			layout[ 6 ] = layout[ 0 ] + 20;
			layout[ 7 ] = MathUtil.min( 15, Graphics.fontHeight );
			layout[ 8 ] = ( ( layout[ 7 ] + 1 ) >> 1 ) + 3;
		}
		
		// Wrap width is 80% of the screen less 8: a 240-pixel screen gives 192 - 8 = 184.
		layout[ 1 ] = ( GameCanvas.width * 80 ) / 100 - 8;

		// Bar heights from line height or font height plus 4 and 2 pixels of padding; with
		// fontHeight 14, menu_h is 20 and layout[15] is min(20, 27) = 20.
		int commands_h = TextMetrics.lineHeight() + 2 + 2;
		int menu_h = Graphics.fontHeight + 4 + 2;

	  layout[ 12 ] = menu_h;
		layout[ 15 ] = MathUtil.min( menu_h, 27 );
		layout[ 14 ] = MathUtil.min( menu_h, commands_h );
		layout[ 18 ] = MathUtil.min( commands_h, 10 );

		
		// layout[17] starts at 9 - 11 + 2 = 0 plus the height of image 10, and replaces the
		// default top padding of 9 only when the board rows plus that padding fit between the
		// bars, for example 8 rows need 144 + layout[17] below the space left.
		layout[ 13 ] = 4;
		layout[ 16 ] = 9;
		layout[ 17 ] = layout[ 16 ] - 11 + 2;
		if ( Graphics.images[ 10 ] != null )
			layout[ 17 ] += Graphics.images[ 10 ].getHeight();
		if ( ( Board.rows * 18 ) + layout[ 17 ] < GameCanvas.height - layout[ 15 ] - layout[ 18 ] )
			layout[ 16 ] = layout[ 17 ];
		layout[ 19 ] = 9;
		layout[ 20 ] = layout[ 19 ];

		// The wrap width in layout[1] depends on screen width, so a showing message is wrapped
		// again, keeping the time it has left.
		if ( message != null )
		{
			messageLines = null;
			show( message, ( messageExpiry == 0 ) ? ( 0 ) : ( MathUtil.max( 1, messageExpiry - ticks ) ) );
		}

		// Margins around the map and padding around the board, in the {xBefore, xAfter, yBefore,
		// yAfter} form fitRects expects.
		margins[ 0 ] = 4;
		margins[ 1 ] = 4;
		margins[ 2 ] = layout[ 13 ];
		margins[ 3 ] = 4;

		padding[ 0 ] = 9;
		padding[ 1 ] = layout[ 19 ];
		padding[ 2 ] = layout[ 16 ];
		padding[ 3 ] = 9;
	}

	private static int[][] levelbuttons;

	/**
	 * Resets slot 4 while a move runs, shows the turn label, recomputes scroll targets and commits
	 * them.
	 */
	public static final void updateOffsets()
	{
		if ( Board.moveTimer > 0 )
			currentOffsets[ 4 ] = targetOffsets[ 4 ] = 8192;
		selectIcon();
		layoutBoard();
		commitOffsets();
	}

	/**
	 * Per-tick step: rotates or expires the message, sets the counter width, then commits all
	 * offsets.
	 */
	public static final void updateCursor()
	{
		advanceMessage();
		updateCounter();
		commitOffsets();
	}

	public static final void updateCounter()
	{
		// Width is 18 * max(5, size) / 5 pixels: a size of 5 or less gives 18, a size of 10 gives
		// 36. drawStatus draws it and picks its colour by size >= 5.
		targetOffsets[ 11 ] = MathUtil.toFixed( 18 * MathUtil.max( 5, Board.sizes[ Board.currentIndex() ] ) / 5 );
		currentOffsets[ 11 ] = targetOffsets[ 11 ];
	}

	/**
	 * screenSize is always recomputed, but the scroll targets change only on a live, moving or
	 * busy board; the live case centres the map camera on the player cell.
	 */
	public static final void layoutBoard()
	{
		screenSize[ 0 ] = GameCanvas.width;
		screenSize[ 1 ] = GameCanvas.height;

		// The top bar and bottom bar to subtract depend on whether the board is live and on
		// whether the current type is 26 or 13, which uses the model's row height instead.
		boolean live = Board.isLive();
		boolean drawingResults = GameCanvas.model.currentType() == 26 || GameCanvas.model.currentType() == 13;
		if ( live )
			screenSize[ 1 ] -= layout[ 12 ];
		else
			screenSize[ 1 ] -= layout[ 15 ];
		if ( drawingResults )
			screenSize[ 1 ] -= GameCanvas.model.rowHeight();
		else
			if ( live )
				screenSize[ 1 ] -= layout[ 14 ];
			else
				screenSize[ 1 ] -= layout[ 18 ];

		// Past this point the board is live, moving or busy.
		if ( !Board.isLive() && Board.moveTimer <= 0 && !Board.isBusy() )
			return;

		// Example: player cell (2, 3) gives clip {64, 96, 32, 32}. With a 240-wide screen the
		// first fit widens x to the map plus margins, {-4, 169}; the second centres that in 240, x
		// = -4 + ((169 - 240) >> 1) = -40, so the camera shows the whole map centred.
		if ( Board.isLive() )
		{
			int wx = Level.playerCell[ 0 ] * 32;
			int wy = Level.playerCell[ 1 ] * 32;
			clipRect[ 0 ] = wx;
			clipRect[ 1 ] = wy;
			clipRect[ 2 ] = 32;
			clipRect[ 3 ] = 32;
			fitRects( clipRect, bounds, screenSize, margins );
			fitRects( clipRect, null, screenSize, null );
			targetOffsets[ 7 ] = MathUtil.toFixed( clipRect[ 0 ] );
			targetOffsets[ 8 ] = MathUtil.toFixed( clipRect[ 1 ] );
			targetOffsets[ 9 ] = MathUtil.toFixed( wx );
			targetOffsets[ 10 ] = MathUtil.toFixed( wy );
			return;
		}

		// Shape bytes: 0-1 position, 2 cell count, 4-7 minX, maxX, minY, maxY, and from 8 onward
		// one (dx, dy) pair per cell; a minimum of -1 means no extent.
		final byte[] shape = Board.shapes[ Board.currentIndex() ];
		final byte minX = shape[ 4 ];
		final byte maxX = shape[ 5 ];
		final byte minY = shape[ 6 ];
		final byte maxY = shape[ 7 ];

		// The smaller top padding is used while a move is running and either the timer is negative
		// or a selection exists.
		if ( Board.moveTimer != 0 && ( Board.moveTimer <= 0 || Board.hasSelection() ) )
			padding[ 2 ] = layout[ 16 ];
		else
			padding[ 2 ] = layout[ 17 ];

		if ( ( minX != -1 ) && ( minY != -1 ) )
		{
			// Board id is side * 2, plus 1 unless a move runs and the current index equals the
			// side; drawBoardLayer uses the same rule for activeSide.
			int side = Board.side << 1;
			if ( Board.moveTimer == 0 || Board.currentIndex() != Board.side )
				side++;

			computeRect( rect, side );
			// The extra pixel covers the closing grid line.
			rect[ 2 ]++;
			rect[ 3 ]++;
			// Example: minX 1, maxX 3 gives x = board x + 18 and width (1 + 3 - 1) * 18 + 1 = 55.
			cursorRect[ 0 ] = rect[ 0 ] + ( minX * 18 );
			cursorRect[ 1 ] = rect[ 1 ] + ( minY * 18 );
			cursorRect[ 2 ] = ( 1 + maxX - minX ) * 18 + 1;
			cursorRect[ 3 ] = ( 1 + maxY - minY ) * 18 + 1;

			// For kind 57 the clip starts as the cursor's bottom 1-pixel row and is first widened
			// to include the whole cursor; other kinds start with the whole cursor.
			clipRect[ 0 ] = cursorRect[ 0 ];
			clipRect[ 1 ] = cursorRect[ 1 ] + cursorRect[ 3 ] - 1;
			clipRect[ 2 ] = cursorRect[ 2 ];
			clipRect[ 3 ] = 1;


			if ( Board.kinds[ Board.currentIndex() ] == 57 )
				fitRects( clipRect, cursorRect, screenSize, padding );
			else
			{
				clipRect[ 1 ] = cursorRect[ 1 ];
				clipRect[ 3 ] = cursorRect[ 3 ];
			}
			// Then the whole board is pulled in with padding where the screen allows, and the
			// result is resized to the screen and centred.
			fitRects( clipRect, rect, screenSize, padding );
			fitRects( clipRect, null, screenSize, null );

			targetOffsets[ 0 ] = MathUtil.toFixed( clipRect[ 0 ] );
			targetOffsets[ 1 ] = MathUtil.toFixed( clipRect[ 1 ] );
		}

		// Selection offset is the shape's grid position in pixels, read back by drawCells.
		if ( Board.hasSelection() )
		{
			targetOffsets[ 5 ] = MathUtil.toFixed( shape[ 0 ] * 18 );
			targetOffsets[ 6 ] = MathUtil.toFixed( shape[ 1 ] * 18 );
		}
	}

	/**
	 * Example: ticks 100 with holdUntil 1500 and holdFor(500) leaves 1500, since 600 is earlier; a
	 * hold is never shortened here.
	 */
	public static final void holdFor( int duration )
	{
		if ( holdUntil < ( ticks + duration ) )
			holdUntil = ( ticks + duration );
	}

	/**
	 * True while ticks is below holdUntil, with both sides strictly compared.
	 */
	public static final boolean isHeld()
	{
		return ( holdUntil > ticks );
	}

	/**
	 * Ends any hold and marks the screen for a full repaint.
	 */
	public static final void clearHold()
	{
		holdUntil = 0;
		GameCanvas.dirtyFlags |= 7;
	}

	/**
	 * Only the top byte selects a case; the low 24 bits are ignored. Codes not listed do nothing.
	 */
	public static final void onEvent( final int eventType )
	{
		// the event type is held in the top byte
		switch ( eventType & ~0xffffff )
		{
			case 0x04000000:
				return;

			// Holds 1000 ticks only while the move timer is above 1.
			case 0x05000000:
				if ( Board.moveTimer > 1 )
				{
					holdFor( 1000 );
					return;
				}
				break;

			// Takes a new flag snapshot and re-sorts walls; holds when busy and the last move is
			// -1.
			case 0x06000000:
				copyCellFlags();
				clearOrder();
				if ( Board.isBusy() && Board.lastMove() == -1 )
					holdFor( 1000 );
				break;

			// slotCounts keeps a pair per index; when busy and the pair differs the code holds 500
			// only while awaiting, and otherwise nothing happens. In every other case it holds
			// 1000.
			case 0x07000000:
				if ( Board.isBusy() && Board.slotCounts[ ( Board.currentIndex() << 1 ) ] != Board.slotCounts[ ( Board.currentIndex() << 1 ) + 1 ] )
				{
					if ( Board.awaiting )
					{
						holdFor( 500 );
						return;
					}
					break;
				}
				holdFor( 1000 );
				return;

			case 0x08000000:
				return;

			case 0x09000000:
			case 0x15000000:
				// The two codes share a case; only 0x15 sets the alert, and 0x09 has no effect.
				if ( ( eventType & ~0xffffff ) == 0x15000000 )
				{
					alertPending = true;
					return;
				}
				break;

			case 0x19000000:
				holdFor( 1000 );
				return;

			// Holds 3000 ticks only once an alert is pending.
			case 0x1B000000:
				if ( alertPending )
				{
					holdFor( 3000 );
					return;
				}
				break;

			case 0x1C000000:
				holdFor( 1500 );
				return;

			default:
				break;
		}
	}

	public static final void drawBackground()
	{
		Graphics.fillGradient( 0xBB7722, 0xA34411 );
	}

	/**
	 * Example: Graphics.spacing 2 and fontHeight 12 give 10 + 18 = 28.
	 */
	public static final int computeSpacing()
	{
		final int spacing = 5 * Graphics.spacing;

		return spacing + ( ( Graphics.fontHeight * 3 ) / 2 );
	}

	public static final void drawIcon( int icon, int offsetX, int offsetY )
	{
		// Types 26 and 13 use anchor 33, matching the types that layoutBoard treats as drawing
		// results; all others use 3.
		final int anchor = ( icon == 26 || icon == 13 ) ? 33 : 3;
		final Sprite iconImage = GameCanvas.model.icons[ icon ];
		if ( iconImage != null )
		{
			final int iconWidth = iconImage.width;
			final int iconHeight = GameCanvas.model.rowHeight();
			Graphics.setRect( rect, 0, 0, iconWidth, iconHeight, 0, anchor );
			System.arraycopy( rect, 0, Graphics.clipBounds, 0, 4 );
			Graphics.drawSprite( iconImage, Graphics.clipBounds, offsetX, offsetY );
		}
	}

	/**
	 * Label 15 by default; 18 when input is locked while awaiting; 17 when input is free and the
	 * current index is not 0. show drops the 1500-tick expiry when the board is not live.
	 */
	public static final void selectIcon()
	{
		int label_id = 15;

		if ( Board.isInputLocked() )
		{
			if ( Board.awaiting )
				label_id = 18;
		}
		else
		{
			if ( Board.currentIndex() != 0 )
				label_id = 17;
		}
		show( GameCanvas.labels[ label_id ], 1500 );
	}

	/**
	 * Leaves lineIndex and the timers as they are; show resets them before the next message is
	 * used.
	 */
	public static final void clearMessage()
	{
		messageLines = null;
		message = null;
	}

	/**
	 * Paint order matters: background, grid cells, highlights, walls and markers, selection, then
	 * bars; activeSide is set first because the middle steps compare against it.
	 */
	public static final void drawBoardLayer()
	{
		activeSide = Board.side << 1;
		if ( Board.moveTimer == 0 || Board.currentIndex() != Board.side )
			activeSide++;

		drawBackground();

		// The current scroll is subtracted, so a larger offset moves the board up and left.
		origin[ 0 ] = -MathUtil.toPixels( currentOffsets[ 0 ] ) + layout[ 3 ];
		origin[ 1 ] = -MathUtil.toPixels( currentOffsets[ 1 ] );

		origin[ 1 ] += layout[ 15 ];

		final int originX = origin[ 0 ];
		final int originY = origin[ 1 ];

		Graphics.setClip( 0, layout[ 15 ], screenSize[ 0 ], screenSize[ 1 ] );

		// Of this player's two boards only the one equal to activeSide is painted.
		for ( int i = 0; i < 2; i++ )
		{
			final int side = i + ( Board.side << 1 );
			if ( side == activeSide )
			{
				int color;
				computeRect( rect, side );
				rect[ 0 ] += originX;
				rect[ 1 ] += originY;
				rect[ 2 ]++;
				rect[ 3 ]++;

				color = 0x35AEEF;
				if ( !Board.sideReady[ side ] )
					color = 0xA8A8A7;

				Graphics.fillRect( rect, color );
				drawGrid( rect, 18, 18, 0xffffff );

				final int startY = rect[ 1 ] + 1;
				int y = startY;
				for ( int row = 0; row < Board.rows; row++ )
				{
					int x = rect[ 0 ] + 1;
					for ( int col = 0; col < Board.cols; col++ )
					{
						color = -1;
						// Bit 8 is masked out, so a flag of 11 colours like 3; flags 1 and 2 are
						// filled only on a board that is not ready.
						switch ( Board.cellFlag( col, row, side ) & ~8 )
						{
							case 1:
							case 2:
								if ( !( Board.sideReady[ side ] ) )
									color = 0x35AEEF;
								break;
							case 3:
								color = 0xADE1FF;
								break;

							case 5:
								color = 0xFF7E20;
								break;

							case 6:
								color = 0xA73503;
								break;

							default:
								break;
						}

						if ( color != -1 )
							Graphics.fillColorRect( x, y, 17, 17, color );
						x += 18;
					}
					y += 18;
				}
			}
		}

		drawHighlights( originX, originY, 3 );
		drawOverlays();

		drawCells();

		drawStatus();
	}

	/**
	 * Draws the current selection at its offset: a column and row box for kind 57, one bounding
	 * box when bit 0x10 is set, or else a box per shape cell.
	 */
	private static void drawCells()
	{
		final int index = Board.currentIndex();
		final int action = Board.kinds[ index ];

		if (  ( Board.hasSelection() ) && ( action != -1 ) )
		{
			// Board.viewFlags is used as the board id here, so its low bit picks the upper or
			// lower board.
			computeRect( rect, Board.viewFlags );
			final int shapeX = rect[ 0 ] + origin[ 0 ] + MathUtil.toPixels( currentOffsets[ 5 ] );
			final int shapeY = rect[ 1 ] + origin[ 1 ] + MathUtil.toPixels( currentOffsets[ 6 ] );

			final byte[] shape = Board.shapes[ index ];

			final boolean advancing = ( Board.timers[ index ] > 0 );

			final byte x = shape[ 0 ];
			final byte y = shape[ 1 ];

			// Kind 57 marks a full-height column 19 pixels wide and an 11x11 box inset 4 pixels at
			// the row; on the last row the box moves up 1 pixel.
			if ( action == 57 )
			{
				int ox = rect[ 0 ] + origin[ 0 ];
				int oy = rect[ 1 ] + origin[ 1 ];

				int hx = ox + ( x * 18 );
				drawBox( advancing, hx, oy, 19, Board.rows * 18, 0xffffff, 0xC43C12, 0 );

				oy += y * 18;
				oy += 4;
				if ( y == Board.rows - 1 )
					oy--;
				drawBox( advancing, hx + 4, oy, 11, 11, 0xffffff, 0xC43C12, 0 );
				return;
			}

			if ( ( action & 0x10 ) != 0 )
			{
				drawBox( advancing, shapeX + ( shape[ 4 ] - x ) * 18, shapeY + ( shape[ 6 ] - y ) * 18, ( 1 + shape[ 5 ] - shape[ 4 ] ) * 18 + 1, ( 1 + shape[ 7 ] - shape[ 6 ] ) * 18 + 1, 0xffffff, 0xC43C12, 0 );
				return;
			}

			// Cell pairs start at byte 8; each box is white when the cell is open on the move
			// layer and not blocked, and the other colour otherwise, and cells that are not
			// visible are skipped.
			int idx = 8;
			final int count = shape[ 2 ];
			for ( int k = 0; k < count; k++ )
			{
				final byte cx = shape[ idx++ ];
				final byte cy = shape[ idx++ ];

				final int px = shape[ 0 ] + cx;
				final int py = shape[ 1 ] + cy;

				final int layer = ( Board.moveTimer == 0 ) ? 0 : 1;

				final boolean active = ( Board.isOpen( px, py, layer ) && !Board.isBlocked( px, py, Board.activeSide() ) );

				if ( Board.isVisible( px, py ) )
					drawBox( active, shapeX + ( cx * 18 ), shapeY + ( cy * 18 ), 19, 19, 0xffffff, 0xC43C12, 0 );
			}
		}
	}

	/**
	 * The bottom-bar content depends on the move timer; the message is drawn last so it lies over
	 * the top bar.
	 */
	private static void drawStatus()
	{
		drawDivider( layout[ 15 ], layout[ 18 ] );
		if ( Board.moveTimer != 0 )
		{
			final int count = Board.slotCounts[ ( Board.currentIndex() << 1 ) + 1 ];
			final int peerBid = Board.slotCounts[ ( Board.currentIndex() << 1 ) ];

			final int h = 7;

			// Example: count 3 gives w = 4 * 7 + 2 * 2 = 32 and a total of 54, centred; pips are 9
			// pixels apart, then 7 more pixels to image 13.
			int w = ( ( ( count + 1 ) * 7 ) + ( ( count - 1 ) * 2 ) );
			final int totalWidth = w + 22;
			final int totalHeight = layout[ 18 ];

			int x = ( GameCanvas.width - totalWidth ) >> 1;
			int y = GameCanvas.height - totalHeight + ( ( totalHeight - h ) >> 1 );

			for ( int i = 0; i < count; i++ )
			{
				Graphics.drawImage( 12, x, y );
				int color = 0x606060; 

				// Pips with an index below peerBid are filled black, the others gold.
				if ( i < peerBid )
					color = 0; 
				else
				{
					if ( i < count )
						color = 0xF1BF40; 
				}
				Graphics.fillColorRect( x + 2, y + 2, 3, 3, color );
				x += 7 + 2;
			}

			x += 7;
			Graphics.drawImage( 13, x, y );

			w = MathUtil.toPixels( currentOffsets[ 11 ] );
			Graphics.fillColorRect( x + 2, y + 2, w, 3, ( Board.sizes[ Board.currentIndex() ] >= 5 ) ? 0xFFA680 : 0xAE2C03 );

			int iconX = GameCanvas.width - 31;
			int iconY = 0;
			int iconIndex = 32;

			// A board that is not ready draws frame 2 of image 26 at the top right and moves the
			// next icon right and down; a ready one uses image 27 instead of 32.
			if ( !( Board.sideReady[ Board.sideIndex() ] ) )
			{
				final int height = Graphics.images[ 26 ].getHeight();
				Graphics.drawFrame( 26, 18, height, 2, iconX, 0 );
				iconX += 12;
				iconY = height - 8;
			}
			else
				iconIndex = 27;

			final Image icon = Graphics.images[ iconIndex ];
			if ( icon != null )
			{
				Graphics.drawImage( iconIndex, iconX, iconY );
				iconX += icon.getWidth() - 6;
				iconY += icon.getHeight() - 8;
			}

			// The level of the active side picks the frame, drawn after the icon's size shifts the
			// position.
			Graphics.drawFrame( 28, 6, 8, Board.levelOf( Board.activeSide() ), iconX, iconY );
		}
		else
		{
			
			// With no move running, the label box shows only for a selection on current type 6.
			if ( Board.hasSelection() && GameCanvas.model.currentType() == 6 )
			{
				int x = ( GameCanvas.width - layout[ 6 ] ) >> 1;
				int y = GameCanvas.height - layout[ 8 ];
				Graphics.drawImage( 1, x, y - 7 );

				Graphics.drawText( GameCanvas.labels[ 14 ], x + layout[ 6 ] - layout[ 0 ], y - ( Graphics.fontHeight >> 1 ), 1 );
			}
		}
		drawMessage();
	}

	/**
	 * The top bar is a bordered box above a 2-pixel light line, and the bottom bar mirrors it; a
	 * height of 0 skips that bar.
	 */
	private static void drawDivider( int topHeight, int bottomHeight )
	{
		final int dividerY = GameCanvas.height - bottomHeight;
		final int sepWidth = 2;
		if ( topHeight > 0 )
		{
			Sprite.drawBorder( Graphics.gfx, 0, 0, GameCanvas.width, topHeight - sepWidth, 0xE38B38, 0xB15C10, 2 );
			Graphics.fillColorRect( 0, topHeight - sepWidth, GameCanvas.width, sepWidth, 0xF1D8BA );
		}
		if ( bottomHeight > 0 )
		{
			Graphics.fillColorRect( 0, dividerY, GameCanvas.width, sepWidth, 0xF1D8BA );
			Sprite.drawBorder( Graphics.gfx, 0, dividerY + sepWidth, GameCanvas.width, bottomHeight - sepWidth, 0xB15C10, 0xE38B38, 2 );
		}
	}

	/**
	 * x is half the space left beside the showing line's width in layout[2]; y centres text in the
	 * board top bar less its 2-pixel line.
	 */
	private static void drawMessage()
	{
			if ( messageLines != null )
			{
				final int w = GameCanvas.width - layout[ 2 ];
				int x = w >> 1;
				final int y = ( layout[ 15 ] - 2 - Graphics.fontHeight ) >> 1;
				Graphics.drawText( messageLines[ lineIndex ], x, y, 1 );
			}
	}

	/**
	 * Interior lines run every step from the first step past the edge; then the top and left edges
	 * and one pixel at the bottom-right corner are drawn.
	 */
	private static void drawGrid( final int[] rect, final int hstep, final int vstep, final int color )
	{
		final int x1 = rect[ 0 ];
		final int x2 = x1 + rect[ 2 ] - 1;
		final int y1 = rect[ 1 ];
		final int y2 = y1 + rect[ 3 ] - 1;
		Graphics.gfx.setColor( color );
		for ( int x = x1 + hstep; x <= x2; x += hstep )
			Graphics.gfx.fillRect( x, y1, 1, y2 - y1 );
		for ( int y = y1 + vstep; y <= y2; y += vstep )
			Graphics.gfx.fillRect( x1, y, x2 - x1, 1 );
		Graphics.gfx.fillRect( rect[ 0 ], rect[ 1 ], rect[ 2 ], 1 );
		Graphics.gfx.fillRect( rect[ 0 ], rect[ 1 ], 1, rect[ 3 ] );
		Graphics.gfx.fillRect( rect[ 0 ] + rect[ 2 ] - 1, rect[ 1 ] + rect[ 3 ] - 1, 1, 1 );
	}

	/**
	 * Map view: the camera is the negated current offset, shifted down by the top bar; dirty bit 1
	 * repaints the map and bit 0 the bars.
	 */
	public static final void drawBoard()
	{
		int mapH = GameCanvas.height - layout[ 12 ] - layout[ 14 ];
		final int cameraX = -MathUtil.toPixels( currentOffsets[ 7 ] ); 
		final int cameraY = -MathUtil.toPixels( currentOffsets[ 8 ] ) + layout[ 12 ]; 
		final int viewLimitX = Graphics.viewWidth;
		final int viewLimitY = Graphics.viewHeight - layout[ 14 ];

		// When only the map is repainted, the clip keeps it out of the bars.
		final boolean renderMap = ( GameCanvas.dirtyFlags & 2 ) != 0;
		final boolean renderUI = ( GameCanvas.dirtyFlags & 1 ) != 0;

		if ( !renderUI )
			Graphics.setClip( 0, layout[ 12 ], GameCanvas.width, mapH );

		if ( renderMap )
		{
			boolean clearScreen = false;
			Graphics.setColor( 0xFF0000 );
			// The background is cleared only when the map does not cover the view, for example
			// cameraX 8 leaves an 8-pixel strip on the left.
			if ( ( cameraX > 0 ) || ( cameraY > layout[ 12 ] ) )
				clearScreen = true;
			else
			if ( ( cameraX + 161 ) < Graphics.viewWidth )
				clearScreen = true;
			else
			if ( ( cameraY + 193 ) < viewLimitY )
				clearScreen = true;
			if ( clearScreen )
				Graphics.fillGradient( 0xBB7722, 0xA34411 );
		}
		
		if ( renderMap )
		{
			// Zero item frame sizes mean computeLayout has not yet run for the map, so it is run
			// here before the sizes are used.
			if ( layout[ 21 ] == 0 || layout[ 22 ] == 0 )
		  computeLayout();

			Graphics.setClip( 0, layout[ 12 ], GameCanvas.width, mapH );

			// At most 5 by 6 tiles, stopping early once past the view limits.
			for ( int y = cameraY, j = 0; j < 6 && y < viewLimitY; y += 32, j++ )
				for ( int x = cameraX, i = 0; i < 5 && x < viewLimitX; x += 32, i++ )
				{
					final int bgCol = ( Level.isSolved( i, j ) ) ? ( 0x35AEEF ) : ( 0xC1DEED );

					Graphics.fillColorRect( x, y, 32, 32, bgCol );
				}

			// Corner buttons are drawn before cell icons and grid lines, so those paint over them.
			for ( int i = 0; i < levelbuttons.length; i++ )
				Graphics.drawImage( levelbuttons[ i ][ 2 ], levelbuttons[ i ][ 0 ] + cameraX, levelbuttons[ i ][ 1 ] + cameraY );

			for ( int y = cameraY, j = 0; j < 6 && y < viewLimitY; y += 32, j++ )
				for ( int x = cameraX, i = 0; i < 5 && x < viewLimitX; x += 32, i++ )
					drawCell( x, y, i, j );

			Graphics.gfx.setColor( 0x335B70 );
			for ( int y = 0; y <= 193; y += 32 )
				Graphics.gfx.fillRect( cameraX, cameraY + y, 161, 1 );
			for ( int x = 0; x <= 161; x += 32 )
				Graphics.gfx.fillRect( cameraX + x, cameraY, 1, 193 );

			if ( layout[ 21 ] > 0 )
			{
				// List 1 is drawn first, so list 0 items end up on top; an item is drawn only with
				// bit 0 of byte 9 set.
				for ( int j = 1; j >= 0; j-- )
					for ( int i = 0; i < Level.itemCounts[ j ]; i++ )
					{
						final byte[] item = Level.items[ j ][ i ];
						if ( ( item[ 9 ] & 1 ) != 0 )
						{

							int x = cameraX + item[ 0 ] * 32;
							int y = cameraY + item[ 1 ] * 32; 

							// While sliding, each item moves by its direction in bytes 6 and 7
							// times the slide amount over a 32-pixel step.
							if ( Level.slide != 0 )
							{
								if ( item[ 6 ] != 0 )
									x += MathUtil.toPixels( Level.slide * item[ 6 ] * 32 );

								if ( item [ 7 ] != 0 )
									y += MathUtil.toPixels( Level.slide * item[ 7 ] * 32 );
							}

							// Value 13 or more gives column 0, 6 to 12 column 1, below 6 column 2;
							// list 0 adds 3, so value 7 in list 0 uses column 4.
							int col = 0;
							if ( item[ 8 ] >= 13 )
								col = 0;
							else
								if ( item[ 8 ] >= 6 )
								col = 1; 
								else
								col = 2; 

							if ( j == 0 )
								col += 3;

							// Centres the frame in the 32-pixel tile.
							x += ( 32 - layout[ 21 ] ) / 2;
							y += ( 32 - layout[ 22 ] ) / 2;

							Graphics.drawFrame( 22, layout[ 21 ], layout[ 22 ], col, x, y );
						}
					}
			}
			
			// The player is drawn only when no slide is running; goal -1 gives a plain box,
			// otherwise a dot towards each neighbour that is in bounds.
			if ( Level.slide == 0 )
			{
				final int playerX = cameraX + MathUtil.toPixels( currentOffsets[ 9 ] );
				final int playerY = cameraY + MathUtil.toPixels( currentOffsets[ 10 ] );

				if ( Level.goal == -1 )
					drawBox( true, playerX, playerY, 33, 33, 0xffffff, 0xC43C12, 1 );
				else
				{
					boolean collision = false;
					if ( Level.isWalkable( Level.playerCell[ 0 ], Level.playerCell[ 1 ] ) || Level.flagAt( Level.playerCell[ 0 ], Level.playerCell[ 1 ], 32 ) != -1 )
						collision = true;
					for ( int i = 0; i < arrowTable.length; i += 3 )
					{
						final int dirX = arrowTable[ i + 0 ];
						final int dirY = arrowTable[ i + 1 ];
						final int tx = Level.playerCell[ 0 ] + dirX;
						final int ty = Level.playerCell[ 1 ] + dirY;
						if ( !Level.inBounds( tx, ty ) )
							continue;
						int add = 0;
						int color = 0xFFC106;
						if ( !collision && Level.isDanger( 0, tx, ty ) )
						{
							// A dangerous neighbour pulses: add runs 0 to 9 over 500 ticks, so at
							// ticks 1250 add is 5 and the dot sits 32 * 60 / 100 = 19 pixels out
							// instead of 17.
							add = 10 * ( ticks % 500 ) / 500;
							color = 0x58972E;
						}
						int x = playerX + dirX * 32 * ( 55 + add ) / 100;
						int y = playerY + dirY * 32 * ( 55 + add ) / 100;
						Graphics.fillCircle( x + 16, y + 16, 5, 0xffffff, arrowTable[ i + 2 ] );
						Graphics.fillCircle( x + 16, y + 16, 3, color, arrowTable[ i + 2 ] );
					}
				}
			}
		}
		
		// Bars are drawn on the whole screen; the message is left out for current type 26.
		if ( renderUI )
		{
			Graphics.resetClip();

			final int infoH = layout[ 14 ];
			drawDivider( layout[ 12 ], infoH );

			final int statusTop = GameCanvas.height - infoH;

			if ( GameCanvas.model.currentType() != 26 )
				drawMessage();

			if ( remainingText == null || progressText == null )
				updateCounters();

			// The two counter texts are centred as one group with 10 pixels between; widths 12 and
			// 18 on a 240-pixel screen give coinX 100 and progress at 122.
			int coinW = layout[ 10 ] + layout[ 11 ] + 10;
			int coinX = ( GameCanvas.width - coinW ) >> 1;
			final int coinEndX = coinX + coinW - layout[ 11 ];
			Graphics.drawText( remainingText, coinX, statusTop + ( ( infoH - Graphics.fontHeight ) >> 1 ), 1 );
			Graphics.drawText( progressText, coinEndX, statusTop + ( ( infoH - Graphics.fontHeight ) >> 1 ), 1 );
		}
	}

	/**
	 * Draws a tile's own icon from byte 4 of cellInfo, centred, then a frame from image 23 chosen
	 * by the flag found for mask 48.
	 */
	private static void drawCell( final int destX, final int destY, int x, int y )
	{
		byte icon = Level.cellInfo[ y ][ x ][ 4 ];

		if ( ( ( icon > 0 ) ) && ( Graphics.images[ icon ] != null ) )
		Graphics.drawImageAnchored( icon, destX + 16, destY + 16, 3, 0 );
		
		int frame = -1;
    // The flag's high bits index Level.tiles for the frame offset; bit 0x20 gives frame 4 at (4,
    // 4), bit 0x10 frame 2 or 3 with bit 0x40, and otherwise no frame.
    int f = Level.flagAt( x, y, 48 );
    if (f != -1)
    {
      int itemType = f >> 8;
      int ix = Level.tiles[itemType][4];
      int iy = Level.tiles[itemType][5];

      if ((f & 0x20) != 0)
      {
        frame = 4; 
        ix = 4;
        iy = 4;
      }
      else
      if ((f & 0x10) != 0)
      {
        frame = 2;
        if ((f & 0x40) != 0)
          frame++;
      }

      if (frame != -1)
        Graphics.drawFrame(23, 19, 19, frame, destX + ix, destY + iy);
    }
	}

	/**
	 * Draws a plus sign as two bars fitting a 3 * size square inside a 17-pixel cell; size 4 gives
	 * pad 1 + ((17 - 12) >> 1) = 3.
	 */
	private static void drawCross( final int x, final int y, final int size, final int outlineColor, final int fillColor )
	{
		final int pad = 1 + ( ( 17 - 3 * size ) >> 1 );
		final int destX = x + pad;
		final int destY = y + pad;

		for ( int i = 0; i < 2; i++ )
		{
			final int inset = ( i == 0 ) ? ( 0 ) : ( 1 );
			final int color = ( i == 0 ) ? ( outlineColor ) : ( fillColor );

			// The second pass is inset 1 px, so outlineColor remains as an outline.
			Graphics.fillColorRect( destX + size + inset, destY + inset, size - ( 2 * inset ), ( 3 * size ) - ( inset * 2 ), color );
			Graphics.fillColorRect( destX + inset, destY + size + inset, ( 3 * size ) - ( inset * 2 ), size - ( 2 * inset ), color );
		}
	}

	/**
	 * Writes the shared rect, so a caller's earlier rect values are lost.
	 */
	private static void drawBox( final boolean advancing, final int x, final int y, final int width, final int height, final int enabledColor, final int disabledColor, final int anchor )
	{
		final int color = advancing ? enabledColor : disabledColor;
		rect[ 0 ] = x;
		rect[ 1 ] = y;
		rect[ 2 ] = width;
		rect[ 3 ] = height;
		Graphics.drawRect( rect, color, anchor, 3 );
	}

	/**
	 * Draws size frames 18 pixels apart, bottom-aligned: frame 0 at the start, 2 at the end, 1
	 * between, and only frame 0 when size is 1.
	 */
	private static void drawEdge( int x, int y, int size, int orientation, boolean flip )
	{
		for ( int i = 0; i < size; i++ )
		{
			int frame;
			if ( i == 0 )
				frame = 0;
			else
			if ( i == ( size - 1 ) )
				frame = 2;
			else
				frame = 1;

			final int w = Graphics.images[ 25 ].getWidth();
			// A sheet wider than three 18-pixel frames holds a second set, used when flip is true.
			if ( ( w > 54 ) && ( flip ) ) 
				frame += 3; 

			if ( orientation == 0 ) 
			{
				final int h = Graphics.images[ 25 ].getHeight();
				Graphics.drawFrame( 25, 18, h, frame, x, y + 18 - h );
				x += 18;
			}
			else
			{
				final int h = Graphics.images[ 26 ].getHeight();
				Graphics.drawFrame( 26, 18, h, frame, x, y + 18 - h );
				y += 18;
			}
		}
	}

	/**
	 * Cell bytes: 0-1 grid position, 2 span index, 3 orientation, 4 flags. A board that is not
	 * ready gets the edge strip; otherwise segments are drawn, then joints over them.
	 */
	private static void drawWall( int x, int y, int side, int idx, boolean swapOwnership )
	{
		final int count = Board.cells[ side ][ idx ][ 2 ];
		final int orientation = Board.cells[ side ][ idx ][ 3 ];
		final int flags = Board.cells[ side ][ idx ][ 4 ];

		if ( swapOwnership )
		{
			drawEdge( x, y, Board.spans[ count ][ 1 ], orientation, false );
			return;
		}

		final int nb = Board.spans[ count ][ 1 ];
		int frame;

		final boolean selected = ( ( flags & 0x10000 ) != 0 );

		for ( int f = 0; f < 2; f++ )
		{
			// each pass starts again at the wall's origin
			int px = x;
			int py = y;

			if ( f == 0 )
			{
				int code = 0;
				for ( int i = 0; i < nb; i++ )
				{
					if ( i == 0 )
						frame = 0;
					else
					if ( i == ( nb - 1 ) )
						frame = 2;
					else
						frame = 1;

					if ( orientation == 0 )
					{
						code = 8;
						int w = Graphics.images[ code ].getWidth() / 3;
						int h = Graphics.images[ code ].getHeight();
						Graphics.drawFrame( code, w, h, frame, px + ( 18 - w ) / 2, py + 18 - h );
						px += 18;
					}
					else
					{
						code = 9;
						int w = Graphics.images[ code ].getWidth() / 3;
						final int h = Graphics.images[ code ].getHeight();
						Graphics.drawFrame( code, w, h, frame, px + ( 18 - w ) / 2, py + 18 - h );
						py += 18;
					}
				}
			}
			else
			{
				// one bit per joint, highest first
				int test = 8;
				// The test bit is 8, 4, 2, 1 and then 0, so any joint after the fourth always gets
				// frame 2.
				for ( int i = 0; i < nb - 1; i++ )
				{
					frame = ( selected ) ? 1 : 0;
					if ( ( flags & test ) == 0 )
						frame = 2;
					test >>= 1;

					if ( orientation == 0 )
					{
						int code = 10;
						int w = Graphics.images[ code ].getWidth() / 3;
						int h = Graphics.images[ code ].getHeight();
						px += 18;
						Graphics.drawFrame( code, w, h, frame, px - 5, py + 11 - h );
					}
					else
					{
						int code = 11;
						int w = Graphics.images[ code ].getWidth() / 3;
						int h = Graphics.images[ code ].getHeight();
						py += 18;
						Graphics.drawFrame( code, w, h, frame, px + 1, py + 10 - h );
					}
				}
			}
		}
	}

	/**
	 * Draws the highlight list as grey rounded rectangles on the active board, clipped 1 pixel
	 * inside its edges and restored afterwards.
	 */
	private static void drawHighlights( int x, int y, int anchor )
	{
		final int size = highlights.size();

		Graphics.gfx.setColor( 0xA8A8A7 );

		for ( int i = 0; i < 2; i++ )
		{
			final int side = i + ( Board.side << 1 );
			if ( side == activeSide )
			{
				Graphics.pushClip();
				computeRect( rect, side );
				final int offsetX = x + rect[ 0 ];
				final int offsetY = y + rect[ 1 ];
				Graphics.clipRect( offsetX + 1, offsetY + 1, rect[ 2 ] - 1, rect[ 3 ] - 1 );
				for ( int j = 0; j < size; j++ )
				{
					final int[] highlight = (int[]) highlights.elementAt( j );
					Graphics.gfx.fillRoundRect( offsetX + highlight[ 1 ], offsetY + highlight[ 2 ], highlight[ 4 ], highlight[ 5 ], 18, 18 );
				}
				Graphics.popClip();
			}
		}
	}

	/**
	 * Rebuilds the wall order when needed, draws visible walls in that order, then markers and
	 * dimmed cells, and resets the clip that drawBoardLayer set.
	 */
	private static void drawOverlays()
	{
		if ( order == null )
		{
			int count = MathUtil.sum( Board.sideCounts );
			final int[] map = new int[ count ];
			final int[] dst = new int[ count ];
			int n = 0;
			for ( int side = 0; side < 2; side++ )
			{
				final int sideCount = Board.sideCounts[ side ];
				for ( int i = 0; i < sideCount; i++ )
				{
					// The key is (y << 8) + x, so rows sort top first and then left to right: (3,
					// 1) has key 259 and sorts before (0, 2) at 512. Packing assumes x and the
					// index below 256.
					map[ n ] = ( Board.cells[ side ][ i ][ 1 ] << 8 ) + Board.cells[ side ][ i ][ 0 ];
					dst[ n ] = ( side << 8 ) + i;
					n++;
				}
			}
			MathUtil.sort( map, dst, 0, count - 1 );
			order = dst;
		}

		// The pass equal to Board.side gets the odd board id, so sideIds is indexed by the wall's
		// side.
		for ( int i = 0; i < 2; i++ )
		{
			int side = Board.side << 1;
			if ( i == Board.side )
				side++;
			computeRect( rect, side );
			sideIds[ i ] = side;
			sideOrigins[ i ][ 0 ] = origin[ 0 ] + rect[ 0 ];
			sideOrigins[ i ][ 1 ] = origin[ 1 ] + rect[ 1 ];
		}

		// -1 makes the first nextEntry return entry 0; the loop stops at its -1.
		iterIndex = -1;
		int rowY = nextEntry();
		while ( rowY >= 0 )
		{
			int side = sideIds[ iterSide ];
			if ( side == activeSide )
			{
				int id = iterWall;
				final int flags = Board.cells[ iterSide ][ id ][ 4 ];
				// A wall shows on the player's own side unless flag 0x10 is set, or on either side
				// with flag 0x80 while an alert is pending.
				final boolean show = ( ( ( flags & 0x10 ) == 0 ) && ( iterSide == Board.side ) ) || ( ( alertPending ) && ( ( flags & 0x80 ) != 0 ) );
				if ( show )
				{
					final int mx = sideOrigins[ iterSide ][ 0 ];
					final int my = sideOrigins[ iterSide ][ 1 ];
					drawWall( mx + ( Board.cells[ iterSide ][ id ][ 0 ] * 18 ), my + ( Board.cells[ iterSide ][ id ][ 1 ] * 18 ), iterSide, id, !( Board.sideReady[ side ] ) );
				}
			}
			rowY = nextEntry();
		}

		final int offsetX = origin[ 0 ];
		final int offsetY = origin[ 1 ];
		// Markers are triples {x, y, board id}; id -1 or another board is skipped.
		for ( int i = 0; i < Board.markers.length; i += 3 )
		{
			final int markerSide = Board.markers[ i + 2 ];
			if ( ( markerSide == -1 ) || ( markerSide != activeSide ) )
				continue;
			computeRect( rect, markerSide );
			drawCross( offsetX + rect[ 0 ] + ( Board.markers[ i + 0 ] * 18 ), offsetY + rect[ 1 ] + ( Board.markers[ i + 1 ] * 18 ), 4, 0, 0xffffff );
		}

		for ( int i = 0; i < 2; i++ )
		{

			int side = i + ( Board.side << 1 );
			if ( side != activeSide )
				continue;
			computeRect( rect, side );
			rect[ 0 ] += offsetX;
			rect[ 1 ] += offsetY;

			final int dimX = ( 18 - Graphics.images[ 31 ].getWidth() ) >> 1;
			final int dimY = ( 18 - Graphics.images[ 31 ].getHeight() ) >> 1;

			int y = rect[ 1 ];
			for ( int row = 0; row < Board.rows; row++ )
			{
				int x = rect[ 0 ];
				for ( int col = 0; col < Board.cols; col++ )
				{
					// Needs the flag to be exactly 5, so unlike the grid fill a set bit 8 stops
					// the dim image.
					if ( Board.cellFlag( col, row, side ) == 5 )
						Graphics.drawImage( 31, x + dimX, y + dimY );
					x += 18;
				}
				y += 18;
			}
		}

		Graphics.resetClip();
	}

	/**
	 * Returns the next wall's row in pixels, or -1 once every entry is used; callers test only the
	 * sign.
	 */
	private static int nextEntry()
	{
		if ( ( iterIndex + 1 ) < order.length )
		{
			iterIndex++;
			iterSide = order[ iterIndex ] >> 8;
			iterWall = order[ iterIndex ] & 0xff;
			return Board.cells[ iterSide ][ iterWall ][ 1 ] * 18;
		}
		return -1;
	}

	private static void clearOrder()
	{
		order = null;
	}

	/**
	 * Copies flag byte 4 of each wall into cellFlags.
	 */
	private static void copyCellFlags()
	{
		for ( int j = 0; j < 2; j++ )
		{
			int max = Board.sideCounts[ j ];
			for ( int i = 0; i < max; i++ )
				cellFlags[ j ][ i ] = Board.cells[ j ][ i ][ 4 ];
		}
	}

	/**
	 * Skipped until images exist, since text widths need them; progress is shown as goals left out
	 * of 3, so 1 completed gives 2/3.
	 */
	public static final void updateCounters()
	{
		if ( Graphics.images != null )
		{
			remainingText = Integer.toString( Level.remainingCount() );
			layout[ 10 ] = Graphics.textWidth( remainingText, 1 );

			final int remainingGoals = 3 - Level.completed;
			progressText = remainingGoals + "/" + 3;
			layout[ 11 ] = Graphics.textWidth( progressText, 1 );
		}
	}

	/**
	 * On a board that is not live the message never expires; null or empty text clears the message
	 * instead.
	 */
	public static final void show( String message, int duration )
	{
		if ( !Board.isLive() )
			duration = 0;

		if ( message == null || message.length() == 0 )
		{
			clearMessage();
			return;
		}

		int width = Graphics.textWidth( message, 1 );
		if ( width <= layout[ 1 ] )
			messageLines = new String[] { message };
		else
		{
			// Wrapping leaves room for the hyphen label, which is appended to every line but the
			// last so each line stays within layout[1].
			final int hyphenWidth = Graphics.textWidth( GameCanvas.labels[ 13 ], 1 );
			messageLines = Graphics.wrapText( message, layout[ 1 ] - hyphenWidth, 1 );
			for ( int i = 0; i < messageLines.length - 1; i++ )
				messageLines[ i ] = new StringBuffer().append( messageLines[ i ] ).append( GameCanvas.labels[ 13 ] ).toString();
		}

		GameHud.message = message;
		nextLineTime = 0;
		lineIndex = -1;
		messageExpiry = ( duration == 0 ) ? ( 0 ) : ( ticks + duration );
		advanceMessage();
	}

	/**
	 * Expiry is checked before rotation, so an expired message is not advanced; either change
	 * marks the bars dirty.
	 */
	private static final void advanceMessage()
	{
		boolean refresh = false;
		if ( messageLines != null && messageExpiry > 0 && ticks >= messageExpiry )
		{
			clearMessage();
			refresh = true;
		}
		// Lines rotate every 1200 ticks and wrap, so three lines show 0, 1, 2, 0.
		if ( messageLines != null && ticks >= nextLineTime )
		{
			lineIndex = MathUtil.wrap( lineIndex + 1, messageLines.length );
			nextLineTime = ticks + 1200;
			layout[ 2 ] = Graphics.textWidth( messageLines[ lineIndex ], 1 );
			refresh = true;
		}
		if ( refresh )
			GameCanvas.dirtyFlags |= 1;
	}

	/**
	 * dims holds n positions then n sizes. Per axis with limits null it resizes to the bound,
	 * centred on the old centre. Otherwise it grows dims to also cover limits plus padding; if
	 * that union exceeds the bound it takes the bound, centred, then pulls it inside the union.
	 */
	private static void fitRects( int[] dims, int[] limits, int[] bounds, int[] extraDims )
	{
		final int dimsCount = dims.length >> 1;

		final int extraDimsLength = ( extraDims != null ) ? ( extraDims.length ) : ( 0 );

		for ( int i = 0; i < dimsCount; i++ )
		{
			int padding1 = 0;
			int padding2 = 0;

			if ( extraDims != null )
			{
				// One pad for every axis, one per axis, or else a before and after pair per axis.
				if ( extraDimsLength == 1 )
					padding1 = padding2 = extraDims[ 0 ];
				else
				if ( extraDimsLength == dimsCount )
					padding1 = padding2 = extraDims[ i ];
				else
				{
					padding1 = extraDims[ i << 1 ];
					padding2 = extraDims[ ( i << 1 ) + 1 ];
				}
			}

			if ( limits == null )
			{
				dims[ i ] += ( ( dims[ i + dimsCount ] - bounds[ i ] ) >> 1 );
				dims[ i + dimsCount ] = bounds[ i ];
			}
			else
			{
				// A zero size starts at the centre of the limits; a size already at or above the
				// bound leaves that axis unchanged.
				if ( dims[ i + dimsCount ] == 0 )
					dims[ i ] = limits[ i ] + ( limits[ i + dimsCount ] >> 1 );
				else
				if ( dims[ i + dimsCount ] >= bounds[ i ] )
					continue;
				final int min = MathUtil.min( dims[ i ], limits[ i ] - padding1 );
				final int max = MathUtil.max( dims[ i ] + dims[ i + dimsCount ], limits[ i ] + limits[ i + dimsCount ] + padding2 );
				final int rangeNew = max - min;
				// Example: union -4 to 165 (169 wide) in a 128-wide bound from x 64 width 32: x
				// becomes 64 - 48 = 16, width 128, which already lies inside the union.
				if ( rangeNew > bounds[ i ] )
				{
					dims[ i ] += ( dims[ i + dimsCount ] - bounds[ i ] ) >> 1;
					dims[ i + dimsCount ] = bounds[ i ];
					if ( min > dims[ i ] )
						dims[ i ] = min;
					else
					if ( max < ( dims[ i ] + dims[ i + dimsCount ] ) )
						dims[ i ] = max - dims[ i + dimsCount ];
				}
				else
				{
					dims[ i ] = min;
					dims[ i + dimsCount ] = rangeNew;
				}
			}
		}
	}

	/**
	 * The tag is stored third to last, at index 3, not in argument order.
	 */
	private static final void addHighlight( final int tag, final int type, final int x, final int y, final int width, final int height )
	{
		final int[] data = new int[ 6 ];
		data[ 0 ] = type;
		data[ 1 ] = x;
		data[ 2 ] = y;
		data[ 3 ] = tag;
		data[ 4 ] = width;
		data[ 5 ] = height;
		highlights.addElement( data );
	}

	/**
	 * Rebuilt only when all four boards are ready; otherwise the list stays empty.
	 */
	private static final void collectHighlights()
	{
		highlights.setSize( 0 );

		for ( int i = 0; i < 4; i++ )
			if ( !Board.sideReady[ i ] )
				return;

		final int endX = -Board.viewBounds[ 0 ] + Board.viewBounds[ 4 ];
		final int endY = -Board.viewBounds[ 1 ] + Board.viewBounds[ 5 ];
		// Scans every view cell that can start a 2x2 block of equal state 1 or 2, then extends it
		// right along its two rows and down along its two columns.
		for ( int y = -Board.viewBounds[ 1 ]; y < endY - 1; y++ )
			for ( int x = -Board.viewBounds[ 0 ]; x < endX - 1; x++ )
			{
				int state = Board.cellState( x, y, Board.viewFlags, false );
				if ( ( ( state != 1 ) && ( state != 2 ) ) || ( Board.cellState( x + 1, y, Board.viewFlags, false ) != state ) || ( Board.cellState( x, y + 1, Board.viewFlags, false ) != state ) || ( Board.cellState( x + 1, y + 1, Board.viewFlags, false ) != state ) )
					continue;

				// extend the 2x2 block as far as it goes in each direction
				int width = 2;
				int height = 2;
				for ( ; ( Board.cellState( x + width, y, Board.viewFlags, true ) == state ) && ( Board.cellState( x + width, y + 1, Board.viewFlags, true ) == state ); width++ )
				{

				}

				for ( ; ( Board.cellState( x, y + height, Board.viewFlags, true ) == state ) && ( Board.cellState( x + 1, y + height, Board.viewFlags, true ) == state ); height++ )
				{

				}

				final int offsetX = x * 18;
				final int offsetY = y * 18;
				// Two bars inset 4 pixels: a block at (1, 1) of width and height 2 gives both as
				// 28x28 at (22, 22).
				addHighlight( 0, 0, offsetX + 4, offsetY + 4, width * 18 - 8, 28 );
				addHighlight( 0, 0, offsetX + 4, offsetY + 4, 28, height * 18 - 8 );
			}
	}

	/**
	 * Board rectangle in pixels, without the extra grid-line pixel that callers add.
	 */
	private static final void computeRect( int[] rect, final int id )
	{
		// An odd id places the board below the even one with a 2-row gap: 8 rows give y = 10 * 18
		// = 180.
		final int dy = ( id & 0x01 ) != 0 ? ( Board.rows + 2 ) : 0;
		rect[ 0 ] = 0;
		rect[ 1 ] = dy * 18;
		rect[ 2 ] = Board.cols * 18;
		rect[ 3 ] = Board.rows * 18;
	}
}
