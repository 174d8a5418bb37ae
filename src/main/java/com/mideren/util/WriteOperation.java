package com.mideren.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation for write operation code.
 * Write operation are operation that modify the state of an object.
 * Write operations may only be invoked in read/write transactions.
 */
@Retention( RetentionPolicy.RUNTIME )
public @interface WriteOperation {};
