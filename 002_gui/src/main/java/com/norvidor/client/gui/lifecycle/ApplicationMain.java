package com.norvidor.client.gui.lifecycle;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.lifecycle.procedures.OasisInitProcedure;
import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.util.ClipPlayer;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.ProcedureExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Oasis lifecycle main entry point.
 */
public class ApplicationMain {
	private static final Log log = LogFactory.getLog(ApplicationMain.class);

	/**
	 * Arguments: market type, market name, connection lines JSON, then -Dname=value options.
	 */
	public static void main(final String[] args) {
		new ApplicationMain().setArgs(args).applicationSetup(new OasisApplicationSetup()).startup();
	}

	/**
	 * set the cmd-line arguments.  This is required and done before applicationSetup()
	 */
	public ApplicationMain setArgs(final String[] args) {
		ClientMainline.instance().setCliArgs(args);
		return this;
	}

	/**
	 * Applies the given setup; the cmd-line arguments must already be set.
	 */
	public ApplicationMain applicationSetup(final OasisApplicationSetup applicationSetup) {
		// setArgs must run first. Otherwise this throws before any part of the setup is applied.
		if (ClientMainline.instance().getCliArgs() == null)
			throw new IllegalStateException("Cmd-line arguments not set.");
		applicationSetup.apply();
		return this;
	}
	/**
     * startup() -> Oasis initialization procedure.
	 */
	public void startup() {
		Procedure initProc = new OasisInitProcedure();
		ProcedureExecutor.instance().submit(initProc);
		// Blocks until the init procedure completes, so isSuccess below reads the final result.
		ProcedureExecutor.instance().waitForProcedureCompletion();

		if (!initProc.isSuccess()) {
			log.error("Startup lifecycle failed.");
			// Exits with status 1 on failed init, so the login window is never shown.
			System.exit(1);
		}
		// The login UI is built and shown on the Swing thread, only after init succeeded.
		SwingTools.invokeLater(new Runnable() {
			@Override
            public void run() {
				Login login = GUIConnectionAdmin.getInstance().getLogin();
				login.setVisible(true);
				// The sound check runs after the window is shown and before autoconnect starts.
				checkSound();
				login.autoconnect();
			}
		});
	}
	/***
	 * Loads the given sound file and logs the result.
	 */
	public static void checkFile(final String path) {
		try {
			log.info("Loading "+path+" : "+ClipPlayer.loadFile(path));
		} catch (Exception e) {
			// A failed load is only logged; callers never see the exception.
			log.error("",e);
		}
	}
	/**
	 * Plays a sound when the "checkSound" flag is set in the registry or as a system property.
	 */
	private static void checkSound() {
		log.info("Checking sound..");
		boolean gongActive = OasisRegistry.instance().getBoolean("checkSound");
		// This is true only when the system property "checkSound" equals "true", ignoring case.
		boolean gongProp = Boolean.getBoolean("checkSound");
		if (gongActive || gongProp) {
		    ClipPlayer.playSound("game-sound-incorrect-with-delay.wav");
		}
		log.info("..Sound checked.");
	}
}
