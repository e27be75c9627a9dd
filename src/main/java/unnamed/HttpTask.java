package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One GET to the level server on its own thread; the answer goes into StageCanvas's fields (or
 * UiUtil.slotUploaded for an upload) when it arrives.
 * <p>
 * Answers are UTF-8 text, one row per line, each line ending in '\n', fields split by '\t'; stage
 * bodies travel as hex (two lowercase digits a byte).
 * <ul>
 * <li>type 0, query: one line per stage, "pointNo\tname\tuploader".</li>
 * <li>type 1, upload: the new pointNo; any 200 answer is success.</li>
 * <li>type 2, vote: ignored.</li>
 * <li>type 3, getPoint: the body in hex on the first line, the description after it.</li>
 * </ul>
 * A failed request reads as an empty answer: an empty list, an empty body and description, and no
 * upload flag.
 */
public final class HttpTask implements Runnable {

    private final String url;
    private final int type;
    // The editor slot an upload is for, taken when the upload starts.
    private final int slot = GameCanvas.selectedLevel;

    public HttpTask(String url, int type) {
        this.url = url;
        this.type = type;
        new Thread(this).start();
    }

    public void run() {
        String text = "";
        boolean ok = false;
        HttpConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                in = conn.openInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int b = in.read(); b != -1; b = in.read()) {
                    out.write(b);
                }
                text = new String(out.toByteArray(), "UTF-8");
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (type) {
            case 0:
                String[] rows = split(text, '\n');
                int count = rows.length - 1;
                String[] names = new String[count];
                String[] uploaders = new String[count];
                int[] nos = new int[count];
                for (int i = 0; i < count; ++i) {
                    String[] fields = split(rows[i], '\t');
                    nos[i] = Integer.parseInt(fields[0]);
                    names[i] = fields[1];
                    uploaders[i] = fields[2];
                }
                // The list draws nothing while stageNames is null, so it is set last.
                StageCanvas.stageNames = null;
                StageCanvas.stageCount = count;
                StageCanvas.pointNos = nos;
                StageCanvas.uploaderNames = uploaders;
                StageCanvas.stageNames = names;
                break;
            case 1:
                if (ok) {
                    UiUtil.slotUploaded[slot] = true;
                }
                break;
            case 3:
                int lineEnd = text.indexOf('\n');
                String hex = lineEnd < 0 ? text : text.substring(0, lineEnd);
                byte[] body = new byte[hex.length() / 2];
                for (int i = 0; i < body.length; ++i) {
                    body[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                StageCanvas.stageData = body;
                StageCanvas.selectedComment = text.substring(lineEnd + 1);
                break;
            default:
                break;
        }
    }

    private static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int end = s.indexOf(separator); end >= 0; end = s.indexOf(separator, start)) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
