/*
 * The health-check answer OK is not XML, so parsing it throws.
 */
package zipit;

import org.junit.Test;

public class XmlDataParserTest {
	@Test(expected = Exception.class)
	public void bodyThatIsNotXmlThrows() throws Exception {
		new XmlDataParser().getAddrMapList("OK");
	}
}
