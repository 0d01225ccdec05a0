/*
 * Stand-in camera: these machines have no webcam, so this JMF capture source takes its place.
 * It offers RGB 24-bit at three sizes and, once started, pushes about 15 frames a second of a
 * moving picture computed from the frame number and each pixel's position. JMF finds it for
 * the protocol "standincam" once standin.RegisterCamera has registered it.
 */
package standin.media.protocol.standincam;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource implements CaptureDevice {

	public static final String NAME = "v4l:Stand-in Camera:0";
	public static final MediaLocator LOCATOR = new MediaLocator("standincam://0");
	public static final Format[] FORMATS = {rgb(176, 144), rgb(352, 288), rgb(640, 480)};

	private Format format = FORMATS[1];
	private final Stream stream = new Stream();
	private final Control control = new Control();
	private Thread pusher;
	private int frame;

	private static Format rgb(int width, int height){
		return new RGBFormat(new Dimension(width, height), width*height*3, Format.byteArray, 15f, 24,
				3, 2, 1, 3, width*3, Format.FALSE, Format.NOT_SPECIFIED);
	}

	public CaptureDeviceInfo getCaptureDeviceInfo(){
		return new CaptureDeviceInfo(NAME, LOCATOR, FORMATS);
	}

	public FormatControl[] getFormatControls(){
		return new FormatControl[]{control};
	}

	public PushBufferStream[] getStreams(){
		return new PushBufferStream[]{stream};
	}

	public String getContentType(){
		return ContentDescriptor.RAW;
	}

	public void connect() throws IOException {}

	public void disconnect(){
		stop();
	}

	public synchronized void start(){
		if(pusher==null){
			pusher = new Thread(stream, "Stand-in camera");
			pusher.setDaemon(true);
			pusher.start();
		}
	}

	public synchronized void stop(){
		pusher = null;
	}

	public Time getDuration(){
		return DURATION_UNKNOWN;
	}

	public Object[] getControls(){
		return new Object[]{control};
	}

	public Object getControl(String type){
		return type.equals(FormatControl.class.getName()) ? control : null;
	}

	private class Control implements FormatControl {

		public Format getFormat(){
			return format;
		}

		public Format setFormat(Format wanted){
			for(int i = 0; i<FORMATS.length; i++){
				if(FORMATS[i].matches(wanted)){
					format = FORMATS[i];
					return format;
				}
			}
			return null;
		}

		public Format[] getSupportedFormats(){
			return FORMATS;
		}

		public boolean isEnabled(){
			return true;
		}

		/**
		 * Enabling is ignored and isEnabled always gives true, unlike a JMF FormatControl, whose
		 * setEnabled turns the track on or off.
		 */
		public void setEnabled(boolean enabled){}

		public Component getControlComponent(){
			return null;
		}
	}

	private class Stream implements PushBufferStream, Runnable {

		private BufferTransferHandler handler;

		public void run(){
			while(pusher==Thread.currentThread()){
				try {
					Thread.sleep(66);
				} catch (InterruptedException e) {
					return;
				}
				frame++;
				BufferTransferHandler h = handler;
				if(h!=null) h.transferData(this);
			}
		}

		public void read(Buffer buffer){
			Dimension size = ((RGBFormat) format).getSize();
			byte[] data = new byte[size.width*size.height*3];
			int i = 0;
			for(int y = 0; y<size.height; y++){
				for(int x = 0; x<size.width; x++){
					data[i++] = (byte) (x+4*frame);
					data[i++] = (byte) (y+2*frame);
					data[i++] = (byte) ((x^y)+frame);
				}
			}
			buffer.setFormat(format);
			buffer.setData(data);
			buffer.setOffset(0);
			buffer.setLength(data.length);
			buffer.setSequenceNumber(frame);
			buffer.setTimeStamp(System.currentTimeMillis()*1000000L);
			buffer.setFlags(Buffer.FLAG_KEY_FRAME|Buffer.FLAG_LIVE_DATA|Buffer.FLAG_SYSTEM_TIME);
		}

		public Format getFormat(){
			return format;
		}

		public void setTransferHandler(BufferTransferHandler transferHandler){
			handler = transferHandler;
		}

		public boolean willReadBlock(){
			return false;
		}

		public ContentDescriptor getContentDescriptor(){
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength(){
			return LENGTH_UNKNOWN;
		}

		public boolean endOfStream(){
			return false;
		}

		public Object[] getControls(){
			return new Object[0];
		}

		public Object getControl(String type){
			return null;
		}
	}
}
