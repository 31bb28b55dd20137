// Stand-in for the com.gprinter printer SDK's PortParameters: a bean for one printer port (type 2 USB,
// 3 network, 4 Bluetooth). The String values start as "" (callers compare them with "").
package com.gprinter.io;

public class PortParameters {

	private int portType;
	private int portNumber;
	private boolean portOpenState;
	private String usbDeviceName = "";
	private String ipAddr = "";
	private String bluetoothAddr = "";

	public int getPortType() {
		return portType;
	}

	public void setPortType(int portType) {
		this.portType = portType;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean getPortOpenState() {
		return portOpenState;
	}

	public void setPortOpenState(boolean portOpenState) {
		this.portOpenState = portOpenState;
	}

	public String getUsbDeviceName() {
		return usbDeviceName;
	}

	public void setUsbDeviceName(String usbDeviceName) {
		this.usbDeviceName = usbDeviceName;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public String getBluetoothAddr() {
		return bluetoothAddr;
	}
}
