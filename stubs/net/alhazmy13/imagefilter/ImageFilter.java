// Stand-in for alhazmy13's ImageFilter (net.alhazmy13.imagefilter), whose filters are native (JNI)
// code: the four filters the app uses, in plain Java. Each returns a new opaque ARGB_8888 bitmap of
// the input's size and leaves the input untouched. No filter here takes options.
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

import java.util.Arrays;

public class ImageFilter {

    public enum Filter { BLOCK, SKETCH, SHARPEN, OIL }

    /** Brightness (0..255) from which BLOCK turns a pixel white. */
    private static final int BLOCK_THRESHOLD = 128;
    /** OIL: neighbourhood radius in pixels and number of value bins per channel. */
    private static final int OIL_RADIUS = 2, OIL_LEVELS = 16;

    public static Bitmap applyFilter(Bitmap bitmap, Filter filter, Object... options) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] in = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        int[] out;
        switch (filter) {
            case BLOCK: out = block(in); break;
            case SKETCH: out = sketch(in, w, h); break;
            case SHARPEN: out = sharpen(in, w, h); break;
            default: out = oil(in, w, h); break;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Exactly two tones: white where the brightness reaches the threshold, black elsewhere. */
    private static int[] block(int[] in) {
        int[] out = new int[in.length];
        for (int i = 0; i < in.length; i++)
            out[i] = grey(in[i]) >= BLOCK_THRESHOLD ? 0xffffffff : 0xff000000;
        return out;
    }

    /** Pencil look: darker the more the grey value changes between neighbours, white where flat. */
    private static int[] sketch(int[] in, int w, int h) {
        int[] g = new int[in.length];
        for (int i = 0; i < in.length; i++)
            g[i] = grey(in[i]);
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int dx = g[x < w - 1 ? i + 1 : i] - g[x > 0 ? i - 1 : i];
                int dy = g[y < h - 1 ? i + w : i] - g[y > 0 ? i - w : i];
                int v = 255 - Math.min(255, 2 * (Math.abs(dx) + Math.abs(dy)));
                out[i] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        return out;
    }

    /** Each channel boosted against its four neighbours (edge pixels stand in for missing ones). */
    private static int[] sharpen(int[] in, int w, int h) {
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int up = y > 0 ? i - w : i, down = y < h - 1 ? i + w : i;
                int left = x > 0 ? i - 1 : i, right = x < w - 1 ? i + 1 : i;
                int c = 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int v = 5 * ((in[i] >> shift) & 0xff) - ((in[up] >> shift) & 0xff) - ((in[down] >> shift) & 0xff)
                            - ((in[left] >> shift) & 0xff) - ((in[right] >> shift) & 0xff);
                    c |= Math.max(0, Math.min(255, v)) << shift;
                }
                out[i] = c;
            }
        }
        return out;
    }

    /**
     * Oil-paint look: per channel, the values around each pixel are sorted into OIL_LEVELS bins and
     * the pixel takes the average of the fullest bin, so small detail merges into flat strokes.
     */
    private static int[] oil(int[] in, int w, int h) {
        int[] out = new int[in.length];
        int[] count = new int[OIL_LEVELS], sum = new int[OIL_LEVELS];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    Arrays.fill(count, 0);
                    Arrays.fill(sum, 0);
                    int best = 0;
                    for (int ny = Math.max(0, y - OIL_RADIUS); ny <= Math.min(h - 1, y + OIL_RADIUS); ny++) {
                        for (int nx = Math.max(0, x - OIL_RADIUS); nx <= Math.min(w - 1, x + OIL_RADIUS); nx++) {
                            int v = (in[ny * w + nx] >> shift) & 0xff;
                            int bin = v * OIL_LEVELS / 256;
                            count[bin]++;
                            sum[bin] += v;
                            if (count[bin] > count[best])
                                best = bin;
                        }
                    }
                    c |= (sum[best] / count[best]) << shift;
                }
                out[y * w + x] = c;
            }
        }
        return out;
    }

    private static int grey(int c) {
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }
}
