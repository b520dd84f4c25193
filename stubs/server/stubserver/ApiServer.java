/*
 * A small working replacement of the app's API server (UrlHelper endpoints and Constants.DATA_URL_CHECKSUMGEN),
 * for runs and tests on this machine. JDK com.sun.net.httpserver on 127.0.0.1, JSON via org.json; real state and
 * rules (OTP, users and tokens, keys, referrals, chapter locks, checksums, payments, favourites, profile), seeded
 * from a small data file (stubs/server/data.json). State lives in memory, in `data` (users) and a few maps.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ApiServer {

    private static final String[] CHECKSUM_FIELDS = {"MID", "ORDER_ID", "CUST_ID", "INDUSTRY_TYPE_ID", "CHANNEL_ID",
            "TXN_AMOUNT", "WEBSITE", "CALLBACK_URL"};

    public final JSONObject data;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otps = new HashMap<>();          // mobile -> last issued OTP
    private final Map<String, JSONObject> orders = new HashMap<>();    // ORDER_ID -> pending order
    private int invoiceSeq = 0;

    private ApiServer(int port, JSONObject data) throws IOException, JSONException {
        this.data = data;
        if (data.optJSONObject("users") == null) data.put("users", new JSONObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public static ApiServer start(int port, String dataFile) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
            return new ApiServer(port, new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("cannot start the API server: " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public String checkServerUrl() {
        return baseUrl() + "app_maintanace";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String auth = ex.getRequestHeaders().getFirst("authorization");
            Object reply;
            synchronized (this) {
                reply = route(name, p, auth);
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", err("Unknown API " + name).toString());
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) reply);
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"true\",\"error_message\":\"Server error\"}");
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private Object route(String name, Map<String, String> p, String auth) throws Exception {
        switch (name) {
            case "app_maintanace": return maintenance();
            case "otp_version_v7": return otp(p);
            case "login_v8": return login(p);
            case "signup_v8": return signup(p);
            case "subject_v9": return subjects(p);
            case "subject_all_v8": return allSubjects();
            case "pdf_list_v8": return ok("success").put("list_pdf", data.optJSONArray("list_pdf"));
            case "ads_v9": return ads();
            case "subject_amount_new": return amounts(p);
            case "search": return search(p);
            case "answer_user_v8": return answers(p);
            case "doubt_subject_v8":
                if (!"user".equals(p.get("type"))) return doubts(subjectById(p.get("subject_id")), null);
                break;
            case "chapter_v9": case "chapter_content_v9": case "setmedium": case "unlock_chapter":
            case "paytm_checksum": case "payment_acknowledgement_v7": case "user_invoice": case "view_profile_v8":
            case "edit_profile_v8": case "add_feedback": case "add_favourites": case "remove_favourites":
            case "list_favourites":
                break;
            default:
                return null;
        }
        JSONObject u = userByToken(auth);
        if (u == null) return err("Unauthorized");
        switch (name) {
            case "doubt_subject_v8": return doubts(null, u);
            case "chapter_v9": return chapters(u, p);
            case "chapter_content_v9": return contents(u, p);
            case "setmedium": return setMedium(u, p);
            case "unlock_chapter": return unlock(u, p);
            case "paytm_checksum": return checksum(u, p);
            case "payment_acknowledgement_v7": return paymentAck(u, p);
            case "user_invoice": return invoices(u);
            case "view_profile_v8": return viewProfile(u);
            case "edit_profile_v8": return editProfile(u, p);
            case "add_feedback": return feedback(u, p);
            case "add_favourites": return addFavourite(u, p);
            case "remove_favourites": return removeFavourite(u, p);
            default: return listFavourites(u);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("error", "false").put("error_message", msg);
    }

    private static JSONObject err(String msg) {
        try {
            return new JSONObject().put("error", "true").put("error_message", msg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static boolean has(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (v.equals(a.optString(i))) return true;
        return false;
    }

    private static JSONArray arr(JSONObject o, String k) throws JSONException {
        if (o.optJSONArray(k) == null) o.put(k, new JSONArray());
        return o.optJSONArray(k);
    }

    private String randomCode(String alphabet, int len) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    private JSONObject users() {
        return data.optJSONObject("users");
    }

    private JSONObject userByToken(String auth) {
        if (auth == null) return null;
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        if (token.isEmpty()) return null;
        for (Iterator<String> it = users().keys(); it.hasNext(); ) {
            JSONObject u = users().optJSONObject(it.next());
            if (token.equals(u.optString("access_token"))) return u;
        }
        return null;
    }

    private JSONArray subjectList() {
        return data.optJSONArray("subjects");
    }

    private JSONObject subjectById(String id) {
        for (int i = 0; i < subjectList().length(); i++) {
            JSONObject s = subjectList().optJSONObject(i);
            if (s.optString("subject_id").equals(id)) return s;
        }
        return null;
    }

    /** Every chapter as {subject, division, chapter}. */
    private List<JSONObject[]> chapterRows() {
        List<JSONObject[]> rows = new ArrayList<>();
        for (int i = 0; i < subjectList().length(); i++) {
            JSONObject s = subjectList().optJSONObject(i);
            JSONArray divs = s.optJSONArray("divisions");
            for (int j = 0; j < divs.length(); j++) {
                JSONArray chs = divs.optJSONObject(j).optJSONArray("chapters");
                for (int k = 0; k < chs.length(); k++) {
                    rows.add(new JSONObject[]{s, divs.optJSONObject(j), chs.optJSONObject(k)});
                }
            }
        }
        return rows;
    }

    private JSONObject[] chapterRow(String chapterId) {
        for (JSONObject[] r : chapterRows()) if (r[2].optString("chapter_id").equals(chapterId)) return r;
        return null;
    }

    /** {subject, division, chapter, content} of a content id, or null. */
    private JSONObject[] contentRow(String contentId) {
        for (JSONObject[] r : chapterRows()) {
            JSONArray cs = r[2].optJSONArray("contents");
            for (int i = 0; i < cs.length(); i++) {
                if (cs.optJSONObject(i).optString("chapter_content_id").equals(contentId)) {
                    return new JSONObject[]{r[0], r[1], r[2], cs.optJSONObject(i)};
                }
            }
        }
        return null;
    }

    private static boolean unlocked(JSONObject u, JSONObject subject, JSONObject chapter) {
        return "1".equals(chapter.optString("free")) || "1".equals(u.optString("app_bought"))
                || has(u.optJSONArray("bought_subjects"), subject.optString("subject_id"))
                || has(u.optJSONArray("unlocked"), chapter.optString("chapter_id"));
    }

    private JSONObject tokenReply(JSONObject u, String msg) throws JSONException {
        return ok(msg).put("access_token", u.optString("access_token")).put("keys_no", String.valueOf(u.optInt("keys")))
                .put("referral_code", u.optString("referral_code"))
                .put("referral_code_status", u.optString("referral_code_status"))
                .put("type", u.optString("type")).put("medium_id", u.optString("medium_id"));
    }

    private static JSONArray subjectIds(String json) {
        JSONArray ids = new JSONArray();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) ids.put(a.optJSONObject(i).optString("subject_id"));
        } catch (JSONException | NullPointerException ignored) {
            // no or malformed subject list: none chosen
        }
        return ids;
    }

    private static JSONArray chapterIds(String json) {
        JSONArray ids = new JSONArray();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) ids.put(a.optJSONObject(i).optString("chapter_id"));
        } catch (JSONException | NullPointerException ignored) {
            // no or malformed chapter list
        }
        return ids;
    }

    // ---------------------------------------------------------------- login and signup

    private JSONObject maintenance() throws JSONException {
        JSONObject m = data.optJSONObject("maintenance");
        JSONObject row = new JSONObject().put("apps", m.optString("apps", "10")).put("maintanace", m.optString("maintanace"))
                .put("desc1", m.optString("desc1")).put("desc2", m.optString("desc2"));
        return ok("success").put("list", new JSONArray().put(row));
    }

    private JSONObject otp(Map<String, String> p) throws JSONException {
        String mobile = str(p, "mobile_no");
        if (!mobile.matches("\\d{10}")) return err("Enter valid Mobile Number");
        String code = String.valueOf(10000 + random.nextInt(90000));
        otps.put(mobile, code);
        return ok(users().has(mobile) ? "1" : "0").put("otp", code);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String mobile = str(p, "mobile_no");
        String code = otps.get(mobile);
        if (code == null || !code.equals(str(p, "otp"))) return err("Invalid OTP");
        JSONObject u = users().optJSONObject(mobile);
        if (u == null) return err("your are not signup yet");
        otps.remove(mobile);
        u.put("access_token", randomCode("abcdefghijklmnopqrstuvwxyz0123456789", 40));
        if (!str(p, "device_id").isEmpty()) u.put("device_id", str(p, "device_id"));
        return tokenReply(u, "Login successfully");
    }

    private JSONObject signup(Map<String, String> p) throws JSONException {
        String mobile = str(p, "mobile_no");
        if (users().has(mobile)) return err("Mobile number already registered");
        String code = otps.get(mobile);
        if (code == null || !code.equals(str(p, "otp"))) return err("Invalid OTP");
        String type = str(p, "type").toLowerCase();
        if (!type.equals("student") && !type.equals("teacher")) return err("Select student or teacher");
        if (str(p, "name").isEmpty()) return err("Please fill the field");
        otps.remove(mobile);
        String own;
        do {
            own = "TEN" + randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 5);
        } while (userByReferral(own) != null);
        JSONObject u = new JSONObject().put("mobile_no", mobile).put("name", str(p, "name")).put("gender", str(p, "gender"))
                .put("type", type).put("subject", type.equals("teacher") ? subjectIds(p.get("subject")) : new JSONArray())
                .put("school", str(p, "school")).put("district", str(p, "district")).put("email", str(p, "email"))
                .put("device_id", str(p, "device_id"))
                .put("profile_image", str(p, "profile_image").isEmpty() ? "none" : str(p, "profile_image"))
                .put("keys", data.optInt("start_keys", 2)).put("referral_code", own).put("referral_code_status", "0")
                .put("medium_id", "none").put("profile_status", "0")
                .put("access_token", randomCode("abcdefghijklmnopqrstuvwxyz0123456789", 40));
        JSONObject friend = str(p, "referral_code").isEmpty() ? null : userByReferral(str(p, "referral_code"));
        String msg = "Registered successfully";
        if (friend != null) {
            int extra = data.optInt("referral_keys", 1);
            u.put("keys", u.optInt("keys") + extra).put("referral_code_status", "1");
            friend.put("keys", friend.optInt("keys") + extra);
            msg = "Registered successfully, referral code applied";
        }
        users().put(mobile, u);
        return tokenReply(u, msg);
    }

    private JSONObject userByReferral(String code) {
        for (Iterator<String> it = users().keys(); it.hasNext(); ) {
            JSONObject u = users().optJSONObject(it.next());
            if (code.equalsIgnoreCase(u.optString("referral_code"))) return u;
        }
        return null;
    }

    private JSONObject setMedium(JSONObject u, Map<String, String> p) throws JSONException {
        String m = str(p, "medium_id");
        if (!m.equals("1") && !m.equals("2")) return err("Select a medium");
        u.put("medium_id", m);
        return ok("Medium updated");
    }

    // ---------------------------------------------------------------- study content

    private JSONObject subjects(Map<String, String> p) throws JSONException {
        String update = "0";
        try {
            if (Double.parseDouble(str(p, "version")) < Double.parseDouble(data.optString("min_version", "0"))) {
                update = "1";
            }
        } catch (NumberFormatException ignored) {
            // no numeric version sent: no forced update
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < subjectList().length(); i++) {
            JSONObject s = subjectList().optJSONObject(i);
            JSONArray divs = s.optJSONArray("divisions");
            JSONArray outDivs = new JSONArray();
            for (int j = 0; j < divs.length(); j++) {
                JSONObject d = divs.optJSONObject(j);
                outDivs.put(new JSONObject().put("subject_division_id", d.optString("subject_division_id"))
                        .put("subject_division_name", d.optString("subject_division_name"))
                        .put("subject_division_image_name", d.optString("subject_division_image_name")));
            }
            list.put(new JSONObject().put("subject_id", s.optString("subject_id")).put("subject_name", s.optString("subject_name"))
                    .put("subject_cost", s.optString("subject_cost")).put("subject_payment_id", s.optString("subject_payment_id"))
                    .put("subject_image_name", s.optString("subject_image_name"))
                    .put("subject_division_state", divs.length() > 1 ? "1" : "0")
                    .put("subject_division_id", divs.optJSONObject(0).optString("subject_division_id"))
                    .put("subject_division", outDivs));
        }
        return ok("success").put("update", update).put("list_subject", list);
    }

    private JSONObject allSubjects() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < subjectList().length(); i++) {
            JSONObject s = subjectList().optJSONObject(i);
            list.put(new JSONObject().put("subject_id", s.optString("subject_id")).put("subject_name", s.optString("subject_name")));
        }
        return ok("success").put("tenth_subject", list);
    }

    private JSONObject chapters(JSONObject u, Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject[] r : chapterRows()) {
            if (!r[1].optString("subject_division_id").equals(str(p, "subject_division_id"))) continue;
            JSONObject c = r[2];
            list.put(new JSONObject().put("chapter_id", c.optString("chapter_id")).put("chapter_name", c.optString("chapter_name"))
                    .put("chapter_number", c.optString("chapter_number"))
                    .put("count", String.valueOf(c.optJSONArray("contents").length()))
                    .put("chapter_status", unlocked(u, r[0], c) ? "unlock" : "lock").put("cost", c.optString("cost")));
        }
        if (list.length() == 0) return err("No chapters found");
        return ok("success").put("list_chapter", list);
    }

    private JSONObject contents(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject[] r = chapterRow(str(p, "chapter_id"));
        if (r == null) return err("No chapter found");
        if (!unlocked(u, r[0], r[2])) return err("Chapter is locked");
        JSONArray cs = r[2].optJSONArray("contents");
        JSONArray list = new JSONArray();
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.optJSONObject(i);
            list.put(new JSONObject().put("chapter_content_id", c.optString("chapter_content_id"))
                    .put("chapter_id", r[2].optString("chapter_id")).put("content_title", c.optString("content_title"))
                    .put("content", c.optString("content"))
                    .put("is_favourite", has(u.optJSONArray("favourites"), c.optString("chapter_content_id")) ? "1" : "0"));
        }
        return ok("success").put("list_chapter_content", list);
    }

    private JSONObject unlock(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject[] r = chapterRow(str(p, "chapter_id"));
        if (r == null || !"unlock".equals(str(p, "chapter_status"))) return err("No chapter found");
        if (unlocked(u, r[0], r[2])) {
            return ok("Chapter already unlocked").put("keys_no", String.valueOf(u.optInt("keys")));
        }
        if (u.optInt("keys") <= 0) return ok("No keys to buy chapter").put("keys_no", "0");
        u.put("keys", u.optInt("keys") - 1);
        arr(u, "unlocked").put(r[2].optString("chapter_id"));
        return ok("Chapter unlocked").put("keys_no", String.valueOf(u.optInt("keys")));
    }

    private String search(Map<String, String> p) {
        JSONObject s = subjectById(str(p, "subject_id"));
        String q = str(p, "search").toLowerCase();
        StringBuilder out = new StringBuilder("<html><body>");
        int found = 0;
        if (s != null && !q.isEmpty()) {
            for (JSONObject[] r : chapterRows()) {
                if (r[0] != s) continue;
                JSONArray cs = r[2].optJSONArray("contents");
                for (int i = 0; i < cs.length(); i++) {
                    JSONObject c = cs.optJSONObject(i);
                    String text = c.optString("content").replaceAll("<[^>]*>", "");
                    if (!c.optString("content_title").toLowerCase().contains(q) && !text.toLowerCase().contains(q)) continue;
                    found++;
                    out.append("<h3>").append(escape(c.optString("content_title"))).append("</h3><p><small>")
                            .append(escape(r[2].optString("chapter_name"))).append("</small><br>")
                            .append(escape(text.length() > 160 ? text.substring(0, 160) + "..." : text)).append("</p>");
                }
            }
        }
        if (found == 0) out.append("<p>No results found for \"").append(escape(str(p, "search"))).append("\".</p>");
        return out.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- payments

    private JSONObject amounts(Map<String, String> p) throws JSONException {
        JSONObject s = subjectById(str(p, "subject_id"));
        if (s == null) return err("No subject found");
        int sp = data.optInt("subject_percentage"), ap = data.optInt("app_percentage");
        int subject = Integer.parseInt(s.optString("subject_cost")), app = 0;
        for (int i = 0; i < subjectList().length(); i++) app += Integer.parseInt(subjectList().optJSONObject(i).optString("subject_cost"));
        return ok("success").put("subject_actual_amount", String.valueOf(subject)).put("subject_percentage", String.valueOf(sp))
                .put("subject_offer_amount", String.valueOf(subject - subject * sp / 100))
                .put("app_actual_amount", String.valueOf(app)).put("app_percentage", String.valueOf(ap))
                .put("app_offer_amount", String.valueOf(app - app * ap / 100));
    }

    private String checksumOf(Map<String, String> p) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>();
        for (String f : CHECKSUM_FIELDS) fields.put(f, str(p, f));
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) b.append(e.getValue()).append('|');
        b.append(data.optString("checksum_secret"));
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(b.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private JSONObject checksum(JSONObject u, Map<String, String> p) throws Exception {
        String action = str(p, "action");
        if (str(p, "ORDER_ID").isEmpty() || str(p, "TXN_AMOUNT").isEmpty()) return err("Order details missing");
        if (action.equals("generatechecksum")) {
            orders.put(str(p, "ORDER_ID"), new JSONObject().put("mobile_no", u.optString("mobile_no")).put("type", str(p, "type"))
                    .put("chapter_id", str(p, "chapter_id")).put("subject_id", str(p, "subject_id"))
                    .put("amount", str(p, "TXN_AMOUNT")));
            return ok("Checksum generated").put("ORDER_ID", str(p, "ORDER_ID")).put("chacksomehash", checksumOf(p));
        }
        if (action.equals("verifychecksum")) {
            return new JSONObject().put("error", "false")
                    .put("error_message", checksumOf(p).equals(str(p, "CHECKSUMHASH")) ? "true" : "false");
        }
        return err("Unknown action");
    }

    private JSONObject paymentAck(JSONObject u, Map<String, String> p) throws JSONException {
        String trans = str(p, "trans_id"), type = str(p, "type"), status = str(p, "payment_status");
        JSONObject order = orders.remove(trans);
        if (order != null && !order.optString("mobile_no").equals(u.optString("mobile_no"))) order = null;
        arr(u, "invoices").put(new JSONObject().put("invoice_id", String.valueOf(++invoiceSeq)).put("trans_id", trans)
                .put("type", type).put("amount", order == null ? "0" : order.optString("amount"))
                .put("payment_status", status).put("reason", str(p, "reason")).put("created_at", now()));
        if (status.equals("success")) {
            if (type.equals("app")) {
                u.put("app_bought", "1");
            } else if (type.equals("subject") && subjectById(str(p, "subject_id")) != null) {
                arr(u, "bought_subjects").put(str(p, "subject_id"));
            } else if (type.equals("chapter")) {
                JSONArray ids = chapterIds(p.get("chapter_id"));
                for (int i = 0; i < ids.length(); i++) {
                    if (chapterRow(ids.optString(i)) != null) arr(u, "unlocked").put(ids.optString(i));
                }
            }
        }
        return ok(status.equals("success") ? "Payment received, content unlocked" : "Payment recorded");
    }

    private JSONObject invoices(JSONObject u) throws JSONException {
        JSONArray inv = u.optJSONArray("invoices");
        if (inv == null || inv.length() == 0) return err("No Invoice List.");
        JSONArray details = new JSONArray();
        for (int i = inv.length() - 1; i >= 0; i--) details.put(inv.optJSONObject(i));
        return ok("success").put("details", details);
    }

    // ---------------------------------------------------------------- profile and feedback

    private JSONObject viewProfile(JSONObject u) throws JSONException {
        JSONArray tenth = new JSONArray();
        boolean teacher = u.optString("type").equals("teacher");
        for (int i = 0; i < subjectList().length(); i++) {
            JSONObject s = subjectList().optJSONObject(i);
            tenth.put(new JSONObject().put("subject_id", s.optString("subject_id")).put("subject_name", s.optString("subject_name"))
                    .put("select_subject", teacher && has(u.optJSONArray("subject"), s.optString("subject_id")) ? "1" : "0"));
        }
        JSONObject v = new JSONObject().put("profile_status", u.optString("profile_status", "0"))
                .put("profile_image", u.optString("profile_image", "none")).put("name", u.optString("name"))
                .put("school", u.optString("school")).put("district", u.optString("district"))
                .put("gender", u.optString("gender")).put("type", u.optString("type")).put("email", u.optString("email"))
                .put("mobile_no", u.optString("mobile_no")).put("tenth", tenth);
        return ok("success").put("view_user", v);
    }

    private JSONObject editProfile(JSONObject u, Map<String, String> p) throws JSONException {
        String type = str(p, "type").toLowerCase();
        if (!type.equals("student") && !type.equals("teacher")) return err("Select student or teacher");
        for (String f : new String[]{"name", "gender", "school", "district", "email"}) u.put(f, str(p, f));
        if (!str(p, "profile_image").isEmpty()) u.put("profile_image", str(p, "profile_image"));
        u.put("type", type).put("subject", type.equals("teacher") ? subjectIds(p.get("subject")) : new JSONArray());
        String msg = "Profile updated";
        boolean complete = !str(p, "name").isEmpty() && !str(p, "gender").isEmpty() && !str(p, "school").isEmpty()
                && !str(p, "district").isEmpty();
        if (complete && !"1".equals(u.optString("profile_status"))) {
            u.put("profile_status", "1").put("keys", u.optInt("keys") + data.optInt("profile_keys", 1));
            msg = "Profile updated, you got a key";
        }
        return ok(msg).put("keys", String.valueOf(u.optInt("keys"))).put("type", type);
    }

    private JSONObject feedback(JSONObject u, Map<String, String> p) throws JSONException {
        if (str(p, "feedback").isEmpty()) return err("Please fill the field");
        arr(u, "feedback").put(new JSONObject().put("feedback", str(p, "feedback")).put("standard", str(p, "standard"))
                .put("created_at", now()));
        return ok("Thanks for your feedback");
    }

    // ---------------------------------------------------------------- doubts

    private JSONObject doubts(JSONObject subject, JSONObject user) throws JSONException {
        JSONArray src = subject != null ? subject.optJSONArray("doubts") : user != null ? user.optJSONArray("doubts") : null;
        JSONArray list = new JSONArray();
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject q = src.optJSONObject(i);
            list.put(new JSONObject().put("id", q.optString("id")).put("question", q.optString("question"))
                    .put("answers", String.valueOf(q.optJSONArray("answers") == null ? 0 : q.optJSONArray("answers").length()))
                    .put("created_at", q.optString("created_at")));
        }
        if (list.length() == 0) return ok("No list.");
        return ok("success").put("question_list", list);
    }

    private JSONObject answers(Map<String, String> p) throws JSONException {
        List<JSONArray> pools = new ArrayList<>();
        for (int i = 0; i < subjectList().length(); i++) pools.add(subjectList().optJSONObject(i).optJSONArray("doubts"));
        for (Iterator<String> it = users().keys(); it.hasNext(); ) pools.add(users().optJSONObject(it.next()).optJSONArray("doubts"));
        for (JSONArray pool : pools) {
            for (int i = 0; pool != null && i < pool.length(); i++) {
                JSONObject q = pool.optJSONObject(i);
                if (!q.optString("id").equals(str(p, "question_id"))) continue;
                JSONObject question = new JSONObject().put("id", q.optString("id")).put("question", q.optString("question"))
                        .put("created_at", q.optString("created_at"));
                JSONArray a = q.optJSONArray("answers");
                if (a == null || a.length() == 0) return err("No answers.").put("question", question);
                return ok("success").put("question", question).put("answer_list", a);
            }
        }
        return err("No question found.");
    }

    // ---------------------------------------------------------------- favourites

    private JSONObject addFavourite(JSONObject u, Map<String, String> p) throws JSONException {
        String id = str(p, "chapter_content_id");
        if (contentRow(id) == null) return err("No content found");
        if (!has(u.optJSONArray("favourites"), id)) arr(u, "favourites").put(id);
        return ok("Added to favourites");
    }

    private JSONObject removeFavourite(JSONObject u, Map<String, String> p) throws JSONException {
        JSONArray f = u.optJSONArray("favourites");
        for (int i = 0; f != null && i < f.length(); i++) {
            if (f.optString(i).equals(str(p, "chapter_content_id"))) {
                f.remove(i);
                return ok("Removed from favourites");
            }
        }
        return err("Not in favourites");
    }

    private JSONObject listFavourites(JSONObject u) throws JSONException {
        JSONArray f = u.optJSONArray("favourites");
        JSONArray list = new JSONArray();
        for (int i = 0; f != null && i < f.length(); i++) {
            JSONObject[] r = contentRow(f.optString(i));
            if (r == null) continue;
            list.put(new JSONObject().put("chapter_content_id", r[3].optString("chapter_content_id"))
                    .put("content_title", r[3].optString("content_title")).put("content", r[3].optString("content"))
                    .put("chapter_id", r[2].optString("chapter_id")).put("chapter_name", r[2].optString("chapter_name"))
                    .put("chapter_number", r[2].optString("chapter_number")).put("subject_id", r[0].optString("subject_id"))
                    .put("subject_name", r[0].optString("subject_name"))
                    .put("subject_image_name", r[0].optString("subject_image_name"))
                    .put("subject_division_name", r[1].optString("subject_division_name"))
                    .put("subject_division_image_name", r[1].optString("subject_division_image_name")));
        }
        if (list.length() == 0) return err("No favourites found");
        return ok("success").put("list_chapter_content", list);
    }

    // ---------------------------------------------------------------- home

    private JSONObject ads() throws JSONException {
        return ok("success").put("announcement", data.optJSONObject("announcement"))
                .put("is_referral_concept_enabled", data.optString("is_referral_concept_enabled"))
                .put("list_ads", data.optJSONArray("list_ads"));
    }
}
