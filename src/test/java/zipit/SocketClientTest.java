/*
 * Checks that a refinement request falls through to the second listed engine stub, while the
 * health check still asks only the first.
 */
package zipit;

import static org.junit.Assert.*;

import org.junit.Test;

public class SocketClientTest {
	// The test settings list 127.0.0.1:17331 and then 127.0.0.1:17332; only the second answers.
	@Test
	public void failsOverToTheNextEngine() throws Exception {
		try (EngineStub second = new EngineStub(17332)) {
			second.start();
			rfnCustCommonAddrList rfn = new rfnCustCommonAddrList();
			// The stub answers "I" only for a road-name match, so this value shows the request
			// reached port 17332.
			assertEquals("I", rfn.getRfnAddrMap("", "", RfnCustCommonAddrListTest.SAMPLE).get("RCD3"));
			assertFalse("the health check asks the first engine only", rfn.isNRAAlive());
		}
	}
}
