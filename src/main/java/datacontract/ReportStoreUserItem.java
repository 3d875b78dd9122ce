/*
 * One report row: id, name, start, end and sync times, and a duration.
 */
package datacontract;

public class ReportStoreUserItem {

    public String id;
    public String name;
    public String startTime;
    public String endTime;
    public String syncTime;
    public double duration;
}
