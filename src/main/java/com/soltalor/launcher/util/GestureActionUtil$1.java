package com.soltalor.launcher.util;

import com.soltalor.launcher.Launcher;

import java.lang.reflect.Method;

/**
 * Calls StatusBarManager.expand() by reflection on the launcher's status bar service. A null
 * service makes run a no-op.
 */
class GestureActionUtil$1 implements Runnable {
   Launcher launcher;

   @Override
   public void run() {
      Object object = this.launcher.getSystemService("statusbar");

      try {
         Class cls = Class.forName("android.app.StatusBarManager");
         if (object != null) {
            Method expand = cls.getDeclaredMethod("expand");
            expand.invoke(object);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
