// Part of the stand-in for TakePhoto (com.jph.takephoto): marks the TakePhoto methods that need the
// storage permissions before they run (checked by TakePhotoInvocationHandler).
package com.jph.takephoto.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TPermission {
}
