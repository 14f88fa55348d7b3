/*
 * Part of the backend stand-in (see Backend.java): the content screens. Picture cards (subjects of
 * the card-list functions "1" and "2" and their items, synced by lastUpdatedTime), text cards
 * (paged by release date, with votes), the occasional-card pool and the users' original content.
 * The seeded cards and text items have placeholder pictures the server draws itself at start.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ContentMethods {
    /** A subject of a card-list function: a group of picture cards. */
    public static class Subject {
        public String id, functionId, title, introduce, releseDate;
        public int popularity, disable;
        public long updated;
    }

    /** A picture card of a subject. */
    public static class Item {
        public String id, subjectId, title, presetNote, thumb, hd, releseDate, userName;
        public int functionType, popularity, disable;
        public long updated;
    }

    /** A text card: text, an optional picture, its page and its votes. */
    public static class TextItem {
        public String id, subjectId = "1", content, thumb, hd, webUrl, releseDate, userName;
        public int functionType = 9, raise, tread;
    }

    /** An occasional card in the pool: its picture and who put it in. */
    public static class Card {
        public final String picture, owner;

        Card(String picture, String owner) {
            this.picture = picture;
            this.owner = owner;
        }
    }

    /** A user's original content submission. */
    public static class Material {
        public String user, title, greeting, content, type, picture;
    }

    public static final List<Subject> SUBJECTS = new CopyOnWriteArrayList<Subject>();
    public static final List<Item> ITEMS = new CopyOnWriteArrayList<Item>();
    public static final List<TextItem> TEXT_ITEMS = new CopyOnWriteArrayList<TextItem>();
    /** Occasional cards waiting to be drawn; a drawn card leaves the pool. */
    public static final List<Card> POOL = new CopyOnWriteArrayList<Card>();
    /** Drawn occasional cards, as {drawer, owner, picture}, for a check to read. */
    public static final List<String[]> DRAWN = new CopyOnWriteArrayList<String[]>();
    public static final List<Material> MATERIALS = new CopyOnWriteArrayList<Material>();

    /** Occasional cards one user may send a day, as the screens count them. */
    public static final int SENDS_PER_DAY = 3;

    /** Votes of signed-in users: user|item|attitude → day. */
    private static final Map<String, String> votes = new ConcurrentHashMap<String, String>();
    /** Occasional cards sent: user → day|count. */
    private static final Map<String, String> sends = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();
    private static Backend backend;

    private static final String[][] SUBJECT_SEEDS = {
            {"1", "新年祝福", "辞旧迎新，把最好的祝愿送给最重要的人"},
            {"1", "生日快乐", "一张卡片，一句生日快乐"},
            {"1", "感谢有你", "说不出口的谢谢，写在卡片上"},
            {"1", "节日问候", "每个节日都值得一声问候"},
            {"1", "毕业季", "写给同窗的最后一张卡片"},
            {"2", "风景明信片", "在你的照片上写下此刻的心情"},
            {"2", "萌宠日记", "给你家的小可爱做一张卡片"},
            {"2", "旅行足迹", "走过的路，都是风景"}};

    static void register(final Backend b) {
        backend = b;
        long now = System.currentTimeMillis();
        for (int i = 0; i < SUBJECT_SEEDS.length; i++) {
            Subject s = new Subject();
            s.id = String.valueOf(i + 1);
            s.functionId = SUBJECT_SEEDS[i][0];
            s.title = SUBJECT_SEEDS[i][1];
            s.introduce = SUBJECT_SEEDS[i][2];
            s.popularity = 100 + 37 * i;
            s.releseDate = Backend.date(now - (i + 1) * 86400000L);
            s.updated = now;
            SUBJECTS.add(s);
            for (int j = 0; j < 3; j++) {
                publish(s.id, s.title + " " + (j + 1), "想啦", now - (i + 1) * 86400000L + j * 3600000L);
            }
        }
        // Placeholder texts, more than one page of 20.
        for (int i = 0; i < 30; i++) {
            TextItem t = new TextItem();
            t.id = "t" + (i + 1);
            t.content = "文字 " + (i + 1);
            t.userName = "想啦小编";
            t.releseDate = Backend.date(now - i * 5400000L);
            t.raise = (i * 7) % 23;
            t.tread = (i * 3) % 7;
            if (i % 3 == 0) {
                Color color = Color.getHSBColor(i / 30f, 0.5f, 0.9f);
                t.thumb = b.storePng(draw(color, 120, 90, i));
                t.hd = b.storePng(draw(color, 480, 360, i));
            }
            t.webUrl = b.page("爆笑大咖", "<p>" + Backend.html(t.content) + "</p>"
                    + (t.hd == null ? "" : "<img src=\"" + t.hd + "\" style=\"max-width:100%\">"));
            TEXT_ITEMS.add(t);
        }

        // The subjects of a card-list function changed after lastUpdatedTime (all without it),
        // withdrawn ones with disable 1, and the new high-water mark.
        b.method("getSubjectList", false, c -> {
            String function = c.str("functionID");
            boolean known = false;
            long since = c.sinceMillis(), mark = since;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Subject s : SUBJECTS) {
                if (s.functionId.equals(function)) {
                    known = true;
                    if (s.updated > since) {
                        list.add(Backend.obj("ID", s.id, "functionID", s.functionId, "title", s.title,
                                "introduce", s.introduce, "popularity", s.popularity, "releseDate",
                                s.releseDate, "disable", s.disable, "updateTime", Backend.date(s.updated)));
                        mark = Math.max(mark, s.updated);
                    }
                }
            }
            if (!known) {
                throw new Backend.Failure(2701, "该功能暂无卡片");
            }
            return Backend.obj("list", list, "lastUpdatedTime", String.valueOf(Math.max(mark, 0)));
        });

        // The cards of a subject changed after lastUpdatedTime, in the same way.
        b.method("getItemList", false, c -> {
            Subject subject = subject(c.str("subjectID"));
            if (subject == null) {
                throw new Backend.Failure(2702, "该主题不存在");
            }
            long since = c.sinceMillis(), mark = since;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Item i : ITEMS) {
                if (i.subjectId.equals(subject.id) && i.updated > since) {
                    list.add(Backend.obj("ID", i.id, "subjectID", i.subjectId, "functionType", i.functionType,
                            "title", i.title, "presetNote", i.presetNote, "thumbPicURL", i.thumb,
                            "HDPicURL", i.hd, "popularity", i.popularity, "releseDate", i.releseDate,
                            "disable", i.disable, "updateTime", Backend.date(i.updated), "userName", i.userName));
                    mark = Math.max(mark, i.updated);
                }
            }
            return Backend.obj("list", list, "lastUpdatedTime", String.valueOf(Math.max(mark, 0)));
        });

        // A page of text cards released before referenceDate, newest first: type 0 all of them
        // (today's updates), 1 a random pick (look around), 2 those voted up more than down (the
        // best of the past). reachEnd 1 when this page is the last.
        b.method("getTextItemList", false, c -> {
            int type = c.num("type");
            if (type < 0 || type > 2) {
                throw new Backend.Failure(2703, "没有这个分类");
            }
            String subjectId = c.str("subjectID");
            String before = c.str("referenceDate");
            int size = c.num("pageSize") > 0 ? c.num("pageSize") : 20;
            List<TextItem> found = new ArrayList<TextItem>();
            for (TextItem t : TEXT_ITEMS) {
                if (t.subjectId.equals(subjectId) && (before == null || t.releseDate.compareTo(before) < 0)
                        && (type != 2 || t.raise > t.tread)) {
                    found.add(t);
                }
            }
            Comparator<TextItem> newestFirst = new Comparator<TextItem>() {
                public int compare(TextItem x, TextItem y) {
                    return y.releseDate.compareTo(x.releseDate);
                }
            };
            Collections.sort(found, newestFirst);
            if (type == 1) {
                Collections.shuffle(found, random);
            }
            List<TextItem> page = new ArrayList<TextItem>(found.subList(0, Math.min(size, found.size())));
            Collections.sort(page, newestFirst);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (TextItem t : page) {
                list.add(Backend.obj("ID", t.id, "functionType", t.functionType, "content", t.content,
                        "thumbPicURL", t.thumb, "HDPicURL", t.hd, "webURL", t.webUrl, "raiseNumber", t.raise,
                        "treadNumber", t.tread, "releseDate", t.releseDate, "userName", t.userName));
            }
            return Backend.obj("list", list, "reachEnd", found.size() <= size ? 1 : 0,
                    "lastUpdatedTime", String.valueOf(System.currentTimeMillis()));
        });

        // A vote up (attitude 0) or down (1) on a text card; a signed-in user votes each way once
        // a day per card.
        b.method("commitUserOpinion", false, c -> {
            TextItem item = null;
            for (TextItem t : TEXT_ITEMS) {
                if (t.id.equals(c.str("itemID"))) {
                    item = t;
                }
            }
            if (item == null) {
                throw new Backend.Failure(2704, "该内容不存在");
            }
            int attitude = c.num("attitude");
            if (attitude != 0 && attitude != 1) {
                throw new Backend.Failure(2705, "请选择赞或踩");
            }
            if (c.user != null) {
                String key = c.user.phone + "|" + item.id + "|" + attitude;
                if (today().equals(votes.get(key))) {
                    throw new Backend.Failure(2706, attitude == 0 ? "你今天已经赞过了!" : "你今天已经踩过了!");
                }
                votes.put(key, today());
            }
            synchronized (item) {
                if (attitude == 0) {
                    item.raise++;
                } else {
                    item.tread++;
                }
            }
            return null;
        });

        // Puts the user's picture into the pool, at most SENDS_PER_DAY a day.
        b.method("uploadAccidentalCard", true, c -> {
            String picture = image(c.str("uploadPic"));
            if (picture == null) {
                throw new Backend.Failure(2711, "请先选择照片");
            }
            synchronized (sends) {
                String[] dayCount = sends.getOrDefault(c.user.phone, "|0").split("\\|");
                int count = today().equals(dayCount[0]) ? Integer.parseInt(dayCount[1]) : 0;
                if (count >= SENDS_PER_DAY) {
                    throw new Backend.Failure(2712, "发卡次数已用完，明天再来");
                }
                sends.put(c.user.phone, today() + "|" + (count + 1));
            }
            POOL.add(new Card(picture, c.user.phone));
            return null;
        });

        // Draws a random card someone else put into the pool; the card leaves the pool.
        b.method("getAccidentalList", true, c -> {
            Card card;
            synchronized (POOL) {
                List<Card> others = new ArrayList<Card>();
                for (Card k : POOL) {
                    if (!k.owner.equals(c.user.phone)) {
                        others.add(k);
                    }
                }
                if (others.isEmpty()) {
                    throw new Backend.Failure(2713, "暂时还没有偶遇卡，稍后再来抽吧");
                }
                card = others.get(random.nextInt(others.size()));
                POOL.remove(card);
            }
            DRAWN.add(new String[] {c.user.phone, card.owner, card.picture});
            List<Object> list = new ArrayList<Object>();
            list.add(Backend.obj("picURL", card.picture));
            return Backend.obj("list", list, "lastUpdatedTime", String.valueOf(System.currentTimeMillis()));
        });

        // Keeps a user's original content: a title, a category 0-5 and a greeting, a text or a
        // picture.
        b.method("uploadUserMaterial", true, c -> {
            Material m = new Material();
            m.user = c.user.phone;
            m.title = trim(c.str("title"));
            m.greeting = trim(c.str("greeting"));
            m.content = trim(c.str("content"));
            m.type = c.str("type");
            m.picture = image(c.str("uploadPic"));
            if (m.title.isEmpty()) {
                throw new Backend.Failure(2721, "请输入标题");
            }
            if (m.type == null || !m.type.matches("[0-5]")) {
                throw new Backend.Failure(2722, "请选择分类");
            }
            if (m.greeting.isEmpty() && m.content.isEmpty() && m.picture == null) {
                throw new Backend.Failure(2723, "请输入内容或添加图片");
            }
            MATERIALS.add(m);
            return null;
        });
    }

    /**
     * Publishes a new picture card in a subject, as the content editors do (the seeds come in this
     * way too), and answers it.
     */
    public static Item publish(String subjectId, String title, String userName, long released) {
        Subject s = subject(subjectId);
        Item i = new Item();
        i.id = String.valueOf(ITEMS.size() + 1);
        i.subjectId = subjectId;
        i.functionType = Integer.parseInt(s.functionId);
        i.title = title;
        i.presetNote = "愿这张" + s.title + "卡片带去我的心意。";
        i.userName = userName;
        i.popularity = 10 + ITEMS.size() * 3 % 50;
        i.releseDate = Backend.date(released);
        Color color = Color.getHSBColor(ITEMS.size() / 12f, 0.45f, 0.95f);
        i.thumb = backend.storePng(draw(color, 240, 320, ITEMS.size()));
        i.hd = backend.storePng(draw(color, 480, 640, ITEMS.size()));
        i.updated = Math.max(System.currentTimeMillis(), last(ITEMS) + 1);
        ITEMS.add(i);
        return i;
    }

    private static long last(List<Item> items) {
        return items.isEmpty() ? 0 : items.get(items.size() - 1).updated;
    }

    private static Subject subject(String id) {
        for (Subject s : SUBJECTS) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** Stores a Base64 picture and answers its URL; none for "" or null, a failure for no picture. */
    private static String image(String base64) throws Backend.Failure {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] data = java.util.Base64.getMimeDecoder().decode(base64);
            if (ImageIO.read(new ByteArrayInputStream(data)) == null) {
                throw new IllegalArgumentException("no picture");
            }
            return AccountMethods.picture(backend, data);
        } catch (IllegalArgumentException | IOException e) {
            throw new Backend.Failure(2710, "照片无法读取，请重新选择");
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A placeholder picture: a soft colour field with a white card shape and a sun, varied by n. */
    static BufferedImage draw(Color color, int w, int h, int n) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRoundRect(w / 8, h / 2, w * 3 / 4, h * 3 / 8, w / 10, w / 10);
        g.setColor(color.darker());
        int r = Math.min(w, h) / 5;
        g.fillOval(w / 8 + (n * 37) % (w / 2), h / 8, r, r);
        g.dispose();
        return image;
    }
}
