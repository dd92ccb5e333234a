/*
 * Holds an SSID, its password (empty by default, not null) and whether one is needed; setPassword
 * is overloaded, the String form setting the password and the boolean form the flag.
 */
package vn.lanmerex.escope.models.response;

public class WifiResponse {
    private String ssid;
    private String password = "";
    private boolean isPassword;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean isPassword) {
        this.isPassword = isPassword;
    }

    /**
     * The pass attribute of an ssid entry: "none" is an open network.
     */
    public boolean hasPassword(String pass) {
        // compareTo is 0 only for an exact, case-sensitive match.
        return pass.compareTo("none") != 0;
    }
}
