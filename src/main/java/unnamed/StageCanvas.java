/*
 * Draws and drives the stage browsing screens: a pause screen (screenState 18), an online list
 * (20) and a stored-stage list (21). The online list steps through menuState from difficulty and
 * sort choice to a fetched list and a download preview. The stored-stage list steps through
 * playState from list to preview, play and voting. keyPressed only records a key; the thread
 * started by the constructor runs run(), which, once repaintFlag is raised, hands the key each
 * frame to handleOnlineKey or handleLocalKey and repaints. Saving writes one RmsStore record,
 * which loadStages splits back into the shared static lists.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.BTB;

/**
 * Implements Runnable so that the canvas's own thread, not the key callback, performs key actions,
 * network requests and screen switches.
 */
public final class StageCanvas extends Canvas implements Runnable {

    // ==================== 全局游戏画布引用 ====================
    public GameCanvas game = null;

    /**
     * Starts the frame thread at once; the loop only sleeps until requestRepaint, or a key on the
     * pause screen, raises repaintFlag.
     */
    public StageCanvas(GameCanvas game) {
        this.game = game;
        setFullScreenMode(true);
        pageOffset = 0;
        saveAlert = new Alert("保存结果");
        saveAlert.setTimeout(1500);
        gameStopped = false;
        // repaintFlag and gameStopped are static, so constructing a canvas resets them for every
        // instance.
        repaintFlag = false;
        gameThread = new Thread(this);
        gameThread.start();
    }

    // ==================== 绘制请求机制 ====================
    private int lastKey = 0;
    /**
     * Screen state that any key on the pause screen (18) returns to.
     */
    private byte resumeScreenState = 0;
    private Alert saveAlert = null;
    /**
     * Raised just before a stored stage is played from the local preview, and lowered when the
     * online difficulty screen returns to the main menu.
     */
    public static boolean playingStoredStage = false;
    /**
     * Once raised, the run loop handles the stored key and repaints on every frame, not just after
     * key presses. Only the constructor and clearRepaint lower it, and clearRepaint runs when this
     * canvas hands the display to another screen.
     */
    private static boolean repaintFlag = false;

    /**
     * Wakes the run loop for this canvas; each call also adds one to GameCanvas.totalStars.
     */
    public final void requestRepaint() {
        GameCanvas.totalStars++;
        repaintFlag = true;
    }

    private static void clearRepaint() {
        repaintFlag = false;
    }

    // ==================== 难度选择状态 ====================
    private static final String[] difficultyNames = {"易", "难"};
    /**
     * One x,y point per entry of difficultyNames, matched by index; sortPositions and
     * listPositions follow the same pattern.
     */
    private static final int[][] difficultyPositions = {{120, 120}, {120, 160}};
    private int difficultyIndex; // 0=易, 1=难

    // ==================== 排列方式选择状态 ====================
    private static final String[] sortNames = {"时间", "下载量", "推荐"};
    private static final int[][] sortPositions = {{120, 100}, {120, 140}, {120, 180}};
    private int sortIndex; // 0=时间, 1=下载量, 2=推荐

    // ==================== 关卡列表状态 ====================
    public static String[] stageNames;
    public static String[] uploaderNames;
    public static int[] pointNos;
    /**
     * Nine row positions, 30 pixels apart, one per visible list row. The uploader column is drawn
     * 120 pixels to the right of each. pageSize must not exceed this count, or the page loop
     * indexes past the array.
     */
    private static final int[][] listPositions = {{60, 60}, {60, 90}, {60, 120}, {60, 150}, {60, 180}, {60, 210}, {60, 240}, {60, 270}, {60, 300}};
    /**
     * Row within the visible page, so the chosen stage is pageOffset + selectedRow. On a list that
     * fits one page, pageOffset stays 0 and the two are equal.
     */
    private static int selectedRow;
    /**
     * Rows per page, shared by both lists.
     */
    public static int pageSize = 9;
    /**
     * Number of entries in the shown list. loadStages sets it from the store; for the online list
     * it is set outside this class.
     */
    public static int stageCount;
    /**
     * Index of the stage drawn on the first row. Single-step scrolling can leave it at any value,
     * not only a multiple of pageSize.
     */
    private static int pageOffset;

    // ==================== 关卡预览和评论状态 ====================
    private static String selectedStageName;
    private static String selectedUploader;
    /**
     * Description of the chosen stage. It stays null until a download answers, which blocks saving
     * and hides the preview text.
     */
    public static String selectedComment;

    // ==================== 关卡数据存储 ====================
    public static byte[] stageData;

    // ==================== 线程控制 ====================
    private Thread gameThread = null;
    private static boolean gameStopped;

    // ==================== 帧率控制 ====================
    private long frameStartTime = 0L;
    private long frameElapsedTime = 0L;

    // ==================== 预览组件 ====================
    private TextPanel preview;

    // ==================== RMS存储管理 ====================
    private RmsStore stageStore = new RmsStore("stageStore");

    // ==================== RMS关卡缓存 ====================
    public byte[][] stageBodies;
    private String[] stageComments;

    /**
     * Reloads the local list from every stored record. With no records it sets stageCount to 0 and
     * returns false, leaving the old arrays in place; otherwise it replaces all five arrays.
     * Example: record [7,'A','&','B','&','C','&','7',d0,d1] gives name A, uploader B, description
     * C, number 7 and a two-byte body.
     */
    public final boolean loadStages() {
        System.out.println(new StringBuffer().append("rmstable=").append(stageStore).toString());
        ObjectArray allBytes = stageStore.loadAll();
        // A null result from loadAll counts as an empty store.
        int size = allBytes != null ? allBytes.size : 0;
        stageCount = size;
        if (stageCount == 0) {
            System.out.println("rms中没有关卡");
            return false;
        } else {
            stageNames = new String[size];
            uploaderNames = new String[size];
            stageComments = new String[size];
            stagePointNos = new int[size];
            stageBodies = new byte[size][];

            for (int i = 0; i < size; ++i) {
                // 记录格式: 首字节为头部长度, 头部为 "名称&上传者&描述&编号", 其后为关卡数据
                byte[] bytes = (byte[]) allBytes.get(i);
                // The header length is read as an unsigned byte, so headers of 0 to 255 bytes
                // load. handleOnlineKey writes this byte by casting the header length.
                int nameLen = bytes[0] & 0xFF;
                byte[] nameBytes = new byte[nameLen];
                // Body length is the record length minus the length byte and the header. A record
                // shorter than 1 + header length makes this negative and throws
                // NegativeArraySizeException.
                stageBodies[i] = new byte[bytes.length - 1 - nameLen];
                System.arraycopy(bytes, 1, nameBytes, 0, nameLen);
                System.arraycopy(bytes, 1 + nameLen, stageBodies[i], 0, bytes.length - 1 - nameLen);

                try {
                    String str = new String(nameBytes, "UTF-8");
                    // Fields are split at the first two '&' characters and the last one, so name
                    // and uploader must not contain '&'; everything after the last one is the
                    // number. A header with fewer than three '&' makes substring throw, and a
                    // non-numeric number makes Integer.valueOf throw NumberFormatException;
                    // neither is caught here.
                    int firstDelimiter = str.indexOf("&");
                    int secondDelimiter = str.indexOf("&", firstDelimiter + 1);
                    int thirdDelimiter = str.lastIndexOf('&');
                    stageNames[i] = str.substring(0, firstDelimiter);
                    uploaderNames[i] = str.substring(firstDelimiter + 1, secondDelimiter);
                    stageComments[i] = str.substring(secondDelimiter + 1, thirdDelimiter);
                    stagePointNos[i] = Integer.valueOf(str.substring(thirdDelimiter + 1));
                } catch (UnsupportedEncodingException e) {
                    // Only an unsupported UTF-8 encoding is caught. That entry's strings then stay
                    // null and its number 0, while the loop goes on.
                    e.printStackTrace();
                }
            }

            return true;
        }
    }

    // ==================== 投票相关字段 ====================
    private int[] stagePointNos;          // 投票时提交的关卡编号

    /**
     * Chooses the screen by GameCanvas.screenState; states other than 18, 20 and 21 draw nothing
     * here.
     */
    public final void paint(Graphics g) {
        switch (GameCanvas.screenState) {
            case 18:
                UiUtil.fillRect(g, 0, 0, 240, 320, 0);
                UiUtil.drawOutlinedString(g, "暂停中", 120, 145, 33, 0, 16777215, UiUtil.fontBold16);
                UiUtil.drawString(g, "按任意键返回", 120, 175, 17, 16777215, UiUtil.fontSmall8);
                break;
            case 20:
                paintOnlineStages(g);
                break;
            case 21:
                paintLocalStages(g);
                break;
            default:
                break;
        }

    }

    /**
     * Draws the stored-stage list (playState 0) or the chosen stage's preview (playState 1).
     */
    private void paintLocalStages(Graphics g) {
        switch (playState) {
            case 0:
                // The list is skipped entirely until both name arrays exist.
                if (stageNames == null || uploaderNames == null) {
                    return;
                }

                UiUtil.fillRect(g, 0, 0, 240, 320, 0);
                UiUtil.drawString(g, "确定", 3, 317, 36, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "下载", 237, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "←", 100, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "→", 150, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "翻页", 120, 317, 33, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "关卡名称", 60, 30, 33, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "上传者名称", 180, 30, 33, 16776960, UiUtil.fontBold0);
                int stageCursor;
                int i;
                // When all stages fit on one page, the stage index doubles as the row index, since
                // pageOffset is 0 there. Otherwise stageCursor counts screen rows while i walks
                // the stage indexes. With 12 stages and pageOffset 3, rows 0 to 8 show stages 3 to
                // 11, and the highlight falls on stage selectedRow + 3.
                if (stageCount <= pageSize) {
                    for (stageCursor = pageOffset; stageCursor < stageCount; ++stageCursor) {
                        if (stageCursor == selectedRow) {
                            UiUtil.drawString(g, stageNames[stageCursor], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                            UiUtil.drawString(g, uploaderNames[stageCursor], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                        } else {
                            UiUtil.drawString(g, stageNames[stageCursor], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                            UiUtil.drawString(g, uploaderNames[stageCursor], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                        }
                    }
                } else {
                    stageCursor = 0;

                    for (i = pageOffset; i < pageOffset + pageSize; ++i) {
                        if (i < stageCount) {
                            if (i == selectedRow + pageOffset) {
                                UiUtil.drawString(g, stageNames[i], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                                UiUtil.drawString(g, uploaderNames[i], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                            } else {
                                UiUtil.drawString(g, stageNames[i], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                                UiUtil.drawString(g, uploaderNames[i], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                            }
                        }

                        // Advanced even past the end of the list, so each stage keeps its row.
                        ++stageCursor;
                    }
                }

                return;
            case 1:
                UiUtil.fillRect(g, 0, 0, 240, 320, 0);
                UiUtil.drawString(g, "试玩", 3, 317, 36, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "返回", 237, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, selectedStageName, 110, 30, 36, 15195251, UiUtil.fontBold16);
                UiUtil.drawString(g, selectedUploader, 200, 60, 40, 15195251, UiUtil.fontBold16);
                UiUtil.drawRect(g, 40, 90, 160, 130, 11591910);
                // The panel's text is set again from selectedComment on every paint.
                if (selectedComment != null) {
                    preview.setText(selectedComment);
                    preview.paint(g);
                }

                UiUtil.drawString(g, "顶", 120, 290, 36, 15195251, UiUtil.fontBold0);
                UiUtil.drawString(g, "↑", 100, 290, 36, 15195251, UiUtil.fontLarge);
                UiUtil.drawString(g, "踩", 120, 310, 36, 15195251, UiUtil.fontBold0);
                UiUtil.drawString(g, "↓", 100, 310, 36, 15195251, UiUtil.fontLarge);
        }

    }

    // ==================== 主菜单状态 ====================
    // 0: 难度选择, 1: 排列方式选择, 2: 在线关卡列表, 4: 下载确认
    public byte menuState;

    // 本地关卡界面状态: 0: 关卡列表, 1: 关卡预览
    public byte playState;

    /**
     * Draws the online screen for the current menuState: difficulty choice, sort choice, the
     * fetched list or the download preview. The list in menuState 2 follows the same paging layout
     * as the stored list.
     */
    private void paintOnlineStages(Graphics g) {
        switch (menuState) {
            case 0:
                UiUtil.fillRect(g, 0, 0, 240, 320, 0);
                UiUtil.drawOutlinedString(g, "关卡难度", 120, 20, 17, 0, 16777215, UiUtil.fontBold16);
                int difficultyCursor;
                for (difficultyCursor = 0; difficultyCursor < difficultyNames.length; ++difficultyCursor) {
                    // The entry at difficultyIndex gets the highlight colour; sortIndex works the
                    // same way below.
                    if (difficultyCursor == difficultyIndex) {
                        UiUtil.drawString(g, difficultyNames[difficultyCursor], difficultyPositions[difficultyCursor][0], difficultyPositions[difficultyCursor][1], 33, 16711680, UiUtil.fontBold16);
                    } else {
                        UiUtil.drawString(g, difficultyNames[difficultyCursor], difficultyPositions[difficultyCursor][0], difficultyPositions[difficultyCursor][1], 33, 16776960, UiUtil.fontBold16);
                    }
                }
                UiUtil.drawString(g, "确定", 3, 317, 36, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "返回", 237, 317, 40, 16776960, UiUtil.fontBold0);
                break;
            case 1:
                UiUtil.fillRect(g, 0, 0, 240, 320, 0);
                UiUtil.drawOutlinedString(g, "排列方式", 120, 20, 17, 0, 16777215, UiUtil.fontBold16);
                int sortCursor;
                for (sortCursor = 0; sortCursor < sortNames.length; ++sortCursor) {
                    if (sortCursor == sortIndex) {
                        UiUtil.drawString(g, sortNames[sortCursor], sortPositions[sortCursor][0], sortPositions[sortCursor][1], 33, 16711680, UiUtil.fontBold16);
                    } else {
                        UiUtil.drawString(g, sortNames[sortCursor], sortPositions[sortCursor][0], sortPositions[sortCursor][1], 33, 16776960, UiUtil.fontBold16);
                    }
                }
                UiUtil.drawString(g, "确定", 3, 317, 36, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "返回", 237, 317, 40, 16776960, UiUtil.fontBold0);
                break;
            case 2:
                if (stageNames == null || uploaderNames == null) {
                    return;
                }

                UiUtil.fillRect(g, 0, 0, 240, 320, 0);
                UiUtil.drawString(g, "确定", 3, 317, 36, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "返回", 237, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "←", 100, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "→", 150, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "翻页", 120, 317, 33, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "关卡名称", 60, 30, 33, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "上传者名称", 180, 30, 33, 16776960, UiUtil.fontBold0);
                int stageCursor;
                int i;
                if (stageCount <= pageSize) {
                    for (stageCursor = pageOffset; stageCursor < stageCount; ++stageCursor) {
                        if (stageCursor == selectedRow) {
                            UiUtil.drawString(g, stageNames[stageCursor], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                            UiUtil.drawString(g, uploaderNames[stageCursor], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                        } else {
                            UiUtil.drawString(g, stageNames[stageCursor], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                            UiUtil.drawString(g, uploaderNames[stageCursor], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                        }
                    }
                } else {
                    stageCursor = 0;

                    for (i = pageOffset; i < pageOffset + pageSize; ++i) {
                        if (i < stageCount) {
                            if (i == selectedRow + pageOffset) {
                                UiUtil.drawString(g, stageNames[i], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                                UiUtil.drawString(g, uploaderNames[i], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16711680, UiUtil.fontBold16);
                            } else {
                                UiUtil.drawString(g, stageNames[i], listPositions[stageCursor][0], listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                                UiUtil.drawString(g, uploaderNames[i], listPositions[stageCursor][0] + 120, listPositions[stageCursor][1], 33, 16776960, UiUtil.fontBold16);
                            }
                        }

                        ++stageCursor;
                    }
                }

                return;
            // Shown after a stage is chosen online; the description box fills in once the
            // download's answer sets selectedComment.
            case 4:
                UiUtil.fillRect(g, 0, 0, 240, 320, 0);
                UiUtil.drawString(g, "保存", 3, 317, 36, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, "返回", 237, 317, 40, 16776960, UiUtil.fontBold0);
                UiUtil.drawString(g, selectedStageName, 110, 30, 36, 15195251, UiUtil.fontBold16);
                UiUtil.drawString(g, selectedUploader, 200, 60, 40, 15195251, UiUtil.fontBold16);
                UiUtil.drawRect(g, 40, 90, 160, 130, 11591910);
                if (selectedComment != null) {
                    preview.setText(selectedComment);
                    preview.paint(g);
                }
        }

    }

    // ==================== 按键统一处理方法 ====================
    // 根据 screenState 和 menuState 将 lastKey 分发到不同的处理逻辑
    // ==================== 按键回调 ====================
    public final void keyPressed(int keyCode) {
        // Only the pause screen reacts at once: any key returns to the state held in
        // resumeScreenState and raises repaintFlag. Other keys are only stored and are handled when
        // the run loop next sees repaintFlag set; a newer key overwrites one not yet handled.
        KeyFlags.removeFlag(keyCode);
        lastKey = keyCode;
        if (GameCanvas.screenState == 18) {
            lastKey = 0;
            GameCanvas.screenState = resumeScreenState;
            repaintFlag = true;
        }

    }

    /**
     * Acts on lastKey for the online screens. Across menuStates -7 goes back and -6 confirms; -5
     * confirms everywhere except the download preview. -2 and -1 move the highlight, and -4 and -3
     * page the list.
     */
    private void handleOnlineKey() {
        switch (menuState) {
            case 0:
                switch (lastKey) {
                    // The repaint flag is cleared before the display changes, so the run loop
                    // stops handling keys for this canvas; leaving for the main menu ends stored
                    // stage play, so built-in levels load their own data again.
                    case -7:
                        clearRepaint();
                        playingStoredStage = false;
                        game.handleKey((byte) 1);
                        BTB.instance.dis.setCurrent(BTB.instance.bc);
                        break;
                    case -6:
                    case -5:
                        menuState = 1;
                    case -4:
                    case -3:
                    default:
                        break;
                    case -2:
                        // Adding the array length before the modulo keeps the result non-negative.
                        // From the last entry (1) it gives (1+1+2)%2 = 0, wrapping to the first.
                        difficultyIndex = difficultyIndex + 1 + difficultyNames.length;
                        difficultyIndex %= difficultyNames.length;
                        break;
                    case -1:
                        // From 0 this gives (0-1+2)%2 = 1, wrapping to the last entry.
                        difficultyIndex = difficultyIndex - 1 + difficultyNames.length;
                        difficultyIndex %= difficultyNames.length;
                        break;
                }
                break;
            case 1:
                String url = null;
                switch (lastKey) {
                    case -7:
                        menuState = 0;
                        break;
                    case -6:
                    case -5:
                        // The query sends difficulty 0 or 1, a 1-based sort order (sortIndex + 1)
                        // and 50 stages per request. Results come back through HttpTask, and the
                        // list screen draws nothing and takes no OK until stageNames is set again.
                        url = new StringBuffer().append("http://levels.example/physics/out/interface.action?method=query&pointType=").append(difficultyIndex).append("&pointSearch=").append(sortIndex + 1).append("&pageSize=").append(50).append("&appId=").append(1).toString();
                        stageNames = null;
                        new HttpTask(url, 0);
                        menuState = 2;
                        // The preview panel is made here because the download screen in menuState
                        // 4 paints it without creating one.
                        preview = new TextPanel(UiUtil.fontLarge, 11591910, 40, 90, 160, 130);
                    case -4:
                    case -3:
                    default:
                        break;
                    case -2:
                        // Same wrap as for difficulty, with three entries: from 2 it gives
                        // (2+1+3)%3 = 0.
                        sortIndex = sortIndex + 1 + sortNames.length;
                        sortIndex %= sortNames.length;
                        break;
                    case -1:
                        // From 0 this gives (0-1+3)%3 = 2.
                        sortIndex = sortIndex - 1 + sortNames.length;
                        sortIndex %= sortNames.length;
                }
                break;
            case 2:
                switch (lastKey) {
                    case -7:
                        // Back to the sort screen. The list starts on its first page again and its
                        // arrays are dropped, so the next query begins empty.
                        menuState = 1;
                        pageOffset = selectedRow = 0;
                        stageNames = null;
                        pointNos = null;
                        uploaderNames = null;
                        break;
                    case -6:
                    case -5:
                        if (stageNames == null || stageCount == 0) {
                            return;
                        }

                        // The selected stage is pageOffset + selectedRow. Its data is fetched with
                        // getPoint, and the name and uploader are kept for the preview and for the
                        // saved record header. The description is dropped until the answer sets
                        // it, after the data.
                        String url2 = new StringBuffer().append("http://levels.example/physics/out/interface.action?method=getPoint&pointNo=").append(pointNos[pageOffset + selectedRow]).toString();
                        selectedComment = null;
                        new HttpTask(url2, 3);
                        selectedStageName = stageNames[pageOffset + selectedRow];
                        selectedUploader = uploaderNames[pageOffset + selectedRow];
                        menuState = 4;
                        break;
                    case -4:
                        selectedRow = 0;
                        // A page turn happens only when stages remain beyond this page. With 20
                        // stages pageOffset moves 0 → 9 → 18 and then stops, and the last page
                        // shows stages 18 and 19.
                        if (pageOffset <= stageCount - pageSize - 1) {
                            pageOffset += pageSize;
                        }
                        break;
                    case -3:
                        selectedRow = 0;
                        // Goes back a page, clamped at 0. If single steps have left pageOffset at
                        // 5, this lands on 0 rather than -4.
                        if (pageOffset >= pageSize) {
                            pageOffset -= pageSize;
                        } else {
                            pageOffset = 0;
                        }
                        break;
                    case -2:
                        // On a long list, moving down from the bottom row scrolls the window by
                        // one while the highlight stays on that row; with 12 stages pageOffset can
                        // reach 3, showing stages 3 to 11. On a short list the row just increases,
                        // clamped to the last stage.
                        if (stageCount > pageSize) {
                            if (selectedRow == pageSize - 1) {
                                if (pageOffset < stageCount - pageSize) {
                                    ++pageOffset;
                                }
                            } else if (selectedRow + pageOffset < stageCount - 1) {
                                ++selectedRow;
                            }
                        } else {
                            ++selectedRow;
                            if (selectedRow >= stageCount - 1) {
                                selectedRow = stageCount - 1;
                            }
                        }
                        break;
                    case -1:
                        // Moving up scrolls the window back first and moves the highlight only
                        // once pageOffset is 0. On a scrolled page the highlighted row stays put
                        // while the stages shift under it.
                        if (pageOffset > 0) {
                            --pageOffset;
                        } else if (selectedRow > 0) {
                            --selectedRow;
                        }
                }
                break;
            case 4:
                switch (lastKey) {
                    case -7:
                        // Back to the list. pageOffset and selectedRow are kept, so the same stage
                        // stays highlighted.
                        menuState = 2;
                        break;
                    // Only -6 saves here; -5 falls to the default and does nothing.
                    case -6:
                        // Save waits for the download's answer; a failed one (no data) fails.
                        if (selectedComment == null) {
                            return;
                        }

                        // The header uses the same "name&uploader&description&number" layout, in
                        // UTF-8, that loadStages parses, with the downloaded stage data after it.
                        byte[] bytes = null;
                        try {
                            bytes = new StringBuffer().append(selectedStageName).append("&").append(selectedUploader).append("&").append(selectedComment).append("&").append(pointNos[pageOffset + selectedRow]).toString().getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Record size is the length byte plus the header plus the data. A 7-byte
                        // header and 100 bytes of data give a 108-byte record starting with 7.
                        byte[] bytes2 = new byte[stageData.length + bytes.length + 1];
                        // The header length is stored in one byte and read back unsigned, so the
                        // header must stay within 255 bytes to load again.
                        bytes2[0] = (byte) bytes.length;
                        System.arraycopy(bytes, 0, bytes2, 1, bytes.length);
                        System.arraycopy(stageData, 0, bytes2, bytes.length + 1, stageData.length);
                        // Empty stage data counts as a failed save, and the short-circuit means
                        // nothing is written to the store in that case.
                        boolean success = stageData.length > 0 && stageStore.addRecord(bytes2);
                        // The store is closed after the save, whether or not it succeeded.
                        stageStore.close();
                        if (success) {
                            saveAlert.setString("保存成功");
                        } else {
                            saveAlert.setString("保存失败");
                        }

                        // The alert shows the result for 1500 ms, then the display returns to
                        // this canvas.
                        BTB.instance.dis.setCurrent(saveAlert, BTB.instance.bc.stageCanvas);
                        // Full-screen mode is set again on the canvas that the alert returns to.
                        BTB.instance.bc.stageCanvas.setFullScreenMode(true);
                    default:
                        break;
                }
        }

    }

    /**
     * Acts on lastKey for the stored-stage screens. The list (playState 0) selects, pages, deletes
     * or leaves for the online screens; the preview (playState 1) plays the stage, votes or
     * returns.
     */
    private void handleLocalKey() {
        switch (playState) {
            case 0:
                switch (lastKey) {
                    case -7:
                        // The bottom-right label on this list leads to the online screens, whose
                        // list then starts on its first page, as it does after its own back key.
                        pageOffset = selectedRow = 0;
                        GameCanvas.screenState = 20;
                        break;
                    case -6:
                    case -5:
                        // With no stored stages there is nothing to preview, so the key is
                        // ignored.
                        if (stageCount == 0) {
                            return;
                        }

                        selectedStageName = stageNames[pageOffset + selectedRow];
                        selectedUploader = uploaderNames[pageOffset + selectedRow];
                        // Unlike the online path, the description is already known from the record
                        // header, so the preview shows it at once.
                        selectedComment = stageComments[pageOffset + selectedRow];
                        preview = new TextPanel(UiUtil.fontLarge, 11591910, 40, 90, 160, 130);
                        playState = 1;
                        break;
                    // Paging and moving follow the same rules as the online list.
                    case -4:
                        selectedRow = 0;
                        if (pageOffset <= stageCount - pageSize - 1) {
                            pageOffset += pageSize;
                        }
                        break;
                    case -3:
                        selectedRow = 0;
                        if (pageOffset >= pageSize) {
                            pageOffset -= pageSize;
                        } else {
                            pageOffset = 0;
                        }
                        break;
                    case -2:
                        if (stageCount > pageSize) {
                            if (selectedRow == pageSize - 1) {
                                if (pageOffset < stageCount - pageSize) {
                                    ++pageOffset;
                                }
                            } else if (selectedRow + pageOffset < stageCount - 1) {
                                ++selectedRow;
                            }
                        } else {
                            ++selectedRow;
                            if (selectedRow >= stageCount - 1) {
                                selectedRow = stageCount - 1;
                            }
                        }
                        break;
                    case -1:
                        if (pageOffset > 0) {
                            --pageOffset;
                        } else if (selectedRow > 0) {
                            --selectedRow;
                        }
                    default:
                        break;
                    // 42 is Canvas.KEY_STAR; it removes the highlighted stage from the store and
                    // reloads the list from the top.
                    case 42:
                        if (stageCount > 0) {
                            stageStore.deleteRecord(pageOffset + selectedRow);
                            pageOffset = selectedRow = 0;
                            // If the deleted record was the last one, loadStages sets stageCount
                            // to 0 and the list shows only its headings.
                            loadStages();
                        }
                }
                break;
            case 1:
                String url = null;
                switch (lastKey) {
                    case -7:
                        // Back to the list; dropping preview means it is built again the next time
                        // the preview opens.
                        playState = 0;
                        preview = null;
                        break;
                    case -6:
                    case -5:
                        // The repaint flag is cleared so this canvas's loop goes idle, then the
                        // record is chosen and playingStoredStage is raised before the game canvas is
                        // shown and restarted.
                        clearRepaint();
                        RmsStore.selectRecord(pageOffset + selectedRow);
                        playingStoredStage = true;
                        BTB.instance.dis.setCurrent(game);
                        game.restart();
                    case -4:
                    case -3:
                    default:
                        break;
                    case -2:
                        // Votes use the number from the stage's own header: -2 sends pointEva 1
                        // and -1 sends pointEva 0, each as a separate request. The preview screen
                        // itself does not change.
                        url = new StringBuffer().append("http://levels.example/physics/out/interface.action?method=vote&pointNo=").append(stagePointNos[pageOffset + selectedRow]).append("&pointEva=").append(1).toString();
                        new HttpTask(url, 2);
                        break;
                    case -1:
                        url = new StringBuffer().append("http://levels.example/physics/out/interface.action?method=vote&pointNo=").append(stagePointNos[pageOffset + selectedRow]).append("&pointEva=").append(0).toString();
                        new HttpTask(url, 2);
                }
        }

    }

    /**
     * Called every frame while repaintFlag is raised. Clearing lastKey afterwards makes each key
     * act once. Frames with no new key pass 0, which matches no handled key, and keys on other
     * screen states are simply discarded.
     */
    private void dispatchKey() {
        switch (GameCanvas.screenState) {
            case 20:
                handleOnlineKey();
                break;
            case 21:
                handleLocalKey();
        }

        lastKey = 0;
    }

    /**
     * Frame loop aiming at 83 ms per frame, about 12 per second. If a frame's work took 20 ms it
     * sleeps 63 ms, and if it took 83 ms or more it sleeps 1 ms. It keeps cycling while
     * repaintFlag is low and then only skips the key and repaint step.
     */
    public final void run() {
        while (!gameStopped) {
            frameStartTime = System.currentTimeMillis();
            if (repaintFlag) {
                dispatchKey();
                repaint();
            }

            frameElapsedTime = System.currentTimeMillis() - frameStartTime;
            if (frameElapsedTime < 83L) {
                try {
                    Thread.sleep(83L - frameElapsedTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Repaints whenever the canvas is shown again, such as after the save alert, even while
     * repaintFlag is clear.
     */
    public final void showNotify() {
        repaint();
    }
}
