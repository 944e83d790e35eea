/*
 * Tests timed mode through one shared game. The first test loses all five boards on purpose and
 * checks that the rows left become penalty minutes and that the total is placed in the saved best
 * times. The second hides the board screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Timed mode's five boards, the best times that follow, and leaving the board screen when
 * something outside the game hides it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TimedTest extends Game {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	private static int rowsLeft(PuzzleCanvas board) throws Exception {
		int rows = getInt(board, "levelRows");
		int cols = getInt(board, "levelCols");
		// A row counts once, at its first cell that is not 10: two inner rows that each still hold
		// another value give 2.
		int left = 0;
		for (int row = 1; row < rows - 1; row++)
			for (int col = 1; col < cols - 1; col++)
				if (cell(board, col, row) != 10) {
					left++;
					break;
				}
		return left;
	}

	@Test
	public void test1FiveLostBoardsAddPenaltiesAndTheTotalStaysOnTheBestTimes() throws Exception {
		final PuzzleCanvas board = enter(2);
		Assert.assertEquals(3, midlet.gameMode);
		long shown = ((Long) get(board, "elapsedMillis")).longValue();
		Thread.sleep(300);
		Assert.assertTrue(((Long) get(board, "elapsedMillis")).longValue() > shown);
		// These seeded times put the new total between 20 and 999999, so it must land in third
		// place.
		midlet.ranks[0] = 10;
		midlet.ranks[1] = 20;
		midlet.ranks[2] = 999999;

		long penalty = 0;
		for (int i = 0; i < 5; i++) {
			final int next = i;
			waitFor("board " + i, new Check() {
				public boolean done() throws Exception {
					// Board i is ready when its page is shown, the loaded file is the one drawn
					// for that slot, and the previous loss is over.
					return midlet.pageIndex == next && midlet.dataFileNumber == midlet.flags[next] && !is(board, "lost");
				}
			});
			// Slot i draws from a band of 20 boards: slot 2 holds a number from 41 to 60.
			Assert.assertTrue(midlet.flags[i] > i * 20 && midlet.flags[i] <= i * 20 + 20);
			press(FIRE);
			press(FIRE);
			Assert.assertFalse(result(board));
			int left = rowsLeft(board);
			Assert.assertTrue(left > 0);
			// Each row left costs one minute: three rows add 180000 ms.
			penalty += left * 60000L;
			final long expected = penalty;
			waitFor("the penalty of board " + i, new Check() {
				public boolean done() throws Exception {
					return ((Long) get(board, "bonusMillis")).longValue() == expected;
				}
			});
			Assert.assertEquals(left, getInt(board, "extraMinutes"));
		}

		waitForScreen(InfoCanvas.class);
		InfoCanvas times = (InfoCanvas) current();
		Assert.assertEquals(2, times.screenState);
		int total = midlet.ranks[2];
		// A total of 900000 ms of penalty gives at least 9000, since ranks count in units of 100
		// ms; up to 3000 more allows for play time.
		Assert.assertTrue(total > penalty / 100 && total < penalty / 100 + 3000);
		Assert.assertArrayEquals(new int[] {10, 20, total, 999999, 0, 0, 0}, midlet.ranks);
		// The stored data is the level word followed by the seven times.
		Assert.assertArrayEquals(new int[] {1, 10, 20, total, 999999, 0, 0, 0}, new LevelStore().loadLevelData());
		Thread.sleep(1000);
		Assert.assertSame(times, current());
		press(SOFT_RIGHT);
		waitForScreen(MenuCanvas.class);
	}

	@Test
	public void test2HidingTheBoardReturnsToTheMenuAndStopsTheClock() throws Exception {
		PuzzleCanvas board = enter(2);
		// When another screen takes the display, the game returns to the menu and cancels the
		// board's timer.
		Display.getDisplay(midlet).setCurrent(new Form("call"));
		waitForScreen(MenuCanvas.class);
		Assert.assertNull(midlet.boardCanvas);
		Assert.assertFalse(running(board));
	}
}
