/*
 * Carries a status code and a text from the Launcher to its listeners. Each process output line
 * comes as NOTICE, and the final status is OK, ERROR or the process's exit code.
 */
import java.util.EventObject;

public class ProgressEvent extends EventObject {

	private static final long serialVersionUID = 5207288398336619603L;
	
	// Код завершения
    public static final int OK     = 0;
    public static final int ERROR  = 10;
    
    // Просто уведомление
    public static final int NOTICE = -1;
    
    private int status;
    private String statusString = null;

    public ProgressEvent(Object source)     {
        super(source);
    }
    
    public ProgressEvent(Object source, int status, String statusString)     {
        super(source);
        this.status = status;
        this.statusString = statusString;
    }
    
    public int getStatus()     {
        return status;
    }
    
    @Override
    public String toString()     {
        return statusString;
    }
    
    public void setStatus(int status)     {
        this.status = status;
    }
    
    public void setString(String statusString)     {
        this.statusString = statusString;
    }
}
