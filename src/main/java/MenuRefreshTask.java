/*
 * Each timer tick asks the menu canvas to repaint.
 */
import java.util.TimerTask;

final class MenuRefreshTask extends TimerTask {

    private final MenuCanvas menu;

    MenuRefreshTask(MenuCanvas menu) {
        this.menu = menu;
    }

    public final void run() {
        menu.repaint();
    }
}
