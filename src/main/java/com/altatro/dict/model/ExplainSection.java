package com.altatro.dict.model;

/**
 * One section of an explanation page; the native lookups fill the lists of these.
 */
public class ExplainSection {
}
