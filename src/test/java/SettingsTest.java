/*
 * Loads the generated settings file into Settings and edits the section editors directly, without
 * a window. One test saves both in place and to a copy, then checks the raw XML and a fresh
 * reload. The other checks that integer values outside the field's range, or not a number at all,
 * make the save fail with an error naming the field's path, leaving the file as it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Редакторы раздела: 0 - «Связь», 1 - вложенный «Порт» */
	static Container fields(Settings settings, int depth) {
		// Depth 0 is the first section; each further step descends into the first child, so depth
		// 1 is «Порт».
		TreeNode node = ((TreeNode) settings.getRoot()).getChildAt(0);
		for (int i = 0; i < depth; i++)
			node = node.getChildAt(0);
		return (Container) ((Settings.SettingsDirectory) node).getFieldset();
	}

	static String text(Container fields, int row) {
		// Editors sit at odd indices: row 0 → 1, row 1 → 3.
		return ((JTextField) fields.getComponent(row * 2 + 1)).getText();
	}

	@Test
	public void saveAndSaveAsWriteEditedValues() throws Exception {
		File file = Ui.settingsFile(folder.getRoot());
		File copy = new File(folder.getRoot(), "copy.xml");
		Settings settings = new Settings(file);
		((JTextField) fields(settings, 0).getComponent(1)).setText("роутер");
		((JTextField) fields(settings, 1).getComponent(1)).setText("100");
		((JComboBox<?>) fields(settings, 1).getComponent(5)).setSelectedItem("выкл");
		assertTrue(settings.SaveToFile());
		assertTrue(settings.SaveToFile(copy));

		for (File saved : new File[] { file, copy }) {
			// The text is decoded as windows-1251, the encoding the settings file is written in.
			String xml = new String(Files.readAllBytes(saved.toPath()), "windows-1251");
			// "201" is the untouched file field's value, so fields that were not edited are
			// written back too.
			assertTrue(xml.contains("val=\"роутер\"") && xml.contains("val=\"201\""));
			Settings read = new Settings(saved);
			assertEquals("роутер", text(fields(read, 0), 0));
			assertEquals("100", text(fields(read, 1), 0));
			assertEquals("выкл", ((JComboBox<?>) fields(read, 1).getComponent(5)).getSelectedItem());
		}
	}

	/** Сохраняет, закрывает окно ошибки и возвращает его текст */
	private String refused(Settings settings) throws Exception {
		// The save runs on another thread so this one can close the error dialog before reading
		// the result.
		CompletableFuture<Boolean> saved = CompletableFuture.supplyAsync(settings::SaveToFile);
		String error = Ui.answer("Ошибка");
		assertFalse(saved.get());
		return error;
	}

	@Test
	public void integerOutsideRangeOrNotANumberIsRefused() throws Exception {
		File file = Ui.settingsFile(folder.getRoot());
		Settings settings = new Settings(file);
		JTextField speed = (JTextField) fields(settings, 1).getComponent(1);
		JTextField shift = (JTextField) fields(settings, 1).getComponent(3);

		// -6 is one below the range -5..10 given by r="-5-10".
		shift.setText("-6");
		assertEquals("Прибор \\ Связь \\ Порт \\ Сдвиг\n\nЗначение должно быть в диапазоне от -5 до 10", refused(settings));
		// Reloading from disk still shows -3, so a refused save leaves the file unchanged.
		assertEquals("-3", text(fields(new Settings(file), 1), 1));

		// -5 is the lower bound and passes, so the error now comes from the speed value 101, one
		// above 100.
		shift.setText("-5");
		speed.setText("101");
		assertEquals("Прибор \\ Связь \\ Порт \\ Скорость\n\nЗначение должно быть в диапазоне от 0 до 100", refused(settings));
		assertEquals("50", text(fields(new Settings(file), 1), 0));

		speed.setText("сто");
		assertEquals("Прибор \\ Связь \\ Порт \\ Скорость\n\nЗначение должно быть целым числом", refused(settings));

		// 0 is the speed's lower bound; with both values in range the save succeeds and -5 is
		// stored.
		speed.setText("0");
		assertTrue(settings.SaveToFile());
		assertEquals("-5", text(fields(new Settings(file), 1), 1));
	}
}
