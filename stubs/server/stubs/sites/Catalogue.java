/*
 * Stand-in sites: the catalogue the stand-in serves (mixtapes with their tracks, DJs, upcoming releases,
 * singles; all names made up) and every document built from it: LiveMixtapes list, mixtape, DJ and unreleased
 * pages, the radio playlist XML, the LiveMixtapes API JSON, Spinrilla singles, Audiomack search/trending and
 * streaming URLs, and the two drive.google.com lookup documents. Ages are counted from the server's start.
 */
package stubs.sites;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

final class Catalogue {

    record Reply(int status, String type, byte[] body) {
        static Reply text(String type, String body) {
            return new Reply(200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Reply NOT_FOUND = new Reply(404, "text/html; charset=utf-8",
            "<html><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8));

    record Dj(String id, String name, String slug) {
    }

    record Track(String id, int number, String title, Tape tape) {
    }

    /** Stands are "live", "featured", "nodownload" (live tapes) and "soon", "dated", "countdown" (upcoming). */
    record Tape(String id, String artist, String title, Dj dj, String site, Instant date, long views, double score,
            String stand, String[] songs) {
        boolean live() {
            return songs.length > 0;
        }

        String slug() {
            return Catalogue.slug(artist + "-" + title);
        }

        String path() {
            return "mixtapes/" + id + "/" + slug() + ".html";
        }

        String image(String host, String name) {
            return "http://" + host + ".livemixtapes.com/img/" + id + "/" + name + ".jpg";
        }

        List<Track> tracks() {
            List<Track> list = new ArrayList<>();
            for (int i = 0; i < songs.length; i++) {
                list.add(new Track(id + (i + 1), i + 1, songs[i], this));
            }
            return list;
        }

        /** The release moment of an upcoming tape (null when only "coming soon"). */
        Instant release() {
            return stand.equals("dated") ? START.plus(6, ChronoUnit.DAYS)
                    : stand.equals("countdown") ? START.plus(2, ChronoUnit.HOURS) : null;
        }
    }

    record Single(String id, String artist, String title, String source, String genre, Instant date) {
        String slugPath() {
            return slug(artist) + "/" + slug(title);
        }
    }

    static final Instant START = Instant.now().truncatedTo(ChronoUnit.SECONDS);

    static final List<Dj> DJS = List.of(new Dj("7", "DJ Nova", "dj-nova"), new Dj("12", "DJ Harbor", "dj-harbor"),
            new Dj("94", "Superstar Jay", "superstar_jay"));

    // id | artist | title | DJ id | site | age in days | views | score | stand | songs
    static final List<Tape> TAPES = Stream.of(
            "101|Kairo Banks|Night Shift|7|main|0|5200|4.6|live|Intro;City Lights;Late Again",
            "102|Lexi Vaughn|Glass Houses|94|main|1|3100|4.1|live|No Signal;Paper Boats;Halo",
            "103|Young Merit|Grind Season 3|12|main|5|9800|4.8|featured|Cold Start;Overtime;Receipts;Outro",
            "104|Tay Orion|Slow Burn|94|main|12|1500|3.7|nodownload|Embers;Slow Burn;Daybreak",
            "105|Blue Cartel|Back Roads|7|indy|2|800|4.3|live|Dirt Road;Porchlight Blues;Home",
            "106|Mona Ray|Static|12|indy|20|650|3.9|live|Static;Frequency;Dial Tone",
            "107|Kairo Banks|Early Hours|94|main|40|12000|4.4|live|Sunrise;Early Hours;Commute",
            "201|Lexi Vaughn|Afterglow|7|main|0|0|0|soon|",
            "202|Young Merit|Grind Season 4|12|main|0|0|0|dated|",
            "203|Blue Cartel|Porch Light|94|indy|0|0|0|countdown|").map(row -> {
                String[] f = row.split("\\|", -1);
                Dj dj = DJS.stream().filter(d -> d.id().equals(f[3])).findFirst().get();
                return new Tape(f[0], f[1], f[2], dj, f[4], START.minus(Long.parseLong(f[5]), ChronoUnit.DAYS),
                        Long.parseLong(f[6]), Double.parseDouble(f[7]), f[8], f[9].isEmpty() ? new String[0] : f[9].split(";"));
            }).collect(Collectors.toList());

    // id | artist | title | source (spin = Spinrilla, am = Audiomack) | genre | age in days
    static final List<Single> SINGLES = Stream.of(
            "501|Kairo Banks|Run It Back|spin|rap|0", "502|Nia Sol|Golden Hour|spin|rap|3",
            "503|Tay Orion|Heatwave|am|rap|1", "504|Dre Lucas|Island Time|am|dancehall|2",
            "505|Lexi Vaughn|Tidal|am|rap|6", "506|Mona Ray|Wine Slow|am|dancehall|9").map(row -> {
                String[] f = row.split("\\|");
                return new Single(f[0], f[1], f[2], f[3], f[4], START.minus(Long.parseLong(f[5]), ChronoUnit.DAYS));
            }).collect(Collectors.toList());

    static final String FEATURED_MIXTAPE_DOC = "13IYGM-Z57uHdaDd1zKyFb8WBHInuTGB3mfGqLL1v9yA";
    static final String FEATURED_ARTIST_DOC = "1MbmqDbthFnwftag2z1Vb8szIWszdxvKS8FLsB-9Tf0I";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    static Tape tape(String id) {
        return TAPES.stream().filter(t -> t.id().equals(id)).findFirst().orElse(null);
    }

    static Track track(String id) {
        return TAPES.stream().flatMap(t -> t.tracks().stream()).filter(t -> t.id().equals(id)).findFirst().orElse(null);
    }

    static Single single(Predicate<Single> p) {
        return SINGLES.stream().filter(p).findFirst().orElse(null);
    }

    static String mobileUrl(Tape t) {
        return "http://mobile.livemixtapes.com/" + t.path();
    }

    static String download(Track t) {
        return "http://mobile.livemixtapes.com/download/" + t.id();
    }

    private static boolean matches(Tape t, String q) {
        String s = q.toLowerCase(Locale.ROOT);
        return Stream.concat(Stream.of(t.artist(), t.title(), t.dj().name()), Stream.of(t.songs()))
                .anyMatch(v -> v.toLowerCase(Locale.ROOT).contains(s));
    }

    private static boolean contains(String v, String q) {
        return v.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private static <T> List<T> page(Stream<T> s, int page, int size) {
        return s.skip((long) Math.max(page, 0) * size).limit(size).collect(Collectors.toList());
    }

    private static int num(Map<String, String> q, String key, int otherwise) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static final Comparator<Tape> NEWEST = Comparator.comparing(Tape::date).reversed();

    // ---- LiveMixtapes web sites (mobile., www., indy., club.) ----

    static Reply site(String sub, String path, Map<String, String> q) {
        String[] p = path.split("/");
        if (path.equals("/main.php") || path.equals("/indy/main.php")) {
            String site = sub.equals("mobile") ? (path.startsWith("/indy/") ? "indy" : "main")
                    : sub.equals("www") ? "main" : sub;
            return Reply.text("text/html", "unreleased".equals(q.get("show")) ? upcomingPage(site) : listPage(site, q));
        }
        if (path.equals("/playlist.xml.php") && q.containsKey("playlist_id")) {
            return Reply.text("text/xml", radioPlaylist());
        }
        if (p.length == 4 && p[1].equals("mixtapes") && tape(p[2]) != null) {
            return Reply.text("text/html", sub.equals("mobile") ? mobileTapePage(tape(p[2])) : webTapePage(tape(p[2])));
        }
        if (p.length == 4 && p[1].equals("djs")) {
            Dj dj = DJS.stream().filter(d -> d.id().equals(p[2])).findFirst().orElse(null);
            return dj == null ? NOT_FOUND : Reply.text("text/html", listHtml(TAPES.stream()
                    .filter(t -> t.live() && t.dj() == dj).sorted(NEWEST).collect(Collectors.toList())));
        }
        Track track = p.length == 3 ? track(p[2]) : null;
        if (track != null && (p[1].equals("download") || p[1].equals("play"))) {
            Tape t = track.tape();
            return new Reply(200, "audio/mpeg", Media.mp3(track.title(), t.artist(), t.title(), track.number()));
        }
        track = p.length == 3 && p[1].equals("stream") ? track(p[2].replace(".m3u8", "")) : null;
        if (track != null) {
            return Reply.text("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\n" + download(track) + "\n#EXT-X-ENDLIST\n");
        }
        return NOT_FOUND;
    }

    /** main.php: site listing, sort=newest|oldest|highscore|mostviews, show=new, range=1mo, search=, l (size), p (page). */
    private static String listPage(String site, Map<String, String> q) {
        String search = q.get("search");
        Stream<Tape> s = TAPES.stream().filter(Tape::live)
                .filter(t -> search != null ? matches(t, search.trim()) : t.site().equals(site));
        if ("new".equals(q.get("show"))) {
            s = s.filter(t -> t.date().isAfter(START.minus(7, ChronoUnit.DAYS)));
        }
        if ("1mo".equals(q.get("range"))) {
            s = s.filter(t -> t.date().isAfter(START.minus(31, ChronoUnit.DAYS)));
        }
        String sort = q.getOrDefault("sort", "newest");
        s = s.sorted(sort.equals("oldest") ? NEWEST.reversed()
                : sort.equals("highscore") ? Comparator.comparingDouble(Tape::score).reversed()
                : sort.equals("mostviews") ? Comparator.comparingLong(Tape::views).reversed() : NEWEST);
        return listHtml(page(s, num(q, "p", 0), num(q, "l", 50)));
    }

    private static String listHtml(List<Tape> tapes) {
        StringBuilder b = new StringBuilder("<html><head><title>LiveMixtapes</title></head><body><div id=\"content\">\n");
        for (Tape t : tapes) {
            long days = Duration.between(t.date(), START).toDays();
            b.append("<div class=\"mt_cont\"><a href=\"/").append(t.path()).append("\"><img src=\"")
                    .append(t.image("mobile", "tn_cover")).append("\"></a>\n <div class=\"mt_title\"><a href=\"/")
                    .append(t.path()).append("\">").append(esc(t.artist() + " - " + t.title())).append("</a>")
                    .append(days < 1 ? " (New Today)" : days < 3 ? " (New)" : "")
                    .append("</div>\n <div class=\"mt_djs\">Hosted by <a href=\"/djs/").append(t.dj().id()).append('/')
                    .append(t.dj().slug()).append(".html\">").append(esc(t.dj().name())).append("</a></div></div>\n");
        }
        return b.append("</div></body></html>\n").toString();
    }

    private static String when(Tape t) {
        if (t.release() == null) {
            return "Coming Soon!";
        }
        if (Duration.between(START, t.release()).toHours() < 24) {
            return "Drops Today!";
        }
        int d = t.release().atZone(ZoneOffset.UTC).getDayOfMonth();
        String suffix = d / 10 == 1 ? "th" : d % 10 == 1 ? "st" : d % 10 == 2 ? "nd" : d % 10 == 3 ? "rd" : "th";
        return DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH).format(t.release().atZone(ZoneOffset.UTC)) + suffix;
    }

    /** main.php?show=unreleased of one site: links on www are relative without a leading slash. */
    private static String upcomingPage(String site) {
        StringBuilder b = new StringBuilder("<html><head><title>Upcoming</title></head><body>\n");
        TAPES.stream().filter(t -> !t.live() && t.site().equals(site)).forEach(t -> {
            String href = site.equals("main") ? t.path() : "http://" + site + ".livemixtapes.com/" + t.path();
            b.append("<div class=\"mixtape_container\"><a href=\"").append(href).append("\"><img src=\"")
                    .append(t.image("www", "tn_cover")).append("\"></a>\n <div class=\"mixtape_title\"><a href=\"")
                    .append(href).append("\">").append(esc(t.artist() + " - " + t.title())).append("</a></div>\n")
                    .append(" <div class=\"mixtape_djs\">").append(esc(t.dj().name())).append("</div>\n")
                    .append(" <div class=\"mixtape_release\">").append(when(t)).append("</div></div>\n");
        });
        return b.append("</body></html>\n").toString();
    }

    /** The id of a track whose page entry hides it ("9999999" plus a key into the page's trackIds script). */
    private static String hiddenKey(Track tr) {
        return Integer.toString(Integer.parseInt(tr.id()) * 7919, 36);
    }

    private static String mobileTapePage(Tape t) {
        List<Track> tracks = t.tracks();
        StringBuilder b = new StringBuilder("<html><head><title>").append(esc(t.artist() + " - " + t.title()))
                .append("</title>\n");
        if (!tracks.isEmpty()) {
            Track last = tracks.get(tracks.size() - 1);
            b.append("<script>var trackIds = {\"").append(hiddenKey(last)).append("\":\"")
                    .append(new StringBuilder(last.id()).reverse()).append("\"};</script>\n");
        }
        b.append("</head><body>\n<div class=\"directory fsb\"><a href=\"/\">Home</a> &raquo; <a href=\"/djs/")
                .append(t.dj().id()).append('/').append(t.dj().slug()).append(".html\">").append(esc(t.dj().name()))
                .append("</a> &raquo; <strong>").append(esc(t.artist() + " - " + t.title())).append("</strong></div>\n")
                .append("<div class=\"mixtape-cover fs\"><a href=\"").append(t.image("mobile", "tn_cover"))
                .append("\"><img src=\"").append(t.image("mobile", "tn_cover")).append("\"></a></div>\n")
                .append("<div id=\"content\"><div id=\"tracks\">\n");
        String kind = t.stand().equals("nodownload") ? "track track-streamable" : "track track-downloadable track-streamable";
        for (Track tr : tracks) {
            b.append("<div class=\"").append(kind).append("\" ").append(tr == tracks.get(tracks.size() - 1)
                    ? "data-track-id=\"9999999\" data-track-id-key=\"" + hiddenKey(tr) + "\""
                    : "data-track-id=\"" + tr.id() + "\"")
                    .append("><div class=\"track-content\"><div class=\"track-title\">")
                    .append(String.format("%02d. ", tr.number())).append(esc(t.artist() + " - " + tr.title()))
                    .append("</div></div></div>\n");
        }
        return b.append("</div></div></body></html>\n").toString();
    }

    /** The desktop page (www., indy., club.): views/upload date, legacy track list, countdown script. */
    private static String webTapePage(Tape t) {
        StringBuilder b = new StringBuilder("<html><head><title>").append(esc(t.artist() + " - " + t.title()))
                .append("</title>\n");
        if (t.release() != null) {
            long left = Math.max(0, Duration.between(Instant.now(), t.release()).getSeconds());
            b.append("<script>var TimeRemaining = ").append(left).append(";</script>\n");
        }
        b.append("</head><body>\n<div class=\"directory\"><a href=\"/\">Home</a> <a href=\"/djs/").append(t.dj().id())
                .append('/').append(t.dj().slug()).append(".html\">").append(esc(t.dj().name())).append("</a></div>\n")
                .append("<h1>").append(esc(t.artist() + " - " + t.title())).append("</h1>\n")
                .append("<div class=\"mixtape-views\"><div>").append(t.views()).append(" Views</div><div>Uploaded ")
                .append(DateTimeFormatter.ofPattern("MM/dd/yyyy").format(t.date().atZone(ZoneOffset.UTC)))
                .append("</div></div>\n<ul class=\"tracklist\">\n");
        for (Track tr : t.tracks()) {
            b.append("<li><input type=\"checkbox\" class=\"track-check\" value=\"").append(tr.id()).append("\"><h3>")
                    .append(String.format("%02d. ", tr.number())).append(esc(t.artist() + " - " + tr.title()))
                    .append("</h3></li>\n");
        }
        return b.append("</ul></body></html>\n").toString();
    }

    /** The radio playlist: every track of the main site's live tapes, newest tape first. */
    private static String radioPlaylist() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<playlist version=\"1\"><trackList>\n");
        TAPES.stream().filter(t -> t.live() && t.site().equals("main")).sorted(NEWEST)
                .flatMap(t -> t.tracks().stream()).forEach(tr -> b.append("<track album=\"")
                        .append(esc(tr.tape().artist() + " - " + tr.tape().title())).append("\" title=\"")
                        .append(esc(tr.tape().artist() + " - " + tr.title())).append("\" image=\"")
                        .append(tr.tape().image("www", "tn_cover")).append("\" location=\"/play/").append(tr.id())
                        .append("\" album_id=\"").append(tr.tape().id()).append("\" file=\"").append(tr.tape().slug())
                        .append("\"/>\n"));
        return b.append("</trackList></playlist>\n").toString();
    }

    // ---- LiveMixtapes API (https://api.livemixtapes.com/v2.0/api) ----

    private static final int API_PAGE = 4;

    static Reply api(String path, Map<String, String> q) {
        int page = num(q, "page", 0);
        Map<String, Object> out = new LinkedHashMap<>();
        Stream<Tape> live = TAPES.stream().filter(Tape::live).sorted(NEWEST);
        switch (path) {
            case "/v2.0/api/mixtape/all":
                // The all-time listing is the site's archive, deeper than the catalogue: it holds the
                // catalogue again and again, so every page number (the random feed asks for 20 to 75) has entries.
                List<Tape> all = live.collect(Collectors.toList());
                out.put("mixtapes", apiTapes(page(Stream.generate(all::stream).limit(page + 1L).flatMap(x -> x), page, API_PAGE)));
                break;
            case "/v2.0/api/mixtape/thisweek":
            case "/v2.0/api/mixtape/today":
                Instant since = START.minus(path.endsWith("today") ? 1 : 7, ChronoUnit.DAYS);
                out.put("mixtapes", apiTapes(page(live.filter(t -> t.date().isAfter(since)), page, API_PAGE)));
                break;
            case "/v2.0/api/mixtape/unreleased":
                out.put("mixtapes", apiTapes(TAPES.stream().filter(t -> !t.live()).collect(Collectors.toList())));
                break;
            case "/v2.0/api/search":
                String s = q.getOrDefault("query", "").trim();
                if (s.isEmpty()) {
                    return new Reply(400, "application/json", "{\"error\":\"query required\"}".getBytes(StandardCharsets.UTF_8));
                }
                out.put("mixtape_results", apiTapes(page(TAPES.stream().filter(t -> contains(t.title(), s)), page, API_PAGE)));
                out.put("artist_results", apiTapes(page(TAPES.stream().filter(t -> contains(t.artist(), s)), page, API_PAGE)));
                out.put("dj_results", apiTapes(page(TAPES.stream().filter(t -> contains(t.dj().name(), s)), page, API_PAGE)));
                out.put("mixtapes_for_track_results", apiTapes(page(TAPES.stream()
                        .filter(t -> Stream.of(t.songs()).anyMatch(n -> contains(n, s))), page, API_PAGE)));
                out.put("track_results", page(TAPES.stream().flatMap(t -> t.tracks().stream())
                        .filter(tr -> contains(tr.title(), s)).map(Catalogue::apiTrack), page, API_PAGE * 3));
                break;
            default:
                return new Reply(404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
        return Reply.text("application/json", GSON.toJson(out));
    }

    private static List<Map<String, Object>> apiTapes(List<Tape> tapes) {
        return tapes.stream().map(t -> {
            Map<String, Object> m = new LinkedHashMap<>();
            Instant release = t.release() != null ? t.release() : t.date();
            m.put("id", t.id());
            m.put("title", t.title());
            m.put("artist", t.artist());
            m.put("DJ", t.dj().name());
            m.put("url", mobileUrl(t));
            m.put("views", String.valueOf(t.views()));
            m.put("cover", t.image("mobile", "cover"));
            m.put("thumbnail", t.image("mobile", "tn_cover"));
            m.put("featured", t.stand().equals("featured") ? "1" : "0");
            m.put("date", DateTimeFormatter.ISO_INSTANT.format(t.date()));
            m.put("releasedate", DateTimeFormatter.ISO_LOCAL_DATE.format(release.atZone(ZoneOffset.UTC)));
            m.put("download", t.stand().equals("nodownload") ? "false" : "true");
            m.put("site", t.site());
            m.put("releaseseconds", String.valueOf(Math.max(0, Duration.between(Instant.now(), release).getSeconds())));
            m.put("state", t.live() ? "live" : t.stand().equals("countdown") ? "countdown" : "unreleased");
            m.put("votes", String.valueOf(t.views() / 40));
            m.put("score", String.valueOf(t.score()));
            m.put("sharetext", t.artist() + " - " + t.title() + " " + mobileUrl(t));
            m.put("sharecover", t.image("mobile", "cover"));
            m.put("tracks", t.tracks().stream().map(Catalogue::apiTrack).collect(Collectors.toList()));
            return m;
        }).collect(Collectors.toList());
    }

    /** track_album carries the mixtape id: the app's M3U8Stream reads it as album_id and matches the mixtape id. */
    private static Map<String, Object> apiTrack(Track tr) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("track_id", tr.id());
        m.put("track_streamtype", "hls");
        m.put("track_url", "http://mobile.livemixtapes.com/stream/" + tr.id() + ".m3u8");
        m.put("track_shareurl", mobileUrl(tr.tape()));
        m.put("track_number", String.valueOf(tr.number()));
        m.put("track_mixtape_id", tr.tape().id());
        m.put("track_artist", tr.tape().artist());
        m.put("track_title", tr.title());
        m.put("track_album", tr.tape().id());
        m.put("track_duration", "0:01");
        m.put("track_length", "1");
        m.put("track_mixtape_thumb", tr.tape().image("mobile", "tn_cover"));
        m.put("track_filesize", String.valueOf(Media.mp3(tr.title(), tr.tape().artist(), tr.tape().title(), tr.number()).length));
        m.put("download_url", download(tr));
        m.put("mp3_url", download(tr));
        return m;
    }

    // ---- Spinrilla (https://spinrilla.com/api/v5) ----

    static Reply spinSingles(Map<String, String> q) {
        Stream<Single> s = SINGLES.stream().filter(x -> x.source().equals("spin"))
                .sorted(Comparator.comparing(Single::date).reversed());
        if ("new_releases".equals(q.get("filter"))) {
            s = s.filter(x -> x.date().isAfter(START.minus(14, ChronoUnit.DAYS)));
        }
        int limit = num(q, "limit", 20);
        List<Map<String, Object>> out = s.skip(Math.max(0, num(q, "offset", 0))).limit(limit).map(x -> {
            Map<String, Object> m = new LinkedHashMap<>();
            String img = "https://spinrilla.com/img/" + x.id() + "/";
            m.put("id", Integer.parseInt(x.id()));
            m.put("title", x.title());
            m.put("artist", Map.of("displayname", x.artist(), "name", x.artist()));
            m.put("cover", Map.of("small", img + "small.jpg", "medium", img + "medium.jpg", "large", img + "large.jpg"));
            m.put("audio_url", "https://spinrilla.com/audio/" + x.id() + ".mp3");
            m.put("released_at", DateTimeFormatter.ISO_INSTANT.format(x.date()));
            return m;
        }).collect(Collectors.toList());
        return Reply.text("application/json", GSON.toJson(out));
    }

    // ---- Audiomack (https://www.audiomack.com) ----

    static Reply audiomack(String path, Map<String, String> q) {
        Stream<Single> am = SINGLES.stream().filter(x -> x.source().equals("am"))
                .sorted(Comparator.comparing(Single::date).reversed());
        int page = num(q, "page", 1) - 1;
        String[] p = path.split("/");
        if (path.equals("/v1/search")) {
            String s = q.getOrDefault("q", "").trim();
            return results(page(am.filter(x -> contains(x.artist(), s) || contains(x.title(), s)), page, 10));
        }
        if (p.length == 5 && p[1].equals("v1") && p[2].equals("music") && p[4].equals("trending")) {
            return results(page(am.filter(x -> x.genre().equals(p[3])), page, 10));
        }
        if (path.startsWith("/api/music/url/song/")) {
            String slugPath = path.substring("/api/music/url/song/".length());
            Single x = single(s -> s.source().equals("am") && s.slugPath().equals(slugPath));
            return x == null ? NOT_FOUND : Reply.text("application/json", GSON.toJson(Map.of("url",
                    "http://music.audiomack.com/tracks/" + slugPath + ".mp3?expires=" + Instant.now().plus(1, ChronoUnit.HOURS).getEpochSecond())));
        }
        return NOT_FOUND;
    }

    private static Reply results(List<Single> list) {
        List<Map<String, Object>> out = list.stream().map(x -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", x.id());
            m.put("title", x.title());
            m.put("artist", x.artist());
            m.put("featuring", "");
            m.put("genre", x.genre());
            m.put("image", "https://www.audiomack.com/img/" + x.id() + "/cover.jpg");
            m.put("released", String.valueOf(x.date().getEpochSecond()));
            m.put("uploaded", String.valueOf(x.date().getEpochSecond()));
            m.put("download_url", "http://music.audiomack.com/tracks/" + x.slugPath() + ".mp3");
            m.put("streaming_url", "http://music.audiomack.com/streaming/" + x.slugPath() + ".mp3");
            m.put("streaming_url_timeout", String.valueOf(Instant.now().plus(1, ChronoUnit.HOURS).getEpochSecond()));
            return m;
        }).collect(Collectors.toList());
        return Reply.text("application/json", GSON.toJson(Map.of("results", out)));
    }

    // ---- drive.google.com lookup documents: a label and the base64 of the address it names ----

    static Reply lookup(String id) {
        String label;
        String url;
        if (FEATURED_MIXTAPE_DOC.equals(id)) {
            label = "featured mixtape";
            url = mobileUrl(TAPES.stream().filter(t -> t.stand().equals("featured")).findFirst().get());
        } else if (FEATURED_ARTIST_DOC.equals(id)) {
            label = "featured artist";
            Dj dj = DJS.get(1);
            url = "http://mobile.livemixtapes.com/djs/" + dj.id() + "/" + dj.slug() + ".html";
        } else {
            return NOT_FOUND;
        }
        return Reply.text("text/html", "<html><head><title>" + label + "</title></head><body><p>" + label + " "
                + Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)) + "</p></body></html>\n");
    }
}
