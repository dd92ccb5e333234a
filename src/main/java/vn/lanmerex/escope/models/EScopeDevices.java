/*
 * Plain holder pairing an address string with a device name; both start null and are set through
 * the setters with no checks.
 */
package vn.lanmerex.escope.models;

public class EScopeDevices {
    private String ipAddress;
    private String devicesName;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDevicesName() {
        return devicesName;
    }

    public void setDevicesName(String devicesName) {
        this.devicesName = devicesName;
    }
}
