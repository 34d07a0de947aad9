/*
 * Prints timestamped, level-tagged lines to standard output only while logging is switched on. The
 * on/off flag is static, so enableLog on any instance turns output on or off for every
 * ZipItLogger. Each of the four print methods checks that flag first and silently skips null
 * messages.
 */
package zipit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZipItLogger{
	private static boolean mv_enableLogBoolean = false;
	
	public void enableLog(boolean arg_enableLogBoolean){
		mv_enableLogBoolean = arg_enableLogBoolean;
	}
	
	public void log(Object str){
		if (mv_enableLogBoolean == false ) return;
        if (str != null)
            System.out.println("[EXAMPLESOFT] " + CurrTime() +"     [LOG] " + str);
	}

    public void info(Object str){
        if (mv_enableLogBoolean == false ) return;
        if (str != null)
            System.out.println("[EXAMPLESOFT] " + CurrTime() + "     [INFO] " + str);
    }

	public void error(Object str){
        if (mv_enableLogBoolean == false ) return;
        if (str != null)
            System.out.println("[EXAMPLESOFT] " + CurrTime() +"     [ERROR] " + str);
	}

	public void debug(Object str){
        if (mv_enableLogBoolean == false ) return;
        if (str != null)
            System.out.println("[EXAMPLESOFT] " + CurrTime() +"     [DEBUG] " + str);
	}
	
	/**
	 * A new formatter is built on each call, so every line carries the current local time as
	 * [yyyy.MM.dd HH:mm:ss].
	 */
	private String CurrTime() {
	    SimpleDateFormat sdf = new SimpleDateFormat ("[yyyy.MM.dd HH:mm:ss]",Locale.KOREA);
	    Date dTime = new Date ();
	    return sdf.format (dTime);
	}
}
