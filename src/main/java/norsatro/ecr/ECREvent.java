/*
 * Event passed to ECRListener, carrying the source AbstractECR and a PRINTED or NOT_PRINTED id.
 */
package norsatro.ecr;

import java.util.EventObject;

public class ECREvent extends EventObject{
  public static final int PRINTED = 0;
  public static final int NOT_PRINTED = 1;
  int eventId;
  public ECREvent(AbstractECR ecr, int id) {
    super(ecr);
    eventId = id;
  }
  public int getId() {
    return eventId;
  }
}
