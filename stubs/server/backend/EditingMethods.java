/*
 * Part of the backend stand-in (see Backend.java): the materials of the card editors (getMaterials:
 * "1" lovely accessories, "2" text styles, "3" cartoons, "4" backgrounds, "5" borders). The seeded
 * materials are placeholder pictures the server draws itself at start and serves from its store.
 */
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditingMethods {
    /** One material: ids, its picture and thumbnail URLs, when it last changed, withdrawn or not. */
    public static class Material {
        public String materialId, materialTypeId, picture, thumbPicture;
        public long updated;
        public int disable;
    }

    /** Every material, seeded below, in the order the editors list them. */
    public static final List<Material> MATERIALS = new CopyOnWriteArrayList<Material>();

    /** How many materials of each type are seeded. */
    private static final int[] COUNTS = {4, 3, 3, 3, 3};
    private static final Color[] COLORS = {new Color(0xE91E63), new Color(0xFF9800), new Color(0x3F51B5),
            new Color(0x4CAF50), new Color(0x9C27B0)};

    static void register(final Backend b) {
        long now = System.currentTimeMillis();
        int id = 0;
        for (int type = 1; type <= 5; type++) {
            for (int i = 0; i < COUNTS[type - 1]; i++) {
                Material m = new Material();
                m.materialId = String.valueOf(++id);
                m.materialTypeId = String.valueOf(type);
                Color color = COLORS[(type + i) % COLORS.length];
                m.picture = b.storePng(draw(type, color, false));
                m.thumbPicture = b.storePng(draw(type, color, true));
                m.updated = now;
                MATERIALS.add(m);
            }
        }

        // Materials of one type changed after lastUpdatedTime (all of them without it), withdrawn
        // ones with disable 1, and the new high-water mark.
        b.method("getMaterials", false, c -> {
            String type = c.str("materialTypeId");
            if (type == null || !type.matches("[1-5]")) {
                throw new Backend.Failure(2601, "素材类型不存在");
            }
            long since = c.sinceMillis(), mark = since;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Material m : MATERIALS) {
                if (m.materialTypeId.equals(type) && m.updated > since) {
                    list.add(Backend.obj("materialId", m.materialId, "materialTypeId", m.materialTypeId,
                            "picture", m.picture, "thumbPicture", m.thumbPicture, "disable", m.disable));
                    mark = Math.max(mark, m.updated);
                }
            }
            return Backend.obj("materials", list, "lastUpdatedTime", String.valueOf(Math.max(mark, 0)));
        });
    }

    /**
     * A placeholder picture in one colour: lovely accessories a disc on a clear ground, text styles
     * a label, cartoons a face, backgrounds a filled card, borders a frame with a clear middle.
     * Thumbnails are smaller copies.
     */
    static BufferedImage draw(int type, Color color, boolean thumb) {
        int w = thumb ? 80 : type >= 4 ? 320 : 160;
        int h = thumb ? 80 : type >= 4 ? 480 : 160;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        if (type == 4) {
            g.fillRect(0, 0, w, h);
        } else if (type == 5) {
            int t = Math.max(6, w / 16);
            g.setStroke(new BasicStroke(t));
            g.drawRect(t / 2, t / 2, w - t, h - t);
        } else if (type == 2) {
            g.fillRoundRect(w / 20, h / 4, w * 9 / 10, h / 2, h / 5, h / 5);
        } else {
            g.fillOval(w / 10, h / 10, w * 8 / 10, h * 8 / 10);
            if (type == 3) {
                g.setColor(Color.WHITE);
                g.fillOval(w * 3 / 10, h * 3 / 10, w / 8, h / 8);
                g.fillOval(w * 6 / 10, h * 3 / 10, w / 8, h / 8);
                g.fillRect(w * 3 / 10, h * 6 / 10, w * 4 / 10, h / 16);
            }
        }
        g.dispose();
        return image;
    }
}
