/*
 * Part of the backend stand-in (see Backend.java): pictures uploaded for sharing, each answered with
 * the URL of a page that shows it, and the know-me-best puzzle page built from its pattern and order.
 */
package backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareMethods {
    /** What was shared, as {shareCode, picture URL, page URL}, for a check to read. */
    public static final List<String[]> SHARED = new CopyOnWriteArrayList<String[]>();

    static void register(final Backend b) {
        b.method("uploadSharePicture", false, c -> {
            String picture = AccountMethods.picture(b, c.str("uploadPic"));
            if (picture == null) {
                throw new Backend.Failure(3001, "图片不能为空");
            }
            String page = b.page("想啦祝福卡", "<img src=\"" + picture + "\" style=\"max-width:100%\">");
            SHARED.add(new String[] {c.str("shareCode"), picture, page});
            return Backend.obj("webUrl", page);
        });
        b.method("uploadUserPuzzle", false, c -> {
            String picture = AccountMethods.picture(b, c.str("uploadPic"));
            String pattern = c.str("cutPattern");
            String order = c.str("cutOrder");
            if (picture == null || pattern == null || !pattern.matches("\\d+\\*\\d+") || order == null) {
                throw new Backend.Failure(3002, "拼图信息不完整");
            }
            int size = Integer.parseInt(pattern.substring(0, pattern.indexOf('*')));
            String[] pieces = order.split(",");
            if (pieces.length != size * size) {
                throw new Backend.Failure(3002, "拼图信息不完整");
            }
            // Slot i shows piece pieces[i] of the picture; the last piece is the blank.
            StringBuilder grid = new StringBuilder("<div style=\"display:grid;grid-template-columns:repeat("
                    + size + ",1fr);width:300px;height:300px\">");
            for (String p : pieces) {
                int piece = Integer.parseInt(p.trim());
                grid.append(piece == size * size - 1 ? "<div></div>" : "<div style=\"background:url(" + picture
                        + ");background-size:" + size * 100 + "% " + size * 100 + "%;background-position:"
                        + (size == 1 ? 0 : piece % size * 100 / (size - 1)) + "% "
                        + (size == 1 ? 0 : piece / size * 100 / (size - 1)) + "%\"></div>");
            }
            String page = b.page("谁最了解我", grid.append("</div><p>拼出我的照片吧！</p>").toString());
            SHARED.add(new String[] {"puzzle", picture, page});
            return Backend.obj("webUrl", page);
        });
    }
}
