/*
 * Saves and loads game progress in an RMS record store that is opened once into a static field.
 * Record 1 holds the slot flags, stars and completion per item, the time limit and the score
 * table. Records 2 to 8 each hold one editor slot: two level grids, optional ball, star and goal
 * positions, and the cut count. saveRecord and loadRecord (through readSlot for slots) write and
 * read the same field order, so a change to one must be matched in the other. The constructor
 * opens or creates the store and loads record 1 once anything has been saved.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {

    public static RecordStore recordStore = null;

    public ScoreStore() {
        // The default time limit is set first, so a store that has never been written keeps it.
        GameCanvas.timeLimit = 500900L;
        if (recordStore == null) {
            try {
                // Opening with createIfNecessary false throws when no store exists yet, and the
                // second attempt creates it.
                recordStore = RecordStore.openRecordStore(
                        "Score.btb", false);
            } catch (final Exception ex) {
                try {
                    recordStore = RecordStore.openRecordStore(
                            "Score.btb", true);
                } catch (final Exception ex1) {
                    System.out.println("RecordStore ERROR");
                }
            }
        }

        try {
            // Version 0 is treated as a store with no records yet, the same test saveRecord uses
            // before creating its eight records.
            final int ver = recordStore.getVersion();
            if (ver != 0) {
                loadRecord(1);
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void loadRecord(final int cate) {
        ByteArrayInputStream byteIn = null;
        DataInputStream in = null;

        try {
            // Record ids in a record store start at 1, matching cate.
            byteIn = new ByteArrayInputStream(recordStore.getRecord(cate));
            in = new DataInputStream(byteIn);

            if (cate == 1) {
                // Three flags per slot for seven slots, read in the same order saveRecord writes
                // them.
                for (int k = 0; k < 7; k++) {
                    UiUtil.slotSaved[k] = in.readBoolean();
                    UiUtil.slotTested[k] = in.readBoolean();
                    UiUtil.slotUploaded[k] = in.readBoolean();
                }

                for (int k = 0; k < GameCanvas.MAX_ITEMS; k++) {
                    UiUtil.starsEarned[k] = in.readByte();
                    UiUtil.levelsDone[k] = in.readBoolean();
                }

                // saveRecord stores the long timeLimit as an int, so it is read back with readInt.
                GameCanvas.timeLimit = in.readInt();

                GameCanvas.scoreCount = in.readInt();
                GameCanvas.currentScore = in.readInt();

                // scoreCount pairs of a UTF label and an int score follow; scoreLabels and
                // bestScores must hold at least scoreCount entries.
                if (GameCanvas.scoreCount > 0) {
                    for (int k = 0; k < GameCanvas.scoreCount; k++) {
                        GameCanvas.scoreLabels[k] = in.readUTF();
                        GameCanvas.bestScores[k] = in.readInt();
                    }
                }
            } else if (cate >= 2 && cate <= 8) {
                // Records 2 to 8 share one layout, read by readSlot; any other id reads nothing.
                readSlot(in);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                byteIn.close();
                in.close();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads one editor slot body (the layout of records 2..8) into the UiUtil level tables.
     * RmsStore.selectRecord reads stored stages, which use the same layout, through it too.
     */
    static final void readSlot(final DataInputStream in) throws IOException {
        // Row counts and row lengths are single signed bytes, so each is at most 127; the first
        // grid's row count also goes into counter 2.
        final byte size0 = in.readByte();
        UiUtil.levelGridCopy = new short[size0][];
        GameCanvas.counters[2] = size0;

        for (int i = 0; i < size0; i++) {
            final int size1 = in.readByte();
            UiUtil.levelGridCopy[i] = new short[size1];
            for (int j = 0; j < size1; j++) {
                UiUtil.levelGridCopy[i][j] = in.readShort();
            }
        }

        final int size2 = in.readByte();
        UiUtil.levelGrid = new short[size2][];
        for (int i = 0; i < size2; i++) {
            final int size3 = in.readByte();
            UiUtil.levelGrid[i] = new short[size3];
            for (int j = 0; j < size3; j++) {
                UiUtil.levelGrid[i][j] = in.readShort();

                // Column 3 of each levelGrid row is checked as it is read: 4 bumps counter 0 and 5
                // bumps counter 1, e.g. rows with 4, 5, 4 add 2 and 1. The counters are added to,
                // not reset, here.
                if (j == 3) {
                    if (UiUtil.levelGrid[i][3] == 4) {
                        GameCanvas.counters[0]++;
                    } else if (UiUtil.levelGrid[i][3] == 5) {
                        GameCanvas.counters[1]++;
                    }
                }
            }
        }

        // Three optional pairs in fixed order: the ball, star and goal positions, each
        // behind a presence flag that sets counters 4, 6 and 5.
        final boolean b3 = in.readBoolean();
        if (b3) {
            UiUtil.ballPosition[0] = in.readShort();
            UiUtil.ballPosition[1] = in.readShort();
            GameCanvas.counters[4] = 1;
        }

        final boolean b4 = in.readBoolean();
        if (b4) {
            UiUtil.starPosition[0] = in.readShort();
            UiUtil.starPosition[1] = in.readShort();
            GameCanvas.counters[6] = 1;
        }

        final boolean b5 = in.readBoolean();
        if (b5) {
            UiUtil.goalPosition[0] = in.readShort();
            UiUtil.goalPosition[1] = in.readShort();
            GameCanvas.counters[5] = 1;
        }

        // pieceGrid is not stored, so every slot load resets it to an empty array.
        UiUtil.pieceGrid = new short[0][];
        UiUtil.cutCount = in.readShort();
    }

    public static final boolean saveRecord(final int cate) {
        int size0 = 0;
        int size1 = 0;
        int size2 = 0;
        ByteArrayOutputStream byteOut = null;
        DataOutputStream out = null;

        try {
            byteOut = new ByteArrayOutputStream();
            out = new DataOutputStream(byteOut);

            if (cate == 1) {
                for (int k = 0; k < 7; k++) {
                    out.writeBoolean(UiUtil.slotSaved[k]);
                    out.writeBoolean(UiUtil.slotTested[k]);
                    out.writeBoolean(UiUtil.slotUploaded[k]);
                }

                for (int k = 0; k < GameCanvas.MAX_ITEMS; k++) {
                    out.writeByte(UiUtil.starsEarned[k]);
                    out.writeBoolean(UiUtil.levelsDone[k]);
                }

                // The cast keeps only the low 32 bits of timeLimit, to match readInt on load.
                out.writeInt((int) GameCanvas.timeLimit);

                out.writeInt(GameCanvas.scoreCount);
                out.writeInt(GameCanvas.currentScore);

                for (int k = 0; k < GameCanvas.scoreCount; k++) {
                    out.writeUTF(GameCanvas.scoreLabels[k]);
                    out.writeInt(GameCanvas.bestScores[k]);
                }
            } else if (cate >= 2 && cate <= 8) {

                final int size00 = UiUtil.levelGridCopy.length;
                // Lengths are written as single bytes, so each row count and row length must stay
                // within 0 to 127 for readSlot to read them back.
                out.writeByte((byte) size00);

                for (int i = 0; i < size00; i++) {
                    out.writeByte((byte) (UiUtil.levelGridCopy[i].length));
                    for (int j = 0; j < UiUtil.levelGridCopy[i].length; j++) {
                        out.writeShort(UiUtil.levelGridCopy[i][j]);
                    }
                }

                final int size01 = UiUtil.levelGrid.length;
                out.writeByte((byte) size01);
                for (int i = 0; i < size01; i++) {
                    final int size02 = UiUtil.levelGrid[i].length;
                    out.writeByte((byte) size02);
                    for (int j = 0; j < size02; j++) {
                        out.writeShort(UiUtil.levelGrid[i][j]);
                    }
                }

                // Each position pair is written only when its counter is nonzero, behind a flag
                // and in the ball, star, goal order that readSlot expects.
                size0 = GameCanvas.counters[4];

                if (size0 == 0) {
                    out.writeBoolean(false);
                } else {
                    out.writeBoolean(true);
                    out.writeShort(UiUtil.ballPosition[0]);
                    out.writeShort(UiUtil.ballPosition[1]);
                }

                size1 = GameCanvas.counters[6];
                if (size1 == 0) {
                    out.writeBoolean(false);
                } else {
                    out.writeBoolean(true);
                    out.writeShort(UiUtil.starPosition[0]);
                    out.writeShort(UiUtil.starPosition[1]);
                }
                size2 = GameCanvas.counters[5];
                if (size2 == 0) {
                    out.writeBoolean(false);
                } else {
                    out.writeBoolean(true);
                    out.writeShort(UiUtil.goalPosition[0]);
                    out.writeShort(UiUtil.goalPosition[1]);
                }

                out.writeShort(UiUtil.cutCount);
            }
            final byte[] bArray = byteOut.toByteArray();
            final int ver = recordStore.getVersion();
            // In a store with no records, eight empty records are added first, taking ids 1 to 8
            // in turn, so that setRecord has an id to write for any cate.
            if (ver == 0) {
                for (int i = 0; i < 8; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
            }

            // setRecord replaces the bytes of record cate; any exception before this point makes
            // the method return false.
            recordStore.setRecord(cate, bArray, 0, bArray.length);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                byteOut.close();
                out.close();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        return true;
    }
}
