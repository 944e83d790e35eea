import javax.microedition.media.Player;

import org.junit.Assert;
import org.junit.Test;

/**
 * The first start of the game: the intro, the sound question and the record store.
 */
public class IntroTest extends Game {

	@Test
	public void leftSoftTurnsSoundOnAndTheMenuPlaysTheCoverMusic() throws Exception {
		start();
		Assert.assertTrue(current() instanceof MenuCanvas);
		Assert.assertTrue(Midlet.soundOn);
		Assert.assertEquals(Player.STARTED, Midlet.play.getState());

		// the record store was created with its defaults: level 1, no times, no board marks
		LevelStore store = new LevelStore();
		Assert.assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, store.loadLevelData());
		Assert.assertArrayEquals(new byte[2550], store.loadBoard());
		Assert.assertEquals(1, midlet.level);

		// what is saved is read back by a new store, as at the next start
		store.saveLevelData(new int[] {0x52, 953, 0, 0, 0, 0, 0, 0});
		byte[] marks = new byte[2550];
		marks[0] = 1;
		marks[227] = 6;
		store.saveBoard(marks);
		Assert.assertArrayEquals(new int[] {0x52, 953, 0, 0, 0, 0, 0, 0}, new LevelStore().loadLevelData());
		Assert.assertArrayEquals(marks, new LevelStore().loadBoard());
	}
}
