// Stand-in for the address refinement engine (정제엔진), outside software that cannot be had here.
// It follows ../shared/engine-protocol.md: one request per connection, read to end of stream as
// MS949, answered with a 10-byte length header and the XML body. Addresses are looked up in
// stubs/engine-table.tsv (zip code, lot-number address, road-name address; fictional rows).
// Start it from the project's root: java stubs/EngineStub.java PORT
package zipit;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class EngineStub extends Thread implements Closeable {
	private final ServerSocket server = new ServerSocket();
	private final List<String[]> rows = new ArrayList<>();

	public EngineStub(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/engine-table.tsv"), StandardCharsets.UTF_8))
			if (!line.isBlank()) rows.add(line.split("\t"));
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public static void main(String[] args) throws IOException {
		EngineStub stub = new EngineStub(Integer.parseInt(args[0]));
		System.out.println("engine stand-in listening on " + stub.server.getLocalSocketAddress());
		stub.start();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				String request = new String(socket.getInputStream().readAllBytes(), "MS949");
				byte[] body;
				if (request.equals("#CTL:CHK:HTH:0000=")) {
					body = "OK".getBytes(StandardCharsets.US_ASCII);
				} else {
					// zip|adm|ads|enc|flag, or zip|adm|ads|flag, which names no encoding
					String[] f = request.split("\\|", -1);
					String enc = f.length == 5 ? f[3] : "UTF-8";
					body = refine(f[0], f[1] + " " + f[2], f[f.length - 1], enc).getBytes(enc);
				}
				OutputStream out = socket.getOutputStream();
				out.write(String.format("%010d", body.length).getBytes(StandardCharsets.US_ASCII));
				out.write(body);
			} catch (Exception e) {
				if (!server.isClosed()) e.printStackTrace();
			}
		}
	}

	// Returns once the port is free again.
	public void close() throws IOException {
		server.close();
		try {
			join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	// The flag N looks for lot-number (column 1) matches first, J and F for road-name (column 2)
	// ones; the other address system is looked for when the first gives none.
	private String refine(String zip, String address, String flag, String enc) {
		address = address.trim().replaceAll(" +", " ");
		int col = flag.equals("N") ? 1 : 2;
		List<String> nodes = match(zip, address, col);
		if (nodes.isEmpty()) {
			col = 3 - col;
			nodes = match(zip, address, col);
		}
		String rcd3 = col == 2 ? "I" : "H", rmg3 = col == 2 ? "도로명주소 입력" : "지번주소 입력";
		if (nodes.isEmpty()) {
			rcd3 = "X";
			rmg3 = "주소를 찾을 수 없음";
		}
		String found = nodes.isEmpty() ? "N" : "Y", msg = nodes.isEmpty() ? " 없음" : " 찾음";
		return "<?xml version=\"1.0\" encoding=\"" + enc + "\"?>\n<RESULT><HEADER>"
				+ "<RCD1>" + found + "</RCD1><RMG1>지번주소" + msg + "</RMG1>"
				+ "<RCD2>" + found + "</RCD2><RMG2>도로명주소" + msg + "</RMG2>"
				+ "<RCD3>" + rcd3 + "</RCD3><RMG3>" + rmg3 + "</RMG3>"
				+ "<DATA_CNT>" + nodes.size() + "</DATA_CNT></HEADER><DATA>" + String.join("", nodes) + "</DATA></RESULT>";
	}

	// Rows whose address in column col starts with the address, or that the address starts with
	// (the rest is the detail part); only rows of the zip code when one is given.
	private List<String> match(String zip, String address, int col) {
		List<String> nodes = new ArrayList<>();
		for (String[] row : rows) {
			if (!zip.isEmpty() && !zip.equals(row[0])) continue;
			if (!row[col].startsWith(address) && !address.startsWith(row[col])) continue;
			String detail = address.startsWith(row[col]) ? address.substring(row[col].length()).trim() : "";
			nodes.add("<NODE no=\"" + (nodes.size() + 1) + "\"><ZIP>" + row[0] + "</ZIP><JIBUN>" + row[1]
					+ "</JIBUN><DORO>" + row[2] + "</DORO><DETAIL>"
					+ detail.replace("&", "&amp;").replace("<", "&lt;") + "</DETAIL></NODE>");
		}
		return nodes;
	}
}
