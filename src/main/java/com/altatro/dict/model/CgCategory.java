package com.altatro.dict.model;

/**
 * One conjugation category; JniApi.getCgCategoryList fills the list of these.
 */
public class CgCategory {
}
