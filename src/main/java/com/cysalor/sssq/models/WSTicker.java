/*
 * Holds ticker messages with an update marker string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSTicker extends DataObject{
    
    public String     updated;
    public List<TickerMessage> tickers;
}
