package com.mideren.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation for read operation code.
 * Read operation are operation that read the state of an object.
 * Read operations may only be invoked in read-only transactions.
 */
@Retention( RetentionPolicy.RUNTIME )
public @interface ReadOperation {};
