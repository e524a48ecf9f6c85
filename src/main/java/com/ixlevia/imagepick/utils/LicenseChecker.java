/*
 * Decrypts a license file with an RSA public key built into the code and checks its
 * semicolon-separated Name=Value entries against values expected for this app. checkLicense builds
 * the expected map (a fixed company, a fixed customer and the package name), runs validate and
 * stores the outcome in a static flag that isValid reads back. decryLisence and validate follow
 * the same path: toObject rebuilds the key from its Base64 serialized form, FileUtil loads the
 * file, and handleData decrypts it in mode 0.
 */
package com.ixlevia.imagepick.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.Key;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

public class LicenseChecker
{
   /**
    * Set only by checkLicense, so it stays false until a check has run, and it is shared by every
    * caller in the process.
    */
   private static boolean isValid = false;
   
   /**
    * Returns the decrypted file as UTF-8 text, or null when loading, key rebuilding or decryption
    * throws, because the empty catch swallows every exception.
    */
   public static String decryLisence(String path)
   {
      String decResult = null;
      try
      {
         // Base64 text of a Java-serialized key; toObject rebuilds it and the cast requires it to
         // be an RSA public key.
         String pubBase = "rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEArrnd9lT+RDmQIHYvzayLV5EJ77MEmt9yon5auvVnh0mYdzWnTx9KmogEVr9l+z9XwS49LUcJPXWzR+QEFbsdixr6l2tP9CdQzo5MTucTNLAmOYpoGLc5njDGKMOvU+f+evknIBz+l8qAPuEQe/61hI2BjBMqH+VZPgLhtlDwB7sCAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=";
         byte[] keyBytes = Base64Utils.decode(pubBase);
         RSAPublicKey pubkey = (RSAPublicKey) toObject(keyBytes);

         String enc = "UTF-8";

         byte[] result = FileUtil.load(path);
         
         // Mode 0 selects decryption; the whole file goes through a single doFinal call.
         byte[] deresult = handleData(pubkey, result, 0);

         decResult = new String(deresult,enc);
         

      }
      catch (Exception e)
      {
      }
      return decResult;
   }

   public static boolean isValid()
   {
      return isValid;
   }

   public static boolean checkLicense(Context ctx,String licPath)
   {
      // Every license entry other than Expire, Issued, UnsignedFeature and AppId must equal the
      // value stored here under the same name.
      Map<String, String> map = new HashMap<String, String>();
      map.put("Company", "micropattern");
      map.put("Customer","BASELINE"); 
      if(ctx==null)
      {
         LogUtil.w("License", "check lc ctx null");
      }
      else if(ctx.getPackageName()==null)
      {
         LogUtil.w("License", "etPackageNa null");
      }
      
      // The package name is matched against the license's comma-separated AppId list in validate.
      map.put("AppId", ctx.getPackageName()); // Android中需要这个appid
      
      String s =""+ctx.getFilesDir();
      boolean result = validate(licPath, map);
      LogUtil.w("License", "license result="+result);
      // Kept so later callers can ask isValid without decrypting the file again.
      isValid = result;
      
      return result;
   }

   // 将字节数组反序列化为对象
   public static Object toObject(byte[] bytes)
   {
      Object obj = null;
      try
      {
         // Reads exactly one object; on IOException or ClassNotFoundException the trace is printed
         // and null is returned.
         ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
         ObjectInputStream ois = new ObjectInputStream(bis);
         obj = ois.readObject();
         ois.close();
         bis.close();
      }
      catch (IOException ex)
      {
         ex.printStackTrace();
      }
      catch (ClassNotFoundException ex)
      {
         ex.printStackTrace();
      }
      return obj;
   }

   /**
    * Returns true only when every entry passes; the first failing entry returns false at once, and
    * any exception (missing file, failed decryption, an entry without '=') ends in the catch and
    * returns false.
    */
   public static boolean validate(String licenseFile, Map<String, String> map)
   {
      boolean result = false;
      
      LogUtil.w("License", "License licenseFile="+licenseFile+",map.pakage="+map.get("AppId"));

      try
      {

         String pubBase = "rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEArrnd9lT+RDmQIHYvzayLV5EJ77MEmt9yon5auvVnh0mYdzWnTx9KmogEVr9l+z9XwS49LUcJPXWzR+QEFbsdixr6l2tP9CdQzo5MTucTNLAmOYpoGLc5njDGKMOvU+f+evknIBz+l8qAPuEQe/61hI2BjBMqH+VZPgLhtlDwB7sCAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=";
         byte[] keyBytes = Base64Utils.decode(pubBase);
         RSAPublicKey pubkey = (RSAPublicKey) toObject(keyBytes);

         String enc = "UTF-8";

         byte[] result2 = FileUtil.load(licenseFile);
         byte[] deresult2 = handleData(pubkey, result2, 0);

         String decResult = new String(deresult2,enc);
         
         // 通过解密后的分号分割
         String[] arrRes = decResult.split(";");
         // 循环读取信息
         for (int i = 0; i < arrRes.length; i++)
         {
            String featureItem = arrRes[i];// 每项信息，Company=xxxx
            // 出来一项信息，按=分割
            String[] arrFeature = featureItem.split("=");
            String featureName = arrFeature[0]; // "Company"
            String featureValue = arrFeature[1]; // "Company value"
            // Null when the license names an entry absent from the map, which fails the last
            // branch.
            String value = map.get(featureName);
            // 校验
            if ("Expire".equals(featureName))
            {
               // 当前系统时间
               Date date = new Date();
               // 解密后信息 Expire=yyyy-MM-dd HH:mm:ss
               Date notafter = stringToDate(featureValue.toString());
               // Equal times still pass; if stringToDate returned null, getTime throws and the
               // catch turns that into false.
               if (date.getTime() > notafter.getTime())
               {
                  return false;
               }
            }
            else if ("Issued".equals(featureName))
            {
            }
            else if ("UnsignedFeature".equals(featureName))
            {
            }
            else if("AppId".equals(featureName))
            {
               // Exact match against one list item: "a.b,c.d" accepts "c.d" but not "c"; a null
               // package name never matches, so hasValue stays false.
               String[] arrFeatureName = featureValue.split(",");
               boolean hasValue = false;
               for(int k = 0;k < arrFeatureName.length;k++)
               {
                  if(arrFeatureName[k].equals(value))
                  {
                     hasValue = true;
                     break;
                  }
               }
               
               if (value == null || value.length() <= 0 || !hasValue)
               {
                  return false;
               }
            }
            else
            {
               if (value == null || value.length() <= 0 || !value.equals(featureValue))
               {
                  return false;
               }
            }
         }
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      // Reached only through the catch, since the try returns on every other path.
      return result;

   }

   /** 加密(1)或解密(0) */
   public static byte[] handleData(Key k, byte[] data, int encrypt) throws Exception
   {
      // Returns null for a null key or for a mode other than 1 or 0; a new cipher is created on
      // each call.
      if (k != null)
      {
         Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
         if (encrypt == 1)
         {// 加密
            cipher.init(Cipher.ENCRYPT_MODE, k);
            return cipher.doFinal(data);
         }
         else if (encrypt == 0)
         {
            cipher.init(Cipher.DECRYPT_MODE, k);// 解密
            return cipher.doFinal(data);
         }
         else
         {
            System.out.println("\u9359\u509b\u669f\u8e47\u5474\u300f\u6d93\ufffd 1 \u9354\u72b2\u7611 0\u7459\uff45\u7611");
         }
      }
      return null;
   }

   public static Date stringToDate(String dateStr)
   {
      // Locale.US keeps parsing independent of the device locale; an unparsable string gives null
      // after the trace is printed.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      Date date = null;
      try
      {
         date = sdf.parse(dateStr);
      }
      catch (ParseException e)
      {
         e.printStackTrace();
      }
      return date;
   }
}
