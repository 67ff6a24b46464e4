/*
 * Holds a static table that maps OpenClass.Align ordinals to case numbers in a different order
 * from AlignSwitchMap: Left 1, Center 2, Right 3, Justified 4. A number read from one table
 * therefore cannot be checked against the other's cases, and unlisted constants read 0.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.OpenClass;

public final class AlignSwitchMapAlt {
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align = new int[OpenClass.Align.values().length];

    static {
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Left.ordinal()] = 1;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Center.ordinal()] = 2;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Right.ordinal()] = 3;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Justified.ordinal()] = 4;
    }
}
