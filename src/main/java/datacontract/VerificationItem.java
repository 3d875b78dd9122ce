package datacontract;

public class VerificationItem {

    public String email;
    public String verificationCode;
    public String deviceId;

    /**
     * The only constructor; all three values must be supplied together.
     */
    public VerificationItem(String email, String verificationCode, String deviceId) {
        this.email = email;
        this.verificationCode = verificationCode;
        this.deviceId = deviceId;
    }
}
