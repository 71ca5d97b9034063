/*
 * Runs the in-game menu: hero stats and point allocation, skill upgrades, equipment slots, the
 * bag, the task log, and a system menu with save, load, settings, credits and help. The static
 * byte state picks the page. paint draws that page every frame, and handleKey moves its cursors,
 * changes state and edits hero and GameData records. The two share cursor fields, and some values
 * are valid only after paint has run for the current state, because paint resets grid sizes and
 * builds descriptionBox and currentActions, which key handling then reads. Back on a top page
 * calls clearSession, which drops the hero list and hands control back to the map.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold the cursors and layout of one open menu. heroes, heroIndex and state are
 * static, which lets the static swapEquipmentAt reach the shown hero.
 */
public final class GameScreen {
	
	/**
	 * Heroes paged through by the hero-switching pages, indexed by heroIndex, which must stay
	 * below its length. clearSession sets this to null, so paint and handleKey must not run on
	 * this screen again until it is assigned anew.
	 */
	static Hero[] heroes;
	
	/**
	 * Hero currently shown. LEFT/RIGHT in states 0 to 3 wrap it around heroes.length; for example,
	 * with three heroes, LEFT from 0 gives 2. clearSession resets it to 0, so the next session
	 * starts on the first hero.
	 */
	private static byte heroIndex;
	/**
	 * Copied into GameState.current by clearSession when the menu closes.
	 */
	byte mapId;
	/**
	 * When set, clearSession puts the player back to action 0 on leaving.
	 */
	boolean needsRefresh = false;
	
	/**
	 * Page selector shared by paint and handleKey: 0 stats, 6 allocating points, 1 skills, 7 skill
	 * cursor, 9 skill detail, 2 equipment, 11 slot cursor, 12 slot actions, 13 replacement list,
	 * 14 worn item detail, 3 bag, 15 category choice, 16 item grid, 17 item actions, 18 item
	 * detail, 4 tasks, 19 task detail, 5 system menu, 20 save slots, 21 load slots, 22 settings,
	 * 23 credits, 24 help topics, 25 help text.
	 */
	static byte state;
	
	/**
	 * Number of stat rows in state 6. statCursor wraps over 0 to statCount - 1, and the switches
	 * in handleKey map rows 0 to 3 onto the attack, defense, life and spirit counters.
	 */
	private byte statCount = 4;
	private byte statCursor;
	
	/**
	 * Stat points taken from the hero's statPoints during state 6 but not yet committed. Confirm
	 * adds them to attrs 21 to 24, and back returns them to statPoints, so while state 6 is open
	 * their sum plus statPoints stays constant.
	 */
	private short pendingAttack;
	private short pendingDefense;
	private short pendingLife;
	private short pendingSpirit;
	
	/**
	 * Preview of the gain from the pending points: 2 per attack or defense point and 10 per life
	 * or spirit point, so 3 life points give 30. It is drawn after the total with a plus sign and
	 * is committed to attrs 11 to 14 together with the points.
	 */
	private short pendingAttackBonus;
	private short pendingDefenseBonus;
	private short pendingLifeBonus;
	private short pendingSpiritBonus;
	
	/**
	 * Skill grid size. paint resets it to 3 rows by 8 columns in states 1, 7 and 9, so key
	 * handling works with those values once the grid has been painted.
	 */
	private byte gridRows = 3;
	private byte gridCols = 7;
	/**
	 * First grid row on screen. gridCursor is an absolute skill index (row * gridCols + col), so
	 * its row on screen is the cursor's row minus scrollRow.
	 */
	private byte scrollRow;
	private byte scrollPosition;
	private short gridCursor;
	/**
	 * Cursor animation drawn over the selected skill in state 7. It is loaded on each paint and
	 * advanced every fourth frame.
	 */
	private Animation cursorAnimation = new Animation();
	
	/**
	 * Rebuilt by paint in states 9 and 19. handleKey reads its line count to limit DOWN scrolling,
	 * so those pages need a paint before their first key.
	 */
	private TextBox descriptionBox;
	/**
	 * Number of whole lines that fit in the text area, set by paint as the area height divided by
	 * the line height.
	 */
	private short descriptionLines;
	/**
	 * Index of the first description line shown. It is reset to 0 when state 9 or 19 is entered.
	 */
	private short descriptionScroll = 0;
	
	/**
	 * Equipment slot under the cursor, from 0 to GameData.slotCount - 1. It also selects the
	 * per-slot spare list GameData.equipment[equipCursor] used by state 13 and swapEquipment.
	 */
	private byte equipCursor;

	/**
	 * Row in equipActions for state 12; it wraps in both directions.
	 */
	private byte actionCursor;
			
	/**
	 * Slot actions. paint and handleKey compare against these exact strings, so a label change
	 * needs the same change in those comparisons.
	 */
	private String[] equipActions = {"卸下","信息","换装"}; 
	
	/**
	 * Rows shown in the state 13 replacement list. The selected entry is listOffset + listCursor,
	 * where listOffset is the first visible entry and listCursor stays within 0 to
	 * visibleItemCount - 1.
	 */
	private byte visibleItemCount = 6;
	private short listOffset;
	private short listCursor;
		
	/**
	 * Bag categories. paint and handleKey compare these strings to pick the bag type (1, 2, 3) and
	 * the data arrays, so labels and comparisons must change together.
	 */
	private String[] bagCategories = {"道具包","装备包","材料包"};
	
	/**
	 * Category highlighted in state 15. bagCategoryLast records the category open when state 16
	 * was left, so reopening the same bag keeps the item cursor.
	 */
	private byte bagCategoryCursor;
	private byte bagCategoryLast;
	
	/**
	 * Set when the bag is entered from state 3. It forces the next bag opening to reset the item
	 * cursor and scroll.
	 */
	private boolean categoryChanged = false;
	
	/**
	 * Bag grid size. paint overwrites it with 5 rows by 12 columns in states 3 and 15 to 18.
	 * itemCursor is an absolute cell index into the open category.
	 */
	private byte listRows = 3;
	private byte listCols = 7;
	private byte listScroll;
	private byte listScrollCount;
	short itemCursor;
	
	/**
	 * Action sets for state 17. paint picks one into currentActions each frame by category and
	 * item type, and handleKey acts on the chosen label text.
	 */
	private String[] itemActionsFull = {"使用","查看","丢弃"};
	private String[] itemActionsNoUse = {"查看","丢弃"};
	private String[] viewOnlyActions = {"查看"};
	private String[] equipActionsList = {"穿戴","查看","丢弃"};
	
	/**
	 * Null until paint first draws state 17. handleKey reads it in that state, so state 17 needs
	 * one paint before its keys.
	 */
	private String[] currentActions = null;
	
	private byte actionIndex;
		
	/**
	 * Tasks shown per page. drawTaskScreen sets it to 9, overriding this initial value.
	 */
	private byte visibleTaskRows = 6;
	private byte taskScroll;
	private byte taskCursor;
	
	private byte mainMenuCursor;
	
	/**
	 * Slot selected in states 20 and 21. It is passed to Storage for drawing, saving and loading.
	 */
	private byte saveSlotCursor;
	
	/**
	 * Help list window: helpScroll is the first topic shown and helpCursor the row within the
	 * visible rows, so the topic index is their sum.
	 */
	private byte helpScroll;
	private byte helpCursor;
	
	/**
	 * Lines of the opened help text, split on '|' and wrapped when a topic is confirmed.
	 * wrappedScroll is the first line shown.
	 */
	private String[] wrappedLines = null;
	private byte wrappedScroll;
	
	private byte helpVisibleRows = 9;
	private byte wrappedVisibleRows = 9;
	
	/**
	 * Sheet of 22 by 18 frames. Each page draws a pair of its frames centred at the top, for
	 * example frames 1 and 2 on the stat page.
	 */
	Image backgroundImage;
	
	/**
	 * Alternates between 0 and 1 in paint, moving the blinking arrows one pixel.
	 */
	private byte blinkPhase;
	
	/**
	 * Entries of the state 5 menu. handleKey acts on an entry by its text, so it should hold
	 * labels from fullMainMenu or shortMainMenu; the short list lacks the settings entry.
	 */
	String[] mainMenuItems;		
	
	String[] fullMainMenu = {"存储记录","读取记录","游戏设置","制作人员","游戏帮助","离开游戏"};
	String[] shortMainMenu = {"存储记录","读取记录","制作人员","游戏帮助","离开游戏"};
	

	/**
	 * Closes the menu and returns control to the map. The hero index and list are dropped, the map
	 * id is restored into GameState.current, and this screen is detached from the world, so
	 * nothing should use this instance afterwards. Only the N7610 model keeps the image cache; all
	 * others clear it before audio resumes and the optional forced collection runs.
	 */
	private void clearSession() {
		heroIndex = 0;
		heroes = null;
		
		DataTables.hints = null;
		GameData.leaveMenu();
		GameState.current = mapId;
		
		GameCanvas.instance.world.gameScreen = null;
		
		if (!DeviceInfo.model.equals("N7610")) {
			ImageLoader.clearCache();
		}
		
		AudioSystem.resume();
		
		if (DeviceInfo.needsGc) {
			GameCanvas.collectGarbage(200, true);
		}
		
		// Only when needsRefresh is set is the player's action reset.
		if (needsRefresh) {
			GameState.player.setAction(0);
		}
	}

	// states in which the hero can be switched with the side arrows
	private boolean canSwitchHero(byte menuState) {
		// Built on first call. States 0 to 3 are the top hero pages, the only ones where
		// LEFT/RIGHT change heroIndex, so only they show the arrows.
		if (heroSwitchStates == null) {
			heroSwitchStates = new byte[]{0,1,2,3};
		}
		return DrawUtil.contains(heroSwitchStates, menuState);
	}

	private byte[] heroSwitchStates = null;
		
	/**
	 * Draws the shared page header: portrait, name, level and three bars. The blinking side arrows
	 * are added when showArrows is true. Images are fetched through ImageLoader each call.
	 */
	private short drawStatusPanel(Graphics graphics, Hero hero, boolean showArrows) {
		Image heroImage = ImageLoader.load(hero.portrait, 0);
		Image arrowImage = ImageLoader.load("/gf/arrow1.png", 0);
		Image nameImage = ImageLoader.load("/gf/name.png", 0);
		Image lvImage = ImageLoader.load("/gf/lv.png", 0);
		Image numImage = ImageLoader.load("/gf/num04.png", 0);
		Image statIconImage = ImageLoader.load("/gf/hpMpExp.png", 0);
		
		// Anchor 24 is TOP|RIGHT, so the portrait's right edge sits at x 352 and its top at y 40.
		graphics.drawImage(heroImage, 352, 40, 24);
		
		final int statIconX = 23;
		final int barWidth = 208;
				
		// The name sheet has 63 by 22 frames chosen by characterIdOf; frame 0 covers any other
		// name.
		DrawUtil.drawFrame(graphics, nameImage, 63, 22, characterIdOf(hero.name), 26, 46, 20, 0);
		graphics.drawImage(lvImage, 100, 54, 20);
		byte lvImgWidth = (byte) lvImage.getWidth();
		// The level number starts 6 px right of the level label, whose width is read from the
		// image.
		DrawUtil.drawNumber(graphics, hero.attrs[0], lvImgWidth + 100 + 6, 57, numImage, 6, 7, 20);
		
		byte statIcon = 0;
		// Three icon and bar pairs, 17 px apart: attrs 3 against maxLife, attrs 5 against maxMana,
		// then attrs 1 against attrs 2. The icon frame number is also passed as the bar's kind to
		// drawProgressBar.
		DrawUtil.drawFrame(graphics, statIconImage, 25, 15, statIcon, statIconX, 76, 20, 0);
		UiRenderer.drawProgressBar(graphics, statIcon, hero.attrs[3], hero.maxLife(), 52, 90, barWidth);
		statIcon = 1;
		DrawUtil.drawFrame(graphics, statIconImage, 25, 15, statIcon, statIconX, 93, 20, 0);
		UiRenderer.drawProgressBar(graphics, statIcon, hero.attrs[5], hero.maxMana(), 52, 107, barWidth);
		statIcon = 2;
		DrawUtil.drawFrame(graphics, statIconImage, 25, 15, statIcon, statIconX, 110, 20, 0);
		UiRenderer.drawProgressBar(graphics, statIcon, hero.attrs[1], hero.attrs[2], 52, 124, barWidth);
		
		if (showArrows) {
			// Arrows are centred on the portrait, where 40 is its top and 13 is half the 26 px
			// arrow height. The left arrow moves right and the right arrow moves left by
			// blinkPhase, so both pulse inward.
			DrawUtil.drawFrame(graphics, arrowImage, 20, 26, 0, 0 + blinkPhase, 40 + heroImage.getHeight() / 2 - 13, 20, 0);
			DrawUtil.drawFrame(graphics, arrowImage, 20, 26, 1, GameCanvas.instance.getWidth() - blinkPhase, 40 + heroImage.getHeight() / 2 - 13, 24, 0);
		}
		// The returned height is a constant that paint does not use.
		return 100;
	}

	/**
	 * Same header as drawStatusPanel, but it shows attack, defense, max life and max mana totals,
	 * each with the change that replacing oldEquip by newEquip would bring. A null piece counts as
	 * zero bonuses, so (null, null) shows no changes and (equipped, null) previews taking the item
	 * off.
	 */
	private short drawCompareStatus(Graphics graphics, Hero hero, boolean showArrows, Equipment oldEquip, Equipment newEquip) {
		Image imgHero = ImageLoader.load(hero.portrait, 0);
		Image imgLeft = ImageLoader.load("/gf/arrow1.png", 0);
		Image imgNum = ImageLoader.load("/gf/num04.png", 0);
		Image imgWord = ImageLoader.load("/gf/word22.png", 0);
		Image imgNum2 = ImageLoader.load("/gf/num02.png", 0);
		Image imgNum3 = ImageLoader.load("/gf/num03.png", 0);
		Image imgPlus = ImageLoader.load("/gf/fuhao.png", 0);
		Image imgBrId = ImageLoader.load("/gf/num3.png", 0);
		Image imgName = ImageLoader.load("/gf/name.png", 0);
		Image imgLv = ImageLoader.load("/gf/lv.png", 0);

		// Here the portrait sits at x 354, two pixels right of drawStatusPanel's.
		graphics.drawImage(imgHero, 354, 40, 24);

		DrawUtil.drawFrame(graphics, imgName, 63, 22, characterIdOf(hero.name), 26, 46, 20, 0);
		graphics.drawImage(imgLv, 100, 54, 20);
		byte lvImgWidth = (byte) imgLv.getWidth();
		DrawUtil.drawNumber(graphics, hero.attrs[0], lvImgWidth + 100 + 6, 57, imgNum, 6, 7, 20);

		// Draw attack stat
		short wordW = (short) (imgWord.getWidth() / 2);

		// The change is drawn to the right of the label, offset by wordW, which is half the label
		// sheet's width.
		int attack = 0;
		int attack2 = 0;
		
		if (oldEquip != null) {
			attack = oldEquip.attackBonus();
		}
		if (newEquip != null) {
			attack2 = newEquip.attackBonus();
		}
		// For example, an old bonus of 5 and a new bonus of 8 give 3, drawn as the plus sign
		// followed by 3 in the num3 digits. Old 8 and new 5 give -3, drawn with the num04 digits
		// and no plus sign. Equal bonuses draw nothing.
		int attkDiff = attack2 - attack;
		
		DrawUtil.drawFrame(graphics, imgWord, 25, 15, 0, 27, 74, 20, 0);
		// The total under the label is the hero's current value; it does not include the previewed
		// change.
		DrawUtil.drawNumber(graphics, hero.attack(), 27, 89, imgNum2, 6, 7, 20);
		if (attkDiff > 0) {
			DrawUtil.drawFrame(graphics, imgPlus, 7, 7, 0, wordW + 27 + 1, 74, 20, 0);
			DrawUtil.drawNumber(graphics, attkDiff, wordW + 27 + 1 + 7, 74, imgBrId, 6, 7, 20);
		} else if (attkDiff < 0) {
			DrawUtil.drawNumber(graphics, attkDiff, wordW + 27 + 1, 74, imgNum, 6, 7, 20);
		}
		
		// Draw defense stat
		int defence = 0;
		int defence2 = 0;
		
		if (oldEquip != null) {
			defence = oldEquip.defenseBonus();
		}
		if (newEquip != null) {
			defence2 = newEquip.defenseBonus();
		}
		// Defense follows the same rule in the right column at x 143.
		int defDiff = defence2 - defence;
		
		DrawUtil.drawFrame(graphics, imgWord, 25, 15, 1, 143, 74, 20, 0);
		DrawUtil.drawNumber(graphics, hero.defense(), 143, 89, imgNum3, 6, 7, 20);
		if (defDiff > 0) {
			DrawUtil.drawFrame(graphics, imgPlus, 7, 7, 0, wordW + 143 + 1, 74, 20, 0);
			DrawUtil.drawNumber(graphics, defDiff, wordW + 143 + 1 + 7, 74, imgBrId, 6, 7, 20);
		} else if (defDiff < 0) {
			DrawUtil.drawNumber(graphics, defDiff, wordW + 143 + 1, 74, imgNum, 6, 7, 20);
		}
		
		// Draw max HP stat
		int life = 0;
		int life2 = 0;
		
		if (oldEquip != null) {
			life = oldEquip.lifeBonus();
		}
		if (newEquip != null) {
			life2 = newEquip.lifeBonus();
		}
		int lifeDiff = life2 - life;
		
		// The life row repeats the attack layout 30 px lower, with maxLife as its total.
		DrawUtil.drawFrame(graphics, imgWord, 25, 15, 2, 27, 104, 20, 0);
		DrawUtil.drawNumber(graphics, hero.maxLife(), 27, 119, imgNum2, 6, 7, 20);
		if (lifeDiff > 0) {
			DrawUtil.drawFrame(graphics, imgPlus, 7, 7, 0, wordW + 27 + 1, 104, 20, 0);
			DrawUtil.drawNumber(graphics, lifeDiff, wordW + 27 + 1 + 7, 104, imgBrId, 6, 7, 20);
		} else if (lifeDiff < 0) {
			DrawUtil.drawNumber(graphics, lifeDiff, wordW + 27 + 1, 104, imgNum, 6, 7, 20);
		}

		// Spirit bonuses are compared, while the number shown under this label is maxMana.
		int spirit = 0;
		int spirit2 = 0;
		
		if (oldEquip != null) {
			spirit = oldEquip.spiritBonus();
		}
		if (newEquip != null) {
			spirit2 = newEquip.spiritBonus();
		}
		int spiritDiff = spirit2 - spirit;
		
		DrawUtil.drawFrame(graphics, imgWord, 25, 15, 3, 143, 104, 20, 0);
		DrawUtil.drawNumber(graphics, hero.maxMana(), 143, 119, imgNum3, 6, 7, 20);
		if (spiritDiff > 0) {
			DrawUtil.drawFrame(graphics, imgPlus, 7, 7, 0, wordW + 143 + 1, 104, 20, 0);
			DrawUtil.drawNumber(graphics, spiritDiff, wordW + 143 + 1 + 7, 104, imgBrId, 6, 7, 20);
		} else if (spiritDiff < 0) {
			DrawUtil.drawNumber(graphics, spiritDiff, wordW + 143 + 1, 104, imgNum, 6, 7, 20);
		}

		// Draw navigation arrows
		if (showArrows) {
			// Navigation arrows use the same centred, blinking placement as drawStatusPanel.
			DrawUtil.drawFrame(graphics, imgLeft, 20, 26, 0, 0 + blinkPhase, 40 + imgHero.getHeight() / 2 - 13, 20, 0);
			DrawUtil.drawFrame(graphics, imgLeft, 20, 26, 1, GameCanvas.instance.getWidth() - blinkPhase, 40 + imgHero.getHeight() / 2 - 13, 24, 0);
		}
		return 100;
	}
	
	/**
	 * Draws the forge level icon and title only for row type 3; other types draw nothing. The
	 * position is fixed at x 166 and the given y.
	 */
	private static void drawTitleIcon(Graphics graphics, int index, short x, short y, byte gap) {
		if (index == 3) {
			Image lvIcon = ImageLoader.load("/gf/lvIcon.png", 0);
			Image titleImage = ImageLoader.load("/gf/titulary.png", 0);
			byte lvIconWidth = (byte) (lvIcon.getWidth() / 3);
			int frame = 0;
			// Icon frame by forge level: 0 to 1 gives 0, 2 to 3 gives 1, and 4 to 6 gives 2; any
			// other level keeps frame 0. The title frame is the forge level itself.
			switch (GameData.forgeLevel) {
				case 0:
				case 1:
					frame = 0;
					break;
				case 2:
				case 3:
					frame = 1;
					break;
				case 4:
				case 5:
				case 6:
					frame = 2;
					break;
			}
			// The title sits 6 px right of one icon frame (a third of the sheet width) and 2 px
			// lower than the icon.
			DrawUtil.drawFrame(graphics, lvIcon, 19, 19, frame, 166, y, Graphics.LEFT | Graphics.TOP, 0);
			DrawUtil.drawFrame(graphics, titleImage, 23, 14, GameData.forgeLevel, lvIconWidth + 166 + 6, y + 2, Graphics.LEFT | Graphics.TOP, 0);
		}
	}
	
	/**
	 * Draws one inkblot row with a label and a number chosen by slotType: 1 skill points, 2
	 * GameData.silver, 3 GameData.reputation plus the forge icon, and any other value shows stat
	 * points. titleAfterLabel decides whether the icon is painted before or after the label.
	 * Returns the inkblot height, which paint adds to place the skill grid below the row.
	 */
	public static byte drawSlotRow(Graphics graphics, Hero hero, int yPos, int slotType, boolean titleAfterLabel) {
		int iconOffset = 0;
		// Row type 3 draws its icon one pixel lower.
		if (slotType == 3) {
			iconOffset = 1;
		}

		Image inkImage = ImageLoader.load("/gf/inkblot.png", 0);
		graphics.drawImage(inkImage, 18, yPos, 20);

		short iconY = (short) (yPos + iconOffset);

		if (!titleAfterLabel) {
			drawTitleIcon(graphics, slotType, (short) 166, iconY, (byte) 6);
		}

		Image label = null;
		Image numberImage = ImageLoader.load("/gf/num01.png", 0);
		int value = hero.statPoints;
		switch (slotType) {
			case 1:
				label = ImageLoader.load("/gf/jnd.png", 0);
				value = hero.skillPoints;
				break;
			case 2:
				label = ImageLoader.load("/gf/yl.png", 0);
				value = GameData.silver;
				break;
			case 3:
				label = ImageLoader.load("/gf/sld.png", 0);
				value = GameData.reputation;
				break;
		}

		// Any slotType other than 1 to 3, including 0, keeps statPoints and gets this label.
		if (label == null) {
			label = ImageLoader.load("/gf/lwd.png", 0);
		}

		graphics.drawImage(label, 30, yPos + 1, 20);
		DrawUtil.drawNumberSpaced(graphics, value, 90, yPos + 1, numberImage, 13, 15, -2, 0, 20);

		if (titleAfterLabel) {
			drawTitleIcon(graphics, slotType, (short) 166, iconY, (byte) 6);
		}

		// Cast to byte, so the image must stay under 128 px tall for the value to hold.
		return (byte) inkImage.getHeight();
	}
		
	/**
	 * Paints the system-menu pages: the state 5 menu, states 20 and 21 through Storage.drawSlots,
	 * 22 settings, 23 the credits panel, 24 help topics and 25 a help text. For any other state it
	 * draws nothing.
	 */
	private void drawStateContent(Graphics graphics) {
		if (state == 5) {
			DrawUtil.drawFrames(graphics, backgroundImage, 22, 18, new short[]{11, 12}, GameCanvas.instance.getWidth() / 2, 6, 0, 17);
			
			byte lineHeight = (byte) (GameUtil.lineHeight + 2);
			
			// The column is centred for four full-width characters, the length of every label, so
			// all entries start at the same x.
			short startX = (short) (GameCanvas.instance.getWidth() / 2 - DrawUtil.font.stringWidth("字字字字") / 2);
			// Centres the list in a 210 px band starting at y 45, then adds 8. Example: with a row
			// height of 22 and six items, 45 + (210 - 132) / 2 + 8 = 92.
			short startY = (short) (45 + (210 - lineHeight * mainMenuItems.length) / 2 + 8);

			for (int index = 0; mainMenuItems != null && index < mainMenuItems.length; index++) {
				if (index == mainMenuCursor) {
					// The selected entry is outlined; the others use 1973790, which is 0x1E1E1E.
					DrawUtil.drawOutlined(graphics, mainMenuItems[index], startX, startY + lineHeight * index, 15398676, 16737024, 20);
				} else {
					graphics.setColor(1973790);
					graphics.drawString(mainMenuItems[index], startX, startY + lineHeight * index, 20);
				}
			}
		} else if (state != 20 && state != 21) {
			if (state == 22) {
				SettingsScreen.paint(graphics);
			} else if (state == 23) {
				graphics.drawImage(ImageLoader.load("/gf/td.png", 0), GameCanvas.instance.getWidth() / 2, 6, 17);
				
				if (UiRenderer.textPanel != null) {
					UiRenderer.textPanel.paint(graphics);
				}
			} else if (state == 24 || state == 25) {
				graphics.drawImage(ImageLoader.load("/gf/bz.png", 0), GameCanvas.instance.getWidth() / 2, 6, 17);
				
				// Help data is read once from /bin/help.txt and kept in DataTables. Topics come
				// from the helpItem: section and texts from helpDec:, which share indexes, so both
				// must list entries in the same order.
				if (DataTables.helpItems == null || DataTables.helpTexts == null) {
					String rawData = DrawUtil.readText("/bin/help.txt");
					DataTables.helpItems = DrawUtil.parseSection(rawData, "helpItem:", "end", "=");
					DataTables.helpTexts = DrawUtil.parseSection(rawData, "helpDec:", "end", "=");
				}
				
				if (state == 24) {
					// Only topics helpScroll to helpScroll + helpVisibleRows - 1 are drawn,
					// starting at y 51, one line height apart.
					for (int lineIdx = helpScroll; DataTables.helpItems != null && lineIdx < DataTables.helpItems.length && lineIdx < helpScroll + helpVisibleRows; lineIdx++) {
						int textX = GameCanvas.instance.getWidth() / 2;
						int textY = 51 + GameUtil.lineHeight * (lineIdx - helpScroll);
						if (lineIdx == helpScroll + helpCursor) {
							DrawUtil.drawOutlined(graphics, DataTables.helpItems[lineIdx], textX, textY, 15398676, 16737024, 17);
						} else {
							graphics.setColor(1973790);
							graphics.drawString(DataTables.helpItems[lineIdx], textX, textY, 17);
						}
					}
					
					if (DataTables.helpItems != null && DataTables.helpItems.length > helpVisibleRows) {
						// The thumb is the visible share in percent and the position the scrolled
						// share. Example: 15 topics, 9 visible and helpScroll 3 give thumb 9 * 100
						// / 15 = 60 and position 3 * 100 / 6 = 50. The bar is drawn only when
						// topics exceed the visible rows, which keeps the divisor positive.
						short thumbSize = (short) (helpVisibleRows * 100 / DataTables.helpItems.length);
						short scrollPercent = (short) (helpScroll * 100 / (DataTables.helpItems.length - helpVisibleRows));
						GameUtil.drawScrollBar(graphics, GameCanvas.instance.getWidth() - 22, 51, 228, 3542542, 16771948, thumbSize, scrollPercent, 2);
					}
				} else if (state == 25) {
					boolean needsScrollbar = false;
					
					// With a scroll bar, lines are left-aligned at x 26 to clear it; otherwise
					// each line is centred.
					if (wrappedLines != null && wrappedLines.length > wrappedVisibleRows) {
						needsScrollbar = true;
					}
					
					graphics.setColor(1973790);
					for (int lineIdx = wrappedScroll; wrappedLines != null && lineIdx < wrappedLines.length && lineIdx < wrappedScroll + wrappedVisibleRows; lineIdx++) {
						int textY = 51 + GameUtil.lineHeight * (lineIdx - wrappedScroll);
						if (needsScrollbar) {
							graphics.drawString(wrappedLines[lineIdx], 26, textY, 20);
						} else {
							graphics.drawString(wrappedLines[lineIdx], GameCanvas.instance.getWidth() / 2, textY, 17);
						}
					}
					
					if (needsScrollbar) {
						short thumbSize = (short) (wrappedVisibleRows * 100 / wrappedLines.length);
						short scrollPercent = (short) (wrappedScroll * 100 / (wrappedLines.length - wrappedVisibleRows));
						GameUtil.drawScrollBar(graphics, GameCanvas.instance.getWidth() - 22, 51, 228, 3542542, 16771948, thumbSize, scrollPercent, 2);
					}
				}
			}
		} else {
			// Mode 0 is the save screen (state 20) and 1 the load screen (state 21).
			Storage.drawSlots(graphics, state == 20 ? 0 : 1, saveSlotCursor);
		}
	}

	/**
	 * Stacks two full-width panels below the optional top bar. The upper one runs from the top bar
	 * (or y 0) to h px above the screen bottom. The lower one is h px tall, placed at top plus the
	 * value the inner drawButton call returns.
	 */
	public static void drawBottomBar(Graphics graphics, int h, boolean withTopBar) {
		int top = 0;
		if (withTopBar) {
			top = UiRenderer.drawTopBar(graphics);
		}
		UiRenderer.drawButton(graphics, 0, top + UiRenderer.drawButton(graphics, 0, top, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight() - top - h, 0), GameCanvas.instance.getWidth(), h, 2);
	}

	/**
	 * Redraws the whole menu each frame in this order: white background, blink toggle, frame
	 * panels, the page chosen by state, a hint text at the bottom, and the key labels. Several
	 * branches also reset layout fields and build objects that handleKey reads afterwards, such as
	 * descriptionBox and currentActions.
	 */
	public final void paint(Graphics graphics) {
		
		UiRenderer.fillScreen(graphics, 16777215);
		
		// Flipped only on even frames, so each arrow position lasts two frames.
		if (GameCanvas.instance.frameCount % 2 == 0) {
			if (blinkPhase != 0) {
				blinkPhase = 0;
			} else {
				blinkPhase = 1;
			}
		}
		
		// GameCanvas.bottomBarHeight is the height of the lower panel that holds the hint.
		drawBottomBar(graphics, GameCanvas.bottomBarHeight, true);
		
		// States 0 and 6 share the stat page; state 6 adds the allocation arrows.
		if (state == 0 || state == 6) {
			DrawUtil.drawFrames(graphics, backgroundImage, 22, 18, new short[]{1, 2}, GameCanvas.instance.getWidth() / 2, 8, 0, 17);
						
			Hero currentHero = heroes[heroIndex];
			
			drawStatusPanel(graphics, currentHero, canSwitchHero(state));
			
			UiRenderer.drawInsetPanel(graphics, 12, 132, 340, 170);
						
			// Row type 0: unspent stat points.
			drawSlotRow(graphics, heroes[heroIndex], 141, 0, false);
			
			//draw heropanel value as static or edited
			Image imgPro = ImageLoader.load("/gf/proIcon.png", 0);
			Image imgW1 = ImageLoader.load("/gf/word1.png", 0);
			Image imgNum = ImageLoader.load("/gf/num01.png", 0);
			Image imgNum4 = ImageLoader.load("/gf/num04.png", 0);
			Image imgW2 = ImageLoader.load("/gf/word2.png", 0);
			Image imgFuhao = ImageLoader.load("/gf/fuhao.png", 0);

			// Stat rows are 23 px apart. Each has an icon, a name, allocated points including
			// pending ones, a total label and value, and a small gain when points are pending.
			DrawUtil.drawFrame(graphics, imgPro, 14, 14, 0, 30, 194, 36, 0);
			DrawUtil.drawFrame(graphics, imgW1, 20, 17, 0, 46, 196, 36, 0);
			// The left number includes pending points, but the total at x 221 does not; the
			// pending gain is shown beside it instead.
			DrawUtil.drawNumberSpaced(graphics, currentHero.attackPoints() + pendingAttack, 74, 197, imgNum, 13, 15, -2, 0, 36);
			DrawUtil.drawFrame(graphics, imgW2, 33, 15, 0, 184, 196, 36, 0);
			
			DrawUtil.drawNumberSpaced(graphics, currentHero.attack(), 221, 197, imgNum, 13, 15, -2, 0, 36);
			if (pendingAttackBonus > 0) {
				// The gain is placed 6 px per digit of the total right of x 221. Example: a total
				// of 123 has 3 digits, so the plus sign lands at 239 and the gain at 246.
				byte len = digitCount(currentHero.attack());
				DrawUtil.drawFrame(graphics, imgFuhao, 7, 7, 0, 221 + len * 6, 182, 36, 0);
				DrawUtil.drawNumber(graphics, pendingAttackBonus, 221 + len * 6 + 7, 182, imgNum4, 6, 7, 36);
			}
			UiRenderer.drawBarEdges(graphics, 22, 338, 198);
			
			DrawUtil.drawFrame(graphics, imgPro, 14, 14, 1, 30, 217, 36, 0);
			DrawUtil.drawFrame(graphics, imgW1, 20, 17, 1, 46, 219, 36, 0);
			DrawUtil.drawNumberSpaced(graphics, currentHero.defensePoints() + pendingDefense, 74, 220, imgNum, 13, 15, -2, 0, 36);
			DrawUtil.drawFrame(graphics, imgW2, 33, 15, 1, 184, 219, 36, 0);
			
			DrawUtil.drawNumberSpaced(graphics, currentHero.defense(), 221, 220, imgNum, 13, 15, -2, 0, 36);
			if (pendingDefenseBonus > 0) {
				byte len = digitCount(currentHero.defense());
				DrawUtil.drawFrame(graphics, imgFuhao, 7, 7, 0, 221 + len * 6, 205, 36, 0);
				DrawUtil.drawNumber(graphics, pendingDefenseBonus, 221 + len * 6 + 7, 205, imgNum4, 6, 7, 36);
			}
			UiRenderer.drawBarEdges(graphics, 22, 338, 221);	
			
			DrawUtil.drawFrame(graphics, imgPro, 14, 14, 2, 30, 240, 36, 0);
			DrawUtil.drawFrame(graphics, imgW1, 20, 17, 2, 46, 242, 36, 0);
			DrawUtil.drawNumberSpaced(graphics, currentHero.lifePoints() + pendingLife, 74, 243, imgNum, 13, 15, -2, 0, 36);
			DrawUtil.drawFrame(graphics, imgW2, 33, 15, 2, 184, 242, 36, 0);
			
			DrawUtil.drawNumberSpaced(graphics, currentHero.maxLife(), 221, 243, imgNum, 13, 15, -2, 0, 36);
			if (pendingLifeBonus > 0) {
				byte len = digitCount(currentHero.maxLife());
				DrawUtil.drawFrame(graphics, imgFuhao, 7, 7, 0, 221 + len * 6, 228, 36, 0);
				DrawUtil.drawNumber(graphics, pendingLifeBonus, 221 + len * 6 + 7, 228, imgNum4, 6, 7, 36);
			}
			UiRenderer.drawBarEdges(graphics, 22, 338, 244);
			
			DrawUtil.drawFrame(graphics, imgPro, 14, 14, 3, 30, 263, 36, 0);
			DrawUtil.drawFrame(graphics, imgW1, 20, 17, 3, 46, 265, 36, 0);
			DrawUtil.drawNumberSpaced(graphics, currentHero.spiritPoints() + pendingSpirit, 74, 266, imgNum, 13, 15, -2, 0, 36);
			DrawUtil.drawFrame(graphics, imgW2, 33, 15, 3, 184, 265, 36, 0);
			
			DrawUtil.drawNumberSpaced(graphics, currentHero.maxMana(), 221, 266, imgNum, 13, 15, -2, 0, 36);
			if (pendingSpiritBonus > 0) {
				byte len = digitCount(currentHero.maxMana());
				DrawUtil.drawFrame(graphics, imgFuhao, 7, 7, 0, 221 + len * 6, 251, 36, 0);
				DrawUtil.drawNumber(graphics, pendingSpiritBonus, 221 + len * 6 + 7, 251, imgNum4, 6, 7, 36);
			}
			
			// Allocation arrows frame the points value of the row under statCursor; rows start at
			// y 193 and are 23 px apart.
			if (state == 6) {
				//draw upgrade arrow
				Image imgArrow = ImageLoader.load("/gf/arrowlr.png", 0);
				DrawUtil.drawFrame(graphics, imgArrow, 5, 7, 0, 66 + blinkPhase, 193 + 23 * statCursor, 36, 0);

				int startX = 74;
				int value = 0;
				switch (statCursor) {
				case 0: value = heroes[heroIndex].attackPoints() + pendingAttack; break;
				case 1: value = heroes[heroIndex].defensePoints() + pendingDefense; break;
				case 2: value = heroes[heroIndex].lifePoints() + pendingLife; break;
				case 3: value = heroes[heroIndex].spiritPoints() + pendingSpirit; break;
				}
				// The right arrow sits 13 px per digit right of x 74. For example, a value of 45
				// puts it at 100, one pixel further left on alternate phases.
				DrawUtil.drawFrame(graphics, imgArrow, 5, 7, 1, (short) (13 * digitCount(value)) + startX - blinkPhase, 193 + 23 * statCursor, 36, 0);
			}
			
		} else if (state == 1 || state == 7 || state == 9) {
			// Grid size is reset here every frame, replacing the field defaults that handleKey
			// reads.
			gridRows = 3;
			gridCols = 8;
			DrawUtil.drawFrames(graphics, backgroundImage, 22, 18, new short[]{3, 4}, GameCanvas.instance.getWidth() / 2, 6, 0, 17);
			
			Hero currentHero = heroes[heroIndex];
			
			// Stays 0 in state 9, which draws no status panel or slot row.
			byte rowHeight = 0;
			
			if (state != 9) {
				drawStatusPanel(graphics, currentHero, canSwitchHero(state));
							
				UiRenderer.drawInsetPanel(graphics, 12, 132, 340, 170);
								
				// Row type 1: unspent skill points. Its height places the grid below it.
				rowHeight = drawSlotRow(graphics, currentHero, 139, 1, false);
			}
			
			short topY = (short) (rowHeight + 140);
			
			if (state == 1 || state == 7) {
				
				short y = (short) (topY - 7);
				// The width leaves room on the right for the scroll bar drawn at gridWidth + 14.
				short gridWidth = (short) (GameCanvas.instance.getWidth() - 20 - 2 - 14);
				
				// [0] = cell margin, [1] = column gap, [2] and [3] = row gap parts
				byte[] frameData = UiRenderer.layoutGrid(graphics, 12, y, gridWidth, 146, gridRows, gridCols, 30, 30, 0, false);
				
				Image imgNum = ImageLoader.load("/gf/num04.png", 0);
				// Draws gridRows rows starting at scrollRow; cells beyond the skill count stay
				// empty.
				for (int row = scrollRow; row < scrollRow + gridRows; row++) {
					
					for (int col = 0; col < gridCols; col++) {
						
						// Absolute skill index of the cell; for example, row 1, column 2 of an
						// 8-column grid is skill 10.
						short index = (short) (gridCols * row + col);
						short x = (short) (12 + frameData[0] + (30 + frameData[1]) * col);
						short yH = (short) (y + frameData[0] + (frameData[3] + frameData[2]) * (row - scrollRow));
						if (currentHero.skills != null && index < currentHero.skills.length && currentHero.skills[index] != null) {
							// Icon lookup: iconRefs[id - 1] holds a 1-based sheet number and a
							// 1-based frame number. iconSheets[sheet - 1] holds the image path and
							// the frame width and height as text, converted with toInt. The level
							// is printed on a strip below the icon.
							DrawUtil.drawFrame(graphics, ImageLoader.load(Skill.iconSheets[Skill.iconRefs[currentHero.skills[index].id - 1][0] - 1][0], 0), DrawUtil.toInt(Skill.iconSheets[Skill.iconRefs[currentHero.skills[index].id - 1][0] - 1][1]), DrawUtil.toInt(Skill.iconSheets[Skill.iconRefs[currentHero.skills[index].id - 1][0] - 1][2]), Skill.iconRefs[currentHero.skills[index].id - 1][1] - 1, x + 1, yH + 1, 20, 0);
							graphics.drawImage(ImageLoader.load("/icon/skIconBtm.png", 0), x + 1, yH + 30, 20);
							DrawUtil.drawNumber(graphics, currentHero.skills[index].level, x + 15, yH + 30 + 1, imgNum, 6, 7, 17);
						}
						
						// Within this branch, state != 1 means state 7, the only one with a
						// movable cursor.
						if (state != 1 && index == gridCursor) {
							String animPath = "/av/sysAv/csAni.av";
							cursorAnimation.load(animPath, new StringBuffer().append(GameUtil.getDirectory(animPath)).append("pics/").toString(), 0);
							cursorAnimation.setPosition(x + 15, yH + 30 - 1);
							cursorAnimation.paint(graphics);
							// The animation advances on every fourth frame only.
							if (GameCanvas.instance.frameCount % 4 == 0) {
								cursorAnimation.update(true);
							}
						}
					}
				}
				
				short dataLength = 0;
				if (heroes[heroIndex].skills != null) {
					dataLength = (short) heroes[heroIndex].skills.length;
				}
				// Rows needed for all skills, rounded up; for example, 20 skills in 8 columns take
				// 3 rows. When they fit in gridRows, a full bar (100, 100) is drawn.
				short totalRows = (short) MathUtil.ceilDiv(dataLength, gridCols);
				
				if (totalRows > gridRows) {
					GameUtil.drawScrollBar(graphics, gridWidth + 12 + 2, y, 139, 3542542, 16771948, (short) (gridRows * 100 / totalRows), (short) (scrollRow * 100 / (totalRows - gridRows)), 2);
				} else {
					GameUtil.drawScrollBar(graphics, gridWidth + 12 + 2, y, 139, 3542542, 16771948, 100, 100, 2);
				}
			} else if (state == 9) {
				graphics.setColor(0xFF0000);
				graphics.drawString("加点确认", GameCanvas.instance.getWidth() / 2, 42, 17);
				
				int textAreaWidth = GameCanvas.instance.getWidth() - 20 - 12;
				// gridCursor must index an existing skill here; handleKey enters state 9 only when
				// it does.
				Skill currentSkill = heroes[heroIndex].skills[gridCursor];
				
				int textColor = 1973790;
				// The TextBox is built again every frame from the skill's detailed description, 10
				// px narrower than the text area.
				descriptionBox = new TextBox(currentSkill.describe(heroes[heroIndex], true), textAreaWidth - 10, textColor);

				// The area is 269 px minus the header line and a 12 px margin. descriptionLines is
				// how many whole lines fit, which DOWN scrolling in handleKey uses.
				short availableHeight = (short) (269 - (12 + GameUtil.lineHeight));
				
				this.descriptionLines = (short) (availableHeight / GameUtil.lineHeight);
	            
				TextBox.paint(graphics, descriptionBox, 16, 42 + GameUtil.lineHeight, textAreaWidth, availableHeight, descriptionScroll, descriptionLines, false);
			}
			
		} else if (state == 2 || state == 11 || state == 12 || state == 13 || state == 14) {
			DrawUtil.drawFrames(graphics, backgroundImage, 22, 18, new short[]{5, 6}, GameCanvas.instance.getWidth() / 2, 6, 0, 17);
			Hero currentHero = heroes[heroIndex];
			// States 2, 11 and 14 show plain totals. State 12 previews taking the slot's item off
			// while the cursor is on 卸下, and state 13 previews replacing it with the highlighted
			// spare item.
			if (state == 2 || state == 11 || state == 14) {
				// Render header with basic hero info (no equipment)
				drawCompareStatus(graphics, currentHero, canSwitchHero(state), null, null);
			} else if (state == 12) {
				if (equipActions[actionCursor].equals("卸下")) {
					drawCompareStatus(graphics, currentHero, canSwitchHero(state), currentHero.equipped[equipCursor], null);
				} else {
					drawCompareStatus(graphics, currentHero, canSwitchHero(state), null, null);
				}
			} else if (state == 13) {
				// An empty slot passes null as the old item, so the candidate's full bonuses show
				// as the change.
				drawCompareStatus(graphics, currentHero, canSwitchHero(state), currentHero.equipped[equipCursor], GameData.equipment[equipCursor][listOffset + listCursor]);
			}
			
			// Calculate panel width and center of the equipment area
			short panelWidth = (short) (GameCanvas.instance.getWidth() - 20);
			short halfPanel = (short) (panelWidth / 2);
			short rightX = (short) (halfPanel + 10 + 2);
			short rightWidth = (short) (panelWidth / 2);

			// States 2, 11 and 12 show the slot grid. State 13 shows the spare list and its
			// details side by side, and state 14 the worn item's description.
			if (state == 2 || state == 11 || state == 12) {
				UiRenderer.drawInsetPanel(graphics, 10, 132, panelWidth, 172);
				// Load resources for equipment slot icons
				Image emptySlotImage = ImageLoader.load("/gf/eBox.png", 0);
				Image equipIcon = ImageLoader.load("/gf/focusBox.png", 0);

				// Loop through all equipment slots and draw them in a 2-column grid
				String label = null;
				for (int slotIndex = 0; slotIndex < GameData.slotCount; slotIndex++) {
					// Calculate slot position in 2-column grid
					byte slotRow = (byte) (slotIndex % 4);
					byte slotColumn = (byte) (slotIndex / 4);
					
					int slotX;
					if (slotColumn == 0) {
						slotX = 28;
					} else {
						slotX = 192;
					}
					
					int iconColor;
					
					// Determine color and label text based on whether slot has equipment
					if (currentHero.equipped != null && currentHero.equipped[slotIndex] != null) {
						// Slot is occupied - use equipment name and rank color
						label = Equipment.names[currentHero.equipped[slotIndex].id - 1];
						// Rank and id are 1-based indexes into the Equipment tables; the name is
						// drawn in its rank colour.
						iconColor = Equipment.rankColors[currentHero.equipped[slotIndex].rank - 1];
					} else {
						// Slot is empty - use default name and the default text color
						switch (slotIndex) {
							case 0: label = "武器"; break;  // Weapon
							case 1: label = "衣服"; break;   // Clothing
							case 2: label = "帽子"; break;   // Hat
							case 3: label = "鞋子"; break;   // Shoes
							case 4: label = "项链"; break; // Necklace
							case 5: label = "戒指"; break; // Ring
							case 6: label = "护手"; break;  // Gloves
							case 7: label = "腰带"; break;   // Belt
						}
						// -1 marks an empty slot; its name is drawn in 0x1E1E1E.
						iconColor = -1;
					}
					
					// Rows start at y 173 and are 26 px apart, so slot 5 is at (192, 199). The
					// focus box is drawn for the cursor slot in every state of this branch except
					// 2, where the cursor is not active yet.
					int slotY = 173 + slotRow * 26;
					
					// Check if this slot is focused (outside state 2)
					if (slotIndex == equipCursor && state != 2) {
						// Draw focus indicator box around current slot
						graphics.drawImage(equipIcon, slotX, slotY, 20);
						
						// Draw equipment icon if slot has equipment
						if (currentHero.equipped != null && currentHero.equipped[slotIndex] != null) {
							// Uses the same 1-based sheet and frame lookup as the skill icons.
							DrawUtil.drawFrame(graphics, ImageLoader.load(Equipment.iconSheets[Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][0] - 1][0], 0), DrawUtil.toInt(Equipment.iconSheets[Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][0] - 1][1]), DrawUtil.toInt(Equipment.iconSheets[Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][0] - 1][2]), Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][1] - 1, slotX + 2, slotY + 2, 20, 0);
						}
						
						// Draw slot name in yellow color
						DrawUtil.drawOutlined(graphics, label, slotX + 18 + 5, slotY + 18, 15986462, 16738816, 36);
					} else {
						// Set the label color
						if (iconColor == -1) {
							graphics.setColor(0x1E1E1E);
						} else {
							graphics.setColor(iconColor);
						}
						graphics.drawImage(emptySlotImage, slotX, slotY, 20);
						
						// Draw equipment icon if slot has equipment
						if (currentHero.equipped != null && currentHero.equipped[slotIndex] != null) {
							DrawUtil.drawFrame(graphics, ImageLoader.load(Equipment.iconSheets[Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][0] - 1][0], 0), DrawUtil.toInt(Equipment.iconSheets[Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][0] - 1][1]), DrawUtil.toInt(Equipment.iconSheets[Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][0] - 1][2]), Equipment.iconRefs[currentHero.equipped[slotIndex].id - 1][1] - 1, slotX + 2, slotY + 2, 20, 0);
						}
						
						// Draw slot name in specified color
						graphics.drawString(label, slotX + 18 + 5, slotY + 18, 36);
					}
				}
			} else if (state == 13) {
				UiRenderer.drawInsetPanel(graphics, 10, 132, halfPanel, 172);
				if (GameData.equipment != null && GameData.equipment[equipCursor] != null) {
					// Lists at most visibleItemCount spare items for the focused slot, starting at
					// listOffset, one line height apart from y 138.
					for (int m = listOffset; m < listOffset + visibleItemCount && m < GameData.equipment[equipCursor].length; m++) {
						Equipment item = GameData.equipment[equipCursor][m];
						int itemY = 138 + GameUtil.lineHeight * (m - listOffset);
						DrawUtil.drawFrame(graphics, ImageLoader.load(Equipment.iconSheets[Equipment.iconRefs[item.id - 1][0] - 1][0], 0), DrawUtil.toInt(Equipment.iconSheets[Equipment.iconRefs[item.id - 1][0] - 1][1]), DrawUtil.toInt(Equipment.iconSheets[Equipment.iconRefs[item.id - 1][0] - 1][2]), Equipment.iconRefs[item.id - 1][1] - 1, 16, itemY, 20, 0);
						if (m == listOffset + listCursor) {
							GameData.drawMarquee(graphics, Equipment.names[item.id - 1], 34, itemY, halfPanel - 24 - 4, 15986462, 1, 16738816, 1);
						} else {
							// Unselected names are clipped to the left panel's text column and the
							// previous clip is restored, so long names stay out of the details
							// panel; the selected name scrolls as a marquee instead.
							int clipX = graphics.getClipX();
							int clipY = graphics.getClipY();
							int clipW = graphics.getClipWidth();
							int clipH = graphics.getClipHeight();

							graphics.setClip(34, 0, halfPanel - 24 - 4, GameCanvas.instance.getHeight());

							graphics.setColor(Equipment.rankColors[item.rank - 1]);
							graphics.drawString(Equipment.names[item.id - 1], 34, itemY, 20);

							graphics.setClip(clipX, clipY, clipW, clipH);
						}
					}
				}
				UiRenderer.drawInsetPanel(graphics, rightX, 132, rightWidth, 172);
				
				// State 13 requires the slot's list to hold the entry at listOffset + listCursor,
				// because it is read here directly.
				Equipment selected = GameData.equipment[equipCursor][listOffset + listCursor];
				GameUtil.drawTextBlock(graphics, selected.description(), Equipment.rankColors[selected.rank - 1], rightX + 5, 139, rightWidth - 10, 158, 10, 2, false);
				
				if (GameData.equipment != null && GameData.equipment[equipCursor] != null) {
					short totalItems = (short) GameData.equipment[equipCursor].length;
					// The scroll bar sits in the gap between the two half panels.
					short scrollX = (short) (halfPanel + 10 - 3);
					
					if (totalItems > visibleItemCount) {
						// Example: 10 items with 6 visible and listOffset 2 give thumb 60 and
						// position 2 * 100 / 4 = 50.
						GameUtil.drawScrollBar(graphics, scrollX, 132, 172, 3542542, 16771948, (short) (visibleItemCount * 100 / totalItems), (short) (listOffset * 100 / (totalItems - visibleItemCount)), 2);
					} else {
						GameUtil.drawScrollBar(graphics, scrollX, 132, 172, 3542542, 16771948, 100, 100, 2);
					}
				}
			} else if (state == 14) {
				UiRenderer.drawInsetPanel(graphics, 10, 132, GameCanvas.instance.getWidth() - 20, 172);
				// Entered only from state 12, so the slot under equipCursor is occupied.
				GameUtil.drawTextBlock(graphics, heroes[heroIndex].equipped[equipCursor].description(), Equipment.rankColors[heroes[heroIndex].equipped[equipCursor].rank - 1], 16, 138, GameCanvas.instance.getWidth() - 20 - 12, 160, 10, 2, false);
			}
						
			if (state == 12) {
				short menuWidth = (short) DrawUtil.font.stringWidth("字字字字");
				// The box is one line taller than the option count, leaving half a line of padding
				// above and below. It is centred on the slot panel around y 218.
				short menuHeight = (short) (GameUtil.lineHeight * (equipActions.length + 1));
				short menuX = (short) (10 + panelWidth / 2 - menuWidth / 2);
				short menuY = (short) (218 - menuHeight / 2);
								
				// Draw selection menu background
				UiRenderer.drawButton(graphics, menuX, menuY, menuWidth, menuHeight, 0);

				// Draw each menu option with highlight on selected one
				for (int menuIndex = 0; menuIndex < equipActions.length; menuIndex++) {
					String optionText = equipActions[menuIndex];
					
					int menuItemCenterX = menuX + menuWidth / 2;
					final int menuItemCenterY = menuY + GameUtil.lineHeight / 2 + GameUtil.lineHeight * menuIndex;
					final int menuItemAnchor = 17; // HCENTER | TOP

					if (menuIndex == actionCursor) {
						// Highlight selected menu item in yellow
						DrawUtil.drawOutlined(graphics, optionText, menuItemCenterX, menuItemCenterY, 15986462, 16738816, menuItemAnchor);
					} else {
						// Draw non-selected items in gray
						graphics.setColor(1973790);
						graphics.drawString(optionText, menuItemCenterX, menuItemCenterY, menuItemAnchor);
					}
				}
			}
		} else if (state == 3 || state == 15 || state == 16 || state == 17 || state == 18) {
			// Bag grid size is reset to 5 by 12 every frame.
			listRows = 5;
			listCols = 12;
			DrawUtil.drawFrames(graphics, backgroundImage, 22, 18, new short[]{7, 8}, GameCanvas.instance.getWidth() / 2, 6, 0, 17);
			Hero targetHero = heroes[heroIndex];
			
			drawStatusPanel(graphics, targetHero, canSwitchHero(state));
			
			UiRenderer.drawInsetPanel(graphics, 12, 132, 340, 170);
			
			// Row type 2 shows GameData.silver on every bag page except the detail page 18.
			if (state != 18) {
				drawSlotRow(graphics, heroes[heroIndex], 141, 2, false);
			}
			
			if (state == 3 || state == 15) {
				// Load bag images
				Image bagIcon = ImageLoader.load("/gf/bag.png", 0);
				Image bagNameIcon = ImageLoader.load("/gf/bagName.png", 0);
				Image bagNameActiveIcon = ImageLoader.load("/gf/bagNameF.png", 0);
				
				// Loop through all bag categories and draw them
				for (int bagIndex = 0; bagIndex < bagCategories.length; bagIndex++) {
					// Category rows are 24 px apart; the highlighted name appears only while a
					// category is being chosen in state 15.
					int yPos = 177 + bagIndex * 24;
					DrawUtil.drawFrame(graphics, bagIcon, 22, 24, bagIndex, 34, yPos, 20, 0);
					if (state != 3 && bagIndex == bagCategoryCursor) {
						DrawUtil.drawFrame(graphics, bagNameActiveIcon, 55, 17, bagIndex, 62, yPos, 20, 0);
					} else {
						DrawUtil.drawFrame(graphics, bagNameIcon, 55, 17, bagIndex, 62, yPos, 20, 0);
					}
				}
			} else if (state == 16 || state == 17) {
				short width = (short) (GameCanvas.instance.getWidth() - 20);
				String category = bagCategories[bagCategoryCursor];
				// Maps the category label to the bag type passed to MathUtil.drawBag; -1 remains
				// if no label matches.
				int bagType = -1;
				if (category.equals("道具包")) {
					bagType = 1;
				} else if (category.equals("装备包")) {
					bagType = 2;
				} else if (category.equals("材料包")) {
					bagType = 3;
				}
						
				MathUtil.drawBag(graphics, bagType, 16, 158, width, 142, listRows, listScroll, listCols, itemCursor, -10, 12);
	                   
				if (state == 17) {					
					// Actions depend on the open category and, for items, on the item type: type 3
					// cannot be used, type 4 can only be viewed, and other types get all three
					// actions. items[itemCursor][0] is the 1-based item id. handleKey reads
					// currentActions, so this choice must be made before the menu's keys are
					// handled.
					currentActions = viewOnlyActions;
					if (bagCategories[bagCategoryCursor].equals("道具包")) {
						if (GameData.itemTypes[GameData.items[itemCursor][0] - 1] == 3) {
							currentActions = itemActionsNoUse;
						} else if (GameData.itemTypes[GameData.items[itemCursor][0] - 1] == 4) {
							currentActions = viewOnlyActions;
						} else {
							currentActions = itemActionsFull;
						}
					} else if (bagCategories[bagCategoryCursor].equals("装备包")) {
						currentActions = equipActionsList;
					} else if (bagCategories[bagCategoryCursor].equals("材料包")) {
						currentActions = itemActionsNoUse;
					}
					
					short menuWidth = (short) DrawUtil.font.stringWidth("字字字字");
					short menuHeight = (short) (GameUtil.lineHeight * (currentActions.length + 1));
					short menuX = (short) (GameCanvas.instance.getWidth() / 2 - menuWidth / 2);
					// The menu box is centred inside the 142 px bag area that starts at y 150.
					short menuY = (short) (150 + (142 - menuHeight) / 2);
					
					// Draw selection menu background
					UiRenderer.drawButton(graphics, menuX, menuY, menuWidth, menuHeight, 0);
					
					// Draw each menu option with highlight on selected one
					for (int menuIndex = 0; currentActions != null && menuIndex < currentActions.length; menuIndex++) {
						String optionText = currentActions[menuIndex];
						
						int menuItemCenterX = menuX + menuWidth / 2;
						final int menuItemCenterY = menuY + GameUtil.lineHeight / 2 + GameUtil.lineHeight * menuIndex;
						final int menuItemAnchor = 17; // HCENTER | TOP
						
						if (menuIndex == actionIndex) {
							// Highlight selected menu item in yellow
							DrawUtil.drawOutlined(graphics, optionText, menuItemCenterX, menuItemCenterY, 15986462, 16738816, menuItemAnchor);
						} else {
							// Draw non-selected items in gray
							graphics.setColor(1973790);
							graphics.drawString(optionText, menuItemCenterX, menuItemCenterY, menuItemAnchor);
						}
					}
				}
			} else if (state == 18) {
				String description = null;
				int textColor = -1;
				if (bagCategories[bagCategoryCursor].equals("道具包")) {
					// Item text is the name and the description joined by a full-width comma; ids
					// in items and materials are 1-based.
					description = GameData.itemNames[GameData.items[itemCursor][0] - 1] + "，" + GameData.itemDescs[GameData.items[itemCursor][0] - 1];
				} else if (bagCategories[bagCategoryCursor].equals("装备包")) {
					
                    // Maps the bag position to {slot list, index}; the list number is also the
                    // hero slot to compare against.
                    short[] loc = locateEquipment(itemCursor);
                    Equipment currentEquipment = GameData.equipment[loc[0]][loc[1]];
					textColor = Equipment.rankColors[currentEquipment.rank - 1];
                    description = currentEquipment.description();
										
					// Comparison lines are appended only when the hero wears an item in the same
					// slot.
					if (targetHero.equipped != null 
                            && targetHero.equipped[loc[0]] != null) {
                        description += "|与身上装备比较：|";
                        
						int equippedValue = 0;
						int selectedValue = 0;
						
						Equipment equipped = targetHero.equipped[loc[0]];
                        if (equipped != null) {
                            equippedValue = equipped.attackBonus();
                        }
                        if (currentEquipment != null) {
                            selectedValue = currentEquipment.attackBonus();
                        }
                        // Each difference is appended only when nonzero, and a negative number
                        // already prints its minus sign. Example: a selected defense bonus of 12
                        // against an equipped 15 appends '  防御-3'.
                        int difference = selectedValue - equippedValue;
                        if (difference > 0) {
                            description += "  攻击+" + difference;
                        } else if (difference < 0) {
                            description += "  攻击" + difference;
                        }
						
						equippedValue = 0;
                        selectedValue = 0;
                        if (equipped != null) {
                            equippedValue = equipped.defenseBonus();
                        }
                        if (currentEquipment != null) {
                            selectedValue = currentEquipment.defenseBonus();
                        }
                        difference = selectedValue - equippedValue;
                        if (difference > 0) {
                            description += "  防御+" + difference;
                        } else if (difference < 0) {
                            description += "  防御" + difference;
                        }
						
						equippedValue = 0;
                        selectedValue = 0;
                        if (equipped != null) {
                            equippedValue = equipped.lifeBonus();
                        }
                        if (currentEquipment != null) {
                            selectedValue = currentEquipment.lifeBonus();
                        }
                        difference = selectedValue - equippedValue;
                        if (difference > 0) {
                            description += "  生命+" + difference;
                        } else if (difference < 0) {
                            description += "  生命" + difference;
                        }
						
						equippedValue = 0;
                        selectedValue = 0;
                        if (equipped != null) {
                            equippedValue = equipped.spiritBonus();
                        }
                        if (currentEquipment != null) {
                            selectedValue = currentEquipment.spiritBonus();
                        }
                        difference = selectedValue - equippedValue;
                        if (difference > 0) {
                            description += "  灵力+" + difference;
                        } else if (difference < 0) {
                            description += "  灵力" + difference;
                        }
                    }
				} else if (bagCategories[bagCategoryCursor].equals("材料包")) {
					description = GameData.materialNames[GameData.materials[itemCursor][0] - 1] + "，" + GameData.materialDescs[GameData.materials[itemCursor][0] - 1];
				}			
				
				// -1 means no rank colour was chosen, so the default 0x1E1E1E is used.
				if (textColor == -1) {
					textColor = 1973790;
				}
				
				GameUtil.drawTextBlock(graphics, description, textColor, 18, 138, GameCanvas.instance.getWidth() - 24 - 12, 128, 10, 2, false);
			}
			
		} else if (state == 4 || state == 19) {
			drawTaskScreen(graphics);
		} else if (state == 5 || state == 20 || state == 21 || state == 22 || state == 23 || state == 24 || state == 25) {
			drawStateContent(graphics);
		}
		
		// Hint for the bottom panel. Most states show a fixed entry of DataTables.hints (indexes 0
		// to 22 by state), while states 7, 11 and 16 describe what is under the cursor. Without
		// hint data, a single space is drawn.
		String hint = " ";
		int color = -1;
		if (state == 0) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[0];
			}
		} else if (state == 6) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[1];
			}
		} else if (state == 1) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[2];
			}
		} else if (state == 7) {
			// Describes the skill under the cursor in short form; an empty cell gets a blank hint.
			if (heroes[heroIndex].skills != null && gridCursor < heroes[heroIndex].skills.length) {
				hint = heroes[heroIndex].skills[gridCursor].describe(heroes[heroIndex], false);
			} else {
				hint = " ";
			}
		} else if (state == 9) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[3];
			}
		} else if (state == 2) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[4];
			}
		} else if (state == 11) {
			// An occupied slot shows its description in the rank colour; an empty slot falls back
			// to hints[5].
			if (heroes[heroIndex].equipped != null && heroes[heroIndex].equipped[equipCursor] != null) {
				color = Equipment.rankColors[heroes[heroIndex].equipped[equipCursor].rank - 1];
				hint = heroes[heroIndex].equipped[equipCursor].description();
			} else {
				if (DataTables.hints != null) {
					hint = DataTables.hints[5];
				}
			}
		} else if (state == 12) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[6];
			}
		} else if (state == 13) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[7];
			}
		} else if (state == 14) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[8];
			}
		} else if (state == 3) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[9];
			}
		} else if (state == 15) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[10];
			}
		} else if (state == 16) {
			// The cursor can rest on an empty cell, so each category checks it against its count.
			// An empty cell, or a null text, falls back to hints[11].
			if (bagCategories[bagCategoryCursor].equals("道具包")) {
				if (itemCursor < GameData.itemCount()) {
					hint = GameData.itemNames[GameData.items[itemCursor][0] - 1] + "，" + GameData.itemDescs[GameData.items[itemCursor][0] - 1];
				} else {
					hint = " ";
				}
			} else if (bagCategories[bagCategoryCursor].equals("装备包")) {
				if (itemCursor < GameData.equipmentCount()) {
                    short[] loc = locateEquipment(itemCursor);
                    Equipment currentEquipment = GameData.equipment[loc[0]][loc[1]];
					color = Equipment.rankColors[currentEquipment.rank - 1];
                    hint = currentEquipment.description();
				} else {
					hint = " ";
				}
			} else if (bagCategories[bagCategoryCursor].equals("材料包")) {
				if (itemCursor < GameData.materialCount()) {
					hint = GameData.materialNames[GameData.materials[itemCursor][0] - 1] + "，" + GameData.materialDescs[GameData.materials[itemCursor][0] - 1];
				} else {
					hint = " ";
				}
			}
			if (hint == null || hint.equals(" ")) {
				if (DataTables.hints != null) {
					hint = DataTables.hints[11];
				}
			}
		} else if (state == 17) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[12];
			}
		} else if (state == 18) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[13];
			}
		} else if (state == 4) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[14];
			}
		} else if (state == 19) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[15];
			}
		} else if (state == 5) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[16];
			}
		} else if (state == 20) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[17];
			}
		} else if (state == 21) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[18];
			}
		} else if (state == 22) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[19];
			}
		} else if (state == 23) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[20];
			}
		} else if (state == 24) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[21];
			}
		} else if (state == 25) {
			if (DataTables.hints != null) {
				hint = DataTables.hints[22];
			}
		}
        
        // The hint box is two lines tall and sits 3 px above the bottom edge. Its text starts at x
        // 19 and is 32 px narrower than the box.
        short rectWidth = (short) (GameCanvas.instance.getWidth() - 6);
        short rectHeight = (short) (GameUtil.lineHeight << 1);
        short rectX = 3;
        short rectY = (short) (GameCanvas.instance.getHeight() - rectHeight - rectX);
        
        if (color == -1) {
            color = 1973790;
        }
        GameUtil.drawTextBlock(graphics, hint, color, 19, rectY, rectWidth - 32, rectHeight, 10, 1, false);
   
		// Read-only pages 14, 18, 19, 23 and 25 have no confirm action, so their confirm label is
		// hidden.
		if (state != 14 && state != 18 && state != 19 && state != 23 && state != 25) {
			GameCanvas.drawConfirmKey(graphics);
		}
		
		GameCanvas.drawBackKey(graphics);
	}
	
	public final void handleKey(int key) {
		// Any key counts as activity for the idle timer.
		GameData.resetIdleTimer();
		
		if (state == 0) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// Confirm opens point allocation for the shown hero. The hero cannot be switched
				// again until state 0 is back, so pending points always belong to
				// heroes[heroIndex].
				state = 6;
				return;
			}
			if (key == KeyCodes.back) {
				clearSession();
				return;
			}
			// LEFT/RIGHT wrap through the party.
			if (key == Canvas.LEFT) {
				if (heroIndex > 0) {
					heroIndex--;
				} else {
					heroIndex = (byte) (heroes.length - 1);
				}
				return;
			}
			if (key == Canvas.RIGHT) {
				if (heroIndex < heroes.length - 1) {
					heroIndex++;
				} else {
					heroIndex = 0;
				}
				return;
			}
		} else if (state == 6) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// Commits the allocation: points go into attrs 21 to 24 and the previewed gains
				// into attrs 11 to 14, every pending counter returns to 0, and only this hero is
				// recalculated. The page stays in state 6 for further allocation.
				heroes[heroIndex].attrs[21] += pendingAttack;
				pendingAttack = 0;
				heroes[heroIndex].attrs[22] += pendingDefense;
				pendingDefense = 0;
				heroes[heroIndex].attrs[23] += pendingLife;
				pendingLife = 0;
				heroes[heroIndex].attrs[24] += pendingSpirit;
				pendingSpirit = 0;
				heroes[heroIndex].attrs[11] += pendingAttackBonus;
				pendingAttackBonus = 0;
				heroes[heroIndex].attrs[12] += pendingDefenseBonus;
				pendingDefenseBonus = 0;
				heroes[heroIndex].attrs[13] += pendingLifeBonus;
				pendingLifeBonus = 0;
				heroes[heroIndex].attrs[14] += pendingSpiritBonus;
				pendingSpiritBonus = 0;
				
				Hero[] heroesToUpdate = new Hero[]{heroes[heroIndex]};
				GameData.refreshHeroes(heroesToUpdate);
				return;
			}
			if (key == KeyCodes.back) {
				// cancel: give the pending points back
				state = 0;
				if (pendingAttack > 0) {
					heroes[heroIndex].statPoints += pendingAttack;
					pendingAttack = 0;
				}
				if (pendingDefense > 0) {
					heroes[heroIndex].statPoints += pendingDefense;
					pendingDefense = 0;
				}
				if (pendingLife > 0) {
					heroes[heroIndex].statPoints += pendingLife;
					pendingLife = 0;
				}
				if (pendingSpirit > 0) {
					heroes[heroIndex].statPoints += pendingSpirit;
					pendingSpirit = 0;
				}
				if (pendingAttackBonus > 0) {
					pendingAttackBonus = 0;
				}
				if (pendingDefenseBonus > 0) {
					pendingDefenseBonus = 0;
				}
				if (pendingLifeBonus > 0) {
					pendingLifeBonus = 0;
				}
				if (pendingSpiritBonus > 0) {
					pendingSpiritBonus = 0;
				}
				return;
			}
			// UP/DOWN wrap over the statCount rows.
			if (key == Canvas.UP) {
				if (statCursor > 0) {
					statCursor--;
				} else {
					statCursor = (byte) (statCount - 1);
				}
				return;
			}
			if (key == Canvas.DOWN) {
				if (statCursor < statCount - 1) {
					statCursor++;
				} else {
					statCursor = 0;
				}
				return;
			}
			// LEFT takes back one pending point from the row together with its gain (2 for attack
			// or defense, 10 for life or spirit). Nothing happens when the row has no pending
			// points.
			if (key == Canvas.LEFT) {
				switch (statCursor) {
				case 0:
					if (pendingAttack > 0) {
						pendingAttack--;
						pendingAttackBonus -= 2;
						heroes[heroIndex].statPoints++;
					}
					break;
				case 1:
					if (pendingDefense > 0) {
						pendingDefense--;
						pendingDefenseBonus -= 2;
						heroes[heroIndex].statPoints++;
					}
					break;
				case 2:
					if (pendingLife > 0) {
						pendingLife--;
						pendingLifeBonus -= 10;
						heroes[heroIndex].statPoints++;
					}
					break;
				case 3:
					if (pendingSpirit > 0) {
						pendingSpirit--;
						pendingSpiritBonus -= 10;
						heroes[heroIndex].statPoints++;
					}
					break;
				}
				return;
			}
			if (key == Canvas.RIGHT) {
				// RIGHT spends one unspent point on the row. Example: 5 statPoints and three
				// presses on life leave 2 statPoints, pendingLife 3 and pendingLifeBonus 30.
				if (heroes[heroIndex].statPoints > 0) {
					heroes[heroIndex].statPoints--;
					switch (statCursor) {
					case 0:
						pendingAttack++;
						pendingAttackBonus += 2;
						break;
					case 1:
						pendingDefense++;
						pendingDefenseBonus += 2;
						break;
					case 2:
						pendingLife++;
						pendingLifeBonus += 10;
						break;
					case 3:
						pendingSpirit++;
						pendingSpiritBonus += 10;
						break;
					}
				}
				return;
			}
		} else if (state == 1) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				state = 7;
				return;
			}
			if (key == KeyCodes.back) {
				clearSession();
				return;
			}
			// Switching hero resets the skill cursor and scroll, because each hero has their own
			// skill list.
			if (key == Canvas.LEFT) {
				if (heroIndex > 0) {
					heroIndex--;
				} else {
					heroIndex = (byte) (heroes.length - 1);
				}
				gridCursor = 0;
				scrollRow = 0;
				return;
			}
			if (key == Canvas.RIGHT) {
				if (heroIndex < heroes.length - 1) {
					heroIndex++;
				} else {
					heroIndex = 0;
				}
				gridCursor = 0;
				scrollRow = 0;
				return;
			}
		} else if (state == 7) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// The detail page opens only on a cell that holds a skill.
				if ((heroes[heroIndex].skills != null) && (gridCursor < heroes[heroIndex].skills.length)) {
					state = 9;
					descriptionScroll = 0;
				}
				return;
			}
			if (key == KeyCodes.back) {
				state = 1;
				return;
			}
			// divMod(index, cols, 0) gives the row, divMod(index, cols, 1) the column
			if (key == Canvas.UP) {
				// UP moves one row up inside the window; on the first visible row it scrolls the
				// window up along with it. At the top row nothing happens.
				if (MathUtil.divMod(gridCursor, gridCols, 0) > scrollRow) {
					gridCursor -= gridCols;
					scrollPosition--;
					return;
				}
				if (scrollRow > 0) {
					gridCursor -= gridCols;
					scrollRow--;
					return;
				}
			} else if (key == Canvas.DOWN) {
				// DOWN needs a skill one row below. On the last visible row the window also
				// scrolls, but only while scrollRow + gridRows is below the rows of a 20-entry
				// grid; with 3 rows and 8 columns, ceilDiv(20, 8) is 3, so the 3-row window stays
				// put.
				if ((heroes[heroIndex].skills != null) && (gridCursor + gridCols < heroes[heroIndex].skills.length)) {
					if (MathUtil.divMod(gridCursor, gridCols, 0) >= scrollRow + gridRows - 1) {
						if (scrollRow + gridRows < MathUtil.ceilDiv(20, gridCols)) {
							gridCursor += gridCols;
							scrollRow++;
						}
						return;
					}
					gridCursor += gridCols;
					scrollPosition++;
				}
			} else if (key == Canvas.LEFT) {
				// LEFT/RIGHT stay within the row: column 0 blocks LEFT, and the last column or the
				// last skill blocks RIGHT.
				if (MathUtil.divMod(gridCursor, gridCols, 1) != 0) {
					gridCursor--;
					return;
				}
			} else if (key == Canvas.RIGHT) {
				if (MathUtil.divMod(gridCursor, gridCols, 1) != gridCols - 1) {
					if ((heroes[heroIndex].skills != null) && (gridCursor + 1 < heroes[heroIndex].skills.length)) {
						gridCursor++;
						return;
					}
				}
			}
		} else if (state == 9) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// An upgrade costs level + 1 skill points, so going up from level 2 costs 3. On
				// success the points are deducted and the skill upgraded. A second upgrade follows
				// when the skill has just reached max level and SmsPan.feature11Bought is set,
				// then the whole party is recalculated. Either way the page returns to the grid; a
				// skill already at max only shows a dialog.
				if (!heroes[heroIndex].skills[gridCursor].isMaxLevel()) {
					Skill skill = heroes[heroIndex].skills[gridCursor];
					Hero hero = heroes[heroIndex];
					if (!skill.isMaxLevel() && hero.skillPoints >= skill.level + 1) {
						hero.skillPoints -= skill.level + 1;
						skill.upgrade(hero, false);
						if (skill.isMaxLevel() && SmsPan.feature11Bought) {
							skill.upgrade(hero, false);
						}
						GameData.refreshHeroes(GameData.party);
					} else {
						GameCanvas.showToast("升级失败！", 1);
					}
					state = 7;
					return;
				}
				GameCanvas.showDialog("技能已经达到顶级！", 0, 3);
				return;
			}
			if (key == KeyCodes.back) {
				state = 7;
				return;
			}
			if (key == Canvas.UP) {
				if (descriptionScroll > 0) {
					descriptionScroll--;
					return;
				}
			} else if (key == Canvas.DOWN) {
				short totalLines = (short) descriptionBox.lineCount();
	            if (totalLines - (descriptionScroll + 1) > descriptionLines - 1 && descriptionScroll + 1 < totalLines) {
	            	descriptionScroll++;
	            }
				return;
			}
		} else if (state == 2) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				state = 11;
				// The slot cursor starts on the first slot each time the slot list is entered.
				equipCursor = 0;
				return;
			}
			if (key == KeyCodes.back) {
				clearSession();
				return;
			}
			if (key == Canvas.LEFT) {
				if (heroIndex > 0) {
					heroIndex--;
				} else {
					heroIndex = (byte) (heroes.length - 1);
				}
				equipCursor = 0;
				return;
			}
			if (key == Canvas.RIGHT) {
				if (heroIndex < heroes.length - 1) {
					heroIndex++;
				} else {
					heroIndex = 0;
				}
				equipCursor = 0;
				return;
			}
		} else if (state == 11) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// A worn item opens the action menu. An empty slot with a spare list goes straight
				// to choosing a replacement. Otherwise a toast reports that nothing can be
				// swapped.
				if (heroes[heroIndex].equipped != null && heroes[heroIndex].equipped[equipCursor] != null) {
					state = 12;
					actionCursor = 0;
				} else if (GameData.equipment != null && GameData.equipment[equipCursor] != null) {
					state = 13;
					listOffset = 0;
					listCursor = 0;
				} else {
					GameCanvas.showToast("无此类型装备可换！", 1);
				}
				return;
			}
			if (key == KeyCodes.back) {
				state = 2;
				return;
			}
			// UP/DOWN wrap over all GameData.slotCount slots.
			if (key == Canvas.UP) {
				if (equipCursor > 0) {
					equipCursor--;
				} else {
					equipCursor = (byte) (GameData.slotCount - 1);
				}
				return;
			} else if (key == Canvas.DOWN) {
				if (equipCursor < GameData.slotCount - 1) {
					equipCursor++;
				} else {
					equipCursor = 0;
				}
				return;
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
				// switch between the two slot columns
				if (equipCursor < 4) {
					// Moves between paired slots n and n + 4, which matches eight slots in two
					// columns of four.
					equipCursor += 4;
				} else {
					equipCursor -= 4;
				}
				return;
			}
		} else if (state == 12) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// Actions are picked by label text. 卸下 calls swapEquipment(-1) to move the worn
				// item into its spare list, 信息 opens its details, and 换装 opens the replacement
				// list when one exists.
				if (equipActions[actionCursor].equals("卸下")) {
					swapEquipment(-1, false);
					state = 11;
				} else if (equipActions[actionCursor].equals("信息")) {
					state = 14;
				} else if (equipActions[actionCursor].equals("换装")) {
					if (GameData.equipment != null && GameData.equipment[equipCursor] != null) {
						state = 13;
						listOffset = 0;
						listCursor = 0;
					} else {
						GameCanvas.showToast("无装备可换！", 1);
					}
				}
				return;
			}
			if (key == KeyCodes.back) {
				state = 11;
				return;
			}
			if (key == Canvas.UP) {
				if (actionCursor > 0) {
					actionCursor--;
				} else {
					actionCursor = (byte) (equipActions.length - 1);
				}
				return;
			} else if (key == Canvas.DOWN) {
				if (actionCursor < equipActions.length - 1) {
					actionCursor++;
				} else {
					actionCursor = 0;
				}
				return;
			}
		} else if (state == 13) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// A candidate the hero cannot meet is blocked only while it is still restricted.
				// With forced-equip chances left, a dialog quoting the count is shown and nothing
				// is swapped here; with none left, purchase screen 21 opens. Otherwise the
				// selected item is swapped in and the page returns to the slots.
				if (!Equipment.canEquip(heroes[heroIndex], GameData.equipment[equipCursor][listOffset + listCursor]) && GameData.equipment[equipCursor][listOffset + listCursor].restricted) {
					if (SmsPan.extraChances > 0) {
						GameCanvas.showDialog(new StringBuffer().append("能力不够，您当前有").append(SmsPan.extraChances).append("次强行装备的机会，是否使用1次机会穿上该装备？").toString(), 1, 4);
						return;
					}
					SmsPan.openPurchase(21);
					return;
				}
				swapEquipment(1, false);
				state = 11;
				return;
			}
			if (key == KeyCodes.back) {
				// Back goes to the action menu if the slot is occupied, or straight to the slot
				// list when the list was reached from an empty slot.
				if (heroes[heroIndex].equipped[equipCursor] != null) {
					state = 12;
				} else {
					state = 11;
				}
				return;
			}
			// Window scrolling: the cursor moves within the visible rows, and listOffset changes
			// only at the edges. DOWN stops at the list's last entry.
			if (key == Canvas.UP) {
				if (listCursor > 0) {
					listCursor--;
					return;
				}
				if (listOffset > 0) {
					listOffset--;
					return;
				}
			} else if (key == Canvas.DOWN) {
				if (listOffset + listCursor < GameData.equipment[equipCursor].length - 1) {
					if (listCursor < visibleItemCount - 1) {
						listCursor++;
						return;
					}
					listOffset++;
					return;
				}
			}
		} else if (state == 14) {
			if (key == KeyCodes.back) {
				state = 12;
				return;
			}
		} else if (state == 3) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				state = 15;
				// Entering from the hero page makes the next bag opening reset the item cursor.
				categoryChanged = true;
				return;
			}
			if (key == KeyCodes.back) {
				clearSession();
				return;
			}
			if (key == Canvas.LEFT) {
				if (heroIndex > 0) {
					heroIndex--;
				} else {
					heroIndex = (byte) (heroes.length - 1);
				}
				return;
			}
			if (key == Canvas.RIGHT) {
				if (heroIndex < heroes.length - 1) {
					heroIndex++;
				} else {
					heroIndex = 0;
				}
				return;
			}
		} else if (state == 15) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				state = 16;
				
				// reset the item cursor when another bag is opened
				if (categoryChanged || bagCategoryCursor != bagCategoryLast) {
					itemCursor = 0;
					listScrollCount = 0;
					listScroll = 0;
					categoryChanged = false;
				}
				return;
			}
			if (key == KeyCodes.back) {
				state = 3;
				return;
			}
			if (key == Canvas.UP) {
				if (bagCategoryCursor > 0) {
					bagCategoryCursor--;
					return;
				}
			} else if (key == Canvas.DOWN) {
				if (bagCategoryCursor < bagCategories.length - 1) {
					bagCategoryCursor++;
					return;
				}
			}
		} else if (state == 16) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// itemCount stays -1 when no category label matches, so confirm does nothing. The
				// grid shows the full capacity, including empty cells, so the action menu opens
				// only on a cell that holds something.
				short itemCount = -1;
				if (bagCategories[bagCategoryCursor].equals("道具包")) {
					itemCount = GameData.itemCount();
				} else if (bagCategories[bagCategoryCursor].equals("装备包")) {
					itemCount = GameData.equipmentCount();
				} else if (bagCategories[bagCategoryCursor].equals("材料包")) {
					itemCount = GameData.materialCount();
				}
				
				if (itemCursor < itemCount) {
					state = 17;
					actionIndex = 0;
				}
				return;
			}
			if (key == KeyCodes.back) {
				state = 15;
				// Remembers the open category, so returning to it keeps the cursor.
				bagCategoryLast = bagCategoryCursor;
				return;
			}
			if (key == Canvas.UP) {
				// UP works as in the skill grid: it moves within the window, or scrolls the window
				// up from the first visible row.
				if (MathUtil.divMod(itemCursor, listCols, 0) > listScroll) {
					itemCursor -= listCols;
					listScrollCount--;
					return;
				}
				if (listScroll > 0) {
					itemCursor -= listCols;
					listScroll--;
					return;
				}
			} else if (key == Canvas.DOWN) {
				// DOWN is bounded by the category's capacity rather than its item count, so the
				// cursor can reach empty cells; the capacity defaults to 100 when no label
				// matches. Example: a capacity of 90 in 12 columns is 8 rows, so with 5 visible
				// rows the window scrolls until listScroll is 3.
				short total = 100;
				if (bagCategories[bagCategoryCursor].equals("道具包")) {
					total = GameData.itemCapacity;
				} else if (bagCategories[bagCategoryCursor].equals("装备包")) {
					total = GameData.equipmentCapacity;
				} else if (bagCategories[bagCategoryCursor].equals("材料包")) {
					total = GameData.materialCapacity;
				}
				
				if (MathUtil.divMod(itemCursor, listCols, 0) >= listScroll + listRows - 1) {
					if (listScroll + listRows < MathUtil.ceilDiv(total, listCols)) {
						itemCursor += listCols;
						listScroll++;
					}
					return;
				}
				itemCursor += listCols;
				listScrollCount++;
			} else if (key == Canvas.LEFT) {
				if (MathUtil.divMod(itemCursor, listCols, 1) != 0) {
					itemCursor--;
					return;
				}
			} else if (key == Canvas.RIGHT) {
				if (MathUtil.divMod(itemCursor, listCols, 1) != listCols - 1) {
					itemCursor++;
					return;
				}
			}
		} else if (state == 17) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// Actions run by label text, so they follow the set paint placed in currentActions
				// for this item.
				if (currentActions[actionIndex].equals("查看")) {
					state = 18;
					return;
				} else if (currentActions[actionIndex].equals("使用")) {
					Hero[] tempHeroes = new Hero[]{heroes[heroIndex]};
					
					// The first column of an items row is the item id passed to useItem; only the
					// shown hero is affected and recalculated.
					short itemType = GameData.items[itemCursor][0];
											
					GameData.useItem(tempHeroes, itemType);						
					GameData.refreshHeroes(tempHeroes);
					state = 16;
					return;
				} else if (currentActions[actionIndex].equals("丢弃")) {
					// Items and materials are removed by id through GameData; equipment is removed
					// by position from its slot list.
					if (bagCategories[bagCategoryCursor].equals("道具包")) {
						GameData.removeItem(GameData.items[itemCursor][0]);
					} else if (bagCategories[bagCategoryCursor].equals("装备包")) {
                        short[] loc = locateEquipment(itemCursor);
                        GameData.equipment[loc[0]] = Equipment.removeAt(GameData.equipment[loc[0]], loc[1]);
                    } else if (bagCategories[bagCategoryCursor].equals("材料包")) {
						GameData.removeMaterial(GameData.materials[itemCursor][0]);
					}
					state = 16;
					return;
				} else if (currentActions[actionIndex].equals("穿戴")) {
                    // Wearing follows the same restriction rule as the replacement list. When the
                    // dialog is shown, the page stays in state 17.
                    short[] loc = locateEquipment(itemCursor);
                    Equipment currentEquipment = GameData.equipment[loc[0]][loc[1]];
					if ((!Equipment.canEquip(heroes[heroIndex], currentEquipment)) && currentEquipment.restricted) {
						if (SmsPan.extraChances <= 0) {
							SmsPan.openPurchase(21);
							return;
						}
						GameCanvas.showDialog(new StringBuffer().append("能力不够，您当前有").append(SmsPan.extraChances).append("次强行装备的机会，是否使用1次机会穿上该装备？").toString(), 1, 4);
					} else {
						swapEquipmentAt(itemCursor, false);
						state = 16;
					}
				}
				return;
			}
			if (key == KeyCodes.back) {
				state = 16;
				return;
			}
			if (key == Canvas.UP) {
				// UP/DOWN stop at the ends of the current action list.
				if (actionIndex > 0) {
					actionIndex--;
				}
				return;
			} else if (key == Canvas.DOWN) {
				if (actionIndex < currentActions.length - 1) {
					actionIndex++;
				}
				return;
			}
		} else if (state == 18) {
			if (key == KeyCodes.back) {
				state = 17;
				return;
			}
		} else if (state == 4) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// Details open only when tasks exist.
				if (GameData.tasks != null) {
					state = 19;
					descriptionScroll = 0;
				}
				return;
			}
			if (key == KeyCodes.back) {
				clearSession();
				return;
			}
			if (key == Canvas.UP) {
				if (taskCursor > 0) {
					taskCursor--;
					return;
				}
				if (taskScroll > 0) {
					taskScroll--;
					return;
				}
			} else if (key == Canvas.DOWN) {
				// Same window scrolling as the help list, over visibleTaskRows rows (9 once
				// drawTaskScreen has run).
				if (GameData.tasks != null && taskScroll + taskCursor < GameData.tasks.length - 1) {
					if (taskCursor < visibleTaskRows - 1) {
						taskCursor++;
					} else {
						taskScroll++;
					}
				}
				return;
			}
		} else if (state == 19) {
			if (key == KeyCodes.back) {
				state = 4;
				return;
			}
			if (key == Canvas.UP) {
				if (descriptionScroll > 0) {
					descriptionScroll--;
				}
				return;
			} else if (key == Canvas.DOWN) {
				// Same scrolling limit as the skill detail page, using the TextBox that
				// drawTaskScreen built.
				short totalLines = (short) descriptionBox.lineCount();
	            if (totalLines - (descriptionScroll + 1) > descriptionLines - 1 && descriptionScroll + 1 < totalLines) {
	            	descriptionScroll++;
	            }
				return;
			}
		} else if (state == 5) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				// Menu entries act by label. Save and load open their slot lists at slot 0, 游戏设置
				// opens settings, 制作人员 the credits, and 游戏帮助 the help list from its top. 离开游戏
				// detaches the screen and scene, clears game data and tables, stops the music and
				// shows the cover.
				if (mainMenuItems[mainMenuCursor].equals("存储记录")) {
					state = 20;
					saveSlotCursor = 0;
					return;
				}
				if (mainMenuItems[mainMenuCursor].equals("读取记录")) {
					state = 21;
					saveSlotCursor = 0;
					return;
				}
				if (mainMenuItems[mainMenuCursor].equals("游戏设置")) {
					state = 22;
					return;
				}
				if (mainMenuItems[mainMenuCursor].equals("制作人员")) {
					state = 23;
					DataTables.openCredits();
					return;
				}
				if (mainMenuItems[mainMenuCursor].equals("游戏帮助")) {
					state = 24;
					helpScroll = 0;
					helpCursor = 0;
					return;
				}
				if (mainMenuItems[mainMenuCursor].equals("离开游戏")) {
					GameState.current = 0;
					GameCanvas.instance.world.gameScreen = null;
					GameState.scene = null;
					
					GameData.clearAll();
					DataTables.release();
					
					Main.self.stopMusic();
					Main.self.showCover();
					return;
				}
				return;
			}
			if (key == KeyCodes.back) {
				clearSession();
				return;
			}
			// UP/DOWN wrap around the menu.
			if (key == Canvas.UP) {
				if (mainMenuCursor > 0) {
					mainMenuCursor--;
				} else {
					mainMenuCursor = (byte) (mainMenuItems.length - 1);
				}
				return;
			} else if (key == Canvas.DOWN) {
				if (mainMenuItems != null && mainMenuCursor < mainMenuItems.length - 1) {
					mainMenuCursor++;
				} else {
					mainMenuCursor = 0;
				}
				return;
			}
		} else if (state == 20 || state == 21) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				if (state == 20) {
					// Saving to a slot needs a nonzero SmsPan.heroFlags entry for it; otherwise
					// purchase screen 20 opens. The save is flushed, and its result is reported in
					// a toast.
					if (SmsPan.heroFlags[saveSlotCursor] == 0) {
						SmsPan.openPurchase(20);
						return;
					}
					GameCanvas.showToast("存储中");
					boolean saved = Storage.save(saveSlotCursor);
					Storage.flush();
					GameCanvas.showToast(saved ? "存储完成" : "存储失败");
					return;
				}
				// The load path reads the slot cursor through
				// GameCanvas.instance.world.gameScreen. An empty slot gets a message box two lines
				// plus 12 px tall, centred vertically. Otherwise game data is cleared and Main
				// continues with loadSlot set.
				if (Storage.slots[GameCanvas.instance.world.gameScreen.saveSlotCursor] == null) {
		        	short h = (short) ((GameUtil.lineHeight << 1) + 12);
		        	GameCanvas.showMessageBox("没有存档数据", 0, 10, GameCanvas.instance.getHeight() / 2 - h / 2, GameCanvas.instance.getWidth() - 20, h);
					return;
				}
				
				GameData.clearAll();
				GameState.scene = null;
				Main.self.loadRequested = true;
				Main.self.loadSlot = saveSlotCursor;
				Main.self.continueGame();
				return;
			}
			if (key == KeyCodes.back) {
				state = 5;
				return;
			}
			// The slot cursor does not wrap; it stops at 0 and at the last Storage slot.
			if (key == Canvas.UP) {
				if (saveSlotCursor > 0) {
					saveSlotCursor--;
				}
				return;
			} else if (key == Canvas.DOWN) {
				if (Storage.slots != null && saveSlotCursor < Storage.slots.length - 1) {
					saveSlotCursor++;
				}
				return;
			}
		} else if (state == 22) {
			if (key == KeyCodes.back) {
				state = 5;
				return;
			}
			// Every key other than back goes to the settings page.
			SettingsScreen.handleKey(key);
			return;
		} else if (state == 23) {
			if (key == KeyCodes.back) {
				state = 5;
				UiRenderer.hideTextPanel();
				return;
			}
			if (key == Canvas.UP) {
				UiRenderer.textPanel.moveUp();
				return;
			}
			if (key == Canvas.DOWN) {
				UiRenderer.textPanel.moveDown();
				return;
			}
		} else if (state == 24) {
			if (key == KeyCodes.confirm || key == Canvas.FIRE) {
				state = 25;
				// The text of topic helpScroll + helpCursor is split on '|' and wrapped to the
				// screen width minus 52 px, leaving room for the scroll bar.
				wrappedLines = DrawUtil.wrapText(DataTables.helpTexts[helpScroll + helpCursor], "|", GameCanvas.instance.getWidth() - 20 - 32);
				wrappedScroll = 0;
				return;
			}
			if (key == KeyCodes.back) {
				state = 5;
				return;
			}
			
			if (key == Canvas.UP) {
				if (helpCursor > 0) {
					helpCursor--;
					return;
				}
				if (helpScroll > 0) {
					helpScroll--;
					return;
				}
			} else if (key == Canvas.DOWN) {
				// DOWN moves the cursor within the visible rows, then scrolls, and stops at the
				// last topic.
				if (helpScroll + helpCursor < DataTables.helpItems.length - 1) {
					if (helpCursor < helpVisibleRows - 1) {
						helpCursor++;
						return;
					}
					helpScroll++;
					return;
				}
			}
		} else if (state == 25) {
			if (key == KeyCodes.back) {
				state = 24;
				return;
			}
			if (key == Canvas.UP) {
				if (wrappedScroll > 0) {
					wrappedScroll--;
				}
				return;
			} else if (key == Canvas.DOWN) {
				// Scrolls until the last line is visible; for example, 14 lines with 9 visible
				// stop at wrappedScroll 5.
				if (wrappedLines != null && wrappedScroll + wrappedVisibleRows <= wrappedLines.length - 1) {
					wrappedScroll++;
				}
				return;
			}
		}
	}
	
	/**
	 * Moves equipment between the shown hero's slot equipCursor and that slot's spare list. A
	 * negative direction takes the worn item off and appends it to the list. Otherwise the entry
	 * at listOffset + listCursor goes on: a worn item trades places with it, keeping the list
	 * length, and an empty slot removes it from the list. isOverride first clears the entry's
	 * restriction, uses one extra chance, saves the default slot, and makes the method return a
	 * prompt text; otherwise it returns null.
	 */
	public final String swapEquipment(int direction, boolean isOverride) {
		String output = null;
		if (direction < 0) {
			// Unequipping expects an occupied slot, and state 12 is reached only with one.
			GameData.equipment[equipCursor] = Equipment.append(GameData.equipment[equipCursor], heroes[heroIndex].equipped[equipCursor]);
			heroes[heroIndex].equipped[equipCursor] = null;
		} else {
			if (isOverride) {
				GameData.equipment[equipCursor][listOffset + listCursor].restricted = false;
				output = "该装备已清除能力限制，是否永久保存（默认第1个记录档）？";
				--SmsPan.extraChances;
				
				Storage.saveDefault();
			}
			if (heroes[heroIndex].equipped[equipCursor] != null) {
				Equipment tempEquip = heroes[heroIndex].equipped[equipCursor];
				heroes[heroIndex].equipped[equipCursor] = GameData.equipment[equipCursor][listOffset + listCursor];
				GameData.equipment[equipCursor][listOffset + listCursor] = tempEquip;
			} else {
				heroes[heroIndex].equipped[equipCursor] = GameData.equipment[equipCursor][listOffset + listCursor];
				// The array returned by removeAt replaces the stored list, so later list indexes
				// shift down by one.
				GameData.equipment[equipCursor] = Equipment.removeAt(GameData.equipment[equipCursor], listOffset + listCursor);
			}
		}
		Hero[] tempHeroes = new Hero[]{heroes[heroIndex]};
        GameData.refreshHeroes(tempHeroes);
		return output;
	}
	
	/**
	 * Applies the same equip rule as swapEquipment to an item addressed by its position across all
	 * slot lists, as the bag grid shows them. locateEquipment splits that position into a list and
	 * an index, and the list number is also the hero slot. globalIndex must address an existing
	 * entry, because the location is used directly.
	 */
	public static String swapEquipmentAt(int globalIndex, boolean isOverride) {
		String output = null;
        short[] loc = locateEquipment(globalIndex);
		if (isOverride) {
			GameData.equipment[loc[0]][loc[1]].restricted = false;
			output = "该装备已清除能力限制，是否永久保存（默认第1个记录档）？";
			--SmsPan.extraChances;
			
			Storage.saveDefault();
		}
		if (heroes[heroIndex].equipped[loc[0]] != null) {
			Equipment tempEquip = heroes[heroIndex].equipped[loc[0]];
			heroes[heroIndex].equipped[loc[0]] = GameData.equipment[loc[0]][loc[1]];
			GameData.equipment[loc[0]][loc[1]] = tempEquip;
		} else {
			heroes[heroIndex].equipped[loc[0]] = GameData.equipment[loc[0]][loc[1]];
			GameData.equipment[loc[0]] = Equipment.removeAt(GameData.equipment[loc[0]], loc[1]);
		}
		Hero[] tempHeroes = new Hero[]{heroes[heroIndex]};
        GameData.refreshHeroes(tempHeroes);
		return output;
	}
	
	// maps an index over all equipment lists to {list, index in list}
    public static short[] locateEquipment(int globalIndex) {
        // Walks the eight slot lists in order, counting a missing list as empty, and subtracts the
        // lengths it passes. Example: lengths 3, 0, 2 and index 4 give list 2, index 1. Returns
        // null when there is no equipment data or the index is at or beyond the total.
        // GameData.equipment needs at least eight entries.
        Equipment[][] equipList = GameData.equipment;
        if (equipList == null) {
            return null;
        }

        short[] position = new short[2];
        position[0] = -1;
        position[1] = -1;

        short sublistLen0 = 0;
        short sublistLen1 = 0;
        short sublistLen2 = 0;
        short sublistLen3 = 0;
        short sublistLen4 = 0;
        short sublistLen5 = 0;
        short sublistLen6 = 0;
        short sublistLen7 = 0;
        if (equipList[0] != null) {
        	sublistLen0 = (short) equipList[0].length;
        }
        if (equipList[1] != null) {
        	sublistLen1 = (short) equipList[1].length;
        }
        if (equipList[2] != null) {
        	sublistLen2 = (short) equipList[2].length;
        }
        if (equipList[3] != null) {
        	sublistLen3 = (short) equipList[3].length;
        }
        if (equipList[4] != null) {
        	sublistLen4 = (short) equipList[4].length;
        }
        if (equipList[5] != null) {
        	sublistLen5 = (short) equipList[5].length;
        }
        if (equipList[6] != null) {
        	sublistLen6 = (short) equipList[6].length;
        }
        if (equipList[7] != null) {
        	sublistLen7 = (short) equipList[7].length;
        }

        if (globalIndex < sublistLen0) {
            position[0] = 0;
            position[1] = (short) globalIndex;
            return position;
        }

        if (globalIndex < sublistLen0 + sublistLen1) {
            position[0] = 1;
            position[1] = (short) (globalIndex - sublistLen0);
            return position;
        }

        if (globalIndex < sublistLen0 + sublistLen1 + sublistLen2) {
            position[0] = 2;
            position[1] = (short) (globalIndex - sublistLen0 - sublistLen1);
            return position;
        }

        if (globalIndex < sublistLen0 + sublistLen1 + sublistLen2 + sublistLen3) {
            position[0] = 3;
            position[1] = (short) (globalIndex - sublistLen0 - sublistLen1 - sublistLen2);
            return position;
        }
	
        if (globalIndex < sublistLen0 + sublistLen1 + sublistLen2 + sublistLen3 + sublistLen4) {
            position[0] = 4;
            position[1] = (short) (globalIndex - sublistLen0 - sublistLen1 - sublistLen2 - sublistLen3);
            return position;
        }
	
        if (globalIndex < sublistLen0 + sublistLen1 + sublistLen2 + sublistLen3 + sublistLen4 + sublistLen5) {
            position[0] = 5;
            position[1] = (short) (globalIndex - sublistLen0 - sublistLen1 - sublistLen2 - sublistLen3 - sublistLen4);
            return position;
        }
	
        if (globalIndex < sublistLen0 + sublistLen1 + sublistLen2 + sublistLen3 + sublistLen4 + sublistLen5 + sublistLen6) {
            position[0] = 6;
            position[1] = (short) (globalIndex - sublistLen0 - sublistLen1 - sublistLen2 - sublistLen3 - sublistLen4 - sublistLen5);
            return position;
        }
	
        if (globalIndex < sublistLen0 + sublistLen1 + sublistLen2 + sublistLen3 + sublistLen4 + sublistLen5 + sublistLen6 + sublistLen7) {
            position[0] = 7;
            position[1] = (short) (globalIndex - sublistLen0 - sublistLen1 - sublistLen2 - sublistLen3 - sublistLen4 - sublistLen5 - sublistLen6);
            return position;
        }
        return null;
    }

	/**
	 * Frame of the name sheet for a hero name: 1 and 2 for the two listed names, and 0 for any
	 * other name or null.
	 */
	private static int characterIdOf(String characterName) {
		int charId = 0;
		if (characterName != null) {
			if (characterName.equals("雪梦璃")) {
				charId = 1;
			} else if (characterName.equals("东方傒")) {
				charId = 2;
			}
		}
		return charId;
	}
	
	/**
	 * Decimal length including a minus sign; for example, 123 gives 3 and -12 gives 3. Used to
	 * place text after a drawn number.
	 */
	public static byte digitCount(int number) {
		return (byte) String.valueOf(number).length();
	}

	/**
	 * Draws the task pages: state 4 lists the tasks, and state 19 shows the selected task's name
	 * and full text. Task data is read from /bin/task.txt on first use. GameData.tasks holds
	 * 1-based ids into DataTables.taskNames and taskTexts, and the list numbers them from 1.
	 */
	private void drawTaskScreen(Graphics graphics) {
		// Set here every frame; handleKey's task scrolling reads it.
		visibleTaskRows = 9;
		
		DrawUtil.drawFrames(graphics, backgroundImage, 22, 18, new short[]{9, 10}, GameCanvas.instance.getWidth() / 2, 6, 0, 17);
		
		if (state == 4) {
			short panelW = (short) (GameCanvas.instance.getWidth() - 20);
			
			// Names come from the names: section and texts from tasks:, both indexed by the same
			// id.
			if (DataTables.taskNames == null || DataTables.taskTexts == null) {
				String rawData = DrawUtil.readText("/bin/task.txt");
				DataTables.taskNames = DrawUtil.parseSection(rawData, "names:", "end", "=");
				DataTables.taskTexts = DrawUtil.parseSection(rawData, "tasks:", "end", "=");
			}
			
			byte lineHeight = (byte) (GameUtil.lineHeight + 2);
	
			// With no tasks, only a message is drawn and the scroll bar is skipped.
			if (GameData.tasks == null) {
				graphics.setColor(0x1E1E1E);
				graphics.drawString("当前没有任何任务！", 10 + panelW / 2, 51, 17);
				return;
			}
			
			short listW = (short) (GameCanvas.instance.getWidth() - 22);
			short textW = (short) (listW - 18);
	
			for (int taskIdx = taskScroll; taskIdx < taskScroll + visibleTaskRows && taskIdx < GameData.tasks.length; taskIdx++) {
				int sy = 51 + lineHeight * (taskIdx - taskScroll);
				// Example: the third entry with id 7 reads '3.' followed by taskNames[6].
				String line = new StringBuffer().append(taskIdx + 1).append(".").append(DataTables.taskNames[GameData.tasks[taskIdx] - 1]).toString();
				
				// The selected row scrolls as a marquee; the other rows are clipped to the text
				// column, and the previous clip is restored.
				if (taskIdx == taskScroll + taskCursor) {
					GameData.drawMarquee(graphics, line, 18, sy, textW, 15986462, 1, 16738816, 1);
				} else {
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipW = graphics.getClipWidth();
					int clipH = graphics.getClipHeight();
	
					graphics.setClip(18, 0, textW, GameCanvas.instance.getHeight());
					graphics.setColor(0x1E1E1E);
					graphics.drawString(line, 18, sy, 20);
	
					graphics.setClip(clipX, clipY, clipW, clipH);
				}
			}
			
			if (GameData.tasks != null && GameData.tasks.length > visibleTaskRows) {
				short totalItems = (short) GameData.tasks.length;
				short scrollY = (short) (visibleTaskRows * 100 / totalItems);
				// Same percent thumb and position as the help list.
				short scrollPos = (short) (taskScroll * 100 / (totalItems - visibleTaskRows));
				GameUtil.drawScrollBar(graphics, listW, 51, 228, 3542542, 16771948, scrollY, scrollPos, 2);
			}
		} else if (state == 19) {
			short panelW = (short) (GameCanvas.instance.getWidth() - 24);
			String taskName = new StringBuffer().append(taskScroll + taskCursor + 1).append(".").append(DataTables.taskNames[GameData.tasks[taskScroll + taskCursor] - 1]).toString();
			
			GameData.drawMarquee(graphics, taskName, 12, 45, panelW, 1973790, 0, 0, 1);

			UiRenderer.drawInsetPanel(graphics, 12, 68, panelW, 235);
			
			short textWidth = (short) (panelW - 26);
			// Centres the text column inside the panel: 12 + 26 / 2 = 25.
			byte x = (byte) (12 + (panelW - textWidth) / 2);

			// Built anew each frame, 14 px narrower than the column; handleKey uses it to limit
			// scrolling.
			descriptionBox = TextBox.create(DataTables.taskTexts[GameData.tasks[taskScroll + taskCursor] - 1], textWidth - 14);
			
			int height = 219;
            // Text height is 219 px; descriptionLines is the number of whole lines that fit.
            this.descriptionLines = (short) (height / GameUtil.lineHeight);
            
			TextBox.paint(graphics, descriptionBox, x, 76, textWidth, height, descriptionScroll, descriptionLines, false);
		}
	}
}
