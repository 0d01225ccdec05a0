package org.garvevo.tobiasschulz.video.camera;

import java.awt.Dimension;
import java.awt.Image;

import javax.media.Buffer;
import javax.media.Manager;
import javax.media.Player;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.JFrame;

/**
 * Grabs the current picture of a camera through a player of its own, which keeps running while
 * the window's player is stopped.
 */
public class PicGrabber {

	private FrameGrabbingControl grabber;

	public PicGrabber(String camName, Dimension dim, int depth, JFrame f, boolean isVerbose){
		// Each FrameGrabber creates its own DataSource, so this player runs independently of the
		// window's player.
		FrameGrabber fg = new FrameGrabber(camName, dim, depth, f, isVerbose);
		try {
			Player player = Manager.createRealizedPlayer(fg.getFormattedSource());
			// A player without this control gives null here.
			grabber = (FrameGrabbingControl) player.getControl("javax.media.control.FrameGrabbingControl");
			player.start();
		} catch (Exception e) {
			throw new RuntimeException("No player for \""+camName+"\"", e);
		}
	}

	/**
	 * Waits until the camera has delivered a picture.
	 * @return The camera's current picture
	 */
	public Image getImage(){
		Buffer buf = grabber.grabFrame();
		// The buffer can be null or empty before the first frame arrives. This polls every 10 ms
		// with no time limit, and an interrupt is only printed.
		while(buf==null || buf.getLength()==0){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			buf = grabber.grabFrame();
		}
		return new BufferToImage((VideoFormat) buf.getFormat()).createImage(buf);
	}
}
