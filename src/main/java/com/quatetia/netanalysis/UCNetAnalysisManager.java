package com.quatetia.netanalysis;

/**
 * Network analysis state shared by the ping reports.
 */
public class UCNetAnalysisManager {

    /**
     * The index written into each ping report.
     */
    public static int index;
}
