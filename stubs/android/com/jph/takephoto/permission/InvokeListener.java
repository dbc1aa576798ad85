// Part of the stand-in for TakePhoto (com.jph.takephoto): asked before a permission-needing method runs.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
