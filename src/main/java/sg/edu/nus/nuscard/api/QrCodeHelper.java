/*
 * Renders text as a cropped QR bitmap, and also holds helpers for fading views, reading the
 * Android ID and decoding a JWT payload. encodeQr asks encodeBitmap for a 300 by 300 QR code.
 * encodeBitmap picks a charset hint, has ZXing build a bit matrix, paints it black on white and
 * passes the bitmap to trimBorder. The fade helpers pair an alpha animation with
 * FadeVisibilityListener.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.google.zxing.EncodeHintType;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.Map;

import sg.edu.nus.nuscard.security.Marker;

public class QrCodeHelper implements Marker {
    public interface VisibilityAnimationCallback {
        void onVisibilityChanged(boolean visible, int duration);
    }

    /**
     * Crops away the uniform margin of borderColour around an image. The pixels are first copied
     * into an array indexed by column, then row. The four scans then set starty and endy to the
     * number of border-only rows at the top and bottom, and startx and endx to the number of
     * border-only columns at the left and right.
     */
    private static Bitmap trimBorder(Bitmap bmp, int borderColour) {
        int startx = 0;
        int starty = 0;
        int endx = 0;
        int endy = 0;
        int x = 0;
        int y = 0;
        int[] dims = new int[(bmp.getWidth() * bmp.getHeight())];
        int[][] pixels = new int[bmp.getWidth()][bmp.getHeight()];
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
                    endy = bmp.getHeight() - x - 1;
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
                    endx = bmp.getWidth() - y - 1;
                    checkX = false;
                    break;
                }
            }
        }
        // For a 300-pixel-wide image whose content spans columns 10 to 289, startx is 10, endx is
        // 300 - 289 - 1 = 10, and the width kept is 300 - 10 - 10 = 280. An image made wholly of
        // borderColour leaves all four margins at 0 and comes back uncropped.
        Bitmap out = Bitmap.createBitmap(bmp, startx, starty, (bmp.getWidth() - endx) - startx, (bmp.getHeight() - endy) - starty);
        return out;
    }

    public static Bitmap encodeQr(String contents) throws com.google.zxing.WriterException {
        return encodeBitmap(contents, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
    }

    public static Bitmap encodeBitmap(String contents, com.google.zxing.BarcodeFormat type, int width, int height) throws com.google.zxing.WriterException {
        // Null contents, and contents that ZXing rejects with IllegalArgumentException, both
        // return null instead of throwing; other encoding failures surface as WriterException.
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = charsetFor(contents);
        // Without a hint ZXing uses its default character set, so hints are added only when
        // charsetFor asks for UTF-8.
        if (encoding != null) {
            hints = new EnumMap(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
        com.google.zxing.common.BitMatrix result;
        try {
            result = writer.encode(contents, type, width, height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[(matrixWidth * matrixHeight)];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                // Set modules become black and clear ones white, so the quiet zone ZXing adds is
                // white and trimBorder can remove it with Color.WHITE.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return trimBorder(bitmap, Color.WHITE);
    }

    private static String charsetFor(CharSequence contents) {
        int length = contents.length();
        for (int i = 0; i < length; i++) {
            // Any character above U+00FF, outside ISO-8859-1, needs UTF-8: "café" gets no hint,
            // while text containing "中" gets UTF-8.
            if (contents.charAt(i) > 'ÿ') {
                return "UTF-8";
            }
        }
        return null;
    }

    public static void setVisibleAnimated(boolean visible, View v) {
        if (v != null) {
            int shortAnimTime = v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Visibility is set before the alpha fade starts, and FadeVisibilityListener sets it
            // again when the fade ends.
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
            v.animate().setDuration(shortAnimTime).alpha(visible ? 1.0f : 0.0f).setListener(new FadeVisibilityListener(v, visible));
        }
    }

    public static void setVisibleAnimatedWithCallback(boolean visible, View v, VisibilityAnimationCallback callback) {
        if (v != null) {
            setVisibleAnimated(visible, v);
            // The callback runs right away, not when the fade ends, and receives the same short
            // duration that the fade uses.
            callback.onVisibilityChanged(visible, v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    protected static com.google.gson.JsonObject decodeJwtPayload(String id_token) throws UnsupportedEncodingException {
        // A JWT has a dot-separated header, payload and signature, and index 1 is the payload,
        // decoded as URL-safe Base64. A token with no dot makes pieces[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] pieces = id_token.split("\\.");
        return parseJson(Base64.decode(pieces[1], Base64.URL_SAFE));
    }

    protected static com.google.gson.JsonObject parseJson(byte[] jsonBytes) throws UnsupportedEncodingException {
        // The bytes are read as UTF-8, and the top-level JSON value is cast to JsonObject.
        return (com.google.gson.JsonObject) new com.google.gson.GsonBuilder().create().fromJson(new com.google.gson.stream.JsonReader(new InputStreamReader(new ByteArrayInputStream(jsonBytes), "UTF-8")), com.google.gson.JsonObject.class);
    }
}
