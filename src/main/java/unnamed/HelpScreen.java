package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.BTB;

/**
 * The upload form for the editor slot GameCanvas.selectedLevel: stage name, uploader,
 * description and difficulty. OK sends the slot's saved body (Score.btb record 2 + slot) to the
 * level server and returns to the game canvas; the upload finishes in the background and marks
 * the slot uploaded (UiUtil.slotUploaded) when the server accepts it. Back returns without
 * uploading.
 */
public final class HelpScreen implements CommandListener {

    public Displayable screen;
    // Downloaded stages are stored with a "name&uploader&description&number" header that must fit
    // in 255 bytes; the three texts are kept to 36 characters (108 bytes of UTF-8) in all.
    private final TextField nameField = new TextField("关卡名称", "", 8, TextField.ANY);
    private final TextField uploaderField = new TextField("上传者名称", "", 8, TextField.ANY);
    private final TextField descriptionField = new TextField("描述", "", 20, TextField.ANY);
    // Entry 0 is easy and 1 is hard, the pointType the browser's difficulty screen queries.
    private final ChoiceGroup difficultyChoice = new ChoiceGroup("关卡难度", Choice.EXCLUSIVE, new String[]{"易", "难"}, null);
    private final Command okCommand = new Command("确定", Command.OK, 1);
    private final Command backCommand = new Command("返回", Command.BACK, 1);

    public HelpScreen() {
        Form form = new Form("上传");
        form.append(nameField);
        form.append(uploaderField);
        form.append(descriptionField);
        form.append(difficultyChoice);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        screen = form;
    }

    /**
     * The texts go percent-encoded as UTF-8 and the body as hex, all in the query string of one
     * GET.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            try {
                byte[] body = ScoreStore.recordStore.getRecord(2 + GameCanvas.selectedLevel);
                String url = new StringBuffer().append("http://levels.example/physics/out/interface.action?method=upload&pointType=").append(difficultyChoice.getSelectedIndex()).append("&pointName=").append(hex(nameField.getString().getBytes("UTF-8"), "%")).append("&userName=").append(hex(uploaderField.getString().getBytes("UTF-8"), "%")).append("&pointDesc=").append(hex(descriptionField.getString().getBytes("UTF-8"), "%")).append("&pointData=").append(hex(body, "")).toString();
                new HttpTask(url, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BTB.instance.dis.setCurrent(BTB.instance.bc);
    }

    // Two lowercase hex digits a byte, each after prefix ("%" makes a URL escape of every byte).
    private static String hex(byte[] bytes, String prefix) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            sb.append(prefix).append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
