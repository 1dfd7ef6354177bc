/*
 * A Swing field for picking a file with a given extension and sending it through a Launcher,
 * switching between a chooser card and a progress card. The open button fills the text field and
 * enables upload. Upload asks the shared port dialog for settings, then shows the progress card
 * and starts the launcher. The launcher reports back through progressHandler, which advances the
 * bar on notices and returns to the chooser on any final status. A static flag stops a second
 * upload from starting while one is running.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Two cards share this panel: a file-chooser row (PANEL_FILE_CHOOSER) and a progress row with
 * cancel (PANEL_PROGRESS).
 */
public class JFileField extends JPanel implements ActionListener, ProgressListener {

	/**
	 * Parsed from the constructor string, so a non-numeric value makes Integer.parseInt throw and
	 * construction fails.
	 */
	private int menuitem;
	private String extension = null;

	private JButton buttonOpen = null;
	private JButton buttonUpload = null;
	private JButton buttonCancel = null;

	private JTextField textField = null;
	private JProgressBar progressBar = null;

	/**
	 * Static, so this guard covers every JFileField instance, not just this one.
	 */
	private static boolean inProgress = false;

	private final Launcher launcher = new Launcher();
	private static final String PANEL_PROGRESS = "Progress";
	private static final String PANEL_FILE_CHOOSER = "FileChooser";
	/**
	 * One modal dialog shared by every field, so the port and password entered in it are shown
	 * again on the next upload.
	 */
	private static final JLauncherDialog launcherDialog = new JLauncherDialog(null);

	public JFileField(String menuitem, String extension) {

		// Registered in the constructor so that progress events from this launcher reach
		// progressHandler for every upload.
		launcher.addProgressListener(this);

		this.extension = extension;
		this.menuitem = Integer.parseInt(menuitem);

		setLayout(new CardLayout());

		JPanel p = new JPanel();

		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));

		textField = new JTextField();
		p.add(textField);

		buttonOpen = new JButton();
		buttonOpen.addActionListener(this);
		buttonOpen.setToolTipText("открыть файл");
		buttonOpen.setIcon(IconSet.getIcon(IconType.I_BTN_OPEN));
		p.add(buttonOpen);

		buttonUpload = new JButton();
		// Stays disabled until the open button returns an approved file.
		buttonUpload.setEnabled(false);
		buttonUpload.addActionListener(this);
		buttonUpload.setToolTipText("записать файл");
		buttonUpload.setIcon(IconSet.getIcon(IconType.I_BTN_UPLOAD));
		p.add(buttonUpload);

		add(p, PANEL_FILE_CHOOSER);

		p = new JPanel(new BorderLayout());

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		// Each NOTICE event advances by one, so three such events fill the bar.
		progressBar.setMaximum(3);
		progressBar.setStringPainted(true);
		p.add(progressBar, BorderLayout.CENTER);

		buttonCancel = new JButton("отмена");
		buttonCancel.addActionListener(this);
		p.add(buttonCancel, BorderLayout.LINE_END);

		add(p, PANEL_PROGRESS);
	}

	public String getText() {
		return textField.getText();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JButton) {
			JButton b = (JButton) e.getSource();
			if (b == buttonOpen) {
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileFilterEx(extension, "*." + extension + " файл звукозаписи"));
				if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					buttonUpload.setEnabled(true);
					textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			} else if (b == buttonUpload) {
				// The flag is set before the dialog opens, so a repeated click during the modal
				// wait is ignored. It is cleared again if the dialog closes without the button.
				if (inProgress) {
					return;
				}
				inProgress = true;
				if (launcherDialog.isOkPressed()) {
					// Reset so that each upload's NOTICE events count up from zero toward the
					// maximum.
					progressBar.setValue(0);
					((CardLayout) getLayout()).show(this, PANEL_PROGRESS);
					launcher.execute(launcherDialog.getPort(), textField.getText(), launcherDialog.getPassword(),
							menuitem);
				} else {
					inProgress = false;
				}

			} else {
				// Any other button here is the cancel button on the progress card.
				launcher.terminate();
				((CardLayout) getLayout()).show(this, PANEL_FILE_CHOOSER);
			}

		}
	}

	@Override
	public void progressHandler(ProgressEvent e) {
		switch (e.getStatus()) {
		case ProgressEvent.NOTICE:
			progressBar.setVisible(true);
			progressBar.setString(e.toString());
			progressBar.setValue(progressBar.getValue() + 1);
			break;
		// OK is a success result, any other status an error; both return to the chooser and
		// release the guard.
		case ProgressEvent.OK:
			JOptionPane.showMessageDialog(null, e, "Ответ устройства", JOptionPane.INFORMATION_MESSAGE);
			((CardLayout) getLayout()).show(this, PANEL_FILE_CHOOSER);
			inProgress = false;
			break;
		default:
			JOptionPane.showMessageDialog(null, e, "Ошибка", JOptionPane.ERROR_MESSAGE);
			((CardLayout) getLayout()).show(this, PANEL_FILE_CHOOSER);
			inProgress = false;
			break;

		}
	}
}
