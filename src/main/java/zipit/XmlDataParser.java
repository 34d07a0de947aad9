package zipit;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 정제엔진의 응답 XML(RESULT/HEADER, RESULT/DATA/NODE)을 Map으로 변환함.
 */
public class XmlDataParser {
	/** Macro names of the data area (NODE children), set by each parse. */
	public static List arMacLV1 = new ArrayList();
	/** Macro names of the header area, set by each parse. */
	public static List arMacLV2 = new ArrayList();

	public Map getAddrMapList (String strXml) throws Exception {
		return getAddrMapList(strXml, 0, Integer.MAX_VALUE);
	}

	/**
	 * Keeps only the NODEs at 0-based positions nMultiFrom to nMultiTo, both included; the header
	 * is kept as sent. A body that is not the engine's XML throws.
	 */
	@SuppressWarnings( "unchecked" )
	public Map getAddrMapList (String strXml, int nMultiFrom, int nMultiTo) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(strXml))).getDocumentElement();
		Map returnMap = new HashMap();
		List macLV1 = new ArrayList();
		List macLV2 = new ArrayList();

		// [헤더 영역]
		NodeList header = ((Element)root.getElementsByTagName("HEADER").item(0)).getChildNodes();
		for (int i = 0; i < header.getLength(); i++) {
			Node item = header.item(i);
			if (item.getNodeType() != Node.ELEMENT_NODE) continue;
			returnMap.put(item.getNodeName(), item.getTextContent());
			macLV2.add(item.getNodeName());
		}

		// [데이터 영역]
		ArrayList retData = new ArrayList();
		NodeList nodes = root.getElementsByTagName("NODE");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element)nodes.item(i);
			Map nodeMap = new HashMap();
			nodeMap.put("NODE", node.getAttribute("no"));
			NodeList items = node.getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				if (item.getNodeType() != Node.ELEMENT_NODE) continue;
				nodeMap.put(item.getNodeName(), item.getTextContent());
				if (!macLV1.contains(item.getNodeName())) macLV1.add(item.getNodeName());
			}
			if (i >= nMultiFrom && i <= nMultiTo) retData.add(nodeMap);
		}
		returnMap.put("DATA", retData);

		arMacLV1 = macLV1;
		arMacLV2 = macLV2;
		return returnMap;
	}
}
