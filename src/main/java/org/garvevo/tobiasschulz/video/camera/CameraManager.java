/*
 * Drives JMF video capture for a Swing frame. It lists capture devices by asking JMF for each of a
 * fixed set of video encodings, and builds a menu entry for every device and distinct resolution.
 * Connecting creates a PicGrabber for stills, a FrameGrabber for the stream and a JMFPlayer fed by
 * the grabber's formatted source. While camIsChosen stays true, a background thread writes the
 * current still to /tmp once per interval. pg, fg and player are null until a connectToCamera
 * call, so image, player and saver methods need one first.
 */
package org.garvevo.tobiasschulz.video.camera;

import com.sun.jimi.core.Jimi;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.format.VideoFormat;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class is used to combine the single camera connectors of this package to a CameraManager with all the manage-functions.
 *
 */
public class CameraManager {

	/**
	 * Frame used as the parent of dialogs and handed to the grabbers and player; the constructor
	 * replaces this initial frame with the caller's.
	 */
	public JFrame f = new JFrame();
	public FrameGrabber fg;
	public PicGrabber pg;
	public java.awt.Image img;
	public JButton bSave, bPlay, bStop;
	public JPanel p;
	/**
	 * Cleared only while the save dialog from the menu is open.
	 */
	public boolean canMakeImg = true;

	public Vector alleBilder;
	public ImageView iv;

	public JMFPlayer player;

	public final Format VIDEO_FORMAT = new VideoFormat("cvid");
	public boolean isVerbose = false;
	public boolean saveAllPics = false;
	
	/**
	 * Holds whichever device list the last listing loop fetched; each JMF query overwrites it.
	 */
	public java.util.Vector devices;

	public String version = "0.2";
	
	public JLabel infoText = new JLabel("");

	public CameraManager camMan;
	
	/**
	 * Gate for the image saver thread: it runs only while this is true and ends soon after it
	 * turns false.
	 */
	public boolean camIsChosen = false;

	/**
	 * Defaults for name, size and depth; the shorter connectToCamera overloads fill missing
	 * arguments from these fields.
	 */
	public String camName = "v4l:Logitech QuickCam USB:0";
	public Dimension dim = new Dimension(352, 288);
	public int depth = 24;
	public double reloadSec = 0.05;
	
	
	
	
	
	public CameraManager(JFrame f) {
		// Set before any player exists, so the players created later give lightweight visual
		// components that can sit inside Swing containers.
		Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, new Boolean(true));
		this.f = f;
	}

	

	public Image getCurrentImage(){
		return pg.getImage();
	}
	
	
	/**
	 * Saves the current image into a new, user selected file (which will be opened in a file-selection window (JFileChooser)).
	 * @return <TRUE> The Image has been saved successfully. </b> <FALSE> An error occured while saving the image, or the user selected cancel.
	 */
	public boolean saveCurrentImage(){
		// The capture is also kept in img, which is what the menu's save item writes later.
		img = getCurrentImage();
		return saveImg(img);
	}
	
	
	/**
	 * Saves the current image into the file "file".
	 * @param file The file where the screenshot will be saved.
	 * @return <TRUE> The Image has been saved successfully. </b> <FALSE> An error occured while saving the image.
	 */
	public boolean saveCurrentImage(String file){
		img = getCurrentImage();
		return writeImg(img, file);
	}

	
	// saves a java.awt.image specified with parameter <imgToSave> into a new, user selected file (which will be opened in a file-selection window (JFileChooser)).
	public boolean saveImg(java.awt.Image imgToSave) {
		JFileChooser chooser = new JFileChooser("Save Photo as...");
		// On cancel nothing is written and false is returned; otherwise the chosen path goes to
		// writeImg.
		if (chooser.showOpenDialog(f) == JFileChooser.APPROVE_OPTION) {
			if(isVerbose){
				System.out.println("Saving Photo as \""+chooser.getSelectedFile()+"\"");
			}
			return writeImg(imgToSave, chooser.getSelectedFile().toString());
		} else
			return false;
	}
	
	
	// writes a java.awt.image specified with parameter <imgToWrite> into the file <file>
	public boolean writeImg(java.awt.Image imgToWrite, String file){
		// Any exception from Jimi is caught and printed, and the method reports false instead of
		// passing it on.
		try {
			Jimi.putImage(imgToWrite, file);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Photo cannot be saved as \""+file+"\" !");
			return false;
		}
		if(isVerbose){
			System.out.println("Photo saved as \""+file+"\" !");
		}
		return true;
	}
	
	
	
	
	
	
	public JMenuBar mkJMenuBar(){
		JMenuBar mbar = new JMenuBar();
		
		JMenu mDatei = new JMenu("Datei");
		JMenuItem mDateiSpeichern = new JMenuItem("Speichern");
		mDateiSpeichern.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Saves the image stored in img by the last saveCurrentImage call, not a fresh
				// capture.
				canMakeImg = false;
				saveImg(img);
				canMakeImg = true;
			}
		});
		mDatei.add(mDateiSpeichern);
		mDatei.addSeparator();
		JMenuItem mDateiBeenden = new JMenuItem("Beenden");
		mDateiBeenden.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				System.exit(0);
			}
		});
		mDatei.add(mDateiBeenden);
		mbar.add(mDatei);
		
		return mbar;
	}
	
	
	
	
	
	public boolean connectToCamera(){
		// At least one capture device must be listed, because the preselected value reads element
		// 0.
		Object[] geraeteList = getAllCameras().toArray();
		Object selectedValue = JOptionPane.showInputDialog(f, "Bitte wählen sie das Gerät, dass sie verwenden möchten. ",
				"Gerät wählen", JOptionPane.PLAIN_MESSAGE, null, geraeteList, geraeteList[0]);
		// The cast holds because getAllCameras only adds device names; a cancelled dialog yields
		// null and the method returns false without connecting.
		this.camName = (String)selectedValue;
		if(camName==null){
			return false;
		}
		f.pack();
		connectToCamera(camName, dim, depth);
		return true;
	}
	
	public void connectToCamera(String _camName){
		connectToCamera(_camName, dim, depth);
	}
	public void connectToCamera(String _camName, Dimension _dim){
		connectToCamera(_camName, _dim, depth);
	}
	
	public boolean isConnected(){
		return player!=null;
	}
	
	public void connectToCamera(String _camName, Dimension _dim, int _depth){
		this.camName = _camName;
		this.dim = _dim;
		this.depth = _depth;
		
		
		// Trimming happens after the field is stored, so the trimmed name both replaces the field
		// and goes to the grabbers.
		camName = camName.trim();
		
		if(isVerbose){
			System.out.println("!--- Camera-Name: "+camName);
		}

		pg = new PicGrabber(camName, dim, depth, f, isVerbose);
		fg = new FrameGrabber(camName, dim, depth, f, isVerbose);
			
		f.pack();    
		
		// fg must be created first, because the player is built on the stream source it provides.
		player = new JMFPlayer(f, fg.getFormattedSource());

		
		System.out.println("Trying to start ImageSaver ...");
		
		// Gui sets saveAllPics to true, so windows built by it skip this warm-up read.
		if(!saveAllPics){
			for(int x = 0; x<20; x++){
				pg.getImage(); // discard a few initial frames
			}
		}
		
	}
	
	
	public void turnImageSaverOn(final int milliSecsBetweenImages){
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				
				// Each pass pulls and drops two frames and pauses 50 ms, then writes one image per
				// interval until the flag clears. After that both loops end, so one thread serves
				// a single camera choice.
				while(camIsChosen){
					for(int x = 0; x<2; x++){
						pg.getImage();
					}

					System.out.println("Turning ImageSaver on ...");
						
					try {Thread.sleep(50);} catch (InterruptedException e1) {e1.printStackTrace();}
					
					
					long imageCount = 0;
					
					while(camIsChosen){
						
						// The flag is checked again before and after capturing, so a flag cleared
						// during a capture stops the thread before anything is written.
						if(!camIsChosen){
							return;
						}

						imageCount++;
						
						final long imageNumber = imageCount;
						
						System.out.println("Trying to write image "+imageNumber+" ...");
						
						final java.awt.Image img2 = getCurrentImage();
						
						
						if(!camIsChosen){
							return;
						}
						
						try {
							// invokeAndWait writes the file on the event thread and blocks this
							// thread until the write is done, so the interval sleep starts only
							// after the image is saved.
							SwingUtilities.invokeAndWait(new Runnable() {
								@Override
								public void run() {
									
									System.out.println("I am going to write image "+imageNumber+" ...");
									
									Date date = new Date();
									// Date.getMonth is zero-based and getYear counts from 1900, hence
									// the +1 and +1900: the name for a picture taken on 5 March 2010
									// starts "5.3.2010".
									writeImg(img2, "/tmp/camview-"
											+String.valueOf(date.getDate()).trim()
											+"."+String.valueOf(date.getMonth()+1).trim()
											+"."+String.valueOf(date.getYear()+1900).trim()
											+"_"+String.valueOf(date.getHours()).trim()
											+":"+String.valueOf(date.getMinutes()).trim()
											+":"+String.valueOf(date.getSeconds()).trim()
											+":"+Calendar.getInstance().get(Calendar.MILLISECOND)
											+".jpg");
									
									System.out.println("Image "+imageNumber+" written!");
								}
							});
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							// An interrupt ends the thread only if the flag is already false;
							// otherwise the loop carries on.
							Thread.sleep(milliSecsBetweenImages);
						} catch (InterruptedException e) {
							e.printStackTrace();
							if(!camIsChosen){
								return;
							}
						}
					}
					
					System.out.println("Turning ImageSaver off ...");

				}

			}
		}).start();
		
		
		
	}

	public Vector getAllCameras(){
		Vector geraeteList = new Vector();
		// A device that supports several of these encodings is added once per encoding, so the
		// result can hold the same name more than once.
		String[] videoFormats = {"cvid", "rgb", "yuv", "h261", "irgb", "h263", "iv32", "iv41", "iv50", "jpeg", "mjpa", "mjpb", "mjpg", "mpeg", "rle", "rpza", "smc"};
		
		for(int y = 0; y<videoFormats.length; y++){
			
			this.devices = CaptureDeviceManager.getDeviceList(new VideoFormat(videoFormats[y]));
			for (int x = 0; x < this.devices.size(); x++) {
				geraeteList.add(((CaptureDeviceInfo) this.devices.elementAt(x)).getName());
			}
		}
			
		return geraeteList;	
		
	}
	
	
	public Vector getAllCameraModes(){
		Vector geraeteList = new Vector();
		String[] videoFormats = {"cvid", "rgb", "yuv", "h261", "irgb", "h263", "iv32", "iv41", "iv50", "jpeg", "mjpa", "mjpb", "mjpg", "mpeg", "rle", "rpza", "smc"};
		String[] videoFormatsAsVarName = {
				"CINEPAK",
				"RGB",
				"YUV",
				"H261",
				"IRGB",
				"H263",
				"INDEO32",
				"INDEO41",
				"INDEO50",
				"JPEG",
				"MJPEGA",
				"MJPEGB",
				"MJPG",
				"MPEG",
				"RLE",
				"RPZA",
				"SMC"
		};
		
		// Uses the same encoding order and the same loops as getAllCameras, so entry y here labels
		// entry y of that list.
		for(int y = 0; y<videoFormats.length; y++){
			
			this.devices = CaptureDeviceManager.getDeviceList(new VideoFormat(videoFormats[y]));
			for (int x = 0; x < this.devices.size(); x++) {
				geraeteList.add(videoFormatsAsVarName[y]);
			}
		}
			
		return geraeteList;	
		
	}
	
	
	public Dimension[] getAllCameraFormatDimensions(String name){
		// Entries are placed at their format's index, so the result is sparse. For formats
		// 352x288, 352x288 and 176x144 it holds 352x288 at 0, null at 1 and 176x144 at 2. A device
		// may report at most 1000 formats.
		Dimension[] dimensions = new Dimension[1000];
		Dimension[] dimensionsSchonHinzugefuegt = new Dimension[1000];

		// name must be a registered capture device whose formats are all VideoFormat instances,
		// since the cast below needs that.
		CaptureDeviceInfo device = CaptureDeviceManager.getDevice(name);
		VideoFormat userFormat = null;
		
		Format[] cfmt = device.getFormats();
		for (int i = 0; i < cfmt.length; i++) {
			userFormat = (VideoFormat) (cfmt[i]);
			Dimension d = userFormat.getSize();
			boolean isSchonDrin = false;
			for(int b = 0; b<dimensionsSchonHinzugefuegt.length; b++){
				// A size is a repeat when its hash code equals that of a size already kept;
				// Dimension derives its hash from width and height.
				if(dimensionsSchonHinzugefuegt[b]!=null && dimensionsSchonHinzugefuegt[b].hashCode()==d.hashCode()){
					isSchonDrin=true;
				}
			}
			if(isSchonDrin==false){
				if(d!=null) dimensions[i]=d;
				dimensionsSchonHinzugefuegt[i]=d;
			}
			userFormat = null;
		}
		
		return dimensions;
	}

	
	
	
	public JMFPlayer getTheComponent(){
		return player;
	}
	
	public JMFPlayer getPlayer(){
		return player;
	}
	
	public void addTheComponentTo(Container comp){
		comp.add(player);
	}
	
	public void removeTheComponentFrom(Container comp){
		comp.remove(player);
	}
	
	
	/**
	 * Creates a JMenu with an entry for every camera and each of its resolutions.
	 * @return Camera Menu
	 */
	public JMenu getAnAutogeneratedJMenuObjectWithTheNamesOfAllCamerasAndTheirDimensions(String menuTitle, boolean isHtmlAllowed, final Container cont, final JFrame f){
		JMenu mKamera = new JMenu(menuTitle);
		final Vector cameraList = getAllCameras();
		final Vector cameraModes = getAllCameraModes();
		// Mode labels and names share the index y. The label only changes the item text; selecting
		// an item connects by device name and size alone.
		for(int y = 0; y<cameraList.size(); y++){
			boolean warInForSchleife = false;
			
			final Dimension[] dims = getAllCameraFormatDimensions((String) cameraList.get(y));
			// dims always has 1000 slots, so the flag is set for every device and each device's
			// group ends with a separator.
			for(int b = 0; b<dims.length; b++){
				warInForSchleife=true;
				if(dims[b]!=null){
					JMenuItem mKameraKamera = null;
					if(isHtmlAllowed){
						mKameraKamera = new JMenuItem("<html><b>Modus "+cameraModes.get(y)
								+":</b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<i>"
								  +cameraList.get(y)
								  +"</i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
								  +"(Auflösung "+dims[b].width+"x"+dims[b].height+")");
					}else{
						mKameraKamera = new JMenuItem("Modus "+ cameraModes.get(y) +": "
								  +cameraList.get(y)+" "
								  +"(Auflösung "+dims[b].width+"x"+dims[b].height+")");
					}
					final int cameraIdx = y;
					final int dimIdx = b;
					mKameraKamera.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							// This listener runs on the event thread, so the three sleeps below
							// keep the interface unresponsive for about four seconds. The first
							// sleep gives the old saver thread time to see the cleared flag.
							camIsChosen = false;
							try{ Thread.sleep(1000);}catch(Exception e1){}
							
							if(player!=null){
								removeTheComponentFrom(cont);
								getPlayer().stop();
							}
							f.pack();
							if(cameraList.get(cameraIdx) != null){
								// The chosen size is passed in, while depth keeps its current
								// field value.
								connectToCamera( (String)cameraList.get(cameraIdx) , dims[dimIdx]);
							}
							
							try{ Thread.sleep(2000);}catch(Exception f1){ f1.printStackTrace(); }
							
							player = getTheComponent();
							addTheComponentTo(cont);
							
							f.pack();
							
							try{ Thread.sleep(1000);}catch(Exception e1){}
							
							// The flag must be true before the saver starts, or its thread would
							// end at once.
							camIsChosen = true;
							
							turnImageSaverOn(1000);
							

						}
					});
					mKamera.add(mKameraKamera);
				}
			}
			if(warInForSchleife) mKamera.addSeparator();
		}
		return mKamera;
	}



	
	
}
