/*
 * Builds and runs the Swing main window of a configurator, with a settings tree on the left, the
 * selected node's field panel on the right, a progress bar below, and menus to open, save,
 * download and upload XML configuration files. Transfers and the terminal are handed to one
 * Launcher, and this window is registered as its progress listener. The Launcher reports each
 * output line as a notice and then a final status. These drive the progress bar, the reload of a
 * downloaded file and a result dialog. The shared settings field is replaced whenever a file is
 * opened or downloaded, and menu items are enabled from it and from whether a process is running.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class JMainWindow implements ProgressListener {
	/**
	 * Shows the current Settings as its model; until a file is loaded it holds an empty
	 * placeholder root.
	 */
	private JTree           tree        = null;
	private JFrame       	frame       = null;
	/**
	 * One Launcher is shared by all menu actions; its isRunning state decides which menu items are
	 * enabled.
	 */
	private Launcher        terminal    = null;
	/**
	 * Null until a file is opened or downloaded; while it is null, the File menu disables Save,
	 * Save As and Upload.
	 */
	private Settings        settings    = null;
	/**
	 * Right-hand pane whose view is swapped to the field panel of the selected tree directory.
	 */
	private JScrollPane  	viewer      = null;
	private JFileChooser    fileChooser = null;
	private JProgressBar    progressBar = null;
	/**
	 * Supplies the port and password for terminal and exchange actions; it is created with the
	 * frame as owner.
	 */
	private JLauncherDialog terminalDialog = null;
	
	public static void main(String[] args) {
		// All Swing setup runs on the event dispatch thread; an exception during look-and-feel
		// setup or window creation is printed and the window is not shown.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					
					// Ищем Nimbus
					for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
						if ("Nimbus".equals(info.getName())) {
							// If no installed look and feel is named Nimbus, the default one stays
							// in place.
							UIManager.setLookAndFeel(info.getClassName());
							break;
						}
					
					// Перековываем Ява на русский лад
					UIManager.put("FileChooser.lookInLabelText",                "Смотреть в:");
					// These keys replace the file chooser's built-in captions; in the size
					// formats, {0} takes the formatted number.
					UIManager.put("FileChooser.upFolderToolTipText",            "На один уровень вверх");
					UIManager.put("FileChooser.homeFolderToolTipText",          "Домой");
					UIManager.put("FileChooser.newFolderToolTipText",           "Создать новую папку");
					UIManager.put("FileChooser.listViewButtonToolTipText",      "Список");
					UIManager.put("FileChooser.detailsViewButtonToolTipText",   "Подробно");
					UIManager.put("FileChooser.fileNameHeaderText",             "Имя");
					UIManager.put("FileChooser.fileSizeHeaderText",             "Размер");
					UIManager.put("FileChooser.fileTypeHeaderText",             "Тип");
					UIManager.put("FileChooser.fileDateHeaderText", 		    "Изменен");
					UIManager.put("FileChooser.fileAttrHeaderText", 		    "Атрибуты");
					UIManager.put("FileChooser.fileSizeKiloBytes",              "{0} Кб");
					UIManager.put("FileChooser.fileSizeMegaBytes",              "{0} Мб");
					UIManager.put("FileChooser.fileSizeGigaBytes",              "{0} Гб");
					UIManager.put("FileChooser.viewMenuLabelText",              "Настроить вид");
					UIManager.put("FileChooser.listViewActionLabelText",        "Список");
					UIManager.put("FileChooser.detailsViewActionLabelText",     "Подробно");
					UIManager.put("FileChooser.refreshActionLabelText",         "Обновить");
					UIManager.put("FileChooser.newFolderActionLabelText",       "Новая папка");
					UIManager.put("FileChooser.fileNameLabelText",              "Имя файла:");
					UIManager.put("FileChooser.filesOfTypeLabelText",           "Типы файлов:");
					UIManager.put("FileChooser.acceptAllFileFilterText",        "Все файлы");

					// The UIManager overrides are set before the window and its JFileChooser
					// exist, so the chooser picks up the Russian labels when its UI is installed.
					JMainWindow window = new JMainWindow();
					window.frame.setVisible(true);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public JMainWindow() {
		// The listener is registered before the progress bar exists. Events only arrive after a
		// menu action starts a process, and by then guiInitialize has created the bar.
		terminal = new Launcher();
		terminal.addProgressListener(this);
		guiInitialize();

	}
	
	/** 
	 * Создание главного меню
	 */
	private JMenuBar guiCreateMenu() {
		
		JMenuBar menuBar = new JMenuBar();

		// ==================== Меню Файл -> ..., 
		JMenu mnFile = new JMenu("Файл");
		mnFile.setIcon(IconSet.getIcon(IconType.I_FILE));
		menuBar.add(mnFile);
		
		// ==================== Меню Сервис -> ..., 
		JMenu mnService = new JMenu("Сервис");
		mnService.setIcon(IconSet.getIcon(IconType.I_SRV));
		menuBar.add(mnService);
		
		// Сервис -> Терминал
		JMenuItem itSrvTerminal = new JMenuItem("Терминал");
		itSrvTerminal.setIcon(IconSet.getIcon(IconType.I_SRV_TERMINAL));
		itSrvTerminal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// execute(port) runs on this thread, waits for the launched command line to return
				// and then clears the process, so isRunning is false again when it returns.
				if (terminalDialog.isOkPressed())
					terminal.execute(terminalDialog.getPort());
			}
		
		});
		
		// ==================== Файл -> Открыть...
		JMenuItem itFileOpen = new JMenuItem("Открыть...");
		itFileOpen.setIcon(IconSet.getIcon(IconType.I_FILE_OPEN));
		itFileOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChooser.setDialogTitle("Открыть...");
				if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					if (file.exists()) {
						// Clearing the viewport before swapping the model keeps the previous
						// Settings' field panel from staying on screen; a chosen file that does
						// not exist changes nothing.
						viewer.setViewportView(null);
						settings = new Settings(file);
						tree.setModel(settings);
					}
				}
			}
		});

		// ==================== Файл -> Сохранить
		JMenuItem itFileSave = new JMenuItem("Сохранить");
		itFileSave.setIcon(IconSet.getIcon(IconType.I_FILE_SAVE));
		itFileSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saves back to the file the current Settings came from; the change listener below
				// keeps this item disabled while settings is null.
				settings.SaveToFile();
			}
		});

		// ==================== Файл -> Сохранить как...
		JMenuItem itFileSaveAs = new JMenuItem("Сохранить как...");
		itFileSaveAs.setIcon(IconSet.getIcon(IconType.I_FILE_SAVEAS));
		itFileSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChooser.setDialogTitle("Сохранить как...");
				if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
					settings.SaveToFile(fileChooser.getSelectedFile());
			}
		});

		// ==================== Файл -> Считать с устройства...
		JMenuItem itFileDownload = new JMenuItem("Считать с устройства...");
		itFileDownload.setIcon(IconSet.getIcon(IconType.I_FILE_DOWLOAD));
		itFileDownload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (terminalDialog.isOkPressed()) {
					// Reset because each notice adds one. The bar runs from 0 to 3, so three
					// output lines fill it and later ones are held at the maximum by the model.
					progressBar.setValue(0);
					// Downloads always land in m2m.xml in the working directory; the OK handler in
					// progressHandler then loads that file.
					String fileName = System.getProperty("user.dir") + File.separator + "m2m.xml";
					// Menu code 100 is even, so the Launcher marks this run as a download.
					terminal.execute(terminalDialog.getPort(),            // COM-порт 
									 fileName,                            // Имя файла приема
									 terminalDialog.getPassword(), 100);  // Пароль, код меню
				}
			}
		});
		
		// ==================== Файл -> Записать в устройство...
		JMenuItem itFileUpload = new JMenuItem("Записать в устройство...");
		itFileUpload.setIcon(IconSet.getIcon(IconType.I_FILE_UPLOAD));
		itFileUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The && evaluates left to right: settings are saved only after the dialog reports
				// OK, and nothing is sent if saving returns false, so the device receives the file
				// as currently edited.
				if (terminalDialog.isOkPressed() && settings.SaveToFile()) {
					progressBar.setValue(0);
					terminal.execute(terminalDialog.getPort()      ,   // COM-порт 
							         settings.getAbsolutePath()    ,   // Имя файла передачи
							         terminalDialog.getPassword(), 101);  // Пароль, код меню
				}
			}
		});
		
		// ==================== Файл -> Выход
		final JMenuItem itFileClose = new JMenuItem("Выход");
		itFileClose.setIcon(IconSet.getIcon(IconType.I_FILE_CLOSE));
		itFileClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The running exchange process is destroyed before System.exit, so it is not left
				// running on its own.
				if (terminal.isRunning())
					terminal.terminate();
				System.exit(0);
			}
		});

		mnFile.add(itFileOpen);
		mnFile.add(itFileSave);
		mnFile.add(itFileSaveAs);
		mnFile.add(new JSeparator());
		mnFile.add(itFileDownload);
		mnFile.add(itFileUpload);
		mnFile.add(new JSeparator());
		mnFile.add(itFileClose);
		
		// Файл ->, обработчики событий
		mnFile.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				itFileOpen.setEnabled(!terminal.isRunning());
				itFileDownload.setEnabled(!terminal.isRunning());
				itFileSave.setEnabled(settings != null && !terminal.isRunning());
				itFileSaveAs.setEnabled(settings != null && !terminal.isRunning());
				itFileUpload.setEnabled(settings != null && !terminal.isRunning());				
			}
		});
		
		mnService.add(itSrvTerminal);

		// Сервис ->, обработчики событий
		mnService.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The terminal can only be launched while no exchange process is running.
				itSrvTerminal.setEnabled(!terminal.isRunning());
			}
		});

		return menuBar;
	}
	
	/** 
	 * Создание статус бара
	 */
	private Component guiCreateStatusBar() {
		
		JPanel pane = new JPanel(new BorderLayout());

		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		// Three steps in all; progressHandler adds one per notice line.
		progressBar.setMaximum(3);
		progressBar.setMinimum(0);

		pane.add(progressBar, BorderLayout.CENTER);
		return pane;
	}
	
	/** 
	 * Создание центрального окна
	 */
	private Component guiCreateContent() {
		
		JSplitPane splitPane  = new JSplitPane();
		JScrollPane scrollPane= new JScrollPane();
		
		viewer = new JScrollPane();
		// The empty placeholder root, hidden below, leaves the tree blank until a Settings model
		// is set.
		tree = new JTree(new DefaultMutableTreeNode());
		
		// Минимально видимый размер дерева
		scrollPane.setMinimumSize(new Dimension(150, 23));
		
		// Корень дерева не показываем
		tree.setRootVisible(false);
		
		// Обработчик навигации по дереву
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent arg) {
				Object node = tree.getLastSelectedPathComponent();
				// Only directory nodes change the right pane; selecting any other node, or
				// clearing the selection, leaves the previous panel shown.
				if (node != null && node instanceof Settings.SettingsDirectory) {
					viewer.setViewportView(((Settings.SettingsDirectory)node).getFieldset());
				}
			}
		});

		// Устанавливаем режим выбора в дереве
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		scrollPane.setViewportView(tree);

		splitPane.setRightComponent(viewer);
		splitPane.setLeftComponent(scrollPane);
		
		return splitPane;
	}
	
	/** 
	 * Инициализация главного окна
	 */
    private void guiInitialize(){
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

        frame = new JFrame("Конфигуратор");
        frame.addWindowListener(new WindowAdapter() {
			// JFrame calls window listeners before applying EXIT_ON_CLOSE, so the exchange process
			// is destroyed before the JVM exits.
			public void windowClosing(WindowEvent arg) {
				if (terminal != null)
					terminal.terminate();
				terminal = null;
			}
		});
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setIconImage(IconSet.getImage(IconType.I_APP_MAIN));
        // Centres a 640 by 480 window: on a 1920 by 1080 screen the top-left corner lands at (640,
        // 300).
        frame.setBounds(size.width / 2 - 320, size.height / 2 - 240, 640, 480);
        frame.setJMenuBar(guiCreateMenu());
        frame.getContentPane().add(guiCreateContent(), BorderLayout.CENTER);
        frame.getContentPane().add(guiCreateStatusBar(), BorderLayout.SOUTH);

        fileChooser = new JFileChooser();
        terminalDialog = new JLauncherDialog(frame);

        // The chooser starts in the working directory, where downloads are also written, and
        // filters for xml files.
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        fileChooser.setFileFilter(new FileFilterEx("xml", "*.xml файл конфигурации"));
    }

	@Override
    public void progressHandler(ProgressEvent e) {
		// Status -1 is a notice and 0 is success. Any other value, including the ERROR code or a
		// nonzero process exit code, goes to the error branch.
		switch(e.getStatus()) {
		
			// Промежуточное уведомление о ходе выполнения
			case ProgressEvent.NOTICE: {
				progressBar.setVisible(true);
				progressBar.setString(e.toString());
				progressBar.setValue(progressBar.getValue() + 1);
				break;
			}
			
			// Обычное завершение работы
			case ProgressEvent.OK: {
				progressBar.setVisible(false);
				// The Launcher keeps the file name and direction of its last exchange. After a
				// download, the received file replaces the current Settings and tree; an upload
				// leaves them as they are.
				if (terminal.isDownload()) {
					viewer.setViewportView(null);
					settings = new Settings(new File(terminal.getFileName()));
					tree.setModel(settings);
				}
				// Passing the event as the message shows its toString, the last non-empty output
				// line of the process.
				JOptionPane.showMessageDialog(null, e, "Ответ устройства", JOptionPane.INFORMATION_MESSAGE);
				break;
			}
			
			// Ошибка
			default: {
				progressBar.setVisible(false);
				JOptionPane.showMessageDialog(null, e, "Ошибка", JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
    }
}
