/*
 * Stand-in for the permission library's PermissionFragment, which no registry serves: a plain
 * android.app.Fragment, through which a permission request reaches its activity.
 */
package com.hjq.permissions;

import android.app.Fragment;

public final class PermissionFragment extends Fragment {
}
