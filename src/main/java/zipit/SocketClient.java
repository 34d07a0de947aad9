/*
 * Opens a TCP connection to a configured engine server and runs one request/response exchange on
 * it. If the first configured server cannot be reached, the other configured servers are tried in
 * order. The request is encoded as MS949 and written, and the output side is then shut down. The
 * reply is read as a 10-byte ASCII length header followed by that many body bytes, then decoded
 * with a charset taken from the request or from configuration. SocketSendRecv closes the socket in
 * its finally block, so each instance serves one exchange and each request needs a new Connect
 * call.
 */
package zipit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

	/**
	 * Set only by the constructor; SocketSendRecv uses it and closes it.
	 */
	private Socket		socket = null;
	
	private static ZipItLogger 	log;
	
	static {
		log = new ZipItLogger();
	}

	/**
	 * Uses a 1-second connect timeout and a 3-second read timeout. On any failure it closes the
	 * partly built socket and throws a new generic exception, so the original cause is only
	 * printed.
	 */
	public SocketClient(String strIP, int nPort) throws Exception
	{
		try {
			if(strIP == null || "".equals(strIP) || nPort < 0 || nPort > 65535)
				throw new Exception("[가온정보] IP주소나 포트가 적절히 설정되지 않았습니다");
			
	        InetSocketAddress sa = new InetSocketAddress(strIP, nPort);
	        
	        log.debug("IP = " + strIP +", Port = " + nPort);
	        
	        this.socket = new Socket();
	        
	        this.socket.setSoTimeout(3000);
	        this.socket.setSoLinger(true, 3);
	        this.socket.setReuseAddress(true);

	        this.socket.connect(sa, 1000);
	        
	        log.debug("Connected");
		} catch(Exception e) {
			e.printStackTrace();
			try{if (this.socket != null) this.socket.close();} catch (Exception ee) {ee.printStackTrace();};
			throw new Exception("[가온정보] 정제엔진과 연결을 할 수 없습니다.");	
		}
	}

	/**
	 * Server 1 is tried first, then servers 2 through getServerIPCount(), and the first successful
	 * connection is returned. The error from server 1 is printed only after all the other servers
	 * have also failed.
	 */
	public static SocketClient Connect() throws Exception
	{
		try {
			String ServerIP = ZipItProperty.getInstance().getServerIP(1);
			int nPort = ZipItProperty.getInstance().getServerPort(1);
		
			return new SocketClient(ServerIP, nPort);
		} catch(Exception e) {
			// Try the remaining configured servers in order
			for(int i=2; i<=ZipItProperty.getInstance().getServerIPCount(); i++) 
			{
				String ServerIP = ZipItProperty.getInstance().getServerIP(i);
				int nPort = ZipItProperty.getInstance().getServerPort(i);
				
				log.error("[가온정보] " + i + "번 서버(" + ServerIP +":"+ nPort +") 로 Failover 합니다");
			
				try {
					return new SocketClient(ServerIP, nPort);	
				} catch(Exception ee) {
					ee.printStackTrace();
				}
			}
			
			e.printStackTrace();
			throw new Exception("[가온정보] 모든 정제엔진서버와 연결(Failover)를 실패하였습니다");	
		}
	}

	public String SocketSendRecv(String strSend) throws Exception
	{
		OutputStream os = null;
		InputStream is = null;
		String strRecv = "";
        // Encoding happens before the try block, so an encoding error reaches the caller before
        // anything is sent.
        byte[] TmpBuf = strSend.getBytes("MS949"); 
	
        try {
            os = this.socket.getOutputStream();
            is = this.socket.getInputStream();
            
			os.write(TmpBuf);
            os.flush();
			// Half-closing the output tells the server the request is complete while the input
			// stays open for the reply.
			this.socket.shutdownOutput();
			
			log.debug("DEBUG__SocketSendRecv()::after sended the data...");
		} catch(java.io.IOException e) {
			e.printStackTrace();
			log.error("SEND ERROR1=["+ e.getMessage() +"], Cause=[" + e.getCause() + "]");
			try{os.close();} catch (Exception ee) {ee.printStackTrace();};
            try{is.close();} catch (Exception ee) {ee.printStackTrace();};
		} catch(Exception e) {
			e.printStackTrace();
			log.error("SEND ERROR2=["+ e.getMessage() +"], Cause=[" + e.getCause() + "]");
			try{os.close();} catch (Exception ee) {ee.printStackTrace();};
            try{is.close();} catch (Exception ee) {ee.printStackTrace();};
		}
		
		log.debug("DEBUG__SocketSendRecv()::after sended the data...#2");

		try {
			// The response starts with a 10-byte ASCII header holding the body length
			int len = 10;
			int at = 0;
			int iRead = 0;
			byte[] count = new byte[ len ];
			byte[] temp = new byte[ len ];
			
			log.debug("DEBUG__SocketSendRecv()::#3 before receive header..");
			
			// Repeats the read until all 10 header bytes have arrived. For example, the header
			// "0000000042" parses to a body length of 42.
			do {
                iRead = is.read( temp, 0, len);
                System.arraycopy(temp, 0, count, at, iRead );
                at += iRead;
                len -= iRead;
            } while( len != 0 );

            len = Integer.parseInt( new String( count ) );

			log.debug("DEBUG__SocketSendRecv()::#4.1 after receive header(Body-Len)..");
			log.debug("DEBUG__SocketSendRecv()::#4.2 before receive body..");
			log.debug("Total Byte to RECV : [" + len +"]");

			if (len < 0)
				throw new Exception("Invalid body length : [" + len + "]");

			// Caps the buffer at 8192 bytes. With full reads, a 20000-byte body arrives in chunks
			// of 8192, 8192 and 3616.
			ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(len, 8192));
			temp = new byte[ Math.min(len, 8192) ];
			at = 0;
			iRead = 0;

	        while(len > 0) {
	            iRead = is.read(temp, 0, Math.min(len, temp.length));
	            // A connection closed before the declared length is reached ends up in the
	            // IOException handler below.
	            if (iRead < 0)
	            	throw new java.io.EOFException("Connection closed after " + at + " body bytes");
	            body.write(temp, 0, iRead);
	            at += iRead;
	            len -= iRead;
	        }

			byte[] inData = body.toByteArray();

			log.debug("DEBUG__SocketSendRecv()::#5 after receive body..");

			// A five-field request names the reply's encoding in its fourth field; other requests use
			// REV_ENCODING.
			String[] arSend = strSend.split("\\|", -1);
			// The -1 limit keeps trailing empty fields, so "a|b|c||" gives five fields with an
			// empty fourth one, which falls back to MS949.
			String strEnc = arSend.length == 5 ? arSend[3] : ZipItProperty.getInstance().getProperty("REV_ENCODING");

			log.debug("DEBUG__SocketSendRecv()::#5.1:after receive body.. strEnc=" + strEnc);

			if (strEnc == null) strEnc = "MS949";
			// MS949 is used in place of EUC-KR, and also when the encoding is empty.
			if (strEnc.equals("EUC-KR") || strEnc.length() == 0) strEnc = "MS949";

			strRecv = new String(inData, strEnc);
			this.socket.shutdownInput();

			log.debug("DEBUG__SocketSendRecv()::#6 after receive body..");
			log.debug("Receive Data==@@==["+ strRecv +"]Enc=["+ strEnc + "]");
	
        } catch( java.io.IOException e ) {
			e.printStackTrace();
			log.error("RECV ERROR1=["+ e.getMessage() +"], Cause=[" + e.getCause() + "]");
        } catch( Exception e ) {
			e.printStackTrace();
			log.error("RECV ERROR2=["+ e.getMessage() +"], Cause=[" + e.getCause() + "]");
        } finally {
	
			log.debug("DEBUG__SocketSendRecv()::#7 finally..");

            // Everything is closed whatever the outcome, so this instance cannot be used for
            // another exchange.
            try{os.close();} catch (Exception e) {e.printStackTrace();};
            try{is.close();} catch (Exception e) {e.printStackTrace();};
            try{this.socket.close();} catch (Exception e) {e.printStackTrace();};
        }

		log.debug("DEBUG__SocketSendRecv()::#8 before return() strRecv=["+ strRecv +"]");

		return strRecv;
	}
}
