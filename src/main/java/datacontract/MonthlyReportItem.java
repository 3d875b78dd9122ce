/*
 * Groups per-store user report rows under one month value.
 */
package datacontract;

import java.util.ArrayList;

public class MonthlyReportItem {

    public String month;
    public ArrayList<ReportStoreUserItem> storeUserList;
}
