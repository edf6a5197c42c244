package com.norvidor.client.gui.ui.mainview.workspace.views.excellog.view;

import com.norvidor.client.gui.events.internal.ExcelLogEvent;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.controller.ExcelLogController;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.interfaces.ExcelLogView;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.model.ExcelLogModel;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.OasisFileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Excel log view: the errors and the executions of the Excel contribution in two text areas, with
 * buttons to clean each one and to save both to a file in the user data folder.
 */
public class ExcelLogViewImpl extends BaseViewImpl<ExcelLogController, ExcelLogModel> implements ExcelLogView {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(ExcelLogViewImpl.class);

	private JTextArea errorArea;
	private JTextArea executionArea;

	public ExcelLogViewImpl() {
		SwingTools.checkEDT(log);
		initialize();
		setViewName("ExcelLogView");
	}

	@Override
	public void createModelAndController() {
		SwingTools.checkEDT(log);
		model = new ExcelLogModel(this);
		controller = new ExcelLogController(this, model);
	}

	/**
	 * The log needs no service, so a view added from the Views menu is activated (its model
	 * subscribed to the Excel log events) at once.
	 */
	@Override
	public boolean hasActiveDependentServices() {
		return true;
	}

	private void initialize() {
		setTitledBorder("", AbstractView.DEFAULT_EMPTY_BORDER);
		String prefix = getClass().getSimpleName();

		JPanel upPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		upPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		upPanel.add(newButton(prefix, "cleanErrorsButton"));
		upPanel.add(newButton(prefix, "cleanExecutionsButton"));
		upPanel.add(newButton(prefix, "saveLogsButton"));

		errorArea = newArea();
		executionArea = newArea();
		JPanel logsPanel = new JPanel(new GridLayout(1, 2));
		logsPanel.add(newScroller(errorArea, Lang.instance().getLocalString(prefix, "errors")));
		logsPanel.add(newScroller(executionArea, Lang.instance().getLocalString(prefix, "executions")));

		setMinimumSize(new Dimension(50, 50));
		setPreferredSize(new Dimension(400, 150));
		add(upPanel, BorderLayout.NORTH);
		add(logsPanel, BorderLayout.CENTER);
	}

	/**
	 * The action command is the name ExcelLogController matches on.
	 */
	private JButton newButton(String prefix, String command) {
		JButton button = new JButton(Lang.instance().getLocalString(prefix, command));
		button.setActionCommand(command);
		button.addActionListener(controller);
		return button;
	}

	private static JTextArea newArea() {
		JTextArea area = new JTextArea();
		area.setEditable(false);
		return area;
	}

	private static JScrollPane newScroller(JTextArea area, String title) {
		JScrollPane scroller = new JScrollPane(area);
		scroller.setBorder(BorderFactory.createTitledBorder(title));
		return scroller;
	}

	@Override
	public void cleanErrorLog() {
		errorArea.setText("");
	}

	@Override
	public void cleanExecutionLog() {
		executionArea.setText("");
	}

	/**
	 * Writes both logs to excel_yyyyMMdd_HHmmss.log in the user data folder (made if missing) and
	 * tells the user where.
	 */
	@Override
	public void saveLogs() {
		String name = "excel_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log";
		File file = new File(OasisFileUtils.getUserDataDir(), name);
		OasisFileUtils.getOrCreateDirectory(file.getParent());
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			out.println("--- errors ---");
			out.print(errorArea.getText());
			out.println("--- executions ---");
			out.print(executionArea.getText());
			// PrintWriter hides write errors, so a truncated file is reported as a failure.
			if (out.checkError()) {
				throw new IOException("Could not write " + file);
			}
			JOptionPane.showMessageDialog(this, file.getAbsolutePath());
		} catch (IOException e) {
			log.error("Could not save the Excel logs to " + file, e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Called from the event thread; the line ("HH:mm:ss msg") is appended on the EDT.
	 */
	@Override
	public void addRecord(int logType, String msg) {
		String line = TimeUtils.getTimeString(System.currentTimeMillis()) + " " + msg + "\n";
		SwingTools.invokeLater(() -> (logType == ExcelLogEvent.ERROR_LOG_TYPE ? errorArea : executionArea).append(line));
	}
}
