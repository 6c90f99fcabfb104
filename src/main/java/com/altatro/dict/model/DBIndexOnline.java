/*
 * Plain holder whose public fields Gson fills by matching the JSON keys of each search hit.
 */
package com.altatro.dict.model;

/**
 * One entry of an online search result, as the server's JSON names it (read with Gson).
 */
public class DBIndexOnline {
    public String value;
    public String label;
    public String recordid;
    public String recordtype;
    public String tag;
    public int cgformidx;
}
