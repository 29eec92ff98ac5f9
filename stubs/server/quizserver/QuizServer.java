// Stand-in for the quiz statistics server (its CGI endpoints cannot be had here), written from
// NetWorkManager's calls. It keeps each device's latest correct rate per question in memory, the
// X (_x) and super-X (_sx) figures apart, sums them for the general rates, and answers the newest
// notice of the notice file it is started with. Loopback only.
//   java stubs/server/quizserver/QuizServer.java PORT NOTICE_FILE
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QuizServer {
    /** kind ("x" or "sx") -> question -> device UUID -> latest rate. */
    private final Map<String, Map<Integer, Map<String, Integer>>> rates = new HashMap<>();
    private final Path noticeFile;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        QuizServer quizServer = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("quiz server on http://127.0.0.1:" + quizServer.port() + "/");
    }

    public static QuizServer start(int port, Path noticeFile) throws IOException {
        return new QuizServer(port, noticeFile);
    }

    private QuizServer(int port, Path noticeFile) throws IOException {
        this.noticeFile = noticeFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String query = exchange.getRequestURI().getRawQuery();
        String[] params = query == null || query.isEmpty() ? new String[0] : query.split("&");
        String answer;
        try {
            answer = answer(name, params);
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "not found" : answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The one-line answer of an endpoint, or null when there is no such endpoint. */
    private synchronized String answer(String name, String[] params) throws IOException {
        if (name.equals("getnotify_main.cgi")) {
            return newestNotice();
        }
        if (!name.matches("(set|get)[a-z]+_s?x\\.cgi")) {
            return null;
        }
        String endpoint = name.substring(0, name.lastIndexOf('_'));
        Map<Integer, Map<String, Integer>> kind = rates.computeIfAbsent(
                name.substring(name.lastIndexOf('_') + 1, name.length() - 4), k -> new HashMap<>());
        List<String> parts = new ArrayList<>();
        switch (endpoint) {
            case "setsomequesinf":
                for (int i = 1; i < params.length; i++) {
                    String[] pair = params[i].split(":");
                    kind.computeIfAbsent(Integer.valueOf(pair[0]), q -> new HashMap<>()).put(params[0], Integer.valueOf(pair[1]));
                }
                return String.valueOf(params.length - 1);
            case "getquesinf":
                return countAndSum(kind, Integer.parseInt(params[0]), ",");
            case "getsomequesinf":
                for (String param : params) {
                    parts.add(countAndSum(kind, Integer.parseInt(param), ":"));
                }
                return String.join(",", parts);
            case "getgenlist":
                // under which average, with how many rates at least, how many questions at most
                int border = Integer.parseInt(params[0]);
                int least = Integer.parseInt(params[1]);
                TreeMap<Integer, Integer> low = new TreeMap<>();
                kind.forEach((ques, devices) -> {
                    int average = devices.values().stream().mapToInt(Integer::intValue).sum() / devices.size();
                    if (devices.size() >= least && average < border) {
                        low.put(ques, average);
                    }
                });
                low.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.naturalOrder()))
                        .limit(Integer.parseInt(params[2])).forEach(e -> parts.add(e.getKey() + ":" + e.getValue()));
                return String.join(",", parts);
            default:
                return null;
        }
    }

    private static String countAndSum(Map<Integer, Map<String, Integer>> kind, int ques, String separator) {
        Map<String, Integer> devices = kind.getOrDefault(ques, new HashMap<>());
        return devices.size() + separator + devices.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** The notice file holds "number,title,message" lines; the highest number is the newest. */
    private String newestNotice() throws IOException {
        return Files.readAllLines(noticeFile, StandardCharsets.UTF_8).stream()
                .filter(line -> line.matches("\\d+,[^,]*,[^,]*"))
                .max(Comparator.comparingInt(line -> Integer.parseInt(line.split(",")[0])))
                .orElse("");
    }
}
