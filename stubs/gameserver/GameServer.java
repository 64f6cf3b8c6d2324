// Stand-in for Navyab's SOAP game server (the real one is not rebuilt): a small HTTP server on
// 127.0.0.1 that answers, on any path, the SOAP 1.1 methods the app's WebService calls, in the
// shapes the client parses. Puzzles come from puzzles.txt beside it; everything the app sends is
// kept in memory only. The lowest accepted app version is the setting navyab.server.minVersion
// (default 1.0, the manifest's versionName). Run: java [-Dnavyab.server.minVersion=1.0] gameserver.GameServer [port]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class GameServer {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String NEWS = "ناوبان: ماموریت‌های تازه به زودی می‌رسند. ناخدا، آماده باش!";
	private static final String UPDATE = "نسخه تازه ناویاب را نصب کنید";

	/** One puzzle line of puzzles.txt: PuzzleID,Difficulty,CorrectFlag,FirstFlag; ID is the line number. */
	private static class PuzzleRow {
		int id;
		String puzzleID, difficulty, correctFlag, firstFlag;
	}

	/** What a device has sent: its name, score and first finished record of each puzzle. */
	private static class Device {
		String name;
		int score;
		Map<String, long[]> solves = new LinkedHashMap<String, long[]>(); // puzzleID -> {solveStatus, solveTime ms}
	}

	private final HttpServer http;
	private final List<PuzzleRow> puzzles = new ArrayList<PuzzleRow>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final String minVersion = System.getProperty("navyab.server.minVersion", "1.0");

	private GameServer(int port) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(
				GameServer.class.getResourceAsStream("/gameserver/puzzles.txt"), "UTF-8"));
		for (String line; (line = r.readLine()) != null;) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.trim().split(",");
			PuzzleRow p = new PuzzleRow();
			p.id = puzzles.size() + 1;
			p.puzzleID = f[0];
			p.difficulty = f[1];
			p.correctFlag = f[2];
			p.firstFlag = f[3];
			puzzles.add(p);
		}
		r.close();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static GameServer start(int port) {
		try {
			return new GameServer(port);
		} catch (IOException e) {
			throw new RuntimeException("Game server could not start on port " + port, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves only the first count puzzles from now on (the client's too-few-puzzles path). */
	public synchronized void keepPuzzles(int count) {
		puzzles.subList(count, puzzles.size()).clear();
	}

	public static void main(String[] args) {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game server stand-in at http://127.0.0.1:" + server.getPort() + "/NavyabService.asmx");
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element call = firstChild(firstChild(root, "Body"), null);
			Map<String, String> args = new HashMap<String, String>();
			for (Element a = firstChild(call, null); a != null; a = nextSibling(a))
				args.put(a.getLocalName(), a.getTextContent());
			String method = call.getLocalName();
			String result;
			synchronized (this) {
				result = answer(method, args);
			}
			body = envelope("<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
					+ result + "</" + method + "Result></" + method + "Response>");
		} catch (Exception e) {
			status = 500;
			body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The inner XML of the method's result element. */
	private String answer(String method, Map<String, String> a) {
		boolean old = a.containsKey("version") && oldVersion(a.get("version"));
		switch (method) {
		case "CheckVersionString":
			return old ? "false" : "true";
		case "CheckNameSql":
			if (old)
				return "oldVersion";
			for (Map.Entry<String, Device> d : devices.entrySet())
				if (!d.getKey().equals(a.get("IP")) && d.getValue().name.equals(a.get("Name")))
					return "true";
			return "false";
		case "LoadPuzzlesSql":
			return puzzleList(a.get("IP"), 0);
		case "LoadExtraPuzzlesSql":
			return puzzleList(a.get("IP"), Integer.parseInt(a.get("startID")));
		case "AddUserSql":
			if (old)
				return "oldVersion" + UPDATE;
			return addUser(a.get("IP"), a.get("Name"), a.get("preSolvedPuzzles"), Integer.parseInt(a.get("scores")));
		case "GetUserRanksSql":
			if (old)
				return "resp=oldVersion";
			return userRanks(a.get("IP"));
		case "GetMeanSolveTimeSql":
			return meanSolveTime(a.get("puzzleID"));
		case "GetUserRankSql":
			return userRank(a.get("puzzleID"), Long.parseLong(a.get("userSolveTime")));
		case "GetMessage":
			return esc(NEWS);
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/** Whether an app version is below minVersion, part by part as numbers; a missing or unreadable part is 0. */
	private boolean oldVersion(String version) {
		String[] v = version.split("\\."), min = minVersion.split("\\.");
		for (int i = 0; i < Math.max(v.length, min.length); i++) {
			int d = part(v, i) - part(min, i);
			if (d != 0)
				return d < 0;
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i]);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private String puzzleList(String ip, int startID) {
		Device d = devices.get(ip);
		StringBuilder sb = new StringBuilder();
		for (PuzzleRow p : puzzles) {
			if (p.id <= startID)
				continue;
			boolean solved = d != null && d.solves.containsKey(p.puzzleID);
			sb.append("<PuzzleData><ID>").append(p.id).append("</ID><PuzzleID>").append(p.puzzleID)
					.append("</PuzzleID><Solved>").append(solved ? 1 : 0).append("</Solved><Difficulty>")
					.append(p.difficulty).append("</Difficulty><CorrectFlag>").append(p.correctFlag)
					.append("</CorrectFlag><FirstFlag>").append(p.firstFlag).append("</FirstFlag><Dim>")
					.append((int) Math.sqrt(p.correctFlag.length())).append("</Dim><Helps>0000000</Helps></PuzzleData>");
		}
		return sb.toString();
	}

	/**
	 * Keeps the device's name (the first one it sent), its score and the finished records of the
	 * tuples "(puzzleID,solveStatus,helps,start,end,solveTime,...)"; records still in play
	 * (solveStatus 1) are not kept. A device seen for the first time gets "firsttime", a known one
	 * its finished puzzles as "(puzzleID,solveTime)".
	 */
	private String addUser(String ip, String name, String tuples, int scores) {
		Device d = devices.get(ip);
		boolean firstTime = d == null;
		if (firstTime) {
			d = new Device();
			d.name = name;
			if (!name.isEmpty())
				devices.put(ip, d);
		}
		d.score = scores;
		for (String t : tuples.split("\\)")) {
			if (t.indexOf('(') == -1)
				continue;
			String[] f = t.substring(t.indexOf('(') + 1).split(",");
			int solveStatus = Integer.parseInt(f[1]);
			if (solveStatus != 1 && !d.solves.containsKey(f[0]))
				d.solves.put(f[0], new long[] { solveStatus, Long.parseLong(f[5]) });
		}
		StringBuilder sb = new StringBuilder("resp=examplemaker_").append(d.name).append(",").append(d.score)
				.append("_examplemaker");
		if (firstTime)
			return esc(sb.append("firsttime").toString());
		for (Map.Entry<String, long[]> s : d.solves.entrySet())
			sb.append("(").append(s.getKey()).append(",").append(s.getValue()[1]).append(")");
		return esc(sb.toString());
	}

	private int rankOf(int score) {
		int rank = 1;
		for (Device d : devices.values())
			if (d.score > score)
				rank++;
		return rank;
	}

	private String userRanks(String ip) {
		Device me = devices.get(ip);
		StringBuilder sb = new StringBuilder("resp=(count=").append(devices.size()).append(")(rank=")
				.append(me == null ? devices.size() + 1 : rankOf(me.score)).append(")");
		List<Device> top = new ArrayList<Device>(devices.values());
		top.sort((x, y) -> y.score - x.score);
		for (Device d : top.subList(0, Math.min(10, top.size())))
			sb.append("(").append(d.name).append("-").append(d.solves.size()).append("-").append(d.score)
					.append("-").append(rankOf(d.score)).append(")");
		return esc(sb.toString());
	}

	/** Best user, best time and mean time in seconds over the successful solves (solveStatus 2). */
	private String meanSolveTime(String puzzleID) {
		String bestUser = "";
		long best = 0, sum = 0;
		int count = 0;
		for (Device d : devices.values()) {
			long[] s = d.solves.get(puzzleID);
			if (s == null || s[0] != 2)
				continue;
			if (count == 0 || s[1] < best) {
				best = s[1];
				bestUser = d.name;
			}
			sum += s[1];
			count++;
		}
		return "<string>" + esc(bestUser) + "</string><int>" + best / 1000 + "</int><int>"
				+ (count == 0 ? 0 : sum / count / 1000) + "</int>";
	}

	/** Users with a successful solve faster, and slower, than the given time in ms. */
	private String userRank(String puzzleID, long solveTime) {
		int better = 0, worse = 0;
		for (Device d : devices.values()) {
			long[] s = d.solves.get(puzzleID);
			if (s == null || s[0] != 2)
				continue;
			if (s[1] < solveTime)
				better++;
			else if (s[1] > solveTime)
				worse++;
		}
		return "<int>" + better + "</int><int>" + worse + "</int>";
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static Element firstChild(Node n, String localName) {
		Node c = n.getFirstChild();
		while (c != null && !(c instanceof Element && (localName == null || localName.equals(c.getLocalName()))))
			c = c.getNextSibling();
		return (Element) c;
	}

	private static Element nextSibling(Node n) {
		Node c = n.getNextSibling();
		while (c != null && !(c instanceof Element))
			c = c.getNextSibling();
		return (Element) c;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
