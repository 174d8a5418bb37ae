package com.mideren.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation used to mark a private variable that was made package protected in order to avoid the creation of a synthetic accessor.
 */
@Retention( RetentionPolicy.SOURCE )
public @interface PrivateRemovedToAvoidSyntheticAccessor {};
