/**
 * Four kinds of value editor: string, integer, enumeration and file.
 */
enum EditorType {
	T_STRING,
	T_INTEGER,
	T_ENUMERATION,
	T_FILE
}
