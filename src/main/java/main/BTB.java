package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ScoreStore;

/**
 * The MIDlet. It loads record 1 (progress and scores) before the canvas is built, saves it on
 * quit, and owns the forms the canvas shows: the leaderboard name and the editor's size and step
 * values, which are written back before the canvas is shown again.
 */
public final class BTB extends MIDlet implements CommandListener {
    public static BTB instance = null;
    public Display dis = null;
    public GameCanvas bc = null;

    public Form formTopScore = new Form("排行榜");
    public TextField tfTopScore = new TextField("姓名", "", 8, TextField.ANY);

    public Form formCreateSize = new Form("X Y W H R");
    public TextField tfCreateX = new TextField("X:", "", 4, TextField.NUMERIC);
    public TextField tfCreateY = new TextField("Y:", "", 4, TextField.NUMERIC);
    public TextField tfCreateW = new TextField("W:", "", 4, TextField.NUMERIC);
    public TextField tfCreateH = new TextField("H:", "", 4, TextField.NUMERIC);
    public TextField tfCreateR = new TextField("R:", "", 4, TextField.NUMERIC);

    public Form formCreateStep = new Form("Step M cut");
    public TextField tfCreateStep = new TextField("Step:", "", 4, TextField.NUMERIC);
    public TextField tfCreateM = new TextField("M:", "", 6, TextField.NUMERIC);
    public TextField tfCreateC = new TextField("cut:", "", 2, TextField.NUMERIC);

    private final Command okCommand = new Command("确定", Command.OK, 1);

    public BTB() {
        formTopScore.append(tfTopScore);
        formCreateStep.append(tfCreateStep);
        formCreateStep.append(tfCreateM);
        formCreateStep.append(tfCreateC);
        formTopScore.addCommand(okCommand);
        formCreateSize.addCommand(okCommand);
        formCreateStep.addCommand(okCommand);
        formTopScore.setCommandListener(this);
        formCreateSize.setCommandListener(this);
        formCreateStep.setCommandListener(this);
    }

    protected void startApp() {
        if (bc == null) {
            instance = this;
            dis = Display.getDisplay(this);
            new ScoreStore();
            bc = new GameCanvas(this);
        }
        // The main menu draws its sliding sheet only while the MIDlet runs.
        bc.running = true;
        dis.setCurrent(bc);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Saves progress, stars, editor flags and the leaderboard (record 1), then ends the MIDlet. */
    public static void quitApp() {
        ScoreStore.saveRecord(1);
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /** OK on a form: its values go where the canvas reads them, then the canvas comes back. */
    public void commandAction(Command c, Displayable d) {
        if (d == formTopScore) {
            bc.recordScore();
        } else if (d == formCreateSize) {
            // The canvas appends the fields again on every '#', so the form is emptied here.
            bc.defaultLayout[0] = Integer.parseInt(tfCreateX.getString());
            bc.defaultLayout[1] = Integer.parseInt(tfCreateY.getString());
            if (formCreateSize.size() == 4) {
                bc.defaultLayout[2] = Integer.parseInt(tfCreateW.getString());
                bc.defaultLayout[3] = Integer.parseInt(tfCreateH.getString());
            } else if (formCreateSize.size() == 3) {
                bc.defaultLayout[2] = Integer.parseInt(tfCreateR.getString());
            }
            formCreateSize.deleteAll();
        } else {
            bc.defaultLayout[5] = Integer.parseInt(tfCreateStep.getString());
            bc.defaultLayout[4] = Integer.parseInt(tfCreateM.getString());
            bc.defaultLayout[6] = Integer.parseInt(tfCreateC.getString());
        }
        dis.setCurrent(bc);
    }
}
