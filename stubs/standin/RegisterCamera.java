/*
 * Registers the stand-in camera with JMF, as JMF's registry tool does for a real webcam: puts the
 * prefix "standin" on the protocol prefix list and the camera into the capture device registry,
 * and commits both to jmf.properties in a directory on the class path. The build runs it.
 */
package standin;

import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.PackageManager;

import standin.media.protocol.standincam.DataSource;

public class RegisterCamera {

	public static void main(String[] args) throws Exception {
		Vector prefixes = PackageManager.getProtocolPrefixList();
		if(!prefixes.contains("standin")){
			prefixes.add("standin");
			PackageManager.setProtocolPrefixList(prefixes);
			PackageManager.commitProtocolPrefixList();
		}
		CaptureDeviceInfo camera = new DataSource().getCaptureDeviceInfo();
		CaptureDeviceManager.removeDevice(camera);
		CaptureDeviceManager.addDevice(camera);
		CaptureDeviceManager.commit();
		System.out.println("Registered "+camera.getName()+" with JMF");
		System.exit(0);
	}
}
