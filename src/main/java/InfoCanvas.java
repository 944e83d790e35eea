/*
 * Full-screen information screen that draws one of three views, chosen by screenState: credits,
 * two pages of help text, or a best-times table read from midlet.ranks. keyPressed flips between
 * the two help pages and then calls repaint, so paint always reflects the current screenState and
 * subPage. Pressing the right soft key hands control back to the game screen through
 * midlet.setCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InfoCanvas extends Canvas {
	private Midlet midlet;

	private PuzzleCanvas gameScreen;

	// 0: credits, 1: help pages, 2: best times
	public int screenState = 1;

	private int subPage = 1;

	private int moveCounter = 0;

	private String rulesText = "游戏谜图中遍布着代表男生和女生为主题格子。玩家移动光标确定起点后，沿着相邻的格子移动光标描绘轨迹，确定终点后，轨迹上的男女生就会互换。若一横排的格子相同时就会消除。玩家在一次起点终点的过程中若能把谜图全数消除，则可胜利过关。          ";

	private String controlsText = "上导航键或数字键2控制光标向上移动   下导航键或数字键8控制光标向下移动   左导航键或数字键4控制光标向左移动   右导航键或数字键6控制光标向右移动   确定或数字键5确定起点/终点         游戏中，左软键调出菜单          ";

	private int creditsTop = 20;

	public InfoCanvas(Midlet midlet, PuzzleCanvas gameScreen) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.gameScreen = gameScreen;

		// The hint image lives on the midlet, so it is loaded only for the first InfoCanvas
		// created.
		if (midlet.pressHintImg == null)
			midlet.pressHintImg = midlet.createImage("/press.png");
	}

	protected final void paint(Graphics g) {
		// The best-times view draws nothing, not even the black background, until gradeImg has
		// been loaded.
		if (screenState == 2) {
			if (midlet.gradeImg == null) {
				return;
			}
		}

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);

		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		if (screenState == 0) {
			// Anchor 17 is TOP|HCENTER, so each line is centred on x = 120 and placed 20 pixels
			// below the previous one.
			Midlet.drawFont(g, "示例互动娱乐", 120, creditsTop, 17, true);
			Midlet.drawFont(g, "开发工作室", 120, creditsTop + 20, 17, true);
			Midlet.drawFont(g, "为(少男少女对对碰)", 120, creditsTop + 40, 17,
					true);
			Midlet.drawFont(g, "游戏的著作权人", 120, creditsTop + 60, 17, true);
			Midlet.drawFont(g, "客服电话", 120, creditsTop + 80, 17, true);
			Midlet.drawFont(g, "000-00000000", 120, creditsTop + 100, 17, true);
			Midlet.drawFont(g, "邮箱", 120, creditsTop + 120, 17, true);
			Midlet.drawFont(g, "support@studio", 120, creditsTop + 140, 17,
					true);
			Midlet.drawFont(g, ".example", 120, 200, 17, true);

			Midlet.drawFont(g, "", 120, 220, 17, true);

			return;
		}
		if (screenState == 1) {
			// Each clip shows only part of the arrow image: anchor 20 (TOP|LEFT) draws it at the
			// left, and anchor 24 (TOP|RIGHT) draws it at the right.
			g.setClip(40, 25, 14, 13);
			g.drawImage(midlet.arrowImg, 40, 25, 20);
			g.setClip(187, 25, 13, 10);
			g.drawImage(midlet.arrowImg, 200, 25, 24);

			// The clip is reset here; otherwise the text below would be cut to the last arrow's
			// small rectangle.
			g.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);

			if (subPage == 1) {
				Midlet.drawFont(g, "游戏规则", 120, 25, 17, true);

				int h = 50;
				g.setColor(0, 0, 0);
				// Text is drawn in 10-character rows, 20 pixels apart from y = 50. Because i <
				// length - 10, the end index i + 10 never passes the string's length.
				for (int i = 0; i < rulesText.length() - 10; i += 10) {
					Midlet.drawFont(g, rulesText.substring(i, i + 10), 30, h,
							20, false);
					h += 20;
				}
				return;
			}
			if (subPage == 2) {
				Midlet.drawFont(g, "按键说明", 120, 25, 17, true);

				int h = 50;
				g.setColor(0, 0, 0);
				for (int i = 0; i < controlsText.length() - 10; i += 10) {
					Midlet.drawFont(g, controlsText.substring(i, i + 10), 30, h,
							20, false);
					h += 20;
				}
				return;
			}
			if (subPage == 3) {
				return;
			}
		} else if (screenState == 2) {
			g.drawImage(midlet.gradeImg, 0, 0, 20);

			// Zero entries are skipped, which leaves their 16-pixel rows blank. Only row 0 gets
			// true as the last argument.
			for (int i = 0; i < midlet.ranks.length; i++) {
				if (midlet.ranks[i] != 0) {
					// stored in tenths of a second
					int m = (midlet.ranks[i] / 10) / 60;
					int s = (midlet.ranks[i] / 10) % 60;
					int ms = midlet.ranks[i] % 10;

					Midlet.drawFont(g, Integer.toString(m) + " 分 "
							+ Integer.toString(s) + " 秒 " + Integer.toString(ms),
							62, 64 + (i << 4), 20, i == 0);

				}
			}

		}
	}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void keyPressed(int keyCode) {
		// The method does not return after switching screens, so the action handling and repaint
		// below still run.
		if (keyCode == Midlet.KEY_SOFT_RIGHT) {
			midlet.setCanvas(midlet, gameScreen, "返回主菜单");
		}

		int action = getGameAction(keyCode);

		if (screenState == 1) {
			switch (action) {
			case Canvas.LEFT:
				// Paging wraps in both directions: LEFT from page 1 goes to page 2, and RIGHT from
				// page 2 goes back to page 1.
				subPage--;
				if (subPage == 0)
					subPage = 2;
				moveCounter = 0;
				break;
			case Canvas.RIGHT:
				subPage++;
				if (subPage == 3)
					subPage = 1;
				moveCounter = 0;
				break;
			default:
				break;
			}
		}
		repaint();
	}
}
