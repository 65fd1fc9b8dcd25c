// Stand-in for GPUImage's GPUImageFilterGroup (gpuimage-library), on the CPU: its filters run one
// after another in the order added, each on the previous one's 8-bit clamped output.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public GPUImageFilterGroup() {
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters)
            filter.apply(pixels, width, height);
    }
}
