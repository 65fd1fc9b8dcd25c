// Stand-in for GPUImage's GPUImageBrightnessFilter (gpuimage-library), on the CPU: adds the
// brightness (-1..1, 0 = no change) to every channel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        for (int i = 0; i < 3; i++)
            rgb[i] += brightness;
    }
}
