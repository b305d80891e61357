package cz.ixlavo.keg.patomat.wizard.guipot;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for getting paths to locations of NLP libraries used.
 * 
 *
 */
public class LibraryLocationsDialog {
	String wordNetPath = null;
	String modelsPath = null;
	JTextField textWordnet;
	JTextField textModels;
	/**
	 * The file in the user's home directory holds two UTF-8 lines: first the WordNet path, then
	 * the models path.
	 */
	File settingsFile = new File(System.getProperty("user.home") + System.getProperty("file.separator") + ".guipot.conf");

	/**
	 * Creates LibraryLocationsDialog that loads current locations from ".guipot.conf" file.
	 */
	public LibraryLocationsDialog() {
		// Read settings
		if (settingsFile.exists()) {
			// If the file is missing or unreadable, the paths stay null and show offers the
			// defaults.
			InputStream in = null;
			try {
				in = new FileInputStream(settingsFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (in != null) {
				InputStreamReader reader = null;
				try {
					reader = new InputStreamReader(in, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				BufferedReader bReader = null;
				if (reader != null)
					bReader = new BufferedReader(reader);
				if (bReader != null) {
					try {
						// Line order must match saveResults. readLine drops the "\r\n" ending and
						// returns null when a line is missing.
						wordNetPath = bReader.readLine();
						modelsPath = bReader.readLine();
						// Closing the reader also closes the underlying file stream.
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns path to WordNet library that is currently set in this dialog.
	 * @return Path
	 */
	public String getWordNetPath() {
		return wordNetPath;
	}

	/**
	 * Returns path to models folder of Stanford POS Tagger that is currently set in this dialog.
	 * @return Path
	 */
	public String getModelsPath() {
		return modelsPath;
	}
	
	/**
	 * Shows dialog in the center of given parent frame with optional informational message text.
	 * @return true if the dialog was left by OK, false if it was closed
	 */
	public boolean show(Frame owner, String message) {
		final boolean[] confirmed = {false};
		// The dialog is modal, so setVisible at the end blocks until it is disposed or closed.
		final JDialog dialog = new JDialog(owner, true);
		// These defaults apply only when no path has been loaded or saved.
		textWordnet = new JTextField(wordNetPath == null ? "C:\\Wordnet-3.0" : wordNetPath);
		textWordnet.setMinimumSize(new Dimension(250, 20));
		textWordnet.setPreferredSize(new Dimension(250, 20));
		textWordnet.setSize(new Dimension(250, 10));
		textModels = new JTextField(modelsPath == null ? "C:\\posTagger\\models" : modelsPath);
		textModels.setMinimumSize(new Dimension(250, 20));
		textModels.setPreferredSize(new Dimension(250, 20));
		textModels.setSize(new Dimension(250, 20));
		JLabel lblWordnet = new JLabel("Path to Wordnet: ");
		JLabel lblModels = new JLabel("Path to models folder of Stanford POS Tagger: ");
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The fields are saved both on OK and when the window is closed, so either exit
				// keeps the edited paths.
				saveResults();
				confirmed[0] = true;
				dialog.dispose();
			}
			
		});
		
		JPanel panel = new JPanel(new FlowLayout());
		dialog.setContentPane(panel);
		panel.add(lblWordnet);
		panel.add(textWordnet);
		panel.add(lblModels);
		panel.add(textModels);
		if (message != null) {
			JLabel messageLabel = new JLabel(message);
			messageLabel.setSize(new Dimension(300, 80));
			panel.add(messageLabel);
			messageLabel.setSize(new Dimension(300, 80));
		}
		panel.add(btnOk);
		// After the panel is filled, both fields are widened to 300. FlowLayout lays them out at
		// their preferred size.
		textModels.setMinimumSize(new Dimension(300, 20));
		textModels.setPreferredSize(new Dimension(300, 20));
		textModels.setSize(new Dimension(300, 20));
		textWordnet.setMinimumSize(new Dimension(300, 20));
		textWordnet.setPreferredSize(new Dimension(300, 20));
		textWordnet.setSize(new Dimension(300, 20));
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				saveResults();
			}
		});
		dialog.setSize(380, 200);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return confirmed[0];
	}

	/**
	 * Reads inputs from the dialog and saves them into settings file.
	 */
	private void saveResults() {
		// The fields are updated first, so the getters return the new paths even if writing the
		// file fails.
		wordNetPath = textWordnet.getText();
		modelsPath = textModels.getText();
		try {
			// The whole file is overwritten each time, one path per line.
			Writer writer = new OutputStreamWriter(new FileOutputStream(settingsFile), "UTF-8");
			BufferedWriter writerB = new BufferedWriter(writer);
			writerB.write(wordNetPath + "\r\n");
			writerB.write(modelsPath + "\r\n");
			writerB.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
