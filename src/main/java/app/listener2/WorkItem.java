/*
 * A unit of background work, handed with its tag to TextListener.onDetail.
 */
package app.listener2;

public class WorkItem {
}
