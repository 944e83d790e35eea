import org.junit.Assert;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * More games hands the address to the platform, then the MIDlet exits.
 */
public class MoreGamesTest extends Game {

	@Test
	public void moreGamesRequestsTheAddressAndExits() throws Exception {
		start();
		Platform.listen();
		choose(3);
		Platform.waitForRequest("http://games.example");
		Assert.assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
