import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Launcher implements Runnable {
	
	private Process process;
	private String filename;
	private boolean download;
	private ArrayList<ProgressListener> listeners = new ArrayList<>();

	public Launcher() {
		process = null;
		filename = null;
		download = false;
	}

	@Override
	public void run() {
		// Holds the last non-empty output line, which becomes the message of the final event.
		String last = null;
		int code = ProgressEvent.OK;
		String line = null;
		// This run's own process: a later execute replaces the field, not this.
		Process process = this.process;
		
		if (process == null)
			return;
		
		// Runs on its own thread, so listeners are called from that thread as well. The process's
		// streams are closed when it ends.
		try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			 InputStream errors = process.getErrorStream(); OutputStream input = process.getOutputStream()) {
			while ((line = output.readLine()) != null) {
				if (!line.isEmpty()) {
					last = line;
					fireProgressEvent(new ProgressEvent(this, ProgressEvent.NOTICE, last));
				}
			}
			// The exit code becomes the final status: 0 matches OK, anything else is treated as an
			// error.
			code = process.waitFor(); 
		}
		catch (IOException | InterruptedException e) {
			// The final event below is still sent after this one, with status ERROR.
			code = ProgressEvent.ERROR;
			fireProgressEvent(new ProgressEvent(this, ProgressEvent.ERROR, e.getMessage()));
			e.printStackTrace();
		}
		
		fireProgressEvent(new ProgressEvent(this, code, last));
		// Cleared last, so isRunning stays true until every listener has handled the final event.
		// A process started by a later execute is left to its own run.
		if (this.process == process)
			this.process = null;
	}
	
	/**
	 * Прервать обработку
	 */
	public void terminate() {
		if (process != null)
			process.destroy();
	}
	
	/**
	 * Выполняется ли процесс терминала
	 */
	public boolean isRunning() {
		if (process != null) return true;
		return false;
	}
	
	public boolean isDownload() {
		return download;
	}
	
	/**
	 * Запустить терминал
	 * @param port
	 */
	public void execute(String port) {
		
		String command = null;

		if (port == null) return;
		
		if (process != null)
			terminate();

		// The empty quoted title is needed because start reads the first quoted argument as a
		// window title. cmd returns once the terminal window is launched, so waitFor returns soon
		// after.
		command = "cmd /C start \"\" \"" + System.getProperty("user.dir") + File.separator + "xterminal.exe\" " + port;
		System.out.println(command);

		try {
			process = Runtime.getRuntime().exec(command);
			process.waitFor();
		}
		catch (IOException | InterruptedException e) {
			e.printStackTrace();
			fireProgressEvent(new ProgressEvent(this, ProgressEvent.ERROR, e.getLocalizedMessage()));
		}
		
		process = null;
	}

	/**
	 * Выполнить команду обмена
	 * @param port
	 * @param filename  - файл прием/передача
	 * @param password  - пароль обмена
	 * @param menuitem  - код меню
	 */
	public void execute(String port, String filename, String password, int menuitem)  {
		
		ArrayList<String> command = null;
		
		// The file name is stored even when the call returns early.
		this.filename = filename;
		
		if (port == null || filename == null) return;
		
		if (process != null)
			terminate();
		
		// Чётный код меню - приём данных с устройства
		download = ((menuitem & 1) == 0);
		
		// Строим коммандную строку
		command = new ArrayList<>(Arrays.asList(System.getProperty("user.dir") + File.separator + "xterminal.exe",
				  port, "/nodefault", "/menuitem:" + menuitem, "/file:"+ filename));
		
		if (password != null)
			command.add("/password:" + password); 
		
		try {
			
			// Запускаем
			process = Runtime.getRuntime().exec(command.toArray(new String[0]));
			// exec does not wait, and the reader thread sends progress events and clears the
			// process.
			new Thread(this).start();
		}
		catch (IOException exc) {
			System.out.println(exc.getLocalizedMessage());
			exc.printStackTrace();
			// No reader thread runs, so the failure is sent here as the final event.
			fireProgressEvent(new ProgressEvent(this, ProgressEvent.ERROR, exc.getLocalizedMessage()));
		}
	}
	
	/**
	 * Рабочий файл
	 */
	public String getFileName() {
		return filename;
	}
	
	/**
	 * Добавить обработчиков событий
	 * @param listener
	 */
	public synchronized void addProgressListener(ProgressListener listener)    {
		listeners.add(listener);
	}
	
	/**
	 * Удалить обработчиков событий
	 * @param listener
	 */
	public synchronized void removeProgressListener(ProgressListener listener)    {
		listeners.remove(listener);
	}
	
	/**
	 * Послать событие всем подписчикам
	 * @param event
	 */
	private synchronized void fireProgressEvent(ProgressEvent event)    {

		Iterator<ProgressListener> i = listeners.iterator();
		System.out.println(event + " (" + event.getStatus() + ")");
		while(i.hasNext())  {
			 i.next().progressHandler(event);
		}
	}
}
