// Portal stand-in: a small working replacement of the portal site that the app reads and posts to
// (index.php?name=pda...&mode=xml), which can't be had here. It is not the real portal. It keeps a few
// forums, one member, a few topics and house listings in memory; all else comes from what the app
// posts, and every answer is computed from the request and that state. Text is GBK both ways.
// Run it alone:  java stubs/portal/PortalServer.java [port]      (loopback only; 8080 by default)
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class PortalServer {
    static final Charset GBK = Charset.forName("GBK");
    static final String POSTED = "发表成功", SENT = "发送成功", REGISTERED = "注册成功";
    static final int TOPICS_PER_PAGE = 3, POSTS_PER_PAGE = 3;

    static class Member { int uid; String name, md5, email; }
    static class Post { String author, message; Date date = new Date(); List<Integer> images = new ArrayList<>(); }
    public static class Topic { int id, forum; String subject; boolean good; List<Post> posts = new ArrayList<>(); }
    static class Message { int id; String from, to, subject, message; Date date = new Date(); boolean read; }
    static class Listing { String title, rent; double lat, lon; }
    static class Image { String mime; byte[] bytes; }
    public static class Challenge { public String digits, secret; }

    final Map<Integer, String> forums = new LinkedHashMap<>();
    public final List<Member> members = new ArrayList<>();
    final List<Topic> topics = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Listing> listings = new ArrayList<>();
    final List<Image> images = new ArrayList<>();
    public final Map<String, Challenge> challenges = new HashMap<>();
    final Random random = new Random();
    final HttpServer server;

    public PortalServer(int port) throws IOException {
        forums.put(1, "房屋出租");
        forums.put(2, "房屋买卖");
        forums.put(3, "生活杂谈");
        addMember("李明", "liming2026", "liming@example.com");
        String[][] seed = {
            {"1", "市中心一房一厅出租", "近地铁站, 家具齐全, 月租 1800.", "李明", "5"},
            {"1", "列治文独立屋地下室招租", "两房一卫, 独立出入, 包水电.", "王芳", "1"},
            {"1", "本拿比合租一间", "限女生, 不吸烟, 可短租.", "李明", "0"},
            {"1", "北温公寓转租三个月", "六月到八月, 可看山景.", "陈先生", "0"},
            {"2", "首次买房要注意什么", "请大家分享经验.", "王芳", "2"},
            {"3", "周末去哪里看樱花", "求推荐公园.", "陈先生", "0"},
        };
        long day = 24L * 3600 * 1000;
        for (int i = 0; i < seed.length; i++) {
            Topic topic = addTopic(Integer.parseInt(seed[i][0]), seed[i][1], seed[i][3], seed[i][2]);
            topic.posts.get(0).date = new Date(System.currentTimeMillis() - (seed.length - i) * day);
            topic.good = i == 1;
            for (int r = 0; r < Integer.parseInt(seed[i][4]); r++)
                addPost(topic, r % 2 == 0 ? "王芳" : "李明", "回复 " + (r + 1) + ": 有兴趣, 请联系.");
        }
        addListing("市中心一房一厅", "1800", 49.2827, -123.1207);
        addListing("列治文地下室两房", "1500", 49.1666, -123.1336);
        addListing("本拿比合租一间", "800", 49.2488, -122.9805);
        addListing("北温公寓", "2200", 49.3200, -123.0724);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Portal stand-in on http://127.0.0.1:" + portal.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- the state ----

    void addMember(String name, String password, String email) {
        Member m = new Member();
        m.uid = members.size() + 1;
        m.name = name;
        m.md5 = md5(password);
        m.email = email;
        members.add(m);
    }

    public Topic addTopic(int forum, String subject, String author, String message) {
        Topic t = new Topic();
        t.id = topics.size() + 1;
        t.forum = forum;
        t.subject = subject;
        topics.add(t);
        addPost(t, author, message);
        return t;
    }

    Post addPost(Topic topic, String author, String message) {
        Post p = new Post();
        p.author = author;
        p.message = message;
        topic.posts.add(p);
        return p;
    }

    void addListing(String title, String rent, double lat, double lon) {
        Listing l = new Listing();
        l.title = title;
        l.rent = rent;
        l.lat = lat;
        l.lon = lon;
        listings.add(l);
    }

    Member member(String name) {
        return members.stream().filter(m -> m.name.equals(name)).findFirst().orElse(null);
    }

    Topic topic(String id) {
        return topics.stream().filter(t -> String.valueOf(t.id).equals(id)).findFirst().orElse(null);
    }

    Image image(int id) {
        return id > 0 && id <= images.size() ? images.get(id - 1) : null;
    }

    // The member whose cookie text (base64 of GBK "uid:username:md5") came with the request.
    Member cookieMember(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("user="))
            return null;
        try {
            String[] f = new String(Base64.getMimeDecoder().decode(cookie.substring(cookie.indexOf("user=") + 5).split(";")[0]), GBK).split(":");
            Member m = member(f[1]);
            return m != null && String.valueOf(m.uid).equals(f[0]) && m.md5.equals(f[2]) ? m : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the requests ----

    synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod()))
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String post = base + "index.php?name=pda&mode=xml";
        Member me = cookieMember(ex);
        String file = p.getOrDefault("file", ""), op = p.getOrDefault("op", "");
        Object answer = null;
        if (ex.getRequestURI().getPath().equals("/about.html"))
            answer = html("关于本站", "<p>本站有 " + members.size() + " 位会员, " + topics.size() + " 个主题, "
                    + listings.size() + " 个房源.</p><p><a href='javascript:history.go(-1);'>返回</a></p>");
        else if (file.equals("house"))
            answer = "1".equals(p.get("geo")) ? nearby(p) : home(base);
        else if (file.equals("forums"))
            answer = op.equals("") ? forumList(p)
                    : op.equals("forum") ? forum(p)
                    : op.equals("topic") ? topicPage(p, post + "&file=forums&op=post")
                    : op.equals("newtopic") ? newTopic(p, post + "&file=forums&op=post")
                    : op.equals("post") ? posted(p, me) : null;
        else if (file.equals("pm"))
            answer = me == null ? page("短信", "high", "", block("短信", "", line("type", "list_text", "special", "login")))
                    : op.equals("") ? inbox(me)
                    : op.equals("read") ? readPm(p, me, post + "&file=pm&op=send")
                    : op.equals("new") ? newPm(p, post + "&file=pm&op=send")
                    : op.equals("send") ? sendPm(p, me) : null;
        else if (file.equals("register"))
            answer = op.equals("") ? registerForm(post + "&file=register&op=save")
                    : op.equals("save") ? register(p)
                    : op.equals("done") ? page("注册", "never", "", block("注册", "", line("type", "list_text",
                            "content", p.get("username") + " 已经注册成功, 现在可以登录了."))) : null;
        else if (file.equals("seccode"))
            answer = seccodeImage(p.get("random_num"));
        else if (file.equals("image"))
            answer = image(intOf(p.get("id"), 0));
        else if (file.equals("login"))
            answer = op.equals("lostpass") ? lostPassword(p) : login(p);

        byte[] body;
        String type = "text/xml; charset=GBK";
        int code = 200;
        if (answer instanceof Image) {
            body = ((Image) answer).bytes;
            type = ((Image) answer).mime;
        } else {
            String text = answer == null ? "没有这个页面" : (String) answer;
            if (answer == null) {
                code = 404;
                type = "text/plain; charset=GBK";
            } else if (text.startsWith("<html>"))
                type = "text/html; charset=GBK";
            body = text.getBytes(GBK);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), GBK), URLDecoder.decode(pair.substring(eq + 1), GBK));
        }
    }

    // ---- the pages ----

    String home(String base) {
        String menu = line("type", "list_item", "title", "论坛", "link", "&file=forums")
                + line("type", "list_item", "title", "附近房源", "link", "&file=house&geo=1")
                + line("type", "list_item", "title", "短信", "link", "&file=pm")
                + line("type", "list_item", "title", "注册会员", "link", "&file=register")
                + line("type", "list_item", "title", "关于本站", "link", base + "about.html", "link_type", "raw")
                + line("type", "list_item", "title", "客服电话", "link", "6045550100", "link_type", "tel");
        List<Topic> latest = new ArrayList<>(topics);
        latest.sort(Comparator.comparing((Topic t) -> last(t.posts).date).reversed());
        StringBuilder news = new StringBuilder();
        for (Topic t : latest.subList(0, Math.min(5, latest.size())))
            news.append(topicLine(t, "list_newsitem"));
        return page("房屋信息", "medium", "&file=forums&op=newtopic",
                block("栏目", "menu", menu) + block("最新帖子", "", news.toString()));
    }

    String topicLine(Topic t, String type) {
        Post first = t.posts.get(0);
        String flag = t.good ? "good" : t.posts.size() > 3 ? "hot"
                : System.currentTimeMillis() - last(t.posts).date.getTime() < 24L * 3600 * 1000 ? "1" : "";
        Integer image = t.posts.stream().flatMap(p -> p.images.stream()).findFirst().orElse(null);
        return line("type", type, "title", t.subject, "link", "&file=forums&op=topic&t=" + t.id,
                "image", image == null ? null : "index.php?name=pda&file=image&id=" + image,
                "comment", first.message.length() > 30 ? first.message.substring(0, 30) + "..." : first.message,
                "author", first.author + " (" + (t.posts.size() - 1) + " 回复)", "new", flag);
    }

    String forumList(Map<String, String> p) {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<Integer, String> f : forums.entrySet())
            lines.append(line("type", "list_item", "title", f.getValue(), "link", "&file=forums&op=forum&f=" + f.getKey(),
                    "comment", topics.stream().filter(t -> t.forum == f.getKey()).count() + " 个主题"));
        lines.append(line("type", "list_item", "title", "返回", "link", "javascript:history.go(-1);", "link_type", "raw"));
        return page("论坛", "low", "&file=forums&op=newtopic", block("论坛", "", lines.toString()));
    }

    String forum(Map<String, String> p) {
        int f = intOf(p.get("f"), 0);
        String name = forums.get(f);
        if (name == null)
            return null;
        // Newest first, a page at a time.
        List<Topic> list = topics.stream().filter(t -> t.forum == f).collect(Collectors.toList());
        Collections.reverse(list);
        int count = pages(list.size(), TOPICS_PER_PAGE), index = Math.min(Math.max(intOf(p.get("page"), 1), 1), count);
        StringBuilder lines = new StringBuilder();
        for (Topic t : list.subList((index - 1) * TOPICS_PER_PAGE, Math.min(index * TOPICS_PER_PAGE, list.size())))
            lines.append(topicLine(t, "list_newsitem"));
        lines.append(pageLine(index, count, "&file=forums&op=forum&f=" + f + "&page=%d"));
        return page(name, "high", "&file=forums&op=newtopic&f=" + f, block(name, "", lines.toString()));
    }

    String topicPage(Map<String, String> p, String url) {
        Topic t = topic(p.get("t"));
        if (t == null)
            return null;
        int count = pages(t.posts.size(), POSTS_PER_PAGE), index = Math.min(Math.max(intOf(p.get("page"), 1), 1), count);
        StringBuilder lines = new StringBuilder();
        for (Post post : t.posts.subList((index - 1) * POSTS_PER_PAGE, Math.min(index * POSTS_PER_PAGE, t.posts.size()))) {
            StringBuilder html = new StringBuilder(esc(post.message).replace("\n", "<br>"));
            for (Integer image : post.images)
                html.append("<br><img src=\"index.php?name=pda&amp;file=image&amp;id=").append(image).append("\">");
            lines.append(line("type", "list_text&title", "source", post.author, "date", date(post.date),
                    "content", html.toString(), "text", post.message));
        }
        lines.append(pageLine(index, count, "&file=forums&op=topic&t=" + t.id + "&page=%d"));
        lines.append(line("type", "list_text", "content", "返回 " + forums.get(t.forum), "link", "&file=forums&op=forum&f=" + t.forum));
        Post lastPost = last(t.posts);
        lines.append(line("type", "list_text", "special", "forum_reply", "url", url, "submit_check", POSTED,
                "f", String.valueOf(t.forum), "t", String.valueOf(t.id),
                "message", "[quote]" + lastPost.author + ": " + lastPost.message + "[/quote]"));
        return page(t.subject, "high", "&file=forums&op=newtopic&f=" + t.forum, block(t.subject, "", lines.toString()));
    }

    String newTopic(Map<String, String> p, String url) {
        String list = forums.entrySet().stream().map(f -> f.getKey() + "#" + f.getValue()).collect(Collectors.joining("\n"));
        return page("发表新帖", "never", "", block("发表新帖", "", line("type", "list_text", "special", "forum_new_topic",
                "url", url, "submit_check", POSTED, "f", String.valueOf(intOf(p.get("f"), 0)), "forums", list)));
    }

    String posted(Map<String, String> p, Member me) {
        String message = p.getOrDefault("message", "").trim();
        String author = me != null ? me.name : p.getOrDefault("username", "").isEmpty() ? "游客" : p.get("username");
        Topic topic = topic(p.get("t"));
        if (message.isEmpty())
            return result("<error>内容不能为空</error>");
        if (topic == null && p.containsKey("t"))
            return result("<error>没有这个主题</error>");
        if (topic == null && !forums.containsKey(intOf(p.get("f"), 0)))
            return result("<error>没有这个论坛</error>");
        if (topic == null && p.getOrDefault("subject", "").trim().isEmpty())
            return result("<error>标题不能为空</error>");
        Post post = topic == null ? (topic = addTopic(intOf(p.get("f"), 0), p.get("subject").trim(), author, message)).posts.get(0)
                : addPost(topic, author, message);
        for (int i = 0; p.containsKey("fileupload" + i + "_mem"); i++) {
            String data = p.get("fileupload" + i + "_mem");
            Image image = new Image();
            image.mime = data.substring(5, data.indexOf(';'));
            image.bytes = Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1));
            images.add(image);
            post.images.add(images.size());
        }
        return result("<message>" + POSTED + "</message><hint>" + esc("&file=forums&op=topic&t=" + topic.id
                + "&page=" + pages(topic.posts.size(), POSTS_PER_PAGE)) + "</hint>");
    }

    String inbox(Member me) {
        StringBuilder lines = new StringBuilder();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.to.equals(me.name))
                lines.append(line("type", "list_item", "title", m.subject, "link", "&file=pm&op=read&id=" + m.id,
                        "comment", "来自 " + m.from + ", " + date(m.date), "new", m.read ? "" : "1"));
        }
        if (lines.length() == 0)
            lines.append(line("type", "list_text", "content", "没有短信"));
        lines.append(line("type", "list_item", "title", "写短信", "link", "&file=pm&op=new"));
        return page("短信", "high", "&file=pm&op=new", block(me.name + " 的短信", "", lines.toString()));
    }

    String readPm(Map<String, String> p, Member me, String url) {
        Message m = messages.stream().filter(x -> String.valueOf(x.id).equals(p.get("id")) && x.to.equals(me.name)).findFirst().orElse(null);
        if (m == null)
            return null;
        m.read = true;
        return page(m.subject, "high", "", block(m.subject, "",
                line("type", "list_text&title", "source", m.from, "date", date(m.date), "content", esc(m.message).replace("\n", "<br>"), "text", m.message)
                + line("type", "list_text", "special", "pm_reply", "url", url, "submit_check", SENT, "who", m.from,
                        "subject", m.subject.startsWith("Re: ") ? m.subject : "Re: " + m.subject)));
    }

    String newPm(Map<String, String> p, String url) {
        return page("写短信", "never", "", block("写短信", "",
                line("type", "list_text", "special", "pm_create", "url", url, "submit_check", SENT, "who", p.getOrDefault("who", ""))));
    }

    String sendPm(Map<String, String> p, Member me) {
        Member to = member(p.getOrDefault("who", ""));
        if (to == null)
            return result("<error>没有这个会员: " + esc(p.getOrDefault("who", "")) + "</error>");
        if (p.getOrDefault("message", "").trim().isEmpty())
            return result("<error>内容不能为空</error>");
        Message m = new Message();
        m.id = messages.size() + 1;
        m.from = me.name;
        m.to = to.name;
        m.subject = p.getOrDefault("subject", "").isEmpty() ? "(无主题)" : p.get("subject");
        m.message = p.get("message");
        messages.add(m);
        return result("<message>" + SENT + "</message><hint>" + esc("&file=pm") + "</hint>");
    }

    String registerForm(String url) {
        Challenge c = new Challenge();
        c.digits = String.format("%04d", random.nextInt(10000));
        c.secret = Long.toHexString(random.nextLong());
        String key = String.valueOf(random.nextInt(Integer.MAX_VALUE));
        challenges.put(key, c);
        String seccode = "<img src=\"index.php?name=pda&file=seccode&random_num=" + key + "\" />"
                + "<input type=\"hidden\" name=\"random_num\" value=\"" + key + "\" />"
                + "<input type=\"hidden\" name=\"secret_num\" value=\"" + c.secret + "\" />";
        String lines = line("type", "form", "fieldtype", "begin", "url", url, "submit_check", REGISTERED)
                + line("type", "list_text", "content", "会员名")
                + line("type", "form", "fieldtype", "text", "name", "会员名", "field", "username", "must", "1", "min_len", "2")
                + line("type", "list_text", "content", "密码")
                + line("type", "form", "fieldtype", "text", "name", "密码", "field", "password", "must", "1", "min_len", "4")
                + line("type", "list_text", "content", "电子邮件")
                + line("type", "form", "fieldtype", "email", "name", "电子邮件", "field", "email", "must", "1")
                + line("type", "list_text", "content", "年龄")
                + line("type", "form", "fieldtype", "int", "name", "年龄", "field", "age")
                + line("type", "list_text", "content", "自我介绍")
                + line("type", "form", "fieldtype", "memo", "name", "自我介绍", "field", "intro", "rows", "3")
                + line("type", "list_text", "content", "验证码")
                + line("type", "form", "fieldtype", "seccode", "name", "验证码", "field", "seccode", "must", "1", "content", seccode)
                + line("type", "item_check", "title", "我同意本站的使用条款", "field", "agree", "value", "1")
                + line("type", "item_submit", "title", "注册", "name", "submit");
        return page("注册会员", "never", "", block("注册会员", "", lines));
    }

    String register(Map<String, String> p) {
        if (!"1".equals(p.get("agree")))
            return result("<error>请先同意本站的使用条款</error>");
        Challenge c = challenges.remove(p.getOrDefault("random_num", ""));
        String name = p.getOrDefault("username", "").trim(), email = p.getOrDefault("email", "");
        if (c == null || !c.secret.equals(p.get("secret_num")) || !c.digits.equals(p.get("seccode")))
            return result("<error>验证码不正确</error>");
        if (name.length() < 2 || name.contains(":"))
            return result("<error>会员名不能少于两个字</error>");
        if (member(name) != null)
            return result("<error>会员名已经有人用了</error>");
        if (p.getOrDefault("password", "").length() < 4)
            return result("<error>密码太短</error>");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return result("<error>电子邮件地址不正确</error>");
        addMember(name, p.get("password"), email);
        return result("<message>" + REGISTERED + "</message><hint>" + esc("&file=register&op=done&username=" + java.net.URLEncoder.encode(name, GBK)) + "</hint>");
    }

    // The code image: the challenge's digits drawn as seven-segment digits, dark on light.
    Image seccodeImage(String key) throws IOException {
        Challenge c = challenges.get(key);
        if (c == null)
            return null;
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{1, 0, 8, 2}, {8, 1, 2, 8}, {8, 9, 2, 8}, {1, 16, 8, 2}, {0, 9, 2, 8}, {0, 1, 2, 8}, {1, 8, 8, 2}};
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf0f0d0));
        g.fillRect(0, 0, 80, 30);
        g.setColor(new Color(0x203060));
        for (int d = 0; d < c.digits.length(); d++)
            for (int s = 0; s < 7; s++)
                if ((segments[c.digits.charAt(d) - '0'] >> s & 1) == 1)
                    g.fillRect(8 + d * 18 + rects[s][0], 6 + rects[s][1], rects[s][2], rects[s][3]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Image image = new Image();
        image.mime = "image/png";
        image.bytes = out.toByteArray();
        return image;
    }

    String nearby(Map<String, String> p) {
        double lat = Double.parseDouble(p.getOrDefault("lati", "0")), lon = Double.parseDouble(p.getOrDefault("long", "0"));
        Function<Listing, Double> km = l -> {
            double dLat = Math.toRadians(l.lat - lat), dLon = Math.toRadians(l.lon - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(l.lat)) * Math.pow(Math.sin(dLon / 2), 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        };
        StringBuilder lines = new StringBuilder();
        listings.stream().sorted(Comparator.comparing(km)).forEach(l -> lines.append(line("type", "list_item", "title", l.title,
                "comment", String.format("距离 %.1f 公里, 月租 %s", km.apply(l), l.rent))));
        return page("附近房源", "high", "", block("附近房源", "", lines.toString()));
    }

    // Answers the cookie text for a right name and password (an MD5), else names the wrong field.
    String login(Map<String, String> p) {
        Member m = member(p.getOrDefault("username", ""));
        if (m == null)
            return result("<error>username</error>");
        if (!m.md5.equals(p.get("password")))
            return result("<error>password</error>");
        String cookie = Base64.getEncoder().encodeToString((m.uid + ":" + m.name + ":" + m.md5).getBytes(GBK));
        return result("<cookie>" + cookie + "</cookie>");
    }

    String lostPassword(Map<String, String> p) {
        String email = p.get("email");
        if (email == null)
            return html("取回密码", "<form method='post'>电子邮件: <input name='email'> <input type='submit' value='取回密码'></form>");
        Member m = members.stream().filter(x -> x.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
        return html("取回密码", m == null ? "<p>没有用这个电子邮件注册的会员.</p>" : "<p>重设密码的方法已经寄给 " + esc(m.name) + ".</p>");
    }

    // ---- the XML ----

    static String page(String title, String frequency, String addnew, String blocks) {
        return "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<portal><pagetitle>" + esc(title) + "</pagetitle><frequency>"
                + frequency + "</frequency><info><addnew>" + esc(addnew) + "</addnew></info>\n" + blocks + "</portal>\n";
    }

    static String block(String title, String type, String lines) {
        return "<block title=\"" + esc(title) + "\"" + (type.isEmpty() ? "" : " type=\"" + type + "\"") + ">\n" + lines + "</block>\n";
    }

    // A line of the given name and value pairs; a null value leaves its element out.
    static String line(String... pairs) {
        StringBuilder s = new StringBuilder("<line>");
        for (int i = 0; i < pairs.length; i += 2)
            if (pairs[i + 1] != null)
                s.append('<').append(pairs[i]).append('>').append(esc(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        return s.append("</line>\n").toString();
    }

    static String pageLine(int index, int count, String mask) {
        return line("type", "page", "page_index", String.valueOf(index), "page_count", String.valueOf(count), "page_linkmask", mask);
    }

    static String result(String inner) {
        return "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<result>" + inner + "</result>\n";
    }

    static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int pages(int items, int perPage) {
        return Math.max(1, (items + perPage - 1) / perPage);
    }

    static int intOf(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes()))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
