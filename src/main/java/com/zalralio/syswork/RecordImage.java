/*
 * Holds one list position, set by the constructor and kept in a public field.
 */
package com.zalralio.syswork;

public class RecordImage {
    public RecordImage(int position){
        this.position=position;
    }
    public int position;
}
