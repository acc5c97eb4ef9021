/*
 * Callback interface that receives the id of a selected item.
 */
package com.lanreVex;

public interface SelectionCallback {

    public abstract void onSelected(long id);
}
