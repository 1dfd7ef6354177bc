/**
 * Twelve icon keys that IconSet maps to PNG file names.
 */
enum IconType {
	I_FILE,
	I_FILE_OPEN,
	I_FILE_SAVE,
	I_FILE_CLOSE,
	I_FILE_SAVEAS,
	I_FILE_UPLOAD,
	I_FILE_DOWLOAD,
	I_BTN_UPLOAD,
	I_BTN_OPEN,
	I_APP_MAIN,
	I_SRV,
	I_SRV_TERMINAL
}
