/*
 * Callback that receives a created object together with the Future that produced it.
 */
package com.mideren.bsnap.model;

import java.util.EventListener;
import java.util.concurrent.Future;

public interface ObjectCreatorListener<T> extends EventListener {

    void onObjectCreated(Future<T> source, T createdObject);

}
