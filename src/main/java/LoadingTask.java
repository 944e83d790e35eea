/*
 * Each timer tick prints a trace line and asks the loading canvas to repaint.
 */
import java.util.TimerTask;

final class LoadingTask extends TimerTask {

    private final LoadingCanvas canvas;

    LoadingTask(LoadingCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        System.out.println("loading-----------");
        canvas.repaint();
    }
}
