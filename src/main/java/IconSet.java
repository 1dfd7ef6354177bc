/*
 * Maps each IconType to a PNG file in an icons folder under the working directory and builds a
 * Swing icon or image from it. getImage delegates to getIcon, so both use the same lookup.
 */
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public final class IconSet {
	public static ImageIcon getIcon(IconType type) {
		// Paths are resolved against the process working directory, so with user.dir set to /app
		// the open button loads /app/icons/btn_open.png.
		String projectPath = System.getProperty("user.dir") + File.separator;

		String iconPath = projectPath + "icons" + File.separator;

		switch (type) {
		case I_FILE:
			return new ImageIcon(iconPath + "file" + ".png");
		case I_FILE_OPEN:
			return new ImageIcon(iconPath + "file_open" + ".png");
		case I_FILE_SAVE:
			return new ImageIcon(iconPath + "file_save" + ".png");
		case I_FILE_CLOSE:
			return new ImageIcon(iconPath + "file_close" + ".png");
		case I_FILE_SAVEAS:
			return new ImageIcon(iconPath + "file_save_as" + ".png");
		case I_FILE_UPLOAD:
			return new ImageIcon(iconPath + "file_upload" + ".png");
		case I_FILE_DOWLOAD:
			return new ImageIcon(iconPath + "file_download" + ".png");
		case I_BTN_UPLOAD:
			return new ImageIcon(iconPath + "btn_upload" + ".png");
		case I_BTN_OPEN:
			return new ImageIcon(iconPath + "btn_open" + ".png");
		case I_APP_MAIN:
			return new ImageIcon(iconPath + "app_configure" + ".png");
		case I_SRV:
			return new ImageIcon(iconPath + "service" + ".png");
		case I_SRV_TERMINAL:
			return new ImageIcon(iconPath + "srv_terminal" + ".png");
		default:
			break;
		}
		// Reached only when no case matches, and callers then receive null.
		return null;
	}
	
	public static Image getImage(IconType type) {
		ImageIcon icon = getIcon(type);
		// A null from getIcon is passed through rather than dereferenced.
		return (icon != null) ? icon.getImage() : null;
	}

}
