import org.junit.Assert;
import org.junit.Test;

/**
 * Leaving the game, started with a tap on NO at the sound question: the question, back to the
 * menu, then the closing image whose left soft key hands the address to the platform and exits.
 */
public class ExitTest extends Game {

	@Test
	public void noTurnsSoundOffAndExitAsksThenShowsTheClosingImage() throws Exception {
		boot();
		while (!(current() instanceof MenuCanvas)) {
			tap(210, 300);
			Thread.sleep(200);
		}
		Assert.assertFalse(Midlet.soundOn);
		Assert.assertNull(Midlet.play);

		MenuCanvas menu = (MenuCanvas) current();
		choose(7);
		Assert.assertSame(menu, current());
		Assert.assertEquals(0, menu.screenState);
		press(SOFT_RIGHT);
		Assert.assertEquals(-1, menu.screenState);

		choose(7);
		MenuCanvas question = (MenuCanvas) current();
		Assert.assertEquals(0, question.screenState);
		press(SOFT_LEFT);
		Assert.assertEquals(1, question.screenState);
		Platform.listen();
		press(SOFT_LEFT);
		Platform.waitForRequest("http://games.example");
	}
}
