/*
 * Part of the backend stand-in (see Backend.java): accounts, verification codes, the profile and
 * the area reference data (provinces, cities, districts).
 */
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountMethods {
    /** Codes live ten minutes; the screens lock a resend for two. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    /** Area tree: id → name, and parent id → child ids ("" holds the provinces). */
    static final Map<String, String> AREA_NAMES = new LinkedHashMap<String, String>();
    static final Map<String, List<String>> AREA_CHILDREN = new LinkedHashMap<String, List<String>>();

    static {
        area("", "110000", "北京市");
        area("110000", "110100", "北京市");
        area("110100", "110101", "东城区");
        area("110100", "110102", "西城区");
        area("110100", "110105", "朝阳区");
        area("", "310000", "上海市");
        area("310000", "310100", "上海市");
        area("310100", "310101", "黄浦区");
        area("310100", "310115", "浦东新区");
        area("", "440000", "广东省");
        area("440000", "440100", "广州市");
        area("440100", "440104", "越秀区");
        area("440100", "440106", "天河区");
        area("440000", "440300", "深圳市");
        area("440300", "440304", "福田区");
        area("440300", "440305", "南山区");
    }

    private static void area(String parent, String id, String name) {
        AREA_NAMES.put(id, name);
        List<String> children = AREA_CHILDREN.get(parent);
        if (children == null) {
            AREA_CHILDREN.put(parent, children = new ArrayList<String>());
        }
        children.add(id);
    }

    /** The display text of a province, city and district, as the profile's and addresses' state. */
    public static String state(String provinceId, String cityId, String districtId) {
        StringBuilder sb = new StringBuilder();
        for (String id : new String[] {provinceId, cityId, districtId}) {
            if (id != null && AREA_NAMES.containsKey(id)) {
                sb.append(AREA_NAMES.get(id));
            }
        }
        return sb.toString();
    }

    /** A district that lies in the city, which lies in the province. */
    public static boolean isArea(String provinceId, String cityId, String districtId) {
        List<String> cities = AREA_CHILDREN.get(provinceId);
        List<String> districts = AREA_CHILDREN.get(cityId);
        return provinceId != null && cities != null && cities.contains(cityId) && districts != null
                && districts.contains(districtId);
    }

    private static class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    /** Sent codes by phone + ":" + type; a check (there is no SMS here) reads them with codeFor. */
    private static final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
    private static final Random random = new Random();

    /** The code last sent to a phone for a type (0 register, 1 forgotten password), or null. */
    public static String codeFor(String phone, int type) {
        Code c = codes.get(phone + ":" + type);
        return c == null ? null : c.code;
    }

    private static void checkCode(String phone, int type, String code) throws Backend.Failure {
        Code c = codes.get(phone + ":" + type);
        if (c == null || !c.code.equals(code) || c.expires < System.currentTimeMillis()) {
            throw new Backend.Failure(2003, "验证码错误或已过期");
        }
        codes.remove(phone + ":" + type);
    }

    static Object profile(Backend.User u) {
        return Backend.obj("nickname", u.nickname, "vipName", "", "vipType", "", "vipLevel", "",
                "expiryDate", "", "remainingTime", "", "account", u.phone, "gender", u.gender,
                "birthday", u.birthday, "avatar", u.avatar, "provinceId", u.provinceId, "cityId", u.cityId,
                "districtId", u.districtId, "state", state(u.provinceId, u.cityId, u.districtId));
    }

    /** Stores a Base64 picture and answers its URL; "" or null leaves it unset. */
    static String picture(Backend b, String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        return picture(b, Base64.getMimeDecoder().decode(base64));
    }

    /** Stores picture bytes, as PNG when they are one and as JPEG otherwise, and answers the URL. */
    static String picture(Backend b, byte[] data) {
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return b.store(data, png ? "png" : "jpg");
    }

    /** The user agreement that UserCenterUserProtocol shows from <server_url>service.jsp. */
    static final String TERMS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
            + "<body><h1>用户协议</h1>"
            + "<p>协议内容</p></body></html>";

    static void register(final Backend b) {
        b.route("/service.jsp", (ex, body) -> b.send(ex, 200, "text/html; charset=utf-8",
                TERMS.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        b.method("getVerificationCode", false, c -> {
            String phone = c.str("userName");
            int type = c.num("type");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Backend.Failure(2001, "手机号码格式不正确");
            }
            if (type == 0 && b.users.containsKey(phone)) {
                throw new Backend.Failure(2002, "该手机号已注册");
            }
            if (type == 1 && !b.users.containsKey(phone)) {
                throw new Backend.Failure(2004, "该手机号尚未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone + ":" + type, new Code(code, System.currentTimeMillis() + CODE_LIFE_MS));
            return null;
        });
        b.method("register", false, c -> {
            String phone = c.str("userName");
            if (phone == null || b.users.containsKey(phone)) {
                throw new Backend.Failure(2002, "该手机号已注册");
            }
            checkCode(phone, 0, c.str("verificationCode"));
            Backend.User u = new Backend.User();
            u.phone = phone;
            u.password = c.str("password");
            u.nickname = c.str("nickname");
            u.gender = c.str("gender");
            u.birthday = c.str("birthday");
            u.provinceId = c.str("provinceId");
            u.cityId = c.str("cityId");
            u.districtId = c.str("districtId");
            String avatar = picture(b, c.str("avatar"));
            u.avatar = avatar == null ? "" : avatar;
            b.users.put(phone, u);
            return null;
        });
        b.method("login", false, c -> {
            Backend.User u = b.users.get(String.valueOf(c.str("userName")));
            if (u == null || !u.password.equals(c.str("password"))) {
                throw new Backend.Failure(2005, "用户名或密码错误");
            }
            return Backend.obj("sessionId", b.newSession(u), "loginType", "0");
        });
        b.method("forgotPassword", false, c -> {
            Backend.User u = b.users.get(String.valueOf(c.str("userName")));
            if (u == null) {
                throw new Backend.Failure(2004, "该手机号尚未注册");
            }
            checkCode(u.phone, 1, c.str("verificationCode"));
            u.password = c.str("setPassword");
            return null;
        });
        b.method("changePassword", true, c -> {
            if (!c.user.phone.equals(c.str("userName"))) {
                throw new Backend.Failure(2006, "用户名与登录用户不符");
            }
            if (!c.user.password.equals(c.str("currentPassword"))) {
                throw new Backend.Failure(2007, "当前密码错误");
            }
            c.user.password = c.str("newPassword");
            return null;
        });
        b.method("userCenter", true, c -> profile(c.user));
        b.method("modifyUserCenter", true, c -> {
            Backend.User u = c.user;
            if (c.str("nickname") != null) {
                u.nickname = c.str("nickname");
            }
            if (c.str("gender") != null) {
                u.gender = c.str("gender");
            }
            if (c.str("birthday") != null) {
                u.birthday = c.str("birthday");
            }
            if (c.str("provinceId") != null) {
                u.provinceId = c.str("provinceId");
                u.cityId = c.str("cityId");
                u.districtId = c.str("districtId");
            }
            String avatar = picture(b, c.str("avatar"));
            if (avatar != null) {
                u.avatar = avatar;
            }
            return profile(u);
        });
        b.method("areaList", false, c -> {
            String parent = c.str("cityId") != null && !c.str("cityId").isEmpty() ? c.str("cityId")
                    : c.str("provinceId") != null ? c.str("provinceId") : "";
            List<Object> list = new ArrayList<Object>();
            List<String> ids = AREA_CHILDREN.get(parent);
            if (ids != null) {
                for (String id : ids) {
                    list.add(Backend.obj("areaId", id, "areaName", AREA_NAMES.get(id)));
                }
            }
            return list;
        });
    }
}
