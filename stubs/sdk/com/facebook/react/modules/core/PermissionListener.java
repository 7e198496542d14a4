// Stand-in for React Native's PermissionListener, which the served react-native 0.20.1 lacks.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
