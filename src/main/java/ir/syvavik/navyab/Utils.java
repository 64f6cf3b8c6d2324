package ir.syvavik.navyab;

import java.net.NetworkInterface;

public class Utils {

	/**
	 * The hardware address of the named interface as AA:BB:CC:DD:EE:FF, or "" when the
	 * interface or its address is missing.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			NetworkInterface intf = NetworkInterface.getByName(interfaceName);
			byte[] mac = intf == null ? null : intf.getHardwareAddress();
			if (mac == null)
				return "";
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < mac.length; i++)
				buf.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
			return buf.toString();
		} catch (Exception ex) {
			return "";
		}
	}
}
