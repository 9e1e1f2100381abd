/*
 * Contract for meters that show a fill fraction from 0.0 to 1.0.
 */
package com.cysalor.sssq.customui;

public interface KickOffMeter
{
    /**
     *
     * @param percentage
     *            - 0.0 to 1.0
     */
    public void setMeter(float percentage);
}
