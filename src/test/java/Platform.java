import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: the headless host reports a platform request as a message; this keeps them.
 */
final class Platform implements MessageListener {
	static final StringBuffer requests = new StringBuffer();

	static void listen() {
		Message.addListener(new Platform());
	}

	public void showMessage(int level, String title, String text, Throwable throwable) {
		requests.append(text).append('\n');
	}

	/** Waits for the request of the address and for the MIDlet to be destroyed. */
	static void waitForRequest(final String address) throws Exception {
		Game.waitFor("the request of " + address + " and the exit", new Game.Check() {
			public boolean done() {
				return requests.toString().indexOf(address) >= 0 && MIDletBridge.getCurrentMIDlet() != Game.midlet;
			}
		});
	}
}
