package org.garvevo.tobiasschulz.video.camera;

import java.awt.BorderLayout;

import javax.media.Manager;
import javax.media.Player;
import javax.media.protocol.DataSource;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shows the live picture of a DataSource; it plays from the start.
 */
public class JMFPlayer extends JPanel {

	private static final long serialVersionUID = 1L;

	private Player player;

	public JMFPlayer(JFrame f, DataSource ds){
		super(new BorderLayout());
		try {
			// This blocks until the player is realized, which the visual component added below
			// needs.
			player = Manager.createRealizedPlayer(ds);
		} catch (Exception e) {
			throw new RuntimeException("No player for "+ds.getLocator(), e);
		}
		add(player.getVisualComponent(), BorderLayout.CENTER);
		player.start();
	}

	public void start(){
		player.start();
	}

	public void stop(){
		player.stop();
	}

	/**
	 * Closes the player for good.
	 */
	public void destroy(){
		// A closed player cannot be started again, so start and stop must not follow destroy.
		player.close();
	}
}
