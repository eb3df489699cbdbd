/*
 * Stand-in charger. A plain replacement for the battery chargers that the app finds and drives
 * over Wi-Fi, for runs and tests on this machine: each charger listens on UDP port 8888 and HTTP
 * port 80 of its own loopback address (127.0.0.1, 127.0.0.2, ...). It answers the search probe,
 * takes start and stop frames, and computes its state, real data and system info from what it
 * was sent and the time since; over HTTP it scans its given networks and takes a new Wi-Fi setup.
 * Byte layouts follow ../shared/PROTOCOL.md, that is, what the app's code reads and writes.
 *
 * Alone: java stubs/ChargerStub.java [--chargers N] [--family ID] [--name NAME] [--password PW]
 *        [--mac MAC] [--cells N] [--networks SSID:SECURITY,...] [--speed X]
 * --family is one of the app's Config id strings; --speed is simulated seconds per real second.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChargerStub implements Closeable {
	/** Ids of the two-channel families (Config.D100 and Config.D200). */
	static final String D100 = "313030303839", D200 = "313030303937";
	static final int START = 0x05, STATE = 0x5F, SYSINFO = 0x5A, REALDATA = 0x55;
	/** Error code a two-channel charger reports in its work mode when the cell count is wrong. */
	static final int CELL_ERROR_D100 = 0x80;
	/** Error bytes [5], [6] of a one-channel charger for the same fault (AnalyErr: cell number). */
	static final int CELL_ERROR = 15;

	final String id, mac;
	String name, password;
	int mode = 0, security = 2;
	final int cells;
	final double speed;
	final List<String[]> networks;
	final boolean twoChannel;
	final Channel[] channel = { new Channel(), new Channel() };
	// system settings: rest time, time limit on and minutes, capacity limit on and mAh, key sound,
	// buzzer, temperature limit and its switch, dc, NiMH and NiCd peak, ac
	int restTime = 5, timeOn = 1, timeLimit = 90, capOn = 1, capLimit = 4000, key = 1, buzzer = 0,
			tempLimit = 50, tempOn = 1, dc = 11, peakNiMH = 4, peakNiCd = 5, ac = 0;

	/** The last start frame as it arrived, for the tests. */
	public volatile byte[] started;
	final DatagramSocket udp;
	final HttpServer http;
	List<ChargerStub> group = new ArrayList<>();

	/** The battery on one output and what the last start frame asked of it. */
	public class Channel {
		public boolean running;
		public int type, cells, mode, chargeMa, dischargeMa, fullMv, emptyMv;
		long startNanos;

		boolean discharging() {
			int discharge = (type == 4 || type == 5) ? 2 : (type == 6 ? 1 : (twoChannel ? 3 : 1));
			return mode == discharge;
		}

		boolean cellError() {
			return cells != ChargerStub.this.cells;
		}

		/** Simulated seconds since the start. */
		double elapsed() {
			return (System.nanoTime() - startNanos) / 1e9 * speed;
		}

		/** Simulated seconds since the start, up to the moment the target voltage was reached. */
		double seconds() {
			return Math.min(elapsed(), secondsToTarget());
		}

		int current() {
			return discharging() ? dischargeMa : chargeMa;
		}

		/** The battery starts half full; its 2000 mAh move the cell voltage over the whole range. */
		double secondsToTarget() {
			return 1000.0 * 3600 / Math.max(1, current());
		}

		boolean complete() {
			return running && !cellError() && elapsed() >= secondsToTarget();
		}

		int capacity() {
			return (int) (current() * seconds() / 3600);
		}

		int cellMv() {
			double moved = (fullMv - emptyMv) * capacity() / 2000.0;
			double half = (fullMv + emptyMv) / 2.0;
			return (int) (discharging() ? half - moved : half + moved);
		}
	}

	public ChargerStub(int n, String family, String name, String password, String mac, int cells,
			List<String[]> networks, double speed) throws Exception {
		this.id = family + String.format("%04d", n);
		this.name = name;
		this.password = password;
		this.mac = mac;
		this.cells = cells;
		this.networks = networks;
		this.speed = speed;
		this.twoChannel = family.equals(D100) || family.equals(D200);
		InetAddress addr = InetAddress.getByName("127.0.0." + n);
		udp = new DatagramSocket(new InetSocketAddress(addr, 8888));
		http = HttpServer.create(new InetSocketAddress(addr, 80), 0);
		http.createContext("/", ex -> {
			byte[] body = web(ex.getRequestURI().getRawPath()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		http.start();
		Thread t = new Thread(this::serve, "charger " + n);
		t.setDaemon(true);
		t.start();
	}

	/** Starts n chargers of one family on 127.0.0.1 to 127.0.0.n; the first answers for all. */
	public static List<ChargerStub> start(int n, String family, String name, String password, String mac,
			int cells, List<String[]> networks, double speed) throws Exception {
		List<ChargerStub> all = new ArrayList<>();
		for (int i = 1; i <= n; i++)
			all.add(new ChargerStub(i, family, i == 1 ? name : name + " " + i, password,
					i == 1 ? mac : mac.substring(0, mac.length() - 2) + String.format("%02X", i), cells, networks, speed));
		for (ChargerStub c : all)
			c.group = all;
		return all;
	}

	public Channel channel(int i) {
		return channel[i];
	}

	public synchronized String[] wifi() {
		return new String[] { Integer.toString(mode), name, password, Integer.toString(security) };
	}

	void serve() {
		byte[] buf = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] in = java.util.Arrays.copyOf(p.getData(), p.getLength());
				if (in.length == 1 && in[0] == 0) {
					for (ChargerStub c : group)
						c.send(c.searchReply(), p.getSocketAddress());
				} else if (in.length > 4 && in[0] == 1) {
					byte[] out = command(in);
					if (out != null)
						send(out, p.getSocketAddress());
				}
			} catch (Exception e) {
				if (!udp.isClosed())
					e.printStackTrace();
			}
		}
	}

	void send(byte[] b, SocketAddress to) throws Exception {
		udp.send(new DatagramPacket(b, b.length, to));
	}

	synchronized byte[] searchReply() throws Exception {
		String json = String.format("{\"response\":0,\"data\":{\"id\":\"%s\",\"name\":\"%s\",\"password\":\"%s\","
				+ "\"mac\":\"%s\",\"ver\":\"1.0\",\"mode\":%d}}", id, escape(name), escape(password), mac, mode);
		byte[] body = URLEncoder.encode(json, "UTF-8").getBytes(StandardCharsets.US_ASCII);
		byte[] out = new byte[body.length + 1];
		System.arraycopy(body, 0, out, 1, body.length);
		return out;
	}

	/**
	 * in[0] is 1, then the frame: flag, length, command, device line, payload. Two-channel frames
	 * carry the channel first in the payload.
	 */
	synchronized byte[] command(byte[] in) {
		int cmd = in[3] & 0xff;
		int ch = twoChannel && in.length > 5 && in[5] == 1 ? 1 : 0;
		Channel c = channel[ch];
		switch (cmd) {
		case STATE:
			return reply(cmd, ch, twoChannel ? stateD100(c) : state(c));
		case SYSINFO:
			return reply(cmd, ch, twoChannel ? sysD100() : sys(c));
		case REALDATA:
			return reply(cmd, ch, twoChannel ? realD100(c) : real(c));
		case START:
			int o = twoChannel ? 6 : 5; // type, cells, mode, charge mA, discharge mA
			c.type = in[o] & 0xff;
			c.cells = in[o + 1] & 0xff;
			c.mode = in[o + 2] & 0xff;
			c.chargeMa = u16(in, o + 3);
			c.dischargeMa = u16(in, o + 5);
			if (c.type == 4 || c.type == 5) {
				c.fullMv = 1450;
				c.emptyMv = 1000;
			} else if (twoChannel) {
				c.fullMv = u16(in, 19);
				c.emptyMv = u16(in, 17) / Math.max(1, c.cells);
			} else {
				c.fullMv = u16(in, 14);
				c.emptyMv = u16(in, 12);
			}
			c.startNanos = System.nanoTime();
			c.running = true;
			started = in;
			return reply(cmd, ch, new int[0]);
		default: // stop
			c.running = false;
			return reply(cmd, ch, new int[0]);
		}
	}

	static int u16(byte[] b, int i) {
		return (b[i] & 0xff) * 256 + (b[i + 1] & 0xff);
	}

	/** Work mode of a one-channel charger: 1 running, 2 idle, 3 complete, 4 error. */
	int workMode(Channel c) {
		return !c.running ? 2 : c.cellError() ? 4 : c.complete() ? 3 : 1;
	}

	/** Work mode of a two-channel charger: 0 idle, 1 running, 4 complete, 128 and up an error. */
	int workModeD100(Channel c) {
		return !c.running ? 0 : c.cellError() ? CELL_ERROR_D100 : c.complete() ? 4 : 1;
	}

	/** Values by the index the app reads them at (data[i], reply byte i+1). */
	int[] state(Channel c) {
		int[] d = new int[10];
		d[4] = workMode(c);
		d[5] = c.type;
		d[6] = c.cells;
		d[7] = c.mode;
		d[8] = 60;
		d[9] = 20;
		return d;
	}

	int[] stateD100(Channel c) {
		int[] d = new int[29];
		d[2] = workModeD100(c);
		d[15] = c.type;
		d[16] = c.mode;
		d[17] = c.cells;
		d[27] = 100;
		d[28] = 50;
		return d;
	}

	int[] real(Channel c) {
		int[] d = new int[29];
		d[4] = workMode(c);
		if (d[4] == 4)
			d[6] = CELL_ERROR;
		if (d[4] != 1 && d[4] != 3)
			return d;
		put(d, 5, c.capacity());
		put(d, 7, (int) c.seconds());
		measures(c, d, 9, 11, 13, 14, 17);
		return d;
	}

	int[] realD100(Channel c) {
		int[] d = new int[29];
		d[2] = c.type;
		d[3] = c.mode;
		d[4] = workModeD100(c);
		if (d[4] != 1 && d[4] != 4)
			return d;
		put(d, 5, (int) c.seconds());
		put(d, 11, c.capacity());
		measures(c, d, 7, 9, 14, 13, 17);
		return d;
	}

	/** Voltage, current, outside and inside temperature, and the cells, at the given indices. */
	void measures(Channel c, int[] d, int vol, int cur, int ext, int inner, int cellsAt) {
		int mv = c.cellMv();
		put(d, vol, mv * c.cells);
		put(d, cur, c.complete() ? 0 : c.current());
		d[ext] = 25 + (int) Math.min(10, c.seconds() / 600);
		d[inner] = 30 + (int) Math.min(15, c.seconds() / 300);
		for (int j = 0; j < Math.min(6, c.cells); j++)
			put(d, cellsAt + 2 * j, mv + 3 * j);
	}

	int[] sys(Channel c) {
		int[] d = new int[32];
		d[4] = restTime;
		d[5] = timeOn;
		put(d, 6, timeLimit);
		d[8] = capOn;
		put(d, 9, capLimit);
		d[11] = key;
		d[12] = buzzer;
		d[17] = tempLimit;
		if (c.running)
			for (int j = 0; j < Math.min(6, c.cells); j++)
				put(d, 20 + 2 * j, c.cellMv() + 3 * j);
		return d;
	}

	int[] sysD100() {
		int[] d = new int[18];
		d[2] = key;
		d[3] = buzzer;
		d[4] = capOn;
		d[5] = timeOn;
		put(d, 7, capLimit);
		put(d, 9, timeLimit);
		d[11] = tempLimit;
		d[12] = restTime;
		d[13] = dc;
		d[14] = peakNiMH;
		d[15] = peakNiCd;
		d[16] = ac;
		d[17] = tempOn;
		return d;
	}

	static void put(int[] d, int i, int v) {
		d[i] = (v >> 8) & 0xff;
		d[i + 1] = v & 0xff;
	}

	/**
	 * A reply in the command frame's shape: 1, then (two-channel) type and channel, or (one
	 * channel) flag, length and type at byte 3; data[i] goes to byte i+1, then checksum, 0xFF 0xFF.
	 */
	byte[] reply(int type, int ch, int[] data) {
		byte[] out = new byte[Math.max(data.length, 4) + 4];
		for (int i = 0; i < data.length; i++)
			out[i + 1] = (byte) data[i];
		out[0] = 1;
		if (twoChannel) {
			out[1] = (byte) type;
			out[2] = (byte) ch;
		} else {
			out[1] = 0x0f;
			out[2] = (byte) (out.length - 5);
			out[3] = (byte) type;
		}
		int sum = 0;
		for (int i = 3; i < out.length - 3; i++)
			sum += out[i];
		out[out.length - 3] = (byte) sum;
		out[out.length - 2] = (byte) 0xff;
		out[out.length - 1] = (byte) 0xff;
		return out;
	}

	/** GET /cmd=02 scans; GET /cmd=01&json={mode,ssid,password,security} sets the Wi-Fi. */
	synchronized String web(String path) {
		if (path.startsWith("/cmd=02")) {
			StringBuilder sb = new StringBuilder();
			for (String[] n : networks)
				sb.append(sb.length() == 0 ? "" : ",").append(String.format("{\"ssid\":\"%s\",\"security\":%s}", escape(n[0]), n[1]));
			return "{\"code\":200,\"response\":\"00\",\"data\":[" + sb + "]}";
		}
		if (path.startsWith("/cmd=01&json=")) {
			String json = URLDecoder.decode(path.substring(13), StandardCharsets.UTF_8);
			mode = number(json, "mode", mode);
			security = number(json, "security", security);
			name = field(json, "ssid", name);
			password = field(json, "password", password);
			return "{\"code\":200,\"response\":\"00\",\"data\":\"ok\"}";
		}
		return "{\"code\":404,\"response\":\"01\",\"data\":\"\"}";
	}

	static int number(String json, String key, int old) {
		Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
		return m.find() ? Integer.parseInt(m.group(1)) : old;
	}

	static String field(String json, String key, String old) {
		Matcher m = Pattern.compile("\"" + key + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : old;
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	public void close() {
		udp.close();
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int n = 1, cells = 3;
		String family = "313030303038", name = "Charger", password = "12345678", mac = "AC:CF:23:00:00:01";
		String nets = "HomeNet:2,OpenNet:0";
		double speed = 1;
		for (int i = 0; i + 1 < args.length; i += 2) {
			String v = args[i + 1];
			switch (args[i]) {
			case "--chargers": n = Integer.parseInt(v); break;
			case "--family": family = v; break;
			case "--name": name = v; break;
			case "--password": password = v; break;
			case "--mac": mac = v; break;
			case "--cells": cells = Integer.parseInt(v); break;
			case "--networks": nets = v; break;
			case "--speed": speed = Double.parseDouble(v); break;
			default: throw new IllegalArgumentException(args[i]);
			}
		}
		for (ChargerStub c : start(n, family, name, password, mac, cells, networks(nets), speed))
			System.out.println("charger " + c.name + " (" + c.id + ", " + c.mac + ") on " + c.udp.getLocalAddress().getHostAddress());
		Thread.currentThread().join();
	}

	/** "SSID:SECURITY,..." as pairs. */
	public static List<String[]> networks(String s) {
		List<String[]> l = new ArrayList<>();
		for (String n : s.split(","))
			if (!n.isEmpty())
				l.add(n.split(":", 2));
		return l;
	}
}
