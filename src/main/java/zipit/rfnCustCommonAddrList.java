/*
 * Sends address refinement requests to a server and turns the replies into result maps. Each
 * request method obtains a client from SocketClient.Connect, joins the zip code, the two address
 * parts and, where used, an encoding and an address-system flag into one '|'-separated line, sends
 * it with SocketSendRecv, and hands the reply to XmlDataParser. An empty reply or a caught
 * exception yields a map whose RCD3 is "EXP", except in getRfnAddrByPass, which rethrows.
 * REV_ENCODING and the health check's server address come from the ZipItProperty singleton.
 */
package zipit;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class rfnCustCommonAddrList {
	private ZipItLogger  log   = new ZipItLogger();

	/**
	 * ZIP/ADM/ADS를 서버로 보내 주소 정제 결과를 Map으로 반환함.
	 * 인코딩은 REV_ENCODING 설정값을 사용함.
	 */
	@SuppressWarnings( "unchecked" )
	public Map getRfnAddrMap (String zip, String inAdm, String inAds) throws Exception {
		SocketClient socketClient = null;
		String strXml	= "";
		String strInput	= "";
		Map returnMap = new HashMap();

		try {
			// getProperty throws when REV_ENCODING is missing, which ends in the EXP map below; a
			// blank or EUC-KR value is sent as MS949.
			String strEnc = ZipItProperty.getInstance().getProperty("REV_ENCODING");
			if (strEnc == null) strEnc = "MS949";
			if (strEnc.equals("EUC-KR") || strEnc.length() == 0) strEnc = "MS949";

			socketClient = SocketClient.Connect();

			// This overload always sends F as the address-system flag, giving a line such as
			// "zip|adm|ads|MS949|F".
			strInput = zip + "|" + inAdm + "|" + inAds + "|" + strEnc + "|" + "F";

			strXml = socketClient.SocketSendRecv(strInput);
			if("".equals(strXml)) {
				log.info("strXml=[" + strXml + "]");
				returnMap.put("RCD3", "EXP");
				return returnMap;
			}
			XmlDataParser xml = new XmlDataParser();
			returnMap = xml.getAddrMapList(strXml);
			
			log.info("returnMap=[" + returnMap + "]");
			return returnMap;
		} catch (Exception e) {
			log.info("Exception getMessage()=[" + e.getMessage() + "]");
			e.printStackTrace();
			returnMap.put("RCD3", "EXP");			
			return returnMap;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	public Map getRfnAddrMap (String zip, String inAdm, String inAds, String isNewAddr) throws Exception {
		SocketClient socketClient = null;
		String strXml	= "";
		String strInput	= "";
		String strisNewAddr = isNewAddr;

		Map returnMap = new HashMap();

		try {
			socketClient = SocketClient.Connect();
			// Only N or J is passed through; null, empty or any other flag becomes F. No encoding
			// field is sent in this overload, so the line has four fields.
			if(isNewAddr == null || "".equals(isNewAddr) || (!isNewAddr.equals("N") && !isNewAddr.equals("J")))
				strisNewAddr = "F";
			
			strInput = zip + "|" + inAdm + "|" + inAds + "|" + strisNewAddr;
			strXml = socketClient.SocketSendRecv(strInput);
			if("".equals(strXml)) {
				returnMap.put("RCD3", "EXP");
				return returnMap;
			}	
			
			XmlDataParser xml = new XmlDataParser();
			returnMap = xml.getAddrMapList(strXml);
			
			log.info("======returnMap====[" + returnMap + "]");
			return returnMap;
			
		} catch (Exception e) {
			returnMap.put("RCD3", "EXP");
			return returnMap;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	public Map getRfnAddrMap (String zip, String inAdm, String inAds, String strEncoding, String isNewAddr) throws Exception {
		SocketClient socketClient = null;
		String strXml	= "";
		String strInput	= "";
		String strisNewAddr = isNewAddr;
		String sEncoding = strEncoding;
		
		Map returnMap = new HashMap();
		
		try {
			socketClient = SocketClient.Connect();
		
			if(isNewAddr == null || "".equals(isNewAddr)
				|| (!isNewAddr.equals("N") && !isNewAddr.equals("J")))
				strisNewAddr = "F";

			// A blank encoding defaults to MS949 here, while the range overload defaults to
			// EUC-KR.
			if (strEncoding == null || "".equals(strEncoding))
				sEncoding = "MS949";
			

			strInput = zip + "|" + inAdm + "|" + inAds + "|" + sEncoding + "|" + strisNewAddr;			
			
			log.info("INPUT-ADDRESS===>" + strInput);
			strXml = socketClient.SocketSendRecv(strInput);
			System.out.println(strXml);
			log.info("strXml(getRfnAddrMap)=" + strXml);
			
			if("".equals(strXml)) {
				returnMap.put("RCD3", "EXP");
				return returnMap;
			}	
			
			XmlDataParser xml = new XmlDataParser();
			returnMap = xml.getAddrMapList(strXml);

			log.info("returnMap===>" + returnMap);
			
			return returnMap;			
		} catch (Exception e) {
			e.printStackTrace();
			returnMap.put("RCD3", "EXP");
			// RMG3 carries the exception message so callers such as getRfnAddrMapExRcd can log why
			// the call failed.
			returnMap.put("RMG3", e.getMessage());
			return returnMap;
		}
	}

	@SuppressWarnings( "unchecked" )
	public Map getRfnAddrMapExRcd (String zip, String inAdm, String inAds, String strEncoding, String gubunJNFstr) throws Exception {	
		Map returnMap = new HashMap();
		String resultCodeStr = "";
		String inputGubunJNFstr = "";
		
		try{
			// The flag is translated to the result code expected back (J to I, N to H, anything
			// else F), while the untranslated flag is what gets sent; a null flag throws here and
			// the catch returns an empty map.
			if (gubunJNFstr.equals("J")) inputGubunJNFstr = "I"; //도로명
			else if (gubunJNFstr.equals("N")) inputGubunJNFstr = "H"; //지번
			else inputGubunJNFstr = "F"; //둘다인식
			
			log.info("gubunJNFstr===" + gubunJNFstr);
			log.info("inputGubunJNFstr===" + inputGubunJNFstr);
		
			returnMap = this.getRfnAddrMap(zip, inAdm, inAds, strEncoding, gubunJNFstr);
			log.info("retList(1)=" + returnMap);
			
			if("EXP".equals(returnMap.get("RCD3"))) {
				log.info("Exception!!!");
				log.info("[RMG3]:Message=[" + returnMap.get("RMG3") + "]");
			} else {
				if ( returnMap != null) {
					log.info("retList=" + returnMap);
					log.info("RCD3==@@==" + returnMap.get("RCD3"));
					// A reply without RCD3 makes resultCodeStr null and the equals call below
					// throws; the catch then returns the map as received.
					resultCodeStr = (String)returnMap.get("RCD3");
					
					// 입력된 주소체계-반환된 주소체계 확인
					if (resultCodeStr.equals("H") || resultCodeStr.equals("I")) {     //지번만검색 , 도로명만검색
						// Example: flag J expects I; a reply with RCD3 H is rewritten to W with a
						// mismatch message, while an F request accepts either code.
						if (inputGubunJNFstr.equals(resultCodeStr) || inputGubunJNFstr.equalsIgnoreCase("F")) {
						} else {
							returnMap.put("RCD3", "W"); //지번, 도로명 체계가 다름
							returnMap.put("RMG3", "입력된 주소 체계(지번검색-도로명입력 또는 도로명검색-지번입력)가 다릅니다.");
						}
					}
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		return returnMap;
	}	

	/**
	 * ZIP/ADM/ADS를 서버로 보내고, 결과 중 nMultiFrom~nMultiTo 범위만 Map으로 반환함.
	 * 인코딩이 비어 있으면 EUC-KR을 사용함.
	 */
	public Map getRfnAddrMap (String zip, String inAdm, String inAds, String strEncoding, String isNewAddr,  int nMultiFrom, int nMultiTo) throws Exception {
		SocketClient socketClient = null;
		String strXml	= "";
		String strInput	= "";
		String strisNewAddr = isNewAddr;
		String sEncoding = strEncoding;
		
		Map returnMap = new HashMap();

		try {
			socketClient = SocketClient.Connect();
			
			if(isNewAddr == null || "".equals(isNewAddr) 
				|| (!isNewAddr.equals("N") && !isNewAddr.equals("J")))
				strisNewAddr = "F";

			if (strEncoding == null || "".equals(strEncoding))
				sEncoding = "EUC-KR";

			strInput = zip + "|" + inAdm + "|" + inAds + "|" + sEncoding + "|" + strisNewAddr;

			strXml = socketClient.SocketSendRecv(strInput);
			
			if("".equals(strXml)) {
				returnMap.put("RCD3", "EXP");
				return returnMap;
			}	
			
			XmlDataParser xml = new XmlDataParser();
			// The parser keeps only results nMultiFrom to nMultiTo; an empty reply or any failure
			// still returns the EXP map, without an RMG3 message.
			return xml.getAddrMapList(strXml, nMultiFrom, nMultiTo);
		} catch (Exception e) {
			returnMap.put("RCD3", "EXP");
			return returnMap;
		}
	}

	/**
	 * 입력 문자열을 서버로 보내고 받은 응답 문자열을 그대로 반환함.
	 */
	public String getRfnAddrByPass (String zip, String inAdm, String inAds, String isNewAddr) throws Exception {
		SocketClient socketClient = null;
		String strXml	= "";
		String strInput	= "";
		String strisNewAddr = isNewAddr;

		try {
			socketClient = SocketClient.Connect();
			if(isNewAddr == null || "".equals(isNewAddr) || (!isNewAddr.equals("N") && !isNewAddr.equals("J")))
				strisNewAddr = "F";
			
			strInput = zip + "|" + inAdm + "|" + inAds + "|" + strisNewAddr;
			strXml = socketClient.SocketSendRecv(strInput);
			// The raw reply is returned unparsed, and connection or send failures reach the caller
			// instead of becoming an EXP map.
			return strXml;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 서버 상태 확인 요청을 보내 응답 여부를 반환함.
	 * @return true/false
	 */
	public boolean isNRAAlive () throws Exception {
		try {
			// Builds a client directly from the first configured IP and port rather than through
			// Connect; the reply content is ignored, so any completed send and receive counts as
			// alive and any exception, including configuration errors, as not alive.
			SocketClient socketClient = new SocketClient(ZipItProperty.getInstance().getServerIP(), 
					ZipItProperty.getInstance().getServerPort());

			socketClient.SocketSendRecv("#CTL:CHK:HTH:0000=");
		} catch (Exception e) {			
			return false;
		}
		
		return true;
	}
	
	public List getMacroList(int level) {
		if (level == 1) {
			// Returns XmlDataParser's static macro lists themselves for level 1 or 2, and null for
			// any other level.
			return XmlDataParser.arMacLV1;
		} else if (level == 2) {
			return XmlDataParser.arMacLV2;
		} else {
			return null;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	public static void main(String[] args) throws UnsupportedEncodingException {
		ZipItLogger  log   = new ZipItLogger();
		// The enable flag is static, so this also turns on the logger inside rfn.
		log.enableLog(true);
		
		try {
			Map retList = null;
			ArrayList retData		= null;
			List arMacList = null;			

			rfnCustCommonAddrList rfn = new rfnCustCommonAddrList();
			
			// Requests results 0 to 9 of a UTF-8 lookup with both address systems allowed, then
			// prints the header codes and, for each DATA entry, its NODE and every level-1 macro
			// key.
			retList = rfn.getRfnAddrMap("","","예시도 예시군 예시면 예시길 1" , "UTF-8", "F", 0, 9);

			if(arMacList == null)	arMacList = rfn.getMacroList(1);
			
			if (retList != null) {
				// [헤더 영역]연동한 Macro만 출력함
				log.debug("[RESULT] ============= [헤더영역] =============");
				log.debug("[RESULT] <RCD1>      : " + retList.get("RCD1"));
				log.debug("[RESULT] <RCD2>      : " + retList.get("RCD2"));
				log.debug("[RESULT] <RCD3>      : " + retList.get("RCD3"));
				log.debug("[RESULT] <RMG1>      : " + retList.get("RMG1"));
				log.debug("[RESULT] <RMG2>      : " + retList.get("RMG2"));
				log.debug("[RESULT] <RMG3>      : " + retList.get("RMG3"));
				log.debug("[RESULT] <DATA_CNT>  : " + retList.get("DATA_CNT") + "\n");

				retData = (ArrayList)retList.get("DATA");//본문 변환
				if (retData != null) {
					for ( int i = 0; i < retData.size(); i++){				
						log.debug("[RESULT] ============= [데이터영역(" + (i+1) + "/" + (retData.size())+")] =============");
						log.debug("[RESULT] [NODE]  " + ((Map)retData.get(i)).get("NODE"));						
						for ( int j = 0; j < arMacList.size(); j++ ) {							
							log.debug("[RESULT] <" + arMacList.get(j) + "> : " + ((Map)retData.get(i)).get(arMacList.get(j)));
						}
						log.info("");
					}					
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
}
