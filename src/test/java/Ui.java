import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Assert;

/**
 * Отвечает на окна программы, как пользователь: находит показанный диалог и нажимает его кнопку
 */
final class Ui {

	/** Файл настроек с вложенным разделом и полем каждого типа, в windows-1251 */
	static File settingsFile(File folder) throws Exception {
		File file = new File(folder, "config.xml");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
				+ "<config nm=\"Прибор\">\n"
				+ " <enums><en1>выкл;вкл</en1></enums>\n"
				+ " <section nm=\"Связь\">\n"
				+ "  <field nm=\"Имя\" t=\"s\" val=\"модем\"/>\n"
				+ "  <section nm=\"Порт\">\n"
				+ "   <field nm=\"Скорость\" t=\"i\" r=\"0-100\" val=\"50\"/>\n"
				+ "   <field nm=\"Сдвиг\" t=\"i\" r=\"-5-10\" val=\"-3\"/>\n"
				+ "   <field nm=\"Режим\" t=\"en1\" val=\"вкл\"/>\n"
				+ "   <field nm=\"Звук\" t=\"file\" ext=\"wav\" val=\"201\"/>\n"
				+ "  </section>\n"
				+ " </section>\n"
				+ "</config>\n").getBytes(Charset.forName("windows-1251")));
		return file;
	}

	/** Выполняет действие и ждёт, пока закончит то, что ждало закрытия модального диалога */
	static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Нажатие, которое откроет модальный диалог, не ждёт его закрытия */
	static void click(JButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Открывает меню, как пользователь, и возвращает доступные пункты */
	static String enabled(JMenu menu) throws Exception {
		StringBuilder items = new StringBuilder();
		onEdt(() -> {
			menu.setSelected(true);
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem && c.isEnabled())
					items.append(((JMenuItem) c).getText()).append(';');
			menu.setSelected(false);
		});
		return items.toString();
	}

	/** Открывает меню и выбирает в нём пункт */
	static void click(JMenu menu, String text) throws Exception {
		enabled(menu);
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
	}

	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Ждёт показанный диалог, где есть компонент этого типа */
	static <T extends Component> T shown(Class<T> type, String title) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle()))) {
					T found = find(((JDialog) w).getContentPane(), type, c -> true);
					if (found != null)
						return found;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("нет диалога " + title);
	}

	/** Закрывает окно сообщения с этим заголовком и возвращает его текст */
	static String answer(String title) throws Exception {
		JOptionPane pane = shown(JOptionPane.class, title);
		onEdt(() -> find(pane, JButton.class, b -> true).doClick());
		// Обмен закончен, когда поток Launcher обработал последнее событие
		while (Thread.getAllStackTraces().values().stream().anyMatch(
				stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("Launcher") && f.getMethodName().equals("run"))))
			Thread.sleep(20);
		return String.valueOf(pane.getMessage());
	}

	/** Выбирает порт в диалоге «Терминал» и нажимает «Готово» */
	static void connect(String port) throws Exception {
		JSpinner spinner = shown(JSpinner.class, "Терминал");
		onEdt(() -> {
			spinner.setValue(port);
			find(spinner.getParent(), JButton.class, b -> "Готово".equals(b.getText())).doClick();
		});
	}

	/** Проверяет фильтр диалога выбора файла и выбирает в нём файл */
	static void choose(File file, String description) throws Exception {
		JFileChooser chooser = shown(JFileChooser.class, null);
		Assert.assertEquals(description, chooser.getFileFilter().getDescription());
		Assert.assertTrue(chooser.getFileFilter().accept(file.getParentFile()));
		Assert.assertTrue(chooser.getFileFilter().accept(file));
		Assert.assertFalse(chooser.getFileFilter().accept(new File("a.txt")));
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
