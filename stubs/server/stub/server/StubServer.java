/*
 * Every request is handled by the synchronized handle method: it parses the query, reads the body,
 * identifies the user and then routes by path to audio files, the exam list, the per-exam-type
 * question calls or the account calls, so the in-memory maps are only ever touched by one request
 * at a time. The data files are read once in the constructor, and everything users do after that
 * is lost when the process ends. The answers scored by check are recorded as done questions,
 * mistakes, wrong answers and answer dates; the later categories, questions, userexamcount and
 * simulations calls read that record back. listen must run before any questions call, because it
 * sets the base address that audio URLs are rewritten to.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's server (api, www, guide and the question-pool hosts) on 127.0.0.1: it serves the
 * data files of stubs/server/data and keeps accounts, favourites, mistakes and results in memory.
 * Users are known by the userid/token query parameters or by the "QYN" auth header that
 * RequestUtils.buildAuthHeader signs: the MD5 hex of {"userid":..,"token":..,"urlsign":"","t":..},
 * urlsign being empty (JniApi.h gives nothing) and t the seconds of JniApi.webApiTimeStamp, taken
 * within five minutes of the server's clock.
 */
public class StubServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern TIKU = Pattern.compile("/api/v4/tiku/([^/]+)/([a-z]+)/?([^/]*)");
    private static final String POOL_HOST = "http://cdn.example";

    private final File dir;
    private final JsonNode exams, categories, simulations;
    private final Map<String, ObjectNode> tiku = new LinkedHashMap<>();
    private final Map<String, String> itemOfQuestion = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private String base;

    static class Account {
        String userid, token, username, password, email = "", nickname = "", openid = "", openidType = "", checkin;
        byte[] avatar;
        final Map<String, Map<String, Set<String>>> favorites = new HashMap<>(), mistakes = new HashMap<>();
        final Map<String, String> wrongAnswers = new HashMap<>(), answerDates = new HashMap<>();
        final Map<String, Set<String>> done = new HashMap<>();
    }

    StubServer(File dir) throws IOException {
        this.dir = dir;
        exams = read("exams.json");
        categories = read("categories.json");
        simulations = read("simulations.json");
        for (JsonNode item : read("tiku.json")) {
            tiku.put(item.get("id").asText(), (ObjectNode) item);
            for (JsonNode q : item.get("questions")) itemOfQuestion.put(q.get("qid").asText(), item.get("id").asText());
        }
        for (JsonNode a : read("accounts.json")) {
            Account account = newAccount(a.get("username").asText(), a.get("password").asText());
            account.email = a.path("email").asText();
            account.nickname = a.path("nickname").asText();
        }
    }

    /** Starts the server on 127.0.0.1 (port 0: a free port) and returns its port. */
    public static int start(int port) {
        try {
            return new StubServer(new File("stubs/server/data")).listen(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Tiku server on http://127.0.0.1:" + port
                + " (run the app with -Dtiku.server=http://127.0.0.1:" + port + ")");
        Thread.currentThread().join();
    }

    int listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tiku-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    private JsonNode read(String name) throws IOException {
        return JSON.readTree(new File(dir, name));
    }

    private Account newAccount(String username, String password) {
        Account a = new Account();
        a.userid = String.valueOf(1001 + accounts.size());
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.username = username;
        a.password = password;
        accounts.put(a.userid, a);
        return a;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private Account identify(HttpExchange ex, Map<String, String> query) throws Exception {
        Account a = accounts.get(query.get("userid"));
        if (a != null && a.token.equals(query.get("token"))) return a;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("QYN ")) return null;
        long now = System.currentTimeMillis() / 1000;
        for (Account b : accounts.values()) {
            for (long t = now - 300; t <= now + 300; t++) {
                String signed = "{\"userid\":\"" + b.userid + "\",\"token\":\"" + b.token + "\",\"urlsign\":\"\",\"t\":\"" + t + "\"}";
                if (auth.substring(4).equals(md5(signed))) return b;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        ObjectNode body = JSON.createObjectNode();
        body.putObject("error").put("message", message).put("code", String.valueOf(code));
        json(ex, code, body);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Account user = identify(ex, q);
            Matcher m = TIKU.matcher(path);
            if (path.startsWith("/QuestionPool/")) {
                File file = new File(dir, path.substring("/QuestionPool/".length()));
                if (file.isFile() && !path.contains("..")) send(ex, 200, "audio/wav", Files.readAllBytes(file.toPath()));
                else error(ex, 404, "Not found");
            } else if (path.equals("/api/v4/tiku/exams")) {
                json(ex, 200, exams);
            } else if (m.matches()) {
                tiku(ex, m.group(1), m.group(2), m.group(3), q, body, user);
            } else if (path.startsWith("/api/v2/auth/") || path.startsWith("/api/v3/user/")) {
                account(ex, path.replaceFirst("^/api/v[23]/(auth|user)/", ""), q, body, user);
            } else if (path.startsWith("/payment/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>未支付：本服务不提供购买。</p>"
                        + "<p>Unpaid: no purchase can be made here.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/guide")) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(dir, "guide.html").toPath()));
            } else {
                error(ex, 404, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, String.valueOf(e));
        }
    }

    private void tiku(HttpExchange ex, String type, String op, String arg, Map<String, String> q, byte[] body,
                      Account user) throws Exception {
        boolean personal = op.equals("categories") ? q.containsKey("from") : !op.equals("simulations")
                && !(op.equals("questions") && arg.equals("1"));
        if (!categories.has(type)) {
            error(ex, 404, "Unknown exam type");
        } else if (personal && user == null) {
            if (op.equals("checkresult")) send(ex, 401, "text/plain", new byte[0]);
            else error(ex, 401, "Unauthorized");
        } else if (op.equals("simulations")) {
            ObjectNode model = JSON.createObjectNode().put("is_vip", false);
            ArrayNode list = model.putArray("exams");
            for (JsonNode sim : simulations.path(type)) {
                list.addObject().put("id", sim.get("id").asText()).put("title", sim.get("title").asText())
                        .put("need_purchase", sim.get("need_purchase").asBoolean())
                        .put("answer_date", user == null ? null : user.answerDates.get(sim.get("id").asText()));
            }
            json(ex, 200, model);
        } else if (op.equals("userexamcount")) {
            int count = user.done.containsKey(type) ? user.done.get(type).size() : 0;
            json(ex, 200, JSON.createObjectNode().put("count", count).put("message", "已经做过 " + count + " 道题"));
        } else if (op.equals("categories")) {
            ArrayNode list = categories.get(type).deepCopy();
            for (JsonNode cat : list) {
                int total = 0;
                for (JsonNode sub : cat.path("sub_categories")) {
                    int count = countQuestions(sub.get("id").asText(), q.get("from"), type, user);
                    ((ObjectNode) sub).put("count", count);
                    total += count;
                }
                ((ObjectNode) cat).put("count", total);
            }
            json(ex, 200, list);
        } else if (op.equals("questions")) {
            json(ex, 200, questions(type, arg, q, user));
        } else if (op.equals("checkresult")) {
            json(ex, 200, check(type, JSON.readTree(body), user));
        } else if (op.equals("favoriteid")) {
            ArrayNode list = JSON.createArrayNode();
            for (Map.Entry<String, Set<String>> e : marks(user.favorites, type).entrySet()) {
                ObjectNode item = list.addObject().put("uuid", e.getKey());
                for (String qid : e.getValue()) item.withArray("qids").add(qid);
            }
            json(ex, 200, list);
        } else if (op.equals("favorite") || op.equals("removefavorite") || op.equals("removemistake")) {
            Map<String, Set<String>> marks = marks(op.equals("removemistake") ? user.mistakes : user.favorites, type);
            for (JsonNode item : JSON.readTree(body)) {
                Set<String> qids = marks.computeIfAbsent(item.get("uuid").asText(), k -> new LinkedHashSet<>());
                for (JsonNode qid : item.path("qids")) {
                    if (op.equals("favorite")) qids.add(qid.asText());
                    else qids.remove(qid.asText());
                }
                if (qids.isEmpty()) marks.remove(item.get("uuid").asText());
            }
            json(ex, 200, JSON.createObjectNode());
        } else {
            error(ex, 404, "Not found");
        }
    }

    private static Map<String, Set<String>> marks(Map<String, Map<String, Set<String>>> byType, String type) {
        return byType.computeIfAbsent(type, k -> new LinkedHashMap<>());
    }

    /** Questions of a sub-category: all of them (from null), the user's mistakes ("2") or favourites ("3"). */
    private int countQuestions(String subCategory, String from, String type, Account user) {
        int count = 0;
        for (ObjectNode item : tiku.values()) {
            if (!item.get("sub_category").asText().equals(subCategory)) continue;
            Set<String> marked = from == null ? null
                    : marks("2".equals(from) ? user.mistakes : user.favorites, type).get(item.get("id").asText());
            count += from == null ? item.get("questions").size() : marked == null ? 0 : marked.size();
        }
        return count;
    }

    /**
     * The exam JSON (TikuModel): a simulation's parts for examid, else the items of a category;
     * from "2"/"3" keeps only the user's mistakes/favourites, with the correct answer marked type 1
     * and a wrong answer given marked -2. In from "1" every option keeps the default type.
     */
    private ObjectNode questions(String type, String from, Map<String, String> q, Account user) {
        ObjectNode model = JSON.createObjectNode();
        ArrayNode parts = model.putArray("categories");
        String examId = q.get("examid");
        JsonNode simulation = null;
        for (JsonNode sim : simulations.path(type)) {
            if (from.equals("1") && sim.get("id").asText().equals(examId)) simulation = sim;
        }
        if (simulation != null) {
            for (JsonNode part : simulation.get("categories")) {
                ObjectNode exam = addPart(parts, part.get("id").asText(), part.get("title").asText(), part.path("exam_time").asLong());
                for (JsonNode id : part.get("tiku")) addItem(exam, tiku.get(id.asText()), examId, null, null);
            }
            return model;
        }
        String sub = q.get("subcategoryid"), cat = q.get("categoryid");
        examId = from.equals("1") ? (sub != null ? sub : cat) : type + (from.equals("2") ? "_mistakes" : "_favorites");
        Map<String, Set<String>> marks = from.equals("1") ? null : marks(from.equals("2") ? user.mistakes : user.favorites, type);
        for (JsonNode c : categories.get(type)) {
            ObjectNode exam = null;
            for (ObjectNode item : tiku.values()) {
                boolean wanted = item.get("category").asText().equals(c.get("id").asText())
                        && (sub == null || item.get("sub_category").asText().equals(sub))
                        && (cat == null || item.get("category").asText().equals(cat))
                        && (from.equals("1") ? sub != null || cat != null : marks.containsKey(item.get("id").asText()));
                if (!wanted) continue;
                if (exam == null) exam = addPart(parts, c.get("id").asText(), c.get("title").asText(), 0);
                addItem(exam, item, examId, marks == null ? null : marks.get(item.get("id").asText()),
                        from.equals("2") ? user.wrongAnswers : from.equals("3") ? new HashMap<>() : null);
            }
        }
        return model;
    }

    private static ObjectNode addPart(ArrayNode parts, String id, String title, long time) {
        ObjectNode exam = parts.addObject().put("id", id).put("title", title).put("exam_time", time);
        exam.putArray("downloadfiles");
        exam.putArray("tiku");
        return exam;
    }

    private void addItem(ObjectNode exam, ObjectNode source, String examId, Set<String> only, Map<String, String> given) {
        ObjectNode item = source.deepCopy().put("exam_id", examId);
        if (item.hasNonNull("audio_url")) {
            item.put("audio_url", item.get("audio_url").asText().replace(POOL_HOST, base));
            ((ArrayNode) exam.get("downloadfiles")).add(item.get("audio_url").asText());
        }
        for (Iterator<JsonNode> it = item.withArray("questions").elements(); it.hasNext(); ) {
            ObjectNode question = (ObjectNode) it.next();
            String qid = question.get("qid").asText(), correct = question.remove("correct").asText();
            if (only != null && !only.contains(qid)) {
                it.remove();
                continue;
            }
            for (JsonNode answer : question.path("answers")) {
                if (given == null) continue;
                String id = answer.get("id").asText();
                ((ObjectNode) answer).put("type", id.equals(correct) ? 1 : id.equals(given.get(qid)) ? -2 : 0);
            }
        }
        ((ArrayNode) exam.get("tiku")).add(item);
    }

    /** Scores the answer card (AnswersCardModel) into an UploadResultModel and records it for the user. */
    private ObjectNode check(String type, JsonNode card, Account user) {
        ObjectNode result = JSON.createObjectNode().put("exam_id", card.path("exam_id").asText())
                .put("simulation", card.path("simulation").asText());
        ArrayNode results = result.putArray("results");
        Map<String, float[]> byCategory = new LinkedHashMap<>();
        float total = 0, got = 0;
        int[] counts = new int[3];
        for (JsonNode r : card.path("results")) {
            String qid = r.path("qid").asText(), answer = r.path("answer").asText(), itemId = itemOfQuestion.get(qid);
            if (itemId == null) continue;
            ObjectNode item = tiku.get(itemId);
            JsonNode question = null;
            for (JsonNode qn : item.get("questions")) if (qn.get("qid").asText().equals(qid)) question = qn;
            String correct = question.get("correct").asText();
            int kind = answer.isEmpty() ? 2 : answer.equals(correct) ? 0 : 1;
            float max = (float) question.path("score_correct").asDouble();
            float score = kind == 0 ? max : kind == 1 ? (float) question.path("score_incorrect").asDouble() : 0;
            ObjectNode out = ((ObjectNode) r.deepCopy()).put("correct_answer", correct).put("score", String.valueOf(score))
                    .put("result_type", kind == 0 ? "1" : kind == 1 ? "-1" : "0");
            results.add(out);
            counts[kind]++;
            total += max;
            got += score;
            float[] c = byCategory.computeIfAbsent(item.get("category").asText(), k -> new float[5]);
            c[0] += score;
            c[1] += max;
            c[2 + kind]++;
            if (kind != 2) user.done.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(qid);
            if (kind == 1) {
                marks(user.mistakes, type).computeIfAbsent(itemId, k -> new LinkedHashSet<>()).add(qid);
                user.wrongAnswers.put(qid, answer);
            }
        }
        user.answerDates.put(card.path("exam_id").asText(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        ObjectNode score = result.putObject("score").put("total_score", total);
        score.putObject("detail").put("correct_count", counts[0]).put("incorrect_count", counts[1])
                .put("unknown_count", counts[2]).put("level", level(got, total)).put("score", got);
        ArrayNode details = score.putArray("category_detail");
        for (Map.Entry<String, float[]> e : byCategory.entrySet()) {
            float[] c = e.getValue();
            ObjectNode info = null;
            for (JsonNode cat : categories.get(type)) {
                if (cat.get("id").asText().equals(e.getKey())) info = ((ObjectNode) cat.deepCopy()).without("sub_categories");
            }
            ObjectNode detail = details.addObject();
            detail.set("category", info);
            detail.put("score_rate", Math.round(c[1] == 0 ? 0 : 100 * c[0] / c[1]) + "%")
                    .put("score", c[0]).put("weight", 1).put("level", level(c[0], c[1]))
                    .put("correct_count", String.valueOf((int) c[2])).put("incorrect_count", String.valueOf((int) c[3]))
                    .put("unknown_count", String.valueOf((int) c[4]));
        }
        return result;
    }

    private static String level(float score, float max) {
        String[] levels = {"A1", "A2", "B1", "B2", "C1", "C2"};
        return levels[max == 0 ? 0 : Math.min(5, (int) (6 * score / max))];
    }

    private ObjectNode authInfo(Account a) {
        ObjectNode info = JSON.createObjectNode().put("userid", a.userid).put("token", a.token)
                .put("username", a.username).put("openid_type", a.openidType);
        info.putObject("profile").put("nickname", a.nickname).put("email", a.email).put("gender", "");
        return info;
    }

    private void account(HttpExchange ex, String call, Map<String, String> q, byte[] body, Account user) throws Exception {
        // The account calls post their username and password as a form body, not in the query.
        Map<String, String> form = query(call.equals("authorize") || call.equals("newaccount")
                ? new String(body, StandardCharsets.UTF_8) : null);
        String username = form.get("username"), password = form.get("password");
        if (call.equals("authorize")) {
            Account found = null;
            for (Account a : accounts.values()) {
                if (a.username.equals(username) && a.password != null && a.password.equals(password)) found = a;
            }
            if (found == null) error(ex, 401, "Unauthorized: wrong username or password");
            else json(ex, 200, authInfo(found));
        } else if (call.equals("newaccount")) {
            boolean taken = username == null || username.isEmpty();
            for (Account a : accounts.values()) taken |= a.username.equals(username);
            if (taken) {
                error(ex, 409, "Conflict: the account exists");
            } else {
                Account a = newAccount(username, password);
                a.email = username.contains("@") ? username : "";
                a.nickname = username;
                json(ex, 200, authInfo(a));
            }
        } else if (call.startsWith("ResetPassword/")) {
            String name = call.substring("ResetPassword/".length());
            Account found = null;
            for (Account a : accounts.values()) if (a.username.equals(name)) found = a;
            if (found == null) error(ex, 404, "No such account");
            else send(ex, 200, "text/plain; charset=utf-8", ("重置密码的邮件已发送到 " + found.email).getBytes(StandardCharsets.UTF_8));
        } else if (call.equals("LoginAccountWithOpenId")) {
            JsonNode req = JSON.readTree(body);
            String openid = req.path("openid").asText(), openidType = req.path("openid_type").asText();
            Account found = null;
            for (Account a : accounts.values()) if (!openid.isEmpty() && a.openid.equals(openid) && a.openidType.equals(openidType)) found = a;
            if (found == null) {
                found = newAccount(openidType + "_" + openid, null);
                found.openid = openid;
                found.openidType = openidType;
                found.nickname = found.username;
            }
            json(ex, 200, authInfo(found));
        } else if (user == null) {
            if (call.equals("checkin")) json(ex, 401, JSON.createObjectNode().put("code", 0).put("message", "未登录"));
            else if (call.equals("avatar")) error(ex, 404, "No avatar");
            else error(ex, 401, "Unauthorized");
        } else if (call.equals("profile")) {
            json(ex, 200, authInfo(user));
        } else if (call.equals("UserInfo")) {
            json(ex, 200, JSON.createObjectNode().put("username", user.username).put("email", user.email).put("isvip", false));
        } else if (call.equals("nickname")) {
            JsonNode req = JSON.readTree(body);
            user.nickname = req.path("nickname").asText();
            json(ex, 200, JSON.createObjectNode());
        } else if (call.equals("checkin")) {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            boolean first = !today.equals(user.checkin);
            user.checkin = today;
            json(ex, 200, JSON.createObjectNode().put("code", first ? 1 : 2).put("message", first ? "签到成功" : "今天已经签到过了"));
        } else if (call.equals("avatar") && ex.getRequestMethod().equals("POST")) {
            user.avatar = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            send(ex, user.avatar == null ? 400 : 201, "text/plain", new byte[0]);
        } else if (call.equals("avatar")) {
            if (user.avatar == null) error(ex, 404, "No avatar");
            else send(ex, 200, "image/jpeg", user.avatar);
        } else {
            error(ex, 404, "Not found");
        }
    }

    /** The content of the first part of a multipart/form-data body. */
    private static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n"), end = text.indexOf("\r\n--" + contentType.substring(b + 9).split(";")[0].replace("\"", ""), start);
        return start < 0 || end < 0 ? null : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
