package zipit;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The test settings (-DZipit.path) name 127.0.0.1:17331 first; the engine's stand-in runs there.
public class RfnCustCommonAddrListTest {
	static final String SAMPLE = "예시도 예시군 예시면 예시길 1";
	static final String LOT = "예시도 예시군 예시면 예시리 100";
	// Matches rows in both address systems; the flag N asks for lot-number ones (RCD3 H).
	static final String PART = "예시도 예시군";

	private final rfnCustCommonAddrList rfn = new rfnCustCommonAddrList();
	private EngineStub stub;

	@Before
	public void startEngine() throws Exception {
		stub = new EngineStub(17331);
		stub.start();
	}

	@After
	public void stopEngine() throws Exception {
		// close waits for the server thread to end, freeing port 17331 for the next test's stub.
		stub.close();
	}

	/**
	 * Returns the i-th kept node map of DATA, counted from 0, not by the engine's NODE number.
	 */
	static Map node(Map result, int i) {
		return (Map)((List)result.get("DATA")).get(i);
	}

	@Test
	public void refinesWithTheConfiguredEncoding() throws Exception {
		// The engine joins the two address parts with a space and trims, so SAMPLE alone is looked
		// up.
		Map result = rfn.getRfnAddrMap("", "", SAMPLE);
		assertEquals("I", result.get("RCD3"));
		assertEquals("12345", node(result, 0).get("ZIP"));
		assertEquals(LOT, node(result, 0).get("JIBUN"));
		assertEquals(SAMPLE, node(result, 0).get("DORO"));
	}

	@Test
	public void refinesWithFourFieldRequest() throws Exception {
		// The text past the matched road-name row, 101동, comes back as DETAIL.
		Map result = rfn.getRfnAddrMap("12345", "예시도 예시군", "예시면 예시길 1 101동", "J");
		assertEquals(SAMPLE, node(result, 0).get("DORO"));
		assertEquals("101동", node(result, 0).get("DETAIL"));
		// PART starts rows in both columns, so the flag decides: N gives H.
		assertEquals("H", rfn.getRfnAddrMap("", "", PART, "N").get("RCD3"));
	}

	@Test
	public void refinesWithCallerEncoding() throws Exception {
		// LOT matches a lot-number row, whose road-name address still comes back.
		Map result = rfn.getRfnAddrMap("", "", LOT, "UTF-8", "N");
		assertEquals("H", result.get("RCD3"));
		assertEquals(SAMPLE, node(result, 0).get("DORO"));
	}

	@Test
	public void decodesTheReplyInTheAskedEncodingOverRevEncoding() throws Exception {
		// The library loaded anew by a class loader of its own, with settings whose REV_ENCODING is MS949.
		String path = System.setProperty("Zipit.path", new File(getClass().getResource("/ZipIt-ms949.properties").toURI()).getPath());
		// The loader's null parent keeps it from sharing the settings already loaded in this one.
		URL classes = rfnCustCommonAddrList.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			Class<?> cls = loader.loadClass("zipit.rfnCustCommonAddrList");
			// Reflection, since that class is not the rfnCustCommonAddrList type this test sees.
			Map result = (Map)cls.getMethod("getRfnAddrMap", String.class, String.class, String.class, String.class, String.class)
					.invoke(cls.getConstructor().newInstance(), "", "", SAMPLE, "UTF-8", "F");
			assertEquals(SAMPLE, node(result, 0).get("DORO"));
		} finally {
			System.setProperty("Zipit.path", path);
		}
	}

	@Test
	public void exRcdFlagsOnlyADifferentAddressSystem() throws Exception {
		// LOT with J falls back to lot-number rows, the only case here where ExRcd reports W; F
		// keeps H.
		assertEquals("W", rfn.getRfnAddrMapExRcd("", "", LOT, "UTF-8", "J").get("RCD3"));
		assertEquals("H", rfn.getRfnAddrMapExRcd("", "", LOT, "UTF-8", "F").get("RCD3"));
		assertEquals("I", rfn.getRfnAddrMapExRcd("", "", SAMPLE, "UTF-8", "J").get("RCD3"));
		assertEquals("H", rfn.getRfnAddrMapExRcd("", "", PART, "UTF-8", "N").get("RCD3"));
	}

	@Test
	public void keepsOnlyTheAskedRangeAndTheWholeHeader() throws Exception {
		// Only the second node, numbered 2, is kept, while DATA_CNT still counts all three.
		Map result = rfn.getRfnAddrMap("", "", PART, "UTF-8", "F", 1, 1);
		assertEquals("3", result.get("DATA_CNT"));
		assertEquals(1, ((List)result.get("DATA")).size());
		assertEquals("2", node(result, 0).get("NODE"));
		assertEquals("H", rfn.getRfnAddrMap("", "", PART, "UTF-8", "N", 0, 9).get("RCD3"));
	}

	@Test
	public void byPassReturnsTheRawReply() throws Exception {
		// The 10-byte length header is gone; the reply starts at the XML declaration.
		String reply = rfn.getRfnAddrByPass("", "", SAMPLE, "F");
		assertTrue(reply, reply.startsWith("<?xml") && reply.contains("<DORO>" + SAMPLE + "</DORO>"));
		assertTrue(rfn.getRfnAddrByPass("", "", PART, "N").contains("<RCD3>H</RCD3>"));
	}

	@Test
	public void engineIsAliveWhileItRuns() throws Exception {
		assertTrue(rfn.isNRAAlive());
	}

	@Test
	public void macroListsNameTheParsedAreas() throws Exception {
		rfn.getRfnAddrMap("", "", SAMPLE);
		// Level 1 names NODE children, level 2 header children, in the order first seen; other
		// levels give null.
		assertEquals(Arrays.asList("ZIP", "JIBUN", "DORO", "DETAIL"), rfn.getMacroList(1));
		assertEquals(Arrays.asList("RCD1", "RMG1", "RCD2", "RMG2", "RCD3", "RMG3", "DATA_CNT"), rfn.getMacroList(2));
		assertNull(rfn.getMacroList(3));
	}

	@Test
	public void samplePrintsHeaderAndData() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			rfnCustCommonAddrList.main(new String[0]);
		} finally {
			System.setOut(out);
			new ZipItLogger().enableLog(false);
		}
		String printed = buf.toString("UTF-8");
		assertTrue(printed, printed.contains("<DATA_CNT>  : 1") && printed.contains("[NODE]  1"));
		assertTrue(printed, printed.contains("<DORO> : " + SAMPLE) && printed.contains("<JIBUN> : " + LOT));
	}

	@Test
	public void failuresWithoutAnEngine() throws Exception {
		// With no engine at either configured port, the map methods return RCD3 EXP instead of
		// throwing; the by-pass call throws.
		stub.close();
		assertEquals("EXP", rfn.getRfnAddrMap("", "", SAMPLE).get("RCD3"));
		assertEquals("EXP", rfn.getRfnAddrMap("", "", SAMPLE, "F").get("RCD3"));
		Map result = rfn.getRfnAddrMap("", "", SAMPLE, "UTF-8", "F");
		assertEquals("EXP", result.get("RCD3"));
		assertTrue((String)result.get("RMG3"), ((String)result.get("RMG3")).contains("Failover"));
		assertEquals("EXP", rfn.getRfnAddrMapExRcd("", "", SAMPLE, "UTF-8", "J").get("RCD3"));
		assertEquals("EXP", rfn.getRfnAddrMap("", "", SAMPLE, "UTF-8", "F", 0, 9).get("RCD3"));
		assertFalse(rfn.isNRAAlive());
		try {
			rfn.getRfnAddrByPass("", "", SAMPLE, "F");
			fail("no engine, yet a reply");
		} catch (Exception expected) {
		}
	}
}
