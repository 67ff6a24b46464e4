/*
 * Holds a static table that maps each OpenClass.Align constant, by ordinal, to a small case
 * number: Left 1, Justified 2, Center 3, Right 4. Any constant not listed keeps the int default 0.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.OpenClass;

public final class AlignSwitchMap {
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align = new int[OpenClass.Align.values().length];

    static {
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Left.ordinal()] = 1;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Justified.ordinal()] = 2;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Center.ordinal()] = 3;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Right.ordinal()] = 4;
    }
}
