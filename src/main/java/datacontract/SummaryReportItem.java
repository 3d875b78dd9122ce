/*
 * Bundles summary rows for one month id.
 */
package datacontract;

import java.util.ArrayList;

public class SummaryReportItem {

    public String monthId;
    public ArrayList<SummaryItem> summaryList;
}
