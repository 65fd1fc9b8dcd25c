// Stand-in for GPUImage's GPUImageSharpenFilter (gpuimage-library), on the CPU: each channel is
// boosted against its four neighbours by the sharpness (0 = no change); edge pixels reuse
// themselves for neighbours outside the image.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        int[] src = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int up = y > 0 ? i - width : i, down = y < height - 1 ? i + width : i;
                int left = x > 0 ? i - 1 : i, right = x < width - 1 ? i + 1 : i;
                int c = src[i];
                for (int shift = 0; shift <= 16; shift += 8) {
                    float around = ((src[up] >> shift) & 0xff) + ((src[down] >> shift) & 0xff)
                            + ((src[left] >> shift) & 0xff) + ((src[right] >> shift) & 0xff);
                    float v = ((c >> shift) & 0xff) * (1f + 4f * sharpness) - around * sharpness;
                    c = (c & ~(0xff << shift)) | (to8(v / 255f) << shift);
                }
                pixels[i] = c;
            }
        }
    }
}
