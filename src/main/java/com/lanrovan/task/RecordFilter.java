/*
 * Decides whether a task, given its parse result, is accepted.
 */
package com.lanrovan.task;

public interface RecordFilter {

    boolean accept(Task task, ParseResult result);

}
