/*
 * Callback for a text message or for a tagged work item.
 */
package app.listener2;

public interface TextListener {
  void onMessage(String message);

  void onDetail(String tag, WorkItem workItem);
}
