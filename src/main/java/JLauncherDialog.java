/*
 * A modal dialog that collects a serial port name and a password before an upload. isOkPressed
 * shows it, and because the dialog is modal it returns only after the dialog closes, reporting
 * whether the button was used. getPort and getPassword then read the chosen values. guiInitialize
 * builds the grid of label and editor rows, and the overridden pack centres the window on screen.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;

public class JLauncherDialog extends JDialog implements ActionListener {
	/**
	 * Set true by the button and false by the window-close handler. It keeps its last value
	 * between showings.
	 */
	private boolean isOk = false;
	private JButton okBtn = null;
	private JSpinner serialPort = null;
	private JTextField serialPassword = null;
	private static final long serialVersionUID = 6756486660821321023L;

	public JLauncherDialog(JFrame parent) {
		super(parent, true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				isOk = false;
			}
		});
		guiInitialize();
	}

	private void guiAddRow(Container contentPane, Component comp, int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 20, 5, 20);
		gbc.gridwidth = 2;
		gbc.gridy = row;
		gbc.gridx = 0;
		contentPane.add(comp, gbc);
	}

	/**
	 * The label goes in column zero, anchored left, and the editor goes in column one, stretched
	 * horizontally. Either one may be null and is then skipped.
	 */
	private void guiAddRow(Container contentPane, Component label, Component editor, int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 20, 5, 5);
		gbc.gridy = row;
		gbc.gridx = 0;
		if (label != null) {
			contentPane.add(label, gbc);
		}
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 20, 5, 20);
		gbc.gridx = 1;
		if (editor != null) {
			contentPane.add(editor, gbc);
		}
	}

	private void guiAdjust(Container contentPane, int rows, int columns) {
		if (rows == 0) {
			return;
		}
		int[] rowHeights = new int[rows];
		double[] rowWeights = new double[rows];
		GridBagLayout layout = (GridBagLayout) contentPane.getLayout();
		for (int i = 0; i < rows; i++) {
			rowHeights[i] = 0;
			rowWeights[i] = 0;
		}
		// With rows at 4 the weights become 0, 0, 0 and Double.MIN_VALUE, so the last row takes
		// any leftover height and the filled rows stay at the top.
		rowWeights[rows - 1] = Double.MIN_VALUE;
		layout.rowHeights = rowHeights;
		layout.rowWeights = rowWeights;
		layout.columnWidths = new int[3];
		// Only the editor column has a positive weight, so extra width goes to the editors and the
		// labels keep their own width.
		layout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
	}

	@Override
	public void pack() {
		super.pack();
		Rectangle rectangle = getBounds();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the packed window; a 300-pixel-wide dialog on a 1920-pixel-wide screen gets x =
		// 810.
		rectangle.x = (screenSize.width - rectangle.width) / 2;
		rectangle.y = (screenSize.height - rectangle.height) / 2;
		setBounds(rectangle);
	}

	private void guiCalcLocation() {

	}

	private void guiInitialize() {
		int row = 0;
		String serials[] = new String[64];
		JPanel contentPane = new JPanel(new GridBagLayout());

		// Fills slots 0 to 63 with COM1 to COM64 for the port spinner.
		for (int i = 1; i < 65; i++) {
			serials[i - 1] = "COM" + i;
		}
		setIconImage(IconSet.getImage(IconType.I_SRV_TERMINAL));
		setContentPane(contentPane);
		setTitle("Терминал");

		okBtn = new JButton("Готово");
		okBtn.addActionListener(this);
		serialPassword = new JTextField(12);

		serialPort = new JSpinner(new SpinnerListModel(serials));
		guiAddRow(contentPane, new JLabel(" Выберите порт ", JLabel.LEFT), serialPort, row++);
		guiAddRow(contentPane, new JLabel(" Пароль ", JLabel.LEFT), serialPassword, row++);
		guiAddRow(contentPane, okBtn, row++);
		// Three rows were added, so row is 3 and four row entries are configured.
		guiAdjust(contentPane, row + 1, 2);
		setResizable(false);
		pack();
		guiCalcLocation();
	}

	public boolean isOkPressed() {
		// Blocks here until the dialog is disposed or closed, because it is modal; isOk is read
		// afterwards.
		setVisible(true);
		return isOk;
	}

	public String getPort() {
		return serialPort.getValue().toString();
	}

	public String getPassword() {
		return serialPassword.getText();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		isOk = true;
		// Disposing hides the dialog and lets the blocked setVisible call in isOkPressed return.
		dispose();
	}

}
