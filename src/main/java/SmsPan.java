/*
 * Runs an in-game shop screen, plus a short confirm dialog for single paid actions. Purchases are
 * paid either with in-game silver or by sending one or more SMS messages through SmsSender.
 * openPurchase builds the single instance and sets GameState.state to 7, so that onKey, onPointer
 * and paintScreen drive it through stage 0 (menu), 1 (item prompt), 2 (success), 3 (failure) and 4
 * (direct confirm). Confirming sends an SMS whose result returns through onSendResult, or skips
 * sending when the item is paid in silver or fees are off. confirmPurchase or finishPurchase then
 * count sent messages in the static feePointTimes table and apply the effect once the required
 * count is reached. Static fields keep the bought upgrades and fee progress, and Storage.saveShop
 * is called after each step.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for the shop and the direct confirm dialog; only the object held in instance is live, and
 * most purchase state is static so other classes can read it after the screen closes.
 */
public final class SmsPan implements Screen {
    /**
     * Set by openPurchase and cleared by closeDialog or by finishPurchase on completion;
     * getFeeRecord and getItemCode read it, so they need a screen to be open.
     */
    static SmsPan instance = null;
    /**
     * GameState.state from before openPurchase switched it to 7; closeDialog puts it back.
     */
    private static byte savedMode;
    /**
     * When false, sendSms sends nothing and goes straight to confirmPurchase as though paid.
     */
    static boolean feeEnabled = true;
    /**
     * 0 menu list, 1 prompt for the chosen item, 2 success text, 3 failure text, 4 confirm message
     * for the direct types from openPurchase.
     */
    private byte stage;
    String message;
    /**
     * Set while the "save your record" popup is open; its confirm option saves to slot 0, and back
     * closes the screen without saving.
     */
    private boolean saveRequested;
    private TextBox promptText;
    private TextBox confirmText;
    /**
     * One scroll position shared by the prompt, success, failure and confirm texts; it is reset to
     * 0 whenever a new text is shown.
     */
    private short scrollOffset;
    /**
     * Set after a purchase that did not use silver goes through; leaving the top menu level then
     * offers the save popup first instead of closing.
     */
    private boolean smsRequested;

    /**
     * Rows from the menu section: column 0 is the entry id, 1 the parent id (0 at top level), 2
     * the label, 3 the item type, and 4 the item or equipment id for types 1 and 2.
     */
    private String[][] menuItems;
    /**
     * notes, buyOkTexts, buyCounts and payTypes are indexed by itemIndex, the row's position in
     * menuItems, not by its position in filteredItems.
     */
    private String[] notes;
    private String[][] filteredItems;
    private short selectedIndex;
    /**
     * Parent id whose children filterItems lists; it starts at 0, so the first list shows the rows
     * whose column 1 is 0.
     */
    private short filterType;
    /**
     * Set while painting stage 0 to the menuItems position of the highlighted row; showPrompt,
     * applyPurchase, getFeeType and getFeeAmount depend on a paint having run after the cursor
     * last moved.
     */
    private static int itemIndex;
    private String[] buyOkTexts;
    private static short[] buyCounts;
    /**
     * Per-row pair: [0] is 1 when the item is paid in silver and 0 for SMS, [1] is the silver
     * price.
     */
    private short[][] payTypes;
    private TextBox successText;
    private TextBox failText;
    /**
     * Grows by FeeConfig.feeStep for each successful SMS result; once it reaches FeeConfig.feeCap
     * (when the cap is above 0) sendSms stops sending.
     */
    static int totalSpent;
    /**
     * statBonus[2] is the current experience multiplier level; stage 1 refuses another purchase
     * once it reaches maxStatLevel while statBonusActive is set.
     */
    private static short maxStatLevel = 5;
    static short[] statBonus = {0, 0, 1};
    /**
     * Same cap for luckBonus[2], the drop-rate multiplier level.
     */
    private static short maxLuckLevel = 5;
    static short[] luckBonus = {0, 0, 1};
    static boolean feature5Unlocked;
    /**
     * Only appears in the type 18 confirm message.
     */
    static int maxLevelLimit = 20;
    static boolean feature6Unlocked;
    /**
     * [0] counts purchases of type 7 (refused at 2); [1] is the extra points per level shown to
     * the player, raised along with [0].
     */
    static byte[] upgradeCounts = {0, 0};
    /**
     * Each purchase adds 20 percent to the shown chance; purchases are refused at 3, that is 60
     * percent.
     */
    static short talentLevel;
    static boolean feature11Bought;
    static boolean feature14Unlocked;
    static boolean feature18Unlocked;
    static boolean statBonusActive;
    static boolean luckBonusActive;
    static byte feeMode = 1;
    /**
     * Raised by 3 each time a type 21 purchase completes.
     */
    static short extraChances;
    static boolean shopUpgraded = false;
    static boolean boxUnlocked = false;
    static boolean canBuy;
    /**
     * Every entry is set to 1 when a type 20 purchase completes.
     */
    static byte[] heroFlags;
    byte itemType;
    private static byte equipRate;
    private static byte itemRate;
    private static byte moneyRate;
    private static byte stuffRate;
    /**
     * Results of the last rollRewards: kind 1 item, 0 silver, 2 equipment, 3 material; the index
     * is 1-based into the matching list.
     */
    static byte[] rewardKinds;
    static byte[] rewardIndexes;
    /**
     * Id or amount lists for rollRewards, filled by loadConfig and cleared by closeDialog.
     */
    static short[] moneyList;
    static short[] itemList;
    static short[] equipList;
    static short[] stuffList;
    private PopupBox popup;
    private boolean popupOpen;
    /**
     * Set when the item is paid in silver; sendSms then skips the SMS, and confirmPurchase deducts
     * the silver instead of counting messages.
     */
    private boolean waitingConfirm;
    private MenuList menuList;
    private short panelWidth;
    private short panelHeight;
    private Animation roleAnim;
    private byte[] animFrames = {0, 1, 2, 3};
    /**
     * True from SmsSender.send until onSendResult; onKey ignores every key meanwhile, and
     * paintScreen draws the waiting overlay.
     */
    private boolean sending;
    private static SmsInfo sendInfo;
    static boolean flagL = false;
    /**
     * Set by getFeeRecord when the record has a free message (field 2 is "1"); while set, sendSms
     * sends fields 3 and 4 instead of 5 and 6.
     */
    static boolean freeSmsPending;
    /**
     * Fee record for the purchase in progress: [0] item code, [1] messages counted so far, [2] "1"
     * with a free message or "2" without, [3]/[4] free message values, [5]/[6] paid message
     * values, [7] per-message amount, [8] messages required, [9] tail text.
     */
    static String[] curSendInfo;
    /**
     * One record per item code, in the same layout as curSendInfo; updateFeeRecord counts into it
     * and clearFeePointSendingTime drops finished rows.
     */
    static String[][] feePointTimes;
    /**
     * Item code that getItemCode returns for type 22 instead of 22 + 100.
     */
    public short defaultCode = 1;
    /**
     * For codes below 100, getFeeRecord passes 2 times this value to the factory; with 1 that is
     * "2".
     */
    public byte smsFeeMultiplier = 1;
    private short marginX = 10;
    /**
     * With GameUtil.lineHeight 16 this is 24, the top band that holds the stage title.
     */
    private short lineHeight = (short) (GameUtil.lineHeight + 6 + 2);
    /**
     * panelHeight is still 0 when this runs, so the constructor computes it again.
     */
    private short pageSize = (short) ((this.panelHeight - 4) / GameUtil.lineHeight);

    static {
        String[] ss= {"02", "03", "04", "13", "14", "21", "22", "23", "06", "24", "17", "25", "26", "16", "27", "00", "00", "17", "11", "15", "09", "28", "01", "17", "18", "29", "00", "00", "00", "00"};
        // Percent bands for rollRewards; 60 + 23 + 7 + 10 = 100.
        equipRate = 7;
        itemRate = 60;
        moneyRate = 23;
        stuffRate = 10;
    }

    /**
     * Example on a 240x320 screen with GameUtil.lineHeight 16: panelWidth is 240 - 20 = 220,
     * panelHeight is 320 - 24 - 27 = 269, and pageSize is (269 - 4) / 16 = 16 lines.
     */
    public SmsPan() {
        this.panelWidth = (short) (GameCanvas.instance.screenWidth - (this.marginX << 1));
        this.panelHeight = (short) ((GameCanvas.instance.screenHeight - this.lineHeight) - ((GameUtil.lineHeight + 17) - 6));
        this.pageSize = (short) ((this.panelHeight - 4) / GameUtil.lineHeight);
    }

    /**
     * Creates the screen for one purchase type. The seven direct types go to stage 4 with a fixed
     * question, type 8 cancels at once, and any other type loads the shop tables and opens the
     * menu at top level.
     */
    public static void openPurchase(int type) {
        instance = new SmsPan();
        if (type == 0) {
            instance.itemType = 0;
            instance.stage = 4;
            instance.message = "是否立即复活全体人物？";
        } else if (type == 13) {
            instance.itemType = 13;
            instance.stage = 4;
            instance.message = "是否立即清除战斗中所有敌人？";
        } else if (type == 18) {
            instance.itemType = 18;
            instance.stage = 4;
            instance.message = new StringBuffer().append("人物等级上限为").append(maxLevelLimit).append("级，开启此功能后，将取消此上限，可无限升级，是否开启？").toString();
        } else if (type == 22) {
            // No message is set for type 22.
            instance.itemType = 22;
            instance.stage = 4;
        } else if (type == 8) {
            // Type 8 drops the new screen and returns to the previous screen before the state
            // switch below, so the state stays unchanged.
            instance = null;
            ScreenManager.goBack();
            return;
        } else if (type == 21) {
            instance.itemType = 21;
            instance.stage = 4;
            instance.message = "抱歉，能力不够，您目前没有强行装备的机会，本次购买您将获得3次强行装备的机会，是否购买？";
        } else if (type == 10) {
            instance.itemType = 10;
            instance.stage = 4;
            instance.message = "宝箱被锁住了！开启这类宝箱需要学习开锁术，是否发送短信学习开锁术？";
        } else if (type == 20) {
            instance.itemType = 20;
            instance.stage = 4;
            instance.message = "本存档是附加存档，需开放附加存档功能后才能使用，是否现在开放？";
        } else {
            // The shop tables come from one text resource; every section below is parsed from the
            // same text.
            String path = "/02.txt";
            String text = DrawUtil.readText(path);
            if (text == null) {
                // retry without the ".txt" extension
                text = DrawUtil.readText(path.substring(0, path.length() - 4));
            }
            // Each section runs from its tag to "end"; payTypes and buyCounts are later indexed by
            // the same row position as menuItems.
            instance.menuItems = DrawUtil.parseRecords(text, "menu:", "end", "=");
            instance.notes = DrawUtil.parseSection(text, "note:", "end", "=");
            instance.buyOkTexts = DrawUtil.parseSection(text, "buyOK:", "end", "=");
            buyCounts = DrawUtil.parseShorts(text, "buyCount:", "end", "=");
            instance.payTypes = DrawUtil.parseShortTable(text, "payType:", "end", "=");
            loadConfig(text);
            instance.filterItems();
        }
        // Stores the current state so closeDialog can restore it; state 7 is also the only state
        // in which onPointer reacts.
        AudioSystem.stop();
        savedMode = GameState.state;
        GameState.state = 7;
    }

    /**
     * Leaves the screen: clears instance and the reward lists, and restores the saved state. With
     * fromShop false, as from the stage 4 back key, it also starts the follow-up for types 22, 0
     * and 18, so backing out of those dialogs still goes on with the game.
     */
    private void closeDialog(boolean fromShop) {
        instance = null;
        ScreenManager.pendingScreen = null;
        rewardKinds = null;
        rewardIndexes = null;
        moneyList = null;
        itemList = null;
        equipList = null;
        stuffList = null;
        GameState.state = savedMode;
        // On one device model, image slot 0 is kept instead of released.
        if (!DeviceInfo.model.equals("N7610")) {
            ImageLoader.release(0);
        }
        AudioSystem.stop();
        if (!fromShop) {
            if (this.itemType == 22) {
                GameState.gameFlow.enter(0);
            } else if (this.itemType == 0) {
                GameCanvas.instance.battleScreen.session.startRecovery();
            } else if (this.itemType == 18) {
                GameCanvas.instance.battleScreen.session.onUnlock();
            }
            this.message = null;
            this.confirmText = null;
        }
    }

    /**
     * Collects the rows whose parent id equals filterType and rebuilds the list. When nothing
     * matches, filteredItems keeps its previous rows. The cursor goes back to the first row either
     * way.
     */
    private void filterItems() {
        Vector matches = new Vector(1, 1);
        for (int i = 0; this.menuItems != null && i < this.menuItems.length; i++) {
            if (DrawUtil.parseShortValue(this.menuItems[i][1]) == this.filterType) {
                matches.addElement(this.menuItems[i]);
            }
        }
        if (matches.size() > 0) {
            this.filteredItems = new String[matches.size()][];
            matches.copyInto(this.filteredItems);
        }
        // buildMenu needs filteredItems as set above, and selectedIndex is reset after it so it
        // matches the cursor set there.
        buildMenu();
        this.selectedIndex = 0;
    }

    /**
     * Builds the MenuList for filteredItems. The first row with a type column decides the style
     * for the whole list: type 1 uses item icons, type 2 equipment icons, and anything else plain
     * text.
     */
    private void buildMenu() {
        Image image;
        int itemIcons = 0;
        int equipIcons = 0;
        if (this.filteredItems != null) {
            for (int i = 0; i < this.filteredItems.length; i++) {
                // The scan stops at the first row of type 1 or 2; rows with fewer than four
                // columns are skipped.
                if (this.filteredItems[i].length >= 4) {
                    if (Byte.parseByte(this.filteredItems[i][3]) == 1) {
                        itemIcons = 1;
                        break;
                    } else if (Byte.parseByte(this.filteredItems[i][3]) == 2) {
                        equipIcons = 2;
                        break;
                    }
                }
            }
        }
        // The list height is what remains below the 38-pixel title band and above the bottom bar;
        // for example 320 - 38 - 20 - 7 = 255 with a 20-pixel bar.
        this.menuList = new MenuList(this.marginX, (short) 38, this.panelWidth, (short) (((GameCanvas.instance.screenHeight - 38) - GameCanvas.bottomBarHeight) - 7));
        if (itemIcons == 1 || equipIcons == 2) {
            DataTables.reload();
            // With icons, device type 3 gets layout 3 (text and icon) and others get layout 1
            // (text only); showCount 1 shows the bought amount beside each entry.
            if (DeviceInfo.deviceType == 3) {
                this.menuList.layout = 3;
            } else {
                this.menuList.layout = 1;
            }
            this.menuList.showCount = 1;
            image = null;
        } else {
            this.menuList.layout = 1;
            this.menuList.showCount = 0;
            image = null;
        }
        int frameWidth = 0;
        int frameHeight = 0;
        short frame = 0;
        for (int row = 0; this.filteredItems != null && row < this.filteredItems.length; row++) {
            // Icons are loaded only for layouts above 1, that is layout 3 here.
            if (this.menuList.layout > 1) {
                if (itemIcons == 1) {
                    short id = Short.parseShort(this.filteredItems[row][4]);
                    // Icon refs are 1-based [sheet, frame] pairs, and each sheet row is [path,
                    // frame width, frame height]; for example itemIcons[id - 1] = {2, 5} uses
                    // sheet row 1 and frame 4.
                    image = ImageLoader.load(GameData.iconSheets[GameData.itemIcons[id - 1][0] - 1][0], 1);
                    frameWidth = Integer.parseInt(GameData.iconSheets[GameData.itemIcons[id - 1][0] - 1][1]);
                    frameHeight = Integer.parseInt(GameData.iconSheets[GameData.itemIcons[id - 1][0] - 1][2]);
                    frame = (short) (GameData.itemIcons[id - 1][1] - 1);
                } else if (equipIcons == 2) {
                    short id = Short.parseShort(this.filteredItems[row][4]);
                    image = ImageLoader.load(Equipment.iconSheets[Equipment.iconRefs[id - 1][0] - 1][0], 1);
                    frameWidth = Integer.parseInt(Equipment.iconSheets[Equipment.iconRefs[id - 1][0] - 1][1]);
                    frameHeight = Integer.parseInt(Equipment.iconSheets[Equipment.iconRefs[id - 1][0] - 1][2]);
                    frame = (short) (Equipment.iconRefs[id - 1][1] - 1);
                }
            }
            // The amount comes from buyCounts at the row's position in menuItems, found by id;
            // when no id matches, position 0 is used.
            short count = 1;
            if (itemIcons == 1 || equipIcons == 2) {
                int menuIndex = 0;
                for (int i = 0; this.menuItems != null && i < this.menuItems.length; i++) {
                    if (Short.parseShort(this.menuItems[i][0]) == Short.parseShort(this.filteredItems[row][0])) {
                        menuIndex = i;
                        break;
                    }
                }
                count = buyCounts[menuIndex];
            }
            if (this.menuList.layout == 1) {
                this.menuList.addText(this.filteredItems[row][2], row, count, 255);
            } else if (this.menuList.layout == 2) {
                this.menuList.addImageItem(image, frameWidth, frameHeight, frame, row, count, 255);
            } else if (this.menuList.layout == 3) {
                this.menuList.addTextImageItem(this.filteredItems[row][2], image, frameWidth, frameHeight, frame, row, count, 255);
            }
        }
        // Columns per row are the usable width over the column width; for example (220 - 6) / 55 =
        // 3.
        this.menuList.setSize(GameUtil.lineHeight, (this.panelWidth - 6) / this.menuList.columnWidth);
        // Visible rows are the list height divided by the row height.
        this.menuList.setPosition(((short) (((GameCanvas.instance.screenHeight - 38) - GameCanvas.bottomBarHeight) - 7)) / MenuList.rowHeight, 1);
        this.menuList.finish(true);
        // Puts the cursor on the first entry only when the list has any.
        if (this.menuList.getCount() > 0) {
            this.menuList.cursor = 0;
        }
    }

    /**
     * Key handler. While an SMS is being sent it ignores everything. An open popup takes all keys
     * first. Otherwise the key is routed by stage: browse and enter the menu, read and confirm the
     * prompt, scroll the result texts, or confirm or leave the direct dialog.
     */
    protected final void onKey(int key) {
        if (this.sending) {
            return;
        }
        if (this.popupOpen) {
            if (this.popup != null && this.popup.active) {
                if (key == Canvas.UP) {
                    this.popup.moveUp();
                    return;
                }
                if (key == Canvas.DOWN) {
                    this.popup.moveDown();
                    return;
                }
                // Keys other than up, down, confirm, fire and back do nothing. Back closes the
                // screen only when the save popup was open, then falls through to hide the popup.
                if (key != KeyCodes.confirm && key != Canvas.FIRE) {
                    if (key != KeyCodes.back) {
                        return;
                    }
                    if (this.saveRequested) {
                        this.saveRequested = false;
                        closeDialog(true);
                    }
                } else {
                    // Option 1 is the save choice: it saves to slot 0, shows the outcome and
                    // closes the screen. Options other than 0 and 1 leave the popup open.
                    if (this.popup.selectedOption != 0) {
                        if (this.popup.selectedOption == 1) {
                            if (this.saveRequested) {
                                GameCanvas.instance.showToast("存储中");
                                Storage.selectSlot(0);
                                boolean saved = Storage.flush();
                                this.saveRequested = false;
                                GameCanvas.instance.showToast(saved ? "存储完成" : "存储失败");
                                closeDialog(true);
                            }
                            hidePopup();
                        }
                        return;
                    }
                    // On option 0 the popup either closes or, when canClose() is false, the key
                    // moves it down.
                    if (!this.popup.canClose()) {
                        this.popup.moveDown();
                        return;
                    }
                }
                hidePopup();
            }
            return;
        }
        GameData.resetIdleTimer();
        if (this.stage == 0) {
            if (key == Canvas.FIRE || key == KeyCodes.confirm) {
                // An entry that GameUtil.hasEntry does not find in menuItems is treated as an item
                // and opens its prompt with a fresh fee record; otherwise it is a group, and its
                // children are listed.
                short id = Short.parseShort(this.filteredItems[this.selectedIndex][0]);
                if (!GameUtil.hasEntry(this.menuItems, id)) {
                    curSendInfo = null;
                    freeSmsPending = false;
                    showPrompt();
                    return;
                }
                this.filterType = id;
                filterItems();
            } else if (key == KeyCodes.back) {
                // Going back uses the highlighted row's parent id; at top level (0 or less) it
                // leaves the shop, after first offering a save if an SMS purchase was made.
                short parentId = Short.parseShort(this.filteredItems[this.selectedIndex][1]);
                if (parentId <= 0) {
                    if (this.smsRequested) {
                        showPopup("您购买了短信服务，建议您存储记录(默认第1个记录档)？", (byte) 1);
                        this.saveRequested = true;
                        this.smsRequested = false;
                        return;
                    }
                    closeDialog(true);
                } else {
                    // Moves up one level by listing the rows that share the parent's own parent.
                    // The loop does not stop at the first match, so each row with that id
                    // refilters.
                    for (int j = 0; this.menuItems != null && j < this.menuItems.length; j++) {
                        if (Short.parseShort(this.menuItems[j][0]) == parentId) {
                            this.filterType = Short.parseShort(this.menuItems[j][1]);
                            filterItems();
                        }
                    }
                }
            } else if (key == Canvas.UP) {
                this.menuList.moveUp();
                this.selectedIndex = this.menuList.cursor;
            } else if (key == Canvas.DOWN) {
                this.menuList.moveDown();
                this.selectedIndex = this.menuList.cursor;
            }
        } else if (this.stage == 1) {
            if (key == KeyCodes.back) {
                this.stage = 0;
                // paintScreen shrinks pageSize for the animated prompts, so it is restored to the
                // full panel size before going back to the list.
                this.pageSize = (short) ((this.panelHeight - 4) / GameUtil.lineHeight);
                curSendInfo = null;
                freeSmsPending = false;
            } else if (!(key == Canvas.FIRE || key == KeyCodes.confirm)) {
                if ((key == Canvas.UP || key == Canvas.DOWN) && this.promptText != null && this.promptText.lineCount() > 0) {
                    if (key == Canvas.UP) {
                        if (this.scrollOffset > 0) {
                            this.scrollOffset--;
                        }
                    } else {
                        short count = (short) this.promptText.lineCount();
                        if (count - (this.scrollOffset + 1) > this.pageSize - 1 && this.scrollOffset + 1 < count) {
                            this.scrollOffset++;
                        }
                    }
                }
            } else if (isAtEnd(this.promptText, this.scrollOffset, this.pageSize)) {
                // z stays true unless a per-type check below refuses the purchase: a full bag for
                // types 1 and 2, or a level or feature already bought for the others.
                boolean z = true;
                if (this.itemType == (byte) 2) {
                    if (GameData.equipmentCount() >= GameData.equipmentCapacity) {
                        showPopup("包裹中<0x00FF00>装备</><0xFF0000>格子不够</>，无法购买，请及时清理", (byte) 0);
                        z = false;
                    }
                } else if (this.itemType == (byte) 1) {
                    if (GameData.itemCount() >= GameData.itemCapacity) {
                        showPopup("包裹中<0x00FF00>道具</><0xFF0000>格子不够</>，无法购买，请及时清理", (byte) 0);
                        z = false;
                    }
                } else if (this.itemType == (byte) 3) {
                    if (statBonusActive && statBonus[2] >= maxStatLevel) {
                        showFailure(new StringBuffer().append("您当前有“永久”的、最高的").append(statBonus[2]).append("倍经验的机会，不用再买了哦！").toString());
                        z = false;
                    }
                } else if (this.itemType == (byte) 4) {
                    if (luckBonusActive && luckBonus[2] >= maxLuckLevel) {
                        showFailure(new StringBuffer().append("您当前有“永久”的、最高的").append(luckBonus[2]).append("倍掉宝率的机会，不用再买了哦！").toString());
                        z = false;
                    }
                } else if (this.itemType == (byte) 5) {
                    if (feature5Unlocked) {
                        showFailure("您当前已开通此功能，不用再买了哦！");
                        z = false;
                    }
                } else if (this.itemType == (byte) 6) {
                    if (feature6Unlocked) {
                        showFailure("您当前已开通此功能，不用再买了哦！");
                        z = false;
                    }
                } else if (this.itemType == (byte) 7) {
                    if (upgradeCounts[0] >= (byte) 2) {
                        showFailure("抱歉，此项服务（提升升级属性）最多购买2次！");
                        z = false;
                    }
                } else if (this.itemType != (byte) 8) {
                    if (this.itemType == (byte) 9) {
                        if (talentLevel >= (short) 3) {
                            // The shown chance is talentLevel times 20, for example 3 gives 60
                            // percent.
                            showFailure(new StringBuffer().append("您当前出现“天赐”装备概率已提升了").append(talentLevel * 20).append("%，不能再买了哦！").toString());
                            z = false;
                        }
                    } else if (this.itemType == (byte) 11) {
                        if (feature11Bought) {
                            showFailure("抱歉，此项服务最多购买1次！");
                            z = false;
                        }
                    } else if (this.itemType == (byte) 14) {
                        if (feature14Unlocked) {
                            showFailure("您当前已开通此功能，不用再买了哦！");
                            z = false;
                        }
                    } else if (this.itemType == (byte) 17) {
                        if (GameData.feature17Unlocked) {
                            showFailure("您当前已能“飞檐走壁”了，不用再买了哦！");
                            z = false;
                        }
                    } else if (this.itemType == (byte) 23) {
                        if (!GameData.feature17Unlocked) {
                            showFailure("您还没学会“飞檐走壁”，还不能购买坐骑“霸天神虎”哦！");
                            z = false;
                        } else if (GameData.feature23Unlocked) {
                            showFailure("您当前已有坐骑“霸天神虎”了，不用再买了哦！");
                            z = false;
                        }
                    } else if (this.itemType == (byte) 18) {
                        if (feature18Unlocked) {
                            showFailure("您当前已开通此功能，不用再买了哦！");
                            z = false;
                        }
                    } else if (this.itemType == (byte) 24) {
                        if (shopUpgraded) {
                            showFailure("战斗商店已升级，不用再升级了哦！");
                            z = false;
                        }
                    } else if (this.itemType == (byte) 25 && GameData.forgeLevel >= 6) {
                        showFailure(new StringBuffer().append("您已获装备打造最高称号").append(GameData.forgeTable[GameData.forgeLevel - 1]).append("，不能再次提升了哦！").toString());
                        z = false;
                    }
                }
                if (!z) {
                    return;
                }
                // Silver-paid items are checked against the price here, and waitingConfirm is set
                // so that sendSms below sends no SMS.
                if (getFeeType() == (short) 1) {
                    if (GameData.silver < getFeeAmount()) {
                        showPopup("抱歉！银两不够，您可以选择“购买银两”来购买哦！", (byte) 0);
                        return;
                    }
                    this.waitingConfirm = true;
                }
                sendSms();
            }
        } else if (this.stage == 2) {
            // Back from success returns to the menu without changing scrollOffset; the next shown
            // text resets it.
            if (key == KeyCodes.back) {
                this.stage = 0;
            } else if ((key == Canvas.UP || key == Canvas.DOWN) && this.successText != null && this.successText.lineCount() > 0) {
                if (key == Canvas.UP) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                } else {
                    short count = (short) this.successText.lineCount();
                    if (count - (this.scrollOffset + 1) > this.pageSize - 1 && this.scrollOffset + 1 < count) {
                        this.scrollOffset++;
                    }
                }
            }
        } else if (this.stage == 3) {
            if (key == KeyCodes.back) {
                // For the seven direct types, back from a failure returns to their stage 4 dialog;
                // otherwise it returns to the menu and drops the fee record in progress.
                if (this.message == null) {
                    this.stage = 0;
                    curSendInfo = null;
                    freeSmsPending = false;
                } else if (this.itemType != 22 && this.itemType != 21 && this.itemType != 20 && this.itemType != 0 && this.itemType != 18 && this.itemType != 13 && this.itemType != 10) {
                    this.stage = 0;
                    curSendInfo = null;
                    freeSmsPending = false;
                } else {
                    this.stage = 4;
                }
            } else if ((key == Canvas.UP || key == Canvas.DOWN) && this.failText != null && this.failText.lineCount() > 0) {
                if (key == Canvas.UP) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                } else {
                    short count = (short) this.failText.lineCount();
                    if (count - (this.scrollOffset + 1) > this.pageSize - 1 && this.scrollOffset + 1 < count) {
                        this.scrollOffset++;
                    }
                }
            }
        } else if (this.stage == 4) {
            if (key == Canvas.FIRE || key == KeyCodes.confirm) {
                // A send starts only after the confirm text is scrolled to its end.
                if (isAtEnd(this.confirmText, this.scrollOffset, this.pageSize)) {
                    sendSms();
                }
            } else if (key == KeyCodes.back) {
                // Back from the direct dialog closes the screen with its follow-up
                // (closeDialog(false)) and drops the fee record.
                closeDialog(false);
                curSendInfo = null;
                freeSmsPending = false;
            } else if ((key == Canvas.UP || key == Canvas.DOWN) && this.confirmText != null && this.confirmText.lineCount() > 0) {
                if (key == Canvas.UP) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                } else {
                    short count = (short) this.confirmText.lineCount();
                    if (count - (this.scrollOffset + 1) > this.pageSize - 1 && this.scrollOffset + 1 < count) {
                        this.scrollOffset++;
                    }
                }
            }
        }
    }

    /**
     * Touch input is turned into key presses. With a popup open, answer 2 acts as back, 1 as
     * confirm, and anything else as fire. Without one, taps on the shared OK and cancel areas act
     * as confirm and back. Touches outside state 7 are ignored.
     */
    public final void onPointer(int x, int y) {
        if (GameState.state == 7) {
            if (this.popupOpen) {
                byte answer = 0;
                if (this.popup != null) {
                    answer = this.popup.handlePointer(x, y);
                }
                if (answer == 2) {
                    onKey(KeyCodes.back);
                } else if (answer == 1) {
                    onKey(KeyCodes.confirm);
                } else {
                    onKey(Canvas.FIRE);
                }
            } else {
                short[] point = {(short) x, (short) y};
                if (DrawUtil.isInArea(point, GameCanvas.okArea)) {
                    onKey(KeyCodes.confirm);
                } else if (DrawUtil.isInArea(point, GameCanvas.cancelArea)) {
                    onKey(KeyCodes.back);
                }
            }
        }
    }

    /**
     * Draws the current stage. In stage 0 it also updates the static itemIndex from the
     * highlighted row, and the key handlers use that value later.
     */
    public final void paintScreen(Graphics graphics) {
        if (this.stage == 0) {
            GameScreen.drawBottomBar(graphics, GameCanvas.bottomBarHeight, true);
        } else {
            UiRenderer.drawButton(graphics, 0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight, 0);
        }
        if (this.stage == 0) {
            DrawUtil.drawFrame(graphics, ImageLoader.load("/gf/smsTopic.png", 0), 89, 18, 1, GameCanvas.instance.screenWidth >> 1, 6, 17, 0);
            this.menuList.drawList(graphics, (byte) 0, true);
            // Maps the highlighted filtered row back to its menuItems position by id; if no id
            // matches, itemIndex keeps its last value.
            for (int i = 0; this.menuItems != null && i < this.menuItems.length; i++) {
                if (Short.parseShort(this.menuItems[i][0]) == Short.parseShort(this.filteredItems[this.selectedIndex][0])) {
                    itemIndex = i;
                    break;
                }
            }
            String info = "";
            // The price appears only for silver-paid rows (payTypes[0] equal to 1); the player's
            // silver is always shown.
            if (!(this.payTypes == null || this.payTypes[itemIndex] == null || this.payTypes[itemIndex][0] != 1)) {
                info = new StringBuffer().append("价格").append(this.payTypes[itemIndex][1]).append(",").toString();
            }
            info = new StringBuffer().append(info).append("拥有银两：").append(GameData.silver).toString();
            short width = (short) (GameCanvas.instance.getWidth() - 6);
            short boxHeight = (short) (GameUtil.lineHeight << 1);
            GameUtil.drawTextBlock(graphics, info, 1973790, 19, (short) (GameCanvas.instance.getHeight() - boxHeight - 3), width - 32, boxHeight, 10, 1, false);
        } else if (this.stage == 1) {
            graphics.setColor(255);
            graphics.drawString("确认信息", GameCanvas.instance.screenWidth / 2, 6, 17);
            short textY = this.lineHeight;
            short textHeight = this.panelHeight;
            // Types 17 and 23 show a looping animation above the text, so the text starts 90
            // pixels lower and the panel is 90 pixels shorter; the animation is loaded once and
            // dropped for other types.
            if (this.itemType == 17 || this.itemType == 23) {
                short animY = (short) ((this.lineHeight + 90) - 21);
                if (this.itemType == 23) {
                    animY = (short) ((this.lineHeight + 90) - 34);
                }
                textY = (short) (this.lineHeight + 90);
                textHeight = (short) (this.panelHeight - 90);
                if (this.roleAnim == null) {
                    this.roleAnim = new Animation();
                    String path = "/role/role1_fly1wy.av";
                    if (this.itemType == 23) {
                        path = "/role/role1_fly2.av";
                    }
                    this.roleAnim.load(path, new StringBuffer().append(GameUtil.getDirectory(path)).append("pics/").toString(), 0);
                    this.roleAnim.setPosition(GameCanvas.instance.getWidth() / 2, animY);
                    this.roleAnim.looping = true;
                }
            } else {
                this.roleAnim = null;
            }
            // pageSize is recomputed on every paint from the current text height, and onKey uses
            // it for scrolling.
            this.pageSize = (short) ((textHeight - 4) / GameUtil.lineHeight);
            if (this.roleAnim != null) {
                this.roleAnim.paint(graphics);
                // The animation advances on every third frame. At its last frame it may switch to
                // a random action from animFrames and restart at frame 0.
                if (GameCanvas.instance.frameCount % 3 == 0) {
                    this.roleAnim.update(true);
                    // at the end of the cycle, switch to a random animation half of the time
                    if (this.roleAnim.getFrame() == this.roleAnim.getFrameCount() - 1 && GameData.randomRange(GameCanvas.random, 0, 100) <= 50) {
                        this.roleAnim.setAction(this.animFrames[GameData.randomRange(GameCanvas.random, 0, this.animFrames.length - 1)]);
                        this.roleAnim.setFrame(0);
                    }
                }
            }
            TextBox.paint(graphics, this.promptText, this.marginX, textY, this.panelWidth, textHeight, this.scrollOffset, this.pageSize, false);
        } else if (this.stage == 2) {
            graphics.setColor(255);
            graphics.drawString("购买成功", GameCanvas.instance.screenWidth / 2, 6, 17);
            TextBox.paint(graphics, this.successText, this.marginX, this.lineHeight, this.panelWidth, this.panelHeight, this.scrollOffset, this.pageSize, false);
        } else if (this.stage == 3) {
            graphics.setColor(255);
            graphics.drawString("失败提示", GameCanvas.instance.screenWidth / 2, 6, 17);
            TextBox.paint(graphics, this.failText, this.marginX, this.lineHeight, this.panelWidth, this.panelHeight, this.scrollOffset, this.pageSize, false);
        } else if (this.stage == 4) {
            graphics.setColor(255);
            graphics.drawString("确认提示", GameCanvas.instance.screenWidth / 2, 6, 17);
            // The confirm text is built lazily from message plus the fee note; finishPurchase sets
            // it to null so the next paint rebuilds it with updated progress.
            if (this.confirmText == null) {
                this.confirmText = new TextBox();
                String text = new StringBuffer().append(this.message).append(" |").append(buildSmsNote(getItemCode(this.itemType))).toString();
                this.confirmText.setText(text, "|", this.panelWidth - 10, 1973790);
            }
            TextBox.paint(graphics, this.confirmText, this.marginX, this.lineHeight, this.panelWidth, this.panelHeight, this.scrollOffset, this.pageSize, false);
        }
        // While an SMS is pending, a full-screen waiting panel covers the stage; silver purchases
        // never show it.
        if (this.sending && !this.waitingConfirm) {
            UiRenderer.drawButton(graphics, 0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight, 0);
            graphics.setColor(255);
            graphics.drawString("发送等待", GameCanvas.instance.screenWidth / 2, 6, 17);
            graphics.setColor(1973790);
            graphics.drawString("发送中，请稍等", GameCanvas.instance.screenWidth / 2, GameCanvas.instance.screenHeight / 2, 33);
        }
        if (this.popupOpen && this.popup != null) {
            this.popup.paint(graphics);
        }
        // The confirm key appears on the menu at any time, but on the prompt and confirm stages
        // only once the text is scrolled to its end.
        if (!(this.stage == 2 || this.stage == 3)) {
            boolean atEnd = true;
            if (this.stage == 1 || this.stage == 4) {
                atEnd = isAtEnd(this.promptText, this.scrollOffset, this.pageSize);
            }
            if (atEnd) {
                GameCanvas.drawConfirmKey(graphics);
            }
        }
        GameCanvas.drawBackKey(graphics);
    }

    /**
     * Builds the prompt for the highlighted item from its note, a status line for capped or owned
     * features, and either the SMS fee note or the silver price. It then moves to stage 1 at the
     * top of the text.
     */
    private void showPrompt() {
        this.itemType = Byte.parseByte(this.filteredItems[this.selectedIndex][3]);
        if (this.promptText != null) {
            this.promptText.clear();
        } else {
            this.promptText = new TextBox();
        }
        // notes is read at the static itemIndex, so the prompt matches the row last painted in
        // stage 0.
        this.promptText.append(this.notes[itemIndex], 1973790, null);
        StringBuffer note = new StringBuffer();
        if (this.itemType == 3) {
            if (statBonusActive) {
                note.append(new StringBuffer().append("当前拥有“永久”的").append(statBonus[2]).append("倍经验的机会").toString());
                if (statBonus[2] < maxStatLevel) {
                    note.append(new StringBuffer().append("，|本次购买将拥有“永久”的").append(statBonus[2] + 1).append("倍经验的机会").toString());
                } else {
                    note.append("<0xFF0000>(已封顶)</>");
                }
            }
        } else if (this.itemType == 4) {
            if (luckBonusActive) {
                note.append(new StringBuffer().append("当前拥有“永久”的").append(luckBonus[2]).append("倍掉宝率的机会").toString());
                if (luckBonus[2] < maxLuckLevel) {
                    note.append(new StringBuffer().append("|，本次购买将拥有“永久”的").append(luckBonus[2] + 1).append("倍掉宝率的机会").toString());
                } else {
                    note.append("<0xFF0000>(已封顶)</>");
                }
            }
        } else if (this.itemType == 5) {
            if (feature5Unlocked) {
                note.append("<0xFF0000>(已开通)</>");
            }
        } else if (this.itemType == 6) {
            if (feature6Unlocked) {
                note.append("<0xFF0000>(已开通)</>");
            }
        } else if (this.itemType == 7) {
            if (upgradeCounts[0] >= 2) {
                note.append("<0xFF0000>(已封顶)</>");
            } else {
                note.append(upgradeCounts[0] > 0 ? new StringBuffer().append("(当前升级可获得").append(upgradeCounts[1]).append("点额外领悟点)").toString() : "");
            }
        } else if (this.itemType == 8) {
            // Type 8 leaves the screen from here instead of showing a prompt.
            ScreenManager.goBack();
            return;
        } else if (this.itemType == 9) {
            if (talentLevel >= 3) {
                note.append("<0xFF0000>(已封顶)</>");
            } else {
                // Shows the chance after this purchase; for example talentLevel 1 gives 1 * 20 +
                // 20 = 40 percent.
                note.append(new StringBuffer().append("（本次购买可将出现“天赐”装备概率提升").append((talentLevel * 20) + 20).append("%）").toString());
            }
        } else if (this.itemType == 11) {
            if (feature11Bought) {
                note.append("<0xFF0000>(已购买)</>");
            }
        } else if (this.itemType == 14) {
            if (feature14Unlocked) {
                note.append("<0xFF0000>(已开通)</>");
            }
        } else if (this.itemType == 17) {
            if (GameData.feature17Unlocked) {
                note.append("<0xFF0000>(已开放)</>");
            }
        } else if (this.itemType == 23) {
            if (!GameData.feature17Unlocked) {
                note.append("<0xFF0000>(需先学会“飞檐走壁”)</>");
            } else if (GameData.feature23Unlocked) {
                note.append("<0xFF0000>(已开放)</>");
            }
        } else if (this.itemType == 18) {
            if (feature18Unlocked) {
                note.append("<0xFF0000>(已开通)</>");
            }
        } else if (this.itemType == 24) {
            if (shopUpgraded) {
                note.append("<0xFF0000>(已开放)</>");
            }
        } else if (this.itemType == 25) {
            if (GameData.forgeLevel >= 6) {
                note.append("<0xFF0000>(打造等级已封顶)</>");
            }
        }
        if (note.length() > 0) {
            this.promptText.append(note.toString(), 1973790, null);
        }
        String text = this.promptText.getText().toString();
        // add a full stop unless the text already ends with punctuation
        this.promptText.append((text.endsWith("。") || text.endsWith("。</>") || text.endsWith("！</>") || text.endsWith("！") || text.endsWith("!") || text.endsWith("!</>")) ? " " : "。", 0, "|");
        // For SMS items the note also creates curSendInfo through buildSmsNote and getFeeRecord.
        if (getFeeType() == (short) 0) {
            this.promptText.append(new StringBuffer().append("|").append(buildSmsNote(getItemCode(this.itemType))).toString(), 1973790, null);
        } else if (GameData.silver < getFeeAmount()) {
            showPopup("抱歉！银两不够，您可以选择“购买银两”来购买哦！", (byte) 0);
            return;
        } else {
            this.promptText.append(new StringBuffer().append("(花费银两：").append(getFeeAmount()).append(")").toString(), 1973790, null);
        }
        this.promptText.wrap("|", this.panelWidth - 10, 1973790);
        this.stage = 1;
        this.scrollOffset = 0;
        this.roleAnim = null;
    }

    /**
     * Applies the effect of the completed purchase, builds the success text from the buyOK entry
     * plus a status note, and moves to stage 2.
     */
    private void applyPurchase() {
        if (this.successText != null) {
            this.successText.clear();
        } else {
            this.successText = new TextBox();
        }
        this.successText.append(this.buyOkTexts[itemIndex], 1973790, "|");
        StringBuffer note = new StringBuffer();
        if (this.itemType == 3) {
            statBonusActive = true;
            // The stat and luck levels stop at 5 here, the same value as maxStatLevel and
            // maxLuckLevel.
            if (statBonus[2] < 5) {
                statBonus[2]++;
            }
            if (statBonusActive) {
                note.append(new StringBuffer().append("恭喜！您现在有“永久”的").append(statBonus[2]).append("倍经验的机会").toString());
            }
        } else if (this.itemType == 4) {
            luckBonusActive = true;
            if (luckBonus[2] < 5) {
                luckBonus[2]++;
            }
            if (luckBonusActive) {
                note.append(new StringBuffer().append("恭喜！您现在有“永久”的银两、物品概率").append(luckBonus[2]).append("倍的机会").toString());
            }
        } else if (this.itemType == 5) {
            feature5Unlocked = true;
            note.append(feature5Unlocked ? "（现已开通此功能）" : "");
        } else if (this.itemType == 6) {
            feature6Unlocked = true;
            note.append(feature6Unlocked ? "（现已开通此功能）" : "");
        } else if (this.itemType == 7) {
            // Both counters rise together, and each party member's expBonus grows by 1.
            upgradeCounts[0]++;
            upgradeCounts[1]++;
            for (int i = 0; GameData.party != null && i < GameData.party.length; i++) {
                GameData.party[i].expBonus += 1;
            }
            note.append(new StringBuffer().append("（当前升级可获得").append(upgradeCounts[1]).append("点额外领悟点）").toString());
        } else if (this.itemType == 9) {
            talentLevel++;
            note.append(new StringBuffer().append("（已将出现“天赐”装备概率提升").append(talentLevel * 20).append("%）").toString());
        } else if (this.itemType == 11) {
            feature11Bought = true;
            for (int i = 0; GameData.party != null && i < GameData.party.length; i++) {
                Hero hero = GameData.party[i];
                for (int j = 0; hero.skills != null && j < hero.skills.length; j++) {
                    if (hero.skills[j].isMaxLevel()) {
                        hero.skills[j].upgrade(hero, true);
                    }
                }
            }
        } else if (this.itemType == 12) {
            // Type 12 rolls random rewards; with bought true, the number of rolls is the row's
            // buyCounts value.
            this.successText.append(" | ", 1973790, null);
            note.append(rollRewards(true));
        } else if (this.itemType == 14) {
            feature14Unlocked = true;
            note.append(feature14Unlocked ? "（现已开通此功能）" : "");
        } else if (this.itemType == 1) {
            // Type 1 adds the row's item id in the row's buyCounts amount.
            GameData.addItem(Short.parseShort(this.filteredItems[this.selectedIndex][4]), buyCounts[itemIndex]);
        } else if (this.itemType == 2) {
            short id = Short.parseShort(this.filteredItems[this.selectedIndex][4]);
            // Grade 3 is used when equipCounts[2] is 100 or more. Below that, a roll under 60
            // gives grade 2 only while waitingConfirm is set, and every other roll gives grade 3.
            int grade = 3;
            if (Equipment.equipCounts[2] < 100) {
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());
                int roll = Math.abs(random.nextInt() % 100);
                if (roll < 60) {
                    if (this.waitingConfirm) {
                        grade = 2;
                    }
                    Equipment.addEquip(id, grade);
                } else if (roll < 100) {
                    Equipment.addEquip(id, 3);
                }
            } else {
                Equipment.addEquip(id, 3);
            }
        } else if (this.itemType == 17) {
            GameData.feature17Unlocked = true;
        } else if (this.itemType == 23) {
            GameData.feature23Unlocked = true;
        } else if (this.itemType == 18) {
            feature18Unlocked = true;
        } else if (this.itemType == 19) {
            // Each hero in the array from Hero.copyArray gains three levels, then refreshHeroes is
            // called with the party.
            Hero[] heroes = Hero.copyArray(GameData.party);
            for (int i = 0; heroes != null && i < heroes.length; i++) {
                for (int level = 0; level < 3; level++) {
                    heroes[i].levelUp();
                }
            }
            GameData.refreshHeroes(GameData.party);
        } else if (this.itemType == 24) {
            shopUpgraded = true;
        } else if (this.itemType == 25) {
            // Forge level rises by 2 but stops at 6; for example 5 becomes 7, which is cut to 6,
            // and the title is read from position 5.
            GameData.forgeLevel += 2;
            if (GameData.forgeLevel > 6) {
                GameData.forgeLevel = 6;
            }
            GameData.forgeTitle = GameData.forgeTable[GameData.forgeLevel - 1];
        }
        this.successText.append(note.toString(), 255, null);
        this.successText.wrap("|", this.panelWidth - 10, 1973790);
        this.stage = 2;
        this.scrollOffset = 0;
    }

    /**
     * Finishes a step of a stage 4 purchase. It counts the message in the fee record, and once the
     * count reaches the required number it applies the effect, sets the game state and clears the
     * screen. Otherwise it drops the confirm text so its progress line is rebuilt. z adds to
     * totalSpent.
     */
    private void finishPurchase(boolean z) {
        if (z) {
            totalSpent += FeeConfig.feeStep;
        }
        byte b = (byte) 0;
        String[] record;
        if (this.itemType == (byte) 22) {
            record = updateFeeRecord(getItemCode(this.itemType));
            // Field 1 counts messages and field 8 holds the required number; for example with 2
            // required, the first call returns 1 and waits, and the second returns 2 and
            // completes.
            if (DrawUtil.parseByte(record[1]) >= DrawUtil.parseByte(record[8])) {
                b = (byte) 1;
                GameState.state = 0;
                GameState.gameFlow.enter(0);
            }
        } else if (this.itemType == (byte) 21) {
            record = updateFeeRecord(getItemCode(this.itemType));
            if (DrawUtil.parseByte(record[1]) >= DrawUtil.parseByte(record[8])) {
                b = (byte) 1;
                extraChances = (short) (extraChances + 3);
                GameState.state = 2;
            }
        } else if (this.itemType == (byte) 10) {
            record = updateFeeRecord(getItemCode(this.itemType));
            if (DrawUtil.parseByte(record[1]) >= DrawUtil.parseByte(record[8])) {
                b = (byte) 1;
                boxUnlocked = true;
                GameState.state = 0;
            }
        } else if (this.itemType == (byte) 20) {
            record = updateFeeRecord(getItemCode(this.itemType));
            if (DrawUtil.parseByte(record[1]) >= DrawUtil.parseByte(record[8])) {
                b = (byte) 1;
                for (int i = 0; i < heroFlags.length; i++) {
                    heroFlags[i] = (byte) 1;
                }
                GameState.state = 2;
            }
        } else if (this.itemType == (byte) 0) {
            record = updateFeeRecord(getItemCode(this.itemType));
            if (DrawUtil.parseByte(record[1]) >= DrawUtil.parseByte(record[8])) {
                b = (byte) 1;
                // The battle effects and the state change run only when a battle session exists.
                if (GameCanvas.instance.battleScreen.session != null) {
                    for (int i2 = 0; i2 < Battle.party.length; i2++) {
                        Battle.party[i2].attrs[3] = Battle.party[i2].maxLife();
                        Battle.party[i2].attrs[5] = Battle.party[i2].maxMana();
                    }
                    GameCanvas.instance.battleScreen.session.restoreAll();
                    GameState.state = 3;
                }
            }
        } else if (this.itemType == (byte) 13) {
            record = updateFeeRecord(getItemCode(this.itemType));
            if (DrawUtil.parseByte(record[1]) >= DrawUtil.parseByte(record[8])) {
                b = (byte) 1;
                if (GameCanvas.instance.battleScreen.session != null) {
                    Battle.enemyGroupId = IdGenerator.next();
                    GameCanvas.instance.battleScreen.session.replaceEnemies();
                    GameState.state = 3;
                }
            }
        } else if (this.itemType == (byte) 18) {
            record = updateFeeRecord(getItemCode(this.itemType));
            if (DrawUtil.parseByte(record[1]) >= DrawUtil.parseByte(record[8])) {
                b = (byte) 1;
                feature18Unlocked = true;
                GameState.state = 3;
                GameCanvas.instance.battleScreen.session.onUnlock();
            }
        }
        // On completion the screen instance is dropped directly, not through closeDialog, and the
        // finished fee records are cleared.
        if (b != (byte) 0) {
            instance = null;
            GameCanvas.instance.showToast("购买成功");
            this.message = null;
            this.confirmText = null;
            clearFeePointSendingTime();
        } else {
            this.confirmText = null;
        }
        Storage.saveShop();
    }

    /**
     * Shows a failure text in stage 3 from the top; the text may contain "|" line breaks.
     */
    private void showFailure(String text) {
        if (this.failText != null) {
            this.failText.clear();
        } else {
            this.failText = new TextBox();
        }
        this.failText.append(text, 1973790, null);
        this.failText.wrap("|", this.panelWidth - 10, 1973790);
        this.scrollOffset = 0;
        this.stage = 3;
    }

    /**
     * Handles a send that went through, or was skipped. A pending free message just clears its
     * flag and either finishes the stage 4 step or rebuilds the prompt. A silver purchase deducts
     * the price and applies the effect. An SMS purchase counts the message and applies the effect
     * only when the required count is reached.
     */
    private void confirmPurchase(boolean z) {
        if (freeSmsPending) {
            freeSmsPending = false;
            if (this.stage == (byte) 4) {
                finishPurchase(false);
                return;
            }
            showPrompt();
        } else if (this.stage == (byte) 4) {
            finishPurchase(z);
            return;
        } else {
            if (this.waitingConfirm) {
                // The price is read again from payTypes at itemIndex, the same value that onKey
                // checked against silver.
                if (!(this.payTypes == null || this.payTypes[itemIndex] == null)) {
                    GameData.silver -= this.payTypes[itemIndex][1];
                }
                this.waitingConfirm = false;
                applyPurchase();
            } else {
                if (z) {
                    totalSpent += FeeConfig.feeStep;
                }
                String[] updateFeeRecord = updateFeeRecord(getItemCode(this.itemType));
                if (DrawUtil.parseByte(updateFeeRecord[1]) >= DrawUtil.parseByte(updateFeeRecord[8])) {
                    applyPurchase();
                    clearFeePointSendingTime();
                } else {
                    // More messages are still needed, so the prompt is rebuilt with the new
                    // progress and confirm sends the next one.
                    showPrompt();
                }
            }
        }
        Storage.saveShop();
    }

    /**
     * Reads the four reward lists for rollRewards from the same shop text that openPurchase loads.
     */
    public static void loadConfig(String text) {
        DataTables.reload();
        moneyList = DrawUtil.parseShortList(text, "ErnieMoneyList");
        itemList = DrawUtil.parseShortList(text, "ErnieGetItemList");
        equipList = DrawUtil.parseShortList(text, "ErnieGetEquipList");
        stuffList = DrawUtil.parseShortList(text, "ErnieGetStuffList");
    }

    /**
     * Grants count random rewards and returns their description, with each entry on a new "|"
     * line; count is the row's buyCounts value when bought, otherwise 3.
     */
    public static String rollRewards(boolean bought) {
        StringBuffer text = new StringBuffer("");
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        byte count;
        if (bought) {
            count = (byte) buyCounts[itemIndex];
        } else {
            count = 3;
        }
        rewardKinds = new byte[count];
        rewardIndexes = new byte[count];
        text.append("恭喜您获得：");
        for (int i = 0; i < count; i++) {
            // The roll is 1 to 100. Values 1 to 59 give an item, 60 to 82 silver, 83 to 89
            // equipment, and 90 to 99 a material.
            int roll = 100 - Math.abs(random.nextInt() % 100);
            if (roll < itemRate) {
                rewardKinds[i] = 1;
                // The index is list length minus a value from 0 to length - 1, so it runs 1 to
                // length and is used with - 1; for example a length of 4 gives 1 to 4.
                rewardIndexes[i] = (byte) (itemList.length - Math.abs(random.nextInt() % itemList.length));
                text.append(new StringBuffer().append("|道具：").append(GameData.itemNames[itemList[rewardIndexes[i] - 1] - 1]).append("1个").toString());
                GameData.addItem(itemList[rewardIndexes[i] - 1], 1);
            } else if (roll < itemRate + moneyRate) {
                rewardKinds[i] = 0;
                rewardIndexes[i] = (byte) (moneyList.length - Math.abs(random.nextInt() % moneyList.length));
                text.append(new StringBuffer().append("|银两：").append(moneyList[rewardIndexes[i] - 1]).toString());
                GameData.silver += moneyList[rewardIndexes[i] - 1];
            } else if (roll < itemRate + moneyRate + equipRate) {
                rewardKinds[i] = 2;
                rewardIndexes[i] = (byte) (equipList.length - Math.abs(random.nextInt() % equipList.length));
                text.append(new StringBuffer().append("|装备：").append(Equipment.names[equipList[rewardIndexes[i] - 1] - 1]).append("1件").toString());
                Equipment.addEquip(equipList[rewardIndexes[i] - 1], -1);
            } else if (roll < itemRate + moneyRate + equipRate + stuffRate) {
                rewardKinds[i] = 3;
                rewardIndexes[i] = (byte) (stuffList.length - Math.abs(random.nextInt() % stuffList.length));
                text.append(new StringBuffer().append("|材料：").append(GameData.materialNames[stuffList[rewardIndexes[i] - 1] - 1]).append("1个").toString());
                GameData.addStuff(stuffList[rewardIndexes[i] - 1], 1);
            }
        }
        return text.toString();
    }

    /**
     * True with no text, or when the lines from the next one on fit within a page. With 10 lines
     * and a page of 4, an offset of 6 is the end and 5 is not.
     */
    private static boolean isAtEnd(TextBox textBox, int scroll, int pageSize) {
        return textBox == null || textBox.lineCount() - (scroll + 1) <= pageSize - 1 || scroll + 1 >= textBox.lineCount();
    }

    private void showPopup(String text, byte type) {
        this.popupOpen = true;
        if (this.popup == null) {
            this.popup = new PopupBox();
        }
        // The popup sits 10 pixels from the left, two lines above the vertical centre, and is four
        // lines plus 10 pixels tall.
        this.popup.setPosition(10, (GameCanvas.instance.screenHeight / 2) - (GameUtil.lineHeight << 1));
        this.popup.setSize(GameCanvas.instance.screenWidth - (this.popup.padding << 1), (GameUtil.lineHeight * 4) + 10);
        this.popup.setContent(text, type);
    }

    /**
     * The popup is discarded, so the next showPopup creates a new one.
     */
    private void hidePopup() {
        this.popupOpen = false;
        this.popup = null;
    }

    /**
     * 0 (SMS) when there is no payTypes row for itemIndex.
     */
    private short getFeeType() {
        short s = (short) 0;
        if (this.payTypes != null && this.payTypes[itemIndex] != null) {
            s = this.payTypes[itemIndex][0];
        }
        return s;
    }

    /**
     * 0 when there is no payTypes row, so the silver check passes for such items.
     */
    private short getFeeAmount() {
        short s = (short) 0;
        if (this.payTypes != null && this.payTypes[itemIndex] != null) {
            s = this.payTypes[itemIndex][1];
        }
        return s;
    }

    /**
     * Callback from SmsSender: 0 means sent. A send that went through counts toward totalSpent and
     * continues the purchase; any other value shows the failure text. Either way, sending is
     * cleared so keys work again.
     */
    public final void onSendResult(int i) {
        if (i == 0) {
            if (!this.waitingConfirm) {
                this.smsRequested = true;
            }
            confirmPurchase(true);
        } else {
            showFailure("购买失败,请检查:|1.短信发送权限是否被禁用了;|2.是否是正版;|3.是否在手机上运行");
        }
        this.sending = false;
    }

    private void sendSms() {
        // no SMS is sent when fees are off or the spending cap has been reached
        if (this.waitingConfirm || !feeEnabled || (FeeConfig.feeCap > 0 && (totalSpent >= FeeConfig.feeCap || FeeConfig.feeCap <= 0))) {
            if (!this.waitingConfirm) {
                this.smsRequested = true;
            }
            confirmPurchase(false);
            return;
        }
        this.sending = true;
        // The per-message amount in field 7 is multiplied by 100 for SmsSender, so 2 becomes 200.
        String str = curSendInfo[5];
        String str2 = curSendInfo[6];
        byte parseByte = DrawUtil.parseByte(curSendInfo[7]);
        if (freeSmsPending) {
            str = curSendInfo[3];
            str2 = curSendInfo[4];
        }
        SmsSender.send(str, str2, parseByte * 100, this);
    }

    /**
     * Returns the stored fee record for an item code, or builds a new one from SmsSender data when
     * none is stored; a record with a free message sets freeSmsPending.
     */
    private static String[] getFeeRecord(short s) {
        Logger.log(feePointTimes, "SmsPan getFeePointTime feePointSendingTime=");
        String[] strArr = null;
        String valueOf = String.valueOf(s);
        for (int i = 0; feePointTimes != null && i < feePointTimes.length; i++) {
            if (feePointTimes[i] != null && feePointTimes[i][0].equals(valueOf)) {
                strArr = feePointTimes[i];
                break;
            }
        }
        if (strArr == null) {
            String str = "2";
            // Codes below 100 come only from type 22 through defaultCode, and their amount follows
            // smsFeeMultiplier.
            if (s < 100) {
                str = String.valueOf(2 * instance.smsFeeMultiplier);
            }
            sendInfo = SmsInfoFactory.create("567", "037", "00", "000", str);
            if (sendInfo != null) {
                // New records start with 0 messages counted and use the layout described at
                // curSendInfo; field 2 is "1" only when the factory supplies primary data.
                strArr = new String[10];
                strArr[0] = valueOf;
                strArr[1] = "0";
                if (sendInfo.getPrimary() != null) {
                    strArr[2] = "1";
                    strArr[3] = sendInfo.getSecondary();
                    strArr[4] = sendInfo.getPrimary();
                } else {
                    strArr[2] = "2";
                    strArr[3] = "";
                    strArr[4] = "";
                }
                strArr[5] = sendInfo.getPrice();
                strArr[6] = sendInfo.getContent();
                strArr[7] = String.valueOf(sendInfo.getCount());
                strArr[8] = String.valueOf(sendInfo.getTimes());
                strArr[9] = sendInfo.getTail();
            }
        }
        if (strArr[2].equals("1")) {
            freeSmsPending = true;
        }
        return strArr;
    }

    /**
     * Counts one more message for an item code and returns its record. An existing row is raised
     * by 1. Otherwise curSendInfo is stored as a new row with a count of 1. With neither, the
     * result is null.
     */
    public static String[] updateFeeRecord(short s) {
        String valueOf = String.valueOf(s);
        String stringBuffer = new StringBuffer().append("updataFeePointTime servceId=").append(s).append(" sId=").append(valueOf).toString();
        System.out.println(stringBuffer);
        boolean z = false;
        int i = 0;
        for (int i2 = 0; feePointTimes != null && i2 < feePointTimes.length; i2++) {
            if (feePointTimes[i2] != null && feePointTimes[i2][0].equals(valueOf)) {
                z = true;
                i = i2;
                break;
            }
        }
        StringBuffer stringBuffer2;
        if (z) {
            stringBuffer2 = new StringBuffer();
            // For example "1" becomes "2"; callers then compare field 1 with field 8 to see
            // whether the purchase is complete.
            stringBuffer2.append("").append(DrawUtil.parseByte(feePointTimes[i][1]) + 1);
            feePointTimes[i][1] = stringBuffer2.toString();
            Logger.log(feePointTimes, "SmsPan updataFeePointTime feePointSendingTime1=");
            return feePointTimes[i];
        } else if (curSendInfo != null) {
            curSendInfo[1] = "1";
            feePointTimes = DrawUtil.appendRow(feePointTimes, curSendInfo);
            Logger.log(feePointTimes, "SmsPan updataFeePointTime feePointSendingTime2=");
            return curSendInfo;
        } else {
            Logger.log(feePointTimes, "SmsPan updataFeePointTime feePointSendingTime3=");
            return null;
        }
    }

    /**
     * Returns the stored record for a code without changing it, or null when no row matches.
     */
    public static String[] findFeeRecord(int i) {
        String valueOf = String.valueOf(i);
        for (int i2 = 0; feePointTimes != null && i2 < feePointTimes.length; i2++) {
            if (feePointTimes[i2] != null && feePointTimes[i2][0].equals(valueOf)) {
                return feePointTimes[i2];
            }
        }
        return null;
    }

    /**
     * Rebuilds the fee table so that finished records for item codes drop out and the next
     * purchase of that item starts again from 0, then drops the record in progress.
     */
    public static void clearFeePointSendingTime() {
        Logger.log(feePointTimes, "SmsPan clearFeePointSendingTime 111feePointSendingTime=");
        if (feePointTimes != null) {
            String[][] strArr = null;
            for (int i = 0; i < feePointTimes.length; i++) {
                if (feePointTimes[i] != null) {
                    short parseByte = DrawUtil.parseByte(feePointTimes[i][1]);
                    short parseByte2 = DrawUtil.parseByte(feePointTimes[i][8]);
                    // keep records below 100 and unfinished records from 100 up
                    if (DrawUtil.parseShortValue(feePointTimes[i][0]) < (short) 100) {
                        strArr = DrawUtil.appendRow(strArr, feePointTimes[i]);
                    } else if (DrawUtil.parseShortValue(feePointTimes[i][0]) >= (short) 100 && parseByte < parseByte2) {
                        strArr = DrawUtil.appendRow(strArr, feePointTimes[i]);
                    }
                }
            }
            // When every row is dropped, the table becomes null.
            feePointTimes = strArr;
        }
        curSendInfo = null;
        freeSmsPending = false;
        Logger.log(feePointTimes, "SmsPan clearFeePointSendingTime 222feePointSendingTime=");
    }

    /**
     * Type 22 maps to defaultCode; every other type maps to type + 100, for example 13 gives 113.
     */
    public static short getItemCode(int i) {
        return i == 22 ? instance.defaultCode : (short) (i + 100);
    }

    /**
     * Builds the fee text for a code: the messages needed, price per message and total, the
     * record's tail text, the progress so far, and a note on the spending cap. Once the cap is
     * reached, it only says that everything is now free.
     */
    public static String buildSmsNote(short s) {
        StringBuffer stringBuffer;
        String stringBuffer2;
        String str = " ";
        if (totalSpent < FeeConfig.feeCap || FeeConfig.feeCap <= 0) {
            Logger.log(curSendInfo, "SmsPan addSmsNote 111curSendInfo=");
            // The record is created once per purchase and reused until it is dropped.
            if (curSendInfo == null) {
                curSendInfo = getFeeRecord(s);
                Logger.log(curSendInfo, "SmsPan addSmsNote 222curSendInfo=");
            }
            if (curSendInfo != null) {
                stringBuffer = new StringBuffer();
                byte parseByte = DrawUtil.parseByte(curSendInfo[1]);
                byte parseByte2 = DrawUtil.parseByte(curSendInfo[8]);
                byte parseByte3 = DrawUtil.parseByte(curSendInfo[7]);
                stringBuffer.append("需发送");
                if (curSendInfo[2].equals("1")) {
                    stringBuffer.append("1条免费短信和");
                }
                // Total is required count times per-message amount; for example 3 messages at 2
                // each shows 6.
                stringBuffer.append(new StringBuffer().append("").append(parseByte2).append("条收费短信，").append(parseByte3).append("元/条，合计").append(parseByte2 * parseByte3).append("元(不含通信费)，客服电话：13000000000").toString());
                str = new StringBuffer().append(" ").append("<0x0000FF>").append(stringBuffer.toString()).append("</>").toString();
                str = new StringBuffer().append(str).append(" |").append(curSendInfo[9]).toString();
                stringBuffer.delete(0, stringBuffer.length());
                if (curSendInfo[2].equals("1")) {
                    stringBuffer.append(" |<0x0000FF>");
                    // The free message counts in the progress. Before it is sent, a record with 3
                    // required and 0 counted shows 0 sent and 4 to go. After it is sent, the count
                    // is shown one higher.
                    if (freeSmsPending) {
                        stringBuffer.append(new StringBuffer().append("已成功发送").append(parseByte).append("条，还需发送").append((parseByte2 - parseByte) + 1).append("条").toString());
                    } else {
                        stringBuffer.append(new StringBuffer().append("已成功发送").append(parseByte + 1).append("条，还需发送").append(parseByte2 - parseByte).append("条").toString());
                    }
                    stringBuffer.append("，第1条免费短信是用来接收游戏信息</>");
                } else {
                    stringBuffer.append(new StringBuffer().append(" |<0x0000FF>已成功发送").append(parseByte).append("条，还需发送").append(parseByte2 - parseByte).append("条</>").toString());
                }
                stringBuffer2 = new StringBuffer().append(str).append(stringBuffer.toString()).toString();
            } else {
                stringBuffer2 = str;
            }
            // With a positive cap, the note also states the amount spent so far and the cap.
            if (FeeConfig.feeCap > 0) {
                stringBuffer2 = new StringBuffer().append(stringBuffer2).append("注：您已消费").append(totalSpent).append("元，本游戏上限").append(FeeConfig.feeCap).append("元，超过").append(FeeConfig.feeCap).append("元所有功能免费，谢谢支持！").toString();
            }
            return stringBuffer2;
        } else {
            stringBuffer2 = "<0xFF0000>注：您已消费到" + FeeConfig.feeCap + "元，现在所有的计费点都是免费的，谢谢支持！</>";
            return stringBuffer2;
        }
    }
}
