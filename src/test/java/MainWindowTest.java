/*
 * Starts the main window and drives it through its menus, file chooser and dialogs as a user
 * would. The tests cover the look and feel and menu names, how opening a settings file fills the
 * tree and enables items, a write to the COM7 stub and a read back into "m2m.xml" in the working
 * folder, the read errors, and launching the terminal program with the chosen port.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private JFrame frame;
	private JMenu file;

	@Before
	public void start() throws Exception {
		// main only starts the window, so the frame is found by polling the showing frames for its
		// title, up to 5 s.
		JMainWindow.main(null);
		for (int i = 0; frame == null && i < 100; i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "Конфигуратор".equals(f.getTitle()))
					frame = (JFrame) f;
		}
		// Menu 0 is «Файл»; the tests open and click its items.
		file = frame.getJMenuBar().getMenu(0);
	}

	@After
	public void stop() throws Exception {
		// Disposing on the EDT stops the next start from matching this frame, since it picks any
		// showing frame with that title.
		Ui.onEdt(frame::dispose);
	}

	private JTree tree() {
		return Ui.find(frame.getContentPane(), JTree.class, t -> true);
	}

	private File open() throws Exception {
		File settings = Ui.settingsFile(folder.getRoot());
		Ui.click(file, "Открыть...");
		Ui.choose(settings, "*.xml файл конфигурации");
		return settings;
	}

	@Test
	public void startShowsMenus() {
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		assertEquals("Смотреть в:", UIManager.getString("FileChooser.lookInLabelText"));
		assertEquals("Файл", file.getText());
		assertEquals("Сервис", frame.getJMenuBar().getMenu(1).getText());
	}

	@Test
	public void openLoadsTreeAndEnablesMenu() throws Exception {
		// Before a file is opened, only open, read-from-device and exit are enabled.
		assertEquals("Открыть...;Считать с устройства...;Выход;", Ui.enabled(file));
		open();
		assertEquals("Открыть...;Сохранить;Сохранить как...;Считать с устройства...;Записать в устройство...;Выход;", Ui.enabled(file));

		JTree tree = tree();
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// The root is hidden, so the sections form the top visible level of the tree.
		assertFalse(tree.isRootVisible());
		assertEquals("Связь", root.getChildAt(0).toString());
		TreeNode port = root.getChildAt(0).getChildAt(0);
		assertEquals("Порт", port.toString());

		// Selecting the path root → «Связь» → «Порт» makes the viewer show that section's editors.
		Ui.onEdt(() -> tree.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(0), port })));
		// The editor viewer is told apart from the tree's scroll pane by having a JPanel as its
		// view.
		JScrollPane viewer = Ui.find(frame.getContentPane(), JScrollPane.class, v -> v.getViewport().getView() instanceof JPanel);
		Container fields = (Container) viewer.getViewport().getView();
		// Row 0 is at component 1 and row 1 at component 3; the combo at 5 and the file field at 7
		// follow the same row*2+1 layout.
		assertEquals("50", SettingsTest.text(fields, 0));
		assertEquals("-3", SettingsTest.text(fields, 1));
		assertEquals("вкл", ((JComboBox<?>) fields.getComponent(5)).getSelectedItem());
		assertTrue(fields.getComponent(7) instanceof JFileField);
		// The «Связь» editors are read straight from the model, showing depth 0 holds the
		// section's own field.
		assertEquals("модем", SettingsTest.text(SettingsTest.fields((Settings) tree.getModel(), 0), 0));
	}

	@Test
	public void writeThenReadFromDevice() throws Exception {
		File settings = open();
		// Deleting the stub file first means its contents afterwards come only from this write.
		File device = new File("stubs/device/COM7/100");
		device.delete();
		Ui.click(file, "Записать в устройство...");
		Ui.connect("COM7");
		// While an exchange is running, only «Выход» is enabled.
		assertEquals("Выход;", Ui.enabled(file));
		assertEquals("Sent " + settings.length() + " bytes", Ui.answer("Ответ устройства"));
		assertArrayEquals(Files.readAllBytes(settings.toPath()), Files.readAllBytes(device.toPath()));

		Ui.click(file, "Считать с устройства...");
		Ui.connect("COM7");
		assertEquals("Received " + settings.length() + " bytes", Ui.answer("Ответ устройства"));
		// The read lands in "m2m.xml" under the working folder and becomes the model's file, so
		// the tree reloads from it.
		File received = new File(System.getProperty("user.dir"), "m2m.xml");
		assertArrayEquals(Files.readAllBytes(settings.toPath()), Files.readAllBytes(received.toPath()));
		assertEquals(received.getAbsolutePath(), ((Settings) tree().getModel()).getAbsolutePath());
		assertEquals("Связь", ((TreeNode) tree().getModel().getRoot()).getChildAt(0).toString());
	}

	@Test
	public void readWhereNothingIsStoredOrNoTerminalShowsError() throws Exception {
		// Without this file the stub has nothing under 100 on COM8, which yields the first error.
		new File("stubs/device/COM8/100").delete();
		Ui.click(file, "Считать с устройства...");
		Ui.connect("COM8");
		assertEquals("Nothing stored under 100 on COM8", Ui.answer("Ошибка"));

		// Без программы терминала в рабочей папке
		String dir = System.getProperty("user.dir");
		// Pointing user.dir at the empty temporary folder makes the terminal program path resolve
		// to a missing file; finally restores the working folder for later tests.
		System.setProperty("user.dir", folder.getRoot().getPath());
		try {
			Ui.click(file, "Считать с устройства...");
			Ui.connect("COM8");
			assertTrue(Ui.answer("Ошибка").contains(folder.getRoot().getPath() + File.separator + "xterminal.exe"));
		} finally {
			System.setProperty("user.dir", dir);
		}
	}

	@Test
	public void terminalStartsWithChosenPort() throws Exception {
		Ui.click(frame.getJMenuBar().getMenu(1), "Терминал");
		Ui.connect("COM5");
		// The process is matched by a command line ending in the working folder's xterminal.exe
		// followed by the port.
		String command = System.getProperty("user.dir") + File.separator + "xterminal.exe COM5";
		List<ProcessHandle> started = List.of();
		for (int i = 0; started.isEmpty() && i < 100; i++) {
			Thread.sleep(50);
			started = ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").endsWith(command)).collect(Collectors.toList());
		}
		assertFalse(started.isEmpty());
		// The started terminal is destroyed so it does not outlive the test.
		started.forEach(ProcessHandle::destroy);
	}
}
