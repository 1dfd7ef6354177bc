/*
 * Accepts folders and files whose name ends in a dot plus the extension, so a chooser can browse
 * into folders; the description is returned as given.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Фильтр диалога выбора файла: папки и файлы с заданным расширением
 */
public class FileFilterEx extends FileFilter {
	private String extension = null;
	private String description = null;

	public FileFilterEx(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// The match is case-sensitive: with extension "wav", "a.wav" passes but "a.WAV" is
		// rejected.
		return file.isDirectory() || file.getName().endsWith("." + extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
