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
		putChildren(root.getElementsByTagName("HEADER").item(0), returnMap, macLV2);

		// [데이터 영역]
		ArrayList retData = new ArrayList();
		NodeList nodes = root.getElementsByTagName("NODE");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element)nodes.item(i);
			Map nodeMap = new HashMap();
			nodeMap.put("NODE", node.getAttribute("no"));
			putChildren(node, nodeMap, macLV1);
			if (i >= nMultiFrom && i <= nMultiTo) retData.add(nodeMap);
		}
		returnMap.put("DATA", retData);

		arMacLV1 = macLV1;
		arMacLV2 = macLV2;
		return returnMap;
	}

	/**
	 * Puts each child element's name and text into map, and adds each name not yet seen to macros.
	 */
	@SuppressWarnings( "unchecked" )
	private static void putChildren (Node parent, Map map, List macros) {
		NodeList items = parent.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			if (item.getNodeType() != Node.ELEMENT_NODE) continue;
			map.put(item.getNodeName(), item.getTextContent());
			if (!macros.contains(item.getNodeName())) macros.add(item.getNodeName());
		}
	}
}
