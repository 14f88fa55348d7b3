/*
 * Part of the backend stand-in (see Backend.java): 想啦卡 (a card from the card stock that a user
 * binds with the card's number and password), the contacts a user has sent to, the upload of a
 * blessing's files (route /apiupload2), the blessings with their pages, and the template topics and
 * templates, whose pictures are placeholders drawn here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardMethods {
    /** Card stock: card number → password. A card is bound to at most one user at a time. */
    public static final Map<String, String> STOCK = new LinkedHashMap<String, String>();
    /** Bound stock cards: card number → the phone of the user who bound it. */
    public static final Map<String, String> BOUND = new ConcurrentHashMap<String, String>();
    /** Each user's cards (type "1" bound cards, type "2" contacts sent to), by phone. */
    public static final Map<String, List<Card>> CARDS = new ConcurrentHashMap<String, List<Card>>();

    static {
        for (int i = 1; i <= 300; i++) {
            STOCK.put(String.format("66%08d", i), String.format("%06d", i * 7919 % 1000000));
        }
    }

    public static class Card {
        public String cardId, cardUrl, cardType, cardName, bindingNumber, disable = "0", updateTime;
        /** Newest first. */
        public final List<Blessing> blessings = new ArrayList<Blessing>();
    }

    public static class Blessing {
        public String blessingId, blessingName, createdTime, blessingUrl, previewPicture, detailedPicture,
                recordUrl, videoUrl, templateId, sendTime;
        public long timestamp;
    }

    private static final Object LOCK = new Object();
    private static int seq;
    private static long lastStamp;
    private static final List<Map<String, Object>> TOPICS = new ArrayList<Map<String, Object>>();
    private static final Map<String, List<Map<String, Object>>> TEMPLATES =
            new LinkedHashMap<String, List<Map<String, Object>>>();

    /** Changed at or after the watermark ("yyyy-MM-dd HH:mm:ss" strings sort in time order). */
    private static boolean since(String time, String last) {
        return last == null || last.isEmpty() || time.compareTo(last) >= 0;
    }

    /** The user's card with this number, deleted or not, or null (a user holds each number once). */
    private static Card card(Backend.User u, String cardId) {
        for (Card c : Backend.listOf(CARDS, u)) {
            if (c.cardId.equals(cardId)) {
                return c;
            }
        }
        return null;
    }

    /** The user's card with this number that is not deleted, or null. */
    private static Card activeCard(Backend.User u, String cardId) {
        Card c = card(u, cardId);
        return c != null && "0".equals(c.disable) ? c : null;
    }

    private static void mobile(String number) throws Backend.Failure {
        if (number == null || !number.matches("1\\d{10}")) {
            throw new Backend.Failure(4002, "手机号码格式不正确");
        }
    }

    private static Object cardJson(Card c) {
        return Backend.obj("cardId", c.cardId, "cardUrl", c.cardUrl, "cardType", c.cardType, "cardName",
                c.cardName, "bindingNumber", c.bindingNumber, "disable", c.disable, "updateTime", c.updateTime);
    }

    private static Object blessingJson(Blessing g) {
        return Backend.obj("blessingId", g.blessingId, "createdTime", g.createdTime, "blessingUrl",
                g.blessingUrl, "previewPicture", g.previewPicture, "detailedPicture", g.detailedPicture,
                "timestamp", String.valueOf(g.timestamp), "recordUrl", g.recordUrl);
    }

    private static Object history(Card c, List<Blessing> blessings) {
        List<Object> list = new ArrayList<Object>();
        for (Blessing g : blessings) {
            list.add(blessingJson(g));
        }
        return Backend.obj("cardId", c.cardId, "cardName", c.cardName, "bindingNumber", c.bindingNumber,
                "cardUrl", c.cardUrl, "total", c.blessings.size(), "blessingList", list);
    }

    /** The card's page: its blessings, newest first. */
    private static void cardPage(Backend b, Card c) {
        StringBuilder html = new StringBuilder("<p>" + Backend.html(c.bindingNumber) + "</p>");
        if (c.blessings.isEmpty()) {
            html.append("<p>暂无祝福</p>");
        }
        for (Blessing g : c.blessings) {
            html.append("<div><a href=\"").append(g.blessingUrl).append("\"><img src=\"").append(g.previewPicture)
                    .append("\" style=\"max-width:100%\"></a><p>").append(Backend.html(g.blessingName))
                    .append(" ").append(g.createdTime).append("</p></div>");
        }
        if (c.cardUrl == null) {
            c.cardUrl = b.page(Backend.html(c.cardName), html.toString());
        } else {
            b.repage(c.cardUrl, Backend.html(c.cardName), html.toString());
        }
    }

    static void register(final Backend b) {
        seed(b);
        b.method("getCardList", true, c -> {
            String type = String.valueOf(c.num("cardType"));
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new Backend.Failure(4001, "卡片类型不正确");
            }
            String last = c.str("lastUpdateTime");
            synchronized (LOCK) {
                List<Card> changed = new ArrayList<Card>();
                for (Card card : Backend.listOf(CARDS, c.user)) {
                    if (type.equals(card.cardType) && since(card.updateTime, last)) {
                        changed.add(card);
                    }
                }
                changed.sort((x, y) -> y.updateTime.compareTo(x.updateTime));
                List<Object> list = new ArrayList<Object>();
                for (Card card : changed) {
                    list.add(cardJson(card));
                }
                return Backend.obj("cardList", list, "lastUpdateTime",
                        changed.isEmpty() ? last : changed.get(0).updateTime);
            }
        });
        b.method("addCard", true, c -> {
            String cardId = c.str("cardId");
            String name = c.str("cardName");
            String number = c.str("bindingNumber");
            if (cardId == null || !STOCK.containsKey(cardId)) {
                throw new Backend.Failure(4003, "卡号不存在");
            }
            if (!STOCK.get(cardId).equals(c.str("cardPassword"))) {
                throw new Backend.Failure(4004, "卡号或密码错误");
            }
            if (name == null || name.trim().isEmpty()) {
                throw new Backend.Failure(4005, "请填写卡片名称");
            }
            mobile(number);
            synchronized (LOCK) {
                String owner = BOUND.get(cardId);
                if (owner != null) {
                    throw new Backend.Failure(4006, owner.equals(c.user.phone) ? "您已绑定该卡" : "该卡已被其他用户绑定");
                }
                Card card = card(c.user, cardId);
                if (card == null) {
                    card = new Card();
                    card.cardId = cardId;
                    card.cardType = "1";
                    Backend.listOf(CARDS, c.user).add(card);
                }
                card.cardName = name.trim();
                card.bindingNumber = number;
                card.disable = "0";
                card.updateTime = Backend.now();
                cardPage(b, card);
                BOUND.put(cardId, c.user.phone);
                return null;
            }
        });
        b.method("modifyCardInfo", true, c -> {
            String name = c.str("cardName");
            if (name == null || name.trim().isEmpty()) {
                throw new Backend.Failure(4005, "请填写卡片名称");
            }
            mobile(c.str("bindingNumber"));
            synchronized (LOCK) {
                Card card = activeCard(c.user, c.str("cardId"));
                if (card == null) {
                    throw new Backend.Failure(4007, "卡片不存在");
                }
                card.cardName = name.trim();
                card.bindingNumber = c.str("bindingNumber");
                card.updateTime = Backend.now();
                cardPage(b, card);
                return null;
            }
        });
        b.method("deleteNumber", true, c -> {
            synchronized (LOCK) {
                Card card = activeCard(c.user, c.str("cardId"));
                if (card == null) {
                    throw new Backend.Failure(4007, "卡片不存在");
                }
                card.disable = "1";
                card.updateTime = Backend.now();
                if ("1".equals(card.cardType)) {
                    BOUND.remove(card.cardId);
                }
                return null;
            }
        });
        b.route("/apiupload2", CardMethods::upload);
        b.method("uploadBlessing", true, c -> {
            String picture = c.str("blessingPicture");
            if (b.stored(picture) == null) {
                throw new Backend.Failure(4008, "祝福图片不存在，请重新发送");
            }
            String number = c.str("bindingNumber");
            mobile(number);
            String audio = c.str("blessingAudio");
            synchronized (LOCK) {
                Card card;
                if ("1".equals(c.str("cardType")) && c.str("cardId") != null && !c.str("cardId").isEmpty()) {
                    card = activeCard(c.user, c.str("cardId"));
                    if (card == null) {
                        throw new Backend.Failure(4009, "该想啦卡已解绑");
                    }
                } else {
                    // A contact: the user's contact card for this number, made on the first send.
                    card = null;
                    for (Card old : Backend.listOf(CARDS, c.user)) {
                        if ("2".equals(old.cardType) && number.equals(old.bindingNumber)) {
                            card = old;
                        }
                    }
                    String name = c.str("cardName") == null || c.str("cardName").trim().isEmpty() ? number
                            : c.str("cardName").trim();
                    if (card == null) {
                        card = new Card();
                        card.cardId = "C" + (++seq);
                        card.cardType = "2";
                        card.bindingNumber = number;
                        Backend.listOf(CARDS, c.user).add(card);
                    }
                    if (!name.equals(card.cardName) || !"0".equals(card.disable)) {
                        card.cardName = name;
                        card.disable = "0";
                        card.updateTime = Backend.now();
                    }
                }
                Blessing g = new Blessing();
                g.blessingId = "B" + (++seq);
                g.blessingName = c.str("blessingName") == null ? "" : c.str("blessingName");
                g.createdTime = Backend.now();
                g.timestamp = lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
                g.previewPicture = picture;
                g.detailedPicture = picture;
                g.recordUrl = b.stored(audio) == null ? "" : audio;
                g.videoUrl = c.str("blessingVideo");
                g.templateId = c.str("templateId");
                g.sendTime = c.str("sendTime");
                String title = g.blessingName.isEmpty() ? "想啦祝福" : Backend.html(g.blessingName);
                g.blessingUrl = b.page(title, "<p>" + Backend.html(card.cardName) + "，送给你的祝福</p><img src=\""
                        + picture + "\" style=\"max-width:100%\">" + (g.recordUrl.isEmpty() ? ""
                        : "<p><audio controls src=\"" + g.recordUrl + "\"></audio></p>") + "<p>" + g.createdTime + "</p>");
                card.blessings.add(0, g);
                cardPage(b, card);
                return Backend.obj("cardId", card.cardId, "cardUrl", card.cardUrl, "blessingId", g.blessingId,
                        "blessingUrl", g.blessingUrl, "createdTime", g.createdTime, "previewPicture",
                        g.previewPicture, "detailedPicture", g.detailedPicture);
            }
        });
        b.method("getCardListRecentRecords", true, c -> {
            synchronized (LOCK) {
                List<Card> sent = new ArrayList<Card>();
                for (Card card : Backend.listOf(CARDS, c.user)) {
                    if (!card.blessings.isEmpty()) {
                        sent.add(card);
                    }
                }
                sent.sort((x, y) -> Long.compare(y.blessings.get(0).timestamp, x.blessings.get(0).timestamp));
                List<Object> list = new ArrayList<Object>();
                for (Card card : Backend.pageOf(sent, c)) {
                    list.add(history(card, card.blessings.subList(0, Math.min(3, card.blessings.size()))));
                }
                return list;
            }
        });
        b.method("getCardRecords", true, c -> {
            synchronized (LOCK) {
                Card card = card(c.user, c.str("cardId"));
                if (card == null) {
                    throw new Backend.Failure(4007, "卡片不存在");
                }
                String stamp = c.str("timestamp");
                boolean older = c.num("toPrevious") == 1;
                List<Blessing> page = new ArrayList<Blessing>();
                for (Blessing g : card.blessings) {
                    if (stamp == null || stamp.isEmpty() || (older ? g.timestamp < Long.parseLong(stamp)
                            : g.timestamp > Long.parseLong(stamp))) {
                        page.add(g);
                    }
                }
                int size = c.num("pageSize");
                if (size > 0 && page.size() > size) {
                    // Older pages follow on from the timestamp; newer ones end next to it.
                    page = older || stamp == null || stamp.isEmpty() ? page.subList(0, size)
                            : page.subList(page.size() - size, page.size());
                }
                return history(card, page);
            }
        });
        b.method("deleteCardRecords", true, c -> {
            synchronized (LOCK) {
                Card card = card(c.user, c.str("cardId"));
                if (card != null) {
                    for (Blessing g : card.blessings) {
                        if (g.blessingId.equals(c.str("blessingId"))) {
                            card.blessings.remove(g);
                            cardPage(b, card);
                            return null;
                        }
                    }
                }
                throw new Backend.Failure(4010, "祝福不存在");
            }
        });
        b.method("getTemplateTopics", false, c -> {
            String last = c.str("lastUpdatedTime");
            List<Object> list = new ArrayList<Object>();
            String newest = last;
            for (Map<String, Object> topic : TOPICS) {
                String time = (String) topic.get("updatedTime");
                if (since(time, last)) {
                    list.add(topic);
                    newest = newest == null || time.compareTo(newest) > 0 ? time : newest;
                }
            }
            return Backend.obj("templateTopics", list, "lastUpdatedTime", newest);
        });
        b.method("getTemplates", false, c -> {
            List<Map<String, Object>> templates = TEMPLATES.get(c.str("topicId"));
            if (templates == null) {
                throw new Backend.Failure(4011, "该主题不存在");
            }
            return Backend.obj("templates", templates);
        });
    }

    /**
     * The upload of a blessing's files: multipart/form-data, parts named "file", the picture
     * first and then the voice. Answers the URLs that serve them; "" for a kind not sent (the app
     * sends no video).
     */
    private static void upload(HttpExchange ex, byte[] body) throws IOException {
        Backend b = Backend.get();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String picture = null, audio = "";
        int at = type == null ? -1 : type.indexOf("boundary=");
        if ("POST".equals(ex.getRequestMethod()) && at >= 0) {
            byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            int from = indexOf(body, delimiter, 0);
            while (from >= 0) {
                int start = from + delimiter.length;
                int next = indexOf(body, delimiter, start);
                if (next < 0 || body.length < start + 2 || body[start] == '-') {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8).toLowerCase();
                byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                if (head.contains("name=\"file\"") && data.length > 0) {
                    String ext = ext(head);
                    if (head.contains("content-type: image/") || ext.matches("png|jpe?g|gif|bmp")) {
                        if (picture == null) {
                            picture = b.store(data, ext.equals("jpeg") ? "jpg" : ext);
                        }
                    } else {
                        // The voice take: the encoded MP3, or the recorder's own file.
                        audio = b.store(data, ext);
                    }
                }
                from = next;
            }
        }
        if (picture == null) {
            b.send(ex, 400, "text/plain; charset=utf-8", "没有祝福图片".getBytes(StandardCharsets.UTF_8));
            return;
        }
        b.send(ex, 200, "application/json; charset=utf-8", b.gson.toJson(Backend.obj("blessingPicture", picture,
                "blessingAudio", audio, "blessingVideo", "")).getBytes(StandardCharsets.UTF_8));
    }

    private static String ext(String head) {
        int at = head.indexOf("filename=\"");
        String name = at < 0 ? "" : head.substring(at + 10, Math.max(at + 10, head.indexOf('"', at + 10)));
        int dot = name.lastIndexOf('.');
        return dot < 0 || !name.substring(dot + 1).matches("[a-z0-9]{1,5}") ? "bin" : name.substring(dot + 1);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A placeholder picture: a coloured ground with a lighter frame, white slots if given, and a
     * see-through hole if given (a template's photo slot, where the photo under it shows).
     */
    static String picture(Backend b, int w, int h, Color color, int[] hole, int[]... slots) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.brighter());
        g.fillRect(w / 16, h / 16, w - w / 8, h - h / 8);
        g.setColor(color);
        g.fillOval(w / 4, h / 4, w / 2, w / 2);
        g.setColor(Color.WHITE);
        for (int[] s : slots) {
            g.fillRect(s[0], s[1], s[2] - s[0], s[3] - s[1]);
        }
        if (hole != null) {
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(hole[0], hole[1], hole[2] - hole[0], hole[3] - hole[1]);
        }
        g.dispose();
        return b.storePng(image);
    }

    /** Template topics, each with its templates: a photo slot and a text field on a 480×720 ground. */
    private static void seed(Backend b) {
        String time = Backend.now();
        Object[][] topics = {
                {"1", "生日祝福", new Color(0xE5, 0x73, 0x73), new String[] {"生日快乐！", "岁岁平安"}},
                {"2", "节日问候", new Color(0xF0, 0xA0, 0x30), new String[] {"节日快乐！", "阖家幸福", "万事如意"}},
                {"3", "亲情友情", new Color(0x4C, 0xAF, 0x50), new String[] {"想你了", "谢谢你"}},
                {"4", "爱的表白", new Color(0xD8, 0x4C, 0x9C), new String[] {"我爱你", "一生一世"}}};
        int[] photo = {120, 110, 360, 400};
        int[] text = {60, 500, 420, 600};
        for (int i = 0; i < topics.length; i++) {
            String topicId = (String) topics[i][0];
            Color color = (Color) topics[i][2];
            TOPICS.add(Backend.obj("topicId", topicId, "topicName", topics[i][1], "topicPicture",
                    picture(b, 200, 200, color, null), "disable", 0, "updatedTime", time, "index", i + 1,
                    "label", "", "labelId", ""));
            List<Map<String, Object>> templates = new ArrayList<Map<String, Object>>();
            String[] texts = (String[]) topics[i][3];
            for (int j = 0; j < texts.length; j++) {
                String templateId = topicId + "0" + (j + 1);
                Color ground = j % 2 == 0 ? color : color.darker();
                List<Object> elements = new ArrayList<Object>();
                elements.add(Backend.obj("elementId", "1", "picture", picture(b, 240, 290, Color.LIGHT_GRAY, null),
                        "picturePos", "120,110,360,400", "text", "", "textSize", 0, "textColor", "",
                        "textStyle", 0, "textPos", "", "textLimit", 0, "updatedTime", time,
                        "templateId", templateId));
                elements.add(Backend.obj("elementId", "2", "picture", "", "picturePos", "", "text", texts[j],
                        "textSize", 24, "textColor", "#C0392B", "textStyle", 0, "textPos", "60,500,420,600",
                        "textLimit", 20, "updatedTime", time, "templateId", templateId));
                templates.add(Backend.obj("templateId", templateId, "templateName", texts[j], "previewPicture",
                        picture(b, 170, 255, ground, null, new int[] {42, 39, 128, 142}, new int[] {21, 177, 149, 213}),
                        "detailedPicture", picture(b, 480, 720, ground, photo, text), "topicId", topicId,
                        "disable", 0, "updatedTime", time, "elements", elements));
            }
            TEMPLATES.put(topicId, templates);
        }
    }
}
