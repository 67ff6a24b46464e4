/*
 * Holds a static table that maps each OpenClass.ContentType ordinal to a case number from 1 to 8,
 * in the order Text, Image, Vod, Youtube, Sound, Link, Pdf, Division. The array is sized from
 * ContentType.values(), so any constant outside these eight reads 0, which matches none of the
 * listed numbers.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.OpenClass;

public final class ContentTypeSwitchMap {
    /**
     * Indexed by ordinal; for example, the slot at ContentType.Pdf.ordinal() holds 7.
     */
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType = new int[OpenClass.ContentType.values().length];

    static {
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Text.ordinal()] = 1;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Image.ordinal()] = 2;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Vod.ordinal()] = 3;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Youtube.ordinal()] = 4;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Sound.ordinal()] = 5;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Link.ordinal()] = 6;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Pdf.ordinal()] = 7;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$ContentType[OpenClass.ContentType.Division.ordinal()] = 8;
    }
}
