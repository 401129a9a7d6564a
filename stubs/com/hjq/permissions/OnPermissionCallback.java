// Stands in for XXPermissions' OnPermissionCallback (com.github.getActivity:XXPermissions): the grant
// callback the app uses.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);
}
