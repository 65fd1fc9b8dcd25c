// Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android:gpuimage-library): filters run
// on the CPU over ARGB pixels instead of as OpenGL shaders. This base filter leaves the image as is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /**
     * Filters width x height ARGB pixels in place. Each colour channel is worked on in 0..1 and
     * stored back clamped to 8 bits; alpha is kept.
     */
    void apply(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = pixels[i];
                rgb[0] = ((c >> 16) & 0xff) / 255f;
                rgb[1] = ((c >> 8) & 0xff) / 255f;
                rgb[2] = (c & 0xff) / 255f;
                adjust(rgb, (x + 0.5f) / width, (y + 0.5f) / height);
                pixels[i] = (c & 0xff000000) | (to8(rgb[0]) << 16) | (to8(rgb[1]) << 8) | to8(rgb[2]);
            }
        }
    }

    /** Changes one pixel's rgb (0..1); x and y are its place in 0..1 image coordinates. */
    void adjust(float[] rgb, float x, float y) {
    }

    static int to8(float v) {
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }
}
