/*
 * Drives the Gui through its Swing menus and its camMan field, and checks the results on screen
 * and in /tmp. Menu clicks run on the event thread through invokeAndWait. A moving picture is told
 * from a frozen one by comparing two screen captures of the player area. Saving is measured by
 * counting camview-*.jpg files in /tmp modified since the test instance was created. The @After
 * step resets the camera flag, hides the window and deletes those files, so later tests do not
 * count them.
 */
package org.garvevo.tobiasschulz.GUIs.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.ControllerClosedEvent;
import javax.media.Format;
import javax.media.Player;
import javax.media.format.VideoFormat;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.garvevo.tobiasschulz.video.camera.JMFPlayer;
import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the program, run under a display (Xvfb) on the camera that the build registers.
 */
public class GuiTest {

	/**
	 * Lower bound for savedImages: a file stamped up to 1000 ms before this instance was created
	 * still counts. For example, with creation at t0, a file stamped t0−400 is kept.
	 */
	private final long start = System.currentTimeMillis() - 1000;
	/**
	 * JUnit 4 creates a new instance for each test, so each test gets its own Gui.
	 */
	private Gui gui = new Gui("Kamera");

	@After
	public void stopAndRemoveSavedImages() throws Exception {
		gui.camMan.camIsChosen = false;
		gui.setVisible(false);
		// The 1.5 s pause comes before the deletion, so jpg files written during that pause are
		// deleted as well.
		Thread.sleep(1500);
		for(File f : savedImages()) f.delete();
	}

	@Test
	public void startShowsTheMenusAndEveryCameraFormatThatJmfKnows(){
		JMenuBar bar = gui.getJMenuBar();
		assertEquals("Datei", bar.getMenu(0).getText());
		assertEquals("Kameras", bar.getMenu(1).getText());
		assertEquals("Status", bar.getMenu(2).getText());
		Vector devices = CaptureDeviceManager.getDeviceList(null);
		assertFalse(devices.isEmpty());
		// Each menu component's toString includes its text, so one string can be searched for
		// every expected entry.
		String items = Arrays.toString(bar.getMenu(1).getMenuComponents());
		for(int i = 0; i<devices.size(); i++){
			CaptureDeviceInfo device = (CaptureDeviceInfo) devices.get(i);
			for(Format format : device.getFormats()){
				Dimension d = ((VideoFormat) format).getSize();
				// One entry is expected per format. For a 176x144 format the text must contain the
				// device name, "</i>", five &nbsp; and "(Auflösung 176x144)".
				assertTrue(items.contains(device.getName()+"</i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(Auflösung "+d.width+"x"+d.height+")"));
			}
		}
	}

	@Test
	public void choosingACameraShowsItsPictureAndSavesOneImagePerSecondNamedWithTodaysDate() throws Exception {
		// Picks the first entry in the Kameras menu whose text contains that size.
		click(item(1, "176x144"));
		assertTrue(gui.camMan.isConnected());
		assertEquals(gui.getContentPane(), gui.camMan.getPlayer().getParent());
		assertEquals(new Dimension(176, 144), gui.camMan.getPlayer().getPreferredSize());
		// Each snapshot waits 300 ms first, so the two captures are at least 300 ms apart and must
		// differ.
		assertNotEquals(snapshot(), snapshot());
		Thread.sleep(1500);
		List<File> saved = savedImages();
		assertFalse(saved.isEmpty());
		LocalDate today = LocalDate.now();
		// Day and month are not zero-padded. Day 5 of month 3 gives "camview-5.3." followed by the
		// year and "_".
		assertTrue(saved.get(0).getName().startsWith("camview-"+today.getDayOfMonth()+"."+today.getMonthValue()+"."+today.getYear()+"_"));
		BufferedImage img = ImageIO.read(saved.get(0));
		assertEquals(176, img.getWidth());
		assertEquals(144, img.getHeight());
	}

	@Test
	public void theCurrentImageIsSavedAtOnceInTheFormatOfItsExtensionAndNotIntoAMissingFolder() throws Exception {
		// Connects directly, without the menu, to the first registered device at 640x480.
		gui.camMan.connectToCamera(cameraName(), new Dimension(640, 480));
		File file = File.createTempFile("camview-test", ".png");
		// The temp file's .png extension selects the written format.
		assertTrue(gui.camMan.saveCurrentImage(file.getPath()));
		BufferedImage img = ImageIO.read(file);
		file.delete();
		assertEquals(640, img.getWidth());
		assertEquals(480, img.getHeight());
		assertFalse(gui.camMan.saveCurrentImage("/tmp/camview-missing-folder/picture.png"));
	}

	@Test
	public void sleepStopsThePictureAndSavesLessOftenAndWakeResumesBoth() throws Exception {
		click(item(1, "176x144"));
		Thread.sleep(500);
		click(item(2, "Schlafmodus versetzten"));
		int before = savedImages().size();
		// In sleep mode two captures 300 ms apart must be identical.
		assertEquals(snapshot(), snapshot());
		Thread.sleep(3300);
		// The count spans the two snapshots as well: 600 ms plus 3300 ms is about 3.9 s, within
		// which 2 to 4 new files are accepted.
		int slept = savedImages().size()-before;
		assertTrue(slept>=2 && slept<=4);
		click(item(2, "Schlafmodus wecken"));
		before = savedImages().size();
		assertNotEquals(snapshot(), snapshot());
		Thread.sleep(2400);
		// Here the window is about 600 ms plus 2400 ms, 3.0 s, with the same bounds of 2 to 4
		// files.
		int woken = savedImages().size()-before;
		assertTrue(woken>=2 && woken<=4);
	}

	@Test
	public void freeingTheResourcesStopsAndClosesThePlayerAndDropsTheWindow() throws Exception {
		click(item(1, "176x144"));
		// Reads JMFPlayer's private player field by reflection to reach the JMF Player itself.
		Field field = JMFPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		Player player = (Player) field.get(gui.camMan.getPlayer());
		final List<Object> closed = new Vector<Object>();
		// The listener records each ControllerClosedEvent, so the test can check that close
		// reached the player.
		player.addControllerListener(e -> { if(e instanceof ControllerClosedEvent) closed.add(e); });
		SwingUtilities.invokeAndWait(() -> gui.freeSystemRessources());
		Thread.sleep(500);
		assertNotEquals(Player.Started, player.getState());
		assertFalse(closed.isEmpty());
		assertFalse(gui.isDisplayable());
		assertNull(((Work) gui).camMan);
	}

	private String cameraName(){
		// Uses the first device in JMF's registry.
		return ((CaptureDeviceInfo) CaptureDeviceManager.getDeviceList(null).get(0)).getName();
	}

	private JMenuItem item(int menu, String text){
		JMenu m = gui.getJMenuBar().getMenu(menu);
		for(int i = 0; i<m.getItemCount(); i++){
			// JMenu.getItem gives null for a component that is not a menu item, such as a
			// separator, so those entries are skipped.
			if(m.getItem(i)!=null && m.getItem(i).getText().contains(text)) return m.getItem(i);
		}
		throw new AssertionError("No item "+text);
	}

	private void click(JMenuItem item) throws Exception {
		SwingUtilities.invokeAndWait(() -> item.doClick());
	}

	private List<Integer> snapshot() throws Exception {
		Thread.sleep(300);
		// The captured area is the player's position on screen with its preferred size, not its
		// actual size.
		Rectangle r = new Rectangle(gui.camMan.getPlayer().getLocationOnScreen(), gui.camMan.getPlayer().getPreferredSize());
		int[] pixels = new Robot().createScreenCapture(r).getRGB(0, 0, r.width, r.height, null, 0, r.width);
		List<Integer> list = new ArrayList<Integer>();
		for(int p : pixels) list.add(p);
		return list;
	}

	private List<File> savedImages(){
		List<File> saved = new ArrayList<File>();
		for(File f : new File("/tmp").listFiles()){
			// Keeps only jpg files named camview-* whose modification time is at or after start.
			if(f.getName().startsWith("camview-") && f.getName().endsWith(".jpg") && f.lastModified()>=start) saved.add(f);
		}
		return saved;
	}
}
