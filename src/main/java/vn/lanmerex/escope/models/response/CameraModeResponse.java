/*
 * Wraps one response string, null until setResponse is called.
 */
package vn.lanmerex.escope.models.response;

public class CameraModeResponse {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
