/*
 * Builds two static tables that map OpenClass.Align ordinals to the same case numbers: Left 1,
 * Justified 2, Center 3, Right 4. Unlisted constants stay at 0. Both tables are filled in one
 * static block, which keeps the four constants in locals and reuses them for the second table.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.OpenClass;

public final class AlignSwitchMapDouble {
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align = new int[OpenClass.Align.values().length];
    /**
     * Final but not initialized here, so the static block must assign it exactly once. It is
     * created only after the first table is filled, and it gets identical entries.
     */
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$;

    static {
        OpenClass.Align align = OpenClass.Align.Left;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[align.ordinal()] = 1;
        OpenClass.Align align1 = OpenClass.Align.Justified;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[align1.ordinal()] = 2;
        OpenClass.Align align2 = OpenClass.Align.Center;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[align2.ordinal()] = 3;
        OpenClass.Align align3 = OpenClass.Align.Right;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[align3.ordinal()] = 4;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$ = new int[OpenClass.Align.values().length];
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[align.ordinal()] = 1;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[align1.ordinal()] = 2;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[align2.ordinal()] = 3;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[align3.ordinal()] = 4;
    }
}
