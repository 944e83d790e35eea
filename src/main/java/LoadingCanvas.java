/*
 * Draws a loading bar and, partway through, loads the chosen mode's images and builds the puzzle
 * canvas, then shows it. startTimer schedules LoadingTask at once and every 300 ms, and each paint
 * widens the bar by 12 pixels.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas{
	
	private Timer timer;
	private TimerTask task;
	
	private Midlet midlet;
	// width of the filled part of the progress bar
	private int progress;
	
	public LoadingCanvas(Midlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		startTimer();
	}
	
	public final void paint(Graphics g) {
		// load the images of the chosen mode part way through the bar
		if (progress == 24) {
			midlet.cleanImg();
			if (midlet.gameMode == 1 || midlet.gameMode == 3) {
				midlet.loadNormalViewImg();
			} else if (midlet.gameMode == 2) {
				midlet.loadTeachModeImg();
			}
			midlet.loadEditModeImg();
			System.out.println(midlet.boardCanvas == null);
			System.out.println("%%%%%%%%%%%%%%");
			if (midlet.boardCanvas != null) {
				midlet.boardCanvas = null;
			}
			midlet.boardCanvas = new PuzzleCanvas(midlet);
		}
		
		if (progress < 120) {
			progress += 12;
			// The tenth paint reaches 120, so progress resets for reuse and the cancelled timer is
			// replaced by the next startTimer.
			if (progress == 120) {
				progress = 0;
				timer.cancel();
				midlet.setCanvas(midlet,null, "start");
							
			}
		}
		
		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
		// On the 240 by 320 screen the 176 by 204 area sits at (32, 58).
		g.translate((midlet.SCREEN_WIDTH - 176) / 2, (midlet.SCREEN_HEIGHT - 204) / 2);
		g.setColor(0xffffff);
		g.fillRect(27, 100, 122, 7);
		g.setColor(0);
		g.fillRect(28, 101, progress, 5);
		g.translate(-(midlet.SCREEN_WIDTH - 176) / 2, -(midlet.SCREEN_HEIGHT - 204) / 2);
	}
	

	
	public final void startTimer() {
		timer = new Timer();
		task = new LoadingTask(this);
		timer.schedule(task,0,300);
	}
	
}
