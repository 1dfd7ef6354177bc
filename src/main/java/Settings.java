/*
 * Loads an XML settings document with JDOM, shows it as a Swing tree of sections, and writes
 * edited values back to the same file or another one. The constructor parses the file and builds
 * one SettingsDirectory per section element, recursing through nested sections. Each directory
 * owns a GridBagLayout panel with one label-and-editor row per field element. SettingsEntry picks
 * an editor from a field's t attribute and, on save, checks the value and writes it into the
 * field's val attribute. SaveToFile first walks the directory tree, pushing editor values into the
 * shared JDOM document, and then writes that document out.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Class {@code Settings} represents collection of parameters loaded from
 * {@code *.xml} file.<br>
 * Loading from file and on-the-fly parameters modifications is supported as
 * well.<br>
 */

public class Settings implements TreeModel {

	/**
	 * The file the document was read from; SaveToFile() writes back here and getAbsolutePath
	 * reports it.
	 */
	private File file = null;
	/**
	 * Shared JDOM document; entries change its elements in place, so saving writes out this same
	 * object.
	 */
	private Document dom = null;
	private SettingsDirectory root = null;

	public Settings(File file) {
		this.file = file;
		Element node = null;
		SAXBuilder builder = new SAXBuilder();
		// Keeps the parser from resolving external general and parameter entities while it builds
		// the document.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			dom = builder.build(file);
			node = dom.getRootElement();
		} catch (JDOMException | IOException e) {
			node = null;
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, file.getAbsolutePath() + "\n\n" + e.getLocalizedMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		}
		// If parsing failed, root stays null, getRoot() returns null and nothing is saved.
		if (node != null) {
			// true marks the root, so its enums child fills the shared enumeration map before any
			// field editor is created.
			root = new SettingsDirectory(node, true);
		}
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public boolean SaveToFile() {
		return SaveToFile(file);
	}

	public boolean SaveToFile(File file) {
		boolean result = false;
		if (root == null)
			return false;
		// Pretty-printed output keeps the XML declaration, which names windows-1251 as the
		// encoding.
		Format format = Format.getPrettyFormat();
		format.setEncoding("windows-1251");
		format.setOmitDeclaration(false);
		XMLOutputter xmlOutput = new XMLOutputter();
		xmlOutput.setFormat(format);
		try {
			// saveEnries copies editor values into the elements and stops at the first rejected
			// value. The document is still written after that, so the method returns false while
			// the entries handled before the rejection keep their new values in the file.
			result = root.saveEnries();
			// the writer's charset must match the encoding declared in the XML header
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "windows-1251")) {
				xmlOutput.output(dom, writer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public Object getChild(Object node, int i) {
		return ((TreeNode) node).getChildAt(i);
	}

	@Override
	public int getChildCount(Object node) {
		return ((TreeNode) node).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Compares children with equals, which DefaultMutableTreeNode inherits from Object, so the
		// match is by identity; it returns -1 when the child is not under parent.
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((TreeNode) node).isLeaf();
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		// FIXME Stub
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		// FIXME Stub
	}

	@Override
	public void valueForPathChanged(TreePath path, Object node) {
		// FIXME Stub
	}

	/**
	 * A tree node for one section element, shown by its nm attribute; nested sections become child
	 * nodes, and fields become rows of its own panel.
	 */
	static class SettingsDirectory extends DefaultMutableTreeNode {

		private JPanel pane = null;
		private Element node = null;
		/**
		 * Maps each editor component to its entry, so saveEnries can skip labels and find the
		 * entry behind an editor.
		 */
		private HashMap<Component, SettingsEntry> components = null;

		public SettingsDirectory(Element node, boolean isFirstRun) {
			super(node.getAttributeValue("nm"));
			this.node = node;
			pane = new JPanel(new GridBagLayout());
			components = new HashMap<Component, SettingsEntry>();
			if (isFirstRun) {
				// initialize ignores the enums child because it is neither a section nor a field.
				// Each of its children becomes a named list; for example
				// <colors>red;green</colors> gives "colors" -> [red, green].
				Element enumsection = node.getChild("enums");
				if (enumsection != null) {
					SettingsEntry.clearEnumeration();
					Iterator<?> nodes = enumsection.getChildren().iterator();
					while (nodes.hasNext()) {
						Element element = (Element) nodes.next();
						SettingsEntry.addEnumeration(element.getName(), element.getText().split(";"));
					}
					isFirstRun = false;
				}
			}
			initialize();
		}

		public Component getFieldset() {
			return pane;
		}

		@Override
		public String toString() {
			return node.getAttributeValue("nm");
		}

		/**
		 * Every row has weight zero except the last, which gets Double.MIN_VALUE so spare vertical
		 * space lands there; column 1, the editors, takes all horizontal stretch.
		 */
		private void adjustLayout(int rows, int columns) {
			if (rows != 0) {
				int[] rowHeights = new int[rows];
				double[] rowWeights = new double[rows];
				GridBagLayout layout = (GridBagLayout) pane.getLayout();
				for (int i = 0; i < rows; i++) {
					rowHeights[i] = 0;
					rowWeights[i] = 0.0;
				}
				rowWeights[rows - 1] = Double.MIN_VALUE;
				layout.rowHeights = rowHeights;
				layout.rowWeights = rowWeights;
				layout.columnWidths = new int[3];
				layout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
			}
		}

		/**
		 * Saves this panel's entries in on-screen order, then recurses into child sections
		 * depth-first; it returns false at the first rejected value and leaves later entries
		 * unsaved.
		 */
		public boolean saveEnries() {
			int count = pane.getComponentCount();
			for (int i = 0; i < count; i++) {
				Component editor = pane.getComponent(i);
				SettingsEntry entry = components.get(editor);
				if (entry != null) {
					if (!entry.Save()) {
						return false;
					}
				}
			}
			count = getChildCount();
			for (int i = 0; i < count; i++) {
				if (!((SettingsDirectory) getChildAt(i)).saveEnries()) {
					return false;
				}
			}
			return true;
		}

		private void initialize() {
			int gridy = 0;
			Element el = null;
			Iterator<?> nodes = node.getChildren().iterator();
			while (nodes.hasNext()) {
				el = (Element) nodes.next();
				// Element names match without regard to case; any other name is skipped.
				if (el.getName().equalsIgnoreCase("section")) {
					add(new SettingsDirectory(el, false));
				} else if (el.getName().equalsIgnoreCase("field")) {
					SettingsEntry entry = new SettingsEntry(el);
					GridBagConstraints gbc_label = new GridBagConstraints();
					gbc_label.anchor = GridBagConstraints.WEST;
					gbc_label.insets = new Insets(0, 20, 5, 5);
					gbc_label.gridy = gridy;
					gbc_label.gridx = 0;
					pane.add(new JLabel(entry.toString()), gbc_label);

					GridBagConstraints gbc_editor = new GridBagConstraints();
					gbc_editor.fill = GridBagConstraints.HORIZONTAL;
					gbc_editor.insets = new Insets(0, 20, 5, 20);
					gbc_editor.gridy = gridy;
					gbc_editor.gridx = 1;
					pane.add(entry.getEditor(), gbc_editor);
					// Keyed by the same editor instance that was added to the panel; getEditor
					// returns that instance each time.
					components.put(entry.getEditor(), entry);
					gridy++;
				}
				// Runs after every child element, so the grid ends with one spare row after the
				// last field: two fields give rows 0 and 1 plus an empty row 2.
				adjustLayout(gridy + 1, 0);
			}
		}

		/**
		 * Wraps one field element, picks an editor from its t attribute and writes the edited
		 * value back into val.
		 */
		static class SettingsEntry {

			private Component editor = null;
			private String path = null;
			private EditorType editorType = null;
			private Element element = null;
			/**
			 * Shared by all entries and keyed by enumeration element name.
			 */
			private static HashMap<String, String[]> enums = new HashMap<String, String[]>();

			public SettingsEntry(Element element) {
				this.element = element;
				editorType = EditorType.T_STRING;
				Element parent = element;
				// Walks up through every ancestor, including the document root, and puts each nm
				// in front with " \ " between. Root Config, section Net and field Port give
				// "Config \ Net \ Port"; this path labels the error dialogs.
				do {
					if (path == null) {
						path = parent.getAttributeValue("nm");
					} else {
						path = parent.getAttributeValue("nm") + " \\ " + path;
					}
					parent = parent.getParentElement();
				} while (parent != null);

				// A missing or unknown t keeps T_STRING. Any t starting with "en" is an
				// enumeration, and createEditor looks up its values under the whole t, so
				// t="enColors" needs an enColors element under enums.
				if (getType() != null) {
					if (getType().equalsIgnoreCase("s")) {
						editorType = EditorType.T_STRING;
					} else if (getType().equalsIgnoreCase("i")) {
						editorType = EditorType.T_INTEGER;
					} else if (getType().equalsIgnoreCase("file")) {
						editorType = EditorType.T_FILE;
					} else if (getType().substring(0, 2).equalsIgnoreCase("en")) {
						editorType = EditorType.T_ENUMERATION;
					}
				}
				editor = createEditor();
			}

			public static void addEnumeration(String name, String[] values) {
				if (name != null && values != null) {
					enums.put(name, values);
				}
			}

			public static void clearEnumeration() {
				enums.clear();
			}

			public Component getEditor() {
				return editor;
			}

			public String toString() {
				return element.getAttributeValue("nm");
			}

			/**
			 * Enumerations save the text of the selected item, file entries return true without
			 * touching val, and every other type saves the text field contents.
			 */
			public boolean Save() {
				switch (editorType) {
				case T_ENUMERATION:
					return setValue(((JComboBox<?>) editor).getSelectedItem().toString());
				case T_FILE:
					return true;
				default:
					return setValue(((JTextField) editor).getText());
				}
			}

			private boolean setValue(String value) {
				// Only t="i" values are checked; all other types are stored as given.
				if ("i".equalsIgnoreCase(getType())) {
					String range = null;
					int set;
					try {
						set = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(null, path + "\n\nЗначение должно быть целым числом", "Ошибка", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if ((range = element.getAttributeValue("r")) != null) {
						// r holds "min-max", with inclusive bounds. A leading minus adds an empty
						// first piece, so "-5-10" splits into ["", "5", "10"]; offset 1 skips that
						// piece and min is negated, giving -5 to 10. "5-10" gives offset 0 and the
						// range 5 to 10.
						String[] ranges = range.split("-");
						int offset = (ranges.length > 2) ? 1 : 0;
						int min = Integer.parseInt(ranges[0 + offset]);
						int max = Integer.parseInt(ranges[1 + offset]);
						min = (offset != 0) ? -min : min; // negative number
						if (set < min || set > max) {
							JOptionPane.showMessageDialog(null, path + "\n\nЗначение должно быть в диапазоне от " + min + " до " + max, "Ошибка", JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				}
				// Written only after the checks pass; the change stays in the in-memory document
				// until SaveToFile writes it out.
				element.setAttribute("val", value);
				return true;
			}

			private String getValue() {
				return element.getAttributeValue("val");
			}

			private String getType() {
				return element.getAttributeValue("t");
			}

			private Component createEditor() {
				switch (editorType) {
				case T_ENUMERATION:
					JComboBox<String> cb = new JComboBox<>(enums.get(getType()));
					cb.setSelectedItem(getValue());
					return cb;
				case T_FILE:
					// File fields get a JFileField built from val and the ext attribute.
					return new JFileField(getValue(), element.getAttributeValue("ext"));
				default:
					// Plain text field, 10 columns wide, filled with val.
					return new JTextField(getValue(), 10);
				}
			}
		}
	}
}
