// Stand-in for the fax SDK's COM object CFXCOM.Connection (Windows only): it does its own work here
// and asks the fax server stand-in, FaxServer, for the rest.
package CFXCOM;

import java.io.File;

public class Connection {

	public String GetSDKPath() {
		return new File("stubs/sdk").getAbsolutePath() + File.separator;
	}
}
