/*
 * Plays puzzle mode through one game shared by seven tests that run in name order, so progress
 * from one test, such as level 1 won, is still there in later ones. Keys go through the helpers,
 * and results are read from the board's and the MIDlet's fields.
 */
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Puzzle mode: the level select, playing level 1 to a win and level 2 to a loss, cancelling a
 * path, the in-game menu and the progress that a won block opens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleModeTest extends Game {

	/** Level 1's winning path from the centre (3,2): to (4,1), start, down twice, left, end. */
	static final int[] WIN_LEVEL_1 = {RIGHT, UP, FIRE, DOWN, DOWN, LEFT};

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	/** Enters puzzle mode, pages right and plays that page. */
	private static PuzzleCanvas play(int page) throws Exception {
		// Enters from the main menu, so the caller must first leave the board screen; FIRE on an
		// open page switches screenState from 0, the level select, to 1, the board.
		PuzzleCanvas board = enter(1);
		for (int i = 0; i < page; i++)
			press(RIGHT);
		press(FIRE);
		Assert.assertEquals(1, getInt(board, "screenState"));
		return board;
	}

	private static void leave() throws Exception {
		press(SOFT_RIGHT);
		waitForScreen(MenuCanvas.class);
	}

	@Test
	public void test1LevelSelectPagesAndLocksAllButTheFirstTen() throws Exception {
		PuzzleCanvas board = enter(1);
		Assert.assertEquals(0, getInt(board, "screenState"));
		Assert.assertEquals(0, midlet.pageIndex);
		Assert.assertEquals(1, midlet.flags[9]);
		Assert.assertEquals(0, midlet.flags[10]);

		press(RIGHT);
		Assert.assertEquals(1, midlet.pageIndex);
		// An open page loads file pageIndex + 1: page 1 loads file 2, and that level is 7 columns
		// wide.
		Assert.assertEquals(2, midlet.dataFileNumber);
		Assert.assertEquals(7, getInt(board, "levelCols"));

		// a held key keeps paging
		access.keyPressed(RIGHT);
		waitFor("paging while the key is held", new Check() {
			public boolean done() {
				return midlet.pageIndex >= 4;
			}
		});
		access.keyReleased(RIGHT);
		sync();
		while (midlet.pageIndex < 10)
			press(RIGHT);
		// a locked page keeps the last loaded board and cannot be played
		Assert.assertEquals(10, midlet.dataFileNumber);
		press(FIRE);
		Assert.assertEquals(0, getInt(board, "screenState"));
		leave();
	}

	@Test
	public void test2PlayingLevelOneWinsIt() throws Exception {
		PuzzleCanvas board = play(0);
		keys(board, WIN_LEVEL_1);
		// The path (4,1), (4,2), (4,3), (3,3) counts three steps; RIGHT back to (4,3) drops the
		// last step, and LEFT adds it again.
		Assert.assertEquals(3, getInt(board, "pathLength"));
		// a step back onto the previous cell shortens the path
		keys(board, new int[] {RIGHT});
		Assert.assertEquals(2, getInt(board, "pathLength"));
		Assert.assertEquals(4, getInt(board, "cursorCol"));
		keys(board, new int[] {LEFT});
		Assert.assertEquals(3, getInt(board, "pathLength"));
		press(FIRE);
		Assert.assertTrue(result(board));
		// After the win, every cell in rows 1 to 3 and cols 1 to 4 holds 10.
		for (int row = 1; row < 4; row++)
			for (int col = 1; col < 5; col++)
				Assert.assertEquals(10, cell(board, col, row));
		waitUntil(board, "screenState", 0);
		Assert.assertTrue(midlet.unlocked[0]);
		leave();
	}

	@Test
	public void test3LevelTwoIsLostWhenRowsAreLeft() throws Exception {
		PuzzleCanvas board = play(1);
		// Two FIREs start and end a path at once, so rows are left and the board is lost.
		press(FIRE);
		press(FIRE);
		Assert.assertFalse(result(board));
		Assert.assertFalse(midlet.unlocked[1]);
		waitUntil(board, "screenState", 0);
		leave();
	}

	@Test
	public void test4RightSoftCancelsThePath() throws Exception {
		PuzzleCanvas board = play(0);
		keys(board, new int[] {FIRE, UP});
		Assert.assertEquals(1, getInt(board, "pathLength"));
		press(SOFT_RIGHT);
		Assert.assertFalse(is(board, "drawingPath"));
		Assert.assertEquals(0, getInt(board, "pathLength"));
		// Cancelling empties the path and resets the first entry of pathCells to -1.
		Assert.assertEquals(-1, ((byte[][]) get(board, "pathCells"))[0][0]);
		Assert.assertSame(board, current());
		// Left soft opens the in-game menu; three DOWNs reach exit, FIRE asks, and left soft
		// confirms.
		press(SOFT_LEFT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(SOFT_LEFT);
		waitForScreen(MenuCanvas.class);
	}

	@Test
	public void test5InGameMenu() throws Exception {
		PuzzleCanvas board = play(0);
		press(SOFT_LEFT);
		Assert.assertTrue(PuzzleCanvas.menuOpen);
		press(FIRE);
		Assert.assertFalse(PuzzleCanvas.menuOpen);

		press(SOFT_LEFT);
		press(DOWN);
		press(FIRE);
		Assert.assertTrue(is(board, "helpOpen"));
		press(SOFT_RIGHT);
		Assert.assertFalse(is(board, "helpOpen"));
		Assert.assertTrue(PuzzleCanvas.menuOpen);

		press(DOWN);
		press(FIRE);
		Assert.assertTrue(is(board, "soundOpen"));
		press(RIGHT);
		Assert.assertFalse(Midlet.soundOn);
		Assert.assertSame(MenuCanvas.offLabel, MenuCanvas.currentLabel);
		press(LEFT);
		Assert.assertTrue(Midlet.soundOn);
		press(SOFT_RIGHT);
		Assert.assertFalse(is(board, "soundOpen"));

		press(DOWN);
		press(FIRE);
		Assert.assertTrue(is(board, "confirmExit"));
		// Right soft declines the exit and keeps the in-game menu open, so the next FIRE asks
		// again.
		press(SOFT_RIGHT);
		Assert.assertTrue(PuzzleCanvas.menuOpen);
		press(FIRE);
		press(SOFT_LEFT);
		waitForScreen(MenuCanvas.class);
		Assert.assertNull(midlet.boardCanvas);
	}

	@Test
	public void test6WinningTheLastOfTenOpensTheNextTenAndIsSaved() throws Exception {
		PuzzleCanvas board = play(0);
		// Marking levels 2 to 10 as won makes level 1 the last open level of its ten.
		for (int i = 1; i < 10; i++)
			midlet.unlocked[i] = true;
		keys(board, WIN_LEVEL_1);
		press(FIRE);
		Assert.assertTrue(result(board));
		waitUntil(board, "screenState", 0);
		// The count in the low four bits of level goes from 1 to 2, which opens levels 11 to 20,
		// and the won marks are cleared for the new ten.
		waitFor("the next ten to open", new Check() {
			public boolean done() {
				return (midlet.level & 0xF) == 2;
			}
		});
		Assert.assertEquals(1, midlet.flags[19]);
		Assert.assertEquals(0, midlet.flags[20]);
		for (int i = 0; i < 10; i++)
			Assert.assertFalse(midlet.unlocked[i]);
		leave();
		Assert.assertEquals(2, new LevelStore().loadLevelData()[0]);
	}

	@Test
	public void test7LevelBitsRoundTrip() throws Exception {
		// Fresh arrays make loadLevel depend only on level. In 0x53, the low nibble 3 opens flags
		// 0 to 29, and bits 4 to 6, set as 1, 0, 1, mark unlocked 0 and 2.
		midlet.flags = new byte[100];
		midlet.unlocked = new boolean[10];
		midlet.level = 0x53;
		midlet.loadLevel();
		Assert.assertEquals(1, midlet.flags[29]);
		Assert.assertEquals(0, midlet.flags[30]);
		Assert.assertTrue(midlet.unlocked[0]);
		Assert.assertFalse(midlet.unlocked[1]);
		Assert.assertTrue(midlet.unlocked[2]);
		// saveLevel packs the arrays back into the same 0x53 and stores it as the first saved int.
		midlet.saveLevel();
		Assert.assertEquals(0x53, midlet.level);
		Assert.assertEquals(0x53, new LevelStore().loadLevelData()[0]);
	}
}
