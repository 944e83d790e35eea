import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Teaching mode with the view switch: the lesson menu, the three lessons on their boards, and
 * practice.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeachingTest extends Game {

	/** Board 102's lesson path from the centre (4,4), end fixed by the last key. */
	static final int[] LESSON_PATH = {FIRE, LEFT, DOWN, LEFT, LEFT, UP, UP, UP, UP, RIGHT, FIRE};

	static PuzzleCanvas board;

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	/** Enters teaching mode and opens the lesson menu's entry. */
	private static void lesson(int entry) throws Exception {
		board = enter(0);
		Assert.assertEquals(0, getInt(board, "menuState"));
		for (int i = 0; i < entry; i++)
			press(DOWN);
		press(FIRE);
		Assert.assertEquals(entry + 1, getInt(board, "menuState"));
	}

	/** Right soft back to the lesson menu, and again to the main menu. */
	private static void leave() throws Exception {
		press(SOFT_RIGHT);
		Assert.assertEquals(0, getInt(board, "menuState"));
		press(SOFT_RIGHT);
		waitForScreen(MenuCanvas.class);
	}

	/** Waits until the demo has stopped and a long text has scrolled to its end, then presses the key. */
	private static void next(int key) throws Exception {
		waitFor("the lesson to wait for a key", new Check() {
			public boolean done() throws Exception {
				int scroll = getInt(board, "textScroll");
				String text = ((String[]) get(board, "textLines"))[getInt(board, "textIndex")];
				return getInt(board, "textMode") != 1 && (text.length() / 8 <= 2 || scroll == -(text.length() / 8 - 2) * 20);
			}
		});
		settle(board);
		press(key);
	}

	private static void next() throws Exception {
		next(FIRE);
	}

	private static void play(int[] keys) throws Exception {
		for (int i = 0; i < keys.length; i++)
			next(keys[i]);
	}

	private static void waitForDemoEnd() throws Exception {
		waitUntil(board, "textMode", 0);
		settle(board);
	}

	private static void assertCursor(int col, int row) throws Exception {
		Assert.assertEquals(col, getInt(board, "cursorCol"));
		Assert.assertEquals(row, getInt(board, "cursorRow"));
	}

	private static void assertCleared(int rows, int cols) throws Exception {
		for (int row = 1; row < rows - 1; row++)
			for (int col = 1; col < cols - 1; col++)
				Assert.assertEquals(10, cell(board, col, row));
	}

	@Test
	public void test1BasicRulesDemoSixMovesThenALossReplaysAndAWinMovesOn() throws Exception {
		lesson(0);
		Assert.assertEquals(102, midlet.dataFileNumber);
		next();
		next();
		Assert.assertEquals(2, getInt(board, "textIndex"));
		Assert.assertEquals(1, getInt(board, "textMode"));
		next();
		Assert.assertEquals(3, getInt(board, "textIndex"));
		Assert.assertEquals(2, getInt(board, "textMode"));
		play(new int[] {UP, DOWN, UP, DOWN, UP, DOWN});
		Assert.assertEquals(4, getInt(board, "textIndex"));
		assertCursor(4, 4);
		result(board);
		assertCleared(8, 8);

		next();
		Assert.assertEquals(8, getInt(board, "textIndex"));
		Assert.assertFalse(is(board, "won"));
		play(new int[] {FIRE, FIRE});
		Assert.assertFalse(result(board));
		press(FIRE);
		Assert.assertEquals(4, getInt(board, "textIndex"));
		Assert.assertEquals(1, getInt(board, "textMode"));
		Assert.assertTrue(result(board));

		next();
		Assert.assertEquals(8, getInt(board, "textIndex"));
		play(LESSON_PATH);
		Assert.assertTrue(result(board));
		press(FIRE);
		Assert.assertEquals(9, getInt(board, "textIndex"));
		leave();
	}

	@Test
	public void test2ViewLessonWaitsForKeyZeroFourTimes() throws Exception {
		lesson(1);
		Assert.assertEquals(110, midlet.dataFileNumber);
		next();
		next();
		next();
		Assert.assertEquals(3, getInt(board, "textIndex"));
		Assert.assertEquals(2, getInt(board, "textMode"));
		int[] sizes = {12, 15, 12, 15};
		for (int i = 0; i < 4; i++) {
			press(KEY_0);
			Assert.assertEquals(sizes[i], getInt(board, "cellSize"));
		}
		Assert.assertEquals(4, getInt(board, "textIndex"));
		Assert.assertEquals(0, getInt(board, "textMode"));
		leave();
	}

	@Test
	public void test3SpecialRulesShowObstacleVortexWildcardAndGravity() throws Exception {
		lesson(2);
		Assert.assertEquals(105, midlet.dataFileNumber);
		waitForDemoEnd();
		// right, down, down (stopped by the obstacle below), right, up, up, up
		assertCursor(5, 1);

		next();
		Assert.assertEquals(106, midlet.dataFileNumber);
		waitForDemoEnd();
		// left, down, down, left onto the vortex, out of its partner at (5,1), left, up, left
		assertCursor(3, 0);

		next();
		Assert.assertEquals(107, midlet.dataFileNumber);
		Assert.assertEquals(7, cell(board, 4, 2));
		waitForDemoEnd();
		// the wildcard took its row's state and cleared with it
		Assert.assertTrue(is(board, "won"));
		assertCleared(6, 6);

		next();
		Assert.assertEquals(110, midlet.dataFileNumber);
		byte[] bottom = (byte[]) ((byte[][]) get(board, "grid"))[10].clone();
		waitForDemoEnd();
		// the demo cleared row 7 and the six rows above fell into it; row 10 stayed
		Assert.assertTrue(is(board, "lost"));
		Assert.assertArrayEquals(bottom, ((byte[][]) get(board, "grid"))[10]);
		for (int col = 1; col < 13; col++) {
			Assert.assertEquals(10, cell(board, col, 1));
			Assert.assertTrue(cell(board, col, 7) == 5 || cell(board, col, 7) == 6);
		}

		next();
		Assert.assertEquals(4, getInt(board, "textIndex"));
		next();
		Assert.assertEquals(105, midlet.dataFileNumber);
		leave();
	}

	@Test
	public void test4PracticePlaysAPageAndReturnsToTheList() throws Exception {
		lesson(3);
		Assert.assertEquals(101, midlet.dataFileNumber);
		press(RIGHT);
		Assert.assertEquals(102, midlet.dataFileNumber);
		press(FIRE);
		Assert.assertEquals(5, getInt(board, "menuState"));
		keys(board, LESSON_PATH);
		Assert.assertTrue(result(board));
		waitUntil(board, "menuState", 4);

		while (midlet.pageIndex < 9)
			press(RIGHT);
		press(FIRE);
		Assert.assertEquals(110, midlet.dataFileNumber);
		// key 0 switches the view; moving right on the 15-px view scrolls the wide board
		press(KEY_0);
		Assert.assertEquals(12, getInt(board, "cellSize"));
		press(KEY_0);
		Assert.assertEquals(15, getInt(board, "cellSize"));
		keys(board, new int[] {RIGHT, RIGHT, RIGHT});
		waitFor("the board to scroll", new Check() {
			public boolean done() throws Exception {
				return getInt(board, "scrollX") < 0;
			}
		});
		keys(board, new int[] {FIRE, FIRE});
		Assert.assertFalse(result(board));
		waitUntil(board, "menuState", 4);
		leave();
	}
}
