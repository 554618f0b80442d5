package com.telrania.policer.baseutils

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * Builds the GPUImage filters the editors offer: four adjustable ones and 24 tone curves, each
 * read from assets/filters/<name>.acv, where <name> is the type's name without ACV_ in lower
 * case, e.g. ACV_FUGU reads filters/fugu.acv.
 */
object GPUImageFilterTools {

    enum class FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE,
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    fun createFilterForType(context: Context, type: FilterType): GPUImageFilter {
        return when (type) {
            FilterType.BRIGHTNESS -> GPUImageBrightnessFilter()
            FilterType.CONTRAST -> GPUImageContrastFilter()
            FilterType.SATURATION -> GPUImageSaturationFilter()
            FilterType.VIGNETTE -> GPUImageVignetteFilter()
            else -> GPUImageToneCurveFilter().apply {
                setFromCurveFileInputStream(
                    context.assets.open("filters/" + type.name.removePrefix("ACV_").lowercase() + ".acv")
                )
            }
        }
    }

    /**
     * Maps a 0..100 percentage onto the filter's own range: brightness -1..1 (50 leaves it
     * unchanged), contrast 0..2 and saturation 0..2 (1 at 50), vignette start 0..1 (the dark
     * edge starts nearer the centre for lower values; the default end is 0.75). Other filters
     * are left as they are.
     */
    class FilterAdjuster(private val mFilter: GPUImageFilter) {

        fun adjust(percentage: Int) {
            when (mFilter) {
                is GPUImageBrightnessFilter -> mFilter.setBrightness(range(percentage, -1f, 1f))
                is GPUImageContrastFilter -> mFilter.setContrast(range(percentage, 0f, 2f))
                is GPUImageSaturationFilter -> mFilter.setSaturation(range(percentage, 0f, 2f))
                is GPUImageVignetteFilter -> mFilter.setVignetteStart(range(percentage, 0f, 1f))
            }
        }

        private fun range(percentage: Int, start: Float, end: Float): Float {
            return (end - start) * percentage / 100f + start
        }
    }
}
