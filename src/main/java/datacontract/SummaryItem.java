/*
 * Per-id totals: summed duration, visit count and average duration.
 */
package datacontract;

public class SummaryItem {

    public String id;
    public String name;
    public double totalDuration;
    public int visitCount;
    public double averageDuration;
}
