/*
 * Int constants for a send's state, kept only in the source and not at runtime.
 */
package app.massdata.listener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SendStatus {
    int NONE = -1;
    int IDLE = 0;
    int SENDING = 1;
    int SUCCESS = 2;
    int FAILURE = 3;
}
