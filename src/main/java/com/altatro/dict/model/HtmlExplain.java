/*
 * Result holder for one explanation lookup. Both lists start empty rather than null, so callers
 * can iterate them without a null check.
 */
package com.altatro.dict.model;

import com.altatro.dict.DicEntry;

import java.util.ArrayList;

/**
 * An explanation page: the html with its sections and per-dictionary entries. statusCode 1 means
 * a usable result, -1 the error page.
 */
public class HtmlExplain {
    public String word;
    public String html;
    public int statusCode;
    public ArrayList<ExplainSection> expSection = new ArrayList<ExplainSection>();
    public ArrayList<DicEntry> olnData = new ArrayList<DicEntry>();
}
