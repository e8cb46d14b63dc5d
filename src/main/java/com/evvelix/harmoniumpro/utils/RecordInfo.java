/*
 * Pairs a recording name with its playing state.
 */
package com.evvelix.harmoniumpro.utils;

public class RecordInfo {
    public String name;
    public boolean isPlay = false;

}
