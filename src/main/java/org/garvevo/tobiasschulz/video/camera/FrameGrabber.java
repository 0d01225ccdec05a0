package org.garvevo.tobiasschulz.video.camera;

import java.awt.Dimension;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.swing.JFrame;

/**
 * Opens the capture device with the given name as a DataSource, set to the format of the given
 * size (and depth, where the format has one).
 */
public class FrameGrabber {

	private DataSource source;

	public FrameGrabber(String camName, Dimension dim, int depth, JFrame f, boolean isVerbose){
		CaptureDeviceInfo device = CaptureDeviceManager.getDevice(camName);
		try {
			source = Manager.createDataSource(device.getLocator());
		} catch (Exception e) {
			throw new RuntimeException("Camera \""+camName+"\" cannot be opened", e);
		}
		Format[] formats = device.getFormats();
		// Every matching format is set in turn, so the last match in the device's list is the one
		// kept. With no match, the source keeps the device's own format.
		for(int i = 0; i<formats.length; i++){
			VideoFormat format = (VideoFormat) formats[i];
			// Depth filters only RGB formats. YUV and other formats match on size alone.
			if(dim.equals(format.getSize()) && (!(format instanceof RGBFormat) || ((RGBFormat) format).getBitsPerPixel()==depth)){
				((CaptureDevice) source).getFormatControls()[0].setFormat(format);
				if(isVerbose){
					System.out.println("!--- Camera-Format: "+format);
				}
			}
		}
	}

	/**
	 * @return The camera's DataSource, set to the chosen format
	 */
	public DataSource getFormattedSource(){
		return source;
	}
}
