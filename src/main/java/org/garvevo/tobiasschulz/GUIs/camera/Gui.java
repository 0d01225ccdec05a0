/*
 * Builds the camera window. The title constructor lays out the frame with a status label and
 * creates a CameraManager tied to this frame with saving of all pictures switched on. It then
 * copies its fields into the superclass, installs the menu bar, and packs and shows the frame. The
 * CameraManager must exist before the copy and menu steps, because both read it.
 */
package org.garvevo.tobiasschulz.GUIs.camera;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.garvevo.tobiasschulz.video.camera.CameraManager;
import org.garvevo.tobiasschulz.video.camera.FrameGrabber;
import org.garvevo.tobiasschulz.video.camera.JMFPlayer;
import org.garvevo.tobiasschulz.video.camera.PicGrabber;

public class Gui extends Work implements WindowListener{

	private static final long serialVersionUID = -589723323810862716L;
	
	/**
	 * Only forwards the number to the superclass; none of the layout, manager or menu steps below
	 * run for a window made this way.
	 */
	public Gui(int noWin){
		super(noWin);
	}

	public static void main(String[] args){
		new Gui("Kamera");
	}

	public Gui f;
	
	
	public FrameGrabber fg;
	public PicGrabber pg;
    
	public JPanel p;
	

	public JMFPlayer player;
	
	public String version = "0.5";
	
	public JLabel infoText = new JLabel("");
	
	public CameraManager camMan;
	
	public Gui(String title) {
		super(title);
		prepareWindowFirst();
		camMan = new CameraManager(this);
		camMan.saveAllPics=true;
		prepareWindowSecond();
		showWindow();
	}

	private void prepareWindowFirst(){
		setLayout(new BorderLayout(10,10));
		p = new JPanel(new GridLayout(1,2,10,10));
		
		setLocation(100,100);

		// Closing the window has no built-in effect, so any reaction to the close button has to
		// come from the window listener registered on the next line.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		
		infoText.setText("Lade ...                                                                                          ");
		add(infoText, BorderLayout.CENTER);
		
	}
	
	
	private void prepareWindowSecond(){
		syncVars();
		infoText.setText("");
		
		syncVars();
		setJMenuBar(mkJMenuBar());
	}
	
	// copies the fields of this window into the hidden fields of Work
	private void syncVars(){
		super.camMan=this.camMan;
		super.version=this.version;
		super.infoText=this.infoText;
	}
	
	public void doAfterInit(){
		
	}
	
	private void showWindow(){
		
		pack();
		setVisible(true);
		pack();
	}
	
	/**
	 * Liefert die VERSION als Reference
	 */
	@Override
	public String getVersion(){
		return version;
	}
	
}
