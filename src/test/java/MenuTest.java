/*
 * Tests the main menu through one started game shared by three tests that JUnit runs in name
 * order. Each test leaves the menu where the next one starts, so the list stays open and the
 * highlighted entry carries over.
 */
import javax.microedition.media.Player;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu, its sound entry, game help and about.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Game {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	/**
	 * Reads the current screen's highlighted entry by reflection, so it works only while a menu is
	 * shown.
	 */
	private static int selected() throws Exception {
		return getInt(current(), "selectedIndex");
	}

	@Test
	public void test1FirstKeyOpensTheListAndUpDownWrap() throws Exception {
		Assert.assertFalse(midlet.paused);
		// The first key both opens the list and moves in it: DOWN from entry 0 ends on 1.
		press(DOWN);
		Assert.assertTrue(midlet.paused);
		Assert.assertEquals(1, selected());
		press(UP);
		press(UP);
		// Two UPs go from 1 to 0, then wrap to 7, the last of eight entries; its previous and next
		// indices are 6 and 0.
		Assert.assertEquals(7, selected());
		Assert.assertEquals(6, getInt(current(), "previousIndex"));
		Assert.assertEquals(0, getInt(current(), "nextIndex"));
		press(DOWN);
		Assert.assertEquals(0, selected());
		Assert.assertTrue(current() instanceof MenuCanvas);
	}

	@Test
	public void test2SoundEntryTogglesWithFireAndLeftSoftAndAboutLeavesIt() throws Exception {
		final MenuCanvas menu = (MenuCanvas) current();
		// The list is already open, so choose only moves down to entry 5 and fires it, which turns
		// sound off and closes the player.
		choose(5);
		Assert.assertFalse(Midlet.soundOn);
		Assert.assertSame(MenuCanvas.offLabel, MenuCanvas.currentLabel);
		Assert.assertEquals(Player.CLOSED, Midlet.play.getState());
		// The list text changes to the off label only after the toggle, so it is polled rather
		// than asserted at once.
		waitFor("the off label in the list", new Check() {
			public boolean done() throws Exception {
				return ((String[]) get(menu, "menuItems"))[5] == MenuCanvas.offLabel;
			}
		});
		Assert.assertSame(menu, current());
		Assert.assertTrue(running(menu));

		press(SOFT_LEFT);
		Assert.assertTrue(Midlet.soundOn);
		Assert.assertSame(MenuCanvas.onLabel, MenuCanvas.currentLabel);
		Assert.assertSame(menu, current());
		Assert.assertTrue(running(menu));

		press(DOWN);
		press(SOFT_LEFT);
		waitForScreen(InfoCanvas.class);
		Assert.assertEquals(0, ((InfoCanvas) current()).screenState);
		Assert.assertTrue(Midlet.soundOn);
		press(SOFT_RIGHT);
		waitForScreen(MenuCanvas.class);
	}

	@Test
	public void test3HelpHasTwoPagesAndAnyOtherKeyOpensIt() throws Exception {
		// The previous test left the highlight on entry 6.
		while (selected() != 4)
			press(UP);
		press(KEY_0);
		waitForScreen(InfoCanvas.class);
		InfoCanvas help = (InfoCanvas) current();
		Assert.assertEquals(1, help.screenState);
		Assert.assertEquals(1, getInt(help, "subPage"));
		press(RIGHT);
		Assert.assertEquals(2, getInt(help, "subPage"));
		press(RIGHT);
		Assert.assertEquals(1, getInt(help, "subPage"));
		press(LEFT);
		Assert.assertEquals(2, getInt(help, "subPage"));
		press(SOFT_RIGHT);
		waitForScreen(MenuCanvas.class);
	}
}
