package com.raldedor.serverutility;

/**
 * Callback interface with one method that receives a car address string.
 */
public interface Open {
    public void open(String carAddress);
}
