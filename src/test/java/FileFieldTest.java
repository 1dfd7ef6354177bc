/*
 * Exercises the file field of the nested «Порт» section through the UI helpers. A few bytes are
 * written to a temporary .wav file, chosen through the open button and sent over the COM9 stub,
 * whose file "200" must then hold those bytes. A second test presses cancel mid-exchange and
 * checks that no process is left running with the file's name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFieldTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final byte[] sound = { 'R', 'I', 'F', 'F', 0 };
	private File file;
	private JFileField field;

	private JButton button(String text) {
		// Matches on either the tooltip or the text, so buttons labelled only by a tooltip are
		// found too.
		return Ui.find(field, JButton.class, b -> text.equals(b.getToolTipText()) || text.equals(b.getText()));
	}

	/** Выбирает звук в поле «Звук» (код меню 201) и начинает его запись в устройство на COM9 */
	private void upload() throws Exception {
		file = new File(folder.getRoot(), "my sound.wav");
		Files.write(file.toPath(), sound);
		// Removing the stub's stored file first means the later read-back can only pass if this
		// upload wrote it.
		new File("stubs/device/COM9/200").delete();
		// Editors sit at odd indices, row*2+1, so component 7 is row 3 of «Порт», the «Звук» file
		// field.
		field = (JFileField) SettingsTest.fields(new Settings(Ui.settingsFile(folder.getRoot())), 1).getComponent(7);
		// Writing stays disabled until a file has been chosen.
		assertFalse(button("записать файл").isEnabled());
		Ui.click(button("открыть файл"));
		Ui.choose(file, "*.wav файл звукозаписи");
		assertEquals(file.getAbsolutePath(), field.getText());
		Ui.click(button("записать файл"));
		Ui.connect("COM9");
		// While the exchange runs, the panel holding the cancel button is the visible one.
		assertTrue(button("отмена").getParent().isVisible());
	}

	@Test
	public void uploadSendsChosenFileUnderItsMenuCode() throws Exception {
		upload();
		assertEquals("Sent " + sound.length + " bytes", Ui.answer("Ответ устройства"));
		assertArrayEquals(sound, Files.readAllBytes(new File("stubs/device/COM9/200").toPath()));
		assertTrue(button("открыть файл").getParent().isVisible());
	}

	@Test
	public void cancelStopsTheExchange() throws Exception {
		upload();
		Ui.onEdt(button("отмена")::doClick);
		assertTrue(button("открыть файл").getParent().isVisible());
		Ui.answer("Ошибка");
		// After cancel, no process may still carry the chosen file's name on its command line.
		assertFalse(ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains(file.getName())));
	}
}
