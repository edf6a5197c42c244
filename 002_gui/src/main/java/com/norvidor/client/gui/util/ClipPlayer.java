package com.norvidor.client.gui.util;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads .wav sounds once and plays them. Sounds are looked up in the branding sounds folder of the
 * classpath; a machine without audio device only gets a log line.
 */
public class ClipPlayer {

	private static final Log log = LogFactory.getLog(ClipPlayer.class);

	private static final Map<String, Clip> clips = new HashMap<String, Clip>();

	private ClipPlayer() {
	}

	/**
	 * Plays the named sound of the sounds folder from its start. Never throws.
	 */
	public static synchronized void playSound(String fileName) {
		try {
			Clip clip = clips.get(fileName);
			if (clip == null) {
				String path = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
						.getAppSoundsPathName() + fileName;
				clip = open(path);
				clips.put(fileName, clip);
			}
			clip.stop();
			clip.setFramePosition(0);
			clip.start();
		} catch (Exception e) {
			log.warn("Sound " + fileName + " could not be played: " + e);
		}
	}

	/**
	 * Loads a sound from the classpath or, failing that, from the file system.
	 * 
	 * @return true when the sound could be opened on the audio device
	 */
	public static boolean loadFile(String path) throws IOException, UnsupportedAudioFileException,
			LineUnavailableException {
		open(path).close();
		return true;
	}

	private static Clip open(String path) throws IOException, UnsupportedAudioFileException,
			LineUnavailableException {
		InputStream in = ClipPlayer.class.getResourceAsStream(path);
		if (in == null) {
			in = new FileInputStream(new File(path));
		}
		try (InputStream source = in;
				AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(source))) {
			Clip clip = AudioSystem.getClip();
			clip.open(audio);
			return clip;
		}
	}
}
