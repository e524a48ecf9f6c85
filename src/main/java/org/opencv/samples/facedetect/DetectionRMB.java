/*
 * Java bridge to the native library wms_guanzi, loaded once when the class initializes. init asks
 * the native side to load its model from the app's files directory and keeps the returned handle
 * in cSelf. Each recognition wrapper passes that handle on, and returns -1 or null instead while
 * no handle is held. free releases the handle and resets it to 0, so init can load again.
 * authority goes to native code without needing the handle, so init must come before recognition
 * and free after it.
 */
package org.opencv.samples.facedetect;

import android.content.Context;

import com.ixlevia.imagepick.utils.LogUtil;

public class DetectionRMB
{
   // 这里的_self是C++那边传过来的，也就是C++返回的
   private native static long Load(String modelPath);

   private native static int MoneyRec(long _self, byte[] imgdata, int imgLength, 
         int imgFormat, boolean interpType, int imgWidth, 
         int imgHeight, int cutLeft, int cutTop,
         int cutRight, int cutBottom, String strResult, byte[] strResuIma);

   private native static String MoneyRecMuti(long _self, byte[] imgdata, int imgLength, 
         int imgFormat, boolean interpType, int imgWidth, 
         int imgHeight, int cutLeft, int cutTop,
         int cutRight, int cutBottom,  double scale,String strResult,int threadNum );
   
   private native static String MoneyRecMutiRightSide(long _self, byte[] imgdata, int imgLength, 
         int imgFormat, boolean interpType, int imgWidth, 
         int imgHeight, int cutLeft, int cutTop,
         int cutRight, int cutBottom,  double sca,String strResult,int threadNum );

   private native static String MoneyRecByPath(long _self, String filePath);

   private native static void Free(long _self);
   private native static int NativeAuthority(String licenePathString, Context ctx);
   
   /**
    * Native handle shared by every static method here; 0 means nothing is loaded.
    */
   private static long cSelf = 0;
   static
   { 
      // Runs on first use of the class; if the library cannot be found, loadLibrary throws
      // UnsatisfiedLinkError.
      System.loadLibrary("wms_guanzi");
   }

   public static int authority(String licenePathString, Context ctx)
   {
      // Does not need init; the arguments go straight to native code.
      return NativeAuthority(licenePathString, ctx);
   }

   public static void init(Context ctx)
   {
      // Loads only once: later calls are ignored while a handle is held, but a 0 returned by Load
      // lets the next call try again.
      if (cSelf == 0)
      {
         // Passed with a trailing slash.
         String path = ctx.getFilesDir() + "/";
         LogUtil.w("DetectionRMB", "path=" + path);
         cSelf = Load(path);
         LogUtil.d("TAG", "cSelf = " + cSelf + ",path = " + path);
      }
   }

   public static int moneyRec(byte []imgdata,int imgLength, 
      int imgFormat, boolean interpType, int imgWidth, 
      int imgHeight, int cutLeft, int cutTop,
      int cutRight, int cutBottom, String path, byte []strResuIma)
   { 
      // -1 marks the uninitialized case; any other value comes from native code.
      if (cSelf != 0)
      {
         return MoneyRec(cSelf, imgdata, imgLength, imgFormat, interpType, imgWidth
               , imgHeight, cutLeft, cutTop, cutRight, cutBottom, path, strResuIma);
      }
      else
      { 
         return -1;
      }
   }
   
   
   public static String moneyRecMuti(byte []imgdata,int imgLength, 
         int imgFormat, boolean interpType, int imgWidth, 
         int imgHeight, int cutLeft, int cutTop,
         int cutRight, int cutBottom,  double scale,String path, int threadNum)
      { 
         // null marks the uninitialized case here as well.
         if (cSelf != 0)
         {
            return MoneyRecMuti(cSelf, imgdata, imgLength, imgFormat, interpType, imgWidth
                  , imgHeight, cutLeft, cutTop, cutRight, cutBottom, scale, path, threadNum);
         }
         else
         { 
            return null;
         }
      }
   
   public static String MoneyRecMutiRightSide(byte []imgdata,int imgLength, 
         int imgFormat, boolean interpType, int imgWidth, 
         int imgHeight, int cutLeft, int cutTop,
         int cutRight, int cutBottom,  double sca,String path, int threadNum)
      { 
         if (cSelf != 0)
         {
            // The leading long argument makes this call resolve to the private native method
            // rather than this public method of the same name.
            return MoneyRecMutiRightSide(cSelf, imgdata, imgLength, imgFormat, interpType, imgWidth
                  , imgHeight, cutLeft, cutTop, cutRight, cutBottom, sca, path, threadNum);
         }
         else
         { 
            return null;
         }
      }
   
   public static String moneyRecByPath(String filePath)
   { 
      if (cSelf != 0)
      {
         return MoneyRecByPath(cSelf, filePath);
      }
      else
      { 
         return null;
      }
   }

   public static void free()
   {
      if (cSelf != 0)
      {
         // Reset to 0 so the wrappers stop passing the released handle and init can load a new
         // one.
         Free(cSelf);
         cSelf = 0;
      }
   }

}
