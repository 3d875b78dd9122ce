package datacontract;

public class UserItem {

    public String name;
    public String session;
    public String position;
    /**
     * A boxed Boolean, so null is possible and differs from false.
     */
    public Boolean isReportAvailable;

}
