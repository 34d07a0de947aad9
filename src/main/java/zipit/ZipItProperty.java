/*
 * Loads a key/value configuration once into a static Properties table and answers lookups from it,
 * including server IP and port entries that may hold several ';'-separated values. getInstance
 * creates the single instance lazily, its constructor loads the table, and every getter then reads
 * that table. The IP and port counts are only filled in as a side effect of parsing those keys, so
 * they stay 0 until getServerIP or getServerPort has been called.
 */
package zipit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ZipItProperty {
	
	private int nServerIPCount	= 0;
	private int nServerPortCount	= 0;
	private final String PROPERTIES_FILE	= "META-INF/ZipIt.properties";
    private static final Properties prop	= new Properties();
	private static ZipItProperty _instance;
	
    private final String PROP_IPADR			= "IP_ADDRESS";
    private final String PROP_PORT			= "PORT_NUM";
    
    
    private ZipItProperty() throws Exception {
    	try {
    		LoadProperty();
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    private void LoadProperty() throws NullPointerException, Exception {
    	// A Zipit.path system property naming an existing file takes precedence; otherwise the
    	// META-INF resource on the classpath is read.
    	String Path	= System.getProperty("Zipit.path");
    	File propFile	= null;	
    	
    	try {
    		if(Path != null && (propFile = new File(Path)).isFile()) {
    			System.out.println("[EXAMPLESOFT] 동적 Property 파일 경로= " + Path);
    	    	FileInputStream propIO = new FileInputStream(propFile);
    	    	prop.load(propIO);
    	    	propIO.close();
    		} else {
    			InputStream propIn = getClass().getClassLoader().getResourceAsStream(PROPERTIES_FILE);
    			if(propIn == null) 
                    throw new Exception("[EXAMPLESOFT] Property 파일의 위치를 확인할 수 없습니다.");
    			
    			System.out.println("[EXAMPLESOFT] classpath에서 Property 파일을 로드합니다");
    	    	prop.load (propIn);
    	    	propIn.close();
    		}
    	} catch(NullPointerException e) {
    		if(getClass().getClassLoader().getResourceAsStream(PROPERTIES_FILE) == null) 
                throw new Exception("[EXAMPLESOFT] Property 파일의 위치를 확인할 수 없습니다.");
    		
    		System.out.println("[EXAMPLESOFT] classpath에서 Property 파일을 로드합니다");
	    	prop.load (getClass().getClassLoader().getResourceAsStream(PROPERTIES_FILE));
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Synchronized so only one instance is built; if the constructor throws, _instance stays null
     * and the next call tries to load again.
     */
    public static synchronized ZipItProperty getInstance() throws Exception {
    	if (_instance == null) {
    		_instance = new ZipItProperty();
    	}
    	return _instance;
    }

    public String getServerIP() throws Exception {
    	try {
    		return parseProperty(PROP_IPADR, 1);
    	} catch(Exception e) {
    		throw e;
    	}
    }

    public String getServerIP(int n) throws Exception {
    	try {
    		return parseProperty(PROP_IPADR, n);
    	} catch(Exception e) {
    		throw e;
    	}
    }

    public int getServerIPCount() throws Exception {
    	return nServerIPCount;
    }
    
    public int getServerPort() throws Exception {
    	try {
    		return (Integer.parseInt(parseProperty(PROP_PORT, 1)));
    	} catch(Exception e) {
    		throw e;
    	}
    }

    public int getServerPort(int n) throws Exception {
    	try {
    		return (Integer.parseInt(parseProperty(PROP_PORT, n)));
    	} catch(Exception e) {
    		throw e;
    	}
    }

    public int getServerPortCount() throws Exception {
    	return nServerPortCount;
    }

    public String getProperty (String key){
        String value = prop.getProperty(key);
        // A missing key raises IllegalArgumentException rather than returning null; the whole
        // value is trimmed, but its ';'-separated parts are not.
        if(value == null) {
        	throw new IllegalArgumentException("[EXAMPLESOFT] [" + key + "] 키가 정의되어있지 않습니다");
        }
        return value.trim();
    }

    
    // ';'로 구분된 값 중 n번째(1부터 시작) 값을 반환
    private String parseProperty(String key, int n) throws Exception {
    	String value = "";

    	try {
    		if(key == null || "".equals(key)) 	return value;

    		value = getProperty(key);    		

    		if("".equals(value))	{
    			throw new Exception("[EXAMPLESOFT] [" + key + "] 키의 값이 설정되어 있지 않습니다");
    		}
    		
    		// split drops trailing empty parts, so "a;b;" yields two entries; with "a;b" and n=2
    		// this returns "b" and records a count of 2 for that key.
    		String[] arr = value.split(";");
    		if(arr.length > 0 && n <= arr.length) {
    			if(key.equals(PROP_IPADR))	nServerIPCount	= arr.length;
    			if(key.equals(PROP_PORT))	nServerPortCount	= arr.length;
    			return arr[n - 1];
    		} else {
    			throw new Exception("[EXAMPLESOFT] [" + key + "] 키의 범위가 벗어났습니다");
    		}
    	} catch (Exception e) {
    		throw e;
    	}
    }
}
