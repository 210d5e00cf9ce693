/*
 * Receives ECREvent notices about whether a receipt was printed.
 */
package norsatro.ecr;

import java.util.EventListener;

public interface ECRListener extends EventListener {
  public void onEvent(ECREvent e);
}
