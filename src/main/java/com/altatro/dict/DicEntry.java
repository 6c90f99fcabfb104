package com.altatro.dict;

/**
 * One dictionary's part of an explanation; the native lookups fill the lists of these.
 */
public class DicEntry {
}
