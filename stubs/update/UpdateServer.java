/*
 * Stand-in for the update server (not the real service): a small HTTP server on this machine. It
 * answers GET /update?version=V from the version, title, content and file it is started with
 * ("status=update" and the file's URL when V is older, else "status=none"), and serves that file
 * at /files/{name}, honouring "Range: bytes=N-" when If-Range matches its ETag.
 */
package update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;

public class UpdateServer implements Runnable {
	private final String version;
	private final String title;
	private final String content;
	private final File file;
	private ServerSocket socket;
	private volatile int chunkDelayMillis = 0;
	private volatile int rangeRequests = 0;

	public UpdateServer(String version, String title, String content, File file) {
		this.version = version;
		this.title = title;
		this.content = content;
		this.file = file;
	}

	/** Starts listening on localhost (0: any free port); answers the port. */
	public int start(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
		Thread thread = new Thread(this, "UpdateServer");
		thread.setDaemon(true);
		thread.start();
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** Slows the file down: a pause after every 8 KiB sent. */
	public void setChunkDelay(int millis) {
		chunkDelayMillis = millis;
	}

	/** How many file requests asked for a range. */
	public int getRangeRequests() {
		return rangeRequests;
	}

	public String getEtag() {
		return "\"" + file.length() + "-" + file.lastModified() + "\"";
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int parse(String n) {
		try {
			return Integer.parseInt(n.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "utf-8"));
			String[] request = in.readLine().split(" ");
			HashMap<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			OutputStream out = client.getOutputStream();
			String path = request[1];
			if (path.startsWith("/update?version=")) {
				String asked = URLDecoder.decode(path.substring("/update?version=".length()), "utf-8");
				String body = compareVersions(asked, version) < 0
						? "status=update\ntitle=" + title + "\ncontent=" + content.replace("\n", "\\n")
								+ "\nurl=http://localhost:" + socket.getLocalPort() + "/files/" + file.getName() + "\n"
						: "status=none\n";
				byte[] bytes = body.getBytes("utf-8");
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
						+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("utf-8"));
				out.write(bytes);
			} else if (path.equals("/files/" + file.getName()) && file.exists()) {
				sendFile(out, headers);
			} else {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("utf-8"));
			}
			out.flush();
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private void sendFile(OutputStream out, HashMap<String, String> headers) throws Exception {
		long length = file.length();
		long from = 0;
		String range = headers.get("range");
		String ifRange = headers.get("if-range");
		// If-Range may also carry a date in HTTP; this stub applies the range only when If-Range
		// is absent or equals the ETag exactly, and sends the whole file otherwise.
		if (range != null && range.startsWith("bytes=") && (ifRange == null || ifRange.equals(getEtag()))) {
			rangeRequests++;
			// Only the start offset is read: a range with an end, as bytes=0-99, still gets
			// everything from that offset to the file's end here, whereas an HTTP server that
			// honours it sends just those bytes.
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		String status = from > 0 ? "206 Partial Content" : "200 OK";
		String header = "HTTP/1.1 " + status + "\r\nContent-Type: application/vnd.android.package-archive\r\n"
				+ "Content-Length: " + (length - from) + "\r\nETag: " + getEtag() + "\r\n"
				+ (from > 0 ? "Content-Range: bytes " + from + "-" + (length - 1) + "/" + length + "\r\n" : "")
				+ "Connection: close\r\n\r\n";
		out.write(header.getBytes("utf-8"));
		InputStream data = new FileInputStream(file);
		try {
			data.skip(from);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = data.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				out.flush();
				if (chunkDelayMillis > 0)
					Thread.sleep(chunkDelayMillis);
			}
		} finally {
			data.close();
		}
	}
}
