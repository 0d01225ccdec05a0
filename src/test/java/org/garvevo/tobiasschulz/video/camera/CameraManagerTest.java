/*
 * Registers a made-up device in JMF's CaptureDeviceManager with two RGB formats at 320x240 and one
 * YUV format at 160x120. It then builds a CameraManager and checks its camera list, its mode list
 * and the sizes it gives for that device. The device is removed in finally, so it stays out of the
 * registry even when an assertion fails.
 */
package org.garvevo.tobiasschulz.video.camera;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.format.RGBFormat;
import javax.media.format.YUVFormat;
import javax.swing.JFrame;

import org.junit.Test;

public class CameraManagerTest {

	@Test
	public void aCameraIsListedOnceForEachModeAndOnceForEachSize(){
		Dimension big = new Dimension(320, 240), small = new Dimension(160, 120);
		Format[] formats = {new RGBFormat(big, -1, Format.byteArray, 15f, 24, 3, 2, 1, 3, -1, 0, -1),
				new RGBFormat(big, -1, Format.intArray, 15f, 32, 0xff0000, 0xff00, 0xff, 1, -1, 0, -1),
				new YUVFormat(small, -1, Format.byteArray, 15f, YUVFormat.YUV_420, -1, -1, -1, -1, -1)};
		CaptureDeviceInfo device = new CaptureDeviceInfo("v4l:Test Camera:1", new MediaLocator("test://1"), formats);
		CaptureDeviceManager.addDevice(device);
		try {
			CameraManager camMan = new CameraManager(new JFrame());
			Vector cameras = camMan.getAllCameras();
			Vector modes = camMan.getAllCameraModes();
			// cameras and modes are read as parallel lists: the first entry for the device must be
			// RGB, and its last must be YUV.
			assertEquals("RGB", modes.get(cameras.indexOf(device.getName())));
			assertEquals("YUV", modes.get(cameras.lastIndexOf(device.getName())));
			List<Dimension> sizes = new ArrayList<Dimension>(Arrays.asList(camMan.getAllCameraFormatDimensions(device.getName())));
			// Removes every null slot from the size array before comparing.
			sizes.removeAll(Arrays.asList((Dimension) null));
			// The size 320x240 must appear once, although two formats have it, and before 160x120.
			assertEquals(Arrays.asList(big, small), sizes);
		} finally {
			CaptureDeviceManager.removeDevice(device);
		}
	}
}
