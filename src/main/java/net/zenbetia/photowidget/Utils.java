package net.zenbetia.photowidget;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared across the app: parsing, unit conversion, bitmaps, formatting and device checks.
 */
public class Utils {
    /**
     * Shorter side, in px, that decoded photos are scaled up to, so cells keep detail.
     */
    private static final int DEFAULT_IMAGE_SIZE = 1000;
    /**
     * Half of 4096 px, the texture size a device's GPU takes at the least; longer bitmaps are
     * capped here.
     */
    private static final int HALF_MAX_TEXTURE_SIZE = 2048;
    /**
     * Packages of the lite ("Go") Google apps that low-memory devices come with.
     */
    private static final String[] LITE_GOOGLE_APPS = {
            "com.google.android.apps.searchlite",
            "com.google.android.apps.assistant",
            "com.google.android.apps.mapslite",
            "com.google.android.apps.photosgo",
    };
    private static final Random random = new Random();

    public static int parseIntOrDefault(String text, int defaultValue) {
        if (text == null || text.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A width x height bitmap with the text centred on a dark background, for pages that show a
     * message instead of photos.
     */
    public static Bitmap createTextBitmap(Context context, int width, int height, String text) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);

        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(pointsToPx(context, 10));
        String message = text == null ? "" : text;
        int textWidth = Math.max(bitmap.getWidth() - 16, 1);
        StaticLayout layout = new StaticLayout(message, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.translate(8, Math.max((bitmap.getHeight() - layout.getHeight()) / 2f, 0));
        layout.draw(canvas);
        return bitmap;
    }

    public static float dipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pointsToPx(Context context, float points) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, points, context.getResources().getDisplayMetrics());
    }

    /**
     * The largest power of two that keeps both decoded sides at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static int getDefaultImageSize() {
        return DEFAULT_IMAGE_SIZE;
    }

    public static int getHalfMaxTextureSize() {
        return HALF_MAX_TEXTURE_SIZE;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Decimal units: 1500 gives "1.5 kB".
     */
    public static String formatSizeSi(long bytes) {
        return formatSize(bytes, 1000, "kMGTPE", "B");
    }

    /**
     * Binary units: 1536 gives "1.5 KiB".
     */
    public static String formatSizeIec(long bytes) {
        return formatSize(bytes, 1024, "KMGTPE", "iB");
    }

    private static String formatSize(long bytes, int unit, String prefixes, String suffix) {
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format(Locale.US, "%.1f %s%s", bytes / Math.pow(unit, exp), prefixes.charAt(exp - 1), suffix);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomBetween(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Both real roots of a*x^2 + b*x + c = 0, or null when there are none.
     */
    public static double[] solveQuadratic(double a, double b, double c) {
        double discriminant = b * b - 4 * a * c;
        if (a == 0 || discriminant < 0) {
            return null;
        }
        double root = Math.sqrt(discriminant);
        return new double[]{(-b + root) / (2 * a), (-b - root) / (2 * a)};
    }

    /**
     * Whether MIUI's autostart manager is installed; MIUI launchers do not pin widgets.
     */
    public static boolean hasMiuiAutoStart(Context context) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasLiteGoogleApps(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : LITE_GOOGLE_APPS) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public static boolean isBatteryOptimizationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void openBatterySettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            DebugLog.logError("no battery optimization settings screen");
        }
    }

    public static boolean isOnExternalStorage(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    /**
     * The package the app's classes were built under, which a repackaged install does not change.
     */
    public static String getDecodedPackageName() {
        String name = Utils.class.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }
}
