/*
 * Static helpers for a river-management client: image decoding, scaling and JPEG/Base64
 * conversion, mapping event status codes to Chinese labels, a fixed affine coordinate transform
 * and its inverse, duration and distance formatting, MD5 and UUID strings, recursive file
 * deletion, and blocking HTTP GET/POST calls. The HTTP helpers attach the logged-in user's
 * Access-Token from ApplicationEx and return the literal "failure" when a request fails. Apart
 * from the getBitmap(View) instance method, every method is static and works only on its
 * arguments, the class constants and the shared application instance. The network methods block
 * the calling thread until the response has been read or a timeout occurs.
 */
package com.zenritro.hezz2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.zenritro.hezz2.base.ApplicationEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds no mutable state except the public executorService, a fixed pool of two threads shared by
 * callers: at most two submitted tasks run at once and the rest wait in its queue.
 */
public class ToolUtil {
    //坐标转换参数
    private static final double coeffXX = 0.9954959409078583;
    /**
     * Coefficients of one affine map: setXY and setStringXY compute x' = XX*x + XY*y + offsetX and
     * y' = YX*x + YY*y + offsetY, and getXY solves the same map in reverse.
     */
    private static final double coeffXY = -0.00006623147055506706;
    private static final double offsetX = 0.5431370735168457;
    private static final double coeffYX = 0.00020702838082797825;
    private static final double coeffYY = 1.0009553015697747;
    private static final double offsetY = -0.053742580115795135;
    //时间单位
    private final static long Time_Second = 1000;
    /**
     * Each unit is built from the one before it in milliseconds, so a month is a fixed 30 days and
     * a year is 360 days.
     */
    private final static long Time_Minute = Time_Second * 60;
    private final static long Time_Hour = Time_Minute * 60;
    private final static long Time_Day = Time_Hour * 24;
    private final static long Time_Month = Time_Day * 30;
    private final static long Time_Year = Time_Month * 12;
    //线程池
    public static ExecutorService executorService = Executors.newFixedThreadPool(2);


    //    替换\n
    public static String replaceString(String desc) {
        // Null input gives an empty string, so callers can pass the result straight into a view.
        if (desc == null) {
            return "";
        }

        // Both ASCII and full-width commas and semicolons are handled, plus the enumeration comma
        // and the full stop; a newline is added after each mark and the mark itself is kept.
        desc = desc.replace(",", ",\n");
        desc = desc.replace("，", "，\n");
        desc = desc.replace(";", ";\n");
        desc = desc.replace("；", "；\n");
        desc = desc.replace("、", "、\n");
        desc = desc.replace("。", "。\n");

        return desc;
    }

    //    简版事件状态信息
    public static String getStatusStr(String status) {
        // Null gives an empty string, while a code that matches no branch falls through to return
        // null, so callers must handle both.
        if (status == null) {
            return "";
        }
        // Matching is case-insensitive and uses contains, and the branches are tried in order: any
        // code that holds an "A" anywhere is labelled a problem report before any other test runs,
        // and "F" is tested before the Z codes.
        status = status.toUpperCase();

        if (status.contains("A")) {
            return "问题举报";
        } else if (status.contains("B4")) {
            return "镇级联络员待派单";
        } else if (status.contains("B3")) {
            return "区级联络员待派单";
        } else if (status.contains("B2")) {
            return "市级联络员待派单";
        } else if (status.contains("B1")) {
            return "省级联络员待派单";

        } else if (status.contains("E1")) {
            return "省级河长/助理待派单";
        } else if (status.contains("E2")) {
            return "市级河长/助理待派单";
        } else if (status.contains("E3")) {
            return "区级河长/助理待派单";
        } else if (status.contains("E4")) {
            return "镇级河长/助理待派单";
        } else if (status.contains("E5")) {
            return "村级河长/助理待派单";

        } else if (status.contains("H1")) {
            return "省级河长待确认";
        } else if (status.contains("H2")) {
            return "市级河长待确认";
        } else if (status.contains("H3")) {
            return "区级河长待确认";
        } else if (status.contains("H4")) {
            return "镇级河长待确认";

        } else if (status.contains("G4")) {
            return "工作人员反馈求助";
        } else if (status.contains("G3")) {
            return "镇级联络员反馈求助";
        } else if (status.contains("G2")) {
            return "区级联络员反馈求助";
        } else if (status.contains("G1")) {
            return "市级联络员反馈求助";

        } else if (status.contains("K5")) {
            return "工作人员反馈求助";
        } else if (status.contains("K4")) {
            return "镇级河长反馈求助";
        } else if (status.contains("K3")) {
            return "区级河长反馈求助";
        } else if (status.contains("K2")) {
            return "市级河长反馈求助";
        } else if (status.contains("K1")) {
            return "省级河长反馈求助";

        } else if (status.contains("F")) {
            return "工作人员待处理";

        } else if (status.contains("Z1")) {
            return "省级河长待确认结案";
        } else if (status.contains("Z2")) {
            return "市级河长待确认结案";
        } else if (status.contains("Z3")) {
            return "区级河长待确认结案";
        } else if (status.contains("Z4")) {
            return "镇级河长待确认结案";

        } else if (status.contains("X")) {
            return "销案";
        }
        return null;
    }

    //  河平台状态
    public static String getStatusStrX(String status) {
        // Uses the same ordered contains-matching as getStatusStr, but the labels drop the
        // "pending" wording and a few extra codes are recognised.
        if (status == null) {
            return "";
        }
        status = status.toUpperCase();

        if (status.contains("A")) {
            return "问题举报";
        } else if (status.contains("B4")) {
            return "镇级联络员派单";
        } else if (status.contains("B3")) {
            return "区级联络员派单";
        } else if (status.contains("B2")) {
            return "市级联络员派单";
        } else if (status.contains("B1")) {
            return "省级联络员派单";

        } else if (status.contains("E1")) {
            return "省级河长/助理派单";
        } else if (status.contains("E2")) {
            return "市级河长/助理派单";
        } else if (status.contains("E3")) {
            return "区级河长/助理派单";
        } else if (status.contains("E4")) {
            return "镇级河长/助理派单";
        } else if (status.contains("E5")) {
            return "村级河长/助理派单";

        } else if (status.contains("H1")) {
            return "省级河长确认";
        } else if (status.contains("H2")) {
            return "市级河长确认";
        } else if (status.contains("H3")) {
            return "区级河长确认";
        } else if (status.contains("H4")) {
            return "镇级河长确认";

        } else if (status.contains("G4")) {
            return "工作人员反馈求助";
        } else if (status.contains("G3")) {
            return "镇级联络员反馈求助";
        } else if (status.contains("G2")) {
            return "区级联络员反馈求助";
        } else if (status.contains("G1")) {
            return "市级联络员反馈求助";

        } else if (status.contains("K5")) {
            return "工作人员反馈求助";
        } else if (status.contains("K4")) {
            return "镇级河长反馈求助";
        } else if (status.contains("K3")) {
            return "区级河长反馈求助";
        } else if (status.contains("K2")) {
            return "市级河长反馈求助";
        } else if (status.contains("K1")) {
            return "省级河长反馈求助";

        } else if (status.contains("F")) {
            return "工作人员处理";

        } else if (status.contains("Z1")) {
            return "省级河长确认结案";
        } else if (status.contains("Z2")) {
            return "市级河长确认结案";
        } else if (status.contains("Z3")) {
            return "区级河长确认结案";
        } else if (status.contains("Z4")) {
            return "镇级河长确认结案";

        } else if (status.contains("Z")) {
            return "结案";
        } else if (status.contains("X")) {
            return "销案";
        } else if (status.contains("M3")) {
            return "区级河长/助理上报";
        }
        return null;
    }

    /**
     * 压缩bitmap
     */
    public static Bitmap getCompressBmp(Bitmap bmp) {
        Bitmap newBitmap;
        // Null input is returned as null before any compression is attempted.
        if (bmp == null) {
            return null;
        }
        int iSize = 200;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Measures the size the bitmap would have as a quality-100 JPEG, in whole kilobytes
        // (integer division).
        int length = baos.toByteArray().length / 1024;// 判断需要压缩的程度

        if (length > iSize) {
            // Scaling both sides by 1/sqrt(m) reduces the pixel area by a factor of m. For
            // example, an 800 KB encoding gives m = 4, so width and height are halved. The size of
            // the scaled result is not measured again.
            double m = (double) length / iSize;
            newBitmap = zoomImage(bmp, bmp.getWidth() / Math.sqrt(m),
                    bmp.getHeight() / Math.sqrt(m));
        } else {
            newBitmap = bmp;
        }

        return newBitmap;

    }

    /**
     * 缩放Bitmap满足控件大小
     *
     * @param bgimage    原始Bitmap
     * @param newWidth   需要改变的大小
     * @param newHeight
     *
     * @return Bitmap
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
            double newHeight) {

        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Separate factors for x and y, so the aspect ratio changes unless the two targets are in
        // proportion; createBitmap applies the matrix to the whole source with filtering on.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * 图片缩放
     *
     * @param path 地址
     */
    public static Bitmap getScaleBitmap(String path) {
        // When the path contains ".jpg.jpg", its last four characters are removed. A trailing
        // doubled extension such as "a.jpg.jpg" therefore becomes "a.jpg".
        if (path.contains(".jpg.jpg")) {
            path = path.substring(0, path.length() - 4);
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Requests a sample size of 4, so each side is about a quarter of the original and the
        // pixel count is about a sixteenth.
        opt.inSampleSize = 4;//缩放比例，原比例1/4
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * 图片等比例压缩
     *
     * @param imagePath 要压缩图片的路径
     *
     * @return 压缩后的bitmap
     */
    public static Bitmap compressImageFromFile(String imagePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight; no pixels are
        // decoded, so the bitmap returned here is not used.
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 设置高度为800f时，可以明显看到图片缩小了
        float ww = 480f;// 设置宽度为480f,可以明显看到图片缩小了
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Landscape images are limited by the 480 width and portrait images by the 800 height.
        // Square images match neither branch and keep be = 1. Example: 3000x2000 gives be =
        // (int)(3000/480) = 6.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Truncation in the division can never go below 1 here, because each branch runs only when
        // the side exceeds its limit; the guard keeps the sample size valid in any case.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
        bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
        return bitmap;
    }

    /**
     * 图片缩放
     *
     * @param path 地址
     */
    public static Bitmap getScaleHalfBitmap(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A sample size of 1 means the file is decoded at full resolution.
        opt.inSampleSize = 1;
        return  BitmapFactory.decodeFile(path, opt);
    }

    /**
     * 图片缩放
     * @param path 地址
     */
    public static Bitmap getScaleEightBitmap(String path) {
        if (path.contains(".jpg.jpg")) {
            path = path.substring(0, path.length() - 4);
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Strips the doubled extension in the same way as getScaleBitmap, then requests a sample
        // size of 6 per side.
        opt.inSampleSize = 6;//缩放比例
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * 获取bitmap
     *
     * @param path
     */
    public static Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (Exception e) {
            // Any exception from opening or decoding the stream, such as a missing file, leads to
            // a second attempt through getScaleBitmap. That method strips a doubled ".jpg" and
            // decodes at a quarter of the size.
            bitmap = getScaleBitmap(path);
        }
        return bitmap;
    }


    /**
     * Inverts setXY by solving the 2x2 linear system with Cramer's rule; coefficient is its
     * determinant. Non-numeric strings make parseDouble throw NumberFormatException.
     */
    public static double[] getXY(String x1, String y1) {
        double x = Double.parseDouble(x1);
        double y = Double.parseDouble(y1);
        // The determinant is close to 1 for these constants, so the division is well defined.
        double coefficient = coeffXX * coeffYY - coeffXY * coeffYX;
        double resX = ((coeffYY * x - coeffXY * y - coeffYY * offsetX + coeffXY * offsetY) / coefficient);
        double resY = ((coeffYX * x - coeffXX * y - coeffYX * offsetX + coeffXX * offsetY) / (-coefficient));
        return new double[]{resX, resY};
    }

    /**
     * Same forward map as setXY, but it parses its inputs from strings first.
     */
    public static double[] setStringXY(String x1, String y1) {
        double x = Double.parseDouble(x1);
        double y = Double.parseDouble(y1);
        double resX = (coeffXX * x + coeffXY * y + offsetX);
        double resY = (coeffYX * x + coeffYY * y + offsetY);
        return new double[]{resX, resY};
    }

    public static double[] setXY(double x, double y) {
        double resX = (coeffXX * x + coeffXY * y + offsetX);
        double resY = (coeffYX * x + coeffYY * y + offsetY);
        return new double[]{resX, resY};
    }

    /**
     * 设置bitmap转换字符串（图片压缩保证不超过200kb）
     *
     * @param bmp
     */
    public static String getImageBase64String(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        int length = baos.toByteArray().length / 1024;
        // The first pass repeats quality 100, then each pass lowers the quality by 10 until the
        // output is at most 200 KB. The last attempt is at quality 0 (options then becomes -10 and
        // the loop stops), so a very large bitmap can still exceed 200 KB.
        while (baos.toByteArray().length / 1024 > 200 && options >= 0) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        byte[] bytes = baos.toByteArray();
        // Encodes with Base64.DEFAULT, the same flags used by getBitmapFromString and decodeImg.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Returns null for null input, for malformed Base64 (the exception is caught) and for bytes
     * that BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromString(String bt64){
        Bitmap bmp = null;
        try {
            if(bt64 != null) {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(bt64, Base64.DEFAULT);
                bmp =  BitmapFactory.decodeByteArray(bitmapArray,0, bitmapArray.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bmp;

    }

    /**
     * Decodes at a sample size of 8 per side, giving a small preview rather than the full image.
     * Any decoding exception yields null, and the byte stream is closed in every case.
     */
    public static Bitmap decodeImg(String base64Data) {
        InputStream sbs = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            sbs = new ByteArrayInputStream(bitmapArray);
            Bitmap bitmap = BitmapFactory.decodeStream(sbs, null, options);
            // The local variable still holds the bitmap strongly, so get() returns the same object
            // that was just decoded.
            SoftReference<Bitmap> img = new SoftReference<Bitmap>(bitmap);
            return img.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (sbs != null) {
                try {
                    sbs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * bitmap缩小（用image自带的matrix方法）
     *
     * @param bitmap
     *
     * @return Bitmap
     */
    public static Bitmap getSmallBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int small = 50;
        // 设置想要的大小
        int newWidth = small;
        int newHeight = small;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Scales both sides to 50 px, which stretches images that are not square. A 90-degree
        // rotation follows, so the result is a 50x50 bitmap turned clockwise.
        matrix.postScale(scaleWidth, scaleHeight);
        //按一定的角度旋转
        matrix.postRotate(90);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
    }

    /**
     * 获取MD5
     *
     * @param content
     */
    public static String getMD5(String content) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
        // Each char is cast to a byte, which keeps only its low 8 bits. Text outside Latin-1 is
        // therefore hashed differently from a UTF-8 encoding; for example, U+4E2D becomes 0x2D.
        char[] chars = content.toCharArray();

        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] md5byte = digest.digest(bytes);

        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < md5byte.length; i++) {
            // Masking with 0xff turns the signed byte into 0–255, and values below 16 get a
            // leading zero, so the result is always 32 uppercase hex characters.
            int value = md5byte[i] & 0xff;
            if (value < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(value));
        }

        return hexValue.toString().toUpperCase();

    }

    //获取UUID
    public static String getUUID() {
        String uuid = UUID.randomUUID().toString();
        // Removing the four hyphens leaves 32 lowercase hex characters.
        uuid = uuid.replaceAll("-", "").toLowerCase();
        return uuid;
    }

    /**
     * @Description 两个时间相减
     */
    public static String getTime(long time_on_post, long time_on_complete) {
        String re_time = null;
        // The difference is assumed to be in milliseconds, and any value under one day returns
        // null.
        long diffMills = time_on_complete - time_on_post;
        if (diffMills >= Time_Year) {
            re_time = (float) diffMills / Time_Year + "年";
        } else if (diffMills >= Time_Month) {
            // The year branch divides as a float and keeps a fraction, while the month and day
            // branches divide as integers first. For example, 45 days gives "1.0月", and 2 days 5
            // hours gives "2.0日".
            re_time = (float) (diffMills / Time_Month) + "月";
        } else if (diffMills >= Time_Day) {
            re_time = (float) (diffMills / Time_Day) + "日";
        }
        return re_time;
    }


    public static void deleteDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles can return null, for example when a directory cannot be read; an empty
                // array stands in so the loop simply runs no times.
                for (File f : files == null ? new File[0] : files) {
                    if (f.isDirectory()) {
                        deleteDir(f.getPath());
                    } else {
                        f.delete();
                    }
                }
            }
            // Runs after the children have been removed, because a directory can only be deleted
            // once it is empty; the results of the delete calls are not checked.
            file.delete();
        }
    }

    /**
     * @Description 测量并布局view，生成绘图缓存
     */
    public void getBitmap(View scrollView) {
        // 测试view的大小
        int width, hight;
        // UNSPECIFIED with size 0 places no limit on the view, so it measures to the full size of
        // its content, such as a whole scroll view.
        width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        hight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measuring must come first, because the layout call below reads the measured width and
        // height; the drawing cache is then built at that size.
        scrollView.measure(width, hight);

        // 复用原来的测试的宽、高 ，设置了view的大小
        scrollView.layout(0, 0, scrollView.getMeasuredWidth(),
                scrollView.getMeasuredHeight());

        scrollView.buildDrawingCache();

        scrollView.getDrawingCache();

    }

    //单位换算时分秒
    public static String changeToHours(int x) {
        int hours, minute;
        // The input is a count of minutes. For example, 135 gives "2小时15分钟" and 45 gives "45分钟".
        hours = x / 60;
        minute = x % 60;
        return hours == 0 ? (minute + "分钟") : (hours + "小时" + minute + "分钟");
    }

    /**
     * 格式化时间
     **/
    public static String changeToHHMMSS(int second) {
        int temp = second;

        int sec, min, hour;

        // Splits the seconds into parts and pads each one to two digits. For example, 3725 gives
        // "01:02:05"; hours of 100 or more simply print more digits.
        sec = temp % 60;
        temp = temp / 60;
        min = temp % 60;
        temp = temp / 60;
        hour = temp;

        return (hour < 10 ? ("0" + hour) : (hour + "")) + ":"
                + (min < 10 ? ("0" + min) : (min + ""))
                + ":"
                + (sec < 10 ? ("0" + sec) : (sec + ""));
    }

    /**
     * The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
     */
    public static int toInt(float value) {
        return (int) value;
    }

    public static String changeToKm(double temp) {
        final double m;
        // The input is in metres. Only values strictly above 1000 switch to kilometres, so exactly
        // 1000 gives "1000m" and 2500 gives "2.50km". String.format uses the default locale, which
        // decides the decimal separator.
        if ((m = temp / 1000) > 1) {
            return String.format("%.2f", m) + "km";
        } else {
            // Rounds up to whole metres, so 15.2 gives "16m".
            return new Double(Math.ceil(temp)).intValue() + "m";
        }
    }

    /**
     * Both bitmaps must be non-null. Different dimensions return false at once; otherwise every
     * pixel is compared with getPixel, at a cost of width times height calls.
     */
    public static boolean isEqualsBitmap(Bitmap b1, Bitmap b2) {
        if (b1.getWidth() != b2.getWidth())
            return false;

        if (b1.getHeight() != b2.getHeight())
            return false;
        int w = b1.getWidth();
        int h = b1.getHeight();

        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++)
                if (b1.getPixel(i, j) != b2.getPixel(i, j))
                    return false;
        return true;
    }

    /**
     * 级别转换
     * 1：省级
     * 2：市级
     * 3：区级
     * 4：镇级
     * 5：村级
     */
    public static String changeReachLevel(int value) {
        String reachLevel = null;
        // Any value outside 1 to 5 leaves the result as null.
        switch (value) {
            case 1:
                reachLevel = "省级";
                break;
            case 2:
                reachLevel = "市级";
                break;
            case 3:
                reachLevel = "区级";
                break;
            case 4:
                reachLevel = "镇级";
                break;
            case 5:
                reachLevel = "村级";
                break;
        }
        return reachLevel;
    }

    /**
     * 打印测试日志（当前不输出）
     *
     * @param data
     */
    public static void println(String data) {
    }

    /**
     * 读取相应的网络响应数据
     */

    public static String getWebGetData(String url) {
        // A timeout of 0 makes the two-argument version use 30 seconds for both connecting and
        // reading.
        return getWebGetData(url, 0);
    }

    public static String getWebGetData(String url, int timeOut) {
        String result = "failure";
        HttpURLConnection urlConn = null;
        BufferedReader bufferedReader = null;
        try {
            // Only spaces are percent-encoded; the rest of the URL must already be valid.
            url = url.replaceAll(" ", "%20");
            urlConn = (HttpURLConnection) new URL(url).openConnection();
            if (timeOut == 0) {
                urlConn.setConnectTimeout(30000);
                urlConn.setReadTimeout(30000);
            } else {
                urlConn.setConnectTimeout(timeOut);
                urlConn.setReadTimeout(timeOut);
            }
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("GET");
            // The token header is sent only when a user is logged in and their key is not empty.
            if (ApplicationEx.getInstance().getLoginUser() != null && !Strings.isNullOrEmpty(ApplicationEx.getInstance().getLoginUser().getKey())) {
                urlConn.setRequestProperty("Access-Token", ApplicationEx.getInstance().getLoginUser().getKey());
            }
            bufferedReader = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));
            String s = "";
            String newString = "";

            // Lines are joined without their line breaks. An HTTP error status makes
            // getInputStream throw, so the catch leaves the result as "failure".
            while ((s = bufferedReader.readLine()) != null) {
                newString = newString + s;
            }
            result = newString;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        // Logs the result of every GET, successful or not.
        Log.d("LoginResponse", "result:"+result.toString());
        return result;

    }

    /**
     * HttpURLConnection,以流的方式向服务器POST数据
     *
     * @param requestUrl 数据发送的服务器地址
     * @param data       发送的数据
     */
    public static String getWebPostData(String requestUrl, String data) {
        // With a timeout of 0, no timeout is set at all and the connection defaults apply, unlike
        // the GET helper.
        return getWebPostData(requestUrl, data, 0);
    }

    public static String getWebPostData(String requestUrl, String data, int timeOut) {

        String result = "failure";
        try {
            URL url = new URL(requestUrl);
            // The body is encoded with the platform default charset; its byte length is also sent
            // as Content-Length.
            byte[] postData = data.toString().getBytes();
            HttpURLConnection urlConection = (HttpURLConnection) url.openConnection();
            if (timeOut != 0) {
                urlConection.setConnectTimeout(timeOut);
                urlConection.setReadTimeout(timeOut);
            }
            urlConection.setDoOutput(true);
            urlConection.setDoInput(true);
            urlConection.setUseCaches(false);
            urlConection.setRequestMethod("POST");
            urlConection.setRequestProperty("Charset", "UTF-8");
            urlConection.setRequestProperty("Content-Length",
                    String.valueOf(postData.length));
            urlConection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Unlike the GET helper, the header is set whenever a user exists, with the key passed
            // through Utils.checkNull.
            if (ApplicationEx.getInstance().getLoginUser() != null) {
                urlConection.setRequestProperty("Access-Token", Utils.checkNull(ApplicationEx.getInstance().getLoginUser().getKey()));
            }
            DataOutputStream dos = new DataOutputStream(urlConection
                    .getOutputStream());
            dos.write(postData);
            dos.flush();

            // The body is read only for status 200, decoded as UTF-8 in 4096-char chunks. Any
            // other status, an empty body or an exception leaves "failure".
            if (urlConection.getResponseCode() == 200) {
                // 返回数据
                InputStream is = urlConection.getInputStream();
                StringBuffer sb = new StringBuffer();
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                int ch;
                char[] buff = new char[4096];
                while ((ch = isr.read(buff)) != -1) {
                    sb.append(new String(buff, 0, ch));
                }
                is.close();

                if (sb.length() > 0) {
                    result = sb.toString();
                }
            }
            dos.close();
            urlConection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 竖向显示字
     */

    public static String textH2V(String str) {
        String tempStr = "";
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(str)) {
            final char[] chars = str.toCharArray();
            StringBuffer verticalText = new StringBuffer(128);
            // Adds a newline after every character, then removes the last one, so "abc" becomes
            // "a\nb\nc" and reads as a vertical column.
            for (char c : chars) {
                verticalText.append(c).append('\n');
            }
            //上面多添加了一个换行，去掉
            tempStr =
                    verticalText.deleteCharAt(verticalText.length() - 1)
                            .toString();
        } else {
            tempStr = str;
        }

        return tempStr;
    }


}
