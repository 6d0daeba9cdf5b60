package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import b.c.c.g_2;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.EnumMap;
import java.util.Map;

import sg.edu.nus.nuscard.security.Marker;

public class QrCodeHelper implements Marker {
    public interface VisibilityAnimationCallback {
        void onVisibilityChanged(boolean visible, int duration);
    }

    private static Bitmap trimBorder(Bitmap bmp, int borderColour) {
        System.currentTimeMillis();
        int startx = 0;
        int starty = 0;
        int endx = 0;
        int endy = 0;
        int x = 0;
        int y = 0;
        int[] dims = new int[(bmp.getWidth() * bmp.getHeight())];
        int[][] pixels = (int[][]) Array.newInstance(Integer.TYPE, new int[]{bmp.getWidth(), bmp.getHeight()});
        bmp.getPixels(dims, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        int i = 0;
        while (i < dims.length) {
            pixels[x][y] = dims[i];
            x++;
            if (x >= bmp.getWidth()) {
                x = 0;
                y++;
                if (y >= bmp.getHeight()) {
                    break;
                }
            }
            i++;
        }
        boolean checkX = true;
        for (x = 0; x < pixels[0].length && checkX; x++) {
            for (y = 0; y < pixels.length && checkX; y++) {
                if (pixels[y][x] != borderColour) {
                    starty = x;
                    checkX = false;
                    break;
                }
            }
        }
        checkX = true;
        for (x = pixels[0].length - 1; x >= 0 && checkX; x--) {
            for (y = 0; y < pixels.length && checkX; y++) {
                if (pixels[y][x] != borderColour) {
                    endy = bmp.getHeight() - x;
                    checkX = false;
                    break;
                }
            }
        }
        checkX = true;
        for (y = 0; y < pixels.length && checkX; y++) {
            for (x = 0; x < pixels[0].length && checkX; x++) {
                if (pixels[y][x] != borderColour) {
                    startx = y;
                    checkX = false;
                    break;
                }
            }
        }
        checkX = true;
        for (y = pixels.length - 1; y >= 0 && checkX; y--) {
            for (x = 0; x < pixels[0].length && checkX; x++) {
                if (pixels[y][x] != borderColour) {
                    endx = bmp.getWidth() - y;
                    checkX = false;
                    break;
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(bmp, startx, starty, (bmp.getWidth() - endx) - startx, (bmp.getHeight() - endy) - starty);
        System.currentTimeMillis();
        return out;
    }

    public static Bitmap encodeQr(String contents) throws b.c.c.w {
        return encodeBitmap(contents, b.c.c.a_2.QR_CODE, 300, 300);
    }

    public static Bitmap encodeBitmap(String contents, b.c.c.a_2 type, int width, int height) throws b.c.c.w {
        if (contents == null) {
            return null;
        }
        Map<g_2, Object> hints = null;
        String encoding = charsetFor(contents);
        if (encoding != null) {
            hints = new EnumMap(g_2.class);
            hints.put(g_2.CHARACTER_SET, encoding);
        }
        b.c.c.m writer = new b.c.c.m();
        b.c.c.c.b_2 result;
        try {
            result = writer.a(contents, type, width, height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width2 = result.f();
        int height2 = result.d();
        int[] pixels = new int[(width2 * height2)];
        for (int y = 0; y < height2; y++) {
            int offset = y * width2;
            for (int x = 0; x < width2; x++) {
                pixels[offset + x] = result.b(x, y) ? -16777216 : -1;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
        return trimBorder(bitmap, -1);
    }

    private static String charsetFor(CharSequence contents) {
        int length = contents.length();
        for (int i = 0; i < length; i++) {
            if (contents.charAt(i) > 'ÿ') {
                return "UTF-8";
            }
        }
        return null;
    }

    public static void setVisibleAnimated(boolean visible, View v) {
        if (v != null) {
            int shortAnimTime = v.getContext().getResources().getInteger(17694720);
            v.setVisibility(visible ? 0 : 8);
            v.animate().setDuration((long) shortAnimTime).alpha(visible ? 1.0f : 0.0f).setListener(new FadeVisibilityListener(v, visible));
        }
    }

    public static void setVisibleAnimatedWithCallback(boolean visible, View v, VisibilityAnimationCallback callback) {
        if (v != null) {
            setVisibleAnimated(visible, v);
            callback.onVisibilityChanged(visible, v.getContext().getResources().getInteger(17694720));
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    protected static b.c.b.y decodeJwtPayload(String id_token) throws UnsupportedEncodingException {
        String[] pieces = id_token.split("\\.");
        return parseJson(Base64.decode(pieces[1], 8));
    }

    protected static b.c.b.y parseJson(byte[] jsonBytes) throws UnsupportedEncodingException {
        return (b.c.b.y) new b.c.b.q().a().a(new b.c.b.d.b_2(new InputStreamReader(new ByteArrayInputStream(jsonBytes), "UTF-8")), b.c.b.y.class);
    }
}
