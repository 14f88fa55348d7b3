/*
 * Part of the backend stand-in (see Backend.java): the shop. Seed goods (with stock, props and
 * placeholder pictures the server draws itself), and per user a cart, delivery addresses and orders.
 * Stock limits every quantity; an item off the shelf can't be bought; an order takes its goods out
 * of stock and a cancelled one puts them back. Amounts travel as strings with two decimals: a line's
 * sum is price x quantity, an order's totalPrice the sum of its lines and its totalFee that plus the
 * delivery fee. There is no payment gateway: purchasing only hands out the order string for the
 * payment client, so an order stays unpaid until markPaid (the gateway's notice) is called.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;

public class ShopMethods {
    /** Order states (OrderInfo.transStatusCode) and their labels. */
    public static final int UNPAID = 1, CANCELLED = 2, PAID = 3, SHIPPED = 4, FINISHED = 7;
    /** Delivery fee of every order. */
    public static final BigDecimal DELIVERY = new BigDecimal("10.00");

    public static class Goods {
        public String goodsId, name, label, categoryName, description, instructions;
        public BigDecimal price, vipPrice;
        public int praises, storage, buyStatus = 1, thumbWidth, thumbHeight;
        public boolean recommend;
        public String listThumb, waterfallThumb;
        public List<String> previewImages = new ArrayList<String>(), detailedImages = new ArrayList<String>();
        public Map<String, String> props = new LinkedHashMap<String, String>();
        final List<String> praisedBy = new ArrayList<String>();
    }

    public static class CartLine {
        public String cartItemId;
        public Goods goods;
        public int quantity;
    }

    public static class Address {
        public String addressId, receiver, receiverPhoneNumber, provinceId, cityId, districtId, locality, postalCode;
    }

    public static class OrderLine {
        public Goods goods;
        public int quantity;
        public BigDecimal tradedPrice;
    }

    public static class Order {
        public String orderId, owner, orderDate, receiver, receiverPhoneNumber, state, locality;
        public int status = UNPAID;
        public List<OrderLine> lines = new ArrayList<OrderLine>();
        public String company, logisticCode, deliveryTime;
    }

    /** The seed goods, in list order. */
    public static final List<Goods> GOODS = new ArrayList<Goods>();
    /** Per user (phone): cart lines, addresses (the first is the default) and orders (oldest first). */
    public static final Map<String, List<CartLine>> CARTS = new LinkedHashMap<String, List<CartLine>>();
    public static final Map<String, List<Address>> ADDRESSES = new LinkedHashMap<String, List<Address>>();
    public static final Map<String, List<Order>> ORDERS = new LinkedHashMap<String, List<Order>>();

    private static final AtomicInteger seq = new AtomicInteger();

    static void register(final Backend b) {
        seed(b);
        b.method("goodsList", false, c -> {
            synchronized (ShopMethods.class) {
                List<Object> list = new ArrayList<Object>();
                for (Goods g : Backend.pageOf(GOODS, c)) {
                    list.add(Backend.obj("goodsId", g.goodsId, "name", g.name, "label", g.label,
                            "price", money(g.price), "listThumb", g.listThumb, "waterfallThumb", g.waterfallThumb,
                            "thumbWidth", g.thumbWidth, "thumbHeight", g.thumbHeight, "praises", g.praises,
                            "recommend", g.recommend, "props", g.props));
                }
                return Backend.obj("total", GOODS.size(), "goodsList", list);
            }
        });
        b.method("goodsDetails", false, c -> {
            synchronized (ShopMethods.class) {
                Goods g = goods(c.str("goodsId"));
                return Backend.obj("goodsId", g.goodsId, "name", g.name, "label", g.label,
                        "price", money(g.price), "vipPrice", money(g.vipPrice), "listThumb", g.listThumb,
                        "waterfallThumb", g.waterfallThumb, "thumbWidth", g.thumbWidth, "thumbHeight", g.thumbHeight,
                        "praises", g.praises, "recommend", g.recommend, "categoryName", g.categoryName,
                        "description", g.description, "instructions", g.instructions, "storage", g.storage,
                        "buyStatus", g.buyStatus, "previewImages", g.previewImages,
                        "detailedImages", g.detailedImages, "props", g.props);
            }
        });
        b.method("praise", false, c -> {
            synchronized (ShopMethods.class) {
                Goods g = goods(c.str("goodsId"));
                if (c.user != null) {
                    if (g.praisedBy.contains(c.user.phone)) {
                        throw new Backend.Failure(2103, "您已经赞过这件商品了");
                    }
                    g.praisedBy.add(c.user.phone);
                }
                g.praises++;
                return null;
            }
        });
        b.method("addToShoppingCart", true, c -> {
            synchronized (ShopMethods.class) {
                List<CartLine> cart = Backend.listOf(CARTS, c.user);
                JsonElement items = c.get("goodsItems");
                if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
                    throw new Backend.Failure(2106, "请选择商品");
                }
                // Every item is checked before the cart changes; the cart's quantities and these add up.
                Map<Goods, Integer> adds = new LinkedHashMap<Goods, Integer>();
                for (JsonElement e : items.getAsJsonArray()) {
                    Goods g = goods(str(e, "goodsId"));
                    String quantity = str(e, "quantity");
                    int q = quantity == null ? 0 : Integer.parseInt(quantity);
                    int before = adds.containsKey(g) ? adds.get(g) : 0;
                    for (CartLine l : cart) {
                        before += l.goods == g ? l.quantity : 0;
                    }
                    checkQuantity(g, q, before + q);
                    adds.put(g, (adds.containsKey(g) ? adds.get(g) : 0) + q);
                }
                for (Map.Entry<Goods, Integer> add : adds.entrySet()) {
                    CartLine line = null;
                    for (CartLine l : cart) {
                        line = l.goods == add.getKey() ? l : line;
                    }
                    if (line == null) {
                        line = new CartLine();
                        line.cartItemId = "c" + seq.incrementAndGet();
                        line.goods = add.getKey();
                        cart.add(line);
                    }
                    line.quantity += add.getValue();
                }
                return null;
            }
        });
        b.method("shoppingCart", true, c -> {
            synchronized (ShopMethods.class) {
                return cart(Backend.listOf(CARTS, c.user));
            }
        });
        b.method("modifyCartQuantity", true, c -> {
            synchronized (ShopMethods.class) {
                List<CartLine> cart = Backend.listOf(CARTS, c.user);
                CartLine line = line(cart, c.str("cartItemId"));
                line.quantity = checkQuantity(line.goods, c.num("quantity"), c.num("quantity"));
                return cart(cart);
            }
        });
        b.method("deleteCartItems", true, c -> {
            synchronized (ShopMethods.class) {
                List<CartLine> cart = Backend.listOf(CARTS, c.user);
                JsonElement ids = c.get("cartItemIds");
                if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                    throw new Backend.Failure(2105, "购物车中没有这件商品");
                }
                List<CartLine> gone = new ArrayList<CartLine>();
                for (JsonElement id : ids.getAsJsonArray()) {
                    gone.add(line(cart, id.getAsString()));
                }
                cart.removeAll(gone);
                return cart(cart);
            }
        });
        b.method("addressesManagement", true, c -> {
            synchronized (ShopMethods.class) {
                List<Address> addresses = Backend.listOf(ADDRESSES, c.user);
                int op = c.num("opCode");
                if (op == 1) {
                    Address a = new Address();
                    fill(a, c);
                    a.addressId = "a" + seq.incrementAndGet();
                    addresses.add(a);
                } else if (op == 2) {
                    addresses.remove(address(addresses, c.str("addressId")));
                } else if (op == 3) {
                    Address a = address(addresses, c.str("addressId"));
                    Address edited = new Address();
                    fill(edited, c);
                    edited.addressId = a.addressId;
                    addresses.set(addresses.indexOf(a), edited);
                } else if (op != 0) {
                    throw new Backend.Failure(2120, "不支持的操作");
                }
                List<Object> list = new ArrayList<Object>();
                for (Address a : addresses) {
                    list.add(Backend.obj("addressId", a.addressId, "receiver", a.receiver,
                            "receiverPhoneNumber", a.receiverPhoneNumber,
                            "state", AccountMethods.state(a.provinceId, a.cityId, a.districtId),
                            "locality", a.locality, "postalCode", a.postalCode, "provinceId", a.provinceId,
                            "cityId", a.cityId, "districtId", a.districtId, "checked", list.isEmpty()));
                }
                return list;
            }
        });
        b.method("settleAccounts", true, c -> {
            synchronized (ShopMethods.class) {
                Address a = address(Backend.listOf(ADDRESSES, c.user), c.str("addressId"));
                List<CartLine> cart = Backend.listOf(CARTS, c.user);
                Order o = new Order();
                if (c.num("settleType") == 0) {
                    OrderLine line = new OrderLine();
                    line.goods = goods(c.str("goodsId"));
                    line.quantity = c.num("quantity");
                    o.lines.add(line);
                } else {
                    if (cart.isEmpty()) {
                        throw new Backend.Failure(2108, "购物车里还没有商品");
                    }
                    for (CartLine l : cart) {
                        OrderLine line = new OrderLine();
                        line.goods = l.goods;
                        line.quantity = l.quantity;
                        o.lines.add(line);
                    }
                }
                for (OrderLine line : o.lines) {
                    checkQuantity(line.goods, line.quantity, line.quantity);
                    line.tradedPrice = line.goods.price;
                }
                for (OrderLine line : o.lines) {
                    line.goods.storage -= line.quantity;
                }
                if (c.num("settleType") != 0) {
                    cart.clear();
                }
                Date now = new Date();
                o.orderId = new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%06d", seq.incrementAndGet());
                o.owner = c.user.phone;
                o.orderDate = Backend.date(now.getTime());
                o.receiver = a.receiver;
                o.receiverPhoneNumber = a.receiverPhoneNumber;
                o.state = AccountMethods.state(a.provinceId, a.cityId, a.districtId);
                o.locality = a.locality;
                Backend.listOf(ORDERS, c.user).add(o);
                return Backend.obj("orderId", o.orderId, "deliveryAddress", o.state + o.locality,
                        "receiver", o.receiver, "receiverPhoneNumber", o.receiverPhoneNumber,
                        "transExpenses", money(DELIVERY), "totalPrice", money(totalPrice(o)),
                        "totalFee", money(totalPrice(o).add(DELIVERY)), "orderItemList", items(o));
            }
        });
        b.method("purchasing", true, c -> {
            synchronized (ShopMethods.class) {
                Order o = order(c);
                if (o.status != UNPAID) {
                    throw new Backend.Failure(2111, "该订单不是待付款订单");
                }
                // The order string the payment client takes; the order itself stays unpaid.
                String order = "out_trade_no=\"" + o.orderId + "\"&subject=\"" + subject(o) + "\"&body=\""
                        + subject(o) + "\"&total_fee=\"" + money(totalPrice(o).add(DELIVERY)) + "\"";
                return Backend.obj("orderId", o.orderId, "ordersMessage", order);
            }
        });
        b.method("ordersHistory", true, c -> {
            synchronized (ShopMethods.class) {
                List<Order> newestFirst = new ArrayList<Order>(Backend.listOf(ORDERS, c.user));
                java.util.Collections.reverse(newestFirst);
                List<Object> list = new ArrayList<Object>();
                for (Order o : Backend.pageOf(newestFirst, c)) {
                    int quantities = 0;
                    for (OrderLine line : o.lines) {
                        quantities += line.quantity;
                    }
                    list.add(Backend.obj("orderId", o.orderId, "thumbnail", o.lines.get(0).goods.listThumb,
                            "subject", subject(o), "totalFee", money(totalPrice(o).add(DELIVERY)),
                            "orderDate", o.orderDate, "quantities", String.valueOf(quantities),
                            "transStatus", label(o.status), "transStatusCode", o.status));
                }
                return Backend.obj("total", newestFirst.size(), "orderList", list);
            }
        });
        b.method("orderDetails", true, c -> {
            synchronized (ShopMethods.class) {
                Order o = order(c);
                return Backend.obj("orderId", o.orderId, "thumbnail", o.lines.get(0).goods.listThumb,
                        "subject", subject(o), "orderDate", o.orderDate, "transStatus", label(o.status),
                        "transStatusCode", o.status, "totalPrice", money(totalPrice(o)),
                        "transExpenses", money(DELIVERY), "totalFee", money(totalPrice(o).add(DELIVERY)),
                        "receiver", o.receiver, "receiverPhoneNumber", o.receiverPhoneNumber, "state", o.state,
                        "locality", o.locality, "orderItemList", items(o));
            }
        });
        b.method("orderCancel", true, c -> {
            synchronized (ShopMethods.class) {
                Order o = order(c);
                if (o.status != UNPAID) {
                    throw new Backend.Failure(2112, "只有待付款的订单可以取消");
                }
                o.status = CANCELLED;
                for (OrderLine line : o.lines) {
                    line.goods.storage += line.quantity;
                }
                return null;
            }
        });
        b.method("viewLogistic", true, c -> {
            synchronized (ShopMethods.class) {
                Order o = order(c);
                if (o.logisticCode == null) {
                    throw new Backend.Failure(Backend.NOTHING, "暂无物流信息");
                }
                return Backend.obj("deliveryTime", o.deliveryTime, "transStatus", label(o.status),
                        "company", o.company, "logisticCode", o.logisticCode);
            }
        });
    }

    /** The payment gateway's notice that an order was paid (no gateway here sends one). */
    public static synchronized void markPaid(String orderId) {
        Order o = find(orderId);
        if (o != null && o.status == UNPAID) {
            o.status = PAID;
        }
    }

    /** The seller sends a paid order off with a carrier and its tracking code. */
    public static synchronized void ship(String orderId, String company, String logisticCode) {
        Order o = find(orderId);
        if (o != null && o.status == PAID) {
            o.status = SHIPPED;
            o.company = company;
            o.logisticCode = logisticCode;
            o.deliveryTime = Backend.now();
        }
    }

    public static synchronized Goods goodsById(String goodsId) {
        for (Goods g : GOODS) {
            if (g.goodsId.equals(goodsId)) {
                return g;
            }
        }
        return null;
    }

    private static Order find(String orderId) {
        for (List<Order> orders : ORDERS.values()) {
            for (Order o : orders) {
                if (o.orderId.equals(orderId)) {
                    return o;
                }
            }
        }
        return null;
    }

    private static Goods goods(String goodsId) throws Backend.Failure {
        Goods g = goodsId == null ? null : goodsById(goodsId);
        if (g == null) {
            throw new Backend.Failure(2101, "商品不存在");
        }
        return g;
    }

    /** A wanted quantity of goods that are on sale and in stock; answers quantity. */
    private static int checkQuantity(Goods g, int quantity, int wanted) throws Backend.Failure {
        if (g.buyStatus == 2) {
            throw new Backend.Failure(2102, "商品已下架");
        }
        if (g.buyStatus != 1) {
            throw new Backend.Failure(2102, "当前用户不可购买");
        }
        if (quantity < 1) {
            throw new Backend.Failure(2106, "购买数量必须大于0");
        }
        if (wanted > g.storage) {
            throw new Backend.Failure(2104, "库存不足，" + g.name + "仅剩" + g.storage + "件");
        }
        return quantity;
    }

    private static CartLine line(List<CartLine> cart, String cartItemId) throws Backend.Failure {
        for (CartLine l : cart) {
            if (l.cartItemId.equals(cartItemId)) {
                return l;
            }
        }
        throw new Backend.Failure(2105, "购物车中没有这件商品");
    }

    private static Address address(List<Address> addresses, String addressId) throws Backend.Failure {
        for (Address a : addresses) {
            if (a.addressId.equals(addressId)) {
                return a;
            }
        }
        throw new Backend.Failure(2107, "收货地址不存在");
    }

    private static void fill(Address a, Backend.Call c) throws Backend.Failure {
        a.receiver = c.str("receiver");
        a.receiverPhoneNumber = c.str("receiverPhoneNumber");
        a.provinceId = c.str("provinceId");
        a.cityId = c.str("cityId");
        a.districtId = c.str("districtId");
        a.locality = c.str("locality");
        a.postalCode = c.str("postalCode");
        if (a.receiver == null || a.receiver.trim().isEmpty()) {
            throw new Backend.Failure(2121, "收货人不能为空");
        }
        if (a.receiverPhoneNumber == null || !a.receiverPhoneNumber.matches("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}")) {
            throw new Backend.Failure(2122, "电话号码格式不正确");
        }
        if (!AccountMethods.isArea(a.provinceId, a.cityId, a.districtId)) {
            throw new Backend.Failure(2123, "所在地区不正确");
        }
        if (a.locality == null || a.locality.trim().isEmpty()) {
            throw new Backend.Failure(2124, "详细地址不能为空");
        }
        if (a.postalCode == null || !a.postalCode.matches("\\d{6}")) {
            throw new Backend.Failure(2125, "邮政编码格式不正确");
        }
    }

    private static Order order(Backend.Call c) throws Backend.Failure {
        for (Order o : Backend.listOf(ORDERS, c.user)) {
            if (o.orderId.equals(c.str("orderId"))) {
                return o;
            }
        }
        throw new Backend.Failure(2110, "订单不存在");
    }

    private static Object cart(List<CartLine> cart) {
        List<Object> list = new ArrayList<Object>();
        BigDecimal total = BigDecimal.ZERO;
        for (CartLine l : cart) {
            BigDecimal sum = l.goods.price.multiply(BigDecimal.valueOf(l.quantity));
            total = total.add(sum);
            list.add(Backend.obj("cartItemId", l.cartItemId, "goodsId", l.goods.goodsId, "name", l.goods.name,
                    "label", l.goods.label, "thumbnail", l.goods.listThumb, "quantity", l.quantity,
                    "tradedPrice", money(l.goods.price), "sum", money(sum), "props", l.goods.props));
        }
        return Backend.obj("cartItemList", list, "totalPrice", money(total));
    }

    private static List<Object> items(Order o) {
        List<Object> list = new ArrayList<Object>();
        for (OrderLine line : o.lines) {
            list.add(Backend.obj("name", line.goods.name, "label", line.goods.label,
                    "thumbnail", line.goods.listThumb, "quantity", line.quantity,
                    "tradedPrice", money(line.tradedPrice),
                    "sum", money(line.tradedPrice.multiply(BigDecimal.valueOf(line.quantity))),
                    "props", line.goods.props));
        }
        return list;
    }

    private static BigDecimal totalPrice(Order o) {
        BigDecimal total = BigDecimal.ZERO;
        for (OrderLine line : o.lines) {
            total = total.add(line.tradedPrice.multiply(BigDecimal.valueOf(line.quantity)));
        }
        return total;
    }

    private static String subject(Order o) {
        return o.lines.get(0).goods.name + (o.lines.size() > 1 ? "等" + o.lines.size() + "种商品" : "");
    }

    private static String label(int status) {
        switch (status) {
            case UNPAID: return "待付款";
            case CANCELLED: return "已取消";
            case PAID: return "待发货";
            case SHIPPED: return "已发货";
            default: return "已完成";
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static void seed(Backend b) {
        goods(b, "g1", "玫瑰贺卡礼盒", "精美包装", "鲜花礼品", "25.00", "22.00", 100, 1, true, 0xCC3355,
                new String[] {"颜色", "红色", "尺寸", "20×15cm"});
        goods(b, "g2", "生日音乐贺卡", "打开即唱生日歌", "贺卡", "12.50", "10.00", 200, 1, true, 0x3366CC,
                new String[] {"颜色", "蓝色", "材质", "珠光纸"});
        goods(b, "g3", "手工香薰蜡烛", "温馨香氛", "家居", "39.90", "35.00", 50, 1, false, 0xDD9922,
                new String[] {"香型", "薰衣草"});
        goods(b, "g4", "定制相框", "放进你们的合影", "家居", "58.00", "52.00", 30, 1, false, 0x339966,
                new String[] {"尺寸", "7寸", "颜色", "原木色"});
        goods(b, "g5", "新春福字挂件", "春节限定", "节日", "8.80", "8.00", 0, 2, false, 0x999999,
                new String[] {"材质", "绒布"});
    }

    private static void goods(Backend b, String id, String name, String label, String category, String price,
            String vipPrice, int storage, int buyStatus, boolean recommend, int rgb, String[] props) {
        Goods g = new Goods();
        g.goodsId = id;
        g.name = name;
        g.label = label;
        g.categoryName = category;
        g.description = name + "，" + label + "。";
        g.instructions = "下单后48小时内发货，每单运费10元。";
        g.price = new BigDecimal(price);
        g.vipPrice = new BigDecimal(vipPrice);
        g.storage = storage;
        g.buyStatus = buyStatus;
        g.recommend = recommend;
        g.thumbWidth = 300;
        g.thumbHeight = 300 + 40 * (GOODS.size() % 3);
        for (int i = 0; i + 1 < props.length; i += 2) {
            g.props.put(props[i], props[i + 1]);
        }
        Color color = new Color(rgb);
        g.listThumb = picture(b, color, 160, 160);
        g.waterfallThumb = picture(b, color, g.thumbWidth, g.thumbHeight);
        g.previewImages.add(picture(b, color, 480, 480));
        g.previewImages.add(picture(b, color.brighter(), 480, 480));
        g.detailedImages.add(picture(b, color.darker(), 480, 640));
        GOODS.add(g);
    }

    /** A placeholder picture: a coloured card with a light band, stored as a PNG. */
    private static String picture(Backend b, Color color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(0, height * 2 / 5, width, height / 5);
        g.dispose();
        return b.storePng(image);
    }
}
