// Stand-in for the android_serialport_api library's SerialPortFinder (lists the serial devices of the
// machine). It lists the /dev entries that exist and look like serial ports (ttyS*, ttyUSB*,
// ttyACM*), then the paths named in the JVM system property "bypos.serial.ports" (separated by
// commas), so a run can offer plain files as ports. With none it returns an empty array.
package android_serialport_api;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortFinder {

	public String[] getAllDevicesPath() {
		List<String> paths = new ArrayList<String>();
		// The library reads /proc/tty/drivers rather than scanning /dev names.
		String[] names = new File("/dev").list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				if (name.startsWith("ttyS") || name.startsWith("ttyUSB") || name.startsWith("ttyACM")) {
					paths.add("/dev/" + name);
				}
			}
		}
		String extra = System.getProperty("bypos.serial.ports", "");
		for (String path : extra.split(",")) {
			if (path.trim().length() > 0) {
				paths.add(path.trim());
			}
		}
		return paths.toArray(new String[paths.size()]);
	}
}
