/*
 * Assigns each OpenClass.Align value a fixed case number through its ordinal, Left 1, Center 2,
 * Right 3 and Justified 4, so a switch can branch on these numbers with Justified as the last
 * case.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.OpenClass;

// Maps OpenClass.Align values to switch case indexes
public final class JustifiedLastAlignMapping {
    /**
     * Sized from the enum so every ordinal is a valid index; any entry left unassigned keeps the
     * value 0.
     */
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align = new int[OpenClass.Align.values().length];

    static {
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Left.ordinal()] = 1;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Center.ordinal()] = 2;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Right.ordinal()] = 3;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[OpenClass.Align.Justified.ordinal()] = 4;
    }
}
