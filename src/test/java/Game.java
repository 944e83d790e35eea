import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, sends keys and taps the way the
 * device does (through its event queue, so they run between the game's own paints), and waits by
 * polling.
 */
abstract class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_0 = 48;

	static Midlet midlet;

	/** Kept from the start: a key may end the MIDlet, and the host then no longer finds its display. */
	static DisplayAccess access;

	interface Check {
		boolean done() throws Exception;
	}

	/** Starts the game, answers the sound question with the left soft key and waits for the menu. */
	static void start() throws Exception {
		boot();
		while (!Midlet.soundOn) {
			press(SOFT_LEFT);
			Thread.sleep(200);
		}
		waitForScreen(MenuCanvas.class);
	}

	static void boot() {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
		midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return access.getCurrent();
	}

	static void press(int key) throws Exception {
		access.keyPressed(key);
		access.keyReleased(key);
		sync();
	}

	static void tap(int x, int y) throws Exception {
		access.pointerPressed(x, y);
		access.pointerReleased(x, y);
		sync();
	}

	/** Waits until the host's event queue has run everything sent so far, or the MIDlet has exited. */
	static void sync() throws Exception {
		final boolean[] ran = new boolean[1];
		access.getDisplay().callSerially(new Runnable() {
			public void run() {
				ran[0] = true;
			}
		});
		waitFor("the event queue", new Check() {
			public boolean done() {
				return ran[0] || MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static void waitForScreen(final Class screen) throws Exception {
		waitFor(screen.getName(), new Check() {
			public boolean done() {
				return screen.isInstance(current());
			}
		});
	}

	/** Waits until the owner's int field holds the value. */
	static void waitUntil(final Object owner, final String name, final int value) throws Exception {
		waitFor(name + " to be " + value, new Check() {
			public boolean done() throws Exception {
				return getInt(owner, name) == value;
			}
		});
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int getInt(Object owner, String name) throws Exception {
		return ((Number) get(owner, name)).intValue();
	}

	static boolean is(Object owner, String name) throws Exception {
		return ((Boolean) get(owner, name)).booleanValue();
	}

	/** Opens the menu list if needed, moves down to the entry and fires it. */
	static void choose(int index) throws Exception {
		MenuCanvas menu = (MenuCanvas) current();
		if (!midlet.paused)
			press(FIRE);
		while (getInt(menu, "selectedIndex") != index)
			press(DOWN);
		press(FIRE);
	}

	/** Chooses a mode in the menu and waits for its board screen. */
	static PuzzleCanvas enter(int index) throws Exception {
		choose(index);
		waitForScreen(PuzzleCanvas.class);
		return (PuzzleCanvas) current();
	}

	/** Waits until no move, jump, flip, clear or fall is running on the board. */
	static void settle(final PuzzleCanvas board) throws Exception {
		waitFor("the board to settle", new Check() {
			public boolean done() throws Exception {
				return getInt(board, "moveFrames") == 0 && getInt(board, "hitFrames") == 0 && !is(board, "moveStarted")
						&& !is(board, "movingActive") && !is(board, "slidingRows") && !is(board, "fallingPending")
						&& getInt(board, "fallStep") == 0 && !is(board, "rowsMatched");
			}
		});
	}

	/** Presses each key on the board and waits for it to settle after each. */
	static void keys(PuzzleCanvas board, int[] keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			settle(board);
			press(keys[i]);
		}
		settle(board);
	}

	/** Waits for the result banner of a fixed path and says whether the board was won. */
	static boolean result(final PuzzleCanvas board) throws Exception {
		waitFor("won or lost", new Check() {
			public boolean done() throws Exception {
				return is(board, "won") || is(board, "lost");
			}
		});
		return is(board, "won");
	}

	/** Says whether the screen's timer still runs: a cancelled one takes no more tasks. */
	static boolean running(Object screen) throws Exception {
		try {
			((Timer) get(screen, "timer")).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			return true;
		} catch (IllegalStateException cancelled) {
			return false;
		}
	}

	static byte cell(PuzzleCanvas board, int col, int row) throws Exception {
		return ((byte[][]) get(board, "grid"))[row][col];
	}
}
