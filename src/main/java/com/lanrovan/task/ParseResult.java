/*
 * Mutable outcome of a parse: enabled starts true, remark empty, count zero and dirty false, while
 * version is left at zero.
 */
package com.lanrovan.task;

public final class ParseResult {

    public boolean enabled;
    public String remark;
    public int count;

    public long version;
    public boolean dirty;

    public ParseResult() {
        enabled = true;
        remark = "";
        count = 0;
        dirty = false;
    }

}
