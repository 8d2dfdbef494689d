/*
 * Stand-in for the outside web services the program calls, served on this machine from one data
 * folder (named by the start command or a test):
 *   albums/<Artist> - <Album>.png|jpg   album info (GET /2.0/?method=album.getinfo, XML) and image
 *   artists/<Artist>.png|jpg            artist info (GET /2.0/?method=artist.getinfo, XML) and image
 *   facebook/*.png|jpg                  the user's photos: sign-in (GET /dialog/oauth) and Graph
 *                                       (GET /me/photos) for the Facebook SDK stand-in
 *   instagram/*.png|jpg                 the user's photos: sign-in (GET /oauth/authorize) and
 *                                       GET /v1/users/self/media/recent
 *   tracks/*.mp3 (ID3 tagged)           fingerprint lookup (POST /acoustid/v2/lookup, gzip form):
 *                                       the posted fingerprint is matched against the fpcalc
 *                                       fingerprints of these tracks
 *   GET /files/<path>                   any file of the folder (the images above)
 */
package standin;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the program's web calls from one local data folder. serve routes each request by its
 * path to a handler that builds the reply from that folder's files. Tokens issued by the two
 * sign-in paths are kept in memory, and the matching photo paths check for them.
 */
public class WebStandIn extends NanoHTTPD {
    private final File dir;
    private final Set<String> facebookTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> instagramTokens = ConcurrentHashMap.newKeySet();
    private final Map<File, int[]> knownPrints = new ConcurrentHashMap<>();

    public WebStandIn(File dir, int port) {
        super("127.0.0.1", port);
        this.dir = dir;
    }

    /** Starts serving dir on the given port (0: any free port). */
    public static WebStandIn start(File dir, int port) throws IOException {
        WebStandIn server = new WebStandIn(dir, port);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, String> p = session.getParms();
        String base = "http://" + session.getHeaders().get("host") + "/";
        try {
            if (uri.startsWith("/files/")) {
                return file(uri.substring(7));
            }
            if (uri.startsWith("/2.0")) {
                return info(p, base);
            }
            if (uri.equals("/acoustid/v2/lookup")) {
                return lookup(session);
            }
            if (uri.equals("/dialog/oauth")) {
                return signIn(facebookTokens, p.get("scope"));
            }
            if (uri.equals("/oauth/authorize")) {
                return signIn(instagramTokens, "basic");
            }
            if (uri.equals("/me/photos")) {
                return facebookPhotos(p.get("access_token"), base);
            }
            if (uri.startsWith("/v1/users/self/media/recent")) {
                return instagramPhotos(p.get("access_token"), base);
            }
            return text(Response.Status.NOT_FOUND, "text/plain", "not found");
        } catch (Exception e) {
            return text(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private static Response text(Response.IStatus status, String mime, String body) {
        return newFixedLengthResponse(status, mime, body);
    }

    private Response file(String path) throws IOException {
        File f = new File(dir, URLDecoder.decode(path, "UTF-8"));
        if (!f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
            return text(Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(f.getName()),
                new FileInputStream(f), f.length());
    }

    private String fileUrl(String base, String folder, File f) throws UnsupportedEncodingException {
        return base + "files/" + folder + "/" + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
    }

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static String stem(File f) {
        return f.getName().replaceFirst("\\.[^.]*$", "");
    }

    private List<File> images(String folder) {
        List<File> list = new ArrayList<>();
        File[] files = new File(dir, folder).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (f.getName().matches("(?i).*\\.(png|jpe?g)")) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** Album or artist info in the album-info service's XML form. */
    private Response info(Map<String, String> p, String base) throws IOException {
        // Last.fm requires api_key and rejects unknown methods. This ignores api_key and answers
        // any method other than album.getinfo as artist.getinfo.
        boolean album = "album.getinfo".equals(p.get("method"));
        String wanted = album ? key(p.get("artist")) + "-" + key(p.get("album")) : key(p.get("artist"));
        for (File f : images(album ? "albums" : "artists")) {
            String[] names = album ? stem(f).split(" - ", 2) : new String[]{stem(f)};
            String found = album && names.length == 2 ? key(names[0]) + "-" + key(names[1]) : key(names[0]);
            if (found.equals(wanted)) {
                String tag = album ? "album" : "artist";
                String url = fileUrl(base, album ? "albums" : "artists", f);
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\"><")
                        .append(tag).append("><name>").append(escape(names[names.length - 1])).append("</name>");
                if (album) {
                    xml.append("<artist>").append(escape(names[0])).append("</artist>");
                }
                for (String size : new String[]{"medium", "large", "extralarge"}) {
                    xml.append("<image size=\"").append(size).append("\">").append(url).append("</image>");
                }
                xml.append("</").append(tag).append("></lfm>");
                return text(Response.Status.OK, "text/xml", xml.toString());
            }
        }
        return text(Response.Status.BAD_REQUEST, "text/xml",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\"><error code=\"6\">not found</error></lfm>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Response signIn(Set<String> tokens, String scope) throws Exception {
        // The real Facebook and Instagram dialogs show a login page and redirect to the app's
        // redirect URI. Here the call returns a fresh token at once as JSON and grants every scope
        // that was asked for.
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject json = new JSONObject().put("access_token", token).put("user_id", "1")
                .put("permissions", new JSONArray(java.util.Arrays.asList((scope == null ? "" : scope).split(","))));
        return text(Response.Status.OK, "application/json", json.toString());
    }

    private static Response tokenError() {
        return text(Response.Status.BAD_REQUEST, "application/json",
                "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
    }

    private Response facebookPhotos(String token, String base) throws Exception {
        // The Graph API also requires the user_photos permission. Here any token from the Facebook
        // sign-in is accepted, whatever scope it was granted.
        if (token == null || !facebookTokens.contains(token)) {
            return tokenError();
        }
        JSONArray data = new JSONArray();
        for (File f : images("facebook")) {
            String url = fileUrl(base, "facebook", f);
            BufferedImage img = ImageIO.read(f);
            data.put(new JSONObject().put("id", stem(f)).put("link", url).put("picture", url)
                    .put("images", new JSONArray().put(new JSONObject().put("source", url)
                            .put("width", img.getWidth()).put("height", img.getHeight()))));
        }
        return text(Response.Status.OK, "application/json", new JSONObject().put("data", data).toString());
    }

    private Response instagramPhotos(String token, String base) throws Exception {
        if (token == null || !instagramTokens.contains(token)) {
            return tokenError();
        }
        JSONArray data = new JSONArray();
        for (File f : images("instagram")) {
            BufferedImage img = ImageIO.read(f);
            JSONObject size = new JSONObject().put("url", fileUrl(base, "instagram", f))
                    .put("width", img.getWidth()).put("height", img.getHeight());
            data.put(new JSONObject().put("id", stem(f)).put("type", "image").put("images",
                    new JSONObject().put("thumbnail", size).put("standard_resolution", size)));
        }
        return text(Response.Status.OK, "application/json", new JSONObject().put("data", data).toString());
    }

    /** Fingerprint lookup: the best known track whose fingerprint differs in few enough bits. */
    private Response lookup(IHTTPSession session) throws Exception {
        // AcoustID rejects a lookup that has no client key, and it sends recordings only when meta
        // asks for them. This ignores every form field except fingerprint and always answers ok,
        // with at most one result that carries its recording.
        Map<String, String> h = session.getHeaders();
        byte[] body = new byte[Integer.parseInt(h.get("content-length"))];
        new DataInputStream(session.getInputStream()).readFully(body);
        InputStream in = new ByteArrayInputStream(body);
        if ("gzip".equals(h.get("content-encoding"))) {
            in = new GZIPInputStream(in);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(in), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int[] query = decodeFingerprint(form.get("fingerprint"));
        File best = null;
        double bestScore = 0.65;
        File[] tracks = new File(dir, "tracks").listFiles();
        if (tracks != null && query.length > 0) {
            for (File track : tracks) {
                double score = similarity(query, rawFingerprint(track));
                if (score > bestScore) {
                    bestScore = score;
                    best = track;
                }
            }
        }
        JSONArray results = new JSONArray();
        if (best != null) {
            ID3v2 tag = new Mp3File(best).getId3v2Tag();
            JSONObject recording = new JSONObject()
                    .put("id", UUID.nameUUIDFromBytes(best.getName().getBytes(StandardCharsets.UTF_8)).toString())
                    .put("title", tag.getTitle())
                    .put("artists", new JSONArray().put(new JSONObject().put("name", tag.getArtist())))
                    .put("releasegroups", new JSONArray().put(new JSONObject().put("title", tag.getAlbum()).put("type", "Album")));
            results.put(new JSONObject().put("id", stem(best)).put("score", bestScore)
                    .put("recordings", new JSONArray().put(recording)));
        }
        return text(Response.Status.OK, "application/json",
                new JSONObject().put("status", "ok").put("results", results).toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private int[] rawFingerprint(File track) throws IOException, InterruptedException {
        int[] cached = knownPrints.get(track);
        if (cached != null) {
            return cached;
        }
        Process process = new ProcessBuilder("fpcalc", "-raw", track.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        process.waitFor();
        int[] print = new int[0];
        for (String line : out.split("\n")) {
            if (line.startsWith("FINGERPRINT=") && line.length() > 12) {
                String[] items = line.substring(12).trim().split(",");
                print = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    print[i] = (int) Long.parseLong(items[i]);
                }
            }
        }
        knownPrints.put(track, print);
        return print;
    }

    /** Share of equal bits at the best alignment (shifts up to 8 items either way). */
    static double similarity(int[] a, int[] b) {
        double best = 0;
        for (int shift = -8; shift <= 8; shift++) {
            int bits = 0, errors = 0;
            for (int i = Math.max(0, -shift); i < a.length && i + shift < b.length; i++) {
                errors += Integer.bitCount(a[i] ^ b[i + shift]);
                bits += 32;
            }
            if (bits >= 32 * Math.min(a.length, b.length) / 2 && bits > 0) {
                best = Math.max(best, 1.0 - (double) errors / bits);
            }
        }
        return best;
    }

    /**
     * Decodes fpcalc's compressed fingerprint: URL-safe base64 of a header (algorithm, 24-bit item
     * count), then per item the positions of the bits that changed from the item before as 3-bit
     * steps ending in 0, steps of 7 and more continuing as 5-bit values after them.
     */
    static int[] decodeFingerprint(String text) {
        if (text == null || text.isEmpty()) {
            return new int[0];
        }
        byte[] data = Base64.getUrlDecoder().decode(text.trim());
        int size = ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255);
        List<Integer> steps = new ArrayList<>();
        int bit = 0, ends = 0;
        while (ends < size) {
            int v = bits(data, 4, bit, 3);
            bit += 3;
            steps.add(v);
            if (v == 0) {
                ends++;
            }
        }
        int extra = 4 + (bit + 7) / 8, extraBit = 0;
        int[] items = new int[size];
        int item = 0, value = 0, last = 0;
        for (int v : steps) {
            if (v == 0) {
                items[item] = item > 0 ? value ^ items[item - 1] : value;
                item++;
                value = 0;
                last = 0;
                continue;
            }
            if (v == 7) {
                v += bits(data, extra, extraBit, 5);
                extraBit += 5;
            }
            last += v;
            value |= 1 << (last - 1);
        }
        return items;
    }

    private static int bits(byte[] data, int offset, int bit, int count) {
        int v = 0;
        for (int i = 0; i < count; i++, bit++) {
            v |= ((data[offset + bit / 8] >> (bit % 8)) & 1) << i;
        }
        return v;
    }
}
