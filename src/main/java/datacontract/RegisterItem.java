/*
 * Holds an email and device details for registration; the two-argument constructor leaves
 * deviceModel null.
 */
package datacontract;

public class RegisterItem {
    public String email;
    public String deviceId;
    public String deviceModel;

    /**
     * Leaves every field null so callers can assign them directly.
     */
    public RegisterItem() {
    }

    public RegisterItem(String email, String deviceId) {
        this.email = email;
        this.deviceId = deviceId;
    }

    public RegisterItem(String email, String deviceId, String deviceModel) {
        this.email = email;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
    }

}
