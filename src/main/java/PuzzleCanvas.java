/*
 * Runs a grid puzzle session on a MIDP canvas in one of four modes taken from midlet.gameMode: a
 * numbered level run, a tutorial menu with scripted lessons and practice boards, a timed run of
 * five random levels, and a board editor. The constructor loads the first grid and schedules a
 * GameRefreshTask every 80 ms. paint both draws and advances frame counters, while the key
 * handlers mostly set fields that later frames consume. A move passes through frame-counted
 * phases: tracing pathCells, flipping in drawFlip, sweeping uniform rows in drawRowClear, dropping
 * cells in drawFalling, and a final sweep that decides the result. allocArrays must follow any
 * size change, before resetLevel.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing uses play-area coordinates. paint shifts the origin by (32, 56), and grids are then
 * drawn from (originX, originY), plus (scrollX, scrollY) in drawPuzzle. Cell (col, row) covers the
 * square that starts at col * cellSize, row * cellSize.
 */
public final class PuzzleCanvas extends Canvas {
	/**
	 * The owning midlet holds the shared images, flags, level numbers, ranks and saved boards that
	 * this canvas reads and writes. Most methods dereference it.
	 */
	private Midlet midlet;
	/**
	 * Cancelled by hideNotify and by the exit paths in keyPressed and drawPuzzle. A cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * One generator serves the timed-run level picks, the random theme and the theme-1 sparkle
	 * positions. Wrapping nextInt() % n in Math.abs turns its negative remainders into 0 to n - 1.
	 */
	private Random random = new Random();
	public PuzzleCanvas() {
		setFullScreenMode(true);
	}
	/**
	 * midlet.gameMode must be set before this runs, because the switch below uses it to choose the
	 * flags array, the first data file and the cell size. The refresh timer is scheduled last,
	 * after allocArrays and resetLevel, because paint reads the per-level arrays they create.
	 */
	public PuzzleCanvas(Midlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		// The 20 by 20 backing grid is allocated once and indexed grid[row][col]. Boards of up to
		// 15 rows and columns use its top-left corner, and the resize code in keyPressed writes
		// one row or column past the current size, which lands in the spare room.
		grid = new byte[gridRows][gridCols];
		
		switch (this.midlet.gameMode) {
		// Level run: starts on the select strip (screenState 0) with level 1 shown at the 12-px
		// preview size. flags has one entry for each level file from 1 to 100, and an entry of 1
		// marks a level that can be opened.
		case 1:
			this.midlet.flags = new byte[100];
			this.midlet.loadLevel();
			this.midlet.pageIndex = 0;
			this.midlet.dataFileNumber = 1;
			cellSize = 12;
			this.midlet.loadZoomedOutViewImg();
			break;
		// Tutorial menu: no data file is read here, so levelRows and levelCols are set to 10 by
		// hand to size allocArrays. The ten practice pages use files 101 to 110 and are all marked
		// open.
		case 2:
			levelRows = 10;
			levelCols = 10;
			this.midlet.flags = new byte[10];
			for (int i = 0; i < 10; i++)
				this.midlet.flags[i] = 1;
			break;
		case 3:
			this.midlet.flags = new byte[5];
			// Each of the five picks takes one level from its own band of twenty: entry i is
			// |nextInt() % 20| + 20i + 1, so entry 2 falls between 41 and 60. For example, a
			// remainder of -7 there gives 7 + 40 + 1 = 48.
			for (int i = 0; i < this.midlet.flags.length; i++)
				this.midlet.flags[i] = (byte) (Math
						.abs(random.nextInt() % 20)
						+ i * 20 + 1);
			this.midlet.pageIndex = 0;
			// The run's clock starts here. paint measures elapsedMillis from this value on every
			// timed-run frame, so time spent in the in-game menu and overlays also counts.
			startTime = System.currentTimeMillis();
			// The data file is that of the first level drawn.
			this.midlet.dataFileNumber = this.midlet.flags[this.midlet.pageIndex];
			cellSize = 15;
			// The theme, from 1 to 4, picks which backdrop animation drawPuzzle plays over
			// topicImgA.
			this.midlet.theme = Math.abs(random.nextInt() % 4) + 1;
			this.midlet.loadNormalViewImg();
			this.midlet.loadTopic();
			break;
		// Editor: a slot is open in the browse strip when hasMark reports a board saved there.
		case 4:
			this.midlet.flags = new byte[10];
			for (int i = 0; i < 10; i++) {
				if (this.midlet.hasMark[i]) {
					this.midlet.flags[i] = 1;
				} else {
					this.midlet.flags[i] = 0;
				}
			}
			break;
		}
		// The tutorial menu loads its first board later, in startOrSelect. The other modes read
		// dataFileNumber's file now, so that allocArrays can size its arrays from the loaded
		// dimensions.
		if (this.midlet.gameMode != 2)
			loadLevelData();
		allocArrays();
		resetLevel();
		
		// resetLevel centres the board in a 208-px-high area, and these lines override that. The
		// tutorial menu centres the board in the 140 px above the dialogue box, and the
		// level-select preview centres it in a 140-px band that starts 64 px down. Example: 10
		// rows at 12 px give (140 - 120) / 2 = 10, or 74 for the preview.
		if (this.midlet.gameMode == 2)
			originY = (140 - levelRows * cellSize) / 2;
		if (this.midlet.gameMode == 1)
			originY = 64 + (140 - levelRows * cellSize) / 2;
		
		timer = new Timer();
		timerTask = new GameRefreshTask(this);
		
		// The task first runs at once and then every 80 ms until the timer is cancelled.
		timer.schedule(timerTask, 0L, 80L);
	}
	
	/**
	 * Each call draws one frame and also moves frame counters forward: the blink, the faces, the
	 * hint arrow, the lesson script and, through drawPuzzle, the play animations. The game's pace
	 * therefore follows the rate at which paint is called.
	 */
	public final void paint(Graphics graphics) {
		// The midlet loads the images and swaps some of them at run time. Until the images checked
		// below for the current mode are all present, the whole frame is skipped, and its counters
		// do not move.
		if (midlet.editBackImg == null)
			return;
		if (midlet.arrowEditImg == null) {
			return;
		}
		if ((midlet.gameMode == 1) || (midlet.gameMode == 3)) {
			if (midlet.topLeftImg == null) {
				return;
			}

			if (midlet.cursorImg == null) {
				return;
			}

			if (midlet.shrinkImg == null) {
				return;
			}

			if (midlet.cellImg == null) {
				return;
			}

			if (midlet.disappearImg == null) {
				return;
			}

			if (midlet.turnImg == null) {
				return;
			}

		}

		if (midlet.gameMode == 2) {
			if (midlet.keyImg == null) {
				return;
			}

			if (midlet.barImg == null) {
				return;
			}

			if (midlet.expectImg == null) {
				return;
			}

			if (midlet.boyImg == null) {
				return;
			}

			if (midlet.girlImg == null) {
				return;
			}

			if (midlet.hand1Img == null) {
				return;
			}

			if (midlet.hand2Img == null) {
				return;
			}

			if (midlet.faceB1Img == null) {
				return;
			}

			if (midlet.faceB2Img == null) {
				return;
			}

			if (midlet.faceG1Img == null) {
				return;
			}

			if (midlet.faceG2Img == null) {
				return;
			}

			if (midlet.frameImg == null) {
				return;
			}
			
			if (midlet.arrowKImg == null) {
				return;
			}
			if (midlet.pressHintImg == null) {
				return;
			}
		}

		// While a key is held, blinkCounter cycles through 0, 1 and 2. drawLevelSelect turns a
		// page only when the counter is 0, so a held arrow turns one page every third frame after
		// the first press.
		if (keyHeld) {
			blinkCounter++;
			if (blinkCounter == 3)
				blinkCounter = 0;
		}

		// The anchors used throughout are 20 = TOP|LEFT, 17 = TOP|HCENTER, 36 = BOTTOM|LEFT.
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
		// Shifts into the 176-px-wide play area. Full-screen backgrounds and overlays translate
		// back by (-32, -56) and then forward again around their own drawing.
		graphics.translate(32, 56);

		switch (midlet.gameMode) {
		case 1:
			// screenState 0 shows the level-select strip over the editor background; 1 is play.
			if (screenState == 0) {
				graphics.translate(-32, -56);

				graphics.drawImage(midlet.editBackImg, 0, 0, 20);
				graphics.translate(32, 56);
				drawLevelSelect(graphics);
			} else if (screenState == 1)
				drawPuzzle(graphics);
			break;
		case 3:
			// This is wall-clock time since the run began. bonusMillis, the loss penalty, is added
			// to it only where the time is displayed or ranked.
			elapsedMillis = System.currentTimeMillis() - startTime;
			drawPuzzle(graphics);
			break;
		// menuState values: 0 is the topic menu, 1 to 3 are the scripted lessons, 4 is the
		// practice level select, and 5 is practice play.
		case 2:

			graphics.translate(-32, -56);

			graphics.drawImage(midlet.editBackImg, 0, 0, 20);
			graphics.translate(32, 56);

			if (menuState == 0) {
				// One flag per entry marks the item drawFont highlights; menuIndex selects which
				// one it is.
				int m0 = 1, m1 = 0, m2 = 0, m3 = 0;

				if (menuIndex == 0) {
					m0 = 1;
					m1 = 0;
					m2 = 0;
					m3 = 0;
				} else if (menuIndex == 1) {
					m0 = 0;
					m1 = 1;
					m2 = 0;
					m3 = 0;
				} else if (menuIndex == 2) {
					m0 = 0;
					m1 = 0;
					m2 = 1;
					m3 = 0;
				} else if (menuIndex == 3) {
					m0 = 0;
					m1 = 0;
					m2 = 0;
					m3 = 1;
				}
				Midlet.drawFont(graphics, "基本规则", 88, 40, 17, m0 == 1);
				Midlet.drawFont(graphics, "视点切换", 88, 60, 17, m1 == 1);
				Midlet.drawFont(graphics, "特殊规则", 88, 80, 17, m2 == 1);
				Midlet.drawFont(graphics, "练习模式", 88, 100, 17, m3 == 1);
			} else if ((menuState == 4) || (menuState == 5)) {
				if (menuState == 4)
					drawLevelSelect(graphics);
				else if (menuState == 5) {
					drawPuzzle(graphics);
				}
			} else {
				// Lessons draw their board at a fixed origin with no scrolling, using the same
				// effect layers that drawPuzzle uses.
				graphics.translate(originX, originY);

				drawGrid(graphics);
				
				// The path and cursor are hidden while a flip, match, sweep, fall or result phase
				// is running. drawPuzzle uses the same guard, and keyPressed uses it before
				// opening the menu.
				if (drawingPath && !movingActive && !slidingRows && !won && !lost && !fallingPending && fallStep == 0 && !rowsMatched)
					drawPath(graphics);
				
				if (!movingActive && !slidingRows && !won && !lost && !fallingPending && fallStep == 0 && !rowsMatched) {
					drawCursor(graphics);
				}
				if (movingActive)
					drawFlip(graphics);
				if (rowsMatched)
					drawRowMatch(graphics);
				if (slidingRows)
					drawRowClear(graphics);
				drawFalling(graphics);
				
				graphics.translate(-originX, -originY);

				graphics.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);

				// Anchor 36 is BOTTOM|LEFT, 33 is BOTTOM|HCENTER and 40 is BOTTOM|RIGHT, so these
				// figures stand on the baselines given.
				graphics.drawImage(midlet.girlImg, 0, 146, 36);

				graphics.drawImage(midlet.frameImg, 88, 204, 33);
				graphics.drawImage(midlet.boyImg, 176, 204, 40);

				// textMode 0 animates the faceG images. textMode 1 animates the faceB and hand
				// images while the script replays keys. textMode 2 shows both at rest.
				switch (textMode) {
				case 0:
					// pointFrame counts frames and shows faceG1 on multiples of 11, from 0 through
					// 55. At 55 it becomes -1; since -1 % 11 is -1 and negative values stop
					// counting, the face then rests on faceG2.
					if (pointFrame % 11 != 0) {
						graphics.drawImage(midlet.faceG2Img, 13, 109, 20);
						if (pointFrame >= 0)
							pointFrame += 1;
					} else if (pointFrame % 11 == 0) {
						graphics.drawImage(midlet.faceG1Img, 13, 109, 20);
						if (pointFrame == 55)
							pointFrame = -1;
						else {
							pointFrame += 1;
						}
					}

					graphics.drawImage(midlet.faceB1Img, 135, 166, 20);
					graphics.drawImage(midlet.hand1Img, 111, 171, 20);
					break;
				case 1:
					graphics.drawImage(midlet.faceG2Img, 13, 109, 20);

					// This uses the same scheme with a period of 6 and a stop at 102: faceB2 and
					// hand2 show on multiples of 6, and then -1 freezes the resting pose.
					if (switchFrame % 6 != 0) {
						graphics.drawImage(midlet.faceB1Img, 135, 166, 20);
						graphics.drawImage(midlet.hand1Img, 111, 171, 20);
						if (switchFrame >= 0)
							switchFrame += 1;
					} else if (switchFrame % 6 == 0) {
						graphics.drawImage(midlet.faceB2Img, 135, 166, 20);
						graphics.drawImage(midlet.hand2Img, 117, 167, 20);
						if (switchFrame == 102)
							switchFrame = -1;
						else {
							switchFrame += 1;
						}
					}

					break;
				case 2:
					graphics.drawImage(midlet.faceG2Img, 13, 109, 20);
					graphics.drawImage(midlet.faceB1Img, 135, 166, 20);
					graphics.drawImage(midlet.hand1Img, 111, 171, 20);
				}

				// A text longer than two eight-character lines scrolls up one pixel per frame
				// until its last two lines show. Example: a 40-character text has 5 lines, so
				// textScroll stops at -(5 - 2) * 20 = -60.
				if (textLines[textIndex].length() / 8 > 2) {
					textScroll -= 1;
					if (textScroll <= -(textLines[textIndex].length() / 8 - 2) * 20)
						textScroll = -(textLines[textIndex].length() / 8 - 2) * 20;
				}
				// The clip keeps scrolled lines inside the dialogue box, which holds about two
				// 20-px lines.
				graphics.setClip(10, 153, 159, 43);
				int row = 160;
				switch (textMode) {
				case 0:
					// Lines are eight-character chunks starting at 0, 8, and so on, while the
					// start is below length - 8. The last one to eight characters are therefore
					// never drawn: with length 17, chunks 0 and 8 show and character 16 does not.
					for (int i = 0; i < textLines[textIndex].length() - 8; i += 8) {
						Midlet.drawFont(graphics, textLines[textIndex].substring(i, (i + 8)), 12, row + textScroll, 20, false);

						row += 20;
					}

					break;
				case 2:
					for (int i = 0; i < textLines[textIndex].length() - 8; i += 8) {
						Midlet.drawFont(graphics, textLines[textIndex].substring(i, (i + 8)), 12, row + textScroll, 20, false);

						row += 20;
					}

					break;
				}
				
				// scripted demonstration: shows the pressed key and replays it
				if (textMode == 1) {
					// Here menuIndex serves as the lesson clock and rises by one per frame. Each
					// code takes 20 frames. The key image shows throughout, and the
					// pressed-direction mark shows while the tens digit is odd and the units are
					// at most 7. The code is acted on at units 3 of the odd ten, and scriptIndex
					// moves on at units 9. Example: the first code acts when menuIndex reaches 13
					// and hands over at 19; the second acts at 33.
					if (scriptWait == 0) {
						menuIndex += 1;
						// Codes are game actions plus the key codes of the right soft key and of
						// key 0, which keyPressed handles directly. Code 0 does nothing and acts
						// as a pause.
						switch (scriptCodes[scriptIndex]) {
						case FIRE:
							graphics.setClip(80, 128, 16, 12);
							graphics.drawImage(midlet.keyImg, 66, 128, 20);
							break;
						case UP:
							graphics.setClip(81, 128, 14, 14);
							graphics.drawImage(midlet.keyImg, 51, 128, 20);
							// The mark is drawn during menuIndex values 10 to 17, 30 to 37 and so
							// on, and is off at all other times.
							if ((menuIndex % 10 > 7) || (menuIndex / 10 % 2 != 1))
								break;
							graphics.setClip(84, 128, 8, 4);
							graphics.drawImage(midlet.expectImg, 84, 118, 20);

							break;
						case DOWN:
							graphics.setClip(81, 128, 14, 14);
							graphics.drawImage(midlet.keyImg, 51, 128, 20);
							if ((menuIndex % 10 > 7) || (menuIndex / 10 % 2 != 1))
								break;
							graphics.setClip(84, 138, 8, 4);
							graphics.drawImage(midlet.expectImg, 84, 138, 20);

							break;
						case RIGHT:
							graphics.setClip(81, 128, 14, 14);
							graphics.drawImage(midlet.keyImg, 51, 128, 20);
							if ((menuIndex % 10 > 7) || (menuIndex / 10 % 2 != 1))
								break;
							graphics.setClip(91, 132, 4, 6);
							graphics.drawImage(midlet.expectImg, 91, 128, 20);

							break;
						case LEFT:
							graphics.setClip(81, 128, 14, 14);
							graphics.drawImage(midlet.keyImg, 51, 128, 20);
							if ((menuIndex % 10 > 7) || (menuIndex / 10 % 2 != 1))
								break;
							graphics.setClip(81, 132, 4, 6);
							graphics.drawImage(midlet.expectImg, 77, 128, 20);

							break;
						case Midlet.KEY_SOFT_RIGHT:
							graphics.setClip(69, 128, 39, 15);
							graphics.drawImage(midlet.keyImg, 69, 114, 20);
							break;
						case KEY_NUM0:
							graphics.setClip(81, 128, 14, 12);
							graphics.drawImage(midlet.keyImg, 81, 128, 20);
						}

					}

					if (scriptWait == 0) {
						if (menuIndex / 10 % 2 == 1) {
							if (menuIndex % 10 == 3) {
								// The right soft key replays the cancel key: the path and link
								// state are dropped just as in keyPressed.
								if (scriptCodes[scriptIndex] == Midlet.KEY_SOFT_RIGHT) {
									
									for (int i = 0; i < 2; i++) {
										for (int j = 0; j < levelRows * levelCols; j++) {
											pathCells[i][j] = -1;
										}
									}
									insertIndex = -1;
									pathLength = 0;
									startLinkDirection = 0;
									endLinkDirection = 0;
									drawingPath = false;
									midlet.altSkin = false;
								} else if (scriptCodes[scriptIndex] == KEY_NUM0) {
									// Key 0 repeats the view toggle from keyPressed, but recentres
									// the board in the 140-px lesson area.
									if (styleIndex == 0) {
										styleIndex = 1;
										cellSize = 12;
										midlet.loadZoomedOutViewImg();
									} else if (styleIndex == 1) {
										styleIndex = 0;
										cellSize = 15;
										midlet.loadNormalViewImg();
									}
									originX = (176 - levelCols * cellSize) / 2;
									originY = (140 - levelRows * cellSize) / 2;
								} else {
									handleAction(scriptCodes[scriptIndex]);
								}
							}

							// At units 9 the next code takes over. After the last code,
							// scriptIndex wraps to 0 and scriptWait records the clock, which
							// starts the pause branch below.
							if (menuIndex % 10 == 9) {
								scriptIndex += 1;
								if (scriptIndex == scriptCodes.length) {
									scriptIndex = 0;
									scriptWait = menuIndex;
								}

								if (menuState == 1) {
									// In lesson 1, reaching code 5, 14 or 15 shows the next text.
									// Reaching code 4 or 16 sets textMode 0, which stops this
									// replay until keyPressed sets textMode 1 again.
									if ((scriptIndex == 5) || (scriptIndex == 14) || (scriptIndex == 15)) {
										textIndex += 1;
										if (textIndex >= textLines.length) {
											textIndex = (textLines.length - 1);
										}

										textScroll = 0;
									}
									
									if ((scriptIndex == 4) || (scriptIndex == 16)) {
										textMode = 0;
										switchFrame = 0;
										pointFrame = 0;
									}
								}

								// Lesson 2 plays its script once and then returns to textMode 0
								// when the script wraps.
								if ((menuState == 2) && (scriptIndex == 0)) {
									textMode = 0;
									switchFrame = 0;
									pointFrame = 0;
								}

							}

						}

					} else {
						// Pause branch: 40 frames after the last code, the clock resets. Lesson 1
						// then reloads its board and goes back to its first text, while lessons 2
						// and 3 keep their place.
						menuIndex += 1;
						if (menuIndex == scriptWait + 40) {
							scriptWait = 0;
							menuIndex = 0;

							if ((menuState != 3) && (menuState != 2)) {
								textIndex = 0;
								textScroll = 0;
								loadLevelData();
								resetLevel();
								originY = (140 - levelRows * cellSize) / 2;
								textMode = 0;

								won = false;
								lost = false;
							}

							textMode = 0;
							switchFrame = 0;
							pointFrame = 0;
						}
					}

					graphics.setClip(10, 153, 159, 43);
					row = 160;
					for (int i = 0; i < textLines[textIndex].length() - 8; i += 8) {
						Midlet.drawFont(graphics, textLines[textIndex].substring(i, (i + 8)), 12, row + textScroll, 20, false);

						row += 20;
					}

				}

				// arrowVisible is recomputed every frame from the lesson, the text index and the
				// text's state, which marks fixed points in each lesson. For example, lesson 1
				// text 7 shows the hint only once its scroll has reached -60, and lesson 3 text 4
				// shows it only at its scroll limit.
				if (((menuState == 1) && ((textIndex == 0) || (textIndex == 1)
						|| ((textIndex == 2) && (scriptIndex == 4)) || ((textIndex == 7) && (textScroll == -60))
						|| ((textIndex == 8) && (won))
						|| ((textIndex == 9) && (scriptIndex == 0))))
						|| ((menuState == 2) && (
								(textIndex == 0) 
							|| ((textIndex == 1) && (textMode == 0)) || (textIndex == 2) || (textIndex == 4)))
						|| ((menuState == 3) 
							&& ((textMode == 0) && ((textIndex == 0) || (textIndex == 1) || (textIndex == 2)
								|| (textIndex == 3) || ((textIndex == 4) 
								&& (textScroll == -(textLines[textIndex].length() / 8 - 2) * 20)))))) {
					arrowVisible = true;
				} else {
					arrowVisible = false;
				}

				if (arrowVisible) {
					// arrowFrame alternates between 0 and 1, so the hint moves up and down by 2 px
					// from one frame to the next.
					graphics.setClip(83, 190 + (arrowFrame << 1), 10, 7);
					graphics.drawImage(midlet.pressHintImg, 83, 190 + (arrowFrame << 1), 20);

					arrowFrame += 1;
					if (arrowFrame == 2)
						arrowFrame = 0;
				}
			}
			break;
		// editMode values: 0 is the top menu and 1 the size choice. 2, 4, 5 and 6 are the
		// saved-board strip, 3 is resizing, and 7 and 8 are cell editing, where 7 also draws the
		// edit cursor. 9 is playing a board.
		case 4:
			graphics.translate(-32, -56);

			graphics.drawImage(midlet.editBackImg, 0, 0, 20);
			graphics.translate(32, 56);

			if (editMode == 0) {
				int m0 = 1, m1 = 0, m2 = 0, m3 = 0;

				if (editIndex == 0) {
					m0 = 1;
					m1 = 0;
					m2 = 0;
					m3 = 0;
				} else if (editIndex == 1) {
					m0 = 0;
					m1 = 1;
					m2 = 0;
					m3 = 0;
				} else if (editIndex == 2) {
					m0 = 0;
					m1 = 0;
					m2 = 1;
					m3 = 0;
				} else if (editIndex == 3) {
					m0 = 0;
					m1 = 0;
					m2 = 0;
					m3 = 1;
				}
				Midlet.drawFont(graphics, "编辑新图", 88, 40, 17, m0 == 1);
				Midlet.drawFont(graphics, "查看谜图", 88, 60, 17, m1 == 1);
				Midlet.drawFont(graphics, "挑战谜图", 88, 80, 17, m2 == 1);
				Midlet.drawFont(graphics, "删除谜图", 88, 100, 17, m3 == 1);
			} else if (editMode == 1) {
				int m0 = 1, m1 = 0;

				if (editIndex == 0) {
					m0 = 1;
					m1 = 0;
				} else if (editIndex == 1) {
					m0 = 0;
					m1 = 1;
				}
				Midlet.drawFont(graphics, "选择行数", 88, 40, 17, m0 == 1);
				// The row and column counts under each label share that label's highlight.
				Midlet.drawFont(graphics, Integer.toString(editRows), 88, 60, 17, m0 == 1);

				Midlet.drawFont(graphics, "选择列数", 88, 80, 17, m1 == 1);
				Midlet.drawFont(graphics, Integer.toString(editCols), 88, 100, 17, m1 == 1);

			} else if ((editMode == 2) || (editMode == 4) || (editMode == 5) || (editMode == 6)) {
				drawLevelSelect(graphics);
			} else if (editMode == 3) {
				graphics.translate(originX, originY);

				drawGrid(graphics);

				// Four arrows sit just outside the board, at the middle of each side. Each clip
				// shows a different part of arrowEditImg, and the positions follow levelRows,
				// levelCols and cellSize.
				graphics.setClip(-10, levelRows * cellSize / 2 - 5, 15, 10);
				graphics.drawImage(midlet.arrowEditImg, -10, levelRows * cellSize / 2 - 5 - 25, 20);
				graphics.setClip(levelCols * cellSize - 3, levelRows * cellSize / 2 - 5, 15, 10);
				graphics.drawImage(midlet.arrowEditImg, levelCols * cellSize - 3 - 15, levelRows * cellSize / 2 - 5 - 15,
						20);

				graphics.setClip(levelCols * cellSize / 2 - 5, -10, 10, 15);
				graphics.drawImage(midlet.arrowEditImg, levelCols * cellSize / 2 - 5 - 20, -10, 20);
				graphics.setClip(levelCols * cellSize / 2 - 5, levelRows * cellSize - 3, 10, 15);
				graphics.drawImage(midlet.arrowEditImg, levelCols * cellSize / 2 - 5 - 10, levelRows * cellSize - 3, 20);

				graphics.translate(-originX, -originY);
			} else if ((editMode == 7) || (editMode == 8)) {
				graphics.translate(originX, originY);

				drawGrid(graphics);

				// The edit cursor is the frame two cells right and two cells down in topLeftImg
				// (24 px at 12-px cells, 30 px at 15-px cells). It is clipped to the cell at
				// editColCursor, editRowCursor.
				if (cellSize == 12) {
					if (editMode == 7) {
						graphics.setClip(editColCursor * cellSize, editRowCursor * cellSize, cellSize, cellSize);

						graphics.drawImage(midlet.topLeftImg, editColCursor * cellSize - 24, editRowCursor * cellSize - 24, 20);
					}
				} else if ((cellSize == 15) && (editMode == 7)) {
					graphics.setClip(editColCursor * cellSize, editRowCursor * cellSize, cellSize, cellSize);

					graphics.drawImage(midlet.topLeftImg, editColCursor * cellSize - 30, editRowCursor * cellSize - 30, 20);
				}

				graphics.translate(-originX, -originY);
			} else if (editMode == 9) {
				drawPuzzle(graphics);
			}
			break;
		}

		// The in-game menu blacks out the whole screen and then draws its four entries.
		if (menuOpen) {
			graphics.translate(-32, -56);

			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);

			int m0 = 1, m1 = 0, m2 = 0, m3 = 0;

			if (menuSelection == 0) {
				m0 = 1;
				m1 = 0;
				m2 = 0;
				m3 = 0;
			} else if (menuSelection == 1) {
				m0 = 0;
				m1 = 1;
				m2 = 0;
				m3 = 0;
			} else if (menuSelection == 2) {
				m0 = 0;
				m1 = 0;
				m2 = 1;
				m3 = 0;
			} else if (menuSelection == 3) {
				m0 = 0;
				m1 = 0;
				m2 = 0;
				m3 = 1;
			}

			graphics.setColor(0, 0, 0);
			graphics.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);

			graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);

			graphics.translate(32, 56);

			Midlet.drawFont(graphics, "返回游戏", 88, 83, 17, m0 == 1);
			Midlet.drawFont(graphics, "帮助", 88, 101, 17, m1 == 1);
			Midlet.drawFont(graphics, "设置", 88, 119, 17, m2 == 1);
			Midlet.drawFont(graphics, "返回主菜单", 88, 137, 17, m3 == 1);

			graphics.translate(-32, -56);
		}

		// Positions come from the midlet's small-font size; the question is centred on the width
		// of seven characters.
		if (confirmExit) {
			graphics.translate(-32, -56);
			graphics.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(0);
			graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(-1);
			graphics.drawString("是否返回主菜单？", (midlet.SCREEN_WIDTH - Midlet.FONT_SMALL_WIDTH * 7) / 2,
					(midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT) / 2, 20);
			graphics.drawString("确定", 5, midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5, 20);
			graphics.drawString("返回", midlet.SCREEN_WIDTH - (Midlet.FONT_SMALL_WIDTH << 1) - Midlet.FONT_SMALL_WIDTH / 2 - 5,
					midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5, 20);
		}

		// The highlight compares labels by reference, so MenuCanvas.currentLabel must hold one of
		// the MenuCanvas label objects, which keyPressed assigns directly.
		if (soundOpen) {
			graphics.translate(-32, -56);
			graphics.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(0);
			graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(-1);
			graphics.drawString("声    音", (midlet.SCREEN_WIDTH - (Midlet.FONT_SMALL_WIDTH << 2)) / 2, 106, 20);
			graphics.drawString("开", (midlet.SCREEN_WIDTH - (Midlet.FONT_SMALL_WIDTH << 2)) / 4, 212, 20);
			graphics.drawString("关", (midlet.SCREEN_WIDTH - (Midlet.FONT_SMALL_WIDTH << 2)) / 4 * 3 + Midlet.FONT_SMALL_WIDTH * 3, 212, 20);
			graphics.drawString("返回", midlet.SCREEN_WIDTH - Midlet.FONT_SMALL_WIDTH * 3 - 5,
					midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5, 20);
			graphics.setColor(16711680);
			if (MenuCanvas.currentLabel == MenuCanvas.onLabel) {
				graphics.drawString(MenuCanvas.currentLabel, (midlet.SCREEN_WIDTH - (Midlet.FONT_SMALL_WIDTH << 2)) / 4, 212, 20);
			} else {
				graphics.drawString(MenuCanvas.currentLabel, (midlet.SCREEN_WIDTH - (Midlet.FONT_SMALL_WIDTH << 2)) / 4 * 3 + Midlet.FONT_SMALL_WIDTH
						* 3, 212, 20);
			}
		}

		// helpText is cut into ten-character chunks drawn 20 px apart. As with lesson text, the
		// last one to ten characters are not drawn.
		if (helpOpen) {
			graphics.translate(-32, -56);
			graphics.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(0);
			graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(16711680);
			graphics.drawString("按键说明", 120, 25, 17);
			graphics.setColor(-1);

			int row = 50;
			for (int i = 0; i < helpText.length() - 10; i += 10) {
				Midlet.drawFont(graphics, helpText.substring(i, (i + 10)), 30, row, 20, false);

				row += 20;
			}

			graphics.drawString("返回", midlet.SCREEN_WIDTH - Midlet.FONT_SMALL_WIDTH * 3 - 5,
					midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5, 20);
		}
	}

	/**
	 * Draws one frame of the play screen used by the level run, the timed run, practice play and
	 * board play. The result countdown comes first, so that a level change takes effect before
	 * drawing. Then come the held-key repeat, edge scrolling, the theme backdrop, the grid and its
	 * effect layers, the cursor blink counter, the timer digits and any result banner.
	 */
	private void drawPuzzle(Graphics graphics) {
		if (midlet.topicImgA == null) {
			return;
		}

		if (midlet.topicImgB == null) {
			return;
		}
		if (midlet.topicImgC == null) {
			return;
		}

		// Theme 4 uses only three topic images, so a missing fourth image does not stop it from
		// drawing.
		if ((midlet.topicImgD == null) && (midlet.theme != 4)) {
			return;
		}

		// A win or loss banner stays up for 20 frames, counted by resultFrame. The result flags
		// are then cleared and the mode decides what comes next. Wins and losses take the same
		// branch.
		if ((won) || (lost)) {
			resultFrame += 1;
			if (resultFrame == 20) {
				resultFrame = 0;
				won = false;
				lost = false;
				midlet.altSkin = false;
				styleIndex = 0;
				switch (midlet.gameMode) {
				case 1:
					// In level mode dataFileNumber becomes the next level number, and past 100 the
					// run ends. Otherwise the finished level is reloaded as the preview at the 12-px
					// size of the select screen: dataFileNumber is lowered for the load and raised
					// again afterwards.
					midlet.dataFileNumber += 1;
					if (midlet.dataFileNumber > 100) {
						midlet.setCanvas(midlet, this, "返回主菜单");
					} else {
						screenState = 0;
						cellSize = 12;
						midlet.loadZoomedOutViewImg();
						midlet.dataFileNumber -= 1;
						loadLevelData();

						midlet.dataFileNumber += 1;
						originX = (176 - levelCols * cellSize) / 2;
						originY = 64 + (140 - levelRows * cellSize) / 2;

						// Counts the won levels of the current group: i runs while unlocked[i]
						// holds. The next group opens only when all ten are set (i reaches 9) and
						// the low four bits of level are below 10. Example: level 2 with all ten
						// entries set marks flags 20 to 29 as 1, raises level to 3 and clears
						// unlocked.
						for (int i = 0; i < 10 && midlet.unlocked[i]; i++) {
							if ((i == 9) && ((midlet.level & 0xF) < 10)) {
								for (int j = (midlet.level & 0xF) * 10; j < (midlet.level & 0xF) * 10 + 10; j++) {
									midlet.flags[j] = 1;
								}
								midlet.level += 1;
								System.out.println("midlet.level == " + midlet.level);
								if ((midlet.level & 0xF) > 10)
									midlet.level = (midlet.level & 0xF);
								for (int j = 0; j < 10; j++) {
									midlet.unlocked[j] = false;
								}
							}
						}
					}
					break;
				// Practice play returns to the practice strip, with the finished board reloaded as
				// a 12-px preview. The practice boards are files 101 onward.
				case 2:
					menuState = 4;
					midlet.dataFileNumber = (midlet.pageIndex + 101);
					loadLevelData();
					cellSize = 12;
					midlet.loadZoomedOutViewImg();
					originX = (176 - levelCols * cellSize) / 2;
					originY = 64 + (140 - levelRows * cellSize) / 2;
					break;
				// Timed mode moves on after a loss just as after a win. pageIndex indexes the five
				// levels drawn into flags.
				case 3:
					midlet.pageIndex += 1;
					midlet.altSkin = false;
					styleIndex = 0;
					// The idle cursor images are reloaded at the 15-px size, because the next
					// level opens in the normal view.
					midlet.cursorImg = null;
					midlet.shrinkImg = null;
					try {
						midlet.cursorImg = Image.createImage("/cursor2.png");
						midlet.shrinkImg = Image.createImage("/shrink2.png");
					} catch (IOException e) {
					}
					// ranks holds the seven best totals in tenths of a second, sorted ascending,
					// with 0 meaning an empty slot. The total goes into the first empty or slower
					// slot, and the entries after it shift down, dropping the last one. Example:
					// ranks 120, 300, 0 and a total of 25,000 ms (250) become 120, 250, 300.
					if (midlet.pageIndex == midlet.flags.length) {
						boolean ranked = false;
						int i = 0;
						while (i < 7) {
							if ((midlet.ranks[i] == 0) || (midlet.ranks[i] > (elapsedMillis + bonusMillis) / 100L)) {
								ranked = true;
								for (int j = 6; j > i; j--) {
									midlet.ranks[j] = midlet.ranks[(j - 1)];
								}
								midlet.ranks[i] = (int) ((elapsedMillis + bonusMillis) / 100L);

								break;
							}

							i++;
						}

						// A time that makes the table leads to the ranking screen. Otherwise the
						// timer stops and the run returns to the main menu at once.
						if (ranked)
							midlet.setCanvas(midlet, this, "排行榜");
						else {
							timer.cancel();
							midlet.setCanvas(midlet, this, "返回主菜单");
							return;
						}
					} else {
						// The next level may have a different size, so the arrays are rebuilt
						// before resetLevel.
						midlet.dataFileNumber = midlet.flags[midlet.pageIndex];
						if (cellSize == 12) {
							cellSize = 15;
							midlet.loadNormalViewImg();
						}
						loadLevelData();
						allocArrays();
						resetLevel();
						midlet.playSound(midlet.backMidi, 100);
					}
					break;
				// After a saved board is played, the editor goes back to the strip (editMode 5)
				// and copies the board from its saved slot into grid at the 12-px size.
				case 4:
					hasSpecialCell = false;
					editMode = 5;
					cellSize = 12;
					for (int i = 0; i < 15; i++) {
						for (int j = 0; j < 15; j++) {
							grid[i][j] = midlet.board[editIndex][i][j];
						}
					}
					midlet.theme = 1;
					midlet.loadZoomedOutViewImg();
					originX = (176 - levelCols * cellSize) / 2;
					originY = 64 + (140 - levelRows * cellSize) / 2;
				}

			}

		}

		// The held key repeats on every frame, but handleAction ignores calls while a step or
		// effect is running. The cursor therefore moves again as soon as the previous step ends.
		if (keyHeld) {
			handleAction(moveDirection);
		}

		// scroll the view when the cursor nears the edge of a large puzzle
		switch (moveDirection) {
		case RIGHT:
			if (levelCols >= 12 && levelCols * cellSize > 176 
					&& cursorCol * cellSize + scrollX + originX > (176 - 4 * cellSize)) {
				scrollX -= 3;
				if (levelCols * cellSize + scrollX + originX < 176)
					scrollX = (-levelCols * cellSize - originX + 176);
			}
			break;
		// Vertical scrolling uses the 208-px height and needs at least 13 rows. UP stops once the
		// board's top edge reaches 0.
		case UP:
			if (levelRows >= 13 && levelRows * cellSize > 208 
					&& cursorRow * cellSize + scrollY + originY < 4 * cellSize) {
				scrollY += 3;
				if (scrollY + originY > 0)
					scrollY = (-originY);
			}
			break;
		case DOWN:
			if (levelRows >= 13 && levelRows * cellSize > 208 
					&& cursorRow * cellSize + scrollY + originY > (208 - 4 * cellSize)) {
				scrollY -= 3;
				if (levelRows * cellSize + scrollY + originY < 208)
					scrollY = (-levelRows * cellSize - originY + 208);
			}
			break;
		case LEFT:
			if (levelCols >= 12 && levelCols * cellSize > 176 
					&& cursorCol * cellSize + scrollX + originX < 4 * cellSize) {
				scrollX += 3;
				if (scrollX + originX > 0 && levelCols * cellSize > 176)
					scrollX = (-originX);
			}

		}

		graphics.translate(-32, -56);

		graphics.drawImage(midlet.topicImgA, 0, 0, 20);
		graphics.translate(32, 56);

		// Each theme cycles idleFrame with its own period (80, 80, 30 and 10 frames) and shows
		// different topic images depending on the phase. Theme 1 scatters thirteen copies of its
		// fourth image at random positions on each frame from 6 onward.
		switch (midlet.theme) {
		case 1:
			if ((idleFrame >= 0) && (idleFrame < 3)) {
				graphics.drawImage(midlet.topicImgB, 25, 100, 20);
			} else if ((idleFrame >= 3) && (idleFrame < 6)) {
				graphics.drawImage(midlet.topicImgB, 25, 65, 20);
				graphics.drawImage(midlet.topicImgC, 50, 85, 20);
			} else if (idleFrame >= 6) {
				for (int i = 0; i < 13; i++)
					graphics.drawImage(midlet.topicImgD, Math
							.abs(random.nextInt() % 176), Math
							.abs(random.nextInt() % 204), 20);
			}
			idleFrame += 1;
			if (idleFrame == 80)
				idleFrame = 0;
			break;
		case 2:
			if ((idleFrame >= 0) && (idleFrame < 5)) {
				graphics.drawImage(midlet.topicImgB, 17, 50, 20);
			} else if ((idleFrame >= 5) && (idleFrame < 10)) {
				graphics.drawImage(midlet.topicImgC, 77, 62, 20);
			} else if (idleFrame >= 10) {
				graphics.drawImage(midlet.topicImgD, 77, 103, 20);
			}
			idleFrame += 1;
			if (idleFrame == 80)
				idleFrame = 0;
			break;
		case 3:
			if ((idleFrame >= 0) && (idleFrame < 10)) {
				graphics.drawImage(midlet.topicImgB, 50, 132, 20);
			} else if ((idleFrame >= 10) && (idleFrame < 13)) {
				graphics.drawImage(midlet.topicImgC, 54, 114, 20);
			} else if (idleFrame >= 13) {
				graphics.drawImage(midlet.topicImgD, 110, 80, 20);
			}
			idleFrame += 1;
			if (idleFrame == 30)
				idleFrame = 0;
			break;
		case 4:
			if (idleFrame < 5) {
				graphics.drawImage(midlet.topicImgB, 116, 6, 20);
				graphics.drawImage(midlet.topicImgB, 13, 25, 20);
				graphics.drawImage(midlet.topicImgB, 72, 37, 20);
				graphics.drawImage(midlet.topicImgB, 138, 49, 20);
				graphics.drawImage(midlet.topicImgB, 95, 73, 20);
				graphics.drawImage(midlet.topicImgB, 34, 82, 20);
				graphics.drawImage(midlet.topicImgB, 159, 98, 20);
				graphics.drawImage(midlet.topicImgB, 20, 135, 20);
				graphics.drawImage(midlet.topicImgB, 67, 157, 20);
			} else {
				graphics.drawImage(midlet.topicImgC, 116, 6, 20);
				graphics.drawImage(midlet.topicImgC, 13, 25, 20);
				graphics.drawImage(midlet.topicImgC, 72, 37, 20);
				graphics.drawImage(midlet.topicImgC, 138, 49, 20);
				graphics.drawImage(midlet.topicImgC, 95, 73, 20);
				graphics.drawImage(midlet.topicImgC, 34, 82, 20);
				graphics.drawImage(midlet.topicImgC, 159, 98, 20);
				graphics.drawImage(midlet.topicImgC, 20, 135, 20);
				graphics.drawImage(midlet.topicImgC, 67, 157, 20);
			}
			idleFrame += 1;
			if (idleFrame == 10)
				idleFrame = 0;
			break;
		}

		// The scroll is applied outside the origin and removed in reverse order afterwards, so the
		// timer and banners drawn later use plain play-area coordinates.
		graphics.translate(scrollX, scrollY);
		graphics.translate(originX, originY);

		drawGrid(graphics);
		
		if (drawingPath && !movingActive && !slidingRows && !won && !lost && !fallingPending && fallStep == 0 && !rowsMatched) {
			drawPath(graphics);
		}
		if (!movingActive && !slidingRows && !won && !lost && !fallingPending && fallStep == 0 && !rowsMatched) {
			drawCursor(graphics);
		}
		if (movingActive)
			drawFlip(graphics);
		if (rowsMatched)
			drawRowMatch(graphics);
		if (slidingRows)
			drawRowClear(graphics);
		drawFalling(graphics);

		graphics.translate(-originX, -originY);

		graphics.translate(-scrollX, -scrollY);

		// A key press resets cursorFrame to 0 and turns the pulse off. After 40 frames the pulse
		// turns on, cursorFrame then cycles from 0 to 9, and drawCursor shows the larger sprite on
		// frames 2 and 3.
		cursorFrame += 1;
		if (cursorBlinkOn) {
			if (cursorFrame == 10)
				cursorFrame = 0;
		}
		else if (cursorFrame == 40) {
			cursorBlinkOn = true;
			cursorFrame = 0;
		}

		// Shows the run's total time, penalties included, as minutes, seconds and tenths. Example:
		// 75,300 ms gives 1 minute, 15 seconds and 3 tenths.
		if (midlet.gameMode == 3) {
			int[] time = new int[3];
			time[0] = (int) ((elapsedMillis + bonusMillis) / 1000L / 60L);
			time[1] = ((int) ((elapsedMillis + bonusMillis) / 1000L) % 60);
			time[2] = ((int) ((elapsedMillis + bonusMillis) / 100L) % 10);
			for (int i = 0; i < 3; i++) {
				int w = time[i];
				// digits grows to the first power of ten above w, and ten starts one place lower.
				// So w = 15 is drawn as 1 and then 5, and w = 0 is drawn as a single 0.
				int digits = 10;
				while (w - digits >= 0) {
					digits *= 10;
				}
				int ten = digits / 10;

				// A single-digit value is shifted one slot to the right with a 0 glyph drawn in
				// front, so each field shows at least two digits. The glyphs come from the second
				// 10-px row of numberImg, 10 px per digit.
				int isSmallNumber = w < 10 ? 1 : 0;
				int row = isSmallNumber;

				while (ten > 0) {
					int digit = w / ten;
					w %= ten;
					ten /= 10;
					graphics.setClip(90 + row * 11 + i * 30, 10, 10, 10);
					graphics.drawImage(midlet.numberImg, 90 + row * 11 + i * 30 - digit * 10, 0, 20);
					if (isSmallNumber == 1) {
						graphics.setClip(90 + i * 30, 10, 10, 10);
						graphics.drawImage(midlet.numberImg, 90 + i * 30, 0, 20);
					}
					row++;
				}
			}
			// The glyph at x 100 of that row, just after the ten digits, is drawn between minutes
			// and seconds and between seconds and tenths.
			graphics.setClip(140, 10, 10, 10);
			graphics.drawImage(midlet.numberImg, 40, 0, 20);
			graphics.setClip(110, 10, 10, 10);
			graphics.drawImage(midlet.numberImg, 10, 0, 20);
		}
		// Banners cover a strip across the middle of the area. In the timed run, a loss shows the
		// penalty as extraMinutes × 60 seconds instead.
		if (won) {
			graphics.setColor(0, 0, 0);
			graphics.setClip(0, 100, 176, 18);
			graphics.fillRect(0, 100, 176, 18);
			Midlet.drawFont(graphics, "胜利！", 88, 100, 17, true);
		}
		if (lost) {
			if (midlet.gameMode != 3) {
				graphics.setColor(0, 0, 0);
				graphics.setClip(0, 100, 176, 18);
				graphics.fillRect(0, 100, 176, 18);
				Midlet.drawFont(graphics, "失败！", 88, 100, 17, true);
			} else {
				System.out.println("extraMinutes == " + extraMinutes);
				graphics.setColor(0, 0, 0);
				graphics.setClip(0, 100, 176, 36);
				graphics.fillRect(0, 100, 176, 36);
				Midlet.drawFont(graphics, "加罚时间：", 88, 102, 17, true);
				Midlet.drawFont(graphics, Integer.toString(extraMinutes) + " X " + 60 + " = "
						+ Integer.toString(extraMinutes * 60) + " 秒", 88, 120, 17, true);
			}
		}
	}

	/**
	 * Maps each cell code to a sprite frame by clipping to the cell and shifting the sheet so the
	 * wanted frame falls inside the clip. In cell units, cellImg gives codes 1, 2 and 10 from
	 * columns 0, 1 and 2 of its second row, code 7 from column 2 of its first row, and codes 3 and
	 * 4 from columns 0 and 1 in turn. turnImg gives 5 and 6 from columns 4 and 0 of its first row,
	 * and 8 and 9 from the same columns of its fourth row. Code 0 draws nothing.
	 */
	private void drawGrid(Graphics graphics) {
		for (int i = 0; i < levelRows; i++)
			for (int j = 0; j < levelCols; j++) {
				cellValue = grid[i][j];

				switch (cellValue) {
				case 2:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.cellImg, j * cellSize - cellSize, i * cellSize - cellSize, 20);
					break;
				case 1:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.cellImg, j * cellSize, i * cellSize - cellSize, 20);
					break;
				case 3:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					// animSlotA flips each time a code-3 cell is drawn, so a single vortex
					// alternates frames between successive grid draws. Code 4 uses animSlotB in
					// the same way.
					graphics.drawImage(midlet.cellImg, j * cellSize - animSlotA * cellSize, i * cellSize, 20);
					animSlotA += 1;
					if (animSlotA == 2)
						animSlotA = 0;
					break;
				case 4:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.cellImg, j * cellSize - animSlotB * cellSize, i * cellSize, 20);
					animSlotB += 1;
					if (animSlotB == 2)
						animSlotB = 0;
					break;
				case 5:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, j * cellSize - 4 * cellSize, i * cellSize, 20);
					// The clip is widened back to the 176 by 204 area after each turnImg cell.
					graphics.setClip(0, 0, 176, 204);
					break;
				case 6:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, j * cellSize, i * cellSize, 20);
					graphics.setClip(0, 0, 176, 204);
					break;
				case 7:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.cellImg, j * cellSize - 2 * cellSize, i * cellSize, 20);
					graphics.setClip(0, 0, 176, 204);
					break;
				case 8:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, j * cellSize - 4 * cellSize, i * cellSize - 3 * cellSize, 20);
					graphics.setClip(0, 0, 176, 204);
					break;
				case 9:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, j * cellSize, i * cellSize - 3 * cellSize, 20);
					graphics.setClip(0, 0, 176, 204);
					break;
				case 10:
					graphics.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.cellImg, j * cellSize - 2 * cellSize, i * cellSize - cellSize, 20);
				}
			}
	}

	/**
	 * A 15-frame phase that runs after a flip on boards that contain code-7 cells. For the first
	 * 10 frames, the code-7 cells of each matched row flash (flipFrame % 2 switches the frame). On
	 * frame 9 they take the row's pattern value, and after frame 14 the row sweep starts through
	 * markClearRows.
	 */
	private void drawRowMatch(Graphics graphics) {
		if (flipFrame < 10) {
			for (int i = 1; i < levelRows - 1; i++) {
				if (rowPatterns[i] == 0)
					continue;
				for (int j = 1; j < levelCols - 1; j++) {
					if (grid[i][j] == 7) {
						if (styleIndex == 0) {
							graphics
									.setClip(j * cellSize - 2, i * cellSize - 2, 19 + flipFrame % 2, 19 + flipFrame
											% 2);

							graphics.drawImage(midlet.cellImg, j * cellSize - 2 - flipFrame % 2 * 19, i * cellSize - 2 - 2
									* cellSize, 20);
						} else if (styleIndex == 1) {
							graphics.setClip(j * cellSize - 3, i * cellSize - 3, 17, 17);

							graphics.drawImage(midlet.cellImg, j * cellSize - 3 - flipFrame % 2 * 17, i * cellSize - 3
									- 2 * cellSize, 20);
						}
						if (flipFrame == 9)
							grid[i][j] = rowPatterns[i];
					}
				}
			}
		}
		flipFrame += 1;
		if (flipFrame == 15) {
			flipFrame = 0;
			rowsMatched = false;
			slidingRows = true;
			markClearRows();
		}
	}
	/**
	 * Animates the cells held in movingCells over five frames, moving one column along turnImg
	 * each frame. Code 5 runs from column 4 down to 0, ending on the frame drawGrid uses for 6,
	 * and code 6 runs from 0 up to 4; 8 and 9 do the same on the fourth row. Positions come from
	 * the matching pathCells entries.
	 */
	private void drawFlip(Graphics graphics) {
		for (int i = 0; i < levelRows * levelCols; i++)
			if (movingCells[i] != 0) {
				switch (movingCells[i]) {
				case 5:
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - 4 * cellSize
							+ moveAnimFrame * cellSize, pathCells[1][i] * cellSize, 20);
					graphics.setClip(0, 0, 176, 204);
					break;
				case 8:
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - 4 * cellSize
							+ moveAnimFrame * cellSize, pathCells[1][i] * cellSize - 3 * cellSize, 20);
					graphics.setClip(0, 0, 176, 204);
					break;
				case 6:
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - moveAnimFrame * cellSize, pathCells[1][i]
							* cellSize, 20);
					graphics.setClip(0, 0, 176, 204);
					break;
				case 9:
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - moveAnimFrame * cellSize, pathCells[1][i]
							* cellSize - 3 * cellSize, 20);

					graphics.setClip(0, 0, 176, 204);
				}
			}
		// After frame 4, each held cell is written back in its other state: 5 and 6 swap, and so
		// do 8 and 9. While the animation ran, grid held 10 at these cells, set there by
		// handleAction.
		moveAnimFrame += 1;
		if (moveAnimFrame == 5) {
			movingActive = false;
			moveAnimFrame = 0;
			for (int i = 0; i < levelRows * levelCols; i++) {
				if (movingCells[i] == 0)
					continue;
				if (movingCells[i] == 5)
					grid[pathCells[1][i]][pathCells[0][i]] = 6;
				else if (movingCells[i] == 6)
					grid[pathCells[1][i]][pathCells[0][i]] = 5;
				else if (movingCells[i] == 8)
					grid[pathCells[1][i]][pathCells[0][i]] = 9;
				else if (movingCells[i] == 9) {
					grid[pathCells[1][i]][pathCells[0][i]] = 8;
				}
			}
			// When code-7 cells exist, a row matches when all of its interior 5 and 6 cells share
			// one value; other codes are ignored. That value goes into rowPatterns, and
			// drawRowMatch runs first. Example: with 6 columns, interior cells 5, 7, 10, 5 give a
			// pattern of 5.
			if (hasSpecialCell) {
				for (int j = 1; j < levelRows - 1; j++) {
					int k = 0;
					for (int i = 1; i < levelCols - 1; i++)
						if (k == 0) {
							if ((grid[j][i] == 5) || (grid[j][i] == 6)) {
								k = grid[j][i];
							}
						} else {
							if (((grid[j][i] == 5) || (grid[j][i] == 6)) && (grid[j][i] != k)) {
								break;
							}

							if (i == levelCols - 2) {
								rowPatterns[j] = (byte) k;
								rowsMatched = true;
							}
						}
				}
				if (rowsMatched) {
					return;
				}
			}
			slidingRows = true;
			markClearRows();
		}
	}

	// marks each row whose elements all share one state as ready to clear
	private void markClearRows() {
		// A row qualifies when its first 5, 6, 8 or 9 cell comes before any empty cell, and each
		// later interior cell either matches it or is code 7, up to the last interior column.
		// Interior cells 7, 5, 7, 5 flag the row as 5; 5, 10 or 10, 5 do not. rowFlags entries are
		// not cleared here.
		for (int j = 1; j < levelRows - 1; j++) {
			int k = 0;
			for (int i = 1; i < levelCols - 1; i++)
				if (k == 0) {
					if ((grid[j][i] == 5) || (grid[j][i] == 8) || (grid[j][i] == 6) || (grid[j][i] == 9)) {
						k = grid[j][i];
					} else if (grid[j][i] == 10)
						break;
				}
				else {
					if ((grid[j][i] != k) && (grid[j][i] != 7)) {
						break;
					}
					if (i == levelCols - 2)
						rowFlags[j] = (byte) k;
				}
		}
	}

	/**
	 * Sweeps each flagged row from right to left. On the first frame, the row's 5, 6, 8 and 9
	 * cells move into slideCells and become empty. Column i then runs a five-frame vanish (turnImg
	 * plus disappearImg) starting at frame levelCols - 2 - i, and shows its old face until then.
	 * Example: with 8 columns, column 6 vanishes over frames 0 to 4 and column 1 over frames 5 to
	 * 9, and the phase ends at frame 11.
	 */
	private void drawRowClear(Graphics graphics) {
		for (int j = 0; j < levelRows; j++)
			if (rowFlags[j] != 0) {
				for (int i = 1; i < levelCols - 1; i++) {
					if ((grid[j][i] == 5) || (grid[j][i] == 6) || (grid[j][i] == 8) || (grid[j][i] == 9)) {
						slideCells[j][i] = grid[j][i];
						grid[j][i] = 10;
					}
					int n = i - levelCols + 2 + slideFrame;
					int m = 0;
					if ((slideCells[j][i] == 5) || (slideCells[j][i] == 8)) {
						m = 1;
					} else if ((slideCells[j][i] == 6) || (slideCells[j][i] == 9)) {
						m = 2;
					}

					if ((n >= 0) && (n < 5)) {
						graphics.setClip(i * cellSize, j * cellSize, cellSize, cellSize);

						graphics.drawImage(midlet.turnImg, i * cellSize - 4 * cellSize + n * cellSize, j * cellSize
								- m * cellSize, 20);

						if (styleIndex == 0) {
							graphics.setClip(i * cellSize - 3, j * cellSize - 3, 22, 21);

							graphics.drawImage(midlet.disappearImg, i * cellSize - n * 22 - 3, j * cellSize - 3, 20);
						} else if (styleIndex == 1) {
							graphics.setClip(i * cellSize - 2, j * cellSize - 2, 17, 16);

							graphics.drawImage(midlet.disappearImg, i * cellSize - n * 17 - 2, j * cellSize - 2, 20);
						}

					} else if (n < 0) {
						graphics.setClip(i * cellSize, j * cellSize, cellSize, cellSize);

						graphics.drawImage(midlet.turnImg, i * cellSize - 4 * cellSize, j * cellSize - m * cellSize, 20);
					}
				}
			}
		slideFrame += 1;
		if (slideFrame == levelCols + 3) {
			slideFrame = 0;
			slidingRows = false;

			// The first sweep after a flip is followed by falling. Only the sweep that follows
			// settled falling, marked by checkingOutcome, judges the board.
			if (!checkingOutcome) {
				fallingPending = true;
				// In rows flagged 8 or 9, the saved 8 and 9 faces become 10, and all row flags are
				// cleared for the next sweep.
				for (int j = 0; j < levelRows; j++) {
					if ((rowFlags[j] == 8) || (rowFlags[j] == 9))
						for (int i = 0; i < levelCols; i++) {
							if ((slideCells[j][i] != 8) && (slideCells[j][i] != 9))
								continue;
							slideCells[j][i] = 10;
						}
					rowFlags[j] = 0;
				}
				return;
			}

			checkingOutcome = false;
			System.out.println("lost == " + lost);
			// The board is won only if all interior cells are empty (10); the first interior row
			// that holds anything else marks a loss. A win in the level run sets
			// unlocked[pageIndex % 10].
			for (int j = 1; j < levelRows - 1; j++) {
				for (int i = 1; i < levelCols - 1; i++) {
					if (grid[j][i] != 10) {
						lost = true;
						midlet.playSound(midlet.lostMidi, 1);
						System.out.println("lost-----------");
						break;
					}
				}

				if (lost)
					break;
				if (j == levelRows - 2) {
					won = true;
					midlet.playSound(midlet.winMidi, 1);
					if (midlet.gameMode == 1)
						midlet.unlocked[(midlet.pageIndex % 10)] = true;
					System.out.println("win-----------");
				}
			}
			// Timed-run penalty: one minute for each interior row that still holds a non-empty
			// cell. Example: two such rows add 120,000 ms, and the banner shows 2 X 60 = 120
			// seconds.
			if ((midlet.gameMode == 3) && (midlet.pageIndex < midlet.flags.length)) {
				int rowsLeft = 0;
				for (int j = 1; j < levelRows - 1; j++) {
					for (int i = 1; i < levelCols - 1; i++) {
						if (grid[j][i] != 10) {
							rowsLeft++;
							break;
						}
					}

				}

				if (rowsLeft != 0) {
					System.out.println("YOU would be pub---");
				}
				System.out.println("rowsLeft == " + rowsLeft);
				bonusMillis += rowsLeft * 60000;
				extraMinutes = rowsLeft;
			}
		}
	}

	/**
	 * Falling runs in rounds. A round scans interior cells from the bottom up and lifts each 5, 6
	 * or 7 cell whose cell below is empty; because a lifted cell leaves a 10 behind, the cells
	 * stacked above it fall in the same round. The lifted cells slide down one row over four
	 * frames (0, 1/3, 2/3 and 1 cell) and land, and fallingPending starts another round. A round
	 * that moves nothing starts the final sweep with checkingOutcome set.
	 */
	private void drawFalling(Graphics graphics) {
		if (fallingPending) {
			int fallCount = 0;
			for (int j = levelRows - 2; j > 0; j--) {
				for (int i = levelCols - 2; i > 0; i--) {
					if (((grid[j][i] == 5) || (grid[j][i] == 6) || (grid[j][i] == 7)) && (grid[(j + 1)][i] == 10)) {
						fallPositions[0][fallCount] = (byte) i;
						fallPositions[1][fallCount] = (byte) j;
						fallValues[fallCount] = grid[j][i];

						fallCount++;
						grid[j][i] = 10;
					}
				}
			}

			if (fallCount != 0) {
				fallingPending = false;
				fallStep = 4;
			} else {
				fallingPending = false;
				slidingRows = true;
				checkingOutcome = true;
				markClearRows();
			}
		}
		if (fallStep > 0) {
			// Interior cells have a row and column of at least 1, so a 0 in the position arrays
			// ends the list. Landing sets the used entries back to 0.
			for (int i = 0; (i < fallPositions[0].length) && (fallPositions[0][i] != 0) && (fallPositions[1][i] != 0); i++) {
				if (fallValues[i] == 7) {
					graphics.setClip(fallPositions[0][i] * cellSize, fallPositions[1][i] * cellSize + (4 - fallStep)
							* cellSize / 3, cellSize, cellSize);

					graphics.drawImage(midlet.cellImg, fallPositions[0][i] * cellSize - 2
							* cellSize, fallPositions[1][i] * cellSize + (4 - fallStep) * cellSize / 3, 20);
				} else {
					int n = 0;
					if (fallValues[i] == 5)
						n = 4;
					else if (fallValues[i] == 6)
						n = 0;
					graphics.setClip(fallPositions[0][i] * cellSize, fallPositions[1][i] * cellSize + (4 - fallStep)
							* cellSize / 3, cellSize, cellSize);
					graphics.drawImage(midlet.turnImg, fallPositions[0][i] * cellSize - n
							* cellSize, fallPositions[1][i] * cellSize + (4 - fallStep) * cellSize / 3, 20);
				}
			}
			fallStep -= 1;
			if (fallStep == 0) {
				fallingPending = true;
				for (int i = 0; (i < fallPositions[0].length) && (fallPositions[0][i] != 0) && (fallPositions[1][i] != 0); i++) {
					grid[(fallPositions[1][i] + 1)][fallPositions[0][i]] = fallValues[i];
					fallPositions[0][i] = 0;
					fallPositions[1][i] = 0;
					fallValues[i] = 0;
				}
			}
		}
	}

	/**
	 * Moves the cursor through three states: the vortex hit animation (hitFrames), a three-frame
	 * step (moving), or idle with an occasional pulse. moveStarted, set by handleAction, becomes a
	 * step here, so a move begins on the next drawn frame.
	 */
	private void drawCursor(Graphics graphics) {
		if (moveStarted) {
			moveStarted = false;
			moveFrames = 3;
			moving = true;
		}

		// After the cursor lands on a vortex, hitFrames counts down from 5 to 0. The cursor
		// shrinks through two sizes, jumps to the other vortex at 3, and reappears at full size at
		// 0.
		if ((hitTarget) && (hitFrames > 0)) {
			hitFrames -= 1;

			if ((hitFrames == 4) || (hitFrames == 1)) {
				if (styleIndex == 0) {
					graphics.setClip(cursorCol * cellSize + 1, cursorRow * cellSize + 1, 13, 13);

					graphics.drawImage(midlet.shrinkImg, cursorCol * cellSize + 1, cursorRow * cellSize + 1, 20);
				} else if (styleIndex == 1) {
					graphics.setClip(cursorCol * cellSize + 2, cursorRow * cellSize + 2, 11, 11);

					graphics.drawImage(midlet.shrinkImg, cursorCol * cellSize + 2, cursorRow * cellSize + 2, 20);
				}
			} else if ((hitFrames == 3) || (hitFrames == 2)) {
				if (styleIndex == 0) {
					graphics.setClip(cursorCol * cellSize + 3, cursorRow * cellSize + 3, 9, 9);

					graphics.drawImage(midlet.shrinkImg, cursorCol * cellSize + 3 - 13, cursorRow * cellSize + 3, 20);

				} else if (styleIndex == 1) {
					graphics.setClip(cursorCol * cellSize + 3, cursorRow * cellSize + 3, 8, 8);

					graphics.drawImage(midlet.shrinkImg, cursorCol * cellSize + 3 - 11, cursorRow * cellSize + 3, 20);
				}

			} else if (hitFrames == 0) {
				hitTarget = false;
				if (styleIndex == 0) {
					graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 19, 19);

					graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);

				} else if (styleIndex == 1) {
					graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 16, 16);

					graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);
				}

				if (drawingPath) {
					// If the vortex under the cursor already carries a plain entry direction (1 to
					// 9), an automatic step starts toward the path entry at pathLength - 1, with
					// pathChanged set. That step does not extend the path, and when it ends it
					// trims the last entry.
					if ((((startLinkDirection > 0) && (startLinkDirection < 10) && (cursorCol == startCol) && (cursorRow == startRow)))
							|| (((endLinkDirection > 0) && (endLinkDirection < 10) && (cursorCol == endCol) && (cursorRow == endRow)))) {
						moveStarted = true;
						pathChanged = true;
						
						if ((cursorCol == pathCells[0][(pathLength - 1)]) && (cursorRow > pathCells[1][(pathLength - 1)])) {
							
							moveDirection = UP;
							moveDx = 0;
							moveDy = 6;
						}

						if ((cursorCol == pathCells[0][(pathLength - 1)]) && (cursorRow < pathCells[1][(pathLength - 1)])) {
							
							moveDirection = DOWN;
							moveDx = 0;
							moveDy = -6;
						}

						if ((cursorCol > pathCells[0][(pathLength - 1)]) && (cursorRow == pathCells[1][(pathLength - 1)])) {
							
							moveDirection = LEFT;
							moveDx = 6;
							moveDy = -4;
						}

						if ((cursorCol < pathCells[0][(pathLength - 1)]) && (cursorRow == pathCells[1][(pathLength - 1)])) {
							
							moveDirection = RIGHT;
							moveDx = -6;
							moveDy = -4;
						}
					}
				}
			}

			// the cursor jumps between the two vortex cells
			if (hitFrames == 3) {
				// The first pass through stores the entry direction on the vortex the cursor
				// jumped from; passes with crossedTarget set leave the links unchanged.
				if ((cursorCol == startCol) && (cursorRow == startRow)) {
					cursorCol = endCol;
					cursorRow = endRow;
					if ((!crossedTarget) && (drawingPath))
						startLinkDirection = moveDirection;
				} else if ((cursorCol == endCol) && (cursorRow == endRow)) {
					cursorCol = startCol;
					cursorRow = startRow;
					if ((!crossedTarget) && (drawingPath))
						endLinkDirection = moveDirection;
				}
			}
		}
		else if (moving) {
			// A step has three frames. On the first, the cursor moves one cell and the path may
			// grow. On the second, an in-between sprite is drawn offset by moveDx and moveDy back
			// toward the cell it left. On the third, the step settles.
			moveFrames -= 1;
			if (moveFrames >= 2) {
				if (styleIndex == 0) {
					graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 19, 19);

					graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);

				} else if (styleIndex == 1) {
					graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 16, 16);

					graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);
				}

				switch (moveDirection) {
				case UP:
					cursorRow -= 1;
					break;
				case DOWN:
					cursorRow += 1;
					break;
				case LEFT:
					cursorCol -= 1;
					break;
				case RIGHT:
					cursorCol += 1;
				}

				// While tracing, a normal step appends the new cell. A step onto a vortex records
				// insertIndex, the path position where the jump happens, instead, and a step back
				// appends nothing.
				if ((!pathChanged) && (drawingPath)) {
					if (!hitTarget) {
						pathLength += 1;
						pathCells[0][pathLength] = (byte) cursorCol;
						pathCells[1][pathLength] = (byte) cursorRow;
					} else if (!crossedTarget) {
						insertIndex = pathLength;
					}
				}
			}
			else if (moveFrames > 0) {
				if ((moveDirection == UP) || (moveDirection == DOWN)) {
					if (styleIndex == 0) {
						graphics.setClip(cursorCol * cellSize + moveDx - 2, cursorRow * cellSize + moveDy - 2, 19, 19);

						graphics.drawImage(midlet.cursorImg, cursorCol * cellSize + moveDx - 2 - 19, cursorRow * cellSize
								+ moveDy - 2, 20);
					} else if (styleIndex == 1) {
						graphics.setClip(cursorCol * cellSize + moveDx - 2, cursorRow * cellSize + moveDy - 4, 16, 16);

						graphics.drawImage(midlet.cursorImg, cursorCol * cellSize + moveDx - 2 - 16, cursorRow * cellSize
								+ moveDy - 4, 20);
					}
				} else if ((moveDirection == LEFT) || (moveDirection == RIGHT)) {
					if (styleIndex == 0) {
						graphics.setClip(cursorCol * cellSize + moveDx - 4, cursorRow * cellSize + moveDy - 4, 23, 23);

						graphics.drawImage(midlet.cursorImg, cursorCol * cellSize + moveDx - 4 - 38, cursorRow * cellSize
								+ moveDy - 4, 20);
					}
					else
						if (styleIndex == 1) {
							graphics.setClip(cursorCol * cellSize + moveDx - 4, cursorRow * cellSize + moveDy - 4, 20, 20);

							graphics.drawImage(midlet.cursorImg, cursorCol * cellSize + moveDx - 4 - 32, cursorRow
									* cellSize + moveDy - 4, 20);
						}
				}

			}
			else if (moveFrames == 0) {
				moving = false;
				
				if (styleIndex == 0) {
					graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 19, 19);

					graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);
				} else if (styleIndex == 1) {
					graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 16, 16);

					graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);
				}

				if (hitTarget) {
					hitFrames = 5;
				}
				// A step back drops the entry at pathLength, which is the cell just left, and
				// shortens the path by one.
				if (pathChanged) {
					if (drawingPath) {
						pathCells[0][pathLength] = -1;
						pathCells[1][pathLength] = -1;
						pathLength -= 1;
						pathChanged = false;
					}
				}

				// The crossing state ends with the first step that does not land on a vortex,
				// which clears both links and insertIndex.
				if (crossedTarget) {
					if ((!hitTarget) && (drawingPath)) {
						crossedTarget = false;
						startLinkDirection = 0;
						endLinkDirection = 0;
						insertIndex = -1;
					}
				}
			}
		} else if (styleIndex == 0) {
			if ((cursorFrame != 2) && (cursorFrame != 3) && (cursorBlinkOn)
					|| !cursorBlinkOn) {
				graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 19, 19);

				graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);
			}

			if (((cursorFrame == 2) || (cursorFrame == 3)) && (cursorBlinkOn)) {
				graphics.setClip(cursorCol * cellSize - 4, cursorRow * cellSize - 8, 23, 23);

				graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 4 - 61, cursorRow * cellSize - 8, 20);
			}
		} else if (styleIndex == 1) {
			if ((cursorFrame != 2) && (cursorFrame != 3) && (cursorBlinkOn)
					|| !cursorBlinkOn) {
				graphics.setClip(cursorCol * cellSize - 2, cursorRow * cellSize - 4, 16, 16);

				graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 2, cursorRow * cellSize - 4, 20);
			}

			if (((cursorFrame != 2) && (cursorFrame != 3)) || !cursorBlinkOn)
				return;
			graphics.setClip(cursorCol * cellSize - 4, cursorRow * cellSize - 8, 20, 20);

			graphics.drawImage(midlet.cursorImg, cursorCol * cellSize - 4 - 52, cursorRow * cellSize - 8, 20);
		}
	}

	/**
	 * Decides whether the cursor may step onto (col, row) in the given direction, and records side
	 * effects for that step: pathChanged for a step back, and hitTarget, possibly with a link
	 * direction or crossedTarget, for a vortex.
	 */
	private boolean canMoveTo(int col, int row, int direction) {
		if ((col < 0) || (row < 0) || (col >= levelCols) || (row >= levelRows))
			return false;
		// While tracing, a cell already in the path blocks the step unless it is the entry just
		// before the last one, the cell the cursor came from. Example: with path (2,2), (3,2),
		// (4,2) and the cursor on (4,2), only (3,2) among these is allowed.
		if (pathLength > 0) {
			for (int i = 0; i < levelRows * levelCols; i++) {
				if ((pathCells[0][i] != col) || (pathCells[1][i] != row))
					continue;
				// stepping back onto the previous cell shortens the path
				if ((pathCells[0][(pathLength - 1)] == col) && (pathCells[1][(pathLength - 1)] == row)) {
					
					pathChanged = true;
					return true;
				}

				return false;
			}

		}

		// A vortex with no link accepts entry from any side and, while tracing, stores the entry
		// direction (1 to 9).
		if (grid[row][col] == 3) {

			if (startLinkDirection == 0) {

				hitTarget = true;
				if (drawingPath)
					startLinkDirection = direction;
				return true;
			}

			// Link values 11 to 16 mean the path left this vortex from its own cell, stored as 10
			// plus the direction. Re-entry is accepted only when moving the opposite way, and
			// opposite directions sum to 7 (UP 1 with DOWN 6, LEFT 2 with RIGHT 5). Example:
			// leaving upward stores 11, so only DOWN gets back in, because 11 - 10 = 7 - 6.
			if (startLinkDirection - 10 == 7 - direction) {
				
				hitTarget = true;
				crossedTarget = true;
				return true;
			}
		}

		if (grid[row][col] == 4) {

			if (endLinkDirection == 0) {

				hitTarget = true;
				if (drawingPath)
					endLinkDirection = direction;
				return true;
			}

			if (endLinkDirection - 10 == 7 - direction) {
				
				hitTarget = true;
				crossedTarget = true;
				return true;
			}

		}

		// Otherwise the step is allowed onto codes 1 and 5 to 10. Code 2, code 0, and a vortex
		// whose link refuses the direction all block it.
		return (grid[row][col] == 1) || (grid[row][col] == 5) || (grid[row][col] == 6) || (grid[row][col] == 7)
				|| (grid[row][col] == 8) || (grid[row][col] == 9) || (grid[row][col] == 10);
	}

	/**
	 * Draws a path piece from topLeftImg for each entry, chosen by where its neighbours lie. Empty
	 * entries (-1) match none of the tests and draw nothing. Around a vortex jump, insertIndex
	 * makes the pieces on either side connect to the vortex cell instead of to each other.
	 */
	private void drawPath(Graphics graphics) {
		for (int i = 0; i < pathCells[0].length; i++) {
			byte savedCol = -1;
			byte savedRow = -1;

			// The entry at insertIndex borrows, as its next neighbour, the vortex whose link is a
			// plain direction. The entry after it borrows, as its previous neighbour, the vortex
			// whose link is above 10. The borrowed values are put back after drawing.
			if (insertIndex == i) {
				savedCol = pathCells[0][(i + 1)];
				savedRow = pathCells[1][(i + 1)];

				if ((startLinkDirection > 0) && (startLinkDirection < 10)) {
					pathCells[0][(i + 1)] = (byte) startCol;
					pathCells[1][(i + 1)] = (byte) startRow;
				} else if ((endLinkDirection > 0) && (endLinkDirection < 10)) {
					pathCells[0][(i + 1)] = (byte) endCol;
					pathCells[1][(i + 1)] = (byte) endRow;
				}

			} else if ((insertIndex + 1 == i) && (i > 0)) {
				savedCol = pathCells[0][(i - 1)];
				savedRow = pathCells[1][(i - 1)];

				if (startLinkDirection > 10) {
					pathCells[0][(i - 1)] = (byte) startCol;
					pathCells[1][(i - 1)] = (byte) startRow;
				} else if (endLinkDirection > 10) {
					pathCells[0][(i - 1)] = (byte) endCol;
					pathCells[1][(i - 1)] = (byte) endRow;
				}

			}

			// The start piece points toward the next entry. With no next entry, a standalone start
			// marker is drawn instead.
			if (i == 0) {
				if ((pathCells[0][(i + 1)] != -1) && (pathCells[0][(i + 1)] != -1)) {
					if ((pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] > pathCells[1][(i + 1)])) {
						graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

						graphics
								.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - 2 * cellSize, pathCells[1][i]
										* cellSize, 20);
					}

					if ((pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] < pathCells[1][(i + 1)])) {
						graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

						graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, 20);

					}

					if ((pathCells[0][i] > pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])) {
						graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

						graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - cellSize, pathCells[1][i] * cellSize,
								20);

					}

					if ((pathCells[0][i] < pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])) {
						graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

						graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - 3 * cellSize, pathCells[1][i]
								* cellSize, 20);
					}

				} else {
					graphics.setClip(pathCells[0][i] * cellSize - 1, pathCells[1][i] * cellSize - 1, 17, 17);

					graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - 1 - 2 * cellSize, pathCells[1][i]
							* cellSize - 1 - 2 * cellSize, 20);
				}

			} else if ((i > 0) && (i + 1 < pathCells[0].length)) {
				// Each test pairs the two directions of travel through one shape, so a piece looks
				// the same whichever way the path runs. The six tests cover four corners and the
				// vertical and horizontal straights.
				if ((pathCells[0][(i - 1)] < pathCells[0][i]) && (pathCells[1][(i - 1)] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] < pathCells[1][(i + 1)])
						|| (pathCells[0][(i - 1)] == pathCells[0][i]) && (pathCells[1][(i - 1)] > pathCells[1][i])
						&& (pathCells[0][i] > pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])) {
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

					graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - 2 * cellSize, pathCells[1][i]
							* cellSize - cellSize, 20);
				}

				if ((pathCells[0][(i - 1)] == pathCells[0][i]) && (pathCells[1][(i - 1)] > pathCells[1][i])
						&& (pathCells[0][i] < pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])
						|| (pathCells[0][(i - 1)] > pathCells[0][i]) && (pathCells[1][(i - 1)] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] < pathCells[1][(i + 1)])) {
					
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

					graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - cellSize, pathCells[1][i]
							* cellSize - cellSize, 20);

				}

				if ((pathCells[0][(i - 1)] == pathCells[0][i]) && (pathCells[1][(i - 1)] < pathCells[1][i])
						&& (pathCells[0][i] < pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])
						|| (pathCells[0][(i - 1)] > pathCells[0][i]) && (pathCells[1][(i - 1)] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] > pathCells[1][(i + 1)])) {
					
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

					graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize, pathCells[1][i] * cellSize - cellSize, 20);
				}

				if ((pathCells[0][(i - 1)] == pathCells[0][i]) && (pathCells[1][(i - 1)] < pathCells[1][i])
						&& (pathCells[0][i] > pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])
						|| (pathCells[0][(i - 1)] < pathCells[0][i]) && (pathCells[1][(i - 1)] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] > pathCells[1][(i + 1)])) {
					
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

					graphics
							.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - 3 * cellSize, pathCells[1][i] * cellSize
									- cellSize, 20);
				}

				if ((pathCells[0][(i - 1)] == pathCells[0][i]) && (pathCells[1][(i - 1)] < pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] < pathCells[1][(i + 1)])
						|| (pathCells[0][(i - 1)] == pathCells[0][i]) && (pathCells[1][(i - 1)] > pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][(i + 1)]) && (pathCells[1][i] > pathCells[1][(i + 1)])) {
					
					graphics
							.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

					graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize, pathCells[1][i] * cellSize - 2
							* cellSize, 20);
				}

				if ((pathCells[0][(i - 1)] < pathCells[0][i]) && (pathCells[1][(i - 1)] == pathCells[1][i])
						&& (pathCells[0][i] < pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])
						|| (pathCells[0][(i - 1)] > pathCells[0][i]) && (pathCells[1][(i - 1)] == pathCells[1][i])
						&& (pathCells[0][i] > pathCells[0][(i + 1)]) && (pathCells[1][i] == pathCells[1][(i + 1)])) {
					
					graphics.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);

					graphics.drawImage(midlet.topLeftImg, pathCells[0][i] * cellSize - cellSize, pathCells[1][i] * cellSize
							- 2 * cellSize, 20);
				}
			}

			if (insertIndex == i) {
				pathCells[0][(i + 1)] = savedCol;
				pathCells[1][(i + 1)] = savedRow;
			} else if ((insertIndex + 1 == i) && (i > 0)) {
				pathCells[0][(i - 1)] = savedCol;
				pathCells[1][(i - 1)] = savedRow;
			}
		}
	}

	/**
	 * Draws the level or slot selector. It shows either a preview of the chosen page with arrows
	 * beside it or a locked image, and above that a strip of page numbers with the current one at
	 * a fixed spot and earlier and later numbers on either side.
	 */
	private void drawLevelSelect(Graphics graphics) {
		// Held-key paging for the level run and the practice strip, gated by the blinkCounter
		// cycle that paint advances.
		if ((keyHeld) && (blinkCounter == 0)
				&& (((midlet.gameMode == 2) && (menuState == 4)) || (midlet.gameMode == 1))) {
			if (moveDirection == LEFT) {
				midlet.pageIndex -= 1;

				if (midlet.pageIndex < 0)
					midlet.pageIndex = 0;
				if (midlet.flags[midlet.pageIndex] == 1) {
					if (midlet.gameMode == 1)
						midlet.dataFileNumber = (midlet.pageIndex + 1);
					else if (midlet.gameMode == 2)
						midlet.dataFileNumber = (midlet.pageIndex + 101);
					loadLevelData();
					originX = (176 - levelCols * cellSize) / 2;
					originY = 64 + (140 - levelRows * cellSize) / 2;
				}

			} else if (moveDirection == RIGHT) {
				midlet.pageIndex += 1;

				if (midlet.pageIndex > midlet.flags.length - 1)
					midlet.pageIndex = (midlet.flags.length - 1);
				if (midlet.flags[midlet.pageIndex] == 1) {
					if (midlet.gameMode == 1)
						midlet.dataFileNumber = (midlet.pageIndex + 1);
					else if (midlet.gameMode == 2)
						midlet.dataFileNumber = (midlet.pageIndex + 101);
					loadLevelData();
					originX = (176 - levelCols * cellSize) / 2;
					originY = 64 + (140 - levelRows * cellSize) / 2;
				}
			}

		}

		// The arrows sit 15 px left of the preview and 2 px right of it, so they follow its width.
		if (midlet.flags[midlet.pageIndex] == 1) {
			graphics.setClip(88 - levelCols * cellSize / 2 - 15, 125, 13, 10);

			graphics.drawImage(midlet.arrowImg, 88 - levelCols * cellSize / 2 - 15, 125, 20);

			graphics.setClip(88 + levelCols * cellSize / 2 + 2, 125, 13, 10);

			graphics.drawImage(midlet.arrowImg, 88 + levelCols * cellSize / 2 + 2 - 13, 125, 20);

			graphics.translate(originX, originY);
			drawGrid(graphics);

			graphics.translate(-originX, -originY);
		} else {
			graphics.setClip(56, 125, 13, 10);

			graphics.drawImage(midlet.arrowImg, 56, 125, 20);

			graphics.setClip(107, 125, 13, 10);

			graphics.drawImage(midlet.arrowImg, 94, 125, 20);

			graphics.setClip(72, 99, 33, 51);

			graphics.drawImage(midlet.wenImg, 88, 99, 17);
		}

		graphics.setClip(0, 0, 176, 204);

		// barNumberImg is drawn centred behind the numbers.
		graphics.drawImage(midlet.barNumberImg, 88, 40, 17);

		int x = 0;
		int w = 0;
		for (int m = midlet.pageIndex; m < midlet.flags.length; m++) {
			int len = 0;
			// Labels are m + 1, so the index bounds 9 and 99 separate one-, two- and three-digit
			// labels. Each digit takes 11 px and each label a further 2 px.
			if (m < 9)
				len = 1;
			else if (m < 99)
				len = 2;
			else {
				len = 3;
			}

			int label = m + 1;
			int digits = 10;
			while (label - digits >= 0) {
				digits *= 10;
			}
			int ten = digits / 10;

			int j = 0;
			while (ten > 0) {
				int i = label / ten;
				label %= ten;
				ten /= 10;
				// The current label uses the first glyph row of numberImg and the others use the
				// second. Later labels stop being drawn once they pass x 153.
				if (m == midlet.pageIndex) {
					graphics.setClip(x + 80 + j * 11, 46, 10, 10);
					graphics.drawImage(midlet.numberImg, x + 80 + j * 11 - i * 10, 46, 20);
				} else {
					if (x + 80 + j * 11 > 153) {
						break;
					}
					graphics.setClip(x + 80 + j * 11, 46, 10, 10);
					graphics.drawImage(midlet.numberImg, x + 80 + j * 11 - i * 10, 36, 20);
				}
				j++;
			}

			// In the level run, a sign marks finished levels. All labels below group (level - 1) &
			// 0xF are marked, and within the groups up to the current one, positions whose
			// unlocked entry is set are marked. Example: with level 3, labels 1 to 20 are always
			// marked, and label 25 is marked while unlocked[4] holds.
			if (x + 80 <= 153 && 
					midlet.gameMode == 1 
					&& ((midlet.unlocked[(m % 10)] && m / 10 < (midlet.level & 0xF)) 
							|| m < (midlet.level - 1 & 0xF) * 10)) {
				graphics.setClip(x + 81, 28, 9, 8);
				graphics.drawImage(midlet.signImg, x + 81, 28, 20);
			}

			for (int i = 0; i < len; i++) {
				x += 11;

			}
			x += 2;
		}

		// Earlier labels are laid out leftward from the current one; w drops by each label's width
		// before that label is drawn, and labels left of x 15 are skipped.
		if (midlet.pageIndex > 0) {
			for (int m = midlet.pageIndex - 1; m >= 0; m--) {
				int len = 0;
				if (m < 9)
					len = 1;
				else if (m < 99)
					len = 2;
				else {
					len = 3;
				}

				int label = m + 1;
				int digits = 10;
				while (label - digits >= 0) {
					digits *= 10;
				}
				int ten = digits / 10;

				for (int i = 0; i < len; i++) {
					w -= 11;

				}
				w -= 2;

				int j = 0;
				while (ten > 0) {
					int i = label / ten;
					label %= ten;
					ten /= 10;

					if (w + 80 + j * 11 >= 15) {
						graphics.setClip(w + 80 + j * 11, 46, 10, 10);
						graphics.drawImage(midlet.numberImg, w + 80 + j * 11 - i * 10, 36, 20);
					}
					j++;
				}

				if ((w + 80 >= 15)
					&& (midlet.gameMode == 1)
					&& ((midlet.unlocked[(m % 10)] && m / 10 < (midlet.level & 0xF))
					|| m < (midlet.level - 1 & 0xF) * 10)) {
					graphics.setClip(w + 81, 28, 9, 8);
					graphics.drawImage(midlet.signImg, w + 81, 28, 20);
				}

			}

		}

		// w ends as minus the total width of the earlier labels. These fills paint fixed
		// rectangles in one colour for the listed values and ranges of that width.
		if (w <= -52) {
			graphics.setColor(16308456);
			graphics.fillRect(0, 45, 40, 40);
		}

		if ((w >= -2205) && (w <= -117)) {
			graphics.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(16308456);
			graphics.fillRect(152, 45, 10, 12);
		}

		if ((w == -78) || (w == -52)) {
			graphics.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
			graphics.setColor(16308456);
			graphics.fillRect(145, 45, 10, 12);
		}
	}

	/**
	 * Sizes the per-level arrays from levelRows and levelCols: the path and flip arrays get one
	 * slot per cell, the row arrays one per row, and the fall arrays one per interior cell. It
	 * must run after the dimensions change and before resetLevel, which writes each slot.
	 */
	private void allocArrays() {
		
		pathCells = null;
		pathCells = new byte[2][levelRows * levelCols];
		movingCells = null;
		movingCells = new byte[levelRows * levelCols];
		rowFlags = null;
		rowFlags = new byte[levelRows];
		slideCells = null;
		slideCells = new byte[levelRows][levelCols];
		fallPositions = null;
		fallPositions = new byte[2][(levelRows - 2) * (levelCols - 2)];
		fallValues = null;
		fallValues = new byte[(levelRows - 2) * (levelCols - 2)];
		rowPatterns = null;
		rowPatterns = new byte[levelRows];
	}

	/**
	 * Puts a loaded level into its starting state. The board is centred in a 176 by 208 area, the
	 * path and effect arrays are cleared (path entries to -1, meaning empty), and the cursor goes
	 * to the middle cell, row 4 for 9 rows. Result, tracing and link state are reset. Callers that
	 * show the board elsewhere override originY afterwards.
	 */
	private void resetLevel() {
		originX = (176 - levelCols * cellSize) / 2;
		originY = (208 - levelRows * cellSize) / 2;

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < levelRows * levelCols; j++) {
				pathCells[i][j] = -1;

			}
		}

		for (int i = 0; i < levelRows * levelCols; i++) {
			movingCells[i] = 0;
		}
		for (int j = 0; j < levelRows; j++) {
			rowFlags[j] = 0;
		}
		for (int i = 0; i < levelRows; i++) {
			for (int j = 0; j < levelCols; j++) {
				slideCells[i][j] = 0;
			}
		}

		cursorCol = levelCols / 2;
		cursorRow = levelRows / 2;
		pathLength = 0;
		lost = false;
		won = false;
		drawingPath = false;
		midlet.altSkin = false;
		startLinkDirection = 0;
		endLinkDirection = 0;
		idleFrame = 0;
		menuSelection = 0;

		pendingIndex = 0;
	}

	/**
	 * A hidden canvas is never shown again, so its timer stops. When something outside the game
	 * hides the canvas, the game leaves to the main menu. The game's own hand-overs clear
	 * boardCanvas first, so they pass.
	 */
	protected final void hideNotify() {
		timer.cancel();
		if (midlet.boardCanvas != this)
			return;
		Midlet.stopSound();
		midlet.setCanvas(midlet, this, "返回主菜单");
	}

	protected final void showNotify() {
	}

	/**
	 * Overlays take keys first: exit confirmation, then sound settings, then help. In the sound
	 * and help overlays, the left soft key is ignored and the right one returns to the in-game
	 * menu.
	 */
	public final void keyPressed(int keyCode) {
		
		// On the exit question, the left soft key confirms: the level run calls saveLevel and the
		// timed run stops its timer before leaving. The right soft key goes back to the in-game
		// menu.
		if (confirmExit) {
			if (keyCode == Midlet.KEY_SOFT_LEFT) {
				if (midlet.gameMode == 1)
					midlet.saveLevel();
				else if (midlet.gameMode == 3)
					timer.cancel();
				Midlet.stopSound();
				confirmExit = false;
				midlet.setCanvas(midlet, this, "返回主菜单");
			} else if (keyCode == Midlet.KEY_SOFT_RIGHT) {
				menuOpen = true;
				confirmExit = false;
				return;
			}
		}
		if (soundOpen) {
			if (keyCode == Midlet.KEY_SOFT_LEFT) {
				return;
			}

			if (keyCode == Midlet.KEY_SOFT_RIGHT) {
				menuOpen = true;
				soundOpen = false;
				return;
			}

			// In the sound overlay, RIGHT turns sound off and LEFT turns it on, updating the
			// shared label. Other keys do nothing.
			switch (getGameAction(keyCode)) {
			case RIGHT:
				Midlet.soundOn = false;

				MenuCanvas.currentLabel = MenuCanvas.offLabel;
				Midlet.stopSound();
				return;
			case LEFT:
				Midlet.soundOn = true;

				MenuCanvas.currentLabel = MenuCanvas.onLabel;
				midlet.playSound(midlet.backMidi, 100);
				return;
			}
			return;
		}
		if (helpOpen) {
			if (keyCode == Midlet.KEY_SOFT_LEFT) {
				return;
			}

			if (keyCode == Midlet.KEY_SOFT_RIGHT) {
				menuOpen = true;
				helpOpen = false;
				return;
			}

		}

		// Kept for lesson 2, which counts presses of key 0.
		lastKey = keyCode;
		// key 0 switches between the normal and the zoomed-out view
		if ((keyCode == KEY_NUM0) && (((midlet.gameMode == 2) && ((textMode == 2) && (menuState != 5) || (menuState == 5)))
				|| ((midlet.gameMode == 1) && (screenState != 0)) || (midlet.gameMode == 3))) {
			// styleIndex 0 is the normal 15-px view and 1 the zoomed-out 12-px view, each with its
			// own images. Keep both in step with cellSize.
			if (styleIndex == 0) {
				styleIndex = 1;
				cellSize = 12;
				midlet.loadZoomedOutViewImg();
			} else if (styleIndex == 1) {
				styleIndex = 0;
				cellSize = 15;
				midlet.loadNormalViewImg();
			}
			
			// Play screens recentre in the full 176 by 208 area; lessons stay in the 140-px area
			// above the dialogue box.
			if ((midlet.gameMode != 2) && (menuState != 2) || (midlet.gameMode == 2) && (menuState == 5)) {
				originX = (176 - levelCols * cellSize) / 2;
				originY = (208 - levelRows * cellSize) / 2;
				
				// In the level run, the scroll is adjusted so the cursor stays on screen at the
				// new cell size. If the cursor would fall off an edge, it is placed at that edge;
				// otherwise the scroll is set half a cell to one side of centre. The size tests
				// reduce to at least 12 columns or at least 14 rows.
				if (midlet.gameMode == 1) {
					if (levelCols * 12 > 176 || levelCols * 15 > 176) {
						if (scrollX + originX + cursorCol * cellSize < 0)
							scrollX = (-originX - cursorCol * cellSize);
						else if (scrollX + originX + cursorCol * cellSize > 176 - cellSize)
							scrollX = (-originX - cursorCol * cellSize + 176 - cellSize);
						else if (scrollX + originX + cursorCol * cellSize > 0) {
							if (scrollX + originX + cursorCol * cellSize <= 88)
								scrollX = ((176 + cellSize - levelCols * cellSize) / 2 - originX);
							else
								scrollX = ((176 - cellSize - levelCols * cellSize) / 2 - originX);
						}
					}
					if (levelRows * 12 > 208 || levelRows * 15 > 208) {
						if (scrollY + originY + cursorRow * cellSize < 0)
							scrollY = (-originY - cursorRow * cellSize);
						else if (scrollY + originY + cursorRow * cellSize > 208 - cellSize)
							scrollY = (-originY - cursorRow * cellSize + 208 - cellSize);
						else if (scrollY + originY + cursorRow * cellSize > 0) {
							if (scrollY + originY + cursorRow * cellSize <= 104)
								scrollY = ((208 + cellSize - levelRows * cellSize) / 2 - originY);
							else
								scrollY = ((208 - cellSize - levelRows * cellSize) / 2 - originY);
						}
					}
					
					// When the board fits, these expressions use the same integer division as
					// originX and originY, so the scroll becomes exactly 0.
					if (levelCols * cellSize < 176)
						scrollX = ((176 - levelCols * cellSize) / 2 - originX);
					if (levelRows * cellSize < 208)
						scrollY = ((208 - levelRows * cellSize) / 2 - originY);
				}
				return;
			}
			originX = (176 - levelCols * cellSize) / 2;
			originY = (140 - levelRows * cellSize) / 2;
		}

		// A key that reaches this point restarts the 40-frame wait before the idle cursor pulses.
		cursorBlinkOn = false;
		cursorFrame = 0;
		// The left soft key opens the in-game menu only when nothing is animating; in menus it
		// selects.
		if (keyCode == Midlet.KEY_SOFT_LEFT) {
			styleIndex = 0;
			if (midlet.gameMode == 2) {
				if (menuState == 5) {
					if (!movingActive && !slidingRows && !won && !lost && !fallingPending && fallStep == 0 && !rowsMatched) {
						menuOpen = true;
						return;
					}
					return;
				}
				startOrSelect();
			}
			if (midlet.gameMode == 1) {
				if (screenState == 1) {
					if (!movingActive && !slidingRows && !won && !lost && !fallingPending && fallStep == 0 && !rowsMatched) {
						menuOpen = true;
						return;
					}
					return;
				}
				startOrSelect();
				return;
			}
			if (midlet.gameMode == 3) {
				if (movingActive || slidingRows || won || lost || fallingPending || fallStep != 0 || rowsMatched)
					return;
				menuOpen = true;
			}
			return;
		}
		
		// During play, the right soft key cancels the path and restores the idle cursor images
		// for the current cell size. Elsewhere it steps back through the menus.
		if (keyCode == Midlet.KEY_SOFT_RIGHT) {
			if (((midlet.gameMode == 1) && (screenState != 0)) || (midlet.gameMode == 3)
				|| ((midlet.gameMode == 2) && (menuState == 5))) {
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < levelRows * levelCols; j++) {
						pathCells[i][j] = -1;

					}
				}

				insertIndex = -1;
				pathLength = 0;
				startLinkDirection = 0;
				endLinkDirection = 0;
				drawingPath = false;
				midlet.altSkin = false;
				midlet.cursorImg = null;
				midlet.shrinkImg = null;
				try {
					if (cellSize == 12) {
						midlet.cursorImg = Image.createImage("/cursor2_b.png");
						midlet.shrinkImg = Image.createImage("/shrink2_b.png");
					} else if (cellSize == 15) {
						midlet.cursorImg = Image.createImage("/cursor2.png");
						midlet.shrinkImg = Image.createImage("/shrink2.png");
					}
				} catch (IOException e) {
				}
				return;
			}
			// In the tutorial menus, the right soft key steps back. The practice strip goes to the
			// topic menu, the topic menu goes to the main menu, and a lesson goes to the topic
			// menu with its script and text state cleared.
			if (midlet.gameMode == 2) {
				if (menuState == 4) {
					menuState = 0;
				} else if (menuState == 0) {
					Midlet.stopSound();
					timer.cancel();
					midlet.setCanvas(midlet, this, "返回主菜单");
				} else if (menuState != 5) {
					menuState = 0;
					menuIndex = 0;
					scriptIndex = 0;
					textIndex = 0;
					textLines = null;
					textScroll = 0;
					tutorialStep = 0;
				}
				return;
			}
			// On the level-select strip, it calls saveLevel, stops the sound and timer, and
			// returns to the main menu.
			if ((midlet.gameMode == 1) && (screenState == 0)) {
				midlet.saveLevel();
				Midlet.stopSound();
				timer.cancel();
				midlet.setCanvas(midlet, this, "返回主菜单");
			}
			return;
		}

		int key = getGameAction(keyCode);
		switch (midlet.gameMode) {
			case 1:
				// Level select: LEFT and RIGHT move one page, clamped to the first and last, and
				// load a preview only for open pages. keyHeld and moveDirection let
				// drawLevelSelect repeat the move while the key is held.
				if (screenState == 0) {
					switch (key) {
						case LEFT:
							keyHeld = true;

							moveDirection = key;
							midlet.pageIndex -= 1;

							if (midlet.pageIndex < 0)
								midlet.pageIndex = 0;
							if (midlet.flags[midlet.pageIndex] == 1) {
								midlet.dataFileNumber = (midlet.pageIndex + 1);
								loadLevelData();
								originX = (176 - levelCols * cellSize) / 2;
								originY = 64 + (140 - levelRows * cellSize) / 2;
							}
							break;
						case FIRE:
						startOrSelect();
						break;
						case RIGHT:
						keyHeld = true;

						moveDirection = key;
						midlet.pageIndex += 1;

						if (midlet.pageIndex > midlet.flags.length - 1)
							midlet.pageIndex = (midlet.flags.length - 1);

						if (midlet.flags[midlet.pageIndex] == 1) {
							midlet.dataFileNumber = (midlet.pageIndex + 1);
							loadLevelData();
							originX = (176 - levelCols * cellSize) / 2;
							originY = 64 + (140 - levelRows * cellSize) / 2;
						}

						break;
					}

				} else if (screenState == 1) {
					// In-game menu: UP and DOWN move over four entries, clamped at the ends. FIRE
					// closes the menu and then resumes play, opens help or sound, or asks to
					// leave. Other keys are dropped so they never reach handleAction.
					if (menuOpen) {
						switch (key) {
							case UP:
							menuSelection -= 1;

							if (menuSelection < 0)
								menuSelection = 0;
							break;
							case DOWN:
							menuSelection += 1;
							if (menuSelection > 3)
								menuSelection = 3;
							break;
							case FIRE:
							menuOpen = false;
							switch (menuSelection) {
								case 0:
								menuOpen = false;
								if (Midlet.soundOn)
									midlet.playSound(midlet.backMidi, 100);
								break;
								case 1:
								helpOpen = true;
								System.out.println("迷途模式的“help”");
								break;
								case 2:
								soundOpen = true;
								System.out.println("迷途模式的“option”");
								break;
								case 3:
								System.out.println("迷途模式的“返回主菜单”");
								confirmExit = true;
								return;
								default:
								return;
							}
							break;
							default:
							return;
						}
						break;
					}
					handleAction(key);
				}

				break;
			case 3:
				if (menuOpen) {
					switch (key) {
						case UP:
						menuSelection -= 1;

						if (menuSelection < 0)
							menuSelection = 0;
						break;
						case DOWN:
						menuSelection += 1;
						if (menuSelection > 3)
							menuSelection = 3;
						break;
						case FIRE:
						menuOpen = false;
						switch (menuSelection) {
							case 0:
							menuOpen = false;
							if (Midlet.soundOn)
								midlet.playSound(midlet.backMidi, 100);
							break;
							case 1:
							helpOpen = true;
							System.out.println("计时模式的“help”");
							break;
							case 2:
							soundOpen = true;
							System.out.println("计时模式的“option”");
							break;
							case 3:
							System.out.println("计时模式的“返回主菜单");

							confirmExit = true;
							return;
							default:
							return;
						}
						break;
						default:
						return;
					}
					break;
				}
				handleAction(key);

				break;
			case 2:
				if (menuOpen) {
					switch (key) {
						case UP:
						menuSelection -= 1;

						if (menuSelection < 0)
							menuSelection = 0;
						break;
						case DOWN:
						menuSelection += 1;
						if (menuSelection > 3)
							menuSelection = 3;
						break;
						case FIRE:
						menuOpen = false;
						switch (menuSelection) {
							case 0:
							menuOpen = false;
							if (Midlet.soundOn)
								midlet.playSound(midlet.backMidi, 100);
							break;
							case 1:
							helpOpen = true;
							System.out.println("教学模式的“help”");
							break;
							case 2:
							soundOpen = true;
							System.out.println("教学模式的“option”");
							break;
							case 3:
							System.out.println("教学模式时的练习模式的“返回主菜单”");
							confirmExit = true;
							return;
							default:
							return;
						}
						break;
						default:
						return;
					}
					break;
				}
				// The topic menu takes UP, DOWN and FIRE. Past the practice branches, keys are
				// ignored while textMode is 1 or while textScroll is neither 0 nor its limit. By
				// precedence, that test reads textMode == 1 || (textScroll != 0 && textScroll !=
				// limit).
				if (menuState == 0) {
					switch (key) {
						case UP:
						if (menuState == 0) {
							menuIndex -= 1;

							if (menuIndex < 0) {
								menuIndex = 0;
							}
						}

						break;
						case DOWN:
						if (menuState == 0) {
							menuIndex += 1;
							if (menuIndex > 3) {
								menuIndex = 3;
							}
						}

						break;
						case FIRE:
						startOrSelect();

						break;
						}

				} else if (menuState == 4) {
					if (key == LEFT) {
						keyHeld = true;

						moveDirection = key;
						midlet.pageIndex -= 1;

						if (midlet.pageIndex < 0)
							midlet.pageIndex = 0;
						if (midlet.flags[midlet.pageIndex] == 1) {
							midlet.dataFileNumber = (midlet.pageIndex + 101);
							loadLevelData();
							originX = (176 - levelCols * cellSize) / 2;
							originY = 64 + (140 - levelRows * cellSize) / 2;
							}
					} else if (key == RIGHT) {
						keyHeld = true;

						moveDirection = key;
						midlet.pageIndex += 1;

						if (midlet.pageIndex > midlet.flags.length - 1)
							midlet.pageIndex = (midlet.flags.length - 1);

						if (midlet.flags[midlet.pageIndex] == 1) {
							midlet.dataFileNumber = (midlet.pageIndex + 101);
							loadLevelData();
							originX = (176 - levelCols * cellSize) / 2;
							originY = 64 + (140 - levelRows * cellSize) / 2;
							}
					} else if (key == FIRE) {
						startOrSelect();
					}

				} else if (menuState == 5) {
					handleAction(key);

				} else if ((textMode == 1) || (textScroll != 0)
						&& (textScroll != -(textLines[textIndex].length() / 8 - 2) * 20))
						{

				} else if (textMode == 2) {
					// Lesson 1's try-it texts. At text 3, six arrow presses move on to text 4 and
					// restart the script, with the cursor placed at (4, 4). At text 8, a finished
					// board moves on after a win, or after a loss rewinds to code 4 and text 4 on
					// a fresh board.
					if (menuState == 1) {
						if (textIndex == 3) {
							if ((key != UP) && (key != DOWN) && (key != LEFT) && (key != RIGHT)) {
								return;
							}
							textRepeat += 1;
							if (textRepeat == 6) {
								textRepeat = 0;

								textIndex += 1;
								textScroll = 0;
								if (textIndex >= textLines.length) {
									textIndex = (textLines.length - 1);
									}

								textMode = 1;
								switchFrame = 0;
								pointFrame = 0;
							}

							if (textIndex == 4) {
								cursorCol = 4;
								cursorRow = 4;
								return;
							}

						}

						if (textIndex == 8) {
							if (won) {
								textIndex += 1;
								textScroll = 0;
								if (textIndex >= textLines.length) {
									textIndex = (textLines.length - 1);
									}

								textMode = 1;
								switchFrame = 0;
								pointFrame = 0;
							} else if (lost) {
								scriptIndex = 4;
								textIndex = 4;
								textScroll = 0;

								textMode = 1;
								switchFrame = 0;
								pointFrame = 0;

								won = false;
								lost = false;

								loadLevelData();
								allocArrays();
								resetLevel();
								originY = (140 - levelRows * cellSize) / 2;

								cursorCol = 4;
								cursorRow = 4;
								return;
							}
							// After a win has moved on to text 9, the board is reloaded and the
							// cursor centred.
							if (textIndex == 9) {
								won = false;
								lost = false;
								loadLevelData();
								resetLevel();
								originY = (140 - levelRows * cellSize) / 2;

								cursorCol = (levelCols / 2);
								cursorRow = (levelRows / 2);
								return;
								}

						}

					}

					if ((menuState != 2) || (textIndex != 3)) {
						handleAction(key);
						return;
					}

					// Lesson 2, text 3: four presses of key 0, each of which also toggles the view
					// above, move on to text 4.
					if (lastKey == KEY_NUM0) {
						textRepeat += 1;
						if (textRepeat == 4) {
							textRepeat = 0;

							textIndex += 1;
							textScroll = 0;
							if (textIndex >= textLines.length) {
								textIndex = (textLines.length - 1);
								}

							textMode = 0;
							switchFrame = 0;
							pointFrame = 0;
						}

					}

				} else {
					// With textMode 0 and the text settled, a press advances the dialogue. In
					// lesson 3 it first loads the next demo board and script.
					if (menuState == 3) {
						if (textMode == 0) {
							won = false;
							lost = false;

							textScroll = 0;

							// Lesson 3 cycles through demo boards with seven-code scripts. Step 1
							// loads file 105, step 2 file 106, step 3 file 107 and step 4 file
							// 110, each moving to the next step, and step 5 wraps to 1.
							// startOrSelect starts at step 2 with file 105 already loaded.
							if (tutorialStep == 1) {
								midlet.dataFileNumber = 105;
								scriptCodes[0] = RIGHT;
								scriptCodes[1] = DOWN;
								scriptCodes[2] = DOWN;
								scriptCodes[3] = RIGHT;
								scriptCodes[4] = UP;
								scriptCodes[5] = UP;
								scriptCodes[6] = UP;

								tutorialStep += 1;
							} else if (tutorialStep == 2) {
								midlet.dataFileNumber = 106;
								scriptCodes[0] = LEFT;
								scriptCodes[1] = DOWN;
								scriptCodes[2] = DOWN;
								scriptCodes[3] = LEFT;
								scriptCodes[4] = LEFT;
								scriptCodes[5] = UP;
								scriptCodes[6] = LEFT;

								tutorialStep += 1;
							} else if (tutorialStep == 3) {
								midlet.dataFileNumber = 107;
								scriptCodes[0] = DOWN;
								scriptCodes[1] = LEFT;
								scriptCodes[2] = FIRE;
								scriptCodes[3] = UP;
								scriptCodes[4] = UP;
								scriptCodes[5] = UP;
								scriptCodes[6] = FIRE;

								tutorialStep += 1;
							} else if (tutorialStep == 4) {
								midlet.dataFileNumber = 110;
								scriptCodes[0] = FIRE;
								scriptCodes[1] = DOWN;
								scriptCodes[2] = LEFT;
								scriptCodes[3] = UP;
								scriptCodes[4] = FIRE;
								scriptCodes[5] = 0;
								scriptCodes[6] = 0;

								tutorialStep += 1;
							} else if (tutorialStep == 5)
								tutorialStep = 1;

						}

						// When the step is now 1, nothing is loaded and won is set, which hides
						// the cursor and path. Other steps reload the board and restart the
						// script.
						if (tutorialStep != 1) {
							loadLevelData();
							allocArrays();
							resetLevel();
							originY = (140 - levelRows * cellSize) / 2;

							textMode = 1;
							switchFrame = 0;
							pointFrame = 0;
						} else {
							won = true;
							textMode = 0;
							switchFrame = 0;
							pointFrame = 0;
						}

					}

					// Step 2 restarts the text at 0; otherwise the text advances, clamped to the
					// last line.
					if (tutorialStep == 2) {
						textIndex = 0;
					} else {
						textIndex += 1;
						textScroll = 0;
						if (textIndex >= textLines.length) {
							textIndex = (textLines.length - 1);
							}

					}

					// Lesson 1 switches modes by the text reached: text 2 replays the script, and
					// texts 3 and 8 hand control to the player. Text 8 also reloads the board with
					// the idle 15-px cursor images.
					if (menuState == 1) {
						if (textIndex == 2) {
							textMode = 1;
							switchFrame = 0;
							pointFrame = 0;
						}

						if (textIndex == 3) {
							textMode = 2;
							switchFrame = 0;
							pointFrame = 0;
						}

						if (textIndex == 8) {
							textMode = 2;
							switchFrame = 0;
							pointFrame = 0;
						}

						if (textIndex == 8) {
							won = false;
							lost = false;

							midlet.cursorImg = null;
							midlet.shrinkImg = null;
							try {
								midlet.cursorImg = Image.createImage("/cursor2.png");
								midlet.shrinkImg = Image.createImage("/shrink2.png");
							} catch (IOException e) {
								}

							loadLevelData();
							resetLevel();
							originY = (140 - levelRows * cellSize) / 2;

							cursorCol = (levelCols / 2);
							cursorRow = (levelRows / 2);
							}

						if (textIndex == 9) {
							textScroll = 0;
							}

					}

					// Lesson 2: text 1 replays the script, text 3 lets the player try key 0, and
					// text 4 wraps back to text 0.
					if (menuState == 2) {
						if (textIndex == 1) {
							textMode = 1;
							switchFrame = 0;
							pointFrame = 0;
						}

						if (textIndex == 3) {
							switchFrame = 0;
							pointFrame = 0;

							textMode = 2;
							}

						if (textIndex == 4) {
							textIndex = 0;

							textMode = 0;
							switchFrame = 0;
							pointFrame = 0;
							}

					}
				}

				break;
			case 4:
				// Board play in the editor. Its menu has three entries: resume, go back to the
				// board strip with the saved board restored at 12 px, or leave. Otherwise keys
				// play the board.
				if (editMode == 9) {
					if (menuOpen) {
						switch (key) {
							case UP:
							menuSelection -= 1;

							if (menuSelection < 0)
								menuSelection = 0;

							break;
							case DOWN:
							menuSelection += 1;
							if (menuSelection > 2)
								menuSelection = 2;
							break;
							case FIRE:
							menuOpen = false;

							switch (menuSelection) {
								case 0:
								menuOpen = false;
								break;
								case 1:
								Midlet.stopSound();
								editMode = 5;
								midlet.loadZoomedOutViewImg();
								cellSize = 12;
								for (int i = 0; i < 15; i++) {
									for (int j = 0; j < 15; j++) {
										grid[i][j] = midlet.board[editIndex][i][j];
									}
								}
								originX = (176 - levelCols * cellSize) / 2;
								originY = 64 + (140 - levelRows * cellSize) / 2;
								break;
								case 2:
								System.out.println("我是什么模式F");
								confirmExit = true;

								return;
								default:
								return;
							}
							break;
							default:
							return;
						}
						break;
					}
					handleAction(key);
					break;
				}
				
				switch (key) {
					case UP:
					// UP moves the selection up in the menus, removes the last row in resizing (no
					// fewer than 3), and moves the cursor up in cell editing.
					if ((editMode == 0) || (editMode == 1)) {
						editIndex -= 1;
						if (editIndex < 0) {
							editIndex = 0;
						}
					} else if (editMode == 3) {
						// Removing a row: the row that becomes the last is refilled with code 1,
						// the old last row is set to 0, and then levelRows shrinks. The view
						// returns to 15-px cells when the board drops back to 10 rows with at most
						// 10 columns.
						editRows -= 1;
						if (editRows == 10 && cellSize == 12 && editCols <= 10) {
							cellSize = 15;
							midlet.loadNormalViewImg();
							}

						if (editRows < 3) {
							editRows = 3;
						} else {
							for (int col = 0; col < levelCols; col++) {
								System.out.print(grid[col][(levelRows - 2)] + "  ");
								grid[(levelRows - 2)][col] = 1;
								grid[(levelRows - 1)][col] = 0;
							}
						}

						levelRows = editRows;
						originX = (176 - levelCols * cellSize) / 2;
						originY = (176 - levelRows * cellSize) / 2;

					} else if (editMode == 7) {
						editRowCursor -= 1;
						if (editRowCursor < 0) {
							editRowCursor = 0;
						}

					}

					break;
					case DOWN:
					if (editMode == 0) {
						editIndex += 1;
						if (editIndex > 3) {
							editIndex = 3;
							}

					}

					if (editMode == 1) {
						editIndex += 1;
						if (editIndex > 1) {
							editIndex = 1;
						}

					} else if (editMode == 3) {
						editRows += 1;
						// Adding a row: the old last row copies the row above it, and the new last
						// row is filled with code 1. The view switches from 15-px to 12-px cells
						// at 11 rows, and the limit is 15.
						if (editRows == 11 && cellSize == 15) {
							cellSize = 12;
							midlet.loadZoomedOutViewImg();
							}

						if (editRows > 15) {
							editRows = 15;
						} else {
							for (int col = 0; col < levelCols; col++) {
								grid[(levelRows - 1)][col] = grid[(levelRows - 2)][col];
								grid[levelRows][col] = 1;
							}

						}

						levelRows = editRows;
						originX = (176 - levelCols * cellSize) / 2;
						originY = (176 - levelRows * cellSize) / 2;

					} else if (editMode == 7) {
						editRowCursor += 1;
						if (editRowCursor > levelRows - 1) {
							editRowCursor = (levelRows - 1);
						}

					}

					break;
					case RIGHT:
					if (editMode == 1) {
						if (editIndex == 0) {
							editRows += 1;
							if (editRows > 15) {
								editRows = 15;
							}

						} else if (editIndex == 1) {
							editCols += 1;

							if (editCols > 15) {
								editCols = 15;
							}

						}

					} else if (editMode == 2 || editMode == 4 || editMode == 5 || editMode == 6) {
						// Browsing saved slots: the board is copied from board[editIndex], and its
						// size is found from its zero padding. The row count is the first row
						// whose column 0 is 0; the column count is the first 0 met scanning row by
						// row, with 0 or 1 replaced by 15. Both default to 15. Example: a 10 by 8
						// board gives m = 10 and n = 8.
						keyHeld = true;
						moveDirection = key;

						editIndex += 1;
						if (editIndex > 9)
							editIndex = 9;
						if (midlet.hasMark[editIndex]) {
							int m = 0;
							int n = 0;
							for (int i = 0; i < 15; i++) {
								for (int j = 0; j < 15; j++) {
									grid[i][j] = midlet.board[editIndex][i][j];

									if (grid[i][j] == 7)
										hasSpecialCell = true;
									if (grid[i][j] == 0)
										if (n == 0)
											n = j;
								}
								if ((grid[i][0] == 0) && (m == 0))
									m = i;
							}
							if (m == 0)
								m = 15;
							if ((n == 0) || (n == 1))
								n = 15;
							levelRows = m;
							levelCols = n;
							originX = (176 - levelCols * cellSize) / 2;

							// A board of 10 or more rows is lifted by half a cell for each row
							// beyond 10. Example: 12 rows at 12 px give 64 - 12 + (140 - 144) / 2
							// = 50.
							if (levelRows >= 10)
								originY = 64 - (levelRows - 10) * cellSize / 2
										+ (140 - levelRows * cellSize) / 2;
							else {
								originY = 64 + (140 - levelRows * cellSize) / 2;
								}

						}

						midlet.pageIndex = editIndex;

					} else if (editMode == 3) {
						// Adding a column works like adding a row: the limit is 15, and 12-px
						// cells start at 11 columns.
						editCols += 1;
						if (editCols == 11 && cellSize == 15) {
							cellSize = 12;
							midlet.loadZoomedOutViewImg();
							}

						if (editCols > 15) {
							editCols = 15;
						} else {
							for (int row = 0; row < levelRows; row++) {
								grid[row][(levelCols - 1)] = grid[row][(levelCols - 2)];
								grid[row][levelCols] = 1;
							}

						}

						levelCols = editCols;
						originX = (176 - levelCols * cellSize) / 2;

					} else if (editMode == 7) {
						editColCursor += 1;
						if (editColCursor > levelCols - 1) {
							editColCursor = (levelCols - 1);
						}

					}

					break;
					case LEFT:
					if (editMode == 1) {
						if (editIndex == 0) {
							editRows -= 1;
							if (editRows < 3) {
								editRows = 3;
								return;
							}

						} else if (editIndex == 1) {
							editCols -= 1;
							if (editCols < 4) {
								editCols = 4;
								return;
							}

						}

					} else if (editMode == 2 || editMode == 4 || editMode == 5 || editMode == 6) {
						keyHeld = true;
						moveDirection = key;

						editIndex -= 1;
						if (editIndex < 0)
							editIndex = 0;
						for (int i = 0; i < 10; i++) {
							System.out.println("midlet.flags[" + i + "]  ==  " + midlet.flags[i]);

							System.out.println("midlet.hasMark[" + i + "]  ==  " + midlet.hasMark[i]);
						}

						if (midlet.hasMark[editIndex]) {
							int m = 0;
							int n = 0;
							for (int i = 0; i < 15; i++) {
								for (int j = 0; j < 15; j++) {
									grid[i][j] = midlet.board[editIndex][i][j];

									if (grid[i][j] == 7)
										hasSpecialCell = true;
									if (grid[i][j] == 0)
										if (n == 0)
											n = j;
								}
								if ((grid[i][0] == 0) && (m == 0))
									m = i;
							}
							if (m == 0)
								m = 15;
							if ((n == 0) || (n == 1))
								n = 15;
							levelRows = m;
							levelCols = n;
							originX = (176 - levelCols * cellSize) / 2;

							if (levelRows >= 10)
								originY = 64 - (levelRows - 10) * cellSize / 2
										+ (140 - levelRows * cellSize) / 2;
							else {
								originY = 64 + (140 - levelRows * cellSize) / 2;
								}

						}

						midlet.pageIndex = editIndex;

					} else if (editMode == 3) {
						// Removing a column works like removing a row, down to a minimum of 4
						// columns.
						editCols -= 1;
						if (editCols == 10 && cellSize == 12 && editRows <= 10) {
							cellSize = 15;
							midlet.loadNormalViewImg();
							}

						if (editCols < 4) {
							editCols = 4;
						} else {
							for (int row = 0; row < levelRows; row++) {
								grid[row][(levelCols - 2)] = 1;
								grid[row][(levelCols - 1)] = 0;
							}

						}

						levelCols = editCols;
						originX = (176 - levelCols * cellSize) / 2;

					} else if (editMode == 7) {
						editColCursor -= 1;
						if (editColCursor < 0) {
							editColCursor = 0;
						}

					}

					break;
					case FIRE:
					// FIRE on a cell cycles its code: 1 and 2 swap, and 5, 6 and 7 rotate in that
					// order. Other codes stay as they are.
					if (editMode == 7) {

						switch (grid[editRowCursor][editColCursor]) {
							case 1:
							grid[editRowCursor][editColCursor] = 2;

							break;
							case 2:
							grid[editRowCursor][editColCursor] = 1;

							break;
							case 5:
							grid[editRowCursor][editColCursor] = 6;

							break;
							case 6:
							grid[editRowCursor][editColCursor] = 7;

							break;
							case 7:
							grid[editRowCursor][editColCursor] = 5;
							}

					} else {
						if (editMode == 9) {
							handleAction(key);
							return;
						}
						startOrSelect();
					}

					break;
					}

				break;
		}

	}
	/**
	 * Handles the select action. In the level run it opens the chosen level if its flag is 1; in
	 * the tutorial menu it starts the highlighted lesson or practice board. Each start sets the
	 * cell size, loads images and data, and then rebuilds and resets the per-level arrays.
	 */
	private void startOrSelect() {
		if (midlet.gameMode == 1) {
			if (screenState == 0) {
				if (midlet.flags[midlet.pageIndex] == 0)
					return;
				midlet.playSound(midlet.backMidi, 100);
				screenState = 1;
				// The level file number is the page index plus one, and each level gets a random
				// theme.
				midlet.dataFileNumber = (midlet.pageIndex + 1);
				cellSize = 15;
				System.out.println("####################");
				midlet.theme = (Math.abs(random.nextInt() % 4) + 1);

				midlet.loadNormalViewImg();
				midlet.loadTopic();
				allocArrays();
				resetLevel();
			}
		} else if (midlet.gameMode == 2) {
			if (menuState == 0) {
				menuState = (menuIndex + 1);
				menuIndex = 0;

				// Each lesson gets its board file, a script of codes for paint to replay, and its
				// texts, with textRead filled alongside.
				if (menuState == 1) {
					midlet.dataFileNumber = 102;
					scriptCodes = null;
					scriptCodes = new byte[19];

					scriptCodes[0] = UP;
					scriptCodes[1] = DOWN;
					scriptCodes[2] = LEFT;
					scriptCodes[3] = RIGHT;
					scriptCodes[4] = FIRE;
					scriptCodes[5] = LEFT;
					scriptCodes[6] = DOWN;
					scriptCodes[7] = LEFT;
					scriptCodes[8] = LEFT;
					scriptCodes[9] = UP;
					scriptCodes[10] = UP;
					scriptCodes[11] = UP;
					scriptCodes[12] = UP;
					scriptCodes[13] = RIGHT;
					scriptCodes[14] = FIRE;
					scriptCodes[15] = 0;
					scriptCodes[16] = FIRE;
					scriptCodes[17] = UP;
					scriptCodes[18] = Midlet.KEY_SOFT_RIGHT;

					textLines = new String[tutorialTexts.length];
					textRead = new boolean[tutorialTexts.length];

					for (int i = 0; i < tutorialTexts.length; i++) {
						textLines[i] = tutorialTexts[i];
					}

					textRead[0] = true;
					textRead[1] = false;
					textRead[2] = false;
					textRead[3] = true;
					textRead[4] = false;
					textRead[5] = false;
					textRead[6] = false;
					textRead[7] = false;
					textRead[8] = true;
					textRead[9] = false;

					textMode = 0;
				} else if (menuState == 2) {
					midlet.dataFileNumber = 110;
					scriptCodes = null;
					scriptCodes = new byte[6];

					scriptCodes[0] = 0;
					scriptCodes[1] = 0;
					scriptCodes[2] = KEY_NUM0;
					scriptCodes[3] = 0;
					scriptCodes[4] = KEY_NUM0;
					scriptCodes[5] = 0;

					textLines = new String[viewpointTexts.length];
					textRead = new boolean[viewpointTexts.length];

					for (int i = 0; i < viewpointTexts.length; i++) {
						textLines[i] = viewpointTexts[i];
					}

					textRead[0] = true;
					textRead[1] = false;
					textRead[2] = true;
					textRead[3] = false;

					textMode = 0;
				} else if (menuState == 3) {
					midlet.dataFileNumber = 105;
					scriptCodes = null;
					scriptCodes = new byte[7];

					scriptCodes[0] = RIGHT;
					scriptCodes[1] = DOWN;
					scriptCodes[2] = DOWN;
					scriptCodes[3] = RIGHT;
					scriptCodes[4] = UP;
					scriptCodes[5] = UP;
					scriptCodes[6] = UP;

					tutorialStep = 2;

					textLines = new String[gravityTexts.length];
					textRead = new boolean[gravityTexts.length];

					for (int i = 0; i < gravityTexts.length; i++) {
						textLines[i] = gravityTexts[i];
					}

					textRead[0] = false;
					textRead[1] = false;
					textRead[2] = false;
					textRead[3] = false;
					textRead[4] = true;

					textMode = 1;
				} else if (menuState == 4) {
					midlet.dataFileNumber = 101;
					midlet.pageIndex = 0;
				}

				// The practice strip shows previews at 12 px; lessons use 15 px.
				if (menuState == 4) {
					cellSize = 12;
					midlet.loadZoomedOutViewImg();
				} else {
					cellSize = 15;
					midlet.loadNormalViewImg();
				}

				loadLevelData();
				allocArrays();
				resetLevel();

				if (menuState == 4)
					originY = (64 + (140 - levelRows * cellSize) / 2);
				else
					originY = ((140 - levelRows * cellSize) / 2);
			} else if (menuState == 4) {
				midlet.playSound(midlet.backMidi, 100);
				menuState = 5;
				midlet.dataFileNumber = (midlet.pageIndex + 101);

				cellSize = 15;
				midlet.theme = (Math.abs(random.nextInt() % 4) + 1);

				midlet.loadNormalViewImg();
				midlet.loadTopic();
				allocArrays();
				resetLevel();

				originY = ((208 - levelRows * cellSize) / 2);
			}
		}
	}

	/**
	 * Applies one game action to play. It does nothing while a step, vortex animation or effect
	 * phase is active, or while a result is shown. A direction starts a step when canMoveTo allows
	 * it, setting moveDx and moveDy for the in-between sprite. FIRE starts tracing or flips the
	 * traced cells.
	 */
	private void handleAction(int action) {
		if (moveFrames != 0 || hitFrames != 0 || moveStarted || movingActive || slidingRows || won || lost
				|| fallingPending || fallStep != 0 || rowsMatched)
			return;
		switch (action) {
		case UP:
			if (canMoveTo(cursorCol, cursorRow - 1, UP)) {
				moveDirection = UP;
				moveStarted = true;
				keyHeld = true;
				moveDx = 0;
				moveDy = 6;
				if (drawingPath) {
					// Leaving a vortex from its own cell while tracing stores 10 plus the
					// direction. canMoveTo later reads this value to allow re-entry only from the
					// opposite side.
					if (grid[cursorRow][cursorCol] == 3 && startLinkDirection == 0) {
						startLinkDirection = 10 + moveDirection;
						return;
					}
					if (grid[cursorRow][cursorCol] == 4 && endLinkDirection == 0) {
						endLinkDirection = 10 + moveDirection;
						return;
					}
				}
			}
			break;
		case LEFT:
			if (canMoveTo(cursorCol - 1, cursorRow, LEFT)) {
				moveDirection = LEFT;
				moveStarted = true;
				keyHeld = true;
				moveDx = 6;
				moveDy = -4;
				if (drawingPath) {
					if (grid[cursorRow][cursorCol] == 3 && startLinkDirection == 0) {
						startLinkDirection = 10 + moveDirection;
						return;
					}
					if (grid[cursorRow][cursorCol] == 4 && endLinkDirection == 0) {
						endLinkDirection = 10 + moveDirection;
						return;
					}
				}
			}
			break;
		case RIGHT:
			if (canMoveTo(cursorCol + 1, cursorRow, RIGHT)) {
				moveDirection = RIGHT;
				moveStarted = true;
				keyHeld = true;
				moveDx = -6;
				moveDy = -4;
				if (drawingPath) {
					if (grid[cursorRow][cursorCol] == 3 && startLinkDirection == 0) {
						startLinkDirection = 10 + moveDirection;
						return;
					}
					if (grid[cursorRow][cursorCol] == 4 && endLinkDirection == 0) {
						endLinkDirection = 10 + moveDirection;
						return;
					}
				}
			}
			break;
		case DOWN:
			if (canMoveTo(cursorCol, cursorRow + 1, DOWN)) {
				moveDirection = DOWN;
				moveStarted = true;
				keyHeld = true;
				moveDx = 0;
				moveDy = -6;
				if (drawingPath) {
					if (grid[cursorRow][cursorCol] == 3 && startLinkDirection == 0) {
						startLinkDirection = 10 + moveDirection;
						return;
					}
					if (grid[cursorRow][cursorCol] == 4 && endLinkDirection == 0) {
						endLinkDirection = 10 + moveDirection;
						return;
					}
				}
			}
			break;
		case FIRE:
			// first press fixes the start point, second press flips the traced cells
			if (!drawingPath) {
				// Tracing switches to the tracing cursor images for the current cell size, and the
				// current cell becomes path entry 0.
				drawingPath = true;
				midlet.altSkin = true;
				midlet.cursorImg = null;
				midlet.shrinkImg = null;
				try {
					if (cellSize == 12) {
						midlet.cursorImg = Image.createImage("/cursor_b.png");
						midlet.shrinkImg = Image.createImage("/shrink_b.png");
					} else if (cellSize == 15) {
						midlet.cursorImg = Image.createImage("/cursor.png");
						midlet.shrinkImg = Image.createImage("/shrink.png");
					}
				} catch (IOException e) {
				}
				pathCells[0][0] = (byte) cursorCol;
				pathCells[1][0] = (byte) cursorRow;
				return;
			}
			// Each traced cell holding 5, 6, 8 or 9 is copied into movingCells at the same index
			// and emptied in grid until drawFlip writes its new state. The scan stops at the first
			// empty entry.
			movingActive = true;
			for (int i = 0; i < levelRows * levelCols; i++) {
				if (pathCells[0][i] == -1 || pathCells[1][i] == -1) {
					return;
				}
				if (grid[pathCells[1][i]][pathCells[0][i]] == 5 || grid[pathCells[1][i]][pathCells[0][i]] == 6
						|| grid[pathCells[1][i]][pathCells[0][i]] == 8 || grid[pathCells[1][i]][pathCells[0][i]] == 9) {
					movingCells[i] = grid[pathCells[1][i]][pathCells[0][i]];
					grid[pathCells[1][i]][pathCells[0][i]] = 10;
				}
			}
			break;
		}
	}

	/**
	 * Releasing any key stops hold-repeat for both moves and paging.
	 */
	public final void keyReleased(int keyCode) {
		keyHeld = false;

		blinkCounter = 0;
	}

	protected final void pointerPressed(int x, int y) {
	}
	/**
	 * Reads /data<dataFileNumber>.txt into grid. Digits 1 to 9 become cell codes of the same value,
	 * '0' becomes 10 (the empty cell), and any other byte becomes 0. '3' and '4' also record the
	 * two vortex positions.
	 */
	private void loadLevelData() {
		
		hasSpecialCell = false;

		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(
					"/data" + midlet.dataFileNumber + ".txt");
		} catch (Exception e) {
			System.out.println("No data");
		}

		// i is the row being filled and j the column.
		int i = 0, j = 0;
		try {
			int data;
			while ((data = in.read()) != -1) {
				switch (data) {
				case '\n':
					i++;
					// Each line's column count is its byte count minus one, so a line carries one
					// extra byte before its newline, such as a carriage return, which is stored as
					// 0. Example: "11111\r\n" gives 5 columns.
					levelCols = (j - 1);
					j = 0;
					break;

				case '0':
					grid[i][j] = 10;
					j++;
					break;

				case '1':
					grid[i][j] = 1;
					j++;
					break;

				case '2':
					grid[i][j] = 2;
					j++;
					break;

				case '3':
					grid[i][j] = 3;
					startCol = j;
					startRow = i;
					j++;
					break;

				case '4':
					grid[i][j] = 4;
					endCol = j;
					endRow = i;
					j++;
					break;

				case '5':
					grid[i][j] = 5;
					j++;
					break;

				case '6':
					grid[i][j] = 6;
					j++;
					break;

				case '7':
					grid[i][j] = 7;
					hasSpecialCell = true;
					j++;
					break;

				case '8':
					grid[i][j] = 8;
					j++;
					break;

				case '9':
					grid[i][j] = 9;
					j++;
					break;

				default:
					grid[i][j] = 0;
					j++;
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Data_ERROR");
		}
		// i counts newline bytes, so levelRows is that count plus one.
		levelRows = (i + 1);
		System.out.println("levelRows == " + levelRows);
	}
	
	/**
	 * Level run only: 0 for the select strip and 1 for play.
	 */
	private int screenState;
	
	 /**
	  * Set by the final sweep. While it or lost is set, drawPuzzle counts resultFrame and the
	  * cursor and path stay hidden.
	  */
	 private boolean won;
	 private boolean drawingPath;
	 
	 /**
	  * Size of the backing grid array, fixed at 20 by 20.
	  */
	 private int gridRows = 20;

	 private int gridCols = 20;

	 /**
	  * Dimensions of the current board, including its border rows and columns; the interior runs
	  * from 1 to size - 2.
	  */
	 private int levelRows;

	 private int levelCols;

	 /**
	  * Top-left of the board in play-area coordinates, recomputed whenever the size or cell size
	  * changes.
	  */
	 private int originX;

	 private int originY;

	 /**
	  * Index of the last path entry: entries 0 to pathLength are in use, so 0 means only the start
	  * cell is traced.
	  */
	 private int pathLength;

	 /**
	  * Extra offset from edge scrolling and view toggling in drawPuzzle and keyPressed; 0 when the
	  * board fits.
	  */
	 private int scrollX;

	 private int scrollY;

	 /**
	  * Game-action code of the latest step. Hold-repeat, edge scrolling and paging also read it.
	  */
	 private int moveDirection;

	 /**
	  * Frame of the flip animation, from 0 to 4.
	  */
	 private int moveAnimFrame;

	 /**
	  * Frame of the row-match phase, from 0 to 14.
	  */
	 private int flipFrame;

	 /**
	  * Frame of the row sweep, from 0 to levelCols + 2.
	  */
	 private int slideFrame;

	 /**
	  * Frames left in the current fall, from 4 down to 1; 0 when nothing is falling.
	  */
	 private int fallStep;

	 /**
	  * Frame of the theme backdrop cycle; the wrap point depends on the theme.
	  */
	 private int idleFrame;

	 private int cursorCol;

	 private int cursorRow;

	 /**
	  * Positions of the two vortex cells, codes 3 and 4, recorded while a file is read.
	  */
	 private int startCol;

	 private int startRow;

	 private int endCol;

	 private int endRow;

	 /**
	  * Offset of the in-between cursor sprite from the new cell during a step.
	  */
	 private int moveDx;

	 private int moveDy;

	 /**
	  * Frames left in the current step: 3 at the start, 2 moves, 1 draws the in-between sprite, 0
	  * settles.
	  */
	 private int moveFrames;

	 private int editRowCursor;

	 private int editColCursor;

	 /**
	  * Counts up to 40 idle frames before the pulse starts, then cycles from 0 to 9.
	  */
	 private int cursorFrame;

	 private int blinkCounter;

	 /**
	  * Countdown of the vortex hit animation, from 5 to 0.
	  */
	 private int hitFrames;

	 /**
	  * 0 for an unused link, 1 to 9 for the direction the vortex was entered, and 11 to 16 for 10
	  * plus the direction it was left from its own cell.
	  */
	 private int startLinkDirection;

	 private int endLinkDirection;

	 /**
	  * Path position just before a vortex jump; -1 when there is none.
	  */
	 private int insertIndex = -1;

	 /**
	  * The editor's current selection: a menu item, a size field or a saved-slot index.
	  */
	 private int editIndex;

	 private int editRows;

	 private int editCols;

	 /**
	  * 0 for the normal 15-px view and 1 for the zoomed-out 12-px view.
	  */
	 private int styleIndex;

	 private int animSlotA;

	 private int animSlotB;

	 /**
	  * Scratch copy of the cell being drawn by drawGrid.
	  */
	 private byte cellValue;

	 /**
	  * Counts the 20 frames a result banner stays up.
	  */
	 private int resultFrame;

	 private int editMode;

	 /**
	  * Selection in the topic menu, and the frame clock while a lesson script runs.
	  */
	 private int menuIndex;

	 private int scriptIndex;

	 private int textIndex;

	 private int textRepeat;

	 /**
	  * 0 for dialogue, 1 for scripted replay, 2 for the player's turn.
	  */
	 private int textMode;

	 /**
	  * Clock value when a script finished; non-zero means the 40-frame pause is running.
	  */
	 private int scriptWait;

	 /**
	  * Vertical offset of the dialogue text, from 0 down to the text's scroll limit.
	  */
	 private int textScroll;

	 private int tutorialStep;

	 /**
	  * Screen state of the tutorial menu, with values listed in paint.
	  */
	 private int menuState;

	 private int pendingIndex;

	 private int spareCounter = 0;

	 /**
	  * True while drawFlip animates the traced cells.
	  */
	 private boolean movingActive;

	 /**
	  * True between a press and its release; drives hold-repeat.
	  */
	 private boolean keyHeld;

	 /**
	  * True while the cursor re-enters a vortex through its exit side, which keeps links and path
	  * insertion unchanged.
	  */
	 private boolean crossedTarget;

	 /**
	  * True once the idle cursor has waited 40 frames and starts pulsing.
	  */
	 private boolean cursorBlinkOn;

	 private boolean moving;

	 /**
	  * Set for the sweep that follows settled falling, so that sweep judges win or loss.
	  */
	 private boolean checkingOutcome;

	 private boolean slidingRows;

	 private boolean fallingPending;

	 /**
	  * True when the loaded board contains code 7, which adds the row-match phase after a flip.
	  */
	 private boolean hasSpecialCell;

	 /**
	  * True while drawRowMatch runs.
	  */
	 private boolean rowsMatched;

	 private boolean lost;

	 private boolean moveStarted;

	 /**
	  * Set when a step lands on a vortex and cleared when the hit animation ends.
	  */
	 private boolean hitTarget;

	 /**
	  * Set for a step that retraces the path; its end trims the last entry.
	  */
	 private boolean pathChanged;

	 private boolean arrowVisible;
	 
	 private int cellSize = 15;
	 
	 /**
	  * Traced path: row 0 holds columns and row 1 holds rows, with -1 for unused entries.
	  */
	 private byte[][] pathCells;

	 /**
	  * Cell codes captured for the flip, at the same indices as pathCells; 0 means not flipping.
	  */
	 private byte[] movingCells;

	 /**
	  * Per-row code a sweep clears; 0 means the row stays.
	  */
	 private byte[] rowFlags;

	 /**
	  * Faces saved from swept cells so the vanish animation can draw them after grid is emptied.
	  */
	 private byte[][] slideCells;

	 /**
	  * Cells lifted in the current fall round: row 0 holds columns and row 1 holds rows, ended by
	  * 0.
	  */
	 private byte[][] fallPositions;

	 private byte[] fallValues;

	 /**
	  * Board cell codes, indexed [row][col].
	  */
	 private byte[][] grid;

	 /**
	  * Per-row state that code-7 cells take in a matched row.
	  */
	 private byte[] rowPatterns;

	 /**
	  * Codes a lesson replays: game actions, the right soft key, key 0, or 0 for a pause.
	  */
	 private byte[] scriptCodes;

	 private long elapsedMillis;

	 private long startTime;

	 /**
	  * Penalty time added for unfinished rows in the timed run.
	  */
	 private long bonusMillis;
	 
	 private int arrowFrame;
	 
	 private int switchFrame;
	 
	private int pointFrame;
	

	 /**
	  * Static, so it is shared by all PuzzleCanvas instances and keeps its value from one canvas
	  * to the next.
	  */
	 static boolean menuOpen;

	 private int menuSelection;

	 /**
	  * Static like menuOpen; while set, paint shows the exit question and keyPressed checks it
	  * first.
	  */
	 private static boolean confirmExit;

	 private boolean soundOpen;

	 private boolean helpOpen;
	 
	 /**
	  * Rows left unfinished on the last timed-run loss, shown in the penalty banner.
	  */
	 private int extraMinutes;
	 
	 /**
	  * The current lesson's texts, copied from one of the arrays below by startOrSelect.
	  */
	 private String[] textLines;

	 private boolean[] textRead;
	 
	 private int lastKey;
	 
	 /**
	  * Help overlay text, drawn ten characters per line.
	  */
	 private String helpText = "上导航键或数字键2控制光标向上移动   下导航键或数字键8控制光标向下移动   左导航键或数字键4控制光标向左移动   右导航键或数字键6控制光标向右移动   确定或数字键5确定起点/终点         游戏中，左软键调出菜单          ";

	 /**
	  * Lesson 1 texts. keyPressed and paint refer to them by index, for example texts 3 and 8 for
	  * the player's turns.
	  */
	 private String[] tutorialTexts = {
       "这个游戏是怎么玩的啊？      ",

       "让我一步一步给你讲解吧。     ",

       "方向键上下左右可以控制光标移动。 ",

       "好的，我试试。用方向键上下左右控制光标移动。   ",

       "数字键5确定起点。        ",

       "然后用方向键描述轨迹。      ",

       "数字键5确定终点。        ",

       "元素开始转换状态，相同状态的一行会被消除。一次操作内把元素全部消除则可通关。   ",

       "好的，我试试。把同一行的元素翻转为相同属性的。  ",

       "特别提示一下，可以使用右软键取消已经确定的起点喔。"

     };
	
	 private String[] viewpointTexts = {
       "谜图太大了，怎么办？       ",

       "按数字键0可以切换视点喔。    ",

       "好的，我试试。  ",

       "按数字键0切换视点。       ",

       "怎么样，好使吧？ "

     };

	 private String[] gravityTexts = {
       "谜图中有特殊的障碍物，光标无法通过。       ",

       "光标可以在两个旋涡间瞬间移动。  ",

       "确定终点，元素状态变换后，随意格会根据左/右格的状态而变换。   ",

       "重力图，当维持重力的一行元素消除后，腾空的元素就会跌落下来。   ",

       "嗯嗯，这可是温馨小提示喔，我会记住的了。     "
      };

}
