/*
 * Repaints the given puzzle canvas each time the timer fires this task.
 */
import java.util.TimerTask;

final class GameRefreshTask extends TimerTask {

    private final PuzzleCanvas gameScreen;

    GameRefreshTask(PuzzleCanvas gameScreen) {
        this.gameScreen = gameScreen;
    }

    public final void run() {
        gameScreen.repaint();
    }
}
