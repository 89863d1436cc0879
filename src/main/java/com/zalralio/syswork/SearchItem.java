/*
 * Declares a getter for a history filter string and a search method that takes text.
 */
package com.zalralio.syswork;

public interface SearchItem {
    public String getHistoryFilter();

    public void searchFromList(String info);
}
